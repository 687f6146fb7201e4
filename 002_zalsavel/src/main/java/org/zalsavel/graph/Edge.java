package org.zalsavel.graph;

/**
 * A directed edge from one vertex to another.
 * An edge carries an object which can be get and set.
 */
public interface Edge {
    public Vertex getFromVertex();
    public Vertex getToVertex();
    public void setObject(Object o);
    public Object getObject();
}
