package org.zalsavel.util.ui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Logger;

import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import org.zalsavel.util.PageSetupDialog;

	/**This class implements a frame that can be used for such programs that load something and let the user save the data.
	  Under OS X (mrj.version set) the preferences and exit menuitems are not added to the File menu.
	  A recent files menu is kept and stored together with the properties of the program.
	  @see OSXApplicationAdapter
	  */
	  
public abstract class JLoadSaveFrame extends ApplicationFrame implements  Pageable, Printable{
		/**
		 * OKAY is true and EXIT is false, so callers can write "if (!checkCurrent(...)) return" to
		 * stop on EXIT.
		 */
		protected static final boolean OKAY = true, EXIT = false;
		private RecentFileMenu recent;
		protected Action saveAction,saveAsAction,printAction;
		protected Properties properties = new Properties();
		private FrameData frameData;
		private boolean exitonclose = true;
		private FileFilter filter = null;
		private boolean usefilterwithsaveas = false;
		private boolean ask = true;
		private String path = "";
		private JMenu file;
		protected PageFormat pageformat;
		
		/**constructor that uses the default "" as program name.*/
		public JLoadSaveFrame(){
			this("");
		}
		/**constructor that alwas calls initframe*/
		public JLoadSaveFrame(String programname){
			super(programname);
			// initFrame must run first because it creates the File menu. modifyFileMenu and the
			// RecentFileMenu both use it through getFileMenu().
			initFrame();
			// isPrinting, getPrefsObject and getProgramName are called while the object is still
			// being built. Overrides run before subclass field initialisers, so they must not
			// depend on subclass fields.
			if (isPrinting()){
				Paper paper = new Paper();
				// A4 size in points: 210 mm / 25.4 * 72 = 595.2756 and 297 mm / 25.4 * 72 =
				// 841.8898. The imageable area covers the whole sheet, so there are no margins.
				paper.setSize(595.275590551181, 841.8897637795276); //in 1/72 inch units // A4
				paper.setImageableArea(0.0,0.0,595.275590551181, 841.8897637795276);
				pageformat = new PageFormat();
				pageformat.setPaper(paper);
			}
			modifyFileMenu();
			ActionListener al = new java.awt.event.ActionListener(){
            	public void actionPerformed(java.awt.event.ActionEvent e){
                	// The item text is used as the file path, so recent entries must show the full
                	// path.
                	String s = ((JMenuItem)(e.getSource())).getText();
                	innerLoad(new File(s));
                }
            };
			// The insert position comes from getRecentFilesIndex, which has to match the items
			// added in initFrame.
			recent = new RecentFileMenu(getFileMenu(),getRecentFilesIndex(),al, 4,null,RecentFileMenu.SEPARATOR_AFTER);
			// A subclass can return null here to skip reading the properties and the recent list.
			if (getPropertyFileName() != null){
				try{
					try (FileInputStream in = new FileInputStream(getPropertyFileName())) {
						properties.load(in);
					}
				}catch(java.io.IOException ioException) {
					Logger.global.warning("Could not load properties.");
				}
				recent.load(properties);
			}
		}
		/**creates A LOAD SAVE SAVEAS NEW AND EXIT MENUITEM*/
		private void initFrame(){
			JMenuBar mb = new JMenuBar();
			JToolBar toolbar = new JToolBar();
			toolbar.setRollover(true);
			toolbar.setFloatable(false);
			file = new JMenu(getResource("menu.file"));
			file.setMnemonic(getResource("menu.file_mnem").charAt(0));
			Action a = new NewAction();
			file.add(a);
			toolbar.add(a);
			a = new OpenAction();
			file.add(a);
			toolbar.add(a);
			saveAction = new SaveAction();
			file.add(saveAction);
			toolbar.add(saveAction);
			saveAsAction = new SaveAsAction();
			file.add(saveAsAction);
			if(isPrinting()){
				file.addSeparator();
				printAction = new PrintAction();
				file.add(printAction);
				toolbar.addSeparator();
				toolbar.add(printAction);
				a = new PrintSetupAction();
				file.add(a);
			}
			if (System.getProperty("mrj.version") == null){// preferences + exit only under other os than osx
				if (getPrefsObject() != null){
					file.addSeparator();
					a = new PreferencesAction();
					file.add(a);
					toolbar.addSeparator();
					toolbar.add(a);
				}
				file.addSeparator();
				a = new ExitAction();
				file.add(a);
			}
			mb.add(file);
			setJMenuBar(mb);
			setJToolBar(toolbar);
			StatusBar statusbar = new StatusBar();
			setStatusBar(statusbar);
		}
		/**if you want to add menuitems override this method.*/
		protected void modifyFileMenu(){} // no operation
		/**returns the file menu*/
		public JMenu getFileMenu(){
			return file;
		}
		/**return the index of the recentFilesMenu in the JMenu returned by getFileMenu().
		  normally the Recentfiles menu is the last element in the filemenu.*/
		protected int getRecentFilesIndex(){
			// Counts File menu entries, separators included, so the recent menu lands on the Exit
			// item's position. Example without OS X, with printing and preferences: 5 + 3 + 2 =
			// 10. Items added by modifyFileMenu are not counted.
			int index = 5;
			if (isPrinting()) index += 3;
			if (System.getProperty("mrj.version") == null){
				if (getPrefsObject() != null){
					index += 2;
				}
			}
			return index;
		}
		/**The method returns the global name for properties and storage of title* and so on. 
		  override this method, if you to have another!*/
		public String getProgramName(){
			return "JLoadSaveFrame";
		}
		/**the method creates the filename of the properties file.
		  the method returns <code>System.getProperty("user.home",".")+"/."+ getProgramName();</code>
		  */
		protected String getPropertyFileName(){
			// Example: user.home "/home/u" with the default name gives "/home/u/.JLoadSaveFrame".
			// The constructor's program name is not used here.
			String s = System.getProperty("user.home",".")+"/."+ getProgramName();
			Logger.global.fine("JLoadSaveFrame.getPropertyFileName reports: "+s);
			return s;
		}
		/**return true if you whish to include the printingfunctionality to your application.*/
		protected boolean isPrinting(){
			return true;
		}
		
