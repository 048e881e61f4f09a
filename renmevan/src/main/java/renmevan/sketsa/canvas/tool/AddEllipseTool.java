/*
 * Lets the user drag out an ellipse on the canvas and turns it into an SVG ellipse element in the
 * document model. startTool hides the selection, clears the preview and posts a hint. mousePressed
 * anchors a corner, and mouseDragged reshapes the preview in screen pixels and repaints only the
 * changed area. mouseReleased maps the shape back through the inverse canvas transform, appends it
 * as one undoable step and selects it. paint and createSVGElement read the same ellipse field, so
 * the preview and the stored element match.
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
import java.awt.geom.Ellipse2D;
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
 * The canvas tool to add new SVG Ellipse Element.
 * All coordinates must take the CanvasTransform into account.
 *
 */
public class AddEllipseTool extends AbstractTool {
    /**
     * Set through setCanvas; the lifecycle and mouse handlers dereference it, so it must be set
     * before the tool is started.
     */
    private VectorCanvas canvas;
    private Ellipse2D ellipse = new Ellipse2D.Double();
    private java.awt.geom.Rectangle2D bounds = new java.awt.geom.Rectangle2D.Double();
    
    private Paint strokePaint;
    private Paint fillPaint;
    private Stroke stroke;
    private float strokeWidth = 1.0f;
    
    private int newX, newY;
    private int startX, startY;
    
        
  /** Creates a new instance of AddEllipseTool. */
    public AddEllipseTool() {
        stroke = new BasicStroke();
        strokePaint = Color.BLACK;
        fillPaint = null;
    }
    
    /**
     * Fills only when a fill paint is set, then outlines with the stroke, and puts back the
     * caller's paint and stroke so later canvas painting is unaffected.
     */
    public void paint(Graphics2D g) {
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();
        
        if (fillPaint != null) {
            g.setPaint(fillPaint);
            g.fill(ellipse);
        }
            
        g.setPaint(strokePaint);
      
        g.setStroke(stroke);
        
        g.draw(ellipse);
        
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
        // A negative width and height give the preview an empty frame until the next press.
        ellipse.setFrame(-1, -1, -1, -1);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        fireMessageReceived(0, "Click and drag to draw ellipse");
    }
    
    /**
     * Turns the two corners into a top-left origin and a non-negative size, whatever the drag
     * direction. Pressing at (50,40) and dragging to (20,70) gives x=20, y=40, w=30, h=30.
     */
    private void updateEllipse(){
        double x, y, w, h;
        x = (newX >= startX) ? (double) startX : (double) newX;
        y = (newY >= startY) ? (double) startY : (double) newY;
        w = (newX >= startX) ? (double) (newX - startX) : (double) (startX - newX);
        h = (newY >= startY) ? (double) (newY - startY) : (double) (startY - newY);
        
        ellipse.setFrame(x, y, w, h);
    }
    
    public void mousePressed(MouseEvent e) {
        startX = e.getX();
        startY = e.getY();
        newX = e.getX();
        newY = e.getY();
        
        ellipse.setFrame(startX, startY, 0, 0);
        canvas.repaint();
    }
    
    public void mouseReleased(MouseEvent e) {
        newX = e.getX();
        newY = e.getY();
        updateEllipse();
        // Ellipse2D counts as empty when its width or height is zero or less, so a plain click, or
        // a drag along only one axis, adds nothing.
        if (ellipse.isEmpty()) {
            return;
        }
        
        // add ellipse to the Model
        SVGElement ellipse = createSVGElement();
        CanvasModel model = canvas.getModel();
        
        // Appending between start and end records the insertion as one undo step named Add
        // Ellipse.
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undoManager.start("Add Ellipse");
        
        model.appendChild(ellipse);
        
        undoManager.end();
        
        // set the last added element as the selection
        List<SVGElement> selection = new ArrayList<SVGElement>(1);
        selection.add(ellipse);
        canvas.getCanvasSelection().setSelectionList(selection);
        
        // The new element is selected first; startTool then clears the preview, resets the
        // crosshair cursor and posts the hint again, so another ellipse can be drawn straight
        // away.
        startTool(); // restart the tool
        canvas.refresh();
    }
    
    public void mouseDragged(MouseEvent e) {
        newX = e.getX();
        newY = e.getY();
        
        // The old bounds are captured before the update and merged with the new ones, so the
        // repaint covers both the stale outline and the new one. Old (10,10,20,20) and new
        // (10,10,30,25) repaint (9,9,32,27) after the one-pixel margin.
        bounds.setRect(ellipse.getBounds());
        updateEllipse();
        bounds = bounds.createUnion(ellipse.getBounds());
        canvas.repaint((int) bounds.getX() - 1, (int) bounds.getY() - 1,
                (int) bounds.getWidth() + 2, (int) bounds.getHeight() + 2);
    }
    
    
    private SVGElement createSVGElement() {
        SVGElement ellipse = (SVGElement) canvas.getModel().getSVGDocument()
        .createElementNS("http://www.w3.org/2000/svg",
                "ellipse");
        
        double[] input = new double[4];
        double[] output = new double[4];
        
        // Centre and half-sizes of the screen ellipse. A frame of (100,50,40,20) gives centre
        // (120,60) and radii (20,10), which become cx=60, cy=30, rx=10, ry=5 under a canvas scale
        // of 2.
        input[0] = this.ellipse.getCenterX();
        input[1] = this.ellipse.getCenterY();
        input[2] = this.ellipse.getWidth()/2;
        input[3] = this.ellipse.getHeight()/2;
        
        AffineTransform canvasTransform = canvas.getTransform();
        AffineTransform at = canvasTransform;
        // If the canvas transform cannot be inverted, the values go through the canvas transform
        // itself.
        try {
            at = canvasTransform.createInverse();
        } catch (NoninvertibleTransformException ex) {
            // keep the canvas transform as it is
        }
        
        // The centre (input[0],input[1]) is a point; the radii (input[2],input[3]) are a distance.
        at.transform(input, 0, output, 0, 1);
        at.deltaTransform(input, 2, output, 2, 1);
            
        ellipse.setAttributeNS(null, "cx", Float.toString((float) output[0]));
        ellipse.setAttributeNS(null, "cy", Float.toString((float) output[1]));
        ellipse.setAttributeNS(null, "rx", Float.toString((float) output[2]));
        ellipse.setAttributeNS(null, "ry", Float.toString((float) output[3]));
        
        // A Color stroke becomes a hex colour property and a null stroke becomes none; any other
        // Paint type leaves the stroke property untouched. The fill follows the same rule, so the
        // default null fill gives fill none.
        SVGStylable stylable = (SVGStylable) ellipse;
        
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
        
        return ellipse;
    }
}
