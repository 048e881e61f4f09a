/*
 * Runs the program's Modify, Insert, File > Export, Preview and Tools commands against a real
 * drawing and checks the document, the canvas selection and the files they produce. startProgram
 * runs once and creates the shared temp directory, and openDrawing opens a fresh three-rect
 * drawing before each test. Each test fires an action through ActionManager: fire waits for it on
 * the event thread, and fireLater does not, so that a modal window can open. The waiting helpers
 * then poll every 50 ms, up to 200 times, for the window, the dialog, the error message or the
 * state they need. The el, ids, matrix and userBounds helpers read the result back from the DOM.
 */
package renmevan.sketsa.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renmevan.sketsa.ProgramFixture.field;
import static renmevan.sketsa.ProgramFixture.waitUntilHidden;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGTransformList;
import org.w3c.dom.svg.SVGTransformable;

import renmevan.sketsa.ActionManager;
import renmevan.sketsa.DocumentManager;
import renmevan.sketsa.PreviewWindow;
import renmevan.sketsa.ProgramFixture;
import renmevan.sketsa.WindowManager;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.swing.statusbar.StatusBar;

/**
 * Modify, Insert, File > Export and Tools commands, fired as their menu items fire them through
 * ActionManager on the document of the active canvas window.
 */
public class CommandJobsTest {

    /**
     * The SVG namespace. Elements made with createElementNS and found with getElementsByTagNameNS
     * must use it, or these lookups will not match them.
     */
    private static final String SVG_NS = "http://www.w3.org/2000/svg";

    /**
     * Created once for the whole class. The drawings, the picture and the exported files of every
     * test are written here.
     */
    private static File dir;
    /**
     * Reset by openDrawing before each test. Every helper that reads or selects elements works on
     * this document.
     */
    private SVGDocument document;
    private VectorCanvas canvas;

    @BeforeAll
    static void startProgram() throws Exception {
        // The program is started once, and its singletons (DocumentManager, WindowManager,
        // ActionManager) serve every test that follows.
        ProgramFixture.startSketsaWithoutNotice();
        dir = Files.createTempDirectory("commands").toFile();
    }

