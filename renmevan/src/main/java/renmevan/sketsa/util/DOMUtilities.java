/*
 * Helpers that tidy an SVG DOM. One removes whitespace-only text nodes from a whole document. The
 * other writes a presentation property either into the element's style declaration or as an
 * attribute, as the CSS styling preference selects, and clears the copy held in the other place.
 */
package renmevan.sketsa.util;

import java.util.ArrayList;
import java.util.List;

import renmevan.sketsa.prefs.CodeFormatPreferences;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.svg.SVGStylable;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class DOMUtilities {
    
    private DOMUtilities() {
        throw new Error("DOMUtilities is a utility class for static methods");
    }
    
    public static void normalizeDocument(Document doc) {
        List emptyTextNodes = new ArrayList();
        
        // collects the empty text node
        DocumentTraversal dt = (DocumentTraversal)doc;
        // Only text nodes are visited, with no extra filter and no entity expansion.
        NodeIterator it = dt.createNodeIterator(doc, NodeFilter.SHOW_TEXT, null, false);
        
        Node currentNode = it.nextNode();
        while (currentNode != null) {
            
            if (currentNode instanceof Text) {
                Text t = (Text)currentNode;
                String value = t.getNodeValue().trim();
                
                if (value.length() == 0) {
                    emptyTextNodes.add(t);
                }
            }
            
            currentNode = it.nextNode();
        }
        
        // removes the empty text node
        for (int i = 0; i < emptyTextNodes.size(); i++) {
            Node node = (Node)emptyTextNodes.get(i);
            Node parent = node.getParentNode();
            // Each collected node was reached below the document, so it has a parent.
            parent.removeChild(node);
        }
    }
    
    /**
     * A null value deletes the property. The preference is read on every call, so switching it
     * affects only later updates.
     */
    public static void updateProperty(SVGStylable node, String uri, String name, String value) {
        CodeFormatPreferences cfp = CodeFormatPreferences.getInstance();
        boolean styleCSS = cfp.isStylingCSS();
        
        CSSStyleDeclaration style = node.getStyle();
        
        if (styleCSS) {
            if (value == null) {
                style.removeProperty(name);

                if (style.getLength() == 0) {
                    // remove style attribute
                    ((Element)node).removeAttribute("style");
                }
            } else {
                // replace quote ", process attribute value
                StringBuffer sb = new StringBuffer();
                for (int i = 0; i < value.length(); i++) {
                    char c = value.charAt(i);
                    // Double quotes become single quotes before the value goes into the style
                    // declaration, e.g. "Arial" becomes 'Arial'.
                    if (c == '"') {
                        sb.append("'");
                    } else {
                        sb.append(c);
                    }
                }

                // An empty priority string means the property is set without !important.
                style.setProperty(name, sb.toString(), "");
            }
            
            ((Element)node).removeAttribute(name);
        } else {
            // use attribute
            Element e = (Element)node;
            // With CSS styling off, the attribute is written in the given namespace and any
            // same-named style property is removed, so the value lives only in the attribute; an
            // emptied style attribute is dropped.
            if (value == null) {
                e.removeAttributeNS(uri, name);
            } else {
                e.setAttributeNS(uri, name, value);
            }
            
            // removes the style property if there is any
            style.removeProperty(name);

            if (style.getLength() == 0) {
                // remove style attribute
                ((Element)node).removeAttribute("style");
            }
        }
    }
}
