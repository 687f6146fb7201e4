package org.zalsavel.graph.ui;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import org.zalsavel.graph.Edge;
import org.zalsavel.graph.Vertex;
import org.zalsavel.util.Named;
import org.zalsavel.util.ui.AbstractActionPropertyChangeListener;
import org.zalsavel.util.ui.ActionComboBox;
import org.zalsavel.util.ui.ApplicationFrame;
import org.zalsavel.util.ui.HierarchyResourceBundle;
import org.zalsavel.util.ui.OrderedCustomizer;
import org.zalsavel.util.ui.RAbstractAction;

/** Controls the user interface of the graph. Handles events for mouse and key listeners and
    controls the display of popup menus.<p>
    The GraphController allows the editing of the displayed graph (if <code>editable</code>),
    uses the status bar of the application frame to display hints according current mouse behavior
    and allows the scrolling through a modified view of the graph with help of mouse and menus.</p><p>
    It extends a MouseInputAdapter and handles input events of various types from the mouse.</p>

   @see org.zalsavel.util.ui.ApplicationFrame
 */
public class GraphController extends MouseInputAdapter {
    
    /** Resource bundle for internationalisation of the user interface. */
    private ResourceBundle bundle;
    
    /******************************************************************************************
       BEGIN Substructure
     */
    
    /** Possible mouse cursor. */
    protected static final Cursor NORMAL_CURSOR, MOVE_CURSOR, ADD_CURSOR;
    
    /** Static initialisation of the cursors. */
    static {
        NORMAL_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
        MOVE_CURSOR = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        ADD_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    }
    
    /** Possible values for the state of this controller. */
    public static final int STATE_NORMAL = 0;
    /**
     * Add states form the range 1..500. STATE_DND (1000) lies above it, so no add check matches
     * it.
     */
    public static final int STATE_ADD_MIN = 1;
    public static final int STATE_ADD_MAX = 500;
    /**
     * Initial value of state. It differs from every real state, so the first setState always takes
     * effect.
     */
    public static final int STATE_ADD_DEFAULT = -1;
    /**
     * Stays -1 while a kind has only one class. No add state then falls in that range.
     */
    public int STATE_ADD_VERTEX_MIN = -1;
    public int STATE_ADD_VERTEX_MAX = -1;
    public int STATE_ADD_EDGE_MIN = -1;
    public int STATE_ADD_EDGE_MAX = -1;
    public static final int STATE_DND = STATE_ADD_MAX + 500;
    
    /** Value by which size increases/decreases on zooming. */
    public static final float ZOOM_FAKTOR = 0.75f;
    
    /** Minimal needed drag distance before dragging a vertex. */
    protected static final int MINIMUM_DRAG = 3;
    
    /******************************************************************************************
       BEGIN Components
     */
    
    /** The concrete graph component of this application.<br> */
    protected ViewGraph view;
    
    /**
        <code>true</code>, if the mouse is over a shape.<br>
        <code>false</code>, otherwise.
    */
    protected boolean cursorOverShape = false;
    
    /** The state of this controller. To allow that the type of vertices and edges is set at
        creation time, there can be more than just one state value for adding vertices or
        edges. */
    private int state = STATE_ADD_DEFAULT;

    /** Normal state action. */
    private StateNormalAction stateNormalAction;
    
    /** State add actions. Each action enters a state to add vertices or edges of one type. */
    private StateAddAction[] stateAddActions;
    
    /** Drag and drop state action. In this mode no vertices or edges can be selected,
        especially not be dragged. */
    private StateDnDAction stateDnDAction;
    
    /** Grid action for viewing grid in application. */
    private Action gridAction;
    
    /** Find action in application. */
    private Action findAction;
    
    /** Zoom in action, which is 1/0.75f times bigger than before. */
    private Action zoomInAction;
    
    /** Zoom out action, which is 0.75f time bigger than before. */
    private Action zoomOutAction;
    
    /** Trim action, which changes the mapping from direct mapping graph to direct mapping window to
     *  a mapping to have the whole graph always vissible in the window. */
    private TrimAction trimAction;
    
    /** True, if adding must be done more than once. If yes, the state should not be set to normal
        after adding but remain in last state. */
    protected boolean repetitive = true;

    /**
        List of vertices of the graph, which are selected by the user. They are shown in a 
        different color and can be moved easily with drag'n'drop.
        @see org.zalsavel.graph.ui.ViewVertex#isSelected
    */
    protected List selectedVertices;
    
    /** The popup menu, when a vertex or edge is clicked on. */
    protected ObjectPopup objectPopup;
    
    /** The popup menu, when an empty area of the graph is clicked on. */
    protected GraphPopup graphPopup;
    
    /** Toolbar with functional buttons. */
    protected JToolBar graphToolBar;
    
    /** Group with states of controller. */
    protected ButtonGroup stateToolBarButtonGroup;
        
    /******************************************************************************************
       BEGIN Storage
     */
    
    /** Classes of the vertex and edge objects the user can add. Each element must have a matching
        element in the corresponding names array. */
    protected Class[] edgeobjectclasses;
    /**
     * Index i of a class array pairs with index i of its names array, and add states map back to
     * classes by offset.
     */
    protected Class[] vertexobjectclasses;
    
    /** These names are displayed as menu options to add a new object and must match with the
     *  elements of the corresponding classes array. */
    protected String[] vertexobjectnames;
    protected String[] edgeobjectnames;
    
    /** If set to <code>false</code> no objects can be newly created and the view of the graph is 
        only allowed to scroll. */
    private boolean editable = true;

    
    /*
       Allow editing
     */
    
    /** If <code>false</code> there can be no editing. */
    private boolean allowEditing = true;
    
    
    /*
       Drag'n'drop
     */
    
    /** If true, DnDAction is set active. */
    private boolean dndDragEnabled = false;
    
    
    /*
       Dragging
     */
    
    /** True, if vertices are dragged and currently distances shall be checked.<br> */
    private boolean isDragging = false;
    
    /** Source of dragged edge. */
    protected DelegateShape source;
    
    /** Target of dragged edge. */
    protected DelegateShape target;
    
    /** List of the selected vertices which are to be dragged. */
    protected List dragVertices;
    
    /** Point of first click of drag. */
    protected Point dragStart;
    
    /** Bounds of dragged shape at beginning of drag operation. */
    protected Rectangle sourceBounds;
    
    /** Edge added to the model while dragging from source to target. It is removed again,
        if it is not confirmed. */
    protected Edge intermediateEdge;
    
    
    /*
       Selection rectangle
     */
    
    /** The point of first mouse click when having selection rectangle. <br>
        <code>null</code>, if no selection rectangle is active.
    */
    private Point selectStart;
    
    /** The selection rectangle. */
    private Rectangle selectRect;
    
    
    /** 
        The Layouter classes, which should be available in the popup menu.
    */
    private Class[] layouters = null;
    

    public GraphController(ViewGraph view, Class[] vertexobjectclasses, String[] vertexobjectnames,
                           Class[] edgeobjectclasses, String[] edgeobjectnames) {
        this(view, vertexobjectclasses, vertexobjectnames, edgeobjectclasses, edgeobjectnames, true, false);
    }

