/*
 * Draws a polyline on the canvas one segment at a time and can close it into a polygon. Each press
 * starts a rubber-band line: the first press also places a small square mark at the start, and
 * later presses start the line from the previous end. Dragging stretches the line's end, and
 * release appends the end point to the element, creating the polyline and appending it to the
 * model on the first segment of non-zero length. A release inside the start mark swaps the
 * polyline for a polygon with the same attributes, selects it and resets for a new shape. Screen
 * points are mapped into document coordinates through the inverse canvas transform, and each DOM
 * change runs inside an undo manager start/end pair.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.Attr;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGSVGElement;
import org.w3c.dom.svg.SVGStylable;

public class PolyTool extends AbstractTool {
    protected VectorCanvas canvas;
    protected Line2D line;
    protected Rectangle2D bounds = new Rectangle2D.Double();
    protected Paint strokePaint;
    protected Paint fillPaint;
    protected Stroke stroke;
    /**
     * Used only by the constructor to build the default stroke. Changing it later does not change
     * stroke.
     */
    protected float strokeWidth = 1.0f;

    /**
     * Current and previous mouse positions. Every handler shifts x,y into lastX,lastY first, so a
     * drag can take the step from the previous event.
     */
    private int x, y, lastX, lastY;
    /**
     * Null until the first press of a shape; when non-null, a shape is in progress and its start
     * lies at the mark's centre.
     */
    private Rectangle2D initMark;
    /**
     * Half the side of the start mark: with a corner at x-3, setFrameFromCenter gives a 6 by 6
     * square around the press point.
     */
    private int markSize;
    /**
     * Null until the first segment is committed, then the polyline, or the polygon after closing.
     * addPoint does nothing while it is null.
     */
    private SVGElement element;

    /** Creates a new instance of PolyTool */
    public PolyTool() {
        stroke = new BasicStroke(strokeWidth);
        strokePaint = Color.BLACK;
        fillPaint = null;
        markSize = 3;        
        // reset creates the line here, so paint has a line to draw even before the first press.
        reset();
    }

    /**
     * Fills the start mark when one exists and always draws the rubber line, then restores the
     * caller's paint and stroke.
     */
    public void paint(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();

        g2d.setPaint(strokePaint);
        g2d.setStroke(stroke);
        
        if (initMark != null) {
            g2d.fill(initMark);
        }
        g2d.draw(line);
        
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);        
    }
    
    /**
     * Set the drawing canvas
     *
     * @param canvas The VectorCanvas
     */
    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
    
    /**
     * Set the stroke Paint
     *
     * @param strokePaint The stroke Paint
     */
    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
    }
    
    /**
     * Set the fill Paint
     *
     * @param fillPaint The fill Paint
     */
    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }
    
    /**
     * Set the stroke
     *
     * @param stroke The stroke
     */
    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }
    
    public void endTool() {
        canvas.getCanvasSelection().setEnabledVisible(true, true);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));        
    }
    
    public void startTool() {
        // Drops the in-progress state (mark, line, element), so the next press starts a new shape;
        // an element already appended stays in the document.
        reset();
        canvas.getCanvasSelection().setEnabledVisible(false, false);
        canvas.setCursor((Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR)));
        String msg = "Click and drag to draw polyline. Click on initial point to draw polygon";
        fireMessageReceived(0, msg);
    }

    private void reset() {
        this.initMark = null;
        this.line = new Line2D.Float();
        this.element = null;
    }
    
    public void mouseClicked(MouseEvent event) {
        this.lastX = this.x;
        this.lastY = this.y;
        this.x = event.getX();
        this.y = event.getY();
    }

    /**
     * Moves the line's end by the step since the last event instead of setting it to the pointer.
     * Press puts the end at the press point, so the end follows the pointer: an end at (10,10)
     * with a last position of (10,10) and an event at (14,13) becomes (14,13). Only the union of
     * the old and new line bounds, widened by one pixel on each side, is repainted.
     */
    public void mouseDragged(MouseEvent event) {
        this.lastX = this.x;
        this.lastY = this.y;
        this.x = event.getX();
        this.y = event.getY();
        bounds.setRect(line.getBounds());
        line.setLine(line.getX1(), line.getY1(),
             line.getX2()+this.x-this.lastX,
             line.getY2()+this.y-this.lastY);
        bounds = bounds.createUnion(line.getBounds());

        // repaint
        canvas.repaint((int)bounds.getX()-1, (int)bounds.getY()-1, (int)bounds.getWidth()+2, (int)bounds.getHeight()+2);        
    }

    public void mouseMoved(MouseEvent event) {
        this.lastX = this.x;
        this.lastY = this.y;
        this.x = event.getX();
        this.y = event.getY();
    }

    /**
     * The first press collapses the line to the press point and centres the mark there. Later
     * presses start the line at the previous end, so a click without a drag still makes a segment
     * from the last point to the click.
     */
    public void mousePressed(MouseEvent event) {
        this.lastX = this.x;
        this.lastY = this.y;
        this.x = event.getX();
        this.y = event.getY();

        if (initMark == null) {
            initMark = new Rectangle2D.Float();
            initMark.setFrameFromCenter(this.x, this.y, this.x-markSize, this.y-markSize);
            this.line.setLine(this.x, this.y, this.x, this.y);
        } else {
            this.line.setLine(this.line.getX2(), this.line.getY2(), this.x, this.y);
        }
        canvas.repaint();
    }


    public void mouseReleased(MouseEvent event) {
        this.lastX = this.x;
        this.lastY = this.y;
        this.x = event.getX();
        this.y = event.getY();

        // A zero-length line, such as a click with no movement for the first point, changes
        // nothing in the DOM; the mark placed on press stays.
        if (line.getP1().equals(line.getP2()))
            return;
        
        // A release inside the start mark closes the shape, but only if a segment exists already;
        // otherwise nothing happens.
        if (initMark.contains(event.getPoint())) {
            if (element == null) return;
            DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
            undoManager.start("Close Poly");
            try {
                convertToPolygon();
            } finally {
                undoManager.end();
            }
            List newElement = new ArrayList(1);
            newElement.add(element);
            canvas.getCanvasSelection().setSelectionList(newElement);
            // Clears the mark, the line and the element, so the next press begins a new polyline
            // instead of extending the polygon.
            reset();
        } else {                
            // The first segment creates the element, horizontal and vertical ones included; a
            // zero-length line returned above.
            if (element == null) {
                // The element is built and its first point (the line start) is added before it is
                // appended, so it enters the document already holding that point.
                element = createSVGElement();
                addPoint((float)line.getX1(), (float)line.getY1());
                CanvasModel model = canvas.getModel();
                DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
                undoManager.start("Draw Poly");
                try {
                    model.appendChild(element);
                } finally {
                    undoManager.end();
                }
            }
            // Each committed segment contributes only its end point; its start point is the
            // previous end, which is already in the list.
            addPoint((float)line.getX2(), (float)line.getY2());
            List newElement = new ArrayList(1);
            newElement.add(element);
            canvas.getCanvasSelection().setSelectionList(newElement);        
        }
        canvas.refresh();
    }    

    /**
     * Sets stroke and fill only from a Color, as a hex string, or from null, as "none"; a Paint of
     * any other type leaves that property unset on the element.
     */
    protected SVGElement createSVGElement() {
        // Create a new polyline element.
        SVGElement newElement = (SVGElement)canvas.getModel().getSVGDocument().createElementNS("http://www.w3.org/2000/svg",
                "polyline");

        SVGStylable elem = (SVGStylable)newElement;
        if (strokePaint != null) {
            if (strokePaint instanceof Color) {
                DOMUtilities.updateProperty(elem, null, "stroke",
                        ColorConvertion.toHexString((Color)this.strokePaint));
            }
        } else {
            DOMUtilities.updateProperty(elem, null, "stroke",
                    "none");
        }

        if (fillPaint != null) {
            if (fillPaint  instanceof Color) {
                DOMUtilities.updateProperty(elem, null, "fill",
                        ColorConvertion.toHexString((Color)this.fillPaint));
            }
        } else {
            DOMUtilities.updateProperty(elem, null, "fill",
                    "none");
        }
        return newElement;
    }

    /**
     * Copies each attribute of the polyline as a deep clone, the points attribute included, so the
     * polygon keeps the same vertices and style. It then puts the polygon in the polyline's place
     * under the same parent, and element points to the polygon afterwards.
     */
    private void convertToPolygon() {
        SVGPolylineElement polyline = (SVGPolylineElement)element;
        SVGPolygonElement polygon = (SVGPolygonElement)canvas.getModel().getSVGDocument().createElementNS("http://www.w3.org/2000/svg",
                "polygon");
        NamedNodeMap attrs = polyline.getAttributes();
        for (int i=0; i<attrs.getLength(); i++) {
            Attr attr = (Attr)attrs.item(i);
            Attr newAattr = (Attr)attr.cloneNode(true);
            polygon.setAttributeNode(newAattr);
        }
        polyline.getParentNode().replaceChild(polygon, polyline);
        element = polygon;
    }
    
    /**
     * Maps a screen point into document coordinates and appends it to the points of the current
     * element. For example, with a canvas transform that only scales by 2, the screen point
     * (100,40) is stored as (50,20).
     */
    private void addPoint(float x, float y) {
        SVGPointList list = null;
        if (element == null) {
            return;
        }

        if (element instanceof SVGPolylineElement) {
            list = ((SVGPolylineElement)element).getPoints();
        } else {
            list = ((SVGPolygonElement)element).getPoints();
        }

        // The root element is used only to create the SVGPoint that is appended.
        SVGSVGElement rootElement = canvas.getModel().getSVGDocument().getRootElement();
        double[] proj = new double[2];
        double[] p = new double[2];
        proj[0] = x;
        proj[1] = y;
        AffineTransform af = canvas.getTransform();
        try {
            af = af.createInverse();
        } catch (NoninvertibleTransformException e) {
            // ignore
        }
        af.transform(proj, 0, p, 0, 1);
        SVGPoint point = rootElement.createSVGPoint();
        point.setX((float)p[0]);
        point.setY((float)p[1]);
        list.appendItem(point);
    }
}
