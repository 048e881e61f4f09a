package renmevan.sketsa.canvas;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.MouseInputAdapter;

import renmevan.sketsa.canvas.text.TextEditor;
import renmevan.sketsa.canvas.tool.SelectionTool;
import renmevan.sketsa.canvas.tool.TextTool;
import renmevan.sketsa.canvas.tool.Tool;
import renmevan.sketsa.prefs.CanvasPreferences;

import org.apache.batik.gvt.renderer.DynamicRenderer;
import org.apache.batik.gvt.renderer.ImageRenderer;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGGElement;

/**
 * VectorCanvas
 *
 * This component basically is a JPanel with mouse and key listeners.
 * Its responsible for splitting event dispatch to canvas selection
 * and current active tool.
 */
public class VectorCanvas extends JPanel implements Scrollable {
    public static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(VectorCanvas.class.getName());
    
    /** tool property name */
    public static final String TOOL_CHANGED_PROPERTY = "toolbox_tool";
    
    private ImageRenderer renderer;
    private BufferedImage image;
    
    private CanvasModel model;
    // canvas selection
    private CanvasSelection canvasSelection;
    
    private CanvasGrid canvasGrid;
    
    private TextEditor textEditor;
    
    private double zoomFactor;
    
    private Dimension canvasSize;
    
    /** current tool */
    private Tool tool;
    /** previous tool */
    private Tool previousTool;
    
    /**
     * Creates new VectorCanvas
     */
    public VectorCanvas() {
        // Without focus, the key listener registered below would never get events.
        setFocusable(true);

        MouseHandler mouseHandler = new MouseHandler(); 
        KeyHandler keyHandler = new KeyHandler();
        
        addMouseListener(mouseHandler);
        addMouseMotionListener(mouseHandler);
        addKeyListener(keyHandler);
                
        model = new CanvasModel();
        
        canvasSelection = new CanvasSelection();
        canvasSelection.setCanvas(this);
        
        canvasGrid = new CanvasGrid();
        canvasGrid.setCanvas(this);
        
        // default canvas size
        canvasSize = new Dimension(10, 10);
        setSize(canvasSize);
        setPreferredSize(canvasSize);
                
        // initialize DnD
        setTransferHandler(new CanvasTransferHandler());
        
        // The text editor is created last and painted only while a TextTool is active.
        textEditor = new TextEditor();
        textEditor.setCanvas(this);
    }
    
