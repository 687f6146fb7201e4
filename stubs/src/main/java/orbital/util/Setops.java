/*
 * Stand-in for orbital.util.Setops of the orbital library, which no registry serves.
 * Written from its caller in this project (ujap.bibi.Searcher).
 */
package orbital.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import orbital.logic.functor.Function;
import orbital.logic.functor.Predicate;

/**
 * Operations on collections.
 */
public final class Setops {
    private Setops() {
    }

    /**
     * Selects the elements of <code>from</code>, in order, for which <code>where</code> holds,
     * and applies <code>what</code> to the collection of them.
     */
    public static Collection select(Function what, Collection from, Predicate where) {
        List selected = new ArrayList();
        for (Iterator it = from.iterator(); it.hasNext();) {
            Object o = it.next();
            if (where.apply(o))
                selected.add(o);
        }
        return (Collection) what.apply(selected);
    }
}
