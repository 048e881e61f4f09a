/*
 * Drives the Resources panel end to end on the Swing event thread. Before each test a temporary
 * SVG with two gradients and a filter is opened and its canvas window selected. The tests click
 * the panel's tool buttons, work the modal dialogs those buttons open, and then check the DOM, the
 * canvas's graphics nodes and the undo manager. onEDT runs one step on the event thread and waits
 * for it to finish. Modal.open posts a trigger that blocks while its dialog is modal, so the test
 * thread drives that dialog through onEDT and finishes with close, which disposes it and waits for
 * the trigger to return.
 */
package renmevan.sketsa.panel.resourceeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renmevan.sketsa.ProgramFixture.all;
import static renmevan.sketsa.ProgramFixture.button;
import static renmevan.sketsa.ProgramFixture.find;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Paint;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.batik.ext.awt.MultipleGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;
import org.apache.batik.gvt.CompositeShapePainter;
import org.apache.batik.gvt.FillShapePainter;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.ShapeNode;
import org.apache.batik.gvt.ShapePainter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;

import renmevan.sketsa.ActionManager;
import renmevan.sketsa.DocumentManager;
import renmevan.sketsa.ProgramFixture;
import renmevan.sketsa.WindowManager;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.panel.resourceeditor.filtereditor.FilterEditor;
import renmevan.sketsa.panel.resourceeditor.gradient.DefaultPreviewComponent;
import renmevan.sketsa.panel.resourceeditor.gradient.GradientStopTable;
import renmevan.sketsa.panel.resourceeditor.gradient.GradientStopTableModel;

/**
 * The Resources panel jobs, run in the program as it joins them: the panel docked by the
 * WindowManager follows the active canvas window, its buttons open the modal property dialogs,
 * and every change goes through the document's undo manager.
 */
public class ResourceEditorJobsTest {

    /**
     * In defs are linear gradient lg and radial gradient rg, each with two stops, and filter f
     * with one blur; r1 fills with lg, and r2 fills with rg and is filtered by f. The tests take
     * these three as table rows 0, 1 and 2 in that order. There is no whitespace between tags, so
     * a first child is always an element.
     */
    private static final String SVG =
        "<?xml version=\"1.0\"?>\n"
        + "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"400\" height=\"200\">"
        + "<defs>"
        + "<linearGradient id=\"lg\"><stop offset=\"0\" stop-color=\"#0000ff\"/>"
        + "<stop offset=\"1\" stop-color=\"#00ff00\"/></linearGradient>"
        + "<radialGradient id=\"rg\"><stop offset=\"0\" stop-color=\"#ffff00\"/>"
        + "<stop offset=\"1\" stop-color=\"#000000\"/></radialGradient>"
        + "<filter id=\"f\"><feGaussianBlur stdDeviation=\"2\"/></filter>"
        + "</defs>"
        + "<rect id=\"r1\" x=\"10\" y=\"10\" width=\"100\" height=\"100\" fill=\"url(#lg)\"/>"
        + "<rect id=\"r2\" x=\"150\" y=\"10\" width=\"100\" height=\"100\" fill=\"url(#rg)\" filter=\"url(#f)\"/>"
        + "</svg>";

    /**
     * Set afresh by openDocument before every test and read by the helpers; the table is the
     * panel's list of resources.
     */
    private SVGDocument document;
    private VectorCanvas canvas;
    private ResourceEditor editor;
    private JTable table;

    @BeforeAll
    static void startProgram() throws Exception {
        // Shown once for the whole class; each test opens and closes its own document in this
        // window.
        onEDT(() -> {
            ProgramFixture.showMainWindow();
            return null;
        });
    }

    @BeforeEach
    void openDocument() throws Exception {
        // A new file per test, so each test starts from the unedited fixture and its own undo
        // history.
        File file = ProgramFixture.tempSvgFile("resources", SVG);
        document = onEDT(() -> DocumentManager.getInstance().openDocument(file));
        onEDT(() -> {
            // The panel lists the resources of the selected canvas window, so this selection is
            // what fills the table the tests read.
            WindowManager.getInstance().getCanvasWindow(document).setSelected(true);
            return null;
        });
        canvas = WindowManager.getInstance().getCanvas(document);
        // Looked up again for each test rather than kept in a static field.
        editor = (ResourceEditor) find(null, ResourceEditor.class, null);
        table = (JTable) find(editor, JTable.class, null);
    }

