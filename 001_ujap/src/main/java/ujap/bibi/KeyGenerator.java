package ujap.bibi;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * Provides methods for generating keys for entries in a bib file. 
 */
public abstract class KeyGenerator {
	
	/**
	 * The Resourcebundle. 
	 */
	private final static ResourceBundle resources 
		= ResourceBundle.getBundle(KeyGenerator.class.getName());

	/**
	 * Returned by the method <tt>showDialog</tt> when the user
	 * wants to generate keys for all entries.
	 */
	static public final int GENERATE_ALL = 2;

	/**
	 * Returned by the method <tt>showDialog</tt> when the user
	 * wants to generate keys for only those entries without keys.
	 */
	static public final int GENERATE_ONLY_EMPTY = 1;
	
	/**
	 * This value may be given by the method <tt>showDialog</tt>,
	 * in order to indicate that no generation of keys is desired.
	 */
	static public final int GENERATE_NONE = 0;
	
	/**
	 * Returned by the method <tt>showDialog</tt> when the user
	 * wants to generate a key for the selected entry only.
	 */
	static public final int GENERATE_SELECTED = 3;
	
	/**
	 * The dialog asking the user which entries should get keys.
	 */
	private static KeyDialog keyDialog = new KeyDialog();
	
	/**
	 * Subclasses will have to implement this method in such a way that
	 * it generates keys for all given entries.
	 * @param e the entries
	 */
	public abstract void generateKeysForAll(Collection e);

	/**
	 * Subclasses will have to implement this method in such a way that
	 * it generates keys for those given entries that do not have keys.
	 * @param e the entries
	 */		
	public abstract void generateKeysForEmpty(Collection e);
	
	/**
	 * Subclasses will have to implement this method in such a way that
	 * it generates a key for a given entry.
	 * @param e any given entry
	 */
	public abstract void generateKey(Entry e, Collection c);

	/**
	 * Returns the Resourcebundle, in order to allow passing it
	 * to the implemented methods.
	 */
    public ResourceBundle getResources() {
    	return resources;
    }
	
	/**
	 * Shows the dialog and returns which entries the user wants
	 * keys to be generated for.
	 */
	public static int showDialog() {
		keyDialog.result = GENERATE_NONE; // also if the dialog is closed
		// The dialog is modal, so this call blocks until OK or Cancel hides it or the user closes
		// it. Only then is result read.
		keyDialog.setVisible(true);		
		return keyDialog.result;
	}
	

	/**
	 * Dialog which will be displayed to the user in order to let
	 * him select the options for key generation. 
	 */
	private static class KeyDialog extends JDialog {
		private JRadioButton[] r;
		int result = GENERATE_NONE;
		
		/**
		 * Initializes the components of this Dialog.
		 */
		public KeyDialog() {
			// Modality is what makes showDialog wait for the user's choice.
			setModal(true);
			setTitle("Generate keys");

			GridBagLayout gbl = new GridBagLayout();
			GridBagConstraints gc = new GridBagConstraints(0,0,1,1,1,1,
				GridBagConstraints.CENTER, GridBagConstraints.NONE,
				new Insets(10,10,0,10),0,0);
			getContentPane().setLayout(gbl);

			JLabel l = new JLabel("Select entries for key generation:");
			gbl.setConstraints(l, gc);
			getContentPane().add(l);
			gc.gridy++;

			// Create the three radio buttons.
			gc.insets = new Insets(10,5,10,5);
			JPanel p = new JPanel();
			gbl.setConstraints(p,gc);
			getContentPane().add(p);
			p.setLayout(new BorderLayout(5,5));

			r = new JRadioButton[]{
				new JRadioButton("Only entries without key", true),
				new JRadioButton("All entries", false),
				new JRadioButton("Selected entry", false)
			};

			ButtonGroup bg = new ButtonGroup();
			bg.add(r[0]); bg.add(r[1]); bg.add(r[2]);
			
			// The screen order (only empty, selected, all) differs from the array order. Only the
			// array order decides the returned value.
			p.add(r[0], BorderLayout.NORTH);
			p.add(r[2], BorderLayout.CENTER);
			p.add(r[1], BorderLayout.SOUTH);
			
			// Create  the two buttons.
			gc.gridy++;
			gc.insets = new Insets(0,5,5,5);
			p = new JPanel();
			gbl.setConstraints(p,gc);
			getContentPane().add(p);
			
			JButton b = new JButton("OK");
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					result = GENERATE_NONE;
					// The array index maps to the constants as index + 1: r[0] gives 1
					// (GENERATE_ONLY_EMPTY), r[1] gives 2 (GENERATE_ALL), r[2] gives 3
					// (GENERATE_SELECTED). Reordering the array or renumbering the constants
					// breaks this.
					for (int i = 0; i < r.length; i++) {
						if (r[i].isSelected()) {
							result = i + 1;
							break;
						}
					}
					setVisible(false);
				}
			});
			p.add(b);
			// Pressing Enter in the dialog acts as OK.
			getRootPane().setDefaultButton(b);
			
			b = new JButton("Cancel");
			b.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					result = GENERATE_NONE;
					setVisible(false);
				}
			});
			p.add(b);
			pack();
		}
	}
}
