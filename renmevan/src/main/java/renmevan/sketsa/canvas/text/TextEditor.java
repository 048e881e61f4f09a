package renmevan.sketsa.canvas.text;

import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;

import javax.swing.text.BadLocationException;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.event.TextAdapter;
import renmevan.sketsa.canvas.event.TextEvent;

import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.bridge.Mark;
import org.apache.batik.bridge.TextNode;
import org.w3c.dom.svg.SVGTextElement;

/**
 * Edits the SVG text element held by its TextDocument on a VectorCanvas. Key and mouse events are
 * passed in by the owner; document changes repaint the union of old and new text bounds.
 */
public class TextEditor {
    private VectorCanvas canvas;
    private TextNode textNode;
    private Shape selectionHighlight; /** local coordinat (before transform) */

    /** boolean flag, text editor mode on/off */
    private boolean editable;

    private int startX, startY;
    private int newX, newY;

    /**
     * Last known text bounds in canvas coordinates; edits refresh this area together with the new
     * one.
     */
    private Rectangle2D bounds = new Rectangle2D.Double();
    private TextCaret caret = new TextCaret();

    private TextDocument document = new TextDocument();

    /**
     * create an empty Text Editor instance, 
     * need to call setCanvas()
     */
    public TextEditor() {
        // Routes document events to the private update handlers below.
        TextAdapter listener = new TextAdapter() {
            public void changedUpdate(TextEvent te) {
                textChangedUpdate(te);
            }

            public void insertUpdate(TextEvent te) {
                textInsertUpdate(te);
            }

            public void removeUpdate(TextEvent te) {
                textRemoveUpdate(te);
            }

        };
        document.addTextListener( listener);
    }

    public void paint(Graphics2D g) {
        /* canvas configuration, text editing mode */
        if (!isEditable()) {
            return;
        }

        Paint oldPaint = g.getPaint();  /** save the old Paint */
        Stroke oldStroke = g.getStroke();

        caret.paint(g);

        g.setPaint(oldPaint); /** restore old Paint */
        g.setStroke(oldStroke);

    }
    
    /** Sets the current Sketsa Vector Canvas (required) */
    public void setCanvas(VectorCanvas c) {
        this.canvas = c;
        document.setCanvas(c);
        // Changing the canvas always leaves edit mode; startEdit must be called again.
        stopEdit();
    }

    public void setSVGTextElement(SVGTextElement ste) {
        document.setSVGTextElement(ste);
    }
    
    public TextDocument getDocument() {
        return document;
    } 
    
    public TextCaret getCaret() {
        return caret;
    } 

    public boolean isEditable() {
        return editable;
    }

    public void stopEdit() {
        editable = false;
    }

    public void startEdit() {
        // Requires setCanvas and setSVGTextElement to have been called first; the caret starts at
        // offset 0.
        SVGTextElement ste = document.getSVGTextElement();

        // reset the text caret
        // set the cursor to home
        this.textNode = (TextNode) canvas.getModel().getGraphicsNode(ste);
        caret.prepareCaret(canvas, textNode, 0);
        caret.setVisible(true);
        editable = true;

        // remember the text bounds in canvas coordinates
        GraphicsNode node = canvas.getModel().getGraphicsNode(ste);
        // With no graphics node, bounds keeps its previous value.
        if (node != null) {
            bounds = node.getGlobalTransform().createTransformedShape(node.getBounds()).getBounds();
        }

    }
    
    public void keyPressed(KeyEvent ke) { 
        // Consumed so other handlers do not act on it; editing happens on release.
        ke.consume();
    }
    
