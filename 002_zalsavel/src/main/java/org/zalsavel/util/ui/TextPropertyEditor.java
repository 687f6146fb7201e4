/*
 * A PropertyEditor for Strings whose custom editor is a word-wrapping JTextArea inside a scroll
 * pane. Each insert or remove in the area's document stores a copy of the text with newlines
 * turned into spaces in data and notifies listeners. setAsText and setValue go the other way,
 * writing that flattened value back into the area. Listeners are kept in a lazily created list and
 * copied before each dispatch.
 */
package org.zalsavel.util.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
  A property editor for objects of type java.lang.String, which allows
  the edit of a multiline text.
*/
public class TextPropertyEditor implements PropertyEditor{

  private Collection lissy;
  /**
   * Enabling or disabling the scroll pane is passed on to the text area it shows.
   */
  private JScrollPane scroll=new JScrollPane(){
    public void setEnabled(boolean enabled)
    {
      super.setEnabled(enabled);
      if (getViewport()!=null && getViewport().getView()!=null) {
        getViewport().getView().setEnabled(enabled);
      }
    }
  };
  private JTextArea text=new JTextArea(4,25);
  private String data;

  public TextPropertyEditor()
  {
    text.setLineWrap(true);
    text.setWrapStyleWord(true);
    scroll.setViewportView(text);
    // Typing and pasting reach data only through these events; changedUpdate covers attribute
    // changes and is ignored.
    text.getDocument().addDocumentListener(new DocumentListener(){
      public void changedUpdate(DocumentEvent e) {}
      public void insertUpdate(DocumentEvent e) {
        setData(text.getText());
        firePropertyChange();
      }
      public void removeUpdate(DocumentEvent e) {
        setData(text.getText());
        firePropertyChange();
      }
    });
  }

  /**
    replace newlines with ' '
  */
  private void setData(String text)
  {
    StringBuffer result=new StringBuffer(text);
    // Each newline is replaced in place with the same length, so indices found in result stay
    // valid; for example "a\nb\nc" becomes "a b c".
    for(int i=text.indexOf('\n');i!=-1;i=result.toString().indexOf('\n')) {
      result.setCharAt(i,' ');
    }
    data=result.toString();
  }

  public boolean isInlineCustomEditor()
  { return true; }

  public String getAsText() { return data; }

  public void setAsText(String text) {
    setData(text);
    // Setting the area's text raises document events, which store the data again and notify
    // listeners.
    this.text.setText(data);
  }

  public String getJavaInitializationString() {
    if (data == null) return "null";
    // Backslashes are doubled before quotes are escaped, so the added escapes are not doubled;
    // a"b\c becomes new String("a\"b\\c").
    return "new String(\""+data.replace("\\", "\\\\").replace("\"", "\\\"")+"\")";
  }

  public String[] getTags() { return null; }

  public Object getValue() { return data; }

  public void setValue(Object o) {
    // A null value is stored as the empty string and returns early, without the explicit
    // notification below.
    if(o==null) { setData(""); text.setText(""); return; }
    if(!(o instanceof String))
      throw new ClassCastException("Value is not String, but "+o.getClass().getName());
    setData((String)o);
    this.text.setText(data);
    // Listeners are notified here in addition to any notifications from the document events raised
    // by setText.
    firePropertyChange();
  }

  public boolean supportsCustomEditor() { return true; }

  /** Returns a JScrollPane */
  public Component getCustomEditor()
  {
    // The area is refreshed from the current value before the editor is handed out.
    text.setText((String)getValue());
    return scroll;
  }

  /** Returns false */
  public boolean isPaintable()
  { return false; }

  /** does nothing */
  public void paintValue(Graphics gfx, Rectangle box) {}

  /*
   * Support for live changes 
   */
  public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
    if(lissy==null) {
      lissy=new LinkedList();
    }
    lissy.add(listener);
  }

  public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
    if(lissy==null) {
      return;
    }
    lissy.remove(listener);
  }

  public void firePropertyChange() {
    if(lissy==null) {
      return;
    }
    Logger.global.fine("StateEditor fires PropertyChange to "+lissy.size()+" listeners: \n");

    HashSet setti;
    synchronized (lissy) {
      // The listeners are copied under the lock so that they can add or remove listeners during
      // dispatch. The HashSet also means a listener registered twice is called once, in no fixed
      // order.
      setti=new HashSet(lissy);
    }

    // The event has no property name and no old value; only the new value is given.
    PropertyChangeEvent pce=new PropertyChangeEvent(this,null,null,getValue());
    for(Iterator i=setti.iterator();i.hasNext();) {
      PropertyChangeListener listener=(PropertyChangeListener)i.next();
      listener.propertyChange(pce);
      Logger.global.fine("Listener is: "+listener.getClass().getName()+"\n"+listener);
    }
  }
}
