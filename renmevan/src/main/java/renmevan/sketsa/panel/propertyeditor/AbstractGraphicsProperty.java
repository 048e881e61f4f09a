package renmevan.sketsa.panel.propertyeditor;

import javax.swing.JPanel;

import renmevan.sketsa.canvas.VectorCanvas;

/**
 * AbstractGraphicsProperty the abstract class that extends {@link javax.swing.JPanel},
 * the base of every panel of the {@link PropertyEditor}. It keeps the canvas whose
 * selection the panel shows and edits.
 */
public abstract class AbstractGraphicsProperty extends JPanel implements GraphicsProperty {

    /** The canvas of the document being edited, null when no document is open */
    protected VectorCanvas canvas;

    public AbstractGraphicsProperty() {}

    /**
     * Sets the canvas. The values shown are re-read by the subclass when it is given its
     * element or selection.
     * @param canvas the VectorCanvas, may be null
     */
    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
}
