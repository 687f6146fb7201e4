package org.zalsavel.graph;

import java.util.Collection;
import java.util.EventObject;

/**
 * Tells that a vertex, an edge or several of them were added to or removed from a graph.
 * The id is the kind (1 added, 2 removed) shifted by the type of the object:
 * 1, 2 for a vertex, 4, 8 for an edge, 16, 32 for a collection of vertices and edges.
 */
public class GraphEvent extends EventObject {

    private int id;
    private Object object;

    /**
     * @param kind 1 for added, 2 for removed
     * @param object a Vertex, an Edge or a Collection of them
     */
    public GraphEvent(Graph source, int kind, Object object) {
        super(source);
        this.object = object;
        if (object instanceof Vertex)
            id = kind;
        else if (object instanceof Edge)
            id = kind << 2;
        else
            id = kind << 4;
    }

    public int getID() {
        return id;
    }

    public Vertex getVertex() {
        return (Vertex) object;
    }

    public Edge getEdge() {
        return (Edge) object;
    }

    public Collection getObjects() {
        return (Collection) object;
    }
}