		/**Set is this Frame exists on close (application continues) or the LoadSaveFrame object closes the Frames.
		  If set to FALSE we are using dispose() if set to TRUE we call exit().
		  The default is true.
		  This can be useful if more than one JLoadSaveFrame exists.
		  The method of course changes the value used by realExit().
		  */
		public void setExitOnClose(boolean onclose){
			exitonclose = onclose;
		}
		/**returns if the frame is configured to exit on close or not.
		  @see setExitOnClose.*/
		public boolean isExitOnClose(){
			return exitonclose;
		}
		/**assign a filefilter that is used for opening and saving files.
		  this can be uses also together with setUseFilterWithSaveAs(boolean uses)*/
		public void setFileFilter(FileFilter ff){
			filter = ff;
		}
		/**return the FileFilter assigned with setFileFilter(FileFilter fileFilter).*/
		public FileFilter getFileFilter(){
			return filter;
		}
		/**standard print implentation.
		  Note that this method can be called from PrintAction.
		  If you need it from another menu you have to add the Component to JMenu yourself!
		  */
		public void print(){
			PrinterJob printerJob = PrinterJob.getPrinterJob();
			// The frame itself is the Pageable. getNumberOfPages and getPrintable decide what is
			// printed.
			printerJob.setPageable(this);
			// false means the user cancelled the print dialog. Printer errors are only written to
			// the stack trace and are not shown to the user.
			if (printerJob.printDialog()) {
				try {
					printerJob.print();
				} catch (PrinterException ex) {
					ex.printStackTrace();
				}
			}
		}
		/**shows a page setup dialog for the component returned from FrameData.getPrintComponent()
		  or, if there is none, for the Printable returned by getPrintable(0) if it is a component.*/
		public void printSetup(){
			FrameData frameData = getFrameData();
			if (frameData == null){
				JOptionPane.showMessageDialog(this, getResource("error.print.setup"));
				return;
			}
			// pageformat is only set when isPrinting() is true. The print setup action is only
			// added in that case.
			PageSetupDialog dialog = new PageSetupDialog(pageformat);
			if (frameData.getPrintComponent() != null){
				Logger.global.fine(getClass().getName()+ ".printSetup"+ " reports: "+"printcomponent not null ->  using that");
				dialog.setComponent(frameData.getPrintComponent());
			}else{
				Logger.global.fine(getClass().getName()+ ".printSetup"+ " reports: printcomponent == null");
				Printable p = getPrintable(0);
				if (p instanceof Component){
					dialog.setComponent((Component)p);
				}else{
					Logger.global.info("The Printable is no component -> not displaying PageSetupDialog.");
					return;
				}
			}
			dialog.show();
			// The chosen format replaces the one that getPageFormat returns for every page.
			pageformat = dialog.getPageFormat();
		}
		/**NOT IMPLEMENTED FOR THE TIME.*/
		public int print(Graphics graphics, PageFormat pageFormat, int pageIndex){
			// Returns NO_SUCH_PAGE for every index, so real output only comes from a print
			// component that implements Printable.
			return Printable.NO_SUCH_PAGE;
		}
		/**NOT IMPLEMENTED FOR THE TIME.*/
		public int getNumberOfPages(){
			// -1 equals Pageable.UNKNOWN_NUMBER_OF_PAGES.
			return -1;
		}
		/**returns the page format for every page.*/
		public PageFormat getPageFormat(int pageIndex){
			return pageformat;
		}
		/**returns the print component if it is Printable, else this frame.*/
		public Printable getPrintable(int pageIndex){
			if (getFrameData() != null && getFrameData().getPrintComponent() != null && getFrameData().getPrintComponent() instanceof Printable){
				return (Printable)getFrameData().getPrintComponent();
			}
			return this;
		}
		/**takes the frame data, saves, checks for different versions or what ever you think is appropriate.
		  You must return false if saving fails because of any reason.
		  If the frame data is not assigned with a File the user gets asked for a filename first.
		  @param frameData the data to store; its file is the target.
		  @return <code>true</code> if the saving suceeded. <code>false</code> else.
		  */
		abstract protected boolean realSave(JLoadSaveFrame.FrameData frameData);
		/////////////////////////////////////////////////////////////////////////////////////////
		private class SaveAction extends RAbstractAction{
			public SaveAction(){
				initFromResourceBundle(getResourceBundle(),"menu.file.save");
				setSmallIcon("Save16.gif");
				setLargeIcon("Save24.gif");
			}
			public void actionPerformed(ActionEvent e){
				save();
			}
		}
		/**test if the file exists.
		  override this method, if you have special needs concerning testing.
		  for example if you are using filefilters and may save filenames with multiple endings.
		  */
		protected boolean testFile(File file){
			return file.exists();
		}
		