    public void keyReleased(KeyEvent ke) { 
        ke.consume();

        int keyCode = ke.getKeyCode();
        int m = ke.getModifiersEx();
        
        if ((keyCode == KeyEvent.VK_RIGHT) || (keyCode == 227)) {
            // Exact equality, so any extra modifier held alongside falls to the plain move.
            if (m == 64) {
                // moveDot keeps the mark and grows the selection; setDot below collapses it. Moves
                // past either end are clamped by the caret.
                caret.moveDot(caret.getDot() + 1); // select char

            } else {
                caret.setDot(caret.getDot() + 1);
            }

        } else if ((keyCode == KeyEvent.VK_LEFT) || (keyCode == 226)) {
            if (m == 64) {
                caret.moveDot(caret.getDot() - 1); // select char
            } else {
                caret.setDot(caret.getDot() - 1);

            }
        } else if ((keyCode == KeyEvent.VK_UP) || (keyCode == 224) ||
            (keyCode == KeyEvent.VK_DOWN) || (keyCode == 225)) {
            // do nothing

        } else if (keyCode == 127) { // delete char after the caret (forward)

            int dot = caret.getDot();
            int mark = caret.getMark();

            try {
                // if there is no text selection
                // delete char after the caret
                // if there is text selection
                // delete the selection
                if (dot == mark) {
                    document.remove(dot, 1);
                } else {
                    // Put the lower offset first: dot 7 and mark 3 remove 4 chars starting at 3,
                    // and the caret lands at 3.
                    if (dot > mark) {
                        int tmp = dot;
                        dot = mark;
                        mark = tmp;
                    }
                    document.remove(dot, mark-dot);
                }

                caret.setDot(dot);
            } catch (BadLocationException ble) {}

        } else if (keyCode == KeyEvent.VK_BACK_SPACE) {

            int dot = caret.getDot();
            int mark = caret.getMark();

            int docLen = document.getLength();

            try {
                // if there is no text selection
                // delete char before the caret
                // if there is text selection
                // delete the selection
                if (mark == dot) {
                    if (dot > docLen) {
                        dot = docLen;
                    } else {
                        // Steps back onto the character before the caret, which is where the caret
                        // ends up.
                        dot--;
                        if (dot < 0) {
                            return;
                        }
                    }
                    document.remove(dot, 1);
                } else {
                    if (dot > mark) {
                        int tmp = dot;
                        dot = mark;
                        mark = tmp;
                    }
                    document.remove(dot, mark-dot);
                }

                caret.setDot(dot);
            } catch (BadLocationException ble) {}

        } else if (keyCode == KeyEvent.VK_ENTER) {

            int dot = caret.getDot();
            try {
                document.insertNewLine(dot);
                // The new line counts as one character, so the caret lands right after it.
                caret.setDot(dot+1);
            } catch (BadLocationException ble) {
            }

        } else {

            // Keys that produce no character, such as modifiers or function keys, and control
            // characters, such as Escape, insert nothing.
            if (ke.getKeyChar() == KeyEvent.CHAR_UNDEFINED || Character.isISOControl(ke.getKeyChar())) {
                return;
            }

            int dot = caret.getDot();
            try {
                // Text is inserted on key release, not in keyTyped.
                document.insertString(dot, ke.getKeyChar()+"");
                caret.setDot(dot+1);
            } catch (BadLocationException ble) {
            }



        }

    }
    
    public void keyTyped(KeyEvent ke) {
    }
    
    public void mouseClicked(MouseEvent me) {
    }
    
    public void mouseDragged(MouseEvent me) { 
        newX = me.getX();
        newY = me.getY();

        /* get mouse modifier */
        int m = me.getModifiersEx();
        if (m == MouseEvent.SHIFT_DOWN_MASK) {

            textNode.selectTo(newX, newY);
            selectionHighlight = textNode.getHighlightShape();
            // The caret's dot follows the character under the pointer, so the caret paints the
            // selection and edits act on it.
            Mark hit = textNode.getTextPainter().selectAt(newX, newY, textNode);
            if (hit != null) {
                caret.moveDot(hit.getCharIndex());
            }

            canvas.repaint();

        }
    }
    
    public void mouseEntered(MouseEvent me) {
    }
    
