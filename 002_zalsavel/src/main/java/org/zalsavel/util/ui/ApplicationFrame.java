package org.zalsavel.util.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Rectangle;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

/** 
 * Abstract base class for creating simple application frames.
 * <p>
 * All sub frames shall automatically register any standard AWT containers,
 * inserted to the frame (e. g. usually these are the menu bar and the tool 
 * bar(s)), to be able to display action descriptions in the status bar, 
 * when the action buttons are hoverd. See {@link #getActionMouseOverHandler()}. 
 * <p>
 * Furthermore all sub frames shall handle properly the {@link WindowEvent#WINDOW_CLOSING}
 * event and call the overwritable method <code>exit</code>. In general the sub frames
 * shall not provide an own inner class to handel the close event, instead the most
 * basic <code>WindowsAdapter</code> class of superclass shall handle this, but provide
 * an overwritable general purpose <code>exit</code> method, as the default
 * implementation just saves the window bounds and calls <code>System.exit(0)</code>.
 */
public abstract class ApplicationFrame extends JFrame{ 
    private JToolBar toolBar;
    private org.zalsavel.util.ui.StatusBar statusBar;
    private ActionMouseOverHandler actionMouseOverHandler;
    private ActionContainerHandler actionContainerHandler;
    private ImageIcon transparentIcon;
    private ResourceBundle bundle;
    private Object prefsObject;
    private boolean prefsInitialized = false;
    
    public ApplicationFrame() throws HeadlessException{
        this("");
    }
    
