/*
 * Wraps a list of selected canvas items for clipboard or drag-and-drop transfer under one custom
 * MIME flavor. Transfer data is returned only for that flavor, and requests for any other flavor
 * throw UnsupportedFlavorException.
 */
package renmevan.sketsa.canvas;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.List;

public class CanvasSelectionTransferable implements Transferable {
    
    public static final DataFlavor SVG_DATA_FLAVOR =
            new DataFlavor("application/x-sketsa-canvas-selection",
            "CanvasSelectionTransferable");
    
    
    protected DataFlavor[] supportedFlavors = new DataFlavor[] { SVG_DATA_FLAVOR };
    
    private List data;
    
    /** Creates a new instance of CanvasSelectionTransferable */
    public CanvasSelectionTransferable(List data) {
        // The list is stored as given, not copied, so later changes to it are visible to whoever
        // reads the transfer data.
        this.data = data;
    }
    
    public Object getTransferData(DataFlavor flavor)
            throws UnsupportedFlavorException,
            IOException{
        if(flavor.equals(SVG_DATA_FLAVOR)) {
            return data;
        }
        
        // Requests for any other flavor, plain text included, are rejected here.
        throw new UnsupportedFlavorException(flavor);
    }
    
    public DataFlavor[] getTransferDataFlavors() {
        return supportedFlavors;
    }
    
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        if(flavor.equals(SVG_DATA_FLAVOR)){
            return true;
        }
        return false;
    }
}
