/*
 * Drives a started graph editor frame through its File menu with the Gui helpers. It covers saving
 * and reopening a graph, page setup and printing, and exporting images. Each test builds a
 * two-vertex graph with EditorTest.twoVertices and clicks menu items, whose dialogs are answered
 * from this thread. It then polls with Gui.waitFor until the expected file or model state appears.
 * The AfterEach method disposes every window, so each test starts with no open frames.
 */
package org.zalsavel.graph.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zalsavel.graph.ui.Editor.*;

import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalsavel.graph.Edge;
import org.zalsavel.graph.Vertex;
import org.zalsavel.util.ui.FileEditorPanel;
import org.zalsavel.util.ui.Gui;

class EditorFileTest {

    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    /** the positions of the vertices, and of the two ends of the edges */
    static Set positions(ViewGraph view) {
        return Gui.edt(() -> {
            Set s = new HashSet();
            for (Iterator it = view.getModel().getEdges().iterator(); it.hasNext();) {
                Edge e = (Edge) it.next();
                s.add(at(view, e.getFromVertex()) + " -> " + at(view, e.getToVertex()));
            }
            for (Vertex v : vertices(view))
                s.add(at(view, v));
            return s;
        });
    }

    @Test
    void savedGraphIsOpenedWithItsVerticesEdgesAndPositions() throws Exception {
        BasicGraphFrame f = start();
        ViewGraph view = EditorTest.twoVertices(f);
        Set saved = positions(view);
        // The chooser is given the name "two" without a suffix, yet the test waits for
        // two.ver.xml, so it expects the editor to append that suffix.
        File dir = Files.createTempDirectory("graphs").toFile();
        Gui.click(f, "Save As...");
        Gui.choose(new File(dir, "two"));
        File file = new File(dir, "two.ver.xml");
        // Waiting for the closing tag, not just for the file to exist, ensures the writer has
        // finished before New discards the graph.
        Gui.waitFor("saved", () -> file.exists() && Files.readString(file.toPath()).contains("</graph>"));

        Gui.click(f, "New");
        Gui.answer("No");
        // A vertex count of zero, and then of two, is the only sign that New and Open have
        // replaced the model, since their dialogs return at once.
        Gui.waitFor("new graph", () -> f.getView().getModel().getVertices().isEmpty());
        Gui.click(f, "Open...");
        Gui.choose(file);
        Gui.answer("No");
        Gui.waitFor("opened", () -> f.getView().getModel().getVertices().size() == 2);
        assertEquals(1, f.getView().getModel().getEdges().size());
        assertEquals(saved, positions(f.getView()));
        // The opened file must also appear in the File menu as an item labelled with its absolute
        // path.
        assertTrue(Gui.edt(() -> Gui.find(f.getFileMenu(), JMenuItem.class, file.getAbsolutePath()) != null));
    }

    @Test
    void pageSetupAndPrintToThePdfPrinter() throws Exception {
        BasicGraphFrame f = start();
        EditorTest.twoVertices(f);
        Gui.click(f, "Page Setup...");
        Window setup = Gui.window("Page Setup");
        Gui.click(setup, "Landscape");
        Gui.click(setup, "OK");
        Gui.waitFor("page format", () -> f.getPageFormat(0).getOrientation() == PageFormat.LANDSCAPE);

        File pdfs = new File(System.getenv("HOME"), "PDF");
        // If the folder does not exist yet, the count starts at 0, so the first file the printer
        // creates there is enough.
        int before = pdfs.exists() ? pdfs.list().length : 0;
        Gui.click(f, "Print...");
        Gui.answer("Print");
        Gui.waitFor("printed", () -> pdfs.exists() && pdfs.list().length > before);
    }

    @Test
    void exportWritesPngAndJpegInTheFolderOfThePreferences() throws Exception {
        BasicGraphFrame f = start();
        EditorTest.twoVertices(f);
        File dir = Files.createTempDirectory("export").toFile();
        Gui.click(f, "Preferences...");
        Window prefs = Gui.window("Preferences");
        // Gui.find matches labels with equals, so the spaces around "  OK  " must match the
        // dialog's button text exactly.
        Gui.click(Gui.get(prefs, FileEditorPanel.class, null), "...");
        Gui.choose(dir);
        Gui.answer("  OK  ");
        assertEquals(dir.getPath(), BasicGraphFrame.Prefs.getExportPath());

        for (String name : new String[] {"graph.png", "graph.jpg"}) {
            Gui.click(f, "Export...");
            Window w = Gui.window(null, JFileChooser.class, null);
            // Canonical files are compared because the chooser may report the temporary folder
            // under another spelling, such as through a link.
            assertEquals(dir.getCanonicalFile(), Gui.edt(() -> Gui.find(w, JFileChooser.class, null).getCurrentDirectory().getCanonicalFile()));
            File out = new File(dir, name);
            Gui.choose(out);
            // Waiting for a nonzero length rather than existence avoids reading a file that has
            // been created but not yet written.
            Gui.waitFor("exported " + name, () -> out.length() > 0);
            BufferedImage im = ImageIO.read(out);
            assertNotNull(im, name);
            assertEquals(f.getView().getWidth(), im.getWidth());
            assertTrue(EditorTest.hasDark(im), name);
        }

        // the question whether to replace a file, closed unanswered, keeps the file
        File png = new File(dir, "graph.png");
        // A fixed modification time marks the file; any rewrite would replace it with the current
        // time.
        png.setLastModified(1000000000000L);
        Gui.click(f, "Export...");
        Gui.choose(png);
        Gui.close(Gui.window(png.getPath()));
        // Nothing signals that no write happened, so the test waits a fixed 200 ms before checking
        // that the mark survived.
        Gui.sleep(200);
        assertEquals(1000000000000L, png.lastModified());
    }
}
