package org.zalsavel.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import orbital.util.Pair;

/**
 * Provides reading and writing functions for XML files containing Java objects.
 */
public class XMLManager {

	private static final HashMap objectCache = new HashMap();
	/**
	 * Looked up by exact class, so a type declared as List or HashMap does not count.
	 */
	private static final HashSet usefulClasses = new HashSet();
	/**
	 * Counts how many object references are nested.
	 * @see #write
	 */
	private int recursion = 1;

	/**
	 * The classes, and the interfaces whose implementations, a document read by this manager
	 * may name, besides the collections and maps of java.util.
	 * @see #allow
	 */
	private final Set allowedTypes = new HashSet();

	static 
	{
		usefulClasses.add(Integer.class);
		usefulClasses.add(Boolean.class);
		usefulClasses.add(Float.class);
		usefulClasses.add(Double.class);
		usefulClasses.add(Short.class);
		usefulClasses.add(Long.class);
		usefulClasses.add(Byte.class);
		usefulClasses.add(Character.class);
		usefulClasses.add(String.class);
		usefulClasses.add(Collection.class);
		usefulClasses.add(Map.class);
	}

	/**
	 * write the content of the datastructure represented by an object to a file in xml format.  
	 * @param filename The name of the file to write to. Will be overwritten without warning.
	 * @param data The data to write to the file.
	 * @throws IOException on any missing I/O file access.
	 */
	public void writeFile(String filename, Object data) throws IOException {
		// The encoding must match the one declared in the header below.
		Writer fw = new OutputStreamWriter(new FileOutputStream(filename), "UTF-8");

		fw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?> \n");
		fw.write(
			"<java version=\"1.4.1_02\" class=\"java.beans.XMLDecoder\"> \n");

		write(fw, data);
		fw.write("</java>");
		fw.close();
	}

