package org.zalsavel.graph.ui;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.util.logging.Logger;

import org.zalsavel.graph.Vertex;
import org.zalsavel.util.ui.Colorable;
import org.zalsavel.util.ui.Colorator;

/**
*	Paint vertices (and edges) as simple tree structure.<br>
*	
*/
public class TreePainter implements VertexPainter, EdgePainter {


	/**
	 * Rotation of the vertex text, kept in radians; the degree accessors convert on the way in and
	 * out.
	 */
	double rot = -EdgePaintUtil.PI_HALF;

	Colorator colorator = null;

	/**
	* 	Get text description of a vertex on the Canvas.<br>
	* 	Override this method in more flexible implementations.<br>
	*	The default returns vertex.getVertex().getObject().toString().<br>
	*
	*	@param vertex vertex to describe by text
	*	@return text describing the vertex
	*/
	public String getText(ViewVertex vertex) {
		return vertex.getVertex().getObject().toString();
	}

	/**
	*	Get angle for rotation of text (in degrees).<br>
	*
	*	@return angle for rotation of text (in degrees)
	*/
	public int getRotationAngle() {
		// The int cast truncates toward zero, so 0.7 rad (about 40.1 degrees) reads back as 40.
		return (int)(rot * 180 / Math.PI);
	}

	/**
	*	Set angle for rotation of text (in degrees).<br>
	*
	*	@param angle angle for rotation of text (in degrees)
	*/
	public void setRotationAngle(int angle) {
		// The 180.0 keeps the division in floating point, so 90 becomes about 1.5708 rather than
		// 0.
		rot = angle / 180.0 * Math.PI;
		Logger.global.fine("rot is " + rot + " angle was " + angle);
	}

	/**
	*	Get color for vertex.<br>
	*
	*	@param vertex vertex whose color is requested
	*	@return Color requested
	*/
	protected Color getColor(ViewVertex vertex) {
		Object o = vertex.getVertex().getObject();

		// A Colorable object's own color wins over the colorator, and black is used when neither
		// applies.
		if (o instanceof Colorable)
			return ((Colorable)o).getColor();
		else if (colorator != null)
			return colorator.getColor(o);
		else
			return Color.black;
	}

	/**
	* 	Paint a vertex as tree.<br>
	*/
	public Shape paint(Graphics2D g, ViewVertex vertex, Rectangle limit) {
		// Copy of the transform, restored after drawing so callers get the Graphics2D back
		// unrotated.
		AffineTransform t = new AffineTransform(g.getTransform());

		int x = XYConverter.X(vertex.getX(), limit);
		int y = XYConverter.Y(vertex.getY(), limit);

		// Rotating about the vertex position keeps the text centred on the vertex at any angle.
		g.rotate(rot, x, y);

		FontMetrics fm = g.getFontMetrics();

		String s = getText(vertex);
		if (s == null)
			s = "<null>";

		double h = fm.getMaxAscent() + fm.getMaxDescent();
		double w = fm.stringWidth(s);

		// One maximum advance of padding, half on each side, separates the text from the
		// hidden-children marks.
		w += fm.getMaxAdvance();

		double xx = x - w / 2.0;
		double yy = y - h / 2.0;

		// Centred on the unpadded width, with the baseline one ascent below the box top so the
		// text is vertically centred on y.
		g.drawString(s, (float)(x - fm.stringWidth(s) / 2), (float)(yy + fm.getMaxAscent()));

		// Two 5-pixel dashes outside the padded box mark a vertex whose children are hidden.
		if (Boolean.TRUE.equals(vertex.getProperties().get("children.hidden"))) {
			double diff = 5;
			g.drawLine((int)(xx - diff), y, (int)xx, y);
			g.drawLine((int)(xx+w+diff), y, (int)(xx+w), y);
		}
		g.setTransform(t);

		// bounds of the rotated text (width and height swapped)
		return new Rectangle2D.Double(
			x - h / 2.0,
			y - w / 2.0, h, w);
	}

	/**
	* 	Paint an edge as tree.<br>
	*/
	public Shape paint(Graphics2D g, ViewEdge edge, Rectangle limit) {

		// get the two end points of the edge.
		Vertex v0 = edge.getEdge().getFromVertex();
		Vertex v1 = edge.getEdge().getToVertex();

		ViewVertex view0 = (ViewVertex) edge.getViewGraph().getView(v0);
		ViewVertex view1 = (ViewVertex) edge.getViewGraph().getView(v1);

		int x0 = XYConverter.X(view0.getX(), limit);
		int x1 = XYConverter.X(view1.getX(), limit);
		int y0 = XYConverter.Y(view0.getY(), limit);
		int y1 = XYConverter.Y(view1.getY(), limit);

		// The horizontal connector sits midway between the two vertices unless the parent view
		// carries a "dy" property.
		double yy = (y0 + y1) / 2;

		try {
			double dy = ((Double)view0.getProperties().get("dy")).doubleValue();
			// The connector moves to half of dy below the parent, so dy = 0.2 places it 0.1 below
			// in view coordinates.
			yy = XYConverter.Y(view0.getY() + dy / 2, limit);
		} catch (NullPointerException n) {
			// no "dy" property: keep the midpoint
		}

		GeneralPath path = new GeneralPath();

		// Three segments make a right-angled elbow: from the parent, across at yy, then to the
		// child.
		path.append(new PaintProperties.ThickLine(x0, y0, x0, yy), true);
		path.append(new PaintProperties.ThickLine(x0, yy, x1, yy), true);
		path.append(new PaintProperties.ThickLine(x1, yy, x1, y1), true);

		// Edges are always black; the colorator applies only to vertices.
		g.setColor(Color.black);
		g.draw(path);

		return path;
	}

	/**
	*	Set new colorator.<br>
	*
	*	@param col new colorator
	*/
	public void setColorator(Colorator col) {
		colorator = col;
	}

	/**
	*	Get colorator in use.<br>
	*
	*	@return colorator in use
	*/
	public Colorator getColorator() {
		return colorator;
	}
}
