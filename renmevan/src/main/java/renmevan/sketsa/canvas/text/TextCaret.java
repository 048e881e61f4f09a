/*
 * Tracks a caret and a text selection inside one text node drawn on a vector canvas. prepareCaret
 * must run first, because it binds the canvas and node that setDot, moveDot and setCaretPosition
 * read, and then places the dot. Each dot move clamps the offset, finds the glyph position from
 * the node's SVG element and builds a thin bar in canvas coordinates. It then damages the old and
 * new areas and notifies caret listeners. A Swing timer repaints the caret area while visible, and
 * paint flips blinkVisible on each call so the bar is filled on alternate calls.
 */
package renmevan.sketsa.canvas.text;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;

import javax.swing.Timer;
import javax.swing.event.CaretListener;
import javax.swing.event.EventListenerList;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.event.TextCaretEvent;

import org.apache.batik.bridge.TextNode;
import org.apache.batik.bridge.Mark;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGTextContentElement;

public class TextCaret {
    private VectorCanvas canvas;
    private TextNode textNode;
    private Timer blinker; 
    /**
     * Delay between blink timer events, passed to the Timer.
     */
    private int rate = 500;     // scale 1/1000
    /**
     * dot is the moving end of the selection and mark the anchor, and they are equal when nothing
     * is selected; setMark stores its argument unclamped.
     */
    private int dot;
    private int mark;
    /**
     * marker1 is set at the anchor only by setDot, marker2 at the dot by both setDot and moveDot;
     * moveDot passes the pair to setSelection.
     */
    private Mark marker1;
    private Mark marker2;

    /**
     * Width of the caret bar built by createCaretShape.
     */
    int thickness = 2;
    /**
     * Starts as an empty path so the first setCaretPosition can read its bounds before any caret
     * exists.
     */
    private Shape caretShape = new GeneralPath();
    /**
     * Selection area in canvas coordinates; null when there is no selection.
     */
    private Shape selectionHighlight;

    private Color caretColor = Color.BLACK;  // todo make configurable

    private Color selectionOverlayColor = new Color(100, 100, 255, 100);

    private BlinkHandler blinkHandler; 

    private boolean blinkVisible = false;

    private EventListenerList listenerList = new EventListenerList();

    /** Constructor */
    public TextCaret() {
        blinkHandler = new BlinkHandler();
        blinker = new Timer(rate, blinkHandler);
    }

    /**
     * Damages the area surrounding the caret.
     */
    protected final synchronized void repaint() {
        if (canvas != null) {
            Rectangle2D bounds = caretShape.getBounds2D();
            // Pads the bounds by 2 pixels on each side so pixels at the edge of the bar are
            // repainted too; the int casts truncate toward zero.
            canvas.repaint((int)bounds.getX() - 2, (int)bounds.getY() - 2,
                (int)bounds.getWidth() + 4, (int)bounds.getHeight() + 4);
        }
    }

    /**
     * Unlike repaint, this does not check canvas, so it needs prepareCaret to have run; a null
     * bounds is ignored.
     */
    protected synchronized void damage(Rectangle2D bounds) {
        if (bounds != null) {
            canvas.repaint((int)bounds.getX() - 2, (int)bounds.getY() - 2,
                (int)bounds.getWidth() + 4, (int)bounds.getHeight() + 4);
        }
    }

    public void paint(Graphics2D g) {
        Paint oldPaint = g.getPaint();  
        Stroke oldStroke = g.getStroke();
        Object oldRHKey = g.getRenderingHint(RenderingHints.KEY_ANTIALIASING);

        /* make the selection highlight visible */
        if ((dot != mark) && (selectionHighlight != null)) {
            // setColor replaces the paint, which is restored from oldPaint at the end.
            g.setColor(selectionOverlayColor);
            g.fill(selectionHighlight);
        }

        if (blinkVisible) {
            g.setPaint(caretColor);

            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                    RenderingHints.VALUE_ANTIALIAS_ON);
            g.fill(caretShape);

            blinkVisible = false;

        } else {
            blinkVisible = true;
        }

