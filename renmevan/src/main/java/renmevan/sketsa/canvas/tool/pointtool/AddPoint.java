/*
 * Inserts a new vertex into a path, polygon or polyline when the user presses the mouse on that
 * shape's outline. mousePressed hit-tests the elements held by the point tool's model against a
 * 6-pixel stroked outline in screen space. It then passes the winning element to addToPath or
 * addToPoly inside one undo recording, and repaints the area covered by the bounds taken before
 * and after the edit. Both add methods rebuild the outline one segment at a time to find the
 * segment under the click. They map the click back to the element's user space, insert the new
 * vertex into the DOM list, rebuild the model's point list and select the new point. All other
 * mouse and key handlers are empty.
 */
package renmevan.sketsa.canvas.tool.pointtool;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.PointTool;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.GeomUtilities;

import org.apache.batik.ext.awt.geom.ExtendedGeneralPath;
import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.ShapeNode;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegArcAbs;
import org.w3c.dom.svg.SVGPathSegArcRel;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicRel;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothRel;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticRel;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticSmoothAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticSmoothRel;
import org.w3c.dom.svg.SVGPathSegLinetoAbs;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalAbs;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalRel;
import org.w3c.dom.svg.SVGPathSegLinetoRel;
import org.w3c.dom.svg.SVGPathSegLinetoVerticalAbs;
import org.w3c.dom.svg.SVGPathSegLinetoVerticalRel;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGPathSegMovetoRel;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;

/**
 * <code>AddPoint</code> is responsible for adding point to the shape primitive.
 */
public class AddPoint {

    /**
     * Source of the canvas, its transform and the point tool model; every handler reaches shared
     * state through it.
     */
    private PointTool pointTool;

    /**
     * Holds the tool reference only; no hit-testing or model work happens until a mouse press
     * arrives.
     */
    public AddPoint(PointTool pointTool) {
        this.pointTool = pointTool;
    }

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Works in two phases: find which model element's outline contains the click, then find and
     * split the segment under it. When nothing is hit, it returns before any undo recording
     * starts, so empty clicks leave no undo entry.
     */
    public void mousePressed(MouseEvent e) {
        // first we need to determine if the click is on any segment
        // path or polygon or polyline
        int hitX = e.getX();
        int hitY = e.getY();
        SVGElement hitElement = null;
        // just to make life a litle easier
        VectorCanvas vc = this.pointTool.getCanvas();
        CanvasModel cm = vc.getModel();
        AffineTransform viewTr = vc.getTransform();
        // a fixed stroke width
        int strokeWidth = 6;
        Stroke stroke = new BasicStroke(strokeWidth);
        // the stuff are uses are in screen coord, not the user coord
        // also we don't care about the actual stroke width
        PointToolModel ptm = this.pointTool.getModel();
        // Elements are tested in model order and the loop stops at the first hit. When outlines
        // overlap, the element with the lower model index gets the point.
        for (int i = 0; i < ptm.size(); i++) {
            SVGElement el = ptm.get(i);
            // retrieve the GraphicsNode instead of using the Attributes stroke-width
            GraphicsNode gn = cm.getGraphicsNode(el);
            if (gn instanceof ShapeNode) {
                ShapeNode sn = (ShapeNode)gn;
                // concatenate mutates its receiver, so the canvas transform is cloned first;
                // without the clone, every element tested would compound into the view transform.
                AffineTransform tr = (AffineTransform)viewTr.clone();
                tr.concatenate(sn.getGlobalTransform());
                Shape s = sn.getShape();
                // The shape is transformed to screen space before stroking, so the 6-pixel band
                // stays 6 screen pixels. At zoom 2, for example, it covers 3 user units rather
                // than 6.
                s = stroke.createStrokedShape(tr.createTransformedShape(s));
                if (s.contains(hitX, hitY)) {
                    hitElement = el;
                    // we found the hit SVGElement, break
                    break;
                }
            }
        }
        if (hitElement == null) {
            // no hit element found
            return;
        }
        // we got the element, now we need to find the segment
        // and calculate place where to insert the point
        List<Shape> bounds = new ArrayList<Shape>(2);
        // we just want a rough estimate change bounds
        GraphicsNode gn = this.pointTool.getCanvas().getModel().getGraphicsNode(hitElement);
        // These bounds are taken before the edit, in global coordinates, so the refresh area still
        // covers the old outline if the shape changes size.
        if (gn != null) {
            Shape titBounds = gn.getGlobalTransform().createTransformedShape(gn.getBounds());
            bounds.add(titBounds);
        }
        // starts undo recording
        DOMUndoManager du = DOMUndoManager.getUndoManager(this.pointTool.getCanvas().getSVGDocument());
        // start and end bracket every DOM change made below as one undoable step named "Add
        // Point"; the finally block closes the recording even if an insertion throws.
        du.start("Add Point");
        try {
            // A hit element that is neither a path nor a polygon or polyline passes through start
            // and end with no DOM change.
            if (hitElement instanceof SVGPathElement) {
                this.addToPath(hitX, hitY, (SVGPathElement)hitElement, stroke);
            } else if ((hitElement instanceof SVGPolygonElement) ||
                        (hitElement instanceof SVGPolylineElement)) {
                this.addToPoly(hitX, hitY, hitElement, stroke);
            }
        } finally {
            du.end();
        }
        // The selected element's bounds are read again after the edit and added to the list, so
        // the repaint covers both the shape before and after the new vertex.
        gn = this.pointTool.getCanvas().getModel().getGraphicsNode(ptm.getSelectedElement());
        if (gn != null) {
            Shape tmpBounds = gn.getGlobalTransform().createTransformedShape(gn.getBounds());
            bounds.add(tmpBounds);
        }
        // Both bounds shapes are handed to GeomUtilities, and the resulting rectangle becomes the
        // region passed to refresh.
        Rectangle2D rect = GeomUtilities.getBounds2D(bounds);
        this.pointTool.getCanvas().refresh(rect);
    }

