/*
 * Exercises Bibi's tools on small .bib files written by bib. These cover switching the list
 * between keys, authors and titles, merging two open files, generating keys, removing duplicates,
 * checking author and page fields, and the messages shown with no file open. window selects a
 * file's frame through the Windows menu, whose items are absolute paths. generateKeys picks an
 * option in the Generate keys dialog and waits for it to close, so keys are read only after it has
 * gone.
 */
package ujap.bibi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static ujap.bibi.BibiGui.*;

import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JDesktopPane;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalsavel.util.ui.Gui;

class BibiToolsTest {

    /**
     * Disposes every window after each test, including the extra Bibi windows some tests start.
     */
    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    /** makes the file the selected one through the Windows menu */
    static void window(Bibi b, File f) {
        // The menu item and the frame title are both the absolute path. The wait makes sure the
        // desktop's selected frame has changed before the next action.
        Gui.click(Gui.get(b, JMenu.class, "Windows"), f.getAbsolutePath());
        Gui.waitFor("selected " + f, () -> Gui.find(b, JDesktopPane.class, null).getSelectedFrame().getTitle().equals(f.getAbsolutePath()));
    }

    static void generateKeys(Bibi b, String option) {
        Gui.click(b, "Generate keys");
        Window d = Gui.window("Generate keys");
        Gui.click(d, option);
        Gui.click(d, "OK");
        Gui.waitFor("keys", () -> !d.isShowing());
    }

    @Test
    void theViewListsKeysAuthorsOrTitles() throws Exception {
        Bibi b = start(sample().getPath());
        // A view changes only the text of each item, which shown reads through the cell renderer.
        // In the Authors view the third item must read <null>.
        Gui.click(b, "Authors");
        Gui.waitFor("authors", () -> shown(entries(b).getList()).contains("Knuth, Donald E."));
        assertEquals("<null>", shown(entries(b).getList()).get(2));
        Gui.click(b, "Titles");
        // Titles are shown as stored, with the braces and the backslash of \TeX kept.
        Gui.waitFor("titles", () -> shown(entries(b).getList()).contains("The {\\TeX}book"));
        Gui.click(b, "Keys");
        // Back in the Keys view, the four keys read in sorted order.
        Gui.waitFor("keys", () -> shown(entries(b).getList()).equals(List.of("ada95", "knuth84", "noauthor", "smith02")));
    }

    @Test
    void mergeKeepsIdenticalEntriesOnceAndAsksForNearlyEqualOnes() throws Exception {
        // a1 and a2 differ only in key. b1 and c1 differ in title. n1 and n2 have titles equal
        // apart from case and spacing but different years. m1 and m2 differ in spacing and an
        // extra pages field.
        File a = bib("@article{a1, author = {Doe, J.}, title = {Same}, year = {2000}}\n"
                     + "@article{b1, author = {Roe, R.}, title = {Only in A}, year = {2001}}\n"
                     + "@article{n1, author = {Poe, E.}, title = {Near Title}, year = {2002}}\n"
                     + "@article{m1, author = {Moe, M.}, title = {Merge Me}, year = {2004}}\n");
        File c = bib("@article{a2, author = {Doe, J.}, title = {Same}, year = {2000}}\n"
                     + "@article{c1, author = {Roe, R.}, title = {Only in B}, year = {2001}}\n"
                     + "@article{n2, author = {Poe, E.}, title = {near  title}, year = {2003}}\n"
                     + "@article{m2, author = {Moe, M.}, title = {Merge  Me}, year = {2004}, pages = {1--2}}\n");
        Bibi b = start(a.getPath());
        Gui.click(b, "Open...");
        Gui.choose(c);
        Gui.waitFor("second file", () -> files(b) == 2);
        window(b, a);
        Gui.click(b, "Merge");
        chooseInDialog(c.getAbsolutePath());
        // Closing the Merging... dialog unanswered must abort the merge. The empty Gui.edt round
        // trip comes before the file count is read.
        Gui.close(Gui.window("Merging...")); // closed unanswered: no merge
        Gui.edt(() -> null);
        assertEquals(2, files(b));
        Gui.click(b, "Merge");
        chooseInDialog(c.getAbsolutePath());
        Gui.answer("Both"); // n1 and n2 have nearly equal titles but other years
        Gui.waitFor("merged", () -> files(b) == 3);
        // a1 is kept once and a2 dropped. b1 and c1 both stay, and n1 and n2 both stay after
        // "Both". m2 does not appear beside m1.
        assertEquals(Set.of("a1", "b1", "c1", "n1", "n2", "m1"), new HashSet(keysOf(b, "Merged")));
        window(b, a); // and back
    }

