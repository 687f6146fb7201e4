/*
 * A Swing editor window for graphs, built on a load/save frame. Creating, loading and saving each
 * work with a ViewGraph whose model is an instance of the configurable graph class, and setView
 * places that view in the central scroll pane. setView also wires the parts together in a fixed
 * order: it sizes the view to fill the pane, builds a GraphController from the vertex and edge
 * object classes and names, and merges the controller's toolbar into the frame toolbar. It then
 * attaches a resize listener and default painters, and records the view in the frame data. Files
 * are filtered and named by a configurable XML suffix, and export paints the current view into an
 * image file in a folder remembered through Java Preferences.
 */
package org.zalsavel.graph.ui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.filechooser.FileFilter;

import org.zalsavel.graph.Graph;
import org.zalsavel.graph.GraphImpl;
import org.zalsavel.util.BeanUtils;
import org.zalsavel.util.HierarchyBeanInfo;
import org.zalsavel.util.ImageSaver;
import org.zalsavel.util.StringUtils;
import org.zalsavel.util.ui.FilePropertyEditor;
import org.zalsavel.util.ui.JLoadSaveFrame;
import org.zalsavel.util.ui.JpegPngFileChooser;
import org.zalsavel.util.ui.RAbstractAction;
import org.zalsavel.util.ui.ResizeComponentAdapter;

public class BasicGraphFrame extends JLoadSaveFrame {

    /**
     * Instantiated reflectively for every new or loaded graph; setGraphClass accepts only Graph or
     * its subtypes, so the casts in realNewThing and realLoad hold for classes set through it.
     */
    protected Class graphclass = GraphImpl.class;

    /**
     * Null until setView first runs.
     */
    protected ViewGraph view;
       
    protected JScrollPane scroll;
    /**
     * Kept so setView can detach the previous listener before it attaches a new one.
     */
    protected ResizeComponentAdapter resi;
        
    /**
     * Passed together with the name arrays to GraphController, and to the XML loader; each default
     * holds a single Object entry.
     */
    protected Class [] edgeobjectclasses = new Class []{ Object.class }; 
    protected Class [] vertexobjectclasses = new Class []{ Object.class };  
    protected String [] edgeobjectnames = new String [] {getResource("edge.object.name")};
    protected String [] vertexobjectnames = new String [] {getResource("vertex.object.name")};
        
    /**
     * setView applies these only to a view that has no painter yet, so a view that already has
     * painters keeps them.
     */
    protected EdgePainter edgepainter = new DefaultEdgePainter();
    protected VertexPainter vertexpainter = new DefaultVertexPainter();
 
    /**
     * Read on every call by the file filter and appendEnding, so a change takes effect
     * immediately.
     */
    protected String xmlFileExtension = ".ver.xml";
    
    public BasicGraphFrame() {
        this("");
    }
    
