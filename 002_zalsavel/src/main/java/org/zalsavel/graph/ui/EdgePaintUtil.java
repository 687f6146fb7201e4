package org.zalsavel.graph.ui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

import org.zalsavel.graph.Vertex;

/**
 * view-related graph and edge utility.
 *
 */
public class EdgePaintUtil {

	//=======================================
	// constructors

	private EdgePaintUtil() {
	}

	//=======================================
	// published

	/**
	 * draws edge as ellipse.
	 * fromArrow and toArrow may be null.
	 * coordConverter may be null.
	 */
	public static Shape drawEllipse
	(Graphics2D g,
	 ViewVertex ev,
	 Arrow fromArrow, Arrow toArrow,
	 Color color,
	 Rectangle coordConverter) {

		// set color
		if (color != null)
			g.setColor(color);

		// draw shape
		double x = XYConverter.X(ev.getX(), coordConverter);
		// The ellipse's top-left corner sits at the converted vertex position, so that position is
		// not the centre here.
		double y = XYConverter.Y(ev.getY(), coordConverter);
		double w = ev.getBounds().getWidth();
		double h = ev.getBounds().getHeight();
		Ellipse2D.Double shape = new Ellipse2D.Double(x, y, w, h);
		g.draw(shape);

		// draw arrows
		if (fromArrow != null)
			drawArrow(g, fromArrow, x, y+h/2, PI_HALF);
		// The from arrow sits at the left middle pointing at PI_HALF (up on screen), and the to
		// arrow at the top middle pointing at PI (left).
		if (toArrow != null)
			drawArrow(g, toArrow, x+w/2, y, Math.PI);

		// return item
		return shape;

	}

	/**
	 * shape and paint properties of an arrow head.
	 */
	public static class Arrow {

		public boolean fill = false;

		public double frontlength = 1;
		public double midlength = 0;
		public double backlength = 0;
		public double width = 1;

		public Color color = null;

		/**
		 * drawArrow multiplies the three lengths and the width by factor, so the defaults give a
		 * head 10 px long and 10 px to each side of its axis.
		 */
		public double factor = 10;

	}

