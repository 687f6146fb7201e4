package org.zalsavel.graph;

/**
 * A vertex in a graph.
 * An vertex carries an object which can be get and set.
 * 
 */

public interface Vertex {
    /**
     * ListVertex prints this object in toString, and prints "null" when it is unset.
     */
    public void setObject(Object o);
    public Object getObject();
}
