package renmevan.sketsa.canvas;

import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.apache.batik.gvt.GraphicsNode;
import org.apache.batik.gvt.ShapeNode;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGGElement;
import org.w3c.dom.svg.SVGImageElement;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;
import org.w3c.dom.svg.SVGSVGElement;
import org.w3c.dom.svg.SVGTextElement;
import org.w3c.dom.svg.SVGUseElement;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

//
// Class 'CanvasUtilities' contains all common utility methods
//
public class CanvasUtilities {
        
    /**
     * Determines whether the specified element is an Selectable Graphics Element.
     * Selectable Graphics Elements are 
     * SVGPathElement, SVGTextElement, SVGRectElement, SVGCircleElement
     * SVGEllipseElement, SVGLineElement, SVGPolylineElement, SVGPolygonElement, SVGImageElement, SVGUseElement
     * @param elm the SVGElement to test
     * @return true if it is a Selectable Graphics Element, false if otherwise.
     */
    public static boolean isSelectableGraphicsElement(Element elm) {
        
        // The test is by SVG DOM interface. A null element matches no instanceof check and gives
        // false.
        boolean selectable = false;
        
        if (elm instanceof SVGPathElement ||
                elm instanceof SVGTextElement ||
                elm instanceof SVGRectElement ||
                elm instanceof SVGCircleElement ||
                elm instanceof SVGEllipseElement ||
                elm instanceof SVGLineElement ||
                elm instanceof SVGPolylineElement ||
                elm instanceof SVGPolygonElement ||
                elm instanceof SVGImageElement ||
                elm instanceof SVGUseElement) {
            selectable = true;
        }
        
        return selectable;
    }
    
    /**
     * Determines weather the specified element is an Selectable Container Element.
     * Selectable Container Elemen are SVGSVGElement, SVGGElement
     * @param elm the SVGElement to test
     * @return true if it is an Selectable Container Element, false if otherwise
     */
    public static boolean isSelectableContainerElement(Element elm) {
        // Only svg and g elements count as containers. Null gives false.
        boolean container = false;
        
        if (elm instanceof SVGSVGElement ||
                elm instanceof SVGGElement) {
            container = true;
        }
        
        return container;
    }
    
    /**
     * Determines weather the specified element is either Selectable Graphics Elements 
     * or Selectable Container Elements.
     * @param elm the SVGElement to test
     * @return true if it is either Selectable Graphics Elements or Selectable
     * Container Elements, false if otherwise.
     */
    public static boolean isSelectableElement(Element elm) {
        // True for the union of graphics and container elements. The filter uses this to decide
        // which nodes the walkers stop on.
        boolean selectable = false;
        
        if (isSelectableGraphicsElement(elm)) {
            selectable = true;
        } else if (isSelectableContainerElement(elm)) {
            selectable = true;
        }
        
        return selectable;
    }
    
    /**
     * Check if page elements are within the given shape.
     * @param canvas the VectorCanvas object
     * @param shape the shape defining region
     * @param leafOnly if false, then only the children of the root element are checked,
     * if true, then the whole tree is searched for selectable graphics elements only
     * @return a list of selectable nodes that are within *shape*; empty list will be 
     * returned if no selectable nodes found.
     */
    public static List getSVGElementAt(VectorCanvas canvas, Shape shape, boolean leafOnly) {
        
        // The walker starts at the root element. The filter skips non-selectable elements without
        // rejecting them, so their descendants are still visited.
        SVGSelectableNodeFilter filter = new SVGSelectableNodeFilter();
        SVGDocument document = canvas.getSVGDocument();
        TreeWalker walker = ((DocumentTraversal)document).createTreeWalker(
                document.getRootElement(), NodeFilter.SHOW_ELEMENT, filter, false);
        
        List list = new ArrayList();
        CanvasUtilities.getSVGElementAt(canvas, shape, leafOnly, walker, list);
        return list;
    }
    
