/*
 * Lets the user drag one of the eight handles around the canvas selection to resize every selected
 * SVG element. A press picks the handle and captures the outlines of the selected nodes in canvas
 * coordinates. Each drag maps those outlines through a transform built from the handle and the
 * mouse offset, and paint draws the result as a preview. On release the same transform is written
 * into each element's geometry attributes, point lists or path segments inside one undo step, then
 * the selection is shown again and the previous tool comes back. The press must come first,
 * because it sets the start point, handle number and element list that drag and release read.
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
import java.awt.geom.Arc2D;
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

import org.apache.batik.ext.awt.geom.ExtendedGeneralPath;
import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGImageElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGLineElement;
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
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGPathSegMovetoRel;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;
import org.w3c.dom.svg.SVGTextElement;

/**
 * This the default Resize Tool which also handles line and polyline
 *
 */
public class DefaultResizeTool extends AbstractTool implements ResizeTool
{

    /**
     * Canvas whose selection, transform, model and repaint calls the tool uses; it must be set
     * through setCanvas before any mouse event arrives.
     */
    private VectorCanvas canvas;
    /**
     * Default one-unit stroke used only to draw the preview outlines in paint.
     */
    private Stroke stroke;
    /**
     * Mouse position at press, in canvas coordinates; createTransform measures the drag offset
     * from here.
     */
    private int startX, startY;
    /**
     * Latest mouse position, updated on every drag and again on release so the DOM update uses the
     * final point.
     */
    private int newX, newY;
    /**
     * Selected graphics elements captured at press; updateDOM rewrites each of them, and it is
     * emptied after release and in endTool.
     */
    private List selectionList;
    /**
     * Outlines of the selected nodes at press time, already mapped into canvas coordinates, which
     * every drag transforms again from scratch.
     */
    private List outlineList;
    /**
     * Transformed copies of outlineList for the current drag position; paint draws exactly these
     * shapes.
     */
    private List newOutlineList;
    /**
     * Canvas area covered by the last drawn preview, kept so the next drag can repaint both the
     * old and the new outline.
     */
    private Rectangle2D bounds;
    /**
     * Handle number from determineDirection, 1 to 9 without 5, or -1 when the press hit no handle.
     */
    private int direction = -1;

    /**
     * Allocates the lists once; later calls clear them instead of creating new ones, apart from
     * selectionList, which mousePressed replaces.
     */
    public DefaultResizeTool()
    {
        stroke = new BasicStroke();
        selectionList = new ArrayList();
        outlineList = new ArrayList();
        newOutlineList = new ArrayList();
    }
    /**
     * Draws the preview outlines in the selection's stroke paint, then puts back the caller's
     * paint and stroke so later painting on the same Graphics2D is unaffected.
     */
    public void paint(Graphics2D g)
    {
        Paint operationSafePaint = g.getPaint();
        Stroke operationSafeStroke = g.getStroke();
        g.setPaint(canvas.getCanvasSelection().getStrokePaint());
        g.setStroke(stroke);

        int i;
        for (i = 0; i < newOutlineList.size(); i++)
        {
            Shape shape = (Shape) newOutlineList.get(i);
            g.draw(shape);
        }

        g.setPaint(operationSafePaint);
        g.setStroke(operationSafeStroke);
    }

    public void setCanvas(VectorCanvas canvas)
    {
        this.canvas = canvas;
    }

    public void startTool()
    {
        /* clean up */
        direction = -1;
        // Resetting the handle to -1 means a stale handle from an earlier use cannot leak into
        // createTransform before the next press sets it.
        fireMessageReceived(0, "Drag to resize selection");
    }

    /**
     * Only the element list is dropped here; the outline lists are cleared by the next press or
     * release.
     */
    public void endTool()
    {
        /* clean up */
        selectionList.clear();
    }

    /**
     * Find out which part of the selection handle
     */
    protected int determineDirection(int x, int y)
    {
        // Looks up handle rectangles in the selection's border map under the string keys "1" to
        // "9", laid out row by row: 1 NW, 2 N, 3 NE, 4 W, 5 centre, 6 E, 7 SW, 8 S, 9 SE.
        Rectangle2D shape = null;
        Map borderMap = canvas.getCanvasSelection().getBorder();
        int index = -1;
        // Key 5 is the centre area and is never returned, so a press there acts like a press
        // outside all handles.
        for (int i = 1; i <= 9; i++)
        {
            // skip the center
            if (i == 5)
                continue;
            // The first handle rectangle that contains the point wins, so where handles overlap
            // the lower number is chosen; with no hit the method returns -1.
            shape = (Rectangle2D) borderMap.get(Integer.toString(i));
            if (shape.contains(x, y))
            {
                index = i;
                if (i > 0)
                    return index;
            }
        }
        return index;
    }

