package renmevan.sketsa;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.w3c.dom.svg.SVGDocument;

/**
 * What the job tests share to run the program in their JVM: starting it, opening documents
 * through the DocumentManager, running code on the event thread, finding components and
 * answering the modal dialogs that show while the event thread runs them.
 */
public final class ProgramFixture {

    private ProgramFixture() {
    }

    // ---------------------------------------------------------------- starting the program

    /** Starts the program as Sketsa joins it, once in the JVM: the main window shown and its session set up. */
    public static void startMainWindow() throws Exception {
        onEDT(() -> {
            showMainWindow();
            return null;
        });
    }

    /** What startMainWindow runs on the event thread. */
    public static void showMainWindow() {
        if (WindowManager.getInstance() == null) {
            DocumentManager.getInstance();
            ActionManager am = ActionManager.getInstance();
            MenuManager.getInstance();
            am.initContextSensitiveSupport();
            MainWindow mainWindow = new MainWindow();
            mainWindow.setVisible(true);
            WindowManager.getInstance().initSession();
        }
    }

    /** Starts the program once in the JVM through the start path of Sketsa.run. */
    public static void startSketsaWithoutNotice() throws Exception {
        if (WindowManager.getInstance() == null) {
            SwingUtilities.invokeAndWait(() -> {
                // the start path of Sketsa.run without splash screen and registration notice
                Sketsa sketsa = new Sketsa();
                call(sketsa, "initializeUIDefaults");
                call(sketsa, "initialize");
                call(sketsa, "showMainFrame");
            });
        }
    }

    // ---------------------------------------------------------------- documents

    /** Writes the SVG to a temporary file deleted on exit. */
    public static File tempSvgFile(String prefix, String svg) throws Exception {
        File file = File.createTempFile(prefix, ".svg");
        file.deleteOnExit();
        FileWriter w = new FileWriter(file);
        w.write(svg);
        w.close();
        return file;
    }

    /** Opens the SVG through the DocumentManager and makes its canvas window the active one. */
    public static SVGDocument openAndActivate(String prefix, String svg) throws Exception {
        File file = tempSvgFile(prefix, svg);
        SVGDocument document = onEDT(() -> DocumentManager.getInstance().openDocument(file));
        activate(document);
        return document;
    }

    public static void activate(SVGDocument doc) throws Exception {
        onEDT(() -> {
            WindowManager.getInstance().getCanvasWindow(doc).setSelected(true);
            return null;
        });
    }

    /** Closes the document and disposes of its canvas window. */
    public static void closeWithWindow(SVGDocument doc) throws Exception {
        onEDT(() -> {
            JInternalFrame frame = WindowManager.getInstance().getCanvasWindow(doc);
            DocumentManager.getInstance().closeDocument(doc);
            frame.dispose();
            return null;
        });
    }

    // ---------------------------------------------------------------- the event thread

    public static <T> T onEDT(Callable<T> callable) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> error = new AtomicReference<Exception>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(callable.call());
            } catch (Exception e) {
                error.set(e);
            }
        });
        if (error.get() != null) {
            throw error.get();
        }
        return result.get();
    }

    // ---------------------------------------------------------------- components

    /** Finds the first component of the class in c, or in every window when c is null. */
    public static Component find(Container c, Class type) {
        return find(c, type, null);
    }

    /** Finds the first component of the class that passes the test (if any) in c, or in every window when c is null. */
    public static Component find(Container c, Class type, Predicate<Component> test) {
        List found = all(c, type);
        for (int i = 0; i < found.size(); i++) {
            if (test == null || test.test((Component) found.get(i))) {
                return (Component) found.get(i);
            }
        }
        throw new AssertionError(type.getName() + " not found");
    }

    /** The components of the class in c, or in every window when c is null. */
    public static List all(Component c, Class type) {
        List found = new ArrayList();
        if (c == null) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                collect(windows[i], type, found);
            }
        } else {
            collect(c, type, found);
        }
        return found;
    }

    public static void collect(Component c, Class type, List found) {
        if (type.isInstance(c)) {
            found.add(c);
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                collect(children[i], type, found);
            }
        }
    }

    /** The first button with the text in c, or in every window when c is null. */
    public static AbstractButton button(Container c, String text) {
        List buttons = all(c, AbstractButton.class);
        for (int i = 0; i < buttons.size(); i++) {
            if (text.equals(((AbstractButton) buttons.get(i)).getText())) {
                return (AbstractButton) buttons.get(i);
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The value of the field, declared by the object's class or a superclass. */
    public static Object field(Object owner, String name) {
        try {
            for (Class c = owner.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return f.get(owner);
                } catch (NoSuchFieldException e) {
                    // look in the superclass
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("no field " + name);
    }

    /** Calls the method without parameters, whatever its access. */
    public static void call(Object owner, String name) {
        try {
            Method m = owner.getClass().getDeclaredMethod(name);
            m.setAccessible(true);
            m.invoke(owner);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    // ---------------------------------------------------------------- windows and modal dialogs

    public static JDialog waitForDialog(String title) {
        return waitForDialog(title, new ArrayList());
    }

    /** Waits for a showing dialog with the title, other than those in the given list. */
    public static JDialog waitForDialog(String title, List others) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof JDialog && windows[i].isShowing()
                        && !others.contains(windows[i]) && title.equals(((JDialog) windows[i]).getTitle())) {
                    return (JDialog) windows[i];
                }
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        throw new AssertionError("dialog " + title + " not shown");
    }

    /**
     * Runs the trigger on the event thread, where it opens a modal dialog, and drives the dialog
     * from the event thread once it shows; returns when the trigger has returned.
     */
    public static void driveModal(Runnable trigger, String title, Consumer<JDialog> driver) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                trigger.run();
            } finally {
                done.countDown();
            }
        });
        JDialog dialog = null;
        long end = System.currentTimeMillis() + 10000;
        while (dialog == null && System.currentTimeMillis() < end) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                if (windows[i] instanceof JDialog && windows[i].isShowing()
                        && title.equals(((JDialog) windows[i]).getTitle())) {
                    dialog = (JDialog) windows[i];
                }
            }
            Thread.sleep(50);
        }
        assertNotNull(dialog, "dialog " + title + " not shown");
        JDialog shown = dialog;
        SwingUtilities.invokeAndWait(() -> driver.accept(shown));
        assertTrue(done.await(10, TimeUnit.SECONDS), "dialog not closed");
    }

    public static void waitUntilHidden(Window window) throws Exception {
        for (int i = 0; i < 200 && window.isShowing(); i++) {
            Thread.sleep(50);
        }
        assertFalse(window.isShowing());
        SwingUtilities.invokeAndWait(() -> { });
    }
}
