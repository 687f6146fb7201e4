package ujap.bibi;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;
import javax.swing.JList;
import javax.swing.JTable;
import javax.swing.ListModel;

import org.zalsavel.util.ui.Gui;
import org.zalsavel.util.ui.JCardPanel;

/** Drives Bibi's main window in the tests. */
final class BibiGui {
    private BibiGui() {
    }

    /** a copy of the text in a new .bib file */
    static File bib(String text) throws Exception {
        File f = Files.createTempFile("test", ".bib").toFile();
        Files.writeString(f.toPath(), text);
        return f;
    }

    static File sample() throws Exception {
        return bib(Files.readString(HenkelParserTest.SAMPLE.toPath()));
    }

    /** starts Bibi as its main does; its Exit then closes the window instead of the JVM */
    static Bibi start(String... args) {
        // Bibi's window is looked up by its title after main returns.
        Bibi.main(args);
        Bibi b = (Bibi) Gui.window("Bibi");
        Gui.edt(() -> b.setExitOnClose(false));
        return b;
    }

    /** the viewer of the selected file */
    static BibfileViewer viewer(Bibi b) {
        return Gui.edt(() -> Gui.find(Gui.find(b, JDesktopPane.class, null).getSelectedFrame(), BibfileViewer.class, null));
    }

    static JCardPanel entries(Bibi b) {
        return Gui.edt(() -> viewer(b).getEntryViewer());
    }

    /** the entries of the selected file, in list order */
    static List<Entry> list(Bibi b) {
        // The entries are copied on the EDT, so the caller reads a list that Swing no longer
        // changes.
        return Gui.edt(() -> new ArrayList(entries(b).getEntries()));
    }

    static List<String> keys(Bibi b) {
        List<String> keys = new ArrayList<>();
        for (Entry e : list(b))
            keys.add(e.getKey());
        return keys;
    }

    static Entry entry(Bibi b, String key) {
        for (Entry e : list(b))
            if (e.getKey().equals(key))
                return e;
        // The message lists every key, to show what was there.
        throw new AssertionError(key + " not listed in " + keys(b));
    }

    /** selects the list entry, as a mouse click does */
    static void select(JList list, int index) {
        Gui.edt(() -> {
            // Starting and ending an adjusting change sends listeners one final event that is not
            // adjusting, as a mouse release does.
            list.setValueIsAdjusting(true);
            list.setSelectedIndex(index);
            list.setValueIsAdjusting(false);
        });
    }

    static void select(Bibi b, String key) {
        JCardPanel p = entries(b);
        // entry throws first if the key is not listed, so indexOf never gets -1.
        select(p.getList(), list(b).indexOf(entry(b, key)));
    }

    /** the keys listed in the open file whose title holds the text */
    static List<String> keysOf(Bibi b, String title) {
        return Gui.edt(() -> {
            for (JInternalFrame f : Gui.find(b, JDesktopPane.class, null).getAllFrames())
                if (f.getTitle().contains(title)) {
                    List<String> keys = new ArrayList<>();
                    for (Object e : Gui.find(f, BibfileViewer.class, null).getEntries())
                        keys.add(((Entry) e).getKey());
                    return keys;
                }
            throw new AssertionError("no file " + title);
        });
    }

    /** the number of open files */
    static int files(Bibi b) {
        return Gui.edt(() -> Gui.find(b, JDesktopPane.class, null).getAllFrames().length);
    }

    /** chooses the item shown as the text in the combo box of the next dialog and presses OK */
    static void chooseInDialog(String item) {
        // The dialog is found by its combo box. If several items match, the last one is selected.
        // If none matches, OK is still pressed with the selection unchanged.
        Window w = Gui.window(null, JComboBox.class, null);
        Gui.edt(() -> {
            JComboBox box = Gui.find(w, JComboBox.class, null);
            for (int i = 0; i < box.getItemCount(); i++)
                if (box.getItemAt(i).toString().equals(item))
                    box.setSelectedIndex(i);
        });
        Gui.answer("OK");
    }

    /** a click on the table with the modifiers, at the row */
    static void click(JTable t, int modifiers, int row) {
        Gui.edt(() -> {
            // A point just below the top of the row, with every row the same height. For example a
            // row height of 16 and row 3 give y = 50.
            int y = t.getRowHeight() * row + 2;
            t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), modifiers | InputEvent.BUTTON1_DOWN_MASK,
                                           5, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** the text shown by the list for each entry */
    static List<String> shown(JList list) {
        return Gui.edt(() -> {
            List<String> texts = new ArrayList<>();
            ListModel m = list.getModel();
            for (int i = 0; i < m.getSize(); i++)
                texts.add(((javax.swing.JLabel) list.getCellRenderer().getListCellRendererComponent(list, m.getElementAt(i), i, false, false)).getText());
            return texts;
        });
    }
}
