/*
 * Starts the main methods of two demos and drives their windows. It checks that New opens an inner
 * window and that OK closes the selector dialog so its main can return.
 */
package ujap.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Window;

import javax.swing.JDesktopPane;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.zalsavel.util.ui.Gui;

class DemoMainsTest {

    /**
     * Closes every window after each test so the next test finds no leftover frames.
     */
    @AfterEach
    void close() {
        Gui.disposeAll();
    }

    @Test
    void mdiFrameOpensANewInnerWindow() throws Exception {
        MDIFrame.main(new String[0]);
        Window f = Gui.window(null, JDesktopPane.class, null);
        Gui.click(f, "New");
        JDesktopPane desktop = Gui.get(f, JDesktopPane.class, null);
        Gui.waitFor("inner window", () -> desktop.getAllFrames().length == 1);
        assertEquals("new", Gui.edt(() -> desktop.getAllFrames()[0].getTitle().split(" ")[0]));
    }

    @Test
    void selectorShowsItsDialog() throws Exception {
        // Selector.main blocks until its dialog is closed, so it runs on a thread of its own while
        // the test clicks OK.
        Thread main = new Thread(() -> {
            try {
                Selector.main(new String[0]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        main.start();
        Window d = Gui.window(null, JList.class, null);
        Gui.click(d, "OK");
        main.join(20000);
        // The thread must have finished within the 20 seconds, which shows that OK let main
        // return.
        assertFalse(main.isAlive());
    }
}
