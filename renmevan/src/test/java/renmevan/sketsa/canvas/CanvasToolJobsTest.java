/*
 * Drives the running editor with synthetic input and checks the SVG DOM that results. Each test
 * starts from the same five-shape drawing, opened in its own canvas window before the test and
 * closed after it. Tools are picked by clicking real Toolbox buttons, and commands run through the
 * ActionManager or MenuManager. Pointer and key events are built by hand and dispatched straight
 * to the VectorCanvas on the event thread, so every check reads the DOM after the event has been
 * handled. Most tests then undo to show the edit was recorded as one or more undo steps.
 */
package renmevan.sketsa.canvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renmevan.sketsa.ProgramFixture.activate;
import static renmevan.sketsa.ProgramFixture.closeWithWindow;
import static renmevan.sketsa.ProgramFixture.collect;
import static renmevan.sketsa.ProgramFixture.driveModal;
import static renmevan.sketsa.ProgramFixture.find;
import static renmevan.sketsa.ProgramFixture.onEDT;
import static renmevan.sketsa.ProgramFixture.openAndActivate;

import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegLinetoAbs;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGRectElement;
import org.w3c.dom.svg.SVGTransformable;

import renmevan.sketsa.ActionManager;
import renmevan.sketsa.CanvasWindow;
import renmevan.sketsa.DocumentManager;
import renmevan.sketsa.MenuManager;
import renmevan.sketsa.ProgramFixture;
import renmevan.sketsa.Sketsa;
import renmevan.sketsa.WindowManager;
import renmevan.sketsa.canvas.tool.DefaultMoveTool;
import renmevan.sketsa.canvas.tool.DefaultResizeTool;
import renmevan.sketsa.canvas.tool.DefaultSelectionTool;
import renmevan.sketsa.panel.toolbox.Toolbox;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.swing.combotogglebutton.ComboToggleButton;
import renmevan.swing.statusbar.StatusBarItem;

/**
 * The canvas jobs, run in the program as Sketsa joins it: tools are picked from the docked
 * Toolbox, mouse and key events go to the VectorCanvas of a canvas window opened through the
 * DocumentManager, and Edit/View jobs go through the ActionManager.
 */
public class CanvasToolJobsTest {

    /**
     * Package prefix of the tool classes; a Toolbox button's action command is this prefix plus
     * the tool's simple class name.
     */
    private static final String TOOL = "renmevan.sketsa.canvas.tool.";

    /**
     * The fixed drawing. Its bounds drive the coordinates in the tests: rect 20..60 by 20..50 with
     * centre (40, 35), ellipse 120..180 by 40..80, path corner at (280, 100), text baseline at
     * (300, 40), polyline with exactly two points. No whitespace separates the elements, so the
     * root's first child node is the rect itself.
     */
    private static final String SVG =
        "<?xml version=\"1.0\"?>\n"
        + "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"400\" height=\"300\">"
        + "<rect id=\"r\" x=\"20\" y=\"20\" width=\"40\" height=\"30\" fill=\"#ff0000\"/>"
        + "<ellipse id=\"e\" cx=\"150\" cy=\"60\" rx=\"30\" ry=\"20\" fill=\"#0000ff\"/>"
        + "<path id=\"p\" d=\"M 200 100 L 280 100 L 280 180\" fill=\"none\" stroke=\"#000000\"/>"
        + "<text id=\"t\" x=\"300\" y=\"40\" font-size=\"20\">abc</text>"
        + "<polyline id=\"pl\" points=\"300,200 360,260\" fill=\"none\" stroke=\"#000000\"/>"
        + "</svg>";

    /**
     * Document opened fresh for each test; the fixture closes it together with its window
     * afterwards.
     */
    private SVGDocument document;
    /**
     * Second document, opened only by the cut test. JUnit makes a new instance per test, so it is
     * null in every other test and is skipped at teardown.
     */
    private SVGDocument other;
    /**
     * Canvas of the current document; all synthetic mouse and key events are dispatched to it.
     */
    private VectorCanvas canvas;

    /**
     * The main window is started once per class; each test only opens and closes documents in it.
     */
    @BeforeAll
    static void startProgram() throws Exception {
        ProgramFixture.startMainWindow();
    }

    /**
     * Runs before each test, so every test starts with an unchanged drawing, an empty selection
     * and its own undo history.
     */
    @BeforeEach
    void openDocument() throws Exception {
        document = open(SVG);
        canvas = WindowManager.getInstance().getCanvas(document);
    }

    @AfterEach
    void closeDocuments() throws Exception {
        closeWithWindow(document);
        if (other != null) {
            closeWithWindow(other);
        }
    }

    // ------------------------------------------------------------------ Toolbox tools

