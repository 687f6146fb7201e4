package ujap.bibi;

import java.util.Collection;

/**
 * Representation of a bibtex file. The bib-File holds all bibtex entries
 * as well as the string macros.
 * 
 **/

public class Bibfile {

	/**
	 * Both collections stay null until set. The viewer hides the matching tab when one is null.
	 */
	private Collection entries = null;
	private Collection strings = null;

	/**
	 * Sets the list of entries in this bibfile.
	 * @param c the list of entries of the bibfile
	 */
	public void setEntries(Collection c) {
		entries = c;
	}
	
	/**
	 * Gets the list of entries in this bibfile.
	 * @return returns the list of entries of the bibfile
	 */
	public Collection getEntries() {
		return entries;
	}
	
	/**
	 * Sets the list of strings in this bibfile.
	 * @param c the list of strings of the bibfile
	 */
	public void setStrings(Collection c) {
		strings = c;
	}
	
	/**
	 * Get the list of strings in this bibfile
	 * @return the list of strings of the bibfile
	 */
	public Collection getStrings() {
		return strings;
	}


}
