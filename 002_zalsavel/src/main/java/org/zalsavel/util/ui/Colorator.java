package org.zalsavel.util.ui;

import java.awt.Color;

/**
 * The class to find color for a given object.
 **/
public interface Colorator {
	/**
	 * Get a color for the given object.
	 * @param object the object for which color is to be found
	 * @return the color of this object. Returns null if this colorator 
	 *	  has no color for the object.
	 **/
	Color getColor(Object object);
}
