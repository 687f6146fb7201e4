/*
 * Collects lines of text and draws them as a stack, each line centred on x and one line height
 * below the last, while tracking the block's width and height.
 */
package org.zalsavel.graph.ui;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.util.Iterator;
import java.util.LinkedList;

public class TextPainter {
    private double height;

    private double width;

    private final FontMetrics fm;

    private final LinkedList text_list;

    private final double text_height;

    public TextPainter(FontMetrics fm) {
        this.fm = fm;
        text_list = new LinkedList();
        height = 0;
        width = 0;
        text_height = this.fm.getMaxAscent() + this.fm.getMaxDescent();
    }

    public void add(String s) {
        text_list.add(s);
        width = Math.max(width, fm.stringWidth(s));
        // Each line adds max ascent plus max descent, which equals text_height, so three lines
        // give a height of 3 * text_height.
        height += fm.getMaxAscent() + fm.getMaxDescent();
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public void paint(Graphics2D g, double x, double y) {
        Iterator it = text_list.iterator();
        double yy = y;
        while (it.hasNext()) {
            String s = (String) it.next();
            // drawString takes a baseline, so y is the first line's baseline, not the top of the
            // block.
            g.drawString(s, (float) (x - (fm.stringWidth(s) / 2)), (float) (yy));
            yy += text_height;
        }
    }
}
