/*
 * Lets the user click on the canvas to edit the SVG text element under the pointer, or to insert a
 * new one at the click point, and then hands editing to the canvas's TextEditor. While that editor
 * is editable, every mouse and key event is forwarded to it; otherwise only a click does anything.
 * startTool and endTool both stop any open edit and switch the selection handles and cursor, so
 * changing tools never leaves an edit session running. The click position kept in x and y is
 * shared with createSVGElement, so mouseClicked must store it before it creates an element.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.util.ArrayList;
import java.util.List;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.text.TextEditor;
import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.Text;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGTSpanElement;
import org.w3c.dom.svg.SVGTextElement;

/**
 * Text tool.
 *
 */
public class TextTool extends AbstractTool {

    /** The vector canvas */
    private VectorCanvas canvas;
    /** Last x coordinate */
    private int x;
    /** Last y coordinate */
    private int y;

    /** Creates a new instance of TextTool */
    public TextTool() {
    }

    /**
     * Draws nothing of its own.
     */
    public void paint(Graphics2D g) {
    }

    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }

    public void startTool() {
        TextEditor textEditor = canvas.getTextEditor();
        // Ends any edit session left over from earlier, so the tool starts with no active editor.
        textEditor.stopEdit(); // make sure no editing exist

        // Hides and disables the selection handles while this tool is active; endTool turns both
        // back on.
        canvas.getCanvasSelection().setEnabledVisible(false, false);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
        this.fireMessageReceived(0, "Text tool");
    }

    public void endTool() {
        TextEditor textEditor = canvas.getTextEditor();
        // Ends any open edit before the selection is re-enabled, so editing does not carry on
        // under another tool.
        textEditor.stopEdit();

        canvas.getCanvasSelection().setEnabledVisible(true, true);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * Create SVGElement
     * @return SVGElement
     */
    private SVGElement createSVGElement() {
        // Builds a detached text element at the last click position, converted to document
        // coordinates, with one tspan holding placeholder text; the caller inserts it under an
        // undo step.
        SVGDocument svgDocument = canvas.getModel().getSVGDocument();
        final String svgNS = "http://www.w3.org/2000/svg";
        // create a new text element
        SVGElement elt = (SVGElement) svgDocument.createElementNS(svgNS, "text");
        // xml:space="preserve" keeps runs of spaces in the text instead of letting SVG collapse
        // them.
        elt.setAttributeNS("http://www.w3.org/XML/1998/namespace", "xml:space", "preserve");

        // normalize coordinates according to baseTranform root
        double[] src = new double[2];
        double[] dest = new double[2];
        src[0] = x;
        src[1] = y;
        // The canvas transform maps document coordinates to the screen, so its inverse maps the
        // click back. At a pure 2x zoom, a click at (100, 60) becomes x=50, y=30.
        AffineTransform at = canvas.getTransform();
        try { at = at.createInverse(); } catch (NoninvertibleTransformException e) {/*should not be here */}
        at.transform(src, 0, dest, 0, 1);

        // The coordinates are written as float strings, for example "50.0".
        elt.setAttributeNS(null, "x", Float.toString((float) dest[0]));
        elt.setAttributeNS(null, "y", Float.toString((float) dest[1]));

        // The text goes inside a tspan rather than directly under the text element.
        Text text = svgDocument.createTextNode("here is the text");
        SVGTSpanElement tspan = (SVGTSpanElement) svgDocument.createElementNS(svgNS, "tspan");
        tspan.appendChild(text);
        elt.appendChild(tspan);

        return elt;
    }

    /**
     * Stores the click point for createSVGElement. It then either forwards the click to an active
     * editor, or picks or creates a text element, selects it and starts editing it.
     */
    public void mouseClicked(MouseEvent me) {
        x = me.getX();
        y = me.getY();
        SVGTextElement textNode;
        SVGElement elt;

        TextEditor textEditor = canvas.getTextEditor();
        // While editing, clicks go to the editor, and no hit test or element creation happens.
        if (textEditor.isEditable()) {
            textEditor.mouseClicked(me); // forward the event
            return;
        }

        // Hit-tests in screen coordinates; null means no text element lies under the pointer,
        // which leads to creating a new one.
        textNode = CanvasUtilities.getSVGTextElementAt(canvas, me.getPoint());
        CanvasModel model = canvas.getModel();

        if (textNode == null) {
            // create SVGTextElement
            elt = createSVGElement();
            textNode = (SVGTextElement) elt;

            DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
            // The insertion is recorded as one undo step. The finally block closes the step even
            // if appendChild throws, so the undo grouping is not left open.
            undoManager.start("Insert string");

            try {
                model.appendChild(elt);
            } finally {
                undoManager.end();
            }
            // Refreshes the canvas so the new element is shown before editing starts.
            canvas.refresh(); // update it        
        }

        // The editor's target and the selection, which is a single-element list, must be set
        // before startEdit is called.
        textEditor.setSVGTextElement(textNode);
        List<SVGElement> selectionList = new ArrayList<SVGElement>(1);
        selectionList.add(textNode);
        canvas.getCanvasSelection().setSelectionList(selectionList);

        textEditor.startEdit();
    }

    public void mousePressed(MouseEvent me) {
        // forward the event
        TextEditor textEditor = canvas.getTextEditor();
        // Presses are forwarded only during an edit session; otherwise they are ignored.
        if (textEditor.isEditable()) {
            textEditor.mousePressed(me);
        }
    }

    public void mouseReleased(MouseEvent me) {
        // forward the event
        TextEditor textEditor = canvas.getTextEditor();
        if (textEditor.isEditable()) {
            textEditor.mouseReleased(me);
        }
    }

    public void mouseDragged(MouseEvent me) {
        // forward the event
        TextEditor textEditor = canvas.getTextEditor();
        if (textEditor.isEditable()) {
            textEditor.mouseDragged(me);
        }
    }
    
    public void keyTyped(KeyEvent e) {
        // forward the event
        TextEditor textEditor = canvas.getTextEditor();
        // Key events reach the editor only while it is editable, so typing with no active edit
        // changes nothing.
        if (textEditor.isEditable()) {
            textEditor.keyTyped(e);
        }
    }
    
    public void keyPressed(KeyEvent e) {
        // forward the event
        TextEditor textEditor = canvas.getTextEditor();
        if (textEditor.isEditable()) {
            textEditor.keyPressed(e);
        }
    }
    
    public void keyReleased(KeyEvent e) {
        // forward the event
        TextEditor textEditor = canvas.getTextEditor();
        if (textEditor.isEditable()) {
            textEditor.keyReleased(e);
        }
    }
}
