/*
 * Rubber-band rectangle selection. A press hides the canvas selection and anchors a zero-size
 * rectangle, and each drag stretches it and repaints the changed area. The release puts the SVG
 * elements found in the rectangle into the canvas selection and shows it again; a zero-size
 * rectangle instead picks only the top element at the pointer. paint draws the rectangle only
 * while the canvas selection is hidden, which is between press and release.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.List;

import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;

/**
 * The Default Selection Tool: RectangularSelection
 */
public class DefaultSelectionTool extends AbstractTool implements SelectionTool {

    private VectorCanvas canvas;

    /**
     * Current selection rectangle in component pixels; updateRect keeps its width and height
     * non-negative.
     */
    private Rectangle2D rect = new Rectangle2D.Double();
    /**
     * Scratch rectangle for the repaint area of a drag.
     */
    private Rectangle2D bounds = new Rectangle2D.Double();
    private int startX, startY;
    private int newX, newY;
    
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

        g.draw(rect);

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
		// Resets the rectangle so a leftover one is not drawn once the tool starts.
		rect.setRect(0,0,0,0);

        fireMessageReceived(0,
                "Draw rectangular selection. Press escape to clear selection");
    }
    
    public Cursor getCursor() {
        return cursor;
    }
    
    /** Start Rectangular Selection */
    public void mousePressed(MouseEvent e) {
        startX = e.getX();
        startY = e.getY();
        newX = e.getX();
        newY = e.getY();
        // A zero-size rectangle at the press point; it stays empty if the pointer does not move.
        rect.setRect(startX, startY, 0, 0);
        // disable Selection Tool
        canvas.getCanvasSelection().setEnabledVisible(false, false);
        canvas.repaint();
    }

    public void mouseReleased(MouseEvent e) {
        newX = e.getX();
        newY = e.getY();
        // Recomputes rect from the release point before choosing between a point pick and an area
        // pick.
        updateRect();

        {
            canvas.getModel();
            List selectionList;
            // This local cursor shadows the field and saves whatever the canvas showed; finally
            // restores it after the pick.
            Cursor cursor = canvas.getCursor();
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            try {
                // an empty rect means a plain click: pick at the point
                if (rect.isEmpty()) {
                    // isEmpty is also true for a drag that is exactly horizontal or vertical, so
                    // such a drag is treated as a click at the release point.
                    selectionList = CanvasUtilities.getSVGElementAt(canvas, e.getPoint(), false);
                    if (selectionList.size() > 1) { // pick-up the first top one
                        Object o = selectionList.get(0);
                        selectionList.clear();
                        selectionList.add(o);
                    }
                } else {
                    selectionList = CanvasUtilities.getSVGElementAt(canvas, rect, false);
                }
            } finally {
                canvas.setCursor(cursor);
            }

            // set all element(s) found in the rectangular bound into
            // canvas selection
            canvas.getCanvasSelection().setSelectionList(selectionList);
        }
        // enable selection tool visibility
        canvas.getCanvasSelection().setEnabledVisible(true, true);
        canvas.repaint();
    }

    public void mouseDragged(MouseEvent e) {
        newX = e.getX();
        newY = e.getY();
        // The old rectangle's bounds are saved before updateRect and then joined with the new
        // ones, so the repaint also clears the side that shrank. Old (10,10,30,20) and new
        // (10,10,20,20) repaint (9,9,32,22).
        bounds.setRect(rect.getBounds());
        updateRect();

        bounds = bounds.createUnion(rect.getBounds());
        canvas.repaint((int)bounds.getX() - 1, (int)bounds.getY() - 1,
                (int)bounds.getWidth() + 2, (int)bounds.getHeight() + 2);
    }

    /**
     * Orders the two corners so width and height are never negative, whichever way the user drags.
     * A start of (50,40) with the pointer at (20,60) gives x=20, width=30, y=40, height=20.
     */
    private void updateRect() {
        double x, y, width, height;

        if (newX >= startX) {
            x = (double) startX;
            width = (double) (newX - startX);
        } else {
            x = (double) newX;
            width = (double) (startX - newX);
        }

        if (newY >= startY) {
            y = (double) startY;
            height = (double) (newY - startY);
        } else {
            y = (double) newY;
            height = (double) (startY - newY);
        }

        rect.setRect(x, y, width, height);
    }

}
