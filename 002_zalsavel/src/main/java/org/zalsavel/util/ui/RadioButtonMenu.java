/*
 * Shows a SelectionController's elements as mutually exclusive radio items in a menu and keeps the
 * two in step. The menuItems list holds the items in the same order as the controller's elements,
 * so one index means the same thing on both sides. List data events add, remove or relabel items
 * at those indices. Clicking an item passes its index to the controller, and selection events from
 * the controller select the matching item.
 */
package org.zalsavel.util.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.zalsavel.util.Named;
import org.zalsavel.util.SelectionController;

/**
 * A <code>RadioButtonMenu</code> is a menu which is made up of mutually exclusive options.
 * They automatically reflect any changes to the model in a {@link SelectionController}.
 * @xxx: add icons (getIcon()) for elements.
 */
public class RadioButtonMenu extends JMenu implements ListSelectionListener, ListDataListener {

	/**
	 * Constructs a <code>RadioButtonMenu</code> with one item per element of the controller,
	 * selecting the controller's selected element.
	 */
	public RadioButtonMenu(SelectionController controller) {
		super();
		this.controller = controller;
		
		this.controller.addListDataListener(this);
		this.controller.addListSelectionListener(this);
		for (int i = 0; i < this.controller.getSize(); i++) {
			// -1 appends, and since elements are visited in order, item i ends up at position i.
			final JRadioButtonMenuItem l = addItem(this.controller.getElementAt(i), -1);
			if (i == this.controller.getSelectedIndex())
				l.setSelected(true);
		}
	}
	
	private SelectionController controller;
	private ButtonGroup bg = new ButtonGroup();
	private ArrayList menuItems = new ArrayList();
    private ActionListener selector = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	// The clicked item's position in menuItems is taken as the element index, which holds
        	// only while menuItems mirrors the controller's order.
        	controller.setSelectedIndex(menuItems.indexOf(e.getSource()));
        }
    };
	
	public void contentsChanged(ListDataEvent e) {
		// The range is inclusive, and only the labels of items already present are changed.
		for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
			final Object elem = ((ListModel)e.getSource()).getElementAt(i);
			String text;
			if (elem instanceof Named) {
				text = ((Named) elem).getName();
			} else {
				text = elem.toString();
			}
			final JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem)menuItems.get(i);
			menuItem.setText(text);	
		}
	}

	public void intervalAdded(ListDataEvent e) {
		// Inserting in ascending order keeps the order: for interval 2..3, the item for 2 goes in
		// first, then the item for 3 lands right after it.
		for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
			addItem(((ListModel)e.getSource()).getElementAt(i), i);
		}
		
	}
	private JRadioButtonMenuItem addItem(Object elem, int i) {
		String text;
		if (elem instanceof Named) {
			text = ((Named) elem).getName();
		} else {
			text = elem.toString();
		}
		JRadioButtonMenuItem l = new JRadioButtonMenuItem(text);
		if (i == -1) {
			add(l);
			menuItems.add(l);
		} else {
			// Inserting into both the menu and menuItems at the same index keeps them aligned.
			insert(l, i);
			menuItems.add(i, l);
		}
		bg.add(l);
		l.addActionListener(selector);
		return l;
	}

	public void intervalRemoved(ListDataEvent e) {
		// Descending order keeps the remaining indices valid: for interval 1..2, item 2 is removed
		// before item 1 shifts anything.
		for (int i = e.getIndex1(); i >= e.getIndex0(); i--) {
			JRadioButtonMenuItem l = (JRadioButtonMenuItem)menuItems.get(i);
			bg.remove(l);
			remove(l);
			menuItems.remove(i);
		}
	}

	public void valueChanged(ListSelectionEvent e) {
		int selectedIndex = ((SelectionController)e.getSource()).getSelectedIndex();
		// The controller's selected index is used directly as a position in menuItems.
		final JRadioButtonMenuItem menuItem = (JRadioButtonMenuItem)menuItems.get(selectedIndex);
		menuItem.setSelected(true);
	}
}