		/**returns the input if not overriten but please override this method if you have other needs to append some ending to the filename that is entered manually.*/
		protected String appendEnding(String filename){
			return filename;
		}
		/**set if you want the frame to use the filter that u can assign with setFileFilter(FileFilter ff);
		  with SaveAs() and Save()(used if frame was not saved before)
		  Save() should normally call SaveAs if the frame was not saved before.
		  */
		public void setUseFilterWithSaveAs(boolean use){
			usefilterwithsaveas = use;
		}
		/**returns a boolean indicating if the frame uses the filter that was assigned with setFileFilter(FileFilter ff) with SaveAs() and Save()*/
		public boolean isUseFilterWithSaveAs(){
			return usefilterwithsaveas;
		}
		
		private class SaveAsAction extends RAbstractAction{
			public SaveAsAction(){
				initFromResourceBundle(getResourceBundle(),"menu.file.saveas");
				setSmallIcon("SaveAs16.gif");
				setLargeIcon("SaveAs24.gif");
			}
			public void actionPerformed(ActionEvent e){
				saveAs(getFrameData());
			}
		}
		
		private class PrintAction extends RAbstractAction{
			public PrintAction(){
				initFromResourceBundle(getResourceBundle(),"menu.file.print");
				setSmallIcon("Print16.gif");
				setLargeIcon("Print24.gif");
			}
			public void actionPerformed(ActionEvent e){
				JLoadSaveFrame.this.print();
			}
		}
		
