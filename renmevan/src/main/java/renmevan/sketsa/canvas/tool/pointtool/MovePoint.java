/*
 * Lets the user drag one point of a shape on the canvas and then writes the new position back into
 * the SVG document. A press hit-tests the points the point tool's model holds and stores the first
 * hit as the model's selected element, segment and point. Each drag moves that point in screen
 * space and repaints the area under the old and new outlines. A release maps the point back into
 * the element's own user space and edits the matching attributes in one undoable step. Drags and
 * releases act only after a press that left both an element and a point selected.
 */
package renmevan.sketsa.canvas.tool.pointtool;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.PointTool;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.GeomUtilities;

import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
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
import org.w3c.dom.svg.SVGPathSegLinetoVerticalRel;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGPathSegMovetoRel;
import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;

/**
 * Move point class.
 */
public class MovePoint {
    // Button pressed started X and Y
    private int startX, startY;
    
    // new point location
    private int newX, newY;
    
    // Current dragged bounds
    private Rectangle2D bounds;
    
    // Point tool reference
    private PointTool pointTool;
    
    /**
     * The tool supplies both the selection model and the canvas that every handler below reads and
     * repaints.
     */
    public MovePoint(PointTool pointTool) {
        this.pointTool = pointTool;
        // Starts empty; a press that hits a point replaces it with the selected outline's bounds
        // before any drag reads it.
        bounds = new Rectangle2D.Double();
    }
    
    /**
     * Keyboard events, clicks, entering, leaving and plain moves are accepted and ignored; only
     * press, drag and release change state.
     */
    public void keyPressed(KeyEvent e) {
    }
    
    public void keyReleased (KeyEvent e) {
    }

    public void keyTyped (KeyEvent e) {
    }

    public void mouseClicked (MouseEvent e) {
    }
    
    /**
     * Moves the selected point to the mouse position on each drag and repaints only what changed;
     * the SVG document is not touched until release.
     */
    public void mouseDragged(MouseEvent e) {
        newX = e.getX();
        newY = e.getY();
        
        PointToolModel toolModel = pointTool.getModel();
        SVGElement selectedElem = toolModel.getSelectedElement();
        PointShape selectedPS = toolModel.getSelectedPoint();
        
        if( selectedPS != null && selectedElem != null) {
            // The point is placed in screen coordinates, not user space; the conversion happens
            // later in the update methods.
            selectedPS.setLocation(newX, newY);
            // The outline is rebuilt for the selected element so its bounds read next reflect the
            // moved point.
            toolModel.updateOutline(toolModel.indexOf(selectedElem));
            // update shape
            Rectangle2D bounds2D = toolModel.getSelectedOutline().getBounds2D();
            // Unioning the previous outline bounds with the new ones in place makes the dirty area
            // cover both the spot to erase and the spot to draw. For example, old bounds
            // (10,10,20,20) and new bounds (15,10,30,20) give (10,10,35,20).
            Rectangle2D.union(bounds, bounds2D, bounds);
            Rectangle dirty  = bounds.getBounds();
            // Widens the dirty rectangle by 4 on each side, 8 in total per dimension; the example
            // bounds (10,10,35,20) repaint (6,6,43,28).
            pointTool.getCanvas().repaint(dirty.x - 4, dirty.y - 4, dirty.width + 8, dirty.height + 8);
            // Only the new outline is kept, so the next drag unions with this position instead of
            // with every area covered so far.
            bounds = bounds2D;
        }
    }
    
    public void mouseEntered (MouseEvent e) {
    }
    
    public void mouseExited (MouseEvent e) {
    }
    
