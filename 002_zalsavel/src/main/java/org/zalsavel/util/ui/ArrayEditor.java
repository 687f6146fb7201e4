package org.zalsavel.util.ui;

import java.beans.PropertyEditorManager;
import java.beans.PropertyEditorSupport;
import java.lang.reflect.Array;

import org.zalsavel.util.RecordManager;
import org.zalsavel.util.StringUtils;

/**
 * An abstract base class for creating PropertyEditors of array types.
 **/
public abstract class ArrayEditor extends PropertyEditorSupport {

    /**
     * Returns the array class for which this PropertyEditor is available.
     **/
    abstract public Class getArrayClass();

    /**
     * Return the text representation of the array.
     **/
    public String getAsText() {
        // The text is whatever StringUtils.output makes of the current value. setAsText expects to
        // be able to read this same form back.
        return StringUtils.output(getValue());
    }
    
    /**
     * Set the text representation. It should be a string representation
     * of the array.
     * @param s a string representation of the array, produced
     *    by getAsText method.
     **/
    public void setAsText(String s) {
    	// A null string, an empty string, or "null" in any letter case clears the value. Any other
    	// text is parsed as an array of the component type.
    	if (s == null || s.toUpperCase().equals("NULL") || s.equals("")) 
    	    setValue(null);
    	else {
    	    try {
    			setValue(RecordManager.stringToArray(
    				this.getArrayClass().getComponentType(), s));
    	    } catch(Exception e) {
    			// If parsing fails, the exception is printed and setValue is skipped, so the
    			// editor keeps its previous value and fires no change.
    			e.printStackTrace();
    			System.err.println("Text "+s+" could not be converted to array.\n"+
    							   "This may not be bad if you enter a correct text later.");
    	    }
    	}
    }

    /**
     * Generate the Java initialization string.
     **/
    public String getJavaInitializationString() {
		// Only a text of exactly "null" counts as no array. Any other text reaches
		// Array.getLength, which throws IllegalArgumentException if the value is not an array.
		if( getAsText().equals("null")) 
			return "null";
		
		// Class.getName gives "int" for primitives and "java.lang.Integer" for wrappers. Both are
		// valid in a Java source expression.
		String arrayClassName = getArrayClass().getComponentType().getName();
		// For example, an int[] {1, 2} yields "new int[] {1,2}", and an Integer[] {1, 2} yields
		// "new java.lang.Integer[] {new java.lang.Integer(1),new java.lang.Integer(2)}".
		String expr = "new "+arrayClassName+"[] {";
		int length = Array.getLength(getValue());
		for(int i=0;i<length;i++) {
			Object element = Array.get(getValue(), i);
			// This runs before the primitive check, so char[] elements are written as 'a'.
			// Character[] elements become new java.lang.Character('a').
			if (element instanceof Character) element = "'"+element+"'"; // a char literal
			if( this.getArrayClass().getComponentType().isPrimitive())
				expr += element;
			else
			{
				// String elements are read again from the array and wrapped in double quotes. The
				// characters inside the string are written as they are.
				if(getArrayClass().getComponentType().equals(java.lang.String.class))
					expr += '\"'+(String)Array.get(getValue(), i)+'\"';
				else
					expr += "new "+arrayClassName+'('+element+')';
			}
			// A comma goes between elements only, so there is no trailing comma. An empty array
			// gives "new T[] {}".
			if(i != length - 1) expr += ',';
		}
		expr += '}';
		return expr;
    }	


