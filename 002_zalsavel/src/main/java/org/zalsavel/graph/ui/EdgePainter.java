package org.zalsavel.graph.ui;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

/**
 * edge painter helper.
 * This class paints a single edge to screen.
 */
public interface EdgePainter {

	/** paints the given edge to the screen and returns its shape. */
	public Shape paint
		(Graphics2D g, ViewEdge ev, Rectangle coordconverter);

}
