package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;

import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGTransform;
import org.w3c.dom.svg.SVGTransformList;
import org.w3c.dom.svg.SVGTransformable;

/**
 * Skew Tool
 * <p>
 * Mouse Event:
 *  <li> mouseMoved - determine shear type (X or Y) from the border handle under
 *                    the mouse. the top and bottom handles use x-shear; the left
 *                    and right handles use y-shear. Elsewhere the default cursor
 *                    is set
 *  <li> mousePressed - record the start (x,y), and store the selected list element
 *                      if a shear type is set
 *  <li> mouseDragged - convert x or y movement into the shear matrix value and
 *                      create new skewed outline
 *  <li> mouseReleased - create new transform matrix set for selected list element
 * 
 */
public class SkewTool extends AbstractTool {   
    
    /** VectorCanvas */
    private VectorCanvas canvas;
    /** Anchor */
    private Anchor anchor;
    /** default skew stroke: the new modified skewed region */
    private Stroke stroke = new BasicStroke();
    /** skew_x cursor */
    private Cursor skewXCursor; 
    /** skew_y cursor */
    private Cursor skewYCursor;
    
    /** start X position */
    private int startX;
    /** start Y position */
    private int startY;
    /** new X position */
    private int newX;
    /** new Y position */
    private int newY;
    /** selected list (the SVGElement) */
    private List selectionList = new ArrayList();
    /** outline list (Shape) */
    private List outlineList = new ArrayList();
    /** new skewed outline list (Shape) */
    private List newOutlineList = new ArrayList();
    
    /** True if the selected shape is skewing */
    private boolean skewing = false;
    
    /** No Skew Type */
    private static final int SKEW_TYPE_NONE = -1;
    /** X Skew Type */
    private static final int SKEW_TYPE_X = 1;
    /** Y Skew Type */
    private static final int SKEW_TYPE_Y = 2;
    /** the dragged shape skew type */
    private int skewType = SKEW_TYPE_NONE;
        
    /**
     * Default Constructor
     */
    public SkewTool() {
        this.anchor = new Anchor();
        skewing = false;
        skewType = SKEW_TYPE_NONE;

        Toolkit toolkit = Toolkit.getDefaultToolkit();        
        try {
            // getBestCursorSize reports 0 by 0 when the platform has no custom cursor support.
            // That case, or any failure loading the image, falls back to the default cursor. (11,
            // 11) is the hotspot inside the cursor image.
            Dimension d = toolkit.getBestCursorSize(32, 32);
            if ((d.getWidth() == 0) || (d.getHeight() == 0)) {
                // doesn't support custom cursor
                throw new RuntimeException("doesn't support custom cursor");
            }
            skewXCursor = toolkit.createCustomCursor(
                    toolkit.getImage(getClass().getResource("skew_x_cursor.png")),
                    new Point(11, 11), "SKEW_X_CURSOR");            
        } catch (Exception e) {
            skewXCursor = Cursor.getDefaultCursor();
        }

        // The y-shear cursor is loaded in its own try, so a failure for one image does not replace
        // the other cursor.
        try {
            Dimension d = toolkit.getBestCursorSize(32, 32);
            if ((d.getWidth() == 0) || (d.getHeight() == 0)) {
                // doesn't support custom cursor
                throw new RuntimeException("doesn't support custom cursor");
            }
            skewYCursor = toolkit.createCustomCursor(
                    toolkit.getImage(getClass().getResource("skew_y_cursor.png")),
                    new Point(11,11), "SKEW_Y_CURSOR");            
        } catch (Exception e) {
            skewYCursor = Cursor.getDefaultCursor();
        }       
    }

    /**
     * Paint the overlay. The original matrix selection is inherited from 
     * the CanvasSelection class
     */
    public void paint(Graphics2D g) {
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();
        
        g.setPaint(canvas.getCanvasSelection().getStrokePaint());
        
        // skewing is set by a press over an edge handle and cleared on release.
        if (skewing) {
            // skewing
            g.setStroke(stroke);
                        
            // draw the new selected outline
            for (int i=0; i<newOutlineList.size(); i++) {
                Shape outline = (Shape) newOutlineList.get(i);
                g.draw(outline);
            }
        } else {
            // initial state
            g.setStroke(canvas.getCanvasSelection().getStroke());
            // Only the edge-midpoint handles "2", "4", "6" and "8" are drawn, because they are the
            // only ones that start a skew. The map must hold these keys and "0".
            Map border = canvas.getCanvasSelection().getBorder();
            Rectangle2D rectangle = (Rectangle2D) border.get(Integer.toString(0));
            
            g.draw(rectangle);
            rectangle = (Rectangle2D) border.get(Integer.toString(2));
            g.fill(rectangle);            
            rectangle = (Rectangle2D) border.get(Integer.toString(4));
            g.fill(rectangle);            
            rectangle = (Rectangle2D) border.get(Integer.toString(6));
            g.fill(rectangle);            
            rectangle = (Rectangle2D) border.get(Integer.toString(8));
            g.fill(rectangle);                        
        }

        // draw the anchor
        g.fill(anchor.getShape());
        
        // restore
        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
    }
    
