package renmevan.sketsa.canvas;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;

import renmevan.sketsa.prefs.CanvasPreferences;

/**
 * Draws grid lines every gridSize pixels over the canvas. Painting is a no-op until
 * setVisible(true), and setCanvas must be called before a visible grid is painted.
 */
public class CanvasGrid implements Grid {
    
    private VectorCanvas canvas;
    
    private Paint strokePaint;
    private Stroke stroke;
    
    private boolean visible = false;

    
    /** Creates a new instance of CanvasGrid */
    public CanvasGrid() {
        
    }

    /**
     * Paint the grid.
     *
     * @param g the graphics to paint to.
     */  
    public void paint(Graphics2D g) {
        
        if (!visible) {
            return;
        }
        
        Dimension d = this.canvas.getPreferredSize();
        if (d == null) {
            return; // for safety;
        }
        
        double width = d.getWidth();
        double height = d.getHeight();

        // save the old paint & stroke
        // to be restored later
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();
        
        // get the grid paint & stroke
        CanvasPreferences canvasPreferences = CanvasPreferences.getInstance();
        strokePaint = canvasPreferences.getGridColor();
        stroke = canvasPreferences.getGridStroke();
        // Colour, stroke and size are read from preferences on every paint, so a change shows on
        // the next repaint. The size must be positive: zero divides by zero below or loops
        // forever.
        int gridSize = canvasPreferences.getGridSize();
        
        g.setPaint(strokePaint);
        g.setStroke(stroke);
        
        // Without a clip, drawing starts one grid step in, so no line is drawn along the zero
        // edge.
        int startX = gridSize;
        int startY = gridSize;

        int endX = (int)width;
        int endY = (int)height;
        
        Rectangle clipRect = g.getClipBounds();
        if (clipRect != null) {
            // Rounds the clip origin down to a grid multiple so lines stay aligned across partial
            // repaints. For example, clip x 37 with size 10 starts at 30.
            startX = (clipRect.x / gridSize) * gridSize;
            startY = (clipRect.y / gridSize) * gridSize;

            // Only the clip area is covered here, not the whole preferred size.
            endX = clipRect.x + clipRect.width;
            endY = clipRect.y + clipRect.height;
        }

        // draw horizontal line
        for (int y = startY; y < endY; y = y + gridSize) {
            g.drawLine(startX, y, endX, y);
        }
        
        // draw vertical line
        for (int x = startX; x < endX; x = x + gridSize) {
            g.drawLine(x, startY, x, endY);
        }
        
        // restore the old paint & stroke 
        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
    }
    
    /**
     *
     * @param canvas VectorCanvas
     */
    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
    
    /**
     * @param visible true if should be shown.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * @return true if the grid is enabled.
     */    
    public boolean isVisible() {
        return this.visible;
    }
}