    @AfterEach
    void closeDocument() throws Exception {
        onEDT(() -> {
            JInternalFrame frame = WindowManager.getInstance().getCanvasWindow(document);
            // The frame is fetched while the document is still open and disposed only after the
            // document is closed.
            DocumentManager.getInstance().closeDocument(document);
            frame.dispose();
            return null;
        });
    }

    // ---------------------------------------------------------------- jobs

    @Test
    void thePanelListsGradientsAndFiltersAndRefreshes() throws Exception {
        // Each row reads as tag and id, in the order the elements appear in defs.
        assertEquals("[linearGradient lg, radialGradient rg, filter f]", rows());

        // a resource added elsewhere is listed, and refresh keeps the list in step
        onEDT(() -> {
            // This element is written straight into the DOM, outside the panel. The Refresh click
            // that follows is what brings it into the table, after the three fixture rows.
            Element g = document.createElementNS("http://www.w3.org/2000/svg", "linearGradient");
            g.setAttribute("id", "other");
            document.getElementsByTagName("defs").item(0).appendChild(g);
            return null;
        });
        onEDT(() -> { toolButton("Refresh resources").doClick(); return null; });
        assertEquals("[linearGradient lg, radialGradient rg, filter f, linearGradient other]", rows());
    }

    @Test
    void aLinearGradientsStopsAndCoordinatesAreEditedOnTheCanvasUndoably() throws Exception {
        // Four edits are made on row 0 (lg): the first stop's colour (column 1), the second stop's
        // offset (column 0), an added third stop, and that stop's opacity (column 2). A fifth edit
        // sets x2 through the dialog's fourth text field. Posting an action event on a field
        // commits it the way Enter would.
        Modal dialog = editRow(0, "Linear Gradient");
        onEDT(() -> {
            GradientStopTable stops = (GradientStopTable) find(dialog.dialog, GradientStopTable.class, null);
            stops.setValueAt(Color.RED, 0, 1);
            stops.setValueAt("0.25", 1, 0);
            stopButton(dialog.dialog, 0).doClick();           // add a stop
            stops.setValueAt("0.5", 2, 2);                     // its opacity
            JTextField x2 = (JTextField) all(dialog.dialog, JTextField.class).get(3);
            x2.setText("50%");
            x2.postActionEvent();
            return null;
        });
        // the preview starts with the new first colour
        assertEquals(Color.RED.getRGB(), (int) onEDT(() -> previewPixel(dialog.dialog, false)));
        // The dialog is closed only after the preview has been read, because the preview lives in
        // the dialog.
        dialog.close();

        Element gradient = document.getElementById("lg");
        // The entry "50%" is written back reformatted as "50.0%".
        assertEquals("50.0%", gradient.getAttribute("x2"));
        assertEquals(3, gradient.getElementsByTagName("stop").getLength());
        // The paint is read from the canvas's graphics node for r1, so this checks that the
        // rendering was rebuilt and not only the DOM.
        Color[] colors = ((MultipleGradientPaint) onEDT(() -> fill("r1"))).getColors();
        assertEquals(3, colors.length);
        assertEquals(Color.RED.getRGB(), colors[0].getRGB());

        // There is one undo for each of the five edits above. Once all five are undone, x2 is
        // absent again, only two stops remain, the second offset is "1", and the first stop is the
        // fixture's blue.
        for (int i = 0; i < 5; i++) {
            undo();
        }
        assertEquals("", gradient.getAttribute("x2"));
        assertEquals(2, gradient.getElementsByTagName("stop").getLength());
        assertEquals("1", ((Element) gradient.getElementsByTagName("stop").item(1)).getAttribute("offset"));
        // This is checked through the computed style, which gives the colour as components such as
        // 0, 0, 255, rather than through the raw attribute text.
        assertTrue(computed((Element) gradient.getElementsByTagName("stop").item(0), "stop-color").contains("0, 0, 255"));
    }

