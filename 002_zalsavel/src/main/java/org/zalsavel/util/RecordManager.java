package org.zalsavel.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * The RecordManager is capable of reading and writing records of an object.
 * You create it with the class of the object.
 * Records can also be written and read together with a key value,
 * stored in a line "SpecialRecordID = key" in front of each record.
 * RecordManager will write into the file by writing for every field in the
 * object a line i.e. Name = Testobject.
 * Remarks are lines in the file beginning with '#'.
 */
public class RecordManager {
    
    private static final int NO_NUMBER = -1;
    
    private static final Object[] NO_PARAMS = new Object[0];
    /**
     * One shared argument slot for every one-parameter reflective call in this class (valueOf
     * here, setters in ReadRecord). It is filled just before each invoke, so nothing may run
     * between the fill and the invoke.
     */
    private static final Object[] paramValues = new Object[ 1 ];
    private static final Class[] STRING_PARAM_TYPE = {
        String.class };
    
    /**
     * List of classes which are easily converted from string and back.
     */
    private static final HashSet usefulClasses = new HashSet();
    
    private int recurse = 0;
    
    /**
     * class object
     */
    private Class cls;
    
    /** upper-case names mapped to public fields and set methods */
    private Map setFields;
    /** upper-case names mapped to public fields and get methods */
    private Map getFields;
    
    /** Map of field names and objects holding default values. */
    private Map defaults;
    
    /** List of all fields and methods to be written, subset
     * of getFields.
     * Stored as string !*/
    private List fieldsToWrite = new LinkedList();
    /** List of Field and Method objects to write. */
    private List realFieldsToWrite = new LinkedList();
    
    /** comparator used to sort collections */
    private Comparator comparator = null;
    
    /** User-supplied remarks.
     */
    private String remark = "";
    
    /** sort boolean */
    private boolean sort = false;
    
    /** should we number the records? */
    private boolean number = false;
    
    /** don't write fields that have their default value to file */
    private boolean dontwritedefaults = false;
    
    static {
        usefulClasses.add(Integer.class );
        usefulClasses.add( Boolean.class );
        usefulClasses.add(Float.class );
        usefulClasses.add(Double.class );
        usefulClasses.add(Short.class);
        usefulClasses.add(Long.class );
        usefulClasses.add(Byte.class );
        usefulClasses.add(Character.class);
        usefulClasses.add(String.class );
    }
    
    /**
     * Snoops for setter and getter methods as well as for public fields.
     * Setter method names start with set, getter methods either with get or is.
     * Setter methods must have exactly one parameter.
     * Fields with final, transient or static modifiers are skipped.
     */
    public RecordManager( Class cls) {
        // Depth 0 keeps only the types testType accepts, so no nested records are written or read.
        this( cls, 0 );
    }
    
