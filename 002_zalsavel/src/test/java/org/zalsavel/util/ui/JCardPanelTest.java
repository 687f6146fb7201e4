package org.zalsavel.util.ui;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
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

    @Test
    void editedRecordIsSavedAndReadBack() throws Exception {
        File records = Files.createTempFile("books", ".txt").toFile();
        Files.writeString(records.toPath(), "# books\nName = Beta\nCount = 2\nTags = {c}\n\nName = Alpha\nCount = 1\nTags = {a, b}\n\n");

        JCardPanel.main(new String[] {"-cls", Book.class.getName(), "-f", records.getPath()});
        Window f = Gui.window("JCardPanel Test");
        Gui.click(f, "Open...");
        Gui.choose(records);
        JList list = Gui.get(f, JList.class, null);
        Gui.waitFor("entries", () -> list.getModel().getSize() == 2 && "Alpha".equals(list.getModel().getElementAt(0).toString()));

        Gui.edt(() -> { // as a mouse click does
            list.setValueIsAdjusting(true);
            list.setSelectedIndex(1);
            list.setValueIsAdjusting(false);
        });
        JTextField name = Gui.get(f, JTextField.class, "Beta");
        JTextField count = Gui.get(f, JTextField.class, "2");
        JTextField tags = Gui.get(f, JTextField.class, "{c}");
        Gui.edt(() -> {
            name.setText("Gamma");
            count.setText("7");
            tags.setText("{c, d}");
        });
        Gui.click(f, "Apply");
        Gui.waitFor("applied", () -> "Gamma".equals(list.getModel().getElementAt(1).toString()));

        Gui.click(f, "Save");
        Gui.waitFor("saved", () -> Files.readString(records.toPath()).contains("Name = Gamma"));

        Gui.click(f, "Open...");
        Gui.choose(records);
        Gui.answer("No");
        Gui.waitFor("reloaded", () -> list.getModel().getSize() == 2);
        JCardPanel panel = Gui.get(f, JCardPanel.class, null);
        List entries = Gui.edt(panel::getEntries);
        Book gamma = (Book) entries.get(1);
        assertEquals("Gamma", gamma.getName());
        assertEquals(7, gamma.getCount());
        assertArrayEquals(new String[] {"c", "d"}, gamma.getTags());
        assertTrue(entries.get(0) != gamma && "Alpha".equals(entries.get(0).toString()));
    }
}
