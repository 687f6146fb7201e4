/*
 * Lets the user pick a field (or ALL), a search text and case handling in a modal Swing dialog,
 * then filters a collection of entries with this object as the predicate. search first refreshes
 * the combo-box field names from the preference file via init, builds the dialog, and blocks in
 * show until a button hides it. The static doSearch flag carries which button was pressed. After
 * okay, search fills in the searcher's field and text, selects the matching entries through
 * Setops.select and records a readable query string. apply then checks one entry against those
 * stored settings.
 */
package ujap.bibi;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;

import orbital.logic.functor.Predicate;
import orbital.util.Filters;
import orbital.util.Setops;

/** search for an entry.
 */
public class Searcher implements Predicate {
    /**
     * The bundle, looked up by this class's name, supplies every dialog text and button label.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle(Searcher.class.getName());

    /**
     * Set when the combo box shows ALL. field then stays null and apply scans every field instead.
     */
    private boolean searchAllFields = false;
    private String field;
    private String searchText;
    /**
     * Starts true to match the check box, which is created selected; only toggling the box changes
     * it.
     */
    private boolean caseInsensitive = true;

    /** whether the search dialog was confirmed with the okay button. */
    private static boolean doSearch;
    private String query = null;
    /** the entries matched by the search. */
    private Collection result = null;

    /** query string */
    public String getQuery() { return query; }

    /** Search the set of Entries for all which have given searchText in given field.
     * @return the searcher holding the matches, or {@code null} if search cancelled.
     */
    public static Searcher search(Collection c) {
        init();
        /** used in inner class */
        final Searcher searcher = new Searcher();
        JDialog d = new JDialog();
        d.setTitle(resources.getString("dialog.title"));
        GridBagLayout gbl = new GridBagLayout();
        // One constraints object is reused throughout. Column 0 holds the labels and the cancel
        // button. Column 1, from gridx = 1 onward, holds the okay button, the text field and the
        // combo box. Rows are set through gridy before each add.
        GridBagConstraints gc = new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.WEST, GridBagConstraints.BOTH, new java.awt.Insets(3, 3, 3, 3), 0, 0);
        d.getContentPane().setLayout(gbl);

        JLabel l = new JLabel(resources.getString("dialog.question.fields1") + "ALL " + resources.getString("dialog.question.fields2"));
        gbl.setConstraints(l, gc);
        d.getContentPane().add(l);

        gc.gridy = 1;
        l = new JLabel(resources.getString("dialog.question.text"));
        gbl.setConstraints(l, gc);
        d.getContentPane().add(l);

