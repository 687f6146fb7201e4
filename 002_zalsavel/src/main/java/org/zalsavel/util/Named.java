package org.zalsavel.util;

/**
 * Implemented by objects that provide a display name through getName.
 */
public interface Named
{
    /**
     * Get the display name of the object.
     */
    public String getName();
}
