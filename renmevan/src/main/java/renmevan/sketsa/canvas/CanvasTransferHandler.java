/*
 * Moves canvas selections through Swing data transfer as deep-cloned SVG nodes. createTransferable
 * keeps the live selected nodes in exportedList and hands clones of them to a
 * CanvasSelectionTransferable. importData clones the transferred nodes again, restyles those owned
 * by another document, and appends them under the target document's root element as the new
 * selection. exportDone acts only on a completed MOVE: it uses the kept nodes to delete the
 * originals and then forgets them.
 */
package renmevan.sketsa.canvas;

import java.awt.Color;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGPaint;
import org.w3c.dom.svg.SVGStylable;

//
// Class 'CanvasTransferHandler' handles sevice request for selection model of the 
// canvas selection.
//
public class CanvasTransferHandler extends TransferHandler {
    
    /** Nodes selected when the last transfer was created */
    private List exportedList;
    
    /** Creates a new instance of CanvasTransferHandler */
    public CanvasTransferHandler() {
        // The superclass stores this property name, but createTransferable, importData and
        // canImport are overridden below, so the data always comes from the canvas selection.
        super("selection model");
    }
    
    /**
     * Only a VectorCanvas may start a copy or move; any other component gets NONE, so no export
     * begins from it.
     */
    public int getSourceActions(JComponent c) {
        if (c instanceof VectorCanvas) {
            return COPY_OR_MOVE;
        } else {
            return NONE;
        }
    }
    
    /**
     * The caller must pass a VectorCanvas; getSourceActions returns NONE for other components.
     */
    protected Transferable createTransferable(JComponent c) {
        
        VectorCanvas canvas = (VectorCanvas)c;
        List selectionList = canvas.getCanvasSelection().getSelectionList();
        
        // nothing to transfer if no select was made
        if (selectionList == null || selectionList.size() == 0) {
            // Returning null tells TransferHandler there is nothing to export.
            return null;
        }
        
        // A separate copy of the live nodes, so exportDone can still remove exactly these nodes
        // after the canvas selection has changed.
        exportedList = new ArrayList(selectionList);
        
        // clone the selected nodes
        List list = new ArrayList();
        for (int i = 0; i < selectionList.size(); i++) {
            Node node = (Node)selectionList.get(i);
            // Deep clones keep the transferred data independent of the document: later edits, or
            // removal of the originals after a MOVE, do not change what gets pasted.
            list.add(node.cloneNode(true));
        }
                
        // return transferable object
        return new CanvasSelectionTransferable(list);
    }
    