    /**
     * Walks the path's segment list while keeping three pieces of absolute state: lastPoint is the
     * current point, cp is the last control point (for S and T reflection) and lastMove is the
     * start of the current subpath. Each iteration draws only segment i, from lastPoint, into the
     * reset path. That path is stroked in screen space and tested against the click; the first
     * segment that contains it is split by inserting a cubic segment ending at the click just
     * before it.
     */
    private void addToPath(int hitX, int hitY, SVGPathElement hitElement, Stroke stroke) {
        // just to make life a litle easier
        VectorCanvas vc = this.pointTool.getCanvas();
        CanvasModel cm = vc.getModel();
        AffineTransform viewTr = vc.getTransform();
        ExtendedGeneralPath path = new ExtendedGeneralPath();
        int segIndex = -1;

        AffineTransform tr = null;
        ShapeNode n = (ShapeNode)cm.getGraphicsNode(hitElement);
        // Cloned for the same reason as in mousePressed: concatenate must not alter the canvas
        // transform.
        tr = (AffineTransform)viewTr.clone();
        tr.concatenate(n.getGlobalTransform());

        // retrieve the SVGPathList
        SVGPathSegList segList = hitElement.getPathSegList();

        // The current point and control point both start at the origin, matching an SVG path whose
        // state has not yet been set by a moveto.
        float[] lastPoint = new float[2];
        float[] cp = new float[2];
        float[] lastMove = new float[2];
        lastPoint[0] = 0;
        lastPoint[1] = 0;
        cp[0] = 0;
        cp[1] = 0;

        // Every branch converts relative coordinates to absolute ones using lastPoint before
        // updating it, so later segments always read an absolute current point.
        for (int i=0; i<segList.getNumberOfItems(); i++) {
            // reset the path
            path.reset();
            SVGPathSeg seg = segList.getItem(i);
            short type = seg.getPathSegType();
            // Close path draws the implicit line from the current point back to the subpath start,
            // and that start becomes the new current point, as SVG defines.
            if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.lineTo(lastMove[0], lastMove[1]);
                lastPoint[0] = lastMove[0];
                lastPoint[1] = lastMove[1];
            } else if (type == SVGPathSeg.PATHSEG_MOVETO_ABS) {
                SVGPathSegMovetoAbs pt = (SVGPathSegMovetoAbs)segList.getItem(i);
                // update the last point
                lastPoint[0] = pt.getX();
                lastPoint[1] = pt.getY();
                // save last move
                lastMove[0] = lastPoint[0];
                lastMove[1] = lastPoint[1];
            } else if (type == SVGPathSeg.PATHSEG_MOVETO_REL) {
                // The offset is added to the current point, so with lastPoint (10,20) a relative
                // move of (5,5) gives (15,25), which also becomes the subpath start.
                SVGPathSegMovetoRel pt = (SVGPathSegMovetoRel)segList.getItem(i);
                // update the last point
                lastPoint[0] = pt.getX() + lastPoint[0];
                lastPoint[1] = pt.getY() + lastPoint[1];
                // save last move
                lastMove[0] = lastPoint[0];
                lastMove[1] = lastPoint[1];
            } else if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
                SVGPathSegArcAbs pt = (SVGPathSegArcAbs)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.arcTo(pt.getR1(), pt.getR2(), pt.getAngle(), pt.getLargeArcFlag(),
                        pt.getSweepFlag(), pt.getX(), pt.getY());
                lastPoint[0] = pt.getX();
                lastPoint[1] = pt.getY();
            } else if (type == SVGPathSeg.PATHSEG_ARC_REL) {
                SVGPathSegArcRel pt = (SVGPathSegArcRel)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.arcTo(pt.getR1(), pt.getR2(), pt.getAngle(), pt.getLargeArcFlag(),
                        pt.getSweepFlag(), pt.getX() + lastPoint[0], pt.getY() + lastPoint[1]);
                lastPoint[0] = pt.getX() + lastPoint[0];
                lastPoint[1] = pt.getY() + lastPoint[1];
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
                SVGPathSegCurvetoCubicAbs pt = (SVGPathSegCurvetoCubicAbs)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                // set new control point
                path.curveTo(pt.getX1(), pt.getY1(), pt.getX2(), pt.getY2(), pt.getX(), pt.getY());
                // set control point to last control point
                cp[0] = pt.getX2();
                cp[1] = pt.getY2();
                // set lastpoint to end point
                lastPoint[0] = pt.getX();
                lastPoint[1] = pt.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
                // cp is computed before lastPoint is overwritten because both the control offset
                // and the end offset are relative to the old current point.
                SVGPathSegCurvetoCubicRel pt = (SVGPathSegCurvetoCubicRel)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                // set new control point
                path.curveTo( pt.getX1() + lastPoint[0], pt.getY1() + lastPoint[1],
                        pt.getX2() + lastPoint[0], pt.getY2() + lastPoint[1],
                        pt.getX() + lastPoint[0], pt.getY() + lastPoint[1]);

                // set control point to last control point
                cp[0] = pt.getX2() + lastPoint[0];
                cp[1] = pt.getY2() + lastPoint[1];
                // set lastPoint to end point
                lastPoint[0] = pt.getX() + lastPoint[0];
                lastPoint[1] = pt.getY() + lastPoint[1];
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS) {
                // Reflects the previous second control point through the current point only when
                // the previous segment was a cubic. For example, lastPoint (10,10) and cp (6,8)
                // give (14,12). After any other segment type, the first control point equals the
                // current point.
                int prevType = segList.getItem( i - 1 ).getPathSegType();
                switch(prevType) {
                    case SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS:
                    case SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL:
                    case SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS:
                    case SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL:
                        // set control point to opposite of previous control point
                        cp[0] = (2 * lastPoint[0] - cp[0]);
                        cp[1] = (2 * lastPoint[1] - cp[1]);
                        break;
                    default:
                        // set control point the same as the current point
                        cp[0] = lastPoint[0];
                        cp[1] = lastPoint[1];
                }
                SVGPathSegCurvetoCubicSmoothAbs pt = (SVGPathSegCurvetoCubicSmoothAbs)segList.getItem(i);
                // as internal lastPoint is always absolute, so there is no need to add!
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.curveTo(cp[0], cp[1], pt.getX2(), pt.getY2(), pt.getX(), pt.getY());

                // set control point to last control point
                cp[0] = pt.getX2();
                cp[1] = pt.getY2();
                // set lastPoint to end point
                lastPoint[0] = pt.getX();
                lastPoint[1] = pt.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
                // Same reflection rule as the absolute smooth cubic; only the second control point
                // and the end point are relative.
                int prevType = segList.getItem( i - 1 ).getPathSegType();
                switch(prevType) {
                    case SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS:
                    case SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL:
                    case SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS:
                    case SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL:
                        // set control point to opposite of previous control point
                        cp[0] = (2 * lastPoint[0] - cp[0]);
                        cp[1] = (2 * lastPoint[1] - cp[1]);
                        break;
                    default:
                        // set control point the same as the current point
                        cp[0] = lastPoint[0];
                        cp[1] = lastPoint[1];
                }
                // using cp is correct here...
                SVGPathSegCurvetoCubicSmoothRel pt = (SVGPathSegCurvetoCubicSmoothRel)segList.getItem(i);
                // as internal lastPoint is always absolute, so there is no need to add!
                path.moveTo(lastPoint[0], lastPoint[1]);
                // Relative offsets are resolved against lastPoint before it changes. cp is then
                // set to the absolute second control point, and only after that is lastPoint moved
                // to the end.
                path.curveTo(cp[0], cp[1], pt.getX2() + lastPoint[0], pt.getY2() + lastPoint[1],
                                    pt.getX() + lastPoint[0], pt.getY() + lastPoint[1]);
                // set control point to last control point
                cp[0] = pt.getX2() + lastPoint[0];
                cp[1] = pt.getY2() + lastPoint[1];
                // set lastPoint to end point
                lastPoint[0] = pt.getX() + lastPoint[0];
                lastPoint[1] = pt.getY() + lastPoint[1];
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
                SVGPathSegCurvetoQuadraticAbs pt = (SVGPathSegCurvetoQuadraticAbs)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.quadTo(pt.getX1(), pt.getY1(), pt.getX(), pt.getY());
                // set control point to last control point
                cp[0] = pt.getX1();
                cp[1] = pt.getY1();
                lastPoint[0] = pt.getX();
                lastPoint[1] = pt.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
                SVGPathSegCurvetoQuadraticRel pt = (SVGPathSegCurvetoQuadraticRel)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.quadTo(pt.getX1() + lastPoint[0], pt.getY1() + lastPoint[1],
                                    pt.getX() + lastPoint[0], pt.getY() + lastPoint[1]);
                // set control point to last control point
                cp[0] = pt.getX1() + lastPoint[0];
                cp[1] = pt.getY1() + lastPoint[1];
                lastPoint[0] = pt.getX() + lastPoint[0];
                lastPoint[1] = pt.getY() + lastPoint[1];
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
                // Quadratic reflection uses the same 2*current - previous rule, but only after a
                // quadratic segment. After, say, a cubic, the control point collapses onto the
                // current point.
                int prevType = segList.getItem(i - 1).getPathSegType();
                switch(prevType) {
                    case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS:
                    case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL:
                    case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS:
                    case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL:
                        // set control point to opposite of previous control point
                        cp[0] = (2 * lastPoint[0] - cp[0]);
                        cp[1] = (2 * lastPoint[1] - cp[1]);
                        break;
                    default:
                        // set control point the same as the current point
                        cp[0] = lastPoint[0];
                        cp[1] = lastPoint[1];
                        break;
                }
                // cp is not reassigned after this segment; it already holds the reflected control
                // point this segment used, so a following T reflects it again.
                SVGPathSegCurvetoQuadraticSmoothAbs pt = (SVGPathSegCurvetoQuadraticSmoothAbs)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.quadTo(cp[0], cp[1], pt.getX(), pt.getY());
                // set lastPoint to end point
                lastPoint[0] = pt.getX();
                lastPoint[1] = pt.getY();
            } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
                int prevType = segList.getItem( i - 1 ).getPathSegType();
                switch(prevType) {
                    case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS:
                    case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL:
                    case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS:
                    case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL:
                        // set control point to opposite of previous control point
                        cp[0] = (2 * lastPoint[0] - cp[0]);
                        cp[1] = (2 * lastPoint[1] - cp[1]);
                        break;
                    default:
                        // set control point the same as the current point
                        cp[0] = lastPoint[0];
                        cp[1] = lastPoint[1];
                        break;
                }
                // The control point is already absolute from the reflection step; only the end
                // point is offset from lastPoint.
                SVGPathSegCurvetoQuadraticSmoothRel pt = (SVGPathSegCurvetoQuadraticSmoothRel)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.quadTo(cp[0], cp[1], pt.getX() + lastPoint[0], pt.getY() + lastPoint[1]);
                // set lastPoint to end point
                lastPoint[0] = pt.getX() + lastPoint[0];
                lastPoint[1] = pt.getY() + lastPoint[1];
            } else if (type == SVGPathSeg.PATHSEG_LINETO_ABS) {
                SVGPathSegLinetoAbs pt = (SVGPathSegLinetoAbs)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.lineTo(pt.getX(), pt.getY());
                lastPoint[0] = pt.getX();
                lastPoint[1] = pt.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_REL) {
                SVGPathSegLinetoRel pt = (SVGPathSegLinetoRel)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.lineTo(pt.getX() + lastPoint[0], pt.getY() + lastPoint[1]);
                lastPoint[0] = pt.getX() + lastPoint[0];
                lastPoint[1] = pt.getY() + lastPoint[1];
            } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
                // A horizontal line keeps the current y and changes only x; a vertical line does
                // the opposite.
                SVGPathSegLinetoHorizontalAbs pt = (SVGPathSegLinetoHorizontalAbs)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.lineTo(pt.getX(), lastPoint[1]);
                lastPoint[0] = pt.getX();
                lastPoint[1] = lastPoint[1];
            } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
                SVGPathSegLinetoHorizontalRel pt = (SVGPathSegLinetoHorizontalRel)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.lineTo(pt.getX() + lastPoint[0], lastPoint[1]);
                lastPoint[0] = pt.getX() + lastPoint[0];
                lastPoint[1] = lastPoint[1];
            } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
                SVGPathSegLinetoVerticalAbs pt = (SVGPathSegLinetoVerticalAbs)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.lineTo(lastPoint[0], pt.getY());
                lastPoint[0] = lastPoint[0];
                lastPoint[1] = pt.getY();
            } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
                SVGPathSegLinetoVerticalRel pt = (SVGPathSegLinetoVerticalRel)segList.getItem(i);
                path.moveTo(lastPoint[0], lastPoint[1]);
                path.lineTo(lastPoint[0], pt.getY() + lastPoint[1]);
                lastPoint[0] = lastPoint[0];
                lastPoint[1] = pt.getY() + lastPoint[1];
            }
            // check if hit
            if (stroke.createStrokedShape(tr.createTransformedShape(path)).contains(hitX, hitY)) {
                segIndex = i;
                break;
            }
        }
        // The element was hit as a whole but no single segment contains the click, so nothing is
        // inserted.
        if (segIndex < 0) {
            // cannot found stroke outline
            return;
        }
        // convert back to user coord
        double[] srcPoint = new double[6];
        double[] dstPoint = new double[6];
        // The click is copied three times because the new cubic needs two control points and an
        // end point. All three map to the same user point, so the control points and the end point
        // coincide at the click.
        srcPoint[0] = hitX;
        srcPoint[1] = hitY;
        srcPoint[2] = hitX;
        srcPoint[3] = hitY;
        srcPoint[4] = hitX;
        srcPoint[5] = hitY;
        try {
            // The inverse of view times global transform maps screen pixels back into the
            // element's own user space, where the segment list's coordinates live.
            tr = tr.createInverse();
        } catch (NoninvertibleTransformException ex) {
        }
        // Transforms the three (x,y) pairs in one call, writing them into dstPoint in the same
        // order.
        tr.transform(srcPoint, 0, dstPoint, 0, 3);
        SVGPathSegCurvetoCubicAbs segment = hitElement.createSVGPathSegCurvetoCubicAbs( (float)dstPoint[0], (float)dstPoint[1], (float)dstPoint[2], (float)dstPoint[3], (float)dstPoint[4], (float)dstPoint[5]);
        // Inserting before segIndex makes the new segment run from the old current point to the
        // click. The hit segment, for example index 2, moves to index 3.
        hitElement.getPathSegList().insertItemBefore(segment, segIndex);
        // update new point list
        PointToolModel ptm = this.pointTool.getModel();
        int elIndex = ptm.indexOf(hitElement);
        // The model's point list for this element is rebuilt from the changed DOM before it is
        // read, so the lookup below sees the inserted segment.
        ptm.updatePointList(elIndex);
        // set new selected point
        PathSegment tmpSeg = (PathSegment)ptm.getPathSegmentList(elIndex).get(segIndex);
        PointShape tmp = (PointShape)tmpSeg.getPoint(0);
        ptm.setSelectedPathSegment(tmpSeg);
        ptm.setSelectedPoint(tmp);
    }

    /**
     * Treats consecutive points as edges: edge i runs from point i-1 to point i, and a hit on edge
     * i inserts the new point before point i. For example, points A,B,C with a click on B-C give
     * segIndex 2 and the list A,B,P,C. For a polygon, the closing edge from the last point back to
     * the first is tested only when no other edge was hit.
     */
    private void addToPoly(int hitX, int hitY, SVGElement hitElement, Stroke stroke) {
        // just to make life a litle easier
        VectorCanvas vc = this.pointTool.getCanvas();
        CanvasModel cm = vc.getModel();
        AffineTransform viewTr = vc.getTransform();
        ExtendedGeneralPath path = new ExtendedGeneralPath();
        int segIndex = -1;

        AffineTransform tr = null;
        ShapeNode n = (ShapeNode)cm.getGraphicsNode(hitElement);
        tr = (AffineTransform)viewTr.clone();
        // Same cloned view-times-global transform as in addToPath, so the screen-space hit test
        // matches the one in mousePressed.
        tr.concatenate(n.getGlobalTransform());

        // retrieve the SVGPointList
        SVGPointList segList = null;
        if (hitElement instanceof SVGPolygonElement) {
            segList = ((SVGPolygonElement)hitElement).getPoints();
        } else if (hitElement instanceof SVGPolylineElement) {
            segList = ((SVGPolylineElement)hitElement).getPoints();
        } else {
            return;
        }
        float[] lastPoint = new float[2];

        // pt keeps the first point after the loop, because the polygon's closing edge ends there.
        SVGPoint pt = segList.getItem(0);
        lastPoint[0] = pt.getX();
        lastPoint[1] = pt.getY();

        // The loop starts at 1 because each edge needs the previous point, which is seeded from
        // point 0.
        for (int i=1; i<segList.getNumberOfItems(); i++) {
            // reset the path
            path.reset();
            SVGPoint ept = segList.getItem(i);
            path.moveTo(lastPoint[0], lastPoint[1]);
            path.lineTo(ept.getX(), ept.getY());
            lastPoint[0] = ept.getX();
            lastPoint[1] = ept.getY();
            //  check if hit
            if (stroke.createStrokedShape(tr.createTransformedShape(path)).contains(hitX, hitY)) {
                segIndex = i;
                break;
            }
        }
        // A polyline has no closing edge, so this extra test runs only for polygons.
        if ((hitElement instanceof SVGPolygonElement) && (segIndex < 0)) {
            // we have an additional line to check
            path.reset();
            path.moveTo(lastPoint[0], lastPoint[1]);
            path.lineTo(pt.getX(), pt.getY());
            //  check if hit
            if (stroke.createStrokedShape(tr.createTransformedShape(path)).contains(hitX, hitY)) {
                // Using the point count as the index makes insertItemBefore place the point at the
                // end. With A,B,C, segIndex is 3 and the list becomes A,B,C,P, which lies on the
                // closing edge.
                segIndex = segList.getNumberOfItems();
            }
        }
        if (segIndex < 0) {
            // no segment found hit stroke outline
            return;
        }
        // convert back to user coord
        double[] srcPoint = new double[2];
        double[] dstPoint = new double[2];
        srcPoint[0] = hitX;
        srcPoint[1] = hitY;

        try {
            tr = tr.createInverse();
        } catch (NoninvertibleTransformException ex) {
        }
        // Only one (x,y) pair is needed here, since a polygon vertex has no control points.
        tr.transform(srcPoint, 0, dstPoint, 0, 1);
        // The new SVGPoint is created by the element's owning svg element and then given the
        // user-space click coordinates.
        SVGPoint newPoint = hitElement.getOwnerSVGElement().createSVGPoint();
        // change x & y
        newPoint.setX((float) dstPoint[0]);
        newPoint.setY((float) dstPoint[1]);
        // add to the list
        segList.insertItemBefore(newPoint, segIndex);
        // update new point list
        PointToolModel ptm = this.pointTool.getModel();
        int elIndex = ptm.indexOf(hitElement);
        // The point list is rebuilt after the DOM insertion so that segIndex addresses the new
        // vertex in the model.
        ptm.updatePointList(elIndex);
        // set new selected point
        PathSegment tmpSeg = (PathSegment)ptm.getPathSegmentList(elIndex).get(segIndex);
        PointShape tmp = (PointShape)tmpSeg.getPoint(0);
        ptm.setSelectedPathSegment(tmpSeg);
        ptm.setSelectedPoint(tmp);
    }

    /**
     * Insertion happens entirely on press; release, drag, move and the key handlers do nothing.
     */
    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

}