    protected AffineTransform createTransform()
    {
        // Scale factors are relative to the current selection width and height, so a drag by d
        // pixels changes the dragged edge by exactly d while the opposite edge stays put.
        Rectangle2D bounds = canvas.getCanvasSelection().getSelectionBounds2D();

        double tx = 0;
        double ty = 0;
        double rx = bounds.getX();
        double ry = bounds.getY();
        double sx = 1;
        double sy = 1;
        double bx = bounds.getWidth();
        double by = bounds.getHeight();

        /**
         * NW, N, NE, W, c, E, SW, S, SE
         */
        switch (direction)
        {
            // For a handle on the west side the left edge follows the mouse: tx shifts the box and
            // the width shrinks by the same amount. Example: width 100, drag +20 gives tx = 20 and
            // sx = 80/100 = 0.8, so the left edge moves 20 right and the right edge stays where it
            // was.
            case 4: // west
                tx = newX - startX;
                sx = (bx - (newX - startX)) / bx;
                break;
            case 1: // northwest
                tx = newX - startX;
                ty = newY - startY;
                sx = (bx - (newX - startX)) / bx;
                sy = (by - (newY - startY)) / by;
                break;
            case 2: // north
                ty = newY - startY;
                sy = (by - (newY - startY)) / by;
                break;
            // Northeast mixes both rules: dragging up by 10 on a box 50 high gives ty = -10 and sy
            // = 60/50 = 1.2, so the top rises by 10 while the bottom is unchanged, and the width
            // grows by the x offset.
            case 3: // northeast
                ty = newY - startY;
                sx = (bx + (newX - startX)) / bx;
                sy = (by - (newY - startY)) / by;
                break;
            case 6: // east
                sx = (bx + (newX - startX)) / bx;
                break;
            case 9: // southeast
                sx = (bx + (newX - startX)) / bx;
                sy = (by + (newY - startY)) / by;
                break;
            case 8: // south
                sy = (by + (newY - startY)) / by;
                break;
            case 7: // southwest
                tx = newX - startX;
                sx = (bx - (newX - startX)) / bx;
                sy = (by + (newY - startY)) / by;
                break;
            // With no handle hit (direction -1) the resize behaves like the southeast handle, so
            // the top-left corner stays fixed.
            default:
                sx = (bx + (newX - startX)) / bx;
                sy = (by + (newY - startY)) / by;
                break;
        }

        // translate and scale on AffineTransform concatenate on the right, so a point is first
        // moved by (-rx, -ry), then scaled, then moved back by (rx, ry), then shifted by (tx, ty);
        // each x therefore maps to tx + rx + sx * (x - rx).
        AffineTransform at = new AffineTransform();
        /* move by the dragged edge offset */
        at.translate(tx, ty);
        /* then translate */
        at.translate(rx, ry);
        /* scale */
        at.scale(sx, sy);
        /* restore */
        at.translate(-rx, -ry);

        return at;
    }

    /**
     * Exchanges two coordinates in place; updateDOM uses it to keep the first corner at the
     * smaller x or y after a resize flips a box.
     */
    protected void swap(double[] arr, int x, int y)
    {
        double temp = arr[x];
        arr[x] = arr[y];
        arr[y] = temp;
    }