    public boolean importData(JComponent comp, Transferable t) {
        
        boolean imported = false;
        // Refuses components that are not a VectorCanvas and transfers that do not offer
        // SVG_DATA_FLAVOR, leaving the document unchanged and returning false.
        if (!canImport(comp, t.getTransferDataFlavors())) {
            return imported;
        }
        
        // get nodes data
        Object data = null;
        try {
            // The transfer data must be a List of DOM nodes; a flavor or I/O failure or null data
            // returns false without touching the document.
            data = t.getTransferData(CanvasSelectionTransferable.SVG_DATA_FLAVOR);
        } catch (UnsupportedFlavorException e) {
            return imported;
        } catch (IOException e) {
            return imported;
        }
        if (data == null) {
            return imported;
        }
        List list = (List)data;
        
        VectorCanvas canvas = (VectorCanvas)comp;
        SVGDocument document = canvas.getSVGDocument();
        Element svgRoot = document.getDocumentElement();
        
        // clone the nodes and add them to the document root element
        List newList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            Node node = (Node)list.get(i);
            // Cloning again on each import means the same transferable can be pasted several
            // times, and each paste inserts its own new nodes.
            node = node.cloneNode(true);
            // Nodes still owned by this canvas's document are inserted with their styles as they
            // are; only nodes from another document are restyled. Each such node must be an
            // SVGElement whose computed stroke and fill values are SVGPaint.
            if (node.getOwnerDocument() != document) {
                // ensure imported node painted in black
                SVGElement elm = (SVGElement)node;
                SVGStylable stylable = (SVGStylable)elm;
                // The computed style comes from the node's own source document, so values
                // inherited or set by CSS there are taken into account.
                CSSStyleDeclaration cssStyle = ((ViewCSS)((SVGElement)elm).getOwnerDocument().getDocumentElement()).getComputedStyle(elm, null);
                stylable.getStyle();
                
                // The hex form of black is applied through the element's inline style.
                String BLACK = ColorConvertion.toHexString(Color.black);
                
                boolean setDefaultStroke = false;
                boolean setDefaultFill = false;
                String propertyName = "stroke";
                // URI-based paints such as gradient or pattern references are replaced by plain
                // black. Paint type NONE is only recorded here. Other paint types, such as plain
                // RGB colors, fall through the switch and are kept.
                short paintType = ((SVGPaint)cssStyle.getPropertyCSSValue(propertyName)).getPaintType();
                switch (paintType) {
                    case SVGPaint.SVG_PAINTTYPE_URI:
                    case SVGPaint.SVG_PAINTTYPE_URI_CURRENTCOLOR:
                    case SVGPaint.SVG_PAINTTYPE_URI_NONE:
                    case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR:
                    case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR_ICCCOLOR:
                        // convert to black rgb
                        DOMUtilities.updateProperty(stylable, null, propertyName, BLACK);
                        break;
                    case SVGPaint.SVG_PAINTTYPE_NONE:
                        setDefaultStroke = true;
                        break;
                }
                
                propertyName = "fill";
                paintType = ((SVGPaint)cssStyle.getPropertyCSSValue(propertyName)).getPaintType();
                switch (paintType) {
                    case SVGPaint.SVG_PAINTTYPE_URI:
                    case SVGPaint.SVG_PAINTTYPE_URI_CURRENTCOLOR:
                    case SVGPaint.SVG_PAINTTYPE_URI_NONE:
                    case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR:
                    case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR_ICCCOLOR:
                        // convert to black rgb
                        DOMUtilities.updateProperty(stylable, null, propertyName, BLACK);
                        break;
                    case SVGPaint.SVG_PAINTTYPE_NONE:
                        setDefaultFill = true;
                        break;
                }
                
                // remove filter
                propertyName = "filter";
                if (!propertyName.equals("none")) {
                    // remove a filter property
                    DOMUtilities.updateProperty(stylable, null, propertyName, null);
                                        
                    // If neither stroke nor fill is painted, a pasted element would be invisible.
                    if (setDefaultStroke && setDefaultFill) {
                        // neither stroke nor fill is painted, so paint both in black
                        DOMUtilities.updateProperty(stylable, null, "stroke", BLACK);
                        DOMUtilities.updateProperty(stylable, null, "fill", BLACK);
                    }
                }
                
            }
            // importNode copies the node into this document, and appendChild places it last under
            // the root, so it is painted above the existing content. The value returned by
            // appendChild is the node that gets selected.
            node = svgRoot.appendChild(document.importNode(node, true));
            newList.add(node);
        }
        
        // The canvas is refreshed before the selection is set, so the selection refers to nodes
        // that the refreshed canvas already contains.
        canvas.refresh();
        
        // set selection on the new inserted node
        canvas.getCanvasSelection().setSelectionList(newList);
        
        // Returns true even when the list was empty; the selection is then set to an empty list.
        return true;
    }
    
    /**
     * Accepts only a VectorCanvas, and only if SVG_DATA_FLAVOR is among the offered flavors.
     */
    public boolean canImport(JComponent c, DataFlavor[] flavors) {
        
        boolean supported = false;
        
        if (!(c instanceof VectorCanvas)) {
            return supported;
        }
        
        for (int i = 0; i < flavors.length; i++) {
            if (flavors[i].equals(CanvasSelectionTransferable.SVG_DATA_FLAVOR)) {
                supported = true;
                break;
            }
        }
        return supported;
    }
    
    /**
     * Only a completed MOVE removes the source nodes; copies and other actions leave the document
     * untouched. The nodes selected when the transfer was created are taken as the exported set.
     */
    protected void exportDone(JComponent comp, Transferable t, int action) {
        
        if (action != MOVE) {
            return;
        }
        
        VectorCanvas canvas = (VectorCanvas)comp;
        
        List selectionList = exportedList;
        // Clearing the field first means a later exportDone call cannot remove the same nodes a
        // second time.
        exportedList = null;
        if (selectionList == null) {
            return;
        }
        
        for (int i = 0; i < selectionList.size(); i++) {
            Node node = (Node)selectionList.get(i);
            // Each exported node is detached from whatever parent it has now, so it must still be
            // attached to the document.
            node.getParentNode().removeChild(node);
        }
        // The selection is cleared because it may still refer to the removed nodes.
        canvas.getCanvasSelection().clearSelection();
        canvas.refresh();
    }
}
