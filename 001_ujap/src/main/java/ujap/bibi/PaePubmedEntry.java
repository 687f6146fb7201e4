/*
 * Parses one Pubmed entry with the generated parser, then rewrites its author field from Pubmed
 * form into bibtex form before returning the entry.
 */
package ujap.bibi;

import java.io.Reader;
import java.util.Iterator;

import ujap.generated.ParseException;
import ujap.generated.PubTest;

class PaePubmedEntry extends ParseAndEdit {

	public PaePubmedEntry(Object textSource) {
		super(textSource);
	}


	protected Object parse(Reader r) throws ParseException {
		Entry e = new PubTest(r).readPubmedEntry();
		
		// Pubmed saves its names in a way 
		// that I don't want to save them
		String authors = e.getFields().get("author");
		String v =  ParseMethods.convertPubmedAuthorsToBibtex(authors);
		boolean test = false;
		// Only the first field named exactly "author" (case-sensitive) is rewritten; the break
		// leaves any later one unchanged.
		Iterator it = e.getFields().getSingleFields().iterator();
		while (it.hasNext()) {
			SingleField f = (SingleField)it.next();
			if (f.getName().equals("author")) {
				test = true;
				f.setValue(v);
				System.out.println("authors are after parsing:" + v);
				assert e.getFields().get("author").equals(v)
						: "assert scheiß autor";
				//now stop
				break;
			}
		}
		
		// test stays false only when no such field exists; checked only with assertions enabled.
		assert test
			: "was parsing authors, but the field vanished.\nstrange. adding it again.";
		
		System.out.println("paepubmed reports: parsed entry " + e);
		System.out.println("paepubmed reports: entry athors are " 
				+ e.getFields().get("author"));
		
		return e;
	}

}
