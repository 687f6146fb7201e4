package org.zalsavel.util.ui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.Customizer;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.zalsavel.util.ArgsParser;
import org.zalsavel.util.Named;
import org.zalsavel.util.RecordManager;

/**
 * The CardPanel shows a list of <b>Records</b> in a list and shows
 * the currently selected one in a customizer. 
 * A list of Records is built by calling the setEntries method and
 * passing a Collection.
 * Note that {@link #setEntries} clears all currently stored
 * entries.
 * The entries can be edited directly in the Customizer, 
 * or by adding/removing entries to the list of current entries using
 * {@link #addEntry} or {@link #removeEntry}.
 * {@link #getEntries} returns an unmodifiable view of the entries.
 * <p>
 * If the class has an associated <b>BeanInfo</b> and that BeanInfo
 * provides a Customizer class, that class is used. Otherwise, the
 * field values are edited using an {@link OrderedCustomizer} instance.
 *
 * <pre>
 * Class c = mypackage.MyObject.class;
 * JCardPanel cpanel = new JCardPanel(c);
 *
 * <p>
 * Build the list of entries to display: 
 * cpanel.setEntries(entryList);
 *
 * <p>
 * The previous call displays the first entry, and
 * selects the first entry in the list.
 *
 * <p>
 * Display empty panel again, and clear list of entries.
 * cpanel.setEntries(null);
 * <p>
 * Insert a new entry at its sorted position:
 * cpanel.addEntry(new mypackage.MyObject());
 *<p>
 * Entries are sorted by comparing objects implementing
 * {@link java.lang.Comparable} or by comparing their {@link Object#toString}
 * values.
 * </pre>
 */

public class JCardPanel extends JPanel implements PropertyChangeListener
{
	// public stuff
	public static final int BUTTON_NONE=0;
	public static final int BUTTON_APPLY=1;
	public static final int BUTTON_RESET=2;
	public static final int BUTTON_NEW=4;
	public static final int BUTTON_DELETE=8;
	public static final int BUTTON_MOVE_UP=16;
	public static final int BUTTON_MOVE_DOWN=32;
	public static final int BUTTON_ALL=BUTTON_APPLY | BUTTON_NEW | BUTTON_RESET|BUTTON_DELETE | BUTTON_MOVE_UP | BUTTON_MOVE_DOWN;
	
	/**
	 * Bitmask of BUTTON_* flags; for example BUTTON_NEW|BUTTON_DELETE = 12 creates only those two
	 * buttons, and BUTTON_ALL = 63.
	 */
	private int thereAreButtons=BUTTON_ALL;
	// GUI
	private DefaultListModel model;
	private JList list;
	private JSplitPane split;

	private Comparator compi=new StringComparator();
	private Customizer dc=null;


	/**
	 * Element k of entries is always the object wrapped by element k of the model; every insert,
	 * remove and move changes both lists at the same index.
	 */
	private java.util.List entries;
	private Class cls;
	/**
	 * -1 means no entry is displayed; otherwise this is the row whose object the customizer shows.
	 */
	private int current=-1;
	private Object currentObject=null;
	private Wrapper currentwrapper=null;
	/**
	 * Set by any property change from the customizer and cleared by display and storeCurrent;
	 * storeCurrent does nothing while it is false.
	 */
	private boolean changed=false;

	private JButton b_new;
	private JButton b_reset;
	private JButton b_del;
	private JButton b_apply;
	private JButton b_moveup;
	private JButton b_movedown;
	private java.util.List additionalButtons=new ArrayList();
	private JPanel buttonPanel;


	/** Create a JCardPanel of class class with all buttons enabled.
	 */
	public JCardPanel(Class c) {
		this(c, BUTTON_ALL);
	}

