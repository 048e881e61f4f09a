package renmevan.sketsa.canvas.event;

/**
 * No-op CanvasSelectionListener; subclasses override only the callbacks they need.
 */
public class CanvasSelectionAdapter implements CanvasSelectionListener {

    public void valueChanged(CanvasSelectionEvent e) {
    }

    public void borderChanged(CanvasSelectionEvent e) {
    }
}