	/**
	 * Write an object to the output stream.
	 * @param fw The stream to write the xml data to.
	 * @param obj The object that should be written to the stream.
	 * @throws IOException on any missing I/O file access.
	 */
	public int write(Writer fw, Object obj) throws IOException {
		if (obj == null) {
			fw.write("<null/>");
			return 1;
		}

		Class type = obj.getClass();

		//automatic depth determination
		//the following code checks for a static field named "recordrecursiondepth" in the object to be written
		//it can be used to control how much of the object's data is written to the xml file
		int addedDepth = 0;
		// A static int named recordrecursiondepth, declared in the object's own class (inherited
		// fields are not found), raises the depth budget for this object and everything below it.
		// For example, recursion starts at 1. A plain root object drops it to 0 in the bean
		// branch, so only readable-type members are written. With recordrecursiondepth = 2 it
		// becomes 3, then 2, so two more levels of object-valued members are written.
		try {
			Field f = type.getDeclaredField("recordrecursiondepth");
			f.setAccessible(true);
			addedDepth = f.getInt(null);
		} catch (NoSuchFieldException nsfe) {
		} catch (SecurityException se) {
		} catch (IllegalAccessException iae) {
		}
		
		//add the newly found recursion depth 
		recursion += addedDepth;

		//objects without a "readable type" like int, double, etc. are skipped
		//once the recursion depth has dropped to 0 or below
		if (testType(type) == null && recursion <= 0){
			// Undoes the added depth before skipping, so siblings see an unchanged budget. A
			// return of 0 means nothing was written.
			recursion -= addedDepth;			
			return 0;
		}

		Logger.global.fine("Set recursion depth to " + recursion + " because of field in class.");
		
		String compoundType = testCompound(obj);

		if (obj instanceof Collection) { //check for collections first
			// it is important for representation portability to use generic types instead of implementation specifics
			String cname = type.getName();
			//HACK
			if(cname.indexOf("Unmodifiable") != -1) {
				// read fills collections through a no-argument constructor and add, which
				// unmodifiable wrappers do not support, so they are written as a HashSet or
				// LinkedList.
				if(obj instanceof Set)	cname="java.util.HashSet";
				else	cname="java.util.LinkedList";
			}

			fw.write("<object class=\"" + cname + "\">\n");

			Collection coll = (Collection) obj;

			if (coll.size() != 0) { //sort collection, if possible
				// Sorting a copy never reorders the caller's collection and gives sets a
				// repeatable order. Only the first element is tested. Mixed types throw
				// ClassCastException, which is logged, and the elements are then written unsorted.
				coll = new LinkedList((Collection) obj); //force sortable colletion
				Object first = coll.iterator().next();
				try {
					if (first instanceof Comparable)
						Collections.sort((List) coll);
				} catch (ClassCastException e) {
					Logger.global.info("cannot sort - incomparable object found");
				}
			}

			for (Iterator it = coll.iterator(); it.hasNext();) {
				fw.write("<void method=\"add\">\n");
				write(fw, it.next());
				fw.write("</void>\n");
			}

			fw.write("</object>");
		} else if (obj instanceof Map) {
			// it is important for representation portability to use generic types instead of implementation specifics
			String cname = type.getName();
			//HACK
			if(cname.indexOf("Unmodifiable") != -1) {
				cname="java.util.HashMap";
			}
		
			fw.write("<object class=\"" + cname + "\">\n");

			for (Iterator it = ((Map) obj).entrySet().iterator();
				it.hasNext();
				) {
				fw.write("<void method=\"put\">\n");
				Map.Entry entry = (Map.Entry) it.next();
				write(fw, entry.getKey());
				// readStart skips this whitespace.
				fw.write('\n');
				write(fw, entry.getValue());
				fw.write("</void>\n");
			}

			fw.write("</object>");
		} else if (type.isArray()) {
			// The length attribute lets read allocate the array before reading its elements.
			// Primitive component names such as int come back through getClass.
			fw.write(
				"<array class=\""
					+ type.getComponentType().getName()
					+ "\" length=\""
					+ Array.getLength(obj)
					+ "\">\n");
			for (int i = 0; i < Array.getLength(obj); i++) {
				fw.write("<void index=\"" + i + "\">\n");
				write(fw, Array.get(obj, i));
				fw.write("\n</void>\n");
			}
			fw.write("</array>\n");
		} else if (compoundType != null) { //simple object type
			fw.write(
				"  <"
					+ compoundType
					+ ">"
					+ convertToXML(""+obj)
					+ "</"
					+ compoundType
					+ ">");
		} else {
			// Nested members get one level less. The level is restored after the closing tag.
			recursion--;

			fw.write("<object class=\"" + type.getName() + "\">\n");
			//maybe better order = properties + fields?
			Set alreadyWritten = new HashSet();
			Object o;
			// Only public, non-final, non-transient fields are written. Object-valued ones are
			// written only while the depth budget is above 0.
			Field[] fields = type.getFields();
			for (int i = 0; i < fields.length; i++) {
				if (!Modifier.isFinal(fields[i].getModifiers())
					&& !Modifier.isTransient(fields[i].getModifiers()))
					if (testType(fields[i].getType()) != null || recursion > 0) {

						try {
							o = fields[i].get(obj);
							// Values equal to those of a freshly constructed instance are left
							// out, so read keeps the constructor's value.
							if (isDefaultValue(type, fields[i], o))
								continue;
							fw.write(
								"<void property=\""
									+ fields[i].getName()
									+ "\">\n");
							write(fw, fields[i].get(obj));
							// Names are stored in lower case, so a getter for the same property,
							// such as getName for field name, is not written again.
							alreadyWritten.add(fields[i].getName().toLowerCase());
							fw.write("</void>\n");
						} catch (IllegalAccessException iae) {
							iae.printStackTrace();
						}
					}
			}

			//write properties using getters and setters
			Method[] meths = type.getMethods();
			String methname, propname;
			for (int i = 0; i < meths.length; i++) {
				methname = meths[i].getName();

				// Matches any public method starting with is or get; getName gives Name. getClass
				// has no setter and is dropped below.
				if (methname.indexOf("is") == 0) {
					propname = methname.substring(2);
				} else if (methname.indexOf("get") == 0) {
					propname = methname.substring(3);
				} else {
					continue;
				}

				if (alreadyWritten.contains(propname.toLowerCase()))
					continue;
				if (meths[i].getParameterTypes().length != 0)
					continue; //getter must have no arguments
				//check if setter exists
				Class propType = meths[i].getReturnType();				
				// A getter counts only if a public setter takes exactly its return type, since
				// read must set the value back. A SecurityException lets the property through.
				try {					
					Method setter =
						type.getMethod("set" + propname, propType);

					if (setter == null)
						continue; //there is no setter
				} catch (NoSuchMethodException nsm) {
					continue; //there is no setter
				} catch (SecurityException sme) {
				}				

				if (testType(propType) != null || recursion > 0) {
					//try to get value of attribute
					try {
						o = meths[i].invoke(obj, null);
						if (isDefaultValue(type, meths[i], o))
							continue;
						fw.write(
							"<void property=\"" + propname + "\">\n");
						write(fw, o);
						alreadyWritten.add(propname);
						fw.write("</void>\n");
					} catch (IllegalAccessException iae) {
						iae.printStackTrace();
					} catch (IllegalArgumentException iae) {
						iae.printStackTrace();
					} catch (InvocationTargetException iae) {
						iae.printStackTrace();
					}
				}
			} 
			fw.write("</object>");
			recursion++;
		}

		recursion -= addedDepth;

		return 1;
	}