    @Test
    void selectionToolPicksByClickAndByRubberBand() throws Exception {
        // (40, 35) is inside the rect, so a click there selects only it.
        useTool("DefaultSelectionTool");
        click(40, 35);
        assertEquals(Arrays.asList(new Object[] {byId("r")}), selection());

        // The band 10..190 by 10..90 encloses the rect and the ellipse but not the path, which
        // starts at x 200.
        drag(10, 10, 190, 90);
        List selection = selection();
        assertEquals(2, selection.size());
        assertTrue(selection.contains(byId("r")) && selection.contains(byId("e")));

        // (390, 290) hits no shape, so the click clears the selection.
        click(390, 290);
        assertTrue(selection().isEmpty());
    }

    @Test
    void lassoSelectsTheElementsItEncloses() throws Exception {
        useTool("LassoTool");
        // The closed loop (130,30) (190,30) (190,95) (110,95) (110,40) surrounds the ellipse
        // bounds 120..180 by 40..80 and leaves out the rect and the path.
        drag(130, 30, 190, 30, 190, 95, 110, 95, 110, 40);
        assertEquals(Arrays.asList(new Object[] {byId("e")}), selection());
    }

    @Test
    void rectangleToolAddsARectUndoably() throws Exception {
        useTool("AddRectangleTool");
        int count = children();
        // The rect takes the press corner as x, y and the drag extent as size: 160 - 100 = 60
        // wide, 190 - 150 = 40 high.
        drag(100, 150, 160, 190);
        Element rect = lastChild();
        assertEquals("rect", rect.getLocalName());
        assertEquals(100f, num(rect, "x"), 0.01f);
        assertEquals(150f, num(rect, "y"), 0.01f);
        assertEquals(60f, num(rect, "width"), 0.01f);
        assertEquals(40f, num(rect, "height"), 0.01f);
        assertEquals(Arrays.asList(new Object[] {rect}), selection());

        // One undo removes the whole rect, so the drag is recorded as a single step; redo puts it
        // back as the last child.
        action("undo");
        assertEquals(count, children());
        action("redo");
        assertEquals(count + 1, children());
        assertEquals("rect", lastChild().getLocalName());
    }

    @Test
    void aClickWithTheRectangleToolAddsNothing() throws Exception {
        useTool("AddRectangleTool");
        int count = children();
        click(100, 150);
        assertEquals(count, children());
    }

    @Test
    void ellipseToolAddsAnEllipseUndoably() throws Exception {
        useTool("AddEllipseTool");
        int count = children();
        drag(100, 150, 160, 190);
        Element ellipse = lastChild();
        assertEquals("ellipse", ellipse.getLocalName());
        // The ellipse fills the dragged box: centre ((100+160)/2, (150+190)/2) = (130, 170), radii
        // 60/2 = 30 and 40/2 = 20.
        assertEquals(130f, num(ellipse, "cx"), 0.01f);
        assertEquals(170f, num(ellipse, "cy"), 0.01f);
        assertEquals(30f, num(ellipse, "rx"), 0.01f);
        assertEquals(20f, num(ellipse, "ry"), 0.01f);
        action("undo");
        assertEquals(count, children());
    }

    @Test
    void lineToolAddsALineUndoably() throws Exception {
        useTool("AddLineTool");
        int count = children();
        drag(100, 150, 160, 190);
        Element line = lastChild();
        assertEquals("line", line.getLocalName());
        assertEquals(100f, num(line, "x1"), 0.01f);
        assertEquals(150f, num(line, "y1"), 0.01f);
        assertEquals(160f, num(line, "x2"), 0.01f);
        assertEquals(190f, num(line, "y2"), 0.01f);
        action("undo");
        assertEquals(count, children());
    }

    @Test
    void polyToolDrawsAPolylineAndClosesItIntoAPolygon() throws Exception {
        useTool("PolyTool");
        int count = children();
        // a horizontal first segment keeps its first point
        drag(50, 200, 100, 200);
        click(120, 260);
        Element poly = lastChild();
        assertEquals("polyline", poly.getLocalName());
        // The drag gives the first two points and the click a third, all in one polyline.
        assertEquals(3, points(poly).length);

        // releasing on the first point closes the shape
        click(50, 200);
        Element polygon = lastChild();
        assertEquals("polygon", polygon.getLocalName());
        assertEquals(3, points(polygon).length);
        // Closing replaces the polyline with a polygon rather than adding an element, so the count
        // rises by one overall.
        assertEquals(count + 1, children());

        // Closing is its own undo step: the first undo brings back the polyline, the second
        // removes the shape.
        action("undo");
        assertEquals("polyline", lastChild().getLocalName());
        action("undo");
        assertEquals(count, children());
    }

