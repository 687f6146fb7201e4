package ujap.bibi;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;
import javax.swing.text.BadLocationException;

/**
 * Dialog to edit a text (or other) file. The result are sent as a reader.
 * 
 **/

class EditDialog {

	private boolean cancelled = false;
	/**
	 * One dialog is reused for every edit call until dispose is called.
	 */
	private JDialog d = new JDialog();
	private JTextArea t;
	private JTextArea msg;
	private String filename;  //Current filename
	private final JButton okay = new JButton("OK");

	private final JButton cancel = new JButton("Cancel");

	/**
	 * Every button other than OK counts as cancel.
	 */
	private ActionListener buttonListener = new ActionListener() {
		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() != okay)
				cancelled= true;
			d.setVisible(false);
		}
	};

	
	
	/** Create a new editing dialog with the given contents
	 *
	 */
	public EditDialog(Reader r) {
		// The window's close button does nothing, so only OK or Cancel can end the modal wait.
		d.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		d.setModal(true);

		t = new JTextArea(25, 60);
		t.setLineWrap(false); //likely to be code
		try {
			t.read(r, null);
		} catch (IOException e) {
			e.printStackTrace();
			System.err.println("Couldn't read text from reader.");
		}
		
		JScrollPane scroll = new JScrollPane(t);
		
		d.getContentPane().setLayout(new BorderLayout(0, 10));
		d.getContentPane().add(scroll, BorderLayout.CENTER);

		//The buttons
		JPanel p = new JPanel(new FlowLayout());
		p.add(okay);
		p.add(cancel);
		d.getContentPane().add(p, BorderLayout.SOUTH);

		//An optional text
		msg = new JTextArea(4, 60);
		msg.setLineWrap(true);
		msg.setWrapStyleWord(true);

		d.getContentPane().add(msg, BorderLayout.NORTH);

		okay.addActionListener(buttonListener);
		cancel.addActionListener(buttonListener);

		d.pack();

	}

	/* Set up the dialog to display the message
	 and place the caret at the given row and column
	 */
	private void prepare(String message, int row, int column) {
		// Row is 1-based and column is a 0-based offset within that row. Row 3, column 5 puts the
		// caret five characters past the start of the third line.
		d.setTitle(filename + " (row " + row + ", col " + column + ")");
		msg.setText(message);
		//show selection here by setting the caret position
		try {
			assert row >= 1 : "assume that row " + row + " is >= 1";
			int i = t.getLineStartOffset(row - 1);
			t.setCaretPosition(i + column);
		} catch (BadLocationException ex) {
			ex.printStackTrace();
		}
		
		t.requestFocus(); //the editor and textbox are not visible anyway at the time

	}

	/** Make the dialog visible and block thread until
	 the user does something with the dialog ... return
	 the current text or null if editing was cancelled.
	 */
	Reader edit(String message, int row, int column) {
		prepare(message, row, column);
		// The flag is reset because the same dialog may have been cancelled on an earlier call.
		cancelled = false;
		d.show(); //blocks thread until a button is pressed;
		//the handler sets cancelled true unless Ok was pressed
		if (cancelled)
			return null;
	
		// The returned reader holds the edited text, not the text originally read.
		return new StringReader(t.getText());
	}
	
	/**
	 * The dialog is only hidden after each edit, so its window is released only here.
	 */
	void dispose() {
		d.dispose();
	}
	
}//end of EditDialog
