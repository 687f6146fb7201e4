/*
 * Opens VertexView on the cities example, selects Berlin in its vertex list, and reads the six
 * neighbour tabs. Each tab holds a GraphCard whose list entries are reduced to sorted names. The
 * test also checks that the split pane fills a resized window.
 */
package org.zalsavel.graph.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Window;
import java.beans.FeatureDescriptor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalsavel.graph.Edge;
import org.zalsavel.graph.Vertex;
import org.zalsavel.util.ui.Gui;

class VertexViewTest {

    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    /** the names in the list of the tab, sorted */
    static String tab(JTabbedPane tabs, String title) {
        return Gui.edt(() -> {
            ListModel m = ((GraphCard) tabs.getComponentAt(tabs.indexOfTab(title))).getList().getModel();
            List names = new ArrayList();
            for (int i = 0; i < m.getSize(); i++) {
                Object o = m.getElementAt(i);
                names.add(((FeatureDescriptor) (o instanceof Vertex ? ((Vertex) o).getObject() : ((Edge) o).getObject())).getName());
            }
            Collections.sort(names);
            return names.toString();
        });
    }

    @Test
    void theSixTabsShowTheNeighboursOfTheSelectedVertex() throws Exception {
        VertexView.main(GraphCardTest.EXAMPLE);
        Window f = Gui.window("VertexView");
        JList vertices = Gui.get(f, GraphCard.class, null).getList();
        // The vertex list holds 4 entries, while GraphCard lists 9 vertices and edges for the same
        // example.
        assertEquals(4, Gui.edt(() -> vertices.getModel().getSize()));
        GraphCardTest.select(vertices, "name=Berlin");

        JTabbedPane tabs = Gui.get(f, JTabbedPane.class, null);
        assertEquals("[Hamburg]", tab(tabs, "To Vertices"));
        assertEquals("[Hamburg, Munich]", tab(tabs, "From Vertices"));
        // The "All" tabs combine the "To" and "From" tabs and keep duplicates, so Hamburg appears
        // once for each connection.
        assertEquals("[Hamburg, Hamburg, Munich]", tab(tabs, "All Vertices"));
        assertEquals("[A24]", tab(tabs, "To Edges"));
        assertEquals("[A24 back, A9]", tab(tabs, "From Edges"));
        assertEquals("[A24, A24 back, A9]", tab(tabs, "All Edges"));

        // the split fills the enlarged window
        Gui.edt(() -> { f.setSize(1250, 500); f.validate(); });
        JSplitPane split = Gui.get(f, JSplitPane.class, null);
        // The split pane's width must equal the content pane's width after validate.
        assertEquals(Gui.edt(() -> ((JFrame) f).getContentPane().getWidth()), Gui.edt(() -> split.getWidth()));
    }
}