    @Test
    void pencilDrawsAFreehandPathUndoably() throws Exception {
        useTool("PencilTool");
        int count = children();
        // A curving stroke through six points; the tests only require at least two segments
        // beginning with an absolute moveto.
        drag(50, 200, 60, 220, 80, 235, 110, 240, 140, 230, 160, 210);
        Element path = lastChild();
        assertEquals("path", path.getLocalName());
        assertTrue(segments(path).getNumberOfItems() >= 2);
        assertEquals(SVGPathSeg.PATHSEG_MOVETO_ABS, segments(path).getItem(0).getPathSegType());
        // a straight stroke is kept as well, and a click adds nothing
        drag(50, 100, 80, 100, 120, 100);
        assertEquals(count + 2, children());
        click(30, 30);
        assertEquals(count + 2, children());
        // Two undos, one per kept stroke; the click recorded none.
        action("undo");
        action("undo");
        assertEquals(count, children());
    }

    @Test
    void penDrawsACurvedPathUndoably() throws Exception {
        useTool("PenTool");
        int count = children();
        // Pressing at (50, 200) and dragging to (70, 180) sets the first point and its handle; the
        // later click adds a second point, so the path has a moveto and one cubic curve.
        drag(50, 200, 70, 180);
        click(150, 220);
        Element path = lastChild();
        assertEquals("path", path.getLocalName());
        SVGPathSegList list = segments(path);
        assertEquals(2, list.getNumberOfItems());
        assertEquals(SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS, list.getItem(1).getPathSegType());
        action("undo");
        assertEquals(count, children());
    }

    @Test
    void textToolAddsTextThenTypesMovesTheCaretAndDeletes() throws Exception {
        useTool("TextTool");
        int count = children();
        // A click on empty canvas inserts a new text element with default content.
        click(50, 250);
        Element text = lastChild();
        assertEquals("text", text.getLocalName());
        assertEquals("here is the text", text.getTextContent());
        // the caret starts before the first character, so Backspace has nothing to delete
        key(KeyEvent.VK_BACK_SPACE, '\b');
        assertEquals("here is the text", text.getTextContent());

        // Typing inserts at the caret and leaves it after the new character, at offset 1.
        key(KeyEvent.VK_X, 'X');
        assertEquals("Xhere is the text", text.getTextContent());
        // Right moves the caret past 'h' to offset 2, so the Backspace that follows deletes 'h';
        // Delete then removes the 'e' after the caret.
        key(KeyEvent.VK_RIGHT, KeyEvent.CHAR_UNDEFINED);
        key(KeyEvent.VK_BACK_SPACE, '\b');
        assertEquals("Xere is the text", text.getTextContent());
        key(KeyEvent.VK_DELETE, (char) 127);
        assertEquals("Xre is the text", text.getTextContent());
        key(KeyEvent.VK_ESCAPE, (char) 27);
        assertEquals("Xre is the text", text.getTextContent());

        // Each edit is its own undo step: undo restores 'e', two more restore 'h' and drop 'X',
        // and the fourth removes the inserted element.
        action("undo");
        assertEquals("Xere is the text", text.getTextContent());
        action("undo");
        action("undo");
        assertEquals("here is the text", text.getTextContent());
        action("undo");
        assertEquals(count, children());
    }

    @Test
    void textToolDeletesTheLastCharacterOfAText() throws Exception {
        useTool("TextTool");
        // (305, 33) lies on the existing "abc" text, so the tool edits it instead of adding a new
        // element.
        click(305, 33);
        Element text = byId("t");
        for (int i = 0; i < 3; i++) {
            key(KeyEvent.VK_DELETE, (char) 127);
        }
        assertEquals("", text.getTextContent());
        // With all three characters deleted the text is empty and the caret is back at offset 0.
        assertEquals(0, canvas.getTextEditor().getCaret().getDot());
    }

    @Test
    void textToolSelectsTheDraggedTextForTheNextEdit() throws Exception {
        useTool("TextTool");
        click(305, 33);
        Element text = byId("t");
        // the press lands on the middle character and the release on the last one
        press(316, 30);
        release(328, 30);
        key(KeyEvent.VK_DELETE, (char) 127);
        // Only the middle character was in the dragged range, so one Delete removes just 'b'.
        assertEquals("ac", text.getTextContent());
    }

    @Test
    void pointToolMovesAPathPointUndoably() throws Exception {
        select(byId("p"));
        usePointMode("MovePoint");
        // (280, 100) is the path's middle point; dragging it moves the first lineto to (300, 90).
        drag(280, 100, 300, 90);
        SVGPathSegLinetoAbs seg = (SVGPathSegLinetoAbs) segments(byId("p")).getItem(1);
        assertEquals(300f, seg.getX(), 0.01f);
        assertEquals(90f, seg.getY(), 0.01f);
        // a drag that starts on no point moves nothing
        drag(100, 250, 120, 260);
        seg = (SVGPathSegLinetoAbs) segments(byId("p")).getItem(1);
        assertEquals(300f, seg.getX(), 0.01f);

        // One undo puts the point back at (280, 100), so the empty drag recorded no step.
        action("undo");
        seg = (SVGPathSegLinetoAbs) segments(byId("p")).getItem(1);
        assertEquals(280f, seg.getX(), 0.01f);
        assertEquals(100f, seg.getY(), 0.01f);
    }

