/*
 * A zoom tool that raises the canvas zoom factor by 0.5 on each mouse release, capped at 4. It
 * shows a custom cursor when the toolkit supports one.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;

/**
 * ZoomIn tool
 *
 */
public class ZoomInTool extends ZoomTool {
    private Cursor zoomInCursor;
    
    /** Creates a new instance of ZoomInTool */
    public ZoomInTool() {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        
        try {
            // A best cursor size of 0x0 means custom cursors are unsupported. Throwing sends that
            // case, like any failure to load the image, to the default-cursor fallback.
            Dimension size = toolkit.getBestCursorSize(32,32);
            if ((size.getWidth() == 0) || (size.getHeight() == 0)) {
                throw new RuntimeException("doesn't support custom cursor");
            }
            
            Image image = toolkit.getImage(this.getClass().getResource("zoom_in_cursor.png"));
            // The hotspot is at (8, 8) in the cursor image.
            zoomInCursor = toolkit.createCustomCursor(image, new Point(8, 8), "ZOOM_OUT_CURSOR");
        }catch (Exception e) {
            zoomInCursor = Cursor.getDefaultCursor();
        }
    }
    
    public void startTool() {
        super.startTool();
        // The cursor is set after super.startTool hides the selection.
        canvas.setCursor(zoomInCursor);
        this.fireMessageReceived(0, "Click on canvas to zoom in");
    }

    public void mouseReleased(MouseEvent me) {
        double currentZoom = canvas.getZoomFactor();
        // For example, 1.0 becomes 1.5, while 3.8 becomes 4.3 and is clamped to 4.
        double newZoom = currentZoom + 0.5d;
        if (newZoom > 4d) {
            newZoom = 4d;
        }

        canvas.zoom(newZoom);
    }
}
