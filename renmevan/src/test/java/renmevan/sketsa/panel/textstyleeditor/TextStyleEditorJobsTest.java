/*
 * Drives the Text panel that the running program created, against a small SVG reopened for each
 * test, and checks the result in the computed CSS and on the rendered canvas. Each test first
 * selects an element through the canvas selection and then sets the panel's combos on the event
 * thread, because the panel acts on whatever is selected. The program starts once for the class;
 * each document is closed with its window after its test, so edits do not carry over.
 */
package renmevan.sketsa.panel.textstyleeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renmevan.sketsa.ProgramFixture.button;
import static renmevan.sketsa.ProgramFixture.collect;
import static renmevan.sketsa.ProgramFixture.driveModal;
import static renmevan.sketsa.ProgramFixture.find;
import static renmevan.sketsa.ProgramFixture.onEDT;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;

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
import renmevan.sketsa.ProgramFixture;
import renmevan.sketsa.WindowManager;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.text.TextEditor;
import renmevan.sketsa.prefs.FontSetPreferences;

/**
 * The Text panel jobs, run in the program as Sketsa joins it: the panel docked by the
 * WindowManager follows the active canvas window and its selection.
 */
public class TextStyleEditorJobsTest {

    /**
     * The serif family at size 20 gives the values the asserts return to, and the rect is the
     * non-text element that idles the panel; "hello world" lets the character test take its first
     * five characters as one word.
     */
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
        ProgramFixture.startMainWindow();
    }

    @BeforeEach
    void openDocument() throws Exception {
        document = ProgramFixture.openAndActivate("textstyle", SVG);
        canvas = WindowManager.getInstance().getCanvas(document);
        // The panel is looked up among the live components rather than built here, so these tests
        // drive the instance the program docks.
        editor = (TextStyleEditor) find(null, TextStyleEditor.class, null);
        text = document.getElementById("t");
    }

    @AfterEach
    void closeDocument() throws Exception {
        ProgramFixture.closeWithWindow(document);
    }

    @Test
    void selectedTextTakesFamilySizeWeightAndStyleOnTheCanvasUndoably() throws Exception {
        select(text);
        // Base for the later width check: doubling the size from 20 to 40 and making the text bold
        // should widen the drawing past 1.5 times, so a canvas that did not rebuild its graphics
        // node fails.
        double width = onEDT(() -> textWidth());

        List fontSets = FontSetPreferences.getInstance().getFontSetList();
        // Combos are addressed by position, 0 family, 1 size, 2 weight, 3 style; index 2 of the
        // family combo is expected to be the third stored font set, so the items follow the font
        // set list order.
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

        // One undo for each of the four combo changes should bring back size 20 and the lone serif
        // family, which holds only if each change is a single undoable edit.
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
        // The disabled combo can still be set from code, but neither the attribute nor the
        // computed size may follow it.
        onEDT(() -> { combo(1).setSelectedItem("40"); return null; });
        assertEquals(20f, Float.parseFloat(computed(text, "font-size")), 0.01f);
        assertEquals("20", text.getAttribute("font-size"));

        select(text);
        assertTrue(combo(1).isEnabled());
    }

    @Test
    void fontSetsChosenInTheFontChooserAreKeptAcrossRestarts() throws Exception {
        // The stored font set keys and values are copied so the finally block can put back exactly
        // what was there, whatever the chooser writes.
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
            // Clearing before rewriting drops any key the chooser added; the shared instance is
            // reset as well, since it keeps its own list in memory.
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
        // The caret spans characters 0 to 5, "hello", and the weight is chosen while editing is
        // still on, so it applies to that range and not to the whole element.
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
        // The range is expected to be split off into a leading tspan that carries the bold, while
        // the outer text stays normal and the full string is unchanged.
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

    /**
     * Combos are collected afresh on each call in component order, so an index keeps naming the
     * same combo only while the panel keeps that order.
     */
    private JComboBox combo(int index) {
        List all = new ArrayList();
        collect(editor, JComboBox.class, all);
        return (JComboBox) all.get(index);
    }

    private double textWidth() {
        return canvas.getModel().getGraphicsNode((SVGElement) text).getBounds().getWidth();
    }

    /**
     * The document element serves as ViewCSS, so values come from the CSS cascade over
     * presentation attributes and not from the raw attribute text.
     */
    private static String computed(Element e, String property) {
        ViewCSS view = (ViewCSS) e.getOwnerDocument().getDocumentElement();
        return view.getComputedStyle(e, null).getPropertyValue(property);
    }
}
