package renmevan.sketsa.domeditor;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * Table of the attributes of one DOM element, shown through an AttributeTableModel. One row can
 * be selected at a time, and getSelectedAttribute gives the attribute node of that row.
 */
public class AttributeTable extends JTable {

    /** Creates a new instance of AttributeTable */
    public AttributeTable() {
        super(new AttributeTableModel());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }

    /**
     * Set the DOM Element whose attributes are shown. The model ignores null, so the previous
     * element then stays shown.
     */
    public void setDOMElement(Element element) {
        ((AttributeTableModel) getModel()).setDOMElement(element);
    }

    /**
     * Get the DOM Element whose attributes are shown
     */
    public Element getDOMElement() {
        return ((AttributeTableModel) getModel()).getDOMElement();
    }

    /**
     * Returns the attribute node of the selected row, or null when no row is selected. Rows
     * follow the order of the element's NamedNodeMap, the same as the model.
     */
    public Attr getSelectedAttribute() {
        int row = getSelectedRow();
        Element element = getDOMElement();
        if (row < 0 || element == null) {
            return null;
        }
        NamedNodeMap map = element.getAttributes();
        return (Attr) map.item(row);
    }
}
