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
        return StringUtils.output(getValue());
    }
    
    /**
     * Set the text representation. It should be a string representation
     * of the array.
     * @param s a string representation of the array, produced
     *    by getAsText method.
     **/
    public void setAsText(String s) {
    	if (s == null || s.toUpperCase().equals("NULL") || s.equals("")) 
    	    setValue(null);
    	else {
    	    try {
    			setValue(RecordManager.stringToArray(
    				this.getArrayClass().getComponentType(), s));
    	    } catch(Exception e) {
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
		if( getAsText().equals("null")) 
			return "null";
		
		String arrayClassName = getArrayClass().getComponentType().getName();
		String expr = "new "+arrayClassName+"[] {";
		int length = Array.getLength(getValue());
		for(int i=0;i<length;i++) {
			Object element = Array.get(getValue(), i);
			if (element instanceof Character) element = "'"+element+"'"; // a char literal
			if( this.getArrayClass().getComponentType().isPrimitive())
				expr += element;
			else
			{
				if(getArrayClass().getComponentType().equals(java.lang.String.class))
					expr += '\"'+(String)Array.get(getValue(), i)+'\"';
				else
					expr += "new "+arrayClassName+'('+element+')';
			}
			if(i != length - 1) expr += ',';
		}
		expr += '}';
		return expr;
    }	


    static {

    	/**
    	 * An implementation of a PropertyEditor for array of Strings.
    	 **/
    	PropertyEditorManager.registerEditor((stringArrayClass = 
    			ArrayEditor.stringArrayClass != null ? ArrayEditor.stringArrayClass : 
				ArrayEditor.classForName("[Ljava.lang.String;")), StringArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of booleans.
    	 **/
    	
    	PropertyEditorManager.registerEditor((booleanArrayClass =
    			ArrayEditor.booleanArrayClass != null ? ArrayEditor.booleanArrayClass : 
    				ArrayEditor.classForName("[Z")), booleanTypeArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Boolean.
    	 **/
    	PropertyEditorManager.registerEditor((boxedBooleanArrayClass = 
    			ArrayEditor.boxedBooleanArrayClass != null ? ArrayEditor.boxedBooleanArrayClass : 
    				ArrayEditor.classForName("[Ljava.lang.Boolean;")), BooleanArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of bytes.
    	 **/
    	PropertyEditorManager.registerEditor((byteArrayClass = 
    			ArrayEditor.byteArrayClass != null ? ArrayEditor.byteArrayClass : 
    				ArrayEditor.classForName("[B")), byteTypeArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Byte.
    	 **/
    	PropertyEditorManager.registerEditor((boxedByteArrayClass = 
    			ArrayEditor.boxedByteArrayClass != null ? ArrayEditor.boxedByteArrayClass : 
    				ArrayEditor.classForName("[Ljava.lang.Byte;")), ByteArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of chars.
    	 **/
    	PropertyEditorManager.registerEditor((charArrayClass = 
    			ArrayEditor.charArrayClass != null ? ArrayEditor.charArrayClass : 
    				ArrayEditor.classForName("[C")), charArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Character.
    	 **/
    	PropertyEditorManager.registerEditor((boxedCharacterArrayClass = 
    			ArrayEditor.boxedCharacterArrayClass != null ? ArrayEditor.boxedCharacterArrayClass : 
    				ArrayEditor.classForName("[Ljava.lang.Character;")), CharacterArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of doubles.
    	 **/
    	PropertyEditorManager.registerEditor((doubleArrayClass = 
    			ArrayEditor.doubleArrayClass != null ? ArrayEditor.doubleArrayClass : 
    				ArrayEditor.classForName("[D")), doubleTypeArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Double.
    	 **/
    	PropertyEditorManager.registerEditor((boxedDoubleArrayClass = 
    			ArrayEditor.boxedDoubleArrayClass != null ? ArrayEditor.boxedDoubleArrayClass : 
    				ArrayEditor.classForName("[Ljava.lang.Double;")), DoubleArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of floats.
    	 **/
    	PropertyEditorManager.registerEditor((floatArrayClass = 
    			ArrayEditor.floatArrayClass != null ? ArrayEditor.floatArrayClass : 
    				ArrayEditor.classForName("[F")), floatTypeArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Float.
    	 **/
    	PropertyEditorManager.registerEditor((boxedFloatArrayClass = 
    			ArrayEditor.boxedFloatArrayClass != null ? ArrayEditor.boxedFloatArrayClass : 
    				ArrayEditor.classForName("[Ljava.lang.Float;")), FloatArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of shorts.
    	 **/
    	PropertyEditorManager.registerEditor((shortArrayClass = 
    			ArrayEditor.shortArrayClass != null ? ArrayEditor.shortArrayClass : 
    				ArrayEditor.classForName("[S")), shortTypeArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Short.
    	 **/
    	PropertyEditorManager.registerEditor((boxedShortArrayClass = 
    			ArrayEditor.boxedShortArrayClass != null ? ArrayEditor.boxedShortArrayClass : 
    				ArrayEditor.classForName("[Ljava.lang.Short;")), ShortArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of ints.
    	 **/
    	PropertyEditorManager.registerEditor((intArrayClass = 
    			ArrayEditor.intArrayClass != null ? ArrayEditor.intArrayClass : 
    				ArrayEditor.classForName("[I")), intArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Integer.
    	 **/
    	PropertyEditorManager.registerEditor((boxedIntegerArrayClass = 
    			ArrayEditor.boxedIntegerArrayClass != null ? ArrayEditor.boxedIntegerArrayClass : 
    				ArrayEditor.classForName("[Ljava.lang.Integer;")), IntegerArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of longs.
    	 **/
    	PropertyEditorManager.registerEditor((longArrayClass = 
    			ArrayEditor.longArrayClass != null ? ArrayEditor.longArrayClass : 
    				ArrayEditor.classForName("[J")), longTypeArrayEditor.class);
    	/**
    	 * An implementation of a PropertyEditor for array of Long.
    	 **/
    	PropertyEditorManager.registerEditor((boxedLongArrayClass = 
    			ArrayEditor.boxedLongArrayClass != null ? ArrayEditor.boxedLongArrayClass : 
    				ArrayEditor.classForName("[Ljava.lang.Long;")), LongArrayEditor.class);
    }

    /*
     * Editors for different types of arrays.
     */ 
    
    /**
     * An implementation of a PropertyEditor for array of Strings.
     **/
    static Class stringArrayClass;
    static public class StringArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return stringArrayClass != null ? stringArrayClass :
						(stringArrayClass = classForName("[Ljava.lang.String;"));
		}
    }
    /**
     * An implementation of a PropertyEditor for array of booleans.
     **/
    static Class booleanArrayClass;
    static public class booleanTypeArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return booleanArrayClass != null ? booleanArrayClass :
		    				(booleanArrayClass = classForName("[Z"));
		}
    }
    /**
     * An implementation of a PropertyEditor for array of Boolean.
     **/
    static Class boxedBooleanArrayClass;
    static public class BooleanArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
		    return boxedBooleanArrayClass != null ? boxedBooleanArrayClass :
								    (boxedBooleanArrayClass = 
	    								classForName("[Ljava.lang.Boolean;"));
		}
    }
    /**
     * An implementation of a PropertyEditor for array of bytes.
     **/
    static Class byteArrayClass;
    static public class byteTypeArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return byteArrayClass != null ? byteArrayClass :
					(byteArrayClass = classForName("[B"));
		}    	
    }
    /**
     * An implementation of a PropertyEditor for array of Byte.
     **/
    static Class boxedByteArrayClass;
    static public class ByteArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
		    return boxedByteArrayClass != null ? boxedByteArrayClass :
					(boxedByteArrayClass = classForName("[Ljava.lang.Byte;"));
		}
    }
    /**
     * An implementation of a PropertyEditor for array of chars.
     **/
    static Class charArrayClass;
    static public class charArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return charArrayClass != null ? charArrayClass :
					(charArrayClass = classForName("[C"));
		}
    }
    /**
     * An implementation of a PropertyEditor for array of Character.
     **/
    static Class boxedCharacterArrayClass;
    static public class CharacterArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return boxedCharacterArrayClass != null ? boxedCharacterArrayClass :
					(boxedCharacterArrayClass = classForName("[Ljava.lang.Character;"));
		}
    }
    /**
     * An implementation of a PropertyEditor for array of doubles.
     **/
    static Class doubleArrayClass;
    static public class doubleTypeArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return doubleArrayClass != null ? doubleArrayClass :
					(doubleArrayClass = classForName("[D"));
		}
    }
    /**
     * An implementation of a PropertyEditor for array of Double.
     **/
    static Class boxedDoubleArrayClass;
    static public class DoubleArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return boxedDoubleArrayClass != null ? boxedDoubleArrayClass :
					(boxedDoubleArrayClass = classForName("[Ljava.lang.Double;"));
		}
    }
    /**
     * An implementation of a PropertyEditor for array of floats.
     **/
    static Class floatArrayClass;
    static public class floatTypeArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
		    return floatArrayClass != null ? floatArrayClass :
					(floatArrayClass = classForName("[F"));
		}
    }
    /**
     * An implementation of a PropertyEditor for array of Float.
     **/
    static Class boxedFloatArrayClass;
    static public class FloatArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return boxedFloatArrayClass != null ? boxedFloatArrayClass :
					(boxedFloatArrayClass = classForName("[Ljava.lang.Float;"));
		}
    }
    /**
     * An implementation of a PropertyEditor for array of shorts.
     **/
    static Class shortArrayClass;
    static public class shortTypeArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return shortArrayClass != null ? shortArrayClass : 
								(shortArrayClass = classForName("[S"));
		}
	}
    /**
     * An implementation of a PropertyEditor for array of Short.
     **/
    static Class boxedShortArrayClass;
    static public class ShortArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return boxedShortArrayClass != null ? boxedShortArrayClass : 
						   (boxedShortArrayClass = classForName("[Ljava.lang.Short;"));
		}
    }    
    /**
     * An implementation of a PropertyEditor for array of ints.
     **/
    static Class intArrayClass;
    static public class intArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return intArrayClass != null ? intArrayClass : 
							(intArrayClass = classForName("[I"));
		}
    }
    /**
     * An implementation of a PropertyEditor for array of Integer.
     **/
    static Class boxedIntegerArrayClass;
    static public class IntegerArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    	return boxedIntegerArrayClass != null ? boxedIntegerArrayClass : 
							(boxedIntegerArrayClass = classForName("[Ljava.lang.Integer;"));
		}
    }
    /**
     * An implementation of a PropertyEditor for array of longs.
     **/
    static Class longArrayClass;
    static public class longTypeArrayEditor extends ArrayEditor {
		public Class getArrayClass() {
	    return longArrayClass != null ? longArrayClass :
					(longArrayClass = classForName("[J"));
		}
    }
    /**
     * An implementation of a PropertyEditor for array of Long.
     **/
    static Class boxedLongArrayClass;
    static public class LongArrayEditor extends ArrayEditor {
    	public Class getArrayClass() {
    		return boxedLongArrayClass != null ? boxedLongArrayClass :
						   (boxedLongArrayClass = classForName("[Ljava.lang.Long;"));
    	}
	}
	
	static Class classForName(String name) {
		try {
		    return Class.forName(name);
		} catch(ClassNotFoundException exception) {
		    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(exception);
		}
	}
		
}
