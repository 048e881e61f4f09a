/*
 * A zoom tool that lowers the canvas zoom factor by 0.5 on each mouse release, never below 0.25.
 * It shows a custom cursor when the toolkit supports one.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

/**
 * ZoomOut tool
 *
 */
public class ZoomOutTool extends ZoomTool {
    private Cursor zoomOutCursor;
    
    /** Creates a new instance of ZoomOutTool */
    public ZoomOutTool() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        
        try {
            // A best cursor size of 0x0 means custom cursors are unsupported. Throwing sends that
            // case, like any failure to load the image, to the default-cursor fallback.
            Dimension size = toolkit.getBestCursorSize(32,32);
            if ((size.getWidth() == 0) || (size.getHeight() == 0)) {
                throw new RuntimeException("doesn't support custom cursor");
            }
            
            Image image = toolkit.getImage(this.getClass().getResource("zoom_out_cursor.png"));
            // The hotspot is at (8, 8) in the cursor image.
            zoomOutCursor = toolkit.createCustomCursor(image, new Point(8, 8), "ZOOM_OUT_CURSOR");
        }catch (Exception e) {
            zoomOutCursor = Cursor.getDefaultCursor();
        }
    }
    
    public void startTool() {
        super.startTool();
        // The cursor is set after super.startTool hides the selection.
        canvas.setCursor(zoomOutCursor);
        this.fireMessageReceived(0, "Click on canvas to zoom out");
    }

    public void mouseReleased(MouseEvent me) {
        double currentZoom = canvas.getZoomFactor();
        // For example, 1.0 becomes 0.5, while 0.5 becomes 0.0 and is raised to 0.25, so the factor
        // never reaches zero.
        double newZoom = currentZoom - 0.5d;
        if (newZoom <= 0.25d) {
            newZoom = 0.25d;
        }

        canvas.zoom(newZoom);
    }
}
