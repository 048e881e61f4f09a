/*
 * Contract for property panels: take the canvas to edit, then reload shown values from it.
 */
package renmevan.sketsa.panel.propertyeditor;

import renmevan.sketsa.canvas.VectorCanvas;

/**
 * Graphics Property interface
 */
public interface GraphicsProperty {
    public void setCanvas(VectorCanvas canvas);
    public void refreshProperty();
}
