package org.zalsavel.graph.ui;

import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.Shape;

/**
*	{@link VertexPainter} is used to paint an {@link ViewVertex}.<br>
*
*/
public interface VertexPainter {
	/**
	*	paint the vertex.<br>
	*	It is strongly recommended, that this method does not
	*	change the current transformation of the {@link Graphics2D}
	*	object and all drawing should be done within the bounds
	*	defined by the {@link Rectangle} limit.<br>
	* 	If the vertex is selected, it is recommended to paint
	*	it using {@link java.awt.Color#red}.<br>
	*
	*	@param g use Graphics for painting
	*	@param v paint this vertex
	*	@param limits limits within painting should occur
	*	@return invalidated portion of canvas
	*/
        public Shape paint(Graphics2D g, ViewVertex v, Rectangle limits);
}