    @Test
    void pointToolAddsAPointOnThePath() throws Exception {
        select(byId("p"));
        usePointMode("AddPoint");
        // (240, 100) is halfway along the first segment 200..280 at y 100. Adding a point there
        // splits it, so 3 segments become 4 and the first piece becomes a cubic curve.
        press(240, 100);
        release(240, 100);
        SVGPathSegList list = segments(byId("p"));
        assertEquals(4, list.getNumberOfItems());
        assertEquals(SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS, list.getItem(1).getPathSegType());
        action("undo");
        assertEquals(3, segments(byId("p")).getNumberOfItems());
    }

    @Test
    void pointToolRemovesAPathPoint() throws Exception {
        select(byId("p"));
        usePointMode("RemovePoint");
        press(280, 100);
        release(280, 100);
        SVGPathSegList list = segments(byId("p"));
        assertEquals(2, list.getNumberOfItems());
        // Removing the corner at (280, 100) leaves a moveto and a single lineto, which goes
        // straight to the former last point (280, 180).
        assertEquals(180f, ((SVGPathSegLinetoAbs) list.getItem(1)).getY(), 0.01f);
        action("undo");
        assertEquals(3, segments(byId("p")).getNumberOfItems());
    }

    @Test
    void removingThePointBelowTwoRemovesTheShapeUndoably() throws Exception {
        select(byId("pl"), byId("p"));
        usePointMode("RemovePoint");
        // (360, 260) is the polyline's second point; with one point left the polyline is removed
        // from the document.
        press(360, 260);
        release(360, 260);
        assertNull(byId("pl"));
        // the tool goes on with the shapes left
        press(280, 100);
        release(280, 100);
        assertEquals(2, segments(byId("p")).getNumberOfItems());
        // Two undos reverse both removals, the last one restoring the polyline with its two
        // points.
        action("undo");
        action("undo");
        assertEquals(2, points(byId("pl")).length);
    }

    @Test
    void pointToolWorksOnTheShapesOfAMixedSelection() throws Exception {
        // the text comes first in the selection and is no point tool shape
        select(byId("t"), byId("p"));
        usePointMode("MovePoint");
        // (200, 100) is the path's starting moveto, so the drag moves it to (210, 120) even though
        // the text was selected first.
        drag(200, 100, 210, 120);
        SVGPathSeg seg = segments(byId("p")).getItem(0);
        assertEquals(210f, ((org.w3c.dom.svg.SVGPathSegMovetoAbs) seg).getX(), 0.01f);
        assertEquals(120f, ((org.w3c.dom.svg.SVGPathSegMovetoAbs) seg).getY(), 0.01f);
    }

    @Test
    void translateToolMovesTheSelectionUndoably() throws Exception {
        select(byId("r"));
        useTool("TranslateTool");
        // Dragging from inside the rect by (30, 20) gives a pure translation of (30, 20); undo
        // returns an empty transform, read as identity.
        drag(40, 35, 70, 55);
        AffineTransform at = transform(byId("r"));
        assertEquals(30, at.getTranslateX(), 0.01);
        assertEquals(20, at.getTranslateY(), 0.01);
        action("undo");
        assertTrue(transform(byId("r")).isIdentity());
    }

    @Test
    void scaleToolScalesTheSelectionFromAHandleUndoably() throws Exception {
        select(byId("r"));
        useTool("ScaleTool");
        // bottom right handle of the selection box (rect bounds plus 6 pixel insets)
        drag(66, 56, 106, 86);
        AffineTransform at = transform(byId("r"));
        // The drag adds 40 and 30 to a 40 by 30 rect, so both scales well exceed 1.5; the message
        // shows the matrix if the check fails.
        assertTrue(at.getScaleX() > 1.5, at.toString());
        assertTrue(at.getScaleY() > 1.5, at.toString());
        action("undo");
        assertTrue(transform(byId("r")).isIdentity());
    }

    @Test
    void rotateToolRotatesTheSelectionAroundItsAnchorUndoably() throws Exception {
        select(byId("r"));
        useTool("RotateTool");
        // The drag goes from 40 right of the centre (40, 35) to 40 below it: a 90 degree turn,
        // which in y-down coordinates gives cos 0 on the scale and sin 1 on the shear.
        drag(80, 35, 40, 75);
        AffineTransform at = transform(byId("r"));
        // a quarter turn clockwise around the anchor at the centre (40, 35)
        assertEquals(0, at.getScaleX(), 0.01);
        assertEquals(1, at.getShearY(), 0.01);
        // Mapping the centre through the transform checks that it stays fixed, within half a
        // pixel.
        double[] centre = {40, 35};
        at.transform(centre, 0, centre, 0, 1);
        assertEquals(40, centre[0], 0.5);
        assertEquals(35, centre[1], 0.5);
        action("undo");
        assertTrue(transform(byId("r")).isIdentity());
    }

