/*
 * Drives JCardPanel through its main method and its window, editing Book beans kept in a temporary
 * text file of "Name = value" lines with a blank line after each record. Each test selects entries
 * in the JList, edits a JTextField found by the text it shows, and clicks buttons. It then waits
 * until the list, the stored entries or the file show the result. Swing state is read and changed
 * inside Gui.edt, and Gui.disposeAll runs after each test.
 */
package org.zalsavel.util.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

public class JCardPanelTest {

    /** A bean with String, int and array properties. */
    public static class Book {
        private String name;
        private int count;
        private String[] tags;
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public int getCount() { return count; }
        public void setCount(int count) { this.count = count; }
        public String[] getTags() { return tags; }
        public void setTags(String[] tags) { this.tags = tags; }
        public String toString() { return name; }
    }

    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    /** selects the entry, as a mouse click does */
    static void select(JList list, int index) {
        Gui.edt(() -> {
            // Wrapping the change in adjusting true, then false, makes the last selection event
            // carry a false adjusting flag, the event that listeners skipping adjusting events act
            // on.
            list.setValueIsAdjusting(true);
            list.setSelectedIndex(index);
            list.setValueIsAdjusting(false);
        });
    }

    /** the entries as the list shows them, and in their own order */
    static List[] shownAndStored(JList list, JCardPanel panel) {
        // Both lists are built in one Gui.edt call and returned as a pair, [0] shown and [1]
        // stored, so the names compared are taken at the same moment.
        return Gui.edt(() -> {
            List shown = new ArrayList(), stored = new ArrayList();
            for (int i = 0; i < list.getModel().getSize(); i++)
                shown.add(list.getModel().getElementAt(i).toString());
            for (Object o : panel.getEntries())
                stored.add(o.toString());
            return new List[] {shown, stored};
        });
    }

    @Test
    void editedRecordIsSavedAndReadBack() throws Exception {
        File records = Files.createTempFile("books", ".txt").toFile();
        // Beta is written first and Alpha second; the wait below expects Alpha at list index 0, so
        // index 1 selects Beta and its fields show "Beta", "2" and "{c}".
        Files.writeString(records.toPath(), "# books\nName = Beta\nCount = 2\nTags = {c}\n\nName = Alpha\nCount = 1\nTags = {a, b}\n\n");

        JCardPanel.main(new String[] {"-cls", Book.class.getName(), "-f", records.getPath()});
        Window f = Gui.window("JCardPanel Test");
        Gui.click(f, "Open...");
        Gui.choose(records);
        JList list = Gui.get(f, JList.class, null);
        Gui.waitFor("entries", () -> list.getModel().getSize() == 2 && "Alpha".equals(list.getModel().getElementAt(0).toString()));

        select(list, 1);
        JTextField name = Gui.get(f, JTextField.class, "Beta");
        JTextField count = Gui.get(f, JTextField.class, "2");
        JTextField tags = Gui.get(f, JTextField.class, "{c}");
        Gui.edt(() -> {
            name.setText("Gamma");
            count.setText("7");
            tags.setText("{c, d}");
        });
        Gui.click(f, "Apply");
        // Waiting for the rename at index 1 before Save keeps Save from running before the new
        // values are applied.
        Gui.waitFor("applied", () -> "Gamma".equals(list.getModel().getElementAt(1).toString()));

        Gui.click(f, "Save");
        Gui.waitFor("saved", () -> Files.readString(records.toPath()).contains("Name = Gamma"));

        Gui.click(f, "Open...");
        Gui.choose(records);
        Gui.answer("No");
        Gui.waitFor("reloaded", () -> list.getModel().getSize() == 2);
        JCardPanel panel = Gui.get(f, JCardPanel.class, null);
        // After reopening, the tags text "{c, d}" must come back as the array {"c", "d"} and the
        // count text "7" as the int 7.
        List entries = Gui.edt(panel::getEntries);
        Book gamma = (Book) entries.get(1);
        assertEquals("Gamma", gamma.getName());
        assertEquals(7, gamma.getCount());
        assertArrayEquals(new String[] {"c", "d"}, gamma.getTags());
        // The first entry must be a different object from Gamma and be named Alpha.
        assertTrue(entries.get(0) != gamma && "Alpha".equals(entries.get(0).toString()));
    }

    @Test
    void movedDeletedAndNewEntries() throws Exception {
        File records = Files.createTempFile("books", ".txt").toFile();
        Files.writeString(records.toPath(), "Name = Alpha\n\nName = Beta\n\nName = Gamma\n\n");
        JCardPanel.main(new String[] {"-cls", Book.class.getName(), "-f", records.getPath()});
        Window f = Gui.window("JCardPanel Test");
        JList list = Gui.get(f, JList.class, null);
        JCardPanel panel = Gui.get(f, JCardPanel.class, null);
        Gui.waitFor("entries", () -> list.getModel().getSize() == 3);

        // Alpha moved down, then Gamma renamed and sorted in: the list shows the entries as they are
        select(list, 0);
        Gui.click(panel, "Apply"); // the events of the window showing are taken as changes
        Gui.click(panel, "Down");
        // After Down, Alpha sits at index 1, so index 2 still holds Gamma; renaming it Delta must
        // give the stored order Alpha, Beta, Delta with the list showing the same.
        Gui.waitFor("moved", () -> "Alpha".equals(list.getModel().getElementAt(1).toString()));
        select(list, 2);
        JTextField name = Gui.get(f, JTextField.class, "Gamma");
        Gui.edt(() -> name.setText("Delta"));
        Gui.click(panel, "Apply");
        Gui.waitFor("applied", () -> "Delta".equals(panel.getEntries().get(2).toString()));
        List[] lists = shownAndStored(list, panel);
        assertEquals(List.of("Alpha", "Beta", "Delta"), lists[1]);
        assertEquals(lists[0], lists[1]);

        // a removal the dialog is closed on keeps the entry
        Gui.click(panel, "Delete");
        // Closing the confirmation window without an answer must keep all three entries; the 200
        // ms sleep gives a removal time to show before the count is checked.
        Gui.close(Gui.window("Remove Entry"));
        Gui.sleep(200);
        assertEquals(3, (int) Gui.edt(() -> panel.getEntries().size()));

        // with all entries removed, a new one is edited and applied
        for (int i = 0; i < 3; i++) {
            Gui.click(panel, "Delete");
            Gui.answer("Yes");
        }
        Gui.waitFor("removed", () -> panel.getEntries().isEmpty());
        Gui.click(panel, "New");
        Gui.waitFor("new entry", () -> panel.getEntries().size() == 1);
        // A new Book has count 0, which is how its count field is found.
        JTextField count = Gui.get(f, JTextField.class, "0");
        Gui.edt(() -> count.setText("9"));
        Gui.click(panel, "Apply");
        Gui.waitFor("stored", () -> ((Book) panel.getEntries().get(0)).getCount() == 9);
    }
}
