package renmevan.sketsa.canvas.event;

import java.util.EventListener;

/**
 * Listens to a CanvasSelection: its list of elements and its border.
 */
public interface CanvasSelectionListener extends EventListener {

    public void valueChanged(CanvasSelectionEvent e);

    public void borderChanged(CanvasSelectionEvent e);
}