	/** Create a JCardPanel of class class. Buttons can be disabled using the
	 * BUTTON_* constants.
	*/
	public JCardPanel(Class c,int buttons) {
		super(new BorderLayout());
		thereAreButtons=buttons;
		cls=c;
		initGui();
		dc.addPropertyChangeListener(this);

		// set list selection to SINGLE_SELECTION
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					// Only the final event of a selection gesture is handled.
					if (e.getValueIsAdjusting())
						return;
					if (!((JList)e.getSource()).isSelectionEmpty()) {
						// This check also skips rows that were selected by code after storeCurrent
						// or addNewEntry had already set current.
						if (list.getSelectedIndex()==current)
							return; // don't change same index
						if (currentObject!=null) {
							if (changed) { // don't store if nothing changed
								storeCurrent();
							}
						}
						display(list.getSelectedIndex());
					}
				}
			}
		);
		display(-1); // initially, we have no entries
	}

	/** Set the CellRenderer of list which is the left hand side of the
	* JCardPanel.
	*/
	public void setCellRenderer(ListCellRenderer r) {
		list.setCellRenderer(r);
	}

	/** Get the CellRenderer of JCardPanel's list.
	*/
	public ListCellRenderer getCellRenderer() {
		return(list.getCellRenderer());
	}

	/** Set the orientation of the two elements of the JSplitPane.
	* Note that the JCardPanel displays the elements horizontally
	* by default.
	*/
	public void setSplitOrientation(int or) {
		split.setOrientation(or);
	}

	/** See if BeanInfo/BeanDescriptor for class object cls exists, and if so
	 * whether this class provides a custom Customizer for this object.
	 * If so, this customizer is returned. Otherwise, an OrderedCustomizer
	 * is returned.
	*/
	private Customizer getCustomizer(Class cls, PropertyChangeListener lp) {
		try {
			BeanInfo bi=Introspector.getBeanInfo(cls, Introspector.USE_ALL_BEANINFO);
			if (bi==null) // will probably never ever happen.
				throw new NullPointerException("no BeanInfo for class: "+cls);
			BeanDescriptor desc=bi.getBeanDescriptor();
			if (desc==null)
				throw new NullPointerException("no BeanDescriptor for class: "+cls);
			// check for customizer class
			Class cust;

			if ((cust=desc.getCustomizerClass())!=null) {
				Customizer dc=(Customizer)cust.newInstance();
				dc.addPropertyChangeListener(lp);
				// The customizer is added to the panel as a Component, so any other type is
				// rejected.
				if (dc instanceof java.awt.Component) {
					return dc;
				} else {
					throw new RuntimeException
						("Customizer is not instanceof Component but of "+cust.toString());
				}
			} else {
				return new OrderedCustomizer(cls, lp);
			}
		} catch (IntrospectionException e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		} catch (InstantiationException e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new RuntimeException(e.toString());
		}
	}

	protected void initEntries() {
		if (entries==null)
			entries=new ArrayList();
	}

	/** Set the entries of CardPanel. Note that any previous entries
	 * are discarded.
	 */
	public void setEntries(Collection ent) {
		// An empty or null collection leaves entries null, disables the editing buttons and clears
		// the customizer.
		model.clear();
		if (ent==null || ent.size()==0) {
			entries=null;
			thereAreEntries(false);
			display(-1);
			return;
		} else {
			thereAreEntries(true);
		}
		// The collection is copied, so sorting never reorders the caller's collection.
		entries=new ArrayList(ent);
		Collections.sort(entries, compi);
		Iterator it=entries.iterator();
		while(it.hasNext()) {
			model.addElement(new Wrapper(it.next()));
		}
		// The state is reset so display(0) starts fresh and no object from the previous list is
		// stored.
		changed=false;
		current=-1;
		currentObject=null;
		// display runs before the selection is set, so current already equals 0 and the selection
		// listener returns without displaying a second time.
		display(0);
		list.setSelectedIndex(0);
	}

	/** Indicate that there are/are no entries.
	 */
	public void thereAreEntries(boolean b) {
		// Buttons exist only for the flags that were set, so every access is guarded by the same
		// flag.
		if ((thereAreButtons & BUTTON_APPLY)==BUTTON_APPLY)
			b_apply.setEnabled(b);
		if ((thereAreButtons & BUTTON_RESET)==BUTTON_RESET)
			b_reset.setEnabled(b);
		if ((thereAreButtons & BUTTON_DELETE)==BUTTON_DELETE)
			b_del.setEnabled(b);
		// Buttons added by addAdditionalButton are enabled and disabled together with the built-in
		// ones.
		if (additionalButtons.size()!=0) {
			for (int i=0;i<additionalButtons.size();i++) {
				((JButton)additionalButtons.get(i)).setEnabled(b);
			}
		}
		((Component)dc).setEnabled(b);
	}

	/** Get entries of CardPanel. An unmodifiable list is returned.
	 */
	public java.util.List getEntries() {
		// Never returns null: an empty list is created if needed, and the view reflects later
		// changes.
		initEntries();
		return Collections.unmodifiableList(entries);
	}

	/** Create a new entry of this CardPanel's class and display it.
	 */
	public void newEntry() {
		try {
			// A new instance goes in at the top, not at its sorted place; it moves to its sorted
			// place when it is next stored.
			addNewEntry(cls.newInstance(), 0);
		} catch (InstantiationException e) {
				System.err.println("Could not instantiate class "+cls);
		} catch (IllegalAccessException e) {
			System.err.println("Could not access constructor of class "+cls);
		}
	}

	/** Adds a new entry to the CardPanel's List. The object must either
	 * be of cls, or derived from that class.
	 */
	public void addEntry(Object o) {
		initEntries();
		entries.add(o);
		Collections.sort(entries,compi);
		int ix=0;
		while (entries.get(ix)!=o) ix++; // the object itself, not an equal one
		assert ix>=0 && ix<entries.size() : "object has illegal index.";
		// The object is taken out again only to learn its sorted index; addNewEntry inserts it
		// into both entries and the model at that index, keeping the two lists parallel.
		entries.remove(ix);
		addNewEntry(o, ix);
	}

	/** Add new Object to this CardPanel's model and select it.
	 */
	private void addNewEntry(Object o, int ix) {
		// The object must be an instance of cls or of a subclass, or the customizer could not edit
		// it.
		if (!cls.isAssignableFrom(o.getClass()))
			throw new ClassCastException(
				"Could not convert object of type "+o.getClass().getName()+
				" to class "+ cls.getName());
		initEntries();
		// Pending edits of the previously shown object are stored before the customizer switches
		// to the new one.
		storeCurrent();
		// show the new object in the customizer
		currentObject=o;
		dc.setObject(currentObject);

		currentwrapper=new Wrapper(currentObject);
		// now add object itself
		entries.add(ix,currentObject);
		model.add(ix, currentwrapper);
		list.setSelectedIndex(ix);
		list.scrollRectToVisible(new Rectangle(0,0,10,10));
		list.setSelectedIndex(ix);
		thereAreEntries(true);
	}

	/** Remove entry number i. A dialog asks for confirmation. If i == -1,
	 * the currently selected entry is removed. If i is not smaller than the
	 * list size, or smaller than -1, a warning is logged.<p>
	 *
	 * After removal the entry now at position i is selected; if there is
	 * none, the last entry is selected, otherwise nothing is selected.
	 */
	public void removeEntry(int i) {
		if (entries==null) {
			return;	
		}
		if (i >= entries.size()) {
			Logger.global.warning("remove - index larger than list size.");
			return;		
		}
		if (i < -1) {
			Logger.global.warning("remove - illegal index: "+i);
			return;		
		}

		// The confirmation dialog needs a Frame ancestor; without one, nothing is removed.
		java.awt.Frame parent=(java.awt.Frame)
			SwingUtilities.getAncestorOfClass
			(Frame.class, this);
		if (parent==null)
			return;

		// -1 stands for the entry being displayed.
		if (i==-1) {
			i=current;
		}
		int result=JOptionPane.showConfirmDialog(
			parent,
			"Are you sure you want to remove the entry "+model.getElementAt(i),
			"Remove Entry",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE);
		if (result!=JOptionPane.YES_OPTION) { // no, or the dialog closed
			return;
		}
		model.remove(i);
		entries.remove(i);
		// Example: with 3 entries, removing i=2 leaves 2, so row 1 is selected; removing the only
		// entry selects nothing and empties the customizer.
		if (entries.size() > i) { 
			list.setSelectedIndex(i);
			display(i);
		} else if (entries.size()>0) {
			list.setSelectedIndex(entries.size()-1);
			display(entries.size()-1);
		} else { 
			list.setSelectedIndex(-1);
			display(-1);
		}
	}

	/** Stores the edits of the current object, if any, and moves it to its
	 * sorted position.
	 */
	public void storeCurrent() {
		if (!changed) {
			return;
		}
		initEntries();
		if (currentObject == null) return;
		try {
			// Only an OrderedCustomizer is asked to store its fields; with any other customizer
			// the entry is only re-sorted here.
			if (dc instanceof OrderedCustomizer)
				((OrderedCustomizer)dc).store();
		} catch (Exception e) {
			e.printStackTrace();
			System.err.println("Could not store object. ");
			return;
		}

		// call sort for updating the position of the object
		// and reset index of current
		int oldpos=entries.indexOf(currentObject);
		Collections.sort(entries, compi); // sort complete list

		int ix=entries.indexOf(currentObject);
		if (oldpos!=ix) {
			model.remove(oldpos);		
			model.add(ix, currentwrapper);
		}
		for (int k=0; k<model.getSize(); k++) { // the others, moved by Up or Down, follow the sort too
			if (((Wrapper)model.getElementAt(k)).get()!=entries.get(k))
				model.set(k, new Wrapper(entries.get(k)));
		}
		current=ix; // set current index
		changed=false; // everything is stored again
		revalidate();
	}

	private void display(int i) {
		// The customizer stops reporting to this panel while a new object is loaded, so the
		// property changes that setObject itself fires do not mark the fresh entry as changed.
		dc.removePropertyChangeListener(this);
		if (i<0) {
			current=-1; 
			currentObject=null;
			thereAreEntries(false);
			dc.addPropertyChangeListener(this); // for the entries that come next
			return;
		}
		if (entries==null) {
			System.err.println("There are no entries yet.");
			return;
		}
		if (i>entries.size()-1) {
			System.err.println("invalid entry number. ");
			return;
		}
		current=i;
		currentObject=entries.get(i);
		currentwrapper=(Wrapper)model.getElementAt(i);
		dc.setObject(currentObject);
		thereAreEntries(true);
		revalidate();
		// This is cleared after setObject, so any flag set while loading is dropped and the entry
		// starts out unedited.
		changed=false;
		// listen again only after the events caused by setObject are handled
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				dc.addPropertyChangeListener(JCardPanel.this);
			}
		});
	}

	/** Get Customizer of this CardPanel instance.
	 */
	public Customizer getCustomizer() {
		return dc;
	}


	/** Invoked by the customizer when a field is changed.
	 * Marks the current object as changed.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		changed=true;
	}

	/** Allow to listen to changes in the underlying model.
	 */
	public void addListDataListener(javax.swing.event.ListDataListener l) {
		model.addListDataListener(l);
	}

	/** Removes a ListDataListener that was added earlier.
	 */
	public void removeListDataListener(javax.swing.event.ListDataListener l) {
		model.removeListDataListener(l);
	}

	/* Allows access to the object's lefthand list component.
	 * @return list
	 */
	public JList getList() {
		return list;
	}

	/** Initialize GUI stuff. Loads icons, builds JComponents.
	 */
	private void initGui() {
		// Build SplitPane
		split=new JSplitPane();
		// A weight of 0 gives all extra width to the right side with the customizer.
		split.setResizeWeight(0.0);
		split.setOneTouchExpandable(true);


		// panel with the customizer and the buttons, shown on the right side
		JPanel rightp=new JPanel(new BorderLayout());
		rightp.setBorder(javax.swing.BorderFactory.createEmptyBorder(12,12,0,11));
		buttonPanel=new JPanel(new FlowLayout());
		buttonPanel.setBorder(javax.swing.BorderFactory.createEmptyBorder(12,0,0,0));
						
		if ((thereAreButtons & BUTTON_NEW)==BUTTON_NEW) {
			b_new=new JButton("New");
			buttonPanel.add(b_new);
		}
		if ((thereAreButtons & BUTTON_APPLY)==BUTTON_APPLY) {
			b_apply=new JButton("Apply");
			buttonPanel.add(b_apply);
		}
		if ((thereAreButtons & BUTTON_DELETE)==BUTTON_DELETE) {
			b_del=new JButton("Delete");
			buttonPanel.add(b_del);
		}
		if ((thereAreButtons & BUTTON_RESET)==BUTTON_RESET) {
			b_reset=new JButton("Reset");
			buttonPanel.add(b_reset);
		}
		
		if (additionalButtons.size()!=0) {
			buttonPanel.add(Box.createHorizontalStrut(20));
			for (int i=0;i<additionalButtons.size();i++)
				buttonPanel.add((JButton)additionalButtons.get(i));
		}
		rightp.add(buttonPanel, BorderLayout.SOUTH);
		
		// Add customizer to right pane of split
		dc=getCustomizer(cls, this);
		rightp.add((Component)dc, BorderLayout.CENTER);
		// Build list
		JPanel leftp=new JPanel(new BorderLayout());
		model=new DefaultListModel();
		list=new JList(model);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		list.setValueIsAdjusting(true);
		leftp.add(new JScrollPane(list),BorderLayout.CENTER);
		JPanel privateButtonPanel=new JPanel();
		if ((thereAreButtons & BUTTON_MOVE_UP)==BUTTON_MOVE_UP) {
			URL moveupURL=getClass().getClassLoader().getResource("images/Up16.gif");
			if (moveupURL != null) {
				ImageIcon moveupIcon=new ImageIcon(moveupURL);
				b_moveup=new JButton((javax.swing.Icon) moveupIcon);
				// An icon button has no text, so its action command is set to the text that the
				// listener expects.
				b_moveup.setActionCommand("Up");
			} else {
				Logger.global.info("Button icon [images/Up16.gif] not found. Using Textbutton instead.");
				b_moveup=new JButton("Up");
			}
			privateButtonPanel.add(b_moveup);
		}
		if ((thereAreButtons & BUTTON_MOVE_DOWN)==BUTTON_MOVE_DOWN) {
			URL movedownURL=getClass().getClassLoader().getResource("images/Down16.gif");
			if (movedownURL != null) {
				ImageIcon movedownIcon=new ImageIcon(movedownURL);
				b_movedown=new JButton((javax.swing.Icon) movedownIcon);
				// Same as for the Up button: the command must read "Down" for the listener to act.
				b_movedown.setActionCommand("Down");
			} else {
				Logger.global.info("Button icon [images/Down16.gif] not found. Using Textbutton instead.");
				b_movedown=new JButton("Down");
			}
			privateButtonPanel.add(b_movedown);
		}
		if (((thereAreButtons & BUTTON_MOVE_UP)==BUTTON_MOVE_UP)
			|| ((thereAreButtons & BUTTON_MOVE_DOWN)==BUTTON_MOVE_DOWN))
		leftp.add(privateButtonPanel, BorderLayout.SOUTH);
		// The list side starts at its minimum width when resetToPreferredSizes lays out the split.
		leftp.setPreferredSize(leftp.getMinimumSize());

		split.setLeftComponent(leftp);
		split.setRightComponent(rightp);
		split.resetToPreferredSizes();
		this.add(split, BorderLayout.CENTER);
	
		// button listener
		ActionListener l=new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				if (ev.getActionCommand().equals("Reset")) { // reset
					if (currentObject!=null)
						dc.setObject(currentObject);
				} else if (ev.getActionCommand().equals("Delete")) { // delete
					if (currentObject!=null) {
						removeEntry(-1);
					}
				} else if (ev.getActionCommand().equals("New")) { // new
					newEntry();
				} else if (ev.getActionCommand().equals("Apply")) { // apply
					storeCurrent();
					repaint();
				} else if (ev.getActionCommand().equals("Up")) { // move up
					int index=list.getSelectedIndex();
					// The first row cannot move up, and nothing happens without a selection.
					if (index == -1 || index==0) return;
					// The row is moved in the model and in entries alike, so the two lists stay
					// parallel; the order lasts only until the next store re-sorts the list.
					Object tmpmodel=model.remove(index);
					Object tmpentry=entries.remove(index);
					model.add(index-1,tmpmodel);
					entries.add(index-1,tmpentry);
					list.setSelectedIndex(index-1);
				} else if (ev.getActionCommand().equals("Down")) { // move down
					int index=list.getSelectedIndex();
					// The last row cannot move down.
					if (index == -1 || index==(list.getModel().getSize()-1)) return;
					Object tmpmodel=model.remove(index);
					Object tmpentry=entries.remove(index);
					model.add(index+1,tmpmodel);
					entries.add(index+1,tmpentry);
					list.setSelectedIndex(index+1);
				}
			}
		};
		if ((thereAreButtons & BUTTON_MOVE_UP)==BUTTON_MOVE_UP)
			b_moveup.addActionListener(l);
		if ((thereAreButtons & BUTTON_MOVE_DOWN)==BUTTON_MOVE_DOWN)
			b_movedown.addActionListener(l);
		if ((thereAreButtons & BUTTON_APPLY)==BUTTON_APPLY)
			b_apply.addActionListener(l);
		if ((thereAreButtons & BUTTON_RESET)==BUTTON_RESET)
			b_reset.addActionListener(l);
		if ((thereAreButtons & BUTTON_NEW)==BUTTON_NEW)
			b_new.addActionListener(l);
		if ((thereAreButtons & BUTTON_DELETE)==BUTTON_DELETE)
			b_del.addActionListener(l);
	}
	
	/**
	 * Add this button to the ButtonPanel in the right lower corner
	 */	
	public void addAdditionalButton(Action action) {
		JButton button=new JButton(action);
		additionalButtons.add(button);
		// The spacer goes in only once, before the first additional button.
		if (additionalButtons.size()==1) {
			buttonPanel.add(Box.createHorizontalStrut(20));
		}
		buttonPanel.add(button);
	}

	/** Creates a CardPanel and a JLoadSaveFrame wrapping around an instance of
	 * that. The parameter -cls gives the class whose objects shall be
	 * loaded and saved, -f the file to load initially and -id whether
	 * that file contains ids.
	 */
	public static void main(String arv[]) throws Exception {
		Logger.global.setLevel(Level.FINEST);
		ArgsParser a=new ArgsParser("CardPanel");
		// With no -cls given, java.awt.Point entries are shown.
		a.addString("java.awt.Point", "-cls", "class of objects to show");
		a.addFile("", "-f", "file to load initially");
		a.addFlag("-id","initial file contains ids");
		a.parse(arv);

		Class c=null;
		try {
			c=Class.forName(a.getString("-cls"));
		} catch (ClassNotFoundException e) {
			System.err.println
				("Can't find class "+a.getString(("-cls")));
			// The program cannot go on without a class to edit.
			System.exit(-1);
		}
		final JCardPanel cpanel=new JCardPanel(c);
		final RecordManager r=new RecordManager(c);
		try {
			if (a.getFlag("-id")) {
				// The file maps ids to records; only the records are listed.
				cpanel.setEntries(r.readFileWithIDs(a.getFile("-f")).values());
			} else {
				cpanel.setEntries(r.readFile(a.getFile("-f")));
			}
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println
				("Error while reading file "+a.getFile(("-f")));
		}

		JLoadSaveFrame f=new JLoadSaveFrame("JCardPanel Test") {
			public boolean realSave(JLoadSaveFrame.FrameData data) {
				try {
					r.writeFile(data.getFile().getAbsolutePath(), cpanel.getEntries());
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			public boolean realLoad(JLoadSaveFrame.FrameData data) {
				try{
					cpanel.setEntries(r.readFile(data.getFile().getAbsolutePath()));
					return true;
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
					return false;
				}
			}
			public void realNewThing(JLoadSaveFrame.FrameData d) {
				System.out.println("realNewThing.");
			}
		};
		f.getContentPane().add(cpanel);
		f.pack();
		f.show();
	}

	// ****************************************************************
	// nested classes
	// ****************************************************************

	public static class WideScroll extends JScrollPane {
		private final static int dim=52;

		public WideScroll() {
			super();
		}

		public WideScroll(Component c) {
			super(c);
		}

		public WideScroll(Component c, int vsbp, int hsbp) {
			super(c, vsbp, hsbp);
		}

		public WideScroll(int vsbp, int hsbp) {
			super(vsbp, hsbp);
		}

		public Dimension getMaximumSize() {
			return super.getMaximumSize();
		}

		public Dimension getMinimumSize() {
			if (viewport!=null && viewport.getView()!=null) {
				Dimension d=viewport.getView().getMinimumSize();
				if (d==null) {
					d=new Dimension(dim,dim);
				}
				// The minimum width is capped at 52, while the view's own minimum height is kept.
				if (d.width>dim) {
					d.width=dim;
				}
				return d;
			}
			return super.getMinimumSize();
		}

		public Dimension getPreferredSize() {
			if (viewport!=null && viewport.getView()!=null) {
				Dimension d=viewport.getView().getPreferredSize();
				if (d==null) {
					d=new Dimension(dim,dim);
				} else {
					// The preferred size gets 10 pixels of padding each way, with a width of at
					// least 50; for example a 30x100 view gives 50x110.
					d.width+=10;
					if (d.width<dim-2) {
						d.width=dim-2;
					}
					d.height+=10;
				}
				return d;
			}
			return super.getPreferredSize();
		}
	}

	public static class WideList extends JList {
		private final static int dim=50;

		public WideList() {
			super();
		}

		public WideList(ListModel model) {
			super(model);
		}

		public WideList(Object[] listData) {
			super(listData);
		}

		public WideList(Vector l) {
			super(l);
		}

		public Dimension getMaximumSize() {
			return super.getMaximumSize();
		}

		public Dimension getMinimumSize() {
			Dimension d=super.getMinimumSize();
			if (d==null) {
				d=new Dimension(dim,dim);
			} else {
				// The list is never narrower than 50 pixels, even when empty.
				d.width=Math.max(d.width, dim);
			}
			return d;	
		}

		public Dimension getPreferredSize() {
			Dimension d=super.getPreferredSize();
			if (d==null) {
				d=new Dimension(dim,dim);
			} else {
				d.width=Math.max(d.width, dim);
			}
			return d;	
		}
	}

	/**
	 * Wraps an object. The toString method shows the object's
	 * name if <tt>o instanceof Named</tt> and the name is not empty,
	 * otherwise <i>o.toString</i>, or the short class name if that is empty.
	 */
	public static class Wrapper {
		private Object o;
		private String clsname;

		public Wrapper(Object obj) {
			o=obj;
			// Set default string representation.
			clsname=obj.getClass().getName();
			// Fallback label of just the short class name, for example "java.awt.Point" gives
			// "<Point>"; lastIndexOf returns -1 for a class without a package, so the whole name
			// is kept.
			clsname="<"+clsname.substring(clsname.lastIndexOf('.')+1)+">";

		}

		public Object get() {
			return o;
		}

		public String toString() {
			if (o==null) return "null";
			if (o instanceof Named) {
				String s=((Named)o).getName();
				if (s!=null && s.length()!=0) {
					return ((Named)o).getName();
				}
			}
			// An empty toString also falls back to the class-name label.
			if (o.toString()!=null && o.toString().length()!=0) {
				return o.toString();
			}
			return clsname;
		}

	}


	/**
	 * Compares objects as {@link java.lang.Comparable} if possible,
	 * otherwise by comparing their string representations.
	 */
	public static class StringComparator implements Comparator {
		private boolean useComparable=true;

		/** Creates a new Stringcomparator. */
		public StringComparator() {
			super();
		}

		/** Creates a new Stringcomparator. If flag is true, the compared
		 * objects are tried to be cast to {@link java.lang.Comparable}, if
		 * this fails, they are compared using their toString representation.
		 */
		public StringComparator(boolean flag) {
			super();
			useComparable=flag;
		}

		public int compare(Object o1, Object o2) {
			// Null elements cannot be sorted; any sort over a list containing null throws here.
			if (o1==null || o2==null)
				throw new NullPointerException("compared object(s) may not be null.");
			if (useComparable) {
				try {
					Logger.global.finest("Comparing object "+o1+" ("+
						o1.getClass().getName()+
						") with "+o2+" ("+o2.getClass().getName()+" -- trying comparable");
					// If o1 is not Comparable, or its compareTo rejects o2's type, the
					// ClassCastException leads to the string compare below.
					return ((Comparable)o1).compareTo(o2);
				} catch (ClassCastException ex) {
					// go to default
				}
			}
			Logger.global.finest("Using toString compare");
			// Case is ignored, so "abc" and "ABC" compare as equal and keep their order in a
			// stable sort.
			return o1.toString().compareToIgnoreCase(o2.toString());
		}
	}
}