    public void mouseMoved (MouseEvent e) {
    }
    /**
     * Set the start pressed X, and Y.
     *
     * @param e the mouse event
     */
    public void mousePressed (MouseEvent e) {
        startX = e.getX();
        startY = e.getY();
        
        // Resetting the new location to the press point means a release without a drag writes back
        // the point's current position.
        newX = e.getX();
        newY = e.getY();
        
        PointToolModel toolModel = pointTool.getModel();
        
        int modelSize = toolModel.size();
        boolean found = false;
        // The point is cleared before searching; the selected element and segment are overwritten
        // only on a hit.
        toolModel.setSelectedPoint(null);
        // Searches elements in model order, then their segments, then each segment's points, so
        // where handles overlap the first one found wins.
        for (int i=0; i<modelSize; i++) {            
            List pathSegments = toolModel.getPathSegmentList(i);
            for (int ip=0; ip<pathSegments.size(); ip++) {
                PathSegment ps = (PathSegment)pathSegments.get(ip);
                for (int j=0; j<ps.getPointCount(); j++) {
                    PointShape pointShape = (PointShape)ps.getPoint(j);
                    // The hit test uses the press position in the same screen coordinates the
                    // point shapes are drawn in.
                    if(pointShape.contains(startX, startY)) {
                        toolModel.setSelectedElement(toolModel.get(i));
                        toolModel.setSelectedPathSegment(ps);
                        toolModel.setSelectedPoint(pointShape);
                        // Rebuilds this element's outline before its bounds are read below.
                        toolModel.updateOutline(i);
                        found = true;
                        // This break leaves only the point loop; the found flag stops the
                        // segment and element loops.
                        break;
                    }
                }
                if(found) {
                    break;
                }
            }
            // When nothing is hit, no point stays selected and the drag bounds keep their earlier
            // values.
            if(found) {
                // Seeding the drag bounds with the outline as it was at press time makes the first
                // drag also repaint the original outline.
                bounds = toolModel.getSelectedOutline().getBounds2D();
                break;
            }
        }
    }
    
    /**
     * Writes the dragged point into the SVG document and refreshes the canvas over the element's
     * old and new extents. Nothing happens unless a press left both an element and a point
     * selected.
     */
    public void mouseReleased(MouseEvent e) {
        // change the SVGDocument
        PointToolModel toolModel = pointTool.getModel();
        SVGElement selectedElem = toolModel.getSelectedElement();
        PointShape selectedPS = toolModel.getSelectedPoint();
        if(selectedElem != null && selectedPS != null) {
            // Holds at most two shapes: the element's extent before the edit and after it.
            List shapes = new ArrayList(2);
            // If the element has no graphics node, its old extent is skipped and only the new one,
            // if any, is refreshed.
            GraphicsNode gn = pointTool.getCanvas().getModel().getGraphicsNode(toolModel.getSelectedElement());
            if(gn != null) {
                // Node bounds are in the node's own space; applying its global transform puts the
                // before and after shapes in one common space so they can be merged.
                AffineTransform globalT = gn.getGlobalTransform();
                Shape shape = gn.getBounds();
                shape = globalT.createTransformedShape(shape);
                shapes.add(shape);
            }
            
            // do the work
            DOMUndoManager manager = DOMUndoManager.getUndoManager(pointTool.getCanvas().getSVGDocument());
            // Every DOM change made by the update goes into one undo step labelled "Move Point";
            // the finally block closes the step even when the update throws.
            manager.start("Move Point");
            try {
                updateDOM();
            }
            finally {
                manager.end();
            }
            // The graphics node is fetched again after the edit, so the second shape reflects the
            // changed attributes.
            gn = pointTool.getCanvas().getModel().getGraphicsNode(toolModel.getSelectedElement());
            if(gn != null) {
                AffineTransform globalT = gn.getGlobalTransform();
                Shape shape = gn.getBounds();
                shape = globalT.createTransformedShape(shape);
                shapes.add(shape);
            }
            
            // Refreshing the union of both extents erases the element where it was and redraws it
            // where it now is.
            Rectangle2D bounds2d = GeomUtilities.getBounds2D(shapes);
            pointTool.getCanvas().refresh(bounds2d);
        }
    }
    