        // Restores the saved state so later painting on the same context is unaffected.
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, oldRHKey);
        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
    } // paint

    //The listeners...

    public void addCaretListener(CaretListener l) {
        // The CaretListener class is looked up once and cached, and the same key is used to add,
        // remove and fire so list entries match.
        listenerList.add(
            (caretListenerClass == null)
	    ? (caretListenerClass =
	       classForName("javax.swing.event.CaretListener"))
	    : caretListenerClass, 
            l);
    }

    public void removeCaretListener(CaretListener l) {
        listenerList.remove(
            (caretListenerClass == null)
            ? (caretListenerClass =
               classForName("javax.swing.event.CaretListener"))
            : caretListenerClass,
            l);
    }

    /**
     * Notify all listeners that have registered interest for
     * notification on this event type.
     */
    protected void fireCaretUpdate() {
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();

        TextCaretEvent caretEvent = new TextCaretEvent(this, dot, mark);

        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length-2; i>=0; i-=2) {
            // The listener list stores class/listener pairs, so the loop steps by two from the
            // last pair and compares the class slot by identity.
            if (listeners[i]==(caretListenerClass == null
                ? (caretListenerClass =
                   classForName("javax.swing.event.CaretListener"))
                : caretListenerClass)) {

                ((CaretListener)listeners[i+1]).caretUpdate(caretEvent);
            }
        }
    } 
    
    /**
     * Also collapses any selection to position, through setDot.
     */
    public void prepareCaret(VectorCanvas c, TextNode tn, int position) {
        this.canvas = c;  
        this.textNode = tn;
        setDot(position);
    }

    /**
     * Only starts or stops the blink timer; paint keeps toggling blinkVisible on each call either
     * way.
     */
    public void setVisible(boolean b) {
        if (b) {
            blinker.start();
        } else {
            blinker.stop();
        }
    } 

    /**
     * Collapses the selection: both ends take the clamped offset and both markers are taken there,
     * and the old highlight area is damaged before listeners are told.
     */
    public void setDot(int offset) {
        int newOffset = setCaretPosition(offset);
        this.dot = newOffset;
        this.mark = newOffset;

        this.marker1 = textNode.getMarkerForChar(newOffset, true);
        this.marker2 = textNode.getMarkerForChar(newOffset, false);

        Shape old = selectionHighlight;
        selectionHighlight = null;
        if (old != null) {
            damage(old.getBounds2D());
        }
        fireCaretUpdate();
    }
    
    /**
     * Extends the selection from the fixed mark to offset. Example: with mark 2, moveDot(5) sets
     * dot 5 and highlights between the markers; moveDot(2) then clears the highlight.
     */
    public void moveDot(int offset) {
        int newOffset = setCaretPosition(offset);
        this.dot = newOffset;

        this.marker2 = textNode.getMarkerForChar(newOffset, false);

        Shape oldSelection = this.selectionHighlight;

        if (newOffset != mark) {
            textNode.setSelection(marker1, marker2);

            // the new shape in local coordinat, we want global coordinat
            Shape s = textNode.getHighlightShape();
            this.selectionHighlight = canvas.getTransform().createTransformedShape(s);
        } else {
            this.selectionHighlight = null;
        }

        // Both the old and new highlight areas are damaged, so shrinking a selection also clears
        // the part left behind.
        if (oldSelection != null) {
            damage(oldSelection.getBounds2D());
        }
        if (this.selectionHighlight != null) {
            damage(this.selectionHighlight.getBounds2D());
        }

        fireCaretUpdate();
    }
    
    public int getDot() {
        if (dot < 0) {
            return 0;
        }
        return dot;
    }
    
    public void setMark(int offset) {
        this.mark = offset;
    }
    
    public int getMark() {
        // setMark stores offsets unclamped, so a negative mark is reported as 0.
        if (mark < 0) {
            return 0;
        }
        return mark;
    }

    /**
     * Set the caret position.
     * @param offset - index char
     * @return new caret position
     */
    private int setCaretPosition(int offset) {

        // Clamps offset to the range 0 to the end index and returns it. As a side effect it
        // rebuilds caretShape at that character and damages the old and new caret areas.
        AttributedCharacterIterator aci = textNode.getAttributedCharacterIterator();
        // A text with no characters has no iterator and no glyph to place the caret at, so the
        // caret stays at offset 0.
        if (aci == null) {
            return 0;
        }
        if (offset < 0) {
            offset = 0;
            aci.setIndex(offset);
        } else { 
            // An offset at or past the end becomes the end index, and the iterator rests on the
            // last character. Example: with 5 chars, offset 9 gives offset 5 and iterator index 4.
            if (offset >= aci.getEndIndex()) {
                offset = aci.getEndIndex();
                aci.setIndex(offset - 1);
            } else {
                aci.setIndex(offset);
            }
        }

        Node node = (Node)aci.getAttribute(TextDocument.TEXT_COMPOUND_DELIMITER);

        int start = aci.getRunStart(TextDocument.TEXT_COMPOUND_DELIMITER);
        int limit = aci.getRunLimit(TextDocument.TEXT_COMPOUND_DELIMITER);
        int end = aci.getEndIndex();

        // The node's SVG DOM element supplies glyph positions in the text's user space.
        SVGTextContentElement platform = (SVGTextContentElement)
            canvas.getModel().getSVGElement(textNode);

        SVGPoint pt;
        if (offset == 0) {
            // begin of text
            // caret should be show by '|A' 
            // not 'B|' or 'A|B' or 'B' | 'A'
            pt = platform.getStartPositionOfChar(offset);
        } else if (offset == end) { // end of text 
            // At the end of the text there is no character at offset, so the caret goes to the end
            // position of the last character.
            pt = platform.getEndPositionOfChar(platform.getNumberOfChars() - 1);
        } else {
            pt = platform.getStartPositionOfChar(offset);
        }

        float x = pt.getX();
        float y = pt.getY();

        SVGElement element = canvas.getModel().getSVGElement(textNode);
        ViewCSS view = (ViewCSS)element.getOwnerDocument().getDocumentElement();
        CSSStyleDeclaration style = view.getComputedStyle(element, null);
        String s = style.getPropertyValue("font-size");
        SVGLength len =  element.getOwnerSVGElement().createSVGLength();
        len.setValueAsString(s);
        // The computed font-size is reduced to a plain number so it can size the caret bar in user
        // units.
        len.convertToSpecifiedUnits((short)SVGLength.SVG_LENGTHTYPE_NUMBER);
        float fontSize = len.getValue();

        // new caret shape
        double x1 = x, x2 = x;
        // The bar is one font size long, with its top fontSize minus a quarter of fontSize plus
        // one above the baseline. Example: baseline 100 and fontSize 16 give y1 = 100 - 16 + 3 =
        // 87 and y2 = 103.
        double y1 = y - fontSize + (fontSize / 2 / 2 - 1); 
        double y2 = y1 + fontSize;
        Point2D pt1 = new Point2D.Double(x1, y1);
        Point2D pt2 = new Point2D.Double(x2, y2);

        // transform 
        AffineTransform trans = canvas.getTransform();
        // Adds the node's global transform, so the endpoints go from the text's user space to
        // canvas coordinates and follow any rotation of the text.
        trans.concatenate(textNode.getGlobalTransform());
        trans.transform(pt1, pt1);
        trans.transform(pt2, pt2);

        // Old bounding box for caret
        Rectangle2D oldCaretShape = caretShape.getBounds2D();

        // The old bounds were read before this replacement, so both the new and the old caret
        // areas get repainted.
        caretShape = createCaretShape(pt1, pt2);
        
        repaint();

        // Repaint the old caret area.
        damage(oldCaretShape.getBounds2D());

        return offset;
    }

    /**
     * Builds a rectangle thickness wide and as long as p1 to p2, with its left edge on the
     * midpoint's x, vertically centred on the midpoint. It then rotates the rectangle about the
     * midpoint to follow the segment. Example: p1 (10,0), p2 (10,20) give angle 90 - 90 = 0 and
     * the rectangle x 10..12, y 0..20.
     */
    private Shape createCaretShape(Point2D p1, Point2D p2) {

        double distance = p1.distance(p2);
        double rectWidth = thickness;
        double rectHeight = distance;

        double x1 = p1.getX(), y1 = p1.getY();
        double x2 = p2.getX(), y2 = p2.getY();
        double cX = (x1 + x2) / 2, cY = (y1 + y2) / 2;

        double angle = Math.toDegrees(Math.atan2(y2-y1, x2-x1)) - 90.0;
        AffineTransform at = AffineTransform.getRotateInstance(Math.toRadians(angle), cX, cY);

        double rx = cX, ry = cY - rectHeight / 2;
        Rectangle2D r = new Rectangle2D.Double(rx, ry, rectWidth, rectHeight);
        Shape s = at.createTransformedShape(r);
        return s;
    }


    /**
     * Key class for the listener list, filled on first use.
     */
    static Class caretListenerClass;
    
    /**
     * Loads the named class, failing with NoClassDefFoundError if it is missing.
     */
    static Class classForName(String className) {
	try {
	    return Class.forName(className);
	} catch (ClassNotFoundException e) {
            // initCause keeps the ClassNotFoundException as the cause; the cast is needed because
            // initCause returns Throwable.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	}
    }

    /**
     * BlinkHandler is an ActionListener which handles blinking the caret effect.
     */
    protected class BlinkHandler implements ActionListener {
        /**
         * This method is called by the timer to blink the caret.
         */
        public void actionPerformed(ActionEvent e) {
            // Only damages the caret area; the blink itself comes from paint toggling blinkVisible
            // on each call.
            repaint();
        }
    }

}
