package org.zalsavel.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A generic commandLine argument parser. Arguments that only have
 * optional character indicators may be used like presets.<br>
 * This allows the user to preset some options with a default and then change
 * the defaults on the commandline. Furthermore arguments can be also loaded from
 * a file if available.
 *
 */
public class ArgsParser {
    // value labels for console output
    private static final String[] typeLabels ={"<text>", "<int>", "<double>", "", "<List>", "<File>"};

    /**
	 * Type of a string option.
	 */
	public static final int STRING = 0;

    /**
	 * Type of an integer option.
	 */
	public static final int INTEGER = 1;

    /**
	 * Type of a double option.
	 */
	public static final int DOUBLE = 2;

    /**
	 * Type of a flag option.
	 */
	public static final int BOOLEAN = 3;

    /**
	 * Type of an option holding a list of strings.
	 */
	public static final int COLLECTION = 4;

	/**
	 * File.
	 */
	public static final int FILE = 5;

    //the parse values are stored here, together with type and comments
    protected Map values =new TreeMap(), defaultValues, types =new HashMap(), comments =new HashMap();

    // sorted options
    protected List sorted = new LinkedList();

    // exit the program after printing the help (default)
    protected boolean exit =true;

    // throw an exception, when illegal options are set (default)
    protected boolean make_exception =true;

    /**
     * Set when "-noGui" appears on the command line; parse never resets it.
     */
    protected boolean noGui =false;

    protected String overview;
    /**
     * Holds the maps read from the parameter file, or null when none was loaded.
     */
    protected ArgsParserMaps apm;

    /**
     * Name of the parameter file: "." followed by the name given to setSerializable.
     */
    protected String className =null;
    protected boolean defaultsEnabled;

    protected Collection fields;
    private String optionsComment;

    /**
	 * Creates a parser with the given overview text.
	 */
	public ArgsParser(final String overview)
    {
        this(overview, true, true);
    }

    /**
	 * Creates a parser with the given overview text.
	 */
	public ArgsParser(final String overview, final boolean exit)
    {
        this(overview, exit, true);
    }

    /**
	 * Creates a parser with the given overview text.
	 */
	public ArgsParser(final String overview, final boolean exit, final boolean make_exception)
    {
        this.overview =overview;
        this.exit =exit;
        this.make_exception =make_exception;
        defaultsEnabled = false;
    }

    /**
	 * Returns the integer value of the given option.
	 */
	public int getInteger(final String key)
    {
        // A missing key ends in doError, which always throws. A key holding another type throws
        // ClassCastException at the cast.
        final Integer i =(Integer)values.get(key);
        if (i != null)
            return i.intValue();
        else
            doError(key);
        return 0;
    }

    /**
	 * Adds an integer option.
	 */
	public void addInteger(final int value, final String key, final String comment)
    {
        values.put(key, new Integer(value));
        types.put(key, new Integer(INTEGER));
        addText(key, comment);
    }

    /**
	 * Returns the double value of the given option.
	 */
	public double getDouble(final String key)
    {
        final Double i =(Double)values.get(key);
        if (i != null)
            return i.doubleValue();
        else
            doError(key);
        return 0;
    }

    /**
	 * Adds a double option.
	 */
	public void addDouble(final double value, final String key, final String comment)
    {
        values.put(key, new Double(value));
        types.put(key, new Integer(DOUBLE));
        addText(key, comment);
    }

    /**
	 * Returns the string value of the given option, or the first
	 * entry if the option holds a list.
	 */
	public String getString(final String key)
    {
        // A collection option yields its first entry. For a plain string the cast throws and the
        // catch reads it as a String. A missing key or an empty collection leaves null, so doError
        // throws.
        String i =null;
        try {
            final Collection coll = (Collection)values.get(key);
            final Iterator iter =coll.iterator();
            if (iter.hasNext())
                i = (String)iter.next();
        } catch (final Exception e)
            {i =(String)values.get(key);}
        if (i != null)
            return i;
        else
            doError(key);
        return null;
    }

    /**
	 * Adds a string option.
	 */
	public void addString(final String value, final String key, final String comment)
    {
        values.put(key, value);
        types.put(key, new Integer(STRING));
        addText(key, comment);
    }

    /**
	 * Adds a file option.
	 */
	public void addFile(final String value, final String key, final String comment)
    {
        values.put(key, value);
        types.put(key, new Integer(FILE));
        addText(key, comment);
    }

    /**
	 * Returns the file name of the given option.
	 */
	public String getFile(final String key)
    {
        final String i =(String)values.get(key);
        if (i != null)
            return i;
        else
            doError(key);
        return null;
    }

    /**
	 * Adds an option holding a list of strings.
	 */
	public void addString(final Collection value, final String key, final String comment)
    {
        values.put(key, value);
        types.put(key, new Integer(COLLECTION));
        addText(key, comment);
    }

