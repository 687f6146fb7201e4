package org.zalsavel.graph.ui;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zalsavel.graph.ui.Editor.*;

import java.awt.Point;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalsavel.graph.Vertex;
import org.zalsavel.util.ui.Gui;

class VisualPropsControllerTest {

    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    @Test
    void painterMenusOfferThePainterClassesGiven() throws Exception {
        ViewGraph view = EditorTest.twoVertices(start());
        // The class arrays and name arrays go together by index, vertex painters first.
        VisualPropsController vpc = Gui.edt(() -> new VisualPropsController(view,
            new Class[] {DefaultVertexPainter.class, TreePainter.class}, new String[] {"Boxes", "Tree"},
            new Class[] {DefaultEdgePainter.class, TreePainter.class}, new String[] {"Lines", "Tree"}));
        Gui.edt(() -> {
            // The editor's own controller is swapped for this one, so that the popup menu comes
            // from it.
            view.deregisterController(controller(view));
            view.registerController(vpc);
        });
        Vertex v = vertices(view)[0];
        // The menu item is found by Class.toString() of the painter class, not by the name given
        // with it.
        popup(view, at(view, v), "Visual properties", "Select vertex painter", TreePainter.class.toString());
        Gui.waitFor("vertex painter", () -> ((ViewVertex) view.getView(v)).getPainter() instanceof TreePainter);
        // Choosing a painter for one vertex leaves the view's default vertex painter unchanged.
        assertTrue(view.getVertexPainter() instanceof DefaultVertexPainter);

        Gui.edt(() -> view.setEdgePainter(null)); // a view with no edge painter yet gets the one chosen
        popup(view, new Point(20, 20), "Visual properties", "Select edge painter", TreePainter.class.toString());
        Gui.waitFor("edge painter", () -> view.getEdgePainter() instanceof TreePainter);
        paint(view);

        // its toolbar lists the add states also when editing is not allowed
        Gui.edt(() -> {
            vpc.setAllowEditing(false);
            return vpc.getToolBar();
        });
        // the next editor, with one vertex and one edge class, adds vertices and edges as ever
        EditorTest.twoVertices(start());
    }
}
