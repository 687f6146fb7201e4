package org.zalsavel.util.ui;

import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.KeyStroke;

/**
 * Extension of {@link javax.swing.Action}.
 *
 * <P>
 * An RAbstractAction has a whole set of properties
 * that are obtained from resource bundles and
 * thus localized automatically
 * (by providing the right language translation).
 * There is also a notion of default and identifying string,
 * icons, when to activate the action, etc.
 * <p>
 * RAbstractAction can be used when you want to have two ormore
 * GUI components to have graphic as well as behavioural features
 * in common. An example would be JButtons and JMenuItems.
 * One copy of the RAbstractAction class can be shared across
 * many GUI components.
 * <p>
 * All RAbstractAction-specific code is contained in this abstract
 * class leaving the an ordinary Action only implement its
 * <code>actionPerformed(ActionEvent)</code> method.
 *
 * <P>
 * Example:
 * <pre>
 * import javax.swing.JButton;
 * import java.util.ListResourceBundle;
 * <P>
 * public class LangResources extends ListResourceBundle {
 *    public Object [][] getContents()   {
 *       return contents;
 *    }
 *    static final Object [][] contents = {
 * 		{"FileNew", "New..."},
 * 		{"FileNew_short", "Create new file"},
 * 		{"FileNew_long", "Create a new file and open editor window."},
 * 		{"FileNew_accl", "alt ctrl N"},
 * 		{"FileNew_mnem", "N"}
 *    };
 * }
 * <P>
 * public class RAbstractActionImpl extends RAbstractAction  {
 *    public void actionPerformed(ActionEvent evt) {
 *       // Do something!
 *    }
 * }
 * <P>
 * public class Test  {
 *    public static void main(String args[]) {
 *       ResourceBundle messages;
 *       messages = ResourceBundle.getBundle("LangResources");
 *       // Create Swing actions
 *       RAbstractAction a = new RAbstractActionImpl();
 *       a.initFromResourceBundle(messages, "FileNew");
 *       // Create Swing menu and buttons
 *       JMenuItem mi = new JMenuItem(a);
 *       JButton b = new JButton(a);
 *    }
 * }
 * </pre>
 */
public abstract class RAbstractAction extends AbstractAction {

    /**
     * This path is resolved from the class loader root, not from the package of the action class.
     */
    public static final String RESOURCE_IMG_DIR         = "images/";

    private static final String SHORT_DESC_POSTFIX      = "_short";
    private static final String LONG_DESC_POSTFIX       = "_long";
    private static final String MNEMONIC_POSTFIX        = "_mnem";
    private static final String ACCELERATOR_POSTFIX     = "_accl";
	/**
	 * A string constant identifying a <code>LargeIcon</code> property {@link #putValue(String,Object)}.
	 * TODO: belnog in AbstractAction instead and be combined with putValue(String,Object) as well as ~menu.XXXtable~ as extended tables (set-table, map-table).
	 */
	public static final String LARGE_ICON = "LargeIcon";
	
    public void initFromResourceBundle(ResourceBundle messages, String action_key) {
        initFromResourceBundle(messages, action_key, "");
    }
    
    public void initFromResourceBundle(ResourceBundle messages,
                                       String action_key, String suffix) {

        // A null suffix is treated as no suffix.
        if (suffix == null) suffix = "";
        
        // Command and name both carry the suffix. With key "FileNew" and suffix " 2", the command
        // becomes "FileNew 2" and the name "New... 2". The name key is mandatory: unlike the keys
        // below, its MissingResourceException is not caught.
        setActionCommand(action_key+suffix);
        setName(messages.getString(action_key)+suffix);

        try {
            setShortDescription(messages.getString(action_key +
                                                   SHORT_DESC_POSTFIX)+suffix);
        } catch (MissingResourceException mre) {
            // The fallbacks chain: short falls back to the name and long to the short text, so
            // these steps must run in this order.
            setShortDescription(getName());
            Logger.global.fine(mre.getMessage() + " (" + this.getClass() + ")");
        }

        try {
            setLongDescription(messages.getString(action_key +
                                                  LONG_DESC_POSTFIX)+suffix);
        } catch (MissingResourceException mre) {
            setLongDescription(getShortDescription());
            Logger.global.fine(mre.getMessage() + " (" + this.getClass() + ")");
        }

        try {
            // The accelerator text carries no suffix.
            setAcceleratorKey(messages.getString(action_key +
                                                 ACCELERATOR_POSTFIX));
        } catch (MissingResourceException mre) {
            Logger.global.fine(mre.getMessage() + " (" + this.getClass() + ")");
        }

        try {
            // Only the first character is used. A missing mnemonic is logged as a warning, while
            // the other optional keys log at fine.
            setMnemonicKey(messages.getString(action_key +
                                              MNEMONIC_POSTFIX).charAt(0));
        } catch (MissingResourceException mre) {
            Logger.global.warning(mre.getMessage() + " (" + this.getClass() + ")");
        }

    } // initFromResourceBundle()

