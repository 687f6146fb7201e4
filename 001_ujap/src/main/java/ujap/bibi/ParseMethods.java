/*
 * Converts BibTeX-related text: page ranges into double-dash form, author lists through the
 * generated Authors parser in BibTeX or Pubmed syntax, and macro keys into their replacements. All
 * methods are static. The two author methods share one lazily created Authors instance that is
 * reset with ReInit on each call, so calls to them must not overlap. Macro definitions are read
 * from the preference file on the first replaceMacros call and then kept for the rest of the run.
 */
package ujap.bibi;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Logger;

import ujap.generated.Authors;
import ujap.generated.ParseException;
import ujap.generated.TokenMgrError;

public final class ParseMethods {
    private ParseMethods() {}

    /** map a single-dash page range to the BibTeX double-dash form,
     * completing an abbreviated end page with the leading digits of the start page.
     */
    public static final String pages(String value) {
        // Only the first dash matters. A value whose first dash already starts "--", or that has
        // no dash at all, is returned unchanged, e.g. "5--7" or "12".
        int stelle = value.indexOf('-');
        if (stelle == -1 || value.indexOf("--") == stelle) {
            // already in the double-dash form or no range at all
        } else {
            StringBuffer b = new StringBuffer(value);
            b.insert(stelle, '-');

            // e.g. 1234-56 -> 1234--56 -> 1234--1256
            int diff = stelle - (b.length() - stelle - 2);
            // diff counts how many leading digits the end page lacks compared with the start page.
            // For "12-345" the buffer "12--345" gives 2 - 3 = -1, so nothing is inserted and
            // "12--345" is returned.
            if (diff > 0) {
                b.insert(stelle + 2, value.substring(0, diff));
            }

            return b.toString();
        }
        return value;
    }

    private static Authors authors = null;
    public static Object parseAuthorsAsBibtex(String value) throws java.io.IOException {
        // the whole value is written into the pipe before the parser reads it
        java.io.PipedOutputStream out = new java.io.PipedOutputStream();
        // The pipe buffer holds every byte of the value plus one, so the write on this same thread
        // finishes without any reader. Closing the output then marks the end of input for the
        // parser.
        java.io.PipedInputStream in = new java.io.PipedInputStream(out, value.getBytes().length + 1);
        // The parser is built once and reused through ReInit by both author methods.
        if (authors == null) {
            authors = new Authors(in);
        } else {
            authors.ReInit(in);
        }
        out.write(value.getBytes());
        out.close();

        String[][] names = null;
        String msg = "";
        try {
            names = authors.readBibtexNames();
        } catch (ParseException e) {
            msg += "\n Bibtex: " + e.getMessage();
        } catch (TokenMgrError e) {
            msg += "\n Bibtex: " + e.getMessage();
        }

        // Callers tell the outcome by type: a String[][] of parsed names on success, otherwise a
        // String collecting the error text, which starts with a newline.
        if (names == null) return msg; else return names;
    }

    public static Object parseAuthorsAsPubmed(String value) throws java.io.IOException {
        java.io.PipedOutputStream out = new java.io.PipedOutputStream();
        java.io.PipedInputStream in = new java.io.PipedInputStream(out, value.getBytes().length + 1);
        if (authors == null) {
            authors = new Authors(in);
        } else {
            authors.ReInit(in);
        }
        out.write(value.getBytes());
        out.close();

        String[][] names = null;
        String msg = "";
        try {
            // feed the value once more through a fresh pipe
            out = new java.io.PipedOutputStream();
            in = new java.io.PipedInputStream(out, value.getBytes().length + 1);
            authors.ReInit(in);
            out.write(value.getBytes());
            out.close();

            names = authors.readPubmedNames();
        } catch (ParseException e) {
            msg += "\n Pubmed: " + e.getMessage();
        } catch (TokenMgrError e) {
            msg += "\n Pubmed: " + e.getMessage();
        }

        if (names == null) return msg; else return names;
    }

    public static final String convertPubmedAuthorsToBibtex(String authors) throws ujap.generated.ParseException {
        System.out.println("authors are in PaePubmedEntry before parsing:" + authors);
        String[][] a = (String[][])new PaePubmedAuthors(authors).start();
        if (a == null) return authors; // the user cancelled: the authors stay as they are
        String v = "";
        // Each pair is written as element 1, then ", " and element 0 unless element 0 is empty,
        // with pairs joined by " and ". For example {{"J","Smith"},{"","Doe"}} gives "Smith, J and
        // Doe".
        for (int i = 0; i<a.length; i++) {
            v += (v.length()==0?"":" and ") + a[i][1] + (a[i][0].length()==0? "" :", "+ a[i][0]);
        }
        return v;
    }

    private static String[][] macros = null;
    private static boolean macrosInitialized = false;
    /** replace all macros in BibTeX text.
     */
    public static final String replaceMacros(String text) {
        // Macros load only once. After a missing or unreadable file the table stays empty and text
        // comes back unchanged, and later changes to the macro file preference are not seen.
        if (!macrosInitialized) {
            initMacros();
        }
        StringBuffer sb = new StringBuffer(text);
        // Keys are applied in file order, so a later key also matches text produced by earlier
        // replacements.
        for (int i = 0; i < macros.length; i++) {
            int stelle = 0;
            // go on behind each replacement, which may hold the key itself
            while (macros[i][0].length() > 0 && (stelle = sb.indexOf(macros[i][0], stelle)) != -1) {
                sb.replace(stelle, stelle + macros[i][0].length(), macros[i][1]);
                stelle += macros[i][1].length();
            }
        }
        return sb.toString();
    }

    private static final void initMacros() {
        String file = Bibi.Prefs.getMacroFile();
        LinkedList la = new LinkedList();
        LinkedList lb = new LinkedList();

        if (file != null) {
            File f = new File(file);
            if (f.exists()) {
                try {
                    BufferedReader r = new BufferedReader(new FileReader(f));
                    // The file holds alternating lines: a key followed by its replacement.
                    while (r.ready()) {
                        String a = r.readLine();
                        String b = r.readLine();
                        if (b == null) break; // a last key without its replacement
                        la.add(a);
                        lb.add(b);
                    }
                } catch (java.io.FileNotFoundException e) {
                    e.printStackTrace();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            } else {
                Logger.global.info("macro definition file not found: " + file);
            }
        }

        // la and lb are always filled together, so both hold lb.size() elements and the pairs line
        // up by index.
        macros = new String[lb.size()][2];
        Iterator ita = la.iterator();
        Iterator itb = lb.iterator();
        for (int i = 0; i < lb.size(); i++) {
            macros[i][0] = (String)ita.next();
            macros[i][1] = (String)itb.next();
        }

        macrosInitialized = true;
    }
}
