/*
 * Runs the page setup dialog's main on its own thread, sets scaling by factor, and reads the
 * factors and page counts back from the page format after OK. It then shows the dialog again to
 * check that the factors survive a second OK.
 */
package org.zalsavel.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalsavel.util.ui.Gui;

class PageSetupDialogTest {

    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    @Test
    void factorsEnteredAreInThePageFormatAfterOk() throws Exception {
        // main is expected to return only after the dialog closes, so it runs on a separate thread
        // that the test joins for up to 20 s after OK.
        Thread main = new Thread(() -> PageSetupDialog.main(new String[0]));
        main.start();
        PageSetupDialog psd = (PageSetupDialog) Gui.window("Page Setup");
        JTabbedPane tabs = Gui.get(psd, JTabbedPane.class, null);
        assertEquals("Size Orientation Scale", Gui.edt(() -> tabs.getTitleAt(0) + " " + tabs.getTitleAt(1) + " " + tabs.getTitleAt(2)));

        Gui.edt(() -> {
            // Choosing the factor method makes pages[2] and pages[3] the X and Y factors that the
            // page format reports afterwards.
            psd.scale[PageSetupDialog.FACTOR].doClick();
            psd.pages[2].setText("2.0");
            psd.pages[3].setText("3.0");
        });
        Gui.click(psd, "OK");
        main.join(20000);
        PageSetupDialog.LargePageFormat pf = (PageSetupDialog.LargePageFormat) psd.getPageFormat();
        assertEquals(PageSetupDialog.FACTOR, pf.getMethod());
        assertEquals(2.0, pf.getFactor(PageSetupDialog.X));
        assertEquals(3.0, pf.getFactor(PageSetupDialog.Y));
        // the pages the factors need, though not recalculated: 500 * 3.0 / 648 points printable height
        assertEquals(3, pf.getNumPages(PageSetupDialog.Y));

        // shown again, the dialog keeps both factors
        SwingUtilities.invokeLater(() -> psd.setVisible(true));
        Gui.waitFor("dialog", psd::isShowing);
        Gui.click(psd, "OK");
        Gui.waitFor("closed", () -> !psd.isShowing());
        pf = (PageSetupDialog.LargePageFormat) psd.getPageFormat();
        assertEquals(2.0, pf.getFactor(PageSetupDialog.X));
        assertEquals(3.0, pf.getFactor(PageSetupDialog.Y));
    }
}
