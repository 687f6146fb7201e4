package org.zalsavel.graph.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

import org.zalsavel.graph.Edge;
import org.zalsavel.graph.Graph;
import org.zalsavel.graph.Vertex;

/**
 * Spring layout in the unit square, run on its own thread until the view is clicked or this object
 * starts another layout.
 */
public class Relaxer implements GraphLayouter, Runnable {
    /**
     * Scales the nudge for coinciding nodes: Math.random() / 400 is below 0.0025.
     */
    final double orig = 400.0;

    int nnodes;

    int nedges;

    ViewGraph vg;

    Node center;

    /**
     * Written by the UI thread and read by run; volatile makes a cleared or replaced value visible
     * there so the loop stops.
     */
    volatile Thread relaxer;

    // same as classical Edge, but cached
    EEdge[] edges;

    // same as classical Vertex, but cached:
    Node[] nodes;

    MouseListener listener = new MouseAdapter() {
        public void mouseClicked(MouseEvent e) {
            // Clearing relaxer ends run after its current step; removing the listener lets a later
            // layout add it again.
            relaxer = null; // finish the layouting-thread
            vg.removeMouseListener(this);
        }
    };

    public void layout(ViewGraph vg) {
        this.vg = vg;
        Graph g = vg.getModel();
        List edgel = new ArrayList(g.getEdges());
        List verts = new ArrayList(g.getVertices());
        nnodes = verts.size();
        nedges = edgel.size();
        edges = new EEdge[nedges];
        nodes = new Node[nnodes];
        for (int i = 0; i < nnodes; i++) {
            nodes[i] = new Node();
            nodes[i].v = (Vertex) verts.get(i);
            ViewVertex show = (ViewVertex) vg.getView(nodes[i].v);
            nodes[i].x = show.getX();
            nodes[i].y = show.getY();
        }
        // Ends are indexes into nodes, which share verts' order. Rest lengths are the distances
        // now, before the centre node moves to (0.5, 0.5); coinciding ends get length 0.
        for (int i = 0; i < nedges; i++) {
            edges[i] = new EEdge();
            edges[i].e = (Edge) edgel.get(i);
            edges[i].to = verts.indexOf(edges[i].e.getToVertex());
            edges[i].from = verts.indexOf(edges[i].e.getFromVertex());
            // edges len is proportional to distance at start of relaxation
            edges[i].len = Math.sqrt(Math.pow(nodes[edges[i].to].x - nodes[edges[i].from].x, 2)
                    + Math.pow(nodes[edges[i].to].y - nodes[edges[i].from].y, 2));
        }
        JDialog dialog = new JDialog();
        dialog.getContentPane().setLayout(new BorderLayout());
        // The modal dialog blocks here until closed; with nothing selected no node is fixed.
        dialog.setModal(true);
        dialog.getContentPane().add(new JLabel("Chose center node: "), BorderLayout.NORTH);
        JScrollPane scrollPane = new JScrollPane();
        dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
        JList list = new JList(nodes);
        scrollPane.setViewportView(list);
        dialog.pack();
        dialog.show();
        center = (Node) list.getSelectedValue();
        dialog.dispose();
        if (center != null) {
            center.x = 0.5;
            center.y = 0.5;
            center.fixed = true;
        }
        vg.addMouseListener(listener);
        // Replacing relaxer makes any earlier thread of this object see relaxer != me and stop.
        relaxer = new Thread(this);
        relaxer.start();
    }

    public void run() {
        Thread me = Thread.currentThread();
        // One step per 100 ms, about ten per second; an interrupt also ends the loop.
        while (relaxer == me) {
            relax();
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    // Called repeatedly
    synchronized void relax() {
        // move edges together (apply spring force)
        for (int i = 0; i < nedges; i++) {
            EEdge e = edges[i];
            // for each edge:
            double ddx = this.nodes[e.to].x - this.nodes[e.from].x;
            double ddy = this.nodes[e.to].y - this.nodes[e.from].y;
            // compute the scalar distance between the two nodes
            double dist = Math.sqrt(ddx * ddx + ddy * ddy);
            // avoid a division by zero for nodes at the same place
            dist = (dist == 0) ? 0.00000025 : dist;
            // (edges[i].len-dist) is the stretch of the spring.
            // edges[i].len is the desired length
            double mul = (edges[i].len - dist) / (dist * 3);
            double dx = mul * ddx;
            double dy = mul * ddy;
            nodes[e.to].dx += dx;
            nodes[e.to].dy += dy; // increase the force on 'to'
            nodes[e.from].dx += -dx;
            nodes[e.from].dy += -dy; // increase the force on 'from'
        }
        // move nodes apart  (apply repulsive force)
        for (int i = 0; i < nnodes; i++) {
            // for each node
            Node n1 = nodes[i]; // take the current node
            double dx = 0;
            double dy = 0; // compute the repulsive force on it
            for (int j = 0; j < nnodes; j++) {
                if (i == j)
                    continue;
                Node n2 = nodes[j]; // repeat for all other nodes
                double ddx = n1.x - n2.x;
                double ddy = n1.y - n2.y;
                // squared distance between the two nodes
                double dist2 = ddx * ddx + ddy * ddy;
                if (dist2 == 0) {
                    // keep this random
                    dx += Math.random() / this.orig;
                    dy += Math.random() / this.orig;
                } else if (dist2 < 0.25 * 0.25) {
                    dx += ddx / dist2;
                    dy += ddy / dist2;
                }
            }
            // add the total repulsive force to the force already
            // exerted by an attractive edge
            double dlen = dx * dx + dy * dy;
            if (dlen > 0) {
                // The summed repulsion is scaled to length 2, so only its direction counts; the
                // clamp below limits the move.
                dlen = (Math.sqrt(dlen) / 2);
                n1.dx += dx / dlen;
                n1.dy += dy / dlen;
            }
        }
        // update positions (place nodes)
        Dimension size = new Dimension(1, 1);
        for (int i = 0; i < nnodes; i++) {
            // the total force is equal to the attractive force plus
            // the repulsive force.
            Node n = nodes[i];
            if (!n.fixed) {
                // A node moves at most 0.0125 per axis each step; positions are then clamped into
                // 0..1 because size is 1 x 1.
                n.x = n.x + Math.max(-0.0125, Math.min(0.0125, n.dx));
                n.y = n.y + Math.max(-0.0125, Math.min(0.0125, n.dy));
            }
            if (n.x < 0) {
                n.x = 0;
            } else if (n.x > size.width) {
                n.x = size.width;
            }
            if (n.y < 0) {
                n.y = 0;
            } else if (n.y > size.height) {
                n.y = size.height;
            }
            // damp the force
            n.dx /= 2;
            n.dy /= 2;
        }
        // copy node positions to pixels in the paint view
        for (int i = 0; i < nnodes; i++) {
            ViewVertex show = (ViewVertex) this.vg.getView(this.nodes[i].v);
            show.setX(nodes[i].x);
            show.setY(nodes[i].y);
        }
        vg.repaint();
    }

    private static class Node {
        double x, y, dx = 0, dy = 0;

        boolean fixed = false;

        Vertex v;

        public String toString() {
            return v.getObject().toString();
        }
    }

    private static class EEdge {
        int from, to;

        double len;

        Edge e;
    }
}
