package org.zalsavel.graph;

import java.util.Collection;

/**
 * Makes the vertices, edges and graphs of one graph implementation.
 */
public interface GraphFactory {
    public Vertex createVertex();
    public Vertex createVertex(Object o);
    public Edge createEdge(Vertex from, Vertex to);
    public Edge createEdge(Vertex from, Vertex to, Object o);
    public Graph createGraph();
    public Graph createGraph(Collection vertices, Collection edges);
}
