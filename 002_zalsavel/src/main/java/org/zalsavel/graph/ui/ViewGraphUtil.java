package org.zalsavel.graph.ui;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import orbital.util.Pair;

import org.zalsavel.graph.Edge;
import org.zalsavel.graph.Graph;
import org.zalsavel.graph.GraphUtil;
import org.zalsavel.graph.Vertex;
import org.zalsavel.util.RecordManager;
import org.zalsavel.util.XMLManager;
import org.zalsavel.util.XMLStream;

/**
 * Provide utility methods for reading and saving graphs with includes a model and 
 * a JComponent view of the graphs.
 * 
 * <p>Most methods share parameters that refer to a graph data set.
 * @see GraphUtil 
 * @related  org.zalsavel.graph.GraphUtil
 */
public class ViewGraphUtil extends GraphUtil
{
   /**
    * Load a graph from an XML file with visual representation.
    * Analogous of {@link #loadXML(Graph,ViewGraph,XMLStream,Class[],Class[]) loadXML(g,viewgraph,XMLStream.getStream(filename),vertexClasses,edgeClasses)}.
    *
    * @param g	the graph into which to load the elements.
    * @param viewGraph	the ViewGraph component into which to display the elements. if null no display will take place.
    * @param filename	the file name of the XML input file. 
    * @param vertexClasses	the Class objects of which the vertex objects are instances
    * @param edgeClasses	the Class objects of which the edge objects are instances
    * @return  	g into which the graph elements have been loaded
    * @exception IOException if input/output trouble, or file not found.
    */
   public static Graph loadXML(Graph g,ViewGraph viewGraph, /*@non_null@*/String filename, Class[] vertexClasses, Class[] edgeClasses) throws IOException 
   {
      return loadXML(g,viewGraph,XMLStream.getStream(filename),vertexClasses,edgeClasses);
   }
   
