/*
 * A "layout" menu for a ViewGraph. Each given layouter class gets an item that creates a fresh
 * instance on every click, lays out the view and repaints it. A final item opens a dialog asking
 * for a class name and does the same with that class, showing an error dialog when the class can't
 * be loaded, instantiated or isn't a GraphLayouter. Without classes the menu holds only that
 * dialog item. Texts come from a lazily built resource bundle.
 */
package org.zalsavel.graph.ui;

import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.zalsavel.util.ui.HierarchyResourceBundle;
import org.zalsavel.util.ui.RAbstractAction;

/**
 * gives access to layouters via menu.
 */
public class LayouterMenu
    extends JMenu
{

    //=======================================
    // members

    private ResourceBundle bundle;

    private ViewGraph view;

    //=======================================
    // constructors

    /** either instantiates a LayouterMenu with the given
     *  layouter classes as items, or sets it to a menu which
     * just allows input of class names.
     */
    public LayouterMenu(ViewGraph view, Class[] layoutclasses) {
        super();

        this.view = view;

        // no layouter classes given
        if (layoutclasses == null || layoutclasses.length <= 0) {
            // No classes: the menu holds only the item that asks for a class name.
            setText(getResource("menu.graph.mainlayout"));

            // single item - choose layout algorithm from String
            add(new LayoutAction());

            return;
        }

        setText(getResource("menu.graph.mainlayout"));
        for (int i=0; i < layoutclasses.length; i++) {
            // Item text is the class's toString(), such as "class some.Layouter".
            JMenuItem mi = new JMenuItem(layoutclasses[i].toString());
            add(mi);

            // Copy of the loop index that the listener keeps, so each item creates its own class.
            final int finali = i;
            mi.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {

                    try {
                        // Needs an accessible no-argument constructor; a new layouter is made per
                        // click, so none keeps state between runs.
                        GraphLayouter l = (GraphLayouter)layoutclasses[finali].newInstance();
                        l.layout(view);
                        view.repaint();

                    } catch (InstantiationException ie) {
                        ie.printStackTrace();

                    } catch (IllegalAccessException iae) {
                        iae.printStackTrace();
                    }
                }
            });
        }

        addSeparator();
        add(new LayoutAction());
    }

    //=======================================
    // resources

    protected synchronized ResourceBundle getResourceBundle() {
        // Built on first request and kept afterwards; synchronized so concurrent first calls don't
        // build two bundles.
        return bundle == null ?
               (bundle = new HierarchyResourceBundle(getClass(), LayouterMenu.class)) : bundle;
    }

    /** @throws NullPointerException if arg is null. */
    protected String getResource(String resource) {
        if (resource == null)
            throw new NullPointerException("Null key");
        return getResourceBundle().getString(resource);
    }

    //=======================================
    // inner classes

    /** layout dialog. */
    private class LayoutAction
            extends RAbstractAction
    {
        public LayoutAction() {
            super();
            initFromResourceBundle(getResourceBundle(), "menu.graph.layout");
        }

        public void actionPerformed(ActionEvent e) {

            // Parent for the dialogs; null when the view is not inside a Frame, in which case
            // JOptionPane uses its default frame.
            Container frame = SwingUtilities.getAncestorOfClass(Frame.class, view);

            try {
                String classname = JOptionPane.showInputDialog(frame,
                                   getResource("question.layout.text"),
                                   getResource("question.layout.title"),
                                   JOptionPane.QUESTION_MESSAGE);

                // A cancelled dialog returns null; empty input is treated the same and does
                // nothing.
                if (classname == null || classname.length() == 0)
                    return;

                Class c = Class.forName(classname);
                GraphLayouter l = (GraphLayouter)c.newInstance();
                l.layout(view);
                view.repaint();

            } catch (ClassNotFoundException cce) {
                cce.printStackTrace();
                showErrorDialog(frame);

            } catch (InstantiationException ie) {
                ie.printStackTrace();
                showErrorDialog(frame);

            } catch (IllegalAccessException iae) {
                iae.printStackTrace();
                showErrorDialog(frame);

            } catch (ClassCastException cce) { // not a layouter
                cce.printStackTrace();
                showErrorDialog(frame);
            }
        }

        private void showErrorDialog(Container frame) {
            JOptionPane.showMessageDialog(frame,
                                          getResource("question.layout.error"),
                                          getResource("question.layout.title"),
                                          JOptionPane.ERROR_MESSAGE);
        }
    }
}
