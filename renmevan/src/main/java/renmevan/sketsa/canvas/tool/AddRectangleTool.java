/*
 * Lets the user drag out a rectangle on the canvas and turns it into an SVG rect element in the
 * document model. startTool hides the selection, empties the preview and posts a hint.
 * mousePressed anchors a corner, and mouseDragged reshapes the preview in screen pixels,
 * repainting only the area that changed. mouseReleased maps the corner and size back through the
 * inverse canvas transform, appends the element as one undoable step and selects it.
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
 * The canvas tool to add new SVG Rectangle Element.
 * All coordinates must take the CanvasTransform into account.
 *
 */
public class AddRectangleTool extends AbstractTool {
    private VectorCanvas canvas;
    /**
     * Preview rectangle in screen pixels, read by paint and createSVGElement and changed by the
     * mouse handlers.
     */
    private java.awt.geom.Rectangle2D rect = new java.awt.geom.Rectangle2D.Float();
    private java.awt.geom.Rectangle2D bounds = new java.awt.geom.Rectangle2D.Double();
    
    private Paint strokePaint;
    private Paint fillPaint;
    private Stroke stroke;
    private float strokeWidth = 1.0f;
    
    private int newX, newY;
    private int startX, startY;
    
  /** Creates a new instance of AddRectangleTool. */
    public AddRectangleTool() {
        stroke = new BasicStroke(strokeWidth);
        strokePaint = Color.BLACK;
        fillPaint = null;
    }
    
        
    public void paint(Graphics2D g) {
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();
        
        if (fillPaint != null) {
            g.setPaint(fillPaint);
            g.fill(rect);
        }
            
        g.setPaint(strokePaint);
      
        g.setStroke(stroke);
        
        g.draw(rect);
            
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
        // A negative width and height leave the preview empty until the next press.
        rect.setRect(-1, -1, -1, -1);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        fireMessageReceived(0, "Click and drag to draw rectangle");
    }
    
    /**
     * Turns the anchor and the current pointer into a top-left origin and a non-negative size.
     * Start (80,30) and pointer (20,50) give x=20, y=30, w=60, h=20.
     */
    private void updateRect(){
        double x, y, w, h;
        x = (newX >= startX) ? (double) startX : (double) newX;
        y = (newY >= startY) ? (double) startY : (double) newY;
        w = (newX >= startX) ? (double) (newX - startX) : (double) (startX - newX);
        h = (newY >= startY) ? (double) (newY - startY) : (double) (startY - newY);
        
        rect.setRect(x, y, w, h);
    }
    
    public void mouseDragged(MouseEvent e) {
        newX = e.getX();
        newY = e.getY();
        
        // The old bounds are merged with the updated ones so the stale outline is also cleared.
        // Old (20,30,60,20) and new (20,30,70,40) repaint (19,29,72,42) with the one-pixel margin.
        bounds.setRect(rect.getBounds());
        updateRect();
        bounds = bounds.createUnion(rect.getBounds());
        canvas.repaint((int) bounds.getX() - 1, (int) bounds.getY() - 1,
                (int) bounds.getWidth() + 2, (int) bounds.getHeight() + 2);
    }

    
    public void mousePressed(MouseEvent e) {
        startX = e.getX();
        startY = e.getY();
        newX = e.getX();
        newY = e.getY();
        
        rect.setRect(startX, startY, 0, 0);
        canvas.repaint();
    }
        
    public void mouseReleased(MouseEvent e) {
        newX = e.getX();
        newY = e.getY();
        updateRect();
        // Rectangle2D counts as empty when its width or height is zero or less, so a click, or a
        // drag along only one axis, adds no element.
        if (rect.isEmpty()) {
            return;
        }
        
        // add rect to the Model
        SVGElement rect = createSVGElement();
        CanvasModel model = canvas.getModel();
        
        // Appending between start and end records the insertion as one undo step named Add
        // Rectangle.
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undoManager.start("Add Rectangle");
        
        model.appendChild(rect);
        
        undoManager.end();
        
        // set the last added element as the selection
        List<SVGElement> selection = new ArrayList<SVGElement>(1);
        selection.add(rect);
        canvas.getCanvasSelection().setSelectionList(selection);
        
        // The new element is selected first; startTool then clears the preview, resets the cursor
        // and posts the hint again for the next rectangle.
        startTool(); // restart the tool
        canvas.refresh();
    }
    
    
    private SVGElement createSVGElement() {
        SVGElement rect = (SVGElement) canvas.getModel().getSVGDocument()
        .createElementNS("http://www.w3.org/2000/svg",
                "rect");
        
        double[] input = new double[4];
        double[] output = new double[4];
        
        // The corner is passed as a point and the size as a distance through the inverse canvas transform.
        input[0] = this.rect.getX();
        input[1] = this.rect.getY();
        input[2] = this.rect.getWidth();
        input[3] = this.rect.getHeight();
        
        AffineTransform canvasTransform = canvas.getTransform();
        AffineTransform at = canvasTransform;
        // If the canvas transform cannot be inverted, the values go through the canvas transform
        // itself.
        try {
            at = canvasTransform.createInverse();
        } catch (NoninvertibleTransformException ex) {
            // keep the canvas transform as it is
        }
        // With a canvas transform that only translates by (10,0), the corner (30,40) maps to
        // (20,40), while a size of (60,20) stays (60,20) because deltaTransform ignores
        // translation.
        at.transform(input, 0, output, 0, 1);
        at.deltaTransform(input, 2, output, 2, 1);
            
        rect.setAttributeNS(null, "x", Float.toString((float) output[0]));
        rect.setAttributeNS(null, "y", Float.toString((float) output[1]));
        rect.setAttributeNS(null, "width", Float.toString((float) output[2]));
        rect.setAttributeNS(null, "height", Float.toString((float) output[3]));
        
        // A Color stroke becomes a hex colour property, a null stroke becomes none, and any other
        // Paint type leaves the property untouched. The fill follows the same rule, so the default
        // null fill gives fill none.
        SVGStylable stylable = (SVGStylable) rect;
        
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
        
        return rect;
    }
}
