/*
 * A base for graph view elements that act as a Shape by forwarding to an inner shape supplied
 * through setShape. Each element also carries visibility and selection flags and a property map
 * that is created on first use. Hit tests and bounds treat a missing inner shape as empty:
 * contains and intersects return false, and the bounds become a zero rectangle at the origin.
 */
package org.zalsavel.graph.ui;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public abstract class DelegateShape implements Shape, Serializable {
    
    /**
     * Transient, so a deserialized instance has no shape, and its hit tests return false until
     * setShape is called again.
     */
    protected transient Shape shape = null;
    protected ViewGraph viewgraph;
    protected String painterclass = "";
    
    private boolean visible  = true;
    private boolean selected = false;
    
    /**
     * Transient and lazily created: getProperties makes an empty HashMap on first use, even after
     * deserialization, so callers never receive null.
     */
    transient Map props;
    
    protected DelegateShape() {
    }
    
    public void setShape(Shape s) {
        shape = s;
    }
    
    public Shape getShape() {
        return shape;
    }
    
    public ViewGraph getViewGraph() {
        return viewgraph;
    }
    
    public void setVisible(boolean v) {
        visible = v;
    }
    
    public boolean isVisible() {
        return visible;
    }
    
    public void setSelected(boolean s) {
        selected = s;
    }
    
    public boolean isSelected() {
        return selected;
    }
    
    public Map getProperties() {
        if(props == null) {
            props = new HashMap();
        }
        return props;
    }
    
    public boolean contains(double x, double y) {
        if(shape == null) return false;
        return shape.contains(x, y);
    }

    public boolean contains(double x, double y, double w, double h) {
        if(shape == null) return false;
        return shape.contains(x, y, w, h);
    }

    public boolean contains(Point2D p) {
        if(shape == null) return false;
        return shape.contains(p);
    }

    public boolean contains(Rectangle2D r) {
        if(shape == null) return false;
        return shape.contains(r);
    }

    public Rectangle getBounds() {
        if(shape == null) return new Rectangle(0, 0, 0, 0);
        return shape.getBounds();
    }

    public Rectangle2D getBounds2D() {
        // With no shape, the 2D bounds fall back to the empty Rectangle from getBounds.
        if(shape == null) return getBounds();
        return shape.getBounds2D();
    }

    public PathIterator getPathIterator(AffineTransform at) {
        return shape.getPathIterator(at);
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return shape.getPathIterator(at, flatness);
    }

    public boolean intersects(double x, double y, double w, double h) {
        if(shape == null) return false;
        return shape.intersects(x, y, w, h);
    }

    public boolean intersects(Rectangle2D r) {
        if(shape == null) return false;
        return shape.intersects(r);
    }
}
