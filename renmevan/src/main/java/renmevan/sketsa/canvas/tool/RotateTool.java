/*
 * Rotates the selected elements about a movable anchor by appending a matrix to each element's
 * transform list. startTool hides the selection handles and centres the anchor on the selection
 * border. A press on the anchor lets the drag move it; a press elsewhere collects the selected
 * graphics elements and their screen-space outlines, the drag previews those outlines rotated by
 * the pointer's angle around the anchor, and release writes the rotation into the DOM as one undo
 * step. paint shows either the rotated preview or the selection border, with the anchor on top.
 * The rotating flag, selectionList and the two outline lists carry state from press through drag
 * to release.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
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

public class RotateTool extends AbstractTool {
    private VectorCanvas canvas;
    /**
     * The pivot of the rotation, kept in screen coordinates like the mouse events.
     */
    private Anchor anchor;
    /**
     * Falls back to the default cursor when custom cursors are not supported or the cursor image
     * cannot be made.
     */
    private Cursor rotateCursor;
    private Stroke stroke;

    // for anchor translation
    private int newX, newY;
    
    /**
     * Replaced at each press away from the anchor by the graphics elements of the selection;
     * cleared on release and in endTool.
     */
    private List selectionList; // model selected Elements, this list contains SVGElement instances
    /**
     * Outlines captured at press, in screen coordinates through the canvas transform;
     * newOutlineList holds them rotated for the preview.
     */
    private List outlineList;
    private List newOutlineList;
    /**
     * True only between a press away from the anchor and the matching release; it decides whether
     * drag rotates or moves the anchor.
     */
    private boolean rotating;

    /** Creates a new instance RotateTool */
    public RotateTool() {
        this.stroke = new BasicStroke();
        this.selectionList = new ArrayList();
        this.outlineList = new ArrayList();
        this.newOutlineList = new ArrayList();
        this.anchor = new Anchor();
        this.rotating = false;

        Toolkit kit = Toolkit.getDefaultToolkit();
        try {
            Dimension prefSize = kit.getBestCursorSize(32, 32);
            // A best cursor size of zero means the toolkit has no custom cursors; the exception
            // thrown here is caught below, which selects the default cursor.
            if (prefSize.getWidth() == 0 || prefSize.getHeight() == 0) {
                throw new RuntimeException("doesn't support custom cursor");
            }
            Image cursorImage = kit.getImage(getClass().getResource("rotate_cursor.png"));
            // The hotspot (10,11) is the pixel of the image that tracks the pointer.
            this.rotateCursor = kit.createCustomCursor(cursorImage, new Point(10, 11), "ROTATE_CURSOR");
        } catch (Exception e) {
            this.rotateCursor = Cursor.getDefaultCursor();
        }
    }

    public void paint(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();

        // Outside a rotation it draws the selection border stored under key "0" with the
        // selection's stroke; during a rotation it draws the preview outlines with a plain stroke.
        g2d.setPaint(canvas.getCanvasSelection().getStrokePaint());

        if (rotating) {
            g2d.setStroke(stroke);
            for (int i=0; i<newOutlineList.size(); i++) {
                g2d.draw((Shape)newOutlineList.get(i));
            }
        } else {
            g2d.setStroke(this.canvas.getCanvasSelection().getStroke());
            g2d.draw((Rectangle2D)canvas.getCanvasSelection().getBorder().get(Integer.toString(0)));
        }
        
        // The anchor is always filled, so it stays visible and can be grabbed in both states.
        g2d.fill(this.anchor.getShape());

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

    public void startTool() {
        if (canvas.getCursor().getType() != Cursor.DEFAULT_CURSOR) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        canvas.getCanvasSelection().setEnabledVisible(false, false);

        // The anchor starts at the centre of the border rectangle stored under key "0", so the
        // first rotation turns the selection about its own centre.
        Rectangle2D r = (Rectangle2D)canvas.getCanvasSelection().getBorder().get(Integer.toString(0));
        this.anchor.setLocation(r.getCenterX(), r.getCenterY());
        this.rotating = false;
        this.canvas.repaint();
        
        String msg = "Drag to rotate selection using Transform Matrix";
        fireMessageReceived(0, msg);
    }

    public void endTool() {
        canvas.getCanvasSelection().setEnabledVisible(true, true);
        // remove all
        this.selectionList.clear();
    }

    /**
     * For each transformable element with a graphics node, E is the canvas transform times the
     * node's global transform, and M = E⁻¹·R·E expresses the screen rotation R in the element's
     * own coordinates. Appending M makes the new screen mapping E·M = R·E, so the element turns on
     * screen about the anchor. Elements whose E cannot be inverted are skipped.
     */
    private void updateDOM() {
        if (selectionList.isEmpty()) return;

        double[] matrix = new double[6];
        AffineTransform canvasTransform = (AffineTransform)canvas.getTransform().clone();
        AffineTransform rotate = createTransform();

        CanvasModel canvasModel = canvas.getModel();

        for (int i=0; i<selectionList.size(); i++) {
            SVGElement element = (SVGElement)selectionList.get(i);

            if (element instanceof SVGTransformable) {
                GraphicsNode node = canvasModel.getGraphicsNode(element);
                if (node != null) {

                    AffineTransform elementTransform = (AffineTransform)canvasTransform.clone();
                    elementTransform.concatenate(node.getGlobalTransform());
                    AffineTransform matrixTransform = new AffineTransform(rotate);
                    matrixTransform.concatenate(elementTransform);
                    try {
                        // we are also need to get translation
                        AffineTransform tmp = elementTransform.createInverse();
                        tmp.concatenate(matrixTransform);
                        matrixTransform = tmp;
                    } catch (NoninvertibleTransformException e) {
                        continue;
                    }

                    // getMatrix returns m00, m10, m01, m11, m02, m12, which is the same order as
                    // the SVG matrix values a to f.
                    matrixTransform.getMatrix(matrix);
                    // create SVGMatrix
                    SVGMatrix svgMatrix = canvasModel.getSVGSVGElement().createSVGMatrix();
                    svgMatrix.setA((float)matrix[0]);
                    svgMatrix.setB((float)matrix[1]);
                    svgMatrix.setC((float)matrix[2]);
                    svgMatrix.setD((float)matrix[3]);
                    svgMatrix.setE((float)matrix[4]);
                    svgMatrix.setF((float)matrix[5]);

                    // create SVGTransform instance
                    SVGTransform svgTransform = canvasModel.getSVGSVGElement().createSVGTransformFromMatrix(svgMatrix);
                    SVGTransformList transformList = ((SVGTransformable)element).getTransform().getBaseVal();
                    transformList.appendItem(svgTransform);

                    // consolidate
                    transformList.consolidate();
                }
            }
        }
    }

    /**
     * The preview is rebuilt from the press-time outlines on every drag, so rotations never build
     * up between events.
     */
    private void updateOutline() {
        newOutlineList.clear();
        AffineTransform rotate = createTransform();
        for (int i=0; i<outlineList.size(); i++) {
            Shape s = rotate.createTransformedShape((Shape)outlineList.get(i));
            newOutlineList.add(s);
        }
    }

    /**
     * Returns the direction from the first point to the second in degrees from the positive x
     * axis. The y axis points down on screen, so positive angles turn clockwise: anchor (0,0) and
     * pointer (10,10) give 45.
     */
    private double calculateAngle(double x1, double y1, double x2, double y2) {
        double vx1 = x1;
        double vy1 = y1;
        double vx2 = x2;
        double vy2 = y2;

        double t1 = vx2-vx1;
        double t2 = vy2-vy1;                
        return Math.toDegrees(Math.atan2(t2,t1));
    }

    /**
     * The angle depends only on where the pointer lies relative to the anchor, not on where the
     * press happened. A pointer straight to the right of the anchor, or exactly on it (atan2(0,0)
     * is 0), gives no rotation.
     */
    protected AffineTransform createTransform() {
        double[] coord = new double[4];
        coord[0] = anchor.getX(); // start
        coord[1] = anchor.getY(); // start
        coord[2] = newX; // will be rotated
        coord[3] = newY; // will be rotated
        
        double angle = calculateAngle(anchor.getX(), anchor.getY(),
                newX, newY);

        AffineTransform rotate = AffineTransform.getRotateInstance(Math.toRadians((float)angle),
                (float)coord[0], (float)coord[1]);

        return rotate;
    }

    /**
     * Handle mouseDragged MouseEvent
     *
     * @param event a MouseEvent
     */
    public void mouseDragged(MouseEvent event) {
        this.newX = event.getX();
        this.newY = event.getY();
        
        // While rotating, the rotate cursor is set and the preview is redrawn; otherwise the drag
        // began on the anchor and moves it to the pointer.
        if (this.rotating) {
            canvas.setCursor(rotateCursor);
            if (!selectionList.isEmpty()) {
                updateOutline();
                canvas.repaint();
            }
        } else {
            // update anchor location
            this.anchor.setLocation(this.newX, this.newY);
            canvas.repaint();
        }
    }

    /**
     * Handle mousePressed MouseEvent
     *
     * @param event a MouseEvent
     */    
    public void mousePressed(MouseEvent event) {
        this.newX = event.getX();
        this.newY = event.getY();
        // Outlines from the previous gesture are dropped, so paint never shows a stale preview.
        this.outlineList.clear();
        this.newOutlineList.clear();

        // A press on the anchor only arms an anchor move and leaves selectionList and the outlines
        // empty.
        if (this.anchor.contains(this.newX, this.newY)) {
            this.rotating = false; // pressed on the anchor, so drag moves it
            return;
        } else {
            this.rotating = true;
        }
        
        AffineTransform canvasTransform = (AffineTransform)canvas.getTransform().clone();
        CanvasModel canvasModel = canvas.getModel();

        selectionList = CanvasUtilities.getGraphicsElement(this.canvas.getCanvasSelection().getSelectionList());
        for (int i=0; i<selectionList.size(); i++) {
            GraphicsNode node = canvasModel.getGraphicsNode((SVGElement)this.selectionList.get(i));
            if (node != null) {
                Shape outline = node.getOutline();
                // Each outline is mapped by the canvas transform times the node's global
                // transform, so it is in the same screen space as the anchor and the mouse.
                AffineTransform elementTransform = (AffineTransform)canvasTransform.clone();
                elementTransform.concatenate(node.getGlobalTransform());
                Shape tmp = elementTransform.createTransformedShape(outline);
                this.outlineList.add(tmp);
            }
        }
        this.canvas.repaint();
    }

    /**
     * Handle mouseReleased MouseEvent
     *
     * @param event a MouseEvent
     */    
    public void mouseReleased(MouseEvent event) {
        this.newX = event.getX();
        this.newY = event.getY();
        this.outlineList.clear();
        this.newOutlineList.clear();

        // Only a rotation changes the DOM; releasing after moving the anchor only clears the
        // outline lists.
        if (this.rotating) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
            undoManager.start("Transform rotate selections");
            try {
                updateDOM();
                canvas.refresh();
            } finally {
                // The cleanup runs even when updateDOM throws: the border is recomputed for the
                // rotated elements, the state is cleared, and the default cursor returns.
                undoManager.end();
                canvas.getCanvasSelection().updateBorder();
                rotating = false;
                selectionList.clear();
                canvas.setCursor(Cursor.getDefaultCursor());
                canvas.repaint();
            }
        }
    }

    /**
     * A filled circle 6 pixels across that marks the pivot and is hit-tested for presses.
     */
    private class Anchor {
        private Ellipse2D shape;
        private double size;
        
        public Anchor() {
            // Its negative size makes the shape empty, so contains returns false until setLocation
            // places it.
            this.shape = new Ellipse2D.Double(-1, -1, -1, -1);
            this.size = 6.0;
        }
        
        public Shape getShape() {
            return this.shape;
        }
        
        public void setLocation(double x, double y) {
            // With a corner at half the size from the centre, the frame is a 6 by 6 circle centred
            // on (x, y).
            this.shape.setFrameFromCenter(x, y, x-size/2, y-size/2);
        }
        
        public double getX() {
            return this.shape.getCenterX();
        }

        public double getY() {
            return this.shape.getCenterY();
        }

        public boolean contains(double x, double y) {
            return this.shape.contains(x, y);
        }        
    }
}
