package renmevan.sketsa.panel.propertyeditor;

import java.util.ArrayList;
import java.util.List;

/**
 * AbstractPresentationProperty the abstract class of the presentation panels (e.g. stroke,
 * fill, filter), the panels that show and edit a presentation attribute shared by all the
 * selected graphics elements.
 */
public abstract class AbstractPresentationProperty extends AbstractGraphicsProperty {

    /** The list of SVGElement the panel edits, never null */
    protected List selectionList = new ArrayList();

    public AbstractPresentationProperty() {}

    /**
     * Sets the elements to show and edit, and refreshes the panel from them.
     * @param selectionList a list of SVGElement
     */
    public void setSelectionList(List selectionList) {
        this.selectionList = selectionList;
        this.refreshProperty();
    }
}
