package ujap.bibi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class Bibtex2XMLTest {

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
        int misc = xml.indexOf("label=\"noauthor\""), ada = xml.indexOf("label=\"ada95\""),
            knuth = xml.indexOf("label=\"knuth84\""), smith = xml.indexOf("label=\"smith02\"");
        assertTrue(0 < misc && misc < ada && ada < knuth && knuth < smith, xml);
        assertTrue(xml.contains("<author><firstname>Donald</firstname>\n<middlename>E.</middlename>\n<lastname>Knuth</lastname>")
                   || xml.contains("<author><firstname>Donald E.</firstname>\n<lastname>Knuth</lastname>"), xml);
        assertTrue(xml.contains("<firstname>Mark P.</firstname>\n<lastname>Meyer</lastname>"), xml);
        assertTrue(xml.endsWith("</bibliography>"), xml);
    }

    @Test
    void printsItsUsageWithoutTwoArguments() throws Exception {
        assertEquals(254, run("only.bib").exitValue());
    }
}
