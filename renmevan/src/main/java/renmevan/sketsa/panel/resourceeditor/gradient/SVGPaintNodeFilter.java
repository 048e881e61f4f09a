/*
 * Tree-walker filter that accepts SVG graphics elements and skips all other nodes, so the walk
 * still descends into their children.
 */
package renmevan.sketsa.panel.resourceeditor.gradient;

import renmevan.sketsa.util.SVGNodeFilter;

import org.w3c.dom.Node;
import org.w3c.dom.traversal.NodeFilter;

public class SVGPaintNodeFilter extends SVGNodeFilter
{
    public SVGPaintNodeFilter()
    {
        super();
    }

    public short acceptNode(Node node)
    {
        int retval = NodeFilter.FILTER_SKIP;
        if (this.isGraphicsElement(node))
        {
            retval = NodeFilter.FILTER_ACCEPT;
        }
        return (short) retval;
    }
}