    /**
     * Set the VectorCanvas
     */
    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
    
    /**
     * Called when this tool is being selected
     */
    public void startTool() {
        Cursor cursor = canvas.getCursor();

        if (cursor.getType() != Cursor.DEFAULT_CURSOR) {
            // set to default cursor
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        
        // stop drawing selection
        canvas.getCanvasSelection().setEnabledVisible(false, false);

        // Clearing the flag makes paint show the handles instead of a leftover preview.
        skewing = false;        
        canvas.repaint();
        
        fireMessageReceived(0, "Drag to skew selection using Transform Matrix");
    }

    /**
     * Call when this tool is no longer used
     */
    public void endTool() {
        // allow canvas selection to draw selection again
        canvas.getCanvasSelection().setEnabledVisible(true, true);
        selectionList.clear();
    }
            
    /**
     * Update the DOM based on the defined matrix
     * assumed the matrix is already defined
     */
    private void updateDOM() {
        if (selectionList.isEmpty()) return;
        
        double[] matrix = new double[6];
        
        AffineTransform t1 = (AffineTransform) canvas.getTransform().clone();
        AffineTransform t2 = createTransform();
        
        // current canvas model
        CanvasModel model = canvas.getModel();

        for (int i=0; i<selectionList.size(); i++) {
            SVGElement element = (SVGElement) selectionList.get(i);
            if (element instanceof SVGTransformable) {
                GraphicsNode node = model.getGraphicsNode(element);
                if (node != null) {
                    // As in ScaleTool, t3 maps the element's own coordinates to the view. The
                    // matrix appended is t3 inverse times t2 times t3, so the element lands where
                    // t2 moves its old on-screen shape.
                    AffineTransform t3 = (AffineTransform) t1.clone();
                    t3.concatenate(node.getGlobalTransform());
                    AffineTransform t4 = new AffineTransform(t2);
                    t4.concatenate(t3);
                    try {
                        AffineTransform inverse = t3.createInverse();
                        inverse.concatenate(t4);
                        t4 = inverse;
                    } catch (NoninvertibleTransformException e) {
                        continue;
                    }
                    t4.getMatrix(matrix);
                    
                    SVGMatrix svgMatrix = model.getSVGSVGElement().createSVGMatrix();
                    // SVGMatrix holds floats, so each entry is narrowed from double here.
                    svgMatrix.setA((float) matrix[0]);
                    svgMatrix.setB((float) matrix[1]);
                    svgMatrix.setC((float) matrix[2]);
                    svgMatrix.setD((float) matrix[3]);
                    svgMatrix.setE((float) matrix[4]);
                    svgMatrix.setF((float) matrix[5]);
                    
                    SVGTransform tx = model.getSVGSVGElement().createSVGTransformFromMatrix(svgMatrix);
                    
                    SVGTransformList txList = ((SVGTransformable) element).getTransform().getBaseVal();
                    // The new matrix is appended to the right of the existing transform list, and
                    // consolidate folds the list into one matrix.
                    txList.appendItem(tx);
                    txList.consolidate();
                }
            }
        }
    }
    
    /**
     * Update the new Outline
     */
    private void updateOutline() {
        // clear the list
        newOutlineList.clear();

        // The preview uses the same createTransform as updateDOM, so the dragged outline matches
        // the final result.
        AffineTransform t2 = createTransform();

        // draw the new selected shape
        for (int i=0; i<outlineList.size(); i++) {
            Shape outline = (Shape) outlineList.get(i);            
            outline = t2.createTransformedShape(outline);
            newOutlineList.add(outline);
        }
    }
    
    /**
     * Creates the Affine Transform from the given values
     */
    protected AffineTransform createTransform() {
        // Both shear factors stay 0 unless a handle set skewType, which leaves the matrix as
        // identity.
        double sx = 0; // shear X
        double sy = 0; // shear Y
        
        Rectangle2D rect = canvas.getCanvasSelection().getSelectionBounds2D();

        if (skewType == SKEW_TYPE_X) {
            // One pixel of drag adds 0.01 to the factor. A 50-pixel horizontal drag gives sx =
            // 0.5, which moves each point right by half its distance below the top of the
            // selection bounds. With height 100, the bottom edge shifts by 50 pixels. Only
            // horizontal movement counts for x-shear and only vertical movement for y-shear, and
            // the top and bottom handles produce the same matrix.
            sx = 0.01 * (double) (newX - startX);
        } else if (skewType == SKEW_TYPE_Y) {
            sy = 0.01 * (double) (newY - startY);
        }
                
        AffineTransform matrix = new AffineTransform();
        
        // Shearing between the two translations keeps the top-left corner of the selection bounds
        // fixed. The top edge stays put under x-shear, and the left edge stays put under y-shear.
        matrix.translate(rect.getX(), rect.getY());
        matrix.shear(sx, sy);
        matrix.translate(-rect.getX(), -rect.getY());
        
        return matrix;
    }
    
    /**
     * MouseDragged
     * @param e MouseEvent
     */
    public void mouseDragged(MouseEvent e) {
        newX = e.getX();
        newY = e.getY();

        // While skewing, the whole canvas is repainted on every drag event. A drag that did not
        // start on a handle only moves the anchor marker to the mouse.
        if (skewing) {
            if (!selectionList.isEmpty()) {
                updateOutline();
                // force repaint
                canvas.repaint();       
            }
        } else {
            this.anchor.setLocation(newX, newY);
            canvas.repaint();
        }
    }
    
    /**
     * MouseMoved
     * @param e MouseEvent
     */
    public void mouseMoved(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        
        int direction = -1;
        Map border = canvas.getCanvasSelection().getBorder();
        Rectangle2D rectangle = null;
        // Only the edge-midpoint handles are tested. The first match wins, since i is always above
        // 0 at the break.
        for (int i=2; i<=8; i+=2) {
            rectangle = (Rectangle2D) border.get(Integer.toString(i));
            if (rectangle.contains(x, y)) {
                direction = i;
                if (i > 0) break;
            }
        }
        
        // skewType is set by hovering, and mousePressed reads it to decide whether a skew starts.
        // The mode therefore comes from the last mouse move before the press.
        if ((direction == 2) || (direction == 8)) {
            // set skew direction
            skewType = SKEW_TYPE_X;
            canvas.setCursor(skewXCursor);
        } else if ((direction == 4) || (direction == 6)) {
            // set skew direction
            skewType = SKEW_TYPE_Y;
            canvas.setCursor(skewYCursor);
        } else {
            skewType = SKEW_TYPE_NONE;
            canvas.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * MousePressed
     * @param e MouseEvent
     */
    public void mousePressed(MouseEvent e) {
        startX = e.getX();
        startY = e.getY();
        newX = e.getX();
        newY = e.getY();
        
        outlineList.clear();
        newOutlineList.clear();
        
        // A press away from the edge handles leaves skewing false, so release changes nothing in
        // the document.
        if ((skewType == SKEW_TYPE_X) || (skewType == SKEW_TYPE_Y)) {
            skewing = true;
        } else {
            skewing = false;
            return;
        }
                
        // get the original canvas transform
        AffineTransform tc = (AffineTransform) canvas.getTransform().clone();
        
        // current canvas model
        CanvasModel model = canvas.getModel();
        
        // get the selection list
        selectionList = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        
        for (int i = 0; i < selectionList.size(); i++) {
            SVGElement element = (SVGElement) selectionList.get(i);
            
            GraphicsNode node = model.getGraphicsNode(element);
            if (node != null) {
                // take the original outline
                Shape outline = node.getOutline();
                // create new transformed shape
                AffineTransform t2 = (AffineTransform) tc.clone();
                // Outlines pass through the canvas transform and the node's global transform, so
                // they lie in the same space as the mouse coordinates that createTransform uses.
                t2.concatenate(node.getGlobalTransform());
                Shape newOutline = t2.createTransformedShape(outline);

                outlineList.add(newOutline);
            }
        }
        
        canvas.repaint();
     }

    /**
     * MouseReleased
     * @param e MouseEvent
     */
    public void mouseReleased(MouseEvent e) {
        newX = e.getX();
        newY = e.getY();

        outlineList.clear();
        newOutlineList.clear();

        if (skewing) {
            Cursor oldCursor = canvas.getCursor();
            // set to WAIT_CURSOR

            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // start recording changes
            DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());  

            // Changes between start and end are recorded together under this name. end sits in
            // finally, so recording is closed even if updateDOM or refresh throws.
            undoManager.start("transform skew selections");
            
            try {            
                // updateDOM runs before refresh and updateBorder, so createTransform still reads
                // the selection bounds the preview used.
                updateDOM();
                // refresh canvasModel
                canvas.refresh();
            } finally {
                undoManager.end();
                // update canvasSelection 
                canvas.getCanvasSelection().updateBorder();

                skewing = false;
                selectionList.clear();
                canvas.setCursor(oldCursor);
                
                canvas.repaint();
            }
        }
    }

    /**
     * Gravity Anchor
     */
    private class Anchor {
        /**
         * The frame starts with negative width and height, so the ellipse is empty and fill draws
         * nothing until setLocation is called.
         */
        private Ellipse2D shape = new Ellipse2D.Double(-1, -1, -1, -1);
        private double size = 6;
        
        /** Default Constructor */
        public Anchor() {
        }
        
        /** Get the anchor shape */
        public Shape getShape() {
            return shape;
        }
        
        /** Set Location */
        public void setLocation(double x, double y) {
            // setFrameFromCenter takes the center and one corner, so a corner half the size away
            // gives a 6 by 6 circle. Center (10, 10) yields a frame from 7 to 13 on both axes.
            this.shape.setFrameFromCenter(x, y, 
                    x - (size / 2.0), y - (size / 2.0));
        }

        /** Get the current X */
        public double getX() {
            return this.shape.getCenterX();
        }
        
        /** Get the current Y */
        public double getY() {
            return this.shape.getCenterY();
        }
        
        /** 
         * Contains (x,y)
         * @param x X
         * @param y Y
         */
        public boolean contains(double x, double y) {
            return this.shape.contains(x, y);
        }
    }
}