    /** makes recursive snooping possible */
    public RecordManager( Class cls, int recurse ) {
        this.cls = cls;
        this.recurse = recurse;
        
        // If the class has a field 'recordrecursiondepth',
        // we will use this to determine the recursion depth.
        // If this isn't set, we take the default defined by the user.
        try {
            Field f = cls.getDeclaredField( "recordrecursiondepth" );
            f.setAccessible( true );
            // getInt(null) only works for a static int field. When the field exists, its value
            // replaces the depth passed in, including for nested managers built with recurse-1.
            this.recurse = f.getInt( null );
            Logger.global.fine( "Set recursion depth to " + this.recurse + " because of field in class." );
        } catch( NoSuchFieldException e ) {
        } catch( SecurityException e ) {
            // ignored
        } catch( IllegalAccessException e ) {
            // this exception really shouldn't happen since field is set to be accessible
        }
        
        // find all the fields of the given class
        Field[] nf = cls.getFields();
        Map myNewFields = new HashMap( nf.length );
        defaults = new HashMap( nf.length );
        if( nf.length != 0 ) {
            // When recurse is above zero, no type is filtered out, so object and array members are
            // kept and written as nested records.
            for( int i = 0; i < nf.length; i++ ) {
                
                // skip field if its type is not readable/writable
                if( this.recurse == 0 && testType( nf[i].getType() ) == null ) continue;
                
                String name = nf[i].getName();
                int modifiers = nf[i].getModifiers();
                // DEFAULT_ fields are taken before the modifier test, so static final constants
                // qualify. substring(8) strips the 8-character prefix: DEFAULT_COUNT is keyed as
                // "COUNT".
                if( name.indexOf( "DEFAULT_" ) == 0 ) {
                    defaults.put( name.substring(8).toUpperCase(), nf[i] );
                } else if( testMods( modifiers ) ) {
                    String mnname = name.toUpperCase();
                    myNewFields.put( mnname, nf[ i ] );
                }
            }
        }
        
        // Now all public fields are in.
        // Let's find the get and set methods.
        Method[] meth = cls.getMethods();
        Map newMethodsGet = new HashMap( meth.length );
        Map newMethodsSet = new HashMap( meth.length );
        
        if( meth.length != 0 ) {
            for( int i = 0; i < meth.length; i++ ) {
                String name = meth[i].getName();
                int modifiers = meth[i].getModifiers();
                if( name.indexOf( "get" ) == 0 ) {
                    if( testMods( modifiers ) ||
                        !meth[i].getReturnType().equals( Void.class) ) {
                        // skip method if its return type is not readable/writable
                        if( this.recurse == 0 && testType( meth[i].getReturnType() ) == null ) continue;
                        // are there already fields with the same name?
                        String name2 = name.substring( 3 );
                        if( myNewFields.containsKey( name2 ) ) continue;
                        
                        String mnname = name.substring( 3 ).toUpperCase();
                        newMethodsGet.put( mnname, meth[i] );
                    }
                } else if( name.indexOf( "is" ) == 0 ) {
                    if( testMods( modifiers ) ||
                        !meth[i].getReturnType().equals( Void.class) ) {
                        if( meth[i].getReturnType().equals( Boolean.TYPE ) ||
                            meth[i].getReturnType().equals( Boolean.class ) ) {
                            // are there already fields with the same name?
                            String name2 = name.substring( 2 );
                            if( myNewFields.containsKey( name2 ) ) continue;
                            
                            String mnname = name.substring( 2 ).toUpperCase();
                            newMethodsGet.put( mnname, meth[i] );
                        }
                    }
                } else if( name.indexOf( "set" ) == 0 ) {
                    // Only one parameter
                    if( meth[i].getParameterTypes().length != 1 ) continue;
                    
                    // skip method if its parameter type is not readable/writable
                    if( this.recurse == 0 && testType( meth[i].getParameterTypes()[0] ) == null ) continue;
                    
                    // are there already fields with the same name?
                    String name2 = name.substring( 3 );
                    if( myNewFields.containsKey( name2 ) ) continue;
                    
                    String mnname = name.substring( 3 ).toUpperCase();
                    newMethodsSet.put( mnname, meth[i] );
                }
            }
            
        }
        
        // now we got to make a pairs.
        // a correct method has both get and set method.
        Iterator i = newMethodsGet.entrySet().iterator();
        while( i.hasNext() ) {
            String name = (String)((Map.Entry)i.next()).getKey();
            // Only get methods lacking a setter are dropped. Example: getClass has no setClass, so
            // "CLASS" never reaches the write list when recurse is above zero.
            if( !newMethodsSet.containsKey( name ) ) i.remove();
        }
        
        Logger.global.finest( "Found " + myNewFields.size() + " fields:\n" + myNewFields + "\n" );
        Logger.global.finest( "Found " + newMethodsGet.size() + " get methods:\n" + newMethodsGet + "\n" );
        Logger.global.finest( "Found " + newMethodsSet.size() + " set methods:\n" + newMethodsSet + "\n" );
        
        // Fields are put in after the get methods, so a public field replaces a get method with
        // the same upper-case name when writing. This must run before the next putAll, or
        // getFields would also take the set methods.
        newMethodsGet.putAll( myNewFields );
        Logger.global.finest( "after adding fields: " + newMethodsGet.size() +
            " get methods:\n" + newMethodsGet + "\n" );
        
        // The opposite order applies to setFields: a set method replaces a public field of the
        // same upper-case name when reading. Set methods without a matching get stay in and can
        // still be read.
        myNewFields.putAll( newMethodsSet );
        Logger.global.finest( "after adding fields: " + myNewFields.size() +
            " set methods:\n" + myNewFields + "\n" );
        
        this.getFields = newMethodsGet;
        this.setFields = myNewFields;
        
        // constructor : default fields to write is everything
        Iterator it = getFields.entrySet().iterator();
        while( it.hasNext() ) {
            Object key = ((Map.Entry)it.next()).getKey();
            // Order follows HashMap iteration, not declaration order. Use setFirstField to fix
            // which line comes first.
            fieldsToWrite.add( key );
        }
    }
    
    /** Removes a field from the list of fields to write.
     */
    public void removeFieldToWrite( String name ) {
        name = name.toUpperCase();
        fieldsToWrite.remove( name );
    }
    
    /** Adds a field to the list of fields to write.
     * Returns false if the class has no such field.
     */
    public boolean addFieldToWrite( String name ) {
        name = name.toUpperCase();
        if( getFields.containsKey( name ) ) {
            // A name already in the list is added again and is then written twice.
            fieldsToWrite.add( name );
            return true;
        }
        return false;
    }
    
    public boolean setFirstField( String name ) {
        return setFirstField(name, true);
    }
    
