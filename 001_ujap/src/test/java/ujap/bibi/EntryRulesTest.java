/*
 * Checks the entry model and the hand-written reader. It covers entry equality and hashing, type
 * lookup by name, and how ManualBibtexFileReader turns pasted text into strings and entries. Every
 * input is built inline, either with the entry helper or as text read through a StringReader, so
 * no files are touched.
 */
package ujap.bibi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.StringReader;
import java.time.Duration;
import java.util.Iterator;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.Test;

import ujap.generated.ParseException;

class EntryRulesTest {

    /**
     * Takes alternating name and value arguments; an odd count makes fields[i + 1] run past the
     * array and throw.
     */
    static Entry entry(String key, String... fields) throws Exception {
        Entry e = new Entry();
        e.setKey(key);
        for (int i = 0; i < fields.length; i += 2)
            e.getFields().addRow(new SingleField(fields[i], fields[i + 1]));
        return e;
    }

    @Test
    void entriesAreEqualByTypeAndFieldValuesNotByKey() throws Exception {
        // The keys differ and the fields come in another order, yet the entries must be equal, so
        // equality rests on type and field values only.
        assertEquals(entry("a", "title", "T", "year", "2000"), entry("b", "year", "2000", "title", "T"));
        assertEquals(entry("a", "title", "T").hashCode(), entry("b", "title", "T").hashCode());
        assertNotEquals(entry("a", "title", "T", "year", "2000"), entry("a", "title", "T", "year", "2001"));
        // One extra field is enough to make two entries unequal.
        assertNotEquals(entry("a", "title", "T"), entry("a", "title", "T", "year", "2000"));
        Entry book = entry("a", "title", "T");
        book.setType(EntryTypes.BOOK);
        assertNotEquals(entry("a", "title", "T"), book);
    }

    @Test
    void entryTypesAreFoundInAnyCase() {
        assertEquals(EntryTypes.ARTICLE, EntryTypes.getTypeFor("@ARTICLE"));
        assertEquals(EntryTypes.INPROCEEDINGS, EntryTypes.getTypeFor("@inproceedings"));
        assertEquals(EntryTypes.PHDTHESIS, EntryTypes.getTypeFor("phdthesis"));
        assertEquals(EntryTypes.MISC, EntryTypes.getTypeFor("MISC"));
        // The leading @ is optional and case is ignored, but a name that matches no type throws
        // rather than falling back to a default.
        assertThrows(NoSuchElementException.class, () -> EntryTypes.getTypeFor("@odd"));
    }

    @Test
    void pastedBibtexIsReadWithStringsAndComments() throws Exception {
        Bibfile b = new ManualBibtexFileReader(new StringReader(
            "% a comment\n@STRING{acm = \"ACM Press\"}\n\n@InBook{k1,\n  title = {A {nested} title},\n  pages = \"5\",\n  year = 1999,\n}\n")).readFile();
        assertEquals("acm", ((Bibstring) b.getStrings().iterator().next()).getShortName());
        assertEquals("ACM Press", ((Bibstring) b.getStrings().iterator().next()).getLongName());
        Entry e = (Entry) b.getEntries().iterator().next();
        assertEquals(EntryTypes.INBOOK, e.getType());
        // Only the outer delimiters are stripped; the inner braces of the title stay in the value.
        assertEquals("A {nested} title", e.getFields().get("title"));
        assertEquals("5", e.getFields().get("pages"));
        assertEquals("1999", e.getFields().get("year"));
        // A @string body with no equals sign is a parse error.
        assertThrows(ParseException.class, () -> new ManualBibtexFileReader(new StringReader("@string{nothing}\n")).readFile());
    }

    @Test
    void pastedFieldsAreReadWhereverTheyStandOnTheirLines() throws Exception {
        Iterator it = new ManualBibtexFileReader(new StringReader(
            "@misc{k1, title = {On the key's line}, year = 2001, month = jan,\n  volume = 3\n}\n@misc{k2, year = 2002}\n")).readFile().getEntries().iterator();
        Fields f = ((Entry) it.next()).getFields();
        assertEquals("On the key's line", f.get("title"));
        assertEquals("2001", f.get("year"));
        // A bare word such as jan is kept as written, not replaced by a month name.
        assertEquals("jan", f.get("month"));
        assertEquals("3", f.get("volume"));
        Entry k2 = (Entry) it.next();
        assertEquals("k2", k2.getKey());
        assertEquals("2002", k2.getFields().get("year"));

        // a text that ends within an entry is no entry
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertThrows(ParseException.class, () -> new ManualBibtexFileReader(new StringReader("@misc{k,\n  title = {never closed")).readFile());
            assertThrows(ParseException.class, () -> new ManualBibtexFileReader(new StringReader("@misc{k,\n  title = {closed}")).readFile());
        });
    }
}
