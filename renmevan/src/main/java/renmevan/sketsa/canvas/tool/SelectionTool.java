package renmevan.sketsa.canvas.tool;

import java.awt.Cursor;

/**
 * Tool that support selection should implement this interface
 */
public interface SelectionTool extends Tool {
    /**
     * Get the cursor that is currently selected
     */
    public Cursor getCursor();
}
