package org.zalsavel.util.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.help.CSH;
import javax.help.HelpBroker;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

import orbital.moon.awt.DefaultCustomizer;

/**
 * another customizer.
 * This customizer is optionally OrderedIntrospected and will present properties in a
 * fixed order (preferable to the order of usage).
 * Additionally this customizer handles property changes in a different way than
 * it is done in {@link orbital.moon.awt.DefaultCustomizer}.
 */
public class OrderedCustomizer extends DefaultCustomizer {

	static {
		// registers the array editors with the PropertyEditorManager
		ArrayEditor.classForName(ArrayEditor.class.getName());
	}

	/**
	 * Create Customizer with BeanInfo as-is (no deliveries of updates).
	 * @param beanClass the JavaBeans compliant class for which the Customizer is
	 * being constructed.
	 * @throws IntrospectionException an exception occured during Introspection.
	 * @see #OrderedCustomizer(Class,java.beans.PropertyChangeListener)
	 */
	public OrderedCustomizer(Class beanClass) throws IntrospectionException {
		// No listener is kept; property updates are left to the superclass registration, and
		// switchOn and switchOff have no effect.
		immediately = true;
		init(beanClass);
	}
	
	/**
	 * Create Customizer which forwards content changes.
	 * @param beanClass the JavaBeans compliant class for which the Customizer is
	 * being constructed.
	 * @param listener a PropertyChangeListener which is to be informed of property
	 * changes.
	 * @throws IntrospectionException an exception occurred during Introspection.
	 * @see #OrderedCustomizer(Class)
	 */
	public OrderedCustomizer(Class beanClass, PropertyChangeListener listener) throws IntrospectionException {
		// Both fields are set before init(beanClass), so any editor registration it triggers
		// already sees the listener and the mode.
		p = listener;
		immediately = false;
		init(beanClass);
	}
	
	/**
	 * the PropertyChangeListener to trigger if any property has changed content.
	 */
	PropertyChangeListener p = null;
	
	/**
	 * True leaves update handling to the superclass; false sends editor changes to p and lets
	 * switchOn and switchOff toggle them.
	 */
	boolean immediately = false;

	/**
	 * the BeanInfo is preferable an OrderedIntrospector.
	 */
	protected BeanInfo getBeanInfo(Class beanClass) throws IntrospectionException {
		/*
		 * is defined in OrderedCustomizer, but should be handled in corresponding
		 * superclass.
		 */
		return OrderedIntrospector.getBeanInfo(beanClass);
	}
	
	/**
	 * Registers the PropertyChangeListener on the editor of a property,
	 * or leaves the registration to the superclass if changes apply immediately.
	 */
	protected void registerPropertyChangeUpdater(PropertyDescriptor bp, PropertyEditor pe, Component pec) {
		if (immediately) {
			/*
			 * notify automatically, ignore constructor argument p in this case.
			 */
			super.registerPropertyChangeUpdater(bp, pe, pec);
		} else {
			// Without an editor or a listener nothing is recorded, so isOn stays false and
			// switchOff stays a no-op.
			if (pe == null || p == null) {
				return;
			}
			pe.addPropertyChangeListener(p);
			// The list is created lazily. switchOn checks it for null, and switchOff relies on
			// isOn becoming true only after the list exists.
			if (listeners == null) {
				listeners = new LinkedList();
			}
			listeners.add(pe);
			isOn = true;
		}
	}
	/**
	 * True only while p is attached to every recorded editor.
	 */
	private boolean isOn = false;
	/**
	 * save the PropertyEditors for later again attaching of PropertyChangeListeners.
	 */
	private LinkedList listeners;

	/**
	 * Updates the properties according to the current state of the editor.
	 * @throws InvocationTargetException the property could not be set.
	 * @throws IllegalAccessException the property could not be set.
	 */
	public void store() throws InvocationTargetException, IllegalAccessException {
		// beanProperties and propertyEditors are parallel arrays, so editor i holds the value of
		// property i. A failing property is logged and the rest are still written. The read-only
		// "class" property has no write method, and its failure is skipped without a log entry.
		for (int index = 0; index < beanProperties.length; index++) {
			try {
				beanProperties[index].getWriteMethod().invoke(getObject(), new Object[] {propertyEditors[index].getValue()});
			} catch (Exception _x) {
				// omit property "class"
				if (!"class".equals(beanProperties[index].getName())) {
					_x.printStackTrace();
					Logger.global.warning("Could not store property "+beanProperties[index].getName());
				}
			}
		}
	}
	/**
	 * Resets the editor to the current state of this bean.
	 */
	public void reset() {
		try {
			// update reloads the editors from the bean's current values and discards any unstored
			// edits.
			update(getObject());
		} catch (IntrospectionException _x) {
			_x.printStackTrace();
		}
	}