    /**
     * Routes the selected element to the update for its SVG type, then rebuilds the model's points
     * and reselects the equivalent segment and point. Types not listed get no attribute change,
     * but their points are still rebuilt.
     */
    private void updateDOM() {
        SVGElement selectedElem = pointTool.getModel().getSelectedElement();
        if(selectedElem instanceof SVGRectElement) {
            updateSVGRectElement((SVGRectElement)selectedElem);
        }
        else if(selectedElem instanceof SVGEllipseElement) {
            updateSVGEllipseElement((SVGEllipseElement)selectedElem);
        }
        else if(selectedElem instanceof SVGCircleElement) {
            updateSVGCircleElement((SVGCircleElement)selectedElem);
        }
        else if(selectedElem instanceof SVGLineElement) {
            updateSVGLineElement((SVGLineElement)selectedElem);
        }
        else if(selectedElem instanceof SVGPolylineElement) {
            updateSVGPolylineElement((SVGPolylineElement)selectedElem);
        }
        else if(selectedElem instanceof SVGPolygonElement) {
            updateSVGPolygonElement((SVGPolygonElement)selectedElem);
        }
        else if(selectedElem instanceof SVGPathElement) {
            updateSVGPathElement((SVGPathElement)selectedElem);
        } 
        
        // The element, segment and point are turned into positions before the rebuild, since the
        // rebuild puts new segment and point objects in the model.
        PointToolModel toolModel = pointTool.getModel();
        SVGElement se = toolModel.getSelectedElement();
        PathSegment ps = toolModel.getSelectedPathSegment();
        PointShape pointShape = toolModel.getSelectedPoint();
        
        int seIndex = toolModel.indexOf(se);
        int psIndex = toolModel.getPathSegmentList(seIndex).indexOf(ps);
        // The point's position within its segment is needed to find its counterpart after the
        // rebuild.
        int ppIndex = ps.indexOfPoint(pointShape);
        // update the shape
        toolModel.updatePointList(seIndex);
        // Looks up the new objects at the same positions and selects them, so a later drag or
        // release acts on current objects; this relies on the rebuild keeping the same layout.
        PathSegment newPS = (PathSegment)toolModel.getPathSegmentList(seIndex).get(psIndex);
        PointShape newPP = (PointShape)newPS.getPoint(ppIndex);
        toolModel.setSelectedPathSegment(newPS);
        toolModel.setSelectedPoint(newPP);
    }
    
    /**
     * A rectangle's points only change its corner radii: depending on which of the eight segments
     * the dragged point belongs to, either rx or ry is set; position and size stay as they are.
     */
    private void updateSVGRectElement(SVGRectElement svgRectElem) {
        SVGLength xLength = svgRectElem.getX().getBaseVal();
        SVGLength yLength = svgRectElem.getY().getBaseVal();
        SVGLength widthLength = svgRectElem.getWidth().getBaseVal();
        SVGLength heightLength = svgRectElem.getHeight().getBaseVal();
        SVGLength rxLength = svgRectElem.getRx().getBaseVal();
        SVGLength ryLength = svgRectElem.getRy().getBaseVal();
        PointToolModel toolModel = pointTool.getModel();
        
        PathSegment ps = toolModel.getSelectedPathSegment();
        PointShape pointShape = toolModel.getSelectedPoint();
        
        VectorCanvas canvas =  pointTool.getCanvas();
        GraphicsNode gn = canvas.getModel().getGraphicsNode(svgRectElem);
        AffineTransform canvasTransform = canvas.getTransform();
        // The clone keeps preConcatenate from changing the transform object the node returned.
        AffineTransform txf = (AffineTransform)gn.getGlobalTransform().clone();
        // Pre-concatenating applies the canvas transform after the element's global transform,
        // giving the map from element user space to screen; its inverse below maps the screen
        // point back.
        txf.preConcatenate(canvasTransform);
        try {
            txf = txf.createInverse();
        }
        catch (NoninvertibleTransformException ex) {
        }
        
        double[] o = new double[2];
        double[] d = new double[2];
        o[0] = pointShape.getX();
        o[1] = pointShape.getY();
        // Maps the one dragged point from screen coordinates in o to user coordinates in d.
        txf.transform(o, 0, d, 0, 1);
        
        int seIndex = toolModel.indexOf(svgRectElem);
        List pathSegments = toolModel.getPathSegmentList(seIndex);
        int psIndex = pathSegments.indexOf(ps);
        // Segments 0 and 5 set rx from the left edge, 1 and 4 from the right edge, 7 and 2 set ry
        // from the top edge, 6 and 3 from the bottom edge. With x=10 and width=100, a point at
        // user x 25 gives rx 15 in case 0, and one at 95 gives 10+100-95=15 in case 1. Any other
        // position leaves the rectangle unchanged.
        switch (psIndex) {
            case 0:
            case 5:
                rxLength.setValue((float)d[0] - xLength.getValue());
                break;
            case 1:
            case 4:
                rxLength.setValue(xLength.getValue() + widthLength.getValue() - (float)d[0]);
                break;
            case 7:
            case 2:
                ryLength.setValue((float)d[1] - yLength.getValue());
                break;
            case 6:
            case 3:
                ryLength.setValue(yLength.getValue() + heightLength.getValue() - (float)d[1]);
                break;
        }
    }
    
