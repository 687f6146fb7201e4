/*
 * A panel that shows graph elements in a single-selection list on its west side and, when an entry
 * is picked, opens an OrderedCustomizer for it in the center. For an Edge or Vertex entry, the
 * object returned by its getObject() is shown; any other entry is shown as itself. The customizer
 * is rebuilt only when the shown object's class changes. Entries whose toString() is null or empty
 * are rejected unless setAddEmptyStrings(true) was called. main loads a graph from a .ver/.edg
 * file pair and lists every vertex and edge.
 */
package org.zalsavel.graph.ui;

import java.awt.BorderLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.IntrospectionException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.zalsavel.graph.Edge;
import org.zalsavel.graph.Graph;
import org.zalsavel.graph.GraphImpl;
import org.zalsavel.graph.GraphUtil;
import org.zalsavel.graph.Vertex;
import org.zalsavel.util.ArgsParser;
import org.zalsavel.util.ui.JCardPanel;
import org.zalsavel.util.ui.OrderedCustomizer;

/**
 * card to display contents.
 */
public class GraphCard
    extends JPanel
{

    //=======================================
    // members

    private JList list;
    private DefaultListModel model;
    private OrderedCustomizer customizer;

    /**
     * Class of the object the current customizer was built for; display compares against it to
     * decide whether to reuse the customizer.
     */
    private Class customizedClass;

    private boolean addemptystrings = false;

    //=======================================
    // constructors

    public GraphCard() {
        super();

        // init gui
        model = new DefaultListModel();
        list = new JCardPanel.WideList(model);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {

                // only when click was finished
                if (e.getValueIsAdjusting())
                    return;

                JList l = (JList)e.getSource();
                // A deselection also fires an event; with nothing selected there is nothing to
                // display.
                if (l.isSelectionEmpty())
                    return;

                display();
            }
        });

        setLayout(new BorderLayout(10,10));

        JScrollPane p = new JScrollPane();
        add(p, BorderLayout.WEST);
        p.setViewportView(list);
    }

    //=======================================
    // methods

    // update display
    private void display() {

        Object o;

        // get object for display
        if (list.getSelectedValue() instanceof Edge)
            o = ((Edge)list.getSelectedValue()).getObject();

        else if (list.getSelectedValue() instanceof Vertex)
            o = ((Vertex)list.getSelectedValue()).getObject();

        else
            o = list.getSelectedValue();

        try {
            // same class as before: reuse customizer
            if (o.getClass().equals(customizedClass)
                    && customizer != null) {}

            else {
                if (customizer != null)
                    remove(customizer);
                // Cleared first so that if the OrderedCustomizer constructor throws
                // IntrospectionException, the next call sees a null customizer and tries to
                // rebuild instead of reusing the removed one.
                customizer = null; // until the new one is made

                // create
                customizedClass = o.getClass();
                customizer = new OrderedCustomizer(customizedClass);
                add(customizer, BorderLayout.CENTER);
            }

            // set object
            customizer.setVisible(true);
            customizer.setObject(o);

            // Lays the panel out again so a newly added or replaced customizer actually appears.
            validate();

        } catch (IntrospectionException ie) {
            ie.printStackTrace();
        }

    }

    // returns whether any element was added
    public boolean addAll(Collection c) {
        // Counts skipped entries for the report; r turns true once any element is stored. For 5
        // elements with 2 empty texts, the report reads "Did not add 2 elements (of 5)" and the
        // method returns true.
        int counter = 0;
        boolean r = false;

        Iterator iter = c.iterator();
        while (iter.hasNext()) {
            Object o = iter.next();

            // skip here
            if (!addemptystrings) {
                // ignore string with empty text representation
                if (o.toString() == null || o.toString().length() == 0) {
                    counter ++;
                    continue;
                }
            }

            // store
            model.addElement(o);
            r = true;
        }

        // report skipped elements
        if (counter > 0) {
            System.err.println("Did not add " + counter + " elements"
                               + " (of " + c.size() + ") because their "
                               + "toString() methods did not return a text.");
        }

        return r;
    }

    /** cleans display. */
    public void clear() {
        model.clear();
        // The customizer is hidden, not removed, so a later selection of the same class reuses it
        // and display makes it visible again.
        if (customizer != null) {
            customizer.setVisible(false);
        }
    }

    /** adds single entry to display. */
    public boolean addEntry(Object o) {

        // ignore empty string
        if (!addemptystrings) {
            if (o.toString() == null || o.toString().length() == 0) {
                return false;
            }
        }

        model.addElement(o);
        return true;
    }

    /** removes single entry from display. */
    public boolean removeEntry(Object o) {
        // DefaultListModel removes only the first matching entry and returns false if none
        // matches.
        return model.removeElement(o);
    }

    public void setAddEmptyStrings(boolean b) {
        addemptystrings = b;
    }

    public boolean isAddEmptyStrings() {
        return addemptystrings;
    }

    //=======================================
    // MAIN

    public static void main(String[] arg)
            throws Exception {
        ArgsParser ap = new ArgsParser("GraphCard");
        ap.addString("java.lang.Object", "-v", "class for vertex objects");
        ap.addString("java.lang.Object", "-e", "class for edge objects");
        // -f takes a base name; ".ver" and ".edg" are appended to find the vertex and edge files.
        ap.addString("", "-f", "filename to load (.ver/.edg ending assumed)");

        // parse
        ap.parse(arg);

        JFrame f = new JFrame("GraphCard");
        f.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                System.exit(0);
            }
        });

        GraphCard c = new GraphCard();
        // Everything is listed here, even elements whose text is empty.
        c.setAddEmptyStrings(true);
        f.getContentPane().add(c);

        // load
        Graph g = new GraphImpl();
        // Vertex and edge objects are loaded as the classes named by -v and -e, both
        // java.lang.Object unless given.
        GraphUtil.load(g, ap.getString("-f")+".ver",
                       ap.getString("-f")+".edg",
                       Class.forName(ap.getString("-v")),
                       Class.forName(ap.getString("-e")));

        // get all elements
        Collection co = new HashSet(g.getVertices());
        // Vertices and edges share one HashSet, so the list order is not the graph's order and
        // equal elements appear once.
        co.addAll(g.getEdges());

        // add
        c.addAll(co);

        f.pack();
        f.show();
    }

    public JList getList() {
        return list;
    }

}
