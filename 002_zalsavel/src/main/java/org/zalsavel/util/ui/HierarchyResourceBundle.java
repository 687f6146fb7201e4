package org.zalsavel.util.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * A hierarchial resource bundle, that does hierarchical look up obtaining
 * keys from different level of classes.
 **/
public class HierarchyResourceBundle
extends ResourceBundle
{
	private Map lookup = new HashMap();

	/**
	 * Creates a new HierarchyResourceBundle
	 * @param startClass the initial class whose resource bunde will be looked.
	 * @param exclusiveBoundClass the class at which the resource bunde will be stopped.
	 **/
	public HierarchyResourceBundle(Class startClass, Class exclusiveBoundClass){
		this(startClass, exclusiveBoundClass, Locale.getDefault());
	}

	/**
	 * Creates a new HierarchyResourceBundle
	 * @param startClass the initial class whose resource bunde will be looked.
	 * @param exclusiveBoundClass the class at which the resource bunde will be stopped.
	 * @param locale the locale object for which resource bundle will be searched
	 **/
	public HierarchyResourceBundle(Class startClass, Class exclusiveBoundClass, Locale locale){
		List bundleList = new ArrayList();
		Class currClass = startClass;
		// The walk goes up the superclasses. It stops at the bound class, or at the first class
		// whose package name starts with "java", and that class itself is not read. A class
		// without a bundle is skipped.
		while(currClass!=exclusiveBoundClass &&
			  !currClass.getPackage().getName().startsWith("java")){
			try{
			ResourceBundle bundle = ResourceBundle.getBundle(
												currClass.getName(), locale);
				// Each bundle is inserted at the front, so the list runs from the topmost
				// superclass down to startClass.
				bundleList.add(0, bundle);
			}catch(MissingResourceException m){
			}
			currClass = currClass.getSuperclass();
		}
		// The bound class bundle goes first, so every other bundle can override it. Here a missing
		// bundle is not caught, and the constructor throws MissingResourceException.
		bundleList.add(0, ResourceBundle.getBundle(
											exclusiveBoundClass.getName(), locale));
		for(Iterator i=bundleList.iterator();i.hasNext();){
			ResourceBundle bundle = (ResourceBundle)i.next();
			Enumeration keys = bundle.getKeys();
			while (keys.hasMoreElements())
			{
				Object key = keys.nextElement();
				// Later bundles overwrite earlier entries, so each key maps to the bundle of the
				// most specific class that defines it.
				lookup.put(key, bundle);
			}
		}
	}

	protected Object handleGetObject(String key){
		if (key == null) {
			throw new NullPointerException("Null key");
		}
		ResourceBundle innerBundle = (ResourceBundle)lookup.get(key);
		if (innerBundle != null)
		{
			try
			{
				// The value is read from the bundle that owns the key. If that lookup fails, null
				// is returned and ResourceBundle goes on to the parent chain.
				return innerBundle.getObject(key);
			}
			catch (MissingResourceException mre)
			{
			}
		}
		return null;
	}

	public Enumeration getKeys()
	{
		return Collections.enumeration(lookup.keySet());
	}
}
