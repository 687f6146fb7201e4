package org.zalsavel.graph.ui;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import org.zalsavel.graph.Edge;

/**
 * Canvas wrapper for an edge to be drawn onto a <code>ViewGraph</code>.
 * <br>This is the class that looks after the drawing and deleting of edges
 * for the <code>GraphCanvas</code>.<br>
 *
 * @see ViewGraph
 * @see GraphCanvas
 * @see ViewVertex
 */
public class ViewEdge extends DelegateShape {

	/** Data Flavor for drag and drop actions. */
	public static DataFlavor DATA_FLAVOR;

	static {
		try {
			// A JVM-local object reference flavour, so drag and drop hands over the ViewEdge
			// object itself and only within one JVM. The class name must match this class; if it
			// cannot be resolved, the process exits with status -1.
			DATA_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref; class=org.zalsavel.graph.ui.ViewEdge");
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
			System.err.println("Serious error in static initializer " +
				"of class ViewEdge.\nContact the author.");
			System.exit(-1);
		}
	}

	/** Edge supplying underlying object of the ViewEdge. */
        Edge edge;

	/** Painter for the edge. */
	protected EdgePainter painter = null;

	/** Creates a ViewEdge for an edge. */
	public ViewEdge(ViewGraph viewgraph, Edge edge) {
		this.edge = edge;
		this.viewgraph = viewgraph;
	}

	/** Sets a new painter for the edge.
	 * @param painter the new painter to use
	 */
	public void setPainter(EdgePainter painter) {
		// painterclass is kept in step with painter and is empty when there is no painter.
		this.painter = painter;
		if (painter == null)
			painterclass = "";
		else
			painterclass = painter.getClass().getName();
	}

	/** Gets the currently used painter.
	 * @return the current painter for the edge. */
	public EdgePainter getPainter() {
		return painter;
	}

	/** Gets underlying edge for the ViewEdge. */
	public Edge getEdge() {
		return edge;
	}

	/** Describes this object in a <code>String</code>. */
	public String toString() {
		return "ViewEdge for " + getEdge().toString();
	}

	/**
	 * Transferable Wrapper for the ViewEdge class.
	 */
	public static class EdgeTransferable implements Transferable {

		/** Data Flavor for dnd. */
		private DataFlavor[] f = new DataFlavor[1];

		/** Edge to be transferred. */
		private ViewEdge v;

		/**
		 * Creates a Transferable for a <code>ViewEdge</code>.
		 * @param v The <code>ViewEdge</code> to be transferred.
		 */
		public EdgeTransferable(ViewEdge v) {
			f[0] = ViewEdge.DATA_FLAVOR;
			this.v = v;
		}

		/**
		 * Gets default transfer data.
		 * @param d A Datflavor desribing what data is desired.
		 * @throws UnsupportedFlavorException if the DataFlavor is not
		 *   supported, ie, not ViewEdge.DATA_FLAVOR
		 * @return DnD object, ie, a ViewEdge.
		 */
		public Object getTransferData(DataFlavor d) throws UnsupportedFlavorException {
			// Only DATA_FLAVOR is accepted, and the ViewEdge held by this transferable is
			// returned.
			if (!ViewEdge.DATA_FLAVOR.equals(d))
				throw new UnsupportedFlavorException(d);
			return v;
		}

		/**
		 * Gets the Transferable Data Flavors.
		 * @return DataFlavors supported, currently only ViewEdge.DATA_FLAVOR
		 */
		public DataFlavor[] getTransferDataFlavors() {
			return f;
		}

		/**
		 * Determines if Data flavor is supported.
		 * @param flavor DataFlavor to query support for
		 * @return true of flavor is supported
		 */
		public boolean isDataFlavorSupported(DataFlavor flavor) {
			return flavor.equals(f[0]);
		}
	}

	/**
	 * ViewEdge wrapper class.
	 */
	public static class Wrapper {

		/** Painter for the edge. */
		public EdgePainter painter = null;

		/** Class name of the painter for the edge. */
		public String painterclass = null;

		/** How much recursion is recorded. */
		private final static int recordrecursiondepth = 1;

		/**
		 * Creates a new wrapper class from a ViewEdge.
		 */
		public Wrapper(ViewEdge v) {
			// The class name is recorded so toView can recreate the painter when only the name is
			// available.
			painter = v.getPainter();
			if (painter != null) painterclass = painter.getClass().getName();
		}

		/**
		 * Creates a new, empty wrapper class.
		 */
		public Wrapper() {
		}

		/**
		 * Creates a <code>ViewEdge</code> in a particular (Graph)View
		 * from a Wrapper.
		 *
		 * @param viewgraph the <code>ViewGraph</code> to create the view in.
		 * @param edge Edge between the respective vertices.
		 */
		public ViewEdge toView(ViewGraph viewgraph, Edge edge) {

			ViewEdge edgetoreturn = new ViewEdge(viewgraph, edge);

			// A painter instance takes precedence. Otherwise the class is loaded by name through
			// the EdgePainter class loader and needs a public no-argument constructor.
			if ((painter == null) && (painterclass != null)) {
				try {
					edgetoreturn.setPainter(
						(EdgePainter) Class.forName(painterclass, false, EdgePainter.class.getClassLoader()).asSubclass(EdgePainter.class).newInstance());
				} catch(Exception x) {
					// Any failure leaves the edge without a painter, and setPainter then resets
					// painterclass to empty.
					edgetoreturn.setPainter(null);
				}
			} else
				edgetoreturn.setPainter(painter);

			return edgetoreturn;
		}
	}
}