    public String getDefault() {
        return (String) getValue(Action.DEFAULT);
    }

    public void setDefault(String text) {
        putValue(Action.DEFAULT, text);
    }

    public String getName() {
        return (String) getValue(Action.NAME);
    }

    public void setName(String text) {
        putValue(Action.NAME, text);
    }

    public String getShortDescription() {
        return (String) getValue(Action.SHORT_DESCRIPTION);
    }

    public void setShortDescription(String text) {
        putValue(Action.SHORT_DESCRIPTION, text);
    }

    public String getLongDescription() {
        return (String) getValue(Action.LONG_DESCRIPTION);
    }

    public void setLongDescription(String text) {
        putValue(Action.LONG_DESCRIPTION, text);
    }

    /**
     * Returns the icon for this action.
     * @return the icon for this action or null if none set.
     */
    public javax.swing.Icon getSmallIcon() {
        return (javax.swing.Icon) getValue(Action.SMALL_ICON);
    }

    /**
     * Sets the icon for this action.
     * @param filename the filename of the icon (e.g. &quot;forward1.gif&quot;).
     * @see #getSmallIcon
     */
    public void setSmallIcon(String filename) {
        putValue(Action.SMALL_ICON, getIcon(filename));
    }

    /**
     * Returns the large icon for this action.
     * @return the large icon for this action or null if none set.
     */
    public javax.swing.Icon getLargeIcon() {
        return (Icon) getValue(RAbstractAction.LARGE_ICON);
    }

    /**
     * Sets the large icon for this action.
     * @param filename the filename of the icon (e.g. &quot;forward1.gif&quot;).
     * @see #getLargeIcon
     */
    public void setLargeIcon(String filename) {
        putValue(RAbstractAction.LARGE_ICON, getIcon(filename));
    }
    
    public String getActionCommand() {
        return (String) getValue(Action.ACTION_COMMAND_KEY);
    }

    public void setActionCommand(String text) {
        putValue(Action.ACTION_COMMAND_KEY, text);
    }

    public KeyStroke getAcceleratorKey() {
        return (KeyStroke) getValue(Action.ACCELERATOR_KEY);
    }

    public void setAcceleratorKey(KeyStroke key) {
        putValue(Action.ACCELERATOR_KEY, key);
    }

    public void setAcceleratorKey(int key_code, int modifiers) {
        putValue(Action.ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(key_code, modifiers));
    }

    public void setAcceleratorKey(String key_text) {
    	KeyStroke ks = KeyStroke.getKeyStroke(key_text);
    	if (ks == null) return; // not a key stroke: no accelerator
    	
        // On platforms whose menu shortcut key is not Ctrl (e.g. Mac OS X),
        // replace Ctrl in the accelerator by the platform's menu shortcut key.
        int accel = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
        // Where the menu shortcut key is not Ctrl, a Ctrl in the accelerator is swapped for it,
        // e.g. "ctrl N" becomes Command+N. Both the old CTRL_MASK and the extended CTRL_DOWN_MASK
        // forms are checked.
        int mods = ks.getModifiers();
        if (accel != KeyEvent.CTRL_DOWN_MASK && accel != KeyEvent.CTRL_MASK && ((mods & KeyEvent.CTRL_DOWN_MASK) == KeyEvent.CTRL_DOWN_MASK || (mods & KeyEvent.CTRL_MASK) == KeyEvent.CTRL_MASK)) {
            mods = (mods ^ (KeyEvent.CTRL_DOWN_MASK | KeyEvent.CTRL_MASK)) | accel;
        }
        
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(ks.getKeyCode(), mods));
    }

    public int getMnemonicKey() {
        // Fails with a NullPointerException when no mnemonic has been set.
        return ((Integer)getValue(Action.MNEMONIC_KEY)).intValue();
    }

    public void setMnemonicKey(int key) {
        putValue(Action.MNEMONIC_KEY, new Integer(key));
    }

    public void setMnemonicKey(char key) {
        // The char is widened to its code, e.g. 'N' gives 78, the value of KeyEvent.VK_N.
        putValue(Action.MNEMONIC_KEY, new Integer(key));
    }

    /*
     * Here are utility methods! Those below go together as cohesive
     * code performing related tasks upon request.
     */

    public ImageIcon getIcon(String filename) {
		if (filename != null) {

			// look up the image next to the class first, then in the image directory of the class path:
			URL url1 = getClass().getResource(filename);
			Logger.global.fine("url1 = " + url1);
			if (url1 == null) {
				URL url2 = getClass().getClassLoader().getResource(RESOURCE_IMG_DIR + filename);
				Logger.global.fine("url2 = " + url2);
				if (url2 != null) {
					return new ImageIcon(url2);
				}
			} else {
				return new ImageIcon(url1);
			}
		}
		// Returns null when no filename is given or the image is found in neither place.
		return null;
	} // getIcon()
    
} // class RAbstractAction