		private class PrintSetupAction extends RAbstractAction{
			public PrintSetupAction(){
				initFromResourceBundle(getResourceBundle(),"menu.file.printsetup");
				setSmallIcon("PageSetup16.gif");
				setLargeIcon("PageSetup24.gif");
			}
			public void actionPerformed(ActionEvent e){
				printSetup();
			}
		}
		
		private class NewAction extends RAbstractAction{
			public NewAction(){
				initFromResourceBundle(getResourceBundle(),"menu.file.new");
				setSmallIcon("New16.gif");
				setLargeIcon("New24.gif");
			}
			public void actionPerformed(ActionEvent e){
				newThing();
			}
		}
		
		private class OpenAction extends RAbstractAction{
			public OpenAction(){
				initFromResourceBundle(getResourceBundle(),"menu.file.open");
				setSmallIcon("Open16.gif");
				setLargeIcon("Open24.gif");
			}
			public void actionPerformed(ActionEvent e){
				load();
			}
		}
		
		private class ExitAction extends RAbstractAction {
			public ExitAction(){
				initFromResourceBundle(getResourceBundle(),"menu.file.exit");
				setSmallIcon("Exit16.gif");
				setLargeIcon("Exit24.gif");
			}
			public void actionPerformed(ActionEvent e){
				exit();
			}
		}
		
