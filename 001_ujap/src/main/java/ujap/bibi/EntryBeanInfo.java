package ujap.bibi;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

/**
 * 
 * Bean information for entries, naming EntryEditor as their customizer.
 * 
 **/

public class EntryBeanInfo extends SimpleBeanInfo {
	
	@Override
	public BeanDescriptor getBeanDescriptor() {
		// This names EntryEditor as the customizer class for Entry beans.
		BeanDescriptor bd = new BeanDescriptor(Entry.class, EntryEditor.class);
		return bd;
	}
}
