/*
 * Stand-in for the BibTeX parser library behind ujap.bibi.HenkelParser, which no registry serves.
 * Written from its caller in this project; only the members it calls.
 */
package bibtex.dom;

/**
 * A field value: a braced or quoted string, a number, a macro name or a # concatenation of them.
 */
public abstract class BibtexAbstractValue {
    private String text;

    /**
     * @param text the BibTeX text of the value; strings are given in braces
     */
    protected BibtexAbstractValue(String text) {
        this.text = text;
    }

    /** the BibTeX text of the value: {content} for strings, 1994 for numbers, the name of a macro */
    public String toString() {
        return text;
    }
}