	/**
	 * draws edge as line.
	 * fromArrow and toArrow may be null.
	 * coordConverter may be null.
	 */
	public static Shape drawLine
	(Graphics2D g,
	 ViewEdge ve,
	 Arrow fromArrow, Arrow toArrow,
	 Color color,
	 Rectangle coordConverter) {

		// get vertices
		Vertex v1 = ve.getEdge().getFromVertex();
		Vertex v2 = ve.getEdge().getToVertex();

		ViewVertex vv1 = (ViewVertex) ve.getViewGraph().getView(v1);
		ViewVertex vv2 = (ViewVertex) ve.getViewGraph().getView(v2);

		assert vv1 != null : "didn't find view for vertex " + v1;
		assert vv2 != null : "didn't find view for vertex " + v2;

		// get edge
		double[] dv = new double[4];
		dv[0] = XYConverter.X(vv1.getX(), coordConverter);
		dv[1] = XYConverter.Y(vv1.getY(), coordConverter);
		dv[2] = XYConverter.X(vv2.getX(), coordConverter);
		dv[3] = XYConverter.Y(vv2.getY(), coordConverter);

		// set color
		if (color != null)
			g.setColor(color);

		// reserve space for start/end
		double[] dvStartEnd = new double[4];
		// Half width and half height of each vertex box. The line ends are pulled back by these so
		// they stop at the box edge and not at the centre.
		dvStartEnd[0] = vv1.getBounds().width/2;
		dvStartEnd[1] = vv1.getBounds().height/2;
		dvStartEnd[2] = vv2.getBounds().width/2;
		dvStartEnd[3] = vv2.getBounds().height/2;

		Point2D	startPoint = null;
		Point2D endPoint = null;

		// --------------------------------
		// draw end arrow, start arrow, then line

		// shorten line at 'to vertex' side
		double toAngle = calcAngle(dv[0], dv[1], dv[2], dv[3]);
		// toAngle is the direction from v1 to v2 with y flipped, so it counts counter-clockwise on
		// screen. toAngleA is the corner angle of the to box; a 40x20 box gives atan(10/20) ≈ 0.46
		// rad. The four sectors it bounds decide which box side the line crosses.
		double toAngleA = calcAngle(0, 0, dvStartEnd[2], -dvStartEnd[3]);

		// Adds a 2 px gap before the box edge when an arrow is drawn. It is added along one axis
		// only.
		double toArrowLen = toArrow != null ? 2 : 0;

		// Vertex vs. edge - adapt line endpoint
		boolean increasing = false;
		double a = 0;
		double b = 0;

		// Lines with less than 0.001 x extent count as vertical. Only their y is moved below,
		// since a slope would divide by near zero.
		if (Math.abs(dv[2] - dv[0]) < 0.001d) {
			increasing = false;
		}
		else {
			a = (dv[3]-dv[1])/(dv[2] - dv[0]);
			b = dv[1] - a*dv[0];
			increasing = true;
		}

		// new endpoint coordinates
		double xEnd = dv[2];
		double yEnd = dv[3];

		// When heading right, the line enters through the left side. From (0,0) to (100,0) with a
		// 40x20 box and an arrow, xEnd = 100 - 20 - 2 = 78. The other coordinate is recomputed
		// from y = a*x + b so the end stays on the line.
		if (toAngle < toAngleA || toAngle > 2*Math.PI - toAngleA) {
			xEnd -= dvStartEnd[2];
			xEnd -= toArrowLen;

			if (increasing)
				yEnd = a*xEnd + b;
		}
		else if (toAngle >= toAngleA && toAngle < Math.PI - toAngleA) {
			// When heading up on screen, the line enters through the bottom side, which has the
			// larger y.
			yEnd += dvStartEnd[3];
			yEnd += toArrowLen;

			if (increasing)
				xEnd = (yEnd - b)/a;
		}
		else if (toAngle >= Math.PI - toAngleA && toAngle < Math.PI + toAngleA)  {
			xEnd += dvStartEnd[2];
			xEnd += toArrowLen;

			if (increasing)
				yEnd = a*xEnd + b;
		}
		else {
			yEnd -= dvStartEnd[3];
			yEnd -= toArrowLen;

			if (increasing)
				xEnd = (yEnd - b)/a;
		}

		// draw endpoint line
		if (toArrow != null) {
			// With an arrow, the line ends at the arrow's back point, not at its tip.
			endPoint = drawArrow(g, toArrow, xEnd, yEnd, toAngle);
		}
		else {
			endPoint = new Point2D.Double(xEnd, yEnd);
		}

		// --------------------------------
		// draw start arrow

		double fromArrowLen = fromArrow != null ? 2 : 0;

		// Vertex vs. edge - adapt line endpoint
		double fromAngle = toAngle + Math.PI;

		// toAngle lies in [0, 2*PI), so one subtraction is enough. A value of exactly 2*PI is kept
		// and falls into the first sector.
		if (fromAngle > 2*Math.PI)
			fromAngle -= 2*Math.PI;

		// calculate line dimensions
		if (Math.abs(dv[2] - dv[0]) < 0.001d) {
			increasing = false;
		}
		else {
			a = (dv[3]-dv[1])/(dv[2] - dv[0]);
			b = dv[1] - a*dv[0];
			increasing = true;
		}

		// new endpoint coordinates
		double xStart = dv[0];
		double yStart = dv[1];

		// The start side uses the sector bounds from toAngleA with the from box's half sizes.
		if (fromAngle < toAngleA || fromAngle > 2*Math.PI - toAngleA) {
			xStart -= dvStartEnd[0];
			xStart -= fromArrowLen;

			if (increasing)
				yStart = a*xStart + b;
		}
		else if (fromAngle >= toAngleA && fromAngle < Math.PI - toAngleA) {
			yStart += dvStartEnd[1];
			yStart += fromArrowLen;

			if (increasing)
				xStart = (yStart - b)/a;
		}
		else if (fromAngle >= Math.PI - toAngleA && fromAngle < Math.PI + toAngleA)  {
			xStart += dvStartEnd[0];
			xStart += fromArrowLen;

			if (increasing)
				yStart = a*xStart + b;
		}
		else {
			yStart -= dvStartEnd[1];
			yStart -= fromArrowLen;

			if (increasing)
				xStart = (yStart - b)/a;
		}

		// draw startpoint line
		if (fromArrow != null) {
			startPoint = drawArrow(g, fromArrow, xStart, yStart, fromAngle);
		}
		else {
			startPoint = new Point2D.Double(xStart, yStart);
		}

		// --------------------------------
		// draw line

		if (startPoint != null) {
			// dv is overwritten only after both ends are placed, because both line equations are
			// built from the centre coordinates. A null point keeps the centre.
			dv[0] = startPoint.getX();
			dv[1] = startPoint.getY();
		}

		if (endPoint != null) {
			dv[2] = endPoint.getX();
			dv[3] = endPoint.getY();
		}

		// draw shape
		PaintProperties.ThickLine shape = new PaintProperties.ThickLine(dv[0], dv[1], dv[2], dv[3]);
		g.draw(shape);

		// return item
		return shape;

	}