    @Test
    void aLinearGradientIsAddedAndRemoved() throws Exception {
        addAndRemove("Linear Gradient", "linearGradient");
    }

    @Test
    void aRadialGradientIsEditedAndRenamedWithItsStopsOnTheCanvas() throws Exception {
        // Row 1 is rg. The test selects its second stop, removes it and adds a new one, which
        // becomes row 1 and is set to red. Field 3 is r and field 0 is the id. Only r's field is
        // posted, yet the assertions show that the new id "rg2" is applied as well.
        Modal dialog = editRow(1, "Radial Gradient");
        onEDT(() -> {
            GradientStopTable stops = (GradientStopTable) find(dialog.dialog, GradientStopTable.class, null);
            stops.setRowSelectionInterval(1, 1);
            stopButton(dialog.dialog, 1).doClick();           // remove the last stop
            stopButton(dialog.dialog, 0).doClick();           // add one
            stops.setValueAt(Color.RED, 1, 1);
            List fields = all(dialog.dialog, JTextField.class);
            ((JTextField) fields.get(3)).setText("30%");      // r
            ((JTextField) fields.get(0)).setText("rg2");
            ((JTextField) fields.get(3)).postActionEvent();
            return null;
        });
        // The centre of the radial preview shows the first stop, the fixture's opaque yellow, in
        // ARGB.
        assertEquals(0xffffff00, (int) onEDT(() -> previewPixel(dialog.dialog, true)));
        dialog.close();

        // The lookup by the new id succeeds, and r2's computed fill points at "#rg2", so
        // references to the gradient follow the rename.
        Element gradient = document.getElementById("rg2");
        assertEquals("30.0%", gradient.getAttribute("r"));
        assertTrue(computed(byId("r2"), "fill").endsWith("#rg2)"));
        RadialGradientPaint paint = (RadialGradientPaint) onEDT(() -> fill("r2"));
        assertEquals(Color.RED.getRGB(), paint.getColors()[1].getRGB());
        // An entry of 30% reaches the canvas paint as a radius of 0.3.
        assertEquals(0.3f, paint.getRadius(), 0.001f);
    }

    @Test
    void aRadialGradientIsAddedAndRemoved() throws Exception {
        addAndRemove("Radial Gradient", "radialGradient");
    }

    @Test
    void aFilterIsEditedAndRenamedOnTheCanvas() throws Exception {
        // Row 2 is filter f; field 3 is its width and field 0 its id, and the id is renamed to f2.
        Modal dialog = editRow(2, "Filter Effects");
        onEDT(() -> {
            List fields = all(dialog.dialog, JTextField.class);
            ((JTextField) fields.get(3)).setText("150%");     // width
            ((JTextField) fields.get(0)).setText("f2");
            ((JTextField) fields.get(3)).postActionEvent();
            return null;
        });
        dialog.close();

        assertEquals("150%", document.getElementById("f2").getAttribute("width"));
        assertTrue(computed(byId("r2"), "filter").endsWith("#f2)"));
        // A non-null filter on r2's node shows the canvas still resolves the renamed filter.
        assertNotNull(onEDT(() -> node("r2").getFilter()));
    }

    @Test
    void aFilterIsAddedAndRemoved() throws Exception {
        addAndRemove("Filter Effects", "filter");
    }

