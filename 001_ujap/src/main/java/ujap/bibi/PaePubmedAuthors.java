/*
 * Hooks the generated Authors parser into the parse-then-edit loop, returning its Pubmed-style
 * name result.
 */
package ujap.bibi;

import java.io.Reader;

import ujap.generated.Authors;
import ujap.generated.ParseException;

class PaePubmedAuthors extends ParseAndEdit {

	public PaePubmedAuthors(Object textSource) {
		super(textSource);
	}


	protected Object parse(Reader r) throws ParseException {
		return new Authors(r).readPubmedNames();
	}

}