    @Test
    void keysAreGeneratedForEmptyAllOrSelectedEntries() throws Exception {
        // The first entry has an empty key. Two authors give Smith_et_al_2002. x and y share
        // author and year, so "All entries" gives Smith_2002 and Smith_2002a. z has no author or
        // year and becomes Unknown_0000.
        Bibi b = start(bib("@article{, author = {Smith, John and Doe, Jane}, year = {2002}, title = {One}}\n"
                           + "@article{x, author = {Smith, John}, year = {2002}, title = {Two}}\n"
                           + "@article{y, author = {Smith, John}, year = {2002}, title = {Three}}\n"
                           + "@misc{z, title = {Four}}\n").getPath());
        generateKeys(b, "Only entries without key");
        assertEquals(Set.of("Smith_et_al_2002", "x", "y", "z"), new HashSet(keys(b)));
        generateKeys(b, "All entries");
        assertEquals(Set.of("Smith_et_al_2002", "Smith_2002", "Smith_2002a", "Unknown_0000"), new HashSet(keys(b)));

        select(b, "Unknown_0000");
        Gui.edt(() -> {
            // Adding a year row to the selected entry lets "Selected entry" rebuild its key as
            // Unknown_1999.
            entry(b, "Unknown_0000").getFields().addRow(new SingleField("year", "1999"));
            return null;
        });
        generateKeys(b, "Selected entry");
        entry(b, "Unknown_1999");
        Gui.edt(() -> {
            // The added year row is the last one; it is changed to 1998, and closing the dialog
            // unanswered must still leave Unknown_1999.
            entry(b, "Unknown_1999").getFields().setValueAt("1998", entry(b, "Unknown_1999").getFields().getRowCount() - 1, 1);
            return null;
        });
        Gui.click(b, "Generate keys");
        Gui.close(Gui.window("Generate keys")); // closed unanswered: no keys
        Gui.edt(() -> null);
        entry(b, "Unknown_1999");
        select(b, "Smith_2002");
        // Generate key acts on the selected entry only. Smith_2002 and Smith_2002a are in use, the
        // first by the entry itself, so the result is Smith_2002b.
        Gui.click(b, "Generate key");
        Gui.waitFor("key", () -> keys(b).contains("Smith_2002b"));

        // a file with no entry: none selected, no key to generate
        Bibi empty = start(bib("").getPath());
        // An exception thrown on the event thread reaches the default handler, not the test. The
        // handler collects them so the list can be checked empty, and it is removed in finally.
        List<Throwable> errors = Collections.synchronizedList(new ArrayList<>());
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> errors.add(e));
        try {
            generateKeys(empty, "Selected entry");
            Gui.edt(() -> null);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
        }
        assertEquals(List.of(), errors);
    }

    @Test
    void duplicatesAreRemovedIntoANewWindow() throws Exception {
        File f = bib("@article{d1, author = {A, B}, title = {Dup}, year = {2000}}\n"
                     + "@article{d2, author = {A, B}, title = {Dup}, year = {2000}}\n"
                     + "@article{d3, author = {C, D}, title = {Other}, year = {2000}}\n");
        Bibi b = start(f.getPath());
        Gui.click(b, "Remove duplicates");
        Gui.waitFor("result", () -> files(b) == 2);
        // d1 and d2 have the same fields: the first is kept, d3 stays, and the new frame's title
        // starts "Without duplicates:".
        assertEquals(List.of("d1", "d3"), keysOf(b, "Without duplicates:"));
        // The second start opens another main window, which is then looked up by its title. With
        // two distinct entries, the action only shows a message.
        start(bib("@article{u1, title = {Unique}}\n@article{u2, title = {Other}}\n").getPath());
        Bibi c = (Bibi) Gui.window("Bibi");
        Gui.click(c, "Remove duplicates");
        Gui.message("There are no duplicates.", "OK");
    }

    @Test
    void checkConvertsPubmedAuthorsAndPageRanges() throws Exception {
        // c1 has PubMed-style authors and a shortened page range. c2 has an author already in
        // BibTeX form. c3's author cannot be parsed, so Check asks for it in a dialog.
        Bibi b = start(bib("@article{c1, author = {Smith LP, Meyer MP, Dobson H.}, pages = {1234-56}, title = {T}}\n"
                           + "@article{c2, author = {Roe, R.}, number = {7}}\n"
                           + "@article{c3, author = {Smith & Co}}\n").getPath());
        Gui.click(b, "Check");
        Window ask = Gui.window(null, JOptionPane.class, null); // c3 cannot be parsed: corrected by hand
        Gui.edt(() -> Gui.find(ask, JTextField.class, null).setText("Smith, Jane"));
        Gui.click(ask, "OK");
        Gui.message("Finished checking!", "OK");
        assertEquals("Smith, L. P. and Meyer, M. P. and Dobson, H.", entry(b, "c1").getFields().get("author"));
        // "1234-56" becomes "1234--1256": the end of the range takes the first two digits of the
        // start.
        assertEquals("1234--1256", entry(b, "c1").getFields().get("pages"));
        assertEquals("Roe, R.", entry(b, "c2").getFields().get("author"));
        assertEquals("Smith, Jane", entry(b, "c3").getFields().get("author"));
    }

    @Test
    void helpAboutAndActionsWithoutFile() throws Exception {
        Bibi b = start();
        Gui.click(b, "Check");
        Gui.message("Please open or create a file first.", "OK");
        // Help is clicked in the Help menu's popup, where the item shares its text with the menu.
        Gui.click(Gui.get(b, JMenu.class, "Help").getPopupMenu(), "Help");
        Gui.message("doc/bibi/index.html", "OK");
        Gui.click(b, "About");
        Gui.message("Bibi - Version", "OK");
    }
}