    @Test
    void theFilterEditorAddsEditsReordersAndRemovesEachPrimitive() throws Exception {
        // a new filter, which nothing uses while its primitives are still incomplete
        Modal dialog = addFromPopup("Filter Effects");
        // The Add popup appends the new filter as the last child of defs.
        Element filter = (Element) document.getElementsByTagName("defs").item(0).getLastChild();
        // primitive, then the children it takes (a lighting primitive takes one light)
        String[][] offered = {
            { "feBlend" }, { "feColorMatrix" },
            { "feComponentTransfer", "feFuncR", "feFuncG", "feFuncB", "feFuncA" },
            { "feComposite" }, { "feDiffuseLighting", "feDistantLight" },
            { "feDisplacementMap" }, { "feFlood" }, { "feGaussianBlur" },
            { "feMerge", "feMergeNode" }, { "feMorphology" }, { "feOffset" },
            { "feSpecularLighting", "fePointLight" }, { "feDiffuseLighting", "feSpotLight" },
            { "feTile" }, { "feTurbulence" } };
        // Each row gives a primitive, added under the filter, followed by the children it takes.
        // Those children are added with the primitive selected, so they nest under it. Each added
        // element gets one edit through the panel it shows.
        for (int i = 0; i < offered.length; i++) {
            Element primitive = addPrimitive(dialog, offered[i][0]);
            assertEquals(filter, primitive.getParentNode());
            editShown(dialog, primitive);
            for (int j = 1; j < offered[i].length; j++) {
                select(dialog, primitive);
                Element child = addPrimitive(dialog, offered[i][j]);
                assertEquals(primitive, child.getParentNode());
                editShown(dialog, child);
            }
        }
        // Only direct children are counted: one per row of offered, with lights, transfer
        // functions and merge nodes nested beneath them.
        assertEquals(15, elementChildren(filter).size());

        // Index 13 is feTile, from the fourteenth row. Move up puts it at 12 and Move down returns
        // it to 13.
        Element tile = (Element) elementChildren(filter).get(13);
        select(dialog, tile);
        onEDT(() -> { filterButton(dialog, "Move up").doClick(); return null; });
        assertEquals(tile, elementChildren(filter).get(12));
        onEDT(() -> { filterButton(dialog, "Move down").doClick(); return null; });
        assertEquals(tile, elementChildren(filter).get(13));

        // The confirmation opens while the editor dialog is still modal, so it gets its own Modal.
        // Removing the still-selected feTile leaves 14 children, with feTurbulence moving up into
        // index 13.
        Modal confirm = Modal.open(() -> filterButton(dialog, "Remove").doClick(), "Filter Editor");
        onEDT(() -> { button(confirm.dialog, "Yes").doClick(); return null; });
        confirm.await();
        assertEquals(14, elementChildren(filter).size());
        assertEquals("feTurbulence", ((Element) elementChildren(filter).get(13)).getLocalName());
        dialog.close();
    }

    @Test
    void anEntryAPrimitivePanelRefusesGivesItsMessage() throws Exception {
        // The blur has no width attribute in the fixture. The detail panel's third text field is
        // the one that takes the width.
        Modal dialog = editRow(2, "Filter Effects");
        Element blur = (Element) document.getElementById("f").getFirstChild();
        select(dialog, blur);
        Modal error = Modal.open(() -> {
            List fields = all(detail(dialog), JTextField.class);
            ((JTextField) fields.get(2)).setText("-5");
            ((JTextField) fields.get(2)).postActionEvent();
        }, "Value Error");
        assertEquals("A negative width value is an error.", message(error.dialog));
        onEDT(() -> { button(error.dialog, "OK").doClick(); return null; });
        error.await();
        // The refused entry writes nothing; the field is then reset to the shown default "100.0%"
        // even though the attribute is still absent.
        assertEquals("", blur.getAttribute("width"));
        assertEquals("100.0%", onEDT(() -> ((JTextField) all(detail(dialog), JTextField.class).get(2)).getText()));
        dialog.close();
    }

    @Test
    void aGradientCoordinateThatIsNoLengthIsRefusedAndNothingIsWritten() throws Exception {
        // row, dialog, field, entry, gradient, attribute
        String[][] entries = {{"0", "Linear Gradient", "1", "zz", "lg", "x1"},
            {"1", "Radial Gradient", "2", "", "rg", "cy"}};
        // Each entry gives the row, dialog title, field index, text, gradient id and attribute.
        // "zz" goes into lg's x1 and an empty string into rg's cy; both must be refused without
        // writing the attribute.
        for (String[] entry : entries) {
            Modal dialog = editRow(Integer.parseInt(entry[0]), entry[1]);
            Modal error = Modal.open(() -> {
                JTextField field = (JTextField) all(dialog.dialog, JTextField.class).get(Integer.parseInt(entry[2]));
                field.setText(entry[3]);
                field.postActionEvent();
            }, "Value Error");
            assertTrue(message(error.dialog).startsWith("Invalid value"), message(error.dialog));
            onEDT(() -> { button(error.dialog, "OK").doClick(); return null; });
            error.await();
            dialog.close();
            // Passing a null namespace checks the attribute is absent, and not merely empty.
            assertFalse(byId(entry[4]).hasAttributeNS(null, entry[5]), entry[5]);
        }
    }

