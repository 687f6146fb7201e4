/*
 * Stand-in for orbital.logic.functor.Function of the orbital library, which no registry serves.
 * The type of orbital.util.Filters.all, which ujap.bibi.Searcher hands to orbital.util.Setops.
 */
package orbital.logic.functor;

/**
 * A function of one object.
 */
public interface Function {
    Object apply(Object arg);
}
