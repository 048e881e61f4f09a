package renmevan.sketsa.command;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.util.ArrayList;
import java.util.List;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;

import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.Attr;
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSegClosePath;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;
import org.w3c.dom.svg.SVGTextElement;

/**
 * PathModifier
 */
public class PathModifier {
    private VectorCanvas canvas;

    /**
     * Creates a new instance of PathModifier
     */
    public PathModifier() {
    }

    /**
     * Replaces each selected graphics element that has a convertible type with a path element. The
     * path holds the element's outline with its own transform, in its parent's user space, and all
     * replacements form one undoable step. Elements that give no shape stay selected unchanged.
     */
    public void convertToPath(VectorCanvas canvas) {
        List selected = canvas.getCanvasSelection().getSelectionList();
        List<SVGElement> elements = CanvasUtilities.getGraphicsElement(selected);
        if (elements.isEmpty()) { // no op
            return;
        }

        this.canvas = canvas;
        SVGDocument svgDocument = canvas.getModel().getSVGDocument();

        List newSelected = new ArrayList();

        // transaction begins
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(svgDocument);
        // start and end wrap every replacement, so one undo restores all converted elements. end
        // sits in finally so the transaction is closed even when an element fails.
        undoManager.start("Convert to path");
        try {
            for (int i=0; i < elements.size(); ++i) {
                SVGElement e = elements.get(i);
                Shape shape = this.convertToShape(canvas, e);
                if (shape != null) {
                    // convert to Element
                    SVGElement pathElement = this.convertToDOM(svgDocument, shape);
                    this.replaceSVGElement(e, pathElement);
                    newSelected.add(pathElement);
                } else {
                    // Each input element adds exactly one entry, so the new selection has the same
                    // size and order as the old one.
                    newSelected.add(e);
                }
            }
        } finally {
            undoManager.end();
        }
        // update canvas selection that has new path version
        canvas.getCanvasSelection().setSelectionList(newSelected);
        // refresh commit
        canvas.refresh();
    }

    /**
     * Replaces each selected path with a path of its outline, in absolute segments with its own
     * transform folded in, as one undoable step. Other selected elements stay selected
     * unchanged.
     */
    public void simplify(VectorCanvas canvas) {
        List selected = canvas.getCanvasSelection().getSelectionList();
        if (selected.size() <= 0) { // nothing to do
            return;
        }

        this.canvas = canvas;
        CanvasModel model = canvas.getModel();
        SVGDocument svgDocument = model.getSVGDocument();

        List newSelected = new ArrayList();

        // transaction begins
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(svgDocument);
        undoManager.start("Simplify Path");
        try {
            for (int i=0; i < selected.size(); ++i) {
                SVGElement e = (SVGElement) selected.get(i);
                // Entries stay in the selection order; only the paths are replaced.
                newSelected.add(e);
                if (e instanceof SVGPathElement) {
                    // convert path to Shape in its parent's user space
                    // first get GraphicsNode
                    GraphicsNode node = model.getGraphicsNode(e);
                    if (node == null) {
                        continue;
                    }
                    Shape shape = node.getOutline();
                    // SVGElement's own transform, none when the element has no transform
                    AffineTransform svgAt = node.getTransform();
                    if (svgAt != null) {
                        shape = svgAt.createTransformedShape(shape);
                    }

                    SVGElement pathElement = this.convertToDOM(svgDocument, shape);
                    this.replaceSVGElement(e, pathElement);
                    newSelected.set(i, pathElement);
                }
            }
        } finally {
            undoManager.end();
        }
        // update canvas selection that has the simplified paths
        canvas.getCanvasSelection().setSelectionList(newSelected);
        canvas.refresh();
    }

    /**
     * Returns the element's outline mapped through its own transform, into its parent's user
     * space. Returns null for any type other than the listed shapes and text.
     */
    private Shape convertToShape(VectorCanvas canvas, SVGElement e) {
        Shape shape = null;
        CanvasModel model = canvas.getModel();
        if (e instanceof SVGRectElement ||
                e instanceof SVGEllipseElement ||
                e instanceof SVGCircleElement ||
                e instanceof SVGLineElement ||
                e instanceof SVGPolylineElement ||
                e instanceof SVGPolygonElement ||
                e instanceof SVGPathElement ||
                e instanceof SVGTextElement) {
            // convert path to Shape in its parent's user space
            // first get GraphicsNode
            GraphicsNode node = model.getGraphicsNode(e);
            if (node == null) {
                return null;
            }
            shape = node.getOutline();
            // SVGElement's own transform, none when the element has no transform
            AffineTransform svgAt = node.getTransform();
            if (svgAt != null) {
                shape = svgAt.createTransformedShape(shape);
            }
        }
        return shape;
    }