    @Test
    void aStopOffsetOutsideZeroToOneIsRefusedWithItsMessage() throws Exception {
        // An offset of 1.5 is typed into the first stop of lg.
        Modal dialog = editRow(0, "Linear Gradient");
        Modal error = Modal.open(() -> ((JTable) find(dialog.dialog, GradientStopTable.class, null))
                .setValueAt("1.5", 0, 0), "Value Error");
        assertTrue(message(error.dialog).startsWith("For <percentage> value must be between 0-100%."));
        onEDT(() -> { button(error.dialog, "OK").doClick(); return null; });
        error.await();
        dialog.close();
        // The offset keeps its fixture value, and the empty undo history shows the refusal
        // recorded no edit at all.
        assertEquals("0", ((Element) document.getElementById("lg").getElementsByTagName("stop").item(0))
                .getAttribute("offset"));
        // nothing was recorded for the refused entry
        assertTrue(!DocumentManager.getInstance().getUndoManager(document).canUndo());
    }

    @Test
    void aStopOpacityThatIsNoNumberIsRefused() {
        // The model is driven directly, with no dialog, bound to lg's stops; column 2 is opacity.
        GradientStopTableModel model = new GradientStopTableModel();
        model.setGradientElement((org.w3c.dom.svg.SVGGradientElement) document.getElementById("lg"));
        RuntimeException e = org.junit.jupiter.api.Assertions.assertThrows(RuntimeException.class,
                () -> model.setValueAt("1f", 0, 2));
        assertEquals("Value must be between 0-1", e.getMessage());
        // After the exception, the first stop's opacity still reads "1".
        assertEquals("1", model.getValueAt(0, 2));
    }

    // ---------------------------------------------------------------- job helpers

    /** Adds a resource from the Add popup, closes its dialog, then removes it and undoes that. */
    private void addAndRemove(String item, String tag) throws Exception {
        // The dialog must hold a property panel, which shows that the popup item opened the editor
        // for the new resource.
        Modal dialog = addFromPopup(item);
        assertNotNull(find(dialog.dialog, AbstractElementProperty.class, null));
        dialog.close();
        // There are four rows: the three from the fixture plus the new one, which is last both in
        // defs and in the table.
        assertEquals(4, table.getRowCount());
        Element added = (Element) ((org.w3c.dom.svg.SVGElement) document.getElementsByTagName("defs").item(0)).getLastChild();
        assertEquals(tag, added.getLocalName());
        assertEquals(tag + " " + added.getAttribute("id"), onEDT(() -> table.getValueAt(3, 0) + " " + table.getValueAt(3, 1)));

        onEDT(() -> { table.setRowSelectionInterval(3, 3); return null; });
        Modal confirm = Modal.open(() -> toolButton("Remove resource").doClick(), "Remove Resource");
        onEDT(() -> { button(confirm.dialog, "Yes").doClick(); return null; });
        confirm.await();
        // A null parent means the removal detached the element from defs. The single undo restores
        // both the element and the fourth row.
        assertNull(added.getParentNode());
        assertEquals(3, table.getRowCount());
        undo();
        assertEquals(4, table.getRowCount());
    }

    /** Adds a resource with the Add button's popup item and returns the dialog it opens. */
    private Modal addFromPopup(String item) throws Exception {
        // The whole trigger runs inside Modal.open because clicking the item blocks on the dialog
        // it opens. The popup is hidden before the click so it is not left showing over that
        // dialog.
        return Modal.open(() -> {
            toolButton("Add resource").doClick();
            JMenuItem menuItem = (JMenuItem) find(null, JMenuItem.class,
                    c -> c.isShowing() && item.equals(((JMenuItem) c).getText()));
            SwingUtilities.getAncestorOfClass(JPopupMenu.class, menuItem).setVisible(false);
            menuItem.doClick();
        }, item);
    }

