package org.zalsavel.graph;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Vertices and edges are kept in HashSets, while each ListVertex holds its own incoming and
 * outgoing edge lists; every method casts vertices to ListVertex.
 */
public class ListGraph implements Graph  {
	private GraphFactory factory = new ListGraphFactory();
	private Collection listeners;
	
	/**
	 * This set contains all edges currently in the graph.
	 */
	
	private Collection edges = new HashSet();
	
	private Collection vertices = new HashSet();
	
	public ListGraph() {
		listeners = new HashSet();
	}
	
	/**
	 * Vertices go in first and must have no edges yet. Each edge then goes through the checked
	 * add, so its endpoints are already known.
	 */
	public ListGraph(Collection vertices, Collection edges) {
		this();
		for (Iterator iterator = vertices.iterator(); iterator.hasNext();) {
			Vertex v = (Vertex) iterator.next();
			this.add(v);
		}
		for (Iterator iterator = edges.iterator(); iterator.hasNext();) {
			Edge e = (Edge) iterator.next();
			this.add(e);
		}
	}
	
	/**
	 * Add edge.
	 * 
	 */
	
	public boolean add(Edge e) {
		return this.innerAddMethod(e,true);
	}
	
	/**
	 * Inner add method to add edges with or without first checking all vertices
	 * 
	 * @param e The edge to add
	 * @param check check all vertices for correct usage
	 * @return <code>true</code> if the edge was added , <code>false</code> otherwise
	 */
	
	private boolean innerAddMethod(Edge e, boolean check) {
		// Set membership uses the edge's equals, so an equal edge counts as a duplicate and
		// nothing changes.
		if (edges.contains(e))
			return false;
		Vertex from = e.getFromVertex();
		boolean fromKnown = vertices.contains(from);
		Vertex to   = e.getToVertex();
		boolean toKnown   = vertices.contains(to);
		// An endpoint not yet in the graph passes only if it carries no edge on the other side and
		// at most one on its own side.
		if (check) {
		if (!fromKnown) {
			if (((ListVertex) from).getFromEdges().size() > 1)
				throw new RuntimeException("Adding of vertex " + from + " with connections " + ((ListVertex) from).getFromEdges() + " is not allowed (err. 1).");
			if (((ListVertex) from).getToEdges().size() > 0)
				throw new RuntimeException("Adding of vertex " + from + " with connections " + ((ListVertex) from).getToEdges()   + " is not allowed (err. 2).");
		}		
		if (!toKnown) {
			if (((ListVertex) to).getFromEdges().size() > 0)
				throw new RuntimeException("Adding of vertex " + to   + " with connections " + ((ListVertex) to).getFromEdges() + " is not allowed (err. 3).");
			if (((ListVertex) to).getToEdges().size() > 1)
				throw new RuntimeException("Adding of vertex " + to   + " with connections " + ((ListVertex) to).getToEdges()   + " is not allowed (err. 4).");
		}
		}
		// The edge goes first and any new endpoints follow, so the event carries one edge or a
		// collection with the edge and its new vertices.
		Collection addedVertices = new LinkedList();
		edges.add(e);
		addedVertices.add(e);
		// In checked mode the edge must be new to both endpoint lists. Unchecked, an edge already
		// listed there is accepted.
		boolean edgeKnown = ! (((ListVertex) from).addFromEdge(e));
		if (check && edgeKnown)
			throw new RuntimeException("Edge was previously known by from vertex!");
		edgeKnown = ! ((ListVertex) to).addToEdge(e);
		if (check && edgeKnown)
			throw new RuntimeException("Edge was previously known by to vertex!");
		if (!fromKnown) {
			vertices.add(from);
			addedVertices.add(from);
		}
		if (!toKnown) {
			vertices.add(to);
			addedVertices.add(to);
		}
		// Event code 1 marks additions here and 2 marks removals.
		if (addedVertices.size() > 1)
			fireGraphChange(new GraphEvent(this, 1, addedVertices));
		else
			fireGraphChange(new GraphEvent(this, 1, e));
		return true;
	}
	
	/**
	 * Add edge.
	 * 
	 */
	
	protected boolean reallyAddEdge(Edge e) {
		// This skips the endpoint checks and accepts edges that the vertices already list.
		return this.innerAddMethod(e,false);
	}
	
	/**
	 * Adds a new node.
	 * 
	 * @param n the new node to add
	 * @throws ClassCastException if vertex is no {@link ListVertex}
	 * @throws RuntimeException if you try to add a vertex with existing connections
	 * @return <code>true</code> if node was not known and is now added, <code>false</code> else.
	 */
	