    public void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D)g;
        
        // paint SVG
        if (image != null) {
            Composite originalComposite = g2d.getComposite();
            // SrcOver is set only for the SVG image. The original composite is restored afterwards
            // so that later painters see it.
            g2d.setComposite(AlphaComposite.SrcOver);
            
            Rectangle bounds = g.getClipBounds();
            if (bounds == null) { // paint the whole image
                g2d.drawRenderedImage(image, null);
            } else { // paint only the exposed area
                int width = bounds.x + bounds.width;
                int height = bounds.y + bounds.height;
                // drawImage takes corner coordinates, not sizes, so the second corner is origin
                // plus extent. For example, a clip at x=10 with width 50 copies columns 10 to 60.
                // The image is already rendered at zoom scale, so source and destination match one
                // to one.
                g2d.drawImage(image, 
                        bounds.x, bounds.y, width, height, 
                        bounds.x, bounds.y, width, height, this);
            }
            
            g2d.setComposite(originalComposite);
        }
        
        // paint canvas selection
        if (canvasSelection.isVisible()) {
            canvasSelection.paint(g2d);
        }
        
        // paint tool
        if (tool != null) {
            tool.paint(g2d);
            
            // The text editor is drawn only while the TextTool is active.
            if (tool instanceof TextTool) {
                textEditor.paint(g2d);
            }
        }
        
        // paint grids
        canvasGrid.paint(g2d);
    }
    
    /**
     * Dispose this canvas
     */
    public void dispose() {
        getCanvasSelection().clearSelection();
        if (model != null) model.dispose();
        if (renderer != null) renderer.dispose();
        renderer = null;
        image = null;
        tool = null;
        previousTool = null;
    }

    protected void processMouseEvent(MouseEvent e) {
        // Pressing the mouse takes focus, so the KeyHandler then receives keys for this canvas.
        if (e.getID() == MouseEvent.MOUSE_PRESSED && !isFocusOwner()) {
            requestFocus();
        }
        super.processMouseEvent(e);
    }
    /**
     * Sets the SVG Document
     * @param svgDocument the SVG Document
     */
    public void setSVGDocument(SVGDocument svgDocument) {
        try {
            // This clears the selection and drops the renderer, image and tools. The tool stays
            // null until setTool is called again. model is disposed but kept, because it is reused
            // on the next line.
            dispose();

            model.setSVGDocument(svgDocument);

            renderer = new DynamicRenderer();
            renderer.setTree(model.getRoot());
            renderer.setDoubleBuffered(true);

            // ceil it so that it can hold the image
            int width = (int)Math.ceil(model.getSVGWidth());
            int height = (int)Math.ceil(model.getSVGHeight());

            // canvasSize is resized in place and never replaced, so every holder of this Dimension
            // sees the new size.
            canvasSize.setSize(width, height); // set canvas size
            zoomFactor = 1.0; // default zoom factor

            // The off-screen buffer must be sized before refresh, which crops it to canvasSize.
            renderer.updateOffScreen(width, height);

            refresh();

            revalidate();
            repaint();
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), RESOURCE_BUNDLE.getString("message.canvasException.title"), JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Returns the SVG Document
     * @return the SVG Document
     */
    public SVGDocument getSVGDocument() {
        return model.getSVGDocument();
    }
    
    /**
     * Sets the grid visibility state
     * @param isVisible the grid visibility state
     */
    public void setGridVisible(boolean isVisible) {
        canvasGrid.setVisible(isVisible);
    }
    
    /**
     * Checks whether the grid is visible
     * @return true if the grid is visible, false otherwise
     */
    public boolean isGridVisible()  {
        return canvasGrid.isVisible();
    }
    
    /**
     * Sets the canvas zoom factor
     * @param z the zoom factor
     */
    public void zoom(double z) {
        // canvas has not finished rendered
        if (image == null) {
            return;
        }
        
        this.zoomFactor = z;
        AffineTransform transform = new AffineTransform();
        transform.setToScale(z, z);
        renderer.setTransform(transform);

        // get bounds of the SVG image
        Rectangle2D bounds = transform.createTransformedShape(new Rectangle2D.Double(0, 0, model.getSVGWidth(), model.getSVGHeight())).getBounds2D();

        // ceil it so that it can hold the image
        int width = (int)Math.ceil(bounds.getWidth());
        int height = (int)Math.ceil(bounds.getHeight());

        // The size is set before updateOffScreen and refresh, because refresh crops the buffer to
        // this size.
        canvasSize.setSize(width, height); // set canvas size

        setSize(canvasSize);
        setPreferredSize(canvasSize);
        
        renderer.updateOffScreen(width, height);
        
        refresh();

        revalidate();
        repaint();
    }
    
    /**
     * Returns the zoom factor
     * @return the zoom factor
     */
    public double getZoomFactor() {
        return zoomFactor;
    }
    
    /**
     * Returns the rendrering transformation used by this canvas
     * @return a {@link java.awt.geom.AffineTransform}
     */
    public AffineTransform getTransform() {
        // The clone keeps callers from changing the renderer's transform. renderer is null before
        // setSVGDocument and after dispose.
        return (AffineTransform)renderer.getTransform().clone();
    }
    
    /**
     * Refresh the entire canvas over the whole drawing area
     */
    public void refresh() {
        // The area is the whole drawing in unzoomed SVG units.
        refresh(new Rectangle2D.Double(0, 0, model.getSVGWidth(), model.getSVGHeight()));
    }
    
    /**
     * Refresh partially a canvas over the area specifed
     * @param r the canvas area to refresh
     */
    public void refresh(Shape r) {
        Cursor cursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        
        // set rendering hints, including antialiasing
        RenderingHints rh = ((DynamicRenderer)renderer).getRenderingHints();
        if (CanvasPreferences.getInstance().isCanvasAntiAliased()) {
            rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        } else {
            rh.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        try {
            renderer.repaint(r);
            renderer.flush();
            image = renderer.getOffScreen();
            
            // crop the off-screen buffer to the canvas size
            if (image != null) {
                // The off-screen buffer can be larger than the canvas, so it is cropped to
                // canvasSize. Callers must set canvasSize before refreshing, as zoom and
                // setSVGDocument do.
                image = image.getSubimage(0, 0, (int)canvasSize.getWidth(), (int)canvasSize.getHeight());
            } else {
                // With no off-screen buffer, a transparent image of the zoomed size stands in so
                // that paintComponent still has something to draw.
                image = createEmptyImage();
            }

            canvasSelection.updateBorder();
            
            repaint();
        } catch (OutOfMemoryError oe) {
            JOptionPane.showMessageDialog(SwingUtilities.getRoot(this), RESOURCE_BUNDLE.getString("message.outOfMemoryError.text"), RESOURCE_BUNDLE.getString("message.outOfMemoryError.title"), JOptionPane.ERROR_MESSAGE);
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), RESOURCE_BUNDLE.getString("message.canvasException.title"), JOptionPane.ERROR_MESSAGE);
        } finally {
            // The cursor is restored in finally, so a failed render does not leave the wait cursor
            // showing.
            setCursor(cursor);
        }
    }
    
    /**
     * This method should be called when the CanvasSelection
     * has to be refreshed. (e.g. it has changed overall size)
     */
    public void refreshSelection() {
        List oldList = canvasSelection.getSelectionList();
        // Setting the same list again makes the selection rebuild its derived state.
        canvasSelection.setSelectionList(oldList); // clear and refresh it
        canvasSelection.updateBorder();
    }
    
    /**
     * Creates a blank ARGB image sized to the zoomed drawing
     * @return the blank image
     */
    private BufferedImage createEmptyImage() {
        AffineTransform transform = new AffineTransform();
        transform.setToScale(zoomFactor, zoomFactor);

        // get bounds of the SVG image
        Rectangle2D bounds = transform.createTransformedShape(new Rectangle2D.Double(0, 0, model.getSVGWidth(), model.getSVGHeight())).getBounds2D();

        // ceil it so that it can hold the image
        int width = (int)Math.ceil(bounds.getWidth());
        int height = (int)Math.ceil(bounds.getHeight());

        // BufferedImage rejects a width or height of zero. A drawing smaller than one pixel after
        // zoom therefore throws here, and refresh's Exception handler shows it.
        return new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }
    
    /**
     * Returns the canvas model
     * @return the canvas model
     */
    public CanvasModel getModel() {
        return model;
    }
    
    /**
     * Returns the canvas selection
     * @return the canvas selection
     */
    public CanvasSelection getCanvasSelection() {
        return canvasSelection;
    }
    
    public TextEditor getTextEditor() {
        return textEditor;
    }
    
    /**
     * Sets the current tool. A null tool is ignored.
     * @param newTool the new tool used
     */
    public void setTool(Tool newTool) {
        if (newTool == null) return;
        
        
        // previousTool records the outgoing tool even when it is the same as newTool.
        previousTool = tool;

        if (previousTool != null) {
            // The old tool ends before the new one gets the canvas and starts.
            previousTool.endTool();
        }
        tool = newTool;
        tool.setCanvas(this);
        tool.startTool();
        
        // Only a SelectionTool is handed to the canvas selection. Any other tool leaves the
        // earlier one in place.
        if (tool instanceof SelectionTool) {
            canvasSelection.setSelectionTool((SelectionTool)tool);
        }
                
        // Listeners get the old and new tool under TOOL_CHANGED_PROPERTY. No event fires when both
        // are the same object.
        firePropertyChange(TOOL_CHANGED_PROPERTY, previousTool, tool);
    }
    
    /**
     * Returns the tool used by this canvas
     * @return the tool used
     */
    public Tool getTool() {
        return tool;
    }
    
    /**
     * Returns the previous tool used
     * @return the previous tool
     */
    public Tool getPreviousTool() {
        return previousTool;
    }
    
    /** 
     * Returns the preferred size of the viewport for a view.
     * @return The preferredSize of a JViewport whose view is this Scrollable
     * @see #getScrollableTracksViewportWidth
     * @see #getScrollableTracksViewportHeight
     */
    public Dimension getPreferredScrollableViewportSize() {
        // The preferred viewport is the canvas's current size.
        Dimension size = getSize();
        return size;
    }
    
    /** 
     * Returns the scroll increment for completely exposing one block of rows or columns (depending on the orientation). 
     * @param visibleRect - The view area visible within the viewport 
     * @param orientation - Either SwingConstants.VERTICAL or SwingConstants.HORIZONTAL. 
     * @param direction - Less than zero to scroll up/left, greater than zero for down/right. 
     * @return The "block" increment for scrolling in the specified direction. 
     */
    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        int increment = 30;
        if (orientation == SwingConstants.VERTICAL) {
            int height = getHeight();
            // This is integer division, so ceil has no effect. A height of 450 gives 22. The
            // default of 30 applies only to other orientations.
            increment = (int)Math.ceil(height / 20);
        } else if (orientation == SwingConstants.HORIZONTAL) {
            int width = getWidth();
            increment = (int)Math.ceil(width / 20);
        }

        return increment;
    }
    
    /** 
     * Return true if a viewport should always force the height of this Scrollable to match the height of the viewport. For example a columnar text view that flowed text in left to right columns could effectively disable vertical scrolling by returning true here.
     * Scrolling containers, like JViewport, will use this method each time they are validated. 
     * @return True if a viewport should force the Scrollables height to match its own. 
     */
    public boolean getScrollableTracksViewportHeight() {
        // Returning false lets the canvas keep its own size, so the viewport scrolls instead of
        // stretching it.
        return false;
    }
    
    /** 
     * Return true if a viewport should always force the width of this Scrollable to match the width of the viewport. For example a normal text view that supported line wrapping would return true here, since it would be undesirable for wrapped lines to disappear beyond the right edge of the viewport.
     * Note that returning true for a Scrollable whose ancestor is a JScrollPane effectively disables horizontal scrolling. 
     * Scrolling containers, like JViewport, will use this method each time they are validated. 
     * @return True if a viewport should force the Scrollables width to match its own. 
     */
    public boolean getScrollableTracksViewportWidth() {
        return false;
    }

    /** 
     * Returns the scroll increment for exposing the next row or column (depending on the orientation). 
     * @param visibleRect - The view area visible within the viewport 
     * @param orientation - Either SwingConstants.VERTICAL or SwingConstants.HORIZONTAL. 
     * @param direction - Less than zero to scroll up/left, greater than zero for down/right. 
     * @return The unit scrolling amount for scrolling in the specified direction. 
     * @see javax.swing.JScrollBar#setUnitIncrement
     */
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Line and block scrolling use the same step.
        return getScrollableBlockIncrement(visibleRect, orientation, direction);
    }
    
    /**
     * Delete the selected SVG elements
     */
    public void deleteSelection() {
        List selection = canvasSelection.getSelectionList();
        if (selection.isEmpty()) return;
        
        for (int i = 0; i < selection.size(); i++) {
            SVGElement elem = (SVGElement)selection.get(i);
            elem.getParentNode().removeChild(elem);
        }   
        
        // The removed nodes are no longer in the document, so the selection is cleared before its
        // border is recomputed.
        canvasSelection.clearSelection();
        canvasSelection.updateBorder();
        refresh();
    }
    
    /**
     * Group the selected SVG elements into an <g> element
     * @exception CanvasException if the selected elements have different parents
     */
    public void groupSelection() throws CanvasException {
        List oldList = canvasSelection.getSelectionList();
        List newList = new ArrayList(1);

        if (oldList.isEmpty()) return;

        // All selected elements must share the first one's parent, or a CanvasException is thrown.
        // An empty selection returns before this check.
        Node parent = ((SVGElement)oldList.get(0)).getParentNode();
        boolean sameParent = true;
        for (int i = 1; i < oldList.size(); i++) {
            SVGElement s =  (SVGElement)oldList.get(i);
            if (!s.getParentNode().equals(parent)) {
                sameParent = false;
                break;
            }
        }

        if (!sameParent) throw new CanvasException("Can't make a group of objects that are within different groups");

        Cursor cursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {
            SVGDocument doc = model.getSVGDocument();
            SVGGElement g = (SVGGElement)doc.createElementNS("http://www.w3.org/2000/svg", "g");
            ((Element)doc.getRootElement()).appendChild(g);
            // Each appendChild moves the node out of its old parent to the end of the new group,
            // and going backwards reverses the selection list order inside the group. The group
            // goes under the root element, not under the common parent that was just checked.
            for (int i = oldList.size() - 1; i >= 0; i--) {
                Node s = (Node)oldList.get(i);
                g.appendChild(s);
            }
            newList.add(g);

            // After grouping, only the new group is selected.
            canvasSelection.setSelectionList(newList);
        } finally {
            setCursor(cursor);
        }
    }
    
    /**
     * Ungroup selected <g> SVG elements, if no <g> elements are selected,
     * the selection will still be the same.
     */
    public void ungroupSelection() {
        List oldList = canvasSelection.getSelectionList();
        List newList = new ArrayList();
        
        Element rootSVG = getSVGDocument().getRootElement();
        Cursor cursor = getCursor();
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        try {        
            for (int i = oldList.size() - 1; i >= 0; i--) {
                Element s = (Element)oldList.get(i);

                if (s instanceof SVGGElement) {
                    // appendChild removes the child from the group, so taking the first child each
                    // time empties the group. The children go to the end of the root element, not
                    // to the group's own parent.
                    while (s.hasChildNodes()) {
                        Node t = s.getFirstChild();
                        rootSVG.appendChild(t);
                        newList.add(t);
                    }

                    // The emptied group is removed, while selected elements that are not groups
                    // stay selected.
                    s.getParentNode().removeChild(s);
                } else {
                    newList.add(s);
                }
            }

            canvasSelection.setSelectionList(newList);
        } finally {  
            setCursor(cursor);
        }
    }
    
    /**
     * Move the selected SVG elements up one step in the document order
     */
    public void moveUpSelection() {
        List selection = canvasSelection.getSelectionList();
        if (selection.isEmpty()) return;
        
        // This runs backwards so that, of two adjacent selected elements, the later one moves
        // first and the earlier one does not swap back past it. Siblings are any DOM nodes, so one
        // step may pass a whitespace text node.
        for (int i = selection.size() - 1; i >= 0; i--) {
            Node elem = (Node)selection.get(i);
            Node parent = elem.getParentNode();
            
            Node next = elem.getNextSibling();
            if (next != null) {
                Node nextnext = next.getNextSibling();
                if (nextnext != null) {
                    // Inserting before the sibling after next moves the element one place forward.
                    // When next is the last child, appending does the same.
                    parent.insertBefore(elem, nextnext);
                } else {
                    parent.appendChild(elem);
                }
            }
        }   
        
        Rectangle2D rect = canvasSelection.getSelectionBounds2D(false);
        refresh(rect);
    }
    
    /**
     * Move the selected SVG elements down one step in the document order
     */
    public void moveDownSelection() {
        List selection = canvasSelection.getSelectionList();
        if (selection.isEmpty()) return;
        
        // This runs forwards for the same reason as moveUpSelection, so that adjacent selected
        // elements do not swap back past each other.
        for (int i = 0; i < selection.size(); i++) {
            Node elem = (Node)selection.get(i);
            Node parent = elem.getParentNode();
            
            Node prev = elem.getPreviousSibling();
            if (prev != null) {
                parent.insertBefore(elem, prev);
            }
        }
        
        Rectangle2D rect = canvasSelection.getSelectionBounds2D(false);
        refresh(rect);
    }
    
    /**
     * Move the selected SVG elements to the top (front), 
     * but within the same parent.
     */
    public void moveTopSelection() {
        List selection = canvasSelection.getSelectionList();
        if (selection.isEmpty()) return;
        
        for (int i = selection.size() - 1; i >= 0; i--) {
            Node elem = (Node)selection.get(i);
            Node parent = elem.getParentNode();
            // Each element is appended to the end of its own parent, and one that is already last
            // is left in place.
            if (!elem.equals(parent.getLastChild())) parent.appendChild(elem);
        }   
        
        Rectangle2D rect = canvasSelection.getSelectionBounds2D(false);
        refresh(rect);
    }

    /**
     * Move the selected SVG elements to the bottom (back),
     * but within the same parent.
     */
    public void moveBottomSelection() {
        List selection = canvasSelection.getSelectionList();
        if (selection.isEmpty()) return;
        
        for (int i = 0; i < selection.size(); i++) {
            Node elem = (Node)selection.get(i);
            Node parent = elem.getParentNode();
            
            Node firstChild = parent.getFirstChild();
            // Each element is inserted before its parent's current first child, unless it is
            // already first.
            if (!elem.equals(firstChild)) parent.insertBefore(elem, firstChild);
        }   
        
        Rectangle2D rect = canvasSelection.getSelectionBounds2D(false);
        refresh(rect);
    }
    
    /**
     * Move the selected SVG elements to the top (front) of root parent 
     */
    public void moveTopRootSelection() {
        List selection = canvasSelection.getSelectionList();
        if (selection.isEmpty()) return;
        
        for (int i = selection.size() - 1; i >= 0; i--) {
            Node elem = (Node)selection.get(i);
            Node parent = elem.getParentNode();
            if (!elem.equals(parent.getLastChild())) parent.appendChild(elem);
        }   
        
        Element rootSVG = getSVGDocument().getRootElement();
        for (int i = selection.size() - 1; i >= 0; i--) {
            Node elem = (Node)selection.get(i);

            Node stop = null;
            Node parent = elem.getParentNode();
            while (!parent.equals(rootSVG)) {
                stop = parent;
                parent = parent.getParentNode();
            }

            if (stop != null) {
                if (!stop.equals(rootSVG.getLastChild())) rootSVG.appendChild(stop);
            }
        }
        
        Rectangle2D rect = canvasSelection.getSelectionBounds2D(false);
        refresh(rect);
    }

    /**
     * Move the selected SVG elements to the bottom (back) of root parent 
     */
    public void moveBottomRootSelection() {
        List selection = canvasSelection.getSelectionList();
        if (selection.isEmpty()) return;
        
        for (int i = 0; i < selection.size(); i++) {
            Node elem = (Node)selection.get(i);
            Node parent = elem.getParentNode();
            Node firstChild = parent.getFirstChild();
            if (!elem.equals(firstChild)) parent.insertBefore(elem, firstChild);
        }  
        
        Element rootSVG = getSVGDocument().getRootElement();
        for (int i = 0; i < selection.size(); i++) {
            Node elem = (Node)selection.get(i);

            Node stop = null;
            Node parent = elem.getParentNode();
            while (!parent.equals(rootSVG)) {
                stop = parent;
                parent = parent.getParentNode();
            }

            if (stop != null) {
                Node firstChild = rootSVG.getFirstChild();
                if (!stop.equals(firstChild)) parent.insertBefore(stop, firstChild);
            }
        }  
   
        Rectangle2D rect = canvasSelection.getSelectionBounds2D(false);
        refresh(rect);
    }

    private class KeyHandler extends KeyAdapter {
        /**
         * The canvas selection sees each event before the tool, and both receive the same event. A
         * disabled selection is skipped.
         */
        public void keyTyped(KeyEvent e) {
            if (canvasSelection.isEnabled()) {
                canvasSelection.keyTyped(e);
            }
            
            if (tool != null) {
                tool.keyTyped(e);
            }
        }
        
        public void keyPressed(KeyEvent e) {
             if (canvasSelection.isEnabled()) {
                canvasSelection.keyPressed(e);
            }
            
            if (tool != null) {
                tool.keyPressed(e);
            }
        }
        
        public void keyReleased(KeyEvent e) {
             if (canvasSelection.isEnabled()) {
                canvasSelection.keyReleased(e);
            }
            
            if (tool != null) {
                tool.keyReleased(e);
            }
        }
    }
    
    private class MouseHandler extends MouseInputAdapter {
        /**
         * Same dispatch order as the key handler: the selection first when enabled, then the tool.
         */
        public void mouseClicked(MouseEvent e) {
            if (canvasSelection.isEnabled()) {
                canvasSelection.mouseClicked(e);
            }
            
            if (tool != null) {
                tool.mouseClicked(e);
            }
        }
        
        public void mousePressed(MouseEvent e) {
            if (canvasSelection.isEnabled()) {
                canvasSelection.mousePressed(e);
            }
            
            if (tool != null) {
                tool.mousePressed(e);
            }
        }
        
        public void mouseReleased(MouseEvent e) {
            if (canvasSelection.isEnabled()) {
                canvasSelection.mouseReleased(e);
            }
            
            if (tool != null) {
                tool.mouseReleased(e);
            }
        }
        
        public void mouseDragged(MouseEvent e) {
            if (canvasSelection.isEnabled()) {
                canvasSelection.mouseDragged(e);
            }
            
            if (tool != null) {
                tool.mouseDragged(e);
            }
        }
        
        public void mouseMoved(MouseEvent e) {
            if (canvasSelection.isEnabled()) {
                canvasSelection.mouseMoved(e);
            }
            
            if (tool != null) {
                tool.mouseMoved(e);
            }
        }
    }
}
