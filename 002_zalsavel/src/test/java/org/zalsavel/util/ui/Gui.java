package org.zalsavel.util.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Drives Swing windows from a test thread: actions that may open a modal dialog
 * are posted to the event thread, and the test waits for the windows they open.
 */
public final class Gui {
    /**
     * The limit in milliseconds for every wait in this class.
     */
    private static final long TIMEOUT = 20000;

    private Gui() {
    }

    /** Runs the task on the event thread and returns its result. */
    public static <T> T edt(Callable<T> task) {
        // Already on the event thread: calls the task directly, as invokeAndWait may not be called
        // from the event thread.
        if (SwingUtilities.isEventDispatchThread()) {
            try {
                return task.call();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Throwable> error = new AtomicReference<>();
        try {
            // Throwables, assertion errors among them, are caught on the event thread and thrown
            // again on the caller's thread.
            SwingUtilities.invokeAndWait(() -> {
                try {
                    result.set(task.call());
                } catch (Throwable t) {
                    error.set(t);
                }
            });
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        if (error.get() != null)
            throw new RuntimeException(error.get());
        return result.get();
    }

    public static void edt(Runnable task) {
        edt(() -> { task.run(); return null; });
    }

    /** Waits until the condition holds on the event thread. */
    public static void waitFor(String what, Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + TIMEOUT;
        // Checks every 50 ms on the event thread. A null result counts as false.
        while (!Boolean.TRUE.equals(edt(condition))) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for " + what);
            sleep(50);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    /** Waits for the newest showing window whose title contains the title and that holds a component of the type with the text (null: any). */
    public static Window window(String title, Class<? extends Component> holding, String text) {
        AtomicReference<Window> found = new AtomicReference<>();
        waitFor("window " + title + " " + holding + " " + text, () -> {
            Window[] ws = Window.getWindows();
            // Searched from the end, so among several matches the last one listed is returned.
            for (int i = ws.length - 1; i >= 0; i--) {
                Window w = ws[i];
                if (!w.isShowing())
                    continue;
                // Only frames and dialogs have titles; other windows match only when title is
                // null.
                String t = w instanceof Frame ? ((Frame) w).getTitle() : w instanceof Dialog ? ((Dialog) w).getTitle() : null;
                if ((title == null || (t != null && t.contains(title)))
                        && (holding == null || find(w, holding, text) != null)) {
                    found.set(w);
                    return true;
                }
            }
            return false;
        });
        return found.get();
    }

    public static Window window(String title) {
        return window(title, null, null);
    }

    /** Finds the first component of the type whose text (button, label, text field) equals the text, or any if text is null. */
    public static <T extends Component> T find(Component root, Class<T> type, String text) {
        if (type.isInstance(root) && (text == null || text.equals(textOf(root))))
            return type.cast(root);
        // A JMenu keeps its items in its popup menu, which getComponents does not return.
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
            : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
        for (Component c : children) {
            T t = find(c, type, text);
            if (t != null)
                return t;
        }
        return null;
    }

    /** Like find, but fails if there is no such component. */
    public static <T extends Component> T get(Component root, Class<T> type, String text) {
        // The tree is walked on the event thread.
        T t = edt(() -> find(root, type, text));
        if (t == null)
            throw new AssertionError("no " + type.getSimpleName() + " " + text + " in " + root);
        return t;
    }

    private static String textOf(Component c) {
        if (c instanceof AbstractButton)
            return ((AbstractButton) c).getText();
        if (c instanceof JLabel)
            return ((JLabel) c).getText();
        if (c instanceof JTextComponent)
            return ((JTextComponent) c).getText();
        return null;
    }

    /** Clicks the button or menu item with the text later on the event thread, so that a dialog it opens does not block. */
    public static void click(Component root, String text) {
        AbstractButton b = get(root, AbstractButton.class, text);
        // Later, not now, so that a modal dialog opened by the click cannot block the test thread.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Clicks a button of the next dialog that shows one with that text. */
    public static void answer(String button) {
        Window w = window(null, AbstractButton.class, button);
        sleep(100); // a modal dialog has begun to wait for its answer
        click(w, button);
        waitFor("dialog closed", () -> !w.isShowing());
    }

    /** Closes the window with its close button, as a user who gives no answer. */
    public static void close(Window w) {
        sleep(100); // a modal dialog has begun to wait for its answer
        SwingUtilities.invokeLater(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        waitFor("window closed", () -> !w.isShowing());
    }

    /** Waits for a dialog with a label showing the text and answers it with the button. */
    public static void message(String text, String button) {
        AtomicReference<Window> found = new AtomicReference<>();
        waitFor("message " + text, () -> {
            // Matches a label that contains the text, where find wants an equal text.
            for (Window w : Window.getWindows())
                if (w.isShowing() && w instanceof Dialog && shows(w, text)) {
                    found.set(w);
                    return true;
                }
            return false;
        });
        // Same pause as in answer, before the modal dialog is clicked.
        sleep(100);
        click(found.get(), button);
        waitFor("dialog closed", () -> !found.get().isShowing());
    }

    private static boolean shows(Component c, String text) {
        // String.valueOf turns a null label text into "null" instead of failing.
        if (c instanceof JLabel && String.valueOf(((JLabel) c).getText()).contains(text))
            return true;
        if (c instanceof Container)
            for (Component d : ((Container) c).getComponents())
                if (shows(d, text))
                    return true;
        return false;
    }

    /** Selects the file in the next file chooser dialog and approves it. */
    public static void choose(File file) {
        Window w = window(null, JFileChooser.class, null);
        JFileChooser fc = get(w, JFileChooser.class, null);
        sleep(100);
        edt(() -> {
            fc.setSelectedFile(file);
            fc.approveSelection();
        });
        waitFor("file chooser closed", () -> !w.isShowing());
    }

    /** Disposes every window. */
    public static void disposeAll() {
        edt(() -> {
            // Hidden windows are disposed too, not only those showing.
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }
}