	// Helper: calculate angle (0...2*Pi) between two points
	// @param dx0 first point
	// @param dy0 first point
	// @param dx1 second point
	// @param dy1 second point
	private static double calcAngle(double dx0, double dy0, double dx1, double dy1) {
		double dAngle = 0;

		// Screen y grows downward, so dy0 - dy1 makes upward count as positive. Deltas under 0.001
		// are handled separately to avoid dividing by near zero.
		if (Math.abs(dx1 - dx0) < 0.001d) {
			if (dy1 <  dy0)
				dAngle = Math.PI/2;
			else
				dAngle = 3*PI_HALF;
		}
		else if (Math.abs(dy1 - dy0) < 0.001d) {
			if (dx1 < dx0)
				dAngle = Math.PI;
			else
				dAngle = 0;
		}
		else {
			dAngle = Math.atan((dy0 - dy1) / (dx1 - dx0));

			// atan only covers (-PI/2, PI/2). Targets to the left get PI added, then negative
			// values wrap, giving [0, 2*PI).
			if (dx0 > dx1) dAngle += Math.PI;
			while (dAngle < 0) dAngle += 2*Math.PI;
		}

		return dAngle;
	}

	/**
	 * Draw an arrow at given position.
	 * @param g
	 * @param pivx
	 * @param pivy
	 * @param alpha angle in rad (defined [1], counted >= 0)
	 * @return real position on line
	 */
	public static Point2D drawArrow(Graphics g, Arrow arrow, double pivx, double pivy, double alpha) {
		// trivial
		if (arrow == null)
			return new Point2D.Double(pivx, pivy);

		try {
			// angle cosines
			double sa = Math.sin(alpha);
			double ca = Math.cos(alpha);

			// arrow dimensions
			double[] aLength = new double[3];
			aLength[0] = arrow.frontlength*arrow.factor;
			aLength[1] = arrow.midlength*arrow.factor;
			aLength[2] = arrow.backlength*arrow.factor;

			double[] ax = new double[6];
			double[] ay = new double[6];

			// converter arrow to phys. coords (x/y)
			ax[0] = pivx;
			ay[0] = pivy;

			// All six points start at the tip, and point 0 stays there. Point 3 gets a width shift
			// that the loop's width term cancels. That leaves it on the axis, the scaled sum of
			// all three lengths behind the tip, and it is the returned point.
			for (int i=1; i < ax.length; i++) {
				ax[i] = ax[0];
				ay[i] = ay[0];
			}

			// shift [3] back by the arrow width
			ax[3] -= -sa*arrow.width*arrow.factor;
			ay[3] -= -ca*arrow.width*arrow.factor;

			// 1-3
			double di = -sa*arrow.width*arrow.factor;
			double dj = -ca*arrow.width*arrow.factor;

			for (int i=1; i <= 3; i++) {
				di -= ca*aLength[i-1];
				dj += sa*aLength[i-1];

				ax[i] += di;
				ay[i] += dj;
			}

			// 4-5
			di = sa*arrow.width*arrow.factor;
			dj = ca*arrow.width*arrow.factor;

			// Points 5 and 4 mirror points 1 and 2 on the other side of the axis, so the outline
			// runs tip, 1, 2, 3, 4, 5.
			for (int i=5; i >= 4; i--) {
				di -= ca*aLength[5-i];
				dj += sa*aLength[5-i];

				ax[i] += di;
				ay[i] += dj;
			}

			// repaint arrow
			int[] iax = new int[ax.length];
			int[] iay = new int[ay.length];

			for (int i=0; i < ax.length; i++) {
				// The cast truncates toward zero, so 10.9 becomes 10. The returned point keeps the
				// unrounded values.
				iax[i] = (int)ax[i];
				iay[i] = (int)ay[i];
			}

			// draw arrow
			Point2D.Double ret = new Point2D.Double(ax[3], ay[3]);

			Color oldColor = g.getColor();

			if (arrow.color != null)
				g.setColor(arrow.color);

			if (arrow.fill) {
				Polygon p = new Polygon(iax, iay, iax.length);
				g.fillPolygon(p);
			}
			else {
				// (i+1)%6 closes the outline from point 5 back to the tip.
				for (int i=0; i < 6; i++) {
					Logger.global.finest(" i = " + i + ", (i+1)mod = " + ((i+1)%6));
					Logger.global.finest("drawing arrow line from " + iax[i] + ", " + iay[i] + " to " + iax[(i+1)%6] + ", " + iay[(i+1)%6]);
					g.drawLine(iax[i], iay[i], iax[(i+1)%6], iay[(i+1)%6]);
				}
			}

			// The caller's color is restored only when it was changed.
			if (arrow.color != null)
				g.setColor(oldColor);

			return ret;
		}
		catch (ArithmeticException ae) {
			ae.printStackTrace();
			return null;
		}

	}

