/*
 * A combo box whose items are Actions, which keeps one property listener per added action so that
 * a changed name, enabled state, icon or mnemonic repaints the box. The listeners are stored in a
 * map keyed by action, and the overridden remove methods use that map to detach them. Choosing an
 * item runs the selected action if it is enabled, and an item listener moves the selection back
 * when a disabled action gets picked.
 */
package org.zalsavel.util.ui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

/**
 * An extension of JComboBox designed to handle objects of type
 * {@link javax.swing.Action} in its model. The JComboBox specific methods
 * <code>addItem</code>, <code>insertItemAt</code>, <code>removeItem</code>,
 * <code>removeItemAt</code> and <code>removeAllItems</code> have been
 * redefined to support the maintenance of references to the elements of the
 * model for adding and removing property change listeners.
 * <p>
 * Renderer and default action-listener to respond to item selection are set per
 * default.
 */
public class ActionComboBox extends javax.swing.JComboBox {
  private HashMap actionPCLs;
  private FontMetrics fm;
  
  public ActionComboBox() {
    super();
    // The font metrics are taken once here, so a later font change does not affect the widths
    // computed when items are added.
    fm = getFontMetrics(getFont());
    actionPCLs = new HashMap();
    // The maximum size starts at the minimum size and is only widened by addItem and insertItemAt.
    setMaximumSize(getMinimumSize());
    setRenderer(new IconComboBoxRenderer());
    addActionListener(new ActionDelegater());
    addItemListener(new EnabledHandler());
  }
  
  public ActionComboBox(Action[] items){
    this();
    for(int i = 0; i < items.length; i++)
        addItem(items[i]);
  }
  
  public void addItem(Action anObject){
    super.addItem(anObject);
    PropertyChangeListener pcl = createInnerActionPCL(anObject);
    actionPCLs.put(anObject, pcl);
    anObject.addPropertyChangeListener(pcl);
    String name = (String)anObject.getValue(Action.NAME);
    // The width is the name's pixel width plus 50. For example, a 120-pixel name against a maximum
    // width of 150 gives 170 > 150, so the maximum width becomes 170 and the height stays
    // unchanged.
    if(fm.stringWidth(name) + 50 > getMaximumSize().width)
        setMaximumSize(new Dimension(fm.stringWidth(name) + 50, getMaximumSize().height));
  }

  public void insertItemAt(Action anObject, int index){
    super.insertItemAt(anObject, index);
    PropertyChangeListener pcl = createInnerActionPCL(anObject);
    actionPCLs.put(anObject, pcl);
    anObject.addPropertyChangeListener(pcl);
    String name = (String)anObject.getValue(Action.NAME);
    if(fm.stringWidth(name) + 50 > getMaximumSize().width)
        setMaximumSize(new Dimension(fm.stringWidth(name) + 50, getMaximumSize().height));
  }

  public void removeItem(Action anObject){
    // The listener is detached before the item leaves the model.
    clearAction(anObject);
    super.removeItem(anObject);
  }

  public void removeItemAt(int index){
    Object obj = getItemAt(index);
    // Only an Action at that index has a listener to detach.
    if(obj instanceof Action)
      clearAction((Action)obj);
    super.removeItemAt(index);
  }
    
  public void removeAllItems(){
    // Every registered listener is detached and the map is cleared before the model is emptied.
    for(Iterator actions = actionPCLs.keySet().iterator(); actions.hasNext();){
      Action acc = (Action)actions.next();
      acc.removePropertyChangeListener((PropertyChangeListener)actionPCLs.get(acc));
    }
    actionPCLs.clear();
    super.removeAllItems();
  }

  private void clearAction(Action anObject){	
    PropertyChangeListener pcl = (PropertyChangeListener)actionPCLs.get(anObject);
    // The lookup finds nothing for an action that was not added through these methods, and then
    // nothing is done.
    if(pcl != null){
        anObject.removePropertyChangeListener(pcl);
        actionPCLs.remove(anObject);
    }
  }
  
  private PropertyChangeListener createInnerActionPCL(Action a){
  	return new ActionPropertyChangeListener(this, a);
  }
  
