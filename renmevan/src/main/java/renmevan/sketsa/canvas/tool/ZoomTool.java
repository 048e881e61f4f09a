package renmevan.sketsa.canvas.tool;

import java.awt.Graphics2D;
import java.awt.Paint;

import renmevan.sketsa.canvas.VectorCanvas;

/**
 * ZoomTool.
 *
 */
public class ZoomTool extends AbstractTool {
    
    /** zoom in command constants */
    public final static int ZOOM_IN = 0;
    /** zoom out command constants */
    public final static int ZOOM_OUT = 1;
    
    /** The vector canvas */
    protected VectorCanvas canvas;

    /** Creates a new instance of ZoomTool */
    public ZoomTool() {
    }

    public void paint(Graphics2D g) {
    }

    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }

    public void setStrokePaint(Paint paint) {
    }

    /**
     * Re-enables the selection that startTool hid.
     */
    public void endTool() {
        canvas.getCanvasSelection().setEnabledVisible(true, true);
    }

    public void startTool() {
        // Selection handles are hidden and disabled while zooming, so clicks only zoom.
        canvas.getCanvasSelection().setEnabledVisible(false, false);
    }
}
