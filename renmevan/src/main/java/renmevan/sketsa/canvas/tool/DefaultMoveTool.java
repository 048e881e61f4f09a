/*
 * Drags the canvas selection to a new place. A press records the selected graphics elements and
 * their outlines in screen space. Each drag shifts those outlines by the pointer offset and paints
 * them as a preview. The release writes the offset into the SVG document's geometry attributes.
 * The press must come first, since it fills selectionList, outlineList and bounds, which
 * mouseDragged, paint and updateDOM read; setCanvas must run before any event or paint because
 * every handler uses the canvas. The DOM edit is one undo step, after which the canvas selection
 * is shown again and the canvas returns to its previous tool.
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
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGImageElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegArcAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticSmoothAbs;
import org.w3c.dom.svg.SVGPathSegLinetoAbs;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalAbs;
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
 * The Move Tool
 */
public class DefaultMoveTool extends AbstractTool implements MoveTool {
    
    /**
     * Canvas supplying the transform, model, selection and document; null until setCanvas runs.
     */
    private VectorCanvas canvas;

    /** stroke used to draw the move preview outline */
    private Stroke stroke = new BasicStroke();

    /**
     * Pointer position at the press, in component pixels; both updateOutline and updateDOM measure
     * the move offset from here.
     */
    private int startX, startY;
    /**
     * Latest pointer position, set on every drag and on release; newX - startX and newY - startY
     * give the screen-space offset.
     */
    private int newX, newY;
    /**
     * Graphics elements taken from the canvas selection at the press; endTool clears it, and so
     * does a release once the DOM has been updated.
     */
    private List selectionList = new ArrayList();
    /**
     * Screen-space outlines of the selected elements, fixed at the press; text elements and
     * elements without a graphics node are left out.
     */
    private List outlineList = new ArrayList();
    /**
     * Copies of outlineList shifted by the current offset; this is what paint draws, so it is
     * empty until the first drag and again after the release.
     */
    private List newOutlineList = new ArrayList();

    /**
     * Screen rectangle covering the outline last painted, so a drag can repaint the area the
     * outline leaves as well as where it arrives.
     */
    private Rectangle2D bounds;
    
    /**
     * Draws the preview outlines with the selection's stroke paint and a default BasicStroke, then
     * restores the graphics paint and stroke so later painting is unaffected.
     */
    public void paint(Graphics2D g) {
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();

        g.setPaint(canvas.getCanvasSelection().getStrokePaint());
        g.setStroke(stroke);
        
        // draw outline
        for (int i = 0; i < newOutlineList.size(); i++) {
            Shape s = (Shape) newOutlineList.get(i);
            g.draw(s);
        }
        
        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
    }
    
    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
    
    /**
     * Forgets the picked elements, so a release without a fresh press moves nothing.
     */
    public void endTool() {
        selectionList.clear();
    }
    
    public void startTool() {
        fireMessageReceived(0, 
                "Drag to move selection");
    }

