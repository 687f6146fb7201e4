/*
 * Holds one named field of an entry with its value normalised: runs of whitespace are collapsed,
 * and when author testing is on, author values are parsed and rebuilt in the " and "-joined form
 * made by toAuthorString. Equality and hash code use only the lower-cased name, so in sets or maps
 * two fields with the same name count as one whatever their values. reallyEqual and nearlyEqual
 * compare the values as well.
 */
package ujap.bibi;

import ujap.generated.ParseException;

public class SingleField {
    private String name = null;
    private String value = null;
    /** the value without any white space, needed for nearlyEqual.
     */
    private String noWhiteValue = "";

    public SingleField() {}
    /**
     * The name must be author in any letter case, since it is lower-cased before the check; any
     * other name throws.
     */
    public SingleField(String name, String[][] names) {
        setName(name);
        if (!getName().equals("author")) {
            throw new IllegalArgumentException("Can't call this method for a field other than author.");
        }
        setValue(names);
    }
    public SingleField(String name, String value) throws ParseException {
        // The name must be set before the value, because setValue reads it to decide on author
        // parsing.
        setName(name);

        setValue(value);
    }
    /**
     * @param name : stored in lower case.
     */
    public void setName(String name) {
        this.name = name.toLowerCase();
    }
    public String getName() { return name; }
    /** Sets the values.
     * author fields are run through the author parsers when author testing is on.
     */
    public void setValue(String value) throws ParseException {
        // BibTeX syntax is tried first, and Pubmed only if BibTeX returns an error message. If
        // both fail, or the pipe throws an IOException, the raw value is stored.
        if (Bibi.isTestAuthors() && name.equals("author")) {
            // try the author parsers.
            try {
                Object o = ParseMethods.parseAuthorsAsBibtex(value);
                if (o instanceof String) {
                    o = ParseMethods.parseAuthorsAsPubmed(value);
                    if (o instanceof String) {
                        System.out.println("Unsuccessful parsing author String: \n" +
                               "\t" + value + "\n" +
                               o);
                        setRealValue(value);
                    } else {
                        setValue((String[][])o);
                    }
                } else {
                    setValue((String[][])o);
                }
            } catch (java.io.IOException e) {
                setRealValue(value);
            }
        } else {
            setRealValue(value);
        }
    }
    private String toAuthorString(String[][] names) {
        String v = "";
        for (int i = 0; i < names.length; i++) {
            v += (v.length()==0?"":" and ") + names[i][1] + (names[i][0].length()==0? "" :", "+ names[i][0]);
        }
        return v;
    }

    private void setValue(String[][] names) {
        setRealValue(toAuthorString(names));
    }
    private void setRealValue(String value) {
        // value keeps single spaces, while noWhiteValue drops all whitespace, dots, commas and
        // dashes. Taking it from the untrimmed value gives the same result.
        this.value = trim(value);
        noWhiteValue = noWhitespace(value);
    }
    public String getValue() { return value; }
    /** Equivalence through SingleField names (i.e. type see field.getName).
     */
    public boolean equals(Object o) {
        if (o == null) return false;
        if (!(o instanceof SingleField)) return false;

        SingleField f = (SingleField)o;
        // Two fields with null names are equal, which matches hashCode returning 0 for a null
        // name.
        if (name == null) return name == f.name;
        else return name.equals(f.name);
    }
    public int hashCode() {
        if (name == null) return 0;
        return name.hashCode();
    }
    /** Equal names and equal values. */
    public boolean reallyEqual(SingleField o) {
        if (!equals(o)) return false;

        // Two null values also count as equal.
        return (o.value == this.value) || (value != null && value.equals(o.value));
    }
    /** Equal names and values equal apart from whitespace, dots, commas and dashes.
     */
    public boolean nearlyEqual(SingleField o) {
        if (!equals(o)) return false;

        return noWhiteValue.equals(o.noWhiteValue);
    }
    /** removes all whitespace characters as well as dots, commas and dashes.
     */
    public static String noWhitespace(String s) {
        if (s == null) return "";
        StringBuffer t = new StringBuffer(s);
        char c;
        // Walking from the end means each deletion only shifts characters that were already
        // checked. For example, "A. B-C, d" becomes "ABCd".
        for (int i = t.length()-1; i>=0; --i) {
            if ((c=t.charAt(i)) == '\n' || c == ' ' || c == '\r' || c == '\t' || c == '.' || c == ',' || c == '-') {
                t.deleteCharAt(i);
            }
        }
        return t.toString();
    }
    /** removes all multiple adjacent whitespace characters.
     */
    public static String trim(String s) {
        if (s == null) return "";
        StringBuffer t = new StringBuffer(s.trim());
        char c;
        // After the outer trim, the rightmost whitespace character of each run becomes a space and
        // the rest of the run to its left is deleted; count resets at every other character. For
        // example, "a \t\n b" becomes "a b". Index 0 is never visited, since after trim it cannot
        // be whitespace.
        for (int i = t.length()-1, count = 0; i>0; --i) {
            if ((c=t.charAt(i)) == '\n' || c == '\r' || c == '\t' || c == ' ') {
                if (count > 0) {
                    t.deleteCharAt(i);
                } else {
                    t.setCharAt(i, ' ');
                    ++count;
                }
            } else {
                count = 0;
            }
        }
        return t.toString();
    }

    public String toString() { return name + " = " + value; }
}
