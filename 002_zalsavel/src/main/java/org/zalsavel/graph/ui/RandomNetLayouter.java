package org.zalsavel.graph.ui;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import org.zalsavel.graph.Edge;
import org.zalsavel.graph.Graph;
import org.zalsavel.graph.Vertex;

/**
 * A simple class to place the vertices of a graph on a grid.
 * 
 * Places should be adjacent. First, try to place a vertex in a random place.
 * Now, look at all the adjacent edges. Place the adjacent vertices.
 * Proceed recursively.
 */
public class RandomNetLayouter implements GraphLayouter {
    /**
     * Read by no method in this class; messages go through Logger levels instead.
     */
    public static final boolean verbose = false;

    /**
     * Places a vertex, then at once recurses into each of its neighbours, so one branch is laid
     * out fully before its siblings.
     */
    public static final int LOCATE_DEEP = 0;

    /**
     * Places all free neighbours of a vertex first, then recurses into each of them, so neighbours
     * cluster round the vertex.
     */
    public static final int LOCATE_BROAD = 1;

    /** This specifies the method which is used to place the vertices. */
    private int location_method = LOCATE_DEEP;

    /**
     * A set containing the vertices that have already been placed. 
     */
    private Set placed_vertices;

    private ViewGraph view;

    private Graph graph;

    /**
     * true where a grid cell is occupied; indexed places[x][y], both indexes in 0..size-1. rescale
     * reads only this array.
     */
    private boolean[][] places;

    /**
     * Text for each cell, shown in the warning logged when a cell is already taken; every cell
     * starts as the empty string.
     */
    private String[][] sp;

    /**
     * Side of the square grid, 2 cells per vertex; size is always even, so size / 2 is exact.
     */
    private int size;

    /** Some useful data: The number of vertices in the graph. */
    int n_vertices;

    /**
     * Lower edge, on both axes, of the square of side sqr round the grid centre where later rounds
     * start.
     */
    private double alignment;

    private double sqr;

    /** Desired width of the drawing. */
    private int width = 1;

    /** Desired height of the drawing. */
    private int height = 1;

    /** An array specifying the positions of the neighbouring vertices. */
    private int[] dx = { 0, 1, -1, 0, 1, -1, 1, -1, 1, -1, 2, -2, 1, -1, 2, -2 };

    /** An array specifying the positions of the neighbouring vertices. */
    private int[] dy = { 1, 0, 0, -1, 1, 1, -1, -1, 2, 2, 1, 1, -2, -2, -1, -1 };

