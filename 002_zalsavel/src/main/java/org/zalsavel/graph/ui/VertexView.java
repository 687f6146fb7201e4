/*
 * Shows the vertices of a graph in a list on the left and, when one is chosen, fills six tabbed
 * lists on the right with its neighbouring vertices and its edges. setGraph must be called before
 * the user selects anything, because the selection listener reads the graph field. Each tab is
 * addressed by a kind offset plus a direction offset, and the last selected item is kept in
 * current.
 */
package org.zalsavel.graph.ui;

import java.awt.BorderLayout;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.zalsavel.graph.Edge;
import org.zalsavel.graph.Graph;
import org.zalsavel.graph.GraphEvent;
import org.zalsavel.graph.GraphImpl;
import org.zalsavel.graph.GraphListener;
import org.zalsavel.graph.GraphUtil;
import org.zalsavel.graph.Vertex;
import org.zalsavel.util.ArgsParser;

/**
*	Class that shows all vertices and edges of a selected vertex.<br>
*
*/
public class VertexView extends JPanel implements GraphListener {

	/**
	 * Tab index is kind plus direction: VERTEX (0) plus TO, FROM or ALL gives 0 to 2, and EDGE (3)
	 * plus the same gives 3 to 5. For example, EDGE+FROM is 4, "From Edges"; GRAPH (6) is the tab
	 * count.
	 */
	private static final int TO = 0;
	private static final int FROM = 1;
	private static final int VERTEX = 0;
	private static final int EDGE = 3;
	private static final int ALL = 2;
	private static final int GRAPH = 6;

	private static final String[] PANE_NAMES = {
		"To Vertices",
		"From Vertices",
		"All Vertices",
		"To Edges",
		"From Edges",
		"All Edges"
	}
	;

	private GraphCard gp;

	private GraphCard[] op;

	private Graph graph;

	private Object current;

	public VertexView() {
		gp = new GraphCard();
		gp.setAddEmptyStrings(true);
		gp.getList().addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(ListSelectionEvent e) {
				// Ignores events fired while the selection is still being dragged, and leaves the
				// tabs and current untouched when the selection is cleared.
				if (e.getValueIsAdjusting())
					return;
				if (((JList) e.getSource()).isSelectionEmpty())
					return;
				// All tabs are emptied first, so choosing a non-Vertex entry leaves them empty but
				// still updates current.
				for (int i = 0; i < GRAPH; i++)
					op[i].clear();
				if (gp.getList().getSelectedValue() instanceof Vertex) {
					Vertex v = (Vertex)gp.getList().getSelectedValue();

					// Copying into sets drops repeated edges before they are spread over the
					// direction tabs and both are merged into the ALL tab.
					Set fromEdges = new HashSet(graph.getFromEdges(v));
					Set toEdges = new HashSet(graph.getToEdges(v));

					op[EDGE+FROM].addAll(fromEdges);
					op[EDGE+TO].addAll(toEdges);
					op[EDGE+ALL].addAll(fromEdges);
					op[EDGE+ALL].addAll(toEdges);

					Set fromVertices = new HashSet(fromEdges.size());
					// A from-edge leads to its target vertex and a to-edge comes from its source,
					// so these sets hold the neighbours on each side.
					for (Iterator i = fromEdges.iterator(); i.hasNext(); )
						fromVertices.add(((Edge)i.next()).getToVertex());
					Set toVertices = new HashSet(fromEdges.size());
					for (Iterator i = toEdges.iterator(); i.hasNext(); )
						toVertices.add(((Edge)i.next()).getFromVertex());

					op[VERTEX+FROM].addAll(fromVertices);
					op[VERTEX+TO].addAll(toVertices);
					op[VERTEX+ALL].addAll(fromVertices);
					op[VERTEX+ALL].addAll(toVertices);
				}
				current = gp.getList().getSelectedValue();
			}
		}
		);
		JTabbedPane panes = new JTabbedPane();

		// The tab cards are built after the listener is registered, but they exist before any
		// selection can fire it.
		op = new GraphCard[GRAPH];
		for (int i = 0; i < GRAPH; ++i) {
			op[i] = new GraphCard();
			op[i].setAddEmptyStrings(true);
			panes.add(PANE_NAMES[i], op[i]);
		}

		JSplitPane split = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		split.setLeftComponent(gp);
		split.setRightComponent(panes);
		setLayout(new BorderLayout());
		add(split, BorderLayout.CENTER);
	}

	/**
	* 	Set the graph to work on.<br>
	*/
	public void setGraph(Graph graph) {
		this.graph = graph;

		Logger.global.finest("\nGraph contains vertices: "
			+ this.graph.getVertices().size()
			+ "\n" + this.graph.getVertices());
		gp.clear();
		gp.addAll(this.graph.getVertices());

		for (int i = 0; i < GRAPH; i++)
			op[i].clear();

		// Repacks the enclosing window so the split pane fits the new list contents; there is no
		// window before the panel is shown.
		Window window = (Window)SwingUtilities.getAncestorOfClass(
			Window.class,
			this);
		if (window != null)
			window.pack();
	}

	/**
	*	get current graph.<br>
	*/
	public Graph getGraph() {
		return graph;
	}

	public void graphChanged(GraphEvent e) {
	}

	public Object getCurrent() {
		return current;
	}

	public static void main(String[] args) throws Exception {
		ArgsParser args_parser = new ArgsParser("VertexView");

		args_parser.addString("java.lang.Object", "-v", "class for vertex objects");
		args_parser.addString("java.lang.Object", "-e", "class for edge objects");
		args_parser.addString("", "-f", "filename to load (.ver/.edg ending assumed)");

		args_parser.parse(args);

		JFrame frame = new JFrame("VertexView");

		frame.addWindowListener(new WindowAdapter() {

			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		}
		);

		VertexView gv = new VertexView();

		frame.getContentPane().add(gv);

		GraphImpl g = new GraphImpl();

		// The -f value is used as a base name with .ver and .edg appended, and a class name that
		// cannot be found makes main throw.
		GraphUtil.load(g,
			args_parser.getString("-f") + ".ver",
			args_parser.getString("-f") + ".edg",
			Class.forName(args_parser.getString("-v")),
			Class.forName(args_parser.getString("-e")));
		gv.setGraph(g);
		frame.pack();
		frame.show();
	}
}
