package renmevan.sketsa.canvas;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.event.EventListenerList;

import renmevan.sketsa.canvas.event.CanvasSelectionEvent;
import renmevan.sketsa.canvas.event.CanvasSelectionListener;
import renmevan.sketsa.canvas.tool.MoveTool;
import renmevan.sketsa.canvas.tool.ResizeTool;
import renmevan.sketsa.canvas.tool.SelectionTool;
import renmevan.sketsa.canvas.tool.TextTool;
import renmevan.sketsa.canvas.tool.Tool;
import renmevan.sketsa.prefs.CanvasPreferences;
import renmevan.sketsa.undo.DOMUndoManager;

import org.apache.batik.gvt.GraphicsNode;
import org.w3c.dom.svg.SVGElement;

/**
 * Tracks the selected SVG elements and paints a dashed box with nine handles around them in canvas
 * coordinates. It also picks the move, resize or selection tool from the handle under the pointer.
 * setCanvas and the three tools must be set before any selection change or mouse event arrives.
 */
public class CanvasSelection  {
    
    /** the event listener list */
    private EventListenerList listenerList = new EventListenerList();
    
    /** the list of selection */
    private List selectionList = new ArrayList();
    
    /** the border */
    private Map border;
    
    /** the border stroke paint */
    private Paint strokePaint;
    
    /** the border dashed stroke */
    private Stroke dashed;
    
    /** the insets width from selection bounds */
    private int insetsWidth = 6;
    
    /** the corner size in pixel for the handle points */
    private int cornerSize = 6;
    
    /** The current visibility state of the selection */
    private boolean visible;
    
    /** The current enabled state of the selection */
    private boolean enabled;
    
    /** The parent VectorCanvas */
    private VectorCanvas canvas;
    
    /** The Selection Tool */
    private SelectionTool selectionTool;
    
    /** The Move Tool */
    private MoveTool moveTool;
    
    /** The Resize Tool */
    private ResizeTool resizeTool;
    
    /** The current cursor tool */
    private Tool cursorTool;
    
    /**
     * Creates a new CanvasSelection.
     */
    public CanvasSelection() {
        
        this.visible = false;
        this.enabled = false;
        
        // Key "0" is the dashed outline. Keys "1" to "9" are handle squares in row order:
        // top-left, top, top-right, left, centre, right, bottom-left, bottom, bottom-right. The
        // keys are strings, so lookups must use Integer.toString.
        border = new HashMap();
        for (int i = 0; i <= 9; i++) {
            Rectangle2D.Double r = new Rectangle2D.Double();
            border.put(Integer.toString(i), r);
        }
        
        // set the dashed stroke
        float[] dasharray = new float[1];
        dasharray[0] = 4;
        // A single-entry dash array repeats, giving a 1 px line with 4 px dashes and 4 px gaps.
        dashed = new BasicStroke(1, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_MITER, 10, dasharray, 0);
        
        CanvasPreferences canvasPreferences = CanvasPreferences.getInstance();
        strokePaint = canvasPreferences.getSelectionColor();
    }
    
    /**
     * Paint the Canvas Selection.
     *
     * @param g the graphics to paint to.
     */
    public void paint(Graphics2D g) {
        // save the old paint & stroke
        // to be restored later
        Paint oldPaint = g.getPaint();
        Stroke oldStroke = g.getStroke();
        
        CanvasPreferences canvasPreferences = CanvasPreferences.getInstance();
        // Re-read on every paint so a changed selection colour shows without rebuilding the
        // selection.
        strokePaint = canvasPreferences.getSelectionColor();
        
        g.setPaint(strokePaint);
        
        g.setStroke(dashed);
        // The visible and enabled flags are not checked here, so the caller decides whether to
        // paint at all.
        g.draw((Rectangle2D)border.get(Integer.toString(0)));
        
        for (int i = 1; i <= 9; i++) {
            g.fill((Rectangle2D)border.get(Integer.toString(i)));
        }
        
        // restore the old paint & stroke
        g.setPaint(oldPaint);
        g.setStroke(oldStroke);
    }
    
    /**
     * @param canvas VectorCanvas
     */
    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
    
    /**
     *
     * @param selectionTool SelectionTool
     */
    public void setSelectionTool(SelectionTool selectionTool) {
        this.selectionTool = selectionTool;
    }
    
    /**
     * @return the SelectionTool
     */
    public SelectionTool getSelectionTool() {
        return this.selectionTool;
    }
    
    /**
     * @param resizeTool ResizeTool
     */
    public void setResizeTool(ResizeTool resizeTool) {
        this.resizeTool = resizeTool;
    }
    
