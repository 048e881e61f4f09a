/*
 * Records a freehand mouse stroke and turns it into an SVG path element in the canvas model. A
 * press starts a subpath and marks where the stroke began, and each drag adds a straight segment
 * to a screen-space GeneralPath. On release the points go through a point-reduction step and are
 * converted to document coordinates as cubic segments. They are then written into a new path
 * element, which is added inside one undo step. Releasing inside the start mark closes the shape,
 * and a click without movement adds nothing. The shared path and start mark are cleared after each
 * stroke, so the next press begins fresh.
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
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.util.GeomUtilities;

import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSegClosePath;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGStylable;

public class PencilTool extends AbstractTool {

    protected VectorCanvas canvas;

    protected Paint strokePaint;
    protected Paint fillPaint;
    // stroke
    protected Stroke stroke;
    // stroke value
    protected float strokeWidth = 1.0f;

    /**
     * Square around the first press of a stroke; a release inside it closes the path.
     */
    private Rectangle2D initMark;
    private int markSize; // size to draw initMark

    /**
     * Stroke built so far, in canvas pixels as given by mouse events.
     */
    private GeneralPath path;

    // If this flag is set, we will show the point of current path
    private boolean showPoint;

    public PencilTool() {
        // set default value
        stroke = new BasicStroke(strokeWidth);
        strokePaint = Color.BLACK;
        fillPaint = null;
        path = new GeneralPath();
        markSize = 3;
        reset();
    }

    public void paint(Graphics2D g2d) {
        Paint paint = g2d.getPaint();
        Stroke s = g2d.getStroke();

        // Overlays use the tool's own stroke settings; the saved paint and stroke are restored at
        // the end.
        g2d.setPaint(strokePaint);
        g2d.setStroke(stroke);

        // paint the mark
        if (initMark != null) {
            g2d.fill(initMark);
        }

        g2d.draw(path);

        // Vertices and curve end points get filled squares, while cubic control points get
        // outlined ones, so controls stand apart from the points the path passes through.
        if (showPoint) {
            Rectangle2D rect = new Rectangle2D.Float();
            PathIterator pi = path.getPathIterator(null);
            float[] coords = new float[6];
            while (!pi.isDone()) {
                int type = pi.currentSegment(coords);
                if (type == PathIterator.SEG_MOVETO) {
                    rect.setFrameFromCenter(coords[0], coords[1],
                            coords[0] - markSize, coords[1] - markSize);
                    g2d.fill(rect);
                } else if (type == PathIterator.SEG_LINETO) {
                    rect.setFrameFromCenter(coords[0], coords[1],
                            coords[0] - markSize, coords[1] - markSize);
                    g2d.fill(rect);
                } else if (type == PathIterator.SEG_CUBICTO) {
                    rect.setFrameFromCenter(coords[0], coords[1],
                            coords[0] - markSize, coords[1] - markSize);
                    g2d.draw(rect);

                    rect.setFrameFromCenter(coords[2], coords[3],
                            coords[2] - markSize, coords[3] - markSize);
                    g2d.draw(rect);
                    rect.setFrameFromCenter(coords[4], coords[5],
                            coords[4] - markSize, coords[5] - markSize);
                    g2d.fill(rect);
                }
                pi.next();
            }
        }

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

    /**
     * Turns the selection handles and the normal cursor back on after startTool turned them off.
     */
    public void endTool() {
        canvas.getCanvasSelection().setEnabledVisible(true, true);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    public void startTool() {
        reset();
        canvas.getCanvasSelection().setEnabledVisible(false, false);
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
        fireMessageReceived(0, "Draw freeform path");
    }

    private void reset() {
        initMark = null;
        // GeneralPath.lineTo throws on an empty path, so after this a drag needs mousePressed's
        // moveTo first.
        path.reset();
    }

    public void mouseDragged(MouseEvent e) {
        // Each drag event adds one straight segment, so fast moves give long segments and slow
        // moves give many short ones.
        path.lineTo(e.getX(), e.getY());

        // The path's bounds only grow during a stroke, so this repaints the whole stroke plus a
        // one-pixel margin.
        Rectangle r = path.getBounds();
        canvas.repaint(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
    }


    public void mousePressed(MouseEvent e) {
        // The mark is set only on the first press after a reset.
        if (initMark == null) {
            initMark = new Rectangle2D.Float();
            initMark.setFrameFromCenter(e.getX(), e.getY(),
                    e.getX() - markSize, e.getY() - markSize);
        }
        
        // Hides the vertex markers while drawing.
        showPoint = false;

        path.moveTo(e.getX(), e.getY());

        canvas.repaint();

    }

    public void mouseReleased(MouseEvent e) {
        // A click without a drag has neither width nor height. It is dropped, and the path and
        // start mark are cleared for the next stroke.
        Rectangle2D bounds = path.getBounds2D();
        if (bounds.getWidth() <= 0 && bounds.getHeight() <= 0) {
            reset();
            canvas.repaint();
            return;
        }

        // initMark and the event point are both in canvas pixels, so a release within markSize of
        // the start closes the shape.
        if (initMark.contains(e.getPoint())) {
            path.closePath();
        }
        
        // Order matters: simplify reads the raw screen path, and convertToCurve then maps the
        // reduced points into document coordinates, which createSVGElement writes unchanged.
        path = simplify(path);
        path = convertToCurve(path);

        CanvasModel model = canvas.getModel();
        SVGElement element = createSVGElement();

        DOMUndoManager um = DOMUndoManager.getUndoManager(
                canvas.getSVGDocument());
        // Only the insertion of the finished element is inside the undo step, so undo removes the
        // whole stroke at once.
        um.start("Draw Freeform");
        model.appendChild(element);
        um.end();

        List list = new ArrayList(1);
        list.add(element);
        canvas.getCanvasSelection().setSelectionList(list);
        
        // The element already holds the path's coordinates, so clearing the shared path here loses
        // nothing.
        reset();
        showPoint = true;

        canvas.refresh();
    }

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

        // convertToCurve emits only move-to, close and cubic segments, so these are the only types
        // translated.
        PathIterator pi = path.getPathIterator(null);
        float[] coords = new float[6];
        SVGPathElement pe = (SVGPathElement) elem;
        while (!pi.isDone()) {
            int type = pi.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO) {
                SVGPathSegMovetoAbs moveTo = pe.createSVGPathSegMovetoAbs(coords[0], coords[1]);
                SVGPathSegList pathSegList = pe.getPathSegList();
                pathSegList.appendItem(moveTo);

            } else if (type == PathIterator.SEG_CLOSE) {
                SVGPathSegClosePath closePath = pe.createSVGPathSegClosePath();
                 SVGPathSegList pathSegList = pe.getPathSegList();
                 pathSegList.appendItem(closePath);
            }else if (type == PathIterator.SEG_CUBICTO) {
                // PathIterator gives a cubic as first control, second control, end, while the SVG
                // segment takes the end first.
                SVGPathSegCurvetoCubicAbs curveTo = pe.createSVGPathSegCurvetoCubicAbs(
                    coords[4], coords[5], // x, y
                    coords[0], coords[1], // x1, y1
                    coords[2], coords[3]  // x2, y2
                        );
                SVGPathSegList pathSegList = pe.getPathSegList();
                pathSegList.appendItem(curveTo);
            }
            pi.next();
        }


        return elem;
    }

    /**
     * Flattens the path into a list of vertices, in which a close adds a copy of the first point
     * and curves keep only their end points. The list goes to GeomUtilities.simplify with 2.0 as
     * the first argument, and a straight-line path is rebuilt from the reduced list.
     */
    private GeneralPath simplify(GeneralPath path) {
        List in = new ArrayList();
        List out = new ArrayList();

        PathIterator pi = path.getPathIterator(null);

        float[] coords = new float[6];
        while (!pi.isDone()) {
            int type = pi.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO) {
                in.add(new Point2D.Float(coords[0], coords[1]));
            } else if (type == PathIterator.SEG_CLOSE) {
                // Repeating the first point keeps the list ending where it began; in.get(0) is the
                // moveTo point, which every path here starts with.
                Point2D p = (Point2D) in.get(0);
                in.add(p.clone()   );
            }  else if (type == PathIterator.SEG_LINETO) {
                in.add(new Point2D.Float(coords[0], coords[1]));
            } else if (type == PathIterator.SEG_QUADTO) {
                in.add(new Point2D.Float(coords[2], coords[3])); // x, y

            } else if (type == PathIterator.SEG_CUBICTO) {
                in.add(new Point2D.Float(coords[4], coords[5])); // x, y
            }
            pi.next();
        }

        GeomUtilities.simplify(2.0, in, out);

        GeneralPath gp = new GeneralPath();


        // out must hold at least one point for this read to succeed.
        Point2D p = (Point2D) out.get(0);
        gp.moveTo((float) p.getX(), (float) p.getY());

        // Middle points become lines, and the last point is handled after the loop so a closed
        // list ends with closePath instead of a duplicate line; for example, out = [A, B, C, A]
        // gives moveTo A, lineTo B, lineTo C, closePath.
        for (int i = 1; i < out.size() -1; i++) {
            p = (Point2D) out.get(i);
            gp.lineTo((float) p.getX(), (float) p.getY());
        }

        p =  (Point2D) out.get(out.size() - 1);
        // Point2D.equals compares coordinates, so a copied first point matches; a single-point
        // list also matches itself and yields only a moveTo and a close.
        if (p.equals((Point2D) out.get(0))) {
            gp.closePath();
        } else {
            gp.lineTo((float) p.getX(), (float) p.getY());
        }

        return gp;
    }

    /**
     * Maps each point through the inverse of the canvas transform and replaces every line with a
     * cubic whose two controls sit on its end point. All its control points lie on the line, so
     * the curve traces the same straight segment.
     */
    private GeneralPath convertToCurve(GeneralPath path) {
        GeneralPath gp = new GeneralPath();

        AffineTransform at = canvas.getTransform();
        try {
            at = at.createInverse();
        } catch (NoninvertibleTransformException ex) {

        }

        PathIterator pi = path.getPathIterator(null);

        float[] src = new float[6];
        float[] dst = new float[6];

        while (!pi.isDone()) {
            int type = pi.currentSegment(src);
            // All three coordinate pairs are transformed whatever the segment type, but only the
            // first pair is read for the types handled here; at a 2x zoom, lineTo (10, 20) becomes
            // a curveTo with all three points at (5, 10).
            at.transform(src, 0, dst, 0, 3);
            if (type == PathIterator.SEG_MOVETO) {
                gp.moveTo(dst[0], dst[1]);
            } else if (type == PathIterator.SEG_CLOSE) {
                gp.closePath();
            }  else if (type == PathIterator.SEG_LINETO) {
                gp.curveTo(dst[0], dst[1], dst[0], dst[1], dst[0], dst[1]);
            }
            pi.next();
        }
    return gp;
    }
}