    @Test
    void skewToolSkewsTheSelectionFromAnEdgeHandleUndoably() throws Exception {
        select(byId("r"));
        useTool("SkewTool");
        // (40, 56) is the middle of the bottom edge of the selection box (rect bottom 50 plus the
        // 6 pixel inset). The move before the press sets the handle under the pointer, and a
        // horizontal drag from it shears only in x.
        move(40, 56);
        drag(40, 56, 70, 56);
        AffineTransform at = transform(byId("r"));
        assertNotEquals(0, at.getShearX(), 0.01);
        assertEquals(0, at.getShearY(), 0.01);
        action("undo");
        assertTrue(transform(byId("r")).isIdentity());
    }

    @Test
    void zoomToolsZoomTheCanvasInAndOut() throws Exception {
        useTool("ZoomInTool");
        click(100, 100);
        // One zoom-in step gives 1.5, and the preferred width follows the 400 unit drawing: 400 *
        // 1.5 = 600.
        assertEquals(1.5, canvas.getZoomFactor(), 0.001);
        assertEquals(600, canvas.getPreferredSize().width);
        useTool("ZoomOutTool");
        click(100, 100);
        click(100, 100);
        // From 1.5 two zoom-out clicks reach 0.5 and a third reaches 0.25.
        assertEquals(0.5, canvas.getZoomFactor(), 0.001);
        click(100, 100);
        assertEquals(0.25, canvas.getZoomFactor(), 0.001);
    }

    @Test
    void selectionHandlesMoveAndResizeTheSelectionUndoably() throws Exception {
        useTool("DefaultSelectionTool");
        // Selects the rect so that its selection box and handles are shown for the drags below.
        click(40, 35);
        Element rect = byId("r");

        // the selection box hands the drag to the default move tool
        move(30, 30);
        press(30, 30);
        assertTrue(canvas.getTool() instanceof DefaultMoveTool);
        // The drag moves the rect by (20, 10), so x goes from 20 to 40 and y from 20 to 30; after
        // the release the canvas is back on the selection tool.
        dragTo(50, 40);
        release(50, 40);
        assertTrue(canvas.getTool() instanceof DefaultSelectionTool);
        assertEquals(40f, num(rect, "x"), 0.01f);
        assertEquals(30f, num(rect, "y"), 0.01f);

        // the bottom right handle, now at (86, 66), hands it to the default resize tool
        move(86, 66);
        press(86, 66);
        assertTrue(canvas.getTool() instanceof DefaultResizeTool);
        // The rect now spans 40..80 by 30..60, and dragging its handle by (40, 30) gives 80 by 60,
        // within half a unit.
        dragTo(126, 96);
        release(126, 96);
        assertTrue(canvas.getTool() instanceof DefaultSelectionTool);
        assertEquals(80f, num(rect, "width"), 0.5f);
        assertEquals(60f, num(rect, "height"), 0.5f);

        // Move and resize are separate undo steps, undone in reverse order.
        action("undo");
        assertEquals(40f, num(rect, "width"), 0.01f);
        action("undo");
        assertEquals(20f, num(rect, "x"), 0.01f);
    }

    @Test
    void statusBarShowsTheToolMessageAndThePointer() throws Exception {
        useTool("DefaultSelectionTool");
        // Status item 1 holds the current tool's message and item 0 the pointer position as "x,y";
        // both change as tools and pointer change.
        assertEquals("Draw rectangular selection. Press escape to clear selection", statusItem(1).getText());
        move(123, 45);
        assertEquals("123,45", statusItem(0).getText());
        useTool("AddRectangleTool");
        assertEquals("Click and drag to draw rectangle", statusItem(1).getText());
    }

    // ------------------------------------------------------------------ Edit menu

    @Test
    void undoWithNothingToUndoTellsTheUser() throws Exception {
        ResourceBundle messages = Sketsa.GLOBAL_RESOURCE_BUNDLE;
        Action undo = (Action) ActionManager.getInstance().getActionMap().get("undo");
        AtomicReference<Object> message = new AtomicReference<Object>();
        // driveModal runs the undo with a new history and hands the dialog titled with the
        // cannotUndo title to the callback, which records the option pane's message and closes the
        // dialog.
        driveModal(() -> undo.actionPerformed(new ActionEvent(this, 0, "undo")),
                messages.getString("message.cannotUndo.title"), d -> {
                    JOptionPane pane = (JOptionPane) find(d, JOptionPane.class);
                    message.set(pane.getMessage());
                    d.dispose();
                });
        assertEquals(messages.getString("message.cannotUndo.text"), message.get());
    }

