package renmevan.sketsa;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.LineBorder;
import javax.swing.event.MouseInputAdapter;

import renmevan.sketsa.canvas.Ruler;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.swing.statusbar.StatusBar;
import renmevan.swing.statusbar.StatusBarItem;

import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGDocument;

/**
 * The <code>CanvasWindow</code> class represent a visual component to render
 * the DOM. The interaction between canvas window and the user interface such as
 * tools is not implemented here (decoupled).
 *
 * @see VectorCanvas
 */
public class CanvasWindow extends JInternalFrame {

    private VectorCanvas canvas;
    private JScrollPane scrollPane;
    private StatusBar statusBar;
    /**
     * This tracks whether the ruler headers are currently installed in the scroll pane.
     */
    private boolean rulerVisible;
    private Ruler horizontalRuler;
    private Ruler verticalRuler;
    private JButton unitButton;
    /**
     * One listener instance is used for all four mutation types. removeEventListener needs this
     * same reference to detach it.
     */
    private EventListener domListener;

    /** Constructs CanvasWindow */
    public CanvasWindow() {
        // The four flags make the frame resizable, closable, maximizable and iconifiable.
        super("Canvas", true, true, true, true);

        // set initial dimension
        int width = 640;
        // The same 640 by 480 also sets the rulers' preferred lengths below.
        int height = 480;
        Dimension initialDimension = new Dimension(width, height);
        setPreferredSize(initialDimension);
        setSize(initialDimension);

        // init scroll pane
        canvas = new VectorCanvas();
        canvas.setBackground(Color.WHITE);
        canvas.setBorder(new LineBorder(Color.black, 1, false));
        canvas.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                repaint();
            }
        });
        // The panel's GridBagLayout, with default constraints, keeps the canvas at its preferred
        // size and centred in the viewport instead of stretched to fill it.
        JPanel p = new JPanel();
        p.setLayout(new GridBagLayout());
        p.add(canvas, new GridBagConstraints());
        scrollPane = new JScrollPane(p);

        // init ruler (orientation 0 = horizontal, 1 = vertical)
        final int offsetX = 0;
        horizontalRuler = new Ruler(canvas, 0, offsetX);
        horizontalRuler.setPreferredWidth(width);
        final int offsetY = 0;
        verticalRuler = new Ruler(canvas, 1, offsetY);
        verticalRuler.setPreferredHeight(height);
        unitButton = new JButton("px");
        unitButton.setFont(new Font("SansSerif", Font.PLAIN, 10));
        unitButton.setMargin(new Insets(1, 1, 1, 1));
        unitButton.setFocusPainted(false);
        // Clicking the unit button does not take keyboard focus away from the canvas.
        unitButton.setFocusable(false);
        // add the button as the upper left corner
        scrollPane.setCorner(JScrollPane.UPPER_LEFT_CORNER, unitButton);
        // rulers are hidden initially
        setRulerVisible(false);

        // set content
        JPanel container = new JPanel();
        setContentPane(container);
        container.setLayout(new BorderLayout());
        container.add(scrollPane, BorderLayout.CENTER);

        // add status bar
        statusBar = new StatusBar();
        // Item 0 shows the mouse coordinates and item 1 the tool message. getItem(0) and
        // getItem(1) below depend on this order.
        StatusBarItem item = new StatusBarItem(" ", 100, 0);
        statusBar.addItem(item);
        item = new StatusBarItem(" ", 150, 2);
        statusBar.addItem(item);
        container.add(statusBar, BorderLayout.SOUTH);

        // add mouse motion listener
        canvas.addMouseMotionListener(new MouseInputAdapter() {

            public void mouseMoved(MouseEvent e) {
                CanvasWindow.this.canvasMouseMoved(e);
            }

            public void mouseDragged(MouseEvent e) {
                CanvasWindow.this.canvasMouseDragged(e);
            }

            public void mouseExited(MouseEvent e) {
                CanvasWindow.this.canvasMouseExited(e);
            }
        });
        // add mouse listener to VectorCanvas
        canvas.addMouseListener(new MouseInputAdapter() {

            // Exit events are delivered only to MouseListeners, so this registration is what
            // clears the coordinates when the pointer leaves.
            public void mouseExited(MouseEvent e) {
                CanvasWindow.this.canvasMouseExited(e);
            }
        });


        // dom handler
        domListener = new EventListener() {

            public void handleEvent(Event evt) {
                CanvasWindow.this.domNodeHandleEvent(evt);
            }
        };
    }

    /**
     * Removes this component from its container.
     */
    public void dispose() {
        // Detach from the document before disposing the canvas, so later DOM changes no longer
        // call back into this window.
        SVGDocument document = getCanvas().getSVGDocument();
        if (document != null) {
            removeDOMEventListener(document);
        }
        // finally dispose the canvas
        this.canvas.dispose();
        super.dispose();
    }

    /**
     * Sets the associated SVG Document.
     *
     * @param doc the SVGDocument to be associated.
     */
    public void setSVGDocument(SVGDocument doc) {
        // A null document is ignored, and the current document stays attached.
        if (doc == null) {
            return;
        }
        // Detach from the old document first. Otherwise its mutations would keep marking this
        // window's title as modified.
        if (getCanvas().getSVGDocument() != null) {
            removeDOMEventListener(getCanvas().getSVGDocument());
        }
        canvas.setSVGDocument(doc);
        addDOMEventListener(doc);
    }

    /**
     * Returns the internal canvas used by this document window.
     *
     * @return the internal canvas.
     */
    public VectorCanvas getCanvas() {
        return canvas;
    }

    /**
     * Refresh the canvas
     */
    public void refresh() {
        if (canvas != null) {
            canvas.refresh();
        }
        repaint();
    }

    /**
     * Show or hide the ruler
     *
     * @param isRulerVisible if true show the ruler otherwise hide it
     */
    public void setRulerVisible(boolean isRulerVisible) {
        rulerVisible = isRulerVisible;

        if (rulerVisible) {
            scrollPane.setColumnHeaderView(horizontalRuler);
            scrollPane.setRowHeaderView(verticalRuler);
        } else {
            // Setting null removes the header viewports entirely rather than leaving empty ones. A
            // later setRulerVisible(true) installs new ones.
            scrollPane.setColumnHeader(null);
            scrollPane.setRowHeader(null);
        }
        // The scroll pane must lay out again because the headers were added or removed.
        scrollPane.revalidate();
    }

    /**
     * Check whether the ruler is visible or hidden
     *
     * @return true if the ruler is visible otherwise false
     */
    public boolean isRulerVisible() {
        return rulerVisible;
    }

    /**
     * This method used to update the tool status message.
     */
    public void updateToolMessage(int task, String message) {
        // The task argument is not used. The message always goes to item 1.
        this.statusBar.getItem(1).setText(message);
    }

    private void addDOMEventListener(SVGDocument document) {
        EventTarget target = (EventTarget) document;
        // useCapture is false, so the listener runs in the target and bubbling phases. Mutation
        // events bubble, so a change on any descendant node reaches this document listener.
        target.addEventListener("DOMAttrModified", domListener, false);
        target.addEventListener("DOMNodeInserted", domListener, false);
        target.addEventListener("DOMNodeRemoved", domListener, false);
        target.addEventListener("DOMCharacterDataModified", domListener, false);
    }

    private void removeDOMEventListener(SVGDocument document) {
        EventTarget target = (EventTarget) document;
        target.removeEventListener("DOMAttrModified", domListener, false);
        target.removeEventListener("DOMNodeInserted", domListener, false);
        target.removeEventListener("DOMNodeRemoved", domListener, false);
        target.removeEventListener("DOMCharacterDataModified", domListener, false);
    }

    private void canvasMouseMoved(MouseEvent e) {
        this.statusBar.getItem(0).setText(e.getX() + "," + e.getY());
    }

    private void canvasMouseDragged(MouseEvent e) {
        this.statusBar.getItem(0).setText(e.getX() + "," + e.getY());
    }

    private void canvasMouseExited(MouseEvent e) {
        this.statusBar.getItem(0).setText(" ");
    }

    private void domNodeHandleEvent(Event evt) {
        String type = evt.getType();
        // The comparison ignores case. Other event types leave the title unchanged.
        if (type.equalsIgnoreCase("DOMAttrModified") || type.equalsIgnoreCase("DOMNodeInserted") || type.equalsIgnoreCase("DOMNodeRemoved") || type.equalsIgnoreCase("DOMCharacterDataModified")) {
            // update title, append * at the end
            if (!getTitle().endsWith("*")) {
                setTitle(getTitle() + "*");
            }
        }
    }
}
