package org.zalsavel.graph.ui;

import java.awt.Point;
import java.util.ResourceBundle;

/**
 * This new <tt>GraphController</tt> incorporates the
 * <tt>PainterMenu</tt>s to let the user select <tt>Painter</tt>s for
 * the selected <tt>DelegateShape</tt>.
 *
 */
public class VisualPropsController extends GraphController
{
    // our bundle
    private static final ResourceBundle resources =
        ResourceBundle.getBundle(VisualPropsController.class.getName());

    // painter menu in the graph popup
    protected PainterMenu graphPainter;

    // painter menu in the object popup
    protected PainterMenu objectPainter;

    // painter classes offered for vertices
    private Class[] vertexPainters = {DefaultVertexPainter.class};

    // painter classes offered for edges
    private Class[] edgePainters = {DefaultEdgePainter.class};

    /**
     * Constructs <tt>VisualPropsController</tt>.
     */
    public VisualPropsController(ViewGraph view,
                                 Class[] vertexPainters, String[] vertexPaintersToolTips,
                                 Class[] edgePainters, String[] edgePaintersToolTips)
    {
        // Defaults to an editable controller with drag-and-drop dragging turned off.
        this(view, vertexPainters, vertexPaintersToolTips,
             edgePainters, edgePaintersToolTips, true, false);
    }

    /**
     * Constructs <tt>VisualPropsController</tt>.
     */
    public VisualPropsController(ViewGraph view,
                                 Class[] vertexPainters, String[] vertexPaintersToolTips,
                                 Class[] edgePainters, String[] edgePaintersToolTips,
                                 boolean editable, boolean dndDragEnabled)
    {
        super(view, vertexPainters, vertexPaintersToolTips,
              edgePainters, edgePaintersToolTips, editable, dndDragEnabled);
        // These assignments replace the field initializers, so the painter menus offer the arrays
        // given to the constructor.
        this.vertexPainters = vertexPainters;
        this.edgePainters = edgePainters;
    }

    /**
     * Sets the edge painter classes.
     */
    public void setEdgePainters(Class[] edgePainters)
    {
        // Only menus built after this call see the new array; a PainterMenu already created keeps
        // the array it was given.
        this.edgePainters = edgePainters;
    }

    /**
     * Sets the vertex painter classes.
     */
    public void setVertexPainters(Class[] vertexPainters)
    {
        // Only menus built after this call see the new array; an existing PainterMenu keeps its
        // own.
        this.vertexPainters = vertexPainters;
    }

    /**
     * Overrides <tt>showGraphMenu</tt> to make sure the graph menu exists.
     */
    protected void showGraphMenu(Point point)
    {
        // force graph menu to be lazily created
        getGraphMenu();

        super.showGraphMenu(point);
    }

    /**
     * Creates the graph menu with an additional painter submenu.
     */
    protected GraphPopup createGraphMenu()
    {
        GraphPopup menu = super.createGraphMenu();
        menu.addSeparator();
        graphPainter = new PainterMenu(view, vertexPainters, edgePainters);
        menu.add(graphPainter);

        // update painter menu implicitly
        graphPainter.setObject(null);

        return menu;
    }

    /**
     * Overrides <tt>showObjectMenu</tt> to update the painter menu for the given shape.
     */
    protected void showObjectMenu(Point point, DelegateShape shape)
    {
        // force object menu to be lazily created
        getObjectMenu();

        assert shape != null : "delegateshape for object menu is null!";
        // The submenu is pointed at the shape before super shows the popup, so it is current for
        // this shape when it appears.
        objectPainter.setObject(shape);

        super.showObjectMenu(point, shape);
    }

    /**
     * Creates the object menu with an additional painter submenu.
     */
    protected ObjectPopup createObjectMenu()
    {
        ObjectPopup menu = super.createObjectMenu();
        objectPainter = new PainterMenu(view, vertexPainters, edgePainters);
        // Index 1 puts the painter submenu directly after the first existing entry of the object
        // popup.
        menu.insert(objectPainter, 1);

        return menu;
    }
}
