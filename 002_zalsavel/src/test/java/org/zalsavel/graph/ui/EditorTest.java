/*
 * Checks mouse editing in the graph view: adding vertices and edges, moving and selecting
 * vertices, deleting them, and switching editing off. Other test classes reuse the static helpers
 * here to build the same two-vertex graph and to inspect rendered images. Events are sent through
 * the Editor helpers and the Gui event-thread calls, and the AfterEach method disposes every
 * window.
 */
package org.zalsavel.graph.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zalsavel.graph.ui.Editor.*;

import java.awt.Color;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.function.IntPredicate;

import javax.swing.JMenuItem;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalsavel.graph.Edge;
import org.zalsavel.graph.Vertex;
import org.zalsavel.util.ui.Gui;

class EditorTest {

    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    /** a new graph with two vertices and an edge from the first to the second, added with the mouse */
    static ViewGraph twoVertices(BasicGraphFrame f) {
        ViewGraph view = f.getView();
        popup(view, new Point(20, 20), "Add Vertex/Edge");
        Vertex a = addVertex(view, new Point(150, 100));
        Vertex b = addVertex(view, new Point(400, 220));
        drag(view, at(view, a), at(view, b));
        Gui.waitFor("edge added", () -> view.getModel().getEdges().size() == 1);
        popup(view, new Point(20, 20), "Move and select");
        paint(view);
        return view;
    }

    /** some pixel of the picture has a colour the test accepts */
    static boolean has(BufferedImage im, IntPredicate rgb) {
        for (int x = 0; x < im.getWidth(); x++)
            for (int y = 0; y < im.getHeight(); y++)
                if (rgb.test(im.getRGB(x, y)))
                    return true;
        return false;
    }

    /**
     * Only pixels exactly equal to opaque Color.red count, so antialiased red shades do not; the
     * tests use this to detect selected vertices.
     */
    static boolean hasRed(BufferedImage im) {
        return has(im, rgb -> rgb == Color.red.getRGB());
    }

    /** the picture shows something drawn in black or blue: vertices and edges */
    static boolean hasDark(BufferedImage im) {
        // Black and blue both have a red channel near 0; for example, blue (0,0,255) passes with 0
        // < 80, while a white background with 255 fails.
        return has(im, rgb -> new Color(rgb).getRed() < 80);
    }

    @Test
    void verticesAndEdgesAreAddedWithTheMouse() throws Exception {
        ViewGraph view = twoVertices(start());
        Edge e = (Edge) view.getModel().getEdges().iterator().next();
        assertAt(new Point(150, 100), at(view, e.getFromVertex()));
        assertAt(new Point(400, 220), at(view, e.getToVertex()));
        assertTrue(view.getView(e) instanceof ViewEdge);

        // in add mode, a drag from the edge onto a vertex adds nothing
        popup(view, new Point(20, 20), "Add Vertex/Edge");
        // The point (275,160) is the midpoint between (150,100) and (400,220), so it lies on the
        // edge rather than on either vertex.
        Point mid = new Point(275, 160), to = at(view, e.getToVertex());
        assertTrue(Gui.edt(() -> view.getViewAt(mid.x, mid.y)) instanceof ViewEdge);
        Gui.edt(() -> { // on this thread, so that an error in the drag fails the test
            view.dispatchEvent(event(view, MouseEvent.MOUSE_PRESSED, mid, 0, MouseEvent.BUTTON1));
            view.dispatchEvent(event(view, MouseEvent.MOUSE_DRAGGED, to, 0, MouseEvent.BUTTON1));
            view.dispatchEvent(event(view, MouseEvent.MOUSE_RELEASED, to, 0, MouseEvent.BUTTON1));
        });
        // A drag that starts on the edge, not on a vertex, must not create a second edge.
        assertEquals(1, view.getModel().getEdges().size());
    }

    @Test
    void selectedVerticesAreShownAndMovedTogetherAndDeleted() throws Exception {
        ViewGraph view = twoVertices(start());
        Vertex[] v = vertices(view);
        Point a = at(view, v[0]), b = at(view, v[1]);

        drag(view, a, new Point(a.x + 40, a.y + 20)); // one vertex moves alone
        assertAt(new Point(a.x + 40, a.y + 20), at(view, v[0]));
        assertAt(b, at(view, v[1]));
        // Nothing is selected yet, so no red highlight may appear.
        assertFalse(hasRed(paint(view)));

        click(view, at(view, v[0]), InputEvent.CTRL_DOWN_MASK);
        // Gui.edt returns only after the events the click posted earlier have been processed, so
        // the selection check that follows sees their effect.
        Gui.edt(() -> null);
        assertTrue(view.getView(v[0]).isSelected());
        assertTrue(hasRed(paint(view)));
        click(view, new Point(5, 5), 0); // unselects
        Gui.edt(() -> null);
        assertFalse(view.getView(v[0]).isSelected());

        paint(view);
        // The band runs from near the top left corner to 10 pixels short of the bottom right,
        // which encloses both vertices.
        drag(view, new Point(2, 2), new Point(view.getWidth() - 10, view.getHeight() - 10)); // rubber band
        assertTrue(view.getView(v[0]).isSelected() && view.getView(v[1]).isSelected());
        Point a2 = at(view, v[0]), b2 = at(view, v[1]);
        // Dragging one selected vertex moves every selected vertex by the same offset, here
        // (-30,+10).
        drag(view, b2, new Point(b2.x - 30, b2.y + 10));
        assertAt(new Point(a2.x - 30, a2.y + 10), at(view, v[0]));
        assertAt(new Point(b2.x - 30, b2.y + 10), at(view, v[1]));

        paint(view);
        popup(view, at(view, v[1]), "Object properties...");
        Gui.answer("  OK  ");
        popup(view, at(view, v[1]), "Delete");
        // Deleting a vertex also removes its only edge and that edge's view, which leaves one
        // view.
        Gui.waitFor("deleted", () -> view.getModel().getVertices().size() == 1);
        assertTrue(view.getModel().getEdges().isEmpty());
        assertEquals(1, view.getViews().length);

        Gui.edt(() -> controller(view).setAllowEditing(false)); // the popup offers no Delete any more
        assertNull(Gui.edt(() -> Gui.find(controller(view).getObjectMenu(), JMenuItem.class, "Delete")));
    }
}