    /** Update the Current SVG DOM */
    private void updateDOM() {
        // Nothing was picked at the press, so there is no geometry to change.
        if (selectionList.isEmpty()) {
            return;
        }
        
        // s is the screen-space drag offset; d is reused per element as that offset mapped back
        // into the element's own user space.
        double[] s = new double[2];
        double[] d = new double[2];
        
        // source offset
        s[0] = (double) (newX - startX);
        s[1] = (double) (newY - startY);
        
        AffineTransform canvasTransform = canvas.getTransform();
        float translationX = 0;
        float translationY = 0;
        
        CanvasModel model = canvas.getModel();
        for (int i = 0; i < selectionList.size(); i++) {
            SVGElement e = (SVGElement) selectionList.get(i);
            GraphicsNode gn = model.getGraphicsNode(e);
            // An element with no rendered node has no transform to map the offset through, so it
            // is not moved.
            if (gn == null) {               
                continue;
            }
            
            // Builds the same user-to-screen mapping as mousePressed: the node's global transform
            // first, then the canvas transform. The clone keeps preConcatenate from changing the
            // object that getGlobalTransform returned.
            AffineTransform at = (AffineTransform) gn.getGlobalTransform().clone();
            at.preConcatenate(canvasTransform);

            // The combined translation is added first so the translation part of the inverse
            // below cancels it. With a pure translate(30,40) global transform and an identity
            // canvas, a (10,0) drag gives d=(40,40), which maps back to (10,0).
            double atX = at.getTranslateX();
            double atY = at.getTranslateY();
            
            d[0] = s[0] + atX;
            d[1] = s[1] + atY;
            

            try {
                at = at.createInverse();
            } catch (NoninvertibleTransformException ex) {
            }
            
            // transform destination
            at.transform(d, 0, d, 0, 1);

            // d now holds the offset in the element's user units. With a canvas scaled by 2 and an
            // identity global transform, a (10,0) drag gives d=(10,0), which maps back to (5,0),
            // so the element moves 5 units and appears 10 pixels to the right. The float casts
            // match the SVG DOM setters.
            translationX = (float) d[0];
            translationY = (float) d[1];

            // now we got the translation offset
            SVGElement o = model.getSVGElement(gn);
            if (o instanceof SVGImageElement) {
                SVGImageElement element = (SVGImageElement) o;
                // Writing through baseVal changes the element's own x and y attributes; width and
                // height stay as they are.
                SVGLength x = element.getX().getBaseVal();
                SVGLength y = element.getY().getBaseVal();
                x.setValue(x.getValue() + translationX);
                y.setValue(y.getValue() + translationY);
            } else if (o instanceof SVGRectElement) {
                SVGRectElement element = (SVGRectElement) o;
                SVGLength x = element.getX().getBaseVal();
                SVGLength y = element.getY().getBaseVal();
                x.setValue(x.getValue() + translationX);
                y.setValue(y.getValue() + translationY);
            } else if (o instanceof SVGEllipseElement) {
                SVGEllipseElement element = (SVGEllipseElement) o;
                // An ellipse moves by its centre only; rx and ry are sizes and are not touched.
                SVGLength cx = element.getCx().getBaseVal();
                SVGLength cy = element.getCy().getBaseVal();
                cx.setValue(cx.getValue() + translationX);
                cy.setValue(cy.getValue() + translationY);
            } else if (o instanceof SVGCircleElement) {
                SVGCircleElement element = (SVGCircleElement) o;
                // Only the circle's centre moves; the radius keeps its value.
                SVGLength cx = element.getCx().getBaseVal();
                SVGLength cy = element.getCy().getBaseVal();
                cx.setValue(cx.getValue() + translationX);
                cy.setValue(cy.getValue() + translationY);
            } else if (o instanceof SVGLineElement) {
                SVGLineElement element = (SVGLineElement) o;
                // Both end points get the offset, so the line keeps its length and angle.
                SVGLength x1 = element.getX1().getBaseVal();
                SVGLength y1 = element.getY1().getBaseVal();
                SVGLength x2 = element.getX2().getBaseVal();
                SVGLength y2 = element.getY2().getBaseVal();
                x1.setValue(x1.getValue() + translationX);
                y1.setValue(y1.getValue() + translationY);
                x2.setValue(x2.getValue() + translationX);
                y2.setValue(y2.getValue() + translationY);
            } else if (o instanceof SVGPolylineElement) {
                SVGPolylineElement element = (SVGPolylineElement) o;
                // Each vertex in the points list gets the same offset, so the shape keeps its
                // form.
                SVGPointList points = element.getPoints();
                int len = points.getNumberOfItems();
                for (int j = 0; j < len; j++) {
                    SVGPoint p = points.getItem(j);
                    p.setX(p.getX() + translationX);
                    p.setY(p.getY() + translationY);
                }
            } else if (o instanceof SVGPolygonElement) {
                SVGPolygonElement element = (SVGPolygonElement) o;
                SVGPointList points = element.getPoints();
                int len = points.getNumberOfItems();
                for (int j = 0; j < len; j++) {
                    SVGPoint p = points.getItem(j);
                    p.setX(p.getX() + translationX);
                    p.setY(p.getY() + translationY);
                }
            } else if (o instanceof SVGPathElement) {
                SVGPathElement element = (SVGPathElement) o;
                // The path is walked segment by segment. Absolute segments hold positions and get
                // the offset. Relative segments are offsets from the previous point, which has
                // already moved, so they are left alone. A closepath has no coordinates and
                // matches no branch.
                SVGPathSegList pathList = element.getPathSegList();
                int len = pathList.getNumberOfItems();
                for (int j = 0; j < len; j++) {

                    SVGPathSeg s2 = pathList.getItem(j);
                    int i2 = s2.getPathSegType();

                    if (i2 == SVGPathSeg.PATHSEG_MOVETO_ABS) {
                        SVGPathSegMovetoAbs spmoa = (SVGPathSegMovetoAbs) s2;
                        float x2 = spmoa.getX() + translationX;
                        float y2 = spmoa.getY() + translationY;
                        spmoa.setX(x2);
                        spmoa.setY(y2);
                    } else if (i2 == SVGPathSeg.PATHSEG_MOVETO_REL && j == 0) {
                        SVGPathSegMovetoRel spmor = (SVGPathSegMovetoRel) s2;
                        float x2 = spmor.getX() + translationX;
                        float y2 = spmor.getY() + translationY;
                        spmor.setX(x2);
                        spmor.setY(y2);
                    } else if (i2 == SVGPathSeg.PATHSEG_ARC_ABS) {
                        // Only the arc's end point moves; radii, rotation and flags describe its
                        // shape, not its place.
                        SVGPathSegArcAbs spaa = (SVGPathSegArcAbs) s2;
                        float x2 = spaa.getX() + translationX;
                        float y2 = spaa.getY() + translationY;
                        spaa.setX(x2);
                        spaa.setY(y2);
                    } else if (i2 == SVGPathSeg.PATHSEG_ARC_REL) {
                        // this will not normally be affected by the MoveTool
                    } else if (i2 == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
                        // The end point and both control points move together, so the curve keeps
                        // its form.
                        SVGPathSegCurvetoCubicAbs spcca = (SVGPathSegCurvetoCubicAbs) s2;
                        float x2 = spcca.getX() + translationX;
                        float y2 = spcca.getY() + translationY;
                        float x21 = spcca.getX1() + translationX;
                        float y21 = spcca.getY1() + translationY;
                        float x22 = spcca.getX2() + translationX;
                        float y22 = spcca.getY2() + translationY;
                        spcca.setX(x2);
                        spcca.setY(y2);
                        spcca.setX1(x21);
                        spcca.setY1(y21);
                        spcca.setX2(x22);
                        spcca.setY2(y22);
                    } else if (i2 == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
                        // relative segment, left unchanged
                    } else if (i2 == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS) {
                        // A smooth cubic takes its first control point from the previous segment,
                        // so only its second control point and end point are stored and shifted.
                        SVGPathSegCurvetoCubicSmoothAbs spccsa = (
                                SVGPathSegCurvetoCubicSmoothAbs) s2;
                        float x2 = spccsa.getX() + translationX;
                        float y2 = spccsa.getY() + translationY;
                        float x22 = spccsa.getX2() + translationX;
                        float y22 = spccsa.getY2() + translationY;
                        spccsa.setX(x2);
                        spccsa.setY(y2);
                        spccsa.setX2(x22);
                        spccsa.setY2(y22);
                    } else if (i2 == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
                        // relative segment, left unchanged
                    } else if (i2 == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
                        SVGPathSegCurvetoQuadraticAbs spcqa = (
                                SVGPathSegCurvetoQuadraticAbs) s2;

                        float x2 = spcqa.getX() + translationX;
                        float y2 = spcqa.getY() + translationY;
                        float x21 = spcqa.getX1() + translationX;
                        float y21 = spcqa.getY1() + translationY;

                        spcqa.setX(x2);
                        spcqa.setY(y2);
                        spcqa.setX1(x21);
                        spcqa.setY1(y21);
                    } else if (i2 == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
                        // relative segment, left unchanged
                    } else if (i2 == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
                        // A smooth quadratic derives its control point from the previous segment,
                        // so only its end point is stored here.
                        SVGPathSegCurvetoQuadraticSmoothAbs spcqsa = (
                                SVGPathSegCurvetoQuadraticSmoothAbs) s2;
                        float x2 = spcqsa.getX() + translationX;
                        float y2 = spcqsa.getY() + translationY;
                        spcqsa.setX(x2);
                        spcqsa.setY(y2);
                    } else if (i2 == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
                        // relative segment, left unchanged
                    }  else if (i2 == SVGPathSeg.PATHSEG_LINETO_ABS) {
                        SVGPathSegLinetoAbs spla = (SVGPathSegLinetoAbs) s2;
                        float x2 = spla.getX() + translationX;
                        float y2 = spla.getY() + translationY;
                        spla.setX(x2);
                        spla.setY(y2);
                    }  else if (i2 == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
                        // A horizontal lineto stores only x; its y comes from the previous point,
                        // which has already moved.
                        SVGPathSegLinetoHorizontalAbs splha = (SVGPathSegLinetoHorizontalAbs) s2;
                        float x2 = splha.getX() + translationX;
                        splha.setX(x2);
                    }  else if (i2 == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
                        // relative segment, left unchanged
                    }  else if (i2 == SVGPathSeg.PATHSEG_LINETO_REL) {
                        // relative segment, left unchanged
                    }  else if (i2 == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
                        // A vertical lineto stores only y; its x comes from the previous point.
                        SVGPathSegLinetoVerticalAbs splva = (SVGPathSegLinetoVerticalAbs) s2;
                        float y2 = splva.getY() + translationY;
                        splva.setY(y2);
                    }
                }
                
            }
        }

    }
    
