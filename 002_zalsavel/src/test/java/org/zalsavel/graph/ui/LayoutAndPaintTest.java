/*
 * Calls the layouters, a painter and the hit test of a thick line directly on views built without
 * a window. The layouters write coordinates between 0 and 1 into the vertex views, and XYConverter
 * turns those coordinates into pixels of a given rectangle.
 */
package org.zalsavel.graph.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Rectangle;
import java.awt.geom.PathIterator;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;
import org.zalsavel.graph.Edge;
import org.zalsavel.graph.Graph;
import org.zalsavel.graph.GraphImpl;
import org.zalsavel.graph.Vertex;

/** The layouters and painters of the graph editor, as its Layout action and its view call them. */
class LayoutAndPaintTest {

    /**
     * Wraps a graph in a view that has no frame, so layouts can run without Swing windows.
     */
    static ViewGraph view(Graph g) {
        ViewGraph view = new ViewGraph();
        view.setModel(g);
        return view;
    }

    @Test
    void aSingleVertexIsPlacedInsideTheView() {
        Graph g = new GraphImpl();
        Vertex a = g.getGraphFactory().createVertex("a");
        g.add(a);
        ViewGraph view = view(g);
        // With a single vertex, x must stay within 0 to 1 and y must be exactly 0.5.
        new RandomNetLayouter().layout(view);
        ViewVertex v = (ViewVertex) view.getView(a);
        assertTrue(v.getX() >= 0 && v.getX() <= 1, "x = " + v.getX());
        assertEquals(0.5, v.getY());
    }

    @Test
    void treeEdgesTurnBetweenTheLevels() {
        Graph g = new GraphImpl();
        Vertex a = g.getGraphFactory().createVertex("a"), b = g.getGraphFactory().createVertex("b"),
            c = g.getGraphFactory().createVertex("c");
        // Only a and the two edges from a are added to the graph directly.
        g.add(a);
        Edge ab = g.getGraphFactory().createEdge(a, b);
        g.add(ab);
        g.add(g.getGraphFactory().createEdge(a, c));
        ViewGraph view = view(g);
        new TreeLayouter().layout(view);
        Rectangle r = new Rectangle(0, 0, 400, 400);
        // Converts the levels of a and b into pixel y values within a 400 by 400 rectangle.
        int top = XYConverter.Y(((ViewVertex) view.getView(a)).getY(), r), bottom = XYConverter.Y(((ViewVertex) view.getView(b)).getY(), r);

        PathIterator it = new TreePainter().paint(new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB).createGraphics(),
                                                  (ViewEdge) view.getView(ab), r).getPathIterator(null);
        boolean between = false;
        // A straight line from a to b has path points only at the two levels, so any point
        // strictly between them shows a bend; p[1] is the y of the segment's first point.
        for (double[] p = new double[6]; !it.isDone(); it.next()) {
            it.currentSegment(p);
            between |= p[1] > top && p[1] < bottom;
        }
        assertTrue(between, "the bar between " + top + " and " + bottom);
    }

    @Test
    void aClickNearASteepEdgeHitsIt() {
        PaintProperties.ThickLine line = new PaintProperties.ThickLine(0, 0, 10, 100);
        // At y = 50 the line is at x = 5, so (13,50) lies 8 pixels to the side, about 7.96 pixels
        // from the line at right angles, and still counts as a hit.
        assertTrue(line.contains(13, 50));
    }
}