    /**
     * Builds a detached path element from the shape's segments, using only absolute coordinates.
     * Every drawing segment becomes a cubic curve. The element is not inserted into the document
     * here.
     */
    private SVGElement convertToDOM(SVGDocument svgDocument, Shape shape) {
        SVGElement ret = null;

        SVGPathElement element = (SVGPathElement) svgDocument.createElementNS("http://www.w3.org/2000/svg", "path");
        // set the new d attribute
        PathIterator pathIterator = shape.getPathIterator(null);
        // Six floats fit the largest segment: a cubic with two control points and an end point.
        float coords[] = new float[6];
        // The current point, where a quadratic segment starts, and the start of the subpath, to
        // which a close returns.
        float x = 0, y = 0, startX = 0, startY = 0;
        while (!pathIterator.isDone()) {
            int type = pathIterator.currentSegment(coords);
            if (type == PathIterator.SEG_MOVETO) {
                SVGPathSegMovetoAbs pathSeg = (SVGPathSegMovetoAbs) element.createSVGPathSegMovetoAbs(coords[0], coords[1]);
                element.getPathSegList().appendItem(pathSeg);
                startX = x = coords[0];
                startY = y = coords[1];
            } else if (type == PathIterator.SEG_CLOSE) {
                SVGPathSegClosePath pathSeg = (SVGPathSegClosePath) element.createSVGPathSegClosePath();
                element.getPathSegList().appendItem(pathSeg);
                x = startX;
                y = startY;
            } else if (type == PathIterator.SEG_LINETO) {
                // The SVG DOM factory takes the end point first, then the two control points.
                // Placing both controls on the end point keeps this segment straight.
                SVGPathSegCurvetoCubicAbs pathSeg = (SVGPathSegCurvetoCubicAbs) element.createSVGPathSegCurvetoCubicAbs(coords[0], coords[1], coords[0], coords[1], coords[0], coords[1]);
                element.getPathSegList().appendItem(pathSeg);
                x = coords[0];
                y = coords[1];
            } else if (type == PathIterator.SEG_QUADTO) {
                // The cubic of the same curve has its controls two thirds of the way from the
                // start and from the end to the quadratic's control point.
                SVGPathSegCurvetoCubicAbs pathSeg = (SVGPathSegCurvetoCubicAbs) element.createSVGPathSegCurvetoCubicAbs(coords[2], coords[3],
                        x + (coords[0] - x) * 2 / 3, y + (coords[1] - y) * 2 / 3,
                        coords[2] + (coords[0] - coords[2]) * 2 / 3, coords[3] + (coords[1] - coords[3]) * 2 / 3);
                element.getPathSegList().appendItem(pathSeg);
                x = coords[2];
                y = coords[3];
            } else if (type == PathIterator.SEG_CUBICTO) {
                SVGPathSegCurvetoCubicAbs pathSeg = (SVGPathSegCurvetoCubicAbs) element.createSVGPathSegCurvetoCubicAbs(coords[4], coords[5], coords[0], coords[1], coords[2], coords[3]);
                element.getPathSegList().appendItem(pathSeg);
                x = coords[4];
                y = coords[5];
            }

            pathIterator.next();
        }

        ret = element;

        return ret;
    }

    /**
     * Copies the listed attributes, looked up in no namespace, onto the new element. It then puts
     * the new element in the old one's place, keeping document position and id. The old element
     * must have a parent.
     */
    private void replaceSVGElement(SVGElement oSVGElement, SVGElement nSVGElement) {
        // copy some attributes
        List attrList = new ArrayList();
        attrList.add("id");
        attrList.add("style");
        attrList.add("fill");
        attrList.add("fill-opacity");
        attrList.add("fill-rule");
        attrList.add("stroke");
        attrList.add("stroke-dasharray");
        attrList.add("stroke-dashoffset");
        attrList.add("stroke-linecap");
        attrList.add("stroke-linejoin");
        attrList.add("stroke-miterlimit");
        attrList.add("stroke-opacity");
        attrList.add("stroke-width");
        attrList.add("filter");

        // copy the attributes
        for (int i=0; i < attrList.size(); ++i) {
            String attrName = (String) attrList.get(i);
            Attr attr = oSVGElement.getAttributeNodeNS(null, attrName);
            if (attr != null) {
                // A clone is needed because DOM refuses to set an Attr that another element still
                // owns.
                attr = (Attr) attr.cloneNode(true);
                nSVGElement.setAttributeNodeNS(attr);
            }
        }

        oSVGElement.getParentNode().replaceChild(nSVGElement, oSVGElement);
    }
}
