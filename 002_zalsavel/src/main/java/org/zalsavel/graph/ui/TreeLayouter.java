package org.zalsavel.graph.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Set;
import java.util.logging.Logger;

import org.zalsavel.graph.Edge;
import org.zalsavel.graph.Graph;
import org.zalsavel.graph.Vertex;

/**
 * TreeLayouter provides a simple layout algorithm for directed trees.
 * 
 *
 * The basic properties of the algorithm are:
 * 
 * a) equal depth nodes are on the same line 
 * 
 * b) parents are centered among their children. 
 * 
 */
public class TreeLayouter implements GraphLayouter {
    ArrayList levels;

    ViewGraph vg;

    Graph g;

    double dy;

    int leafs;

    int cur_leaf;

    Set placed;

    /**
     * Used only for leaves; inner vertices get the same value set directly in position.
     */
    protected void setYPos(ViewVertex show, int depth, double dy) {
        show.setY(dy * (depth + 0.5));
    }

    public void layout(ViewGraph view) {
        levels = new ArrayList();
        placed = new HashSet();
        dy = 0;
        leafs = 0;
        cur_leaf = 0;

        this.vg = view;
        this.g = vg.getModel();
        if (g == null)
            return;

        // we need to find a root node
        Vertex root = null;
        // The root is the first visible vertex without incoming edges, in the graph's iteration
        // order.
        for (Iterator it = g.getVertices().iterator(); it.hasNext();) {
            Vertex v = (Vertex) it.next();
            // v must not have any graph->toEdges
            if (g.getToEdges(v).size() == 0) {
                if (vg.getView(v).isVisible()) {
                    root = v;
                    break;
                }
            }
        }
        if (root == null) {
            throw new IllegalArgumentException("Graph does not" + " have a (visible) root node");
        }
        enter(root, 0);
        Logger.global.finest("Total no. of children: " + leafs);
        // Coordinates are fractions: with 3 levels dy = 1/3, and depth 0 sits at y = 1/6, the
        // middle of its row.
        dy = 1.0 / levels.size();
        position(root, 0);
        vg.repaint();
    }

    private void enter(Vertex v, int depth) {
        // levels holds one list per depth reached; depth may equal its size, adding a level, but
        // never exceed it.
        if (levels.size() - depth < 0) {
            throw new RuntimeException("Index (" + depth + ") is larger than array size ("
                    + levels.size() + ").");
        }
        // if v is not visible: do nothing and return
        if (!vg.getView(v).isVisible()) {
            return;
        }
        LinkedList nodelist;
        if (levels.size() - depth == 0) {
            nodelist = new LinkedList();
            levels.add(nodelist);
        } else {
            nodelist = (LinkedList) levels.get(depth);
        }
        nodelist.add(v);
        Collection edges = g.getFromEdges(v);
        // if no children are there then we have a leaf
        if (edges.size() == 0) {
            // leafs counts vertices with no visible children; position gives each one slot, so
            // both must use the same visibility test.
            leafs++;
            return;
        }
        // otherwise, traverse through the list of children
        Iterator it = edges.iterator();
        int children = 0;
        while (it.hasNext()) {
            Edge val = (Edge) it.next();
            Vertex nv = val.getToVertex();
            if (vg.getView(nv).isVisible()) {
                children++;
                enter(nv, depth + 1);
            }
        }
        if (children == 0) {
            leafs++;
        }
    }

    /**
     * Given a vertex, do the actual placement of the vertex together with
     * it's children. Parents are centered among their children. 
     */
    private void position(Vertex v, int depth) {
        ViewVertex show = (ViewVertex) vg.getView(v);
        if (!show.isVisible()) {
            return;
        }
        int child_no = countChildren(v);
        Collection edges = g.getFromEdges(v);
        Iterator it = edges.iterator();
        // check if we have one visible child. If not, place the vertex as a leaf and return
        int children = 0;
        while (it.hasNext()) {
            Edge val = (Edge) it.next();
            Vertex nv = val.getToVertex();
            if (vg.getView(nv).isVisible()) {
                children++;
                break;
            }
        }
        if (children == 0) {
            cur_leaf++;
            // Guards against position meeting more leaves than enter counted.
            if (cur_leaf > this.leafs) {
                throw new IllegalStateException("cur_leaf should not be " + "larger than leafs.");
            }
            // With 3 leaves the slots are 1/4, 2/4 and 3/4, leaving a margin at both sides.
            double p = ((double) cur_leaf) / (leafs + 1);
            Logger.global.finest("Placing vertex " + v.getObject() + "\n   leaf -> p =  "
                    + p);
            show.setX(p);
            // set the Y position (height) according to the depth
            setYPos(show, depth, dy);
            // set the auxiliary property "dy", which contains the
            // vertical size of the boxes
            show.getProperties().put("dy", new Double(dy));
            return;
        }
        // cur_leaf is the number of leaves already placed, and child_no the leaves under v, so v
        // is centred over them: cur_leaf 0, child_no 3, leafs 3 gives (0 + 2) / 4 = 0.5.
        double p = (cur_leaf + (child_no + 1) / 2.0) / (leafs + 1);
        Logger.global.finest("Placing vertex " + v.getObject() + "at position " + p
                + " with " + child_no + " children \n   " + "cur_leaf = " + cur_leaf);
        show.setX(p);
        show.setY(dy * (depth + 0.5));
        show.getProperties().put("dy", new Double(dy));
        Logger.global.finest("  Placing children of " + v.getObject());
        it = edges.iterator();
        while (it.hasNext()) {
            Edge edge = (Edge) it.next();
            position(edge.getToVertex(), depth + 1);
        }
    }

    /** Count the number of children which are visible. */
    private int countChildren(Vertex v) {
        // Returns the number of visible leaves under v, counting v itself as 1 when it has none.
        int n_children = 0;
        Collection coll = g.getFromEdges(v);
        if (coll.size() == 0) {
            return 1;
        }
        Iterator it = coll.iterator();
        while (it.hasNext()) {
            Edge e = (Edge) it.next();
            Vertex c = e.getToVertex();
            if (!vg.getView(c).isVisible()) {
                continue;
            }
            n_children += countChildren(c);
        }
        return Math.max(n_children, 1); // with no visible children, a leaf
    }

    /** Count the number of children which have not been placed yet. */
    private int countUnplacedChildren(Vertex v) {
        int n_children = 0;
        Collection coll = g.getFromEdges(v);
        if (coll.size() == 0) {
            return 1;
        }
        Iterator it = coll.iterator();
        while (it.hasNext()) {
            Edge e = (Edge) it.next();
            Vertex c = e.getToVertex();
            // dont place any vertex twice (skip nodes with several
            // in-edges). Skip any invisible nodes.
            if (placed.contains(c) || !vg.getView(c).isVisible()) {
                continue;
            }
            n_children += countChildren(c);
        }
        return n_children;
    }
}
