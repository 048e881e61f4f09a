/*
 * Carries one document change to whoever receives it: an int type code, the affected SVG document
 * and its name, and optionally a second document and name that it replaced. All values are fixed
 * at construction and only read back through getters.
 */
package renmevan.sketsa.event;

import java.util.EventObject;

import org.w3c.dom.svg.SVGDocument;

public class DocumentEvent extends EventObject {
    /**
     * Codes 1 to 6 for the type field, returned unchanged by getType; the constructors do not
     * check that type is one of them.
     */
    public static final int DOCUMENT_OPENED = 1;
    public static final int DOCUMENT_CLOSED = 2;
    public static final int DOCUMENT_SAVED = 3;
    public static final int DOCUMENT_ACTIVATED = 4;
    public static final int DOCUMENT_MODIFIED = 5;
    public static final int DOCUMENT_REPLACED = 6;

    private int type;
    private SVGDocument svgDocument;
    private String name;
    private SVGDocument replacedDocument;
    private String replacedName;

    /**
     * Passes null for both replaced values, so getReplacedSVGDocument and getReplacedDocumentName
     * return null for events built here.
     */
    public DocumentEvent (Object source, int type, SVGDocument svgDocument, String name) {
        this(source, type, svgDocument, name, null, null);
    }

    public DocumentEvent(Object source, int type, SVGDocument svgDocument, String name,
                         SVGDocument replacedDocument, String replacedName) {
        // EventObject rejects a null source with IllegalArgumentException, so every event needs a
        // non-null source.
        super(source);
        this.type = type;
        this.svgDocument = svgDocument;
        this.name = name;
        this.replacedDocument = replacedDocument;
        this.replacedName = replacedName;
    }

    public int getType() {
        return type;
    }

    public String getDocumentName() {
        return name;
    }

    public SVGDocument getSVGDocument() {
        return svgDocument;
    }

    public String getReplacedDocumentName() {
        return replacedName;
    }

    public SVGDocument getReplacedSVGDocument() {
        return replacedDocument;
    }

}
