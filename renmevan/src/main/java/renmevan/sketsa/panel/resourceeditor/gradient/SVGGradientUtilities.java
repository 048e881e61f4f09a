package renmevan.sketsa.panel.resourceeditor.gradient;

import renmevan.sketsa.util.DOMUtilities;

import org.apache.batik.dom.AbstractNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPaint;
import org.w3c.dom.svg.SVGStylable;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/**
 * Rewrites fill and stroke references when the id of a gradient or pattern element changes.
 */
public class SVGGradientUtilities
{
    /**
     * Update the reference element of paint property that reference gradient/pattern element
     * @param element
     * @param newId
     */
    public static void updateReferenceElement(SVGElement element, String newId)
    {
        // The base URI stays the same, so only the id part of matching references changes.
        String baseUri = AbstractNode.getBaseURI(element);
        String oldId = element.getId();
        String url = baseUri;
        String id = newId;
        Document document = element.getOwnerDocument();

        // The old id is captured before this call, because the walk matches references against it.
        element.setId(newId);
        updateReferenceElement(baseUri, oldId, url, id, document);
    }

    /**
     * Update the reference element of paint property that reference gradient/pattern element
     * @param baseUri
     * @param oldId
     * @param newBaseUri
     * @param newId
     * @param document The document to traverse
     */
    public static void updateReferenceElement(String baseUri, String oldId, String newBaseUri, String newId,
            Document document)
    {
        SVGPaintNodeFilter filter = new SVGPaintNodeFilter();
        TreeWalker treeWalker = ((DocumentTraversal) document).createTreeWalker(document, NodeFilter.SHOW_ELEMENT, filter, false);

        String oldUri = baseUri;
        String newUri = newBaseUri;
        // A null base becomes "", so with old id "g1" the match is against "#g1".
        if (oldUri == null)
        {
            oldUri = "";
        }
        if (newUri == null)
        {
            newUri = "";
        }
        recursiveUpdate(treeWalker, oldUri, oldId, newUri, newId);
    }

    /**
     * Recursively traverse and check if stroke/fill property for gradient/pattern
     * paint reference( the reference id may have been changed)
     * @param treeWalker
     * @param baseUri
     * @param oldId
     * @param newBaseUri
     * @param newId
     */
    private static void recursiveUpdate(TreeWalker treeWalker, String baseUri, String oldId, String newBaseUri, String newId)
    {
        // The walker position is saved here and restored at the end, so that nextSibling in the
        // caller's loop continues from the correct node.
        Node currentNode = treeWalker.getCurrentNode();
        // Only elements accepted by SVGPaintNodeFilter are visited. Skipped elements still have
        // their children walked.
        for (Node childNode = treeWalker.firstChild(); childNode != null; childNode = treeWalker.nextSibling())
        {
            // update stroke property
            Element element = (Element) childNode;
            updateElement(element, "stroke", baseUri, oldId, newBaseUri, newId);
            // update fill property
            updateElement(element, "fill", baseUri, oldId, newBaseUri, newId);

            recursiveUpdate(treeWalker, baseUri, oldId, newBaseUri, newId);
        }
        treeWalker.setCurrentNode(currentNode);
    }

    private static void updateElement(Element element, String CSSPropertyName,
            String baseUri,  String oldId, String newBaseUri, String newId)
    {
        ViewCSS viewCSS = (ViewCSS) element.getOwnerDocument().getDocumentElement();
        CSSStyleDeclaration cssStyle = viewCSS.getComputedStyle(element, null);
        SVGPaint paint = (SVGPaint) cssStyle.getPropertyCSSValue(CSSPropertyName);
        short paintType = paint.getPaintType();
        // Only paint values that carry a URI can reference the renamed element. Plain colors and
        // none are left alone.
        if ((paintType == SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR |
                paintType == SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR_ICCCOLOR |
                paintType == SVGPaint.SVG_PAINTTYPE_URI_NONE |
                paintType == SVGPaint.SVG_PAINTTYPE_URI |
                paintType == SVGPaint.SVG_PAINTTYPE_URI_CURRENTCOLOR))
        {
            String uri = paint.getUri();
            // The match is case-sensitive.
            if (uri.equals(baseUri + "#" + oldId))
            {
                // reference should be updated
                String reference = "#" + newId;
                // The reference stays local ("#g2") while the base is unchanged. Otherwise it gets
                // the new base, e.g. "other.svg#g2".
                if (!baseUri.equals(newBaseUri))
                {
                    reference = newBaseUri + reference;
                }
                SVGStylable stylableElement = (SVGStylable) element;
                DOMUtilities.updateProperty(stylableElement, null, CSSPropertyName, "none");
                DOMUtilities.updateProperty(stylableElement, null, CSSPropertyName, "url(" + reference + ")");
            }
        }
    }
}
