package ujap.bibi;

import java.awt.Component;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.IOException;
import java.io.Writer;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.zalsavel.util.XMLManager;
import org.zalsavel.util.ui.JCardPanel;

/**
 * A single entry in a bibtex file. An entry is identified by a key, has a type, and consists of several fields.
 * <p>
 * This class represents such a single bibtex entry. The following information are handled: a type, a key and the fields.
 * Additionally a valid key is required (a string, that is the first element in an entry and directly following the first left brace, separated by the first comma.
 * The key must be fully alphanumeric, an underscore, hyphen or 8-bit character with a byte value over 127 (allowed for international characters) -- or one of the special chars, that may be used inside of the bibtex-entry and even start the entry (@,~ and #).
 * @see Fields
 * @see ujap.bibi.HenkelParser
 * @see <a href="http://www.ctan.org/tex-archive/biblio/bibtex/contrib/doc/btxdoc.pdf"> BibTex Documentation</a>
 *
 **/
public class Entry {

  /**
   * The support object is public, so callers may fire or listen on it directly.
   */
  public final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

  private EntryTypes type = EntryTypes.ARTICLE;
  private String key = "";
  private Fields fields = new Fields();
  
  //Renderers for lists of entries
  public final static ListCellRenderer AUTHOR_RENDERER = new AuthorRenderer();

  public final static ListCellRenderer TITLE_RENDERER = new TitleRenderer();


  /**
   * Sets the type of the BibTeX-Entry
   * @param type the type of this entry.
   * @see EntryTypes
   */
  public void setType(EntryTypes type) {
    this.type = type;
  }
  
  /**
   * Gets the type of this BibTeX-Entry
   * @return the type of the entry.
   */
  public EntryTypes getType() {
    return type;
  }

  /**
   * Sets the key of this BibTeX-Entry and notifies listeners of the "key" property.
   * @param key the key of the entry (ID)
   */
  public void setKey(String key) {
    Object oldkey = this.key;
    this.key = key;
    // PropertyChangeSupport does not fire when old and new keys are equal and non-null.
    changeSupport.firePropertyChange("key", oldkey, key);
  }
  
  /**
   * Return the key of this entry
   * @return the key of this entry
   */
  public String getKey() {
    return key;
  }
  
  /**
   * Sets the fields (tag -- value mappings) containing additinal information of this BibTex-Entry.
   *
   * @param fields the new fields of this entry
   * @see Fields
   */
  public void setFields(Fields fields) {
    this.fields = fields;
  }
  
  /**
   * Returns the fields (text attributes) of this BibTeX-Entry
   * @return the fields of this entry
   */
  public Fields getFields() {
    return fields;
  }
  
  /**
    * Two entries are equal, if entry types are equal and all fields are equal.
    * <b>Important:</b> The key is not tested, as that's just a remark in bibtex speak.
    */
  @Override
  public boolean equals(Object o) {
    // The type must not be null, or the comparison below throws.
    if (o==null) return false;
    else if (!(o instanceof Entry)) {
      return false;
    }
    Entry e = (Entry)o;
    //The key is not tested, as just a remark to the bibtex file
    if (!e.getType().equals(getType())) return false;
    return e.getFields().equals(getFields());
  }

  /**
   * Constructs a hashkey for use in a bibtex entry.
   * @return a hashkey for an entry. An entry is considered unique by type and fields.  key is ignored, as its just a comment in bibtex, not used by the bibtex engine.
   */
  @Override
  public int hashCode() {
    // The key is left out, matching equals, so entries that differ only by key share a hash.
    return fields.hashCode() ^ getType().hashCode();
  }
  
  /**
   * Returns the contents of the <code>key</code> field
   * @return returns the key of a bibtex record
   */
  @Override
  public String toString() {
    return getKey();
  }

  
  /**
   * 
   * @return A copy of this entry with cloned fields
   * 
   */
  @Override
  public Object clone() {
    // Listeners are not copied. The key change here fires on the new entry, which has none yet.
    Entry e = new Entry();
    e.setKey(getKey());
    e.setType(getType());
    // The fields are cloned, so editing the copy does not change the original.
    e.setFields((Fields)getFields().clone());
    return e;
  }


  /**
   * Write XML-Data.
   * @param w A writer instance to write into.
   * @throws IOException in case of an IO error.
   */
  public void writeXML(Writer w) throws IOException {
    // The key is converted for XML. The type string is written as it is.
    w.write("<bibitem type=\"" + type.getSimpleString()
                + "\" label=\"" + XMLManager.convertToXML(key) +"\">\n");
    fields.writeXML(w);
    w.write("</bibitem>\n");
  }

  public void addPropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(listener);
  }

  public void removePropertyChangeListener(PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(listener);
  }

  public void addPropertyChangeListener(
      String propertyName, PropertyChangeListener listener) {
    changeSupport.addPropertyChangeListener(propertyName, listener);
  }
  
  public void removePropertyChangeListener(
      String propertyName, PropertyChangeListener listener) {
    changeSupport.removePropertyChangeListener(propertyName, listener);
  }

  private static class AuthorRenderer
    extends DefaultListCellRenderer.UIResource {

    @Override
    public Component getListCellRendererComponent(
        JList list, Object value, int index,
        boolean isSelected, boolean cellHasFocus) {
      return super.getListCellRendererComponent(
        list, getText(value), index, isSelected, cellHasFocus);
    }
    
    protected String getText(Object o) {
      o = ((JCardPanel.Wrapper)o).get();
      String text = ((Entry)o).getFields().get("author");
      // Editor is used only when author is null; an empty author is shown as empty.
      if (text == null)
        text = ((Entry)o).getFields().get("editor");
      if (text==null) return "<null>";
      return text;
    }
  }
  
  /**
   * This reuses the author renderer's cell setup and changes only the text it shows.
   */
  private static class TitleRenderer extends AuthorRenderer {

    private TitleRenderer() {
    }

    @Override
    protected String getText(Object o) {
      o = ((JCardPanel.Wrapper)o).get();
      String text = ((Entry)o).getFields().get("title");
      if (text==null) return "<null>";
      return text;
    }
  }


}
