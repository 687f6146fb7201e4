package org.zalsavel.graph;

/**
 * The graph implementation used by the viewers and the editor.
 */
public class GraphImpl extends ListGraph {
    public GraphImpl() {
        super();
    }
}
