package ujap.bibi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.Collection;
import java.util.LinkedList;
import java.util.NoSuchElementException;

import org.apache.log4j.Category;

import ujap.generated.ParseException;

/**
 * Manually reads in a bibtex file, using no jjtree file.
 */
public class ManualBibtexFileReader {
    private Category LOG = Category.getInstance(getClass());
	private BufferedReader r;
	private PushbackReader push;
	private int line;
	private static final int LOOK_FOR_TYPE = 0;
	private static final int LOOK_FOR_FIELD = 1;
	
	public ManualBibtexFileReader(String file) throws IOException {
		this(new FileReader(file));
	}
	
	public ManualBibtexFileReader(File file) throws IOException {
		this(new FileReader(file));
	}
	
	public ManualBibtexFileReader(Reader f) {
		// PushbackReader throws an IOException when more than 65536 chars are unread before they
		// are read again.
		push = new PushbackReader(f, 1 << 16); // room for the rest of a long line
		// A buffer of one char keeps the read-ahead to at most one char. Text unread onto push is
		// therefore what r reads next.
		r = new BufferedReader(push, 1);
		line = 0;
	}
	
	 public Bibfile readFile() throws IOException, ParseException {
	     long time = System.currentTimeMillis();
		int state = LOOK_FOR_TYPE;
		Entry e = null;
		Fields f = null;	
		Bibfile file = new Bibfile();
		Collection collection = new LinkedList();
		Collection strings = new LinkedList();
		
		while (true) {
			switch(state) {
				case(LOOK_FOR_TYPE): {
					line++;
					String a = r.readLine();
					
					//end of stream found
					if (a == null) {
						file.setEntries(collection);
						file.setStrings(strings);
                        time = System.currentTimeMillis() - time;
                        LOG.info("loading took " + time + "milliseconds");
						return file;
					}
					//empty line
					if (a.trim().length() == 0) continue;
					//comment line
					if (a.trim().charAt(0) == '%') continue;
					
					//find @entry...
					ReturnValue val = lookFor(a, '@');
					// lookFor may append following lines, so use the returned text, not the
					// original line. Anything before the '@' is dropped.
					int stelle = val.stelle;				
					a = val.a;
					a = a.substring(stelle);
					
					//find {, get type...
					val = lookFor(a, '{');
					stelle = val.stelle; a = val.a; 
					// The type keeps its '@'. For example, "@article{key1, title=" gives type
					// "@article" and leaves "key1, title=" in a.
					String type = a.substring(0,stelle).trim();
					a = a.substring(stelle + 1);
					
					//if type is @STRING
					if (type.equalsIgnoreCase("@string")) {
						// The long name is taken from the rest of the joined text, and its last
						// char is dropped as the closing brace. For example, jan = "January"}
						// becomes "January" and then January.
						Bibstring b = new Bibstring();
						val = lookFor(a, '=');
						stelle = val.stelle; a = val.a;
						
						if (stelle == -1) throw new ParseException(
								"Was expecting '=' in line " + line);
						//now the short name		
						b.setShortName(a.substring(0, stelle).trim());
						//and now the long name
						String longname = a.substring(stelle + 1).trim();
						//cut off trailing " and }
						longname = longname.substring(0, longname.length() - 1); 
						//if longname starts with " or { cut these off
						if (longname.charAt(0) == '\"' 
								|| longname.charAt(0) == '{') {
							longname = longname.substring(1, 
									longname.length() - 1);
						}
						b.setLongName(longname);
						strings.add(b);
						continue;//back to LOOK_FOR_TYPE
					}					
					//ok, when we are here, truly a new entry starts
					EntryTypes ty = null;
					
					// An unknown type is logged and read as EntryTypes.UNKNOWN, not rejected.
					try {
						ty = EntryTypes.getTypeFor(type);
					}
					catch(NoSuchElementException ex) {
						LOG.warn(ex);
						LOG.warn("Unknown type: " 
										+ type + " -> using type " 
										+ EntryTypes.UNKNOWN +" instead.");
						ty = EntryTypes.UNKNOWN;
					}
					LOG.debug("starting new entry of type " + ty);
					e = new Entry();
					f = new Fields();
					e.setType(ty);
					//now the key					
					val = lookFor(a, ',');
					stelle = val.stelle; a = val.a; 
					// The key is everything up to the first ','. If the line has none, lookFor
					// joins following lines until one appears.
					e.setKey(a.substring(0, stelle).trim());
					//fields on the key's line are read next
					push.unread((a.substring(stelle + 1) + "\n").toCharArray());
					state = LOOK_FOR_FIELD;
					break;
				}
				// Fields are read char by char. Inside an entry, '%' lines are not skipped as
				// comments.
				case(LOOK_FOR_FIELD): {
					String name = readName();
					//name == null: weve reached the end of the entry
					if (name == null) {
						LOG.debug("reached the end of the entry");
						// An entry is stored only once its closing '}' is read. An entry still
						// open at end of stream makes readName throw ParseException.
						e.setFields(f);
						collection.add(e);
						LOG.debug("read " + collection.size() + " entries");
						state = LOOK_FOR_TYPE;
						break;						
					}
					String value = readValue();
					LOG.debug("creating new SingleField: "
									+ name + " = " + value);
					SingleField sf = new SingleField(name, value);
					f.addRow(sf);
					LOG.debug("now number of fields is " + f.getRowCount());
					break;
				}
				default: throw new RuntimeException("Unknown state: " + state);
			}					
		}	
	}
	
