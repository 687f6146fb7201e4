package ujap.bibi;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Merges entries, asking the user when almost equal entries
 * can't be combined automatically.
 */
public class Merger {


	
	/**
	 * These two editors are reused by every showMergeDialog call.
	 */
	EntryEditor ed1 = new EntryEditor();
	EntryEditor ed2 = new EntryEditor();
	
	private JDialog d;
	/** 
	 * what to do with the two entries: 1 left, 2 right, 1|2 both, 8 cancel
	 */
	private int merge = 0;
	
	/**
	 * Kept as a field so each showMergeDialog call can show or hide it.
	 */
	JButton none = new JButton("None");
	
	public Merger() {
		d = new JDialog();
		d.setTitle("Merging...");
		d.setModal(true);
		d.getContentPane().setLayout(new BorderLayout(10,0));
		JPanel p = new JPanel(new GridLayout(1,2));
		p.add(ed1);
		p.add(ed2);
		d.getContentPane().add(p, BorderLayout.CENTER);
		p = new JPanel(new FlowLayout());
		
		JButton b = new JButton("Both");
		JButton l = new JButton("Left");
		JButton r = new JButton("Right");
		JButton c = new JButton("Cancel");
		p.add(l);
		p.add(b);
		p.add(none);
		p.add(c);
		p.add(r);
		d.getContentPane().add(p, BorderLayout.SOUTH);
		// Commands default to the button labels, so renaming a label changes this mapping. The
		// "None" button falls through to 0, which keeps neither entry.
		ActionListener lis = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (e.getActionCommand().equals("Both"))
					merge = 1|2;
				else if (e.getActionCommand().equals("Left"))
					merge = 1;
				else if (e.getActionCommand().equals("Right"))
				 	merge = 2;
				else if (e.getActionCommand().equals("Cancel"))
					merge = 8;
				else merge = 0;
				d.setVisible(false);
			}
		};
		none.addActionListener(lis);
		b.addActionListener(lis);
		l.addActionListener(lis);
		r.addActionListener(lis);
		c.addActionListener(lis);
	}
	
	/**
	 * Each entry of c1 is checked against the c2 entries not yet consumed. comp is a copy, so c2
	 * is not changed. Equal c2 entries are dropped. Almost equal ones are merged automatically
	 * when their types match and their fields don't conflict; otherwise the user decides. Returns
	 * null on cancel.
	 */
	public Collection merge(Collection c1, Collection c2) {
		Collection result = new LinkedList();
		List comp = new ArrayList(c2);
		Iterator it = c1.iterator();
		
		while (it.hasNext()) {
			Entry e = (Entry)it.next();
			boolean found = false;
			boolean added = false; // e is in the result
			Iterator jot = comp.iterator();			
			while (jot.hasNext()) {
				Entry e2 = (Entry)jot.next();
				if (e.equals(e2)) {
					//e is equal to something else
					jot.remove();
					continue;
				}
				if (almostEqual(e,e2)) {
					Fields f = null;
					if (e.getType().equals(e2.getType()))
						f = merge(e.getFields(), e2.getFields());
					if (f == null) {
						boolean showNone = false;
						// The first conflicting match hides "None". Only later matches for the
						// same e offer it.
						if (!found) {
							found = true;
						}
						else	showNone = true;
						merge = showMergeDialog(e, e2, showNone);
						if (merge == 8) return null;//cancel
						// added keeps e from being added twice when "Left" or "Both" is chosen for
						// several matches.
						if ((merge & 1) == 1 && !added) {
							result.add(e);
							added = true;
						}
						if ((merge & 2) == 2) result.add(e2);
						// e2 is consumed whatever the choice. With "None", e is also dropped
						// unless added earlier, since found is now true.
						jot.remove();
					} else {
						Entry e1 = new Entry();
						e1.setFields(f);
						e1.setType(e.getType());
						e1.setKey(e.getKey());
						result.add(e1);
						jot.remove();
						found = true;
					}
				}
				
			}
			if (!found) result.add(e);
			
		}
		// c2 entries that matched nothing are appended after the c1 results.
		result.addAll(comp);
		return result;
	}
	
	/**
	 * Checks whether two entries have the same title, ignoring case
	 * and whitespace.
	 * @param e1
	 * @param e2
	 */
	private static boolean almostEqual(Entry e1, Entry e2) {
			// Titles are compared without whitespace and ignoring case. An entry without a title
			// is never almost equal to another.
			String t1 = getField(e1,"title");
			String t2 = getField(e2,"title");
			if (t1 != null && t1.equalsIgnoreCase(t2))
				return true;
		return false;
	}
	
	/**
	 * Displays two Entries next to each other to show the differences.
	 * Returns wether to merge them and which one to use
	 * @param e1
	 * @param e2
	 */
	private int showMergeDialog(Entry e1, Entry e2, boolean showNone) {
		ed1.setObject(e1);
		ed2.setObject(e2);
		none.setVisible(showNone);
		d.pack();
		d.requestFocus();
		merge = 8; // closing the dialog cancels
		// Blocks until a button hides the modal dialog.
		d.show();
		return merge;
	}
	
	/**
	 * merges two fields for the same entry
	 * @param f1
	 * @param f2
	 * @return <code>null</code> if the fields conflict
	 */
	private static Fields merge(Fields f1, Fields f2) {
		// Fields that are equals() are paired. A pair that is not nearlyEqual makes the whole
		// merge fail with null. Unpaired fields from both sides are kept, and the copy s2 protects
		// f2 from the removals. The result is a set, so field order is not kept.
		Set result = new HashSet();
		Set s1 = f1.getSingleFields();
		Set s2 = new HashSet(f2.getSingleFields());
		Iterator it = s1.iterator();
		while (it.hasNext()) {
			SingleField o1 = (SingleField)it.next();
			Iterator jot = s2.iterator();
			boolean found = false;
			
			while (jot.hasNext()) {
				SingleField o2 = (SingleField)jot.next();
				if (!o2.equals(o1)) continue;
				if (!o2.nearlyEqual(o1)) return null;
				result.add(o1); 
				jot.remove();
				found = true;
				break;
			}
			if (!found) result.add(o1);
		}
		result.addAll(s2);
		return new Fields(result);
	}
	
	/**
	 * Returns the value of a field named 'fieldName' from entry e. 
	 * The value is without whitespace
	 * @param e
	 * @param fieldName
	 */
	private static String getField(Entry e, String fieldName) {
		Fields f = e.getFields();
		String t = null;
		// Uses the first row whose name (column 0) matches ignoring case, and returns its value
		// from column 1.
		for (int i = 0; i < f.getRowCount(); i++) {
			if (((String)f.getValueAt(i,0)).equalsIgnoreCase(fieldName)) {
				 t = (String)f.getValueAt(i,1);
				 break;
			}
		}
		if (t == null) return null;
		return SingleField.noWhitespace(t);
	}

	/**
	 * Removes duplicates from a collection, merging almost equal entries
	 * or asking the user which one to keep.
	 * 
	 * @param c
	 * @return <code>null</code> if the user cancelled
	 */
	Collection removeDuplicates(Collection c) {
		// Works on a copy, so c itself is not resized. Each pair is compared once.
		ArrayList l = new ArrayList(c);
		for (int i = 0; i < l.size() - 1; i++) {
			Entry e1 = (Entry)l.get(i);
			for (int j = i + 1; j < l.size(); j++) {
				Entry e2 = (Entry)l.get(j);
				if (e1.equals(e2)) {
					// j-- makes the next iteration look at the element that moved into slot j.
					l.remove(j);
					j--;
				}
				else if (almostEqual(e1,e2)) {
					Fields f = null;
					System.out.println("Comparing " 
								+ e1.getType() + " and " + e2.getType()
								+ "\n keys are " + e1.getKey() 
								+ " and " + e2.getKey());
					if (e1.getType().equals(e2.getType())) {
						System.out.println("merging fields ");
						f = merge(e1.getFields(), e2.getFields());
						System.out.println("result is " + f);
					}
					if (f == null) {
						// Without "None", a result of 0 or "Both" (3) keeps both entries.
						merge = showMergeDialog(e1, e2, false);
						if (merge == 8) return null;//cancel
						if (merge == 1) {
							l.remove(j);
							j--;
						}
						else if (merge == 2) {
							// Dropping e1 means the element now at i must be compared again. i--
							// with break lets the outer i++ return to it.
							l.remove(i);
							i--;
							break;
						}
					} else {
						// This replaces the fields of an entry object that c also holds.
						e1.setFields(f);
						l.remove(j);
						j--;
					}
				}
			}
		}
		return l;
	}

}
