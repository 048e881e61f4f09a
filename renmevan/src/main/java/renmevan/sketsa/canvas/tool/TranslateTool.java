/*
 * Moves the selected graphic elements when the user drags from inside the selection's outer
 * border. mousePressed records a screen-space outline for each selected element that has a
 * graphics node. mouseDragged shifts copies of those outlines by the drag offset and repaints only
 * the union of the old and new areas. mouseReleased writes the offset into each element's
 * transform list as one undo step. The translating flag, the press and last coordinates and the
 * three lists are shared by these handlers. A press inside the border must come first; without it,
 * a drag or release leaves the document unchanged.
 */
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
 * TranslateTool class. used to translating objects.
 *
 */
public class TranslateTool extends AbstractTool {
    /** The vector canvas */
    private VectorCanvas canvas;
    /** The translating stroke */
    private Stroke stroke = new BasicStroke();
    /** Mouse pressed X coordinate */
    private int startX;
    /** Mouse pressed Y coordinate */
    private int startY;
    /** Last Mouse X coordinate */
    private int newX;
    /** Last Mouse Y coordinate */
    private int newY;
    /** <code>List</code> of selected graphics elements being translated */
    private List selectionList = new ArrayList();
    /** original outline list */
    private List outlineList = new ArrayList();
    /** new outline list */
    private List newOutlineList = new ArrayList();
    /** The bounds */
    private Rectangle2D bounds;
    /** Translating in progress flag */
    private boolean translating = false;

    /** Creates a new instance of TranslateTool */
    public TranslateTool() {
    }

