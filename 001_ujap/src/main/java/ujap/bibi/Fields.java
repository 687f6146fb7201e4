/*
 * A two-column table model of field name and value over SingleField objects. The fields are held
 * both in a row-ordered list and in a map keyed by name, and the map keeps names unique. Each edit
 * through setValueAt, addRow or removeRow updates both structures and then notifies the registered
 * table listeners. The class also looks values up by name, compares and copies whole field sets,
 * and writes them as XML, with author and editor split into name parts.
 */
package ujap.bibi;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import org.zalsavel.util.XMLManager;

import ujap.generated.ParseException;

public class Fields implements TableModel{
    /**
     * Row order for the table. It holds the same SingleField objects as map, and every mutator
     * must keep the two in step.
     */
    private List values;
    /**
     * Maps a field name to its SingleField. The keys decide uniqueness and lookups.
     */
    private Map map;
    
    public Fields(){
        values = new ArrayList();
        map = new HashMap();
    }
    
    /**
     * A null element is skipped. If two fields share a name, only the first one is kept.
     */
    public Fields(Collection fields){
        values = new ArrayList(fields.size());
        map = new HashMap(2*fields.size());
        Iterator it = fields.iterator();
        while (it.hasNext()){
            SingleField f = (SingleField) it.next();
            if (f==null) continue;
            if (map.containsKey(f.getName())) continue;
            map.put(f.getName(), f);
            values.add(f);
        }
    }
    
    public Class getColumnClass(int columnIndex) {
        return String.class;
    }
    
    public int getColumnCount() {
        return 2;
    }
    
    public String getColumnName(int columnIndex) {
        if (columnIndex == 0) return "Field";
        return "Value";
    }
    
    public int getRowCount() {        
        return values.size();
    }
    
