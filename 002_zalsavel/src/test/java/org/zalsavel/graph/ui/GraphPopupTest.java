/*
 * Exercises the items of the view's popup menu on the two-vertex graph: grid, find, zoom, size,
 * trim, row insertion and the layouters. Each step opens the popup at a point, answers the input
 * dialog, and waits for the view or the vertex coordinates to change. The static helpers wrap the
 * input dialog and read the coordinates stored in a vertex's view.
 */
package org.zalsavel.graph.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.zalsavel.graph.ui.Editor.*;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Window;
import java.awt.geom.Point2D;

import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalsavel.graph.Vertex;
import org.zalsavel.util.ui.Gui;

class GraphPopupTest {

    /**
     * No vertex or edge lies at this point, since twoVertices places them at (150,100), at
     * (400,220) and along the line between them.
     */
    static final Point EMPTY = new Point(20, 20);

    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    /** types the text into the input dialog that opens and confirms it */
    static void input(String text) {
        // Takes the newest showing window that holds any text field.
        Window w = Gui.window(null, JTextField.class, null);
        Gui.edt(() -> Gui.find(w, JTextField.class, null).setText(text));
        Gui.answer("OK");
    }

    /**
     * Reads the coordinates kept by the vertex's view; the layout checks compare them as fractions
     * such as 0.25 and 0.5, unlike the pixel points from at().
     */
    static Point2D.Double pos(ViewGraph view, Vertex v) {
        return Gui.edt(() -> new Point2D.Double(((ViewVertex) view.getView(v)).getX(), ((ViewVertex) view.getView(v)).getY()));
    }

    @Test
    void gridFindZoomTrimSizeAndInsert() throws Exception {
        ViewGraph view = EditorTest.twoVertices(start());
        Vertex[] v = vertices(view);

        popup(view, EMPTY, "Grid");
        Gui.waitFor("grid", view::isGridEnabled);
        popup(view, EMPTY, "Grid size...");
        input("20");
        Gui.waitFor("grid size", () -> view.getGridSize() == 20);

        popup(view, EMPTY, "Find...");
        input(v[1].toString());
        Gui.waitFor("found", () -> view.getView(v[1]).isSelected());
        click(view, EMPTY, 0); // a click elsewhere unselects what was found
        Gui.waitFor("unselected", () -> !view.getView(v[1]).isSelected());
        popup(view, EMPTY, "Find...");
        input("nothing");
        Gui.message("No vertex named nothing", "OK");

        Dimension d = view.getSize();
        popup(view, EMPTY, "Zoom in");
        // Zooming in sets the width to the old width divided by ZOOM_FAKTOR and truncated to int;
        // because of that truncation, zooming out is only expected within 1 pixel of the start.
        Gui.waitFor("zoom in", () -> view.getWidth() == (int) (d.width / GraphController.ZOOM_FAKTOR));
        popup(view, EMPTY, "Zoom out");
        Gui.waitFor("zoom out", () -> Math.abs(view.getWidth() - d.width) <= 1);
        popup(view, EMPTY, "Width...");
        input("900");
        Gui.waitFor("width", () -> view.getWidth() == 900);
        popup(view, EMPTY, "Height...");
        input("700");
        Gui.waitFor("height", () -> view.getHeight() == 700);

        paint(view);
        Point2D.Double before = pos(view, v[0]);
        popup(view, EMPTY, "Trim");
        Gui.waitFor("trimmed", () -> !pos(view, v[0]).equals(before));

        Point2D.Double p0 = pos(view, v[0]), p1 = pos(view, v[1]);
        // The y coordinate halfway between the two vertices' pixel positions puts the inserted row
        // between them.
        Point row = new Point(EMPTY.x, (at(view, v[0]).y + at(view, v[1]).y) / 2);
        paint(view);
        popup(view, row, "Insert", "Row");
        Gui.waitFor("row inserted", () -> !pos(view, v[0]).equals(p0));
        Point2D.Double upper = p0.y < p1.y ? p0 : p1, lower = p0.y < p1.y ? p1 : p0;
        Point2D.Double upperNow = pos(view, p0.y < p1.y ? v[0] : v[1]), lowerNow = pos(view, p0.y < p1.y ? v[1] : v[0]);
        // Inserting the row scales the upper y by 0.8 and maps the lower y to 0.8*y+0.2, which
        // leaves x unchanged; for example, 0.3 becomes 0.24 and 0.7 becomes 0.76.
        assertEquals(upper.y * 0.8, upperNow.y, 1e-9);
        assertEquals(lower.y * 0.8 + 0.2, lowerNow.y, 1e-9);
        assertEquals(upper.x, upperNow.x, 1e-9);
    }

    /** lays the graph out with the layouter class named in the Layout dialog */
    static void layout(ViewGraph view, Class layouter) {
        paint(view);
        popup(view, EMPTY, "Layout", "Layout...");
        input(layouter.getName());
    }

    @Test
    void layoutersMoveTheVertices() throws Exception {
        ViewGraph view = EditorTest.twoVertices(start());
        Vertex[] v = vertices(view);
        // The from-vertex of the only edge is the root that the tree layout places at y = 0.25.
        Vertex root = ((org.zalsavel.graph.Edge) view.getModel().getEdges().iterator().next()).getFromVertex();

        layout(view, TreeLayouter.class);
        Gui.waitFor("tree", () -> pos(view, root).y == 0.25);

        Point2D.Double p = pos(view, v[0]);
        layout(view, BorderLayouter.class);
        // The border layout maps x to x*0.95+0.025, so 0 becomes 0.025 and 1 becomes 0.975.
        Gui.waitFor("border", () -> Math.abs(pos(view, v[0]).x - (p.x * 0.95 + 0.025)) < 1e-9);

        Point2D.Double q = pos(view, v[0]);
        layout(view, RandomNetLayouter.class);
        Gui.waitFor("random net", () -> !pos(view, v[0]).equals(q));

        layout(view, Relaxer.class);
        // The relaxer opens a window with a list that must have a usable size; the first entry is
        // selected and the window is hidden to continue.
        Window chooser = Gui.window(null, JList.class, null);
        assertTrue(Gui.edt(() -> chooser.getWidth() > 50 && chooser.getHeight() > 50));
        Gui.edt(() -> {
            JList list = Gui.find(chooser, JList.class, null);
            list.setSelectedIndex(0);
            chooser.setVisible(false);
        });
        // One of the two vertices is put at the centre (0.5, 0.5), but the test does not rely on
        // which one.
        Gui.waitFor("centered", () -> pos(view, v[0]).equals(new Point2D.Double(0.5, 0.5)) || pos(view, v[1]).equals(new Point2D.Double(0.5, 0.5)));
        Point2D.Double r = pos(view, v[0]).equals(new Point2D.Double(0.5, 0.5)) ? pos(view, v[1]) : pos(view, v[0]);
        // This waits until relaxation has moved the vertices away from the other vertex's starting
        // point.
        Gui.waitFor("relaxing", () -> !pos(view, v[0]).equals(r) && !pos(view, v[1]).equals(r));
        click(view, EMPTY, 0); // stops the relaxation
    }
}