    /** Places the field at the front of the list of fields to write.
     * If clearall is set, all other fields are removed from the list.
     * Usually this would be the name field of a record.
     */
    public boolean setFirstField( String name, boolean clearall ) {
        name = name.toUpperCase();
        if( getFields.containsKey( name ) ) {
            if (clearall) {
                // With clearall, only this one field remains to be written.
                fieldsToWrite.clear();
            } else {
                fieldsToWrite.remove( name );
            }
            fieldsToWrite.add( 0, name );
            return true;
        }
        return false;
    }
    
    /** defines a comparator for the collection of objects */
    public void setComparator( Comparator comparator ) {
        this.comparator = comparator;
        // Passing null leaves the sort mode unchanged.
        if( this.comparator != null ) this.sort = true;
    }
    
    /** sets the remark that starts every file.
     */
    public void setRemark( String rem ) {
        if( rem == null || rem.length() == 0 ) {
            remark = "";
            return;
        }
        
        remark = "# ";
        
        // split into lines, every line gets a leading '#'
        int index = rem.indexOf( '\n' );
        while( index != -1 ) {
            // Every newline is followed by "# ". Example: "a\nb" becomes "# a\n# b".
            remark = remark + rem.substring( 0, index + 1 ) + "# ";
            rem = rem.substring( index + 1 );
            index = rem.indexOf( '\n' );
        }
        remark = remark + rem;
    }
    
    /** sets the sort mode.
     * If true, objects are sorted before writing.
     * Sorting is done using default comparator or defined one.
     */
    public void setSort( boolean sort ) {
        this.sort = sort;
    }
    
    /** sets the numbering mode.
     * If true, objects are numbered.
     */
    public void setNumber( boolean number ) {
        this.number = number;
    }
    
    /** sets the don't write defaults mode.
     * If true, fields with their default value will not be written.
     */
    public void setDontWriteDefaults( boolean dontwrite ) {
        this.dontwritedefaults = dontwrite;
    }
    
    /** get the classname of the objects */
    public String getClassName() {
        return cls.getName();
    }
    
    /** writes collection of Objects to file */
    public void writeFile( String filename, Collection col ) throws IOException {
        try( FileWriter writer = new FileWriter( filename ) ) {
            int i = write( writer, col );
            if( i != 0 ) {
                Logger.global.info( "Wrote " + i + " records to file " + filename );
            }
        }
    }
    
    /** writes map of IDs and Objects to file with ID field */
    public void writeFileWithIDs( String filename, Map col ) throws IOException {
        try( FileWriter writer = new FileWriter( filename ) ) {
            int i = writeWithIDs( writer, col );
            if( i != 0 ) {
                Logger.global.info( "Wrote " + i + " records to file " + filename );
            }
        }
    }
    
    /** converts records written in filenamein to records with ID field and
     * written to file filenameout.
     * The ID field is specified by the string idField which must be unique for
     * the records.
     */
    public void convertToIDs( String filenamein, String filenameout, String idField )
        throws IOException, InvocationTargetException, IllegalAccessException, ClassNotFoundException {
        
        idField = idField.toUpperCase();
        
        if( !getFields.containsKey( idField ) ) {
            throw new RuntimeException( "ID field not availabe in the specified class." );
        }
        
        Collection c = readFile( filenamein );
        Map assoccollection = new HashMap( c.size() );
        Iterator it = c.iterator();
        
        Member mem = (Member)getFields.get( idField );
        Object id = null;
        
        if( mem instanceof Field ) {
            while( it.hasNext() ) {
                Object obj = it.next();
                id = ((Field)mem).get( obj );
                // A later record with the same id replaces the earlier one, so the output can hold
                // fewer records than the input.
                assoccollection.put( id, obj );
            }
        } else if( mem instanceof Method ) {
            while( it.hasNext() ) {
                Object obj = it.next();
                id = ((Method)mem).invoke( obj, NO_PARAMS );
                assoccollection.put( id, obj );
            }
        }
        
        writeFileWithIDs( filenameout, assoccollection );
    }
    
    
    /** converts the names in fieldsToWrite to
     * a list of java.lang.reflect.Field objects
     * and java.lang.reflect.Method objects for the get-methods.
     */
    private void prepareFields( ) {
        realFieldsToWrite = new LinkedList( );
        Iterator it = fieldsToWrite.iterator();
        while( it.hasNext() ) {
            Object o = getFields.get( it.next() );
            realFieldsToWrite.add( o );
        }
    }
    
