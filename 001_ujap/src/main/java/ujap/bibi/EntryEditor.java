package ujap.bibi;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.Customizer;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.BadLocationException;

import ujap.util.ClipListener;
import ujap.util.StringUtils;

/**
 * Editor panel for one Entry: a type combo, a key field and a two-column table of the entry's
 * fields. It listens to the shown entry so that key changes made elsewhere appear in the key
 * field.
 */
public class EntryEditor extends JPanel implements Customizer, PropertyChangeListener{
	 public final static String[] BASIC_FIELD_NAMES = new String[] {
		"title", "author", "editor", "year", "journal", "volume",
 "number", "pages", "month", "note", "abstract", "booktitle", "publisher"
	};
	
	static final String[] ADDITIONAL_FIELD_NAMES = new String[] {
		"address", // : (Publisher) address of publication (usually just the city, but can be fuller for small publishers)
		"annote", // : An annotation for annotated bibliography styles (not typical)
		"chapter", // : A chapter (or section or whatever) number
		"crossref", // : The database key of the entry being cross referenced
		"edition", // : The edition of a book, long form (such as "first" or "second")
		"howpublished", // : How something strange has been published ("manuscript" or mimeograph)
		"institution", // : The institution that was involved in the publishing, but not necessarily the publisher
		"key", // : key used for alphabetizing, cross referencing, or for formatting labels
		"organization", // : (Conference) organization sponsoring a conference
		"school", // : The name of the school where a thesis was written
		"series", // : The name of a series or set of books (When citing an entire book, the title field gives its title and an optional series field gives the name of a series or multi-volume set in which the book is published)
		"title", // : The title of a work
		"type", // : The type of a tech report (e.g., "Research note")
		"URL", // : uniform resource locator
		"issn", // : the International Standard Serial Number
		"isbn", // : the International Standard Book Number
	    "contents" // : the table of contents
	}; 
	
	
	final static String[] OPTIONAL_FIELD_NAMES = new String[]{
	    "pdf", "catid1", "catid2", "catid3"
	    }; 
	    
	final static String[] ALL_FIELD_NAMES;


    static {
        // The array is sized to hold all three lists and sorted, so the field-name combo lists
        // names alphabetically.
        ALL_FIELD_NAMES = new String[BASIC_FIELD_NAMES.length+ADDITIONAL_FIELD_NAMES.length+OPTIONAL_FIELD_NAMES.length];
    System.arraycopy(EntryEditor.BASIC_FIELD_NAMES, 0, EntryEditor.ALL_FIELD_NAMES, 0, EntryEditor.BASIC_FIELD_NAMES.length);
    System.arraycopy(EntryEditor.ADDITIONAL_FIELD_NAMES, 0, EntryEditor.ALL_FIELD_NAMES, EntryEditor.BASIC_FIELD_NAMES.length, EntryEditor.ADDITIONAL_FIELD_NAMES.length);
    System.arraycopy(EntryEditor.OPTIONAL_FIELD_NAMES, 0, EntryEditor.ALL_FIELD_NAMES, EntryEditor.BASIC_FIELD_NAMES.length+EntryEditor.ADDITIONAL_FIELD_NAMES.length, EntryEditor.OPTIONAL_FIELD_NAMES.length);
        Arrays.sort(EntryEditor.ALL_FIELD_NAMES);
    }
    
    
    /**
     * Editable, so names outside the list can be typed; it serves as the cell editor of the
     * field-name column.
     */
    private JComboBox name = new JComboBox(ALL_FIELD_NAMES);
    private DefaultCellEditor cellEditor = new DefaultCellEditor(name);
    private DefaultTableCellRenderer cellRenderer = new DefaultTableCellRenderer.UIResource(){
	public String getToolTipText(){
	    // Long values are wrapped every 40 characters with HTML line breaks so the tooltip stays
	    // narrow.
	    return "<html>"+StringUtils.lineBreak(getText(), "<br>", 40)+"</html>";
	    
	}
    };
    private JTextField key = new JTextField(30);
    private JComboBox type = new JComboBox(EntryTypes.values());
    private DocumentListener keyDocumentListener = new DocumentListener(){
	public void changedUpdate(DocumentEvent e) {
	    change(e);
	    
	}
	public void insertUpdate(DocumentEvent e) {
	    change(e);
	}

	public void removeUpdate(DocumentEvent e) {
	    change(e);
	}
	private void change(DocumentEvent e){
	    if (entry == null) return; // no entry to take the key yet
	    try {
			// Returning when the text already equals the key keeps setObject's setText from
			// writing the same key back into the entry.
			if (entry.getKey().equals(e.getDocument().getText(0, e.getDocument().getLength())))
				return;
	    entry.setKey(e.getDocument().getText(0, e.getDocument().getLength()));
	    } catch (BadLocationException ex) {
			ex.printStackTrace();
	    }
	}
    };
    MouseAdapter ma = new MouseAdapter(){
	public void mouseClicked(MouseEvent e){
	    // Only left clicks count. Shift-click on a table row removes that row; ctrl-click on the
	    // table or the scroll pane adds an empty row.
	    if ((e.getModifiers()&InputEvent.BUTTON1_MASK)!= InputEvent.BUTTON1_MASK) return;
	    if (e.isShiftDown() && e.getSource()==table){	
	    int i = table.rowAtPoint(e.getPoint());
	    // rowAtPoint gives -1 when the click is below the last row.
	    if (i != -1){
		((Fields)table.getModel()).removeRow(i);
	    }	
	    }else if (e.isControlDown()){
		try{
	    ((Fields)table.getModel()).addRow();	   
	    // Scrolls to the bottom so the new last row is visible.
	    scroll.getViewport().setViewPosition(new Point(0, table.getHeight()));
		}catch(IllegalArgumentException ex){
		  JOptionPane.showMessageDialog(table, "It is not allowed to have two fields\nwith the same name (in this case, no name).", "Error", JOptionPane.ERROR_MESSAGE);
		}
	}
	}
    };
    
