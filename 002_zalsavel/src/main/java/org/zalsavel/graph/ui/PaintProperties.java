/*
 * Holds the drawing settings a painter applies to a Graphics2D: fore and back colours, a font and
 * a line width. It also defines ThickLine, a line segment whose hit test accepts points near the
 * line rather than only on it. setStroke swaps in a stroke of the configured width and the font,
 * and resetStroke puts the saved stroke back.
 */
package org.zalsavel.graph.ui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.logging.Logger;

public class PaintProperties {
  protected Color backColor = Color.white;
  protected Color foreColor = Color.BLACK;
  /**
   * RGB copy of backColor; both setters below update the colour and this array together so they
   * stay in step.
   */
  public int[] backColorValues = {255,255,255};
  private Font font;
  private float linewidth = 1f;
  private Stroke stroke;

  public PaintProperties() {
    newFont("Helvetica", Font.PLAIN, 12);
  }

  public Color getForeColor() {
    return foreColor;
  }

  public void setForeColor(Color c) {
    foreColor = c;
  }

  public void setLineWidth(float f) {
    linewidth = f;
  }

  public float getLineWidth() {
    return linewidth;
  }

  public void setFont(Font f) {
    font = f;
  }

  public Font getFont() {
    return font;
  }

  /**
   * With no font these fall back to 12 and PLAIN, the same values the constructor asks for.
   */
  public int getFontSize() {
    return font == null ? 12 : font.getSize();
  }

  public int getFontStyle() {
    return font == null ? Font.PLAIN : font.getStyle();
  }

  public String getFontName() {
    return font == null ? null : font.getName();
  }

  /**
   * If the Font constructor throws, the error is dropped and the previous font stays in place.
   */
  private final void newFont(String name, int style, int size) {
    try { font = new Font(name, style, size); } catch (Throwable t) {}
  }

  /**
   * Each of these three setters builds a new Font that takes the other two attributes from the
   * current font.
   */
  public void setFontName(String name) {
    newFont(name, getFontStyle(), getFontSize());
  }

  public void setFontStyle(int style) {
    newFont(getFontName(), style, getFontSize());
  }

  public void setFontSize(int size) {
    newFont(getFontName(), getFontStyle(), size);
  }

  public void setBackColor(Color c) {
    backColor = c;
    backColorValues = new int[]{c.getRed(), c.getGreen(), c.getBlue()};
  }

  public Color getBackColor() {
    return backColor;
  }

  /**
   * Needs at least three entries, each 0 to 255, or the Color constructor throws. The array itself
   * is stored, so later changes to it alter backColorValues but not backColor.
   */
  public void setBackColorValues(int[] i) {
    backColorValues = i;
    backColor = new Color(i[0], i[1], i[2]);
  }

  /**
   * Call before drawing and pair with resetStroke afterwards: the previous stroke is saved here so
   * it can be restored. The font is set but not saved or restored.
   */
  protected void setStroke(Graphics2D g) {
    stroke = g.getStroke();
    g.setStroke(new BasicStroke(getLineWidth()));
    g.setFont(getFont());
  }

  protected void resetStroke(Graphics2D g) {
    if (stroke != null) g.setStroke(stroke);
  }

public static class ThickLine extends Line2D.Double {
  public double dist;
  private double dh;


  public ThickLine(double x1, double y1, double x2, double y2) {
    this(x1, y1, x2, y2, 10f);
  }

  public ThickLine(double x1, double y1, double x2, double y2, float width) {
    super(x1, y1, x2, y2);
    // Widths below 10 are raised to 10, so a width of 4 gives dist 10 and dh 5.
    dist = Math.max(10, width);
    dh = dist/2.0;
  }

  public ThickLine(Point2D p1, Point2D p2, float width) {
    this(p1.getX(), p1.getY(), p2.getX(), p2.getY(), width);
  }

  public boolean contains(double x, double y) {
    Logger.global.finest("this.x1,y1,x2,y1 = "+x1+", "+y1+x2+", "+y2+"\nx,y = "+x+", "+y);
    // first a quick test
    if (x > Math.max(x1,x2)+dh) return false;
    if (x < Math.min(x1,x2)-dh) return false;
    if (y > Math.max(y1,y2)+dh) return false;
    if (y < Math.min(y1,y2)-dh) return false;
    // A vertical segment has no finite slope, so it is tested as a horizontal distance from x1
    // with y limited to the segment's span.
    if (x2-x1 == 0) {
      if (Math.abs(x1-x) < dist && y >= Math.min(y1,y2) && y <= Math.max(y1,y2)) {
        return true;
      } else {
        return false;
      }
    } else {
      // Example: for (0,0)-(10,10) and point (5,6), slope is 1 and b is 0, and |5-6|/sqrt(2) is
      // about 0.71, which is below dist, so the point is inside.
      double slope = (y2-y1)/(x2-x1);
      double b = y1 - slope*x1; // y = slope*x + b
      if (Math.abs(slope*x+b-y) / Math.sqrt(1+slope*slope) < dist) { // distance at right angles to the line
        return true;
      } else {
        return false;
      }
    }
  }

  public boolean contains(Point2D p) {
    return contains(p.getX(), p.getY());
  }
}


}