    /**
     * @return the ResizeTool
     */
    public ResizeTool getResizeTool() {
        return this.resizeTool;
    }
    
    /**
     * @param moveTool MoveTool
     */
    public void setMoveTool(MoveTool moveTool) {
        this.moveTool = moveTool;
    }
    
    /**
     * @return the MoveTool
     */
    public MoveTool getMoveTool() {
        return this.moveTool;
    }
    
    /**
     * @return the border stroke paint
     */
    public Paint getStrokePaint() {
        return this.strokePaint;
    }
    
    /**
     * @return the border stroke
     */
    public Stroke getStroke() {
        return this.dashed;
    }
    
    /**
     * Adds a CanvasSelectionListener.
     *
     * @param l the CanvasSelectionListener to be added
     */
    public void addSelectionListener(CanvasSelectionListener l) {
        listenerList.add(CanvasSelectionListener.class, l);
    }
    
    /**
     * Removes a CanvasSelectionListener.
     *
     * @param l the CanvasSelectionListener to be removed
     */
    public void removeSelectionListener(CanvasSelectionListener l) {
        listenerList.remove(CanvasSelectionListener.class, l);
    }
    
    /**
     * Notify all CanvasSelectionListeners when the selection is changed
     */
    private void fireValueChanged() {
        Object[] listeners = listenerList.getListenerList();
        CanvasSelectionEvent e = new CanvasSelectionEvent(this, selectionList);
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CanvasSelectionListener.class) {
                ((CanvasSelectionListener) listeners[i + 1]).valueChanged(e);
            }
        }
    }
    
    /**
     * Notify all CanvasSelectionListeners when the border is changed
     */
    private void fireBorderChanged() {
        Object[] listeners = listenerList.getListenerList();
        CanvasSelectionEvent e = new CanvasSelectionEvent(this, selectionList);
        // Process the listeners last to first, notifying
        // those that are interested in this event
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == CanvasSelectionListener.class) {
                ((CanvasSelectionListener) listeners[i + 1]).borderChanged(e);
            }
        }
    }
    
    /**
     * clear current selection
     */
    public void clearSelection() {
        // Shows the wait cursor while listeners run. The finally block puts back the previous
        // cursor even if a listener throws.
        Cursor cursor = canvas.getCursor();
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        try {
            if (selectionList != null) {
                selectionList.clear();
            }
            
            for (int i = 0; i <= 9; i++) {
                ((Rectangle2D)border.get(Integer.toString(i))).setRect(
                        -1.0, -1.0, -1.0, -1.0);
            }
            
            // Listeners get valueChanged before borderChanged.
            fireValueChanged();
            fireBorderChanged();
            
        } finally {
            canvas.setCursor(cursor);
        }
    }
    
    /**
     * Sets the visible property of the selection
     *
     * @param visible true if the selection is to be shown on the Canvas,
     * false otherwise.
     */
    public void setVisible(boolean visible) {
        this.visible = visible;
    }
    
    /**
     * Checks whether the Selection is currently visible.
     * @return true if the selection is visible
     */
    public boolean isVisible() {
        return this.visible;
    }
    
    /**
     * Sets the enabled property of the Selection
     *
     * @param enabled true if the selection is to be enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
    
    /**
     * Checks whether the Selection is currently enabled.
     * @return true if the selection is enabled
     */
    public boolean isEnabled() {
        return this.enabled;
    }
    
    /**
     * Sets both enabled and visible property at once.
     *
     * @param enabled true if the selection is to be enabled
     * @param visible true if the selection is to be shown on the Canvas,
     * false otherwise.
     */
    public void setEnabledVisible(boolean enabled, boolean visible) {
        this.setEnabled(enabled);
        this.setVisible(visible);
    }
    
    /**
     * Return a list of <code>SVGElement</code>.
     *
     * @return List a list of <code>SVGElement</code>.
     */
    public List getSelectionList() {
        return this.selectionList;
    }
    
    /**
     * Replace the current selection list with the specified one.
     * @param selectionList The list with <code>SVGElement</code> object
     */
    public void setSelectionList(List selectionList) {
        
        // Null means the same as clearing the selection.
        if (selectionList == null) {
            clearSelection();
            return;
        }
        
        Cursor cursor = canvas.getCursor();
        canvas.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        try {
            // The list is kept as given, so later changes by the caller change the selection. If
            // it is empty or has no drawable element, updateBorder goes to clearSelection, which
            // empties this same list and fires both events before valueChanged fires again.
            this.selectionList = selectionList;
            updateBorder();
            fireValueChanged();
        } finally {
            canvas.setCursor(cursor);
        }
    }
    
    /**
     * Returns the border
     * @return border the rectangle set
     */
    public Map getBorder() {
        return this.border;
    }
    
    /**
     * Returns the bounds of the selection
     * @return selectionBounds the selection bounds Rectangle2D.
     */
    public Rectangle2D getSelectionBounds2D() {
        return getSelectionBounds2D(false);
    }
    
    /**
     * Returns the bounds of the selection
     * @param addInsets defines that an insets will be added to the returned
     * rectangle (insets is defined by the insetsWidth property)
     * @return selectionBounds the selection bounds Rectangle2D.
     */
    public Rectangle2D getSelectionBounds2D(boolean addInsets) {
        // Returns null when nothing is selected or when no selected element has a graphics node
        // with bounds.
        if (selectionList == null) return null;
        if (selectionList.size() <= 0) return null;
        
        Rectangle2D retval = null;
        
        // Cloned so the concatenation below never changes the canvas transform.
        AffineTransform atx = (AffineTransform)canvas.getTransform().clone();
        
        CanvasModel model = canvas.getModel();
        
        Rectangle2D rc = null;
        
        for (int i = 0; i < selectionList.size(); i++) {
            SVGElement element = (SVGElement)selectionList.get(i);
            
            GraphicsNode gnode = model.getGraphicsNode(element);
            if (gnode != null) {
                
                rc = gnode.getBounds();
                
                if (rc != null) {
                    
                    // concat the normal transform
                    //
                    AffineTransform natx = (AffineTransform)atx.clone();
                    // Node bounds are in the node's local space. The global transform is applied
                    // first and then the canvas transform, giving canvas coordinates.
                    natx.concatenate(gnode.getGlobalTransform());
                    Shape shape = natx.createTransformedShape(rc);
                    
                    // The first bounds seed the result. Its union with itself is harmless.
                    if (retval == null) {
                        retval = shape.getBounds2D();
                    }
                    Rectangle2D.union(shape.getBounds2D(), retval, retval);
                }
            }
        }
        
        // add insets support
        //
        if (retval != null) {
            Rectangle2D r2d = retval.getBounds2D();
            // Grows each side by insetsWidth; an empty rectangle is left as is. For example,
            // bounds (10, 20, 100, 50) with insets 6 become (4, 14, 112, 62).
            if (addInsets && !r2d.isEmpty()) {
                r2d.setRect(r2d.getX() - insetsWidth, r2d.getY() - insetsWidth,
                        r2d.getWidth() + insetsWidth * 2, r2d.getHeight() + insetsWidth * 2);
            }
            retval = r2d;
        }
        
        return retval;
    }
    
    /**
     * Update the current current border based on the selection, the caller
     * should get this border (with getBorder) and use it to repaint the
     * canvas.
     */
    public void updateBorder() {
        // Insets are included, so the outline sits insetsWidth pixels outside the elements.
        Rectangle2D bound = getSelectionBounds2D(true);
        if (bound == null) {
            clearSelection();
            return;
        }
        
        ((Rectangle2D)border.get(Integer.toString(0))).setRect(bound);
        
        double x = bound.getX();
        double y = bound.getY();
        double width = bound.getWidth();
        double height = bound.getHeight();
        
        // Handle centres: the corners, the edge midpoints and the centre of the outline, numbered
        // in the same row order as the border keys.
        double p1x = x;
        double p1y = y;
        
        double p2x = x + width / 2;;
        double p2y = y;
        
        double p3x = x + width;
        double p3y = y;
        
        double p4x = x;
        double p4y = y + height / 2;
        
        double p5x = x + width / 2;
        double p5y = y + height / 2;
        
        double p6x = x + width;
        double p6y = y + height / 2;
        
        double p7x = x;
        double p7y = y + height;
        
        double p8x = x + width / 2;
        double p8y = y + height;
        
        double p9x = x + width;
        double p9y = y + height;
        
        // Integer half of the handle size. With cornerSize 6, each handle is a 6 x 6 square
        // centred on its point; a centre at (4, 14) gives (1, 11, 6, 6).
        int half = cornerSize / 2;
        
        ((Rectangle2D)border.get(Integer.toString(1))).setFrameFromCenter(p1x, p1y, p1x - half, p1y - half);
        ((Rectangle2D)border.get(Integer.toString(2))).setFrameFromCenter(p2x, p2y, p2x - half, p2y - half);
        ((Rectangle2D)border.get(Integer.toString(3))).setFrameFromCenter(p3x, p3y, p3x - half, p3y - half);
        ((Rectangle2D)border.get(Integer.toString(4))).setFrameFromCenter(p4x, p4y, p4x - half, p4y - half);
        ((Rectangle2D)border.get(Integer.toString(5))).setFrameFromCenter(p5x, p5y, p5x - half, p5y - half);
        ((Rectangle2D)border.get(Integer.toString(6))).setFrameFromCenter(p6x, p6y, p6x - half, p6y - half);
        ((Rectangle2D)border.get(Integer.toString(7))).setFrameFromCenter(p7x, p7y, p7x - half, p7y - half);
        ((Rectangle2D)border.get(Integer.toString(8))).setFrameFromCenter(p8x, p8y, p8x - half, p8y - half);
        ((Rectangle2D)border.get(Integer.toString(9))).setFrameFromCenter(p9x, p9y, p9x - half, p9y - half);
        
        // Fired only when a selection exists; the empty case fires through clearSelection instead.
        fireBorderChanged();
    }
    
    public void keyPressed(KeyEvent ke) {
        if (ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
            // An empty list ends in clearSelection through updateBorder.
            setSelectionList(new ArrayList(0));
            if (canvas != null) {
                canvas.repaint();
            }
        } else if (ke.getKeyCode() == KeyEvent.VK_DELETE) {
            // one undo step, as Edit > Delete records it
            DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
            undoManager.start("Delete Selection");
            try {
                canvas.deleteSelection();
            } finally {
                undoManager.end();
            }
        }
    }
    
    public void keyReleased(KeyEvent ke) {
    }
    
    public void keyTyped(KeyEvent ke) {
    }
    
    public void mouseClicked(MouseEvent me) {
        // Only a double click over a text element switches the canvas to a new TextTool.
        if (me.getClickCount() != 2) return;
        
        if (CanvasUtilities.getSVGTextElementAt(canvas, me.getPoint()) != null) {
            Tool tool = new TextTool();
            canvas.setTool(tool);
        }
    }
    
    public void mouseDragged(MouseEvent me) {
    }
    
    public void mouseEntered(MouseEvent me) {
    }
    
    public void mouseExited(MouseEvent me) {
    }
    
    public void mouseMoved(MouseEvent me) {
        
        Cursor cursor = null;
        int corner = -1;
        
        int x = me.getX();
        int y = me.getY();
        
        // iterate the border for matching a rect.
        for (int i = 0; i <= 9; i++) {
            Rectangle2D c = (Rectangle2D)border.get(Integer.toString(i));
            if (c.contains(x, y)) {
                corner = i;
                if (i > 0) { // 0 is not really a corner
                    break;
                }
            }
        }
        
        cursorTool = null;
        cursor = null;
        
        // Both the outline (0) and the centre handle (5) move the selection. All other handles
        // resize it.
        if (corner == 0) {
            cursorTool = moveTool;
            cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        } else if (corner == 1) {
            cursorTool = resizeTool;
            cursor = Cursor.getPredefinedCursor(Cursor.NW_RESIZE_CURSOR);
        } else if (corner == 2) {
            cursorTool = resizeTool;
            cursor = Cursor.getPredefinedCursor(Cursor.N_RESIZE_CURSOR);
        } else if (corner == 3) {
            cursorTool = resizeTool;
            cursor = Cursor.getPredefinedCursor(Cursor.NE_RESIZE_CURSOR);
        } else if (corner == 4) {
            cursorTool = resizeTool;
            cursor = Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR);
        } else if (corner == 5) {
            cursorTool = moveTool;
            cursor = Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR);
        } else if (corner == 6) {
            cursorTool = resizeTool;
            cursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);
        } else if (corner == 7) {
            cursorTool = resizeTool;
            cursor = Cursor.getPredefinedCursor(Cursor.SW_RESIZE_CURSOR);
        } else if (corner == 8) {
            cursorTool = resizeTool;
            cursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
        } else if (corner == 9) {
            cursorTool = resizeTool;
            cursor = Cursor.getPredefinedCursor(Cursor.SE_RESIZE_CURSOR);
        } else {
            // Outside the border the selection tool applies. A null cursor from it leaves the
            // current cursor unchanged.
            cursor = selectionTool.getCursor();
            cursorTool = selectionTool;
        }
        
        if (cursor != null) {
            canvas.setCursor(cursor);
        }
    }
    
    public void mousePressed(MouseEvent me) {
        // Activates the tool chosen by the last mouseMoved. Before any move, cursorTool is still
        // null.
        if (canvas.getTool() != cursorTool) {
            canvas.setTool(cursorTool);
        }
    }
    
    public void mouseReleased(MouseEvent me) {
    }
    
}