	public boolean add(Vertex n) {
		if (!(n instanceof ListVertex))
			throw new ClassCastException("Vertex is no ListVertex, but " + n.getClass());
		if (vertices.contains(n))
			return false;
		// A connected vertex is rejected because its edges would be missing from the edge set.
		if (((ListVertex) n).getToEdges().size() > 0 || ((ListVertex) n).getFromEdges().size() > 0)
			throw new RuntimeException("Adding of vertices with connections is not allowed!");
		boolean toReturn = vertices.add(n);
					
		if (toReturn) {
			Logger.global.fine("adding vertex " + n + " to vertices set");
			fireGraphChange(new GraphEvent(this, 1, n));
			Logger.global.fine("Vertex set is : " + vertices);
			return true;
		} else
			throw new RuntimeException("Should not happen");
	}
	
	/**
	 * Return all vertices in the graph.
	 * 
	 * 
	 */
	
	public Collection getVertices() {
		// Both fields are always HashSets, so the Set branch is the one taken. The caller gets a
		// read-only view that follows later changes.
		if (vertices instanceof List)
			return Collections.unmodifiableList((List) vertices);
		if (vertices instanceof Set)
			return Collections.unmodifiableSet((Set) vertices);
		throw new IllegalStateException("");
	}
	
	/**
	 * Return all edges in the graph.
	 * 
	 */
	
	public Collection getEdges() {
		if (edges  instanceof List)
			return Collections.unmodifiableList((List) edges);
		if (edges instanceof Set)
			return Collections.unmodifiableSet((Set) edges);
		throw new IllegalStateException("");
	}
	
	/**
	 * Returns a collection of all adjacent edges of a node.
	 * 
	 */
	
	
	public Collection getAdjacentEdges(Vertex n) {
		// Incoming edges come first, then outgoing ones, so a loop edge appears twice.
		Collection toReturn = new LinkedList();
		toReturn.addAll(((ListVertex) n).getToEdges());
		toReturn.addAll(((ListVertex) n).getFromEdges());
		return toReturn;
	}
	
	/**
	 * Returns all edges that leave a vertex.
	 * 
	 * @param n the vertex to test
	 * @return a list of all edges that leave the vertex
	 */
	
	public Collection getFromEdges(Vertex n) {
		// This is a read-only view of the vertex's own list, so it changes along with the graph.
		return ((ListVertex) n).getFromEdges();
	}
	
	/**
	 * Returns all edges that lead to a vertex.
	 * 
	 * @param n the vertex to test
	 * @return a list of all edges that lead to the vertex
	 */
	
	public Collection getToEdges(Vertex n) {
		return ((ListVertex) n).getToEdges();
	}
	
	/**
	 * Remove and edge from a graph.
	 * Removal removes the edge from the edge set and from all vertex lists.
	 * Edges can also be removed by removing a vertex.
	 * 
	 * @return <code>true</code> if the edge has been removed, <code>false</code> if it is not in the edge set
	 * 
	 */
	
	public boolean remove(Edge e) {
		// The edge is unlinked from both endpoint lists before it leaves the edge set.
		if (!edges.contains(e))
			return false;
		((ListVertex) e.getFromVertex()).removeFromEdge(e);
		((ListVertex) e.getToVertex()).removeToEdge(e);
		boolean removed = edges.remove(e);
		if (removed) {
			fireGraphChange(new GraphEvent(this, 2, e));
			return true;
		} else
			throw new RuntimeException("Should not happen.");
	}
	
	/**
	 * Removes a vertex from the graph.
	 * This removes all edges to and from this node.
	 * 
	 * @param n the vertex to remove
	 * @return <code>true</code> if vertex was removed, <code>false</code> if it is not in the vertices set
	 * @see #remove(Edge)
	 */
	
	public boolean remove(Vertex n) {
		Collection deletedEdges = new LinkedList();
		boolean wasKnown = vertices.remove(n);
		if (!wasKnown)
			return false;
		// loop edges are handled separately
		Edge loopEdge = null;
		// Only the other endpoint's list is changed while iterating. The loop edge is kept aside,
		// because removing it from this vertex's lists now would break the iteration.
		for (Iterator iterator = ((ListVertex) n).getFromEdges().iterator(); iterator.hasNext();) {
			Edge edge = (Edge) iterator.next();
			Vertex vert = edge.getToVertex();
			if (vert != n)
				((ListVertex) vert).removeToEdge(edge);
			else // found the loop edge, save for later
				loopEdge = edge;
			boolean removed = edges.remove(edge);
			if (!removed)
				throw new RuntimeException("Should not happen.");
			deletedEdges.add(edge);
		}
		// With the loop edge gone from the to-list, the next pass won't try to remove it from the
		// edge set a second time.
		if (loopEdge != null) { // a loop was found in the previous iteration
			((ListVertex) n).removeToEdge(loopEdge);
			((ListVertex) n).removeFromEdge(loopEdge);
			loopEdge = null;
		}
		for (Iterator iterator = ((ListVertex) n).getToEdges().iterator(); iterator.hasNext();) {
			Edge edge = (Edge) iterator.next();
			Vertex vert = edge.getFromVertex();
			if (vert != n)
				((ListVertex) vert).removeFromEdge(edge);
			else // found the loop edge, save for later
				loopEdge = edge;
			boolean removed = edges.remove(edge);
			if (!removed)
				throw new RuntimeException("Should not happen.");
			deletedEdges.add(edge);
		}
		// A loop edge found only in the to-list means the vertex lists are out of step with each
		// other.
		if (loopEdge != null)
			throw new RuntimeException("Should not happen.");
		deletedEdges.add(n);
		if (deletedEdges.size() > 1)
			fireGraphChange(new GraphEvent(this, 2, deletedEdges));
		else
			fireGraphChange(new GraphEvent(this, 2, n));
		return true;
	}
	
