/*
 * Parses an XML source completely with SAX into a flat list of tokens, then hands them out one at
 * a time to XMLManager's reader. Each start tag becomes a Pair of tag name and attribute map, each
 * run of text a String, and each end tag a null. Reading has to wait until parsing ends, because
 * the parser callbacks throw once next has been called. next removes each token it returns, so
 * hasNext reports whether any remain.
 */
package org.zalsavel.util;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import orbital.util.Pair;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XMLStream extends DefaultHandler{
	private List tokens = new LinkedList();
	private Object lastToken = null;
	private Iterator it = null;
	private boolean startReading = false;


	
	public static XMLStream getStream(String filename) throws IOException {
		return getStream(
				new BufferedInputStream(
						new FileInputStream(
								filename)));	
	}
	
	public static XMLStream getStream(InputStream is) throws IOException {
		SAXParser parser = null;
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			//do not resolve external entities
			try {
				// Turning off external entities stops the parser from loading outside content; if
				// the factory lacks a feature, the error is printed and parsing goes on with its
				// default.
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch(ParserConfigurationException pe) {
				pe.printStackTrace();
			} catch(SAXException se) {
				se.printStackTrace();
			}
			parser = factory.newSAXParser();
		} catch(ParserConfigurationException pe) {
			pe.printStackTrace();
		} catch(SAXException se) {
			se.printStackTrace();
		} catch(FactoryConfigurationError fce) {
			fce.printStackTrace();
		}
		
		XMLStream xs = new XMLStream();
		
		try{
			parser.parse(is, xs);
		} catch (SAXException se) {
			throw (IOException) new IOException("XML source not well-formed: "+se.getMessage()).initCause(se);
		}

		return xs;
	}
	
	/**
	 * Called at the start of a node.<br>
	 * This maps jut as expected to the node-values of standard java objects, so 
	 * I don't have to distinguish between more node types
	 * @param uri
	 * @param localName
	 * @param qName
	 * @param attributes
	 */
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if(startReading) throw new ConcurrentModificationException("started reading tokens before xml file was fully read!!!");

		//copy attributes into map
		Map attrs = new HashMap(attributes.getLength());
		for(int i =0; i<attributes.getLength();++i)
			attrs.put(attributes.getQName(i),attributes.getValue(i));
		
		tokens.add(new Pair(qName, attrs));
		lastToken = null;
	}
	
	public void characters(char ch[], int start, int length) {
		if(startReading) throw new ConcurrentModificationException("started reading tokens before xml file was fully read!!!");
		String str = new String(ch, start, length);
		// SAX may split one run of text over several characters calls, so adjacent chunks are
		// merged into a single String token, e.g. "ab" then "c" becomes "abc"; the element
		// callbacks reset lastToken, so text on either side of a tag stays separate.
		if(lastToken != null && lastToken instanceof String){
			Object obj=tokens.remove(tokens.size()-1);
			assert obj==lastToken: "removed wrong object: "+obj+" -- lastToken was "+lastToken;
			str = lastToken+str;
		}
		tokens.add(str);
		lastToken = str;
	}
	
	public void endElement(String uri, String localName, String qName) {
		if(startReading) throw new ConcurrentModificationException("started reading tokens before xml file was fully read!!!");
		
		// The null token stands for the end tag, which readEnd consumes and readStart passes back
		// to show that a parent has no more children.
		tokens.add(null);
		lastToken = null;
	}
	
	public Object next() {
		startReading = true;

		// The iterator is created on the first read and removes each token it returns, so the list
		// only ever holds unread tokens.
		if(it == null) it = tokens.iterator();
		Object o = it.next();
		it.remove();

		return o;
	}
	
	public boolean hasNext() {
		return tokens.size()>0;
	}

	public void readEnd() {
		Object o = null;
		// Text between tags, such as indentation, is skipped, so the next token that is not a
		// String should be the end-tag null.
		do{
			o = next();
		}while(o instanceof String);
		assert o == null : "end-tag expected, but found "+o;
	}

	public Pair readStart() {
		Object o = null;
		// Returns null when the next tag is an end tag, which XMLManager.read uses to stop reading
		// an object's children.
		do{
			o = next();
		}while(o instanceof String);
		return (Pair) o;
	}
}