    /**
	 * Returns the value of the given flag.
	 */
	public boolean getFlag(final String key)
    {
        final Boolean b =(Boolean)values.get(key);
        if (b != null)
            return b.booleanValue();
        else
            doError(key);
        return false;
    }

    /**
	 * Adds a flag which is initially false.
	 */
	public void addFlag(final String key, final String comment)
    {
        values.put(key, new Boolean(false));
        types.put(key, new Integer(BOOLEAN));
        addText(key, comment);
    }

    /**
	 * Adds a flag with the given initial value.
	 */
	public void addFlag(final boolean r, final String key, final String comment)
    {
        values.put(key, new Boolean(r));
        types.put(key, new Integer(BOOLEAN));
        addText(key, comment);
    }

    /**
	 * Parses the command line and stores the option values.
	 * Flags are toggled, other options take the following argument.
	 * @param args Commandline options.
	 * @return the arguments that are not known options.
	 */
	public String[] parse(final String[] args)
    {
        // A null array returns null rather than an empty array.
        if (args == null)
            return null;

        final List nonOptions =new ArrayList();

        for (int i =0; i < args.length; i++) {
            String a =args[i];

            // "-help" is checked before option keys, so printHelp runs in the middle of parsing
            // and may end the program.
            if ( a.equals("-help") )
                printHelp();
            else if ( a.equals("-noGui") )
                noGui =true;
            else if (values.containsKey(a)) {
                final int type =((Integer)types.get(a)).intValue();
                // Flags toggle rather than set, so giving the same flag twice restores its initial
                // value.
                if (type == BOOLEAN)
                    values.put(a, new Boolean(!((Boolean)values.get(a)).booleanValue()));
                else if (i + 1 == args.length)
                    nonOptions.add(a); // its value is missing
                else {
                    // The next argument is taken as the value whatever it looks like, even if it
                    // is another option name.
                    final String v =args[++i];

                    switch (type) {
                        case STRING:
                            values.put(a, v);
                            break;
                        // A non-numeric value for an integer or double option throws
                        // NumberFormatException out of parse.
                        case INTEGER:
                            values.put(a, new Integer(v));
                            break;
                        case DOUBLE:
                            values.put(a, new Double(v));
                            break;
                        case COLLECTION:
                            // the given entry moves to the front of the list
                            final Collection prev =(Collection)values.get(a);
                            final Iterator iter =prev.iterator();
                            final Collection newColl =new LinkedList();
                            // For example, list [a, b, c] with value b becomes [b, a, c]. A value
                            // not in the list is added in front.
                            newColl.add(v);
                            while (iter.hasNext()) {
                                final String str =(String)iter.next();
                                if (!str.equals(v))
                                    newColl.add(str);
                            }
                            values.put(a, newColl);
                            break;
                        case FILE:
                            values.put(a, v);
                            break;
                    }
                }
            }
            else
                nonOptions.add(a);
        }
        final String[] retVal =(String[])nonOptions.toArray(new String[0]);

        // With make_exception set, any unknown argument, or an option lacking its value, aborts
        // with a RuntimeException. Otherwise they are returned in order.
        if (retVal.length > 0 && make_exception)
            throwException(retVal);
        return retVal;
    }

    /**
	 * Throws a RuntimeException listing the unknown arguments.
	 * @param names Names.
	 */
	public void throwException(final String[] names)
    {
        String nonOptions ="";
        for (int i =0; i < names.length; i++)
            nonOptions +=names[i] +" ";
        throw new RuntimeException("Illegal option(s): " +nonOptions);
    }

    /**
	 * Prints all options with their comments and defaults to stderr
	 * and exits afterwards if configured.
	 */
	public void printHelp()
    {
        System.err.println(overview);
        System.err.println();
        System.err.println("Options are:");

        // calculate the maximum length and print to stderr
        int maxLength =0;
        Iterator iter = sorted.iterator();

        while (iter.hasNext()) {
            final String key = (String)iter.next();

            final int type =((Integer)types.get(key)).intValue();
            int length;
            // The widest label fixes the column where comments start. A collection shows its
            // entries, so [a, b] is printed as [a|b].
            if (type != COLLECTION)
                length =(key +" " +typeLabels[type]).length();
            else {
                String values =this.values.get(key).toString();
                values = values.replaceAll(", ", "|");
                length =(key +" " +values).length();
            }
            if (length > maxLength)
                maxLength =length;
        }
        iter =sorted.iterator();
        while (iter.hasNext()) {
            final String key =(String)iter.next();

            //get the values
            final Object value =values.get(key);
            final String comment =(String)comments.get(key);
            final int type =((Integer)types.get(key)).intValue();
            String paintName;
            int length;

            if (type != COLLECTION) {
                paintName = typeLabels[type];
                length =(key +" " +typeLabels[type]).length();
            }
            else {
                paintName = value.toString();
                paintName = paintName.replaceAll(", ", "|");
                length =(key +" " +paintName).length();
            }

            // The default shown is the value at the time of the call, so options parsed before
            // "-help" appear as defaults.
            String defValue =null;

            if (type == COLLECTION) {
                defValue ="[Default " +((Collection)value).iterator().next() +"]";
            }
            else
                defValue =("[Default " +value +"]");

            // spaces to the comment have to be added
            final String sp =StringUtils.replicate(' ', maxLength - length);

            // print to stderr
            System.err.println("  " +key +" " +paintName +sp +"  - " +comment +" " +defValue);

        }
        if (optionsComment != null) {
          System.err.println();
          System.err.println(optionsComment);
        }
        if (exit)
            System.exit(0);
    }

