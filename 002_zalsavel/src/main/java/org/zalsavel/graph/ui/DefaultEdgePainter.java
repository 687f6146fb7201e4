package org.zalsavel.graph.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

import org.zalsavel.graph.Vertex;

/**
 * Default edge painter. Draws straight lines between vertices. 
 *
 */
public class DefaultEdgePainter 
    extends PaintProperties 
    implements EdgePainter {
    
    /**
     * paints - draws straight colored lines connecting vertices
     *
     * @param g graphics context
     * @param edge
     * @param max frame boundaries
     * @return Shape the entire drawn edge
     */
    public Shape paint(Graphics2D g, ViewEdge edge, Rectangle max) {
        Vertex from = edge.getEdge().getFromVertex();
        Vertex to   = edge.getEdge().getToVertex();
        
        // Both end vertices must have a view in this view graph, or the reads below throw
        // NullPointerException.
        ViewVertex vv1 = (ViewVertex)edge.getViewGraph().getView(from);
        ViewVertex vv2 = (ViewVertex)edge.getViewGraph().getView(to);
        
        double x1 = vv1.getX();
        double x2 = vv2.getX();
        double y1 = vv1.getY();
        double y2 = vv2.getY();
        
        // Vertex positions are stored in model coordinates and converted to pixels within max.
        // Truncation to int follows, since ThickLine takes ints.
        x1 = XYConverter.X(x1, max);
        x2 = XYConverter.X(x2, max);
        y1 = XYConverter.Y(y1, max);
        y2 = XYConverter.Y(y2, max);
        
        ThickLine tl = new ThickLine((int)x1, (int)y1, (int)x2, (int)y2, getLineWidth());
        // Edges are always drawn blue, whatever PaintProperties holds.
        g.setColor(Color.blue);
        g.draw(tl);
        return tl;
    }
}