    @Test
    void deleteRemovesTheSelectionUndoably() throws Exception {
        select(byId("r"));
        action("delete");
        assertNull(byId("r"));
        assertTrue(selection().isEmpty());
        action("undo");
        assertNotNull(byId("r"));
        // it is put back at its place in the drawing order
        assertSame(byId("r"), document.getRootElement().getFirstChild());

        // the Delete key, with the selection tool, records the same undo step
        useTool("DefaultSelectionTool");
        select(byId("r"));
        key(KeyEvent.VK_DELETE, (char) 127);
        assertNull(byId("r"));
        // canUndo being true shows the Delete key recorded an undo step, just as the delete
        // command did.
        assertTrue(DOMUndoManager.getUndoManager(document).canUndo());
        action("undo");
        assertNotNull(byId("r"));
    }

    @Test
    void copyAndPasteDuplicateTheSelectionUndoably() throws Exception {
        int count = children();
        select(byId("e"));
        action("copy");
        // Paste appends the copy as the last child and selects it, leaving the original ellipse in
        // place.
        action("paste");
        assertEquals(count + 1, children());
        Element pasted = lastChild();
        assertEquals("ellipse", pasted.getLocalName());
        assertEquals(Arrays.asList(new Object[] {pasted}), selection());
        action("undo");
        assertEquals(count, children());
    }

    @Test
    void cutMovesTheSelectionIntoAnotherDocument() throws Exception {
        select(byId("r"));
        action("cut");
        assertNull(byId("r"));

        // Opening the second document makes it active, so the next paste goes into it.
        other = open("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"100\" height=\"100\"/>");
        action("paste");
        Element pasted = (Element) other.getDocumentElement().getLastChild();
        assertEquals("rect", pasted.getLocalName());
        assertEquals("r", pasted.getAttribute("id"));
        // Each document keeps its own undo history: this undo removes the paste from the second
        // document only.
        action("undo");
        assertFalse(other.getDocumentElement().getLastChild() instanceof SVGRectElement);

        // The cut is undone in the first document only after it is made active again, since
        // commands act on the active document.
        activate(document);
        action("undo");
        assertNotNull(byId("r"));
    }

    // ------------------------------------------------------------------ View menu

    @Test
    void rulersAndGridAreShownAndHidden() throws Exception {
        CanvasWindow window = WindowManager.getInstance().getCanvasWindow(document);
        // The rulers start hidden, and each click of the menu item toggles them.
        assertFalse(window.isRulerVisible());
        menu("show_ruler");
        assertTrue(window.isRulerVisible());
        menu("show_ruler");
        assertFalse(window.isRulerVisible());

        // The grid's starting state is read rather than assumed; two clicks must restore it.
        boolean grid = canvas.isGridVisible();
        menu("show_grid");
        assertEquals(!grid, canvas.isGridVisible());
        menu("show_grid");
        assertEquals(grid, canvas.isGridVisible());
    }

