/*
 * Runs Bibtex2XML in a separate JVM with the test class path and checks the XML it writes. It
 * checks that entries are ordered by author and that names are split into parts. It checks that
 * markup characters in keys and values come back unchanged through a DOM parser. It also checks
 * the exit status when the two arguments are not given.
 */
package ujap.bibi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;

class Bibtex2XMLTest {

    /**
     * The child's output, with stderr merged in, is read to its end before waitFor, so a full pipe
     * cannot stall the child.
     */
    static Process run(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = new File(System.getProperty("java.home"), "bin/java").getPath();
        cmd[1] = "-cp";
        cmd[2] = System.getProperty("java.class.path");
        cmd[3] = Bibtex2XML.class.getName();
        System.arraycopy(args, 0, cmd, 4, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        p.getInputStream().readAllBytes();
        p.waitFor();
        return p;
    }

    @Test
    void writesEveryEntrySortedByAuthor() throws Exception {
        File out = Files.createTempFile("sample", ".xml").toFile();
        assertEquals(0, run(HenkelParserTest.SAMPLE.getPath(), out.getPath()).exitValue());
        String xml = Files.readString(out.toPath());
        assertTrue(xml.startsWith("<?xml"), xml);
        // indexOf gives -1 for a missing label, so 0 < misc also checks that noauthor is present.
        // The order must be noauthor, ada95, knuth84, then smith02.
        int misc = xml.indexOf("label=\"noauthor\""), ada = xml.indexOf("label=\"ada95\""),
            knuth = xml.indexOf("label=\"knuth84\""), smith = xml.indexOf("label=\"smith02\"");
        assertTrue(0 < misc && misc < ada && ada < knuth && knuth < smith, xml);
        // Either split of "Donald E." is accepted: E. as a middle name, or as part of the first
        // name.
        assertTrue(xml.contains("<author><firstname>Donald</firstname>\n<middlename>E.</middlename>\n<lastname>Knuth</lastname>")
                   || xml.contains("<author><firstname>Donald E.</firstname>\n<lastname>Knuth</lastname>"), xml);
        assertTrue(xml.contains("<firstname>Mark P.</firstname>\n<lastname>Meyer</lastname>"), xml);
        assertTrue(xml.endsWith("</bibliography>"), xml);
    }

    @Test
    void markupCharactersInTheValuesAreWrittenAsText() throws Exception {
        File in = BibiGui.bib("@article{a&b, author = {Smith <Jr>, J. & A.}, title = {Fish & Chips <2>}, pub = {\"A\"}}\n");
        File out = Files.createTempFile("markup", ".xml").toFile();
        assertEquals(0, run(in.getPath(), out.getPath()).exitValue());
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Loading an external DTD is turned off, so parsing does not need any DTD the output may
        // name.
        factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        Document doc = factory.newDocumentBuilder().parse(out);
        assertEquals("a&b", doc.getElementsByTagName("bibitem").item(0).getAttributes().getNamedItem("label").getNodeValue());
        assertEquals("Fish & Chips <2>", doc.getElementsByTagName("title").item(0).getTextContent());
        assertEquals("Smith <Jr>", doc.getElementsByTagName("lastname").item(0).getTextContent());
        // pub is not a standard field, so its value lands in a notstandard element with its quotes
        // kept.
        assertEquals("\"A\"", doc.getElementsByTagName("notstandard").item(0).getTextContent());
    }

    @Test
    void printsItsUsageWithoutTwoArguments() throws Exception {
        // With one argument instead of two, the exit status must be 254.
        assertEquals(254, run("only.bib").exitValue());
    }
}
