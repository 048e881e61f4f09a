package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.GeomUtilities;

import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGTransform;
import org.w3c.dom.svg.SVGTransformList;
import org.w3c.dom.svg.SVGTransformable;

/**
 * Scale Tool
 * <p>
 * Mouse Event:
 *  <li> mouseMoved - determine scale direction from the border handle under
 *                    the mouse and set the matching resize cursor
 *  <li> mousePressed - record the start (x,y), and store the selected list element
 *  <li> mouseDragged - create new scaled outline
 *  <li> mouseReleased - create new transform matrix set for selected list element
 * 
 */
public class ScaleTool extends AbstractTool {   
    
    /** VectorCanvas */
    private VectorCanvas canvas;
    /** default scale stroke: the new modified scaled region */
    private Stroke stroke = new BasicStroke(); 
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
    /** new scaled outline list (Shape) */
    private List newOutlineList = new ArrayList();
    /** old bounds of outline list */
    private Rectangle2D bounds;
    
    /** scale direction */
    private int direction = -1;
        
    /**
     * Default Constructor
     */
    public ScaleTool() {
    }

    /**
     * Paint the overlay. The original matrix selection is inherited from 
     * the CanvasSelection class
     */
    public void paint(Graphics2D g) {
        // Paint and stroke are saved here and put back at the end, so later drawing on the same
        // Graphics2D does not pick up the overlay settings.
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();
        
        g.setPaint(canvas.getCanvasSelection().getStrokePaint());
        
        // A direction other than -1 means a handle drag is in progress, so only the scaled preview
        // outlines are drawn. Otherwise the border and its handles are shown.
        if (direction != -1) {
            // scaling
            g.setStroke(stroke);
                        
            // draw the new selected outline
            for (int i=0; i<newOutlineList.size(); i++) {
                Shape outline = (Shape) newOutlineList.get(i);
                g.draw(outline);
            }
        } else {
            // initial state
            g.setStroke(canvas.getCanvasSelection().getStroke());
            // The border map is keyed by the strings "0" to "9". "0" is the whole selection
            // rectangle, and "1" to "9" are handles in a three by three grid (1 top-left, 5
            // center, 9 bottom-right), matching the cursors set in mouseMoved. Every key read here
            // must be present, or the draw call receives null.
            Map border = canvas.getCanvasSelection().getBorder();
            // draw the selected border
            Rectangle2D rectangle = (Rectangle2D) border.get(Integer.toString(0));            
            
            g.draw(rectangle);
            // draw all square except the center node
            for (int i=1; i<=9; i++) {
                // The center handle is skipped because no scale direction is defined for it.
                if (i != 5) {
                    rectangle = (Rectangle2D) border.get(Integer.toString(i));
                    g.fill(rectangle);
                }
            }
        }
        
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
        
        // Resetting to -1 makes paint show the handles instead of a leftover preview.
        direction = -1;
        canvas.repaint();
        
        fireMessageReceived(0, "Drag to scale selection using Transform Matrix");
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
     * Determine scale direction
     * @param x x-position
     * @param y y-position
     * @return scale direction
     */
    protected int determineDirection(int x, int y) {
        Rectangle2D rectangle = null;
        int direction = -1;
        Map border = canvas.getCanvasSelection().getBorder();
        // Handles are tested in key order and the first one containing the point wins, since i is
        // always above 0 at the break. -1 means no handle is under the point. mouseMoved repeats
        // this loop, and the two must keep the same numbering.
        for (int i=1; i<=9; i++) {
            // skip center
            if (i == 5) continue;
            
            rectangle = (Rectangle2D) border.get(Integer.toString(i));
            if (rectangle.contains(x, y)) {
                direction = i;
                if (i > 0) break;
            }
        }
        
        return direction;
    }
        
    /**
     * Create Transform Matrix
     */
    protected AffineTransform createTransform() {
        // original selection bound
        Rectangle2D rect = canvas.getCanvasSelection().getSelectionBounds2D();
        double x = rect.getX();
        double y = rect.getY();
        double width = rect.getWidth();
        double height = rect.getHeight();
                
        double tx = 0; // translate X
        double ty = 0; // translate Y
        double sx = 1.0; // scale X
        double sy = 1.0; // scale Y

        // Each branch keeps the edge or corner opposite the dragged handle fixed. A left or top
        // handle dragged by d moves the origin by d and shrinks the size by d. With width 100 and
        // a drag of +20 on handle 4, tx = 20 and sx = 0.8, so the left edge moves to x + 20 and
        // the right edge stays at x + 100. Right and bottom handles keep the origin and grow the
        // size by d. Dragging past the opposite edge makes the factor negative and mirrors the
        // shape. A zero width or height leaves that factor at 1.
        if (direction == 1) {
            tx = newX - startX;
            ty = newY - startY;
            sx = (width - (newX - startX)) / width;
            sy = (height - (newY - startY)) / height;
        } else if (direction == 2) {
            ty = newY - startY;
            sy = (height - (newY - startY)) / height;
        } else if (direction == 3) {
            ty = newY - startY;
            sx = (width + (newX - startX)) / width;
            sy = (height - (newY - startY)) / height;            
        } else if (direction == 4) {
            tx = newX - startX;
            sx = (width - (newX - startX)) / width;
        } else if (direction == 6) {
            sx = (width + (newX - startX)) / width;
        } else if (direction == 7) {
            tx = newX - startX;
            sx = (width - (newX - startX)) / width;
            sy = (height + (newY - startY)) / height;
        } else if (direction == 8) {
            sy = (height + (newY - startY)) / height;
        } else {
            sx = (width + (newX - startX)) / width;
            sy = (height + (newY - startY)) / height;
        }
        
        if (width == 0) sx = 1.0;
        if (height == 0) sy = 1.0;
        
        AffineTransform matrix = new AffineTransform();
        
        // AffineTransform adds each call on the right, so points are scaled about (x, y) first and
        // then shifted by (tx, ty).
        matrix.translate(tx, ty);
        matrix.translate(x, y);
        matrix.scale(sx, sy);
        matrix.translate(-x, -y);

        return matrix;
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
                    // t3 maps the element's own coordinates to the view, where t2 was measured
                    // from the mouse. The matrix appended below is t3 inverse times t2 times t3,
                    // so the element ends up where t2 moves its old on-screen shape.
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
    protected void updateOutline() {
        // clear the list
        newOutlineList.clear();

        // The preview uses the same createTransform as updateDOM, so the outline shown while
        // dragging matches the final result.
        AffineTransform t2 = createTransform();

        // draw the new selected shape
        for (int i=0; i<outlineList.size(); i++) {
            Shape outline = (Shape) outlineList.get(i);            
            outline = t2.createTransformedShape(outline);
            newOutlineList.add(outline);
        }
    }
    
    /**
     * MouseDragged
     * @param e MouseEvent
     */
    public void mouseDragged(MouseEvent e) {
        newX = e.getX();
        newY = e.getY();
        
        // Coordinates are stored even without a direction, but the preview only changes during a
        // handle drag.
        if (direction == -1) return;
        
        if (!selectionList.isEmpty()) {
            updateOutline();
            Rectangle2D newBounds = GeomUtilities.getBounds2D(newOutlineList);
            // The repaint area covers both the previous and the new outline bounds, so the old
            // preview is erased. The one-pixel margin on each side leaves room for the outline
            // stroke. bounds then holds the new bounds for the next drag event.
            Rectangle2D.union(bounds, newBounds, bounds);
            Rectangle union = bounds.getBounds();
            
            // force repaint
            canvas.repaint(union.x - 1, union.y - 1, union.width + 2, union.height + 2);       
            bounds = newBounds;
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
        canvas.getCanvasSelection().getBorder();
        // A press outside every handle leaves direction at -1, so the following drag and release
        // do nothing.
        direction = determineDirection(startX, startY);
        if (direction == -1) return;

        
        // get the original canvas transform
        AffineTransform tc = (AffineTransform) canvas.getTransform().clone();
        
        // current canvas model
        CanvasModel model = canvas.getModel();
        
        // get the selection list
        selectionList = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        
        // add the current getGlobalTransform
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
        
        // Starting area for the repaint union in mouseDragged.
        this.bounds = GeomUtilities.getBounds2D(outlineList);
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

        if (direction != -1) {
            Cursor oldCursor = canvas.getCursor();
            // set to WAIT_CURSOR

            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            
            // start recording changes
            DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
            
            // Changes between start and end are recorded together under this name. end sits in
            // finally, so recording is closed even if updateDOM or refresh throws.
            undoManager.start("Transform scale selections");
            
            try {            
                // updateDOM runs before refresh and updateBorder, so createTransform still reads
                // the selection bounds the preview was built from.
                updateDOM();
                // refresh canvasModel
                canvas.refresh();
            } finally {
                undoManager.end();
                // update canvasSelection 
                canvas.getCanvasSelection().updateBorder();

                // Clearing direction returns paint to drawing handles around the updated border.
                direction = -1;
                selectionList.clear();
                canvas.setCursor(oldCursor);
                
                canvas.repaint();
            }
        }
    }

    /**
     * Mouse Moved
     * @param e MouseEvent
     */
    public void mouseMoved(MouseEvent e) {
        int x = e.getX();
        int y = e.getY();
        Rectangle2D rectangle = null;
        int direction = -1;
        Map border = canvas.getCanvasSelection().getBorder();
        for (int i=1; i<=9; i++) {
            // skip center
            if (i == 5) continue;
            
            rectangle = (Rectangle2D) border.get(Integer.toString(i));
            if (rectangle.contains(x, y)) {
                direction = i;
                if (i > 0) break;
            }
        }
        
        // set cursor to the selected state
        if (direction == -1) {
            canvas.setCursor(Cursor.getDefaultCursor());
        } else if (direction == 1) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR));
        } else if (direction == 2) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR));
        } else if (direction == 3) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR));        
        } else if (direction == 4) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
        } else if (direction == 6) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));  
        } else if (direction == 7) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR));
        } else if (direction == 8) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR));
        } else if (direction == 9) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR));
        }
    }
}
