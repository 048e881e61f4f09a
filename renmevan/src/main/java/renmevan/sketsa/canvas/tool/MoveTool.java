package renmevan.sketsa.canvas.tool;

/**
 * Tool that moves the canvas selection should implement this interface.
 * The <code>CanvasSelection</code> hands the pointer to it when a drag starts
 * on the selection outline or on its centre handle.
 */
public interface MoveTool extends Tool {
}
