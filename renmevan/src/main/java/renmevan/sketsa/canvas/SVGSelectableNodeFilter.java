package renmevan.sketsa.canvas;

import renmevan.sketsa.util.SVGNodeFilter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

//
// Class 'SVGSelectableNodeFilter' is subclass of SVGNodeFilter
// The SVGSelectableNodeFilter is implementing NodeFilter interface.
// The foremost function of the filter is filtering invalid SVG Node
// element in the SVGDocument that is related to selection behavior.
//
public class SVGSelectableNodeFilter extends SVGNodeFilter {
    
    // implement acceptNode from NodeFilter interface
    public short acceptNode(Node n) {
        // FILTER_SKIP, not FILTER_REJECT, so a TreeWalker still visits the children of
        // non-selectable elements. Selectable elements nested inside them are still found.
        short val = NodeFilter.FILTER_SKIP;
        
        if (n instanceof Element) {
            if (CanvasUtilities.isSelectableElement((Element)n)) {
                val = NodeFilter.FILTER_ACCEPT;
            }
        }
        
        return val;
    }
}
