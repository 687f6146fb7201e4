/*
 * Maps each BibTeX entry type to its display form, such as "@Article", and looks a type up from
 * text that may be the constant name, the display form or the bare lower-case name.
 */
package ujap.bibi;

import java.util.NoSuchElementException;

/**
 * Available types for bibtex entries.
 */
public enum EntryTypes{
    ARTICLE("@Article"), BOOK("@Book"), BOOKLET("@Booklet"), INBOOK("@InBook"), INCOLLECTION("@InCollection"), INPROCEEDINGS("@InProceedings"), MANUAL("@Manual"), MASTERSTHESIS("@MastersThesis"), MISC("@Misc"), PHDTHESIS("@PhdThesis"), PROCEEDINGS("@Proceedings"), TECHREPORT("@TechReport"), UNPUBLISHED("@Unpublished"), UNKNOWN("@Unknown");
        
    private final String name;
    
    
    
    EntryTypes(String name){
        this.name = name;
    }
    
    public String toString(){
        return name;
    }
    
    public String getSimpleString(){
        return toString().substring(1).toLowerCase();
    }
    
    public static EntryTypes getTypeFor(String s){
    	try{
    		return EntryTypes.valueOf(s);
    	} catch(IllegalArgumentException ex){
    		for (EntryTypes e:EntryTypes.values()){
    			if (e.toString().equalsIgnoreCase(s)||e.getSimpleString().equalsIgnoreCase(s))
    				return e;
    		}
    	}

    	throw new NoSuchElementException("no such type: "+s);
    	
    }
}