    @Test
    void aMillimeterRulerLabelsEveryTenMillimeters() throws Exception {
        int[] labelled = onEDT(() -> {
            // A millimetre ruler is painted on its own onto a white image 400 pixels wide and
            // Ruler.SIZE high.
            Ruler ruler = new Ruler(canvas, Ruler.HORIZONTAL, Ruler.MM);
            BufferedImage image = new BufferedImage(400, Ruler.SIZE, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            ruler.paintComponent(g);
            g.dispose();
            // a labelled tick is the only line that spans the whole height of the ruler
            int[] xs = new int[2];
            // Scans columns left to right and stops after the first two whose every pixel is
            // black.
            for (int x = 0, n = 0; x < image.getWidth() && n < 2; x++) {
                boolean full = true;
                for (int y = 0; y < Ruler.SIZE; y++) {
                    full &= image.getRGB(x, y) == Color.BLACK.getRGB();
                }
                if (full) {
                    xs[n++] = x;
                }
            }
            return xs;
        });
        // At the screen resolution, ten millimetres is 10 * dpi / 25.4 pixels, for example about
        // 37.8 at 96 dpi; the gap between the two labelled ticks must match to within one pixel.
        double pixelsPerMillimeter = Toolkit.getDefaultToolkit().getScreenResolution() / 25.4;
        assertEquals(10 * pixelsPerMillimeter, labelled[1] - labelled[0], 1);
    }

    @Test
    void refreshRendersChangesMadeOutsideTheCanvas() throws Exception {
        assertEquals(new Color(255, 0, 0), pixel(40, 35));
        // The fill is changed on the DOM directly on the event thread, bypassing the canvas; the
        // repaint below still shows red.
        onEDT(() -> { byId("r").setAttributeNS(null, "fill", "#00ff00"); return null; });
        assertEquals(new Color(255, 0, 0), pixel(40, 35));
        // Only the refresh command makes the canvas render the changed fill.
        action("refresh");
        assertEquals(new Color(0, 255, 0), pixel(40, 35));
    }

    @Test
    void zoomCommandsSetTheZoomFactor() throws Exception {
        action("zoom_in");
        assertEquals(1.5, canvas.getZoomFactor(), 0.001);
        action("zoom_out");
        assertEquals(1.0, canvas.getZoomFactor(), 0.001);
        String[] commands = {"zoom_25%", "zoom_50%", "zoom_100%", "zoom_200%", "zoom_400%"};
        double[] factors = {0.25, 0.5, 1, 2, 4};
        for (int i = 0; i < commands.length; i++) {
            action(commands[i]);
            assertEquals(factors[i], canvas.getZoomFactor(), 0.001);
            // The preferred width is the 400 unit drawing width times the zoom, rounded up: 100,
            // 200, 400, 800, 1600.
            assertEquals((int) Math.ceil(400 * factors[i]), canvas.getPreferredSize().width);
        }
        // At 400 percent zoom in leaves the factor at 4.0.
        action("zoom_in");
        assertEquals(4.0, canvas.getZoomFactor(), 0.001);
    }

    @Test
    void toolsMapThePointerThroughTheZoom() throws Exception {
        // At 200 percent each pointer pixel is half a user unit: (100, 150) maps to (50, 75) and
        // the 60 by 40 pixel drag to 30 by 20.
        action("zoom_200%");
        useTool("AddRectangleTool");
        drag(100, 150, 160, 190);
        Element rect = lastChild();
        assertEquals(50f, num(rect, "x"), 0.01f);
        assertEquals(75f, num(rect, "y"), 0.01f);
        assertEquals(30f, num(rect, "width"), 0.01f);
        assertEquals(20f, num(rect, "height"), 0.01f);
    }

    // ------------------------------------------------------------------ helpers

    private SVGDocument open(String svg) throws Exception {
        // Strips any leading XML declaration and puts exactly one in front, so the full drawing
        // and the bare second document both open as well-formed files.
        return openAndActivate("canvas", "<?xml version=\"1.0\"?>\n" + svg.replaceFirst("^<\\?xml[^>]*>\\s*", ""));
    }

    private Element byId(String id) {
        return document.getElementById(id);
    }

    /**
     * Counts only element children of the root, so text or comment nodes are ignored.
     */
    private int children() {
        int n = 0;
        for (Node c = document.getDocumentElement().getFirstChild(); c != null; c = c.getNextSibling()) {
            if (c instanceof Element) {
                n++;
            }
        }
        return n;
    }

    /**
     * Walks back from the last node past non-element nodes; the root must hold at least one
     * element.
     */
    private Element lastChild() {
        Node c = document.getDocumentElement().getLastChild();
        while (!(c instanceof Element)) {
            c = c.getPreviousSibling();
        }
        return (Element) c;
    }

    /**
     * Reads a no-namespace attribute as a float, such as "60" for a width.
     */
    private static float num(Element e, String attribute) {
        return Float.parseFloat(e.getAttributeNS(null, attribute));
    }

    /**
     * Splits the points list on whitespace, so "300,200 360,260" gives two entries, one per point.
     */
    private static String[] points(Element poly) {
        return poly.getAttributeNS(null, "points").trim().split("\\s+");
    }

    private static SVGPathSegList segments(Element path) {
        return ((SVGPathElement) path).getPathSegList();
    }

    /**
     * Consolidates the element's transform list into one matrix; an empty list gives null, read as
     * the identity.
     */
    private static AffineTransform transform(Element e) {
        org.w3c.dom.svg.SVGTransform t = ((SVGTransformable) e).getTransform().getBaseVal().consolidate();
        if (t == null) {
            return new AffineTransform();
        }
        org.w3c.dom.svg.SVGMatrix m = t.getMatrix();
        // The SVG matrix entries a..f map in order onto AffineTransform's m00, m10, m01, m11, m02,
        // m12.
        return new AffineTransform(m.getA(), m.getB(), m.getC(), m.getD(), m.getE(), m.getF());
    }

    /**
     * Returns a snapshot copy, so later selection changes don't alter a list a test already holds.
     */
    private List selection() {
        return new ArrayList(canvas.getCanvasSelection().getSelectionList());
    }

    /**
     * Replaces the whole selection on the event thread, in the given order, without going through
     * a tool.
     */
    private void select(Element... elements) throws Exception {
        onEDT(() -> {
            canvas.getCanvasSelection().setSelectionList(new ArrayList(Arrays.asList(elements)));
            return null;
        });
    }

    /**
     * A null root makes find look up the docked Toolbox.
     */
    private static Toolbox toolbox() {
        return (Toolbox) find(null, Toolbox.class);
    }

    /** Clicks the Toolbox button of the tool class. */
    private void useTool(String simpleName) throws Exception {
        // Searches only the Toolbox's direct children for a button whose action command is the
        // full tool class name, clicks it, and fails the test if none matches.
        onEDT(() -> {
            Toolbox toolbox = toolbox();
            for (int i = 0; i < toolbox.getComponentCount(); i++) {
                Component c = toolbox.getComponent(i);
                if (c instanceof AbstractButton
                        && (TOOL + simpleName).equals(((AbstractButton) c).getActionCommand())) {
                    ((AbstractButton) c).doClick();
                    return null;
                }
            }
            throw new AssertionError("no tool button " + simpleName);
        });
    }

    /** Picks a mode of the point tool from the popup of its combo button. */
    private void usePointMode(String simpleName) throws Exception {
        // Point tool modes live in the popup of the Toolbox's combo button, under the pointtool
        // subpackage; each popup component is read as a JMenuItem and the matching one is clicked.
        onEDT(() -> {
            ComboToggleButton button = (ComboToggleButton) find(toolbox(), ComboToggleButton.class);
            Component[] items = button.getPopupMenu().getComponents();
            for (int i = 0; i < items.length; i++) {
                if ((TOOL + "pointtool." + simpleName).equals(((JMenuItem) items[i]).getActionCommand())) {
                    ((JMenuItem) items[i]).doClick();
                    return null;
                }
            }
            throw new AssertionError("no point mode " + simpleName);
        });
    }

    /**
     * Runs a named action from the ActionManager's map directly on the event thread, as a menu or
     * shortcut would, so it acts on the active document.
     */
    private void action(String command) throws Exception {
        onEDT(() -> {
            ((Action) ActionManager.getInstance().getActionMap().get(command))
                    .actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, command));
            return null;
        });
    }

    /**
     * Clicks the real menu item, which, unlike action, goes through the menu item's own toggle
     * handling.
     */
    private void menu(String command) throws Exception {
        onEDT(() -> {
            MenuManager.getInstance().getMenuItem(command).doClick();
            return null;
        });
    }

    /**
     * Collects the window's status bar items in component order and returns the one at the index.
     */
    private StatusBarItem statusItem(int index) {
        List all = new ArrayList();
        collect(WindowManager.getInstance().getCanvasWindow(document), StatusBarItem.class, all);
        return (StatusBarItem) all.get(index);
    }

    /**
     * Paints the whole canvas into an image of its current size and reads one pixel; coordinates
     * are in canvas pixels, not user units.
     */
    private Color pixel(int x, int y) throws Exception {
        return onEDT(() -> {
            BufferedImage image = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            canvas.paint(g);
            g.dispose();
            return new Color(image.getRGB(x, y));
        });
    }

    // mouse and keys

    private void mouse(int id, int x, int y, int modifiers, int clicks) throws Exception {
        // The event is dispatched synchronously on the event thread, so the canvas has handled it
        // when this returns. Every event reports button 1; the modifiers carry the held-button
        // mask.
        onEDT(() -> {
            canvas.dispatchEvent(new MouseEvent(canvas, id, System.currentTimeMillis(), modifiers,
                    x, y, clicks, false, MouseEvent.BUTTON1));
            return null;
        });
    }

    /**
     * A move with no button held; tools use it to track the pointer and the handle under it before
     * a press.
     */
    private void move(int x, int y) throws Exception {
        mouse(MouseEvent.MOUSE_MOVED, x, y, 0, 0);
    }

    /**
     * Press carries the button-1 down mask and a click count of 1.
     */
    private void press(int x, int y) throws Exception {
        mouse(MouseEvent.MOUSE_PRESSED, x, y, InputEvent.BUTTON1_DOWN_MASK, 1);
    }

    /**
     * Drag events keep the button-1 mask held, as a real drag does.
     */
    private void dragTo(int x, int y) throws Exception {
        mouse(MouseEvent.MOUSE_DRAGGED, x, y, InputEvent.BUTTON1_DOWN_MASK, 0);
    }

    /**
     * Release carries no modifiers, as the button is no longer held.
     */
    private void release(int x, int y) throws Exception {
        mouse(MouseEvent.MOUSE_RELEASED, x, y, 0, 1);
    }

    /**
     * Sends the full press, release, clicked sequence that a real click produces.
     */
    private void click(int x, int y) throws Exception {
        press(x, y);
        release(x, y);
        mouse(MouseEvent.MOUSE_CLICKED, x, y, 0, 1);
    }

    /** Presses at the first point, drags through the others and releases at the last. */
    private void drag(int... xy) throws Exception {
        // Needs an even count of at least two coordinates. With two pairs there is one drag event,
        // so drag(100, 150, 160, 190) presses at (100, 150), drags to and releases at (160, 190).
        press(xy[0], xy[1]);
        for (int i = 2; i < xy.length; i += 2) {
            dragTo(xy[i], xy[i + 1]);
        }
        release(xy[xy.length - 2], xy[xy.length - 1]);
    }

    /**
     * Sends a press and a release with the same time and no modifiers; no KEY_TYPED is sent, so
     * the edits the tests expect come from these two events.
     */
    private void key(int code, char c) throws Exception {
        onEDT(() -> {
            long when = System.currentTimeMillis();
            canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_PRESSED, when, 0, code, c));
            canvas.dispatchEvent(new KeyEvent(canvas, KeyEvent.KEY_RELEASED, when, 0, code, c));
            return null;
        });
    }
}
