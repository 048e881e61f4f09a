/*
 * Shows an SVG document in its own frame through a Batik canvas, with a two-slot status bar below
 * it. Slot 0 tracks the mouse position over the canvas, and slot 1 reports the canvas's loading,
 * building and rendering stages as its listener callbacks fire. Callers pass a document with
 * setSVGDocument, and closing the window disposes both the frame and the canvas.
 */
package renmevan.sketsa;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.WindowConstants;
import javax.swing.event.MouseInputAdapter;

import renmevan.swing.statusbar.StatusBar;
import renmevan.swing.statusbar.StatusBarItem;

import org.apache.batik.swing.JSVGCanvas;
import org.apache.batik.swing.gvt.GVTTreeRendererAdapter;
import org.apache.batik.swing.gvt.GVTTreeRendererEvent;
import org.apache.batik.swing.svg.GVTTreeBuilderAdapter;
import org.apache.batik.swing.svg.GVTTreeBuilderEvent;
import org.apache.batik.swing.svg.SVGDocumentLoaderAdapter;
import org.apache.batik.swing.svg.SVGDocumentLoaderEvent;
import org.w3c.dom.svg.SVGDocument;

/**
 * Internal preview window
 *
 * 
 */
public class PreviewWindow extends JFrame {
        
    StatusBar statusBar;
    JSVGCanvas svgCanvas;    

    /** Creates a new instance of PreviewWindow */
    public PreviewWindow() {        
        this.setTitle("Preview - Sketsa 2.2");                
        this.setIconImage(Application.ICON_IMAGE);        
        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        
        // create status bar
        statusBar = new StatusBar();
        
        // coordinates
        StatusBarItem item = new StatusBarItem(" ", 100, 0);
        // Slot 0 holds the pointer coordinates and is read back later as getItem(0).
        statusBar.addItem(item);
        
        // state
        item = new StatusBarItem(" ", 150, 2);
        // Slot 1, read back as getItem(1), shows the current processing stage.
        statusBar.addItem(item);
                
        svgCanvas = new JSVGCanvas();
        svgCanvas.setDoubleBufferedRendering(true);        
        // Stage messages overwrite one another in slot 1 in the order the canvas reports them.
        // When rendering completes, the slot is blanked with a single space.
        svgCanvas.addSVGDocumentLoaderListener(new SVGDocumentLoaderAdapter() {
            public void documentLoadingStarted(SVGDocumentLoaderEvent e) {
                statusBar.getItem(1).setText("Document Loading...");
            }
            
            public void documentLoadingCompleted(SVGDocumentLoaderEvent e) {
                statusBar.getItem(1).setText("Document Loaded.");
            }
        });
        svgCanvas.addGVTTreeBuilderListener(new GVTTreeBuilderAdapter() {
            public void gvtBuildStarted(GVTTreeBuilderEvent e) {
                statusBar.getItem(1).setText("Build Started...");
            }
            public void gvtBuildCompleted(GVTTreeBuilderEvent e) {
                statusBar.getItem(1).setText("Build Done.");
            }

        });
        svgCanvas.addGVTTreeRendererListener(new GVTTreeRendererAdapter() {
            public void gvtRenderingPrepare(GVTTreeRendererEvent e) {
                statusBar.getItem(1).setText("Rendering Started...");
            }
            
            public void gvtRenderingCompleted(GVTTreeRendererEvent e) {
                statusBar.getItem(1).setText(" ");
            }
        });
        // Motion events and exit events arrive through separate listener registrations. The same
        // adapter type is therefore added twice, each time overriding only the callbacks that
        // registration delivers.
        svgCanvas.addMouseMotionListener(new MouseInputAdapter() {
            public void mouseMoved(MouseEvent e) {
                canvasMouseMoved(e);
            }
            
            public void mouseDragged(MouseEvent e) {
                canvasMouseDragged(e);
            }
        });
        svgCanvas.addMouseListener(new MouseInputAdapter() {
            public void mouseExited(MouseEvent e) {
                canvasMouseExited(e);
            }
        });
        
        JPanel contentPane = (JPanel)this.getContentPane();
        contentPane.setPreferredSize(new Dimension(640, 480));
        contentPane.setLayout(new BorderLayout());        
        contentPane.add(svgCanvas, BorderLayout.CENTER);
        contentPane.add(statusBar, BorderLayout.SOUTH);
    }
    
    
    /**
     * Hands the document to the canvas, which builds and renders it; progress then shows in status
     * slot 1.
     */
    public void setSVGDocument(SVGDocument svgDocument) {
        svgCanvas.setSVGDocument(svgDocument);
    }
    
    /**
     * The superclass runs first so the frame's normal close handling, here DISPOSE_ON_CLOSE, takes
     * place. On WINDOW_CLOSING the canvas is then disposed as well, and other event IDs fall
     * through unchanged.
     */
    protected void processWindowEvent(WindowEvent e) {
        super.processWindowEvent(e);
        switch (e.getID()) {
            case WindowEvent.WINDOW_CLOSING:            
                    svgCanvas.dispose();
                break;
        }
    }
    
    private void canvasMouseMoved(MouseEvent e) {
        // Coordinates are the event's pixel position relative to the canvas component, for example
        // "120,45".
        statusBar.getItem(0).setText(e.getX() + "," + e.getY());
    }

    private void canvasMouseDragged(MouseEvent e) {
        // Dragging updates the same slot, so the readout keeps following the pointer while a
        // button is held.
        statusBar.getItem(0).setText(e.getX() + "," + e.getY());
    }
    
    private void canvasMouseExited(MouseEvent e) {
        // Blanked when the pointer leaves the canvas so that no stale position remains.
        statusBar.getItem(0).setText(" ");
    }
}
