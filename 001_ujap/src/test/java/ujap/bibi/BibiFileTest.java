/*
 * Checks that Bibi writes edits back to disk and keeps its file-related state. An entry and an
 * @string edited in the GUI are saved, then read back with HenkelParser. Save As writes a .bib
 * copy, Export XML writes an XML file, and Exit records both paths in .bibi/recentfiles under the
 * home directory. The preferences dialog stores the table cell height and the macro file. row
 * looks up a field's table row by name, because the test cannot assume where a field sits in the
 * table.
 */
package ujap.bibi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static ujap.bibi.BibiGui.*;

import java.awt.Window;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalsavel.util.ui.FileEditorPanel;
import org.zalsavel.util.ui.Gui;
import org.zalsavel.util.ui.JCardPanel;

class BibiFileTest {

    /**
     * Disposes every window after each test, so no dialog or frame carries over into the next one.
     */
    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    /**
     * Returns the first row whose column 0 is the field name. An absent field fails the test with
     * the fields listed, instead of returning -1.
     */
    static int row(Fields f, String name) {
        for (int i = 0; i < f.getRowCount(); i++)
            if (name.equals(f.getValueAt(i, 0)))
                return i;
        throw new AssertionError(name + " not in " + f);
    }

    @Test
    void anEditedEntryAndStringAreSavedAndReadBack() throws Exception {
        File file = sample();
        Bibi b = start(file.getPath());
        assertEquals(4, list(b).size());
        // Tab 1 of the viewer's tabbed pane holds the @string card panel; the sample defines two
        // strings.
        JCardPanel strings = Gui.edt(() -> (JCardPanel) ((JTabbedPane) viewer(b).getComponent(0)).getComponentAt(1));
        assertEquals(2, Gui.edt(() -> strings.getEntries().size()));

        select(b, "smith02");
        JCardPanel p = entries(b);
        // The key field is found by its current text, so it must still read smith02 at this point.
        JTextField key = Gui.get(p, JTextField.class, "smith02");
        JTable table = Gui.get(p, JTable.class, null);
        Fields f = entry(b, "smith02").getFields();
        // Key, type and title change in one Gui.edt call. f is the entry's live Fields, so row
        // positions are looked up from it at each step.
        Gui.edt(() -> {
            key.setText("smith2002");
            Gui.find(p, JComboBox.class, null).setSelectedItem(EntryTypes.MISC);
            table.setValueAt("New title", row(f, "title"), 1);
        });
        // A shift-click on the volume row, then a ctrl-click on row 0. The read-back below
        // requires volume to be gone and a new last row that the next step names note.
        click(table, InputEvent.SHIFT_DOWN_MASK, row(f, "volume"));
        click(table, InputEvent.CTRL_DOWN_MASK, 0);
        Gui.edt(() -> {
            table.setValueAt("note", f.getRowCount() - 1, 0);
            table.setValueAt("added", f.getRowCount() - 1, 1);
        });

        // an edited @string is saved without Apply
        Gui.edt(() -> ((JTabbedPane) viewer(b).getComponent(0)).setSelectedIndex(1));
        // indexOf compares with equals, so this finds the string only if a Bibstring that has just
        // the short name ieee equals the stored one.
        select(strings.getList(), Gui.edt(() -> strings.getEntries().indexOf(new Bibstring() {{ setShortName("ieee"); }})));
        JTextField longName = Gui.get(strings, JTextField.class, "IEEE Press");
        Gui.edt(() -> longName.setText("IEEE Computer Society Press"));

        // Saving counts as done once the file's text holds the new key. HenkelParser then reads
        // the file apart from the GUI.
        Gui.click(b, "Save");
        Gui.waitFor("saved", () -> Files.readString(file.toPath()).contains("smith2002"));
        Bibfile back = HenkelParser.read(file);
        Entry e = HenkelParserTest.entry(back, "smith2002");
        assertEquals(EntryTypes.MISC, e.getType());
        assertEquals("New title", e.getFields().get("title"));
        assertEquals("added", e.getFields().get("note"));
        assertNull(e.getFields().get("volume"));
        // The author field was not edited, so it must come back exactly as the sample writes it.
        assertEquals("Smith, L.P. and Meyer, Mark P. and Dobson, Henry", e.getFields().get("author"));
        Set longNames = new HashSet();
        for (Object s : back.getStrings())
            longNames.add(((Bibstring) s).getLongName());
        // Of the two strings, only ieee's long name changed.
        assertEquals(Set.of("Journal of Biological Chemistry", "IEEE Computer Society Press"), longNames);
    }