   /**
    * Load a graph from an XML stream that contains the information of a graph.
    *
    * @param g	the graph into which to load the elements.
    * @param viewGraph	the ViewGraph component into which to display the elements. if null no display will take place.
    * @param in	the stream from which to read the file. 
    * @param vertexClasses	the Class objects of which the vertex objects are instances
    * @param edgeClasses	the Class objects of which the edge objects are instances;
    *                   the stream names no other classes but those of the visual information
    * @return  	g into which the graph elements have been loaded
    * @exception IOException if input/output trouble, or file not found, or a class not allowed.
    */
   public static Graph loadXML(Graph g,ViewGraph viewGraph, /*@non_null@*/XMLStream in, Class[] vertexClasses, Class[] edgeClasses) throws IOException 
   {
        // skip to beginning of file
        while (in.hasNext()) {
            // Everything before the first Pair tagged "graph" (any letter case) is skipped. If
            // there is no such tag, the stream is used up here.
            Object el = in.next();
            if (el instanceof Pair) {
                final Pair flag = (Pair) el;
                if ("graph".equalsIgnoreCase((String)flag.A)) break;
            }
        }
	
	
	// read vertices
	Map /*String -> Vertex*/ vertices = null;
	Map /*String -> Edge*/ edges = null;
	Map /*String -> ViewVertex.Wrapper*/ vertexInfo = null;
	Map /*String -> ViewEdge.Wrapper*/ edgeInfo = null;
	ViewGraph.Wrapper viewGraphInfo = null;
	XMLManager manager = new XMLManager();
	// Only the given element classes, the view wrappers and the painters may be built from the
	// stream. A stream that names any other class fails to load.
	manager.allow(vertexClasses);
	manager.allow(edgeClasses);
	manager.allow(new Class[] {ViewVertex.Wrapper.class, ViewEdge.Wrapper.class, ViewGraph.Wrapper.class, VertexPainter.class, EdgePainter.class});
	while (true) {
	  // manual parsing because the <vertices>/<edges> elements are interspersed with other info
	  final Pair elemflag = in.readStart();
	  
	  // readStart returns null once no start tags are left, which ends the section loop.
	  if (elemflag == null) // no more tags, not even stopgaps
	    break;
	  
	  // Errors in the vertex and edge sections are not caught and abort the load. Errors in the
	  // view sections below are logged, and that part stays null so loading goes on without visual
	  // information.
	  if (elemflag.A.equals("vertices")) {
		  vertices = (Map) manager.read(in); // assumes XMLManager will step through until the next stopgap
	  } else if (elemflag.A.equals("edges")) {
		  edges = (Map) manager.read(in); // assumes XMLManager will step through until the next stopgap
	  }else if (elemflag.A.equals("viewvertexinfo")) {
	  	try {
			vertexInfo = (Map) manager.read(in); // assumes XMLManager will step through until the next stopgap
	  	}catch (Throwable ex) {
		  ex.printStackTrace();
		  Logger.global.warning("Exception while loading ViewVertexInfo \n - using graph without visual information.");
	  	}
	  }else if (elemflag.A.equals("viewedgeinfo")) {
	  	try {
			edgeInfo = (Map) manager.read(in); // assumes XMLManager will step through until the next stopgap
	  	}catch(Throwable ex) {
		  ex.printStackTrace();
		  Logger.global.warning("Exception while loading ViewEdgeInfo \n - using edges  without visual information.");
	  	}
	  }else if(elemflag.A.equals("viewgraphinfo")) {
	  	try {
			viewGraphInfo = (ViewGraph.Wrapper) manager.read(in); // assumes XMLManager will step through until the next stopgap
	  	}catch (Throwable ex) {
		  ex.printStackTrace();
		  Logger.global.warning("Exception while loading ViewGraphInfo \n - using vertices  without visual information.");
	  	}
	  }else throw new IOException("found unexpected token within graph data: "+(String)elemflag.A);
	  // This consumes the section's closing tag so that the next readStart sees the next section.
	  in.readEnd();	  
	}

	// Vertices are created before edges, because edges are linked to vertices through the vertex
	// codes. The loops below cast the map values to Vertex and Edge, so they rely on these two
	// calls.
	createVertices(vertices,g);
	createEdges(edges,vertices,g);
	
	// All vertices are added to g before any edge, so every edge's end vertices are already in the
	// graph.
	for (Iterator iter = vertices.values().iterator(); iter.hasNext();) {
        Vertex v = (Vertex) iter.next();

        g.add(v);
      }

    for (Iterator iter = edges.values().iterator(); iter.hasNext();) {
        Edge e = (Edge) iter.next();

        g.add(e);
      }

	
	
      
        // displaying the graph
         if (viewGraph != null) {
			// If the view information is missing or failed to load, each vertex gets a default
			// Wrapper at 0,0 with no painter. That way every vertex has a view.
			if (vertexInfo == null) { // graph contains no information about vertex visualization, but we need both
				vertexInfo = new HashMap();
			}
         	Map vertexViews = new HashMap(vertices.size());
			for (Iterator iter = vertices.entrySet().iterator(); iter.hasNext();) {
               Map.Entry entry = (Map.Entry) iter.next();
               final Vertex vertex = (Vertex) entry.getValue();
               // The keys are the codes written by saveXML, such as "Vertex0".
               ViewVertex.Wrapper viewVertex = (ViewVertex.Wrapper) vertexInfo.get(entry.getKey());
               if (viewVertex == null) {
				// graph contains too little vertex visualization information
				viewVertex = new ViewVertex.Wrapper();
			   }
               vertexViews.put(vertex, viewVertex.toView(viewGraph, vertex));
            }
			if (edgeInfo == null) { // graph contains no information about edge visualization, but we need both
				edgeInfo = new HashMap();
			}
         	Map edgeViews = new HashMap(edges.size());
			for (Iterator iter = edges.entrySet().iterator(); iter.hasNext();) {
               Map.Entry entry = (Map.Entry) iter.next();
			   final Edge edge = (Edge) entry.getValue();
               // Edge keys have the form "Vertex0, Vertex2", built from the codes of the end
               // vertices.
               ViewEdge.Wrapper viewEdge = (ViewEdge.Wrapper) edgeInfo.get(entry.getKey());
               if (viewEdge == null) {
				// graph contains too little edge visualization information
				viewEdge = new ViewEdge.Wrapper();
			   }
               edgeViews.put(edge, viewEdge.toView(viewGraph, edge));
            }
            // Vertex and edge views go into one map because setModel takes a single
            // element-to-view map.
            vertexViews.putAll(edgeViews);		
			viewGraph.setModel(g, vertexViews);
			// Graph-level properties are applied only after the model is set. If the section was
			// missing or failed, the view graph keeps its current properties.
			if (viewGraphInfo != null) {
				viewGraphInfo.putProperties(viewGraph);
			}
		}
	
	return g;
   }
   
