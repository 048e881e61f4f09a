/*
 * Draws a chain of smooth cubic curves with press-and-drag gestures and stores them as one SVG
 * path element in the canvas model. The first press drops an anchor. It also creates the path
 * element with a move-to segment and adds it to the model inside an undo step. Each later press
 * ends the pending curve at that point and starts a new curve from it. Dragging moves the new
 * curve's first control point with the mouse and mirrors the finished curve's second control point
 * through the shared anchor, so the joint stays smooth. On release the finished curve is converted
 * from screen to document coordinates and appended to the path, and releasing inside the start
 * mark closes it.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.CubicCurve2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegClosePath;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGStylable;

public class PenTool extends AbstractTool {

    protected VectorCanvas canvas;

    protected Paint strokePaint;
    protected Paint fillPaint;
    // stroke
    protected Stroke stroke;
    // stroke value
    protected float strokeWidth;

    /**
     * Screen position of the last press or drag, in mouse-event pixels.
     */
    private int x;
    private int y;

    /**
     * Filled square around the first anchor. A null value means no path has been started, and a
     * release inside the square closes the path.
     */
    private Rectangle2D initMark;
    private int markSize; // size to draw initMark
    private Stroke dashed;

    /**
     * lastCubic is the completed curve whose second control is still being adjusted, and it is the
     * curve paint shows; cubic is the next curve, which starts at lastCubic's end point and waits
     * for its end point from the next press.
     */
    private CubicCurve2D lastCubic;
    private CubicCurve2D cubic;

    
    // the bound of the last cubic
    private Rectangle2D bounds = new Rectangle2D.Double();

    // this flag is use to prevent adding uncommited path segment
    private boolean appendFlag;

    // the current path element
    private SVGElement element;    


    public PenTool() {
        // set default value
        strokeWidth = 1.0f;
        stroke = new BasicStroke(strokeWidth);
        strokePaint = Color.BLACK;
        fillPaint = null;
        markSize = 3;
        reset();
        // create dash stroke
        float[] dash = { 4.0f };
        // A single dash length of 4 gives alternating 4-pixel dashes and gaps, used only for the
        // handle lines in paint.
        dashed = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                                 BasicStroke.JOIN_MITER, 10.0f, dash, 0.0f);
    }

    public void paint(Graphics2D g2d) {
        Paint paint = g2d.getPaint();
        Stroke s = g2d.getStroke();

        // Overlays use the tool's own stroke settings; the graphics paint and stroke saved above
        // are restored at the end so later canvas painting is unaffected.
        g2d.setPaint(strokePaint);
        g2d.setStroke(stroke);

        // paint the mark
        if (initMark != null) {
            g2d.fill(initMark);
        }

        g2d.draw(lastCubic);


        Rectangle2D rect = new Rectangle2D.Float();

        double x1 = lastCubic.getX1();
        double y1 = lastCubic.getY1();
        double x2 = lastCubic.getX2();
        double y2 = lastCubic.getY2();
        double ctrlx1 = lastCubic.getCtrlX1();
        double ctrly1 = lastCubic.getCtrlY1();
        double ctrlx2 = lastCubic.getCtrlX2();
        double ctrly2 = lastCubic.getCtrlY2();

        // Each control point is mirrored through its own curve end to give the opposite tip of the
        // handle; for example, control (14, 10) about end (10, 10) gives (6, 10).
        double rx1 = reflect(ctrlx1, x1);
        double ry1 = reflect(ctrly1, y1);
        double rx2 = reflect(ctrlx2, x2);
        double ry2 = reflect(ctrly2, y2);
        // ctrlx1,ctrly1

        rect.setFrameFromCenter(ctrlx1, ctrly1, ctrlx1 - markSize,
                ctrly1 - markSize);
        // With the second corner offset by markSize on each axis, the square is 2 * markSize wide,
        // 6 pixels at the default of 3, and centered on the point.
        g2d.draw(rect);
        
        rect.setFrameFromCenter(rx1, ry1, rx1 - markSize,
                ry1 - markSize);
        g2d.draw(rect);

        // ctrlx2, ctrly2
        rect.setFrameFromCenter(ctrlx2, ctrly2, ctrlx2 - markSize,
             ctrly2 - markSize);
        g2d.draw(rect);        

        rect.setFrameFromCenter(rx2, ry2, rx2 - markSize,
            ry2 - markSize);
        g2d.draw(rect);

        // The dashed lines join each control point to its mirror image, so each handle reads as
        // one line through its curve end.
        g2d.setStroke(dashed);        
        // draw a line connecting ctrlx1,ctrly1 to reflected point
        g2d.drawLine((int) ctrlx1, (int) ctrly1, (int) rx1, (int) ry1);
        // draw a line connecting ctrlx2,ctrly2 to reflected point
        g2d.drawLine((int) ctrlx2, (int) ctrly2, (int) rx2, (int) ry2);        

        g2d.setPaint(paint);
        g2d.setStroke(s);
    }

    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }

    public void setStrokePaint(Paint strokePaint) {
        this.strokePaint = strokePaint;
    }

    public void setFillPaint(Paint fillPaint) {
        this.fillPaint = fillPaint;
    }

    public void setStroke(Stroke stroke) {
        this.stroke = stroke;
    }

    public void endTool() {
        // Turns the selection handles and the normal cursor back on after startTool turned them
        // off.
        canvas.getCanvasSelection().setEnabledVisible(true, true);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void startTool() {
        // Clears any half-drawn path so the next press starts a new path element.
        reset();
        canvas.getCanvasSelection().setEnabledVisible(false, false);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        fireMessageReceived(0, "Draw curve");
    }

    private void reset() {
        // A null mark is what makes the next mousePressed start a new path; the fresh curves hold
        // all-zero points until that press sets them.
        initMark = null;
        lastCubic = new CubicCurve2D.Float();
        cubic =  new CubicCurve2D.Float();
        appendFlag = false;
    }

    /**
     * Returns 2 * origin - value, the point opposite value across origin; value 10 about origin 4
     * gives -2.
     */
    private double reflect(double value, double origin) {
        double delta = value - origin;
        delta = origin - delta;
        return delta;
    }

    /**
     * Union of the curve's integer bounding box and the squares around the second control point
     * and its mirror. Only these squares are added because mouseDragged changes no other point of
     * lastCubic.
     */
    private Rectangle2D calculateBounds(CubicCurve2D curve) {
        Area a = new Area();
        a.add(new Area(curve.getBounds()));

        Rectangle2D rect = new Rectangle2D.Double();
        
        double x2 = curve.getX2();
        double y2 = curve.getY2();
        double ctrlx2 = curve.getCtrlX2();
        double ctrly2 = curve.getCtrlY2();

        double rx2 = reflect(ctrlx2, x2);
        double ry2 = reflect(ctrly2, y2);

        rect.setFrameFromCenter(ctrlx2, ctrly2, ctrlx2 - markSize,
                 ctrly2 - markSize);
        a.add(new Area(rect.getBounds()));

        rect.setFrameFromCenter(rx2, ry2, rx2 - markSize,
            ry2 - markSize);
        a.add(new Area(rect.getBounds()));

        return a.getBounds2D();
    }

    public void mouseDragged(MouseEvent e) {
        x = e.getX();
        y = e.getY();

        // The new curve's first control follows the mouse; its other points stay as mousePressed
        // set them.
        cubic.setCurve(cubic.getX1(),
                cubic.getY1(),
                x, y,
                cubic.getCtrlX2(),
                cubic.getCtrlY2(),
                cubic.getX2(),
                cubic.getY2()

                );

        // cubic starts at lastCubic's end, or at the first anchor where both curves collapse to
        // one point. Mirroring the mouse through that start sets lastCubic's second control to the
        // opposite tangent; mouse (30, 20) about anchor (20, 20) gives (10, 20).
        double x1 = cubic.getX1();
        double y1 = cubic.getY1();
        double ctrlx1 = reflect(x, x1);
        double ctrly1 = reflect(y, y1);

        lastCubic.setCurve(lastCubic.getX1(),
                lastCubic.getY1(),
                lastCubic.getCtrlX1(),
                lastCubic.getCtrlY1(),
                ctrlx1, ctrly1,
                lastCubic.getX2(),
                lastCubic.getY2()
                );

        Rectangle2D b = calculateBounds(lastCubic);
        // get the union
        Rectangle2D.union(bounds, b, bounds);

        // repaint the bounds
        Rectangle r = bounds.getBounds();
        canvas.repaint(r.x - 1, r.y - 1, r.width + 2, r.height + 2);

        // Only the new region is kept, so the next drag erases what this one drew.
        bounds = b;
    }

    public void mousePressed(MouseEvent e) {
        x = e.getX();
        y = e.getY();
        // No start mark means this press begins a new path.
        if (initMark == null) {
            initMark = new Rectangle2D.Float();
            initMark.setFrameFromCenter(x, y, x - markSize, y - markSize);

            // Both curves collapse to the anchor until drags and later presses move their points.
            lastCubic.setCurve(x, y, x ,y, x, y, x, y);
            cubic.setCurve(x, y, x, y, x, y, x, y);

            // The element and its move-to are built before insertion, so adding the element is the
            // only change inside the undo step; later segments are appended to this same element.
            element = createSVGElement();
            SVGPathSeg seg = createSVGPathSegMovetoAbs(x, y);
            addSVGSeg(seg);

            DOMUndoManager um = DOMUndoManager.getUndoManager(
                    canvas.getSVGDocument());
            um.start("Draw curve");
            canvas.getModel().appendChild(element);
            um.end();

            List list = new ArrayList(1);
            list.add(element);
            canvas.getCanvasSelection().setSelectionList(list);
        } else {
            // This press ends the pending curve: its second control and its end both land on the
            // press point, and dragging then pulls the control back out as a mirrored handle.
            cubic.setCurve(cubic.getX1(),
                cubic.getY1(),
                cubic.getCtrlX1(),
                cubic.getCtrlY1(),
                x, y, x, y
                );

            // A clone is needed because cubic is reused below for the next curve; sharing one
            // object would make lastCubic change with it.
            lastCubic =  (CubicCurve2D) cubic.clone();

            // The next curve starts where the finished one ends, with all its other points at the
            // press until dragging moves them.
            cubic.setCurve(lastCubic.getX2(), lastCubic.getY2(), x, y, x, y, x, y);
            
            // From here on each release appends lastCubic; before the second press there is no
            // finished curve to append.
            appendFlag = true;
        }

        canvas.repaint();

    }

    public void mouseReleased(MouseEvent e) {

        if (appendFlag) {
            SVGPathElement pe = (SVGPathElement) element;
            addSVGSeg(createSVGPathSegCurvetoCubicAbs(lastCubic));
            // initMark and the event point are both in canvas pixels, so releasing within markSize
            // of the first anchor closes the path.
            if (initMark.contains(e.getPoint())) {
                SVGPathSegClosePath seg = pe.createSVGPathSegClosePath();
                addSVGSeg(seg);
            }
            canvas.refresh();
        }
    }

    /**
     * Stroke and fill are written as hex colors for Color paints and as none for null; any other
     * Paint type leaves that property unset.
     */
    private SVGElement createSVGElement() {
        // create the path element
        SVGElement elem = (SVGElement) canvas.getModel().getSVGDocument()
                .createElementNS("http://www.w3.org/2000/svg", "path");
        SVGStylable si = (SVGStylable) elem;

        // set stroke
        if (strokePaint != null) {
            if (strokePaint instanceof Color) {
                DOMUtilities.updateProperty(si, null, "stroke",
                    ColorConvertion.toHexString((Color) strokePaint));
            }
        } else {
            DOMUtilities.updateProperty(si, null, "stroke", "none");            
        }

        // set fill
        if (fillPaint != null) {
            if (fillPaint instanceof Color) {
                DOMUtilities.updateProperty(si, null, "fill",
                    ColorConvertion.toHexString((Color) fillPaint));
            }
        } else {
            DOMUtilities.updateProperty(si, null, "fill", "none");
        }
        return elem;
    }

    private void addSVGSeg(SVGPathSeg seg) {
        // element must already have been created as a path element by the first mousePressed.
        SVGPathElement pe = (SVGPathElement) element;
        SVGPathSegList segList = pe.getPathSegList();
        segList.appendItem(seg);
    }

    /**
     * Mouse points are in canvas pixels; applying the inverse of the canvas transform stores them
     * in document coordinates, so at a 2x zoom with no offset, press (40, 60) becomes (20, 30).
     */
    private SVGPathSeg createSVGPathSegMovetoAbs(float x, float y) {
        double[] src = new double[2];
        double[] dst = new double[2];
        src[0] = x;
        src[1] = y;

        // perform transformation
        AffineTransform at = canvas.getTransform();
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException ex) {

        }
        at.transform(src, 0, dst, 0, 1);
        SVGPathElement pe = (SVGPathElement) element;
        SVGPathSegMovetoAbs seg = pe.createSVGPathSegMovetoAbs((float) dst[0], (float) dst[1]);
        return seg;
    }

    private SVGPathSeg createSVGPathSegCurvetoCubicAbs(CubicCurve2D curve) {
        double[] src = new double[6];
        double[] dst = new double[6];

        // Points are ordered end, first control, second control to match the SVG segment's x, y,
        // x1, y1, x2, y2 parameters; the start point is left out because the previous segment
        // supplies it.
        src[0] = curve.getX2();
        src[1] = curve.getY2();
        src[2] = curve.getCtrlX1();
        src[3] = curve.getCtrlY1();
        src[4] = curve.getCtrlX2();
        src[5] = curve.getCtrlY2();

        // perform transformation
        AffineTransform at = canvas.getTransform();
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException ex) {

        }

        // All three points, six values, are converted in one call.
        at.transform(src, 0, dst, 0, 3);

        SVGPathElement pe = (SVGPathElement) element;
        SVGPathSegCurvetoCubicAbs seg = pe.createSVGPathSegCurvetoCubicAbs(
            (float) dst[0], (float) dst[1], (float) dst[2], (float) dst[3], (float) dst[4], (float) dst[5]);

        return seg;
    }
}
