/*
 * Checks GraphImpl through its own factory: adding and removing vertices and edges, the GraphEvent
 * ids a listener receives, and the adjacency queries. It also checks that a ViewGraph with the
 * graph as its model follows the same changes.
 */
package org.zalsavel.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.zalsavel.graph.ui.ViewEdge;
import org.zalsavel.graph.ui.ViewGraph;
import org.zalsavel.graph.ui.ViewVertex;

class GraphTest {

    @Test
    void verticesAndEdgesAreAddedAndRemovedWithEvents() {
        Graph g = new GraphImpl();
        List ids = new ArrayList();
        g.addGraphListener(e -> ids.add(e.getID()));
        GraphFactory f = g.getGraphFactory();
        Vertex a = f.createVertex("a"), b = f.createVertex("b"), c = f.createVertex("c");
        assertTrue(g.add(a));
        assertFalse(g.add(a));
        assertTrue(g.add(b));
        Edge ab = f.createEdge(a, b, "ab");
        assertTrue(g.add(ab));
        assertFalse(g.add(ab));
        Edge ca = f.createEdge(c, a, "ca");
        assertTrue(g.add(ca)); // brings its new vertex c
        Edge bc = f.createEdge(b, c);
        assertTrue(g.add(bc));
        // Following the GraphEvent encoding, 1 is a vertex added, 4 an edge added and 16 a
        // collection. The sequence is a, b, ab, then ca together with c as one collection, then
        // bc; duplicate adds return false and send no event.
        assertEquals(List.of(1, 1, 4, 16, 4), ids);
        assertEquals(3, g.getVertices().size());
        assertEquals(Set.of(ab), new HashSet(g.getFromEdges(a)));
        assertEquals(Set.of(ca), new HashSet(g.getToEdges(a)));
        assertEquals(Set.of(ab, ca), new HashSet(g.getAdjacentEdges(a)));
        assertEquals("ab", ab.toString());

        ids.clear();
        assertTrue(g.remove(bc));
        assertFalse(g.remove(bc));
        assertTrue(g.remove(a)); // takes ab and ca along
        assertTrue(g.remove(c));
        // Removing bc gives 8, removing a with ab and ca gives 32 as one collection, and removing
        // c alone gives 2.
        assertEquals(List.of(8, 32, 2), ids);
        assertEquals(Set.of(b), new HashSet(g.getVertices()));
        assertTrue(g.getEdges().isEmpty());
        assertTrue(g.getAdjacentEdges(b).isEmpty());

        assertTrue(g.add(f.createEdge(b, b)));
        assertTrue(g.remove(b)); // takes its loop along
        assertTrue(g.getAdjacentEdges(b).isEmpty());
        // Once removed, b can be added again.
        assertTrue(g.add(b));

        // A vertex not made by the graph's factory is refused with a ClassCastException.
        assertThrows(ClassCastException.class, () -> g.add(new Vertex() {
            public void setObject(Object o) { }
            public Object getObject() { return null; }
        }));
    }

    @Test
    void theViewShowsWhatTheGraphAdds() {
        Graph g = new GraphImpl();
        ViewGraph view = new ViewGraph();
        view.setModel(g);
        GraphFactory f = g.getGraphFactory();
        Vertex a = f.createVertex("a"), b = f.createVertex("b"), c = f.createVertex("c");
        g.add(a);
        g.add(b);
        Edge ab = f.createEdge(a, b);
        g.add(ab);
        Edge bc = f.createEdge(b, c);
        g.add(bc);
        assertTrue(view.getView(a) instanceof ViewVertex);
        assertTrue(view.getView(ab) instanceof ViewEdge);
        // c was never added on its own; the view gets it through the edge bc.
        assertTrue(view.getView(c) instanceof ViewVertex);
        assertTrue(view.getView(bc) instanceof ViewEdge);
        g.remove(b);
        assertNull(view.getView(ab));
        assertNull(view.getView(b));
        // Removing b takes ab and bc with it, leaving only the views of a and c.
        assertEquals(2, view.getViews().length);
    }
}