    /**
     * Writes the resize into the DOM: for each element, coordinates go from user space to the
     * canvas with temp0, through the resize transform there, and back with the inverse of temp0,
     * so the stored values stay in the element's own coordinate system.
     */
    protected void updateDOM()
    {
        // With nothing selected no transform is built and the preview is left as it is.
        if (selectionList.isEmpty())
            return;

        // Clearing the preview here stops paint from drawing outlines over the updated elements.
        newOutlineList.clear();

        SVGLength x, cx, x1, x2;
        SVGLength y, cy, y1, y2;
        SVGLength r;
        SVGLength width, height;
        SVGLength rx, ry;
        AffineTransform temp0;
        double x0;
        double y0;
        double x3;
        double y3;
        double x4;
        double y4;
        SVGPathSegList pathSegList;

        // Holds up to three x,y pairs, enough for a cubic segment's end point and two control
        // points or an arc's end point, centre and frame corner.
        double[] pnts = new double[6];
        // The transform is built once from the final mouse position and shared by every element,
        // so all of them are resized relative to the same selection bounds.
        AffineTransform at = createTransform();
        AffineTransform canvasTransform = canvas.getTransform();
        CanvasModel model = canvas.getModel();

        int i;
        // Element types matched by none of the branches below, such as text, pass through
        // unchanged.
        for (i = 0; i < selectionList.size(); i++)
        {
            SVGElement svgElement = (SVGElement) selectionList.get(i);
            GraphicsNode graphicsNode = model.getGraphicsNode(svgElement);

            // Elements without a graphics node have no global transform to map through, so they
            // are left untouched.
            if (graphicsNode == null)
                continue;

            /* transform point to this */
            temp0 = (AffineTransform) canvasTransform.clone();
            // temp0 is the canvas transform followed by the node's global transform, mapping the
            // element's user coordinates to the canvas pixels the mouse offsets are measured in.
            temp0.concatenate(graphicsNode.getGlobalTransform());

            AffineTransform invert = null;
            // When temp0 is singular createInverse throws, invert stays null, and every later
            // inverse step is skipped.
            try
            {
                invert = temp0.createInverse();
            }
            catch (NoninvertibleTransformException ex)
            {
            }

            // The element is looked up again from the node, and the type checks below test this
            // returned element.
            svgElement = model.getSVGElement(graphicsNode);

            if (svgElement instanceof SVGImageElement)
            {
                SVGImageElement element = (SVGImageElement)svgElement;

                x = element.getX().getBaseVal();
                y = element.getY().getBaseVal();
                width = element.getWidth().getBaseVal();
                height = element.getHeight().getBaseVal();

                // An image is handled through its two opposite corners, top-left and bottom-right,
                // as a flat x,y array.
                pnts[0] = x.getValue();
                pnts[1] = y.getValue();
                pnts[2] = (x.getValue() + width.getValue());
                pnts[3] = (y.getValue() + height.getValue());

                /* reverse them */
                temp0.transform(pnts, 0, pnts, 0, 2);
                // The resize transform runs in canvas space, between the forward and inverse
                // mapping, so a handle dragged on screen moves the matching edge however the
                // element is nested.
                at.transform(pnts, 0, pnts, 0, 2);
                if (invert != null)
                    invert.transform(pnts, 0, pnts, 0, 2);

                // Dragging an edge past the opposite edge leaves the corners reversed; swapping
                // them keeps width and height non-negative. Example: corners 50 and 10 become 10
                // and 50, giving a width of 40.
                if (pnts[0] > pnts[2])
                    this.swap(pnts, 0, 2);
                if (pnts[1] > pnts[3])
                    this.swap(pnts, 1, 3);

                x.setValue((float) pnts[0]);
                y.setValue((float) pnts[1]);
                // Width and height are taken as the distance from the stored x and y, the value
                // already rounded to float.
                width.setValue((float) pnts[2] - x.getValue());
                height.setValue((float) pnts[3] - y.getValue());

            }
            else if (svgElement instanceof SVGRectElement)
            {
                SVGRectElement element = (SVGRectElement)svgElement;

                x = element.getX().getBaseVal();
                y = element.getY().getBaseVal();
                width = element.getWidth().getBaseVal();
                height = element.getHeight().getBaseVal();

                // Same corner method as for images: the rectangle's x, y, width and height become
                // two corners, are mapped, reordered and written back.
                pnts[0] = x.getValue();
                pnts[1] = y.getValue();
                pnts[2] = (x.getValue() + width.getValue());
                pnts[3] = (y.getValue() + height.getValue());

                /* reverse them */
                temp0.transform(pnts, 0, pnts, 0, 2);
                at.transform(pnts, 0, pnts, 0, 2);
                if (invert != null)
                    invert.transform(pnts, 0, pnts, 0, 2);

                if (pnts[0] > pnts[2])
                    this.swap(pnts, 0, 2);
                if (pnts[1] > pnts[3])
                    this.swap(pnts, 1, 3);

                x.setValue((float) pnts[0]);
                y.setValue((float) pnts[1]);
                width.setValue((float) pnts[2] - x.getValue());
                height.setValue((float) pnts[3] - y.getValue());
            }
            else if (svgElement instanceof SVGEllipseElement)
            {
                SVGEllipseElement element = (SVGEllipseElement)svgElement;
                cx = element.getCx().getBaseVal();
                cy = element.getCy().getBaseVal();
                rx = element.getRx().getBaseVal();
                ry = element.getRy().getBaseVal();

                // The ellipse is turned into its bounding box so it can be resized like a
                // rectangle, then converted back to centre and radii.
                pnts[0] = (cx.getValue() - rx.getValue());
                pnts[1] = (cy.getValue() - ry.getValue());
                pnts[2] = (cx.getValue() + rx.getValue());
                pnts[3] = (cy.getValue() + ry.getValue());

                /* reverse them */
                temp0.transform(pnts, 0, pnts, 0, 2);
                at.transform(pnts, 0, pnts, 0, 2);
                if (invert != null)
                    invert.transform(pnts, 0, pnts, 0, 2);

                if (pnts[0] > pnts[2])
                    this.swap(pnts, 0, 2);
                if (pnts[1] > pnts[3])
                    this.swap(pnts, 1, 3);

                // Centre is the midpoint of the box and the radii are half its extents. Example:
                // corners (10,20) and (50,40) give cx 30, cy 30, rx 20, ry 10.
                float left = (float)((pnts[0] + pnts[2]) / 2d);
                float top = (float)((pnts[1] + pnts[3]) / 2d);
                float right = (((float) pnts[2]) - left);
                float bottom = (((float) pnts[3]) - top);
                
                cx.setValue(left);
                cy.setValue(top);
                // A radius that collapses to zero or below is stored as 1.
                rx.setValue(right > 0 ? right : 1);
                ry.setValue(bottom > 0 ? bottom : 1);
            }
            else if (svgElement instanceof SVGCircleElement)
            {
                SVGCircleElement element = (SVGCircleElement)svgElement;
                cx = element.getCx().getBaseVal();
                cy = element.getCy().getBaseVal();
                r = element.getR().getBaseVal();

                // The circle's bounding box is built from its single radius in both directions.
                pnts[0] = (cx.getValue() - r.getValue());
                pnts[1] = (cy.getValue() - r.getValue());
                pnts[2] = (cx.getValue() + r.getValue());
                pnts[3] = (cy.getValue() + r.getValue());

                /* reverse them */
                temp0.transform(pnts, 0, pnts, 0, 2);
                at.transform(pnts, 0, pnts, 0, 2);
                if (invert != null)
                    invert.transform(pnts, 0, pnts, 0, 2);

                if (pnts[0] > pnts[2])
                    this.swap(pnts, 0, 2);
                if (pnts[1] > pnts[3])
                    this.swap(pnts, 1, 3);

                float left = (float)((pnts[0] + pnts[2]) / 2d);
                float top = (float)((pnts[1] + pnts[3]) / 2d);
                // Only the horizontal extent sets the new radius, so a purely vertical resize
                // leaves a circle's radius unchanged apart from its centre.
                float right = (((float) pnts[2]) - left);
                
                cx.setValue(left);
                cy.setValue(top);
                // As with the ellipse, a radius of zero or less is replaced by 1.
                r.setValue(right > 0 ? right : 1);
            }
            else if (svgElement instanceof SVGLineElement)
            {
                SVGLineElement element = (SVGLineElement)svgElement;
                x1 = element.getX1().getBaseVal();
                y1 = element.getY1().getBaseVal();
                x2 = element.getX2().getBaseVal();
                y2 = element.getY2().getBaseVal();

                // A line's two end points are mapped directly; their order has no geometric
                // meaning, so they are not reordered.
                pnts[0] = x1.getValue();
                pnts[1] = y1.getValue();
                pnts[2] = x2.getValue();
                pnts[3] = y2.getValue();

                /* reverse them */
                temp0.transform(pnts, 0, pnts, 0, 2);
                at.transform(pnts, 0, pnts, 0, 2);
                if (invert != null)
                    invert.transform(pnts, 0, pnts, 0, 2);

                // TODO swap?
                x1.setValue((float) pnts[0]);
                y1.setValue((float) pnts[1]);
                x2.setValue((float) pnts[2]);
                y2.setValue((float) pnts[3]);
            }
            else if (svgElement instanceof SVGPolylineElement)
            {
                SVGPolylineElement element = (SVGPolylineElement)svgElement;
                SVGPointList pointList = element.getPoints();

                int j;
                // Each polyline point is mapped one at a time and written back through the point
                // list's own items, changing the element in place.
                for (j = 0; j < pointList.getNumberOfItems(); j++)
                {
                    SVGPoint svgPoint = pointList.getItem(j);

                    /* current point */
                    pnts[0] = svgPoint.getX();
                    pnts[1] = svgPoint.getY();

                    /* reverse them */
                    temp0.transform(pnts, 0, pnts, 0, 1);
                    at.transform(pnts, 0, pnts, 0, 1);
                    if (invert != null)
                        invert.transform(pnts, 0, pnts, 0, 1);

                    svgPoint.setX((float) pnts[0]);
                    svgPoint.setY((float) pnts[1]);
                }

            }
            else if (svgElement instanceof SVGPolygonElement)
            {
                /* update polygon point list */
                SVGPolygonElement element = (SVGPolygonElement)svgElement;

                SVGPointList pointList = element.getPoints();

                int j;
                for (j = 0; j < pointList.getNumberOfItems(); j++)
                {

                    // Polygon points are handled exactly as polyline points, each mapped and
                    // written back in place.
                    SVGPoint svgPoint = pointList.getItem(j);
                    
                    svgPoint = pointList.getItem(j);

                    /* current point */
                    pnts[0] = svgPoint.getX();
                    pnts[1] = svgPoint.getY();

                    /* reverse them */
                    temp0.transform(pnts, 0, pnts, 0, 1);
                    at.transform(pnts, 0, pnts, 0, 1);
                    if (invert != null)
                        invert.transform(pnts, 0, pnts, 0, 1);

                    svgPoint.setX((float) pnts[0]);
                    svgPoint.setY((float) pnts[1]);
                }
            }
            else if (svgElement instanceof SVGPathElement)
            {
                SVGPathElement element = (SVGPathElement)svgElement;

                // Path segments are edited in place, so absolute coordinates are replaced by
                // mapped values and relative ones are recomputed against the new current point.
                pathSegList = element.getPathSegList();

                /**
                 * NOTE: We assume the path is well structured, otherwise we
                 * have problem here. Specially using the M|m commands.
                 */
                x0 = y0 = 0;
                // x3,y3 track the current point in the original path coordinates, used to turn
                // relative offsets into absolute points before mapping.
                x3 = y3 = 0;
                // x4,y4 track the current point in the rewritten path, used to turn mapped
                // absolute points back into relative offsets. Starting both pairs at zero makes a
                // leading relative move act like an absolute one, as SVG treats it.
                x4 = y4 = 0;

                int j;
                for (j = 0; j < pathSegList.getNumberOfItems(); j++)
                {
                    SVGPathSeg pathSeg = pathSegList.getItem(j);
                    short type = pathSeg.getPathSegType();

                    // Segments such as close-path match no branch and are left as they are.
                    if (type == SVGPathSeg.PATHSEG_MOVETO_ABS)
                    {
                        SVGPathSegMovetoAbs pathSegMovetoAbs = (SVGPathSegMovetoAbs) pathSeg;

                        pnts[0] = pathSegMovetoAbs.getX();
                        pnts[1] = pathSegMovetoAbs.getY();

                        // The original end point is kept before mapping so later relative segments
                        // can be resolved against it.
                        x3 = pathSegMovetoAbs.getX();
                        y3 = pathSegMovetoAbs.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 1);
                        at.transform(pnts, 0, pnts, 0, 1);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 1);

                        pathSegMovetoAbs.setX((float) pnts[0]);
                        pathSegMovetoAbs.setY((float) pnts[1]);

                        // The new current point is read back from the segment, so it holds the
                        // float value actually stored.
                        x4 = pathSegMovetoAbs.getX();
                        y4 = pathSegMovetoAbs.getY();

                    }
                    else if (type == SVGPathSeg.PATHSEG_MOVETO_REL)
                    {
                        SVGPathSegMovetoRel pathSegMovetoRel = (SVGPathSegMovetoRel) pathSeg;

                        // The relative move is made absolute with the original current point,
                        // mapped, then turned back into an offset from the new current point.
                        // Example: x3 = 10 and offset 5 give 15; if that maps to 30 and x4 is 20,
                        // the stored offset becomes 10 and x4 moves to 30.
                        pnts[0] = x3 + pathSegMovetoRel.getX();
                        pnts[1] = y3 + pathSegMovetoRel.getY();

                        x3 += pathSegMovetoRel.getX();
                        y3 += pathSegMovetoRel.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 1);
                        at.transform(pnts, 0, pnts, 0, 1);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 1);

                        pathSegMovetoRel.setX(((float) pnts[0]) - ((float) x4));
                        pathSegMovetoRel.setY(((float) pnts[1]) - ((float) y4));

                        x4 += pathSegMovetoRel.getX();
                        y4 += pathSegMovetoRel.getY();

                    }
                    else if (type == SVGPathSeg.PATHSEG_ARC_ABS)
                    {
                        SVGPathSegArcAbs pathSegArcAbs = (SVGPathSegArcAbs) pathSeg;
                        // The arc's radii cannot be mapped as points, so Batik computes the full
                        // ellipse frame of the arc from its start, radii, rotation, flags and end
                        // point.
                        Arc2D arc2d = ExtendedGeneralPath.computeArc(x3, y3, pathSegArcAbs.getR1(), pathSegArcAbs.getR2(),
                                pathSegArcAbs.getAngle(), pathSegArcAbs.getLargeArcFlag(), pathSegArcAbs.getSweepFlag(),
                                pathSegArcAbs.getX(), pathSegArcAbs.getY());

                        pnts[0] = pathSegArcAbs.getX();
                        pnts[1] = pathSegArcAbs.getY();
                        // Besides the end point, the ellipse centre and the top-left corner of its
                        // frame are mapped, so the mapped centre-to-corner distance gives the new
                        // radii.
                        pnts[2] = arc2d.getCenterX();
                        pnts[3] = arc2d.getCenterY();
                        pnts[4] = arc2d.getX();
                        pnts[5] = arc2d.getY();

                        x3 = pathSegArcAbs.getX();
                        y3 = pathSegArcAbs.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 3);
                        at.transform(pnts, 0, pnts, 0, 3);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 3);

                        // Radii are the absolute gaps between mapped centre and mapped corner.
                        // Example: centre (50,50) and corner (30,40) give r1 20 and r2 10; with x
                        // scaled by 2 the gap in x becomes 40. The rotation angle and flags are
                        // kept.
                        x0 = (pnts[2] - pnts[4]);
                        x0 = x0 < 0 ? 0 - x0 : x0;
                        y0 = (pnts[3] - pnts[5]);
                        y0 = y0 < 0 ? 0 - y0 : y0;

                        pathSegArcAbs.setX((float) pnts[0]);
                        pathSegArcAbs.setY((float) pnts[1]);
                        pathSegArcAbs.setR1((float) x0);
                        pathSegArcAbs.setR2((float) y0);

                        x4 = pathSegArcAbs.getX();
                        y4 = pathSegArcAbs.getY();
                    }
                    else if (type == SVGPathSeg.PATHSEG_ARC_REL)
                    {
                        SVGPathSegArcRel pathSegArcRel = (SVGPathSegArcRel) pathSeg;
                        // For a relative arc the frame is computed from the rewritten current
                        // point (x4, y4), with the end point given as that point plus the
                        // segment's offset.
                        Arc2D arc2d = ExtendedGeneralPath.computeArc(x4, y4, pathSegArcRel.getR1(), pathSegArcRel.getR2(),
                                pathSegArcRel.getAngle(), pathSegArcRel.getLargeArcFlag(), pathSegArcRel.getSweepFlag(),
                                x4 + pathSegArcRel.getX(), y4 + pathSegArcRel.getY());

                        // The end point is resolved against the original current point and written
                        // back as an offset from x4,y4, as for the other relative segments.
                        pnts[0] = x3 + pathSegArcRel.getX();
                        pnts[1] = y3 + pathSegArcRel.getY();
                        pnts[2] = arc2d.getCenterX();
                        pnts[3] = arc2d.getCenterY();
                        pnts[4] = arc2d.getX();
                        pnts[5] = arc2d.getY();

                        x3 += pathSegArcRel.getX();
                        y3 += pathSegArcRel.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 3);
                        at.transform(pnts, 0, pnts, 0, 3);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 3);

                        x0 = (pnts[2] - pnts[4]);
                        x0 = x0 < 0 ? 0 - x0 : x0;
                        y0 = (pnts[3] - pnts[5]);
                        y0 = y0 < 0 ? 0 - y0 : y0;

                        pathSegArcRel.setX(((float) pnts[0]) - ((float) x4));
                        pathSegArcRel.setY(((float) pnts[1]) - ((float) y4));
                        pathSegArcRel.setR1((float) x0);
                        pathSegArcRel.setR2((float) y0);

                        x4 += pathSegArcRel.getX();
                        y4 += pathSegArcRel.getY();
                    }
                    else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS)
                    {
                        SVGPathSegCurvetoCubicAbs pathSegCurvetoCubicAbs = (SVGPathSegCurvetoCubicAbs) pathSeg;

                        pnts[0] = pathSegCurvetoCubicAbs.getX();
                        pnts[1] = pathSegCurvetoCubicAbs.getY();
                        // All three points of an absolute cubic, end point and both control
                        // points, are mapped in one call of three pairs.
                        pnts[2] = pathSegCurvetoCubicAbs.getX1();
                        pnts[3] = pathSegCurvetoCubicAbs.getY1();
                        pnts[4] = pathSegCurvetoCubicAbs.getX2();
                        pnts[5] = pathSegCurvetoCubicAbs.getY2();

                        x3 = pathSegCurvetoCubicAbs.getX();
                        y3 = pathSegCurvetoCubicAbs.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 3);
                        at.transform(pnts, 0, pnts, 0, 3);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 3);

                        pathSegCurvetoCubicAbs.setX((float) pnts[0]);
                        pathSegCurvetoCubicAbs.setY((float) pnts[1]);
                        pathSegCurvetoCubicAbs.setX1((float) pnts[2]);
                        pathSegCurvetoCubicAbs.setY1((float) pnts[3]);
                        pathSegCurvetoCubicAbs.setX2((float) pnts[4]);
                        pathSegCurvetoCubicAbs.setY2((float) pnts[5]);

                        x4 = pathSegCurvetoCubicAbs.getX();
                        y4 = pathSegCurvetoCubicAbs.getY();
                    }
                    else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL)
                    {
                        SVGPathSegCurvetoCubicRel pathSegCurvetoCubicRel = (SVGPathSegCurvetoCubicRel) pathSeg;

                        // Control points of a relative cubic are offsets from the segment's start
                        // point, so each is resolved with x3,y3 before x3,y3 moves on to the end.
                        pnts[0] = x3 + pathSegCurvetoCubicRel.getX();
                        pnts[1] = y3 + pathSegCurvetoCubicRel.getY();
                        pnts[2] = x3 + pathSegCurvetoCubicRel.getX1();
                        pnts[3] = y3 + pathSegCurvetoCubicRel.getY1();
                        pnts[4] = x3 + pathSegCurvetoCubicRel.getX2();
                        pnts[5] = y3 + pathSegCurvetoCubicRel.getY2();

                        x3 += pathSegCurvetoCubicRel.getX();
                        y3 += pathSegCurvetoCubicRel.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 3);
                        at.transform(pnts, 0, pnts, 0, 3);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 3);

                        // Every mapped point is stored relative to x4,y4, the start of the segment
                        // in the new path, before x4,y4 is moved to its end.
                        pathSegCurvetoCubicRel.setX(((float) pnts[0]) - ((float) x4));
                        pathSegCurvetoCubicRel.setY(((float) pnts[1]) - ((float) y4));
                        pathSegCurvetoCubicRel.setX1(((float) pnts[2]) - ((float) x4));
                        pathSegCurvetoCubicRel.setY1(((float) pnts[3]) - ((float) y4));
                        pathSegCurvetoCubicRel.setX2(((float) pnts[4]) - ((float) x4));
                        pathSegCurvetoCubicRel.setY2(((float) pnts[5]) - ((float) y4));

                        x4 += pathSegCurvetoCubicRel.getX();
                        y4 += pathSegCurvetoCubicRel.getY();
                    }
                    else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS)
                    {
                        SVGPathSegCurvetoCubicSmoothAbs pathSegCurvetoCubicSmoothAbs = (SVGPathSegCurvetoCubicSmoothAbs) pathSeg;

                        pnts[0] = pathSegCurvetoCubicSmoothAbs.getX();
                        pnts[1] = pathSegCurvetoCubicSmoothAbs.getY();
                        // A smooth cubic stores only its second control point; the first is
                        // implied by the previous segment, so only two points are mapped.
                        pnts[2] = pathSegCurvetoCubicSmoothAbs.getX2();
                        pnts[3] = pathSegCurvetoCubicSmoothAbs.getY2();

                        x3 = pathSegCurvetoCubicSmoothAbs.getX();
                        y3 = pathSegCurvetoCubicSmoothAbs.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 2);
                        at.transform(pnts, 0, pnts, 0, 2);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 2);

                        pathSegCurvetoCubicSmoothAbs.setX((float) pnts[0]);
                        pathSegCurvetoCubicSmoothAbs.setY((float) pnts[1]);
                        pathSegCurvetoCubicSmoothAbs.setX2((float) pnts[2]);
                        pathSegCurvetoCubicSmoothAbs.setY2((float) pnts[3]);

                        x4 = pathSegCurvetoCubicSmoothAbs.getX();
                        y4 = pathSegCurvetoCubicSmoothAbs.getY();
                    }
                    else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL)
                    {
                        SVGPathSegCurvetoCubicSmoothRel pathSegCurvetoCubicSmoothRel = (SVGPathSegCurvetoCubicSmoothRel) pathSeg;

                        // Relative smooth cubic: end point and second control point are both
                        // resolved from x3,y3 and later stored against x4,y4.
                        pnts[0] = x3 + pathSegCurvetoCubicSmoothRel.getX();
                        pnts[1] = y3 + pathSegCurvetoCubicSmoothRel.getY();
                        pnts[2] = x3 + pathSegCurvetoCubicSmoothRel.getX2();
                        pnts[3] = y3 + pathSegCurvetoCubicSmoothRel.getY2();

                        x3 += pathSegCurvetoCubicSmoothRel.getX();
                        y3 += pathSegCurvetoCubicSmoothRel.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 2);
                        at.transform(pnts, 0, pnts, 0, 2);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 2);

                        pathSegCurvetoCubicSmoothRel.setX(((float) pnts[0]) - ((float) x4));
                        pathSegCurvetoCubicSmoothRel.setY(((float) pnts[1]) - ((float) y4));
                        pathSegCurvetoCubicSmoothRel.setX2(((float) pnts[2]) - ((float) x4));
                        pathSegCurvetoCubicSmoothRel.setY2(((float) pnts[3]) - ((float) y4));

                        x4 += pathSegCurvetoCubicSmoothRel.getX();
                        y4 += pathSegCurvetoCubicSmoothRel.getY();
                    }
                    else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS)
                    {
                        SVGPathSegCurvetoQuadraticAbs pathSegCurvetoQuadraticAbs = (SVGPathSegCurvetoQuadraticAbs) pathSeg;

                        pnts[0] = pathSegCurvetoQuadraticAbs.getX();
                        pnts[1] = pathSegCurvetoQuadraticAbs.getY();
                        // A quadratic has one control point, mapped together with the end point.
                        pnts[2] = pathSegCurvetoQuadraticAbs.getX1();
                        pnts[3] = pathSegCurvetoQuadraticAbs.getY1();

                        x3 = pathSegCurvetoQuadraticAbs.getX();
                        y3 = pathSegCurvetoQuadraticAbs.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 2);
                        at.transform(pnts, 0, pnts, 0, 2);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 2);

                        pathSegCurvetoQuadraticAbs.setX((float) pnts[0]);
                        pathSegCurvetoQuadraticAbs.setY((float) pnts[1]);
                        pathSegCurvetoQuadraticAbs.setX1((float) pnts[2]);
                        pathSegCurvetoQuadraticAbs.setY1((float) pnts[3]);

                        x4 = pathSegCurvetoQuadraticAbs.getX();
                        y4 = pathSegCurvetoQuadraticAbs.getY();
                    }
                    else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL)
                    {
                        SVGPathSegCurvetoQuadraticRel pathSegCurvetoQuadraticRel = (SVGPathSegCurvetoQuadraticRel) pathSeg;

                        pnts[0] = x3 + pathSegCurvetoQuadraticRel.getX();
                        pnts[1] = y3 + pathSegCurvetoQuadraticRel.getY();
                        // The relative quadratic's control point is resolved from the segment
                        // start, like the cubic control points.
                        pnts[2] = x3 + pathSegCurvetoQuadraticRel.getX1();
                        pnts[3] = y3 + pathSegCurvetoQuadraticRel.getY1();

                        x3 += pathSegCurvetoQuadraticRel.getX();
                        y3 += pathSegCurvetoQuadraticRel.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 2);
                        at.transform(pnts, 0, pnts, 0, 2);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 2);

                        pathSegCurvetoQuadraticRel.setX(((float) pnts[0]) - ((float) x4));
                        pathSegCurvetoQuadraticRel.setY(((float) pnts[1]) - ((float) y4));
                        pathSegCurvetoQuadraticRel.setX1(((float) pnts[2]) - ((float) x4));
                        pathSegCurvetoQuadraticRel.setY1(((float) pnts[3]) - ((float) y4));

                        x4 += pathSegCurvetoQuadraticRel.getX();
                        y4 += pathSegCurvetoQuadraticRel.getY();
                    }
                    else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS)
                    {
                        SVGPathSegCurvetoQuadraticSmoothAbs pathSegCurvetoQuadraticSmoothAbs = (SVGPathSegCurvetoQuadraticSmoothAbs) pathSeg;

                        // A smooth quadratic carries no control point of its own, so only the end
                        // point is mapped.
                        pnts[0] = pathSegCurvetoQuadraticSmoothAbs.getX();
                        pnts[1] = pathSegCurvetoQuadraticSmoothAbs.getY();

                        x3 = pathSegCurvetoQuadraticSmoothAbs.getX();
                        y3 = pathSegCurvetoQuadraticSmoothAbs.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 1);
                        at.transform(pnts, 0, pnts, 0, 1);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 1);

                        pathSegCurvetoQuadraticSmoothAbs.setX((float) pnts[0]);
                        pathSegCurvetoQuadraticSmoothAbs.setY((float) pnts[1]);

                        x4 = pathSegCurvetoQuadraticSmoothAbs.getX();
                        y4 = pathSegCurvetoQuadraticSmoothAbs.getY();
                    }
                    else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL)
                    {
                        SVGPathSegCurvetoQuadraticSmoothRel pathSegCurvetoQuadraticSmoothRel = (SVGPathSegCurvetoQuadraticSmoothRel) pathSeg;

                        // Only the relative end point needs resolving for a smooth quadratic.
                        pnts[0] = x3 + pathSegCurvetoQuadraticSmoothRel.getX();
                        pnts[1] = y3 + pathSegCurvetoQuadraticSmoothRel.getY();

                        x3 += pathSegCurvetoQuadraticSmoothRel.getX();
                        y3 += pathSegCurvetoQuadraticSmoothRel.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 1);
                        at.transform(pnts, 0, pnts, 0, 1);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 1);

                        pathSegCurvetoQuadraticSmoothRel.setX(((float) pnts[0]) - ((float) x4));
                        pathSegCurvetoQuadraticSmoothRel.setY(((float) pnts[1]) - ((float) y4));

                        x4 += pathSegCurvetoQuadraticSmoothRel.getX();
                        y4 += pathSegCurvetoQuadraticSmoothRel.getY();
                    }
                    else if (type == SVGPathSeg.PATHSEG_LINETO_ABS)
                    {
                        SVGPathSegLinetoAbs pathSegLinetoAbs = (SVGPathSegLinetoAbs) pathSeg;

                        // Straight lines map just their end point.
                        pnts[0] = pathSegLinetoAbs.getX();
                        pnts[1] = pathSegLinetoAbs.getY();

                        x3 = pathSegLinetoAbs.getX();
                        y3 = pathSegLinetoAbs.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 1);
                        at.transform(pnts, 0, pnts, 0, 1);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 1);

                        pathSegLinetoAbs.setX((float) pnts[0]);
                        pathSegLinetoAbs.setY((float) pnts[1]);

                        x4 = pathSegLinetoAbs.getX();
                        y4 = pathSegLinetoAbs.getY();
                    }
                    else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS)
                    {
                        SVGPathSegLinetoHorizontalAbs pathSegLinetoHorizontalAbs = (SVGPathSegLinetoHorizontalAbs) pathSeg;

                        // A horizontal line has no y of its own, so the current original y
                        // supplies the missing coordinate; only x is written back, and y3 and y4
                        // stay unchanged.
                        pnts[0] = pathSegLinetoHorizontalAbs.getX();
                        pnts[1] = y3;

                        x3 = pathSegLinetoHorizontalAbs.getX();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 1);
                        at.transform(pnts, 0, pnts, 0, 1);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 1);

                        pathSegLinetoHorizontalAbs.setX((float) pnts[0]);

                        x4 = pathSegLinetoHorizontalAbs.getX();
                    }
                    else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL)
                    {
                        SVGPathSegLinetoHorizontalRel pathSegLinetoHorizontalRel = (SVGPathSegLinetoHorizontalRel) pathSeg;

                        // The relative horizontal offset is made absolute from x3, mapped, then
                        // stored against x4.
                        pnts[0] = x3 + pathSegLinetoHorizontalRel.getX();
                        pnts[1] = y3;

                        x3 += pathSegLinetoHorizontalRel.getX();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 1);
                        at.transform(pnts, 0, pnts, 0, 1);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 1);

                        pathSegLinetoHorizontalRel.setX(((float) pnts[0]) - ((float) x4));

                        x4 += pathSegLinetoHorizontalRel.getX();
                    }
                    else if (type == SVGPathSeg.PATHSEG_LINETO_REL)
                    {
                        SVGPathSegLinetoRel pathSegLinetoRel = (SVGPathSegLinetoRel) pathSeg;

                        // Relative line: the end point is resolved from x3,y3 and stored as an
                        // offset from x4,y4.
                        pnts[0] = x3 + pathSegLinetoRel.getX();
                        pnts[1] = y3 + pathSegLinetoRel.getY();

                        x3 += pathSegLinetoRel.getX();
                        y3 += pathSegLinetoRel.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 1);
                        at.transform(pnts, 0, pnts, 0, 1);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 1);

                        pathSegLinetoRel.setX(((float) pnts[0]) - ((float) x4));
                        pathSegLinetoRel.setY(((float) pnts[1]) - ((float) y4));

                        x4 += pathSegLinetoRel.getX();
                        y4 += pathSegLinetoRel.getY();
                    }
                    else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS)
                    {
                        SVGPathSegLinetoVerticalAbs pathSegLinetoVerticalAbs = (SVGPathSegLinetoVerticalAbs) pathSeg;

                        // A vertical line takes its x from the current point; only y is written
                        // back, and x3 and x4 stay unchanged.
                        pnts[0] = x3;
                        pnts[1] = pathSegLinetoVerticalAbs.getY();

                        y3 = pathSegLinetoVerticalAbs.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 1);
                        at.transform(pnts, 0, pnts, 0, 1);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 1);

                        pathSegLinetoVerticalAbs.setY((float) pnts[1]);

                        y4 = pathSegLinetoVerticalAbs.getY();
                    }
                    else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL)
                    {
                        SVGPathSegLinetoVerticalAbs pathSegLinetoVerticalAbs = (SVGPathSegLinetoVerticalAbs) pathSeg;

                        pnts[0] = x3;
                        // The segment's y is read as an offset from y3, mapped as an absolute
                        // point, then stored as an offset from y4.
                        pnts[1] = y3 + pathSegLinetoVerticalAbs.getY();

                        y3 += pathSegLinetoVerticalAbs.getY();

                        /* reverse them */
                        temp0.transform(pnts, 0, pnts, 0, 1);
                        at.transform(pnts, 0, pnts, 0, 1);
                        if (invert != null)
                            invert.transform(pnts, 0, pnts, 0, 1);

                        pathSegLinetoVerticalAbs.setY(((float) pnts[1]) - ((float) y4));

                        y4 += pathSegLinetoVerticalAbs.getY();
                    }
                }
            }
        }

    }

    /**
     * Rebuilds the preview from the press-time outlines on every call, so repeated drags never
     * compound earlier scaling.
     */
    protected void updateOutline()
    {
        newOutlineList.clear();
        AffineTransform at = this.createTransform();
        int i;
        for (i = 0; i < outlineList.size(); i++)
        {
            Shape shape = (Shape) outlineList.get(i);
            shape = at.createTransformedShape(shape);
            newOutlineList.add(shape);
        }        
    }
    
    public void mouseDragged(MouseEvent e)
    {
        newX = e.getX();
        newY = e.getY();

        if (selectionList.size() > 0)
        {
            // The preview is only rebuilt when the press found elements to resize.
            this.updateOutline();

            /* update the new selection bounds */
            Rectangle2D rect = GeomUtilities.getBounds2D(newOutlineList);
            // The area to repaint is the union of last drag's preview and the new one, so the old
            // outline is erased and the new one drawn in one call.
            Rectangle2D.union(bounds, rect, bounds);
            Rectangle clip = bounds.getBounds();
            // getBounds rounds outward to whole pixels, and the extra pixel on each side covers
            // the outline stroke lying on the box edge.
            canvas.repaint(clip.x - 1, clip.y - 1, clip.width + 2, clip.height + 2);
            // Only the new preview area is kept, ready to be unioned with the next drag's outline.
            bounds = rect;
        }

        
    }

    /**
     * Captures everything a drag needs: start point, handle, selected elements and their outlines
     * in canvas coordinates.
     */
    public void mousePressed(MouseEvent e)
    {
        startX = e.getX();
        startY = e.getY();
        newX = e.getX();
        newY = e.getY();
        // Earlier outlines are cleared so only the current selection is previewed.
        outlineList.clear();
        newOutlineList.clear();

        // The handle is fixed for the whole drag, so moving across other handles later does not
        // change which edge is resized.
        direction = determineDirection(startX, startY);

        AffineTransform canvasTransform = (AffineTransform) canvas.getTransform().clone();
        CanvasModel model = canvas.getModel();
        // The elements resized on release are those taken from the selection at press time, not
        // any selection change during the drag.
        selectionList = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());

        int i;
        for (i = 0; i < selectionList.size(); i++)
        {
            SVGElement svgElement = (SVGElement) selectionList.get(i);
            GraphicsNode graphicsNode = model.getGraphicsNode(svgElement);

            // Text elements and elements without a graphics node get no preview outline; updateDOM
            // also leaves text unchanged.
            if (graphicsNode == null || svgElement instanceof SVGTextElement)
                continue;

            Shape shape = graphicsNode.getOutline();
            /* transform point to this */
            AffineTransform temp0 = (AffineTransform) canvasTransform.clone();
            // The same canvas-times-global transform updateDOM uses, so the preview and the final
            // result line up.
            temp0.concatenate(graphicsNode.getGlobalTransform());

            AffineTransform at = temp0;

            // Outlines are stored already mapped to the canvas, where createTransform's mouse
            // offsets apply directly.
            shape = at.createTransformedShape(shape);
            outlineList.add(shape);
        }

        /* Update CanvasSelection */
        bounds = GeomUtilities.getBounds2D(outlineList);
        // The normal selection display is hidden during the drag so only the preview outlines
        // show; release turns it back on.
        canvas.getCanvasSelection().setEnabledVisible(false, false);
        canvas.repaint();
    }

    /**
     * Commits the resize to the DOM, then restores the selection display and hands control back to
     * the previous tool.
     */
    public void mouseReleased(MouseEvent e)
    {

        // The final mouse position is recorded so updateDOM uses the release point even when no
        // drag event reported it.
        newX = e.getX();
        newY = e.getY();
        // Clearing the outlines before the DOM update means the preview is gone from the next
        // repaint.
        outlineList.clear();
        newOutlineList.clear();

        if (selectionList.size() > 0)
        {
            Cursor cursor = canvas.getCursor();
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // The undo manager is looked up for the canvas's SVG document so all attribute changes
            // below land in its history.
            DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());

            // Every change updateDOM makes falls between start and end, so the whole resize undoes
            // as one step named after the action.
            undoManager.start("Resize selections");
            try
            {
                // The DOM is changed first and the canvas refreshed after, so the refresh shows
                // the new geometry.
                this.updateDOM();
                canvas.refresh();
            }
            finally
            {
                // Running in finally closes the undo step, drops the element list and restores the
                // cursor even when the update throws.
                undoManager.end();
                selectionList.clear();
                canvas.setCursor(cursor);
            }
        }

        /* Update CanvasSelection */
        canvas.getCanvasSelection().setEnabledVisible(true, true);
        // The resize acts once per drag: after release the canvas switches back to the tool that
        // was active before.
        canvas.setTool(canvas.getPreviousTool());

        
    }
}