	/**
	 * The bean class needs an accessible no-argument constructor; otherwise newInstance throws.
	 */
	public Object newBean() throws InstantiationException, IllegalAccessException {
		Logger.global.fine("OrderedCustomizer.newBean method reports:\nbean class is: "+getBeanClass().getName());
		Object object = getBeanClass().newInstance();
		Logger.global.fine("Object is of instance "+object.getClass().getName());

		// The fresh instance replaces the object being edited.
		setObject(object);
		return object;
	}
	
	/**
	 * switch property change notifications off. This will make property updates
	 * permanent (again).
	 * @see #switchOn
	 */
	public void switchOff() {
		// Without this guard a second call would detach listeners that are already gone, or hit a
		// null list when none was ever registered.
		if (!isOn) return;
		for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
			PropertyEditor pe = (PropertyEditor) iter.next();
			pe.removePropertyChangeListener(p);
		}
		isOn = false;
	}
	/**
	 * Switch property change notifications on. This will make property updates
	 * notify the changed value to the current PropertyChangeListener.
	 * @see #switchOff
	 */
	public void switchOn() {
		// The guard prevents adding p twice to the same editor, which would deliver every change
		// twice.
		if (isOn) return;
		if (listeners == null) return;
		for (Iterator iter = listeners.iterator(); iter.hasNext(); ) {
			PropertyEditor pe = (PropertyEditor) iter.next();
			pe.addPropertyChangeListener(p);
		}
		isOn = true;
	}
	
	/**
	 * open a dialog with a customizer for object b and name the dialog title.
	 * The dialog shows an OK and a Cancel button.
	 * @param b the object to be customized.
	 * @param title the name of the Dialoag.
	 */
	public static void showCustomizer(Object b, String title) {
		// Two buttons make the dialog modal; the OK or Cancel result is discarded.
		showCustomizer(b, title, 2, null, null, null);
	}
	
	/**
	 * open a dialog with a customizer for object b and name the dialog title and
	 * choose the buttons to appear on the dialog.
	 * @param b the object to be customized.
	 * @param title the name of the Dialoag.
	 * @param openbuttons the number of buttons to display:
	 *  1 for OK, 2 for OK and Cancel, 3 for OK, Cancel and Apply.
	 *  With 3 buttons the dialog is not modal.
	 * @return 0 if OK was pressed, 2 otherwise.
	 */
	public static int showCustomizer(Object b, String title, int openbuttons) {
		return showCustomizer(b, title, openbuttons, null, null, null);
	}
	
	/**
	 * open a dialog with a customizer for object b and name the dialog title and
	 * choose the buttons to appear on the dialog.
	 * @param b the object to be customized.
	 * @param title the name of the Dialoag.
	 * @param openbuttons the number of buttons to display:
	 *  1 for OK, 2 for OK and Cancel, 3 for OK, Cancel and Apply.
	 *  With 3 buttons the dialog is not modal.
	 * @param pane a component decorating the dialog, e.g.{@link JLabel}, {@link String}. may be null for none.
	 * @param broker broker on which a Help button is put on, iff broker is non-null.
	 * @param helpID target within broker for which to show help when button is pressed, iff helpID is
	 * non-null.
	 * @return 0 if OK was pressed, 2 otherwise.
	 * @see #showCustomizer(Frame,Object,String,int,Object,HelpBroker,String)
	 */
	public static int showCustomizer(Object b, String title, int openbuttons, Object pane, HelpBroker broker, String helpID) {
		return showCustomizer(null, b, title, openbuttons, pane, broker, helpID);
	}
	/**
	 * open a dialog with a customizer for object b and name the dialog title and
	 * choose the buttons to appear on the dialog.
	 * @param f the Frame from which the dialog is displayed.
	 * @param b the object to be customized.
	 * @param title the name of the Dialoag.
	 * @param openbuttons the number of buttons to display:
	 *  1 for OK, 2 for OK and Cancel, 3 for OK, Cancel and Apply.
	 *  With 3 buttons the dialog is not modal.
	 * @param pane a component decorating the dialog, e.g.{@link JLabel}, {@link String}. may be null for none.
	 * @param broker broker on which a Help button is put on, iff broker is non-null.
	 * @param helpID target within broker for which to show help when button is pressed, iff helpID is
	 * non-null.
	 * @return 0 if OK was pressed, 2 otherwise.
	 * @see #showCustomizer(Object,String,int,Object,HelpBroker,String)
	 */
	public static int showCustomizer(Frame f, Object b, String title, int openbuttons, Object pane, HelpBroker broker, String helpID) {
		// false selects the editable customizer.
		return _showCustomizer(f, b, title, openbuttons, pane, broker, helpID, false);
	}


	/**
	 * Displays a non-modal dialog with a customizer for object b showing the customizer read only
	 * and the dialog thus with only an OK Button.
	 * @param f the Frame from which the dialog is displayed.
	 * @param b the object to be customized.
	 * @param title the name of the Dialoag.
	 * @param pane an object decorating the dialog, e.g.{@link JLabel}, {@link String}. may be null for none.
	 * @param broker broker on which a Help button is put on, iff broker is non-null.
	 * @param helpID target within broker for which to show help when button is pressed, iff helpID is non-null.
	 * @see #showCustomizer(Frame,Object,String,int,Object,HelpBroker,String)
	 */
	public static void showReadOnlyCustomizer(Frame f, Object b, String title, Object pane, HelpBroker broker, String helpID) {
		// Read-only keeps the dialog non-modal, so this call returns while the dialog is still
		// open.
		_showCustomizer(f, b, title, 1, pane, broker, helpID, true);
	}

	/**
	 * for {@link #showCustomizer} and {@link #showReadOnlyCustomizer}.
	 * @param readOnly True if the displayed customizer is to be read only, false for editing customizer.
	 */
	private static int _showCustomizer(Frame f, Object b, String title, int openbuttons, Object pane, HelpBroker broker, String helpID, final boolean readOnly) {
		try {
			// With a null listener no change is forwarded, so edits reach the bean only through
			// store() when OK or Apply is pressed.
			final OrderedCustomizer customizer = new OrderedCustomizer(b.getClass(), null);

			final JDialog dialog;
			if (f == null)
				dialog = new JDialog();
			else
				dialog = new JDialog(f);
			dialog.setTitle(title);
			// with an Apply button the dialog stays non-modal
			if (!readOnly && openbuttons != 3)
				dialog.setModal(true);
			dialog.setResizable(false);

			// Perform the layout
			final Border lb = BorderFactory.createEmptyBorder(12,12,11,11);
			((JPanel) dialog.getContentPane()).setBorder(lb);
			// Closing the window through its frame leaves returnValue at its default of 2, which
			// reads as cancel.
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

			if (pane != null) {
				JPanel panepanel = new JPanel(new FlowLayout(FlowLayout.LEFT,0,0));
				panepanel.setBorder(BorderFactory.createEmptyBorder(0,0,17,0));
				// A Component is added as it is; any other object is shown through its toString
				// text.
				if (pane instanceof Component)
					panepanel.add((Component) pane);
				else
					panepanel.add(new JLabel(pane.toString()));
				dialog.getContentPane().add(panepanel, BorderLayout.NORTH);
			}

			customizer.setObject(b);
			if (readOnly) {
				customizer.setEditable(false);
			}
			dialog.getContentPane().add(customizer, BorderLayout.CENTER);

			JPanel ap = new JPanel(new BorderLayout());
			ap.setBorder(BorderFactory.createEmptyBorder(17,0,0,0));
			// With one row fixed, GridLayout ignores the column count, so the optional Help button
			// still fits beside the others.
			JPanel buttons = new JPanel(new GridLayout(1, openbuttons, 5,0));

			ActionListener al = new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						// JButton's action command defaults to its label, so these strings must
						// match the button texts exactly, including the spaces padding "  OK  ".
						if (e.getActionCommand().equals("Apply")) {
							if (!readOnly)
								customizer.store();
						} else if (e.getActionCommand().equals("  OK  ")) {
							if (!readOnly)
								customizer.store();
							// The result is stored before dispose so that it is ready when
							// setVisible returns to the caller.
							customizer.returnValue = 0;
							dialog.setVisible(false);
							dialog.dispose();
						} else if (e.getActionCommand().equals("Cancel")) {
							customizer.returnValue = 2;
							dialog.setVisible(false);
							dialog.dispose();
						}
					} catch (InvocationTargetException _x) {
						_x.printStackTrace();
						System.err.println("Could not store.");
					} catch (IllegalAccessException _x) {
						_x.printStackTrace();
						System.err.println("Could not store.");
					}
				}
			};
			if (openbuttons > 0) {
				JButton button = new JButton("  OK  ");
				button.addActionListener(al);
				buttons.add(button);
				// Enter triggers OK and with it store().
				dialog.getRootPane().setDefaultButton(button);
			}
			if (openbuttons > 1) {
				JButton button = new JButton("Cancel");
				button.addActionListener(al);
				buttons.add(button);
			}
			if (openbuttons > 2) {
				JButton button = new JButton("Apply");
				button.addActionListener(al);
				buttons.add(button);
			}
			if (broker != null && helpID != null) {
				JButton button = new JButton("Help");
				broker.enableHelp(button, helpID, broker.getHelpSet());
				// XXX: make some popup menu with different help views?
				button.addActionListener(new CSH.DisplayHelpFromSource(broker));
				buttons.add(button);
			}
			ap.add(buttons,BorderLayout.EAST);
			dialog.getContentPane().add(ap,BorderLayout.SOUTH);

			dialog.pack();
			dialog.setLocationRelativeTo(f);
			// A modal dialog blocks here until OK, Cancel or close. A non-modal one (Apply or
			// read-only) returns at once, so the caller receives the default 2.
			dialog.setVisible(true);

			assert customizer.returnValue == 2 || customizer.returnValue == 0 : "returnValue has illegal value: "+customizer.returnValue;
			return customizer.returnValue;
		} catch (IntrospectionException _x) {
			_x.printStackTrace();
			System.err.println("Could not show Customizer.");
			// Failure to build the customizer is reported as cancel.
			return 2;
		}
	}
	/**
	 * the value previously returned from showCustomizer():
	 * 0 for OK, 2 for cancelled, which is the default.
	 */
	private int returnValue = 2;


	/**
	 * an OrderedIntrospector is an introspector that uses the BeanInfo if any,
	 * else will use a normal JavaBeans Introspector.getBeanInfo.
	 * <p>
	 * i.e., there is the possibility of writing a complete
	 * BeanInfo class that works better than the indistent
	 * introspection that resolves to any variable order and
	 * cannot be manipulated in contrast to the entry order of
	 * the variables that is more accountable in many occasions.
	 * <p>
	 * This consequentially allows to index properties in a non
	 * String-alphabetical way what should be still a nice feature,
	 * especially when used by a PropertyCustomizer.
	 * @see java.beans.Introspector
	 */
	public static class OrderedIntrospector {
		private OrderedIntrospector() {
			// cannot be instantiated
		}
		
		/**
		 * Try using a BeanInfo class or else, if not found, return
		 * a JavaBeans Introspector.
		 * @param beanClass The bean class to be analyzed.
		 * @return A BeanInfo object describing the target bean.
		 */
		public static BeanInfo getBeanInfo(Class beanClass) throws IntrospectionException {
			String prefix = beanClass.getName();
			try {
				// Looks for a class named after the bean plus "BeanInfo", e.g. a.b.Foo gives
				// a.b.FooBeanInfo, which needs a no-argument constructor. Any failure falls back
				// to the standard Introspector.
				return (BeanInfo) Class.forName(prefix+"BeanInfo").newInstance();
			} catch (Exception _x) {
				// no BeanInfo ... find out anyhow
			}
			return Introspector.getBeanInfo(beanClass);
		}

		/**
		 * Introspecting tries to find a BeanInfo class.
		 * If found, do not go the super chain of the Object.
		 * @param beanClass The bean class to be analyzed.
		 * @param stopClass The baseclass at which to stop the
		 * analysis. Any methods/properties/events in the
		 * stopClass or in its baseclasses will be ignored in
		 * the analysis.
		 * @return A BeanInfo object describing the target bean.
		 */
		public static BeanInfo getBeanInfo(Class beanClass, Class stopClass) throws IntrospectionException {
			String prefix = beanClass.getName();
			try {
				// A BeanInfo class that is found is used as it is, and stopClass is then ignored.
				return (BeanInfo) Class.forName(prefix+"BeanInfo").newInstance();
			} catch (Exception _x) {
				// no BeanInfo ... find out anyhow
			}
			return Introspector.getBeanInfo(beanClass, stopClass);
		}

		/**
		 * Introspecting tries to find a BeanInfo class.
		 * If found, do not go the super chain of the Object.
		 * @param beanClass The bean class to be analyzed.
		 * @param flags Flags to use when introspecting.
		 * @return A BeanInfo object describing the target bean.
		 */
		public static BeanInfo getBeanInfo(Class beanClass, int flags) throws IntrospectionException {
			String prefix = beanClass.getName();
			try {
				// A BeanInfo class that is found is used as it is, and flags are then ignored.
				return (BeanInfo) Class.forName(prefix+"BeanInfo").newInstance();
			} catch (Exception _x) {
				// no BeanInfo ... find out anyhow
			}
			return Introspector.getBeanInfo(beanClass, flags);
		}
	} // class OrderedIntrospector

}