    /** Update Selection Outline Designated for Preview Purpose */
    private void updateOutline() {
        // Both outline lists are in screen space, so a plain translation by the screen offset is
        // enough and no per-element mapping is needed. A press at (100,50) with the pointer at
        // (130,45) shifts every outline by (30,-5).
        double translationX, translationY;
        
        // source offset
        translationX = (double) (newX - startX);
        translationY = (double) (newY - startY);
        
        AffineTransform at = new AffineTransform();
        at.setToTranslation(translationX, translationY);
        
        // Cleared first, so the list holds exactly one shifted shape for each press-time outline.
        newOutlineList.clear();
        for (int i = 0; i < outlineList.size(); i++) {
            Shape s = (Shape) outlineList.get(i);
            Shape t = at.createTransformedShape(s);
            newOutlineList.add(t);
        }
    }
    
    /** Start Move */
    public void mousePressed(MouseEvent e) {
        // Start and current point coincide, so the offset is zero until the first drag.
        startX = e.getX();
        startY = e.getY();
        
        newX = e.getX();
        newY = e.getY();
        
        // Outlines from an earlier gesture are dropped; nothing is previewed until a drag fills
        // newOutlineList.
        outlineList.clear();
        newOutlineList.clear();
        
        // create the outline...
        AffineTransform at = (AffineTransform) canvas.getTransform().clone();
        CanvasModel model = canvas.getModel();
        // Only graphics elements are taken from the canvas selection; the same list is used by
        // updateDOM at release.
        selectionList = CanvasUtilities.getGraphicsElement(
                		canvas.getCanvasSelection().getSelectionList());
        
        for (int i = 0; i < selectionList.size(); i++) {
            SVGElement element = (SVGElement) selectionList.get(i);
            GraphicsNode gn = model.getGraphicsNode(element);
            // Text is left out of the preview outlines only; it stays in selectionList.
            if (gn == null || (element instanceof SVGTextElement)) {
                continue;
            }
            Shape s = gn.getOutline();
            
            // The canvas transform is cloned for each element because concatenate changes the
            // object it is called on. world maps element user space to the screen: the global
            // transform first, then the canvas transform.
            AffineTransform world = (AffineTransform) at.clone();
            AffineTransform element2world = gn.getGlobalTransform();
            world.concatenate(element2world);

            s = world.createTransformedShape(s);
            outlineList.add(s);
        }
        
        // Starting bounds for the first drag repaint, which must clear the place where the outline
        // began.
        bounds = GeomUtilities.getBounds2D(outlineList);
        
        // The normal selection display is hidden during the move so that only the preview outline
        // shows; the release turns it back on.
        canvas.getCanvasSelection().setEnabledVisible(false, false);
        
        canvas.repaint();
    }
    
