package renmevan.sketsa.canvas.tool;

/**
 * Tool that resizes the canvas selection should implement this interface.
 * The <code>CanvasSelection</code> hands the pointer to it when a drag starts
 * on one of the corner or edge handles of the selection.
 */
public interface ResizeTool extends Tool {
}