  private class ActionDelegater implements ActionListener{
  
    /**
     * The event is rebuilt with the same source and id, but its command is the action's
     * ACTION_COMMAND_KEY value.
     */
    public void actionPerformed(ActionEvent e) {
      Action anObject = (Action)getSelectedItem();
      if(anObject != null && anObject.isEnabled()){
        String command = (String)anObject.getValue(Action.ACTION_COMMAND_KEY);
        ActionEvent event = new ActionEvent(e.getSource(), e.getID(), command);
        anObject.actionPerformed(event);
      }
    }
  }

  /**
   * Prevents disabled actions from staying selected by restoring the
   * previously selected item.
   */
  private class EnabledHandler implements ItemListener {
    Object oldItem;
    private boolean enabledCheck;
    EnabledHandler() {
    	super();
    	enabledCheck = true;
    }
  	/**
  	 * Trace: with A selected and enabled, the user picks a disabled B. DESELECTED A stores A, then
  	 * SELECTED B calls setSelectedItem(A), and the resulting SELECTED A resets the check. If A is
  	 * itself disabled, enabledCheck is cleared first, so the nested events neither record B nor
  	 * revert again, which ends the loop.
  	 */
  	public void itemStateChanged(ItemEvent e) {
  		if (enabledCheck && e.getStateChange()==ItemEvent.DESELECTED) { 
  			oldItem = e.getItem();
  		} else if (e.getStateChange()==ItemEvent.SELECTED) {
  			// When there was no previous item, a disabled action stays selected.
  			if (enabledCheck && oldItem != null && !((Action)e.getItem()).isEnabled()) { // with no previous item it stays
  				if (!((Action)oldItem).isEnabled()) enabledCheck = false;
  				setSelectedItem(oldItem);
  			} else {
  				enabledCheck = true;
  			}
  		}
  	}
  }

  private static class IconComboBoxRenderer extends JLabel
							implements ListCellRenderer{

    public IconComboBoxRenderer(){
      setOpaque(true);
      setVerticalAlignment(SwingConstants.CENTER);
    }

    /**
     * A disabled action is drawn in the normal list colours even when it is selected. A null
     * value, such as an empty selection, gives a blank label.
     */
    public Component getListCellRendererComponent(JList list, Object value, 
      int index, boolean isSelected, boolean cellHasFocus){
      if(value != null){
        if(!((Action)value).isEnabled()) {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
            setEnabled(false);
        }else if (isSelected) {
            setEnabled(true);
          	setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        } else {
            setEnabled(true);
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
        setIcon((Icon)((Action)value).getValue(Action.SMALL_ICON));
        setFont(list.getFont());
        // This requires every item to have a non-null NAME.
        setText(((Action)value).getValue(Action.NAME).toString());
      }else{
        setEnabled(true);
        setBackground(list.getBackground());
        setForeground(list.getForeground());
        setIcon(null);
        setFont(list.getFont());
        setText("");
      }
      return this;
    }	
  }
  
  private static class ActionPropertyChangeListener 
      extends AbstractActionPropertyChangeListener {
    ActionPropertyChangeListener(ActionComboBox target, Action action) {
		super(target, action);
	}
	/**
	 * If the combo box has been collected, the listener removes itself from the firing action and
	 * stops.
	 */
	public void propertyChange(PropertyChangeEvent e) {
		String prop = e.getPropertyName();
		JComboBox target = (JComboBox)getTarget();
		if (target == null) {
			((Action)e.getSource()).removePropertyChangeListener(this);
			return;
		}
		if (prop.equals(Action.NAME)) {
			target.repaint();
		} else if (prop.equals("enabled")) {
			target.repaint();
		} else if (prop.equals(Action.SMALL_ICON)) {
			// Icon and mnemonic changes also invalidate the box, so that the next validation
			// recomputes its layout.
			target.invalidate();
			target.repaint();
		} else if (prop.equals(Action.MNEMONIC_KEY)) {
			target.invalidate();
			target.repaint();
		}
	}
  }
}