    /**
     * Changes one radius of the ellipse from the dragged point's distance to the centre along the
     * axis of its segment; the centre is never moved.
     */
    private void updateSVGEllipseElement(SVGEllipseElement svgEllipseElem) {
        SVGLength cxLength = svgEllipseElem.getCx().getBaseVal();
        SVGLength cyLength = svgEllipseElem.getCy().getBaseVal();
        SVGLength rxLength = svgEllipseElem.getRx().getBaseVal();
        SVGLength ryLength = svgEllipseElem.getRy().getBaseVal();
        
        PointToolModel toolModel = pointTool.getModel();
        PathSegment ps = toolModel.getSelectedPathSegment();
        PointShape pointShape = toolModel.getSelectedPoint();
        
        VectorCanvas canvas =  pointTool.getCanvas();
        GraphicsNode gn = canvas.getModel().getGraphicsNode(svgEllipseElem);
        AffineTransform canvasTransform = canvas.getTransform();
        AffineTransform txf = (AffineTransform)gn.getGlobalTransform().clone();
        txf.preConcatenate(canvasTransform);
        try {
            txf = txf.createInverse();
        }
        catch (NoninvertibleTransformException ex) {
        }
        
        double[] o = new double[2];
        double[] d = new double[2];
        o[0] = pointShape.getX();
        o[1] = pointShape.getY();
        txf.transform(o, 0, d, 0, 1);
        
        int seIndex = toolModel.indexOf(svgEllipseElem);
        List pathSegments = toolModel.getPathSegmentList(seIndex);
        int psIndex = pathSegments.indexOf(ps);
        // Segment 0 is measured upward, 1 to the right, 2 downward and 3 to the left of the
        // centre. With cy=50 and the point at user y 30, case 0 sets ry to 20.
        switch (psIndex) {
            case 0:
                ryLength.setValue(cyLength.getValue() - (float)d[1]);
                break;
            case 1:
                rxLength.setValue((float)d[0] - cxLength.getValue());
                break;
            case 2:
                ryLength.setValue((float)d[1] - cyLength.getValue());
                break;
            case 3:
                rxLength.setValue(cxLength.getValue() - (float)d[0]);
                break;
        }
    }
    
