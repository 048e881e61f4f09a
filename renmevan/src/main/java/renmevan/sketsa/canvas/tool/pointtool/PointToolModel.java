package renmevan.sketsa.canvas.tool.pointtool;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import renmevan.sketsa.canvas.VectorCanvas;

import org.apache.batik.ext.awt.geom.ExtendedGeneralPath;
import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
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
import org.w3c.dom.svg.SVGPathSegLinetoVerticalRel;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGPathSegMovetoRel;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;

/**
 * <code>PointToolModel</code> holds the elements edited by the point tool.
 * For each element it keeps a list of <code>PathSegment</code>s, whose points
 * are <code>PointShape</code>s in canvas (screen) coordinates, and the outline
 * of the element in the same coordinates. It also holds the selected
 * element, path segment and point.
 * <p>
 * The segments of each element type are:
 * <ul>
 * <li>rect: 8 segments of one point each, the ends of the rounded corners
 * going clockwise from the top edge: (x+rx, y), (x+w-rx, y), (x+w, y+ry),
 * (x+w, y+h-ry), (x+w-rx, y+h), (x+rx, y+h), (x, y+h-ry), (x, y+ry)</li>
 * <li>ellipse and circle: 4 segments, the top, right, bottom and left
 * points</li>
 * <li>line: 2 segments, (x1, y1) and (x2, y2)</li>
 * <li>polyline and polygon: one segment per point</li>
 * <li>path: one segment per path segment of the same type; point 0 is the
 * end point, then the control points (cubic: first and second, smooth cubic:
 * second, quadratic: the control point). A closepath has no point.</li>
 * </ul>
 */
public class PointToolModel {

    /** the canvas the screen coordinates refer to */
    private VectorCanvas canvas;

    /** the elements, list of SVGElement */
    private List elementList = new ArrayList();

    /** one list of PathSegment per element */
    private List pathSegmentLists = new ArrayList();

    /** one outline per element, in screen coordinates */
    private List outlineList = new ArrayList();

    private SVGElement selectedElement;
    private PathSegment selectedPathSegment;
    private PointShape selectedPoint;

    /** Creates a new PointToolModel */
    public PointToolModel() {
    }

    /**
     * Sets the canvas
     * @param canvas the VectorCanvas
     */
    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Removes every element and the selection.
     */
    public void clear() {
        elementList.clear();
        pathSegmentLists.clear();
        outlineList.clear();
        selectedElement = null;
        selectedPathSegment = null;
        selectedPoint = null;
    }

    /**
     * Adds an element. Its point list stays empty until updatePointList is
     * called for it.
     * @param element the element
     */
    public void add(SVGElement element) {
        elementList.add(element);
        pathSegmentLists.add(new ArrayList());
        outlineList.add(null);
    }

    /**
     * Removes an element with its points. If it is the selected element, the
     * selection is cleared.
     * @param element the element
     */
    public void remove(SVGElement element) {
        int index = elementList.indexOf(element);
        if (index < 0) {
            return;
        }
        elementList.remove(index);
        pathSegmentLists.remove(index);
        outlineList.remove(index);
        if (element == selectedElement) {
            selectedElement = null;
            selectedPathSegment = null;
            selectedPoint = null;
        }
    }

    public SVGElement get(int index) {
        return (SVGElement) elementList.get(index);
    }

    public int indexOf(SVGElement element) {
        return elementList.indexOf(element);
    }

    public int size() {
        return elementList.size();
    }

    /**
     * Returns the list of <code>PathSegment</code> of the element at index
     * @param index the element index
     * @return the list of PathSegment
     */
    public List getPathSegmentList(int index) {
        return (List) pathSegmentLists.get(index);
    }

    /**
     * Returns the outline of the element at index, in screen coordinates
     * @param index the element index
     * @return the outline
     */
    public Shape getOutline(int index) {
        return (Shape) outlineList.get(index);
    }

    /**
     * Returns the outline of the selected element
     * @return the outline, or null if no element is selected
     */
    public Shape getSelectedOutline() {
        int index = elementList.indexOf(selectedElement);
        if (index < 0) {
            return null;
        }
        return getOutline(index);
    }

