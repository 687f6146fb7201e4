/*
 * Restores a window's location and size from Preferences when constructed, and saves them again
 * when registered as a window listener. Four int keys are used: x, y, width and height. Missing
 * keys fall back to the given default rectangle, and the loaded values are fitted to the screen.
 * The static methods use the node for the package of the window's runtime class unless a node is
 * passed in.
 */
package org.zalsavel.util.ui;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.prefs.Preferences;

public class WindowBoundsPreference extends WindowAdapter {

	private static final String X = "x";

	private static final String Y = "y";

	private static final String WIDTH = "width";

	private static final String HEIGHT = "height";

	private Preferences preferences;

	private Window window;

	public WindowBoundsPreference(Window window, Rectangle defaultBounds) {
		this.window = window;
		// The node depends on the window's runtime class's package, so windows of classes in the
		// same package share the same four keys.
		this.preferences = Preferences.userNodeForPackage(window.getClass());

		load(window, preferences, defaultBounds);
	}

	public WindowBoundsPreference(Window window, Preferences preferences,
			Rectangle defaultBounds) {
		this.window = window;
		this.preferences = preferences;

		load(window, preferences, defaultBounds);
	}

	@Override
	public void windowClosed(WindowEvent e) {
		save(window, preferences);
	}

	@Override
	public void windowClosing(WindowEvent e) {
		save(window, preferences);
	}

	public static void load(Window window, Rectangle defaultBounds) {
		load(window, Preferences.userNodeForPackage(window.getClass()),
				defaultBounds);
	}

	public static void load(Window window, Preferences preferences,
			Rectangle defaultBounds) {
		int x = preferences.getInt(X, defaultBounds.x);
		int y = preferences.getInt(Y, defaultBounds.y);
		int width = preferences.getInt(WIDTH, defaultBounds.width);
		int height = preferences.getInt(HEIGHT, defaultBounds.height);

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Size is capped at the screen size before positioning. A window that would overrun the
		// screen is centred on that axis: with a 1920-wide screen, x=1500 and width=800 gives 2300
		// > 1920, so x becomes 560.
		width = Math.min(width, screenSize.width);
		height = Math.min(height, screenSize.height);
		if (x + width > screenSize.width) {
			x = (screenSize.width - width) / 2;
		}
		if (y + height > screenSize.height) {
			y = (screenSize.height - height) / 2;
		}

		window.setLocation(x, y);
		window.setSize(width, height);
	}

	public static void save(Window window) {
		save(window, Preferences.userNodeForPackage(window.getClass()));
	}

	/**
	 * Only the current location and size are written; other window state is not saved.
	 */
	public static void save(Window window, Preferences preferences) {
		int x = window.getLocation().x;
		int y = window.getLocation().y;
		int width = window.getSize().width;
		int height = window.getSize().height;
		preferences.putInt(X, x);
		preferences.putInt(Y, y);
		preferences.putInt(WIDTH, width);
		preferences.putInt(HEIGHT, height);
	}
}
