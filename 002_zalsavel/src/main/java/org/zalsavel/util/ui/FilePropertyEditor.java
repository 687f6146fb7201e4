/*
 * Provides property editors that store a file path as a String and edit it through a
 * FileEditorPanel, which is also returned as the custom editor component. A private base class
 * converts values, and three public subclasses differ only in the chooser selection mode they pass
 * to it.
 */
package org.zalsavel.util.ui;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

import org.zalsavel.util.AbstractPropertyEditor;

/**
 * A family of PropertyEditors for String representations of Files.
 **/
public final class FilePropertyEditor {

    private FilePropertyEditor(){}
    
    private static class FilePropertyEditorImpl
    extends AbstractPropertyEditor {
	private FileEditorPanel editorPanel = new FileEditorPanel();
	
	private FilePropertyEditorImpl(int selectionMode){
	    super(null, null, true, false, true);
	    editorPanel.setFileSelectionMode(selectionMode);
	}

	/**
	 * Reads the value back from the panel's text field, so a File given to setValue comes back as
	 * its path string.
	 */
	public Object getValue(){
	    return editorPanel.getFilePath();
	}

	/**
	 * A null value is ignored and leaves the previous path in the panel; any object that is
	 * neither a String nor a File throws IllegalArgumentException.
	 */
	public void setValue(Object object){
	    if(object instanceof String)
		editorPanel.setFilePath((String) object);
	    else if(object instanceof File)
		editorPanel.setFilePath((File) object);
	    else if(object != null)
		throw new IllegalArgumentException("Value not of type String " +
		    					   "or File");
	}

	public Component getCustomEditor(){
	    return editorPanel;
	}
    }

    /**
     * A PropertyEditor to select files.
     **/
    public static class Files 
    extends FilePropertyEditorImpl
    {
    	public Files(){
    		super(JFileChooser.FILES_ONLY);
    	}
    }

    /**
     * A PropertyEditor to select directories.
     **/
    public static class Dirs 
    extends FilePropertyEditorImpl
    {
    	public Dirs(){
    		super(JFileChooser.DIRECTORIES_ONLY);
    	}
    }

    /**
     * A PropertyEditor to select files or directories.
     **/
    public static class FilesAndDirs 
    extends FilePropertyEditorImpl
    {
    	public FilesAndDirs(){
    		super(JFileChooser.FILES_AND_DIRECTORIES);
    	}
    }
}
