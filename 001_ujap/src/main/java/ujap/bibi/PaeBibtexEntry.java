/*
 * Plugs the hand-written bibtex reader into the parse-then-edit loop, returning the whole parsed
 * Bibfile.
 */
package ujap.bibi;

import java.io.IOException;
import java.io.Reader;

import ujap.generated.ParseException;

class PaeBibtexEntry extends ParseAndEdit {

	public PaeBibtexEntry(Object textSource) {
		super(textSource);
	}


	protected Object parse(Reader r) throws ParseException {
		try {
			return new ManualBibtexFileReader(r).readFile();
		} catch (IOException ex) {
			System.err.println("IOException while parsing");
			// Returning null sends the text back to the user for editing.
			return null;
		}
	}


}