    /**
     * Works like the ellipse update, except every one of the four segments sets the single radius
     * r.
     */
    private void updateSVGCircleElement(SVGCircleElement svgCircleElem) {
        SVGLength cxLength = svgCircleElem.getCx().getBaseVal();
        SVGLength cyLength = svgCircleElem.getCy().getBaseVal();
        SVGLength rLength = svgCircleElem.getR().getBaseVal();
        
        PointToolModel toolModel = pointTool.getModel();
        PathSegment ps = toolModel.getSelectedPathSegment();
        PointShape pointShape = toolModel.getSelectedPoint();
        
        VectorCanvas canvas =  pointTool.getCanvas();
        GraphicsNode gn = canvas.getModel().getGraphicsNode(svgCircleElem);
        AffineTransform canvasTransform = canvas.getTransform();
        AffineTransform txf = (AffineTransform)gn.getGlobalTransform().clone();
        txf.preConcatenate(canvasTransform);
        try {
            txf = txf.createInverse();
        }
        catch (NoninvertibleTransformException ex) {
        }
        
        double[] o = new double[2];
        double[] d = new double[2];
        o[0] = pointShape.getX();
        o[1] = pointShape.getY();
        txf.transform(o, 0, d, 0, 1);
        
        int seIndex = toolModel.indexOf(svgCircleElem);
        List pathSegments = toolModel.getPathSegmentList(seIndex);
        int psIndex = pathSegments.indexOf(ps);
        // Each case measures the distance in the direction of its side, so with cx=40 and the
        // point at user x 70, case 1 sets r to 30.
        switch (psIndex) {
            case 0:
                rLength.setValue(cyLength.getValue() - (float)d[1]);
                break;
            case 1:
                rLength.setValue((float)d[0] - cxLength.getValue());
                break;
            case 2:
                rLength.setValue((float)d[1] - cyLength.getValue());
                break;
            case 3:
                rLength.setValue(cxLength.getValue() - (float)d[0]);
                break;
        }
    }
    
    /**
     * A line has two segments, each holding one endpoint: segment 0 maps to x1,y1 and segment 1 to
     * x2,y2.
     */
    private void updateSVGLineElement(SVGLineElement svgLineElem) {
        double[] o = new double[2];
        double[] d = new double[2];
        
        SVGLength x1Length = svgLineElem.getX1().getBaseVal();
        SVGLength y1Length = svgLineElem.getY1().getBaseVal();
        SVGLength x2Length = svgLineElem.getX2().getBaseVal();
        SVGLength y2Length = svgLineElem.getY2().getBaseVal();
        
        PointToolModel toolModel = pointTool.getModel();
        PathSegment ps = toolModel.getSelectedPathSegment();
        
        VectorCanvas canvas =  pointTool.getCanvas();
        GraphicsNode gn = canvas.getModel().getGraphicsNode(svgLineElem);
        AffineTransform canvasTransform = canvas.getTransform();
        AffineTransform txf = (AffineTransform)gn.getGlobalTransform().clone();
        txf.preConcatenate(canvasTransform);
        try {
            txf = txf.createInverse();
        }
        catch (NoninvertibleTransformException ex) {
        }
        
        int seIndex = toolModel.indexOf(svgLineElem);
        List pathSegments = toolModel.getPathSegmentList(seIndex);
        int psIndex = pathSegments.indexOf(ps);
        // The segment's first point is read rather than the model's selected point; each endpoint
        // segment's point is written back whole.
        if(psIndex == 0) {
            PointShape pp = (PointShape)ps.getPoint(0);
            o[0] = pp.getX();
            o[1] = pp.getY();
            txf.transform(o, 0, d, 0, 1);
            x1Length.setValue((float)d[0]);
            y1Length.setValue((float)d[1]);
        }
        
        if(psIndex == 1) {
            PointShape pp = (PointShape)ps.getPoint(0);
            o[0] = pp.getX();
            o[1] = pp.getY();
            txf.transform(o, 0, d, 0, 1);
            x2Length.setValue((float)d[0]);
            y2Length.setValue((float)d[1]);
        }
    }
    
