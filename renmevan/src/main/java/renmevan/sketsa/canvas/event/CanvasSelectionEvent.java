package renmevan.sketsa.canvas.event;

import java.util.EventObject;
import java.util.List;

/**
 * A change of a CanvasSelection, carrying its list of selected elements.
 */
public class CanvasSelectionEvent extends EventObject {

    private List selectionList;

    public CanvasSelectionEvent(Object source, List selectionList) {
        super(source);
        this.selectionList = selectionList;
    }

    public List getSelectionList() {
        return selectionList;
    }
}