    /** Main constructor which sets the <code>ViewGraph</code> on which this controller is working
        and the valid classes with menu item names for user selection. */
    public GraphController(ViewGraph view, Class[] vertexobjectclasses, String[] vertexobjectnames,
                           Class[] edgeobjectclasses, String[] edgeobjectnames, boolean editable, boolean dndDragEnabled) {

        selectedVertices = new ArrayList();
        stateToolBarButtonGroup = new ButtonGroup();
        dragVertices = new ArrayList();

        this.view = view;
        this.vertexobjectclasses = vertexobjectclasses;
        this.vertexobjectnames = vertexobjectnames; 
        this.edgeobjectclasses = edgeobjectclasses;
        this.edgeobjectnames = edgeobjectnames;
        this.editable = editable; 

        // Add states are numbered from STATE_ADD_MIN, vertex classes first, then edge classes. A
        // range is assigned only when a kind has more than one class. With a single class, its
        // MIN/MAX fields stay -1 and that class is used in every add state. Example: 3 vertex and
        // 2 edge classes give vertex states 1..3 and edge states 4..5, and n ends at 5.
        int n = STATE_ADD_MIN;
        if (vertexobjectclasses.length > 1) {
            STATE_ADD_VERTEX_MIN = n;
            STATE_ADD_VERTEX_MAX = (n += vertexobjectclasses.length - 1);
            n++;
        }
        if (edgeobjectclasses.length > 1) {
            STATE_ADD_EDGE_MIN = n;
            STATE_ADD_EDGE_MAX = (n += edgeobjectclasses.length - 1);
        }
        // n is the highest add state in use. States above STATE_ADD_MAX fall outside every
        // add-range check, so those classes could not be added. This is only logged and
        // construction continues.
        if (n > STATE_ADD_MAX) {
            Logger.global.severe(
                "GraphController initialising: number of add states (vertex and edge classes) exceeds maximum number of add states!\n" +
                "[" + n + " > " + STATE_ADD_MAX + "]");
        }

        
        /*
           Create states
         */
        
        this.dndDragEnabled = dndDragEnabled;
        // initStateActions reads editable and dndDragEnabled, so both must be assigned before this
        // call.
        initStateActions();
        
        gridAction = new GridAction();
        findAction = new FindAction();
        zoomInAction = new ZoomInAction();
        zoomOutAction = new ZoomOutAction();
        trimAction = new TrimAction();
        
        // state starts at STATE_ADD_DEFAULT (-1), so the same-state check in setState never skips
        // this call, and cursor and drag mode are always set here.
        this.setState(STATE_NORMAL);
        
        view.addKeyListener(new CtrlListener());
    }
    
    /**
     * Created on first use, and synchronized so it is created only once.
     */
    protected synchronized ResourceBundle getResourceBundle() {
        if (bundle == null) {
            bundle = new HierarchyResourceBundle(
                getClass(), 
                GraphController.class);
        }
        return bundle;
    }
    
    /** Returns the resource string for the key.<br>
        @throws java.lang.NullPointerException if <code>key</code> is <code>null</code>.
        @throws java.util.MissingResourceException if resource for the key isn't found.
    */
    protected String getResource(String key) {
        // A null key is rejected explicitly, before the bundle is consulted.
        if (key == null) {
            throw new NullPointerException("Null key");
        }
        return getResourceBundle().getString(key);
    }
    
    /** Creates actions for different add states. */
    private void initStateActions() {
        stateNormalAction = new StateNormalAction();
        if (dndDragEnabled) {
            stateDnDAction = new StateDnDAction();
        }
        
        String obn = objectNames();
        // The add actions must use the same numbering as the ranges built in the constructor. With
        // exactly one vertex name and one edge name, a single action covers both: clicking empty
        // space adds a vertex, and dragging between vertices adds an edge.
        if (this.editable && (vertexobjectnames.length != 0 || edgeobjectnames.length != 0)) {
            if (obn != null) {
                this.stateAddActions = new StateAddAction[] { new StateAddAction(obn, STATE_ADD_MIN) };
            } else if (edgeobjectnames.length == 1) {
                this.stateAddActions = new StateAddAction[vertexobjectnames.length];
                for (int i = 0; i < vertexobjectnames.length; i++) {
                    this.stateAddActions[i] = new StateAddAction(vertexobjectnames[i], STATE_ADD_MIN + i);
                }
            } else if (vertexobjectnames.length == 1) {
                this.stateAddActions = new StateAddAction[edgeobjectnames.length];
                for (int i = 0; i < edgeobjectnames.length; i++) {
                    this.stateAddActions[i] = new StateAddAction(edgeobjectnames[i], STATE_ADD_MIN + i);
                }
            } else {
                this.stateAddActions = new StateAddAction[vertexobjectnames.length + edgeobjectnames.length];
                for (int i = 0; i < vertexobjectnames.length; i++) {
                    this.stateAddActions[i] = new StateAddAction(vertexobjectnames[i], STATE_ADD_MIN + i);
                }
                for (int i = 0; i < edgeobjectnames.length; i++) {
                    this.stateAddActions[vertexobjectnames.length + i] = new StateAddAction(edgeobjectnames[i], STATE_ADD_EDGE_MIN + i);
                }
            }
        } else {
            // The array is empty when not editable or when there is nothing to add, so toolbar and
            // popup show no add entries.
            this.stateAddActions = new StateAddAction[0];
        }
    }

    /*
       Get and set methods.
     */
    
    /** Sets the state of the controller. The creation of vertices and edges is only allowed in
        a state from <code>STATE_ADD_MIN</code> to <code>STATE_ADD_MAX</code>.
    */
    public void setState(int d) {
        // Without a view, state changes are ignored.
        if (view == null) {
            return;
        }
        Logger.global.fine(this.getClass() + ".setState: old state = " + getState() + " new state = " + d);
        if (getState() == d) {
            return;  // nothing to do.
        }
        state = d;
        // Reset so that mouseMoved sets cursor and hint anew for the new state.
        cursorOverShape = false;
        
        if (getState() == STATE_NORMAL) {
            view.setCursor(NORMAL_CURSOR);
        } else if ((getState() >= STATE_ADD_MIN) && (getState() <= STATE_ADD_MAX)) {
            view.setCursor(ADD_CURSOR);
        }
        // The view's drag support stays on only in STATE_DND. mousePressed turns it on for
        // middle-button drags in normal state.
        if (getState() == STATE_DND) {
            view.setDragEnabled(true);
        } else {
            view.setDragEnabled(false);
        }
    }

    /** Returns the state of the controller. */
    protected int getState() {
        return state;
    }
    
    /** Allows or disallows editing of the graph. */
    public void setAllowEditing(boolean shouldAllow) {
        // Actions are toggled only on an actual change and only when editable. Without editing,
        // the add array is empty.
        if (editable && allowEditing != shouldAllow) {
            stateNormalAction.setEnabled(shouldAllow);
            for (int i = 0; i < stateAddActions.length; i++) {
                stateAddActions[i].setEnabled(shouldAllow);
            }
        }
        allowEditing = shouldAllow;
        // Dropping the popup makes getObjectMenu rebuild it, with or without the delete item.
        objectPopup = null; // made again with or without the editing items
    }
    
    /** Returns, if editing is allowed or not. */
    public boolean isAllowEditing() {
        return allowEditing;
    }
    
    /** Returns, if editing is possible at all or not. */
    protected boolean isEditable() {
        return editable;
    }
    
    public void setLayouters(Class[] layouters) {
        this.layouters = layouters;
    }
    
    /******************************************************************************************
       BEGIN Mouse events
     */
    
    /*
       Mouse entered
     */
    public void mouseEntered(MouseEvent event) {
        // Key events reach only the focused component. The view needs focus for CtrlListener to
        // see the Ctrl key.
        view.requestFocusInWindow();
    }
    
