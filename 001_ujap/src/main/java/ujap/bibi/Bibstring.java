package ujap.bibi;

/**
 * A String macro. This is a string, that should be a substring in another String. The bibtex-specific feature is, that the substitution of this macro is done when the bibtex-program formats the bibliographic entries: here we have the macro and the substitution inside the same file.
 * This class holds the short name (shortcut) for the bibtex string and the replacement text. When first creating, both are empty.
 * 
 **/

public class Bibstring {

	/**
	 * Both names start empty, never null, so equals and hashCode work until a setter stores null.
	 */
	private String shortName = "";
	private String longName = "";
	
	/**
	 * 
	 * @param	s The short name of this string, e.g., "rsj".
	 */
	public void setShortName(String s) {
		shortName = s;
	}
	
	/**
	 * Get the short name of the macro
	 * @return returns the short name (shortcut) of the macro, e.g., "rsj"
	 */
	public String getShortName() {
		return shortName;
	}
	
	/**
	 * 
	 * @param	s The replacement text for this macro, e.g., "IEEE International Conference on Robotics and Automation"
	 */
	public void setLongName(String s) {
		longName = s;
	}
	
	/**
	 * Get the replacement text of the macro
	 * @return returns the long name (replacement text, e.g. IEEE ...) of the macro
	 */
	public String getLongName() {
		return longName;
	}
	
	/** Two Bibstrings must have identical shortcuts.
	  */
	@Override
	public boolean equals(Object o) {
		// Equality uses only the shortcut. Two macros with the same shortcut but different text
		// count as one in sets.
		if (o instanceof Bibstring) return shortName.equals(((Bibstring)o).shortName);
		else return false; 
	}
	
	@Override
	public int hashCode() {
		return shortName.hashCode();
	}
	
	@Override
	public String toString() {
		// The shortcut alone is returned, so this is the text shown wherever the macro is printed.
		return shortName;
	}
	
}