    private JTable table = new JTable();
    private JScrollPane scroll;
    private Entry entry;
        
	static MouseListener clippy = new ClipListener();
    
    public EntryEditor (){
	name.setEditable(true);	
	setLayout(new BorderLayout());
	GridBagLayout gbl = new GridBagLayout();
	GridBagConstraints gc = new GridBagConstraints(0,0,1,1,1.0, 1.0, GridBagConstraints.WEST, 
	GridBagConstraints.NONE, new Insets(0,0,5,0), 0,0);
	JPanel p = new JPanel(gbl);
	gbl.setConstraints(type, gc);
	p.add(type);
	JLabel l = new JLabel("Key:");
	gc.anchor = GridBagConstraints.CENTER;
	gc.gridx = 1;
	gc.weightx = .5;
	gbl.setConstraints(l, gc);
	p.add(l);
	gc.gridx = 2;
	gc.weightx = 2;
	gc.insets = new Insets(0,5,5,0);
	gc.fill = GridBagConstraints.HORIZONTAL;
	gc.anchor = GridBagConstraints.EAST;
	gbl.setConstraints(key, gc);
	p.add(key);
    key.addMouseListener(clippy);
	add(p, BorderLayout.NORTH);
	
    type.addActionListener(new ActionListener(){
	public void actionPerformed(ActionEvent e){
		// The combo can be used before any entry is set. In setObject, entry is assigned before
		// checkEntryType, so that selection writes the same type back.
		if (entry == null){
			JOptionPane.showMessageDialog(EntryEditor.this, "first create a new entry.");
			return;
		}		
	    EntryTypes s = (EntryTypes)((JComboBox)e.getSource()).getSelectedItem();
	    entry.setType(s);	    
	}
    });
    key.getDocument().addDocumentListener(keyDocumentListener);
    table.setRowHeight(Bibi.Prefs.getTableCellHeight());
    scroll = new JScrollPane(table);
    add(scroll, BorderLayout.CENTER); 
    table.addMouseListener(ma);
    scroll.addMouseListener(ma);
    }
    
	
    /**
     * Stops listening to the previous entry first so that its key changes no longer reach this
     * editor. Columns are configured again after setModel because a new model rebuilds the column
     * model.
     */
    public void setObject(Object e){
    	if (entry != null)
    		entry.removePropertyChangeListener(this);
	entry = (Entry)e;	
	    table.setModel(entry.getFields());
	    TableColumn c = table.getColumnModel().getColumn(0);	
	    c.setPreferredWidth(70);
	    c.setCellEditor(cellEditor);
	    c = table.getColumnModel().getColumn(1);
	c.setPreferredWidth(300);
	c.setCellRenderer(cellRenderer);
	key.setText(entry.getKey());
	checkEntryType(entry.getType());
	// Registered last; the setText above is already absorbed by the equality check in the document
	// listener.
	entry.addPropertyChangeListener(this);
    }
    
    private void checkEntryType(EntryTypes t){
	for (int i=0;i<type.getItemCount(); i++){
	    if (t.equals(type.getItemAt(i))){
		type.setSelectedIndex(i);
		return;
	    }
	}
    // The combo holds EntryTypes.values() in declaration order, so the fallback is UNKNOWN, the
    // last constant.
    type.setSelectedIndex(type.getItemCount()-1);
    }
    
    public void setEnabled(boolean b){
	super.setEnabled(b);
	table.setEnabled(b);
	key.setEnabled(b);
	name.setEnabled(b);
	type.setEnabled(b);
    }
    

	private Vector lissy;
	
     public void addPropertyChangeListener(PropertyChangeListener listener) {
		if (lissy == null) lissy = new Vector();
		lissy.add(listener);
		super.addPropertyChangeListener(listener); // notified as a component's listeners are
    }

	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		super.removePropertyChangeListener(listener);
		if (lissy == null) return;
		lissy.remove(listener);
    }
	
	/**
	 * Only key changes from the current entry matter. The document listener is detached while the
	 * text is set so the change is not written back to the entry.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		System.out.println("event source "+evt.getSource().getClass());
		if (evt.getSource() != entry) return;
		if (!evt.getPropertyName().equalsIgnoreCase("key")) return;
		if (evt.getNewValue().equals(evt.getOldValue())||key.getText().equals(evt.getNewValue())) return;
		this.key.getDocument().removeDocumentListener(keyDocumentListener);
		key.setText((String)evt.getNewValue());
		this.key.getDocument().addDocumentListener(keyDocumentListener);		
	}
    
	
	
}
