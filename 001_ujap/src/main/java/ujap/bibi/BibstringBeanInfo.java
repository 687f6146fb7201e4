package ujap.bibi;

import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.util.LinkedList;
import java.util.List;

/**
 * 
 * 
 * I think in order to set the display name for this bean, one needs an
 * BeanInfo. That's why there is a BibstringBeanInfo.
 * 
 **/


public class BibstringBeanInfo extends SimpleBeanInfo {
	
	@Override
	public BeanDescriptor getBeanDescriptor() {
		BeanDescriptor bd = new BeanDescriptor(Bibstring.class);
		bd.setExpert(false);
		bd.setHidden(false);
		// This name is what bean tools show for the class.
		bd.setName("ujap.bibi.Bibstring");
		bd.setShortDescription("A string macro definition");
		return bd;
	}
	
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		
		List l = new LinkedList();
		PropertyDescriptor pd;
		
		try {
			// These names must match getShortName and setShortName, and getLongName and
			// setLongName. A rename raises IntrospectionException.
			pd = new PropertyDescriptor("shortName", Bibstring.class);
			pd.setDisplayName("Shortcut");
			l.add(pd);
			pd = new PropertyDescriptor("longName", Bibstring.class);
			pd.setDisplayName("Replacement text");
			l.add(pd);
		} catch (IntrospectionException e) {
			// After a failure the descriptors added before it are still returned, so the array may
			// be shorter.
			e.printStackTrace();
		}
		
		PropertyDescriptor[] p = new PropertyDescriptor[l.size()];
		//the raw List returns only an Object[]
		return (PropertyDescriptor[]) l.toArray(p);
	}
}
