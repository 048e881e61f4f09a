/*
 * Freehand lasso selection. A press hides the canvas selection and starts a path at the pointer,
 * and each drag adds a straight segment to the pointer. The release closes the path and puts the
 * elements it encloses into the canvas selection; a path with empty bounds picks only the top
 * element under the pointer. paint draws the path only while the canvas selection is hidden.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.util.List;

import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;

/**
 * The Lasso Tool
 */
public class LassoTool extends AbstractTool implements SelectionTool {

    private VectorCanvas canvas;

    /**
     * Lasso outline in component pixels; it is reset when the tool starts and at each press.
     */
    private GeneralPath path = new GeneralPath();
    
    private Cursor cursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    
    public void paint(Graphics2D g) {
        // use canvas selection tool paint method
        if (canvas.getCanvasSelection().isVisible()) {
            return;
        }
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();

        g.setPaint(canvas.getCanvasSelection().getStrokePaint());
        g.setStroke(canvas.getCanvasSelection().getStroke());

        g.draw(path);

        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
    }

    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }

    public void startTool() {
        // set predefined cursor
       if (canvas.getCursor() != cursor) {
            canvas.setCursor(cursor);
        }
		path.reset();
        fireMessageReceived(0,
                "Lasso selection. Press escape to clear selection");
    }
    
    public Cursor getCursor() {
        return cursor;
    }

    /** Start Lasso Selection */
    public void mousePressed(MouseEvent e) {
        path.reset();
        // The press point becomes the first vertex; closePath on release joins the last vertex
        // back to it.
        path.moveTo(e.getX(), e.getY());

        // disable Selection Tool
        canvas.getCanvasSelection().setEnabledVisible(false, false);
        canvas.repaint();
    }

    public void mouseReleased(MouseEvent e) {
        path.closePath();
        
        canvas.getModel();
        List selectionList;
        
        // Saves the current cursor so finally can restore it after the pick.
        Cursor cursor = canvas.getCursor();
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        try {
            // an empty path means a plain click: pick at the point
            if (path.getBounds2D().isEmpty()) {
                // Bounds are empty when their width or height is zero, so a click or an exactly
                // horizontal or vertical stroke picks at the release point.
                selectionList = CanvasUtilities.getSVGElementAt(canvas, e.getPoint(), false);
                if (selectionList.size() > 1) { // pick-up the first top one
                    Object o = selectionList.get(0);
                    selectionList.clear();
                    selectionList.add(o);
                }
            } else {
                selectionList = CanvasUtilities.getSVGElementAt(canvas, path, false);
            }
        } finally {
            canvas.setCursor(cursor);
        }

        // set all element(s) found in the lasso bound into
        // canvas selection
        canvas.getCanvasSelection().setSelectionList(selectionList);

        // enable selection tool visibility
        canvas.getCanvasSelection().setEnabledVisible(true, true);

        canvas.repaint();
    }

    public void mouseDragged(MouseEvent e) {
        // The whole path's bounds are repainted. Because the path only grows, those bounds already
        // cover every earlier segment and no union with old bounds is needed. One pixel of margin
        // keeps the stroke's edges inside the repaint.
        path.lineTo(e.getX(), e.getY());
        Rectangle r = path.getBounds();
        canvas.repaint(r.x - 1, r.y - 1, r.width + 2, r.height + 2);
    }
    
}