    /**
     * Place the vertices in a random way.
     */
    public void layout(ViewGraph view) {
        graph = view.getModel();
        this.view = view;
        n_vertices = graph.getVertices().size();
        int k = 2;
        // For 8 vertices size = 16, so the grid has 256 cells for 8 vertices.
        size = k * n_vertices;
        sqr = Math.sqrt(size);
        // With size 16: sqr = 4 and alignment = 16/2 - 4/2 = 6, so random start cells fall in 6..9
        // on each axis.
        this.alignment = size / 2 - sqr / 2;
        String message;
        Vertex max_v = null;
        int max_adjacent = 0;
        Vertex vertex;
        //  Search for the node with the maximum number of edges:
        for (Iterator it = graph.getVertices().iterator(); it.hasNext();) {
            vertex = (Vertex) it.next();
            int tmp = graph.getAdjacentEdges(vertex).size();
            // max_v == null lets the first vertex win even when no vertex has edges, so max_v is
            // set whenever the graph has a vertex.
            if (tmp > max_adjacent || max_v == null) {
                max_adjacent = tmp;
                max_v = vertex;
            }
        }
        // Each neighbour needs its own offset in dx/dy, so a higher degree cannot be laid out;
        // layout returns with no position changed.
        if (max_adjacent > dx.length) {
            message = "Sorry, but I can't render Graphs with more than\n"
                    + dx.length
                    + " edges per vertex.\n"
                    + "Max. number of edges per vertex is: "
                    + max_adjacent
                    + "\n"
                    + "vertex is "
                    + max_v
                    + "To render this graph, increase the length of the "
                    + "dx[] and dy[] arrays\n"
                    + "to specify where the additional vertices shall be placed.";
            Logger.global.warning(message);
            return;
        } else {
            Logger.global.info("Maximum number of edges per vertex is: " + max_adjacent);
        }
        // Must be reset before any placement; setLocation adds to it, and both placement methods
        // skip vertices found in it.
        placed_vertices = new HashSet(n_vertices);
        Logger.global.info("Size of placement area: " + size);
        // set up array of booleans indicating whether a vertex has already been placed
        this.places = new boolean[size][size];
        int iii;
        int jjj;
        for (iii = 0; iii < size; iii++)
            for (jjj = 0; jjj < size; jjj++)
                places[iii][jjj] = false;
        sp = new String[size][size];
        for (iii = 0; iii < size; iii++)
            for (jjj = 0; jjj < size; jjj++)
                sp[iii][jjj] = "";
        int i = 0;
        vertex = null;
        for (Iterator it = graph.getVertices().iterator(); it.hasNext();) {
            // On the first pass the iterator is not advanced, so max_v starts the layout. i is
            // incremented in the do loop, so the next pass takes the iterator's first vertex and
            // every vertex is still visited.
            if (i == 0) {
                vertex = max_v;
            } else {
                vertex = (Vertex) it.next();
            }
            // Vertices placed by an earlier round's recursion are skipped; only vertices it did
            // not reach start a new round.
            if (placed_vertices.contains(vertex)) {
                continue;
            }
            Logger.global.info("\n\n Placement round " + i + " -> starting placement with vertex " + vertex);
            boolean done = false;
            int x;
            int y;
            try {
                do {
                    if (i == 0) {
                        // The first round starts at the grid centre; deep mode then puts max_v in
                        // the first free neighbour cell of that point, not on it.
                        x = size / 2;
                        y = x;
                    } else {
                        // A start cell with no usable cell makes the attempt fail, and the do loop
                        // draws another one.
                        x = (int) (Math.random() * sqr + alignment);
                        y = (int) (Math.random() * sqr + alignment);
                    }
                    // x and y are random numbers in a square of side sqr around the centre;
                    // now try to place the vertex at that position:
                    i++;
                    Logger.global.finest("Trying to place Vertex " + vertex + " at " + x + ", " + y);
                    if (location_method == LOCATE_DEEP) {
                        done = deepLocation(vertex, x, y);
                        Logger.global.finest("Successful: " + done);
                    } else if (location_method == LOCATE_BROAD) {
                        // In broad mode the vertex goes exactly on (x, y), unlike deep mode, which
                        // uses a neighbour cell.
                        done = setLocation(vertex, x, y);
                        Logger.global.finest("Successful: " + done);
                        if (done) {
                            broadLocation(vertex);
                            done = true;
                        }
                    }
                } while (!done);
            } catch (Exception e) {
                // An exception, such as the IndexOutOfBoundsException from setLocation, ends only
                // this vertex's round; the loop goes on with the next vertex.
                e.printStackTrace();
            }
        }
        // everything placed, but vertices have been randomly (and thus, evenly) scattered.
        // Now, re-scale, so that they - x, y_position ranges over the full drawing area
        Logger.global.info("Finished placement, now rescaling: ");
        // Positions are still whole grid cells here; rescale maps them into the drawing area.
        rescale();
        Logger.global.info("Finished placing vertices.");
        view.repaint();
    }

    /**
     * The recursive method to place adjacent vertices for the
     * "deep location" method.
     * 
     * @param x The x coordinate for the vertex.
     * @param y The y coordinate for the vertex.
     * @param vertex The vertex to be placed.
     */
    private boolean deepLocation(Vertex vertex, int x, int y) {
        // The vertex goes into the first free neighbour cell of (x, y); if none is free, neither
        // it nor its neighbours are placed by this call.
        if (!placeAdjacentVertex(vertex, x, y)) {
            Logger.global.finest(" Placement was unsuccessful. ");
            return false;
        } else {
            Logger.global.finest("-> success.\n");
            Logger.global.finest("graph is " + graph + " vertex is " + vertex);
            Collection adjacent_edges = graph.getAdjacentEdges(vertex);
            Logger.global.finest("adjacent edges are " + adjacent_edges);
            for (Iterator it = adjacent_edges.iterator(); it.hasNext();) {
                // find adjacent vertices
                Edge edge = (Edge) it.next();
                Vertex vertex_to = edge.getToVertex();
                Vertex vertex_from = edge.getFromVertex();
                Vertex oth_vertex;
                // For a self-loop both ends are vertex, so oth_vertex is vertex itself, which is
                // already placed and skipped.
                if (vertex.equals(vertex_from)) {
                    oth_vertex = vertex_to;
                } else {
                    oth_vertex = vertex_from;
                }
                Logger.global.finest(vertex + "Found adjacent vertex " + oth_vertex);
                // place the adjacent vertex
                if (!placed_vertices.contains(oth_vertex)) {
                    ViewVertex show = (ViewVertex) view.getView(vertex);
                    // Neighbours are anchored at this vertex's cell. The result is ignored: a
                    // neighbour with no free cell stays out of placed_vertices and gets its own
                    // round in layout.
                    deepLocation(oth_vertex, (int) show.getX(), (int) show.getY());
                } else {
                    Logger.global.finest(" << already placed before.");
                }
            }
            return true;
        }
    }

