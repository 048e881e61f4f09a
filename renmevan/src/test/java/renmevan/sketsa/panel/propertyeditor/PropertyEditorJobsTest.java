/*
 * Tests the property editor's tabs against a live canvas. Each test writes the SVG to a temporary
 * file, opens it through DocumentManager, shows it in a new CanvasWindow and gives that canvas to
 * a new PropertyEditor, then tears both down afterwards. Selections are set on the canvas on the
 * event thread. The geometry, stroke, fill and filter tabs are read by index, and their private
 * widgets are reached through reflection by field name. Edits go in by setting text and posting an
 * action event, or through combos and the colour chooser. Refusals are answered through the
 * JOptionPane they open, and undo goes through the document's undo manager followed by a canvas
 * refresh.
 */
package renmevan.sketsa.panel.propertyeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGStylable;

import renmevan.sketsa.CanvasWindow;
import renmevan.sketsa.DocumentManager;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;

/**
 * The jobs of the property editor on the selection of an open document: a document is opened
 * through DocumentManager, shown in a CanvasWindow, and its canvas is given to a PropertyEditor
 * as WindowManager does when the window is activated. Dialogs are answered from the test thread.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class PropertyEditorJobsTest {

    /**
     * An inline PNG data URI, so image1 refers to nothing outside the document.
     */
    private static final String PNG = "data:image/png;base64,"
            + "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC";

    /**
     * One element of each shape that the geometry tab tells apart, plus a gradient and a blur
     * filter in defs, which the paint and filter combos list by id. The rect's stroke is blue at
     * width 2 and the circle's fill is green, the values the stroke and fill tests read first.
     */
    private static final String SVG = "<?xml version=\"1.0\"?>\n"
            + "<svg xmlns=\"http://www.w3.org/2000/svg\" xmlns:xlink=\"http://www.w3.org/1999/xlink\" width=\"400\" height=\"300\">\n"
            + " <defs>\n"
            + "  <linearGradient id=\"grad1\"><stop offset=\"0\" stop-color=\"red\"/><stop offset=\"1\" stop-color=\"blue\"/></linearGradient>\n"
            + "  <filter id=\"blur1\"><feGaussianBlur stdDeviation=\"2\"/></filter>\n"
            + " </defs>\n"
            + " <rect id=\"rect1\" x=\"10\" y=\"10\" width=\"40\" height=\"30\" fill=\"#00ff00\" stroke=\"#0000ff\" stroke-width=\"2\"/>\n"
            + " <circle id=\"circle1\" cx=\"100\" cy=\"50\" r=\"20\" fill=\"#00ff00\" stroke=\"none\"/>\n"
            + " <ellipse id=\"ellipse1\" cx=\"200\" cy=\"50\" rx=\"30\" ry=\"15\"/>\n"
            + " <line id=\"line1\" x1=\"10\" y1=\"100\" x2=\"80\" y2=\"120\" stroke=\"black\"/>\n"
            + " <polyline id=\"polyline1\" points=\"100,100 120,130 140,100\" fill=\"none\" stroke=\"black\"/>\n"
            + " <polygon id=\"polygon1\" points=\"200,100 220,130 240,100\"/>\n"
            + " <path id=\"path1\" d=\"M 10 200 L 50 250 L 10 250 Z\"/>\n"
            + " <image id=\"image1\" x=\"300\" y=\"10\" width=\"20\" height=\"20\" xlink:href=\"" + PNG + "\"/>\n"
            + " <text id=\"text1\" x=\"100\" y=\"200\">Hi</text>\n"
            + " <use id=\"use1\" xlink:href=\"#rect1\" x=\"200\" y=\"200\"/>\n"
            + " <g id=\"group1\"><rect x=\"300\" y=\"200\" width=\"10\" height=\"10\"/></g>\n"
            + "</svg>\n";

    /**
     * JUnit gives each test a fresh directory and removes it afterwards.
     */
    @TempDir
    File dir;

    private SVGDocument doc;
    private CanvasWindow canvasWindow;
    private VectorCanvas canvas;
    private PropertyEditor editor;
    private JTabbedPane tabs;

    @BeforeEach
    void openDocument() throws Exception {
        File file = new File(dir, "jobs.svg");
        // Written as UTF-8 and opened from disk through DocumentManager, which also holds the undo
        // manager the tests use.
        Files.write(file.toPath(), SVG.getBytes(StandardCharsets.UTF_8));
        doc = DocumentManager.getInstance().openDocument(file);
        SwingUtilities.invokeAndWait(() -> {
            canvasWindow = new CanvasWindow();
            canvasWindow.setSVGDocument(doc);
            canvas = canvasWindow.getCanvas();
            editor = new PropertyEditor();
            editor.setCanvas(canvas);
            // The editor's first JTabbedPane is kept; the tab indices used below refer to it.
            tabs = find(editor, JTabbedPane.class);
        });
    }

    @AfterEach
    void closeDocument() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // The editor is detached from the canvas before the window is disposed, and the
            // document is closed afterwards, off the event thread.
            editor.setCanvas(null);
            canvasWindow.dispose();
        });
        DocumentManager.getInstance().closeDocument(doc);
    }

    // ---- jobs ----

    @Test
    void geometryTabFollowsTheSelection() throws Exception {
        // Each id is paired with the geometry panel class expected when that element is selected
        // alone: use and text get the default panel, and a group gets the multi panel.
        Object[][] expected = {
            {"rect1", RectangleProperty.class}, {"use1", DefaultGeometryProperty.class},
            {"circle1", CircleProperty.class},
            {"ellipse1", EllipseProperty.class}, {"line1", LineProperty.class},
            {"polyline1", PolylineProperty.class}, {"polygon1", PolygonProperty.class},
            {"path1", PathProperty.class}, {"image1", ImageProperty.class},
            {"text1", DefaultGeometryProperty.class},
            {"group1", MultiGeometryProperty.class},
        };
        for (Object[] row : expected) {
            select((String) row[0]);
            assertInstanceOf((Class<?>) row[1], geometryPanel(), (String) row[0]);
        }
        // Two elements give the multi panel, and an empty selection gives the empty panel with the
        // tabs disabled.
        select("rect1", "circle1");
        assertInstanceOf(MultiGeometryProperty.class, geometryPanel());
        select();
        assertInstanceOf(EmptyGeometryProperty.class, geometryPanel());
        assertEquals(false, tabs.isEnabled());
    }

    @Test
    void editingAGeometryFieldChangesTheElementOnTheCanvasAndUndoes() throws Exception {
        SVGElement circle = select("circle1");
        // field reads the panel's private field by name, so renaming those fields breaks these
        // tests.
        JTextField r = field(geometryPanel(), "rField");
        assertEquals("20", r.getText());

        enter(r, "35");
        assertEquals("35", circle.getAttribute("r"));
        // Worked example: r set to 35 gives the circle's geometry bounds a width of 2 × 35 = 70.
        assertEquals(70.0, canvas.getModel().getGraphicsNode(circle).getGeometryBounds().getWidth(), 0.01);
        // The field is read again from whatever panel the tab holds now, and it must show 35.
        assertEquals("35", ((JTextField) field(geometryPanel(), "rField")).getText());

        undo();
        assertEquals("20", circle.getAttribute("r"));
    }

    @Test
    void editingALineChangesItsEnds() throws Exception {
        SVGElement line = select("line1");
        enter(field(geometryPanel(), "x2Field"), "0");
        // 0 is the initial value, so the attribute goes
        assertEquals(false, line.hasAttribute("x2"));
        // Worked example: with x2 removed the end counts as 0, so the line runs from x 10 to 0 and
        // its bounds are 10 wide.
        assertEquals(10.0, canvas.getModel().getGraphicsNode(line).getGeometryBounds().getWidth(), 0.01);
        undo();
        assertEquals("80", line.getAttribute("x2"));
    }

    @Test
    void editingAPolygonPointChangesTheFirstSelectedRow() throws Exception {
        SVGElement polygon = select("polygon1");
        JTable table = field(geometryPanel(), "pointTable");
        // Rows 0 and 1 are selected; the x field shows the first selected point, 200.0, and only
        // that point is changed.
        onEdt(() -> table.setRowSelectionInterval(0, 1));
        JTextField x = field(geometryPanel(), "xField");
        assertEquals("200.0", x.getText());
        enter(x, "205");
        // The written points may carry .0 decimals, which are stripped before comparing.
        assertEquals("205,100 220,130 240,100", polygon.getAttribute("points").replace(".0", ""));
    }

    @Test
    void aNegativeWidthIsRefusedWithItsMessage() throws Exception {
        SVGElement rect = select("rect1");
        // The negative width opens a message, and both the attribute and the field stay at 40.
        String message = enterAndAnswer(field(geometryPanel(), "wField"), "-5");
        assertEquals("Width can not be negative", message);
        assertEquals("40", rect.getAttribute("width"));
        assertEquals("40", ((JTextField) field(geometryPanel(), "wField")).getText());
    }

    @Test
    void aValueThatIsNotANumberIsRefusedByTheEllipse() throws Exception {
        SVGElement ellipse = select("ellipse1");
        String message = enterAndAnswer(field(geometryPanel(), "rxField"), "wide");
        // The message quotes the text that was refused.
        assertTrue(message.contains("wide"), message);
        assertEquals("30", ellipse.getAttribute("rx"));
    }

    @Test
    void anEmptyImageHeightIsRefused() throws Exception {
        SVGElement image = select("image1");
        String message = enterAndAnswer(field(geometryPanel(), "hField"), "");
        assertTrue(message.startsWith("Invalid value"), message);
        assertEquals("20", image.getAttribute("height"));
    }

    @Test
    void strokeTabReadsAndChangesThePaint() throws Exception {
        SVGElement rect = select("rect1");
        // Tabs are reached by index: 0 geometry, 1 stroke, 2 fill, 3 filter.
        StrokeProperty stroke = (StrokeProperty) tabs.getComponentAt(1);
        JComboBox type = field(stroke, "strokeTypeCombo");
        // The type combo is expected at index 1 for a plain colour stroke, 0 for none and 2 for a
        // paint reference, as the later steps show.
        assertEquals(1, type.getSelectedIndex());
        assertEquals(Color.BLUE, ((JButton) field(stroke, "strokeColorButton")).getBackground());
        assertEquals("2", ((JTextField) field(stroke, "widthField")).getText());

        pickColor(field(stroke, "strokeColorButton"), Color.RED);
        // The colour may be written in either case, so it is compared ignoring case.
        assertTrue(presentation(rect, "stroke").equalsIgnoreCase("#ff0000"), presentation(rect, "stroke"));

        onEdt(() -> type.setSelectedIndex(0));
        assertEquals("none", presentation(rect, "stroke"));

        JComboBox uri = field(stroke, "strokeUriCombo");
        // Choosing a gradient id writes a url reference and moves the type combo to index 2.
        onEdt(() -> uri.setSelectedItem("grad1"));
        assertEquals("url(#grad1)", presentation(rect, "stroke"));
        assertEquals(2, ((JComboBox) field(stroke, "strokeTypeCombo")).getSelectedIndex());

        enter(field(stroke, "widthField"), "4");
        assertEquals("4", presentation(rect, "stroke-width"));

        // Four edits were made: colour, none, gradient and width. Two undos reverse the width and
        // the gradient, leaving none; two more reverse none and the colour, leaving the original
        // blue.
        undo();
        undo();
        assertEquals("none", presentation(rect, "stroke"));
        undo();
        undo();
        assertEquals("#0000ff", presentation(rect, "stroke"));
    }

    @Test
    void fillTabReadsAndChangesThePaint() throws Exception {
        SVGElement circle = select("circle1");
        FillProperty fill = (FillProperty) tabs.getComponentAt(2);
        // The button's background shows the fill colour, green from #00ff00.
        assertEquals(Color.GREEN, ((JButton) field(fill, "fillColorButton")).getBackground());

        pickColor(field(fill, "fillColorButton"), Color.RED);
        assertTrue(presentation(circle, "fill").equalsIgnoreCase("#ff0000"), presentation(circle, "fill"));

        JComboBox uri = field(fill, "fillUriCombo");
        onEdt(() -> uri.setSelectedItem("grad1"));
        assertEquals("url(#grad1)", presentation(circle, "fill"));

        JComboBox type = field(fill, "fillTypeCombo");
        onEdt(() -> type.setSelectedIndex(0));
        assertEquals("none", presentation(circle, "fill"));

        // One undo reverses only the last change, from none back to the gradient.
        undo();
        assertEquals("url(#grad1)", presentation(circle, "fill"));
    }

    @Test
    void filterTabSetsAndClearsTheFilter() throws Exception {
        // Rect and circle are both selected. The filter combo lists none and then the filter ids
        // in defs, here only blur1, and a choice is written to each selected element.
        SVGElement rect = select("rect1", "circle1");
        SVGElement circle = (SVGElement) doc.getElementById("circle1");
        FilterProperty filter = (FilterProperty) tabs.getComponentAt(3);
        JComboBox combo = field(filter, "filterCombo");
        assertEquals(Arrays.asList("none", "blur1"), items(combo));

        onEdt(() -> combo.setSelectedItem("blur1"));
        assertEquals("url(#blur1)", presentation(rect, "filter"));
        assertEquals("url(#blur1)", presentation(circle, "filter"));

        onEdt(() -> combo.setSelectedIndex(0));
        // Index 0 is none, which removes the property, so presentation finds it neither as an
        // attribute nor in the style.
        assertEquals("", presentation(rect, "filter"));

        undo();
        // Undo restores the filter on the circle as well, not only on the first element selected.
        assertEquals("url(#blur1)", presentation(circle, "filter"));
    }

    // ---- rules the jobs rest on ----

    @Test
    void strokeOfAMixedSelectionShowsDifferentValues() throws Exception {
        select("rect1", "circle1");
        StrokeProperty stroke = (StrokeProperty) tabs.getComponentAt(1);
        // The rect has a blue stroke at width 2 and the circle has none, so the type combo shows
        // no selection (-1) and the width field is blank.
        assertEquals(-1, ((JComboBox) field(stroke, "strokeTypeCombo")).getSelectedIndex());
        assertEquals("", ((JTextField) field(stroke, "widthField")).getText());
    }

    @Test
    void aNegativeStrokeWidthIsRefusedAndWritesNothing() throws Exception {
        SVGElement rect = select("rect1");
        StrokeProperty stroke = (StrokeProperty) tabs.getComponentAt(1);
        DOMUndoManager undoManager = DocumentManager.getInstance().getUndoManager(doc);
        String message = enterAndAnswer(field(stroke, "widthField"), "-1");
        assertEquals("Stroke width can not be negative", message);
        assertEquals("2", presentation(rect, "stroke-width"));
        assertEquals("2", ((JTextField) field(stroke, "widthField")).getText());
        // The document was just opened, so no undoable edit also shows that the refusal recorded
        // nothing.
        assertEquals(false, undoManager.canUndo());
    }

    @Test
    void strokeInitialValuesRemoveTheProperty() throws Exception {
        SVGElement line = select("line1");
        StrokeProperty stroke = (StrokeProperty) tabs.getComponentAt(1);
        // 8 is written, but 4, the initial miter limit, removes the property; in the same way
        // round is written for the line cap, while butt, its initial value, removes it.
        enter(field(stroke, "miterLimitField"), "8");
        assertEquals("8", presentation(line, "stroke-miterlimit"));
        enter(field(stroke, "miterLimitField"), "4");
        assertEquals("", presentation(line, "stroke-miterlimit"));
        JComboBox cap = field(stroke, "lineCapCombo");
        onEdt(() -> cap.setSelectedItem("round"));
        assertEquals("round", presentation(line, "stroke-linecap"));
        onEdt(() -> cap.setSelectedItem("butt"));
        assertEquals("", presentation(line, "stroke-linecap"));
    }

    @Test
    void aGeometryPanelLetsGoOfItsElementWhenTheSelectionChanges() throws Exception {
        select("circle1");
        CircleProperty circlePanel = (CircleProperty) geometryPanel();
        select("rect1");
        // After the selection changes, the old panel's element is null and the new panel holds the
        // rect. element is read directly, so it must stay visible to this package.
        assertEquals(null, circlePanel.element);
        assertEquals("rect1", ((RectangleProperty) geometryPanel()).element.getId());
    }

    // ---- helpers ----

    private SVGElement select(String... ids) throws Exception {
        // An id that is not in the document adds null. The selection is replaced on the event
        // thread, and the first element is returned, or null for an empty selection.
        List list = new ArrayList();
        for (String id : ids) {
            list.add(doc.getElementById(id));
        }
        onEdt(() -> canvas.getCanvasSelection().setSelectionList(list));
        return ids.length > 0 ? (SVGElement) list.get(0) : null;
    }

    private Component geometryPanel() {
        return tabs.getComponentAt(0);
    }

    private void undo() throws Exception {
        onEdt(() -> {
            DocumentManager.getInstance().getUndoManager(doc).undo();
            // The canvas is refreshed after undo so its graphics nodes match the DOM before the
            // checks.
            canvas.refresh();
        });
    }

    /** The value written by DOMUtilities.updateProperty, as attribute or in the style. */
    private static String presentation(SVGElement e, String name) {
        // An empty attribute value falls back to the inline style; an empty string from both means
        // the property is absent.
        String value = e.getAttributeNS(null, name);
        if (value.length() == 0) {
            value = ((SVGStylable) e).getStyle().getPropertyValue(name);
        }
        return value;
    }

    private static List<Object> items(JComboBox combo) {
        List<Object> l = new ArrayList<>();
        for (int i = 0; i < combo.getItemCount(); i++) {
            l.add(combo.getItemAt(i));
        }
        return l;
    }

    private static void enter(JTextField field, String text) throws Exception {
        onEdt(() -> {
            field.setText(text);
            // postActionEvent runs the field's action listeners as Enter would.
            field.postActionEvent();
        });
    }

    /** Types the text and presses Enter, then closes the message dialog it brings and returns its text. */
    private static String enterAndAnswer(JTextField field, String text) throws Exception {
        // Queued with invokeLater because the action opens a modal dialog, and invokeAndWait would
        // block until it closed.
        SwingUtilities.invokeLater(() -> {
            field.setText(text);
            field.postActionEvent();
        });
        JOptionPane pane = waitFor(JOptionPane.class);
        String message = String.valueOf(pane.getMessage());
        // Setting the option pane's value closes its dialog; the empty onEdt then lets the work
        // queued by the closing finish.
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        onEdt(() -> { });
        return message;
    }

    /** Clicks a colour button, chooses the colour in the chooser it opens and presses OK. */
    private static void pickColor(AbstractButton button, Color color) throws Exception {
        // The click is queued because it blocks inside the modal colour dialog.
        SwingUtilities.invokeLater(button::doClick);
        JColorChooser chooser = waitFor(JColorChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            chooser.setColor(color);
            // The OK button is matched by the look and feel's own label for it, and every button
            // with that text in the chooser's window is clicked.
            String ok = UIManager.getString("ColorChooser.okText");
            for (JButton b : findAll(SwingUtilities.getWindowAncestor(chooser), JButton.class)) {
                if (ok.equals(b.getText())) {
                    b.doClick();
                }
            }
        });
        onEdt(() -> { });
    }

    /** Waits for a showing dialog that holds a component of the given class. */
    private static <T extends Component> T waitFor(Class<T> type) throws Exception {
        AtomicReference<T> found = new AtomicReference<>();
        // Polls up to 200 times every 50 ms, about ten seconds. Each poll scans the showing
        // dialogs on the event thread and keeps the last match.
        for (int i = 0; i < 200 && found.get() == null; i++) {
            Thread.sleep(50);
            SwingUtilities.invokeAndWait(() -> {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing() && find(w, type) != null) {
                        found.set(find(w, type));
                    }
                }
            });
        }
        assertNotNull(found.get(), "no dialog with " + type.getSimpleName());
        return found.get();
    }

    /**
     * Runs r on the event thread and waits for it; any exception thrown there is carried back and
     * rethrown on the calling thread.
     */
    private static void onEdt(ThrowingRunnable r) throws Exception {
        AtomicReference<Exception> failure = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try {
                r.run();
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
    }

    private interface ThrowingRunnable {
        void run() throws Exception;
    }

    /**
     * Reads a field declared on the owner's own class, so a field inherited from a superclass is
     * not found; the unchecked cast lets the caller choose the type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }

    /**
     * Returns the first match in depth-first order, or null when there is none.
     */
    private static <T extends Component> T find(Component c, Class<T> type) {
        List<T> l = findAll(c, type);
        return l.isEmpty() ? null : l.get(0);
    }

    /**
     * Collects the component itself when it matches, then the matches among its descendants, depth
     * first.
     */
    private static <T extends Component> List<T> findAll(Component c, Class<T> type) {
        List<T> l = new ArrayList<>();
        if (type.isInstance(c)) {
            l.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                l.addAll(findAll(child, type));
            }
        }
        return l;
    }
}