    /**
     * Writes the objects of the collection as records to the writer.
     * Returns the number of records written.
     */
    public int write( Writer writer, Collection c ) throws IOException {
        // An empty collection writes nothing, not even the remark.
        if( c.size() == 0 ) return 0;
        
        // copy collection to a list
        List l = new LinkedList( c );
        Object o1 = l.iterator().next();
        // Only the first element is checked, and by class name. Later elements are not checked.
        if( !o1.getClass().getName().equals( cls.getName() ) ) {
            throw new RuntimeException(
                "Collection contains objects of wrong class (" +
                o1.getClass().getName() + "." );
        }
        
        // Do we need to sort first?
        if( sort && comparator != null ) {
            Collections.sort( l, comparator );
        } else if( sort && comparator == null && o1 instanceof Comparable ) {
            Collections.sort( l );
        }
        
        if( remark.length() != 0 ) writer.write( remark + '\n' );
        
        // convert fields/methods to be written
        WriteRecord wrec = new WriteRecord();
        prepareFields( );
        wrec.setFieldsAndMethods( realFieldsToWrite );
        if( dontwritedefaults ) wrec.setDefaultValueMap( defaults );
        
        // write all records
        int index = NO_NUMBER;
        int record = 0;
        Iterator it = l.iterator();
        while( it.hasNext() ) {
            if( number == true ) index++;
            Object ob = it.next();
            wrec.setObject( ob );
            wrec.write( writer, index );
            record++;
        }
        return record;
    }
    
    /**
     * Writes the objects of the map as records to the writer,
     * each preceded by a line "SpecialRecordID = key".
     * Returns the number of records written.
     */
    public int writeWithIDs( Writer writer, Map map ) throws IOException {
        if( map.size() == 0 ) return 0;
        
        if( remark.length() != 0 ) writer.write( remark + '\n' );
        
        // Do we need to sort the keys first? (the comparator is for the records)
        if( sort ) {
            // Sorts the keys by natural order; the record comparator is not used. Keys must be
            // mutually Comparable.
            Map newmap = new TreeMap( );
            newmap.putAll( map );
            map = newmap;
        }
        
        // convert fields/methods to be written
        WriteRecord wrec = new WriteRecord();
        prepareFields( );
        wrec.setFieldsAndMethods( realFieldsToWrite );
        if( dontwritedefaults ) wrec.setDefaultValueMap( defaults );
        
        // write all records
        int index = NO_NUMBER;
        int record = 0;
        Set s = map.entrySet();
        Iterator it = s.iterator();
        while( it.hasNext() ) {
            Map.Entry me = (Map.Entry)it.next();
            writer.write( "SpecialRecordID = " + me.getKey() + "\n" );
            Object ob = me.getValue();
            wrec.setObject( ob );
            wrec.write( writer, index );
            record++;
        }
        return record;
    }
    
    /**
     * Writes one object as a record to the writer.
     */
    public void write( Writer writer, Object o ) throws IOException {
        // Requires the exact class, so a subclass instance is rejected here.
        if( !o.getClass().equals( cls )) {
            throw new RuntimeException( "object is of wrong class (" +
                o.getClass().getName() + ")." );
        }
        
        WriteRecord wrec = new WriteRecord();
        prepareFields( );
        wrec.setFieldsAndMethods( realFieldsToWrite );
        if( dontwritedefaults ) wrec.setDefaultValueMap( defaults );
        wrec.setObject( o );
        wrec.write( writer, NO_NUMBER );
    }
    
    /**
     * Reads one record from the reader into a new instance
     * of the class. Returns null if the record could not be read.
     */
    public Object read( BufferedReader reader ) {
        ReadRecord rrec = new ReadRecord();
        try {
            rrec.setFieldsAndMethods( setFields );
            // Needs an accessible no-argument constructor. Both instantiation failures end with
            // null being returned.
            rrec.setObject( cls.newInstance() );
            rrec.read( reader );
        } catch( InstantiationException e ) {
            Logger.global.warning( "Can't instantiate " + cls.getName() );
        } catch( IllegalAccessException e ) {
            Logger.global.warning( "Can't instantiate " + cls.getName() );
            return null;
        }
        return rrec.getObject();
    }
    
    /** read records from file into collection */
    public Collection readFile( String filename ) throws ClassNotFoundException, IOException {
        Collection collection = new LinkedList();
        int i = 0;
        try {
            FileReader file = new FileReader( filename );
            BufferedReader reader = new BufferedReader( file );
            ReadRecord rrec = new ReadRecord();
            rrec.setFieldsAndMethods( setFields );
            // Each pass reads one record up to its blank line. Objects set to null by a failed
            // read are skipped.
            while( reader.ready() ) {
                rrec.setObject( cls.newInstance() );
                rrec.read( reader );
                if( rrec.getObject() != null ) {
                    i++;
                    collection.add ( rrec.getObject() );
                }
            }
            reader.close();
        } catch( InstantiationException e ) {
            throw new ClassNotFoundException( "Can't instantiate " + cls.getName() );
        } catch( IllegalAccessException e ) {
            throw new ClassNotFoundException( "Can't instantiate " + cls.getName() );
        }
        Logger.global.info( "Read " + i + " records from file " + filename );
        return collection;
    }
    
