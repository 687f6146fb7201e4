/*
 * Stand-in for orbital.moon.awt.DefaultCustomizer of the orbital library, which no registry serves.
 * A Swing property sheet for one bean class, written from its callers in this project
 * (org.zalsavel.util.ui.OrderedCustomizer and the classes that use it).
 */
package orbital.moon.awt;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.BeanInfo;
import java.beans.Customizer;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyDescriptor;
import java.beans.PropertyEditor;
import java.beans.PropertyEditorManager;
import java.lang.reflect.Method;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * A property sheet for the beans of one class: one row per property,
 * its display name and the component of its property editor.
 */
public class DefaultCustomizer extends JPanel implements Customizer {

    /** the properties of the bean class */
    protected PropertyDescriptor[] beanProperties;

    /** the editor of each property, <code>null</code> where there is none */
    protected PropertyEditor[] propertyEditors;

    /** the component shown for each property */
    private Component[] editorComponents;

    private Class beanClass;
    private Object bean;
    private boolean editable = true;

    /** true while the editors are loaded from the bean */
    private boolean loading = false;

    /**
     * Creates an empty customizer; {@link #init(Class)} builds it.
     */
    public DefaultCustomizer() {
    }

    /**
     * Builds one row for every property of the given bean class.
     */
    protected void init(Class beanClass) throws IntrospectionException {
        this.beanClass = beanClass;
        PropertyDescriptor[] pds = getBeanInfo(beanClass).getPropertyDescriptors();
        if (pds == null)
            pds = Introspector.getBeanInfo(beanClass).getPropertyDescriptors();
        beanProperties = pds;
        propertyEditors = new PropertyEditor[pds.length];
        editorComponents = new Component[pds.length];

        removeAll();
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        for (int i = 0; i < pds.length; i++) {
            propertyEditors[i] = createEditor(pds[i]);
            editorComponents[i] = createComponent(propertyEditors[i]);
            c.gridy = i;
            c.gridx = 0;
            c.weightx = 0;
            c.fill = GridBagConstraints.NONE;
            c.anchor = GridBagConstraints.EAST;
            add(new JLabel(pds[i].getDisplayName()), c);
            c.gridx = 1;
            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.WEST;
            add(editorComponents[i], c);
            registerPropertyChangeUpdater(pds[i], propertyEditors[i], editorComponents[i]);
        }
        setEditable(editable);
    }

    /**
     * Returns the BeanInfo of the bean class.
     */
    protected BeanInfo getBeanInfo(Class beanClass) throws IntrospectionException {
        return Introspector.getBeanInfo(beanClass);
    }

    /**
     * Writes every change of the editor at once into the bean.
     */
    protected void registerPropertyChangeUpdater(final PropertyDescriptor pd, final PropertyEditor pe, Component pec) {
        if (pe == null || pd.getWriteMethod() == null)
            return;
        pe.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (loading || bean == null)
                    return;
                try {
                    pd.getWriteMethod().invoke(bean, new Object[] {pe.getValue()});
                } catch (Exception x) {
                    x.printStackTrace();
                }
            }
        });
    }

    private PropertyEditor createEditor(PropertyDescriptor pd) {
        try {
            if (pd.getPropertyEditorClass() != null)
                return (PropertyEditor) pd.getPropertyEditorClass().getDeclaredConstructor().newInstance();
        } catch (Exception x) {
            x.printStackTrace();
        }
        if (pd.getPropertyType() == null)
            return null;
        return PropertyEditorManager.findEditor(pd.getPropertyType());
    }

    private Component createComponent(final PropertyEditor pe) {
        if (pe == null)
            return new JTextField(15);
        if (pe.supportsCustomEditor() && pe.getCustomEditor() != null)
            return pe.getCustomEditor();
        if (pe.getTags() != null) {
            final JComboBox box = new JComboBox(pe.getTags());
            box.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    if (!loading && box.getSelectedItem() != null)
                        pe.setAsText((String) box.getSelectedItem());
                }
            });
            return box;
        }
        final JTextField field = new JTextField(15);
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) { changed(); }
            public void removeUpdate(DocumentEvent e) { changed(); }
            public void changedUpdate(DocumentEvent e) { changed(); }
            private void changed() {
                if (loading)
                    return;
                try {
                    pe.setAsText(field.getText());
                } catch (IllegalArgumentException x) {
                    // incomplete input, the editor keeps its last value
                }
            }
        });
        return field;
    }

    /**
     * Shows the given bean and edits its properties from now on.
     */
    public void setObject(Object bean) {
        this.bean = bean;
        try {
            update(bean);
        } catch (IntrospectionException x) {
            x.printStackTrace();
        }
    }

    /**
     * Returns the bean being edited.
     */
    public Object getObject() {
        return bean;
    }

    /**
     * Returns the class whose beans this customizer edits.
     */
    public Class getBeanClass() {
        return beanClass;
    }

    /**
     * Loads every editor from the properties of the given bean.
     */
    public void update(Object bean) throws IntrospectionException {
        if (bean == null || beanProperties == null)
            return;
        loading = true;
        try {
            for (int i = 0; i < beanProperties.length; i++) {
                Method read = beanProperties[i].getReadMethod();
                if (read == null)
                    continue;
                Object value;
                try {
                    value = read.invoke(bean, new Object[0]);
                } catch (Exception x) {
                    throw (IntrospectionException) new IntrospectionException("cannot read property " + beanProperties[i].getName()).initCause(x);
                }
                PropertyEditor pe = propertyEditors[i];
                if (pe != null)
                    pe.setValue(value);
                Component comp = editorComponents[i];
                if (comp instanceof JTextField)
                    ((JTextField) comp).setText(pe != null ? pe.getAsText() : String.valueOf(value));
                else if (comp instanceof JComboBox)
                    ((JComboBox) comp).setSelectedItem(pe.getAsText());
            }
        } finally {
            loading = false;
        }
        revalidate();
        repaint();
    }

    /**
     * Makes the properties editable or shows them read only.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (editorComponents == null)
            return;
        for (int i = 0; i < editorComponents.length; i++) {
            boolean b = editable && propertyEditors[i] != null && beanProperties[i].getWriteMethod() != null;
            if (editorComponents[i] instanceof JTextField)
                ((JTextField) editorComponents[i]).setEditable(b);
            else
                editorComponents[i].setEnabled(b);
        }
    }
}
