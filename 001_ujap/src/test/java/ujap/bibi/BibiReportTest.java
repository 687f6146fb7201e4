/*
 * Checks that a .bib file Bibi cannot parse leads to a mailed exception report. LocalMail's
 * loopback SMTP servers collect the mail. report answers the dialogs in order: send or not, the
 * sender's address, then attach the file or not. It then takes the first mail received. Both ways
 * of reading a file are covered, one given to main and one picked through Open..., with and
 * without the attachment.
 */
package ujap.bibi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Window;
import java.io.File;

import javax.swing.JTextField;

import net.pririrel.util.mail.LocalMail;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalsavel.util.ui.Gui;

class BibiReportTest {

    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    /** answers the report dialogs: send, the sender's address, attach the file or not */
    static String[] report(String attach) {
        Gui.message("Do you want to send an exception report", "OK");
        Window w = Gui.window("Email");
        Gui.edt(() -> Gui.find(w, JTextField.class, null).setText("user@mailhost.example"));
        Gui.click(w, "OK");
        Gui.message("Would you like to attach the bibtex file", attach);
        // The mail arrives later, so the wait comes before remove(0), which also leaves RECEIVED
        // empty for the next report.
        Gui.waitFor("report mail", () -> !LocalMail.RECEIVED.isEmpty());
        return LocalMail.RECEIVED.remove(0);
    }

    @Test
    void aFileThatCannotBeReadIsReportedByMail() throws Exception {
        LocalMail.start();
        LocalMail.RECEIVED.clear();
        File broken = BibiGui.bib("@article{ok, title = {fine}}\n@article{cut, title = {never closed\n");
        // main is called from a new thread, so this thread stays free to answer the report
        // dialogs.
        new Thread(() -> Bibi.main(new String[] {broken.getPath()})).start();
        String[] mail = report("Yes");
        assertEquals("user@mailhost.example", mail[0]);
        assertEquals("reports@mailhost.example", mail[1]);
        assertTrue(mail[2].contains("Subject: Bibi Exception"), mail[2]);
        assertTrue(mail[2].contains("ujap.bibi.HenkelParser.read"), mail[2]);
        // "never closed" is text of the broken file, so it appears only when the file is attached;
        // with "No" it must be absent.
        assertTrue(mail[2].contains("never closed"), mail[2]);

        Bibi b = (Bibi) Gui.window("Bibi");
        assertEquals(0, BibiGui.files(b));
        Gui.click(b, "Open...");
        Gui.choose(broken);
        mail = report("No");
        assertTrue(mail[2].contains("ujap.bibi.HenkelParser.read"), mail[2]);
        assertFalse(mail[2].contains("never closed"), mail[2]);
    }
}
