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
        // the add states are static: give the next controllers the defaults again
        GraphController.STATE_ADD_VERTEX_MIN = GraphController.STATE_ADD_VERTEX_MAX = -1;
        GraphController.STATE_ADD_EDGE_MIN = GraphController.STATE_ADD_EDGE_MAX = -1;
    }

    @Test
    void painterMenusOfferThePainterClassesGiven() throws Exception {
        ViewGraph view = EditorTest.twoVertices(start());
        Gui.edt(() -> {
            view.deregisterController(controller(view));
            view.registerController(new VisualPropsController(view,
                new Class[] {DefaultVertexPainter.class, TreePainter.class}, new String[] {"Boxes", "Tree"},
                new Class[] {DefaultEdgePainter.class, TreePainter.class}, new String[] {"Lines", "Tree"}));
        });
        Vertex v = vertices(view)[0];
        popup(view, at(view, v), "Visual properties", "Select vertex painter", TreePainter.class.toString());
        Gui.waitFor("vertex painter", () -> ((ViewVertex) view.getView(v)).getPainter() instanceof TreePainter);
        assertTrue(view.getVertexPainter() instanceof DefaultVertexPainter);

        popup(view, new Point(20, 20), "Visual properties", "Select edge painter", TreePainter.class.toString());
        Gui.waitFor("edge painter", () -> view.getEdgePainter() instanceof TreePainter);
        paint(view);
    }
}
