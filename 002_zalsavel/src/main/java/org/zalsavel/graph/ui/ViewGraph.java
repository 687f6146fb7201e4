package org.zalsavel.graph.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.Autoscroll;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.AffineTransform;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;

import org.zalsavel.graph.Edge;
import org.zalsavel.graph.Graph;
import org.zalsavel.graph.GraphEvent;
import org.zalsavel.graph.GraphListener;
import org.zalsavel.graph.Vertex;
import org.zalsavel.util.PageSetupDialog;

/**
 * Swing view of a Graph that paints its vertices and edges and supports
 * printing, scrolling and drag and drop.
 */
public class ViewGraph extends JPanel
    implements GraphListener, Printable, Scrollable, Autoscroll {

    // class variables
    public static final int INFO_ZERO = 0;
    public static final int INFO_RANDOM = 1;

    /**
     * Size of the autoscroll border around the view.
     */
    private static final int AUTOSCROLL_BORDER = 20;
    private static final int AUTOSCROLL_STEPS = 25;
    private Graph g;
    protected int npagesx = 0; //numer of pages for a large format
    protected int npagesy = 0;

    private VertexPainter defaultVertexPainter = new DefaultVertexPainter();
    private EdgePainter defaultEdgePainter = new DefaultEdgePainter();

    private EdgePainter edgepainter;
    private VertexPainter vertexpainter;
    private double eventx, eventy;
    /**
     * Keys are Vertex and Edge objects, values their ViewVertex or ViewEdge; one view per model
     * object.
     */
    private Map map = new HashMap();
    Dimension dim;
    private boolean resized;
    private boolean firstPaint = true;

    private boolean tooltip = false;

    private boolean gridEnabled;
    private int gridSize = 30;

    //Drag'n'drop related attributes
    private static GraphTransferHandler graphTranferHandler = new GraphTransferHandler();
    /**
     * True only after installDnDSupport has succeeded.
     */
    private boolean dndSupported = false;
    private boolean dragEnabled = false;
    private Point mousePosition;

    /**
     * Constructor for objects of class ViewGraph
     */
    public ViewGraph() {
        setDoubleBuffered(true);
        dim = new Dimension(200, 200);
        setBackground(Color.WHITE);
        setForeground(Color.BLACK);
        setAutoscrolls(true);
        setOpaque(true);
        installDnDSupport();
    }


    /**
     * The method that paints a ViewGraph.
     * This paints the visible Graph on a JPanel.
     *
     * @param graphics
     */
    public void paintComponent(Graphics graphics) {
        if (!(graphics instanceof Graphics2D)) {
            Logger.global.severe("Cannot paint correctly because Graphics " +
                " object is not Graphics2D:\n" + graphics);
            super.paintComponent(graphics);
            return;
        }

        Graphics2D g = (Graphics2D) graphics;

        // On the very first paint the graph is drawn once before the background covers it, so
        // every view has a recorded shape. The visible drawing comes from the second paintGraph
        // call.
        if (firstPaint) {
            paintGraph(g);
            firstPaint = false;
        }

        //Paint the background
        super.paintComponent(graphics);

        paintGrid(g);
        paintGraph(g);
    }

    private void paintGrid(Graphics2D g) {
        if (gridEnabled) {
            Color tmp = g.getColor();
            g.setColor(Color.DARK_GRAY);

            Rectangle view = getVisibleRect();
            int width = view.x + view.width;
            int height = view.y + view.height;

            // gridSize must be positive, otherwise the loops never advance. Dots sit at multiples
            // of gridSize up to the visible far edge. With gridSize 30 and a visible edge at 100,
            // the dots are at 30, 60 and 90.
            for (int w = gridSize; w <= width; w += gridSize) {
                for (int h = gridSize; h <= height; h += gridSize) {
                    // A line with equal end points draws a single dot.
                    g.drawLine(w, h, w, h);
                }
            }

            g.setColor(tmp);
        }
    }

    private void paintGraph(Graphics2D g) {
        Rectangle panel = new Rectangle(0, 0, getWidth(), getHeight());
        Rectangle view = getVisibleRect();

        //Visible rectangle enlarged by the autoscroll border
        Rectangle clip = new Rectangle(view.x - AUTOSCROLL_BORDER, view.y -
                AUTOSCROLL_BORDER, view.width + 2 * AUTOSCROLL_BORDER,
                view.height + 2 * AUTOSCROLL_BORDER);

        DelegateShape[] temp = new DelegateShape[map.size()];
        DelegateShape[] col = (DelegateShape[]) map.values().toArray(temp);

        EdgePainter edgepainter = getEdgePainter();
        for (int i = 0; i < col.length; i++) {
            if (!(col[i].isVisible())) {
                continue;
            }

            if (col[i] instanceof ViewEdge) {
                ViewEdge ve = (ViewEdge) col[i];

                // Both end vertices must have a view in the map, otherwise getView returns null
                // and this line fails.
                final boolean isvertexselected = getView(ve.getEdge().getFromVertex()).isSelected() || getView(ve.getEdge().getToVertex()).isSelected();
                final Shape s = ve.getShape();
                // An edge is skipped only when no resize is pending, neither end is selected, a
                // shape from an earlier paint exists, and that shape meets the panel but not the
                // visible area widened by AUTOSCROLL_BORDER.
                if (!resized && !isvertexselected && (s != null) &&
                        !(s.intersects(clip)) && s.intersects(panel)) {
                    continue;
                }

                Shape arrow = null;
                // Painter precedence: the view's own painter, then the painter set on this
                // ViewGraph, then the default one.
                if (ve.getPainter() != null) {
                    arrow = ve.getPainter().paint(g, ve, panel);
                } else if (edgepainter != null) {
                    arrow = edgepainter.paint(g, ve, panel);
                } else {
                    arrow = defaultEdgePainter.paint(g, ve, panel);
                }

                // The returned shape is kept on the view and is what the skip test above checks on
                // the next paint.
                ve.setShape(arrow);
            }
        }

        VertexPainter vertexpainter = getVertexPainter();
        for (int i = 0; i < col.length; i++) {
            if (!(col[i].isVisible())) {
                continue;
            }

            if (col[i] instanceof ViewVertex) {
                ViewVertex vv = (ViewVertex) col[i];

                final Shape s = vv.getShape();
                if (!resized && !vv.isSelected() && (s != null) &&
                        !(s.intersects(clip)) && s.intersects(panel)) {
                    continue;
                }

                Shape shape = null;
                if (vv.getPainter() != null) {
                    shape = vv.getPainter().paint(g, vv, panel);
                } else if (vertexpainter != null) {
                    shape = vertexpainter.paint(g, vv, panel);
                } else {
                    shape = defaultVertexPainter.paint(g, vv, panel);
                }

                vv.setShape(shape);
            }
        }

        // Only the first paint after setSize bypasses the skip tests.
        resized = false;
    }


    /**
     * Paints the graph (or parts of the graph if it is too big)
     * on the printable format.
     *
     * @param graphics   the graphics to paint on
     * @param pageformat the page format for the page to be printed
     * @param index      the zero based index of the page to be drawn.
     * @return int      Printable.PAGE_EXISTS or Printable.NO_SUCH_PAGE
     */
    public int print(Graphics graphics, PageFormat pageformat, int index) {
        // npagesx is 0 at the start of a print job. The page grid is fixed once per job and reset
        // when the index passes the last page, so the next job recomputes it.
        if (npagesx == 0) {
            if (pageformat instanceof PageSetupDialog.LargePageFormat) {
                npagesx = ((PageSetupDialog.LargePageFormat) pageformat).getNumPages(PageSetupDialog.X);
                npagesy = ((PageSetupDialog.LargePageFormat) pageformat).getNumPages(PageSetupDialog.Y);
            } else {
                npagesx = 1;
                npagesy = 1;
            }
        }

        // With a 2 x 3 grid, indexes 0..5 exist and index 6 ends the job.
        if (index >= npagesx * npagesy) {
            npagesx = 0;
            npagesy = 0;
            return Printable.NO_SUCH_PAGE;
        }

        double w = getWidth();
        double h = getHeight();
        System.out.println("Image size: " + w + ", " + h);

        //--scaling;
        double ox = 72 / 2.54; //One cm margin
        double pagew = pageformat.getImageableWidth() - 2 * ox;
        double pageh = pageformat.getImageableHeight() - 2 * ox;

        System.out.println("Imageable Page size (pagew, pageh): " +
            pagew + ", " + pageh);
        System.out.println("Imageable X, Y: " + pageformat.getImageableX() +
            ", " + pageformat.getImageableY());
        System.out.println("real page size: " + pageformat.getWidth() + ", " +
            pageformat.getHeight());
        int tw = (int) (pagew * npagesx);
        int th = (int) (pageh * npagesy);
        System.out.println("Available space is : " + tw + ", " + th);

        // The scale spreads the whole view over all pages. The smaller factor is used when
        // keepScale is set, so the graph still fits in both directions.
        double scalex = tw / w;
        double scaley = th / h;
        //If keepscale is set, keep the same scale
        //in x and y direction.
        if (pageformat instanceof PageSetupDialog.LargePageFormat) {
            if (((PageSetupDialog.LargePageFormat) pageformat).isKeepScale()) {
                if (scalex > scaley) {
                    scalex = scaley;
                } else {
                    scaley = scalex;
                }
            }
        }

        AffineTransform at = new AffineTransform();
        at.setToScale(scalex, scaley);

        Graphics2D g = (Graphics2D) graphics;
        // preConcatenate applies the printer's own transform after our scaling. The extra 0.95
        // shrinks the result by 5 %.
        at.preConcatenate(g.getTransform());

        at.scale(0.95, 0.95);
        g.setTransform(at);

        // The column is index % npagesx and the row is index / npagesx. Example: npagesx 2, index
        // 3 gives column 1, row 1. The offset is in view coordinates, hence the division by the
        // scale.
        double px = ((index % npagesx) * pagew - ox) / scalex;
        double py = ((index / npagesx) * pageh - ox) / scaley;

        // The page offset reaches the painters only through this shifted rectangle.
        Rectangle clip = new Rectangle(-(int) px, -(int) py, (int) w, (int) h);

        boolean dbflag = isDoubleBuffered();
        // Double buffering is switched off while printing and restored afterwards.
        setDoubleBuffered(false);

        // Every view in the map is painted here, edges first so vertices end up on top.
        Iterator it = map.values().iterator();
        while (it.hasNext()) {
            Object v = it.next();

            if (v instanceof ViewEdge) {
                ViewEdge ve = (ViewEdge) v;

                if (ve.getPainter() != null) {
                    ve.getPainter().paint(g, ve, clip);
                } else if (getEdgePainter() != null) {
                    getEdgePainter().paint(g, ve, clip);
                } else {
                    getDefaultEdgePainter().paint(g, ve, clip);
                }
            }
        }

        it = map.values().iterator();
        while (it.hasNext()) {
            Object v = it.next();

            if (v instanceof ViewVertex) {
                ViewVertex vv = (ViewVertex) v;

                if (vv.getPainter() != null) {
                    vv.getPainter().paint(g, vv, clip);
                } else if (getVertexPainter() != null) {
                    getVertexPainter().paint(g, vv, clip);
                } else {
                    getDefaultVertexPainter().paint(g, vv, clip);
                }
            }
        }

        //Set back the double buffered flag
        setDoubleBuffered(dbflag);

        return Printable.PAGE_EXISTS;
    }

    //End of Print interface

    /**
     * @see javax.swing.JComponent#getToolTipText(java.awt.event.MouseEvent)
     * @param e
     * @return the tooltip text
     */
    public String getToolTipText(MouseEvent e) {
        if (!tooltip) {
            return null;
        }

        return getToolTip(e.getX(), e.getY());
    }


    /**
     * @see java.awt.Component#contains(int, int)
     */
    public boolean contains(int x, int y) {
        // The tooltip text is refreshed on every hit test inside the component, so it follows the
        // view under the pointer.
        if (!super.contains(x, y)) {
            return false;
        }

        //Show tooltip only if it is enabled
        if (tooltip) {
            setToolTipText(getToolTip(x, y));
        }

        return true;
    }


    /**
     * Returns the tooltip string corresponding to the view at point (x,y) 
     * @param x
     *          x-offset
     * @param y
     *          y-offset
     * @return the tooltip string corresponding to the view at position (x,y)
     */
    private String getToolTip(int x, int y) {
        if (!tooltip) {
            return null;
        }

        DelegateShape v = getViewAt(x, y);

        if ((v == null) || !v.isVisible()) {
            return null;
        }

        if (v instanceof ViewVertex) {
            if ((((ViewVertex) v).getVertex().getObject()) != null) {
                return ((ViewVertex) v).getVertex().getObject().toString();
            }
        } else if (v instanceof ViewEdge) {
            if (((ViewEdge) v).getEdge().getObject() != null) {
                return ((ViewEdge) v).getEdge().getObject().toString();
            }
        }

        return null;
    }


    /**
     * Enables tooltips
     * @param enable
     */
    public void setShowToolTip(boolean enable) {
        this.tooltip = enable;
    }


    /**
     * Returns the state of tooltips
     * @return state of tooltips
     */
    public boolean isShowToolTip() {
        return tooltip;
    }

    /**
     * Handles graph related events which require the redraw of the view.
     *
     * @param e
     */
    public void graphChanged(GraphEvent e) {
        int id = e.getID();

        switch (id) {
        case 1: {
            Vertex v = e.getVertex();
            ViewVertex vv = new ViewVertex(this, v);
            // Positions are stored relative to the view size. Example: eventx 150 in a 300 px wide
            // view gives 0.5.
            vv.setX(eventx / ((double) getWidth()));
            vv.setY(eventy / ((double) getHeight()));
            map.put(v, vv);

            repaint();

            break;
        }

        case 2:
            map.remove(e.getVertex());
            repaint();

            break;

        case 4: {
            Edge edge = e.getEdge();
            ViewEdge ve = new ViewEdge(this, edge);
            map.put(edge, ve);
            Logger.global.fine("added new edge + view to map.");
            repaint();

            break;
        }

        case 8:
            map.remove(e.getEdge());
            repaint();

            break;

        // Batch add: edges and vertices get views, other objects are ignored.
        case 16: {
            Iterator it = e.getObjects().iterator();
            while (it.hasNext()) {
                Object o = it.next();
                if (o instanceof Edge) {
                    Edge edge = (Edge) o;
                    ViewEdge ve = new ViewEdge(this, edge);
                    map.put(edge, ve);
                } else if (o instanceof Vertex) {
                    Vertex v = (Vertex) o;
                    ViewVertex vv = new ViewVertex(this, v);
                    map.put(v, vv);
                }
            }

            repaint();

            break;
        }

        // Batch removal: every listed object is removed as a key.
        case 32: {
            Iterator it = e.getObjects().iterator();
            while (it.hasNext()) {
                map.remove(it.next());
            }

            repaint();

            break;
        }

        default:
            break;
        }

        //The latest coordinate is only valid for one event.
        //That is the right place here to reset it.
        setEventCoordinates(0, 0);
    }


    public void setEventCoordinates(double x, double y) {
        eventx = x;
        eventy = y;
    }


    public void setWidth(int d) {
        setSize(d, getHeight());
    }


    public void setHeight(int d) {
        setSize(getWidth(), d);
    }


    public void setSize(int d, int d1) {
        super.setSize(d, d1);
        // dim feeds getPreferredSize, and resized forces the next paint to draw every view.
        dim = new Dimension(d, d1);
        resized = true;
    }


    /**
     *
     * @return the preferred size
     */
    public java.awt.Dimension getPreferredSize() {
        // A copy is returned so callers cannot alter dim.
        return new Dimension(dim);
    }

    //Edges shall be below vertex

    /**
     * Returns the view at point (x,y)
     * Vertices are checked first, because edges are below the vertex.
     *
     * @param x
     * @param y
     * @return the view at point (x,y)
     */
    public DelegateShape getViewAt(int x, int y) {
        //First check vertices. A user wants to click the vertex
        //but might not get it but the edge yes.

        for (Iterator it = map.values().iterator(); it.hasNext();) {
            DelegateShape v = (DelegateShape) it.next();

            if (v instanceof ViewEdge) {
                continue;
            }

            if (v.contains(x, y)) {
                return v;
            }
        }

        //Check edges
        for (Iterator it = map.values().iterator(); it.hasNext();) {
            DelegateShape v = (DelegateShape) it.next();

            if (v instanceof ViewVertex) {
                continue;
            }

            if (v.contains(x, y)) {
                return v;
            }
        }

        return null;
    }


    /**
     * Returns the view of the Edge or Vertex <code>o</code>.
     * @param o
     *          the Edge or Vertex
     * @return view of the Edge or Vertex o.
     * @throws ClassCastException
     *          if o is neither Vertex nor Edge.
     */
    public DelegateShape getView(Object o) {
        // Returns null for a Vertex or Edge without a view. A null argument fails with
        // NullPointerException at getClass.
        if (o instanceof Vertex || o instanceof Edge) {
            return (DelegateShape) map.get(o);
        }

        throw new ClassCastException(
            "Object is neither Vertex nor Edge, but instanceof " +
            o.getClass().getName());
    }


    /**
     * Returns a array of all DelegateShape s assoziated with this
     * ViewGraph.
     *
     * @return an array of views.
     */
    public DelegateShape[] getViews() {
        DelegateShape[] temp = new DelegateShape[map.size()];

        return (DelegateShape[]) map.values().toArray(temp);
    }


    /**
     * Sets the model and creates the views with random positions.
     * @param g
     */
    public void setModel(Graph g) {
        setModel(g, INFO_RANDOM);
    }

    /**
     * Sets the model and creates the views
     * 
     * @param g
     *            the Graph
     * @param mode
     *            the mode by which the views will be created ( INFO_ZERO or
     *            INFO_RANDOM)
     * @see #INFO_RANDOM
     * @see #INFO_ZERO
     */
    public void setModel(Graph g, int mode) {
        // The old views are dropped only when a model was set before. The listener is moved to the
        // new model after all views exist. g must not be null.
        if (this.g != null) {
            this.g.removeGraphListener(this);
            map.clear();
        }

        this.g = g;

        for (Iterator it = this.g.getVertices().iterator(); it.hasNext();) {
            final Vertex v = (Vertex) it.next();
            // INFO_ZERO uses the two-argument constructor. Any other mode places views at random
            // relative positions in [0, 1).
            final ViewVertex vv = (mode == INFO_ZERO) ? (new ViewVertex(this,
                v)) : (new ViewVertex(this, v, Math.random(), Math.random()));
            map.put(v, vv);
        }

        for (Iterator it = this.g.getEdges().iterator(); it.hasNext();) {
            final Edge e = (Edge) it.next();
            final ViewEdge ve = new ViewEdge(this, e);
            map.put(e, ve);
        }

        this.g.addGraphListener(this);
    }


    /**
     * Sets the model and creates the views as specified by the VertexView of
     * the Vertices and the EdgeViews of the Edges in the map.
     * @param g
     *          the Graph
     * @param views
     *          map of all the vertices in a graph
     */
    public void setModel(Graph g, Map views) {
        if (this.g != null) {
            this.g.removeGraphListener(this);
        }

        this.g = g;
        // The map is copied, so later changes to the caller's map do not reach this view. It must
        // hold a view for every vertex and edge of g, as paint and getView rely on that.
        this.map = new HashMap(views);

        this.g.addGraphListener(this);
    }


    /**
     *
     * @return the model
     */
    public Graph getModel() {
        return this.g;
    }


    public void setEdgePainter(EdgePainter ei) {
        setEdgePainter(ei, false);
    }


    public void setVertexPainter(VertexPainter vi) {
        setVertexPainter(vi, false);
    }


    /**
     *
     * @param ei
     * @param override if true, the painters of all edge views are reset
     */
    public void setEdgePainter(EdgePainter ei, boolean override) {
        this.edgepainter = ei;

        // Clearing the per-view painters lets the new painter apply to every edge view.
        if (override) {
            for (Iterator it = map.values().iterator(); it.hasNext();) {
                Object o = it.next();

                if (o instanceof ViewEdge) {
                    ((ViewEdge) o).setPainter(null);
                }
            }
        }
    }


    /**
     *
     * @param vi
     * @param override if true, the painters of all vertex views are reset
     */
    public void setVertexPainter(VertexPainter vi, boolean override) {
        this.vertexpainter = vi;

        // Clearing the per-view painters lets the new painter apply to every vertex view.
        if (override) {
            for (Iterator it = map.values().iterator(); it.hasNext();) {
                Object o = it.next();

                if (o instanceof ViewVertex) {
                    ((ViewVertex) o).setPainter(null);
                }
            }
        }
    }


    public VertexPainter getVertexPainter() {
        return vertexpainter;
    }


    public EdgePainter getEdgePainter() {
        return edgepainter;
    }

    /**
     * Returns the default VertexPainter
     * @return  VertexPainter
     */
    protected VertexPainter getDefaultVertexPainter() {
        return defaultVertexPainter;
    }

    /**
     * Returns the default edge painte
     * @return  EdgePainter          
     */
    protected EdgePainter getDefaultEdgePainter() {
        return defaultEdgePainter;
    }

    /**
     * Registers the object as a controller for this VieGraph. The object must
     * implement a MouseListener and/or MouseMotionListener.
     * @param o object
     */
    public void registerController(Object o) {
        if (o instanceof MouseListener) {
            addMouseListener((MouseListener) o);
        }

        if (o instanceof MouseMotionListener) {
            addMouseMotionListener((MouseMotionListener) o);
        }
    }


    public void deregisterController(Object o) {
        if (o instanceof MouseListener) {
            removeMouseListener((MouseListener) o);
        }

        if (o instanceof MouseMotionListener) {
            removeMouseMotionListener((MouseMotionListener) o);
        }
    }


    /**
     * Scrollable interface
     * @return the preferred size of the visible rectangle.
     */
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }


    /**
     * Scrollable interface
     * @param visibleRect the view area visible within the viewport
     * @param orientation Horinzontal or vertical
     * @param direction Decrement or increment
     * @return the increment value
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect,
        int orientation, int direction) {
        if (orientation == SwingConstants.VERTICAL) {
            // A block scroll keeps 10 px of the old view visible and never moves less than 10 px.
            // Example: height 300 scrolls 290.
            return Math.max(10, visibleRect.height - 10);
        }

        return Math.max(10, visibleRect.width - 10);
    }


    /**
     * Scrollable interface
     * @return is the viewport height tracking
     */
    public boolean getScrollableTracksViewportHeight() {
        // The view keeps its own size inside a viewport, so scroll bars appear instead of the view
        // shrinking.
        return false;
    }


    /**
     * Scrollable interface
     * @return is the viewport width tracking
     */
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }


    /**
     * Scrollable interface
     * @param visibleRect the view area visible within the viewport
     * @param orientation Horinzontal or vertical
     * @param direction Decrement or increment
     * @return the increment value
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect,
        int orientation, int direction) {
        return 15;
    }


    /**
     * The View implements the Autoscroll interface, allowing automatic scrolling
     * of the JScrollPane by calling scrollRectToVisible().
     * @param location Point
     */

    //Needs to be public for interface
    public void autoscroll(Point location) {
        JViewport jv = (JViewport) SwingUtilities.getAncestorOfClass(JViewport.class, this);

        if (jv == null) {
            return;
        }

        Insets autoscrollInsets = getAutoscrollInsets();

        int deltaX = getAutoscrollHoriz();
        int deltaY = getAutoscrollVert();

        Rectangle r = new Rectangle();
        int nx = location.x, ny = location.y;

        if (location.y < autoscrollInsets.top) {
            // Need to move user to the north
            r.height = AUTOSCROLL_BORDER - (autoscrollInsets.top - location.y);
            ny -= (deltaY + r.height);
        }

        if (location.x < autoscrollInsets.left) {
            // Need to move user to the west
            r.width = AUTOSCROLL_BORDER - (autoscrollInsets.left - location.x);
            nx -= (deltaX + r.width);
        }

        if (location.y > getHeight() - autoscrollInsets.bottom) {
            // Need to move user to the south
            ny += deltaY;
            r.height = AUTOSCROLL_BORDER -
                (location.y - (getHeight() - autoscrollInsets.bottom));
        }

        if (location.x > getWidth() - autoscrollInsets.right) {
            // Need to move user to the east
            nx += deltaX;
            r.width = AUTOSCROLL_BORDER -
                (location.x - (getWidth() - autoscrollInsets.right));
        }

        // No scroll happens when the step is zero, for example when the view is less than 25 px
        // high.
        if ((nx != location.x) || (ny != location.y)) {
            r.x = nx;
            r.y = ny;
            scrollRectToVisible(r);
        }
    }


    /**
     * How insets are used is determined by the protected method
     * getAutoscrollInsets().
     * @see #getAutoscrollInsets()
     * @return Insets
     */
    //Needs ot be public for interface
    public Insets getAutoscrollInsets() {
        // Insets are measured from the component edges, so they cover the hidden part plus
        // AUTOSCROLL_BORDER. On a side already scrolled to its end the inset stays 0 and no
        // autoscroll happens there. Example: visible y=100 gives a top inset of 120.
        Insets insets = new Insets(0, 0, 0, 0);

        Rectangle visibleRect = getVisibleRect();

        if (visibleRect != null) {
            if (visibleRect.y > 0) {
                insets.top = visibleRect.y + AUTOSCROLL_BORDER;
            }

            if (visibleRect.x > 0) {
                insets.left = visibleRect.x + AUTOSCROLL_BORDER;
            }

            if ((visibleRect.y + visibleRect.height) < getHeight()) {
                insets.bottom = (getHeight() -
                    (visibleRect.y + visibleRect.height)) + AUTOSCROLL_BORDER;
            }

            if ((visibleRect.x + visibleRect.width) < getWidth()) {
                insets.right = (getWidth() -
                    (visibleRect.x + visibleRect.width)) + AUTOSCROLL_BORDER;
            }
        }

        return insets;
    }


    /**
     * Returns the horizontal autoscroll step.  Returns getWidth() / 25.
     * @return int
     */
    public int getAutoscrollHoriz() {
        // Example: a 1000 px wide view scrolls 40 px per autoscroll call.
        return getWidth() / AUTOSCROLL_STEPS;
    }


    /**
     * Returns the vertical autoscroll step.  Returns getHeight() / 25.
     * @return int
     */
    public int getAutoscrollVert() {
        return getHeight() / AUTOSCROLL_STEPS;
    }


    public boolean isGridEnabled() {
        return gridEnabled;
    }


    public void setGridEnabled(boolean gridEnabled) {
        this.gridEnabled = gridEnabled;
        repaint();
    }


    public int getGridSize() {
        return gridSize;
    }


    public void setGridSize(int gridSize) {
        this.gridSize = gridSize;
        repaint();
    }


    /**
     * Returns the last mouse position of the dragged object.
     * This is important to know the location of a drop.
     * 
     * @return position of last drag
     * @see #installDnDSupport()
     */
    public Point getMousePosition() {
        // Unlike Component.getMousePosition, this gives the last dragOver location, or null before
        // any drag has passed over the view.
        return mousePosition;
    }

    /**
     * Returns true if supports Drag'n'Drop
     * @return  true, if DnD is supported
     */
    public boolean isDndSupported() {
        return dndSupported;
    }

    /**
     * Enables drag and drop
     * @param enabled         
     */
    public void setDragEnabled(boolean enabled) {
        // Enabling drag in a headless environment throws. Without installed DnD support the call
        // changes nothing.
        if (enabled && GraphicsEnvironment.isHeadless()) {
            throw new HeadlessException();
        }

        if (dndSupported) {
            this.dragEnabled = enabled;
        }
    }


    /**
     * Returns if the view has drag enabled
     * @return      if the view has drag enabled
     */
    public boolean isDragEnabled() {
        return dragEnabled;
    }

    /**
     * Registers dnd support
     */
    private void installDnDSupport() {
        // The handler is one static instance shared by all ViewGraphs, so its transferable and
        // sourceGraph describe only the most recent drag.
        setTransferHandler(graphTranferHandler);

        try {
            // The handler installs the drop target this line extends. If it refuses another
            // listener, DnD is switched off by removing the handler again.
            getDropTarget().addDropTargetListener(new DropTargetAdapter() {
                    public void dragOver(DropTargetDragEvent e) {
                        // The last dragOver location is the position importData uses for the drop.
                        mousePosition = e.getLocation();
                    }

                    public void drop(DropTargetDropEvent e) {
                    }
                });

            DragSource.getDefaultDragSource().createDefaultDragGestureRecognizer(this,
                DnDConstants.ACTION_COPY,
                new DragGestureListener() {
                    public void dragGestureRecognized(DragGestureEvent dge) {
                        // Gestures are always recognised; dragEnabled decides whether anything is
                        // exported.
                        if (dragEnabled) {
                            JComponent c = (JComponent) dge.getComponent();
                            TransferHandler th = c.getTransferHandler();

                            if (th != null) {
                                th.exportAsDrag(c,
                                    dge.getTriggerEvent(),
                                    TransferHandler.COPY);
                            }
                        }
                    }
                });

            dndSupported = true;
        } catch (java.util.TooManyListenersException e) {
            setTransferHandler(null);
            Logger.global.severe("Tracking of drop location not supported by JDK: " +
                "Drag'n'Drop disabled! Please contact the authors " +
                "(contact@graphview.example)!");
            e.printStackTrace();
        }
    }

    /** Saves and restores the properties of a ViewGraph */
    public static class Wrapper {
        public EdgePainter edgepainter = null;
        public VertexPainter vertexpainter = null;
        public int width = 0;
        public int height = 0;
        private static final int recordrecursiondepth = 1;

        /**
         * Constructor for objects of class ViewGraph.Wrapper
         */
        public Wrapper() {
        }

        /**
         * Constructor for saving all relevant properties of the ViewGraph.
         * @param vg
         */
        public Wrapper(ViewGraph vg) {
            vertexpainter = vg.getVertexPainter();
            edgepainter = vg.getEdgePainter();
            width = vg.getWidth();
            height = vg.getHeight();
        }

        /**
         * Sets the properties of the view
         * @param vg
         *         the ViewGraph to apply the properties to
         */
        public void putProperties(ViewGraph vg) {
            // The one-argument setters keep any per-view painters in place.
            vg.setVertexPainter(vertexpainter);
            vg.setEdgePainter(edgepainter);
            vg.setSize(new Dimension(width, height));
        }
    }


    /**
     * Drag'n'Drop for Views.
     * This should be only used for Views that are currently shown on a View.
     */
    private static class GraphTransferHandler extends TransferHandler {
        //view to be transfered
        private Transferable transferable;
        private ViewGraph sourceGraph; //to check source and target

        public int getSourceActions(JComponent c) {
            return COPY;
        }

        public void exportAsDrag(JComponent comp, InputEvent e, int action) {
            // The transferable depends on the mouse position, which createTransferable(JComponent)
            // cannot see. It must therefore be built here before the superclass asks for it. It is
            // null when no view lies under the press.
            createTransferable(comp, e); //creates transferable and sourceGraph

            super.exportAsDrag(comp, e, action);
        }

        protected Transferable createTransferable(JComponent c) {
            //the transferable is created in exportAsDrag(JComponent, InputEvent, int)
            return transferable;
        }

        private void createTransferable(JComponent c, InputEvent e) {
            //only return a transferenable, if it is a ViewGraph and a MouseEvent

            transferable = null;
            sourceGraph = null;

            if ((c instanceof ViewGraph) && (e instanceof MouseEvent)) {
                ViewGraph view = (ViewGraph) c;
                MouseEvent me = (MouseEvent) e;

                sourceGraph = view;

                DelegateShape v = view.getViewAt(me.getX(), me.getY()); //get view at this position

                if (v != null) {
                    if (v instanceof ViewVertex) {
                        transferable = new ViewVertex.VertexTransferable((ViewVertex) v);
                    } else if (v instanceof ViewEdge) {
                        transferable = new ViewEdge.EdgeTransferable((ViewEdge) v);
                    }
                }
            }
        }

        /**
         * Called if a drop occured. Adds the Vertex at the locatoin of the drop.
         */
        public boolean importData(JComponent comp, Transferable t) {
            DataFlavor df[] = t.getTransferDataFlavors();

            if (canImport(comp, df)) {
                ViewGraph vg = (ViewGraph) comp;

                Point p = vg.getMousePosition();

                //Vertex
                try {
                    // Vertex flavor wins when a transferable offers both.
                    if (hasVertexFlavor(df)) {
                        ViewVertex vv = (ViewVertex) t.getTransferData(ViewVertex.DATA_FLAVOR);

                        vg.setEventCoordinates(p.x, p.y);
                        vg.getModel().add(vv.getVertex());
                    }

                    //Edge + 2 Vertices
                    else if (hasEdgeFlavor(df)) {
                        ViewEdge ve = (ViewEdge) t.getTransferData(ViewEdge.DATA_FLAVOR);

                        Edge e = ve.getEdge();

                        vg.setEventCoordinates(p.x, p.y);
                        // Every add must be preceded by its own setEventCoordinates, because
                        // graphChanged resets the coordinates to 0,0 after each event. Here the
                        // from-vertex lands 20 px up and left of the drop point, clamped to at
                        // least 1. For a drop at (10, 500) that is (1, 480).
                        vg.setEventCoordinates(Math.max(p.x - AUTOSCROLL_BORDER,
                                1), Math.max(p.y - AUTOSCROLL_BORDER, 1));
                        vg.getModel().add(e.getFromVertex());
                        // The to-vertex lands 20 px down and right, clamped to the view size. For
                        // a drop at (10, 500) in an 800 px wide view that is (30, 520). Both end
                        // vertices are added before the edge, so their views exist when paintGraph
                        // looks them up for the edge.
                        vg.setEventCoordinates(Math.min(p.x + AUTOSCROLL_BORDER,
                                vg.getWidth()),
                            Math.min(p.y + AUTOSCROLL_BORDER, vg.getHeight()));
                        vg.getModel().add(e.getToVertex());
                        vg.getModel().add(e);
                    }
                } catch (java.awt.datatransfer.UnsupportedFlavorException ufe) {
                    ufe.printStackTrace();
                } catch (java.io.IOException ioe) {
                    ioe.printStackTrace();
                }
            }

            //ViewGraph does not support remove operation
            return false;
        }

        /**
         * Called during drag if the mouse is moved over the ViewGraph. The true
         * state enables changing the mouse shape to an arrow, if dragged over it.
         * 
         * Can never drop on the source component because dropping the same view on
         * the source vertex again, does not make sense.
         */
        public boolean canImport(JComponent c, DataFlavor[] df) {
            // Dropping onto the component the drag started from is refused.
            if (c == sourceGraph) {
                return false;
            }

            if (hasVertexFlavor(df)) {
                return true;
            } else if (hasEdgeFlavor(df)) {
                return true;
            } else {
                return false;
            }
        }

        private boolean hasVertexFlavor(DataFlavor[] df) {
            for (int i = 0; i < df.length; i++) {
                if (df[i].equals(ViewVertex.DATA_FLAVOR)) {
                    return true;
                }
            }

            return false;
        }

        private boolean hasEdgeFlavor(DataFlavor[] df) {
            for (int i = 0; i < df.length; i++) {
                if (df[i].equals(ViewEdge.DATA_FLAVOR)) {
                    return true;
                }
            }

            return false;
        }
    }
}