    /** read records with ID field from file into Map */
    public Map readFileWithIDs( String filename ) throws ClassNotFoundException, IOException {
        Map map = new HashMap();
        int i = 0;
        try {
            FileReader file = new FileReader( filename );
            BufferedReader reader = new BufferedReader( file );
            ReadRecord rrec = new ReadRecord();
            rrec.setFieldsAndMethods( setFields );
            while( reader.ready() ) {
                // A new instance is made on every pass, including passes that only skip a blank or
                // remark line.
                rrec.setObject( cls.newInstance() );
                String line = reader.readLine();
                if( line == null || line.length() == 0 || line.charAt( 0 ) == '#' ) {
                    continue;
                }
                
                // The marker may appear anywhere in the line, in any case. A line without it
                // before a record aborts the whole read.
                if( line.toUpperCase().indexOf( "SPECIALRECORDID = " ) == -1 ) {
                    throw new IOException( "No ID found while reading " + filename );
                }
                
                // "SpecialRecordID =" is 17 characters, so what remains is the key with a leading
                // space, which trim removes. Example: "SpecialRecordID = 42" gives "42". Keys
                // always come back as Strings, even when Integer keys were written.
                String key = line.substring( 17 ).trim();
                
                rrec.read( reader );
                if( rrec.getObject() != null ) {
                    i++;
                    map.put ( key, rrec.getObject() );
                }
            }
            reader.close();
        } catch( InstantiationException e ) {
            throw new ClassNotFoundException( "Can't instantiate " + cls.getName() );
        } catch( IllegalAccessException e ) {
            throw new ClassNotFoundException( "Can't instantiate " + cls.getName() );
        }
        Logger.global.info( "Read " + i + " records from file " + filename );
        return map;
    }
    
    
    public String toString() {
        return "RecordManager for " + cls.getName();
    }
    
    
    
    /** TRUE if 'modifiers' aren't transient, final or static */
    public static boolean testMods( int modifiers ) {
        if( Modifier.isFinal( modifiers ) ) return false;
        if( Modifier.isTransient( modifiers ) ) return false;
        if( Modifier.isStatic( modifiers ) ) return false;
        return true;
    }
    
    
    /** Checks for readable format. Returns input when a readable format, 
     * and a replacement type when neccessary.
     */
    public static Class testType( Class object_class ) {
        // Arrays are accepted when their component type is readable, and are returned unchanged.
        // Example: int[] gives int[], int gives Integer.class, and any other object type gives
        // null.
        if( object_class.isArray() && testType( object_class.getComponentType() ) != null ) return object_class;
        if( usefulClasses.contains( object_class ) ) return object_class;
        if( !object_class.isPrimitive() ) return null;
        if( object_class.equals( Integer.TYPE ) ) return Integer.class;
        if( object_class.equals( Boolean.TYPE ) ) return Boolean.class;
        if( object_class.equals( Float.TYPE ) ) return Float.class;
        if( object_class.equals( Double.TYPE ) ) return Double.class;
        if( object_class.equals( Short.TYPE ) ) return Short.class;
        if( object_class.equals( Long.TYPE ) ) return Long.class;
        if( object_class.equals( Byte.TYPE ) ) return Byte.class;
        if( object_class.equals( Character.TYPE ) ) return Character.class;
        
        return null;
    }
    
    /**
     * Returns a compound object from the string
     * given by str.
     */
    public static Object compoundFromString( Class cls, String str ) {
        // This is also true for Object targets, which then receive the raw string.
        if( cls.isAssignableFrom( String.class) ) {
            return str;
        } else if( cls.isAssignableFrom( Character.class) ) {
            if( str.length() == 0 ) {
                // An empty string becomes a space, never an empty character.
                return new Character( ' ' );
            }
            return new Character( str.charAt( 0 ) );
        } else if( cls.isArray() ) {
            // recurseArray is put through to allow array of arrays
            return recurseArray( cls, str );
        }
        
        try {
            // Uses the wrapper's valueOf(String), e.g. Integer.valueOf("12"). A parse failure is
            // printed and yields null, which readers skip.
            Method method = cls.getMethod( "valueOf", STRING_PARAM_TYPE );
            paramValues[ 0 ] = str;
            return method.invoke( null, paramValues );
        } catch( Exception e ) {
            System.err.println( "\ncompoundFromString reports: " );
            e.printStackTrace();
            System.err.println( "\nclass = " + cls.getName() + ", string = " + str );
            return null;
        }
    }
    
