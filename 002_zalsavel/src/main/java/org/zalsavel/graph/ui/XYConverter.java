package org.zalsavel.graph.ui;

import java.awt.Rectangle;

/**
 * Helper class to convert between absolute and relative doubles in
 * the range [0,1].
 *
 */
public class XYConverter
{
    /**
     * Hidden constructor.
     */
    private XYConverter()
    {
    }

    /**
     * Converts double coordinate to integer relative to range of given
     * <tt>Rectangle</tt>.
     */
    public static int X(double x, Rectangle r)
    {
        // Maps a fraction onto the rectangle and truncates toward zero. For example, x 0.5 with
        // r.x 10 and width 200 gives 110.
        return (int) (r.x + x * r.width);
    }

    /**
     * Converts double coordinate to integer relative to range of given
     * <tt>Rectangle</tt>.
     */
    public static int Y(double y, Rectangle r)
    {
        return (int) (r.y + y * r.height);
    }

    /**
     * Converts an absolute x coordinate to a relative one within the given <tt>Rectangle</tt>.
     */
    public static double relX(int x, Rectangle r)
    {
        // This is the inverse of X. For example, x 110 with r.x 10 and width 200 gives 0.5. A zero
        // width yields infinity or NaN.
        return (double) (x - r.x) / r.width;
    }

    /**
     * Converts an absolute y coordinate to a relative one within the given <tt>Rectangle</tt>.
     */
    public static double relY(int y, Rectangle r)
    {
        return (double) (y - r.y) /  r.height;
    }
}