    /** Selects the row and opens its dialog with the Edit button. */
    private Modal editRow(int row, String title) throws Exception {
        // The row is selected first because Edit acts on the table's selected row.
        onEDT(() -> { table.setRowSelectionInterval(row, row); return null; });
        return Modal.open(() -> toolButton("Edit resource").doClick(), title);
    }

    private Element addPrimitive(Modal dialog, String key) throws Exception {
        // Clicking Add shows a menu of submenus. The search goes through every showing, enabled
        // JMenu for an item whose text is exactly the element's local name. The outer loop stops
        // at the first menu holding a match, while the inner loop keeps the last match within that
        // menu. The owning popup is hidden, the item clicked, and the new element read from the
        // tree's selection, which shows that adding also selects the new node.
        return onEDT(() -> {
            filterButton(dialog, "Add").doClick();
            JMenuItem item = null;
            JMenu owner = null;
            List menus = all(null, JMenu.class);
            for (int i = 0; i < menus.size() && item == null; i++) {
                JMenu menu = (JMenu) menus.get(i);
                if (!menu.isShowing() || !menu.isEnabled()) {
                    continue;
                }
                Component[] items = menu.getMenuComponents();
                for (int j = 0; j < items.length; j++) {
                    if (items[j] instanceof JMenuItem && key.equals(((JMenuItem) items[j]).getText())) {
                        item = (JMenuItem) items[j];
                        owner = menu;
                    }
                }
            }
            assertNotNull(item, key + " not offered");
            SwingUtilities.getAncestorOfClass(JPopupMenu.class, owner).setVisible(false);
            item.doClick();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree(dialog).getLastSelectedPathComponent();
            Element added = (Element) node.getUserObject();
            assertEquals(key, added.getLocalName());
            return added;
        });
    }

    /** Checks the panel shown for the element and makes one edit through it. */
    private void editShown(Modal dialog, Element e) throws Exception {
        String key = e.getLocalName();
        // The expected panel name comes from the element name: feGaussianBlur gives
        // "FEGaussianBlurProperty", while any feFunc element gives
        // FEComponentTransferFunctionProperty.
        String panel = key.startsWith("feFunc") ? "FEComponentTransferFunctionProperty"
                : "FE" + key.substring(2) + "Property";
        onEDT(() -> {
            Component shown = detail(dialog);
            assertEquals(panel, shown.getClass().getSimpleName());
            // A merge node's first control is a combo for its input, so that combo is set instead
            // of a text field.
            if (key.equals("feMergeNode")) {
                ((JComboBox) all(shown, JComboBox.class).get(0)).setSelectedItem("SourceAlpha");
                return null;
            }
            JTextField field = (JTextField) all(shown, JTextField.class).get(0);
            field.setText(key.startsWith("feFunc") ? "0 1" : "5");
            field.postActionEvent();
            return null;
        });
        // The attribute written by the panel's first control: in for merge nodes, tableValues for
        // transfer functions, azimuth for a distant light, y for a spot light, and x for the rest.
        String attribute = key.equals("feMergeNode") ? "in" : key.startsWith("feFunc") ? "tableValues"
                : key.equals("feDistantLight") ? "azimuth" : key.equals("feSpotLight") ? "y" : "x";
        String expected = key.equals("feMergeNode") ? "SourceAlpha" : key.startsWith("feFunc") ? "0 1" : "5";
        assertEquals(expected, e.getAttribute(attribute), key);
    }