    public static Object stringToArray( Class cls, String str ) {
        str = str.trim();
        
        // An empty string or "{}" gives a zero-length array.
        if( str.length() == 0 ) return Array.newInstance( cls, 0 );
        
        if( str.charAt( 0 ) == '{' ) str = str.substring( 1 );
        if( str.charAt( str.length() - 1) == '}' ) str = str.substring( 0, str.length()-1 );
        
        // nothing left between the braces: empty array
        if( str.trim().length() == 0 ) return Array.newInstance( cls, 0 );
        
        // for each comma in the string, we add an element in the array
        int ic = -1;
        int count = 0;
        while( true ) {
            ic = str.indexOf( ',', ic+1 );
            if( ic == -1 ) break;
            count++;
        }
        // The element count is the comma count plus one. Example: "{1, 2, 3}" has 2 commas and
        // gives length 3.
        Object answer = Array.newInstance( cls, count+1 );
        
        // Maps a primitive component to its wrapper so valueOf exists. Array.set then unboxes into
        // the primitive array.
        Class c =  testType( cls );
        ic = 0;
        while( true ) {
            int index = str.indexOf( ',' );
            if( index == -1 ) {
                Array.set( answer, ic, compoundFromString( c, str.trim() ));
                break;
            } else {
                Array.set( answer, ic, compoundFromString( c, str.substring( 0, index ).trim() ));
                str = str.substring( index+1 );
            }
            ic++;
        }
        return answer;
    }
    
    public static Object recurseArray( Class cls, String str ) {
        str = str.trim();
        // cut off the surrounding braces
        str = str.substring( 1, str.length() - 1 ).trim();
        if( str.indexOf( '{' ) == -1 ) {
            // With no inner braces this is the innermost level. Example: for int[][], "{1,2}"
            // reaches here with component int.
            return stringToArray( cls.getComponentType(), str );
        }
        
        // find the elements separated at root level
        List l = new LinkedList();
        
        int i = 0;
        int open = 0, close = 0;
        int start = -1;
        // walk through the string character per character
        do {
            // opening brace always means there is a sub-array
            if( str.charAt( i ) == '{' ) {
                // save the position for later use
                if( start == -1 ) start = i;
                open++;
            }
            
            if( str.charAt( i ) == '}' ) {
                close++;
            }
            
            // found balanced set of braces
            if( open == close && open != 0 ) {
                String sub_str = str.substring( start, i + 1 );
                l.add( recurseArray( cls.getComponentType(), sub_str ) );
                // reset all
                open = 0;
                close = 0;
                start = -1;
            }
            
            i++;
        } while( i < str.length() );
        
        // allocate enough space
        Object array = Array.newInstance( cls.getComponentType(), l.size() );
        i = 0;
        Iterator it = l.iterator();
        while( it.hasNext() ) {
            Object obj = it.next();
            Array.set( array,  i, obj );
            i++;
        }
        
        return array;
    }
    
    public static List stringToList( String str ) {
        // Null gives an empty list. Elements are always trimmed Strings, with no conversion.
        if( str == null ) return new ArrayList();
        str = str.trim();
        // remove the surrounding braces that aren't needed
        if( str.charAt( 0 ) == '{' ) str = str.substring( 1 );
        if( str.charAt( str.length() - 1) == '}' )
            str = str.substring( 0, str.length()-1 );
        ArrayList l = new ArrayList();
        
        while( true ) {
            int index = str.indexOf( ',' );
            if( index == -1 ) {
                l.add( str.trim() );
                break;
            } else {
                l.add( str.substring( 0, index ).trim() );
                str = str.substring( index+1 );
            }
        }
        
        return l;
    }
    
    /**
     * writes one record.
     */
    private class WriteRecord {
        /** object to write */
        protected Object obj;
        protected List fields;
        protected Map defaults = null;
        
        public WriteRecord( ) {
            // do nothing
        }
        
        public void setFieldsAndMethods( List fields ) {
            this.fields = fields;
        }
        
        public void setDefaultValueMap( Map defaults ) {
            this.defaults = defaults;
        }
        
        
        public void setObject( Object obj ) {
            this.obj = obj;
        }
        
