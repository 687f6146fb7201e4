/*
 * Runs a Swing multi-window editor for BibTeX files, with one internal frame per open file. A
 * static block loads template entries from the classpath into a map keyed by entry type. In each
 * frame, a BibfileViewer is stored as the frame data object; realLoad parses a file into a viewer
 * and realSave writes the viewer's entries back as BibTeX text. The menu and toolbar actions first
 * check that a frame is selected and then work on that frame's entry list. Some change entries in
 * place (keys, checking, adding), while search, merge, duplicate removal and selection open their
 * result in a new frame made by innerNewThing. Prefs keeps user settings in java.util.prefs, and
 * PrefsBeanInfo describes them for a bean property editor.
 */
package ujap.bibi;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.beans.BeanDescriptor;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.filechooser.FileFilter;

import org.zalsavel.util.BeanUtils;
import org.zalsavel.util.ui.FilePropertyEditor;
import org.zalsavel.util.ui.JCardPanel;
import org.zalsavel.util.ui.JLoadSaveFrame;
import org.zalsavel.util.ui.RAbstractAction;

import ujap.generated.ParseException;
import ujap.util.MDIFrame;
import ujap.util.Selector;

/**
 * GUI for editing bibtex files.
 */
public class Bibi extends MDIFrame {

    /**
     * Every menu label, mnemonic, title and message text is looked up in this bundle, which is
     * named after the class. A key that is missing makes getString throw MissingResourceException
     * at the moment of lookup.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle(
            Bibi.class.getName());
    /**
     * Maps an entry type to the template Entry read in the static block. Only the field names of a
     * template are used later, by getTemplateEntry. The map stays empty if the resource is missing
     * or cannot be parsed.
     */
    private static final Map ENTRY_TEMPLATES = new HashMap();

    /**
     * One shared generator serves every key action: the key generation dialog, the single-key
     * action and the key made for an entry pasted from PubMed text.
     */
    private static final KeyGenerator keyGen = new AuthorYearKey();

    static boolean usePanel;