   /**
    * Save a graph to an XML file with a visual representation.
    * Writes a UTF-8 encoded file and delegates to {@link #saveXML(Graph,ViewGraph,Writer)}.
    * @param g		the graph whose elements and edges are written. if null nothing will be written.
    * @param viewGraph	the ViewGraph component which shows the data. if null no visual information is written.
    * @param filename	the file into which to write the elements 
    * @see #loadXML(Graph,ViewGraph,String)
    */
   public static void saveXML(Graph g, ViewGraph viewGraph, String filename) throws IOException 
   {
	  final FileOutputStream fileos = new FileOutputStream(filename);
	  // The writer encoding matches the encoding declared in the header written below.
	  final Writer out = new OutputStreamWriter(fileos,"UTF-8");
	  try {
	    out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");		    
	    saveXML(g,viewGraph, out);
	  } finally {
	    // Closing the writer also closes the file stream. It runs even when writing fails.
	    out.close();
	  }
   }
   
   /**
    * Write a graph in an XML stream with visual information for each Vertex.
    * Identifies the vertices by generated codes "Vertex0", "Vertex1", ... and the edges by the codes of their end vertices.
    * @param g	the graph whose elements and edges are written. if null nothing will be written.
    * @param viewGraph	the ViewGraph component which shows the data. if null no visual information is written.
    * @param out	output stream where the graph is written
    * @see #saveXML(Graph,ViewGraph,String)
    */
   public static void saveXML(Graph g, ViewGraph viewGraph, /*@non_null*/Writer out) throws IOException 
   {
	  // A null graph writes nothing, not even the graph element.
	  if (g==null) return;
	  out.write("<graph>\n");

	  // create identifying codes
	  Map /*String -> Vertex*/ vertices = new HashMap();
	  Map /*Vertex -graph */ vertexCodes = new HashMap();//inverted map
	int iteration=0;
	  for (Iterator iter = g.getVertices().iterator(); iter.hasNext();) {
            Vertex v = (Vertex) iter.next();
		// Codes follow the iteration order of g.getVertices(). Three vertices get "Vertex0",
		// "Vertex1" and "Vertex2". The map stores the vertex's object, not the Vertex itself.
		String code = "Vertex" + iteration;
		iteration++;
		vertices.put(code,v.getObject());
		vertexCodes.put(v,code);
      }
	  Map /*String -> Edge*/ edges = new HashMap();
	  Map /*Edge -graph */ edgeCodes = new HashMap();//inverted map
      for (Iterator iter = g.getEdges().iterator(); iter.hasNext();) {
            Edge e = (Edge) iter.next();

		String firstpartcode = (String) vertexCodes.get(e.getFromVertex());
		String secondpartcode = (String) vertexCodes.get(e.getToVertex());
		// For example, an edge from Vertex0 to Vertex2 gets "Vertex0, Vertex2". Two edges with the
		// same from and to vertices get the same code, and only the last one is kept in edges.
		String code = firstpartcode + ", " + secondpartcode;
		edges.put(code,e.getObject());
		edgeCodes.put(e,code);
      }
        
	  Map vertexViews = null, edgeViews = null;
	 if (viewGraph != null) {
         	vertexViews = new HashMap();
			for (Iterator iter = vertexCodes.entrySet().iterator(); iter.hasNext();) {
               Map.Entry entry = (Map.Entry) iter.next();
               // View wrappers use the same codes as the data sections, so loadXML can match them
               // to their elements.
               vertexViews.put(entry.getValue(),new ViewVertex.Wrapper((ViewVertex) viewGraph.getView((Vertex) entry.getKey())));
            }
         	edgeViews = new HashMap(edges.size());
			for (Iterator iter = edgeCodes.entrySet().iterator(); iter.hasNext();) {
               Map.Entry entry = (Map.Entry) iter.next();
               edgeViews.put(entry.getValue(), new ViewEdge.Wrapper((ViewEdge) viewGraph.getView((Edge) entry.getKey())));
            }
	 }
		

      // Serialize the whole thing
      XMLManager manager = new XMLManager();      

      out.write("<vertices>\n");
      manager.write(out,vertices);
      out.write("</vertices>\n");

      out.write("<edges>\n");
      manager.write(out,edges);
      out.write("</edges>\n");
	 
	if (viewGraph != null) {
		// Empty view maps are left out, and loadXML then uses default views. The viewgraphinfo
		// section is always written when viewGraph is non-null.
		if(vertexViews.size() != 0){
			out.write("<viewvertexinfo>\n");
			manager.write(out, vertexViews);
			out.write("</viewvertexinfo>\n");
		}
		if(edgeViews.size() != 0){
			out.write("<viewedgeinfo>\n");
			manager.write(out, edgeViews);
			out.write("</viewedgeinfo>\n");
		}
		//view graph wrapper is the only mandatory part of visual information
		out.write("<viewgraphinfo>\n");
		manager.write(out, new ViewGraph.Wrapper(viewGraph));
		out.write("</viewgraphinfo>\n");
	}
	 
      out.write("</graph>\n");
      // The writer is flushed but not closed, because the caller owns it.
      out.flush();
   }