        /**
         * Writes the object as one record.
         * Unless index is NO_NUMBER, it is written first as a remark.
         */
        public void write( Writer writer, int index ) throws IOException {
            try {
                
                // if index is set it must be written first
                if( index != NO_NUMBER ) {
                    // Written as a remark line, so readers skip it.
                    writer.write( "# Record No. " + index + "\n" );
                }
                Object avalue = null;
                Object o;
                
                Iterator it = fields.iterator();
                while( it.hasNext() ) {
                    o = it.next();
                    Logger.global.finest( "About to write " + ((Member)o).getName() );
                    if( o instanceof Field ) {
                        Field afield = (Field) o;
                        avalue = afield.get( obj );
                        // Null values produce no line, so on reading the member keeps its
                        // constructor value.
                        if( avalue == null) continue;
                        
                        Class valueClass = avalue.getClass();
                        // A nested object is written as "Name = className" followed by its own
                        // record, including that record's closing blank line. Arrays are written
                        // as "Name = componentClass length" followed by one record per element.
                        if( recurse > 0 && testType( valueClass ) == null ) {
                            // recurse down into array...if it is one
                            if( checkDefaultWrite( afield.getName(), avalue ) ) {
                                if( valueClass.isArray() ) {
                                    Logger.global.fine( "**** OBJECT ARRAY **" );
                                    writer.write( afield.getName() + " = " +
                                        valueClass.getComponentType().getName() + " " +
                                        Array.getLength( avalue ) + "\n" );
                                    RecordManager rm = new RecordManager( valueClass.getComponentType(), recurse -1 );
                                    for( int j = 0; j < Array.getLength( avalue ); j++ ) {
                                        if( Array.get( avalue, j ) == null ) writer.write( "\n" ); // an empty record keeps the count
                                        else rm.write( writer, Array.get( avalue, j ) );
                                    }
                                } else {
                                    Logger.global.fine( "**** OBJECT *******" );
                                    writer.write( afield.getName() + " = " + valueClass.getName() + "\n" );
                                    new RecordManager( valueClass, recurse -1 ).write( writer, avalue );
                                }
                            }
                        } else {
                            if( checkDefaultWrite( afield.getName(), avalue ) ) {
                                writer.write( afield.getName() + " = "
                                    + StringUtils.output( avalue ) + "\n" );
                            }
                        }
                        
                    } else if( o instanceof Method) {
                        Method ame = (Method) o;
                        avalue = ame.invoke( obj, NO_PARAMS );
                        if( avalue == null ) continue;
                        
                        // remove the get or is or set from the name
                        String usename = null;
                        // The written name keeps the method's case ("getName" gives "Name").
                        // Readers upper-case it, so it matches either way.
                        if( ame.getName().indexOf( "is") == 0 ) {
                            usename = ame.getName().substring( 2 );
                        } else {
                            usename = ame.getName().substring( 3 );
                        }
                        
                        Class valueClass = avalue.getClass();
                        if( recurse > 0 && testType( valueClass ) == null ) {
                            if( checkDefaultWrite( usename, avalue ) ) {
                                // recurse down into arrays...if it is one
                                if( valueClass.isArray() ) {
                                    Logger.global.fine( "**** OBJECT ARRAY **" );
                                    writer.write( usename + " = " +
                                        valueClass.getComponentType().getName() + " " +
                                        Array.getLength( avalue ) + "\n" );
                                    RecordManager rm = new RecordManager( valueClass.getComponentType(), recurse -1 );
                                    for( int j = 0; j < Array.getLength( avalue ); j++ ) {
                                        if( Array.get( avalue, j ) == null ) writer.write( "\n" ); // an empty record keeps the count
                                        else rm.write( writer, Array.get( avalue, j ) );
                                    }
                                } else {
                                    Logger.global.fine( "**** OBJECT *******" );
                                    writer.write( usename + " = " +  valueClass.getName() + "\n" );
                                    new RecordManager( valueClass, recurse -1 ).write( writer, avalue );
                                }
                            }
                        } else {
                            if( checkDefaultWrite( usename, avalue ) ) {
                                writer.write( usename + " = "
                                    + StringUtils.output( avalue ) + "\n" );
                            }
                        }
                    }
                }
                // This blank line terminates the record for ReadRecord.read.
                writer.write( "\n" );
                writer.flush();
            } catch( IllegalAccessException e ) {
                e.printStackTrace();
            } catch( IOException e ) {
                throw e; // the caller must not take the file as written
            } catch( InvocationTargetException e ) {
                e.printStackTrace();
            }
            
        }
        
        private boolean checkDefaultWrite( String name, Object value ) {
            try {
                if( defaults != null ) {
                    Field field = (Field) defaults.get( name.toUpperCase() );
                    // Compares the boxed value with the default using equals, so the types must
                    // match exactly. Example: a long DEFAULT_COUNT of 0 against an int count of 0
                    // gives Long(0) vs Integer(0), which are unequal, so the line is still
                    // written. For a static default field, obj is ignored.
                    if( field != null && value.equals( field.get( obj ) ) ) {
                        return false;
                    }
                }
                return true;
            } catch( IllegalAccessException e ) {
                // Treats an unreadable default as "no default", so the value is written.
                return true;
            }
            
        }
        
        
        /**
         * prints the field values of the object, for testing.
         */
        public void print() {
            Object o = null;
            
            System.out.println( "\n**** " + obj.getClass().getName() + " ****" );
            Iterator it = fields.iterator();
            try {
                while( it.hasNext() ) {
                    o = it.next();
                    if( o instanceof Field ) {
                        Field afield = (Field) o;
                        System.out.print( "     Field : " + afield.getName() +
                            " (type " + afield.getType().getName() + "): " + afield.get( obj ) );
                    }
                }
            } catch( IllegalAccessException e ) {
                e.printStackTrace();
            }
        }
        
    }
    
    /**
     * reads one record into an object.
     */
    private class ReadRecord {
        /** object to read */
        protected Object obj;
        
        protected Map fields;
        
        public ReadRecord() {
        }
        