    //***************************************************************
    // Static stuff
    static {
        // Enable use of log4j.
        System.setProperty("log4j.configuration", "log4jconf.xml");

        // The templates are read through the system class loader. A missing resource only prints a
        // warning, so every template entry then carries nothing but its type.
        InputStream is = ClassLoader
                .getSystemResourceAsStream("ujap/bibi/templateentries.bib");
        if (is == null) {
            System.err.println("warning: template entry file ujap/bibi/" +
                               "templateentries.bib\nnot found in classpath! ");
        } else {
            InputStreamReader reader = new InputStreamReader(is);
            Bibfile bibfile = null;
            try {
                // An IOException or ParseException is printed and leaves bibfile null, which the
                // check below reports as "no template entries found".
                bibfile = new ManualBibtexFileReader(reader).readFile();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Collection entries = null;
            // The three tests short-circuit left to right, and entries is assigned inside the
            // middle test. It is therefore only non-null when bibfile is non-null.
            if (bibfile == null
                || (entries = bibfile.getEntries()) == null
                || entries.size() == 0) {
                System.err.println("no template entries found.");
            } else {
                for (Iterator it = entries.iterator(); it.hasNext();) {
                    Entry entry = (Entry) it.next();
                    // Templates are keyed by getType. If the resource has two templates of the
                    // same type, the later one replaces the earlier.
                    ENTRY_TEMPLATES.put(entry.getType(), entry);
                }
            }
        }
        usePanel = false;
    }

    public static boolean isTestAuthors() {return false;}

    //**************************************************************
    // Constructor and member fields

    private boolean initialized = false;

    /**
     * Directories are accepted so the file chooser can move between folders. Files are accepted
     * only when their name ends in .bib.
     */
    private FileFilter filter = new FileFilter() {
        public boolean accept(File file) {
            if (file.isDirectory()) {
                return true;
            } else {
                // Upper-casing makes the test case-insensitive: "refs.Bib" is accepted, while
                // "refs.bibx" and "refs.bib.txt" are not.
                return file.getName().toUpperCase().endsWith(".BIB");
            }
        }

        public String getDescription() {
            return resources.getString("file.name");
        }
    };


    public Bibi() {
        // The icon is looked up through this class's loader. If it is not found, the frame keeps
        // its default icon and no error is raised.
        URL url = getClass().getClassLoader().getResource("images/Bibi24.png");
        if (url != null) {
            setIconImage(new ImageIcon(url).getImage());
        }
        setFileFilter(filter);
        setExitOnClose(true);
        setUseFilterWithSaveAs(true);
        setTitle(resources.getString("program.title"));
        // initMenus fills the menu bar and toolbar obtained from getJMenuBar and getJToolBar, and
        // only after that are the tool and status bars shown.
        initMenus();
        showToolBar();
        showStatusBar();
    }

    protected boolean isPrinting() {
        return false;
    }

    //*********************************************************
    // Override MDIFrame methods to be able to react as wanted.

    /** Add menus. */
    protected void modifyFileMenu() {
        // A JMenuItem's action command defaults to its text, so the localized label is compared
        // with itself. The comparison works in any language as long as the same bundle key is used
        // for both.
        ActionListener menuListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().equals(resources.getString(
                        "menu.file.xml"))) {
                    writeXML();
                }
            }
        };

        JMenuItem mi = new JMenuItem(resources.getString("menu.file.xml"));
        // The XML export item goes in at position 5 of the file menu, followed by a separator at
        // 6.
        getFileMenu().insert(mi, 5);
        mi.addActionListener(menuListener);
        getFileMenu().insertSeparator(6);
    }

    protected int getRecentFilesIndex() {
        // Index 7 is the first slot after the XML item at 5 and its separator at 6, both inserted
        // by modifyFileMenu.
        return 7;
    }

    /** Create a Prefs object. */
    protected Object createPrefsObject() {
        // Settings are kept in the static Preferences node of Prefs, which is documented for a
        // bean editor by PrefsBeanInfo.
        return new Prefs();
    }

    protected void save() {
        // Saving with no frame selected shows the "select first" error instead of reaching the
        // superclass save.
        if (!checkFrameData()) {
            return;
        }
        super.save();
    }


    //**********************************************************
    // Creation of menu.

    private void initMenus() {

        //*****************************************************
        // Edit menu
        JMenu menu;
        // Each action is first added to a menu and, for most, also to the toolbar, so both
        // controls share the action's enabled state, text and icon.
        RAbstractAction action;
        menu = new JMenu(resources.getString("menu.edit"));
        // The mnemonic is the first character of the resource value, so an empty value would throw
        // StringIndexOutOfBoundsException.
        menu.setMnemonic(resources.getString("menu.edit_mnem").charAt(0));
        getJMenuBar().add(menu);
        getJToolBar().addSeparator();

        // Action: Add template entry
        action = new NewTemplateAction();
        // Accelerators are set on the action before it is added, so the menu item shows the
        // shortcut.
        action.setAcceleratorKey(
                KeyStroke.getKeyStroke(KeyEvent.VK_T, InputEvent.CTRL_MASK));
        menu.add(action);

        // Action: New from pubmed
        action = new NewPubmedAction();
        action.setAcceleratorKey(
                KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_MASK));
        menu.add(action);
        getJToolBar().add(action);

        // Action: New from bibtex
        action = new NewBibtexAction();
        action.setAcceleratorKey(
                KeyStroke.getKeyStroke(KeyEvent.VK_B, InputEvent.CTRL_MASK));
        menu.add(action);
        getJToolBar().add(action);
        menu.addSeparator();

        getJToolBar().addSeparator();
        // Action: Find
        action = new FindAction();
        action.setAcceleratorKey(
                KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
        menu.add(action);
        getJToolBar().add(action);

        // Action: Select entries
        action = new SelectAction();
        getJToolBar().add(action);
        menu.add(action);

        // Copying the key to the clipboard appears only on the toolbar and has no Edit menu item.
        action = new KeyToClipAction();
        getJToolBar().add(action);
        
        getJToolBar().addSeparator();

        //*****************************************************
        // View menu: Choose kind of rendering
        menu = new JMenu(resources.getString("menu.view"));
        menu.setMnemonic(resources.getString("menu.view_mnem").charAt(0));
        getJMenuBar().add(menu);
        // The group makes the three rendering items mutually exclusive, so exactly one rendering
        // is shown as selected.
        ButtonGroup group = new ButtonGroup();

        // Action: Change rendering
        action = new RenderingAction("author");
        JRadioButtonMenuItem item = new JRadioButtonMenuItem(action);
        group.add(item);
        menu.add(item);
        action = new RenderingAction("title");
        item = new JRadioButtonMenuItem(action);
        group.add(item);
        menu.add(item);
        action = new RenderingAction("key");
        item = new JRadioButtonMenuItem(action);
        group.add(item);
        menu.add(item);
        // The key rendering starts selected, which matches the default list renderer of a new
        // viewer.
        item.setSelected(true);

        //*******************************************************
        // Menu Tools
        menu = new JMenu(resources.getString("menu.tools"));
        menu.setMnemonic(resources.getString("menu.tools_mnem").charAt(0));
        getJMenuBar().add(menu);

        // Action: Merge open files
        action = new MergeAction();
        menu.add(action);
        getJToolBar().add(action);

        // Action: Generate keys
        action = new KeyGenAction();
        menu.add(action);
        getJToolBar().add(action);

        // Action: Generate single key
        action = new SingleKeyAction();
        menu.add(action);
        getJToolBar().add(action);

        // Action: Remove duplicates from selected bibfile
        action = new RemDuplAction();
        menu.add(action);
        getJToolBar().add(action);
        // Action: Check bibfile for errors and fix what's possible
        action = new CheckAction();
        menu.add(action);
        getJToolBar().add(action);

        // -------------------------------------------------------------
        // Windows menu
        getJMenuBar().add(getWindowMenu());


        // -----------------------------------------------------------------
        // Menu Help
        menu = new JMenu(resources.getString("menu.help"));
        menu.setMnemonic(resources.getString("menu.help_mnem").charAt(0));
        getJMenuBar().add(menu);
        // Action: Help
        action = new HelpAction();
        menu.add(action);

        // Action: About
        action = new AboutAction();
        menu.add(action);

        // initialized is set only after every menu item has been built. RenderingAction ignores
        // events until then.
        initialized = true;
    }

    private boolean checkFrameData() {
        // Every action that reads the current frame calls this guard first. When no frame is
        // selected it shows an error dialog and returns false, and the caller then returns without
        // doing anything.
        JLoadSaveFrame.FrameData data = getFrameData();
        if (data == null) {
            JOptionPane.showMessageDialog(this,
                    resources.getString("message.selectfirst.text"),
                    resources.getString("message.error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    public String getProgramName() {
        return resources.getString("program.name");
    }

    protected String appendEnding(String filename) {
        // The check uses the first occurrence of ".BIB" in the upper-cased name. For example,
        // "refs.bib" (length 8, found at 4 = 8 - 4) is kept unchanged, while "refs.txt" (not
        // found, -1) becomes "refs.txt.bib".
        if (filename.toUpperCase().indexOf(".BIB") == filename.length() - 4) {
            return filename;
        }
        return filename + ".bib";
    }

    protected String getPropertyFileName() {
        // The path falls back to the current directory when user.home is unset. The result is, for
        // example, "<home>/.bibi/recentfiles".
        String dir = System.getProperty("user.home", ".")
                     + "/.bibi/";
        File file = new File(dir);
        if (!file.exists()) {
            // mkdir creates only the last directory level, and its boolean result is ignored.
            file.mkdir();
        }
        return dir + "recentfiles";
    }

    //**************************************************************
    // Create and modify VIEW

    private BibfileViewer createCardPanel() {
        return new BibfileViewer();
    }

    private JCardPanel getCardPanel(JLoadSaveFrame.FrameData data) {
        // This relies on every frame's data object being a BibfileViewer, as set by realNewThing
        // and realLoad; any other object throws ClassCastException here.
        return ((BibfileViewer) data.getObject()).getEntryViewer();
    }

    protected void realNewThing(JLoadSaveFrame.FrameData data) {
        // A new, empty frame gets a fresh viewer placed in its content pane.
        Component panel = createCardPanel();
        (((MDIFrame.InternalFrameData) data).getFrame()).getContentPane().add(panel);
        // Storing the viewer as the frame's object is what lets getCardPanel find this frame's
        // entries later.
        data.setObject(panel);
    }

    protected boolean realLoad(JLoadSaveFrame.FrameData data) {
        // Use the parser. If it fails, hand the raw file contents to the exception handler.
        Bibfile bibfile = null;
        try {
            // Any exception from the parser, whether checked or unchecked, is caught, and bibfile
            // then stays null.
            bibfile = HenkelParser.read(data.getFile());
        } catch (Exception e) {
            try {
                // The whole file is read into an array sized by its length, so the raw text can be
                // shown along with the parse error.
                byte[] bytes = new byte[(int) data.getFile().length()];
                FileInputStream in = new FileInputStream(data.getFile());
                in.read(bytes);
                in.close();
                ExceptionHandler.handleException(e, this, bytes);
            } catch (IOException ex) {
                // If the raw bytes cannot be read either, the handler receives only the original
                // parse exception.
                ExceptionHandler.handleException(e, this);
            }
        }
        // Returning false reports a failed load, and no viewer is created for the frame.
        if (bibfile == null) {
            return false;
        } else {
            Component panel = createCardPanel();
            (((MDIFrame.InternalFrameData) data).getFrame()).getContentPane().add(
                    panel);
            // The viewer is attached to the frame data before the parsed file is handed to it.
            data.setObject(panel);
            ((BibfileViewer) panel).setBibfile(bibfile);
            return true;
        }
    }

    protected boolean realSave(JLoadSaveFrame.FrameData data) {
        // The try-with-resources closes the writer on both the success and the IOException paths.
        try (FileWriter writer = new FileWriter(data.getFile())) {
            for (Iterator it = getCardPanel(data).getEntries().iterator();
                 it.hasNext();) {
                Entry entry = (Entry) it.next();
                // Each entry opens with its type exactly as getType returns it, then a brace, the
                // key and a comma, for example "article{smith2001,".
                writer.write(entry.getType() + "{" + entry.getKey() + ",\n");
                Fields fields = entry.getFields();
                for (int i = 0; i < fields.getRowCount(); i++) {
                    String name = (String) fields.getValueAt(i, 0);
                    // Rows whose trimmed name is empty are left out of the output completely.
                    name = name.trim();
                    if (name.length() != 0) {
                        String value = (String) fields.getValueAt(i, 1);
                        // Names are padded to 14 columns so the equals signs line up. For example,
                        // "author" (6 characters) gets 8 spaces, giving "  author        = {...}".
                        // A name of 14 or more characters gets no padding, because max turns the
                        // negative count into 0.
                        writer.write("  " + name
                                     + repeatChar(' ', Math.max(0, 14 - name.length())) + "= ");
                        // The value is written inside braces exactly as stored, with no escaping.
                        writer.write("{" + value + "}");
                        // A comma follows every row except the last table row.
                        if (i < fields.getRowCount() - 1) {
                            writer.write(',');
                        }
                        writer.write("\n");
                    }
                }
                writer.write("}\n");
                // Flushing after each entry pushes it to the file before the next entry is
                // written.
                writer.flush();
            }
            // The @string definitions are written after all entries. A null collection means no
            // strings are written.
            Collection strings = ((BibfileViewer) getFrameData().getObject()).getStrings();
            // The strings are echoed to standard output as a trace of the save.
            System.out.println("Saving strings: " + strings);
            if (strings != null) {
                for (Iterator it = strings.iterator(); it.hasNext();) {
                    Bibstring bibstring = (Bibstring) it.next();
                    // Each string becomes one line, for example a short name "abbr" and long name
                    // "Long Name" give @string{abbr = "Long Name"}.
                    writer.write("@string{");
                    writer.write(bibstring.getShortName());
                    writer.write(" = \"");
                    writer.write(bibstring.getLongName());
                    writer.write("\"}\n");
                    writer.flush();
                }
            }
            writer.close();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(this,
                    resources.getString("message.save.text") + e.getMessage(),
                    resources.getString("message.error"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Builds the string by appending one character at a time. For example, repeatChar(' ', 3)
     * gives "   " and a length of 0 gives "". realSave always passes a value clamped to at least
     * 0.
     */
    private static String repeatChar(char character, int length) {
        if (length < 0) {
            throw new IllegalArgumentException("length may not be < 0.");
        }
        String result = "";
        for (int i = 0; i < length; i++) {
            result = result + character;
        }
        return result;
    }

    //**********************************************************************
    // Implementation of MENU (CONTROLLER)

    // Action SORT
    private void sort() {
        if (!checkFrameData()) {
            return;
        }
        // Only an informational dialog is shown, and the entries are left untouched.
        JOptionPane.showMessageDialog(this, "Sorting is not implemented.\n"
                                            + "Save this file and reload it, \n"
                                            + "then it will be sorted.");
    }

    // Action SEARCH
    private void search() {
        if (!checkFrameData()) {
            return;
        }
        JLoadSaveFrame.FrameData orig = getFrameData();
        // The search runs over all entries of the currently selected frame.
        Collection toSearch = getCardPanel(orig).getEntries();
        // A null searcher or a null result ends the action silently, with no message.
        Searcher searcher = Searcher.search(toSearch);
        if (searcher == null) {
            return;
        }
        Collection result = searcher.getResult();
        if (result == null) {
            return;
        }
        // An empty result only shows the "not found" message. Otherwise a new frame is created for
        // the matches, titled "<query> <from> <original title>", with the word "from" taken from
        // the bundle.
        if (result.size() == 0) {
            JOptionPane.showMessageDialog(this,
                    resources.getString("message.notfound"));
            return;
        }
        // new window for result
        JLoadSaveFrame.FrameData data = innerNewThing();
        getCardPanel(data).setEntries(result);
        data.setTitle(searcher.getQuery() + " " + resources.getString("word.from")
                      + " " + orig.getTitle());
    }

    // Action MERGE
    private void merge() {
        if (!checkFrameData()) {
            return;
        }
        JLoadSaveFrame.FrameData first = getFrameData();
        // The user picks the second frame from a list. Cancelling, or having fewer than two frames
        // open, ends the merge.
        JLoadSaveFrame.FrameData second = getSecondFrame();
        if (second == null) {
            return;
        }
        Collection entries1 = getCardPanel(first).getEntries();
        Collection entries2 = getCardPanel(second).getEntries();
        // A null result from the merger ends the action. A non-null result goes into a new frame
        // titled with both file paths.
        Collection result = new Merger().merge(entries1, entries2);
        if (result == null) {
            return;
        }
        JLoadSaveFrame.FrameData data = innerNewThing();
        data.setTitle("Merged " + first.getFile() + " and " + second.getFile());
        getCardPanel(data).setEntries(result);
    }

    private JLoadSaveFrame.FrameData getSecondFrame() {
        // The list holds every open frame, including the currently selected one.
        JLoadSaveFrame.FrameData[] frames = (JLoadSaveFrame.FrameData[]) getAllFrameData().toArray(
                new JLoadSaveFrame.FrameData[0]);
        if (frames.length < 2) {
            JOptionPane.showMessageDialog(this,
                    resources.getString("message.loadsecond"),
                    resources.getString("message.error"),
                    JOptionPane.ERROR_MESSAGE);
            return null;
        }
        // Given an array of choices, showInputDialog shows them in a selection list using each
        // element's toString. It returns null when the user cancels.
        Object sel = JOptionPane.showInputDialog(this,
                resources.getString("question.merge"),
                resources.getString(
                        "menu.tools.merge"),
                JOptionPane.QUESTION_MESSAGE,
                null,
                frames,
                frames[0]);
        return (JLoadSaveFrame.FrameData) sel;
    }

    // Action Remove duplicates
    private void removeDuplicates() {
        if (!checkFrameData()) {
            return;
        }
        JLoadSaveFrame.FrameData frameData = getFrameData();
        Collection entries = getCardPanel(frameData).getEntries();
        // The new list is compared with the original by size only: equal sizes mean no duplicates
        // were found.
        Collection result = new Merger().removeDuplicates(entries);
        if (result == null) {
            return;
        }
        if (result.size() == entries.size()) {
            JOptionPane.showMessageDialog(this,
                    resources.getString("message.noduplicates"),
                    resources.getString("message.info"),
                    JOptionPane.INFORMATION_MESSAGE);
        } else {
            // When entries were removed, the reduced list opens in a new frame and the original
            // frame is left unchanged.
            JLoadSaveFrame.FrameData data = innerNewThing();
            data.setTitle(resources.getString("title.removeduplicates")
                          + " "
                          + frameData.getTitle());
            getCardPanel(data).setEntries(result);
        }
    }

    // Action Generate keys
    private void generateKeys() {
        if (!checkFrameData()) {
            return;
        }
        // The dialog returns one of the KeyGenerator constants, and GENERATE_NONE ends the action.
        int choice = KeyGenerator.showDialog();
        if (choice == KeyGenerator.GENERATE_NONE) {
            return;
        }
        Collection entries = getCardPanel(getFrameData()).getEntries();
        switch (choice) {
        case KeyGenerator.GENERATE_ONLY_EMPTY:
            // The full entry list is passed, so the generator can take the keys already in use
            // into account.
            keyGen.generateKeysForEmpty(entries);
            break;
        case KeyGenerator.GENERATE_ALL:
            keyGen.generateKeysForAll(entries);
            break;
        case KeyGenerator.GENERATE_SELECTED:
            // The selected list value is a JCardPanel.Wrapper; get() returns the Entry it holds.
            // With no selection, no key is made and no message is shown.
            if (getCardPanel(getFrameData()).getList().getSelectedValue() == null) {
                break; // no entry selected
            }
            keyGen.generateKey((Entry) ((JCardPanel.Wrapper) getCardPanel(getFrameData()).getList().
                    getSelectedValue()).get(), entries);
            break;
        }
        // Keys are changed in place inside the entries, so the list is repainted to show them.
        getCardPanel(getFrameData()).repaint();
    }

    // Action Add entry from text
    void addFromText(boolean pubmed) {
        if (!checkFrameData()) {
            return;
        }
        // The modal dialog makes setVisible(true) below block until the listener hides it.
        final JDialog dialog = new JDialog();
        dialog.setTitle(resources.getString("dialog.pubmed.title"));
        dialog.setModal(true);
        dialog.getContentPane().setLayout(new BorderLayout());
        final JTextArea textArea = new JTextArea(6, 40);
        JScrollPane scrollPane = new JScrollPane(textArea);
        final JButton okay = new JButton(resources.getString("button.okay"));
        final JButton cancel = new JButton(resources.getString("button.cancel"));
        dialog.getContentPane().add(scrollPane, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout());
        buttons.add(okay);
        buttons.add(cancel);
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Any button other than okay clears the text, so the emptiness check after the
                // dialog closes ends the method.
                if (e.getSource() != okay) {
                    textArea.setText("");
                }
                dialog.setVisible(false);
            }
        };
        // The text area shares the mouse listener held by EntryEditor.clippy.
        textArea.addMouseListener(EntryEditor.clippy);
        okay.addActionListener(listener);
        cancel.addActionListener(listener);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.pack();
        dialog.setVisible(true);
        // Blank input, including input of only whitespace, adds nothing.
        if (textArea.getText().trim().length() == 0) {
            return;
        }
        JCardPanel jcp = getCardPanel(getFrameData());
        if (pubmed) {
            // Macros are replaced before parsing. A null entry from the PubMed parser ends the
            // action without a message.
            String text = ParseMethods.replaceMacros(textArea.getText());
            Entry entry = (Entry) new PaePubmedEntry(text).start();
            if (entry == null) {
                return;
            }
            // The key is generated against the frame's current entries before the new entry joins
            // them. A frame with no list yet gets an empty ArrayList.
            keyGen.generateKey(entry, jcp.getEntries());
            if (jcp.getEntries() == null) {
                jcp.setEntries(new ArrayList());
            }
            jcp.addEntry(entry);
        } else {
            // The BibTeX parser's result is used as a Bibfile, so pasted text may hold several
            // entries. Null items in its entry list are skipped.
            Object o = new PaeBibtexEntry(textArea.getText()).start();
            if (jcp.getEntries() == null) {
                jcp.setEntries(new ArrayList());
            }
            for (Iterator it = ((Bibfile) o).getEntries().iterator(); it.hasNext();) {
                Object entry = it.next();
                if (entry != null) {
                    jcp.addEntry(entry);
                }
            }
        }
    }


    private void writeXML() {
        if (!checkFrameData()) {
            return;
        }

        JLoadSaveFrame.FrameData data = getFrameData();
        // The chooser has no filter and no suggested name, so any target file is accepted.
        JFileChooser chooser = new JFileChooser();
        int returnVal = chooser.showSaveDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File file = chooser.getSelectedFile();
        Collection entries = getCardPanel(data).getEntries();
        try {
            // The export receives the absolute path and the frame's entries. An IOException is
            // only printed to standard error and the user sees no message.
            Bibtex2XML.writeXML(file.getAbsolutePath(), entries);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Add a template entry of chosen type. */
    private void templateEntry() {
        if (!checkFrameData()) {
            return;
        }
        // The choices are all EntryTypes values with the first one preselected. Cancelling returns
        // null and nothing is added.
        EntryTypes selected = (EntryTypes) JOptionPane.showInputDialog(this,
                resources.getString("dialog.template.text"),
                resources.getString("dialog.template.title"),
                JOptionPane.QUESTION_MESSAGE,
                null,
                EntryTypes.values(),
                EntryTypes.values()[0]);
        if (selected == null) {
            return;
        }
        // The new entry has the chosen type and the template's field names with empty values, and
        // it is appended to the current frame.
        Entry entry = getTemplateEntry(selected);
        getCardPanel(getFrameData()).addEntry(entry);
    }

    private void options() {
    }

    // Action Select: select entries into a new window.
    private void select() {
        if (!checkFrameData()) {
            return;
        }
        JLoadSaveFrame.FrameData frameData = getFrameData();
        Collection entries = getCardPanel(frameData).getEntries();
        // A null or empty selection opens no new frame.
        Collection result = Selector.select(entries);
        if (result == null || result.size() == 0) {
            return;
        }
        JLoadSaveFrame.FrameData data = innerNewThing();
        data.setTitle(resources.getString("title.select")
                      + " "
                      + frameData.getTitle());
        getCardPanel(data).setEntries(result);
    }

    public static Entry getTemplateEntry(EntryTypes type) {
        // The result is always a new Entry of the requested type. Without a template for that
        // type, it has no field rows.
        Entry copy = new Entry();
        copy.setType(type);
        Entry template = (Entry) ENTRY_TEMPLATES.get(type);
        if (template != null) {
            Fields templateFields = template.getFields();
            Fields copyFields = copy.getFields();
            for (int i = 0; i < templateFields.getRowCount(); i++) {
                try {
                    // Only the field names are copied and each value starts empty. A row whose
                    // SingleField construction throws ParseException is printed and skipped, so
                    // the copy can have fewer rows than the template.
                    copyFields.addRow(new SingleField((String) templateFields.getValueAt(i, 0),
                            ""));
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            }
        }
        return copy;
    }

    //********************************************************************
    // MAIN method

    public static void main(String[] args) {
        Bibi bibi = null;
        try {
            // The file chooser starts in the user's home directory.
            bibi = new Bibi();
            bibi.setUseFilterWithSaveAs(true);
            bibi.setPath(System.getProperty("user.home"));
            MDIFrame.InternalFrameData data = null;
            if (args.length != 0) {
                File file = new File(args[0]);
                if (file.exists()) {
                    // Only the first argument is used, and only when it names an existing file.
                    // innerLoad returns the frame data of the newly loaded file.
                    data = (MDIFrame.InternalFrameData) bibi.innerLoad(file);
                }
            }

            bibi.show();
            if (data != null) {
                // The loaded frame is selected only after the window is shown.
                bibi.setSelectedFrame(data.getFrame());
            }
        } catch (Exception ex) {
            // If the constructor itself failed, bibi is still null when it is passed to the
            // handler.
            ExceptionHandler.handleException(ex, bibi);
        }
    }

    //********************************************************************
    // InnerClasses

    //****************************************************************
    /** Actions */
    private class SortAction extends RAbstractAction {
        public SortAction() {
            // Each action is set up from the bundle under its key prefix; the icons are named as
            // files.
            initFromResourceBundle(Bibi.resources, "menu.tools.sort");
            setSmallIcon(".gif");
            setLargeIcon(".gif");
            setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                    InputEvent.CTRL_MASK));
        }

        public void actionPerformed(ActionEvent e) {
        }
    }

    private class FindAction extends RAbstractAction {
        public FindAction() {
            // Ctrl+F is also set on this action in initMenus.
            initFromResourceBundle(Bibi.resources, "menu.edit.find");
            setSmallIcon("Find16.gif");
            setLargeIcon("Find24.gif");
            setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_F,
                    InputEvent.CTRL_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            search();
        }
    }

    private class NewPubmedAction extends RAbstractAction {
        public NewPubmedAction() {
            // The Ctrl+P accelerator is set both here and in initMenus.
            initFromResourceBundle(Bibi.resources, "menu.edit.newpubmed");
            setSmallIcon("paste-pubmed16.png");
            setLargeIcon("paste-pubmed24.png");
            setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                    InputEvent.CTRL_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            addFromText(true);
        }
    }

    private class NewBibtexAction extends RAbstractAction {
        public NewBibtexAction() {
            initFromResourceBundle(Bibi.resources, "menu.edit.newbibtex");
            setSmallIcon("paste-bib16.png");
            setLargeIcon("paste-bib24.png");
            setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_B,
                    InputEvent.CTRL_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            addFromText(false);
        }
    }

    private class NewTemplateAction extends RAbstractAction {
        public NewTemplateAction() {
            initFromResourceBundle(Bibi.resources, "menu.edit.newtemplate");
            setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_T,
                    InputEvent.CTRL_MASK));
            setSmallIcon("New16.gif");
            setLargeIcon("New24.gif");
        }

        public void actionPerformed(ActionEvent e) {
            templateEntry();
        }
    }

    private class RemDuplAction extends RAbstractAction {
        public RemDuplAction() {
            initFromResourceBundle(Bibi.resources, "menu.tools.duplicates");
            // The small and large icons are given as separate files.
            setSmallIcon("removeduplicates16.png");
            setLargeIcon("removeduplicates26.png");
            setAcceleratorKey(
                    KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            removeDuplicates();
        }
    }

    private class KeyGenAction extends RAbstractAction {
        public KeyGenAction() {
            initFromResourceBundle(Bibi.resources, "menu.tools.keygen");
            setSmallIcon("manykeys16.png");
            setLargeIcon("manykeys24.png");
            setAcceleratorKey(
                    KeyStroke.getKeyStroke(KeyEvent.VK_K, InputEvent.CTRL_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            generateKeys();
        }
    }

    private class SingleKeyAction extends RAbstractAction {
        public SingleKeyAction() {
            initFromResourceBundle(Bibi.resources, "menu.tools.singlekeygen");
            setSmallIcon("key16.png");
            setLargeIcon("key24.png");
            setAcceleratorKey(
                    KeyStroke.getKeyStroke(KeyEvent.VK_K,
                            InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            // This generates a key for the selected entry only, but checks it against the whole
            // list. With no selection it shows an error and does nothing else.
            if (!checkFrameData()) return;
            JCardPanel panel = getCardPanel(getFrameData());
            Object current = panel.getList().getSelectedValue();
            if (current == null) {
                JOptionPane.showMessageDialog(Bibi.this,
                        "Please select an entry first.",
                        "No entry selected",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            Collection entries = panel.getEntries();
            // As in generateKeys, the selected list value is a Wrapper around the Entry.
            keyGen.generateKey((Entry) ((JCardPanel.Wrapper) current).get(), entries);
        }
    }

    private class MergeAction extends RAbstractAction {
        public MergeAction() {
            initFromResourceBundle(Bibi.resources, "menu.tools.merge");
            setSmallIcon("merge16.png");
            setLargeIcon("merge24.png");
            setAcceleratorKey(
                    KeyStroke.getKeyStroke(KeyEvent.VK_M, InputEvent.CTRL_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            merge();
        }
    }

    private class HelpAction extends RAbstractAction {
        public HelpAction() {
            initFromResourceBundle(Bibi.resources, "menu.help.help");
            setSmallIcon("Help16.gif");
            setLargeIcon("Help24.gif");
            setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
        }

        public void actionPerformed(ActionEvent e) {
            String msg = "Look at the doc/bibi/index.html file.";
            JOptionPane.showMessageDialog(Bibi.this,
                    msg, "Help", JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private class AboutAction extends RAbstractAction {
        public AboutAction() {
            initFromResourceBundle(Bibi.resources, "menu.help.about");
            setSmallIcon("About16.gif");
            setLargeIcon("About24.gif");
        }

        public void actionPerformed(ActionEvent e) {
            // The message is built from getProgramName and fixed lines of text, and the dialog
            // title comes from the bundle.
            String msg = getProgramName() + " - Version 2.0.1\n\n"
                         + "(C) Alex Sample 2002-2009\n\n"
                         + "For questions and comments, please contact\n"
                         + "maintainer@mail.example";
            JOptionPane.showMessageDialog(Bibi.this,
                    msg,
                    resources.
                            getString("menu.help.about")
                            + " "
                            + getProgramName(),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private class OptionsAction extends RAbstractAction {
        public OptionsAction() {
            initFromResourceBundle(Bibi.resources, "menu.tools.options");
            setSmallIcon("Preferences16.gif");
            setLargeIcon("Preferences24.gif");
        }

        public void actionPerformed(ActionEvent e) {
            // Shows only an information dialog and changes no settings.
            JOptionPane.showMessageDialog(Bibi.this,
                    "Not yet implemented.",
                    resources.getString("menu.tools.options"),
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private class CheckAction extends RAbstractAction {
        public CheckAction() {
            initFromResourceBundle(Bibi.resources, "menu.tools.check");
            setSmallIcon("Properties16.gif");
            setLargeIcon("Properties24.gif");
        }

        public void actionPerformed(ActionEvent evt) {
            if (!checkFrameData()) {
                return;
            }
            JLoadSaveFrame.FrameData frameData = getFrameData();
            Collection entries = getCardPanel(frameData).getEntries();
            for (Iterator it = entries.iterator(); it.hasNext();) {
                Entry entry = (Entry) it.next();
                SingleField field;
                // Fields are changed in place through SingleField.setValue while each entry's
                // fields are iterated.
                Collection fields = entry.getFields().getSingleFields();
                fieldLoop:
                for (Iterator jot = fields.iterator(); jot.hasNext();) {
                    field = (SingleField) jot.next();
                    // Author fields are matched without regard to case, while the numeric fields
                    // below are matched by exact lower-case name.
                    if (field.getName().equalsIgnoreCase("author")) {
                        String start = field.getValue();
                        try {
                            while (true) {
                                // A String result from either parse method is treated as a failed
                                // parse. A non-String result from the BibTeX parse means the value
                                // already fits and the next field is checked.
                                Object parsed = ParseMethods.parseAuthorsAsBibtex(start);
                                if (!(parsed instanceof String)) {
                                    // already a valid bibtex author list
                                    continue fieldLoop;
                                }
                                // A value that fits the PubMed pattern leaves the loop and is
                                // converted to BibTeX style below.
                                parsed = ParseMethods.parseAuthorsAsPubmed(start);
                                if (!(parsed instanceof String)) {
                                    break;
                                }
                                // If neither pattern fits, the user is asked to correct the text.
                                // Their answer is stored and parsed again, so the loop repeats
                                // until one pattern fits or the user cancels.
                                start = JOptionPane.
                                        showInputDialog(Bibi.this,
                                                getProgramName()
                                                + " cannot parse the author string correctly.\n"
                                                + "Please correct it manually, so that it matches "
                                                + "one of the two patterns"
                                                + " (preferably the first):\n"
                                                + "1. Smith, L.P. and Meyer, Mark P. and Dobson,"
                                                + " Henry\n"
                                                + "2. Smith LP, Meyer MP, Dobson H.",
                                                start);
                                // Cancelling leaves the field's current value and moves on to the
                                // next field.
                                if (start == null) {
                                    continue fieldLoop;
                                }
                                try {
                                    field.setValue(start);
                                } catch (ParseException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            // pubmed style authors: convert to bibtex style
                            try {
                                // Only values that fit the PubMed pattern reach this point. If the
                                // conversion fails, the error is printed and the field is left as
                                // it was.
                                field.setValue(ParseMethods.convertPubmedAuthorsToBibtex(start));
                            } catch (ParseException ex) {
                                ex.printStackTrace();
                                System.err.println("error parsing author during check:" + start);
                            }
                        } catch (IOException e) {
                            // An IOException from the parsers ends the checking of this author
                            // field only; the remaining fields and entries are still checked.
                            e.printStackTrace();
                            System.err.println("error parsing author during check:"
                                               + start);
                        }
                    } else if (field.getName().equals("pages")
                               || field.getName().equals("volume")
                               || field.getName().equals("number")) {
                        try {
                            // The pages, volume and number values are all passed through
                            // ParseMethods.pages, and a ParseException leaves the value unchanged.
                            field.setValue(ParseMethods.pages(field.getValue()));
                        } catch (ParseException ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            // The report appears once all entries have been processed, however many fields failed
            // along the way.
            JOptionPane.showMessageDialog(Bibi.this,
                    "Finished checking!",
                    "Report",
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    private class SelectAction extends RAbstractAction {
        public SelectAction() {
            initFromResourceBundle(Bibi.resources, "menu.edit.select");
            setSmallIcon("Normal16.gif");
            setLargeIcon("Normal24.gif");
            setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_P,
                    InputEvent.CTRL_MASK));
        }

        public void actionPerformed(ActionEvent e) {
            select();
        }
    }

    private class RenderingAction extends RAbstractAction {
        ListCellRenderer renderer;
        public RenderingAction(String what) {
            // The argument picks the bundle key and icon names, for example "title" gives
            // "render.title" and "rendertitle16.png".
            initFromResourceBundle(Bibi.resources, "render." + what);
            setSmallIcon("render" + what + "16.png");
            setLargeIcon("render" + what + "24.png");
            if (what.equals("author")) {
                renderer = Entry.AUTHOR_RENDERER;
            } else if (what.equals("title")) {
                renderer = Entry.TITLE_RENDERER;
            } else {
                // Any value other than "author" or "title", such as "key", gets the standard list
                // renderer.
                renderer = new DefaultListCellRenderer.UIResource();
            }
        }

        public void actionPerformed(ActionEvent e) {
            // Events are ignored until initMenus has finished.
            if (!initialized) return;
            if (!checkFrameData()) return;
            JLoadSaveFrame.FrameData frameData = getFrameData();
            getCardPanel(frameData).setCellRenderer(renderer);
            // The author and title renderers go with a vertical split, and the default renderer
            // goes with a horizontal one.
            if (renderer == Entry.AUTHOR_RENDERER
                || renderer == Entry.TITLE_RENDERER) {
                getCardPanel(frameData).setSplitOrientation(JSplitPane.VERTICAL_SPLIT);
            } else {
                getCardPanel(frameData).setSplitOrientation(JSplitPane.HORIZONTAL_SPLIT);
            }
        }
    }

    private class KeyToClipAction extends RAbstractAction {
        private final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        /**
         * getSystemSelection returns null on platforms that have no selection clipboard, which is
         * why it is null-checked before use.
         */
        private final Clipboard selection = Toolkit.getDefaultToolkit().getSystemSelection();
        public KeyToClipAction() {
            initFromResourceBundle(Bibi.resources, "button.keytoclip");
            setSmallIcon("copykey16.png");
            setLargeIcon("copykey24.png");
            setAcceleratorKey(KeyStroke.getKeyStroke(KeyEvent.VK_C,
                    InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK));
        }

        public void actionPerformed(ActionEvent evt) {
            if (!checkFrameData()) return;
            JCardPanel panel = getCardPanel(getFrameData());
            Object current = panel.getList().getSelectedValue();
            if (current == null) {
                JOptionPane.showMessageDialog(Bibi.this,
                        "Please select an entry first.",
                        "No entry selected",
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            Entry entry = (Entry) ((JCardPanel.Wrapper) current).get();
            // Only the selected entry's key string is copied, and the same content goes to both
            // clipboards.
            Transferable transferable = new StringSelection(entry.getKey());
            try {
                // A HeadlessException or IllegalStateException, thrown when the clipboard is
                // unavailable, is caught and ignored silently.
                clipboard.setContents(transferable, null);
                if (selection != null) {
                    selection.setContents(transferable, null);
                }
            } catch (HeadlessException e) {
            } catch (IllegalStateException e) {
            }
        }
    }


    //**************************************************************************
    // Preferences

    public static class Prefs {
        public static final String MACRO_FILE = "macroFile";
        public static final String TABLE_CELL_HEIGHT = "tableCellHeight";
        public static final String SEARCH_FIELDS_FILE = "searchFieldsFile";

        /**
         * One static user node for the package of Prefs is shared by all getters and setters.
         * Values are stored under the three key constants.
         */
        public static Preferences preferences = Preferences.userNodeForPackage(
                Prefs.class);


        // Name of the file to read users macro definitions from
        public static String getMacroFile() {
            // An unset value returns "", and the same holds for the search fields file.
            return preferences.get(MACRO_FILE, "");
        }

        public static void setMacroFile(String path) {
            preferences.put(MACRO_FILE, path);
        }

        // Height of a table cell on the bibtex editor panel
        public static int getTableCellHeight() {
            // The height is stored as a string and defaults to "20". A stored value that is not a
            // number makes parseInt throw NumberFormatException.
            return Integer.parseInt(preferences.get(TABLE_CELL_HEIGHT, "20"));
        }

        public static void setTableCellHeight(int height) {
            // The int is stored in its decimal string form, for example 24 becomes "24".
            preferences.put(TABLE_CELL_HEIGHT, "" + height);
        }

        public static String getSearchFieldsFile() {
            return preferences.get(SEARCH_FIELDS_FILE, "");
        }

        public static void setSearchFieldsFile(String path) {
            preferences.put(SEARCH_FIELDS_FILE, path);
        }
    }

    public static class PrefsBeanInfo extends SimpleBeanInfo {
        public BeanDescriptor getBeanDescriptor() {
            // The descriptor names the Prefs class and shows it as "Preferences", neither hidden
            // nor marked expert.
            BeanDescriptor bd = new BeanDescriptor(Prefs.class);
            bd.setExpert(false);
            bd.setHidden(false);
            bd.setName("Preferences");
            return bd;
        }

        public PropertyDescriptor[] getPropertyDescriptors() {
            LinkedList list = new LinkedList();
            PropertyDescriptor pd = null;
            try {
                // File that contains the macros
                pd = BeanUtils.getPropertyDescriptor(
                        Prefs.MACRO_FILE, Prefs.class, String.class);
                pd.setDisplayName("Macro definition file:");
                pd.setShortDescription("File containing tex macros");
                pd.setPropertyEditorClass(FilePropertyEditor.Files.class);
                list.add(pd);

                // Table cell height
                pd = BeanUtils.getPropertyDescriptor(
                        Prefs.TABLE_CELL_HEIGHT, Prefs.class, int.class);
                pd.setDisplayName("Table cell height:");
                pd.setShortDescription("Height of table cells for bibtex fields");
                list.add(pd);

                // File that contains the names of fields we search for
                pd = BeanUtils.getPropertyDescriptor(
                        Prefs.SEARCH_FIELDS_FILE, Prefs.class, String.class);
                pd.setDisplayName("Search fields file:");
                pd.setPropertyEditorClass(FilePropertyEditor.Files.class);
                pd.setShortDescription("File containing predefined names for fields to search for");
                list.add(pd);

                // The array lists three descriptors, in the order macro file, cell height, search
                // fields file.
                return (PropertyDescriptor[]) list.toArray(new PropertyDescriptor[]{});
            } catch (IntrospectionException e) {
                // If any descriptor fails, the stack trace is printed and the method returns null
                // instead of a partial array.
                e.printStackTrace();
            }
            return null;
        }
    }


}