    /**
     * Each point of the polyline is its own segment, so the segment's position is also the index
     * into the element's points list.
     */
    private void updateSVGPolylineElement(SVGPolylineElement svgPolylineElem) {
        double[] o = new double[2];
        double[] d = new double[2];
        
        PointToolModel toolModel = pointTool.getModel();
        PathSegment ps = toolModel.getSelectedPathSegment();
        PointShape pp = toolModel.getSelectedPoint();
        
        VectorCanvas canvas =  pointTool.getCanvas();
        GraphicsNode gn = canvas.getModel().getGraphicsNode(svgPolylineElem);
        AffineTransform canvasTransform = canvas.getTransform();
        AffineTransform txf = (AffineTransform)gn.getGlobalTransform().clone();
        txf.preConcatenate(canvasTransform);
        try {
            txf = txf.createInverse();
        }
        catch (NoninvertibleTransformException ex) {
        }
        
        int seIndex = toolModel.indexOf(svgPolylineElem);
        List pathSegments = toolModel.getPathSegmentList(seIndex);
        int psIndex = pathSegments.indexOf(ps);
        // The SVG point is edited in place; setting its coordinates changes the element's points
        // list.
        SVGPoint svgPoint = svgPolylineElem.getPoints().getItem(psIndex);
        
        o[0] = pp.getX();
        o[1] = pp.getY();
        txf.transform(o, 0, d, 0, 1);
        
        svgPoint.setX((float)d[0]);
        svgPoint.setY((float)d[1]);
    }
    
    /**
     * Same mapping as the polyline: the segment position indexes the polygon's points list and
     * that one vertex is rewritten.
     */
    private void updateSVGPolygonElement(SVGPolygonElement svgPolygonElem) {
        double[] o = new double[2];
        double[] d = new double[2];
        
        PointToolModel toolModel = pointTool.getModel();
        PathSegment ps = toolModel.getSelectedPathSegment();
        PointShape pp = toolModel.getSelectedPoint();
        
        VectorCanvas canvas =  pointTool.getCanvas();
        GraphicsNode gn = canvas.getModel().getGraphicsNode(svgPolygonElem);
        AffineTransform canvasTransform = canvas.getTransform();
        AffineTransform txf = (AffineTransform)gn.getGlobalTransform().clone();
        txf.preConcatenate(canvasTransform);
        try {
            txf = txf.createInverse();
        }
        catch (NoninvertibleTransformException ex) {
        }
        
        int seIndex = toolModel.indexOf(svgPolygonElem);
        List pathSegments = toolModel.getPathSegmentList(seIndex);
        int psIndex = pathSegments.indexOf(ps);
        SVGPoint svgPoint = svgPolygonElem.getPoints().getItem(psIndex);
        
        o[0] = pp.getX();
        o[1] = pp.getY();
        txf.transform(o, 0, d, 0, 1);
        
        svgPoint.setX((float)d[0]);
        svgPoint.setY((float)d[1]);
    }
    