	/**
	 * true if phi resides between a1 and a2.
	 * all angles will be guided back to range 0...2*pi.
	 */
	public static boolean containsAngle(double phi, double a1, double a2) {

		// correct all angles up [0..2*pi]
		while (phi < 0) phi += 2*Math.PI;
		while (a1 < 0) a1 += 2*Math.PI;
		while (a2 < 0) a2 += 2*Math.PI;

		while (phi > 2*Math.PI) phi -= 2*Math.PI;
		while (a1 > 2*Math.PI) a1 -= 2*Math.PI;
		while (a2 > 2*Math.PI) a2 -= 2*Math.PI;

		// When a1 > a2 the range wraps through 0; a1 = 5.5 and a2 = 0.5 hold both phi = 6.0 and
		// phi = 0.2. Equal bounds always give true. Exactly 2*PI is not mapped to 0.
		if (a1 < a2)
			return (phi >= a1 && phi <= a2);
		else
			return (phi >= a1 || phi <= a2);
	}

	//==================================================================
	// math stuff

	public static final double PI_HALF = Math.PI/2;
	public static final double TWO_PI = 2d*Math.PI;
	public static final double THREE_PI_HALF = (3d*Math.PI)/2d;
	public static final double DEG_TO_RAD = Math.PI/180d;

	/**
	 * returns between 0 and 2*Math.PI.
	 */
	public static double angle(Point2D p1, Point2D p2) {
		// y is negated because screen y grows downward, so the angle counts counter-clockwise on
		// screen.
		return angle(p2.getX() - p1.getX(), - (p2.getY() - p1.getY()));
	}

	/**
	 * Positive angle from (p - center) to (q - center).
	 * @return angle between 0 and 2*Math.PI.
	 */
	public static double angle(Point2D p, Point2D center, Point2D q) {
		double dx = p.getX() - center.getX();
		double dy = p.getY() - center.getY();

		// The difference of the two angles lies in (-2*PI, 2*PI) and is wrapped below into [0,
		// 2*PI).
		double ret = angle(q.getX() - center.getX(), - (q.getY() - center.getY())) - angle(dx, -dy);

		while (ret < 0)
			ret += 2*Math.PI;

		return ret;
	}

	// returns a angle between 0 and 2*Math.PI
	public static double angle(double v1, double v2) {
		// Near-zero x is treated as vertical, so a zero vector yields 3*PI/2.
		if (Math.abs(v1) < 0.001)
			if (v2 >  0) return Math.PI/2; else return 3*Math.PI/2;

		double a = Math.atan(v2 / v1);

		if (v1 < 0) a = Math.PI + a;
		while (a < 0) a = 2*Math.PI + a;

		return a;
	}

}
