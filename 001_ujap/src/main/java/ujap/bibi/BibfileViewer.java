package ujap.bibi;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

import org.zalsavel.util.ui.JCardPanel;
import org.zalsavel.util.ui.RAbstractAction;

/**
 * Viewer component to display all entries and strings of a bibfile.
 * Each kind of element is shown in its own tab.
 * 
 */

class BibfileViewer extends JPanel {

	/**
	 * Labels for the clone button come from the Bibi resource bundle.
	 */
	private static final ResourceBundle resources =
		ResourceBundle.getBundle(Bibi.class.getName());

	private Bibfile bibfile;
	private JComponent entryviewer;
	private JComponent stringviewer;

	//constructs an empty bibfileviewer, contents are set with setBibfile

	public BibfileViewer() {

		setLayout(new BorderLayout());
		JTabbedPane tabbedPane = new JTabbedPane();
		JCardPanel p = new JCardPanel(Entry.class, JCardPanel.BUTTON_NEW | JCardPanel.BUTTON_DELETE);
		p.addAdditionalButton(new CloneEntryAction());
		p.doLayout(); //avoid that doLayout is called during layout
		//because then there are two entry editors
		tabbedPane.addTab("Entries", null, p, "List of bibtex entries");
		// Mnemonic indices follow the order the tabs are added: Entries is 0 and Strings is 1.
		tabbedPane.setMnemonicAt(0, KeyEvent.VK_1);

		JComponent p2 = new JCardPanel(Bibstring.class, JCardPanel.BUTTON_NEW | JCardPanel.BUTTON_DELETE);
		tabbedPane.addTab("Strings", null, p2, "List of string macros");
		tabbedPane.setMnemonicAt(1, KeyEvent.VK_2);

		add(tabbedPane, BorderLayout.CENTER);

		entryviewer = p;
		stringviewer = p2;

	}

	/**
	 * The bibfile must not be null. A null collection hides its tab instead of clearing it.
	 */
	public void setBibfile(Bibfile f) {
		bibfile = f;

		//Set the stringviewer
		if (bibfile.getStrings() == null)
			stringviewer.setVisible(false);
		else
			((JCardPanel) stringviewer).setEntries(bibfile.getStrings());
		//Setting the strings might throw the focus to the string viewer.
		//Now we do the entries, which should be more interesting
		//Set the entryviewer
		if (bibfile.getEntries() == null)
			entryviewer.setVisible(false);
		else
			((JCardPanel) entryviewer).setEntries(bibfile.getEntries());

	}

	/**
	 * 
	 * @see org.zalsavel.util.ui.JCardPanel
	 */

	public JCardPanel getEntryViewer() {
		return (JCardPanel) entryviewer;
	}

	/**
	 * Get the bibtex entries.
	 * 
	 * @return The bibtex entries as a Collection of Entries.
	 * 
	 */
	public Collection getEntries() {
		return ((JCardPanel) entryviewer).getEntries();
	}

	/**
	 * Get the bibtex strings.
	 * 
	 * @return The bibtex strings as a Collection of Bibstrings.
	 * 
	 */
	public Collection getStrings() {
		((JCardPanel) stringviewer).storeCurrent();
		return ((JCardPanel) stringviewer).getEntries();
	}
	
	
	/**
	 * This action is added to the entry panel only, not to the strings panel.
	 */
	private class CloneEntryAction extends RAbstractAction {

		public CloneEntryAction() {
			initFromResourceBundle(resources, "button.cloneentry");
			setAcceleratorKey(
				KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK | ActionEvent.SHIFT_MASK));
		}

		@Override
		public void actionPerformed(ActionEvent evt) {
			JCardPanel p = (JCardPanel) entryviewer;
			// The list holds JCardPanel.Wrapper objects, not entries, so the value is unwrapped
			// below.
			Object current = p.getList().getSelectedValue();
			if (current == null) {
				//No entry selected
				JOptionPane.showMessageDialog(
					BibfileViewer.this,
					"Please select an entry first.",
					"No entry selected",
					JOptionPane.ERROR_MESSAGE);
				return;
			}
			Entry e = (Entry) ((JCardPanel.Wrapper) current).get();
			//Copy the entry with its fields
			Entry e2 = (Entry) e.clone();
			// Entry.equals ignores keys, so the clone equals its original. The suffix only makes
			// it distinguishable in the list.
			e2.setKey(e2.getKey() + "_cloned");
			p.addEntry(e2);
		}

	}

}
//end of BibfileViewer
