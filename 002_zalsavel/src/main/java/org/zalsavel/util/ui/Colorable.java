package org.zalsavel.util.ui;

import java.awt.Color;

/**
 * Objects that have an associated color.
 **/
public interface Colorable {
	/**
	 * Gets the color set for this object.
	 * @return the color of this object.
	 **/
	Color getColor();
}
