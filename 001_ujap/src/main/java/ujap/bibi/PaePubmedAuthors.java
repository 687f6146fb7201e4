package ujap.bibi;

import java.io.Reader;

import ujap.generated.Authors;
import ujap.generated.ParseException;

class PaePubmedAuthors extends ParseAndEdit {

	public PaePubmedAuthors(Object textSource) {
		super(textSource);
	}


	protected Object parse(Reader r) throws ParseException {
		String[][] s = new Authors(r).readPubmedNames();
		return s;
	}

}