    /**
	 * Stores the comment of an option and remembers the option order.
	 */
	private void addText(final String key, final String comment)
    {
        comments.put(key, comment);
        // Adding the same key again replaces its value and type, but the key is appended to the
        // help order a second time.
        sorted.add(key);
    }

    /**
	 * Loads saved option values from the file "." + name, keeping the
	 * current values as defaults.
	 * @param name Name.
	 */
	public void setSerializable(final String name)
    {
        // Reset first, so a failed load leaves apm null and no value is overwritten.
        apm =null;
        className =( "." +name);
        FileInputStream file =null;
        try {
            // The snapshot is taken before loading, so setDefaults restores the values from the
            // add calls, not those read from the file.
            defaultValues = new TreeMap(values);
            // The name is relative to the working directory; "app" opens ".app".
            file =new FileInputStream(className);
            final ObjectInputStream in =new ObjectInputStream(file) {
                // Only classes accepted by isParameterClass may be read. Any other class aborts
                // reading with InvalidClassException.
                protected Class resolveClass(final ObjectStreamClass desc) throws IOException, ClassNotFoundException
                {
                    if (!isParameterClass(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "unexpected class in parameter file");
                    return super.resolveClass(desc);
                }
            };

            apm =(ArgsParserMaps)in.readObject();
        } catch (final Exception e) {
            System.out.println("Seems that no parameter file could be found");
        } finally {
            try {
                if (file != null)
                    file.close();
            } catch (final IOException e) {}
        }

        if (null != apm) {
            System.out.println("parameter file has been found");
            final Map valueMap =this.apm.getValueMap(), typeMap =this.apm.getTypeMap();
            final Iterator typesIter =typeMap.keySet().iterator();
            while (typesIter.hasNext()) {
                final String a =(String)typesIter.next();
                // Only keys of the stored type map are copied, each taking its stored value. The
                // types map of this parser is not changed.
                values.put(a, valueMap.get(a));
            }
        }
    }

    /**
	 * Enables restoring the default values.
	 */
	public void setDefaultsEnabled(final boolean defaultsEnabled)
    {
        this.defaultsEnabled = defaultsEnabled;
    }

    /**
	 * Restores the default values if enabled and available.
	 * @return whether the defaults have been restored.
	 */
	protected boolean setDefaults()
    {
        if (defaultsEnabled && null != defaultValues) {
            // The whole map is replaced by a copy, so later parsing does not alter the snapshot.
            values = new TreeMap(defaultValues);
            return true;
        }
        return false;
    }

    /**
	 * Sets a text printed after the options in the help.
	 * @param comment Comment.
	 */
	public void setOptionsComment(final String comment)
    {
        optionsComment = comment;
    }

    /**
     * Accepts ArgsParserMaps, top-level java.util classes, a fixed set of java.lang types, and
     * arrays of these or of primitives.
     */
    private static boolean isParameterClass(final String name)
    {
        String n =name;
        boolean array =false;
        // For example, "[[Ljava.lang.String;" strips to "Ljava.lang.String;" and then to
        // "java.lang.String". "[I" leaves "I", a primitive array.
        while (n.startsWith("[")) {
            n =n.substring(1);
            array =true;
        }
        if (array) {
            if (n.length() == 1)
                return true;
            if (n.startsWith("L") && n.endsWith(";"))
                n =n.substring(1, n.length() - 1);
        }
        if (n.equals(ArgsParserMaps.class.getName()))
            return true;
        // Only direct members of java.util match. java.util.TreeMap and nested names like
        // TreeMap$Entry pass; java.util.concurrent classes do not.
        if (n.startsWith("java.util.") && n.indexOf('.', "java.util.".length()) == -1)
            return true;
        return n.equals("java.lang.Object") || n.equals("java.lang.String")
            || n.equals("java.lang.Number") || n.equals("java.lang.Integer")
            || n.equals("java.lang.Double") || n.equals("java.lang.Boolean")
            || n.equals("java.lang.Long") || n.equals("java.lang.Float")
            || n.equals("java.lang.Short") || n.equals("java.lang.Byte")
            || n.equals("java.lang.Character") || n.equals("java.lang.Enum")
            || n.equals("java.lang.String$CaseInsensitiveComparator");
    }

    /**
     * Always throws, so the trailing returns in the getters are never reached.
     */
    private void doError(final String key) throws RuntimeException
    {
        throw new RuntimeException("Argument " +key +" not existent.");
    }
}
