/*
 * Runs the JLoadSaveFrame demo through its main method and checks its recent-file list, read back
 * as RecentFile0, RecentFile1 properties from .JLoadSaveFrame in the user's home directory. The
 * frame's actions are seen by the lines they print, so each test swaps System.out for a buffer,
 * waits for a line, and restores System.out in finally. A question window closed without an answer
 * must cancel the open or save it came from.
 */
package org.zalsavel.util.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JMenuItem;
import javax.swing.JToolBar;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class JLoadSaveFrameTest {

    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    /**
     * Opens a fresh frame; the window titled "" is the one main shows, and exit on close is
     * switched off on the event thread before any Exit click.
     */
    private JLoadSaveFrame start() throws Exception {
        JLoadSaveFrame.main(new String[0]);
        JLoadSaveFrame f = (JLoadSaveFrame) Gui.window("");
        Gui.edt(() -> f.setExitOnClose(false));
        return f;
    }

    private Properties stored() throws Exception {
        Properties p = new Properties();
        try (FileInputStream in = new FileInputStream(new File(System.getProperty("user.home"), ".JLoadSaveFrame"))) {
            p.load(in);
        }
        return p;
    }

    @Test
    void newOpenSaveAndExitKeepTheRecentFile() throws Exception {
        File doc = Files.createTempFile("doc", ".txt").toFile();
        // Deleting the settings file makes the first check see only what this start and Exit
        // write; stored() throws if Exit writes no file.
        new File(System.getProperty("user.home"), ".JLoadSaveFrame").delete();

        // a start with nothing opened stores no recent file
        JLoadSaveFrame f = start();
        assertNotNull(Gui.get(f, JToolBar.class, null));
        Gui.click(f, "Exit");
        Gui.waitFor("exit", () -> !f.isShowing());
        assertNull(stored().getProperty("RecentFile0"));

        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Auto-flush lets the waits below see each printed line as soon as it is written.
        System.setOut(new PrintStream(buf, true));
        try {
            JLoadSaveFrame g = start();
            Gui.click(g, "New");
            Gui.waitFor("new", () -> buf.toString().contains("created new thing."));
            Gui.click(g, "Open...");
            Gui.choose(doc);
            Gui.answer("No"); // do not save the new document
            Gui.waitFor("load", () -> buf.toString().contains("loading...."));
            Gui.click(g, "Save");
            Gui.waitFor("save", () -> buf.toString().contains("realSave method was called."));
            Gui.click(g, "Exit");
            Gui.answer("No");
            Gui.waitFor("exit", () -> !g.isShowing());
        } finally {
            System.setOut(out);
        }
        // Only the one opened file is listed: RecentFile0 holds its absolute path and RecentFile1
        // is absent.
        assertEquals(doc.getAbsolutePath(), stored().getProperty("RecentFile0"));
        assertNull(stored().getProperty("RecentFile1"));

        // the next start lists it in the File menu
        JLoadSaveFrame h = start();
        assertTrue(Gui.edt(() -> Gui.find(h, JMenuItem.class, doc.getAbsolutePath()) != null));
    }

    @Test
    void aQuestionClosedUnansweredCancels() throws Exception {
        File doc = Files.createTempFile("doc", ".txt").toFile();
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            JLoadSaveFrame f = start();
            Gui.click(f, "New");
            Gui.waitFor("new", () -> buf.toString().contains("created new thing."));
            Gui.click(f, "Open...");
            Gui.choose(doc);
            // The question about the new document is titled Open; closing it must neither show a
            // save chooser nor load the file.
            Gui.close(Gui.window("Open")); // save the new document?
            Gui.sleep(200);
            assertEquals(f, Gui.window("")); // and no file chooser to save it
            assertFalse(buf.toString().contains("loading...."));

            Gui.click(f, "Open...");
            Gui.choose(doc);
            Gui.answer("No");
            Gui.waitFor("load", () -> buf.toString().contains("loading...."));
            Gui.click(f, "Save As...");
            Gui.choose(doc);
            // The replace question is titled with the file's path; closing it must leave realSave
            // uncalled.
            Gui.close(Gui.window(doc.getAbsolutePath())); // replace the file?
            Gui.sleep(200);
            assertFalse(buf.toString().contains("realSave method was called."));
        } finally {
            System.setOut(out);
        }
    }
}