    /*
       Mouse click
     */
    public void mouseClicked(MouseEvent event) {
        DelegateShape shape = view.getViewAt(event.getX(), event.getY());
        // The right button or the platform popup trigger opens a menu and returns, so nothing is
        // added.
        if (event.isPopupTrigger() || event.getButton() == MouseEvent.BUTTON3) {
            if (shape == null) {
                showGraphMenu(event.getPoint());
            } else {
                showObjectMenu(event.getPoint(), shape);
            }
            return;
        } else if (event.getButton() == MouseEvent.BUTTON2) {
            if (shape instanceof ViewVertex) {
                showObjectCustomizer(((ViewVertex) shape).getVertex().getObject(), view);
            } else if (shape instanceof ViewEdge) {
                showObjectCustomizer(((ViewEdge) shape).getEdge().getObject(), view);
            }
        } else if (event.isControlDown() && (shape != null) && (shape instanceof ViewVertex)) {
            // A Ctrl-click on a vertex toggles it in and out of the selection list.
            shape.setSelected(!shape.isSelected());
            if (shape.isSelected()) {
                selectedVertices.add(shape);
            } else {
                selectedVertices.remove(shape);
            }
            view.repaint();
        } else {  // Simple click anywhere unselects all selected vertices.
            // Any other click clears the whole selection.
            if (!selectedVertices.isEmpty()) {
                for (int i = 0; i < selectedVertices.size(); i++) {
                    ((DelegateShape) selectedVertices.get(i)).setSelected(false);
                }
                selectedVertices.clear();
                view.repaint();
            }
        }

        // Vertices are only created on empty space. A click on a shape never adds one here.
        if ((shape == null) && editable && allowEditing && (getState() >= STATE_ADD_MIN) && (getState() <= STATE_ADD_MAX)) {
            Object o;
            try {
                // The index getState() - STATE_ADD_MIN is valid because the vertex range starts at
                // STATE_ADD_MIN. With a single vertex class, the range -1..-1 matches no add state
                // and the fallback uses class 0. A state in the edge range reaches the error
                // branch.
                if ((getState() >= STATE_ADD_VERTEX_MIN) && (getState() <= STATE_ADD_VERTEX_MAX)) {
                    o = vertexobjectclasses[getState() - STATE_ADD_MIN].newInstance();
                } else if (STATE_ADD_VERTEX_MIN == -1) {
                    o = vertexobjectclasses[0].newInstance();
                } else {
                    ApplicationFrame.getInstanceFromSubComponent(view)
                        .getStatusBar()
                        .setErrorMessage(getResource("error.addvertex"));
                    return;
                }
                
                // The vertex is created only when the customizer returns 0. showObjectCustomizer
                // returns 2 when there is no parent Frame, in read-only mode, or after an
                // exception.
                if (showObjectCustomizer(o, view) == 0) {
                    Vertex vertex = view.getModel().getGraphFactory().createVertex(o);  
                    int x = event.getX();
                    int y = event.getY();
                    // With the grid on, the click snaps to the nearest grid point. If a shape
                    // already occupies that point, the raw click position is kept.
                    if (view.isGridEnabled()) {
                        Point p = getNextGridPos(event.getPoint());
                        if (view.getViewAt(p.x, p.y) == null) {
                            x = p.x;
                            y = p.y;
                        }
                    }
                    // The view receives the position before the vertex enters the model.
                    view.setEventCoordinates(x, y);
                    view.getModel().add(vertex);
                }
            } catch (Exception e) {
                // Instantiation or index failures are only printed, and the state handling below
                // still runs. The error branch above returns before it.
                e.printStackTrace();
            }
            
            // In repetitive mode the add state stays active, so several objects can be placed in a
            // row.
            if (!repetitive) {
                setState(STATE_NORMAL);
            }
            source = null;
            sourceBounds = null;
        }
    }
    
    /*
       Mouse press
     */
    public void mousePressed(MouseEvent event) {
        // source is recorded in every state. In add states it is the vertex an edge drag starts
        // from. mouseReleased clears it.
        source = view.getViewAt(event.getX(), event.getY());

        if (getState() == STATE_NORMAL) {
            if (source != null) {
                Logger.global.finest("MousePressed found target: " + source);
                ApplicationFrame frame = ApplicationFrame.getInstanceFromSubComponent(view);
                view.setDragEnabled(false);
                // A middle-button press with drag-and-drop enabled is handed to the view's drag
                // support instead of moving vertices.
                if (dndDragEnabled && (event.getButton() == MouseEvent.BUTTON2)) {
                    view.setDragEnabled(true);
                    if (source instanceof ViewVertex) {
                        frame.setStatusMessage(getResource("hint.dndvertex"));
                    } else if (source instanceof ViewEdge){
                        frame.setStatusMessage(getResource("hint.dndedge"));
                    }
                } else if (source instanceof ViewVertex) {
                    dragVertices.clear();
                    // Pressing a selected vertex drags the whole selection. Pressing an unselected
                    // one moves only that vertex, and the selection is kept.
                    if (source.isSelected()) {
                        Iterator i = selectedVertices.iterator();
                        while (i.hasNext()) {
                            dragVertices.add(new DragVertex((ViewVertex) i.next()));
                        }
                    } else {
                        dragVertices.add(new DragVertex((ViewVertex) source));
                    }
                    
                    frame.setStatusMessage(getResource("hint.move"));
                    
                    // dragStart and sourceBounds are the reference points for all deltas in
                    // mouseDragged.
                    dragStart = event.getPoint();
                    sourceBounds = source.getBounds();
                }
            } else {
                // Store first point for selection rectangle.
                selectStart = event.getPoint();
                // A press on empty space starts a zero-size selection rectangle at the press
                // point.
                selectRect = new Rectangle(selectStart);
            }
        }
    }

    public void mouseMoved(MouseEvent event) {
        if (getState() == STATE_NORMAL) {
            view.setDragEnabled(false);
            DelegateShape shape = view.getViewAt(event.getX(), event.getY());
            if ((shape != null) && (shape instanceof ViewVertex)) {
                // cursorOverShape makes cursor and hint change once on entering a vertex, not on
                // every move.
                if (!cursorOverShape) {
                    // With Ctrl held, the move cursor is not set, matching CtrlListener.
                    // cursorOverShape is still set, so releasing Ctrl then shows the move cursor.
                    if (!event.isControlDown()) {
                        view.setCursor(MOVE_CURSOR);
                        ApplicationFrame frame = ApplicationFrame.getInstanceFromSubComponent(view);
                        if (dndDragEnabled) {
                            frame.setStatusMessage(getResource("hint.normaldnd"));
                        } else {
                            frame.setStatusMessage(getResource("hint.normal"));
                        }
                    }
                    cursorOverShape = true;
                }
            } else {
                // While dragging, cursor and hint stay even when the pointer leaves the vertex.
                if (cursorOverShape && !isDragging) {
                    view.setCursor(NORMAL_CURSOR);
                    ApplicationFrame.getInstanceFromSubComponent(view).clearStatusMessage();
                    cursorOverShape = false;
                }
            }        
        } else if ((getState() >= STATE_ADD_MIN) && (getState() <= STATE_ADD_MAX)) {
            DelegateShape shape = view.getViewAt(event.getX(), event.getY());
            ApplicationFrame frame = ApplicationFrame.getInstanceFromSubComponent(view);
            if ((shape != null) && (shape instanceof ViewVertex)) {
                frame.setStatusMessage(getResource("hint.addedge"));
            } else {
                frame.setStatusMessage(getResource("hint.addvertex"));
            }
        } else if (getState() == STATE_DND) {
            DelegateShape shape = view.getViewAt(event.getX(), event.getY());
            ApplicationFrame frame = ApplicationFrame.getInstanceFromSubComponent(view);
            if ((shape != null) && (shape instanceof ViewVertex)) {
                frame.setStatusMessage(getResource("hint.dndvertex"));
            } else if ((shape != null) && (shape instanceof ViewEdge)) {
                frame.setStatusMessage(getResource("hint.dndedge"));
            } else {
                frame.clearStatusMessage();
            }
        }
    }
    