   /**
    *   Load vertices and edges from files.
    *   Link the vertices and edges.
    *   Create the views in viewGraph together with the visual information in files viewVertexFilename,viewEdgeFilename.
    *   @param g		the graph into which to load the vertices and edges.
    *   @param vertexFilenames	the file names of the vertex sets 
    *   @param vertexClasses	the Class objects of which the vertices are instances
    *   @param edgeFilenames	the file names of the edge sets (connections between vertices)
    *   @param edgeClasses	the Class objects of which the edges are instances
    *   @param viewVertexFilename	the file name of the ViewVertex objects. may be null.
    *   @param viewEdgeFilename	the file name of the ViewEdge objects. may be null.
    *   @param viewGraph	the ViewGraph component into which to display the elements. may be null.
    *   @param viewGraphFilename	the file name of the ViewGraph object. may be null
    *   @see #save
    */
   public static Graph load(Graph g, 
			 /*@non_null@*/String[] vertexFilenames, /*@non_null@*/Class[] vertexClasses, 
			  /*@non_null@*/String[] edgeFilenames,   /*@non_null@*/Class[] edgeClasses,
			  String viewVertexFilename, String viewEdgeFilename, ViewGraph viewGraph, String viewGraphFilename
			) throws IOException, ClassNotFoundException
   {
	// read vertices
	Map /*String -> Vertex*/ vertices = new HashMap();
	// vertexClasses[i] describes the records in vertexFilenames[i]. The class array must be at
	// least as long as the file array.
	for (int i=0; i<vertexFilenames.length; i++) {
		RecordManager vertexManager = new RecordManager(vertexClasses[i]);
		vertices.putAll(vertexManager.readFileWithIDs(vertexFilenames[i])); // duplicate vertex ids are replaced by the last one read
	}
	// Vertices are created before the edge files are read, so createEdges can link edges to them.
	createVertices(vertices,g);
	
	Map edges = new HashMap();
	for (int i=0; i<edgeFilenames.length; i++) {
		RecordManager edgeManager = new RecordManager(edgeClasses[i]);
		edges.putAll(edgeManager.readFileWithIDs(edgeFilenames[i])); // duplicate edge ids are replaced by the last one read
	}
	createEdges(edges,vertices,g);

	Logger.global.finest("vertices : " + vertices.size() + "\n  Edges : " + edges.size());
	  // add objects to graph
      for (Iterator iter = vertices.values().iterator(); iter.hasNext();) {
            Vertex v = (Vertex) iter.next();

            g.add(v);
      }
	  for (Iterator iter = edges.values().iterator(); iter.hasNext();) {
            Edge e = (Edge) iter.next();

            g.add(e);
      }

      // displaying the graph
      if (viewGraph != null) {
	
		// A missing or unreadable view file does not stop the load. Elements without an entry get
		// default views.
		Map vertexViews = readViewVertexInfo(viewVertexFilename, vertices, viewGraph);
         Map edgeViews = readViewEdgeInfo(viewEdgeFilename, edges, viewGraph);
		vertexViews.putAll(edgeViews);		
		 viewGraph.setModel(g, vertexViews);
			//view graph wrapper is the only mandatory part of visual information
			try{
				if(viewGraphFilename != null)
					readViewGraphInfo(viewGraphFilename,viewGraph);
			}catch (IOException ex) {
				Logger.global.info("Did not find ViewGraph information.");
			}
		
      }
	return g;
   }