    /**
     * private method used by getSVGElementAt
     */
    private static void getSVGElementAt(VectorCanvas canvas, Shape shape, boolean leafOnly, TreeWalker walker, List list) {
        // The walker is shared with recursive calls, so its position is saved here and restored at
        // the end. This lets the caller's previousSibling continue from the right node.
        Node currentNode = walker.getCurrentNode();
        // Children are visited last to first, which is topmost-painted first, so the result lists
        // elements front to back.
        for (Node node = walker.lastChild(); node != null; node = walker.previousSibling()) {
            
            // With leafOnly, each child's subtree is collected before the child itself is tested.
            // Without it, only the root's accepted children are tested.
            if (leafOnly) {
                // behave like depth first, so walk with impunity
                CanvasUtilities.getSVGElementAt(canvas, shape, leafOnly, walker, list);
            }
            
            SVGElement elm = (SVGElement)node;
            if (leafOnly) {
                // With leafOnly, containers are not added themselves, but their contents were
                // already collected by the recursive call.
                if (isSelectableContainerElement(elm)) {
                    continue;
                }
            }
            
            CanvasModel model = canvas.getModel();
            AffineTransform at = canvas.getTransform();
            GraphicsNode gn = model.getGraphicsNode(elm);
            if (gn == null) {
                continue;
            }
            
            // An element with no bounds draws nothing here and cannot be enclosed.
            Rectangle2D r2d = gn.getBounds();
            if (r2d == null) {
                continue;
            }
            
            // The canvas transform is cloned so that concatenate leaves the canvas's own transform
            // unchanged. The node's global transform maps its local bounds first, then the canvas
            // transform maps them to screen space.
            AffineTransform ctx = (AffineTransform) at.clone();
            ctx.concatenate(gn.getGlobalTransform());
            Shape shp = ctx.createTransformedShape(r2d);
            // Marquee rule: the element's whole transformed bounding box must lie inside the
            // shape. Partial overlap does not add the element.
            boolean intersect = shape.contains(shp.getBounds2D());
            if (intersect) {
                list.add(elm);
            }
        }
        walker.setCurrentNode(currentNode);
    }
    
    /**
     * Get the selectable elements at the given point
     * @param canvas the VectorCanvas object
     * @param point the x, y location to check if page element intersect
     * @param leafOnly if false, then only the children of the root element are checked,
     * if true, then the whole tree is searched for selectable graphics elements only
     * @return a list of nodes containing *point*, 
     * empty list will be returned if no selectable nodes found.
     */
    public static List getSVGElementAt(VectorCanvas canvas, Point2D point, boolean leafOnly) {
        
        SVGSelectableNodeFilter filter = new SVGSelectableNodeFilter();
        SVGDocument document = canvas.getSVGDocument();
        TreeWalker walker = ((DocumentTraversal)document).createTreeWalker(
                document.getRootElement(), NodeFilter.SHOW_ELEMENT, filter, false);
                
        List list = new ArrayList();
        CanvasUtilities.getSVGElementAt(canvas, point, leafOnly, walker, list);
        return list;
    }
    
    /**
     * private method used by getSVGElementAt
     */
    private static void getSVGElementAt(VectorCanvas canvas, Point2D point, boolean leafOnly, TreeWalker walker, List list) {
        
        // Same reverse walk and save/restore as the shape variant. The list runs from the topmost
        // hit down.
        Node currentNode = walker.getCurrentNode();
        
        for (Node node = walker.lastChild(); node != null; node = walker.previousSibling()) {
            
            if (leafOnly) {
                // behaves like depth first, so walk with impunity
                CanvasUtilities.getSVGElementAt(canvas, point, leafOnly, walker, list);
            }
            
            SVGElement elm = (SVGElement)node;
            if (leafOnly) {
                if (isSelectableContainerElement(elm)) {
                    continue;
                }
            }
            
            Shape shp = null;
            CanvasModel model = canvas.getModel();
            AffineTransform at = canvas.getTransform();
            
            // Basic shapes are hit-tested against the node's sensitive area rather than its
            // bounding box.
            if (elm instanceof SVGRectElement ||
                    elm instanceof SVGEllipseElement ||
                    elm instanceof SVGCircleElement ||
                    elm instanceof SVGLineElement ||
                    elm instanceof SVGPolylineElement ||
                    elm instanceof SVGPolygonElement ||
                    elm instanceof SVGPathElement) {
                GraphicsNode gn = model.getGraphicsNode(elm);
                // A missing or non-ShapeNode graphics node means the element is never reported as
                // hit.
                if (gn instanceof ShapeNode) {
                    ShapeNode shapeNode = ((ShapeNode)gn);
                    try {
                        shp = shapeNode.getSensitiveArea();
                    } catch (NullPointerException npe) {
                        // computing the sensitive area may fail; treat it as no area
                    }
                    if (shp == null) {
                        continue;
                    }
                    
                    AffineTransform ctx = (AffineTransform)at.clone();
                    ctx.concatenate(gn.getGlobalTransform());
                    shp = ctx.createTransformedShape(shp);
                    boolean intersect = shp.contains(point);
                    if (intersect) {
                        list.add(elm);
                    }
                }
            } else if (elm instanceof SVGTextElement ||
                    elm instanceof SVGImageElement) {
                GraphicsNode gn = model.getGraphicsNode(elm);
                if (gn != null) {
                    shp = gn.getOutline();
                    if (shp == null) {
                        continue;
                    }
                    
                    AffineTransform ctx = (AffineTransform) at.clone();
                    ctx.concatenate(gn.getGlobalTransform());
                    shp = ctx.createTransformedShape(shp);
                    boolean intersect = shp.contains(point);
                    if (intersect) {
                        list.add(elm);
                    }
                }
            } else if (isSelectableContainerElement(elm)) {
                GraphicsNode gn = model.getGraphicsNode(elm);
                if (gn != null) {
                    shp = gn.getOutline();
                    if (shp == null) {
                        continue;
                    }
                    AffineTransform ctx = (AffineTransform) at.clone();
                    ctx.concatenate(gn.getGlobalTransform());
                    shp = ctx.createTransformedShape(shp);
                    boolean intersect = shp.contains(point);
                    if (intersect) {
                        list.add(elm);
                    }
                }
            }
        }
        walker.setCurrentNode(currentNode);
    }
    
