package renmevan.sketsa.util;

import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGAElement;
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGDefsElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGGElement;
import org.w3c.dom.svg.SVGGlyphElement;
import org.w3c.dom.svg.SVGImageElement;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGMarkerElement;
import org.w3c.dom.svg.SVGMaskElement;
import org.w3c.dom.svg.SVGMissingGlyphElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPatternElement;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;
import org.w3c.dom.svg.SVGSVGElement;
import org.w3c.dom.svg.SVGSwitchElement;
import org.w3c.dom.svg.SVGSymbolElement;
import org.w3c.dom.svg.SVGTextElement;
import org.w3c.dom.svg.SVGUseElement;
import org.w3c.dom.traversal.NodeFilter;

/**
 * Base class of the <code>NodeFilter</code>s used to walk an SVG Document.
 * Subclasses implement <code>acceptNode</code> with the help of the element
 * category tests given here, which follow the categories of the SVG 1.1
 * specification.
 */
public abstract class SVGNodeFilter implements NodeFilter {

    /** Creates new SVGNodeFilter */
    public SVGNodeFilter() {
    }

    /**
     * Determines whether the node is a Graphics Element: circle, ellipse,
     * image, line, path, polygon, polyline, rect, text or use.
     * @param node the node to test
     * @return true if it is a Graphics Element, false if otherwise
     */
    public boolean isGraphicsElement(Node node) {
        // A null node or a non element node matches no instanceof check and gives false.
        return node instanceof SVGCircleElement
                || node instanceof SVGEllipseElement
                || node instanceof SVGImageElement
                || node instanceof SVGLineElement
                || node instanceof SVGPathElement
                || node instanceof SVGPolygonElement
                || node instanceof SVGPolylineElement
                || node instanceof SVGRectElement
                || node instanceof SVGTextElement
                || node instanceof SVGUseElement;
    }

    /**
     * Determines whether the node is a Container Element: a, defs, glyph, g,
     * marker, mask, missing-glyph, pattern, svg, switch or symbol.
     * @param node the node to test
     * @return true if it is a Container Element, false if otherwise
     */
    public boolean isContainerElement(Node node) {
        return node instanceof SVGAElement
                || node instanceof SVGDefsElement
                || node instanceof SVGGlyphElement
                || node instanceof SVGGElement
                || node instanceof SVGMarkerElement
                || node instanceof SVGMaskElement
                || node instanceof SVGMissingGlyphElement
                || node instanceof SVGPatternElement
                || node instanceof SVGSVGElement
                || node instanceof SVGSwitchElement
                || node instanceof SVGSymbolElement;
    }
}