    /*
       Mouse drag
     */
    public void mouseDragged(MouseEvent event) {
        Point point = event.getPoint();

        if (getState() == STATE_NORMAL) {
            // The previous rectangle is drawn again in XOR mode. Drawing the same XOR rectangle
            // twice restores the pixels beneath it, so this erases it. Black against the
            // background here and background against black below give the same XOR result.
            if (selectRect != null) {
                // If we have old selection rectangle, then hide it.
                Graphics g = view.getGraphics();
                // What is the view's background color?
                Color bgColor = view.getBackground();
                // Draw with color which is complementary to background.
                Color newColor = Color.BLACK;
                g.setColor(newColor);
                // Use XOR mode to make the rectangle not hide the objects.
                g.setXORMode(bgColor);
                // Redraw to erase old rectangle.
                g.drawRect(selectRect.x, selectRect.y, selectRect.width, selectRect.height);
            }
        }

        /*
           Adjust scroll-size when mouse position moves out of autoscroll region.
         */
        
        Insets i = view.getAutoscrollInsets();
        // r is the view area without the autoscroll insets. Only a drag outside it scrolls.
        int w = view.getWidth() - (i.left + i.right);
        int h = view.getHeight() - (i.top + i.bottom);
        Rectangle r = new Rectangle(i.left, i.top, w, h);

        if (!r.contains(point)) {
            Point oldPos = ((JViewport) view.getParent()).getViewPosition();
            view.autoscroll(event.getPoint());
            Point newPos = ((JViewport) view.getParent()).getViewPosition();

            // The view moved under the pointer, so the point is shifted by the scroll distance to
            // stay under it. Example: the view position goes from (0,0) to (20,0), and x 300
            // becomes 320.
            if (!oldPos.equals(newPos)) {
                point.x += newPos.x - oldPos.x;
                point.y += newPos.y - oldPos.y;
            }
        }
        
        /*
         * Dragging vertices or draw selection rectangle.
         * Snapping to grid or limit to horizontal/vertical dragging.
         */
        
        if (getState() == STATE_NORMAL) {
            // dragVertices is filled only by a press on a vertex in normal state.
            if ((dragVertices != null) && !dragVertices.isEmpty()) {
                // dx and dy are totals since the press, not per event. DragVertex adds them to the
                // positions recorded at the press.
                int dx = point.x - dragStart.x;
                int dy = point.y - dragStart.y;

                // The pointer must move more than MINIMUM_DRAG (3 px) on one axis before vertices
                // move, so a plain click does not shift them. Once isDragging is set, small deltas
                // move them too.
                if (isDragging || (Math.abs(dx) > MINIMUM_DRAG) || (Math.abs(dy) > MINIMUM_DRAG)) {
                    isDragging = true;
                    
                    // With the grid on, the delta places the centre of the pressed shape on the
                    // nearest grid point. Example: bounds x 95 and width 20 with a snapped x of
                    // 120 give dx = 120 - 10 - 95 = 15. Other dragged vertices move by the same
                    // delta and are not snapped themselves.
                    if (view.isGridEnabled()) {
                        point = getNextGridPos(point);
                        dx = (point.x - (sourceBounds.width / 2)) - sourceBounds.x;
                        dy = (point.y - (sourceBounds.height / 2)) - sourceBounds.y;
                    }

                    // Shift keeps only the axis with the larger delta. On a tie, the vertical part
                    // is dropped.
                    if (event.isShiftDown()) {
                        if (Math.abs(dy) > Math.abs(dx)) {
                            dx = 0;
                        } else {
                            dy = 0;
                        }
                    }
                    
                    // Deltas are in pixels and are converted with the current view size. Elsewhere
                    // in this class, vertex coordinates are compared with fractions of the view
                    // size.
                    Rectangle bounds = new Rectangle(view.getSize());
                    Iterator it = dragVertices.iterator();
                    while (it.hasNext()) {
                        DragVertex dv = (DragVertex) it.next();
                        dv.translate(XYConverter.relX(dx, bounds), XYConverter.relY(dy, bounds));
                    }
                    view.repaint();
                }
            } else if (selectRect != null) {
                Graphics g = view.getGraphics();
                Color oldColor = g.getColor();
                // What is the view's background color?
                Color bgColor = view.getBackground();
                // Draw with color which is complementary to background.
                Color newColor = Color.BLACK;
                // The rectangle is rebuilt from selectStart on each event, so dragging back toward
                // the start shrinks it. Rectangle.add extends it to the point in any direction.
                selectRect = new Rectangle(selectStart);
                selectRect.add(point);
                g.setColor(bgColor);
                // Use XOR mode to make the rectangle not hide the objects.
                g.setXORMode(newColor);
                // Draw the new rectangle.
                g.drawRect(selectRect.x, selectRect.y, selectRect.width, selectRect.height);
                // Reset color.
                g.setColor(oldColor);
            }
        } else if ((getState() >= STATE_ADD_MIN) && (getState() <= STATE_ADD_MAX)) {
            // In add states, dragging from a vertex onto another vertex shows a tentative edge.
            DelegateShape shape = view.getViewAt(event.getX(), event.getY());
            
            // Leaving the current target, or moving onto anything but a vertex, removes the
            // tentative edge from the model.
            if ((shape == null) || !(shape instanceof ViewVertex) || (shape != target)) {
                target = null;
                if (intermediateEdge != null) {
                    view.getModel().remove(intermediateEdge);
                    intermediateEdge = null;
                    view.repaint();
                }
            }

            // A tentative edge is created only on entering a vertex other than the current target,
            // so moving within one vertex does not recreate it. The source vertex itself also
            // qualifies.
            if ((source instanceof ViewVertex) && (shape != null) && (shape instanceof ViewVertex) && (shape != target)) {
                target = (ViewVertex) shape;
                
                Vertex from = ((ViewVertex) source).getVertex();
                Vertex to = ((ViewVertex) target).getVertex();
                
                intermediateEdge = view.getModel().getGraphFactory().createEdge(from, to);
                // A null object means the current state cannot add edges. The edge is then dropped
                // before entering the model.
                Object o = getIntermediateEdgeObject(intermediateEdge);
                if (o != null) {
                    intermediateEdge.setObject(o);
                    if (!view.getModel().add(intermediateEdge)) {
                        // The model did not accept the edge.
                        intermediateEdge = null;
                    } else {
                        view.repaint();
                    }
                } else {
                    intermediateEdge = null;
                }
            }
        }
    }

    /*
       Mouse release
     */
    public void mouseReleased(MouseEvent event) {
        ApplicationFrame frame = ApplicationFrame.getInstanceFromSubComponent(view);
        // The status is cleared first, and the branches below set a hint again where needed.
        frame.clearStatusMessage();
        if (getState() == STATE_NORMAL) {  
            // Dragging vertices.
            if (dndDragEnabled && (event.getButton() == MouseEvent.BUTTON2)) {
                view.setDragEnabled(false);
            } else {
                // Only the release point is checked against the view bounds, not the bounds of the
                // moved vertices.
                if ((dragVertices != null) && !dragVertices.isEmpty()) {
                    /*
                    * Check, if we move the vertex outside the view. 
                    * In that case we revert all moves.
                    */
                    if ((event.getX() < 0) || (event.getX() > view.getWidth()) || (event.getY() < 0) || (event.getY() > view.getHeight())) {
                        Iterator i = dragVertices.iterator();
                        while (i.hasNext()) {
                            ((DragVertex) i.next()).reset();
                        }
                        view.repaint();
                    }
                    if (dndDragEnabled) {
                        frame.setStatusMessage(getResource("hint.normaldnd"));
                    } else {
                        frame.setStatusMessage(getResource("hint.normal"));
                    }
                } else if (selectRect != null) {
                    // Only visible vertices whose whole bounds lie inside the rectangle get
                    // selected. Vertices that are already selected are skipped, so the list gets
                    // no duplicates and the earlier selection is kept.
                    DelegateShape[] shapes = view.getViews();
                    for(int i = 0; i < shapes.length; i++) {
                        if (shapes[i].isVisible() && (shapes[i] instanceof ViewVertex)) {
                            ViewVertex vee = (ViewVertex) shapes[i];
                            Shape shape = vee.getShape();
                            if (!vee.isSelected() && selectRect.contains(shape.getBounds())) {
                                selectedVertices.add(vee);
                                vee.setSelected(true);
                            }
                        }
                    }
                    view.repaint();
                }
            }
        } else if (editable && allowEditing && (getState() >= STATE_ADD_MIN) && (getState() <= STATE_ADD_MAX)) {
            // Adding vertices/edges.
            if ((source != null) && (source instanceof ViewVertex) &&
                (target != null) && (target instanceof ViewVertex) &&
                (intermediateEdge != null)) {

                // A nonzero result removes the tentative edge. The default fillEdgeObject returns
                // 0 and keeps it.
                if (fillEdgeObject(intermediateEdge, view) != 0) {
                    // Something went wrong for setting the edgeobject.
                    view.getModel().remove(intermediateEdge);
                    intermediateEdge = null;
                }
                frame.setStatusMessage(getResource("hint.addedge"));
                if (!repetitive) {
                    setState(STATE_NORMAL);
                }
            } else {
                frame.setStatusMessage(getResource("hint.addvertex"));
            }
        }

        // All gesture state is reset on every release. intermediateEdge is only forgotten here,
        // not removed, so a confirmed edge stays in the model.
        source = null;
        target = null;
        dragVertices.clear();
        dragStart = null;
        sourceBounds = null;
        isDragging = false;
        intermediateEdge = null;
        selectStart = null;
        selectRect = null;
    }
    
    public void mouseExited(MouseEvent event) {
        ApplicationFrame.getInstanceFromSubComponent(view).clearStatusMessage();
    }

    /* Returns the nearest point of the grid to the given point.
       @param p A point in the current grid area.
       @return The point with x and y rounded to the next multiple of the grid size.
    */
    private Point getNextGridPos(Point p) {
        // Each coordinate is rounded to the nearest multiple of the grid size, with halves
        // rounding up. Example: with size 20, x 29 gives 20, x 30 gives 40, and x 31 gives 40.
        int d = view.getGridSize();
        Point pp = new Point();
        pp.x = (int) ((Math.round(p.x / (double) d)) * d);
        pp.y = (int) ((Math.round(p.y / (double) d)) * d);
        return pp;
    }