    /** Opens a saved drawing with three rects a, b, c and makes its window the active one */
    @BeforeEach
    void openDrawing() throws Exception {
        // A new file for each test, so that no test sees the edits of an earlier one.
        File file = File.createTempFile("drawing", ".svg", dir);
        // Rect a covers 10..30 by 20..30 and is red. Rects b and c are blue, 10 by 10. The
        // transform and export checks below rely on these exact numbers.
        String svg = "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\">"
                + "<rect id=\"a\" x=\"10\" y=\"20\" width=\"20\" height=\"10\" fill=\"red\"/>"
                + "<rect id=\"b\" x=\"50\" y=\"50\" width=\"10\" height=\"10\" fill=\"blue\"/>"
                + "<rect id=\"c\" x=\"70\" y=\"70\" width=\"10\" height=\"10\" fill=\"blue\"/></svg>";
        Files.write(file.toPath(), svg.getBytes("UTF-8"));
        // The document is opened on the event thread. Checked exceptions are wrapped in
        // AssertionError, because the Runnable cannot throw them.
        SwingUtilities.invokeAndWait(() -> {
            try {
                document = DocumentManager.getInstance().openDocument(file);
                // Selecting the canvas window makes this document the active one, and fired
                // actions work on the active document. The assertion below checks this.
                WindowManager.getInstance().getCanvasWindow(document).setSelected(true);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(document, DocumentManager.getInstance().getActiveDocument());
        canvas = WindowManager.getInstance().getCanvas(document);
    }

    // ---- jobs -----------------------------------------------------------------------------

    @Test
    void flipHorizontalAndVerticalMirrorTheSelectionInItsOwnBounds() throws Exception {
        // the result is the same at every zoom
        fire(ActionManager.ZOOM_200_PERCENT_ACTION_COMMAND);
        // Rect a is centred at (20,25). A horizontal mirror in its own bounds is x' = -x + 40,
        // which maps 10..30 back onto 10..30.
        select("a");
        fire(ActionManager.FLIP_HORIZONTAL_ACTION_COMMAND);
        assertEquals(-1f, matrix(el("a")).getA());
        // The bounds are unchanged only because the flip adds a translation of twice the centre x
        // along with a = -1.
        assertEquals(new Rectangle2D.Double(10, 20, 20, 10), userBounds(el("a")));
        // The vertical mirror is y' = -y + 50, which maps 20..30 onto itself.
        fire(ActionManager.FLIP_VERTICAL_ACTION_COMMAND);
        // matrix() requires a single transform item, so the second flip must fold into the
        // existing matrix rather than append a new one.
        assertEquals(-1f, matrix(el("a")).getD());
        assertEquals(new Rectangle2D.Double(10, 20, 20, 10), userBounds(el("a")));
    }

    @Test
    void transformDialogAppliesEachOfItsPages() throws Exception {
        // the selection's bounds are taken in user units at every zoom
        fire(ActionManager.ZOOM_200_PERCENT_ACTION_COMMAND);
        select("a");
        // The dialog is modal, so the action is queued rather than waited for. invokeAndWait would
        // block until the dialog closed.
        fireLater(ActionManager.TRANSFORM_DIALOG_ACTION_COMMAND);
        JDialog dialog = waitForDialogWith(TransformPane.class);
        TransformPane pane = (TransformPane) dialog.getContentPane();

        // Translating by (5,6) moves the corner from (10,20) to (15,26) and keeps the size.
        apply(pane, "translateButton", new String[] {"txField", "5", "tyField", "6"});
        assertEquals(new Rectangle2D.Double(15, 26, 20, 10), userBounds(el("a")));

        // Only sxField is set, yet both width and height double and the corner stays at (10,20).
        // The expected rect fixes both of these.
        apply(pane, "scaleButton", new String[] {"sxField", "2"});
        assertEquals(new Rectangle2D.Double(10, 20, 40, 20), userBounds(el("a")));

        // First the rotate page is shown, then the selection centre is chosen as the pivot, before
        // the angle is applied.
        edt(() -> {
            el("a").removeAttributeNS(null, "transform");
            ((AbstractButton) field(pane, "rotateButton")).doClick();
            ((AbstractButton) field(pane, "rotateSelectionCenterButton")).doClick();
        });
        // A 90° turn about the centre (20,25) makes the 20×10 rect 10×20 around the same centre,
        // so x runs 15..25 and y runs 15..35. The trigonometry leaves small float errors, so
        // assertBounds allows a tolerance.
        apply(pane, "rotateButton", new String[] {"angleField", "90"});
        assertBounds(new Rectangle2D.Double(15, 15, 10, 20), userBounds(el("a")));

        // skewX(45) shifts x by y times tan 45° = 1 over the 10-unit height, widening 20 to 30. x
        // staying at 10 means the top edge y=20 does not move.
        apply(pane, "skewButton", new String[] {"skewXField", "45"});
        assertBounds(new Rectangle2D.Double(10, 20, 30, 10), userBounds(el("a")));

        // The identity matrix with e=3 and f=4 is a pure translation: 10+3=13 and 20+4=24. No
        // trigonometry is involved, so the exact comparison holds.
        apply(pane, "matrixButton", new String[] {"aField", "1", "bField", "0", "cField", "0",
            "dField", "1", "eField", "3", "fField", "4"});
        assertEquals(new Rectangle2D.Double(13, 24, 20, 10), userBounds(el("a")));

        edt(() -> ((AbstractButton) field(pane, "closeButton")).doClick());
        // The dialog must be gone before the next test searches the open windows.
        waitUntilHidden(dialog);
    }

    @Test
    void arrangeMovesTheSelectionInTheDocumentOrder() throws Exception {
        // The root children start in the order a, b, c.
        select("a");
        // Move up swaps a with its next sibling.
        fire(ActionManager.MOVE_UP_ACTION_COMMAND);
        assertEquals(Arrays.asList("b", "a", "c"), ids());
        fire(ActionManager.MOVE_TOP_ACTION_COMMAND);
        assertEquals(Arrays.asList("b", "c", "a"), ids());
        // Move down from the last place steps back one place, which gives b, a, c again.
        fire(ActionManager.MOVE_DOWN_ACTION_COMMAND);
        assertEquals(Arrays.asList("b", "a", "c"), ids());
        fire(ActionManager.MOVE_BOTTOM_ACTION_COMMAND);
        assertEquals(Arrays.asList("a", "b", "c"), ids());
        // undo and redo put the element back where it stood
        fire(ActionManager.UNDO_ACTION_COMMAND);
        assertEquals(Arrays.asList("b", "a", "c"), ids());
        fire(ActionManager.REDO_ACTION_COMMAND);
        assertEquals(Arrays.asList("a", "b", "c"), ids());
    }

    @Test
    void groupAndUngroupTheSelection() throws Exception {
        select("a", "b");
        fire(ActionManager.GROUP_ACTION_COMMAND);
        // After grouping, the new group is the whole selection.
        Element g = (Element) canvas.getCanvasSelection().getSelectionList().get(0);
        assertEquals("g", g.getLocalName());
        assertEquals(2, g.getElementsByTagNameNS(SVG_NS, "rect").getLength());
        // The group follows c. It has no id attribute, so getAttribute returns the empty string
        // for it.
        assertEquals(Arrays.asList("c", ""), ids());

        fire(ActionManager.UNGROUP_ACTION_COMMAND);
        // Ungrouping detaches the group element itself.
        assertNull(g.getParentNode());
        assertEquals(3, ids().size());
        // Both rects that were in the group are selected again.
        assertEquals(2, canvas.getCanvasSelection().getSelectionList().size());
    }

    @Test
    void convertToPathReplacesTheShapeWithAPathOfTheSameOutline() throws Exception {
        // neither the zoom nor the transform of a parent group moves the new path
        fire(ActionManager.ZOOM_200_PERCENT_ACTION_COMMAND);
        // Rect a is wrapped in a group translated by 5. appendChild moves a out of the root and
        // into the group.
        edt(() -> {
            Element g = document.createElementNS(SVG_NS, "g");
            g.setAttributeNS(null, "transform", "translate(5,0)");
            document.getDocumentElement().appendChild(g);
            g.appendChild(el("a"));
        });
        select("a");
        fire(ActionManager.CONVERT_TO_PATH_ACTION_COMMAND);
        // Looking up the id "a" now finds the path, so the new element keeps the shape's id and
        // fill.
        Element path = el("a");
        assertEquals("path", path.getLocalName());
        assertEquals("red", path.getAttribute("fill"));
        Rectangle2D bounds = canvas.getModel().getGraphicsNode((SVGElement) path).getBounds();
        assertBounds(new Rectangle2D.Double(10, 20, 20, 10), bounds);
    }

    @Test
    void simplifyPathFoldsThePathTransformIntoItsSegments() throws Exception {
        // A path with a line and a quadratic, placed by a translate(40,0) transform.
        edt(() -> {
            Element path = document.createElementNS(SVG_NS, "path");
            path.setAttributeNS(null, "id", "p");
            path.setAttributeNS(null, "d", "M0 0 L10 0 Q10 10 0 10 Z");
            path.setAttributeNS(null, "transform", "translate(40,0)");
            document.getDocumentElement().appendChild(path);
        });
        fire(ActionManager.ZOOM_200_PERCENT_ACTION_COMMAND);
        select("p");
        fire(ActionManager.PATH_SIMPLIFY_ACTION_COMMAND);
        Element path = el("p");
        // getAttribute returns the empty string once the transform attribute has been removed.
        assertEquals("", path.getAttribute("transform"));
        // Spaces are dropped so that both "M40" and "M 40" pass. The translation must now be part
        // of the first point.
        assertTrue(path.getAttribute("d").replace(" ", "").startsWith("M40"), path.getAttribute("d"));
        // the quadratic from (50,0) over (50,10) to (40,10) keeps its outline as a cubic
        SVGPathSegCurvetoCubicAbs curve = (SVGPathSegCurvetoCubicAbs) ((SVGPathElement) path).getPathSegList().getItem(2);
        // Degree elevation puts each control point two thirds of the way from its end point to the
        // quadratic control point (50,10). From (50,0) this gives (50, 20/3). From (40,10) it
        // gives (40 + 20/3, 10) = (140/3, 10). Item 2 follows the moveto and the lineto.
        assertEquals(50, curve.getX1(), 0.01);
        assertEquals(20 / 3.0, curve.getY1(), 0.01);
        assertEquals(140 / 3.0, curve.getX2(), 0.01);
        assertEquals(10, curve.getY2(), 0.01);
        // The rewritten path is still the selected element.
        assertEquals(path, canvas.getCanvasSelection().getSelectionList().get(0));
        Rectangle2D bounds = canvas.getModel().getGraphicsNode((SVGElement) path).getBounds();
        assertBounds(new Rectangle2D.Double(40, 0, 10, 10), bounds);
    }

    @Test
    void insertImagePicksAnImageFileAndItsSizeAndShowsTheImage() throws Exception {
        File png = new File(dir, "pic.png");
        // A 3×2 picture. Its size should fill the width and height fields.
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        fireLater(ActionManager.INSERT_IMAGE_ACTION_COMMAND);
        JDialog dialog = waitForDialogWith(InsertImagePane.class);
        InsertImagePane pane = (InsertImagePane) find(dialog, InsertImagePane.class);

        // Browse opens a modal file chooser, so the click is queued and the chooser is then polled
        // for.
        SwingUtilities.invokeLater(() -> ((AbstractButton) field(pane, "browseButton")).doClick());
        JFileChooser chooser = (JFileChooser) find(waitForDialogWith(JFileChooser.class), JFileChooser.class);
        // The chooser's filter accepts the PNG and refuses a text file.
        assertTrue(chooser.getFileFilter().accept(png));
        assertFalse(chooser.getFileFilter().accept(new File(dir, "notes.txt")));
        edt(() -> {
            chooser.setSelectedFile(png);
            chooser.approveSelection();
        });
        // The fields fill after the file is approved, so the test waits for the width to appear.
        waitFor(() -> "3".equals(text(pane, "widthField")));
        assertEquals(png.toString(), text(pane, "hrefField"));
        assertEquals("3", text(pane, "widthField"));
        assertEquals("2", text(pane, "heightField"));

        edt(() -> ((JTextField) field(pane, "xField")).setText("5"));
        // Setting the option pane's value to OK closes its dialog, just as pressing OK does.
        edt(() -> ((JOptionPane) find(dialog, JOptionPane.class)).setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
        waitUntilHidden(dialog);
        waitFor(() -> document.getElementsByTagNameNS(SVG_NS, "image").getLength() > 0);

        Element image = (Element) document.getElementsByTagNameNS(SVG_NS, "image").item(0);
        assertNotNull(image);
        // The picture and the drawing sit in the same directory, and the href holds only the file
        // name.
        assertEquals("pic.png", image.getAttributeNS("http://www.w3.org/1999/xlink", "href"));
        assertEquals("5", image.getAttribute("x"));
        assertEquals("3", image.getAttribute("width"));
        assertNotNull(canvas.getModel().getGraphicsNode((SVGElement) image));
        // The inserted image becomes the selection.
        assertEquals(image, canvas.getCanvasSelection().getSelectionList().get(0));
    }

    @Test
    void exportWritesTheDrawingAsPngJpegAndTiffAtTheChosenSize() throws Exception {
        fireLater(ActionManager.EXPORT_ACTION_COMMAND);
        ExportAsImageWindow window = (ExportAsImageWindow) waitForWindow(ExportAsImageWindow.class);
        // The area width comes from the drawing's width="100".
        assertEquals("100.0", text(window, "areaWidthField"));
        String[] types = {"PNG", "JPEG", "TIFF"};
        String[] suffixes = {".png", ".jpg", ".tif"};
        // One pass per image type. Each pass sets a 50×50 output size and saves to its own file.
        for (int i = 0; i < types.length; i++) {
            final String type = types[i];
            File file = new File(dir, "export" + i + suffixes[i]);
            edt(() -> {
                ((JComboBox) field(window, "typeCombo")).setSelectedItem(type);
                ((JTextField) field(window, "outputWidthField")).setText("50");
                ((JTextField) field(window, "outputHeightField")).setText("50");
            });
            // Export opens a modal file chooser, so the click is queued.
            SwingUtilities.invokeLater(() -> ((AbstractButton) field(window, "exportButton")).doClick());
            JFileChooser chooser = (JFileChooser) find(waitForDialogWith(JFileChooser.class), JFileChooser.class);
            edt(() -> {
                chooser.setSelectedFile(file);
                chooser.approveSelection();
            });
            // the export runs in the button handler, with the button disabled
            waitFor(() -> file.exists() && ((AbstractButton) field(window, "exportButton")).isEnabled());

            BufferedImage image = ImageIO.read(file);
            assertNotNull(image, type);
            assertEquals(50, image.getWidth(), type);
            assertEquals(50, image.getHeight(), type);
            // A 50-pixel output of the 100-unit drawing halves every coordinate. Rect a then
            // covers 5..15 by 10..15, which contains pixel (10,12). The colour limits are loose so
            // that lossy JPEG still passes.
            Color inRect = new Color(image.getRGB(10, 12));
            assertTrue(inRect.getRed() > 200 && inRect.getGreen() < 60 && inRect.getBlue() < 60, type + " " + inRect);
            // Rect b at 50..60 becomes 25..30, which contains pixel (27,27).
            Color inBlue = new Color(image.getRGB(27, 27));
            assertTrue(inBlue.getBlue() > 200 && inBlue.getRed() < 60, type + " " + inBlue);
        }
        edt(() -> ((AbstractButton) field(window, "closeButton")).doClick());
        waitUntilHidden(window);
    }

    @Test
    void previewRendersACopyOfTheDocumentWithBatikCanvasAndStatusBar() throws Exception {
        // Preview is fired and waited for, because the preview window does not block the action.
        fire(ActionManager.PREVIEW_ACTION_COMMAND);
        PreviewWindow window = (PreviewWindow) waitForWindow(PreviewWindow.class);
        try {
            org.apache.batik.swing.JSVGCanvas svgCanvas =
                    (org.apache.batik.swing.JSVGCanvas) field(window, "svgCanvas");
            // Batik renders in the background. The offscreen image stays null until the first
            // rendering is done, and the wait is about 10 seconds at most.
            for (int i = 0; i < 200 && svgCanvas.getOffScreen() == null; i++) {
                Thread.sleep(50);
            }
            assertNotNull(svgCanvas.getOffScreen());
            // The preview shows a separate document object, not the edited one.
            assertTrue(svgCanvas.getSVGDocument() != document);
            assertEquals("a", svgCanvas.getSVGDocument().getDocumentElement()
                    .getElementsByTagNameNS(SVG_NS, "rect").item(0).getAttributes().getNamedItem("id").getNodeValue());
            StatusBar statusBar = (StatusBar) field(window, "statusBar");
            // Status item 1 turning into a single space is what this test takes as the end of
            // rendering.
            for (int i = 0; i < 100 && !" ".equals(statusBar.getItem(1).getText()); i++) {
                Thread.sleep(50);
            }
            assertEquals(" ", statusBar.getItem(1).getText()); // rendering completed
        } finally {
            // Disposing in finally keeps a failed test from leaving a window that the window
            // searches of later tests could find.
            edt(() -> window.dispose());
        }
    }

    @Test
    void duplicateIdFinderListsSharedIdsAndLeadsToTheElements() throws Exception {
        // Rect c gets the id "a", so two elements now share that id.
        edt(() -> el("c").setAttributeNS(null, "id", "a"));
        fireLater(ActionManager.DUPLICATE_ID_FINDER_ACTION_COMMAND);
        JDialog dialog = waitForDialogWith(DuplicateIdFinderPane.class);
        DuplicateIdFinderPane pane = (DuplicateIdFinderPane) dialog.getContentPane();
        JTable table = (JTable) field(pane, "tableId");
        // One row for each element that holds the shared id. Column 0 holds the id and column 1
        // the tag name.
        assertEquals(2, table.getRowCount());
        assertEquals("a", table.getValueAt(0, 0));
        assertEquals("rect", table.getValueAt(1, 1));

        // Edit gives the selected element a new id
        edt(() -> table.setRowSelectionInterval(1, 1));
        // Edit opens a modal input dialog, so the click is queued.
        SwingUtilities.invokeLater(() -> ((AbstractButton) field(pane, "editButton")).doClick());
        JOptionPane input = (JOptionPane) find(waitForDialogWith(JOptionPane.class), JOptionPane.class);
        edt(() -> {
            // The input value must be set before setValue, which closes the dialog.
            input.setInputValue("d");
            input.setValue(Integer.valueOf(JOptionPane.OK_OPTION));
        });
        // Once the id is unique, the table is emptied without a refresh.
        waitFor(() -> table.getRowCount() == 0);
        assertEquals(Arrays.asList("a", "b", "d"), ids());
        assertEquals(0, table.getRowCount());

        // Refresh lists ids made duplicate since
        edt(() -> el("d").setAttributeNS(null, "id", "b"));
        // Refresh runs in the click handler, so the table is current as soon as edt returns.
        edt(() -> ((AbstractButton) field(pane, "refreshButton")).doClick());
        assertEquals(2, table.getRowCount());
        assertEquals("b", table.getValueAt(0, 0));

        edt(() -> ((AbstractButton) field(pane, "closeButton")).doClick());
        waitUntilHidden(dialog);
    }

    // ---- rules ----------------------------------------------------------------------------

    @Test
    void insertImageRefusesAnEmptySizeWithItsMessageAndInsertsNothing() throws Exception {
        File png = new File(dir, "pic.png");
        ImageIO.write(new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        fireLater(ActionManager.INSERT_IMAGE_ACTION_COMMAND);
        JDialog dialog = waitForDialogWith(InsertImagePane.class);
        InsertImagePane pane = (InsertImagePane) find(dialog, InsertImagePane.class);
        // Only href and height are filled, so the width is left empty.
        edt(() -> {
            ((JTextField) field(pane, "hrefField")).setText(png.toString());
            ((JTextField) field(pane, "heightField")).setText("2");
        });
        // The error dialog that OK raises is modal, so the value is set through a queued task.
        SwingUtilities.invokeLater(() ->
            ((JOptionPane) find(dialog, JOptionPane.class)).setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
        assertEquals("An empty or negative width value is an error.", closeMessage());

        // the pane is shown again; cancel it
        JDialog again = waitForDialogWith(InsertImagePane.class);
        edt(() -> ((JOptionPane) find(again, JOptionPane.class)).setValue(Integer.valueOf(JOptionPane.CANCEL_OPTION)));
        waitUntilHidden(again);
        // The refused entry followed by a cancel leaves the document with no image.
        assertEquals(0, document.getElementsByTagNameNS(SVG_NS, "image").getLength());
    }

    @Test
    void exportRefusesAnOutputSizeOfZeroBeforeAskingForAFile() throws Exception {
        fireLater(ActionManager.EXPORT_ACTION_COMMAND);
        ExportAsImageWindow window = (ExportAsImageWindow) waitForWindow(ExportAsImageWindow.class);
        // A zero width must be refused before the file chooser opens. closeMessage would not find
        // the error if a chooser came first.
        edt(() -> ((JTextField) field(window, "outputWidthField")).setText("0"));
        SwingUtilities.invokeLater(() -> ((AbstractButton) field(window, "exportButton")).doClick());
        assertEquals("The output width must be a number greater than 0.", closeMessage());
        edt(() -> ((AbstractButton) field(window, "closeButton")).doClick());
        waitUntilHidden(window);
    }

    @Test
    void transformDialogRefusesAMatrixEntryThatIsNoNumber() throws Exception {
        select("a");
        fireLater(ActionManager.TRANSFORM_DIALOG_ACTION_COMMAND);
        JDialog dialog = waitForDialogWith(TransformPane.class);
        TransformPane pane = (TransformPane) dialog.getContentPane();
        edt(() -> {
            ((AbstractButton) field(pane, "matrixButton")).doClick();
            ((JTextField) field(pane, "aField")).setText("one");
        });
        // Apply raises a modal error, so the click is queued.
        SwingUtilities.invokeLater(() -> ((AbstractButton) field(pane, "applyButton")).doClick());
        // The message quotes the bad entry.
        assertTrue(closeMessage().contains("one"));
        // The refused entry leaves no transform attribute on the rect.
        assertEquals("", el("a").getAttribute("transform"));
        edt(() -> ((AbstractButton) field(pane, "closeButton")).doClick());
        waitUntilHidden(dialog);
    }

    // ---- helpers --------------------------------------------------------------------------

    /** Clears the transform, shows the page, fills its fields and presses Apply */
    private void apply(TransformPane pane, String page, String[] fieldsAndValues) throws Exception {
        edt(() -> {
            // Each page is checked from the untransformed rect, so results do not add up from one
            // page to the next.
            el("a").removeAttributeNS(null, "transform");
            ((AbstractButton) field(pane, page)).doClick();
            // The array holds field names and their values in turn. An odd length would overrun
            // it.
            for (int i = 0; i < fieldsAndValues.length; i += 2) {
                ((JTextField) field(pane, fieldsAndValues[i])).setText(fieldsAndValues[i + 1]);
            }
            ((AbstractButton) field(pane, "applyButton")).doClick();
        });
    }

    private Element el(String id) {
        return document.getElementById(id);
    }

    /**
     * Replaces the whole canvas selection with the named elements, in the given order.
     */
    private void select(String... ids) throws Exception {
        edt(() -> {
            // A raw list, the type setSelectionList is given here.
            List list = new ArrayList();
            for (String id : ids) {
                list.add(el(id));
            }
            canvas.getCanvasSelection().setSelectionList(list);
        });
    }

    /** Ids of the element children of the root, in document order */
    private List ids() {
        List list = new ArrayList();
        NodeList children = document.getDocumentElement().getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node n = children.item(i);
            // Whitespace text nodes between the elements are skipped. An element without an id
            // adds the empty string.
            if (n instanceof Element) {
                list.add(((Element) n).getAttribute("id"));
            }
        }
        return list;
    }

    /**
     * Reads the base value, that is, the transform attribute. It fails unless exactly one
     * transform item is present.
     */
    private static SVGMatrix matrix(Element e) {
        SVGTransformList list = ((SVGTransformable) e).getTransform().getBaseVal();
        assertEquals(1, list.getNumberOfItems());
        return list.getItem(0).getMatrix();
    }

    /** The rect of a rect element through its transform, in the user space of its parent */
    private static Rectangle2D userBounds(Element e) {
        SVGMatrix m = matrix(e);
        // The SVG matrix a b c d e f matches AffineTransform's argument order (m00, m10, m01, m11,
        // m02, m12).
        AffineTransform at = new AffineTransform(m.getA(), m.getB(), m.getC(), m.getD(), m.getE(), m.getF());
        Rectangle2D r = new Rectangle2D.Double(
                Double.parseDouble(e.getAttribute("x")), Double.parseDouble(e.getAttribute("y")),
                Double.parseDouble(e.getAttribute("width")), Double.parseDouble(e.getAttribute("height")));
        // Returns the axis-aligned box around the transformed rect. For a rotation or skew this is
        // larger than the rect itself, as in the skew example above.
        return at.createTransformedShape(r).getBounds2D();
    }

    /**
     * Compares x, y, width and height, each within 0.01. It is used where trigonometry leaves
     * float noise.
     */
    private static void assertBounds(Rectangle2D expected, Rectangle2D actual) {
        double[] e = {expected.getX(), expected.getY(), expected.getWidth(), expected.getHeight()};
        double[] a = {actual.getX(), actual.getY(), actual.getWidth(), actual.getHeight()};
        for (int i = 0; i < 4; i++) {
            assertEquals(e[i], a[i], 0.01, actual.toString());
        }
    }

    /**
     * Looks up the same Action the menu item uses, keyed by its command string.
     */
    private static Action action(String command) {
        return (Action) ActionManager.getInstance().getActionMap().get(command);
    }

    /** Fires the action on the event thread, as its menu item does, and waits for it */
    private static void fire(String command) throws Exception {
        // The application frame is the event source, as it is for a menu selection.
        edt(() -> action(command).actionPerformed(new ActionEvent(
                WindowManager.getInstance().getApplicationFrame(), ActionEvent.ACTION_PERFORMED, command)));
    }

    /** Fires an action that opens a modal window, without waiting for it */
    private static void fireLater(String command) {
        // Returns at once. The caller must then poll for the window that the action opens.
        SwingUtilities.invokeLater(() -> action(command).actionPerformed(new ActionEvent(
                WindowManager.getInstance().getApplicationFrame(), ActionEvent.ACTION_PERFORMED, command)));
    }

    /**
     * Runs the task and waits for it. Like invokeAndWait, it cannot be called from the event
     * thread itself.
     */
    private static void edt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * Checks the condition on the event thread, so that Swing state is read where it is written,
     * and tries 200 times 50 ms, about 10 seconds.
     */
    private static void waitFor(java.util.function.BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            // An array, because the lambda can only capture an effectively final variable.
            final boolean[] met = new boolean[1];
            edt(() -> met[0] = condition.getAsBoolean());
            if (met[0]) {
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("condition not met");
    }

    /**
     * Polls the open windows for a visible instance of the type.
     */
    private static Window waitForWindow(Class type) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    // An empty task on the event thread lets events already queued, such as the
                    // rest of showing the window, run before the test uses it.
                    edt(() -> { });
                    return w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError(type.getName() + " not shown");
    }

    /** Waits for a shown dialog that holds a component of the given type */
    private static JDialog waitForDialogWith(Class type) throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                // Searches each visible dialog's component tree, so a pane nested inside an option
                // pane is found as well.
                if (w instanceof JDialog && w.isShowing() && find(w, type) != null) {
                    edt(() -> { });
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with " + type.getName());
    }

    /** Waits for a message dialog, closes it and returns its message */
    private static String closeMessage() throws Exception {
        for (int i = 0; i < 200; i++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()
                        && ((JDialog) w).getContentPane().getComponentCount() > 0
                        && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
                    JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
                    // Option panes that are not errors are skipped, so an input dialog or the
                    // insert pane is not taken for the message.
                    if (pane.getMessageType() != JOptionPane.ERROR_MESSAGE) {
                        continue;
                    }
                    // The message is read before the dialog is closed.
                    String message = String.valueOf(pane.getMessage());
                    edt(() -> pane.setValue(Integer.valueOf(JOptionPane.OK_OPTION)));
                    return message;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no message shown");
    }

    /**
     * Depth-first search, starting with c itself. It returns the first match or null.
     */
    private static Component find(Component c, Class type) {
        if (type.isInstance(c)) {
            return c;
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                Component found = find(child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Reads the named field, which must be a JTextField, or the cast fails.
     */
    private static String text(Object owner, String name) {
        return ((JTextField) field(owner, name)).getText();
    }
}