	/**
	* method to write text into xml files, replaces forbidden characters with entity references
	*/
	public final static String convertToXML(String text) {
		// Escapes the five predefined XML entities, so a<b&c becomes a&lt;b&amp;c.
		char[] chars = text.toCharArray();
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < chars.length; ++i) {
			switch (chars[i]) {
				case '\'':
					out.append("&apos;");
					break;
				case '"':
					out.append("&quot;");
					break;
				case '<':
					out.append("&lt;");
					break;
				case '>':
					out.append("&gt;");
					break;
				case '&' :
					out.append("&amp;");
					break;
				default :
					out.append(chars[i]);
					break;
			}
		}
		return out.toString();
	}

	/**
	 * Lets documents read by this manager name these classes, and the implementations of these interfaces.
	 * @param types The classes and interfaces.
	 */
	public void allow(Class[] types) {
		// Types accumulate and are never removed.
		allowedTypes.addAll(Arrays.asList(types));
	}

	/**
	 * Tells whether a document may name the class: a collection or map of java.util,
	 * an allowed class, or an implementation of an allowed interface.
	 */
	private boolean isAllowed(Class c) {
		// java.util collections and maps always pass. An allowed class matches only itself, not
		// its subclasses, while an allowed interface matches every implementation.
		if (c.getName().startsWith("java.util.") && (Collection.class.isAssignableFrom(c) || Map.class.isAssignableFrom(c)))
			return true;
		for (Iterator it = allowedTypes.iterator(); it.hasNext();) {
			Class type = (Class) it.next();
			if (type.equals(c) || (type.isInterface() && type.isAssignableFrom(c)))
				return true;
		}
		return false;
	}

	/**
	 * reads the datastructure represented in an xml file
	 * @param filename The name of the xml file.
	 * @return An object that represents the datastructure that was stored in the file.
	 * @throws IOException on any missing I/O file access.
	 */
	public Object readFile(String filename) throws IOException {
		XMLStream xs = XMLStream.getStream(filename);
		// Drops the java start element written by writeFile, so read begins at the root value.
		xs.next();
		return read(xs);
	}

	public Object read(InputStream in) throws IOException {
		XMLStream xs = XMLStream.getStream(in);
		return read(xs);
	}
	
	public Object read(XMLStream xs) throws IOException {
		// Consumes one complete element, from start tag through end tag, and returns its value.
		Object o = xs.readStart();

		if(o == null) throw new IOException("XML source not well-formed, starts with an end-tag!");
		
		if(!(o instanceof Pair)) throw new IOException("Wrong type of object in stream: "+o.getClass()+" ("+o+")");
		
		String type = (String) ((Pair) o).A;

		Map props = (Map) ((Pair) o).B;

		if (type.equals("object")) {			// reading an object
			Class objClass = null;
			Object ref = null;
			try {
				// initialize=false keeps the static initializers of the named class from running
				// before isAllowed has accepted it.
				objClass = Class.forName((String) props.get("class"), false, XMLManager.class.getClassLoader());
				if (!isAllowed(objClass))
					throw new IOException("XML stream names a class that may not be read: "+objClass.getName());
				// Needs an accessible no-argument constructor. If that fails, or the class is
				// unknown, ref stays null. The loop below still consumes every child, so the
				// stream stays aligned, and their values are dropped.
				ref = objClass.newInstance();
			} catch (InstantiationException ie) {
				ie.printStackTrace();
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
			} catch (ClassNotFoundException cnfe) {
				Logger.global.warning("XML stream contains reference to unknown class: "+props.get("class"));
			}

			while (true) {
				o = xs.readStart();
				
				// A null token is this object's end tag, consumed here rather than by readEnd.
				if(o==null)	break;

				if(!(o instanceof Pair))
					throw new IOException("Wrong type of object in stream: "+o.getClass()+" ("+o+")");

				type = (String) ((Pair) o).A;
				props = (Map) ((Pair) o).B;


				if (type.equals("void")) {
					// A collection takes one value per void and a map takes two, key then value,
					// as write emits them. Any other object receives the value through the
					// property's setter or public field.
					o = read(xs);
					if (ref instanceof Collection) //check for collections first
						((Collection) ref).add(o);
					else if (ref instanceof Map) {
						Object value = read(xs);
						((Map) ref).put(o, value);
					} else {
						Member m =
							findSetMember(
								objClass,
								(String) props.get("property"));
						try {
							if (m instanceof Method)
								((Method) m).invoke(ref, o);
							else if (m instanceof Field)
								((Field) m).set(ref, o);
							//else ignore
						} catch (IllegalAccessException iae) {
							iae.printStackTrace();
						} catch (IllegalArgumentException iae) {
							Logger.global.warning("IllegalArgumentException while setting member "+m+" in object "+ref+" with propertyvalue "+o+"\n - I'm not using this piece of data.");
						} catch (InvocationTargetException iae) {
							iae.printStackTrace();
						}catch (NullPointerException iae) {
							iae.printStackTrace();
						}
					}
				} else {
					throw new IOException("Unexpected tag: " + type);					
				}
				xs.readEnd();
			}

			return ref;
		} else if (type.equals("array")) { 	// check for standard objects
			Class objClass = null;
			try {
				objClass = getClass((String) props.get("class"));
			} catch (ClassNotFoundException cnfe) {
				cnfe.printStackTrace();
			}
			int length =
				Integer.parseInt((String) props.get("length"));
			Object ref = Array.newInstance(objClass, length);
			for (int i = 0; i < length; i++) {
				// Besides whitespace, this loop also consumes the void start tag. Its index
				// attribute is never used, so elements fill the array in document order.
				while (xs.next() instanceof String) {
				}; //skip all whitespaces
				o = read(xs);
				Array.set(ref, i, o);
				xs.readEnd();
			}
			xs.readEnd();
			return ref;
		} else if (type.equals("null")) {
			xs.readEnd();
			return null;
		} else { 	// read standard object
			// A null here is the element's own end tag, meaning empty content, so each branch
			// returns at once without readEnd. The parser has already resolved entities in the
			// text. Malformed numbers raise NumberFormatException.
			String val = (String) xs.next();
			if (type.equals("int")){
				if(val==null) return new Integer(0);
				o = new Integer(val);
			} else if (type.equals("double")){
				if(val==null) return new Double(0);
				o = new Double(val);
			}else if (type.equals("boolean")){
				if(val==null) return new Boolean(false);
				o = new Boolean(val);
			}else if (type.equals("short")){
				if(val==null) return new Short((short)0);
				o = new Short(val);
			} else if (type.equals("float")){
				if(val==null) return new Float(0);
				o= new Float(val);
			} else if (type.equals("byte")){
				if(val==null) return new Byte((byte)0);
				o= new Byte(val);
			} else if (type.equals("char")){
				if(val==null) return new Character('\0');
				if(val.length() > 0) o= new Character(val.charAt(0));
				else o= new Character(' ');
			} else if (type.equals("long")){
				if(val==null) return new Long(0);
				o= new Long(val);
			} else
				if(val==null) return "";
				else{
					o = val;
				}
			xs.readEnd();
			
			return o;
		}
	}

	public final static String convertFromXML(String xmlString) {
		if (xmlString == null)
			return null;
		char[] chars = xmlString.toCharArray();
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < chars.length; ++i) {

			if (chars[i] == '&') {
				// The length test keeps i+5 inside the array. Any other & sequence is copied
				// unchanged.
				if (chars.length > i + 5
					&& chars[i + 1] == 'a'
					&& chars[i + 2] == 'p'
					&& chars[i + 3] == 'o'
					&& chars[i + 4] == 's'
					&& chars[i + 5] == ';') {
					out.append('\'');
					i += 5;
				} else if (
					chars.length > i + 5
						&& chars[i + 1] == 'q'
						&& chars[i + 2] == 'u'
						&& chars[i + 3] == 'o'
						&& chars[i + 4] == 't'
						&& chars[i + 5] == ';') {
					out.append('"');
					i += 5;
				} else if (chars.length > i + 4
					&& chars[i + 1] == 'a'
					&& chars[i + 2] == 'm'
					&& chars[i + 3] == 'p'
					&& chars[i + 4] == ';') {
					out.append('&');
					i += 4;
				} else if (chars.length > i + 3
					&& chars[i + 1] == 'l'
					&& chars[i + 2] == 't'
					&& chars[i + 3] == ';') {
					out.append('<');
					i += 3;
				} else if (chars.length > i + 3
					&& chars[i + 1] == 'g'
					&& chars[i + 2] == 't'
					&& chars[i + 3] == ';') {
					out.append('>');
					i += 3;
				} else {
					out.append(chars[i]);
				}
			} else {
				out.append(chars[i]);
			}
		}
		return out.toString();
	}

	/**
	 * Looks for a member in the given class to the given identifier.
	 * @param c Class
	 * @param name Member name
	 * @return A member with the given name, or <code>null</code> if no member could be found
	 *	with the given name.
	 */
	private Member findSetMember(Class c, String name) {
		// The class is null when read could not load it; the value is then dropped.
		if (c == null) {
			Logger.global.warning("Class is null");
			return null;
		}

		// Matching ignores case. A one-argument setter wins over a public field, and among
		// overloads the first in getMethods order is used.
		name = name.toLowerCase();
		String setter = "set" + name;
		Method[] meths = c.getMethods();
		for (int i = 0; i < meths.length; i++) {
			if (meths[i].getName().toLowerCase().equals(setter)
				&& meths[i].getParameterTypes().length == 1) {
				return meths[i];
			}
		}

		Field[] fields = c.getFields();
		for (int i = 0; i < fields.length; i++) {
			if (fields[i].getName().toLowerCase().equals(name)) {
				return fields[i];
			}
		}
		return null;
	}

	/**
	 * Checks if a given object has property values that match the default values defined by some class.
	 * @param c Class
	 * @param m Member (as source for the future value to check against the setter property)
	 * @param testValue The value to verify/check against the default values
	 * @return <code>true</code> if the given object has default values of the given class,
	 *	<code>false</code> otherwise
	 */
	private boolean isDefaultValue(Class c, Member m, Object testValue) {
		// The cache is static and never cleared, so all managers share one default instance per
		// class. A class without an accessible no-argument constructor has no defaults, and every
		// value is written.
		Object defaultinstance = objectCache.get(c);
		if (defaultinstance == null) {
			try {
				defaultinstance = c.newInstance();
			} catch (InstantiationException ie) {
				ie.printStackTrace();
				System.err.println("cannot determine default value");
				return false;
			} catch (IllegalAccessException iae) {
				iae.printStackTrace();
				System.err.println("cannot determine default value");
				return false;
			}
			objectCache.put(c, defaultinstance);
		}

		Object result = null;
		try{
			if(m instanceof Field)
				result = ((Field) m).get(defaultinstance);
			else if(m instanceof Method)
				result =((Method) m).invoke(defaultinstance, null);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (IllegalAccessException iae) {
			iae.printStackTrace();
		} catch (InvocationTargetException iae) {
			iae.printStackTrace();
		}
		// If the default could not be read, result stays null and only a null value counts as
		// default.
		if(result == testValue)
			return true; //same object, or both null
		else if (result != null)
			return result.equals(testValue);
		else
			return false;
	}

	/**
	 * Adds the simple XML datatype tag to the simple Java object.
	 * @param obj
	 * @return XML tag if the object is a simple Java Object, <code>null</code> otherwise.
	 * @see org.zalsavel.util.XMLStream
	 * @see org.zalsavel.util.XMLStream#startElement
	 */
	public String testCompound(Object obj) {
		// These tag names must match those read decodes; string falls to read's final branch.
		if (obj instanceof Integer)
			return "int";
		if (obj instanceof Float)
			return "float";
		if (obj instanceof Byte)
			return "byte";
		if (obj instanceof Character)
			return "char";
		if (obj instanceof Short)
			return "short";
		if (obj instanceof Long)
			return "long";
		if (obj instanceof Double)
			return "double";
		if (obj instanceof Boolean)
			return "boolean";
		if (obj instanceof String)
			return "string";
		return null;
	}

	/**
	 * A non-null result means the type is written regardless of depth: the wrapper for a
	 * primitive, or the type itself for a listed class or for an array of readable types.
	 */
	public static Class testType(Class type) {
		if(type.isArray() && testType(type.getComponentType()) != null) 
			return type;
		if(usefulClasses.contains(type)) return type;
		if(!type.isPrimitive()) return null;
		
		if(type.equals(int.class)) {
			return Integer.class;
		} else if(type.equals(boolean.class)) {
			return Boolean.class;
		} else if(type.equals(float.class)) {
			return Float.class;
		} else if(type.equals(double.class)) {
			return Double.class;
		} else if(type.equals(short.class)) {
			return Short.class;
		} else if(type.equals(long.class)) {
			return Long.class;
		} else if(type.equals(byte.class)) {
			return Byte.class;
		} else if(type.equals(char.class)) {
			return Character.class;
		} else
			return null;
	}

	/**
	 * same as Class.forName, but works with primitive datatypes and does not initialize the class
	 */
	public static Class getClass(String name) throws ClassNotFoundException {
		// Accepts the names Class.getName gives for array component types, primitives included.
		if (name.equals("int"))
			return int.class;
		else if (name.equals("double"))
			return double.class;
		else if (name.equals("boolean"))
			return boolean.class;
		else if (name.equals("short"))
			return short.class;
		else if (name.equals("float"))
			return float.class;
		else if (name.equals("short"))
			return short.class;
		else if (name.equals("byte"))
			return byte.class;
		else if (name.equals("char"))
			return char.class;
		else if (name.equals("long"))
			return long.class;
		else
			return Class.forName(name, false, XMLManager.class.getClassLoader());
	}
}