    /**
     * Walks the path's segments in order, keeping the current point in absolute user space so
     * relative segments can be written as offsets from the point before them. Only the segment
     * whose position matches the selected segment is edited; the model's segments must line up one
     * to one with the entries of the path segment list. For the edited segment every point is
     * rewritten from the model: point 0 is the end point, then the control points.
     */
    private void updateSVGPathElement(SVGPathElement svgPathElem) {
        double[] base = new double[2];
        double[] subpathStart = new double[2];
        double[] o = new double[6];
        double[] d = new double[6];
        
        PointToolModel toolModel = pointTool.getModel();
        List pathSegments = toolModel.getPathSegmentList(toolModel.indexOf(toolModel.getSelectedElement()));
        PathSegment ps = toolModel.getSelectedPathSegment();
        toolModel.getSelectedPoint();
        VectorCanvas canvas =  pointTool.getCanvas();
        int psIndex = pathSegments.indexOf(ps);
        
        GraphicsNode gn = canvas.getModel().getGraphicsNode(svgPathElem);
        AffineTransform canvasTransform = canvas.getTransform();
        AffineTransform txf = (AffineTransform)gn.getGlobalTransform().clone();
        txf.preConcatenate(canvasTransform);
        try {
            txf = txf.createInverse();
        }
        catch (NoninvertibleTransformException ex) {
        }
        
        // The current point starts at the origin, so a leading relative moveto is taken from
        // (0,0).
        base[0] = 0.0;
        base[1] = 0.0;
        
        SVGPathSegList psList = svgPathElem.getPathSegList();
        for (int i=0; i<psList.getNumberOfItems(); i++) {
            SVGPathSeg pathSeg = psList.getItem(i);
            SVGPathSegMovetoAbs moveToAbs;
            SVGPathSegMovetoRel moveToRel;
            short type = pathSeg.getPathSegType();
            if(type == SVGPathSeg.PATHSEG_MOVETO_ABS) {
                moveToAbs = (SVGPathSegMovetoAbs)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    moveToAbs.setX((float)d[0]);
                    moveToAbs.setY((float)d[1]);
                }
                // After a moveto the current point and the subpath start are both the new absolute
                // position; the start is kept for closepath.
                base[0] = moveToAbs.getX();
                base[1] = moveToAbs.getY();
                subpathStart[0] = base[0];
                subpathStart[1] = base[1];
            }
            else if(type == SVGPathSeg.PATHSEG_MOVETO_REL) {
                moveToRel = (SVGPathSegMovetoRel)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    // A relative moveto stores the offset from the previous current point. For
                    // example, with base (100,50) and the point mapped to (130,40) the offset
                    // becomes (30,-10).
                    moveToRel.setX(  (float)d[0] - (float)base[0]);
                    moveToRel.setY( (float)d[1] - (float)base[1]);
                }
                base[0] += moveToRel.getX();
                base[1] += moveToRel.getY();
                subpathStart[0] = base[0];
                subpathStart[1] = base[1];
            }
            else if(type == SVGPathSeg.PATHSEG_ARC_ABS) {
                SVGPathSegArcAbs arcTo = (SVGPathSegArcAbs)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    arcTo.setX((float)d[0]);
                    arcTo.setY((float)d[1]);
                }
                base[0] = arcTo.getX();
                base[1] = arcTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_ARC_REL) {
                SVGPathSegArcRel arcTo = (SVGPathSegArcRel)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    arcTo.setX((float)d[0] - (float)base[0]);
                    arcTo.setY((float)d[1] - (float)base[1]);
                }
                base[0] += arcTo.getX();
                base[1] += arcTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
                SVGPathSegCurvetoCubicAbs curveTo = (SVGPathSegCurvetoCubicAbs)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    curveTo.setX((float)d[0]);
                    curveTo.setY((float)d[1]);
                    
                    pointShape = (PointShape)ps.getPoint(1);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    curveTo.setX1((float)d[0]);
                    curveTo.setY1((float)d[1]);
                    
                    pointShape = (PointShape)ps.getPoint(2);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    curveTo.setX2((float)d[0]);
                    curveTo.setY2((float)d[1]);
                }
                base[0] = curveTo.getX();
                base[1] = curveTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
                SVGPathSegCurvetoCubicRel curveTo = (SVGPathSegCurvetoCubicRel)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    // All three points of a relative cubic are offsets from the same starting
                    // current point, not from each other.
                    curveTo.setX((float)d[0] - (float)base[0]);
                    curveTo.setY((float)d[1] - (float)base[1]);
                    
                    pointShape = (PointShape)ps.getPoint(1);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    curveTo.setX1((float)d[0] - (float)base[0]);
                    curveTo.setY1((float)d[1] - (float)base[1]);
                    
                    pointShape = (PointShape)ps.getPoint(2);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    curveTo.setX2((float)d[0] - (float)base[0]);
                    curveTo.setY2((float)d[1] - (float)base[1]);
                }
                // The current point advances by the end offset, which is already the edited value
                // when this segment was the one dragged.
                base[0] += curveTo.getX();
                base[1] += curveTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS) {
                SVGPathSegCurvetoCubicSmoothAbs scurveTo = (SVGPathSegCurvetoCubicSmoothAbs)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    scurveTo.setX((float)d[0]);
                    scurveTo.setY((float)d[1]);
                    
                    pointShape = (PointShape)ps.getPoint(1);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    scurveTo.setX2((float)d[0]);
                    scurveTo.setY2((float)d[1]);
                }
                base[0] = scurveTo.getX();
                base[1] = scurveTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
                SVGPathSegCurvetoCubicSmoothRel scurveTo = (SVGPathSegCurvetoCubicSmoothRel)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    scurveTo.setX((float)d[0] - (float)base[0]);
                    scurveTo.setY((float)d[1] - (float)base[1]);
                    
                    pointShape = (PointShape)ps.getPoint(1);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    scurveTo.setX2((float)d[0] - (float)base[0]);
                    scurveTo.setY2((float)d[1] - (float)base[1]);
                }
                base[0] += scurveTo.getX();
                base[1] += scurveTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
                SVGPathSegCurvetoQuadraticAbs quadTo = (SVGPathSegCurvetoQuadraticAbs)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    quadTo.setX((float)d[0]);
                    quadTo.setY((float)d[1]);
                    
                    pointShape = (PointShape)ps.getPoint(1);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    quadTo.setX1((float)d[0]);
                    quadTo.setY1((float)d[1]);
                }
                base[0] = quadTo.getX();
                base[1] = quadTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
                SVGPathSegCurvetoQuadraticRel quadTo = (SVGPathSegCurvetoQuadraticRel)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    quadTo.setX((float)d[0] - (float)base[0]);
                    quadTo.setY((float)d[1] - (float)base[1]);
                    
                    pointShape = (PointShape)ps.getPoint(1);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    quadTo.setX1((float)d[0] - (float)base[0]);
                    quadTo.setY1((float)d[1] - (float)base[1]);
                }
                base[0] += quadTo.getX();
                base[1] += quadTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
                SVGPathSegCurvetoQuadraticSmoothAbs squadTo = (SVGPathSegCurvetoQuadraticSmoothAbs)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    squadTo.setX((float)d[0]);
                    squadTo.setY((float)d[1]);
                }
                base[0] = squadTo.getX();
                base[1] = squadTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
                SVGPathSegCurvetoQuadraticSmoothRel squadTo = (SVGPathSegCurvetoQuadraticSmoothRel)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    squadTo.setX((float)d[0] - (float)base[0]);
                    squadTo.setY((float)d[1] - (float)base[1]);
                }
                base[0] += squadTo.getX();
                base[1] += squadTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_LINETO_ABS) {
                SVGPathSegLinetoAbs lineTo = (SVGPathSegLinetoAbs)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    lineTo.setX((float)d[0]);
                    lineTo.setY((float)d[1]);
                }
                base[0] = lineTo.getX();
                base[1] = lineTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
                SVGPathSegLinetoHorizontalAbs hLineTo = (SVGPathSegLinetoHorizontalAbs)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    hLineTo.setX((float)d[0]);
                }
                base[0] = hLineTo.getX();
            }
            else if(type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
                SVGPathSegLinetoHorizontalRel hLineTo = (SVGPathSegLinetoHorizontalRel)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    // With base x 100 and the point mapped to user x 80, the relative horizontal
                    // line becomes -20.
                    hLineTo.setX((float)d[0] - (float)base[0]);
                }
                base[0] += hLineTo.getX();
            }
            else if(type == SVGPathSeg.PATHSEG_LINETO_REL) {
                SVGPathSegLinetoRel lineTo = (SVGPathSegLinetoRel)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    lineTo.setX((float)d[0] - (float)base[0]);
                    lineTo.setY((float)d[1] - (float)base[1]);
                }
                base[0] += lineTo.getX();
                base[1] += lineTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
                SVGPathSegLinetoVerticalAbs vLineTo = (SVGPathSegLinetoVerticalAbs)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    vLineTo.setY((float)d[1]);
                }
                base[1] = vLineTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
                SVGPathSegLinetoVerticalRel vLineTo = (SVGPathSegLinetoVerticalRel)pathSeg;
                if(i == psIndex) {
                    PointShape pointShape = (PointShape)ps.getPoint(0);
                    o[0] = pointShape.getX();
                    o[1] = pointShape.getY();
                    txf.transform(o, 0, d, 0, 1);
                    vLineTo.setY((float)d[1] - (float)base[1]);
                }
                base[1] += vLineTo.getY();
            }
            else if(type == SVGPathSeg.PATHSEG_CLOSEPATH) {
                base[0] = subpathStart[0];
                base[1] = subpathStart[1];
            }
        }
    }
}