	public void addGraphListener(GraphListener l) {
		listeners.add(l);
	}
	
	public void removeGraphListener(GraphListener l) {
		listeners.remove(l);
	}
	
	protected void fireGraphChange(GraphEvent e) {
		Collection l  ;
		// Listeners are notified from a copy, so a listener may add or remove listeners from
		// within graphChanged.
		synchronized (listeners) {
			l =  new LinkedList(listeners);
		}
		for (Iterator iterator = l.iterator(); iterator.hasNext();) {
			GraphListener listener = (GraphListener) iterator.next();
			listener.graphChanged(e);
		}
	}

	public GraphFactory getGraphFactory() {
		return this.factory;
	}

	protected static class ListGraphFactory implements GraphFactory {
		public Vertex createVertex() {
			return new ListVertex();
		}

		public Vertex createVertex(Object o) {
			return new ListVertex(o);
		}

		public Edge createEdge(Vertex from, Vertex to) {
			return new EdgeImpl(from,to);
		}

		public Edge createEdge(Vertex from, Vertex to, Object o) {
			Edge toReturn = new EdgeImpl(from,to);
			toReturn.setObject(o);
			return toReturn;
		}

		public Graph createGraph() {
			return new ListGraph();
		}

		public Graph createGraph(Collection vertices, Collection edges) {
			// Copying into HashSets drops duplicates before the checked adds run.
			return new ListGraph(new HashSet(vertices),new HashSet(edges));
		}
	}

	public static class ListVertex implements Vertex {

		private Object o;
		protected List fromedges;
		protected List toedges;
		
		public ListVertex() {
			initEdges();
		}
		
		public ListVertex(Object o) {
			this.setObject(o);
			initEdges();
		}
		
		/**
		 * The from-list starts with capacity 2.
		 */
		protected void initEdges() {
			fromedges = new ArrayList(2);
			toedges   = new LinkedList();
		}

		public Object getObject() {
			return this.o;
		}

		public void setObject(Object o) {
			this.o = o;
		}
		
		/**
		 * Adds an edge to the from list.
		 * The edge is checked to be a from edge, i.e. the edge has to start at this node
		 *
		 * @param e the edge to add
		 * @throws IllegalArgumentException if the edge e does not start at this node
		 * @return <code>true</code> if edge was added, <code>false</code> if edge already in list
		 */
		
		protected boolean addFromEdge(Edge e) {
			// Matching uses equals, and duplicates are refused through contains.
			if (!e.getFromVertex().equals(this))
				throw new IllegalArgumentException("Trying to add edge that does not start at this vertex.");
			if (fromedges.contains(e))
				return false;
			return fromedges.add(e);
		}
		
		/**
		 * Adds an edge to the to list.
		 * The edge is checked to be a to edge, i.e. the edge has to point to this node
		 *
		 * @param e the edge to add
		 * @throws IllegalArgumentException if the edge does not point to this node
		 * @return <code>true</code> if edge was added, <code>false</code> if edge already in list
		 */
		
		protected boolean addToEdge(Edge e) {
			if (!e.getToVertex().equals(this))
				throw new IllegalArgumentException("Trying to add edge that does not point to this vertex.");
			if (toedges.contains(e))
				return false;
			return toedges.add(e);
		}
		
		public Collection getToEdges() {
			return Collections.unmodifiableList(toedges);
		}
		
		public Collection getFromEdges() {
			return Collections.unmodifiableList(fromedges);
		}
		
		protected boolean removeFromEdge(Edge e) {
			return fromedges.remove(e);
		}
		
		protected boolean removeToEdge(Edge e) {
			return toedges.remove(e);
		}
		public String toString() {
			return String.valueOf(getObject());
		}
	}
}
