package org.zalsavel.graph;

/**
 * An edge holding its two vertices and its object.
 * The graph it is added to links it with its vertices.
 */
public class EdgeImpl implements Edge {

    private Vertex from, to;
    private Object o;

    public EdgeImpl(Vertex from, Vertex to) {
        this.from = from;
        this.to = to;
    }

    public Vertex getFromVertex() {
        return from;
    }

    public Vertex getToVertex() {
        return to;
    }

    public Object getObject() {
        return o;
    }

    public void setObject(Object o) {
        this.o = o;
    }

    public String toString() {
        return String.valueOf(getObject());
    }
}
