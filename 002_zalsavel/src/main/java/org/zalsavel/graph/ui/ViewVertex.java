package org.zalsavel.graph.ui;

import java.awt.Graphics2D;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

import org.zalsavel.graph.Vertex;

/**
 * Visual representation of a vertex.
 * Contains information about how the vertex is drawn.
 * Two coordinates specify the position of the vertex center. 
 */ 
public class ViewVertex extends DelegateShape
{
    /*@non_null@*/public  static DataFlavor DATA_FLAVOR;
    static {
	try {
	    // This flavor refers to objects inside this JVM only. It names this class.
	    DATA_FLAVOR = new DataFlavor("application/x-java-jvm-local-objectref; class=org.zalsavel.graph.ui.ViewVertex");
	} catch (ClassNotFoundException ex) { // class not installed
	    ex.printStackTrace();
	    System.err.println("Serious error in static initializer of class ViewVertex.\n"+
			       "Contact the author.");
	    // The class cannot work without DATA_FLAVOR, so a failure here ends the JVM.
	    System.exit(-1);
	}
    }
	

    /** Graphical coordinates of vertex' location */
    double/*@observed@*/ x=0, y=0;
    /** The vertex this ViewVertex gives a visual representation of */
    /*@observed non_null@*/  Vertex vertex;

    /**
     * Constructs a new ViewVertex.
     * @param parent the ViewGraph displaying this vertex.
     * @param vertex the vertex to which this ViewVertex gives a visual representation.
     */
    public ViewVertex(ViewGraph parent,/*@non_null@*/Vertex vertex) {
	this.vertex = vertex;
	this.viewgraph = parent;
    }
    
  
    /**
     * Constructs a new ViewVertex with a given coordinates.
     * @param parent the ViewGraph displaying this vertex.
     * @param vertex the vertex to which this ViewVertex gives a visual representation.
     * @param x the x-coordinate for the vertex position.
     * @param y the y-coordinate for the vertex position.
     */
    public ViewVertex(ViewGraph parent,/*@non_null@*/Vertex vertex,double x,double y) {
	this.x = x;
	this.y = y;
	this.vertex = vertex;
        this.viewgraph = parent;
    }


    /**
     * Sets a new painter on this vertex.
     * Also sets the painterclass.
     * @param painter the new painter used after this call, or null to use default.
     */
    protected VertexPainter painter = null;
    public void setPainter(VertexPainter painter) {
	this.painter = painter;
      // A null painter stores an empty class name instead of a null one.
      if (painter == null) 
        painterclass = "";
      else
        painterclass = painter.getClass().getName();
    }
    
    /**
     * @return the painter used to paint this ViewVertex.
     */
    public VertexPainter getPainter() { return painter; }


    /** Set x coordinate
     */
    public void setX(double x) { this.x = x; }

    /** Set y coordinate
     */
    public void setY(double y) { this.y = y; }

    /**
     * Calculates the polygon/shape representing the view vertex.
     */
    private void askShape() {
	// Swing returns no Graphics while the component is not displayable, so nothing is painted
	// then.
	Graphics2D currentGraphic = (Graphics2D) this.getViewGraph().getGraphics();
	if (currentGraphic == null) return;
	// Painter precedence: first this vertex's own painter, then the view graph's vertex painter,
	// then the view graph's default painter.
	if (this.getPainter() != null) // there's painter defined for this vertex
	    this.getPainter().paint(currentGraphic,this, this.getViewGraph().getBounds());
	else if (this.getViewGraph().getVertexPainter() == null) // no vertex painter set on the ViewGraph
	    this.getViewGraph().getDefaultVertexPainter().paint(currentGraphic, this, this.getViewGraph().getBounds());
	else // all ok, the ViewGraph has got a default Painter 
	    this.getViewGraph().getVertexPainter().paint(currentGraphic, this, this.getViewGraph().getBounds());
    }

    /** get x coordinate
     */
    public double getX() { return x; }
    
    /** get y coordinate
     */
    public double getY() { return y; }

    /** 
     * get vertex belonging to this ViewVertex.
     */
    public Vertex getVertex() { return vertex; }

    public String toString() {
	// This needs a non-null object inside the vertex.
	return vertex.getObject().toString()+" x,y="+x+", "+y;
    }
    
    
    // Datatransfer implementation

     /**
    * Transferable helper class. Represents a vertex which is being
    * dragged or dropped.
    */
    public static class VertexTransferable implements Transferable {
	private ViewVertex v;
	
	public VertexTransferable(ViewVertex v) {
		this.v = v;
	}
	
	/**
        * if DataFlavor is the local JVM ViewVertex flavor, returns the vertex. Otherwise throws UnsupportedFlavorException.
        */
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
		// The same ViewVertex instance is handed over, not a copy. Any other flavor is rejected.
		if(flavor.equals(DATA_FLAVOR)) 
			return v;
		else throw new UnsupportedFlavorException(flavor);
	}
	
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { DATA_FLAVOR };
	}
	
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return flavor.equals(DATA_FLAVOR);
	}
    }

   /**
    * Wrapper class for ViewVertex (refers to a Vertex instead of to objects that contain the Vertex)
    */
   public static class Wrapper 
   {
      public double/*@observed@*/ x, y;
      public String painterclass=null;

      public VertexPainter painter;

      private static final int recordrecursiondepth = 1;
	
      public Wrapper() {
	  // By default the wrapper is at the origin with no painter, so the view graph's painter is
	  // used.
	  x = 0; y = 0;
	  painter=null;
      }
	
      public Wrapper(ViewVertex obj) {
		x=obj.getX();
		y=obj.getY();
        painter = obj.getPainter();
        // painterclass stays null without a painter, so toView also sets no painter.
        if (painter != null) painterclass = painter.getClass().getName();
      }
      /** Reconstitute a ViewVertex from this Wrapper.
       *  @param vertex 	the vertex for which this vertex view will be created. may not be null, or else behaviour will be unspecified.
       */
      public ViewVertex toView(ViewGraph vg, Vertex vertex) {
	ViewVertex vvertex = new ViewVertex(vg, vertex);
	vvertex.setX(x);
	vvertex.setY(y);
        // A painter instance held in the wrapper wins. Otherwise the painter is built by class
        // name through its no-argument constructor. Any failure falls back to no painter, and the
        // view graph's painter is used.
        if (painter == null && painterclass != null) try {
        	vvertex.setPainter((VertexPainter) Class.forName(painterclass, false, VertexPainter.class.getClassLoader()).asSubclass(VertexPainter.class).newInstance());
        } catch (Exception ex) {
          vvertex.setPainter(null);
        }
        else
          vvertex.setPainter(painter);	 
	return vvertex;
      }
  }
}