    /**
     * Saves the Graphics2D paint and stroke and restores them at the end, so later canvas painting
     * is unaffected.
     */
    public void paint(Graphics2D g) {
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();

        g.setPaint(canvas.getCanvasSelection().getStrokePaint());

        if (translating) {
            // draw translated selection outlines
            g.setStroke(stroke);
            for (int i=0; i<newOutlineList.size(); i++) {
                g.draw((Shape) newOutlineList.get(i));
            }
        } else {
            // draw canvas selection outer border only
            g.setStroke(canvas.getCanvasSelection().getStroke());
            // The border map entry keyed "0" is treated as the outer border here, in mousePressed
            // and in mouseMoved.
            g.draw((Rectangle2D) canvas.getCanvasSelection().getBorder().get(Integer.toString(0)));
        }


        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
    }

    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }

    public void startTool() {
        // Sets the default cursor only when a different cursor is showing.
        if (canvas.getCursor().getType() != Cursor.DEFAULT_CURSOR) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }

        // Resetting translating makes paint draw the selection border rather than stale outlines.
        canvas.getCanvasSelection().setEnabledVisible(false, false);
        translating = false;
        canvas.repaint();
    }

    public void endTool() {
        canvas.getCanvasSelection().setEnabledVisible(true, true);
        // Drops references to the last translated elements.
        selectionList.clear();
    }
    /**
     * Updates the set selection list DOM by adding additional attributes 
     * to each SVG element such as transform attributes. 
     *
     */
    private void updateDOM() {
        // Writes nothing when no elements were collected by mousePressed.
        if (selectionList.isEmpty()) {
            return;
        }

        // Holds the press point and the last point as two (x, y) pairs, so both are mapped in one
        // call.
        double[] src = new double[4];
        double[] dest = new double[4];
        src[0] = startX;
        src[1] = startY;
        src[2] = newX;
        src[3] = newY;

        AffineTransform at = (AffineTransform) canvas.getTransform().clone(); 
        double[] data = new double[6];
        CanvasModel model = canvas.getModel();

        for (int i=0; i<selectionList.size(); i++) {
            SVGElement elt = (SVGElement) selectionList.get(i);
            // check the element support required interface
            if (elt instanceof SVGTransformable) {
                // get graphics node
                GraphicsNode node = model.getGraphicsNode(elt);
                if (node != null) {
                    // The inverse of the node's global transform concatenated with the canvas
                    // transform maps both screen points, and their difference becomes the
                    // translation. At a 2x zoom with an identity global transform, a drag from
                    // (10,10) to (30,50) maps to (5,5) and (15,25), which gives a translate of
                    // (10,20).
                    AffineTransform ctm = (AffineTransform) node.getGlobalTransform().clone();
                    ctm.concatenate(at);
                    try { ctm = ctm.createInverse(); } catch (NoninvertibleTransformException e) { /*should not be here */ }
                    ctm.transform(src, 0, dest, 0, 2);

                    
                    // create mapping transform
                    AffineTransform mapping = AffineTransform.getTranslateInstance(
                            (dest[2] - dest[0]), (dest[3] - dest[1])
                    );

                    // now we will put mapping to svgTransform

                    mapping.getMatrix(data);

                    // Copies the six affine coefficients in getMatrix order (m00, m10, m01, m11,
                    // m02, m12), which matches SVG's a to f.
                    SVGMatrix matrix = model.getSVGSVGElement().createSVGMatrix();
                    matrix.setA((float) data[0]);
                    matrix.setB((float) data[1]);
                    matrix.setC((float) data[2]);
                    matrix.setD((float) data[3]);
                    matrix.setE((float) data[4]);
                    matrix.setF((float) data[5]);

                    SVGTransform svgTransform = model.getSVGSVGElement().createSVGTransformFromMatrix(matrix);

                    // set the new set transform list attribute
                    SVGTransformList tList =((SVGTransformable) elt).getTransform().getBaseVal();
                    // Appends the translate after the existing transforms, and consolidate folds
                    // the whole list into a single matrix transform, so earlier transforms are
                    // kept.
                    tList.appendItem(svgTransform);
                    tList.consolidate();
                }
            }
        }
    }

    /**
     * Update the outline according to start and last coordinates
     */
    private void updateOutline() {
        AffineTransform at;

            // Shifts by the screen offset; pressing at (100,100) and dragging to (130,90) moves
            // each outline by (30,-10).
            at = AffineTransform.getTranslateInstance(newX - startX, newY - startY);
            // The shifted list is rebuilt from the originals on each call, so offsets never pile
            // up across drag events.
            newOutlineList.clear();
            for (int i=0; i<outlineList.size(); i++) {
                Shape in = (Shape) outlineList.get(i);
                Shape out = at.createTransformedShape(in);
                newOutlineList.add(out);
            }
    }

    public void mouseDragged(MouseEvent me) {

        newX = me.getX();
        newY = me.getY();

        // The pointer is tracked even when not translating, but nothing is drawn.
        if (!translating) {
            return;
        }

        if (!selectionList.isEmpty()) {
            updateOutline();
            Rectangle2D dirty = GeomUtilities.getBounds2D(newOutlineList);
            // The repaint covers the old and new outline bounds, so the previous outline is
            // erased. The 1-pixel margin allows for the stroke, and bounds is then set to the new
            // area for the next drag.
            Rectangle2D.union(bounds, dirty, bounds);
            Rectangle rect = bounds.getBounds();
            canvas.repaint(rect.x-1, rect.y-1, rect.width+2, rect.height+2);
            bounds = dirty;
        }
    }

    public void mousePressed(MouseEvent me) {
        startX = me.getX();
        startY = me.getY();
        newX = me.getX();
        newY = me.getY();

        // Only a press inside the outer border starts a translation; any other press leaves
        // translating false.
        translating = false;
        Rectangle2D rect = (Rectangle2D) canvas.getCanvasSelection().getBorder().get(Integer.toString(0));
        boolean contains = rect.contains(startX, startY);

        if (!contains) {
            return;
        }
        outlineList.clear();
        newOutlineList.clear();

        AffineTransform ctm = (AffineTransform) canvas.getTransform().clone(); 
        CanvasModel model = canvas.getModel();
        // create outline for all the selected objects
        selectionList = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        for (int i=0; i < selectionList.size(); i++) {
            Shape shape, outline;
            SVGElement elt = (SVGElement) selectionList.get(i);

            // find the node
            GraphicsNode node = model.getGraphicsNode(elt);

            if (node != null) {
                outline = node.getOutline();
                // The canvas transform is applied after the node's global transform, which maps
                // the outline into screen coordinates.
                AffineTransform globalCTM = (AffineTransform) ctm.clone();
                globalCTM.concatenate(node.getGlobalTransform());

                shape =  globalCTM.createTransformedShape(outline);
                outlineList.add(shape);
            }
        }


        // Gives the first drag an old area to repaint.
        bounds = GeomUtilities.getBounds2D(outlineList);   
        translating = true;
        canvas.repaint();
    }


    public void mouseReleased(MouseEvent me) {
        newX = me.getX();
        newY = me.getY();

        outlineList.clear();
        newOutlineList.clear();

        if (translating) {
            // Keeps the current cursor so it can be restored, and shows a wait cursor during the
            // DOM update.
            Cursor cursor = canvas.getCursor();
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
            // All elements move within one undo step. The finally block still closes the step,
            // refreshes the border, resets state and restores the cursor if the update throws.
            undoManager.start("Transform translate selections");
            try {
                // update the drawing based on the new transform
                updateDOM();
                canvas.refresh();
            } finally {
                undoManager.end();
                // Recomputes the border so it follows the moved elements.
                canvas.getCanvasSelection().updateBorder();
                translating = false;
                selectionList.clear();
                canvas.setCursor(cursor);
                canvas.repaint();
            }
        }
    }

    public void mouseMoved(MouseEvent me) {
        int x = me.getX();
        int y = me.getY();
        Cursor cursor;

        // Shows a move cursor only over the outer border area, where a press would start a
        // translation.
        Rectangle2D rect = (Rectangle2D) canvas.getCanvasSelection().getBorder().get(Integer.toString(0));
        boolean hit = rect.contains(x, y);
        if (hit) {
            cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        } else {
            cursor = Cursor.getDefaultCursor();
        }
        canvas.setCursor(cursor);
    }
}