    /**
     * The recursive methid to place adjacent vertices. 
     * 
     * @param vertex The vertex to be placed.
     */
    private void broadLocation(Vertex vertex) {
        Collection adjacent_edges = graph.getAdjacentEdges(vertex);
        Iterator it = adjacent_edges.iterator();
        Vertex oth_vertex;
        List placed_adjacent_vertices = new LinkedList();
        while (it.hasNext()) {
            // find adjacent vertices
            Edge edge = (Edge) it.next();
            Logger.global.finest(vertex + ": found adjacent edge " + edge);
            Vertex vertex_to = edge.getToVertex();
            Vertex vertex_from = edge.getFromVertex();
            oth_vertex = null;
            // For a self-loop both ends are vertex, so oth_vertex is vertex itself and is skipped
            // as already placed.
            if (vertex.equals(vertex_to)) {
                oth_vertex = vertex_from; // pick the vertex which is not the current one
            } else {
                oth_vertex = vertex_to;
            }
            Logger.global.finest(vertex + ": found adjacent vertex " + oth_vertex);
            // place the adjacent vertex
            if (!placed_vertices.contains(oth_vertex)) {
                ViewVertex show = (ViewVertex) view.getView(vertex);
                // All free neighbours are placed before any recursion, so they fill the cells
                // round this vertex first.
                if (placeAdjacentVertex(oth_vertex, show.getX(), show.getY())) {
                    Logger.global.finest(" -> placed at location " + show.getX() + ", " + show.getY());
                    placed_adjacent_vertices.add(oth_vertex);
                } else {
                    // Its neighbours are not expanded from here; the vertex gets its own round in
                    // layout later.
                    Logger.global.finest(" -> unsuccessful in placing " + oth_vertex + " -> not "
                            + "placing vertices adjacent to that vertex " + "either.");
                }
            } else {
                Logger.global.finest(" << already placed before.");
            }
        }
        // now, call this method recursively with all the vertices just placed.
        it = placed_adjacent_vertices.iterator();
        // Only neighbours placed in this call are expanded; the others were expanded, or will be,
        // by the call that placed them.
        while (it.hasNext()) {
            oth_vertex = (Vertex) it.next();
            Logger.global.finest(" recursive call: " + oth_vertex);
            broadLocation(oth_vertex);
        }
    }

    /**
     * This method sets the location of the vertex.
     * 
     * Locations are assumed to range in 
     * from 0.0 to the size of the placements array.
     * 
     */
    private boolean setLocation(Vertex vertex, double x, double y) {
        // Coordinates are grid cells in 0..size-1; values outside throw instead of returning
        // false. Broad-mode start cells stay inside because alignment + sqr = size/2 +
        // sqrt(size)/2 is below size for size >= 2.
        ViewVertex show = (ViewVertex) view.getView(vertex);
        // first, some error checking:
        if (x >= this.places.length || x < 0) {
            throw new IndexOutOfBoundsException("x has wrong value: " + x);
        }
        if (y >= this.places[0].length || y < 0) {
            throw new IndexOutOfBoundsException("y has illegal value: " + y);
        }
        // if that place is already taken, don't place vertex there
        if (places[(int) x][(int) y]) {
            Logger.global.warning("Place " + x + ", " + y + " already taken by " + sp[(int) x][(int) y]);
            return false;
        } else {
            Logger.global.finest("Message from setLocation(): Placing vertex " + vertex
                    + " at location " + x + ", " + y);
            
            show.setX(x);
            show.setY(y);
            // Marking the cell and recording the vertex together keeps places and placed_vertices
            // in step.
            places[(int) x][(int) y] = true;
            placed_vertices.add(vertex);
            return true;
        }
    }

    /**
     * Place a vertex at a position which is adjacent to (x,y), i.e.
     * at the first free offset given by the dx and dy arrays.
     * 
     * @param vertex The vertex we want to place.
     * @param x An integer value for the x position. 
     * @param y An integer value for the y position. 
     */
    private boolean placeAdjacentVertex(Vertex vertex, double x, double y) {
        // try to put the other vertex in a box adjacent to the
        // already placed one.
        boolean placed = false;
        int i;
        // Default offsets are tried in array order: the four direct neighbours, then the four
        // diagonals, then the eight cells a knight's move away, so nearer cells win.
        for (i = 0; i < this.dx.length; i++) {
            // Bounds are checked before indexing, so off-grid offsets are skipped instead of
            // throwing.
            if (x + dx[i] >= this.size) {
                continue;
            } else if (x + dx[i] < 0) {
                continue;
            } else if (y + dy[i] >= size) {
                continue;
            } else if (y + dy[i] < 0) {
                continue;
            } else if (!places[(int) (x + dx[i])][(int) (y + dy[i])]) {
                placed = true;
                break;
            }
        }
        // i is read after the loop; it names the chosen offset only when placed is true.
        if (!placed) {
            Logger.global
                    .warning("Could not place " + vertex + " because all possible places were taken");
            return false;
        } else {
            // The cell was just tested free using the same truncated sums, so setLocation accepts
            // it.
            boolean success = setLocation(vertex, (x + dx[i]), (y + dy[i]));
            if (!success) {
                Logger.global.warning("**** this should not happen ****");
            }
            return success;
        }
    }

