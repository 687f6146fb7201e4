/*
 * Pastes the system clipboard's text into a Swing field, area or combo box when it is clicked with
 * the middle mouse button, doing nothing on Linux.
 */
package ujap.util;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class ClipListener extends MouseAdapter
{
    public void mouseClicked( MouseEvent e )
    {
        // BUTTON2_MASK is the middle button; any other click returns at once.
        if ( ( e.getModifiers() & MouseEvent.BUTTON2_MASK ) != MouseEvent.BUTTON2_MASK )
            return;

        insertClip( e );
    }

    static void insertClip( MouseEvent e )
    {
        String os = System.getProperty( "os.name" );

        // clipboard access is skipped on Linux
        if (os.indexOf( "Linux" ) != -1)
            return;

        Clipboard c = Toolkit.getDefaultToolkit().getSystemClipboard();
        // The fresh Object is only the requestor argument getContents asks for.
        Transferable t = c.getContents( new Object() );
        if ( t == null ) return; // the clipboard is empty

        try
        {
            t.getTransferDataFlavors();

            try
            {
               Component co = (Component)e.getSource();
               // Appending "" turns the returned Object into a String, so a null result would
               // become the text "null".
               String text = t.getTransferData(DataFlavor.stringFlavor) + "";
               
               // Text fields are overwritten, text areas get the text at the caret, and combo
               // boxes select it; any other source component is left unchanged.
               if (co instanceof JTextField )
                  ((JTextField)co).setText(text);
               else if (co instanceof JTextArea)
                  ((JTextArea)co).insert(text, ((JTextArea)co).getCaretPosition());
               else if (co instanceof JComboBox)
                  ((JComboBox)co).setSelectedItem(text);
            }
            catch ( IOException ex )
            {
                // An I/O failure while reading the data only prints to stderr; the component is
                // not touched.
                System.err.println("Mist!");
            }
        }
        catch ( UnsupportedFlavorException ex )
        {
            // Reached when the clipboard holds no plain-text flavor.
            System.err.println("Doppel-Mist!");
        }
    }
}
