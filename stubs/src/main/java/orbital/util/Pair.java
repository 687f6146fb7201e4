/*
 * Stand-in for orbital.util.Pair of the orbital library, which no registry serves.
 * Written from its callers in this project (XMLStream, XMLManager, ViewGraphUtil).
 */
package orbital.util;

/**
 * A pair of two objects.
 */
public class Pair {
    /** the first object */
    public Object A;
    /** the second object */
    public Object B;

    public Pair(Object a, Object b) {
        A = a;
        B = b;
    }

    public String toString() {
        return "(" + A + ", " + B + ")";
    }
}