    @Test
    void saveAsExportAndRecentFiles() throws Exception {
        File file = sample();
        // nanoTime keeps the names apart across runs. Deleting recentfiles first makes RecentFile0
        // and RecentFile1 depend only on this test.
        File copy = new File(file.getParent(), "copy" + System.nanoTime());
        File xml = new File(file.getParent(), "export" + System.nanoTime() + ".xml");
        new File(System.getProperty("user.home"), ".bibi/recentfiles").delete();
        Bibi b = start(file.getPath());

        Gui.click(b, "Save As...");
        Gui.choose(copy);
        // The chooser is given copy without an extension, and the file is expected at copy.bib.
        File saved = new File(copy.getPath() + ".bib");
        Gui.waitFor("saved as", saved::exists);
        assertEquals(4, HenkelParser.read(saved).getEntries().size());

        Gui.click(b, "Export XML...");
        Gui.choose(xml);
        Gui.waitFor("exported", () -> xml.exists() && Files.readString(xml.toPath()).endsWith("</bibliography>"));
        // Splitting on "<bibitem " gives one piece more than there are items, so four items give
        // five pieces.
        assertEquals(4, Files.readString(xml.toPath()).split("<bibitem ").length - 1);

        Gui.click(b, "Exit");
        Gui.waitFor("exit", () -> !b.isShowing());
        Properties recent = new Properties();
        try (FileInputStream in = new FileInputStream(new File(System.getProperty("user.home"), ".bibi/recentfiles"))) {
            recent.load(in);
        }
        // Recent files are stored newest first: the Save As target, then the file opened at start,
        // and no third.
        assertEquals(saved.getAbsolutePath(), recent.getProperty("RecentFile0"));
        assertEquals(file.getAbsolutePath(), recent.getProperty("RecentFile1"));
        assertNull(recent.getProperty("RecentFile2"));

        // the next start opens a recent file from the File menu
        Bibi c = start();
        // Started without an argument, Bibi opens no file; the recent path is then a menu item
        // clicked by its text.
        assertEquals(0, files(c));
        Gui.click(c, file.getAbsolutePath());
        Gui.waitFor("opened", () -> files(c) == 1);
        assertEquals(4, list(c).size());
    }

    @Test
    void newFileAndPreferences() throws Exception {
        // An empty temporary file is what gets chosen as the macro file through the panel's "..."
        // button.
        File macros = Files.createTempFile("macros", ".txt").toFile();
        Bibi b = start();
        Gui.click(b, "New");
        Gui.waitFor("new file", () -> files(b) == 1);
        assertTrue(list(b).isEmpty());

        Gui.click(b, "Preferences...");
        Window prefs = Gui.window("Preferences");
        // The height field is found by the current preference value, whatever it is when the test
        // starts.
        JTextField height = Gui.get(prefs, JTextField.class, String.valueOf(Bibi.Prefs.getTableCellHeight()));
        Gui.edt(() -> height.setText("33"));
        Gui.click(Gui.get(prefs, FileEditorPanel.class, null), "...");
        Gui.choose(macros);
        // The dialog's OK button is named with two spaces on each side.
        Gui.answer("  OK  ");
        assertEquals(33, Bibi.Prefs.getTableCellHeight());
        assertEquals(macros.getPath(), Bibi.Prefs.getMacroFile());

        // shown again, the dialog holds the kept values
        Gui.click(b, "Preferences...");
        Window again = Gui.window("Preferences");
        Gui.get(again, JTextField.class, "33");
        Gui.get(again, JTextField.class, macros.getPath());
        Gui.answer("Cancel");
        // The preferences keep their values after the test, so both are set back here for the
        // tests that follow.
        Bibi.Prefs.setMacroFile("");
        Bibi.Prefs.setTableCellHeight(20);
    }
}