    /* Creates the object for a new edge according to the current add state.
        @param e The edge, which is about to be added.
        @return The new edge object, or <code>null</code>, if the current state doesn't allow adding edges.
     */
    protected Object getIntermediateEdgeObject(Edge e) {
        Object o = null;
        try {
            // Edge states are indexed from STATE_ADD_EDGE_MIN. With a single edge class, the range
            // is -1..-1 and class 0 is used. In a vertex state with several edge classes, the
            // result is null and an error message is shown.
            if ((getState() >= STATE_ADD_EDGE_MIN) && (getState() <= STATE_ADD_EDGE_MAX)) {
                o = edgeobjectclasses[getState() - STATE_ADD_EDGE_MIN].newInstance();
            } else if (STATE_ADD_EDGE_MIN == -1) {
                o = edgeobjectclasses[0].newInstance();
            } else {
                ApplicationFrame.getInstanceFromSubComponent(view)
                    .getStatusBar()
                    .setErrorMessage(getResource("error.addedge"));
            }	
        } catch (InstantiationException ie) {
            ie.printStackTrace();
        } catch (IllegalAccessException iae) {
            iae.printStackTrace();
        }

        return o;
    }

    /**
     * Hook called when an edge drag ends. A nonzero result makes mouseReleased remove the new
     * edge. This default keeps every edge.
     */
    protected int fillEdgeObject(Edge e, ViewGraph p) {
        return 0;
    }

