package renmevan.sketsa.panel.textstyleeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGTSpanElement;

import renmevan.sketsa.ActionManager;
import renmevan.sketsa.DocumentManager;
import renmevan.sketsa.MainWindow;
import renmevan.sketsa.MenuManager;
import renmevan.sketsa.WindowManager;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.text.TextEditor;
import renmevan.sketsa.prefs.FontSetPreferences;

/**
 * The Text panel jobs, run in the program as Sketsa joins it: the panel docked by the
 * WindowManager follows the active canvas window and its selection.
 */
public class TextStyleEditorJobsTest {

    private static final String SVG =
        "<?xml version=\"1.0\"?>\n"
        + "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"400\" height=\"200\">"
        + "<text id=\"t\" x=\"20\" y=\"100\" font-family=\"serif\" font-size=\"20\">hello world</text>"
        + "<rect id=\"r\" x=\"10\" y=\"10\" width=\"20\" height=\"20\"/>"
        + "</svg>";

    private SVGDocument document;
    private VectorCanvas canvas;
    private TextStyleEditor editor;
    private Element text;

    @BeforeAll
    static void startProgram() throws Exception {
        onEDT(() -> {
            if (WindowManager.getInstance() == null) {
                DocumentManager.getInstance();
                ActionManager am = ActionManager.getInstance();
                MenuManager.getInstance();
                am.initContextSensitiveSupport();
                MainWindow mainWindow = new MainWindow();
                mainWindow.setVisible(true);
                WindowManager.getInstance().initSession();
            }
            return null;
        });
    }

    @BeforeEach
    void openDocument() throws Exception {
        File file = File.createTempFile("textstyle", ".svg");
        file.deleteOnExit();
        FileWriter w = new FileWriter(file);
        w.write(SVG);
        w.close();
        document = onEDT(() -> DocumentManager.getInstance().openDocument(file));
        onEDT(() -> {
            WindowManager.getInstance().getCanvasWindow(document).setSelected(true);
            return null;
        });
        canvas = WindowManager.getInstance().getCanvas(document);
        editor = (TextStyleEditor) find(null, TextStyleEditor.class, null);
        text = document.getElementById("t");
    }

    @AfterEach
    void closeDocument() throws Exception {
        onEDT(() -> {
            JInternalFrame frame = WindowManager.getInstance().getCanvasWindow(document);
            DocumentManager.getInstance().closeDocument(document);
            frame.dispose();
            return null;
        });
    }

    @Test
    void selectedTextTakesFamilySizeWeightAndStyleOnTheCanvasUndoably() throws Exception {
        select(text);
        double width = onEDT(() -> textWidth());

        List fontSets = FontSetPreferences.getInstance().getFontSetList();
        onEDT(() -> { combo(0).setSelectedIndex(2); return null; });
        assertEquals(fontSets.get(2), FontSetPreferences.stringToList(computed(text, "font-family")));

        onEDT(() -> { combo(1).setSelectedItem("40"); return null; });
        assertEquals(40f, Float.parseFloat(computed(text, "font-size")), 0.01f);
        onEDT(() -> { combo(2).setSelectedItem("bold"); return null; });
        assertTrue(Arrays.asList("bold", "700").contains(computed(text, "font-weight")));
        onEDT(() -> { combo(3).setSelectedItem("italic"); return null; });
        assertEquals("italic", computed(text, "font-style"));

        // the canvas shows the larger text
        assertTrue(onEDT(() -> textWidth()) > width * 1.5);

        for (int i = 0; i < 4; i++) {
            onEDT(() -> {
                ((Action) ActionManager.getInstance().getActionMap().get("undo"))
                        .actionPerformed(new ActionEvent(this, 0, "undo"));
                return null;
            });
        }
        assertEquals(20f, Float.parseFloat(computed(text, "font-size")), 0.01f);
        assertEquals(Arrays.asList(new String[] {"serif"}),
                FontSetPreferences.stringToList(computed(text, "font-family")));
    }

    @Test
    void withNoTextSelectedThePanelIsIdle() throws Exception {
        select(document.getElementById("r"));
        for (int i = 0; i < 4; i++) {
            assertFalse(combo(i).isEnabled());
        }
        onEDT(() -> { combo(1).setSelectedItem("40"); return null; });
        assertEquals(20f, Float.parseFloat(computed(text, "font-size")), 0.01f);
        assertEquals("20", text.getAttribute("font-size"));

        select(text);
        assertTrue(combo(1).isEnabled());
    }

