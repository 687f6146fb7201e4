package org.zalsavel.graph;

import java.util.Collection;

/**
 * A directed graph of vertices and the edges between them.
 * Listeners are told of every vertex and edge added or removed.
 */
public interface Graph {
    public boolean add(Vertex v);
    public boolean add(Edge e);
    public boolean remove(Vertex v);
    public boolean remove(Edge e);

    public Collection getVertices();
    public Collection getEdges();

    /** all edges leaving or arriving at the vertex */
    public Collection getAdjacentEdges(Vertex v);
    /** the edges leaving the vertex */
    public Collection getFromEdges(Vertex v);
    /** the edges arriving at the vertex */
    public Collection getToEdges(Vertex v);

    public void addGraphListener(GraphListener l);
    public void removeGraphListener(GraphListener l);

    /** the factory making the vertices and edges this graph accepts */
    public GraphFactory getGraphFactory();
}