    public BasicGraphFrame(String name) {
        super(name);
        // Field initializers run after super(name) returns and before this line, so filter is
        // already non-null here.
        setFileFilter(filter);
        setUseFilterWithSaveAs(true);
        // Created once; setView later replaces only its viewport content.
        scroll = new JScrollPane(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                                 JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        getContentPane().add(scroll, BorderLayout.CENTER);
    }
    
    /**
     * Accepts directories so the user can navigate, and every file when the suffix is null;
     * otherwise it compares case-insensitively, so GRAPH.VER.XML passes for .ver.xml.
     */
    private FileFilter filter= new FileFilter() {

        public boolean accept(File f) {
            if(f.isDirectory()) return true;
            if(xmlFileExtension == null) return true;
            return f.getName().toUpperCase().endsWith(xmlFileExtension.toUpperCase());
        }
        
       public String getDescription() {
            String s = getResource("graph.name")+" "+getResource("files.name");
            s += " (*"+xmlFileExtension+")";
            return s;
        }
    };
    
    
    protected String appendEnding(String filename) {
        // Appends the suffix only when it occurs nowhere in the name: "net" becomes "net.ver.xml",
        // and "net.ver.xml" is returned unchanged.
        if(filename.indexOf(xmlFileExtension) == -1) {
            return filename + xmlFileExtension;
        }
        return filename;
    }
    
    /**
     * Builds an empty graph of the configured class inside a fresh view and installs it; any
     * reflection failure is only printed, and the current view is left in place.
     */
    protected void realNewThing(FrameData fd) {
        try {
            ViewGraph vg = new ViewGraph(); 
            Graph g      = (Graph)graphclass.newInstance();
            vg.setModel(g);
            setView(vg, fd);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the XML into a new graph and view, passing the configured object classes to the
     * loader, then registers the view as a listener so later model changes reach it; any exception
     * is printed and reported as false.
     */
    protected boolean realLoad(FrameData fd) {
        String filename = fd.getFile().getAbsolutePath();
        try {
            ViewGraph vg = new ViewGraph(); 
            Graph g      = (Graph)graphclass.newInstance();
            ViewGraphUtil.loadXML(g, vg, filename, vertexobjectclasses, edgeobjectclasses);
            g.addGraphListener(vg);
            setView(vg, fd);
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            System.err.println("Error while loading;\nconsult above message "+
                               " for more information \nand contact the author.");
            return false;
        }
    }
     
    /**
     * Writes the model of the view stored in the frame data, together with the current view, to
     * the file's absolute path; returns false after printing any exception.
     */
    protected boolean realSave(FrameData fd) {
        String filename = fd.getFile().getAbsolutePath();
        try {
            ViewGraphUtil.saveXML(((ViewGraph)fd.getObject()).getModel(), view, filename);
            return true;
        }
        catch(Exception e) {
            e.printStackTrace();
            System.err.println("Error while saving;\nconsult above message "+
                               " for more information \nand contact the author.");
            return false;
        }
    }
    
    /**
     * Export action
     */
    protected class ExportAction extends RAbstractAction {
        public ExportAction() {
             initFromResourceBundle(getResourceBundle(), "menu.file.export");
        }
        public void actionPerformed(ActionEvent e) {
            export();
        }
    }
    
    /**
     * The dialog is seeded with the stored export folder plus the current file name cut at its
     * last dot; folder /out and file net.ver.xml give /out/net.ver. The view is then painted
     * off-screen and written as an image.
     */
    public void export() {
        String defaultdir = Prefs.getExportPath();
        String simple = "";
        String filename = "";
        FrameData fd = getFrameData();
        if(fd != null) {
            File f = fd.getFile();
            if(f != null) {
                simple = f.getName();
                int dot = simple.lastIndexOf('.');
                if(dot > -1) {
                    simple = simple.substring(0, dot);
                }
            }
        }
        if (defaultdir != null) // else the chooser starts in its default folder
            defaultdir = defaultdir + System.getProperty("file.separator") + simple;
        
        JpegPngFileChooser chooser = new JpegPngFileChooser(this, defaultdir);
        filename = chooser.getFilename(FileDialog.SAVE);
        // Cancelling the dialog gives null, and nothing is written.
        if (filename == null) {
            return;
        }
        
        // The previous double-buffering setting is saved here, switched off while painting into
        // the image, and restored right after painting.
        boolean buffered = view.isDoubleBuffered();
        view.setDoubleBuffered(false);
        Dimension max = view.getSize();
        
        // The image has the view's current size and no alpha channel, so the white fill gives the
        // picture a solid background.
        BufferedImage image =
            new BufferedImage(max.width, max.height,
                              BufferedImage.TYPE_INT_RGB);
        Graphics2D print = image.createGraphics();
        print.setPaint(Color.WHITE);
        print.fillRect(0, 0, max.width, max.height);

        print.setPaint(Color.white);
        view.paintComponent(print);
        view.setDoubleBuffered(buffered);

        try {
            // False means no encoder matched the requested format; an IllegalArgumentException is
            // reported as a missing file extension, and each case shows its own error dialog.
            if(!ImageSaver.write(filename, image)) {
                JOptionPane.showMessageDialog(this, "Image could not be saved.\n"+
                        "No encoder for requested format.", "Error", JOptionPane.ERROR_MESSAGE );
            }
        }
        catch (IllegalArgumentException iae) {
            iae.printStackTrace();
            JOptionPane.showMessageDialog(this, "Image could not be saved.\n"+
                                          "Need file extension.", "Error", JOptionPane.ERROR_MESSAGE );
        } 
        catch (IOException io) {
            io.printStackTrace();
            JOptionPane.showMessageDialog(this, "Image could not be saved.\n"+
                                          "I/O Error.", "Error", JOptionPane.ERROR_MESSAGE );
        }
    }
    
    protected void modifyFileMenu() {
        // Puts the export entry at index 5 of the File menu; getRecentFilesIndex returns one more
        // than the superclass, matching this one extra entry.
        getFileMenu().insert(new ExportAction(), 5);
    }
    
    protected int getRecentFilesIndex() {
        return super.getRecentFilesIndex() + 1;
    }
    
    protected String getPropertyFileName() {
        // The directory comes from the org.zalsavel.cellosim.home system property, or "." when it
        // is unset, giving ./.BasicGraphFrame by default.
        return System.getProperty("org.zalsavel.cellosim.home", ".")+"/."
               +"BasicGraphFrame";
    }


    /**
     * strips extension file.* -> file
     *
     */
    protected String strip(File f) {
        // Cuts at the last dot of the absolute path, so /a/net.ver.xml becomes /a/net.ver; a path
        // with no dot is returned whole.
        String file = f.getAbsolutePath();
        int ind = file.lastIndexOf('.');
        if(ind > -1) {
            return file.substring(0, ind);
        }
        else {
            return file;
        }
    }
    
    /**
     * creates controller and sets toolbar
     *
     * @return the controller
     */
    protected Object createController() {
        GraphController gc = null;
        JToolBar tb = getJToolBar();
        if(tb != null) {
            // The controller toolbar is always appended last, so the last component shows whether
            // an earlier one exists; the separator is added only before the first one.
            int comp = tb.getComponentCount()-1;
            if(tb.getComponent(comp) instanceof JToolBar) {
                tb.remove(comp);
            }
            else {
                tb.addSeparator();
            }
        }
        // Built from the current view field, so setView must assign the view before calling this
        // method.
        gc = new GraphController(view, vertexobjectclasses, vertexobjectnames, 
                                 edgeobjectclasses, edgeobjectnames);
        if(tb != null) {
            JToolBar atb = gc.getToolBar();
            // Drops the nested toolbar's own border; revalidate lays the outer toolbar out again
            // after the change.
            atb.setBorder(null);
            tb.add(atb);
            tb.revalidate();
        }
        return gc;
    }
    
    public void setEdgePainter(EdgePainter edgepainter) {
        this.edgepainter = edgepainter;
    }
    
    public void setVertexPainter(VertexPainter vertexpainter) {
        this.vertexpainter = vertexpainter;
    }
    
    public void setGraphClass(Class graph) {
        // Any class that is not Graph or a subtype is rejected here; an accepted class still needs
        // a no-argument constructor, or newInstance fails and the failure is printed.
        if(!Graph.class.isAssignableFrom(graph)) {
            throw new ClassCastException(graph.getName()+" is not instanceof Graph.");
        }
        this.graphclass = graph;
    }  
        
    /** sets edge object classes 
     *
     * @param c Array of classes for edge objects
     */
    public void setEdgeobjectclasses(Class [] c) {
        // Copies into a new array, so later writes to the caller's array do not change the stored
        // classes; a null argument throws NullPointerException.
        edgeobjectclasses = new Class[c.length];
        for(int i=0; i < c.length; i++) edgeobjectclasses[i] = c[i];
    }

    /** sets vertex object classes 
     *
     * @param c Array of classes for vertex objects
     */
    public void setVertexobjectclasses(Class [] c) {
        vertexobjectclasses = new Class[c.length];
        for(int i=0; i < c.length; i++) vertexobjectclasses[i] = c[i];
    }

    public void setXMLFileExtension(String extension) {
        // Null makes the file filter accept every file.
        this.xmlFileExtension = extension;
    }
        
    /** sets edge object names for display
     *
     * @param names Array of names for edge objects
     */
    public void setEdgeobjectnames(String [] names) {
        // Copied element by element, like the class setters.
        edgeobjectnames = new String[names.length];
        for(int i=0; i < names.length; i++) edgeobjectnames[i] = names[i];
    }

    /** sets vertex object names for display
     *
     * @param names Array of names for vertex objects
     */
    public void setVertexobjectnames(String [] names) {
        vertexobjectnames = new String[names.length];
        for(int i=0; i < names.length; i++) vertexobjectnames[i] = names[i];
    }
   
    protected Class getGraphClass() {
        return graphclass;
    }
    
        
    /** gets edge object classes 
     *
     * @return Array of classes for edge objects
     */
    protected Class [] getEdgeobjectclasses() {
        // Returns the stored array itself, not a copy, so writes by the caller change the frame's
        // configuration.
        return edgeobjectclasses;
    }

    /** gets vertex object classes 
     *
     * @return Array of classes for vertex objects
     */
    protected Class [] getVertexobjectclasses() {
        return vertexobjectclasses;
    }
    
    protected String getXMLFileExtension() {
        return xmlFileExtension;
    }

    
    /** gets edge object names
     *
     * @return  Array of names for edge objects
     */
    protected String [] getEdgeobjectnames() {
        return edgeobjectnames;
    }

    /** gets vertex object names
     *
     * @return Array of names for vertex objects
     */
    protected String [] getVertexobjectnames() {
        return vertexobjectnames;
    }
    
    
    public void setView(ViewGraph view, FrameData fd) {
        this.view = view;
        // Each dimension grows to at least the scroll pane's current size; a 200x150 view in a
        // 400x300 pane becomes 400x300.
        int height = Math.max(view.getHeight(), scroll.getHeight());
        int width  = Math.max(view.getWidth(), scroll.getWidth());
        view.setSize(width, height);
        view.setPreferredSize(new Dimension(width, height));
        scroll.setViewportView(view);
        scroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
        // Must follow the assignment of this.view, because createController builds the controller
        // from that field.
        Object c = createController();
        view.registerController(c);
        if(resi != null) { // don't want more than one ResizeAdapter per scroll pane
            scroll.removeComponentListener(resi);
        } 
        // Bound to the new view, so each setView call moves resizing to the current view.
        resi = new ResizeComponentAdapter(view);
        scroll.addComponentListener(resi);

        if(view.getEdgePainter() == null) {
            view.setEdgePainter(edgepainter, false); 
        }
        if(view.getVertexPainter() == null) {
            view.setVertexPainter(vertexpainter, false); 
        }
        // When no frame data is given, a new record titled from the name.new resource is created
        // and stored, so the view still gets a record.
        if(fd == null) {
            Logger.global.fine("BasicGraphFrame.setView() reports: "+
                "had to create new FrameData object because the one that was passed was null.");
            
            fd = new FrameData();
            fd.setTitle(getResource("name.new"));
            storeFrameData(fd);
        }
        // realSave reads the view back from this slot; the view also becomes the component used
        // for printing.
        fd.setObject(view);
        fd.setPrintComponent(view);
    }
    
    public String getProgramName() {
        return "BasicGraphFrame";
    }

    /** Starts the graph editor. */
    public static void main(String[] args) {
        new BasicGraphFrame().setVisible(true);
    }
    
    public ViewGraph getView() {
        return view;
    }
    
    /**
     * Describes Prefs to bean tools as a visible, non-expert bean named Preferences with one
     * String property, exportPath, edited through FilePropertyEditor.Dirs.
     */
    public static class PrefsBeanInfo extends HierarchyBeanInfo {
        public PrefsBeanInfo() {
            super();
        }
         public BeanDescriptor getBeanDescriptor() { 
             BeanDescriptor bd = new BeanDescriptor(Prefs.class);
             bd.setExpert(false);
             bd.setHidden(false);
             bd.setName("Preferences");
             return bd; 
        }
               
        public PropertyDescriptor[] getPropertyDescriptors() {
            PropertyDescriptor props[] = new PropertyDescriptor[1];
          
            try {
                // add exportPath property to display
                props[0] = BeanUtils.getPropertyDescriptor("exportPath", 
                                Prefs.class, String.class);
                props[0].setDisplayName("Export folder path:");
                props[0].setShortDescription("Path to folder where exports should be saved");
                props[0].setPropertyEditorClass(FilePropertyEditor.Dirs.class);
                return props;
            } 
            catch (IntrospectionException e) {
                e.printStackTrace();
                // A null result from getPropertyDescriptors means, by the java.beans BeanInfo
                // rules, that properties come from automatic introspection.
                return null;
            }
        }
    }
    
    public static class Prefs {
        public static final String EXPORT_PATH = "exportPath";
        
        /**
         * Stored per user in the Preferences node for this class's package; getExportPath gives
         * null until a path has been put.
         */
        public static Preferences preferences = Preferences.userNodeForPackage(Prefs.class);

        //get path to export directory
        public static String getExportPath() {
          return preferences.get(EXPORT_PATH, null);
        }

        //set path to export directory
        public static void setExportPath(String path) {
          // Preferences.put throws NullPointerException when the path is null.
          preferences.put(EXPORT_PATH, path);
        }
    }
    
    protected Object createPrefsObject() {
        return new Prefs();
    }
    
    protected boolean testOldFile(File f) {
        // Directories and paths without a parent directory always give false.
        if(f.isDirectory()) 
            return false;
        
        final String filename = f.getAbsolutePath();
        if (f.getParentFile() == null) {
            return false;
        }
        FilenameFilter ff = new FilenameFilter() {
           public boolean accept(File dir, String name) {
               File test = new File(dir, name);
               String path = test.getAbsolutePath();
               // Counts any entry whose absolute path contains this file's absolute path; for
               // /d/net, both /d/net and /d/network match.
               return path.indexOf(filename) != -1;
           }
        };
        
        // list returns null when the directory cannot be read, and that case also yields false
        // below.
        String [] found = f.getParentFile().list(ff);
        Logger.global.fine("BasicGraphFrame.testOldFile reports: found files that match filter: " +
            " \n"+StringUtils.output(found));
        
        return found != null && found.length != 0;
    }
}
