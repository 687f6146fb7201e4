package org.zalsavel.graph.ui;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.util.Collection;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.zalsavel.graph.Vertex;
import org.zalsavel.util.ui.Gui;

/** Drives the graph editor in the tests. */
final class Editor {
    private Editor() {
    }

    /** starts the editor as its main does and opens a new graph; its Exit then closes the window only */
    static BasicGraphFrame start() {
        BasicGraphFrame.main(new String[0]);
        BasicGraphFrame f = (BasicGraphFrame) Gui.window("");
        // Set on the event thread, as every Swing call here is.
        Gui.edt(() -> f.setExitOnClose(false));
        Gui.click(f, "New");
        // New is handled later on the event thread, so wait until the view exists and shows.
        Gui.waitFor("new graph", () -> f.getView() != null && f.getView().isShowing());
        return f;
    }

    /**
     * The controller is found among the view's mouse listeners; without one the test fails.
     */
    static GraphController controller(ViewGraph view) {
        return Gui.edt(() -> {
            for (MouseListener l : view.getMouseListeners())
                if (l instanceof GraphController)
                    return (GraphController) l;
            throw new AssertionError("no controller");
        });
    }

    static MouseEvent event(ViewGraph view, int id, Point p, int modifiers, int button) {
        // Adds the down mask for buttons 1 and 3 to the modifiers, for any other button none; the
        // click count is 1 and popupTrigger false.
        return new MouseEvent(view, id, System.currentTimeMillis(),
            modifiers | (button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : 0),
            p.x, p.y, 1, false, button);
    }

    /** posts a mouse event to the view; a dialog it opens does not block */
    static void mouse(ViewGraph view, int id, Point p, int modifiers, int button) {
        // Events queue on the event thread in the order posted.
        SwingUtilities.invokeLater(() -> view.dispatchEvent(event(view, id, p, modifiers, button)));
    }

    static void click(ViewGraph view, Point p, int modifiers) {
        mouse(view, MouseEvent.MOUSE_PRESSED, p, modifiers, MouseEvent.BUTTON1);
        mouse(view, MouseEvent.MOUSE_RELEASED, p, modifiers, MouseEvent.BUTTON1);
        mouse(view, MouseEvent.MOUSE_CLICKED, p, modifiers, MouseEvent.BUTTON1);
    }

    static void drag(ViewGraph view, Point from, Point to) {
        mouse(view, MouseEvent.MOUSE_PRESSED, from, 0, MouseEvent.BUTTON1);
        // Five steps, the last exactly on the target: from (0, 0) to (100, 50) gives (20, 10),
        // (40, 20) and so on to (100, 50).
        for (int i = 1; i <= 5; i++)
            mouse(view, MouseEvent.MOUSE_DRAGGED, new Point(from.x + (to.x - from.x) * i / 5, from.y + (to.y - from.y) * i / 5), 0, MouseEvent.BUTTON1);
        mouse(view, MouseEvent.MOUSE_RELEASED, to, 0, MouseEvent.BUTTON1);
        // Queued after the posted events, so it returns once they have run.
        Gui.edt(() -> null); // the events are handled
    }

    /** right-clicks at the point and chooses the item, in submenus by their names, of the popup that opens */
    static void popup(ViewGraph view, Point p, String... path) {
        GraphController gc = controller(view);
        // Chosen before the click from what lies under the point: an empty spot gives the graph
        // menu, anything else the object menu.
        JPopupMenu menu = Gui.edt(() -> view.getViewAt(p.x, p.y) == null ? gc.getGraphMenu() : gc.getObjectMenu());
        mouse(view, MouseEvent.MOUSE_CLICKED, p, 0, MouseEvent.BUTTON3);
        // The click was only posted, so the menu shows some time later.
        Gui.waitFor("popup", menu::isVisible);
        Component c = menu;
        // Every name but the last opens a submenu and the last is clicked, so path needs at least
        // one name.
        for (int i = 0; i < path.length - 1; i++)
            c = Gui.get(c, JMenu.class, path[i]).getPopupMenu();
        Gui.click(c, path[path.length - 1]);
    }

    /** the pixel at the centre of the vertex */
    static Point at(ViewGraph view, Vertex v) {
        return Gui.edt(() -> {
            ViewVertex vv = (ViewVertex) view.getView(v);
            Rectangle r = new Rectangle(view.getSize());
            // Maps the vertex's own coordinates onto the view's current size, so the pixel changes
            // when the view is resized.
            return new Point(XYConverter.X(vv.getX(), r), XYConverter.Y(vv.getY(), r));
        });
    }

    /** the vertex is at the point, give or take a pixel of rounding */
    static void assertAt(Point expected, Point actual) {
        if (Math.abs(expected.x - actual.x) > 1 || Math.abs(expected.y - actual.y) > 1)
            throw new AssertionError("expected " + expected + " but was " + actual);
    }

    static Vertex[] vertices(ViewGraph view) {
        // Read on the event thread, as an array the test can index.
        return Gui.edt(() -> (Vertex[]) ((Collection) view.getModel().getVertices()).toArray(new Vertex[0]));
    }

    /** paints the view into an image, which also gives its vertices and edges their shapes */
    static BufferedImage paint(ViewGraph view) {
        return Gui.edt(() -> {
            // The image has the view's size; a view of zero width or height makes BufferedImage
            // throw.
            BufferedImage im = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
            view.paint(im.getGraphics());
            return im;
        });
    }

    /** adds a vertex at the point, in add mode, confirming its property sheet */
    static Vertex addVertex(ViewGraph view, Point p) {
        // Counted first so the wait below looks for exactly one more vertex.
        int n = vertices(view).length;
        click(view, p, 0);
        Gui.answer("  OK  ");
        Gui.waitFor("vertex added", () -> view.getModel().getVertices().size() == n + 1);
        // Without this paint the new vertex has no shape and getViewAt would not find it.
        paint(view);
        // Null when the point hits no vertex.
        return (Vertex) Gui.edt(() -> view.getViewAt(p.x, p.y) instanceof ViewVertex ? ((ViewVertex) view.getViewAt(p.x, p.y)).getVertex() : null);
    }
}
