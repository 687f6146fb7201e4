/*
 * Exercises ParseMethods and PaePubmedEntry. It covers author lists in BibTeX and PubMed form
 * split into first and last names, PubMed authors rewritten as BibTeX, and page ranges widened. It
 * also covers a pasted PubMed citation turned into an article entry. A failed author parse returns
 * a String instead of a String[][], which the tests check with instanceof.
 */
package ujap.bibi;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.time.Duration;
import java.util.concurrent.FutureTask;

import org.junit.jupiter.api.Test;
import org.zalsavel.util.ui.Gui;

import ujap.generated.Authors;
import ujap.generated.TokenMgrError;

class ParsersTest {

    static final String BIBTEX = "Smith, L.P. and Meyer, Mark P. and Dobson, Henry";
    static final String PUBMED = "Smith LP, Meyer MP, Dobson H.";
    /**
     * The first line numbers the citation and lists the authors, the second is the title, and the
     * third holds journal, year, month, day, volume, issue and pages.
     */
    static final String CITATION = "1: Smith LP, Meyer MP, Dobson H.\nTitle of the article.\nJ Biol Chem. 2002 Jan 25;277(4):1234-56.\n";

    @Test
    void authorListsAreParsedInTheirOwnFormOnly() throws Exception {
        // Each author becomes a {first, last} row; PubMed initials such as LP come out spelled as
        // "L. P.".
        assertArrayEquals(new String[][] {{"L.P.", "Smith"}, {"Mark P.", "Meyer"}, {"Henry", "Dobson"}},
                          (String[][]) ParseMethods.parseAuthorsAsBibtex(BIBTEX));
        assertArrayEquals(new String[][] {{"L. P.", "Smith"}, {"M. P.", "Meyer"}, {"H.", "Dobson"}},
                          (String[][]) ParseMethods.parseAuthorsAsPubmed(PUBMED));
        // Each parser rejects the other form by returning a String, not by throwing.
        assertTrue(ParseMethods.parseAuthorsAsBibtex(PUBMED) instanceof String);
        assertTrue(ParseMethods.parseAuthorsAsPubmed(BIBTEX) instanceof String);
    }

    @Test
    void bibtexNamesMayBeFirstLastAndHoldTexAccents() throws Exception {
        assertArrayEquals(new String[][] {{"Hans-Peter", "M{\\\"u}ller"}, {"J.", "O'Brien"}},
                          (String[][]) ParseMethods.parseAuthorsAsBibtex("M{\\\"u}ller, Hans-Peter and O'Brien, J."));
        // Three forms are mixed here: "First Last", a single name that gets an empty first name,
        // and "Last, First", where a lower-case prefix such as van stays with the last name.
        assertArrayEquals(new String[][] {{"Henry", "Dobson"}, {"", "Plato"}, {"Mark P.", "van Meyer"}},
                          (String[][]) ParseMethods.parseAuthorsAsBibtex("Henry Dobson and Plato and van Meyer, Mark P."));
        assertArrayEquals(new String[][] {{"J.", "van der Berg"}},
                          (String[][]) ParseMethods.parseAuthorsAsPubmed("van der Berg J"));
        // a character no name holds is a lexical error, reported with its position
        assertTrue(ParseMethods.parseAuthorsAsBibtex("Smith & Co") instanceof String);
        TokenMgrError e = assertThrows(TokenMgrError.class, () -> new Authors(new StringReader("Smith, J.\n& Co")).readBibtexNames());
        assertEquals(2, e.getRow());
        // Row and column count from 1, since the & is the first character of the second line.
        assertEquals(1, e.getColumn());
    }

    @Test
    void longAuthorListsAreParsed() {
        // Builds 101 BibTeX authors joined by " and " and 201 PubMed authors joined by commas; the
        // timeout fails the test if parsing slows down badly as the list grows.
        String bibtex = "Smith, L.P." + " and Meyer, Mark P.".repeat(100), pubmed = "Smith LP" + ", Meyer MP".repeat(200) + ".";
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertEquals(101, ((String[][]) ParseMethods.parseAuthorsAsBibtex(bibtex)).length);
            assertEquals(201, ((String[][]) ParseMethods.parseAuthorsAsPubmed(pubmed)).length);
        });
    }

    @Test
    void pubmedAuthorsAreConvertedToBibtex() throws Exception {
        // Each author is written as "Last, First" and the authors are joined by " and ".
        assertEquals("Smith, L. P. and Meyer, M. P. and Dobson, H.", ParseMethods.convertPubmedAuthorsToBibtex(PUBMED));

        // authors that do not parse are given to the user; cancelled, they stay as they are
        FutureTask<String> convert = new FutureTask<>(() -> ParseMethods.convertPubmedAuthorsToBibtex("Smith & Co"));
        new Thread(convert).start();
        Gui.answer("Cancel");
        assertEquals("Smith & Co", convert.get());
        Gui.disposeAll();
    }

    @Test
    void pageRangesGetADoubleDash() {
        // An abbreviated end page borrows the leading digits of the start page: 1234-56 keeps 12
        // and appends 56, giving 1256. A full end page such as 101 is kept, and so is a range that
        // already has a double dash.
        assertEquals("1234--1256", ParseMethods.pages("1234-56"));
        assertEquals("99--101", ParseMethods.pages("99-101"));
        assertEquals("12--15", ParseMethods.pages("12--15"));
        assertEquals("7", ParseMethods.pages("7"));
    }

    @Test
    void aPubmedCitationBecomesAnArticle() {
        Entry e = (Entry) new PaePubmedEntry(CITATION).start();
        Fields f = e.getFields();
        assertEquals(EntryTypes.ARTICLE, e.getType());
        assertEquals("Smith, L. P. and Meyer, M. P. and Dobson, H.", f.get("author"));
        assertEquals("Title of the article", f.get("title"));
        assertEquals("J Biol Chem", f.get("journal"));
        assertEquals("2002", f.get("year"));
        assertEquals("Jan", f.get("month"));
        assertEquals("277", f.get("volume"));
        assertEquals("4", f.get("number"));
        // The pages stay as cited, with a single dash.
        assertEquals("1234-56", f.get("pages"));

        // This citation has no leading number, no month and no issue. The digits and parentheses
        // stay in the title, and in "7:12" the part after the colon gives the pages.
        e = (Entry) new PaePubmedEntry("Ada A. Notes on 1843 machines (2).\nProc R Soc. 1843;7:12.").start();
        assertEquals("Ada, A.", e.getFields().get("author"));
        assertEquals("Notes on 1843 machines (2)", e.getFields().get("title"));
        assertEquals("Proc R Soc", e.getFields().get("journal"));
        assertEquals("12", e.getFields().get("pages"));
    }
}
