/*
 * Stand-in for the BibTeX parser library behind ujap.bibi.HenkelParser, which no registry serves.
 * Written from its caller in this project; only the members it calls.
 */
package bibtex.dom;

/**
 * A @string{key = value} definition.
 */
public class BibtexMacroDefinition extends BibtexAbstractEntry {
    private String key;
    private BibtexAbstractValue value;

    public BibtexMacroDefinition(String key, BibtexAbstractValue value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public BibtexAbstractValue getValue() {
        return value;
    }
}
