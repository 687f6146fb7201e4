/*
 * Registers one option of each kind on an ArgsParser, then parses arguments and checks the values,
 * the leftover arguments, the errors and the layout of the help text.
 */
package org.zalsavel.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.LinkedList;

import org.junit.jupiter.api.Test;

class ArgsParserTest {

    private ArgsParser parser(boolean exception) {
        // The third constructor argument decides whether an unknown option throws; the defaults
        // given here are text, 5, 0.5, the first choice "one" and in.txt.
        ArgsParser p = new ArgsParser("Test program", false, exception);
        p.addString("text", "-s", "a string");
        p.addInteger(5, "-i", "a number");
        p.addDouble(0.5, "-d", "a double");
        p.addFlag("-x", "a flag");
        p.addString(new LinkedList(Arrays.asList("one", "two", "three")), "-c", "a choice");
        p.addFile("in.txt", "-f", "a file");
        return p;
    }

    @Test
    void optionsOfEveryKindAreParsed() {
        ArgsParser p = parser(false);
        // "free" is not an option, so it is returned as the only leftover argument.
        String[] rest = p.parse(new String[] {"-s", "abc", "-i", "7", "-d", "1.25", "-x", "-c", "two", "-f", "out.txt", "free"});
        assertArrayEquals(new String[] {"free"}, rest);
        assertEquals("abc", p.getString("-s"));
        assertEquals(7, p.getInteger("-i"));
        assertEquals(1.25, p.getDouble("-d"));
        assertTrue(p.getFlag("-x"));
        assertEquals("two", p.getString("-c"));
        assertEquals("out.txt", p.getFile("-f"));

        assertThrows(RuntimeException.class, () -> parser(true).parse(new String[] {"-unknown"}));
        assertEquals(0, parser(true).parse(new String[] {"-help"}).length); // help is no unknown option
        // Asking for an option that was never registered throws, even after a successful parse.
        assertThrows(RuntimeException.class, () -> p.getString("-missing"));
    }

    @Test
    void helpListsTheOptionsInAlignedColumns() {
        PrintStream err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // The help text goes to System.err, so it is captured in a buffer; the finally block
        // restores the real stream even if parsing fails.
        System.setErr(new PrintStream(buf, true));
        try {
            parser(false).parse(new String[] {"-help"});
        } finally {
            System.setErr(err);
        }
        String[] lines = buf.toString().split("\n");
        assertEquals("Test program", lines[0]);
        // Each help line is the option and its argument padded to a common width, then " -
        // description [Default value]"; a choice lists its values as [one|two|three].
        assertEquals("  -s <text>           - a string [Default text]", lines[3]);
        assertEquals("  -c [one|two|three]  - a choice [Default one]", lines[7]);
        // The line after -c belongs to -f, and its " - " must start in the same column as the one
        // for -s.
        assertEquals(lines[3].indexOf(" - "), lines[8].indexOf(" - "));
    }
}
