/*
 * Stand-in for the BibTeX parser library behind ujap.bibi.HenkelParser, which no registry serves.
 * Written from its caller in this project; only the members it calls.
 */
package bibtex.dom;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An entry such as @article{key, title = {...}}.
 */
public class BibtexEntry extends BibtexAbstractEntry {
    private String type, key;
    private Map fields = new LinkedHashMap();

    /**
     * @param type the entry type in lower case, without the @
     */
    public BibtexEntry(String type, String key) {
        this.type = type;
        this.key = key;
    }

    public String getEntryType() {
        return type;
    }

    public String getEntryKey() {
        return key;
    }

    /** field name (lower case) to BibtexAbstractValue, in source order */
    public Map getFields() {
        return Collections.unmodifiableMap(fields);
    }

    /** sets the field unless the entry has one of that name already */
    public void setField(String name, BibtexAbstractValue value) {
        if (!fields.containsKey(name))
            fields.put(name, value);
    }
}