    public void mouseExited(MouseEvent me) {
    }
    
    public void mouseMoved(MouseEvent me) { 
    }
    
    public void mousePressed(MouseEvent me) { 
        startX = me.getX();  
        startY = me.getY();
        newX = me.getX();
        newY = me.getY();

        // A press outside the text node's bounds ends editing; inside, it anchors the selection at
        // the press point.
        if (textNode.getGlobalTransform().createTransformedShape(textNode.getBounds()).contains(startX, startY)) {
            
            int m = me.getModifiersEx();
            if (m == MouseEvent.SHIFT_DOWN_MASK) {
                textNode.selectAt(startX, startY);
            } else {
                textNode.selectAt(startX, startY); 
            }
            // The caret moves to the character under the press, which anchors the selection.
            Mark hit = textNode.getTextPainter().selectAt(startX, startY, textNode);
            if (hit != null) {
                caret.setDot(hit.getCharIndex());
            }

        } else {
            stopEdit();
        }

    }
    
    public void mouseReleased(MouseEvent me) {
        newX = me.getX();
        newY = me.getY();

        // The release extends the selection only while editing.
        if (editable) {
            textNode.selectTo(newX, newY);
            selectionHighlight = textNode.getHighlightShape();
            Mark hit = textNode.getTextPainter().selectAt(newX, newY, textNode);
            if (hit != null) {
                caret.moveDot(hit.getCharIndex());
            }
            canvas.repaint();
        }


    }

    private void textInsertUpdate(TextEvent te) {
        // need to refresh the old and the new location
        Rectangle2D oldBounds = bounds;

        SVGTextElement ste = document.getSVGTextElement();
        GraphicsNode node = canvas.getModel().getGraphicsNode(ste);
        if (node != null) {
            bounds = node.getGlobalTransform().createTransformedShape(node.getBounds()).getBounds();
        }

        // The union is written into the previous rectangle: old (10,10,50,20) and new
        // (10,10,60,20) refresh (10,10,60,20).
        Rectangle2D.union(oldBounds, bounds, oldBounds);
        oldBounds.getBounds();
        canvas.refresh(oldBounds);
        
    }

    private void textRemoveUpdate(TextEvent te) {
        // need to refresh the old and the new location
        Rectangle2D oldBounds = bounds;

        SVGTextElement ste = document.getSVGTextElement();
        GraphicsNode node = canvas.getModel().getGraphicsNode(ste);
        // A text whose characters are all removed has no bounds; the old area is refreshed alone.
        if (node != null && node.getBounds() != null) {
            bounds = node.getGlobalTransform().createTransformedShape(node.getBounds()).getBounds();
        }

        Rectangle2D.union(oldBounds, bounds, oldBounds);
        oldBounds.getBounds();
        canvas.refresh(oldBounds);
    }

    /** 
     * changedUpdate: selects the changed range and refreshes the whole text area
     *
     */
    private void textChangedUpdate(TextEvent te) {

        int newOffset;
        int newMark;

        // Only while editing, the changed range is selected: offset 4 and length 3 set the mark at
        // 4 and the dot at 7.
        if (isEditable()) {
            int offs = te.getOffset();
            int offs2 = te.getOffset() + te.getLength();
            newOffset = offs;
            newMark = offs2;

            // setDot first so the mark is anchored at the start of the change before moveDot
            // extends it.
            caret.setDot(newOffset);
            caret.moveDot(newMark);
        }

        // need to refresh the old and the new location
        Rectangle2D oldBounds = bounds;

        SVGTextElement ste = document.getSVGTextElement();
        GraphicsNode node = canvas.getModel().getGraphicsNode(ste);
        if (node != null) {
            bounds = node.getGlobalTransform().createTransformedShape(node.getBounds()).getBounds();
        }

        Rectangle2D.union(oldBounds, bounds, oldBounds);
        oldBounds.getBounds();
        canvas.refresh(oldBounds);
    }

}
