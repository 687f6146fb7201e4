/*
 * Stand-in for the BibTeX parser library behind ujap.bibi.HenkelParser, which no registry serves.
 * Written from its caller in this project; only the members it calls.
 */
package bibtex.parser;

import java.io.IOException;
import java.io.Reader;

import bibtex.dom.BibtexAbstractEntry;
import bibtex.dom.BibtexAbstractValue;
import bibtex.dom.BibtexEntry;
import bibtex.dom.BibtexFile;
import bibtex.dom.BibtexMacroDefinition;

/**
 * Reads the entries and @string definitions of a BibTeX file:
 * <code>@type{key, name = value, ...}</code> or with parentheses, values in braces or
 * quotes, numbers, macro names, joined with #. Text outside entries, @comment and
 * @preamble are skipped. A file that ends inside an item cannot be read.
 */
public class BibtexParser {
    private static final String NOT_IN_NAMES = "{}(),=#\"@%";

    private boolean throwAllParseExceptions;
    private String s;
    private int pos;

    /**
     * @param throwAllParseExceptions if false, a broken item is skipped and parsing goes on
     * with the next one, unless the input ends inside it
     */
    public BibtexParser(boolean throwAllParseExceptions) {
        this.throwAllParseExceptions = throwAllParseExceptions;
    }

    /**
     * Appends every item of the input to the target.
     */
    public void parse(BibtexFile target, Reader in) throws ParseException, IOException {
        StringBuffer b = new StringBuffer();
        char[] buf = new char[4096];
        for (int n; (n = in.read(buf)) != -1;)
            b.append(buf, 0, n);
        s = b.toString();
        pos = 0;
        while (true) {
            int at = s.indexOf('@', pos);
            if (at == -1)
                return;
            pos = at + 1;
            try {
                BibtexAbstractEntry e = item();
                if (e != null)
                    target.addEntry(e);
            } catch (ParseException x) {
                if (throwAllParseExceptions || pos >= s.length())
                    throw x;
                pos = at + 1; // go on at the next @
            }
        }
    }

    private BibtexAbstractEntry item() throws ParseException {
        skipWhite();
        String type = name().toLowerCase();
        if (type.length() == 0)
            throw error("entry type expected after @");
        skipWhite();
        char open = pos < s.length() ? s.charAt(pos++) : 0;
        if (open != '{' && open != '(')
            throw error("'{' or '(' expected after @" + type);
        char close = open == '{' ? '}' : ')';
        if (type.equals("comment")) {
            pos--;
            braced(open, close);
            return null;
        }
        if (type.equals("preamble")) {
            value();
            expect(close);
            return null;
        }
        if (type.equals("string")) {
            skipWhite();
            String key = name();
            if (key.length() == 0)
                throw error("macro name expected");
            expect('=');
            BibtexAbstractValue value = value();
            expect(close);
            return new BibtexMacroDefinition(key, value);
        }
        int start = pos;
        while (pos < s.length() && s.charAt(pos) != ',' && s.charAt(pos) != close)
            pos++;
        BibtexEntry entry = new BibtexEntry(type, s.substring(start, pos).trim());
        while (true) {
            skipWhite();
            if (pos >= s.length())
                throw error("end of file in entry " + entry.getEntryKey());
            char c = s.charAt(pos++);
            if (c == close)
                return entry;
            if (c != ',')
                throw error("',' or '" + close + "' expected");
            skipWhite();
            if (pos < s.length() && s.charAt(pos) == close)
                continue;
            String field = name();
            if (field.length() == 0)
                throw error("field name expected");
            expect('=');
            entry.setField(field.toLowerCase(), value());
        }
    }

    /** a value: pieces joined with # */
    private BibtexAbstractValue value() throws ParseException {
        StringBuffer text = new StringBuffer();
        while (true) {
            skipWhite();
            if (pos >= s.length())
                throw error("value expected");
            char c = s.charAt(pos);
            if (c == '{') {
                text.append(braced('{', '}'));
            } else if (c == '"') {
                int start = ++pos;
                for (int depth = 0; pos < s.length() && (s.charAt(pos) != '"' || depth > 0); pos++) {
                    if (s.charAt(pos) == '{')
                        depth++;
                    else if (s.charAt(pos) == '}')
                        depth--;
                }
                if (pos >= s.length())
                    throw error("unterminated quoted value");
                text.append('{').append(s.substring(start, pos++)).append('}');
            } else {
                String piece = name();
                if (piece.length() == 0)
                    throw error("value expected");
                text.append(piece);
            }
            skipWhite();
            if (pos < s.length() && s.charAt(pos) == '#') {
                pos++;
                text.append(" # ");
            } else {
                return new BibtexAbstractValue(text.toString()) { };
            }
        }
    }

    /** the text from the opening character at pos to its matching closing one, both included */
    private String braced(char open, char close) throws ParseException {
        int start = pos;
        int depth = 0;
        do {
            if (pos >= s.length()) {
                pos = start;
                ParseException x = error("no matching '" + close + "'");
                pos = s.length();
                throw x;
            }
            char c = s.charAt(pos++);
            if (c == open)
                depth++;
            else if (c == close)
                depth--;
        } while (depth > 0);
        return s.substring(start, pos);
    }

    /** a name: an entry type, a field or macro name, a number */
    private String name() {
        int start = pos;
        while (pos < s.length() && !Character.isWhitespace(s.charAt(pos)) && NOT_IN_NAMES.indexOf(s.charAt(pos)) == -1)
            pos++;
        return s.substring(start, pos);
    }

    private void expect(char c) throws ParseException {
        skipWhite();
        if (pos >= s.length() || s.charAt(pos) != c)
            throw error("'" + c + "' expected");
        pos++;
    }

    private void skipWhite() {
        while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
            pos++;
    }

    private ParseException error(String message) {
        int line = 1;
        for (int i = 0; i < pos && i < s.length(); i++)
            if (s.charAt(i) == '\n')
                line++;
        return new ParseException(line, message);
    }
}
