package org.zalsavel.util;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;

/**
 * Provides auxilliaries to <code>java.beans</code>.
 *
 */
public final class BeanUtils
{
    /**
     * Hidden constructor.
     */
    private BeanUtils()
    {
    }

    /**
     * Creates property descriptor with getter- and setter-method with
     * given single bean class and property type. The parameter is
     * used to identify the getter and setter methods.
     *
     * @param propertyName property name.
     * @param beanClass class used to look for getter and setter method.
     * @param propertyType the type of the property.
     * @return a valid <tt>PropertyDescriptor</tt> for given bean
     *         initialized with getter and setter method.
     */
    public static PropertyDescriptor getPropertyDescriptor(String propertyName,
                                                           Class beanClass,
                                                           Class propertyType)
    throws IntrospectionException
    {
        // For example, propertyName "size" with propertyType int looks up public getSize() and
        // setSize(int).
        try {
            Class[] getParams = {};
            Class[] setParams = {propertyType};
            StringBuffer sb = new StringBuffer("get");
            sb.append(capitalize(propertyName));
            String getter = sb.toString();
            // getMethod finds only public methods, inherited ones included. A boolean getter named
            // isX is not found, since only the get prefix is tried.
            Method readMethod = beanClass.getMethod(getter, getParams);
            sb = new StringBuffer("set");
            sb.append(capitalize(propertyName));
            String setter = sb.toString();
            Method writeMethod = beanClass.getMethod(setter, setParams);
            return new PropertyDescriptor(propertyName, readMethod, writeMethod);
        }
        catch (NoSuchMethodException nsme) {
            // A missing getter or setter becomes an IntrospectionException, with the original
            // exception kept as cause.
            IntrospectionException ie = new IntrospectionException(nsme.getMessage());
            ie.initCause(nsme);
            throw ie;
        }
    }

    /**
     * Returns given String with initial letter in upper case.
     */
    private static String capitalize(String s)
    {
        // check special cases
        if (s == null || s.length() == 0) {
            // Null or empty names are returned unchanged.
            return s;
        }
        
        // convert to chars
        char[] chars = s.toCharArray();
        
        // modify first char only
        chars[0] = Character.toUpperCase(chars[0]);
        
        // back to new string
        return new String(chars);
    }
}