    /** A method to print the places array for debugging. */
    private void printPlaces() {
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                System.out.print(places[y][x] + ", ");
            }
            System.out.println("");
        }
    }

    /**
     * This is the method to scale the graph such that it fits into the
     * drawing area given by width and height.
     */
    private void rescale() {
        // After placing the vertices on a regular grid, reposition nodes properly
        // in order to use the full window space.
        // rescale the canvas Points around [0,size]x[0,size] to the border
        // determined in width and height.
        // min and max x and y for rescaling
        double xmax = size / 2;
        // Bounds start at the grid centre, so the centre cell is always inside the box even if no
        // vertex sits there.
        double xmin = xmax;
        double ymin = xmax;
        double ymax = xmax;
        for (int iii = 0; iii < size; iii++) {
            for (int jjj = 0; jjj < size; jjj++) {
                // iii is the x index and jjj the y index, matching places[x][y].
                if (this.places[iii][jjj]) {
                    if (iii > xmax)
                        xmax = (double) iii;
                    if (iii < xmin)
                        xmin = (double) iii;
                    if (jjj > ymax)
                        ymax = (double) jjj;
                    if (jjj < ymin)
                        ymin = (double) jjj;
                }
            }
        }
        Logger.global.finest("xmin = " + xmin + "  xmax = " + xmax);
        Logger.global.finest("ymin = " + ymin + "  ymax = " + ymax);
        double xrecl = xmax - xmin;
        double yrecl = ymax - ymin;
        /* In order not to place the vertices too near the border, we
        introduce a border, which is then added to the width and height
        in order to "zoom out" a bit. */
        double border = 0.1;
        // vertices in one column or row: centre them in that direction
        double borderx = xrecl == 0 ? 0.5 : border * xrecl;
        // With a range of 0 the 0.5 border gives a span of 1, so every vertex maps to the middle.
        double bordery = yrecl == 0 ? 0.5 : border * yrecl;
        // wx and wy are never zero, so fx and fy stay finite.
        double wx = xrecl + 2 * borderx;
        double wy = yrecl + 2 * bordery;
        xmin = xmin - borderx;
        xmax = xmax + borderx;
        ymin = ymin - bordery;
        ymax = ymax + bordery;
        double fx = width / wx;
        double fy = height / wy;
        // reposition all nodes
        Iterator it = graph.getVertices().iterator();
        try {
            while (it.hasNext()) {
                Vertex v = (Vertex) it.next();
                ViewVertex show = (ViewVertex) view.getView(v);
                double x = show.getX();
                double y = show.getY();
                // width and height are 1 here, so positions become fractions of the drawing area.
                show.setX((x - xmin) * fx);
                show.setY((y - ymin) * fy);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This method sets the positions of the neighbouring vertices. 
     * 
     * @param xp A vector of doubles specifying the x coordinates
     * of neighbouring vertices.
     * @param yp A vector of doubles specifying the y coordinates
     * of neighbouring vertices. This vector must have the same number
     * of elements as xp.
     */
    public void setNeighbourPositions(double[] xp, double[] yp) {
        // The arrays are read pairwise; their common length becomes the highest degree layout
        // accepts.
        if (xp.length != yp.length) {
            throw new IllegalArgumentException("dx and dy must have " + "the same length.");
        }
        this.dx = new int[xp.length];
        this.dy = new int[xp.length];
        for (int i = 0; i < xp.length; i++) {
            // Fractions are truncated toward zero: 1.9 becomes 1 and -0.5 becomes 0.
            dx[i] = (int) xp[i];
            dy[i] = (int) yp[i];
        }
    }

    /**
     * Set the method which is used to place the vertices.
     *
     * Methods are: LOCATE_DEEP or LOCATE_BROAD
     * 
     * @param method The method which is used to place the vertices.
     */
    public void setLocationMethod(int method) {
        // The value is not checked here; LOCATE_DEEP and LOCATE_BROAD are the two values layout
        // acts on.
        this.location_method = method;
    }
}
