/*
 * Reads BibTeX through HenkelParser.read, first from a sample file in the examples directory and
 * then from temporary files. It checks the entries, field values and @STRING definitions that come
 * back, and how the parser copes with broken entries.
 */
package ujap.bibi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class HenkelParserTest {

    /**
     * The path is relative to the working directory, so the test must run from the module
     * directory for the sample to be found.
     */
    static final File SAMPLE = new File("../examples/sample.bib");

    /**
     * Searches the entries one by one for the key; a missing key fails the test with an
     * AssertionError that names it.
     */
    static Entry entry(Bibfile b, String key) {
        for (Object o : b.getEntries())
            if (((Entry) o).getKey().equals(key))
                return (Entry) o;
        throw new AssertionError(key + " not read");
    }

    @Test
    void entriesAndStringsAreRead() throws Exception {
        Bibfile b = HenkelParser.read(SAMPLE);
        assertEquals(4, b.getEntries().size());
        Entry smith = entry(b, "smith02");
        assertEquals(EntryTypes.ARTICLE, smith.getType());
        assertEquals("Title of the {DNA} article", smith.getFields().get("title"));
        // A string macro used as a field value stays as the macro name and is not replaced by its
        // long form.
        assertEquals("jbc", smith.getFields().get("journal"));
        assertEquals("2002", smith.getFields().get("year"));
        assertEquals("277", smith.getFields().get("volume"));
        assertEquals(EntryTypes.BOOK, entry(b, "knuth84").getType());
        assertEquals("The {\\TeX}book", entry(b, "knuth84").getFields().get("title"));
        Entry ada = entry(b, "ada95");
        assertEquals(EntryTypes.INPROCEEDINGS, ada.getType());
        assertEquals("Proceedings of the Analytical Society", ada.getFields().get("booktitle"));

        List strings = new ArrayList();
        for (Object o : b.getStrings())
            strings.add(((Bibstring) o).getShortName() + "=" + ((Bibstring) o).getLongName());
        // The strings come back in the order they stand in the file.
        assertEquals(List.of("jbc=Journal of Biological Chemistry", "ieee=IEEE Press"), strings);
    }

    @Test
    void aBrokenEntryIsSkipped() throws Exception {
        File f = Files.createTempFile("broken", ".bib").toFile();
        // Entry b lacks its closing brace and @odd names no known type. b is dropped, while d is
        // kept with type UNKNOWN, so three of the four entries remain.
        Files.writeString(f.toPath(), "@article{a, title = {one}}\n@book{b, title = {two}\n@misc{c, title = \"three\", year = 2001}\n@odd{d, note = {four}}\n");
        Bibfile b = HenkelParser.read(f);
        assertEquals(3, b.getEntries().size());
        assertEquals("three", entry(b, "c").getFields().get("title"));
        assertEquals(EntryTypes.UNKNOWN, entry(b, "d").getType());
        assertTrue(b.getStrings().isEmpty());

        // a file that ends inside an entry cannot be read
        Files.writeString(f.toPath(), "@article{a, title = {one}}\n@article{cut, title = {never closed\n");
        // This ParseException comes from bibtex.parser, not from ujap.generated as in the
        // hand-written reader.
        assertThrows(bibtex.parser.ParseException.class, () -> HenkelParser.read(f));
    }
}
