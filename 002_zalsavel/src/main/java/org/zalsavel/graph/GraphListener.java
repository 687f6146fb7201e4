package org.zalsavel.graph;

import java.util.EventListener;

/**
 * Listens to the vertices and edges added to and removed from a graph.
 */
public interface GraphListener extends EventListener {
    public void graphChanged(GraphEvent e);
}
