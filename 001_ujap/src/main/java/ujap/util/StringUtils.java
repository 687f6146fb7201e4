/*
 * Greedy word wrapping: each pass takes the text up to the last space at or before index length,
 * or a hard cut of length characters when there is no such space. The rest is trimmed and wrapped
 * again until a pass consumes all remaining text. One variant joins the lines with breakText, the
 * other returns them as an array.
 */
package ujap.util;

import java.util.LinkedList;
import java.util.List;

/**
 * Bietet diverse nützliche String<->String-Manipulatoren
 *
 */
public final class StringUtils
{
    private static final String[] STRING = new String[0];

    /**
     * Example: "ab cd ef" with length 5 finds the space at 5, emits "ab cd", then wraps "ef",
     * which is shorter than 5, giving "ab cd" + breakText + "ef".
     */
    public static final String lineBreak( String text, String breakText, int length )
    {
        StringBuffer s = new StringBuffer();

        while ( true )
        {
            int stelle;

            if ( text.length() < length )
                stelle = text.length();
            else
                stelle = text.lastIndexOf( ' ', length );

            if ( stelle == -1 )
                stelle = Math.min( length, text.length() );
                        
            s.append( text.substring( 0, stelle ) );

            if ( stelle == text.length() )
                return s.toString();

            s.append( breakText );
            text = text.substring( stelle ).trim();
        }
    }

    /**
     * Same splitting as the version above, but collects each line in a list; STRING only supplies
     * the array type for toArray.
     */
    public static final String[] lineBreak( String text, int length )
    {
        List l = new LinkedList();

        while ( true )
        {
            int stelle;

            if ( text.length() < length )
                stelle = text.length();
            else
                stelle = text.lastIndexOf( ' ', length );

            if ( stelle == -1 )
                stelle = Math.min( length, text.length() );

            l.add( text.substring( 0, stelle ) );

            if ( stelle == text.length() )
                return (String[])l.toArray( STRING );

            text = text.substring( stelle ).trim();
        }
    }
}