    /**
     * get graphics elements; container elements are searched recursively
     * until only graphics elements are found
     * @param list the elements to collect from
     * @return List of graphic element
     */
    public static List getGraphicsElement(List list) {
        // Graphics elements are kept as given, and containers are replaced by the graphics
        // elements nested inside them. Other elements are dropped. Duplicates are not removed, so
        // a group listed with its own child yields that child twice.
        List result = new ArrayList();
        
        for (int i = 0; i < list.size(); i++) {
            SVGElement elm = (SVGElement)list.get(i);
            if (isSelectableGraphicsElement(elm)) {
                result.add(elm);
            } else if (isSelectableContainerElement(elm)) {
                SVGSelectableNodeFilter filter = new SVGSelectableNodeFilter();
                // The walker is rooted at the container itself, so only its descendants are
                // visited.
                TreeWalker walker = ((DocumentTraversal)elm.getOwnerDocument()).createTreeWalker(
                        elm, NodeFilter.SHOW_ELEMENT, filter, false);
                CanvasUtilities.getGraphicsElement(walker, result);
            }
        }
        
        return result;
    }
    
    /**
     * private method used by getGraphicsElement
     */
    private static void getGraphicsElement(TreeWalker walker, List list) {
        // Nested containers are expanded recursively, last child first. The walker position is
        // restored for the caller's loop.
        Node currentNode = walker.getCurrentNode();
        for (Node node = walker.lastChild(); node != null; node = walker.previousSibling()) {
            SVGElement elm = (SVGElement)node;
            if (isSelectableContainerElement(elm)) {
                CanvasUtilities.getGraphicsElement(walker, list);
            } else if (isSelectableGraphicsElement(elm)) {
                list.add(elm);
            }
        }
        walker.setCurrentNode(currentNode);
    }
    
    /**
     * Get topmost SVG Text Element
     * @param canvas the VectorCanvas object
     * @param point the x, y location to check if page element intersect
     * @return SVGTextElement at *point*; return null if none found
     */
    public static SVGTextElement getSVGTextElementAt(VectorCanvas canvas, Point2D point) {
        
        // Returns the first hit of a reverse-paint-order walk, which is the topmost text element
        // containing the point. Returns null if none.
        SVGSelectableNodeFilter filter = new SVGSelectableNodeFilter();
        SVGDocument document = canvas.getSVGDocument();
        TreeWalker walker = ((DocumentTraversal)document).createTreeWalker(
                document.getRootElement(), NodeFilter.SHOW_ELEMENT, filter, false);
        
        List list = new ArrayList();
        CanvasUtilities.getSVGTextElementAt(canvas, point, walker, list);
        
        SVGTextElement te = null;
        
        if (!list.isEmpty()) {
            te = (SVGTextElement)list.get(0);
        }
        
        return te;
    }
    
    /**
     * private method used by getSVGTextElementAt
     */
    private static void getSVGTextElementAt(VectorCanvas canvas, Point2D point, TreeWalker walker, List list) {
        
        Node currentNode = walker.getCurrentNode();
        for (Node node = walker.lastChild(); node != null; node = walker.previousSibling()) {
            
            // walk with impunity
            CanvasUtilities.getSVGTextElementAt(canvas, point, walker, list);
            
            SVGElement elm = (SVGElement)node;
            if (!(elm instanceof SVGTextElement)) {
                continue;
            } 
            
            CanvasModel model = canvas.getModel();
            AffineTransform at = canvas.getTransform();
            
            GraphicsNode gn = model.getGraphicsNode(elm);
            if (gn == null) {
                continue;
            }
            
            // Text is hit-tested against its transformed bounding box, not its glyph shapes.
            Rectangle2D r2d = gn.getBounds();
            if (r2d == null) {
                continue;
            }
            
            AffineTransform ctx = (AffineTransform) at.clone();
            ctx.concatenate(gn.getGlobalTransform());
            Shape shp = ctx.createTransformedShape(r2d);
            boolean intersect = shp.contains(point);
            if (intersect) {
                list.add(elm);
                // The break only ends the current level. Enclosing levels keep walking and may add
                // more hits after this one.
                break;
            }
        }
        
        walker.setCurrentNode(currentNode);
    }
}
