/*
 * Stand-in for the BibTeX parser library behind ujap.bibi.HenkelParser, which no registry serves.
 * Written from its caller in this project; only the members it calls.
 */
package bibtex.dom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The items of a BibTeX file in file order.
 */
public class BibtexFile {
    private List entries = new ArrayList();

    /** all top-level items, as BibtexAbstractEntry */
    public List getEntries() {
        return Collections.unmodifiableList(entries);
    }

    public void addEntry(BibtexAbstractEntry entry) {
        entries.add(entry);
    }
}
