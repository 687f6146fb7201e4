package org.zalsavel.util.ui;

import java.awt.Component;
import java.awt.FileDialog;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

	/**file chooser for jpeg and png files. */
	public class JpegPngFileChooser {
		/**
		 * The bundle is named after this class. If it is missing, class initialisation fails with
		 * MissingResourceException.
		 */
		private static final ResourceBundle RESOURCES = ResourceBundle.getBundle(JpegPngFileChooser.class.getName());
		
		/**
		 * Shared filter instances. getFilename picks the ending from the active filter's type.
		 */
		public static final JpgFilter JPEG_FILTER = new JpgFilter();
		public static final PngFilter PNG_FILTER = new PngFilter();
		
		/**
		 * Kept between calls, so the next dialog starts at the last choice.
		 */
		private File last_file = null;
		private Component c;
		
		public JpegPngFileChooser(Component c){
			this(c,null);
		}
		public JpegPngFileChooser(Component c, String filename){
			this.c = c;
			if (filename != null){
				last_file = new File(filename);
			}
		}
		
		public String getFilename(int mode){
			JFileChooser filechooser = new JFileChooser();
			filechooser.setFileFilter(JPEG_FILTER);
			filechooser.addChoosableFileFilter(JPEG_FILTER);
			filechooser.addChoosableFileFilter(PNG_FILTER);
			
			if (last_file != null){
				System.out.println("last_file = "+last_file);
				// For a file, JFileChooser uses its parent directory as the start.
				filechooser.setCurrentDirectory(last_file);
				if (last_file.isFile()){
					// set filename
					filechooser.setSelectedFile(last_file);
				}
			}
			
			int retval = -1;
			while (true){
				if (mode == FileDialog.SAVE){
					// In save mode the accept-all filter is removed, so an ending is always added
					// to bare names.
					filechooser.setAcceptAllFileFilterUsed(false);
					filechooser.setDialogType(JFileChooser.SAVE_DIALOG);
					retval = filechooser.showSaveDialog(c);
				}else{
					filechooser.setDialogType(JFileChooser.OPEN_DIALOG);
					retval = filechooser.showOpenDialog(c);
				}
				if (retval != JFileChooser.APPROVE_OPTION) return null;
				
				// set last_file
				last_file = filechooser.getSelectedFile();
				
				String filename = last_file.getPath();
				// Case-insensitive check. Examples: "pic" with the PNG filter gives "pic.png", and
				// "a.gif" with the JPEG filter gives "a.gif.jpg".
				if (!(filename.toUpperCase().endsWith(".JPG") || filename.toUpperCase().endsWith(".JPEG") || filename.toUpperCase().endsWith(".PNG"))
						&& filechooser.getFileFilter() != filechooser.getAcceptAllFileFilter()){ // any file is taken as it is
					// no ending was given -> we should add the ending of the selected filter
					if (filechooser.getFileFilter() instanceof PngFilter){
						filename = filename + ".png";
					}else{
						filename = filename + ".jpg";
					}
				}
				// Open mode returns the name without checking that the file exists.
				if (mode != FileDialog.SAVE){
					// we are opening -> return file
					return filename;
				}else{
					// we are saving
					// check if we should replace
					if (new File(filename).exists() == false){
						// we should not asl to overwrite
						return filename;
					}else{
						// we should ask and ask again if the selected file exists
						int ret = JOptionPane.showConfirmDialog(c,RESOURCES.getString("question.file.replace"),filename,JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
						if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) return null;
						// YES returns the name. NO loops back to the dialog, which starts at the
						// rejected file.
						if (ret != JOptionPane.NO_OPTION) return filename;
						// again: ask for a filename
					}
				}// file exists
			}// while(true)
		}// getfilename
		
		private static class PngFilter extends FileFilter{
			public boolean accept(File f){
				// Directories are accepted so the user can move through folders.
				if (f.isDirectory()) return true;
				return f.getName().toUpperCase().endsWith(".PNG");
			}
			
			public String getDescription(){
				return "PNG Files (*.png)";
			}
		}
		private static class JpgFilter extends FileFilter{
			public boolean accept(File f){
				if (f.isDirectory()) return true;
				String s = f.getName().toUpperCase();
				return (s.endsWith(".JPG") || s.endsWith(".JPEG"));
			}
			
			public String getDescription(){
				return "JPEG Files (*.jpg, *.jpeg)";
			}
		}
	}