    /** Stop Move */
    public void mouseReleased(MouseEvent e) {
        // The release point fixes the final offset used by updateDOM.
        newX = e.getX();
        newY = e.getY();
        
        // The outline lists are emptied before the DOM work, so the next paint shows no preview.
        outlineList.clear();
        newOutlineList.clear();
        
        // now update the SVG Document
        if (selectionList.size() > 0) {
            // The current cursor is saved so it can be put back after the wait cursor.
            Cursor cursor = canvas.getCursor();
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            DOMUndoManager undoManager = DOMUndoManager.getUndoManager(
                    canvas.getSVGDocument());

            // All attribute changes made by updateDOM form one undoable step. end runs in finally,
            // so the step is closed and the selection list and cursor are reset even when
            // updateDOM or refresh throws.
            undoManager.start("Move selections");
            try {
                updateDOM();
                canvas.refresh();
            } finally {
                undoManager.end();
                selectionList.clear();
                canvas.setCursor(cursor);
            }
        }

        // Runs whether or not anything was moved, undoing the hide from mousePressed.
        canvas.getCanvasSelection().setEnabledVisible(true, true);

        // goto previous tool
        canvas.setTool(canvas.getPreviousTool());
    }

    public void mouseDragged(MouseEvent e) {
        
        newX = e.getX();
        newY = e.getY();
        
        // Without picked elements there is no outline, so nothing needs repainting.
        if (selectionList.size() > 0) {
            updateOutline();
            Rectangle2D b = GeomUtilities.getBounds2D(newOutlineList);
            // The previous and new outline bounds are joined into bounds and repainted with one
            // pixel of margin on each side, which covers both the erased and the newly drawn
            // outline. Old (10,10,20,20) and new (15,10,20,20) repaint (9,9,27,22).
            Rectangle2D.union(bounds, b, bounds);
            Rectangle r = bounds.getBounds();
            canvas.repaint(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
            // Only the new bounds are kept for the next drag, so the repaint area does not keep
            // growing.
            bounds = b;
        }
    }
}
