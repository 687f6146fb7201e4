/*
 * Starts the GraphCard window on the cities example and checks its list of vertices and edges and
 * the property fields of the selected entry. It also runs the program in a separate JVM to read
 * its help text. Windows are found and edited through Gui on the event thread.
 */
package org.zalsavel.graph.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.beans.FeatureDescriptor;
import java.io.File;

import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalsavel.graph.Vertex;
import org.zalsavel.util.ui.Gui;

class GraphCardTest {

    /**
     * Command-line arguments shared with VertexViewTest: an example path relative to the working
     * directory, and FeatureDescriptor as the class for vertex objects and edge objects.
     */
    static final String[] EXAMPLE = {"-f", "../examples/cities", "-v", "java.beans.FeatureDescriptor", "-e", "java.beans.FeatureDescriptor"};

    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    /** Selects the list entry whose text contains the given text. */
    static Object select(JList list, String text) {
        return Gui.edt(() -> {
            ListModel m = list.getModel();
            for (int i = 0; i < m.getSize(); i++)
                if (m.getElementAt(i).toString().contains(text)) {
                    list.setSelectedIndex(i);
                    return m.getElementAt(i);
                }
            throw new AssertionError(text + " not listed");
        });
    }

    @Test
    void listsVerticesAndEdgesAndEditsTheSelectedObject() throws Exception {
        GraphCard.main(EXAMPLE);
        Window f = Gui.window("GraphCard");
        JList list = Gui.get(f, JList.class, null);
        assertEquals(9, Gui.edt(() -> list.getModel().getSize()));

        Vertex berlin = (Vertex) select(list, "name=Berlin");
        Gui.get(f, JTextField.class, "Berlin");
        // The field is found by its exact text "capital"; setting the text updates the bean's
        // short description with no confirmation step.
        JTextField description = Gui.get(f, JTextField.class, "capital");
        Gui.edt(() -> description.setText("capital city"));
        assertEquals("capital city", ((FeatureDescriptor) berlin.getObject()).getShortDescription());

        // Including the closing bracket makes the match end at the name, so longer names that
        // begin with A9 do not match.
        select(list, "name=A9]");
        Gui.get(f, JTextField.class, "A9");
    }

    @Test
    void helpNamesGraphCard() throws Exception {
        // A separate JVM with the same class path runs the program with -help; its error stream is
        // read to the end before waitFor, so the child cannot block on a full pipe.
        Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path"), GraphCard.class.getName(), "-help").start();
        String err = new String(p.getErrorStream().readAllBytes());
        p.waitFor();
        assertTrue(err.startsWith("GraphCard"), err);
        assertTrue(err.contains("-v <text>") && err.contains("class for vertex objects"), err);
    }
}