    public ApplicationFrame(String title) throws HeadlessException{
        super(title);
        actionMouseOverHandler = new ActionMouseOverHandler();
        actionContainerHandler = new ActionContainerHandler();
        URL url = this.getClass().getClassLoader().getResource("images/Transparent16.gif");		
        transparentIcon = new ImageIcon(url);
        // Closing the window goes only through exit(), so subclasses override exit() rather than
        // adding their own close handling.
        setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);	  	
        addWindowListener(new WindowAdapter(){
            public void windowClosing(WindowEvent e){
                exit();
            }
        });
        OSXIntegrator.setApplication(new OSXAppAdapter());
        WindowBoundsPreference.load(this, new Rectangle(50, 50, 800, 600));
    }
    
    /**
     * Returns the ApplicationFrame instance, in which the specified component is
     * embedded, or <code>null</code>, if the component is not embedded in any
     * ApplicationFrame.
     */
    public static ApplicationFrame getInstanceFromSubComponent(Component c){
        return (ApplicationFrame)SwingUtilities.getAncestorOfClass(ApplicationFrame.class, c);
    }

    /**
     * Built once per frame. The loop climbs to the class that directly extends ApplicationFrame;
     * for C extends B extends ApplicationFrame it stops at B, and the bundle spans getClass() up
     * to B.
     */
    protected synchronized ResourceBundle getResourceBundle(){
        if(bundle == null){
            Class clazz = getClass();
            while(clazz.getSuperclass() != ApplicationFrame.class)
                clazz = clazz.getSuperclass();
           bundle = new HierarchyResourceBundle(getClass(), clazz);
        }
        return bundle;
    }
    
    protected String getResource(String key){
        // A null key is rejected here with an explicit message.
        if(key == null)
            throw new NullPointerException("Null key");
        return getResourceBundle().getString(key);
    }
    
    /**
     * Completes the layout by adding the tool bar to the north region of the content pane.
     */
    public void showToolBar(){
        if(toolBar != null){
        	// BorderLayout keeps one component per region, so this replaces whatever was in the
        	// north.
        	getContentPane().add(toolBar, BorderLayout.NORTH);	
        	validate();
        	repaint();
        }
    }
    
    public void hideToolBar(){
        if(toolBar != null){
            getContentPane().remove(toolBar);
            validate();
            repaint();
        }
    }
    
    public void showStatusBar(){
        if(statusBar != null){
            getContentPane().add(statusBar, BorderLayout.SOUTH);
            validate();
            repaint();
        }
    }
    
    public void hideStatusBar(){
        if(statusBar != null){
            getContentPane().remove(statusBar);
            validate();
            repaint();
        }
    }
    
    /**
     * Sets the menu bar to the specified menu. If a menu bar already exists,
     * this menu bar will be replaced.
     * <p>
     * The action handler, used to link action description with the status bar,
     * will be propagated to all leaf nodes of the specified menu.
     */
    public void setJMenuBar(JMenuBar menu){
        // Only the old bar's own container listener is removed; listeners already added to its
        // items and submenus stay.
        JMenuBar jmb = getJMenuBar();
        if(jmb != null)
            jmb.removeContainerListener(actionContainerHandler);
        if(menu != null)
        	configureActionContainer(menu);
        super.setJMenuBar(menu);
    }
    
    /**
     * Sets the tool bar to the specified component. Any other existing
     * tool bar will be replaced.
     * <p>
     * The action handler, used to link action description with the status bar,
     * will be propagated to all leaf nodes of the specified tool bar. 
     */
    public void setJToolBar(JToolBar bar){
        if(toolBar != null){
            toolBar.removeContainerListener(actionContainerHandler);
            getContentPane().remove(toolBar);
        }
        this.toolBar = bar;
        if(toolBar != null)
        	configureActionContainer(toolBar);
        // Does nothing when the new bar is null, so a null argument just removes the old bar.
        showToolBar();
    }
    
    /**
     * Sets the status bar to the specified bar. Any other existing
     * status bar will be replaced.
     * @see StatusBar
     */
    public void setStatusBar(StatusBar bar){
        if(statusBar != null)
            getContentPane().remove(statusBar);
        this.statusBar = bar;
        showStatusBar();
    }
    
    /**
     * Returns the instance of the tool bar.
     */
    public final JToolBar getJToolBar(){
        return toolBar;
    }
    
    /**
     * Returns the instance of the status bar.
     */
    public final StatusBar getStatusBar(){
        return statusBar;
    }
    
    /**
     * Sets the message of the status bar, if any.
     */
    public void setStatusMessage(String msg){
        if(statusBar != null)
           	statusBar.setMessage(msg);
    }
    
    /**
     * Clears the status message, if any.
     */
    public void clearStatusMessage(){
        if(statusBar != null)
           	statusBar.setMessage(" ");
    }
    
    protected void about(){
        String name = getClass().getName();
        int end = name.lastIndexOf('$'); // no '$' in a top-level class
        // Keeps the simple name up to the first '$' after the package: "org.app.Main$1" and
        // "org.app.Main" both give "Main".
        name = name.substring(name.lastIndexOf('.') + 1, end == -1 ? name.length() : end);
        String aboutMessage = name + "\n\n" + 
        			"Copyright 2003\n" +
        			"Example Research Institute,\n" +
         			"Example Department\n" +
         			"All Rights Reserved.\n\n" +
          			"Contact: contact@institute.example";
        JOptionPane.showMessageDialog(this, aboutMessage, "", JOptionPane.INFORMATION_MESSAGE);			 		
    }
    
    /** 
     * Returns a preferences object, which will graphically be edited 
     * by a {@link OrderedCustomizer} via a preferences dialog.
     * This preferences dialog pops up e. g. if the native 
     * OSX preference menu item is invoked. In the default implementation, which
     * always returns <code>null</code>, no preferences dialog will be opened.
     * 
     * @return <code>null</code> in this implementation. 
     */
    protected Object createPrefsObject(){ return null; }
    
    protected final Object getPrefsObject(){
        // The flag, not a null check, marks the value as computed, so createPrefsObject() runs at
        // most once even when it returns null. The OSX adapter also calls this when asking whether
        // the preferences menu is enabled.
        if(!prefsInitialized){
            prefsObject = createPrefsObject();
            prefsInitialized = true;
        }
        return prefsObject;
    }
    
    protected void preferences(){
        if(getPrefsObject() == null){
            Logger.global.warning("Could not open preferences dialog, cause no " +
                "preferences object specified. -> Overwrite getPrefsObject()!");
            return;
        }
        OrderedCustomizer.showCustomizer(this, getPrefsObject(), "Preferences", 2, null, null, null);
    }
    
    protected void exit(){
        WindowBoundsPreference.save(this);
        System.exit(0);
    }
    
    public final MouseListener getActionMouseOverHandler(){ return actionMouseOverHandler; }
    public final ContainerListener getActionContainerHandler(){ return actionContainerHandler; }
    
    /**
     * This method traverses the whole subtree of the specifed root component and 
     * links all <code>AbstractButton</code> of it with a mouse over handler, which displays 
     * the action descriptions in the status bar of this application frame. 
     */
    public void configureActionContainer(Container root){
    	// Existing children are wired now; the container listener wires those added later.
    	Component[] comps = root.getComponents();
    	for(int i = 0; i < comps.length; i++)
    		traverseComponent(comps[i]);
        root.addContainerListener(actionContainerHandler);
    }
    
    private void traverseComponent(Component c){
    	// Menus themselves get no mouse-over handler, their items do. Buttons are not descended
    	// into, except menus, whose popup children are walked.
    	if(c instanceof AbstractButton){
    		if(!(c instanceof JMenu))
    			c.addMouseListener(actionMouseOverHandler);
            if(c instanceof JMenuItem){
            	// Any menu entry without an icon, other than a top-level menu, gets the
            	// transparent icon so its text is indented like entries that have one.
            	if((((JMenuItem)c).getIcon() == null) && 
            		!(c instanceof JMenu && ((JMenu)c).isTopLevelMenu()))
            		((JMenuItem)c).setIcon(transparentIcon);
    			if(c instanceof JMenu){
    				((JMenu)c).getPopupMenu().addContainerListener(actionContainerHandler);
    				Component[] comps = ((JMenu)c).getMenuComponents();
	    			for(int i = 0; i < comps.length; i++)
	    				traverseComponent(comps[i]);
    			}
    		}
    	}else if(c instanceof JComponent){
    		Component[] comps = ((JComponent)c).getComponents();
    		for(int i = 0; i < comps.length; i++)
    			traverseComponent(comps[i]);
    	}
    }
    
    protected class OSXAppAdapter extends AbstractOSXApplicationAdapter{
        public void handleAbout()  { about(); }
        public void handlePreferences()  { preferences(); }
        public void handleQuit()   { exit(); }
        public boolean isEnabledPreferenceMenu(){ return getPrefsObject() != null; }
    }
    
    private class ActionMouseOverHandler extends MouseAdapter{
        public void mouseEntered(MouseEvent e){
            if(e.getSource() instanceof AbstractButton){
                Action a = ((AbstractButton)e.getSource()).getAction();
                if(a != null){
                    // Empty strings count as missing: the text falls back from the long
                    // description to the short one and then to the name. Each value is cast to
                    // String.
                    String desc = (String)a.getValue(Action.LONG_DESCRIPTION);
                    if(desc == null || "".equals(desc))
                        desc = (String)a.getValue(Action.SHORT_DESCRIPTION);
                    if(desc == null || "".equals(desc))
                        desc = (String)a.getValue(Action.NAME);
                    setStatusMessage(desc);
                }
            }
        }
        
        public void mouseExited(MouseEvent e){
        	clearStatusMessage();
        }
    }
    
    private class ActionContainerHandler implements ContainerListener{
        public void componentAdded(ContainerEvent e) {
            traverseComponent(e.getChild());
        }
        
        /**
         * Only the removed child itself is unwired; items nested inside it keep their mouse
         * listeners.
         */
        public void componentRemoved(ContainerEvent e) {
            Component child = e.getChild();
            child.removeMouseListener(actionMouseOverHandler);
            if(child instanceof JMenu)
                ((JMenu)child).getPopupMenu().removeContainerListener(actionContainerHandler);
        }
    }
    
    /** 
     * A class of automatic listening for navigation of the Swing component
     * tree.
     */
    public static class ActionContainerBinder implements HierarchyListener{
        /**
         * Each binder configures at most one container, once; after that every event is ignored.
         */
        private boolean configured = false;
        
        public void hierarchyChanged(HierarchyEvent e) {
            if(!(e.getChanged() instanceof Container))
                return;
            if(configured)
                return;
            // Only displayability changes are acted on, and only when the container is displayable
            // inside an ApplicationFrame.
            if((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != HierarchyEvent.DISPLAYABILITY_CHANGED)
                return;
            Container container = (Container)e.getChanged();
            Frame root = (Frame)SwingUtilities.getAncestorOfClass(Frame.class, container);
            // The container is not yet inside any frame, so there is nothing to configure.
            if(root == null)
            	return;
            if(container.isDisplayable() &&
                root instanceof ApplicationFrame){
                ((ApplicationFrame)root).configureActionContainer(container);
                configured = true;
            }
        }
    }
}
