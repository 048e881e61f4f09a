/*
 * A mouse press hit-tests the first point of each path segment in the point tool's model and, on a
 * hit, deletes the matching vertex from the SVG polyline, polygon or path behind it as one
 * undoable DOM edit. The hit stores element, segment and point as the shared model's selection.
 * updateDOM reads that selection, dispatches on element type, rebuilds the element's point list
 * and clears the selection. The canvas areas the element covered before and after the edit are
 * merged and repainted; the other key and mouse callbacks do nothing.
 */
package renmevan.sketsa.canvas.tool.pointtool;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.List;

import renmevan.sketsa.canvas.tool.PointTool;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.GeomUtilities;

import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;

public class RemovePoint {

    /**
     * Supplies the model, the canvas and the selection state that each press reads and writes.
     */
    private PointTool pointTool;

    /** Creates a new instance of RemovePoint */
    public RemovePoint(PointTool pt) {
        pointTool = pt;
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
        int mx = e.getX();
        int my = e.getY();

        PointToolModel model = pointTool.getModel();
        // Clearing the selection first means a press that hits nothing leaves nothing selected.
        model.setSelectedPoint(null);
        model.setSelectedPathSegment(null);
        model.setSelectedElement(null);

        boolean found = false;
        for (int cnt = 0, max = model.size();  cnt < max; cnt++) {
            List pathSegmentList = model.getPathSegmentList(cnt);
            for (int i = 0; i < pathSegmentList.size(); i++) {
                PathSegment pathSegment = (PathSegment) pathSegmentList.get(i);
                if (pathSegment.getType() == 1) {
                    // we cannot select it as it has no point ;-)
                    continue;
                }

                // we only check the first point in a path segment
                PointShape point = (PointShape) pathSegment.getPoint(0);
                if (point.contains(mx, my)) {
                    model.setSelectedElement(model.get(cnt));
                    model.setSelectedPathSegment(pathSegment);
                    model.setSelectedPoint(point);
                    found = true;
                    break;
                }
            }

            // The inner break leaves only the segment loop; this flag also stops the element loop,
            // so overlapping points resolve to the first element and segment in model order.
            if (found == true) {
                break;
            }
        }

        if (found == false) {
            return;
        }

        // now remove the point
        SVGElement selectedElement = model.getSelectedElement();
        if (model.getSelectedPoint() == null || selectedElement == null) {
            return;
        }

        List dirtyAreas = new java.util.ArrayList(2);

        // The bounds before the edit are kept in canvas coordinates, so the repaint also covers
        // where a shrunk or deleted element used to be drawn.
        GraphicsNode mgn = pointTool.getCanvas().getModel().getGraphicsNode(model.getSelectedElement());
        if (mgn != null) {
            dirtyAreas.add(mgn.getGlobalTransform().createTransformedShape(mgn.getBounds()));
        }


        // Every DOM change made by updateDOM is grouped into one undo step, and the finally block
        // ends the group even if updateDOM throws.
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(pointTool.getCanvas().getSVGDocument());
        undoManager.start("Remove Point");
        try {
            updateDOM();
        } finally {
            undoManager.end();
        }

        // The local reference is used because updateDOM has already cleared the model's selection.
        mgn = pointTool.getCanvas().getModel().getGraphicsNode(selectedElement);
        if (mgn != null) {
            dirtyAreas.add(mgn.getGlobalTransform().createTransformedShape(mgn.getBounds()));
        }

        // Up to two areas, before and after, are merged into one rectangle, so a single refresh
        // repaints both.
        Rectangle2D dirtyArea = GeomUtilities.getBounds2D(dirtyAreas);
        pointTool.getCanvas().refresh(dirtyArea);
    }

    public void mouseReleased(MouseEvent e) {
    }

    /**
     * Rectangles, ellipses, circles and lines fall through unchanged, but the point list is still
     * rebuilt and the selection is still cleared afterwards.
     */
    private void updateDOM() {
        SVGElement selectedElement = pointTool.getModel().getSelectedElement();
        if (selectedElement instanceof SVGRectElement) {
            // point removal is not supported for this element type
            return;
        } else if (selectedElement instanceof SVGEllipseElement) {
            return;
        } else if (selectedElement instanceof SVGCircleElement) {
            return;
        } else if (selectedElement instanceof SVGLineElement) {
            return;
        } else if (selectedElement instanceof SVGPolylineElement) {
            updateSVGPolylineElement((SVGPolylineElement) selectedElement);
        } else if (selectedElement instanceof SVGPolygonElement) {
            updateSVGPolygonElement((SVGPolygonElement) selectedElement);
        } else if (selectedElement instanceof SVGPathElement) {
            updateSVGPathElement((SVGPathElement) selectedElement);
        }

        PointToolModel model = pointTool.getModel();
        SVGElement me = model.getSelectedElement();
        if (me != null) {
            int idx = model.indexOf(me);
            // Rebuilding the element's entry keeps the model's point handles in step with the
            // edited DOM.
            model.updatePointList(idx);
        }

        model.setSelectedPoint(null);
        model.setSelectedPathSegment(null);
        model.setSelectedElement(null);
    }

