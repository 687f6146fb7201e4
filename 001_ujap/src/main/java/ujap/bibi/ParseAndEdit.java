package ujap.bibi;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import ujap.generated.ParseException;
import ujap.generated.TokenMgrError;

/**
 * Provides an interface for the process
 * 1) Try to parse TextSource. 
 * 2) If that fails, give the TextSource to the user for editing, until it parses.
 * TextSource might be a String or a File object.
 */
public abstract class ParseAndEdit {
	
	private Object textSource;
	
	/**
	 * Constructor storing a file or a String which will be parsed.
	 * @param textSource java.io.File or String
	 */
	protected ParseAndEdit(Object textSource) {
		this.textSource = textSource;
	}
	
	/**
	 * When overriding this method, simply parse the String in the usual way,
	 * for example like in
	 * <br><code>result = (new TheParser(r)).theParseMethod();</code></br>
	 * @param r The Reader which contains the String to be parsed.
	 * @return the result if parsing succeded, otherwise <code>null</code>
	 */ 
	abstract Object parse(Reader r) throws ParseException;
	
	/**
	 * Returns the desired parsed object if possible.
	 *
	 */
	public Object start() {
		Reader r = convert(textSource);
		Object o = null;
		EditDialog ed = null;
		// Retries until parse returns a non-null result or the editor returns no reader.
		while (o == null) {
			int row = 0, col = 0;
			String msg = "";
			try {
				o = parse(r);
			} catch (TokenMgrError e) {
				msg = e.getMessage();
				row = e.getRow();
				col = e.getColumn();
				assert row >= 0 : "assert that row >= 0: " + row;
			} catch (ParseException e) {
				msg = e.getMessage();
				if (e.currentToken != null) {
					// The position reported is that of the token after the last one parsed.
					// Without a current token, the editor starts at 1,1.
					row = e.currentToken.next.beginLine;
					col = e.currentToken.next.beginColumn;
					assert row >= 0 : "assert that row >= 0: " + row;
				}
				else { 
					row = 1;
					col = 1;
				}
			}
			if (o != null) break;
			// The editor is built once from a fresh reader of the original source and is reused
			// across retries, so the user's edits carry over.
			if (ed == null) ed = new EditDialog(convert(textSource));
			r = ed.edit(msg, row, col);
			// o stays null, so start() returns null.
			if (r == null) break; //not editable
		}
		if (ed != null) ed.dispose();
		System.out.println("ParseAndEdit successfully parsed object " + o);
		return o;
	}
	
	/**
	 * Converts the input to a Reader.
	 * The input might be a String (to be parsed) or a File object to be loaded.
	 * @return <code>null</code> if the file can't be opened.
	 * @throws IllegalArgumentException if the input is neither File nor String
	 */
	Reader convert(Object textSource)
	{
			// An unreadable file prints its stack trace and gives null, not an exception.
			if (textSource instanceof File) {
			try {
				return new FileReader((File)textSource);
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
		else if (textSource instanceof String) {
			return new StringReader((String)textSource);
		} else throw new IllegalArgumentException(
				"textSource is neither File nor String, but "
				+ textSource.getClass().getName());
	}
}
