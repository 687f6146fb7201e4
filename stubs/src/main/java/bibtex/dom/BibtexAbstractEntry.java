/*
 * Stand-in for the BibTeX parser library behind ujap.bibi.HenkelParser, which no registry serves.
 * Written from its caller in this project; only the members it calls.
 */
package bibtex.dom;

/**
 * A top-level item of a BibTeX file.
 */
public abstract class BibtexAbstractEntry {
}