        ActionListener lissy = new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // A JButton's action command defaults to its label, so comparing it with the
                    // okay text tells the two buttons apart. Hiding the dialog ends the modal show
                    // call.
                    doSearch = e.getActionCommand().equals(resources.getString("button.okay"));
                    d.setVisible(false);
                }
            };
        gc.gridy = 2;
        // The check box spans both columns in row 2.
        gc.gridwidth = 2;
        JCheckBox ch = new JCheckBox(resources.getString("button.case"));
        ch.setSelected(true);
        gbl.setConstraints(ch, gc);
        d.getContentPane().add(ch);
        ch.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    searcher.caseInsensitive = ((JCheckBox)e.getSource()).isSelected();
                }
            });

        gc.gridy = 3;
        gc.gridwidth = 1;
        JButton b = new JButton(resources.getString("button.cancel"));
        gbl.setConstraints(b, gc);
        d.getContentPane().add(b);
        b.addActionListener(lissy);

        gc.gridx = 1;
        b = new JButton(resources.getString("button.okay"));
        gbl.setConstraints(b, gc);
        d.getContentPane().add(b);
        b.addActionListener(lissy);

        gc.gridy = 1;
        JTextField f = new JTextField();
        gbl.setConstraints(f, gc);
        d.getContentPane().add(f);

        gc.gridy = 0;
        // The box is editable, so any typed field name can be searched. ALL is appended after the
        // names loaded by init.
        JComboBox box = new JComboBox(fieldNames);
        box.setEditable(true);
        box.addItem("ALL");
        gbl.setConstraints(box, gc);
        d.getContentPane().add(box);

        d.setModal(true);
        d.pack();
        // closing the dialog without a button must not reuse an earlier choice
        doSearch = false;
        // Because the dialog is modal, show blocks until a button calls setVisible(false).
        d.show();

        if (!doSearch) {
            return null;
        }

        String s = (String)(box.getSelectedItem());
        // Typing ALL by hand also selects the all-fields search.
        if (s.equals("ALL")) {
            searcher.searchAllFields = true;
        } else {
            searcher.field = s;
        }
        // In case-insensitive mode the text is upper-cased once here, and apply upper-cases each
        // field value before indexOf. So "smith" becomes "SMITH" and is found inside "SMITH" from
        // a value "Smith".
        if (searcher.caseInsensitive) {
            searcher.searchText = f.getText().toUpperCase();
        } else {
            searcher.searchText = f.getText();
        }
        System.out.println("Searching for text " + searcher.searchText + " in field " + searcher.field
                           + "(ALL fields is " + searcher.searchAllFields + ")"
                           + "\n   case insensitive is " + searcher.caseInsensitive);

        // With Filters.all, each element of c for which apply returns true is kept.
        searcher.result = Setops.select(Filters.all, c, searcher);

        // The query shows the stored text (upper-cased when case was ignored) and the chosen field
        // name or ALL.
        searcher.query = resources.getString("query.search")
            + " \"" + searcher.searchText + "\" "
            + resources.getString("query.fields")
            + " " + s;
        return searcher;
    }
    public Collection getResult() { return result; }

    public boolean apply(Object o) {
        // Elements that are not an Entry never match.
        if (!(o instanceof Entry)) return false;
        Entry e = (Entry)o;

        if (searchAllFields) {
            Fields f = e.getFields();
            // One single field containing the text is enough. An entry with no single fields
            // returns false.
            for (Iterator it = f.getSingleFields().iterator(); it.hasNext(); ) {
                SingleField sf = (SingleField)it.next();
                if (caseInsensitive) {
                    if (sf.getValue().toUpperCase().indexOf(searchText) != -1) return true;
                } else {
                    if (sf.getValue().indexOf(searchText) != -1) return true;
                }
            }
            return false;
        } else {
            String s = null;
            try {
                // A NullPointerException from the lookup counts as no match, as does a missing
                // field value.
                s = e.getFields().get(field);
            } catch(NullPointerException ex) {
                return false;
            }
            if (s == null) return false;
            if (caseInsensitive) {
                return s.toUpperCase().indexOf(searchText) != -1;
            } else {
                return s.indexOf(searchText) != -1;
            }
        }
    }

    /** the field names for storing in a combobox. */
    private static String[] fieldNames;
    /** the filename that was last used to load the field names. */
    private static String filename = "";
    /** initialize field names from file, one name per line.
     */
    private static void init() {
        String file = Bibi.Prefs.getSearchFieldsFile();
        // Names are reloaded only when the preference names a different file from the last
        // successful load. filename changes only after a full read, so a failing file is tried
        // again on the next search. A null preference never equals filename, so it always leads to
        // the default names.
        if (!(filename.equals(file))) {
            fieldNames = null;
            LinkedList la = new LinkedList();

            if (file != null) {
                File f = new File(file);
                if (f.exists()) {
                    try {
                        BufferedReader r = new BufferedReader(new FileReader(f));
                        String a;
                        while ( (a = r.readLine()) != null) {
                            // Empty lines are skipped before trimming, so a line of only spaces
                            // still yields an empty name.
                            if (a.length() == 0) continue;
                            a = a.trim();
                            la.add(a);
                        }
                        fieldNames = (String[])la.toArray(new String[0]);
                        filename = file;
                    } catch (java.io.FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (java.io.IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // With no file, a missing file or a read error, the names fall back to
        // EntryEditor.ALL_FIELD_NAMES.
        if (fieldNames == null) {
            Logger.global.info("using default field names");
            fieldNames = EntryEditor.ALL_FIELD_NAMES;
        }
    }
}