    public SVGElement getSelectedElement() {
        return selectedElement;
    }

    public void setSelectedElement(SVGElement selectedElement) {
        this.selectedElement = selectedElement;
    }

    public PathSegment getSelectedPathSegment() {
        return selectedPathSegment;
    }

    public void setSelectedPathSegment(PathSegment selectedPathSegment) {
        this.selectedPathSegment = selectedPathSegment;
    }

    public PointShape getSelectedPoint() {
        return selectedPoint;
    }

    public void setSelectedPoint(PointShape selectedPoint) {
        this.selectedPoint = selectedPoint;
    }

    /**
     * Returns the transform from the element's user space to the screen: the
     * canvas transform concatenated with the element's global transform.
     */
    private AffineTransform getScreenTransform(SVGElement element) {
        AffineTransform at = canvas.getTransform();
        GraphicsNode gn = canvas.getModel().getGraphicsNode(element);
        if (gn != null) {
            at.concatenate(gn.getGlobalTransform());
        }
        return at;
    }

    /**
     * Rebuilds the points of the element at index from its attributes, then
     * its outline. The old PathSegment and PointShape objects are dropped.
     * @param index the element index
     */
    public void updatePointList(int index) {
        SVGElement element = get(index);
        AffineTransform at = getScreenTransform(element);
        List list = new ArrayList();

        if (element instanceof SVGRectElement) {
            SVGRectElement rect = (SVGRectElement) element;
            float x = rect.getX().getBaseVal().getValue();
            float y = rect.getY().getBaseVal().getValue();
            float w = rect.getWidth().getBaseVal().getValue();
            float h = rect.getHeight().getBaseVal().getValue();
            float[] r = getRadii(rect);
            float rx = r[0];
            float ry = r[1];
            addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at, x + rx, y);
            addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at, x + w - rx, y);
            addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at, x + w, y + ry);
            addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at, x + w, y + h - ry);
            addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at, x + w - rx, y + h);
            addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at, x + rx, y + h);
            addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at, x, y + h - ry);
            addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at, x, y + ry);
        } else if (element instanceof SVGEllipseElement) {
            SVGEllipseElement ellipse = (SVGEllipseElement) element;
            addRadialSegments(list, at, ellipse.getCx().getBaseVal().getValue(),
                    ellipse.getCy().getBaseVal().getValue(),
                    ellipse.getRx().getBaseVal().getValue(),
                    ellipse.getRy().getBaseVal().getValue());
        } else if (element instanceof SVGCircleElement) {
            SVGCircleElement circle = (SVGCircleElement) element;
            float r = circle.getR().getBaseVal().getValue();
            addRadialSegments(list, at, circle.getCx().getBaseVal().getValue(),
                    circle.getCy().getBaseVal().getValue(), r, r);
        } else if (element instanceof SVGLineElement) {
            SVGLineElement line = (SVGLineElement) element;
            addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at,
                    line.getX1().getBaseVal().getValue(), line.getY1().getBaseVal().getValue());
            addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at,
                    line.getX2().getBaseVal().getValue(), line.getY2().getBaseVal().getValue());
        } else if (element instanceof SVGPolylineElement
                || element instanceof SVGPolygonElement) {
            SVGPointList points;
            if (element instanceof SVGPolylineElement) {
                points = ((SVGPolylineElement) element).getPoints();
            } else {
                points = ((SVGPolygonElement) element).getPoints();
            }
            for (int i = 0; i < points.getNumberOfItems(); i++) {
                SVGPoint p = points.getItem(i);
                short type = (i == 0) ? SVGPathSeg.PATHSEG_MOVETO_ABS : SVGPathSeg.PATHSEG_LINETO_ABS;
                addSegment(list, type, at, p.getX(), p.getY());
            }
        } else if (element instanceof SVGPathElement) {
            buildPathSegments(list, at, ((SVGPathElement) element).getPathSegList());
        }

        pathSegmentLists.set(index, list);
        updateOutline(index);
    }

    /**
     * Returns the corner radii of a rect: a missing rx takes the value of ry
     * and the other way round; each is limited to half the width or height.
     */
    private float[] getRadii(SVGRectElement rect) {
        boolean hasRx = rect.hasAttributeNS(null, "rx");
        boolean hasRy = rect.hasAttributeNS(null, "ry");
        float rx = hasRx ? rect.getRx().getBaseVal().getValue() : 0;
        float ry = hasRy ? rect.getRy().getBaseVal().getValue() : 0;
        if (!hasRx) {
            rx = ry;
        }
        if (!hasRy) {
            ry = rx;
        }
        float w = rect.getWidth().getBaseVal().getValue();
        float h = rect.getHeight().getBaseVal().getValue();
        rx = Math.max(0, Math.min(rx, w / 2));
        ry = Math.max(0, Math.min(ry, h / 2));
        return new float[] {rx, ry};
    }

    /**
     * Adds the top, right, bottom and left points of an ellipse.
     */
    private void addRadialSegments(List list, AffineTransform at, float cx, float cy, float rx, float ry) {
        addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at, cx, cy - ry);
        addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at, cx + rx, cy);
        addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at, cx, cy + ry);
        addSegment(list, SVGPathSeg.PATHSEG_UNKNOWN, at, cx - rx, cy);
    }

    /**
     * Adds a segment of one point, given in user space.
     */
    private void addSegment(List list, short type, AffineTransform at, double x, double y) {
        PathSegment ps = new PathSegment();
        ps.setType(type);
        addPoint(ps, at, x, y);
        list.add(ps);
    }

    /**
     * Adds a point, given in user space, to the segment in screen space.
     */
    private void addPoint(PathSegment ps, AffineTransform at, double x, double y) {
        Point2D p = at.transform(new Point2D.Double(x, y), null);
        ps.addPoint(new PointShape(p.getX(), p.getY()));
    }

    /**
     * Builds one PathSegment per path segment. Relative coordinates are made
     * absolute from the current point.
     */
    private void buildPathSegments(List list, AffineTransform at, SVGPathSegList segList) {
        // current point and start of the current subpath, in user space
        float cx = 0;
        float cy = 0;
        float sx = 0;
        float sy = 0;
        for (int i = 0; i < segList.getNumberOfItems(); i++) {
            SVGPathSeg seg = segList.getItem(i);
            short type = seg.getPathSegType();
            PathSegment ps = new PathSegment();
            ps.setType(type);
            switch (type) {
                case SVGPathSeg.PATHSEG_CLOSEPATH:
                    cx = sx;
                    cy = sy;
                    break;
                case SVGPathSeg.PATHSEG_MOVETO_ABS: {
                    SVGPathSegMovetoAbs s = (SVGPathSegMovetoAbs) seg;
                    cx = s.getX();
                    cy = s.getY();
                    sx = cx;
                    sy = cy;
                    addPoint(ps, at, cx, cy);
                    break;
                }
                case SVGPathSeg.PATHSEG_MOVETO_REL: {
                    SVGPathSegMovetoRel s = (SVGPathSegMovetoRel) seg;
                    cx += s.getX();
                    cy += s.getY();
                    sx = cx;
                    sy = cy;
                    addPoint(ps, at, cx, cy);
                    break;
                }
                case SVGPathSeg.PATHSEG_LINETO_ABS: {
                    SVGPathSegLinetoAbs s = (SVGPathSegLinetoAbs) seg;
                    cx = s.getX();
                    cy = s.getY();
                    addPoint(ps, at, cx, cy);
                    break;
                }
                case SVGPathSeg.PATHSEG_LINETO_REL: {
                    SVGPathSegLinetoRel s = (SVGPathSegLinetoRel) seg;
                    cx += s.getX();
                    cy += s.getY();
                    addPoint(ps, at, cx, cy);
                    break;
                }
                case SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS:
                    cx = ((SVGPathSegLinetoHorizontalAbs) seg).getX();
                    addPoint(ps, at, cx, cy);
                    break;
                case SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL:
                    cx += ((SVGPathSegLinetoHorizontalRel) seg).getX();
                    addPoint(ps, at, cx, cy);
                    break;
                case SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS:
                    cy = ((SVGPathSegLinetoVerticalAbs) seg).getY();
                    addPoint(ps, at, cx, cy);
                    break;
                case SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL:
                    cy += ((SVGPathSegLinetoVerticalRel) seg).getY();
                    addPoint(ps, at, cx, cy);
                    break;
                case SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS: {
                    SVGPathSegCurvetoCubicAbs s = (SVGPathSegCurvetoCubicAbs) seg;
                    addPoint(ps, at, s.getX(), s.getY());
                    addPoint(ps, at, s.getX1(), s.getY1());
                    addPoint(ps, at, s.getX2(), s.getY2());
                    cx = s.getX();
                    cy = s.getY();
                    break;
                }
                case SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL: {
                    SVGPathSegCurvetoCubicRel s = (SVGPathSegCurvetoCubicRel) seg;
                    addPoint(ps, at, cx + s.getX(), cy + s.getY());
                    addPoint(ps, at, cx + s.getX1(), cy + s.getY1());
                    addPoint(ps, at, cx + s.getX2(), cy + s.getY2());
                    cx += s.getX();
                    cy += s.getY();
                    break;
                }
                case SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS: {
                    SVGPathSegCurvetoCubicSmoothAbs s = (SVGPathSegCurvetoCubicSmoothAbs) seg;
                    addPoint(ps, at, s.getX(), s.getY());
                    addPoint(ps, at, s.getX2(), s.getY2());
                    cx = s.getX();
                    cy = s.getY();
                    break;
                }
                case SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL: {
                    SVGPathSegCurvetoCubicSmoothRel s = (SVGPathSegCurvetoCubicSmoothRel) seg;
                    addPoint(ps, at, cx + s.getX(), cy + s.getY());
                    addPoint(ps, at, cx + s.getX2(), cy + s.getY2());
                    cx += s.getX();
                    cy += s.getY();
                    break;
                }
                case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS: {
                    SVGPathSegCurvetoQuadraticAbs s = (SVGPathSegCurvetoQuadraticAbs) seg;
                    addPoint(ps, at, s.getX(), s.getY());
                    addPoint(ps, at, s.getX1(), s.getY1());
                    cx = s.getX();
                    cy = s.getY();
                    break;
                }
                case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL: {
                    SVGPathSegCurvetoQuadraticRel s = (SVGPathSegCurvetoQuadraticRel) seg;
                    addPoint(ps, at, cx + s.getX(), cy + s.getY());
                    addPoint(ps, at, cx + s.getX1(), cy + s.getY1());
                    cx += s.getX();
                    cy += s.getY();
                    break;
                }
                case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS: {
                    SVGPathSegCurvetoQuadraticSmoothAbs s = (SVGPathSegCurvetoQuadraticSmoothAbs) seg;
                    cx = s.getX();
                    cy = s.getY();
                    addPoint(ps, at, cx, cy);
                    break;
                }
                case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL: {
                    SVGPathSegCurvetoQuadraticSmoothRel s = (SVGPathSegCurvetoQuadraticSmoothRel) seg;
                    cx += s.getX();
                    cy += s.getY();
                    addPoint(ps, at, cx, cy);
                    break;
                }
                case SVGPathSeg.PATHSEG_ARC_ABS: {
                    SVGPathSegArcAbs s = (SVGPathSegArcAbs) seg;
                    cx = s.getX();
                    cy = s.getY();
                    addPoint(ps, at, cx, cy);
                    break;
                }
                case SVGPathSeg.PATHSEG_ARC_REL: {
                    SVGPathSegArcRel s = (SVGPathSegArcRel) seg;
                    cx += s.getX();
                    cy += s.getY();
                    addPoint(ps, at, cx, cy);
                    break;
                }
            }
            list.add(ps);
        }
    }

    /**
     * Rebuilds the outline of the element at index from its current points,
     * so it follows a point being dragged. For rect, ellipse and circle the
     * selected point, if it belongs to the element, sets the radius it
     * stands for; the other values come from the attributes.
     * @param index the element index
     */
    public void updateOutline(int index) {
        SVGElement element = get(index);
        List list = getPathSegmentList(index);
        AffineTransform at = getScreenTransform(element);
        AffineTransform inverse;
        try {
            inverse = at.createInverse();
        } catch (NoninvertibleTransformException ex) {
            inverse = new AffineTransform();
        }

        // the user space position of the selected point, when it is one of this element's
        int psIndex = -1;
        Point2D d = null;
        if (selectedPoint != null && list.contains(selectedPathSegment)) {
            psIndex = list.indexOf(selectedPathSegment);
            d = inverse.transform(selectedPoint, null);
        }

        Shape shape = null;
        if (element instanceof SVGRectElement) {
            SVGRectElement rect = (SVGRectElement) element;
            float x = rect.getX().getBaseVal().getValue();
            float y = rect.getY().getBaseVal().getValue();
            float w = rect.getWidth().getBaseVal().getValue();
            float h = rect.getHeight().getBaseVal().getValue();
            float[] r = getRadii(rect);
            double rx = r[0];
            double ry = r[1];
            if (d != null) {
                switch (psIndex) {
                    case 0:
                    case 5:
                        rx = d.getX() - x;
                        break;
                    case 1:
                    case 4:
                        rx = x + w - d.getX();
                        break;
                    case 2:
                    case 7:
                        ry = d.getY() - y;
                        break;
                    case 3:
                    case 6:
                        ry = y + h - d.getY();
                        break;
                }
            }
            shape = new RoundRectangle2D.Double(x, y, w, h,
                    2 * Math.max(0, rx), 2 * Math.max(0, ry));
        } else if (element instanceof SVGEllipseElement || element instanceof SVGCircleElement) {
            double cx, cy, rx, ry;
            boolean circle = element instanceof SVGCircleElement;
            if (circle) {
                SVGCircleElement c = (SVGCircleElement) element;
                cx = c.getCx().getBaseVal().getValue();
                cy = c.getCy().getBaseVal().getValue();
                rx = c.getR().getBaseVal().getValue();
                ry = rx;
            } else {
                SVGEllipseElement e = (SVGEllipseElement) element;
                cx = e.getCx().getBaseVal().getValue();
                cy = e.getCy().getBaseVal().getValue();
                rx = e.getRx().getBaseVal().getValue();
                ry = e.getRy().getBaseVal().getValue();
            }
            if (d != null) {
                double r = -1;
                boolean vertical = false;
                switch (psIndex) {
                    case 0:
                        r = cy - d.getY();
                        vertical = true;
                        break;
                    case 1:
                        r = d.getX() - cx;
                        break;
                    case 2:
                        r = d.getY() - cy;
                        vertical = true;
                        break;
                    case 3:
                        r = cx - d.getX();
                        break;
                }
                r = Math.max(0, r);
                if (circle) {
                    rx = r;
                    ry = r;
                } else if (vertical) {
                    ry = r;
                } else {
                    rx = r;
                }
            }
            shape = new Ellipse2D.Double(cx - rx, cy - ry, 2 * rx, 2 * ry);
        } else if (element instanceof SVGLineElement) {
            if (list.size() == 2) {
                Point2D p1 = userPoint(inverse, (PathSegment) list.get(0), 0);
                Point2D p2 = userPoint(inverse, (PathSegment) list.get(1), 0);
                shape = new Line2D.Double(p1, p2);
            }
        } else if (element instanceof SVGPolylineElement
                || element instanceof SVGPolygonElement) {
            GeneralPath path = new GeneralPath();
            for (int i = 0; i < list.size(); i++) {
                Point2D p = userPoint(inverse, (PathSegment) list.get(i), 0);
                if (i == 0) {
                    path.moveTo((float) p.getX(), (float) p.getY());
                } else {
                    path.lineTo((float) p.getX(), (float) p.getY());
                }
            }
            if (element instanceof SVGPolygonElement && list.size() > 0) {
                path.closePath();
            }
            shape = path;
        } else if (element instanceof SVGPathElement) {
            shape = buildPathOutline(list, inverse, ((SVGPathElement) element).getPathSegList());
        }

        if (shape != null) {
            shape = at.createTransformedShape(shape);
        }
        outlineList.set(index, shape);
    }

    /**
     * Returns the point k of a segment in user space.
     */
    private Point2D userPoint(AffineTransform inverse, PathSegment ps, int k) {
        return inverse.transform(ps.getPoint(k), null);
    }

    /**
     * Builds the path in user space from the points; the arc radii and flags
     * come from the path segments.
     */
    private Shape buildPathOutline(List list, AffineTransform inverse, SVGPathSegList segList) {
        ExtendedGeneralPath path = new ExtendedGeneralPath();
        // the last control point, reflected by the smooth curves
        Point2D cp = null;
        short prevType = SVGPathSeg.PATHSEG_UNKNOWN;
        for (int i = 0; i < list.size(); i++) {
            PathSegment ps = (PathSegment) list.get(i);
            short type = ps.getType();
            if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
                path.closePath();
                prevType = type;
                continue;
            }
            Point2D p = userPoint(inverse, ps, 0);
            float x = (float) p.getX();
            float y = (float) p.getY();
            Point2D current = path.getCurrentPoint();
            switch (type) {
                case SVGPathSeg.PATHSEG_MOVETO_ABS:
                case SVGPathSeg.PATHSEG_MOVETO_REL:
                    path.moveTo(x, y);
                    break;
                case SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS:
                case SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL: {
                    Point2D c1 = userPoint(inverse, ps, 1);
                    Point2D c2 = userPoint(inverse, ps, 2);
                    path.curveTo((float) c1.getX(), (float) c1.getY(),
                            (float) c2.getX(), (float) c2.getY(), x, y);
                    cp = c2;
                    break;
                }
                case SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS:
                case SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL: {
                    Point2D c1 = reflect(current, cp, prevType == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS
                            || prevType == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL
                            || prevType == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS
                            || prevType == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL);
                    Point2D c2 = userPoint(inverse, ps, 1);
                    path.curveTo((float) c1.getX(), (float) c1.getY(),
                            (float) c2.getX(), (float) c2.getY(), x, y);
                    cp = c2;
                    break;
                }
                case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS:
                case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL: {
                    Point2D c1 = userPoint(inverse, ps, 1);
                    path.quadTo((float) c1.getX(), (float) c1.getY(), x, y);
                    cp = c1;
                    break;
                }
                case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS:
                case SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL: {
                    Point2D c1 = reflect(current, cp, prevType == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS
                            || prevType == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL
                            || prevType == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS
                            || prevType == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL);
                    path.quadTo((float) c1.getX(), (float) c1.getY(), x, y);
                    cp = c1;
                    break;
                }
                case SVGPathSeg.PATHSEG_ARC_ABS: {
                    SVGPathSegArcAbs s = (SVGPathSegArcAbs) segList.getItem(i);
                    path.arcTo(s.getR1(), s.getR2(), s.getAngle(), s.getLargeArcFlag(),
                            s.getSweepFlag(), x, y);
                    break;
                }
                case SVGPathSeg.PATHSEG_ARC_REL: {
                    SVGPathSegArcRel s = (SVGPathSegArcRel) segList.getItem(i);
                    path.arcTo(s.getR1(), s.getR2(), s.getAngle(), s.getLargeArcFlag(),
                            s.getSweepFlag(), x, y);
                    break;
                }
                default:
                    // lineto, horizontal and vertical lineto
                    path.lineTo(x, y);
                    break;
            }
            prevType = type;
        }
        return path;
    }

    /**
     * Returns the control point reflected through the current point, or the
     * current point itself when the previous segment is not of the same kind.
     */
    private Point2D reflect(Point2D current, Point2D cp, boolean sameKind) {
        if (!sameKind || cp == null) {
            return new Point2D.Double(current.getX(), current.getY());
        }
        return new Point2D.Double(2 * current.getX() - cp.getX(), 2 * current.getY() - cp.getY());
    }
}
