/*
 * A horizontal status bar built from bordered panels that all share one lowered bevel border. The
 * first panel holds the message label, followed by glue. addPanel appends further labelled panels
 * at a requested width. setMessage and setErrorMessage only store text and then call
 * updateMessageLabel. An error overrides the message and stays shown in red until setMessage
 * clears it or an empty error is set.
 */
package org.zalsavel.util.ui;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * Status bar component with a message area and optional fixed-width panels.
 */
@SuppressWarnings("serial")
public class StatusBar extends JComponent {

    private Border statusBorder;
    private String messageText, errorText;
    private JLabel messageLabel;

    public StatusBar() {
        setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        Color color = panel.getBackground();
        // The bevel colours come from the panel background, so the border matches the current look
        // and feel.
        statusBorder = new BevelBorder(BevelBorder.LOWERED,
                color.brighter().brighter(),
                color, color,
                color.darker().darker());

        // A single space gives the label a text height even before any message is set.
        messageLabel = new JLabel(" ");
        panel.add(messageLabel);
        // The glue takes up spare width, keeping the message left-aligned and letting this panel
        // stretch.
        panel.add( Box.createHorizontalGlue() );
        panel.setBorder(statusBorder);
        add (panel);
    }

    public void setMessage(String message) {
        // Clearing the error is needed because updateMessageLabel prefers error text over the
        // message.
        this.errorText = null;
        this.messageText = message;
        updateMessageLabel();
    }

    public void setErrorMessage(String errorText) {
        // messageText is kept, so passing null or "" brings back the last normal message.
        this.errorText = errorText;
        updateMessageLabel();
    }

    /**
     * Adds a bordered JLabel to this StatusBar.
     *
     * @param toolTip
     *            text shown in this label
     * @param width
     *            width of this label in pixels
     * @return the label added to this StatusBar
     */
    public JLabel addPanel(String toolTip, int width) {
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));

        JLabel panelItem = new JLabel(toolTip==null ? " " : " " + toolTip);
        // The requested width is given as a preferred size; the label has no text yet beyond the
        // optional tooltip text.
        panelItem.setPreferredSize(new Dimension(width, 0));
        panel.add(panelItem);
        panel.setBorder(statusBorder);
        add(panel);
        // The bar may already be on screen, so layout is redone to show the new panel.
        revalidate();
        return panelItem;
    }

    protected void updateMessageLabel() {
        if (messageLabel != null) {
            if (errorText != null && errorText.length() > 0) {
                messageLabel.setForeground(Color.RED);
                messageLabel.setText(" " + errorText);
            } else {
                // The default label colour is restored so that a message shown after an error is
                // not left red.
                messageLabel.setForeground(UIManager.getColor("Label.foreground"));
                messageLabel.setText(messageText==null ? " " : " " + messageText);
            }
        }
    }
}