    /**
     * The selected segment's position in the model's list is used directly as the index into the
     * SVG point list, so the two lists must stay in the same order. If fewer than two points
     * remain, the element is removed from both the DOM and the model. For example, a two-point
     * polyline that loses one point is deleted.
     */
    private void updateSVGPolylineElement(SVGPolylineElement ele) {
        PointToolModel model = pointTool.getModel();

        PathSegment pathSegment = model.getSelectedPathSegment();
        int eleIdx = model.indexOf(ele);
        List pathSegmentList = model.getPathSegmentList(eleIdx);
        int idx = pathSegmentList.indexOf(pathSegment);

        SVGPointList pl = ele.getPoints();
        pl.removeItem(idx);
        if (pl.getNumberOfItems() < 2) {
            ele.getParentNode().removeChild(ele);
            model.remove(ele);
        }
    }

    /**
     * This works the same way as the polyline case, and the same two-point minimum applies.
     */
    private void updateSVGPolygonElement(SVGPolygonElement ele) {
        PointToolModel model = pointTool.getModel();

        PathSegment pathSegment = model.getSelectedPathSegment();
        int eleIdx = model.indexOf(ele);
        List pathSegmentList = model.getPathSegmentList(eleIdx);
        int idx = pathSegmentList.indexOf(pathSegment);

        SVGPointList pl = ele.getPoints();
        pl.removeItem(idx);
        if (pl.getNumberOfItems() < 2) {
            ele.getParentNode().removeChild(ele);
            model.remove(ele);
        }
    }

    /**
     * The segment index is used directly in the SVG path segment list. Removing a moveto first
     * rewrites the following segment as an absolute moveto at its current position, so the
     * remaining path still starts with a moveto. If fewer than two segments remain, the path
     * element is deleted.
     */
    private void updateSVGPathElement(SVGPathElement ele) {
        PointToolModel model = pointTool.getModel();

        PathSegment pathSegment = model.getSelectedPathSegment();
        int eleIdx = model.indexOf(ele);
        List pathSegmentList = model.getPathSegmentList(eleIdx);
        int idx = pathSegmentList.indexOf(pathSegment);

        SVGPathSegList pl = ele.getPathSegList();
        SVGPathSeg ps = pl.getItem(idx);
        short pst = ps.getPathSegType();
        if (pst == SVGPathSeg.PATHSEG_MOVETO_ABS || pst == SVGPathSeg.PATHSEG_MOVETO_REL) {
            // removing a moveto turns the following segment into the new moveto

            PointShape ps1 = null;
            // When the moveto is the last segment, the lookup at idx + 1 throws. The exception is
            // swallowed, ps1 stays null, and only the moveto is removed.
            try {
                int eleIdx1 = model.indexOf(ele);
                List pathSegmentList1 = model.getPathSegmentList(eleIdx1);
                int idx1 = pathSegmentList1.indexOf(pathSegment);
                PathSegment pathSegment1 = (PathSegment) model.getPathSegmentList(eleIdx1).get(idx1 + 1);
                ps1 = (PointShape) pathSegment1.getPoint(0);
            } catch (Exception ex) {
                // ignore
            }
            if (ps1 != null) {
                double[] p = new double[2];
                double[] p1 = new double[2];
                p[0] = ps1.getX();
                p[1] = ps1.getY();
                // The handle's x and y are in canvas space. Inverting the canvas transform
                // combined with the node's global transform maps them back into the path's user
                // coordinates.
                AffineTransform at = pointTool.getCanvas().getTransform();

                GraphicsNode mgn = pointTool.getCanvas().getModel().getGraphicsNode(model.getSelectedElement());
                if (mgn != null) {
                    at.concatenate(mgn.getGlobalTransform());
                    try {
                        at = at.createInverse();
                    } catch (NoninvertibleTransformException ex) {
                        // ignore
                    }

                }

                // This transforms exactly one x,y pair from p into p1.
                at.transform(p, 0, p1, 0, 1);
                SVGPathSegMovetoAbs ps2 = ele.createSVGPathSegMovetoAbs((float) p1[0], (float) p1[1]);
                pl.replaceItem(ps2, idx + 1);
            }
            pl.removeItem(idx);
        } else {
            pl.removeItem(idx);
        }

        if (ele.getPathSegList().getNumberOfItems() < 2) {
            ele.getParentNode().removeChild(ele);
            model.remove(ele);
        }
    }
}
