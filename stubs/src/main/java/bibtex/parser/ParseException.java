/*
 * Stand-in for the BibTeX parser library behind ujap.bibi.HenkelParser, which no registry serves.
 * Written from its caller in this project; only the members it calls.
 */
package bibtex.parser;

/**
 * A syntax error in a BibTeX file.
 */
public class ParseException extends Exception {
    public ParseException(int line, String message) {
        super("line " + line + ": " + message);
    }
}
