package org.zalsavel.util.ui;

/** 
 * Default implementation of {@link org.zalsavel.util.ui.OSXApplicationAdapter}.
 * Subclasses should only overwrite the methods they want to handle.
 */
public abstract class AbstractOSXApplicationAdapter implements OSXApplicationAdapter
{
	/**
	 * Stub method. 
	 * Called by the OS when the (about) menu item from the application menu is activated.
	 * @see org.zalsavel.util.ui.OSXApplicationAdapter#handleAbout()
	 */
	public void handleAbout(){}
	
	/**
	 * Stub method. 
	 * Called when the Finder tells the application to open itself.
	 * @see org.zalsavel.util.ui.OSXApplicationAdapter#handleOpenApplication()
	 */
	public void handleOpenApplication(){}
	
	/**
	 * Stub method. 
	 * Called by the OS when a double-click event on a file is received.
	 * @see org.zalsavel.util.ui.OSXApplicationAdapter#handleOpenFile(java.lang.String)
	 */
	public void handleOpenFile(String path){}
	
	/**
	 * Stub method. 
	 * Called by the OS whenever the (preferences) menu item is selected from the application menu.
	 * @see org.zalsavel.util.ui.OSXApplicationAdapter#handlePreferences()
	 */
	public void handlePreferences(){}
	
	/**
	 * Stub method. 
	 * Called when a print job is dispatched to the application. 
	 * This type of job is typically sent through the dragging of a file onto an
	 * application's running icon in the dock. 
	 * @see org.zalsavel.util.ui.OSXApplicationAdapter#handlePrintFile(java.lang.String)
	 */
	public void handlePrintFile(String path){}
	
	/**
	 * Stub method. 
	 * Called when the application is ready to quit. 
	 * @see org.zalsavel.util.ui.OSXApplicationAdapter#handleQuit()
	 */
	public void handleQuit(){}
	
	/**
	 * Returns <code>false</code>.
	 * @see org.zalsavel.util.ui.OSXApplicationAdapter#isEnabledPreferenceMenu()
	 */
	public boolean isEnabledPreferenceMenu(){ return false; }
	
}