    private void select(Modal dialog, Element e) throws Exception {
        onEDT(() -> {
            JTree tree = tree(dialog);
            // Expanding a row adds rows below it, and getRowCount is read on every pass, so this
            // loop reaches nested nodes too. The second loop then selects the row whose node holds
            // this exact element.
            for (int row = 0; row < tree.getRowCount(); row++) {
                tree.expandRow(row);
            }
            for (int row = 0; row < tree.getRowCount(); row++) {
                TreePath path = tree.getPathForRow(row);
                if (((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject() == e) {
                    tree.setSelectionPath(path);
                }
            }
            return null;
        });
    }

    private static JTree tree(Modal dialog) {
        // The JTree inside the dialog's FilterEditor, whose nodes carry the DOM elements as user
        // objects.
        return (JTree) find((Container) find(dialog.dialog, FilterEditor.class, null), JTree.class, null);
    }

    /** The panel in the filter editor's detail pane. */
    private static Component detail(Modal dialog) {
        // The detail panel is taken as the view of the last scroll pane found inside the filter
        // editor.
        FilterEditor filterEditor = (FilterEditor) find(dialog.dialog, FilterEditor.class, null);
        List panes = all(filterEditor, JScrollPane.class);
        return ((JScrollPane) panes.get(panes.size() - 1)).getViewport().getView();
    }

    private static AbstractButton filterButton(Modal dialog, String tooltip) {
        Container filterEditor = (Container) find(dialog.dialog, FilterEditor.class, null);
        // Tooltips here are compared ignoring case, unlike toolButton, which needs an exact match.
        return (AbstractButton) find(filterEditor, AbstractButton.class,
                b -> tooltip.equalsIgnoreCase(((AbstractButton) b).getToolTipText()));
    }

    private AbstractButton toolButton(String tooltip) {
        return (AbstractButton) find(editor, AbstractButton.class,
                b -> tooltip.equals(((AbstractButton) b).getToolTipText()));
    }

    /** The add (0) or remove (1) button beside the stop table. */
    private static JButton stopButton(Container c, int index) {
        // Buttons are counted within the first toolbar found in the container.
        return (JButton) all(find(c, JToolBar.class, null), JButton.class).get(index);
    }

    private String rows() throws Exception {
        // Rows are joined by List.toString, giving text such as "[linearGradient lg, filter f]".
        return onEDT(() -> {
            List rows = new ArrayList();
            for (int i = 0; i < table.getRowCount(); i++) {
                rows.add(table.getValueAt(i, 0) + " " + table.getValueAt(i, 1));
            }
            return rows.toString();
        });
    }

    /** The left (linear) or centre (radial) pixel of the preview. */
    private static int previewPixel(Container c, boolean centre) {
        Component preview = find(c, DefaultPreviewComponent.class, null);
        // The preview is painted into an off-screen image of its current size, so it must already
        // be laid out with a non-zero size or BufferedImage throws. The pixel sits at mid-height,
        // either at the left edge or at the centre.
        BufferedImage image = new BufferedImage(preview.getWidth(), preview.getHeight(), BufferedImage.TYPE_INT_ARGB);
        preview.paint(image.getGraphics());
        return image.getRGB(centre ? preview.getWidth() / 2 : 0, preview.getHeight() / 2);
    }

    private void undo() throws Exception {
        onEDT(() -> {
            ((Action) ActionManager.getInstance().getActionMap().get("undo"))
                    .actionPerformed(new ActionEvent(this, 0, "undo"));
            return null;
        });
    }

    private Element byId(String id) {
        return document.getElementById(id);
    }

    private GraphicsNode node(String id) {
        // The canvas model maps a DOM element to the graphics node it renders.
        return canvas.getModel().getGraphicsNode((SVGElement) byId(id));
    }

    /** The paint the canvas fills the element's shape with. */
    private Paint fill(String id) {
        // A shape with both a fill and a stroke has a composite painter whose first entry is taken
        // as the fill. The final cast fails if that entry is not a fill painter.
        ShapePainter painter = ((ShapeNode) node(id)).getShapePainter();
        if (painter instanceof CompositeShapePainter) {
            painter = ((CompositeShapePainter) painter).getShapePainter(0);
        }
        return ((FillShapePainter) painter).getPaint();
    }

    private static List elementChildren(Element e) {
        List list = new ArrayList();
        NodeList children = e.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            // Text and comment nodes are skipped, so indices count elements only.
            if (children.item(i).getNodeType() == Node.ELEMENT_NODE) {
                list.add(children.item(i));
            }
        }
        return list;
    }

    private static String computed(Element e, String property) {
        // Here the document element serves as the CSS view, and the null argument asks for no
        // pseudo-element.
        ViewCSS view = (ViewCSS) e.getOwnerDocument().getDocumentElement();
        return view.getComputedStyle(e, null).getPropertyValue(property);
    }

    private static String message(JDialog dialog) {
        // String.valueOf lets a non-string message still be compared as text.
        return String.valueOf(((JOptionPane) find(dialog, JOptionPane.class, null)).getMessage());
    }

    // ---------------------------------------------------------------- swing helpers

    /**
     * Runs the callable on the event thread. A dialog it opens unexpectedly fails the test with
     * the dialog's message instead of blocking it.
     */
    private static <T> T onEDT(Callable<T> callable) throws Exception {
        // The body is posted rather than run with invokeAndWait, so a step that blocks on an
        // unexpected dialog times out after 20 seconds with that dialog's message. Without the
        // timeout it would hang the test. Exceptions are rethrown as they are, so failed
        // assertions inside the body fail the test, and a body returning null yields null.
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Throwable> error = new AtomicReference<Throwable>();
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                result.set(callable.call());
            } catch (Throwable e) {
                error.set(e);
            } finally {
                done.countDown();
            }
        });
        if (!done.await(20, TimeUnit.SECONDS)) {
            throw new AssertionError("blocked by a dialog " + dialogMessages());
        }
        if (error.get() instanceof Exception) {
            throw (Exception) error.get();
        } else if (error.get() != null) {
            throw (Error) error.get();
        }
        return result.get();
    }

    /** The messages of the option panes showing now. */
    private static List dialogMessages() {
        // Only panes showing now are listed, so hidden panes left over from earlier dialogs are
        // not reported.
        List panes = all(null, JOptionPane.class);
        List messages = new ArrayList();
        for (int i = 0; i < panes.size(); i++) {
            if (((Component) panes.get(i)).isShowing()) {
                messages.add(((JOptionPane) panes.get(i)).getMessage());
            }
        }
        return messages;
    }

    /**
     * A modal dialog opened by a trigger run on the event thread. The test thread drives it with
     * onEDT while it shows (the dialog pumps events), then closes it and waits for the trigger.
     */
    private static class Modal {
        /**
         * Set by the polling thread once the titled dialog is found; done counts down only when
         * the trigger returns.
         */
        JDialog dialog;
        CountDownLatch done = new CountDownLatch(1);

        static Modal open(Runnable trigger, String title) throws Exception {
            Modal modal = new Modal();
            // The trigger is posted and not awaited, because it stays blocked while its modal
            // dialog is open.
            SwingUtilities.invokeLater(() -> {
                try {
                    trigger.run();
                } finally {
                    modal.done.countDown();
                }
            });
            // Polls every 50 ms for up to 10 seconds. If several showing dialogs share the title,
            // the last one found is kept.
            long end = System.currentTimeMillis() + 10000;
            while (modal.dialog == null && System.currentTimeMillis() < end) {
                Window[] windows = Window.getWindows();
                for (int i = 0; i < windows.length; i++) {
                    if (windows[i] instanceof JDialog && windows[i].isShowing()
                            && title.equals(((JDialog) windows[i]).getTitle())) {
                        modal.dialog = (JDialog) windows[i];
                    }
                }
                Thread.sleep(50);
            }
            assertNotNull(modal.dialog, "dialog " + title + " not shown");
            return modal;
        }

        void close() throws Exception {
            // Disposing the dialog on the event thread ends its modal loop, which lets the trigger
            // return and count down the latch that await waits on.
            onEDT(() -> { dialog.dispose(); return null; });
            await();
        }

        void await() throws Exception {
            // A trigger that has not returned within 10 seconds is usually held by another dialog,
            // and the messages of those showing are reported.
            if (!done.await(10, TimeUnit.SECONDS)) {
                throw new AssertionError("dialog not closed " + dialogMessages());
            }
        }
    }
}
