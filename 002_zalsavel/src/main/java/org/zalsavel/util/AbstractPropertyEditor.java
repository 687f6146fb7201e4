/*
 * Holds one value plus three capability flags fixed at construction, and reports each setValue to
 * listeners kept in a lazily created Vector. setValue stores the new value first and then calls
 * firePropertyChange, which sends every listener an event carrying the property name. When
 * paintable, paintValue draws the description centred on a white box; text parsing, custom editor
 * components and tags return fixed defaults here.
 */
package org.zalsavel.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyEditor;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Vector;

/**
 * Abstract property editor with minimal implementation.
 *
 */
public abstract class AbstractPropertyEditor implements PropertyEditor
{
    /**
     * Stays null until the first listener is added; remove and fire return early while it is null.
     */
    private Vector lissy;
    private String description;
    private String propertyName;
    private boolean inline, paintable, support;

    private Object value;

    protected AbstractPropertyEditor(String propertyName, String description,
                                     boolean inline, boolean paintable, boolean support)
    {
        this.propertyName = propertyName;
        this.description = description;
        this.inline = inline;
        this.paintable = paintable;
        this.support = support;
    }

    protected String getDescription()
    {
        return description;
    }

    protected String getPropertyName()
    {
        return propertyName;
    }

    public Object getValue()
    {
        return value;
    }

    public void setValue(Object value)
    {
        Object oldValue = this.value;
        this.value = value;
        // The field is updated before listeners run, so getValue called from a listener already
        // sees the new value.
        firePropertyChange(oldValue, value);
    }

    public boolean isPaintable()
    {
        return paintable;
    }

    public void paintValue(Graphics g, Rectangle rect)
    {
        if (paintable) {
            // draw just a description at center
            g.setColor(Color.white);
            g.fillRect(rect.x, rect.y, rect.width, rect.height);
            g.setColor(Color.black);
            FontMetrics fm = g.getFontMetrics();
            int width = fm.stringWidth(description);
            // Centres the text horizontally: rect.x 10, rect.width 100 and text width 40 give x =
            // 10 + 30 = 40; y is the vertical midpoint used as the baseline, so the text sits just
            // above centre.
            int x = rect.x + (rect.width - width) / 2;
            int y = rect.y + rect.height / 2;
            g.drawString(description, x, y);
        }
    }

    public boolean supportsCustomEditor()
    {
        return support;
    }

    public Component getCustomEditor()
    {
        return null;
    }

    public boolean isInlineCustomEditor()
    {
        return inline;
    }

    public void addPropertyChangeListener(PropertyChangeListener l)
    {
        if (lissy == null) {
            lissy = new Vector();
        }
        lissy.add(l);
    }

    public void removePropertyChangeListener(PropertyChangeListener l)
    {
        if (lissy == null) {
            return;
        }
        lissy.remove(l);
    }

    protected void firePropertyChange(Object oldValue, Object newValue)
    {
        if (lissy == null) {
            return;
        }

        // work on a copy so listeners may change the list while being notified
        LinkedList ll;
        // The snapshot is taken under the Vector's lock, so listeners added or removed during
        // notification only affect later rounds.
        synchronized(lissy) {
            ll = new LinkedList(lissy);
        }

        PropertyChangeEvent pce;
        // Same reference, including both null, is reported with old value null, so setting one
        // object twice still yields an event from null to that object.
        if (oldValue == newValue) {
            // simulate new property in order to signal "null" to a listener
            pce = new PropertyChangeEvent(this, propertyName, null, newValue);
        }
        else {
            // old value is null (uninitialized) or different
            pce = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
        }
        Iterator it = ll.iterator();
        while (it.hasNext()) {
            ((PropertyChangeListener) it.next()).propertyChange(pce);
        }
    }

    protected Collection getListeners()
    {
        // The unmodifiable view is backed by the live Vector, so later additions show through it.
        return lissy == null ? Collections.EMPTY_LIST : Collections.unmodifiableCollection(lissy);
    }

    public String getAsText()
    {
        // Concatenation turns a null value into the text "null" instead of throwing.
        return "" + value;
    }

    public void setAsText(String t)
    {
        // do nothing
    }

    public String getJavaInitializationString()
    {
        return "???";
    }

    public String[] getTags()
    {
        return null;
    }
}