	private ReturnValue lookFor(String a, char c)
		throws IOException,
		ParseException {
		
		int stelle = a.indexOf(c);
		
		if (stelle == -1) {
			LOG.warn("expecting \'" + c + "\' at line " + 
					line + " - I'll continue to look");
			int s2 = -1;
			do {
				String b = r.readLine();
				line++;
				if (b == null) 
					throw new ParseException("Was expecting '" + c 
												+ "' at line " + line);
				if (b.trim().length() == 0) continue;
				if (b.trim().charAt(0) == '%') continue;
				
				s2 = b.indexOf(c);
				a = a + b;				
			} while (s2 == -1);
		}
		
		// Search again in the joined text, because s2 is an index into the last line only.
		stelle = a.indexOf(c);
		
		if (stelle == -1) {
			throw new ParseException("Was expecting '" + c 
										+ "' at line " + line);
		} 
		return new ReturnValue(a, stelle);
	}
	
	/**
	 * Pairs the index with its text, because lookFor may have extended that text.
	 */
	private static class ReturnValue {
		String a;
		int stelle;
		
		ReturnValue(String a, int stelle) {
			this.a = a;
			this.stelle = stelle;
		}
	}
	
	/**
	 * Returns the name before '=', or null when '}' comes before any name char. Whitespace may
	 * surround the name but not split it: "  title  =" gives "title", "ti tle =" throws.
	 */
	private String readName() throws IOException, ParseException {
		LOG.debug("about to start reading field name");
		StringBuffer b = new StringBuffer();
		boolean nameStarted = false;
		boolean nameEnded = false;
		
		while (true) {
			char c = readChar();
			
			//end of stream is read as (char) -1
			if (c == (char) -1) throw new ParseException(
				"encountered eof in line " + line + " but expected field name");

			//if we've reached the end of the field name -> 
			// ok
			if (c == '=') {
				LOG.debug("read field name: " + b);
				return b.toString();
			}
			//if we've reached the end of the entry
			if (c == '}' && (!nameStarted)) {
				LOG.debug("Returning null name.");
				return null;
			}				
			
			if (isWhitespace(c)) {
				if (nameStarted) nameEnded = true;
				continue;
			}
			else {
				if (nameEnded) throw new ParseException(
				"WhiteSpaced not alowed within field name in line " + line);
				
				nameStarted = true;
				b.append(c);
			}
		}
	}
	
	/**
	 * Only these four chars count. Any other char becomes part of a name or of an unquoted value.
	 */
	private boolean isWhitespace(char c) {
		if (c == '\t' || c == '\n' 
				|| c == '\r' || c == ' ') return true;
		else return false;
	}
	
	/**
	 * mode 0 means no value started or unquoted, 1 inside double quotes, 2 inside braces. auf is
	 * the brace depth, and 0 ends the value. For example, {A {B} C} yields A {B} C. Whitespace in
	 * mode 0 is skipped, so an unquoted "19 99" yields 1999.
	 */
	private String readValue() throws IOException, ParseException {
		StringBuffer b = new StringBuffer();
		int mode = 0;
		int auf = 1; /*1++ if char == '{', 
			1-- if char == '}' ->
		           -> end field value
		*/ 
		
		while (true) {
			LOG.debug("mode = " + mode);
			LOG.debug("auf = " + auf);

			// After the value, chars are skipped up to ',', newline or end of stream. A '}' is
			// unread so that readName sees the end of the entry.
			if (auf == 0) {
				//end of field value reached
				while (true) {
					char c = readChar();
					if (c == ',' || c== '\n' || c == (char) -1) {
						//just continue
						LOG.debug("komma found");
						break;
					}
					if (c == '}') {
						//put back onto the stream
						push.unread(c);
						LOG.debug("end of entry found");
						break;
					}
				}
				LOG.debug("read field value: " + b);
				return b.toString();
			}
			
			char c = readChar();
			
			//end of stream is read as (char) -1
			if (c == (char) -1) throw new ParseException(
				"encountered eof in line " + line + " but expected end of field value");
			
			if (mode == 0 && isWhitespace(c)) continue;
			
			// A quote opens a value only as its first char. Inside quotes, braces are not counted
			// and the next '"' ends the value.
			if (mode == 0 && c == '\"') {
				if (b.length() > 0) throw new ParseException(
				"double quote \" found within non-surrounded value in line " 
							+ line);
				mode = 1;
				continue;
			}
			
			if (mode == 1 && c == '\"') {
				auf = 0;
				continue;
			}
			
			if (mode == 0 && c == '{') {
				if (b.length() > 0) throw new ParseException(
				"curly bracket { found within non-surrounded value in line " 
							+ line);
				mode = 2;
				//this is because first char is at auf=1 >=1
				auf = 1;
				//just continue in order not to have this counted as in auf
				continue;
			}
			
			if (mode == 2) {
				if (c == '{') auf ++;
				else if (c == '}') auf --;
				
				// The closing brace that brings auf to 0 is not part of the value.
				if (auf == 0) {
					continue;
				}
			}
				
			else {
				if (mode == 0 && (c == ',' || c == '}')) {
					//the end of an unquoted value is read again when auf == 0
					push.unread(c);
					auf = 0;
					continue;
				}
			}
			
			//if no invalid char comes up, add the character
			//even the * or % are allowed here
			b.append(c);
		}
	}
	
	private char readChar() throws IOException {
		char c = (char) r.read();
        LOG.debug("char read: " + c);
		if (c == '\n') line++;
		return c;
	}
	
}