	/**
	 *  loads vertex ViewInformation from a given file name
	 *  returns a map of Vertex -> ViewVertex for all given vertices
	 * 
	 **/
	protected static Map /*Vertex - ViewVertex*/ readViewVertexInfo(String viewVertexFilename, Map vertices,ViewGraph viewGraph) throws IOException{
		Map viewVertices = new HashMap(vertices.size());
		Map vertexInfo = null;
         if (viewVertexFilename != null) {
            RecordManager viewVertexManager;
            try {
               // The view records are keyed by the same ids as the vertex files.
               viewVertexManager = new RecordManager(ViewVertex.Wrapper.class,1);
               vertexInfo = viewVertexManager.readFileWithIDs(viewVertexFilename);
            } 
			catch (FileNotFoundException ex) {
               Logger.global.warning("Visual Vertex information file not found ("+viewVertexFilename+")");
            }
			catch (IOException ex) {
               System.err.println(ex.toString()+"\n"+
						    "    IOException while reading visual "+
				" information for vertices \n"+
						    "    from file "+viewVertexFilename+".\n"+
						    "    Loading will continue anyway.");
            }
			catch (Exception ex) {
               ex.printStackTrace();
               System.err.println("Exception while reading visual information for vertices \n"+
							    "from file "+viewVertexFilename+".\n"+
							    "Loading will continue anyway.");
            }
         }
         if (vertexInfo == null) vertexInfo = new HashMap();

         for (Iterator iter = vertices.entrySet().iterator(); iter.hasNext();) {
           Map.Entry entry = (Map.Entry) iter.next();
           Vertex vertex = (Vertex) entry.getValue();
           ViewVertex.Wrapper viewVertex = (ViewVertex.Wrapper) vertexInfo.get(entry.getKey());
           if (viewVertex == null) //graph contains too little vertex visualization information
              viewVertex = new ViewVertex.Wrapper();
           viewVertices.put(vertex, viewVertex.toView(viewGraph, vertex));
          }

		return viewVertices;
	}
	/**
	 *  loads edge ViewInformation from a given file name
	 *  returns a map of Edge -> ViewEdge for all given edges
	 * 
	 **/
	protected static Map /*Edge - ViewEdge*/ readViewEdgeInfo(String viewEdgeFilename, Map edges,ViewGraph viewGraph) throws IOException, ClassNotFoundException{
		Map viewEdges = new HashMap(edges.size());
		Map edgeInfo = null;

         if (viewEdgeFilename != null) {
           RecordManager viewEdgeManager;
           try {
           	viewEdgeManager = new RecordManager(ViewEdge.Wrapper.class,1);
            	// The same fallback applies as for vertices: any failure leaves edgeInfo null and
            	// gives every edge a default view.
            	edgeInfo = viewEdgeManager.readFileWithIDs(viewEdgeFilename);
           } catch (FileNotFoundException ex) {
            	Logger.global.warning("Visual Edge information file not found ("+viewEdgeFilename+")");
            } catch (IOException ex) {
			System.err.println(ex.toString()+"\n"+
						    "    IOException while reading visual "+
				" information for edges \n"+
						    "    from file "+viewEdgeFilename+".\n"+
						    "    Loading will continue anyway.");
         	} catch (Exception ex) {
				ex.printStackTrace();
				System.err.println("Exception while reading visual information for edges \n"+
						    "from file "+viewEdgeFilename+".\n"+
						    "Loading will continue anyway.");
        		}
		}
        	if (edgeInfo == null) edgeInfo = new HashMap();
         for (Iterator iter = edges.entrySet().iterator(); iter.hasNext();) {
           Map.Entry entry = (Map.Entry) iter.next();
           final Edge edge = (Edge) entry.getValue();
           ViewEdge.Wrapper viewEdge = (ViewEdge.Wrapper) edgeInfo.get(entry.getKey());
           if(viewEdge == null) //graph contains too little edge visualization information
              viewEdge = new ViewEdge.Wrapper();
           viewEdges.put(edge,viewEdge.toView(viewGraph, edge));
         }
		return viewEdges;
	}
   /**
    *   Inverse function of {@link #load}.
    *   Write the models (vertices,edges) of the graph, 
    *   and the visual information of viewGraph to files.
    *   @see #load
    */
   public static void save(Graph g, 
			   String[] vertexFilenames, Class[] vertexClasses, 
			   String[] edgeFilenames,   Class[] edgeClasses,
			   String viewVertexFilename, String viewEdgeFilename, ViewGraph viewGraph, String viewGraphFilename
			   ) throws IOException
   {
	
	Map /*Vertex -> String*/ vertexCodes = new HashMap();
	// compute unique key
	int iteration=0;
	// Each vertex gets a code such as "Vertex0", in iteration order. The same code is used in the
	// vertex file, in the edge keys and in the view file.
	for (Iterator iter = g.getVertices().iterator(); iter.hasNext();) {
       	   Vertex v = (Vertex) iter.next();
	         String code = "Vertex" + iteration;		
		 iteration++;
		 vertexCodes.put(v,code);
      	}

	Map[] edgeMaps  = new Map[edgeClasses.length];
	Map viewEdgeMap = new HashMap();
	for (Iterator iter = g.getEdges().iterator(); iter.hasNext();) {
		Edge edge       = (Edge) iter.next();
		final String firstpartcode  = (String) vertexCodes.get(edge.getFromVertex());
        	final String secondpartcode = (String) vertexCodes.get(edge.getToVertex());

		Object edgeobj = edge.getObject();
		boolean success=false;
		// The first class in edgeClasses that matches the object wins. If one class extends
		// another, the order of the array decides which file the edge goes to.
		for (int i=0; i<edgeClasses.length; i++) {
			if (edgeClasses[i].isInstance(edgeobj)) {
				if (edgeMaps[i]==null) edgeMaps[i]=new HashMap();
				String code = firstpartcode + ", " + secondpartcode;
				edgeMaps[i].put(code,edgeobj);
				// View wrappers are collected only when there is both a view graph and a file to
				// write them to.
				if (viewGraph != null && viewEdgeFilename != null) viewEdgeMap.put(code,new ViewEdge.Wrapper((ViewEdge) viewGraph.getView(edge)));
				success = true;
				break;
			}
		}
	    	// An object that matches no class aborts the save. Nothing has been written yet,
	    	// because the files are only written after both loops.
	    	if (!success) throw new IllegalStateException("Object inside Edge is of unknown Class: "+edgeobj.getClass().getName());
	}
	Map[] vertexMaps= new Map[vertexClasses.length];
	Map vertexViewMap = new HashMap();
      for (Iterator iter = vertexCodes.entrySet().iterator(); iter.hasNext();) {
            Map.Entry entry = (Map.Entry) iter.next();
            final Vertex vertex = (Vertex) entry.getKey();

		Object vertexobj = vertex.getObject();
		boolean success=false;
		for (int i=0; i<vertexClasses.length; i++) {
			 if (vertexClasses[i].isInstance(vertexobj)) {
			 	if (vertexMaps[i]==null) vertexMaps[i]=new HashMap();
				vertexMaps[i].put(entry.getValue(),vertexobj);
				if (viewGraph != null && viewVertexFilename != null)
                  vertexViewMap.put(entry.getValue(), new ViewVertex.Wrapper((ViewVertex) viewGraph.getView(vertex)));
				success=true;
				break;
			}
		}
		if (!success) throw new IllegalStateException("Object inside Vertex is of unknown Class: "+vertexobj.getClass().getName());
	}
	// write data to file objects
	for (int i=0; i<vertexClasses.length; i++) {
		// A file is written even when no element has its class, so every listed file is replaced.
		if (vertexMaps[i]==null) vertexMaps[i] = new HashMap();
      	RecordManager vertexManager = new RecordManager(vertexClasses[i]);
		// don't write default values
		vertexManager.setDontWriteDefaults(true);
	      	vertexManager.writeFileWithIDs(vertexFilenames[i],vertexMaps[i]);
		}

		for (int i=0; i<edgeClasses.length; i++) {
			// Edge files are also replaced even when empty, and default values are left out as for
			// vertices.
			if (edgeMaps[i]==null) edgeMaps[i] = new HashMap();
			RecordManager edgeManager = new RecordManager(edgeClasses[i]);
			edgeManager.setDontWriteDefaults(true);
			edgeManager.writeFileWithIDs(edgeFilenames[i],edgeMaps[i]);
		}

	// write view information
	if (viewGraph != null) {
         // Unlike load, a null viewGraph here skips all three view files, even if their names are
         // given.
         if (viewVertexFilename != null) 
            new RecordManager(ViewVertex.Wrapper.class, 1).
            writeFileWithIDs(viewVertexFilename, vertexViewMap);

         if (viewEdgeFilename != null) 
           new RecordManager(ViewEdge.Wrapper.class, 1).
			  writeFileWithIDs(viewEdgeFilename,viewEdgeMap);
		if (viewGraphFilename != null) {
			//write Most View Information of the ViewGraph
			writeViewGraphInfo(viewGraphFilename,viewGraph);
		}
}
		
		
   }
	/*read visual information concerning the ViewGraph*/
	private static void readViewGraphInfo(String viewGraphFilename,ViewGraph viewGraph)throws IOException{
		  RecordManager viewGraphManager;
			Collection viewgraphs;
            try {
                viewGraphManager = new RecordManager(ViewGraph.Wrapper.class,1);
            	viewgraphs = viewGraphManager.readFile(viewGraphFilename);
				// Only the first record is used. An empty file leaves viewGraph unchanged.
				if(viewgraphs.size() == 0) return;
				((ViewGraph.Wrapper)viewgraphs.iterator().next()).putProperties(viewGraph);
            } catch (FileNotFoundException ex) {
            	Logger.global.warning("Visual Graph information file not found ("+viewGraphFilename+")");
            } catch (IOException ex) {
			Logger.global.warning(ex.toString()+"\n"+
						    "    IOException while reading visual "+
				" information for the graph \n"+
						    "    from file "+viewGraphFilename+".\n"+
						    "    Loading will continue anyway.");
         	} catch (Exception ex) {
			ex.printStackTrace();
			Logger.global.warning("Exception while reading visual information for graph \n"+
							    "from file "+viewGraphFilename+".\n"+
							    "Loading will continue anyway.");
        	}
	}
	
	private static void writeViewGraphInfo(String viewGraphFilename,ViewGraph viewGraph) throws IOException{
		 new RecordManager(ViewGraph.Wrapper.class, 1).
			writeFile(viewGraphFilename, Collections.singleton(new ViewGraph.Wrapper(viewGraph)));
	}
}
