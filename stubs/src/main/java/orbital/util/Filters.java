/*
 * Stand-in for orbital.util.Filters of the orbital library, which no registry serves.
 * Written from its caller in this project (ujap.bibi.Searcher).
 */
package orbital.util;

import orbital.logic.functor.Function;

/**
 * Filters applied to the result of a selection.
 */
public final class Filters {
    private Filters() {
    }

    /** keeps all elements: returns its argument unchanged */
    public static final Function all = new Function() {
        public Object apply(Object arg) {
            return arg;
        }
    };
}
