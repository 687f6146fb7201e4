package org.zalsavel.util;

import java.lang.reflect.Array;

/**
 * Text helpers for console output and records.
 */
public final class StringUtils
{
    /**
     * Hidden constructor.
     */
    private StringUtils()
    {
    }

    /**
     * Returns a string of <code>n</code> times the character <code>c</code>.
     */
    public static String replicate(char c, int n)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < n; i++) {
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Returns the text of an object. Arrays are written as <code>{a, b}</code>,
     * nested arrays recursively, <code>null</code> as "null".
     */
    public static String output(Object o)
    {
        if (o == null || !o.getClass().isArray()) {
            return String.valueOf(o);
        }
        StringBuffer sb = new StringBuffer("{");
        for (int i = 0; i < Array.getLength(o); i++) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(output(Array.get(o, i)));
        }
        return sb.append('}').toString();
    }
}
