package ujap.bibi;

import java.util.Comparator;

/**
 * Compare entries by the first author name or editor.
 * A given author takes precedence over a given editor.<br>
 * Comparison is done by comparing the author (or editor) fields
 * using <code>compareTo</code> of <code>java.lang.String</code>.<br>
 * Entries without such a field sort before the others.
 * 
 **/

public class EntryAuthorComparator implements Comparator {

	/**
	 * 
	 * @param  o1 - An entry 
	 * @param  o2 - Another entry
	 * @return int - negative, zero or positive as o1 sorts before, equal to or after o2
	 * @throws ClassCastException - if at least one of the compared objects is not an entry
	 */
	@Override
	public int compare(Object o1, Object o2) {
		// Whole field strings are compared, not the first surname. "Doe, J." sorts before "Doe, J.
		// and Roe, K.".
		if ((o1 instanceof Entry) && (o2 instanceof Entry)) {
			Fields f1 = ((Entry)o1).getFields();
			Fields f2 = ((Entry)o2).getFields();
			//Comparing the authors field with the editorsfield!
			String a1 = f1.get("author");
			if (a1 ==null) a1 =f1.get("editor"); //WARNING: only English names!
			String a2 = f2.get("author");
			if (a2 ==null) a2 =f2.get("editor");
			// One entry with a name and one without: the one without sorts first. Two without are
			// equal.
			if (a1 == null)
				if (a2 == null) return 0;
				else return -1;
			if (a2 == null) return 1;
			// String.compareTo is case-sensitive, so "Zed" sorts before "abc".
			return a1.compareTo(a2);
		} else
			throw new ClassCastException("(at least) one of the compared objects is not an entry:\n  1." + o1.getClass() + "\n  2." + o2.getClass()
			);
	}
	
	@Override
	public boolean equals(Object obj) {
		// The comparator has no state, so all instances count as equal.
		return obj!= null && obj instanceof EntryAuthorComparator;
	}

}
