/*
 * Stand-in for orbital.logic.functor.Predicate of the orbital library, which no registry serves.
 * Written from its caller in this project (ujap.bibi.Searcher).
 */
package orbital.logic.functor;

/**
 * A test on one object.
 */
public interface Predicate {
    boolean apply(Object arg);
}
