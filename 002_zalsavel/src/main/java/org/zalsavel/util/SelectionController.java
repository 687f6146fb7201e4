package org.zalsavel.util;

import java.util.NoSuchElementException;

import javax.swing.AbstractListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A list of items of which exactly one is selected.
 * Listeners are told of changes of the selection.
 */
public class SelectionController extends AbstractListModel
{
    private Object[] items;
    private int selectedIndex;

    /**
     * Creates a controller for the given items, the first one selected.
     */
    public SelectionController(Object[] items)
    {
        this.items = items;
        // The array is held, not copied. With no items the index is -1 and getSelectedItem gives
        // null.
        selectedIndex = items.length > 0 ? 0 : -1;
    }

    public int getSize()
    {
        return items.length;
    }

    public Object getElementAt(int index)
    {
        return items[index];
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public Object getSelectedItem()
    {
        return selectedIndex == -1 ? null : items[selectedIndex];
    }

    /**
     * Selects the item at the given index.
     */
    public void setSelectedIndex(int index)
    {
        // Selecting the current index again fires no event.
        if (index == selectedIndex) {
            return;
        }
        int old = selectedIndex;
        selectedIndex = index;
        // The event spans the old and the new index, a move from 4 to 1 giving 1..4; isAdjusting
        // is always false.
        ListSelectionEvent e = new ListSelectionEvent(this, Math.min(old, index), Math.max(old, index), false);
        // Only ListSelectionListeners are told; list data listeners kept in the same listenerList
        // are not.
        ListSelectionListener[] l = listenerList.getListeners(ListSelectionListener.class);
        for (int i = 0; i < l.length; i++) {
            l[i].valueChanged(e);
        }
    }

    /**
     * Selects the given item.
     * @throws NoSuchElementException if the item is not held.
     */
    public void setSelectedItem(Object item)
    {
        for (int i = 0; i < items.length; i++) {
            // Among duplicates the first equal item is selected.
            if (items[i].equals(item)) {
                setSelectedIndex(i);
                return;
            }
        }
        throw new NoSuchElementException("no item " + item);
    }

    public void addListSelectionListener(ListSelectionListener l)
    {
        listenerList.add(ListSelectionListener.class, l);
    }
}