    static {

    	/**
    	 * An implementation of a PropertyEditor for array of Strings.
    	 **/
    	PropertyEditorManager.registerEditor(String[].class, StringArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of booleans.
    	 **/
    	
    	PropertyEditorManager.registerEditor(boolean[].class, booleanTypeArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Boolean.
    	 **/
    	PropertyEditorManager.registerEditor(Boolean[].class, BooleanArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of bytes.
    	 **/
    	PropertyEditorManager.registerEditor(byte[].class, byteTypeArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Byte.
    	 **/
    	PropertyEditorManager.registerEditor(Byte[].class, ByteArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of chars.
    	 **/
    	PropertyEditorManager.registerEditor(char[].class, charArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Character.
    	 **/
    	PropertyEditorManager.registerEditor(Character[].class, CharacterArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of doubles.
    	 **/
    	PropertyEditorManager.registerEditor(double[].class, doubleTypeArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Double.
    	 **/
    	PropertyEditorManager.registerEditor(Double[].class, DoubleArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of floats.
    	 **/
    	PropertyEditorManager.registerEditor(float[].class, floatTypeArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Float.
    	 **/
    	PropertyEditorManager.registerEditor(Float[].class, FloatArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of shorts.
    	 **/
    	PropertyEditorManager.registerEditor(short[].class, shortTypeArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Short.
    	 **/
    	PropertyEditorManager.registerEditor(Short[].class, ShortArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of ints.
    	 **/
    	PropertyEditorManager.registerEditor(int[].class, intArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Integer.
    	 **/
    	PropertyEditorManager.registerEditor(Integer[].class, IntegerArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of longs.
    	 **/
    	PropertyEditorManager.registerEditor(long[].class, longTypeArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Long.
    	 **/
    	PropertyEditorManager.registerEditor(Long[].class, LongArrayEditor.class);
    }

    /*
     * Editors for different types of arrays.
     */ 
    
    /**
     * An implementation of a PropertyEditor for array of Strings.
     **/
    static public class StringArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return String[].class;
		}
    }
    /**
     * An implementation of a PropertyEditor for array of booleans.
     **/
    static public class booleanTypeArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return boolean[].class;
		}
    }
    /**
     * An implementation of a PropertyEditor for array of Boolean.
     **/
    static public class BooleanArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
		    return Boolean[].class;
		}
    }
    /**
     * An implementation of a PropertyEditor for array of bytes.
     **/
    static public class byteTypeArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return byte[].class;
		}    	
    }
    /**
     * An implementation of a PropertyEditor for array of Byte.
     **/
    static public class ByteArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
		    return Byte[].class;
		}
    }
    /**
     * An implementation of a PropertyEditor for array of chars.
     **/
    static public class charArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return char[].class;
		}
    }
    /**
     * An implementation of a PropertyEditor for array of Character.
     **/
    static public class CharacterArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return Character[].class;
		}
    }
    /**
     * An implementation of a PropertyEditor for array of doubles.
     **/
    static public class doubleTypeArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return double[].class;
		}
    }
    /**
     * An implementation of a PropertyEditor for array of Double.
     **/
    static public class DoubleArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return Double[].class;
		}
    }
    /**
     * An implementation of a PropertyEditor for array of floats.
     **/
    static public class floatTypeArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
		    return float[].class;
		}
    }
    /**
     * An implementation of a PropertyEditor for array of Float.
     **/
    static public class FloatArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return Float[].class;
		}
    }
    /**
     * An implementation of a PropertyEditor for array of shorts.
     **/
    static public class shortTypeArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return short[].class;
		}
	}
    /**
     * An implementation of a PropertyEditor for array of Short.
     **/
    static public class ShortArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return Short[].class;
		}
    }    
    /**
     * An implementation of a PropertyEditor for array of ints.
     **/
    static public class intArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return int[].class;
		}
    }
    /**
     * An implementation of a PropertyEditor for array of Integer.
     **/
    static public class IntegerArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return Integer[].class;
		}
    }
    /**
     * An implementation of a PropertyEditor for array of longs.
     **/
    static public class longTypeArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    return long[].class;
		}
    }
    /**
     * An implementation of a PropertyEditor for array of Long.
     **/
    static public class LongArrayEditor extends ArrayEditor {
    	public Class getArrayClass() {
    		return Long[].class;
    	}
	}
	
	/**
	 * The checked ClassNotFoundException is turned into an unchecked NoClassDefFoundError, with
	 * the original exception kept as its cause.
	 */
	static Class classForName(String name) {
		try {
		    return Class.forName(name);
		} catch(ClassNotFoundException exception) {
		    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
		}
	}
		
}
