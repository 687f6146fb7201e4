package org.zalsavel.graph;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.zalsavel.util.RecordManager;

/**
 * Reads graphs from record files: the vertex objects with their ids,
 * and the edge objects with the ids "fromId, toId" of their vertices.
 * @see RecordManager#readFileWithIDs
 */
public class GraphUtil {

    protected GraphUtil() {
    }

    /**
     * Loads the vertices and edges of the two record files into the graph.
     * @return g
     */
    public static Graph load(Graph g, String vertexFile, String edgeFile, Class vertexClass, Class edgeClass)
        throws IOException, ClassNotFoundException {
        Map vertices = new RecordManager(vertexClass).readFileWithIDs(vertexFile);
        createVertices(vertices, g);
        Map edges = new RecordManager(edgeClass).readFileWithIDs(edgeFile);
        createEdges(edges, vertices, g);
        for (Iterator iter = vertices.values().iterator(); iter.hasNext();)
            g.add((Vertex) iter.next());
        for (Iterator iter = edges.values().iterator(); iter.hasNext();)
            g.add((Edge) iter.next());
        return g;
    }

    /**
     * Replaces each object of the map by a vertex of the graph's factory holding it.
     */
    protected static void createVertices(Map idToObject, Graph g) {
        GraphFactory factory = g.getGraphFactory();
        for (Iterator iter = idToObject.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            entry.setValue(factory.createVertex(entry.getValue()));
        }
    }

    /**
     * Replaces each object of the map, whose id is "fromId, toId", by an edge
     * of the graph's factory holding it between the vertices of those ids.
     */
    protected static void createEdges(Map edgeIdToObject, Map idToVertex, Graph g) {
        GraphFactory factory = g.getGraphFactory();
        for (Iterator iter = edgeIdToObject.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            String id = (String) entry.getKey();
            int comma = id.indexOf(',');
            Vertex from = comma == -1 ? null : (Vertex) idToVertex.get(id.substring(0, comma).trim());
            Vertex to = comma == -1 ? null : (Vertex) idToVertex.get(id.substring(comma + 1).trim());
            if (from == null || to == null)
                throw new IllegalArgumentException("Edge " + id + " does not name two known vertices.");
            entry.setValue(factory.createEdge(from, to, entry.getValue()));
        }
    }
}