    @Test
    void fontSetsChosenInTheFontChooserAreKeptAcrossRestarts() throws Exception {
        Preferences node = Preferences.userRoot().node(FontSetPreferences.PREFERENCES_NODE);
        String[] keys = node.keys();
        String[] values = new String[keys.length];
        for (int i = 0; i < keys.length; i++) {
            values[i] = node.get(keys[i], null);
        }
        FontSetPreferences prefs = FontSetPreferences.getInstance();
        List before = new ArrayList(prefs.getFontSetList());
        try {
            // remove the first font set in the chooser and confirm
            driveModal(() -> button(editor, "...").doClick(), "Font Chooser", d -> {
                ((AbstractButton) find(d, AbstractButton.class,
                        b -> "Remove the selected font set".equals(((AbstractButton) b).getToolTipText())))
                        .doClick();
                button(d, "OK").doClick();
            });
            assertEquals(before.size() - 1, combo(0).getItemCount());

            // a new session reads the stored sets
            FontSetPreferences restarted = new FontSetPreferences() { };
            assertEquals(before.subList(1, before.size()), restarted.getFontSetList());
        } finally {
            node.clear();
            for (int i = 0; i < keys.length; i++) {
                node.put(keys[i], values[i]);
            }
            prefs.setFontSetList(before);
        }
    }

    @Test
    void onlyTheCharactersSelectedInTheTextEditorChange() throws Exception {
        select(text);
        onEDT(() -> {
            TextEditor textEditor = canvas.getTextEditor();
            textEditor.setSVGTextElement((org.w3c.dom.svg.SVGTextElement) text);
            textEditor.startEdit();
            textEditor.getCaret().setDot(0);
            textEditor.getCaret().moveDot(5);
            combo(2).setSelectedItem("bold");
            textEditor.stopEdit();
            return null;
        });
        Node first = text.getFirstChild();
        assertTrue(first instanceof SVGTSpanElement);
        assertEquals("hello", first.getTextContent());
        assertTrue(Arrays.asList("bold", "700").contains(computed((Element) first, "font-weight")));
        assertTrue(Arrays.asList("normal", "400").contains(computed(text, "font-weight")));
        assertEquals("hello world", text.getTextContent());
    }

    @Test
    void aSizeThatIsNoLengthIsRefused() throws Exception {
        select(text);
        onEDT(() -> { combo(1).setSelectedItem("big"); return null; });
        assertEquals("20", text.getAttribute("font-size"));
        assertEquals(20f, Float.parseFloat(computed(text, "font-size")), 0.01f);
    }

    // ---------------------------------------------------------------- helpers

    private void select(Element e) throws Exception {
        onEDT(() -> {
            List list = new ArrayList();
            list.add(e);
            canvas.getCanvasSelection().setSelectionList(list);
            return null;
        });
    }

    private JComboBox combo(int index) {
        List all = new ArrayList();
        collect(editor, JComboBox.class, all);
        return (JComboBox) all.get(index);
    }

    private double textWidth() {
        return canvas.getModel().getGraphicsNode((SVGElement) text).getBounds().getWidth();
    }

    private static String computed(Element e, String property) {
        ViewCSS view = (ViewCSS) e.getOwnerDocument().getDocumentElement();
        return view.getComputedStyle(e, null).getPropertyValue(property);
    }

    private static AbstractButton button(Container c, String text) {
        return (AbstractButton) find(c, AbstractButton.class,
                b -> text.equals(((AbstractButton) b).getText()));
    }

    /** Finds the first component of the class in c, or in every window when c is null. */
    private static Component find(Container c, Class type, java.util.function.Predicate test) {
        List all = new ArrayList();
        if (c == null) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                collect(windows[i], type, all);
            }
        } else {
            collect(c, type, all);
        }
        for (int i = 0; i < all.size(); i++) {
            if (test == null || test.test(all.get(i))) {
                return (Component) all.get(i);
            }
        }
        throw new AssertionError(type.getName() + " not found");
    }

    private static void collect(Component c, Class type, List all) {
        if (type.isInstance(c)) {
            all.add(c);
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                collect(children[i], type, all);
            }
        }
    }

    private static <T> T onEDT(Callable<T> callable) throws Exception {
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

    /**
     * Runs the trigger on the event thread, where it opens a modal dialog, and drives the dialog
     * from the event thread once it shows; returns when the trigger has returned.
     */
    private static void driveModal(Runnable trigger, String title,
            java.util.function.Consumer<JDialog> driver) throws Exception {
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
}
