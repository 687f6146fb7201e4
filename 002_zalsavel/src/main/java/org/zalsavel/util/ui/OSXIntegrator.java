package org.zalsavel.util.ui;

import java.lang.reflect.Method;
import java.util.logging.Logger;

/**
 * Integrates this Java application with the Mac OS X shell.
 * Utility class which is especially useful to put the menu bar on top.
 */
public class OSXIntegrator {
    private OSXIntegrator() {
        // cannot be instantiated
    }

    /**
     * The system property that makes Swing use the screen menu bar of Mac OS X.
     */
    private static final String SCREEN_MENUBAR_KEY = "apple.laf.useScreenMenuBar";

    /**
     * Registers this application with the Mac OS X shell.
     * Does nothing unless running on an Apple JVM (system property <code>mrj.version</code> set).
     * Otherwise the screen menu bar is activated and <code>app</code> is handed to
     * <code>org.zalsavel.util.ui.OSXAdapter</code>, so that the public methods of app are invoked on shell events.
     * @param app an object that implements the public methods called by the
     * Mac OS X shell to inform this application. Should be non-null.
     */
    public static void setApplication(OSXApplicationAdapter app) {
        // Only Apple JVMs set mrj.version, so on every other platform this method does nothing at
        // all.
        if (System.getProperty("mrj.version") != null) {
            // first, use the screen menu bar
            System.setProperty(SCREEN_MENUBAR_KEY, "true");
            // then, activate the OSX adapter using reflection:
            try {
                // The adapter is loaded by name so that this class loads without the adapter or
                // the Apple EAWT classes present; their absence shows up as one of the errors
                // caught below.
                Class osxAdapter = Class.forName("org.zalsavel.util.ui.OSXAdapter");
                Class osxApplication = OSXApplicationAdapter.class;
                Method registerMethod = osxAdapter.getDeclaredMethod("setApplication", new Class[] {osxApplication});
                if (registerMethod != null) {
                    // setApplication is invoked as a static method, so the target argument is
                    // ignored.
                    registerMethod.invoke(osxAdapter, new Object[] {app});
                }
            } catch (NoClassDefFoundError e) {
                // NoClassDefFoundError is an Error, not an Exception, so the final catch would not
                // take it and it needs its own handler.
                Logger.global.info("This version of Mac OS X does not support the Apple EAWT. Application Menu handling has been disabled (" + e + ")");
            } catch (ClassNotFoundException e) {
                Logger.global.info("Mac OS X integration class org.zalsavel.util.ui.OSXAdapter could not be found. Make sure it or osxadapter.jar is in CLASSPATH. Application Menu handling has been disabled for now (" + e + ")");
            } catch (Exception e) {
                Logger.global.info("Exception while loading the OSXAdapter:");
                e.printStackTrace();
            }
        }
    }
}
