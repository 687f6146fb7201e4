package org.zalsavel.util.ui;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.filechooser.FileFilter;

/**
 * A panel that shows a file choose button.
 **/
public class FileEditorPanel
extends JPanel implements ActionListener
{
    /**
     * The field is read-only, so its text changes only through setFilePath or through the chooser
     * dialog.
     */
    private JTextField filePath;
    private JFileChooser fileChooser;
    private FileFilter fileFilter;
    private int selectionMode = JFileChooser.FILES_ONLY;
    
    /**
     * Creates a new FileEditorPanel.
     **/
    public FileEditorPanel(){
	this(null);
    }

    /**
     * Create a new FileEditorPanel with the given initial file path.
     * @param initialValue the string giving the initial value of the file.
     **/
    public FileEditorPanel(String initialValue){
	filePath = new JTextField(initialValue);
	filePath.setEditable(false);
	// The width follows the path length only for 16 to 30 characters. Shorter, longer or null
	// paths get 15 columns.
	if(initialValue != null && initialValue.length()>15 && initialValue.length()<=30)
	    filePath.setColumns(initialValue.length());
	else
	    filePath.setColumns(15);
	JButton button = new JButton("...");
	button.setMargin(new Insets(0,8,0,8));
	button.addActionListener(this);
	setLayout(new BorderLayout());
	add(filePath,BorderLayout.CENTER);
	add(button,BorderLayout.EAST);
    }

    /**
     * Sets the file filter to the given filter.
     * @param filter the filter
     **/
    public void setFileFilter(FileFilter filter){
	fileFilter = filter;
    }

    /**
     * Sets the mode of the file selection to the given mode.
     * It could be one of JFileChooser.FILES_ONLY, 
     * JFileChooser.DIRECTORIES_ONLY or JFileChooser.FILES_AND_DIRECTORIES.
     * @param mode One of JFileChooser.FILES_ONLY, JFileChooser.DIRECTORIES_ONLY or 
     *        JFileChooser.FILES_AND_DIRECTORIES
     **/
    public void setFileSelectionMode(int mode){
	selectionMode = mode;
    }

    /**
     * Set the file path as the given string.
     * @param path the string giving the path of the file
     **/
    public void setFilePath(String path){
	filePath.setText(path);
	// Unlike the constructor, a path outside 16 to 30 characters leaves the current column count
	// unchanged.
	if(path != null && path.length()>15 && path.length()<=30)
	    filePath.setColumns(path.length());
    }

    /**
     * Set the file path as the given file.
     * @param path the File object giving the path of the file
     **/
    public void setFilePath(File path){
	if(path != null) {
	    filePath.setText(path.getPath());
	    if(path.getPath().length()>15 && path.getPath().length()<=30) 
	        filePath.setColumns(path.getPath().length());
	}
	else {
	    // A null File clears the text and keeps the current width.
	    filePath.setText(null);
	}
    }


    /**
     * Returns the current path of the file.
     * @return the path of the file
     **/
    public String getFilePath(){
	return filePath.getText();
    }

    public void actionPerformed(ActionEvent evt){
	// "..." is the button's label, which JButton also uses as its default action command.
	if(evt.getActionCommand().equals("...")){
	   String path = filePath.getText();
	   // The chooser is created only once, starting at the path shown then. Later clicks reuse it,
	   // so the filter and mode are applied again on every click.
	   if(fileChooser == null)
	       fileChooser = new JFileChooser(path);
	   if(fileFilter != null)
	       fileChooser.setFileFilter(fileFilter);

	   fileChooser.setFileSelectionMode(selectionMode);

	   // On cancel or error the text is set back to the path read before the dialog opened.
	   if(fileChooser.showOpenDialog(this) == 
							JFileChooser.APPROVE_OPTION){
	       File selectedFile = fileChooser.getSelectedFile();
	       filePath.setText(selectedFile.getPath());
	   }
	   else filePath.setText(path);
	}
    }

}
