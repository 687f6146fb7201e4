/*
 * Drives Bibi's entry-editing actions through its main window. Each test starts Bibi on a fresh
 * copy of the sample file, which lists four entries. It triggers a menu action with Gui.click,
 * fills in the dialog that opens, then waits until the entry list or the count of open files has
 * changed before it asserts. paste and find wrap the two dialogs that more than one step fills in.
 */
package ujap.bibi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ujap.bibi.BibiGui.*;

import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalsavel.util.ui.Gui;

class BibiEditTest {

    /**
     * Disposes every window after each test, so the next test starts Bibi with no window left over
     * from the one before.
     */
    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    /** pastes the text into the dialog the action opens */
    static void paste(Bibi b, String action, String text) {
        // The dialog is found by its title, so the action must open a window titled "Paste the
        // text". The text area is filled through Gui.edt before OK is pressed.
        Gui.click(b, action);
        Window d = Gui.window("Paste the text");
        Gui.edt(() -> Gui.find(d, JTextArea.class, null).setText(text));
        Gui.click(d, "OK");
    }

    @Test
    void newTemplateEntryHasTheFieldsOfItsType() throws Exception {
        // The sample holds four entries, so a list of five means the template was added. The
        // template has an empty key, which is how entry finds it below.
        Bibi b = start(sample().getPath());
        Gui.click(b, "New template entry...");
        chooseInDialog("@Book");
        Gui.waitFor("template", () -> list(b).size() == 5);
        Entry e = entry(b, "");
        assertEquals(EntryTypes.BOOK, e.getType());
        // Each row of Fields is a name in column 0 and a value in column 1. A @Book template must
        // list these eleven fields in this order, each with an empty value.
        List names = new ArrayList();
        for (int i = 0; i < e.getFields().getRowCount(); i++) {
            names.add(e.getFields().getValueAt(i, 0));
            assertEquals("", e.getFields().getValueAt(i, 1));
        }
        assertEquals(List.of("author", "editor", "title", "publisher", "year", "volume", "series", "address", "edition", "month", "note"), names);
    }

    @Test
    void newEntriesFromPubmedAndBibtexText() throws Exception {
        Bibi b = start(sample().getPath());
        File macros = BibiGui.bib("Chem\nChemistry\n"); // the macros of the pasted text: key, then replacement
        // The macro file is set only while the PubMed text is parsed. It is cleared in finally, so
        // a failing wait cannot leave the preference set for later tests.
        Bibi.Prefs.setMacroFile(macros.getPath());
        try {
            paste(b, "New from PubMed...", ParsersTest.CITATION);
            Gui.waitFor("pubmed entry", () -> list(b).size() == 5);
        } finally {
            Bibi.Prefs.setMacroFile("");
        }
        Entry e = entry(b, "Smith_et_al_2002");
        assertEquals("Smith, L. P. and Meyer, M. P. and Dobson, H.", e.getFields().get("author"));
        // "J Biol Chemistry" shows the key Chem replaced by its replacement from the macro file.
        assertEquals("J Biol Chemistry", e.getFields().get("journal"));

        // Two entries in one paste, one delimited by braces and one by quotes, with upper- and
        // lower-case types, so the list grows from five to seven.
        paste(b, "New from BibTeX...", "@ARTICLE{p1,\n  title = {Pasted},\n  year = {2001}\n}\n@book{p2,\n  title = \"Second\"\n}\n");
        Gui.waitFor("bibtex entries", () -> list(b).size() == 7);
        assertEquals(EntryTypes.ARTICLE, entry(b, "p1").getType());
        assertEquals("Pasted", entry(b, "p1").getFields().get("title"));
        assertEquals(EntryTypes.BOOK, entry(b, "p2").getType());
    }

    /**
     * Selects the field, or ALL, in the combo box and types the text, then presses Find in the
     * dialog titled Find.
     */
    static void find(Bibi b, String field, String text) {
        Gui.click(b, "Find...");
        Window d = Gui.window("Find");
        Gui.edt(() -> {
            Gui.find(d, JComboBox.class, null).setSelectedItem(field);
            Gui.find(d, JTextField.class, null).setText(text);
        });
        Gui.click(d, "Find");
    }

    @Test
    void findOpensTheMatchesInANewWindow() throws Exception {
        Bibi b = start(sample().getPath());
        // Only smith02 has dna in its title; the result opens as a second file whose frame title
        // quotes the text as "DNA". A search with no match shows a message instead, and the count
        // stays at two.
        find(b, "title", "dna");
        Gui.waitFor("result", () -> files(b) == 2);
        assertEquals(List.of("smith02"), keysOf(b, "Search for \"DNA\" in title"));

        find(b, "ALL", "zzz");
        Gui.message("No entry found.", "OK");
        assertEquals(2, files(b));
    }

    @Test
    void selectedEntriesOpenInANewWindowUnlessCancelled() throws Exception {
        Bibi b = start(sample().getPath());
        // Two items are moved across with --> and OK opens them as a new file, so the frame whose
        // title holds "Selected from" lists two keys.
        Gui.click(b, "Select entries...");
        Window d = Gui.window(null, JList.class, null);
        Gui.edt(() -> Gui.find(d, JList.class, null).setSelectedIndices(new int[] {0, 1}));
        Gui.click(d, "-->");
        Gui.click(d, "OK");
        Gui.waitFor("selection", () -> files(b) == 2);
        assertEquals(2, keysOf(b, "Selected from").size());

        Gui.click(b, "Select entries...");
        Window d2 = Gui.window(null, JList.class, null);
        Gui.edt(() -> Gui.find(d2, JList.class, null).setSelectedIndex(0));
        Gui.click(d2, "-->");
        // After Cancel the dialog must close. The short sleep gives a new frame time to appear
        // before the check that the count is still two.
        Gui.click(d2, "Cancel");
        Gui.waitFor("closed", () -> !d2.isShowing());
        Gui.sleep(300);
        assertEquals(2, files(b));
    }

    @Test
    void copyKeyAndCloneTheSelectedEntry() throws Exception {
        Bibi b = start(sample().getPath());
        // Copy key must put the bare key on the system clipboard. Clone adds a fifth entry keyed
        // knuth84_cloned that is equal to the original but is a different object.
        select(b, "knuth84");
        Gui.click(b, "Copy key");
        Gui.waitFor("clipboard", () -> "knuth84".equals(Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor)));
        Gui.click(b, "Clone");
        Gui.waitFor("clone", () -> list(b).size() == 5);
        Entry clone = entry(b, "knuth84_cloned");
        assertTrue(clone.equals(entry(b, "knuth84")) && clone != entry(b, "knuth84"));
    }
}