        public void setFieldsAndMethods( Map fields ) {
            this.fields = fields;
        }
        
        
        public void setObject( Object obj ) {
            this.obj = obj;
        }
        
        public Object getObject() {
            return this.obj;
        }
        
        /**
         * Reads lines of the form name = value into the object
         * until a line without '=' is found.
         * On error the object is set to null.
         */
        public void read( BufferedReader reader ) {
            try {
                String name, wert;
                name = "";
                while( reader.ready() ) {
                    wert = reader.readLine();
                    
                    // ignore remark lines
                    if( wert == null || (wert.length() > 0 && wert.charAt( 0 ) == '#') ) continue;
                    
                    // record finished
                    if( wert.indexOf( '=' ) == -1 ) break;
                    
                    int index = wert.indexOf( '=' );
                    name = wert.substring( 0, index ).trim();
                    name = name.toUpperCase();
                    wert = wert.substring( index+1 ).trim();
                    
                    Logger.global.finest( "name = " + name + "\n" + "wert = " + wert );
                    
                    // look up the field or set method for this name
                    Object fm = fields.get( name );
                    // Names with no field or setter leave fm null, and the line is ignored.
                    if( fm instanceof Field ) {
                        // field stuff
                        Field f = (Field)fm;
                        
                        Object aobject;
                        Class c = testType( f.getType() );
                        if( recurse > 0 && c == null ) {
                            // recurse down into array...if it is one
                            if( f.getType().isArray() ) {
                                // The header written for arrays is "componentClass length", split
                                // at the first space. Example: "Item 3" reads three nested
                                // records.
                                index = wert.indexOf( ' ' );
                                Class recordClass = loadRecordClass( wert.substring( 0, index ), f.getType().getComponentType() );
                                int leno = Integer.parseInt( wert.substring( index + 1 ) );
                                Logger.global.finest( "About to read " + leno + " elements of type " + recordClass.getName() );
                                RecordManager rm = new RecordManager( recordClass, recurse-1 );
                                aobject = Array.newInstance( recordClass, leno );
                                for( int j =0; j < leno; j++ ) {
                                    // A blank line written for a null element makes read return a
                                    // fresh default instance, not null.
                                    Object o = rm.read( reader );
                                    Array.set( aobject, j, o );
                                }
                            } else {
                                Class recordClass = loadRecordClass( wert, f.getType() );
                                aobject = ( new RecordManager( recordClass, recurse-1 ) ).read( reader );
                            }
                        } else {
                            aobject = compoundFromString( c, wert );
                        }
                        
                        // A value that could not be converted leaves the member at its constructor
                        // value.
                        if( aobject == null ) continue;
                        f.set( obj, aobject );
                        Logger.global.finest( "Read field value: " + aobject + "\n Object is now " + obj );
                    } else if( fm instanceof Method) {
                        // method stuff
                        Method m = (Method)fm;
                        
                        Object aobject;
                        Class c = testType( m.getParameterTypes()[0] );
                        if( recurse > 0 && c == null ) {
                            // recurse down into array...if it is one
                            if( m.getParameterTypes()[0].isArray() ) {
                                index = wert.indexOf( ' ' );
                                Class recordClass = loadRecordClass( wert.substring( 0, index ), m.getParameterTypes()[0].getComponentType() );
                                int leno = Integer.parseInt( wert.substring( index + 1 ) );
                                RecordManager rm = new RecordManager( recordClass, recurse -1 );
                                aobject = Array.newInstance( recordClass, leno );
                                for( int j =0; j < leno; j++ ) {
                                    Object o = rm.read( reader );
                                    Array.set( aobject, j, o );
                                }
                            } else {
                                Class recordClass = loadRecordClass( wert, m.getParameterTypes()[0] );
                                aobject = ( new RecordManager( recordClass, recurse -1 ) ).read( reader );
                            }
                        } else {
                            aobject = compoundFromString( c, wert );
                        }
                        
                        if( aobject == null ) continue;
                        paramValues[0] = aobject;
                        m.invoke( obj, paramValues );
                        Logger.global.finest( "Read method value: " + aobject + "\n Object is now " + obj );
                    }
                }
                
            } catch( Exception e ) {
                e.printStackTrace();
                // Any failure discards the whole object. Lines after the failing one stay in the
                // reader and are taken as the start of the next record.
                obj = null;
            }
        }
        
    }
    
    /** loads a class named in a record, without initializing it, and checks that it fits the expected type */
    private static Class loadRecordClass( String className, Class expected ) throws ClassNotFoundException {
        // initialize=false loads the class named in the file without running its static
        // initializers.
        Class c = Class.forName( className, false, RecordManager.class.getClassLoader() );
        // A null expected type is rejected. Only the declared type or its subtypes may be
        // instantiated from a record.
        if( expected == null || !expected.isAssignableFrom( c ) ) {
            throw new ClassNotFoundException( className + " does not match the expected type" );
        }
        return c;
    }
}
