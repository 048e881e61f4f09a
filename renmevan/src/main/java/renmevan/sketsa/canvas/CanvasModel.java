package renmevan.sketsa.canvas;

import org.apache.batik.bridge.BridgeContext;
import org.apache.batik.bridge.DocumentLoader;
import org.apache.batik.bridge.DynamicGVTBuilder;
import org.apache.batik.bridge.GVTBuilder;
import org.apache.batik.bridge.UserAgent;
import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGSVGElement;

/**
 * Holds the SVG document and the Batik bridge objects built from it. Each setSVGDocument call
 * builds a fresh GVT tree and bridge context in dynamic mode.
 */
public class CanvasModel {
    
    private SVGDocument svgDocument;
    
    /**
     * The GVT tree root node
     */
    private GraphicsNode root;
    
    /**
     * The Bridge context
     */
    private BridgeContext bridgeContext;
    
    /**
     * The document loader
     */
    private DocumentLoader documentLoader;
    
    /**
     * The UserAgent
     */
    private UserAgent userAgent;
    
    /**
     * The GVTBuilder
     */
    private GVTBuilder gvtBuilder;
    
    /** Creates a new instance of CanvasModel */
    public CanvasModel() {
    }
    
    /**
     * Disposes all the held object, these objects will no able to used anymore
     * subsequently.
     */
    public void dispose() {
        // After dispose, the size and lookup methods fail with NullPointerException until
        // setSVGDocument is called again. The document reference itself is kept.
        if (this.bridgeContext != null) {
            this.bridgeContext.dispose();
        }
        
        if (this.documentLoader != null) {
            this.documentLoader.dispose();
        }
        
        // All objects go to the garbage collector's dumpster.
        this.bridgeContext = null;
        this.documentLoader = null;
        this.userAgent = null;
        this.gvtBuilder = null;
        
        this.root = null;
    }
    
    /**
     * Set SVG Document
     *
     * @param svgDocument SVGDocument
     */
    public void setSVGDocument(SVGDocument svgDocument) {

        this.svgDocument = svgDocument;
        
        // build the gvt tree
        this.userAgent = new BridgeUserAgent();
        // The loader and bridge context share one user agent, so errors raised while building are
        // reported through BridgeUserAgent.
        this.documentLoader = new DocumentLoader(userAgent);
        this.bridgeContext = new BridgeContext(userAgent, documentLoader);
        // Enable "dynamic" mode:
        this.bridgeContext.setDynamic(true);
        this.gvtBuilder = new DynamicGVTBuilder();
        this.root = this.gvtBuilder.build(bridgeContext, this.svgDocument);
    }
    
    /**
     * @return the current SVGDocument
     */
    public SVGDocument getSVGDocument() {
        return this.svgDocument;
    }
    
    /**
     * The gvt root
     *
     * @return gvt root graphics node
     */
    public GraphicsNode getRoot() {
        return this.root;
    }
    
    /**
     * The SVG Namespace
     *
     * @return SVG namespace
     */
    public String getSVGNameSpace() {
        // A fixed SVG namespace URI, not read from the document.
        return "http://www.w3.org/2000/svg";
    }
    
    /**
     * Returns the current root in the DOM
     *
     * @return SVGSVGElement root element
     */
    public SVGSVGElement getSVGSVGElement() {
        // Throws NullPointerException if no document has been set, and ClassCastException if the
        // root is not an svg element.
        return (SVGSVGElement)svgDocument.getRootElement();
    }
    
    /**
     * The width of the canvas, this is taken from the width attribute
     * of the SVG Document, taking into account the unit.
     *
     * @return svg width the current width of the defined by svg width
     * and unit (px, cm, etc)
     */
    public double getSVGWidth() {
        // Size as resolved by the bridge context with units applied. It is only valid between
        // setSVGDocument and dispose.
        return bridgeContext.getDocumentSize().getWidth();
    }
    
    /**
     * The height of the canvas, this is taken from the height attribute
     * of the SVG Document, taking into account the unit.
     *
     * @return svg height the current height of the defined by svg height
     * and unit (px, cm, etc)
     */
    public double getSVGHeight() {
        return bridgeContext.getDocumentSize().getHeight();
    }
    
    /**
     * Append new Child to the current root svg element
     * @param newElement the Element to append
     */
    public void appendChild(Element newElement) {
        // The new element becomes the last child, so it is painted above the existing content.
        this.svgDocument.getDocumentElement().appendChild(newElement);
    }
    
    public SVGElement getSVGElement(GraphicsNode node) {
        // Returns null when no element is bound to the node. The cast assumes any bound element is
        // an SVGElement.
        return (SVGElement)bridgeContext.getElement(node);
    }
    
    public GraphicsNode getGraphicsNode(SVGElement element) {
        return bridgeContext.getGraphicsNode(element);
    }
}