    /**
     * Column 0 renames the field. The new name is lower-cased, and an unchanged name returns
     * without firing an event. A name held by another field throws before anything is modified.
     * Column 1 sets the value, and a parse failure is rethrown as IllegalArgumentException.
     */
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        SingleField f = (SingleField)values.get(rowIndex);
        if (columnIndex == 0){
            String name = ((String)aValue).toLowerCase();
            if (f.getName().equals(name)) return;
            if (map.containsKey(name)) throw new IllegalArgumentException("Cannot set a  field name to the same name of another field.");
            // The old key must be removed before the new one is put, or the map would keep a stale
            // entry pointing at the renamed field.
            map.remove(f.getName());
            f.setName(name);
            map.put(f.getName(), f);
        }else{
            try {
                f.setValue((String)aValue);
            } catch (ParseException e) {
                throw new IllegalArgumentException("Cannot parse value : "+e.getMessage());
            }
        }
        fireChange(new TableModelEvent(this, rowIndex, rowIndex, columnIndex));
    }
    
    public Object getValueAt(int rowIndex, int columnIndex) {
        SingleField field = (SingleField)values.get(rowIndex);
        if (columnIndex == 0) return field.getName();
        return field.getValue();
    }
    
    /**
     * Rejects out-of-range rows, then removes the field from both structures and fires a DELETE
     * event for that row.
     */
    public void removeRow(int row){
        if (row <0 || row >= values.size()) throw new IndexOutOfBoundsException("illegal row number: "+row);
        SingleField field = (SingleField)values.remove(row);
        map.remove(field.getName());
        fireChange(new TableModelEvent(this, row, row, TableModelEvent.ALL_COLUMNS ,TableModelEvent.DELETE));
    }
    
    /**
     * Adds a row with an empty name. Because names are unique, a second blank row makes the
     * overload throw IllegalArgumentException to the caller. Only ParseException is caught here.
     */
    public void addRow(){
        try {
            addRow(new SingleField("", ""));
        } catch (ParseException e) {
            e.printStackTrace();            
        }
    }
    
    public void addRow(SingleField field){
        if (map.containsKey(field.getName())) throw new IllegalArgumentException("May not add row with a field name ("+ field.getName()+")that already exists.");
        values.add(field);
        map.put(field.getName(), field);
        // The new row is always the last one, so the INSERT event covers index size-1.
        fireChange(new TableModelEvent(this, values.size()-1, values.size()-1, TableModelEvent.ALL_COLUMNS ,TableModelEvent.INSERT));
    }
    
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return true;
    }
    
    /**
     * Table listeners, created on first registration.
     */
    private Vector lissy;
    
    public void addTableModelListener(TableModelListener l) {
        if (lissy == null) lissy = new Vector();
        lissy.add(l);        
    }
    
    public void removeTableModelListener(TableModelListener l) {
        if (lissy == null) return;
        lissy.remove(l);
    }
    
    /**
     * The listener list is copied under its lock, so a listener may add or remove listeners during
     * notification without disturbing the iteration.
     */
    private void fireChange(TableModelEvent e){
        if (lissy == null) return;
        LinkedList l;
        synchronized (lissy){
          l = new LinkedList(lissy);
        }
        Iterator it = l.iterator();
        while (it.hasNext()){
            ((TableModelListener)it.next()).tableChanged(e);
        }
    }
    
    /**
     * Lower-cases the requested name before the lookup, so "Author" finds "author". Returns null
     * when no such field exists.
     */
    public String get(String name){
        if (name == null) throw new IllegalArgumentException("name must not be null");
        SingleField f = (SingleField)map.get(name.toLowerCase());
        if (f == null) return null;
        return f.getValue();
    }
    
    /**
     * Two sets are equal when they hold the same names and each pair of same-named fields is
     * reallyEqual. Row order is ignored.
     */
    public boolean equals(Object o){
        if (!(o instanceof Fields)) return false;
        Map other = ((Fields)o).map;
        if (!map.keySet().equals(other.keySet())) return false;
        for (Iterator it = map.values().iterator(); it.hasNext();){
            SingleField f = (SingleField)it.next();
            if (!f.reallyEqual((SingleField)other.get(f.getName()))) return false;
        }
        return true;
    }
    
    /**
     * Derived from the name-to-field map, so it depends on SingleField's own hashCode.
     */
    public int hashCode(){
        return map.hashCode();
    }
    
    /**
     * Returns an unmodifiable snapshot in a HashSet, so iteration does not follow row order.
     */
    public Set getSingleFields(){        
        return Collections.unmodifiableSet(new HashSet(values));
        
    }
    
    /**
     * Builds fresh SingleField objects, so edits to the copy do not touch this instance's fields.
     * Listeners are not carried over.
     */
    public Object clone(){
        Fields f = new Fields();
        Iterator it = values.iterator(); // in the order of the rows
        while (it.hasNext()){
            SingleField sf = (SingleField)it.next();
            try {
                f.addRow(new SingleField(sf.getName(), sf.getValue()));
            } catch (ParseException ex) {
                //fields that cannot be copied are skipped
            }
        }
        return f;
    }
    
    /**
     * Writes author and editor first as structured name elements. The remaining fields follow in
     * set order. Names in BASIC_FIELD_NAMES become their own element, and any other name is
     * written as a notstandard element carrying the name in an attribute.
     */
    public void writeXML(Writer w) throws IOException{
        String value = get("author");
        if (value != null) writeNames("author", value, w);
        value = get("editor");
        if (value != null) writeNames("editor", value, w);
        
        Iterator it = getSingleFields().iterator();
        while (it.hasNext()){
            SingleField f = (SingleField)it.next();
            if (f.getName().equals("author")) continue;
            if (f.getName().equals("editor")) continue;
            boolean isStandard = false;
            for (int i=0;i<EntryEditor.BASIC_FIELD_NAMES.length; i++){
            	if (EntryEditor.BASIC_FIELD_NAMES[i].equals(f.getName())){
            		isStandard = true;
            		break;
            	}
            }
            writeXMLField(f.getName(), f.getValue(), w, isStandard);
            
        }
    }
    
    /**
     * Splits the list on " and " and parses each name as either "Last, First.Middle" or "First
     * Middle Last". For "Ann B. Cole and Doe, J. R.", the first name has no comma, so the last
     * space gives last "Cole" and the first remaining space gives first "Ann" and middle "B.". The
     * second name splits at the comma into last "Doe" and "J. R.", and its first dot then gives
     * first "J" and middle "R.".
     */
    private void writeNames(String type, String namelist, Writer w) throws IOException{
        int stelle;
        String firstname;
        String middle;
        String lastname;
        while (true){
            stelle = namelist.indexOf(" and ");
            // With no further " and ", the rest is the final name, and the list is emptied so the
            // check at the end of the loop stops.
            if (stelle == -1 ) stelle = namelist.length();
            String ref = namelist.substring(0,stelle).trim();
            if (stelle == namelist.length()) namelist = "";
            else namelist = namelist.substring(stelle+5);
            // The opening tag has no newline. The name parts follow it directly.
            w.write("\t"+"<"+type+">");
            stelle = ref.indexOf(',');
            if (stelle == -1){
                stelle = ref.lastIndexOf(' ');
                if (stelle == -1){
                    lastname = ref;
                    firstname = null;
                    middle = null;
                }else{
                    lastname = ref.substring(stelle+1).trim();
                    ref = ref.substring(0,stelle);
                    stelle = ref.indexOf(' ');
                    if (stelle == -1){
                        firstname = ref;
                        middle = null;
                    }else{
                        firstname = ref.substring(0, stelle);
                        middle = ref.substring(stelle+1);
                    }
                }
            }else{
                lastname = ref.substring(0, stelle).trim();
                firstname = ref.substring(stelle+1).trim();
                stelle = firstname.indexOf('.');
                // A dot at the very end, as in "J.", leaves the first name whole with no middle
                // name.
                if (stelle != -1 && firstname.length()!=stelle+1){
                    middle = firstname.substring(stelle+1).trim();
                    firstname = firstname.substring(0, stelle);
                }else{
                    middle = null;
                }
            }
            
            if (firstname != null) w.write("<firstname>"+XMLManager.convertToXML(firstname)+"</firstname>\n");
            if (middle != null) w.write("<middlename>"+XMLManager.convertToXML(middle)+"</middlename>\n");
            if (lastname != null) w.write("<lastname>"+XMLManager.convertToXML(lastname)+"</lastname>\n");
            w.write("</"+type+">\n");
            // Stops once nothing but whitespace remains, so a single name produces exactly one
            // element.
            if (namelist.trim().length() == 0) return;
        }
        
    }
    
    public String toString(){
        return values.toString();
    }

   
    /**
     * Fields with a null or empty name are skipped. For standard fields, the trimmed name is used
     * unescaped as the element name, while non-standard names are escaped into the attribute.
     * Values are trimmed and escaped in both cases.
     */
    private void writeXMLField(String name, String value, Writer w, boolean isStandard) throws IOException {
	if (name == null) return;
    if (name.length() == 0) return;
    if (isStandard)
    	w.write("<"+name.trim()+">"+XMLManager.convertToXML(value.trim())+"</"+name.trim()+">\n");
    else
    	w.write("<notstandard name=\""+XMLManager.convertToXML(name.trim())+"\">"+XMLManager.convertToXML(value.trim())+"</notstandard>\n");
		    
	}

	
    
}
