package org.zalsavel.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.SimpleBeanInfo;

/**
 * Proxy for introspection of beans up the inheritance hierachy.
 *
 */
public class HierarchyBeanInfo extends SimpleBeanInfo
{
    /**
     * {@inheritDoc}
     */
    public BeanInfo[] getAdditionalBeanInfo()
    {
        // no additional info if this class directly extends HierarchyBeanInfo
        if (getClass().getSuperclass() == HierarchyBeanInfo.class) {
            // The chain stops at the first level; null means no additional BeanInfo.
            return null;
        }

        // introspect the bean's super class
        try {
            // Subclasses must override getBeanDescriptor; the SimpleBeanInfo default returns null,
            // which would throw NullPointerException here.
            return new BeanInfo[] {Introspector.getBeanInfo(getBeanDescriptor().getBeanClass().getSuperclass())};
        }
        catch (IntrospectionException ie) {
            // An introspection failure is printed and treated as having no additional info.
            ie.printStackTrace();
            return null;
        }
    }
}
