/*
 * Parses a BibTeX file with the bibtex library and converts the result into a Bibfile. Each
 * regular entry becomes an Entry with its key, type and Fields, and each macro definition becomes
 * a Bibstring. Any other kind of top-level entry is dropped. Values lose one outer brace pair on
 * the way in.
 */
package ujap.bibi;

import bibtex.dom.BibtexAbstractEntry;
import bibtex.dom.BibtexAbstractValue;
import bibtex.dom.BibtexEntry;
import bibtex.dom.BibtexFile;
import bibtex.dom.BibtexMacroDefinition;
import bibtex.parser.BibtexParser;
import bibtex.parser.ParseException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;

import org.apache.log4j.Logger;

public class HenkelParser{
    private static final Logger LOG = Logger.getLogger(HenkelParser.class);
    
	public static Bibfile read(File file) throws FileNotFoundException, ParseException, IOException, ujap.generated.ParseException{
		BibtexFile bibtexFile = new BibtexFile();
		BibtexParser parser = new BibtexParser(false);
		parser.parse(bibtexFile, new FileReader(file));
        Bibfile bibfile = new Bibfile();
        Collection entries = new ArrayList();
        Collection strings = new ArrayList();
        for (Iterator it = bibtexFile.getEntries().iterator(); it.hasNext();) {
        	BibtexAbstractEntry entry = (BibtexAbstractEntry)it.next();
        	if (entry instanceof BibtexEntry){
                BibtexEntry be = (BibtexEntry)entry;
                Entry e = new Entry();
                e.setKey(be.getEntryKey());
                // An unrecognised type does not stop the read. It is logged and replaced by
                // UNKNOWN.
                try{
					e.setType(EntryTypes.getTypeFor(be.getEntryType()));
                }catch(NoSuchElementException ex){
                    LOG.warn(ex);
					LOG.warn("Unknown type: "+be.getEntryType()+" -> using type "+EntryTypes.UNKNOWN+" instead.");
                    e.setType(EntryTypes.UNKNOWN);
                }
                Map fields  = be.getFields();
                Fields f = new Fields();
                for (Iterator jot=fields.entrySet().iterator(); jot.hasNext();) {
                    Map.Entry fieldEntry = (Map.Entry)jot.next();
                    SingleField p = new SingleField();
                    p.setName((String)fieldEntry.getKey());
                    BibtexAbstractValue val = (BibtexAbstractValue)fieldEntry.getValue();
                    // A value that SingleField cannot parse throws the project's ParseException,
                    // which ends the whole read.
                    p.setValue(trimValue(val));
                    f.addRow(p);
                }
                e.setFields(f);
                entries.add(e);
            }else if (entry instanceof BibtexMacroDefinition){
                BibtexMacroDefinition  be = (BibtexMacroDefinition)entry;
                Bibstring e = new Bibstring();
                e.setShortName(be.getKey());
                e.setLongName(trimValue(be.getValue()));
                strings.add(e);
            }
        }
        bibfile.setEntries(entries);
        bibfile.setStrings(strings);
        return bibfile;
	}

    /**
     * Removes one enclosing brace pair, so "{A Title}" becomes "A Title" and "{}" becomes the
     * empty string. A value without braces on both ends is only trimmed.
     */
    private static String trimValue(BibtexAbstractValue val) {
        String value = val.toString().trim();
        if (value.startsWith("{")&&value.endsWith("}"))
            if (value.length() == 2) value = "";
            else value = value.substring(1, value.length()-1);
        return value;
    }
}
