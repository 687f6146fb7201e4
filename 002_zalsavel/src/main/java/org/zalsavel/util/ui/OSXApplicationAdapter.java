package org.zalsavel.util.ui;

/**
  Callbacks an application implements to handle the OS X application menu and Finder events.
*/
public interface OSXApplicationAdapter {
	public void handleAbout();

	public void handleOpenApplication();

	public void handleOpenFile(String filename);

	public void handlePreferences();
	
	public void handlePrintFile(String filename);

	public void handleQuit();

	/**
	 * Whether the Preferences item of the application menu should be enabled.
	 */
	public boolean isEnabledPreferenceMenu();
}
