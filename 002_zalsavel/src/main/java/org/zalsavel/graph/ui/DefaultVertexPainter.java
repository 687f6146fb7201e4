/*
 * Draws a vertex as a filled, outlined box centred on its converted screen position and sized to
 * the text of the vertex's object. The outline is red when the vertex is selected.
 */
package org.zalsavel.graph.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;

/**
 * Default vertex painter. Draws rectangles representing the vertex in discrete view.
 *
 */
public class DefaultVertexPainter 
    extends PaintProperties 
    implements VertexPainter {
    
    /**
     * paints
     *
     * @param g graphics context
     * @param vertex
     * @param max frame boundaries
     * @return Shape the drawn rectangle of the vertex
     */
    public Shape paint(Graphics2D g, ViewVertex vertex, Rectangle max) {
        setStroke(g);

        Rectangle2D.Double rectangle;
        fm = g.getFontMetrics();
        String str;
        
        // A null object is labelled <null>, and a toString that returns null gives an empty label.
        if(vertex.getVertex().getObject() == null) {
            str = "<null>";
        }
        else str = vertex.getVertex().getObject().toString();
        
        if (str == null) {
            str = "";
        }
        int linenumber = 0;
        // The width pads the text by one maximum character advance, and the height spans max
        // ascent plus descent; text 60 wide with an advance of 10 gives a box 70 wide. The box is
        // centred by subtracting half of w and h.
        w  = fm.stringWidth(str) + fm.getMaxAdvance();
        h  = fm.getMaxAscent() + fm.getMaxDescent();
            x1 = XYConverter.X(vertex.getX(), max);
            y1 = XYConverter.Y(vertex.getY(), max);
            x2 = x1 - w/2;
            y2 = y1 - h/2;
            rectangle = new Rectangle2D.Double(x2, y2, w, h);
            g.setColor(backColor);
            g.fill(rectangle);
            g.setColor(vertex.isSelected() ? Color.red : getForeColor());
            g.draw(rectangle);
            // Text is centred on x1 and set one ascent below the box top; linenumber is always 0,
            // so there is no extra line offset.
            g.drawString(str,
                         (float)(x1 - fm.stringWidth(str)/2),
                         (float)(y2 + fm.getMaxAscent() +
                                 (linenumber) * (fm.getMaxAscent() + fm.getMaxDescent())));        
        
        resetStroke(g);
        return rectangle;
    }
    
    /**
     * Scratch values overwritten on every paint call; nothing reads them between calls.
     */
    private double w, h, x1, x2, y1, y2;
    private FontMetrics fm;
}