		private class PreferencesAction extends RAbstractAction {
			public PreferencesAction(){
				initFromResourceBundle(getResourceBundle(),"menu.file.preferences");
				setSmallIcon("Preferences16.gif");
				setLargeIcon("Preferences24.gif");
			}
			public void actionPerformed(ActionEvent e){
				preferences();
			}
		}
		/**sets the frame title to 'programname - title of the frame data' whenever the title of the frame data changes.*/
		private ChangeListener titleListener = new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				// Example: "JLoadSaveFrame - /home/u/a.txt".
				setTitle(getProgramName() + " - "+((JLoadSaveFrame.FrameData)e.getSource()).getTitle());
			}
		};
		
		/**holds the file, title, saved state, an arbitrary object and the print component of the current document.*/
		protected class FrameData{
			private File file = null;
			private String title = "";
			private boolean saved = false;
			private Object object = null;
			private Component printComponent;
			
			/**
			 * Created on the first addChangeListener. fireChange needs it to exist, so an override
			 * of init should keep calling super.init().
			 */
			private Vector lissy = null; // the listener
			
			public FrameData(){
				init();
			}
			/**automatically adds a listener that changes the title of the frame if the title of the filedata is changed*/
			protected void init(){
				addChangeListener(titleListener);
			}
			/**associates the given file with the frame. null is okay*/
			public void setFile(File file){
				this.file = file;
			}
			/**returns the file or null if no valid file was assigned. */
			public File getFile(){
				return file;
			}
			/**sets the title (in the load save framework usually the filesname) a frame has */
			public void setTitle(String title){
				this.title = title;
				fireChange();
			}
			/**returns the title a frame has*/
			public String getTitle(){
				return title;
			}
			/**sets if the data that was last send to realLoad() or realSave() was successfully saved.*/
			public void setSaved(boolean saved){
				this.saved = saved;
			}
			/**returns if the data that was last send to realLoad() or realSave() was successfully saved.*/
			public boolean isSaved(){
				return saved;
			}
			/**use a special object associated with frames that is saved and restored for a file.
			* para param object a java object
			*/
			public void setObject(Object object){
				this.object = object;
			}
			/**use a special object associated with frames that is saved and restored for a file.
			* return the java object that may be assigned with setObject
			*/
			public Object getObject(){
				return object;
			}
			/**store a printable component for the JLoadSaveFrame for the standard printingfunctionality.
			* param printComponent the component that should be used to print.
			* use that if you don't want to implement the Printable Interface
			*/
			public void setPrintComponent(Component printComponent){
				this.printComponent = printComponent;
			}
			/**returns a printable component for the JLoadSaveFrame for the standard printingfunctionality or null*/
			public Component getPrintComponent(){
				return printComponent;
			}
			// change events
			/**if a listener is added to the FrameData object, he is notified if for example the title changes.
			* thereby we can change the title of the frame if the title in the filedata object changes.
			*/
			public void addChangeListener(ChangeListener l){
				if (lissy == null){
					lissy = new Vector();
				}
				lissy.add(l);
			}
			public void removeChangeListener(ChangeListener l){
				if (lissy == null) return;
				lissy.remove(l);
			}
			protected void fireChange(){
				ChangeEvent ce = new ChangeEvent(this);
				// Iterating over a copy lets a listener add or remove listeners during
				// notification without a ConcurrentModificationException.
				for (Iterator i = new LinkedList(lissy).iterator(); i.hasNext();){
					((ChangeListener)i.next()).stateChanged(ce);
				}
			}
			/**returns a string that should be displayed in the choosed comboboxes*/
			public String toString(){
				if (title == null) return "<null>";
				if (title.length() == 0) return "<empty>";
				return title;
			}
		}
		/**asks the user whether the not saved framedata should be saved first.
		  @return <code>OKAY</code> if the caller may go on, <code>EXIT</code> if the user cancelled.
		  */
		protected final boolean checkCurrent(String title,FrameData framedata){
			if (framedata == null) return JLoadSaveFrame.OKAY;
			// The frame never calls setSaved itself. realLoad and realSave implementations must
			// set it, or every new, open and exit asks the user.
			if (framedata.isSaved()) return JLoadSaveFrame.OKAY; // prevent saving non-edited files )
			String filename;
			if (framedata.getFile() != null){
				filename = framedata.getFile().getAbsolutePath();
			}else{
				filename = framedata.getTitle();
			}
			int ret = JOptionPane.showConfirmDialog(this,getResource("question.file.save")+"\n"+filename+"?",title,JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
			// Closing the dialog is treated the same as cancel.
			if (ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION) return JLoadSaveFrame.EXIT;
			if (ret == JOptionPane.NO_OPTION) return JLoadSaveFrame.OKAY;
			// If saving fails, a second dialog lets the user go on anyway with OK, which discards
			// the changes, or stop.
			if (innerSave(framedata)) return JLoadSaveFrame.OKAY;
			ret = JOptionPane.showConfirmDialog(this,getResource("error.save"),title,JOptionPane.OK_CANCEL_OPTION,JOptionPane.WARNING_MESSAGE);
			if (ret == JOptionPane.OK_OPTION) return JLoadSaveFrame.OKAY;
			return JLoadSaveFrame.EXIT;
		}
		//////////////////////////////////////////
		// abstract methods the user can implement
		/**clears the view but without saving if it was not saved before!*/
		protected void newThing(){
			if (isAsk()){
				// Cancelling the question leaves the current data untouched.
				if(!checkCurrent(getResource("name.new"),getFrameData())) return;
			}
			innerNewThing();
		}
		/**creates a new FrameData titled with the "new" name, lets realNewThing work on it and stores it.*/
		protected FrameData innerNewThing(){
			FrameData frameData = createFrameData();
			// The title is set before realNewThing runs. getFrameData() still returns the old data
			// until storeFrameData.
			frameData.setTitle(getResource("name.new"));
			realNewThing(frameData);
			storeFrameData(frameData);
			return frameData;
		}
		/**clears the view and creates a new "untitled" document.*/
		abstract protected void realNewThing(FrameData framedata);
		/**starts a JFileChooser and if the user does not ABORT we call innerLoad(file), that
		  creates the new filedata object and let the realLoad method work.
		  */
		protected void load(){
			JFileChooser filechooser;
			if (getPath() == null || getPath().length() == 0){
				filechooser = new JFileChooser();
			}else{
				filechooser = new JFileChooser(getPath());
			}
			if(filter != null){
				filechooser.setFileFilter(filter);
				filechooser.addChoosableFileFilter(filter);
				Logger.global.fine("Added filefilter " + filter.getDescription());
			}
			// Only CANCEL_OPTION returns here. The null check below covers the case where no file
			// was selected.
			if (filechooser.showOpenDialog(this) == JFileChooser.CANCEL_OPTION) return;
			File file = filechooser.getSelectedFile();
			if (file == null) return;
			innerLoad(file);
		}
		/**tries to load the file.
		  this method calls testFile(File file) to test if the file exists and shows and error message instead of loading if the the file does not exists!
		    @param file the file you want to load. in most cases you don't need to check if he file exists. This method takes care about it.
		    @return the FrameData object that is created or NULL if something went wrong.
		  */
		protected final FrameData innerLoad(File file){
			// Existence is tested before asking to save the current data, so a missing file never
			// triggers the save question.
			if (!testFile(file)){
				JOptionPane.showMessageDialog(this,getResource("error.file.missing"),file.getAbsolutePath(),JOptionPane.ERROR_MESSAGE);
				return null;
			}
			if (isAsk()){
				if (!checkCurrent(getResource("name.open"),getFrameData())) return null;
			}
			FrameData frameData = createFrameData();
			frameData.setFile(file);
			// The frame title already shows this path if realLoad fails. In that case the previous
			// FrameData stays current.
			frameData.setTitle(file.getAbsolutePath());
			if (!realLoad(frameData)) return null;
			// The path and the recent list only change after a successful load.
			setPath(file.getParent());
			addRecentFile(file.getAbsolutePath());
			storeFrameData(frameData);
			return frameData;
		}
		/**loads the file and returns true if everything worked.
		  @param framedata holds the file that should be read and the contents displayed.
		  @return <code>true</code> if the loading suceeded.
		  */
		abstract protected boolean realLoad(FrameData framedata);
		/**calls innerSave(framedata) if the framedata is not saved. innerSave calls saveAs(framedata) or realSave(framedata) depending on whether a file is assigned*/
		protected void save(){
			FrameData fd = getFrameData();
			if (fd == null){
				JOptionPane.showMessageDialog(this, getResource("error.saveas"));
				return;
			}
			// Data already marked saved is not written again.
			if (! fd.isSaved()){
				innerSave(fd);
			}
		}
		/**calls saveAs() on the last FrameData object received from load() or created with newThing().
		represents a JFileChooser.showSaveDialog() and sets the new File for the frame
		*/
		protected boolean saveAs(FrameData fd){
			// ask if we should replace the file!
			while (true){
				if (fd == null){
					JOptionPane.showMessageDialog(this,getResource("error.saveas"));
					return JLoadSaveFrame.EXIT;
				}
				File oldfile = fd.getFile();
				if (oldfile == null){
					// Before any load the path is "", so the chooser starts from new File("").
					oldfile = new File(getPath());
				}
				
				JFileChooser filechooser = new JFileChooser(oldfile);
				if (isUseFilterWithSaveAs()){
					filechooser.setFileFilter(filter); // use the filefilter #setFileFilter(Fileiltfer);
					filechooser.addChoosableFileFilter(filter);
				}
				if (filechooser.showSaveDialog(this) == JFileChooser.CANCEL_OPTION) return JLoadSaveFrame.EXIT;
				if (filechooser.getSelectedFile() == null) return JLoadSaveFrame.EXIT;
				// The ending is added before the existence test, so the replace question checks
				// the final name.
				String title = appendEnding(filechooser.getSelectedFile().getAbsolutePath());
				File file = new File(title);
				if (testFile(file)){ // replace ???
					// ask if we should replace the file!
					int retval = JOptionPane.showConfirmDialog(this,getResource("question.file.replace"),title,JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE);
					Logger.global.fine("JOptionpane returns "+retval+ "\n CANCEL_OPTION is "+JOptionPane.CANCEL_OPTION +"\n NO_OPTION is "+JOptionPane.NO_OPTION);
					if (retval == JOptionPane.CANCEL_OPTION || retval == JOptionPane.CLOSED_OPTION){
						return JLoadSaveFrame.EXIT;
					}else if (retval == JOptionPane.NO_OPTION){
						// Answering No to the replace question reopens the chooser. This is the
						// only path that loops.
						continue;
					}  // else we continue with the method
					
				}
				// File and title are changed before realSave and are kept even if it fails.
				fd.setFile(file);
				fd.setTitle(title);
				if (realSave(fd)){
					addRecentFile(title);
					return JLoadSaveFrame.OKAY;
				}
				// A failed realSave ends the method without showing the chooser again.
				return JLoadSaveFrame.EXIT;
			}
		}
		/**method that is called from menu actions and by other parts of JLoadSaveFrame to save a filedata object.
		  if the object was not saved to a file before we call saveAs(framedata), else realSave(framedata).
		  @param fd the data object an existing filename may be associated with.
		  @return <code>OKAY</code> if the saving was suceeded. <code>EXIT</code> else.
		  */
		protected boolean innerSave(FrameData fd){
			// fd must not be null; save() and checkCurrent check for null before calling this.
			if (fd.getFile() == null){
				return saveAs(fd);
			}else{
				return realSave(fd);
			}
		}// innerSave
		/**bye bye
		  we first store the properties and then we quit.
		  */
		protected void exit(){
			// Cancelling leaves the application running and stores nothing.
			if (isAsk()){
				if (!checkCurrent(getResource("name.exit"),getFrameData())) return;
			}
			// The recent list is copied into properties first, so one file holds it along with all
			// other properties.
			recent.store(properties);
			try {
				// store not only recentfiles but all properties
				FileOutputStream propertyOut = new FileOutputStream(getPropertyFileName());
				properties.store(propertyOut,getProgramName()+" properties "+new Date());
				propertyOut.close();
			} catch (java.io.IOException ioException) {
				Logger.global.warning("Error storing properties.");
			}
			realExit();
		}
		/**if isExitOnClose() == true we call super.exit().
		* if isExitOnClose() == false we dispose the frame(instead of exit the whole application!*/
		protected void realExit(){
			if (isExitOnClose()){
				super.exit();
			}else{
				dispose();
			}
		}// exit
		//////////////////////////////////
		// standard methods we should not override but wich are more handy then the normal
		protected void setPath(String s){
			path = s;
		}
		protected String getPath(){
			return path;
		}
		protected FrameData getFrameData(){
			return frameData;
		}
		protected void storeFrameData(FrameData data){
			frameData = data;
		}
		/**creates a new Instance of FrameData or appropriate subclass!
		  this is the method used by innerLoad and innerNewThing!
		  */
		protected FrameData createFrameData(){
			return new FrameData();
		}
		/**returns true if the load save frame uses the checkcurrent question before a the content is changed.
		  If you want to prevent a check of the content of the frame before the contents where changed or closed never call the method setAsk with false!
		  the default is true.*/
		public boolean isAsk(){
			return ask;
		}
		/**set the variable to ask if the user wants to save a modified object or not.
		  the default is true! this should never changed to false if a frame has to show its content!*/
		public void setAsk(boolean ask){
			this.ask = ask;
		}
		private void addRecentFile(String s){
			// Only names that pass testFile, such as existing files, enter the recent list.
			if(testFile(new File(s))) recent.addRecentFile(s);
		}
		////////////////////////////////////////////
		/**for freeing mainwindow after testing*/
		public static void main(String args[]) throws Exception{
			// Test subclass whose real methods only print a message and report success.
			new JLoadSaveFrame(){
				public void realNewThing(FrameData frameData){
					System.out.println("created new thing.");
				}
				public boolean realLoad(FrameData data){
					System.out.println("loading....");
					return true;
				}
				public boolean realSave(FrameData frameData){
					System.out.println("realSave method was called.");
					return true;
				}
			}.show();
		}
	}
