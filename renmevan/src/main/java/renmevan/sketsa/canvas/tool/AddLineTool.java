/*
 * Lets the user drag a straight line on the canvas and adds it to the document as an SVG line
 * element. Each mouse handler moves the previous pointer position into lastX/lastY and stores the
 * new one in x/y. mousePressed starts a zero-length preview line, and mouseDragged moves its end
 * point by each pointer step. mouseReleased converts the preview through the inverse canvas
 * transform, appends it as one undoable step and selects it.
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
import java.util.ArrayList;
import java.util.List;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGStylable;

/**
 * The canvas tool to add new SVG Line Element.
 * All coordinates must take the CanvasTransform into account.
 *
 */
public class AddLineTool extends AbstractTool {
    private VectorCanvas canvas;
    private Line2D line = new Line2D.Double();
    private java.awt.geom.Rectangle2D bounds = new java.awt.geom.Rectangle2D.Double();
    
    private Paint strokePaint;
    private Paint fillPaint;
    private Stroke stroke;
    private float strokeWidth = 1.0f;
    
    /**
     * Current and previous pointer positions in screen pixels; their difference is the step added
     * to the line's end point during a drag.
     */
    private int x, y;
    private int lastX, lastY;
    
  /** Creates a new instance of AddLineTool. */
    public AddLineTool() {
        stroke = new BasicStroke(strokeWidth);
        strokePaint = Color.BLACK;
        fillPaint = null;
    }
    
    public void paint(Graphics2D g) {
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();
        
        if (fillPaint != null) {
            g.setPaint(fillPaint);
            g.fill(line);
        }
            
        g.setPaint(strokePaint);
      
        g.setStroke(stroke);
        
        g.draw(line);
        
        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
    }
    
    public void setCanvas(VectorCanvas canvas){
        this.canvas = canvas;
    }

    public void setStrokePaint(Paint stroke) {
        this.strokePaint = stroke;
    }
    
    public void setFillPaint(Paint fill) {
        this.fillPaint = fill;
    }
    
    public void setStroke(Stroke stroke){
        this.stroke = stroke;
    }
    
    public void endTool(){
        canvas.getCanvasSelection().setEnabledVisible(true, true);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }
    
    public void startTool(){
        canvas.getCanvasSelection().setEnabledVisible(false, false);
        // A zero-length line at (-1,-1) keeps the idle preview off the canvas area until the next
        // press.
        line.setLine(-1, -1, -1, -1);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        fireMessageReceived(0, "Click and drag to draw line");
    }
        
    public void mouseClicked(MouseEvent e) {
        lastX = x;
        lastY = y;
        x = e.getX();
        y = e.getY();
    }
    
    public void mouseDragged(MouseEvent e) {
        lastX = x;
        lastY = y;
        x = e.getX();
        y = e.getY();
        bounds.setRect(line.getBounds());
        // The start point stays where the press put it, and the end point gains the step since the
        // last event, so the steps add up to the current pointer position. Pressing at (10,10) and
        // dragging to (15,12) gives a line from (10,10) to (15,12).
        line.setLine(line.getX1(), line.getY1(), line.getX2() + x - lastX, line.getY2() + y - lastY);
        
        // The old and new bounds are merged and widened by one pixel on each side, so both the
        // previous and the current line are redrawn.
        bounds = bounds.createUnion(line.getBounds());
        canvas.repaint((int) bounds.getX() - 1, (int) bounds.getY() - 1,
                (int) bounds.getWidth() + 2, (int) bounds.getHeight() + 2);
    }
        
    public void mouseMoved(MouseEvent e) {
        lastX = x;
        lastY = y;
        x = e.getX();
        y = e.getY();
    }
    
    public void mousePressed(MouseEvent e) {
        lastX = x;
        lastY = y;
        x = e.getX();
        y = e.getY();
        line.setLine(x, y, x, y);
        canvas.repaint();
    }
    
    public void mouseReleased(MouseEvent e) {
        lastX = x;
        lastY = y;
        x = e.getX();
        y = e.getY();
        // The line's end comes from the last drag, not from this release event. A line shorter
        // than one pixel, such as a click with no drag, is discarded.
        double dist = line.getP1().distance(line.getP2());
        if (dist >= 0 && dist < 1) {
            return;
        }
        
        // add line to the Model
        SVGElement line = createSVGElement();
        CanvasModel model = canvas.getModel();
        
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undoManager.start("Add Line");
        // The finally block calls end even if appendChild throws, so the undo group opened by
        // start is always closed.
        try {
            model.appendChild(line);
        } finally {
            undoManager.end();
        }
        // set the last added element as the selection
        List<SVGElement> selection = new ArrayList<SVGElement>(1);
        selection.add(line);
        canvas.getCanvasSelection().setSelectionList(selection);
        
        // The selection is set to the new line before startTool resets the preview, cursor and
        // hint for the next line.
        startTool(); // restart the tool
        canvas.refresh();
    }
    
    private SVGElement createSVGElement() {
        SVGElement line = (SVGElement) canvas.getModel().getSVGDocument()
        .createElementNS("http://www.w3.org/2000/svg",
                "line");
        
        double[] input = new double[4];
        double[] output = new double[4];
        
        input[0] = this.line.getX1();
        input[1] = this.line.getY1();
        input[2] = this.line.getX2();
        input[3] = this.line.getY2();
        
        AffineTransform canvasTransform = canvas.getTransform();
        AffineTransform at = canvasTransform;
        // If the canvas transform cannot be inverted, the endpoints go through the canvas
        // transform itself.
        try {
            at = canvasTransform.createInverse();
        } catch (NoninvertibleTransformException ex) {
            // keep the canvas transform as it is
        }
        
        // Both endpoints are points, so the four values are transformed as two coordinate pairs.
        // Under a canvas scale of 2, a screen line (40,20)-(100,60) becomes x1=20, y1=10, x2=50,
        // y2=30.
        at.transform(input, 0, output, 0, 2);
            
        line.setAttributeNS(null, "x1", Float.toString((float) output[0]));
        line.setAttributeNS(null, "y1", Float.toString((float) output[1]));
        line.setAttributeNS(null, "x2", Float.toString((float) output[2]));
        line.setAttributeNS(null, "y2", Float.toString((float) output[3]));
        
        // A Color stroke becomes a hex colour property, a null stroke becomes none, and any other
        // Paint type leaves the property untouched. The fill follows the same rule, so the default
        // null fill gives fill none.
        SVGStylable stylable = (SVGStylable) line;
        
        // now set the stroke
        if (strokePaint != null) {
            if (strokePaint instanceof Color) {
                DOMUtilities.updateProperty(stylable, null, "stroke", ColorConvertion.toHexString((Color) strokePaint));
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "stroke", "none");
        }
        
        // now set the fill
        if (fillPaint != null) {
            if (fillPaint instanceof Color) {
                DOMUtilities.updateProperty(stylable, null, "fill", ColorConvertion.toHexString((Color) fillPaint));
            }
        } else {
            DOMUtilities.updateProperty(stylable, null, "fill", "none");           
        }
        
        return line;
    }
}