    /** Updates the values of the object o with a new customized property sheet. */
    protected int showObjectCustomizer(Object o, ViewGraph g) {
        // 2 means no confirmed result: no parent Frame, read-only mode, or an exception from the
        // customizer. Callers treat only 0 as confirmed.
        int i = 2;

        Frame parentFrame = (Frame) SwingUtilities.getAncestorOfClass(
            Frame.class, g);
        if (parentFrame == null) {
            return i;
        }

        try {
            if (isAllowEditing()) {
                i = OrderedCustomizer.showCustomizer(parentFrame, o, "Properties", 2, null, null, null);
            } else {
                OrderedCustomizer.showReadOnlyCustomizer(parentFrame, o, "Properties", null, null, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        parentFrame.repaint();
        return i;
    }
    
    /** Shows object menu. */
    protected void showObjectMenu(Point point, DelegateShape shape) {
        // setObject throws for anything other than a vertex or an edge view.
        getObjectMenu().setObject(shape);
        getObjectMenu().show(view, point.x, point.y);
    }

    /** Returns the objectPopup. */
    protected ObjectPopup getObjectMenu() {
        // Built lazily and rebuilt after setAllowEditing clears it.
        if (objectPopup == null) {
            objectPopup = createObjectMenu();
        }
        
        return objectPopup;
    }
    
    /** Creates ObjectPopup. */
    protected ObjectPopup createObjectMenu() {
        return new ObjectPopup();
    }
    
    /** Shows graph menu. */
    protected void showGraphMenu(Point point) {
        JPopupMenu popup = getGraphMenu();
        // The click position is stored so the insert actions work where the menu was opened.
        if (popup instanceof GraphPopup) {
            ((GraphPopup) popup).setPosition(point.x, point.y);
        }
        popup.show(view, point.x, point.y);
    }

    /** Return graphpopup. */
    protected final JPopupMenu getGraphMenu() {
        // Built once. Layouters set later do not reach an existing popup.
        if (graphPopup == null) {
            graphPopup = createGraphMenu();
        }
        
        return graphPopup;
    }
    
    /** Creates GraphPopup. */
    protected GraphPopup createGraphMenu() {
        return new GraphPopup();
    }
    
    /** Returns the names of the objects that this controller and its graph contains.
     *  Returns <code>null</code>, unless there is exactly one vertex name and one edge name. */
    protected String objectNames()  {
        // Only the one-vertex-and-one-edge case gets a combined name, and initStateActions then
        // creates a single add action.
        if (edgeobjectnames.length != 1 || vertexobjectnames.length != 1) {
            return null;
        }

        // Example: "Node" and "Link" give "Node/Link". An empty name is left out along with the
        // slash. If both are empty, the "name.object" resource is used.
        String obn = "";
        if (vertexobjectnames[0].length() != 0) {
            obn += vertexobjectnames[0];
            if (edgeobjectnames[0].length() != 0) {
                obn += "/";
            }
        }
        if (edgeobjectnames[0].length() != 0) {
           obn += edgeobjectnames[0];
        }
        if (obn.length() == 0) {
            obn = getResource("name.object");
        }
        
        return obn;
    }

    /** Returns the standard toolbar. */
    public final JToolBar getToolBar() {
        if (graphToolBar == null) {
            graphToolBar = createToolBar();
        }
        return graphToolBar;
    }
        
    /** Creates JToolBar.<br>
     *  The default doesn't create a "standard" look toolbar, but tries to change toolbar interior
     *  beaviour according current selected states.
     */
    protected JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        
        toolBar.setFloatable(false);
        toolBar.setRollover(true);
        
        toolBar.addHierarchyListener(new ApplicationFrame.ActionContainerBinder());

        // With at most one add action, the states are toggle buttons in a ButtonGroup. With more,
        // all states share one combo box.
        if (stateAddActions.length <= 1) {
            if (editable || dndDragEnabled) {
                JToggleButton normalButton = new JToggleButton(stateNormalAction);
                normalButton.setText(null);
                if (getState() == STATE_NORMAL) {
                    normalButton.setSelected(true);
                }
                stateNormalAction.addPropertyChangeListener(new SelectionPropertyChangeListener(normalButton, stateNormalAction));
                toolBar.add(normalButton);
                stateToolBarButtonGroup.add(normalButton);
            }
            if (dndDragEnabled) {
                JToggleButton dndButton = new JToggleButton(stateDnDAction);
                dndButton.setText(null);
                if (getState() == STATE_DND) {
                    dndButton.setSelected(true);
                }
                stateDnDAction.addPropertyChangeListener(new SelectionPropertyChangeListener(dndButton, stateDnDAction));
                toolBar.add(dndButton);
                stateToolBarButtonGroup.add(dndButton);
            }
            if (editable) {
                if (stateAddActions.length == 1) {
                    JToggleButton addButton = new JToggleButton(stateAddActions[0]);
                    addButton.setText(null);
                    // Keep the button's selection in sync with the action.
                    stateAddActions[0].addPropertyChangeListener(new SelectionPropertyChangeListener(addButton, stateAddActions[0]));
                    toolBar.add(addButton);
                    stateToolBarButtonGroup.add(addButton);
                }
            }
        } else if (stateAddActions.length > 1) {
            ActionComboBox comboBox = new ActionComboBox();
            if (editable || dndDragEnabled) {
                stateNormalAction.addPropertyChangeListener(new SelectionPropertyChangeListener(comboBox, stateNormalAction));
                if (getState() == STATE_NORMAL) {
                    comboBox.setSelectedItem(stateNormalAction);
                }
                comboBox.addItem(stateNormalAction);
            }
            if (dndDragEnabled) {
                stateDnDAction.addPropertyChangeListener(new SelectionPropertyChangeListener(comboBox, stateDnDAction));
                if (getState() == STATE_DND) {
                    comboBox.setSelectedItem(stateDnDAction);
                }
                comboBox.addItem(stateDnDAction);
            }
            if (editable) {
                // The combo entries are normal, then drag-and-drop if enabled, then the add
                // actions in state order. Example: with drag-and-drop enabled, state 3 selects
                // index 3 - 1 + 2 = 4.
                for (int i = 0; i < stateAddActions.length; i++) {
                    stateAddActions[i].addPropertyChangeListener(new SelectionPropertyChangeListener(comboBox, stateAddActions[i]));
                    comboBox.addItem(stateAddActions[i]);
                }
                // entries: normal, drag-and-drop if enabled, the add states
                comboBox.setSelectedIndex(getState() == STATE_DND ? 1 : getState() == STATE_NORMAL ? 0 : getState() - STATE_ADD_MIN + (dndDragEnabled ? 2 : 1));
            }
            toolBar.add(comboBox);
        }
        if (editable || dndDragEnabled) {
            toolBar.addSeparator();
        }

        // Grid (button)
        JToggleButton gridButton = new JToggleButton(gridAction);
        gridButton.setText(null);
        // The button starts in the view's current grid state, and gridAction keeps it in sync.
        gridButton.setSelected(view.isGridEnabled());
        gridAction.addPropertyChangeListener(new SelectionPropertyChangeListener(gridButton, gridAction));
        toolBar.add(gridButton);

        toolBar.addSeparator();
        toolBar.add(findAction);

        toolBar.addSeparator();
        toolBar.add(zoomInAction);
        toolBar.add(zoomOutAction);
        toolBar.add(trimAction);

        return toolBar;
    }

    /******************************************************************************************
       BEGIN Actions
     */
    
    private class GridAction extends RAbstractAction {
        public GridAction() {
            initFromResourceBundle(getResourceBundle(), "menu.graph.grid");
            setSmallIcon("Grid16.gif");
            setLargeIcon("Grid24.gif");
        }
        
        public void setSelected(boolean shouldSelect) {
            // The old value is always the opposite of the new one, so the change is never
            // suppressed as unchanged. Every bound button and menu item receives it.
            firePropertyChange("selected", !shouldSelect, shouldSelect);
        }
        
        public void actionPerformed(ActionEvent event) {
            // This fires with the state the grid is about to get, before the view is toggled.
            setSelected(!view.isGridEnabled());
            view.setGridEnabled(!view.isGridEnabled());
        }
    }
    
    private class FindAction extends RAbstractAction {
        public FindAction() {
            initFromResourceBundle(getResourceBundle(), "menu.graph.search");
            setSmallIcon("Find16.gif");
            setLargeIcon("Find24.gif");
        }
        
        public void actionPerformed(ActionEvent event) {
            Frame parent = (Frame) SwingUtilities.getAncestorOfClass(
                Frame.class, view);
            
            String text = JOptionPane.showInputDialog(
                parent,
                getResource("question.search.text"));
            // A cancelled dialog returns null. Both null and empty input do nothing.
            if ((text == null) || "".equals(text)) {
                return;
            }

            boolean found = false;
            Iterator i = view.getModel().getVertices().iterator();
            while (i.hasNext()) {
                Vertex vertex = (Vertex) i.next();
                // A vertex matches by the name of a Named object or by its toString, ignoring
                // case. Every match is selected and scrolled to, so with several matches the last
                // one ends visible.
                if ((vertex.getObject() instanceof Named) && text.equalsIgnoreCase(((Named) vertex.getObject()).getName()) 
                    || text.equalsIgnoreCase(vertex.toString())) {
                    found = true;
                    DelegateShape shape = view.getView(vertex);
                    shape.setSelected(true);
                    if (!selectedVertices.contains(shape)) selectedVertices.add(shape);
                    JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(
                        JScrollPane.class, view);
                    if (sp != null) {
                        sp.getViewport().scrollRectToVisible(shape.getBounds());
                        sp.repaint();
                    }
                } else {
                    // Not a searched vertex. Deselect, just in case, previously selected.
                    view.getView(vertex).setSelected(false);
                    // Non-matches are deselected, so afterwards the selection holds only the found
                    // vertices.
                    selectedVertices.remove(view.getView(vertex));
                }
            }

            if (!found) {
                JOptionPane.showMessageDialog(
                    parent,
                    getResource("question.search.notfound") + " " + text);
            }
        }
    }

    private class ZoomInAction extends RAbstractAction {
        public ZoomInAction() {
            initFromResourceBundle(getResourceBundle(), "menu.graph.zoomin");
            setSmallIcon("ZoomIn16.gif");
            setLargeIcon("ZoomIn24.gif");
        }
        
        public void actionPerformed(ActionEvent event) {
            // Dividing by 0.75 enlarges the view by a third, for example 600 to 800. The casts
            // truncate, so zooming in and out repeatedly can lose pixels: 601 becomes 801 and then
            // 600.
            view.setSize((int) (view.getWidth() / ZOOM_FAKTOR), (int) (view.getHeight() / ZOOM_FAKTOR));
            if (!zoomOutAction.isEnabled()) {
                // Zoom out is disabled once the view fits the window. Enlarging the view makes it
                // usable again.
                zoomOutAction.setEnabled(true);
            }
        }
    }
    
    private class ZoomOutAction extends RAbstractAction {
        public ZoomOutAction() {
            initFromResourceBundle(getResourceBundle(), "menu.graph.zoomout");
            setSmallIcon("ZoomOut16.gif");
            setLargeIcon("ZoomOut24.gif");
        }
        
        public void actionPerformed(ActionEvent event) {
            int width = (int) (view.getWidth() * ZOOM_FAKTOR);
            int height = (int) (view.getHeight() * ZOOM_FAKTOR);
            
            view.setSize(width, height);
            
            // Disable zoom out, once the view fits into the visible area.
            Rectangle visRect = view.getVisibleRect();
            if ((width <= visRect.width) && (height <= visRect.height)) {
                setEnabled(false);
            }
        }
    }
    
    private class TrimAction extends RAbstractAction {
        public TrimAction() {
            initFromResourceBundle(getResourceBundle(), "menu.graph.trim");
            setSmallIcon("Trim16.gif");
            setLargeIcon("Trim24.gif");
        }
        
        public void actionPerformed(ActionEvent event) {
            
            double width = view.getWidth();
            double height = view.getHeight();
            
            // The extremes start at the opposite view edges, so any vertex inside the view moves
            // them.
            double maxx = 0;
            double minx = view.getWidth();
            double maxy = 0;
            double miny = view.getHeight();
            Logger.global.fine(
                "widht is " + width +
                "height is " + height +
                " \nmaxx = " + maxx +
                " minx = " + minx + 
                " maxy = " + maxy +
                " miny = " + miny
                );
            
            Collection vertices = view.getModel().getVertices();
            Iterator i = vertices.iterator();
            while (i.hasNext()) {
                ViewVertex sa = (ViewVertex) view.getView(i.next());
                Rectangle rect = sa.getBounds();
                Logger.global.fine("Vertex-Rectangle is " + rect);
                
                // Each vertex's bounds are widened by 10 px on every side before updating the box.
                if (rect.getX() + rect.getWidth() + 10 > maxx) {
                    maxx = rect.getX() + rect.getWidth() + 10;
                }
                if (rect.getX() - 10 < minx) {
                    minx = rect.getX() - 10;
                }
                
                if (rect.getY() + rect.getHeight() + 10 > maxy) {
                    maxy = rect.getY() + rect.getHeight() + 10;
                }
                if (rect.getY() - 10 < miny) {
                    miny = rect.getY() - 10;
                }
                Logger.global.fine(
                    "maxx = " + maxx +
                    " minx = " + minx + 
                    " maxy = " + maxy +
                    " miny = " + miny
                    );
            }
            
            // Together, factor and delta give x' = (x * width - minx) / (maxx - minx), which maps
            // the padded bounding box onto 0..1. Example: width 1000 and box 190..410 map a vertex
            // at 0.3 (300 px) to 110 / 220 = 0.5.
            double factorx = 1 / (maxx - minx);
            double deltax = -minx * factorx;
            double factory = 1 / (maxy - miny);
            double deltay = -miny * factory;

            i = vertices.iterator();
            while (i.hasNext()) {
                ViewVertex sa = (ViewVertex) view.getView(i.next());
                double x = factorx * sa.getX() * width + deltax;
                double y = factory * sa.getY() * height + deltay;
                
                sa.setX(x);
                sa.setY(y);
                Logger.global.fine("Scaling to " + sa.getX() + ", " + sa.getY());
            }
            
            Container sp = SwingUtilities.getAncestorOfClass(
                JScrollPane.class, view);
            if (sp != null) {
                JScrollPane scrollPane = (JScrollPane) sp;
                Insets insets = scrollPane.getInsets();
                // The view is then sized to the scroll pane's inner area minus one pixel in each
                // direction.
                view.setSize(scrollPane.getWidth() - (insets.left + insets.right + 1), 
                             scrollPane.getHeight() - (insets.top + insets.bottom + 1));
            }
        }
    }
    
    private class StateNormalAction extends RAbstractAction {    
        public StateNormalAction() {
            initFromResourceBundle(getResourceBundle(), "menu.graph.mode.normal");
            setSmallIcon("Normal16.gif");
            setLargeIcon("Normal24.gif");
        }
        
        public void setSelected(boolean shouldSelect) {
            firePropertyChange("selected", !shouldSelect, shouldSelect);
        }
        
        public void actionPerformed(ActionEvent event) {
            // setSelected fires "selected", which the SelectionPropertyChangeListeners use to
            // select this action's button, combo entry or menu item.
            setSelected(true);
            setState(STATE_NORMAL);
        }
    }
    
    private class StateDnDAction extends RAbstractAction {    
        public StateDnDAction() {
            initFromResourceBundle(getResourceBundle(), "menu.graph.mode.dnd");
            setSmallIcon("DnD16.gif");
            setLargeIcon("DnD24.gif");
        }
        
        public void setSelected(boolean shouldSelect) {
            firePropertyChange("selected", !shouldSelect, shouldSelect);
        }
        
        public void actionPerformed(ActionEvent event) {
            setSelected(true);
            setState(STATE_DND);
        }
    }
    
    private class StateAddAction extends RAbstractAction { 
        /** The add state, which this action enters. */
        private int addState;
        
        /**
         * Returns an action for a menu entry. The menu entry sets the controller into an add state.
         * @param name Name of the objects to add, shown in the menu entry.
         * @param addState The add state, which the action enters.
         */
        public StateAddAction(String name, int addState) {
            // The object name is appended with a leading space to the "menu.graph.mode.add" text.
            initFromResourceBundle(getResourceBundle(), "menu.graph.mode.add", " " + name);
            setSmallIcon("Add16.gif");
            setLargeIcon("Add24.gif");
            this.addState = addState;
        }
        
        public void setSelected(boolean shouldSelect) {
            firePropertyChange("selected", !shouldSelect, shouldSelect);
        }
        
        public void actionPerformed(ActionEvent e) {
            setSelected(true);
            setState(addState);
        }
    }
        
    /*
       Property change listener classes
     */
    
    protected static class SelectionPropertyChangeListener extends AbstractActionPropertyChangeListener {
        
        public SelectionPropertyChangeListener(JComponent target, Action action) {
            super(target, action);
        }
        
        public void propertyChange(PropertyChangeEvent e) {
            JComponent target = getTarget();
            if (target == null) {
                // if the target has been garbage collected, remove the listener
                ((Action) e.getSource()).removePropertyChangeListener(this);
            } else { 
                if ("selected".equals(e.getPropertyName())) {
                    // A combo box selects the action that fired. A button takes the Boolean new
                    // value, and other values are ignored.
                    if (target instanceof JComboBox) {
                        ((JComboBox) target).setSelectedItem(e.getSource());
                    } else if (target instanceof AbstractButton) {
                        Object newSelected = e.getNewValue();
                        if (newSelected instanceof Boolean) {
                            boolean s = ((Boolean) newSelected).booleanValue();
                            ((AbstractButton) target).setSelected(s);
                        }
                    }
                }
            } 
        }
    }
    
    /******************************************************************************************
       BEGIN Popups
     */

    /** Popup, that is shown, when the user clicks on an element of the graph (vertex or edge).
        It has items and ways of interaction, that rely on context-sensitive clicks.<br>
        @see org.zalsavel.graph.ui.GraphController.GraphPopup
     */
    protected class ObjectPopup extends JPopupMenu {
        
        /** The stored object, onto which the mouse was clicked.<br> */
        Object o;
        
        /** Vertex or Edge. */
        ViewVertex vertex;
        ViewEdge edge;

        public ObjectPopup() {        
            super();
            JMenuItem menuItem;
            
            // Object customizer.
            menuItem = new JMenuItem(getResource("menu.object.objectproperties"));
            menuItem.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showObjectCustomizer(o, view);
                }
            });
            add(menuItem);

            // Editing actions, only if editing is allowed.
            if (editable && allowEditing) {
                // The editing flags are read only at construction.
                addSeparator();
                
                // Delete menuItem.
                menuItem = new JMenuItem(getResource("menu.object.delete"));
                menuItem.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        Logger.global.finest("Trying to remove " + o + ",\n vertex is " + vertex + " edge is " + edge);
                        boolean r = false;
                        if (vertex != null) {
                            Logger.global.finest("removing vertex" + ", parent is " + view);
                            r = view.getModel().remove(vertex.getVertex());
                            Logger.global.finest("" + r);
                            view.repaint();
                            return;  // The object is now not part of our display. So don't do anything else.
                        } 
                        if (edge != null) {
                            Logger.global.finest("removing edge.");
                            r = view.getModel().remove(edge.getEdge()); 
                            Logger.global.finest("" + r);
                            view.repaint();
                            return;  // The object is now not part of our display. So don't do anything else.
                        }
                        Logger.global.finest("Not removing.");
                    }
                });
                add(menuItem); 
            }
        }

        /* Sets the clicked vertex or edge as the base of the menu. */
        public void setObject(Object so) {
            // Afterwards exactly one of vertex and edge is non-null, and o is the model object the
            // customizer item shows.
            if (so instanceof ViewVertex) {
                vertex = (ViewVertex) so;
                edge = null;
                o = vertex.getVertex().getObject();
            } else if (so instanceof ViewEdge) {
                vertex = null;
                edge = (ViewEdge) so;
                o = edge.getEdge().getObject();
            } else {
                // A null argument throws NullPointerException from getClass instead.
                throw new IllegalArgumentException("Objecct not of expected type ViewVertex or ViewEdge but of type " + so.getClass());
            }
        }
        
        public Object getObject() {
            return o;
        }
        
        public DelegateShape getViewObject() {
            return (vertex == null ? (DelegateShape) edge : (DelegateShape) vertex);
        }
    }
    
    /** Popup, that is shown, when the user clicks on an area not occupied by an element of the graph.
        @see org.zalsavel.graph.ui.GraphController.ObjectPopup
     */
    protected class GraphPopup extends JPopupMenu {
        private ButtonGroup stateMenuButtonGroup;
        
        private int x;
        private int y;
        
        public GraphPopup() {
            super();
            
            x = 0;
            y = 0;
            stateMenuButtonGroup = new ButtonGroup();
            
            this.addHierarchyListener(new ApplicationFrame.ActionContainerBinder());

            initStateMenuItems();
            addSeparator();
         
            
            /*
               Grid
             */

            JMenuItem gridMenuItem = new JCheckBoxMenuItem(gridAction);
            gridMenuItem.setSelected(view.isGridEnabled());
            gridAction.addPropertyChangeListener(new SelectionPropertyChangeListener(gridMenuItem, gridAction));
            add(gridMenuItem);

            add(new GridSizeAction());

            
            /*
               Search
             */

            addSeparator();
            add(findAction);


            /*
               Zoom
             */

            addSeparator();
            add(zoomInAction);
            add(zoomOutAction);
            add(trimAction);

            add(new SetSizeAction(SetSizeAction.WIDTH));
            add(new SetSizeAction(SetSizeAction.HEIGHT));

            
            /*
               Insert rows and columns
             */
            
            addSeparator();
            JMenu insertMenu = new JMenu(getResource("menu.graph.insert"));
            insertMenu.add(new InsertSpaceAction(InsertSpaceAction.HORIZONTAL));
            insertMenu.add(new InsertSpaceAction(InsertSpaceAction.VERTICAL));
            add(insertMenu);
            
            /*
               Layouter-types
             */
            
            addSeparator();
            add(new LayouterMenu(view, layouters));
        }
        
        private void initStateMenuItems() {
            JMenuItem stateNormalMenuItem = null;
            if (editable || dndDragEnabled) {
                stateNormalMenuItem = new JRadioButtonMenuItem(stateNormalAction);
                if (getState() == STATE_NORMAL) {
                    stateNormalMenuItem.setSelected(true);
                }
                stateNormalAction.addPropertyChangeListener(new SelectionPropertyChangeListener(
                    stateNormalMenuItem, stateNormalAction));
                add(stateNormalMenuItem);
                stateMenuButtonGroup.add(stateNormalMenuItem);
            }
            if (dndDragEnabled) {
                JMenuItem stateDnDMenuItem = new JRadioButtonMenuItem(stateDnDAction);
                if (getState() == STATE_DND) {
                    stateDnDMenuItem.setSelected(true);
                }
                stateDnDAction.addPropertyChangeListener(new SelectionPropertyChangeListener(stateDnDMenuItem, stateDnDAction));
                add(stateDnDMenuItem);
                stateMenuButtonGroup.add(stateDnDMenuItem);
            }
            if (editable) {
                JRadioButtonMenuItem[] checkBoxes = new JRadioButtonMenuItem[stateAddActions.length];
                for (int i = 0; i < stateAddActions.length; i++) {
                    checkBoxes[i] = new JRadioButtonMenuItem(stateAddActions[i]);
                    stateAddActions[i].addPropertyChangeListener(new SelectionPropertyChangeListener(checkBoxes[i], stateAddActions[i]));
                    add(checkBoxes[i]);
                    stateMenuButtonGroup.add(checkBoxes[i]);
                }
                // The index state - STATE_ADD_MIN is valid because initStateActions numbers the
                // add actions consecutively from STATE_ADD_MIN.
                if ((getState() >= STATE_ADD_MIN) && (getState() <= STATE_ADD_MAX)) {
                    // Select the item of the current add state.
                    checkBoxes[getState() - STATE_ADD_MIN].setSelected(true);
                }
            }
        }

        /** Returns ButtonGroup with selectable menu items which alternately control the state of this menu. */
        public ButtonGroup getStateMenuButtonGroup() {
            return stateMenuButtonGroup;
        }
        
        /**
         * Sets x and y coordinates where this popup is shown.
         * This method is called each time before popup is shown.
         * @param x X coordinate of mouse click.
         * @param y Y coordinate of mouse click.
         */
        private void setPosition(int x, int y) {
            // InsertSpaceAction reads these values, and showGraphMenu sets them before every show.
            this.x = x;
            this.y = y;
        }
        
        /* Inner classes. */
        
        /**
         * Action to insert free space at the position of the popup. The vertices before the
         * position are compressed, the vertices behind it are compressed and moved behind the gap.
         */
        private class InsertSpaceAction extends RAbstractAction {

            public static final int HORIZONTAL = 0;  // insert row above y-coordinate of preceeding klick
            public static final int VERTICAL = 1;    // insert column right from x-coordinate of preceeding klick

            int where;

            public InsertSpaceAction(int dialogFlag) {
                where = dialogFlag;
                if (where == HORIZONTAL) {
                    initFromResourceBundle(getResourceBundle(), "menu.graph.insert.horizontal");
                    setSmallIcon("RowInsertAfter16.gif");
                    setLargeIcon("RowInsertAfter24.gif");
                } else {
                    initFromResourceBundle(getResourceBundle(), "menu.graph.insert.vertical");
                    setSmallIcon("ColumnInsertAfter16.gif");
                    setLargeIcon("ColumnInsertAfter24.gif");
                }
            }
            
            public void actionPerformed(ActionEvent e) {
                double position = 0;
                if (where == HORIZONTAL) {
                    // The click position is turned into a fraction of the view size, the same
                    // scale the vertex coordinates are compared on.
                    position = (double) y / view.getHeight();
                } else {
                    position = (double) x / view.getWidth();
                }
                Logger.global.info("position is " + position);
                
                Iterator i = view.getModel().getVertices().iterator();
                while (i.hasNext()) {
                    ViewVertex sa = (ViewVertex) view.getView(i.next());
                    double n = (where == HORIZONTAL ? sa.getY() : sa.getX());
                    // Every coordinate shrinks to 80%, and those at or after the click move 0.2
                    // further. This opens a gap from 0.8 * position to 0.8 * position + 0.2.
                    // Example: a click at 0.5 moves 0.4 to 0.32 and 0.6 to 0.68. Values in 0..1
                    // stay in 0..1.
                    if (n < position) {
                        n *= 0.8;
                    } else {
                        n *= 0.8;
                        n += 1 - 0.8;
                    }
                    if (where == HORIZONTAL) {
                        sa.setY(n);
                    } else {
                        sa.setX(n);
                    }
                }
                view.repaint();
            }
        }
        
        private class SetSizeAction extends RAbstractAction {
            public static final String WIDTH = "width";
            public static final String HEIGHT = "height";
            
            private String type;
            
            public SetSizeAction(String type) {
                // type also forms resource keys such as "menu.graph.width". The assertion is
                // checked only when assertions are enabled.
                assert (type != null) && (WIDTH.equals(type) || HEIGHT.equals(type)) : type;
                this.type = type;
                initFromResourceBundle(getResourceBundle(), "menu.graph." + type);
            }
            
            public void actionPerformed(ActionEvent e) {
                // The dialog is preset with the current size and returns null on cancel.
                String ret = (String) JOptionPane.showInputDialog(
                    SwingUtilities.getAncestorOfClass(
                        Frame.class, view),
                    getResource("question." + type + ".text"),
                    getResource("question." + type + ".title"),
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    null,
                    new Integer(HEIGHT.equals(type) ? view.getHeight() : view.getWidth()));
                
                if ((ret == null) || (ret.length() == 0)) {
                    return;
                }
                
                try {
                    // Non-numeric input is caught and ignored, and no range is checked here.
                    int s = Integer.parseInt(ret);
                    
                    if (WIDTH.equals(type)) {
                        view.setWidth(s);
                    } else if (HEIGHT.equals(type)) {
                        view.setHeight(s);
                    }
                } catch (NumberFormatException ne) {
                    // Do nothing.
                }
            }
        } 
        
        private class GridSizeAction extends RAbstractAction {
            
            public GridSizeAction() {
                initFromResourceBundle(getResourceBundle(), "menu.graph.gridsize");
            }
            
            public void actionPerformed(ActionEvent e) {
                String ret = (String) JOptionPane.showInputDialog(
                    SwingUtilities.getAncestorOfClass(
                        Frame.class, view),
                    getResource("question.gridsize.text"),
                    getResource("question.gridsize.title"),
                    JOptionPane.QUESTION_MESSAGE,
                    null,
                    null,
                    new Integer(view.getGridSize()));
                
                if ((ret == null) || (ret.length() == 0)) {
                    return;
                }
                
                try {
                    // Non-numeric input is ignored, and any integer is passed to the view
                    // unchanged.
                    int s = Integer.parseInt(ret);
                    view.setGridSize(s);
                } catch (NumberFormatException ne) {
                    // Do nothing.
                }
            }
        }
    }

    /** Class for movable Vertices.<br> */
    private static class DragVertex {
        
        /**
            The vertex, to which the class holds information. 
        */
        private ViewVertex viewVertex;
        private double originalX;
        private double originalY;
    
        public DragVertex(ViewVertex vv) {
            viewVertex = vv;
            // The originals are taken at press time and serve both translate and reset.
            originalX = vv.getX();
            originalY = vv.getY();
        }
    
        /** Translates the DragVertex by delta x and y. */
        public void translate(double dx, double dy) {
            // Positions are the recorded originals plus the total delta, so repeated calls during
            // one drag do not accumulate.
            viewVertex.setX(originalX + dx);
            viewVertex.setY(originalY + dy);
        }
        
        /** Resets the DragVertex to the original position. */
        public void reset() {
            viewVertex.setX(originalX);
            viewVertex.setY(originalY);
        }
    }

    /** This inner class manages key events. While the control key is held over a vertex, the
     *  normal cursor and the selection hint are shown instead of the move cursor.
     */
    private class CtrlListener extends KeyAdapter {
            
        public void keyPressed(KeyEvent e) {
            // Over a vertex, Ctrl switches to the normal cursor and the selection hint, since a
            // Ctrl-click toggles selection instead of moving. The key is ignored during a drag.
            if ((getState() == STATE_NORMAL) &&
                (e.getKeyCode() == KeyEvent.VK_CONTROL) &&
                cursorOverShape && !isDragging) {
                view.setCursor(NORMAL_CURSOR);   
                ApplicationFrame.getInstanceFromSubComponent(view).setStatusMessage(getResource("hint.select"));
            }
        }
            
        public void keyReleased(KeyEvent e) {
            if ((getState() == STATE_NORMAL) &&
                (e.getKeyCode() == KeyEvent.VK_CONTROL) &&
                cursorOverShape) {
                // Releasing Ctrl restores the move cursor and the hint that mouseMoved shows.
                view.setCursor(MOVE_CURSOR);
                ApplicationFrame frame = ApplicationFrame.getInstanceFromSubComponent(view);
                if (dndDragEnabled) {
                    frame.setStatusMessage(getResource("hint.normaldnd"));
                } else {
                    frame.setStatusMessage(getResource("hint.normal"));
                }
            }
        }
    }
}
