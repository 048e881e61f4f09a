/*
 * Read-only two-column table of the name and value of each attribute of one DOM element, in
 * NamedNodeMap order. setDOMElement moves a single DOMAttrModified listener from the old element
 * to the new one and refreshes the table. Any attribute change that reaches the element then
 * redraws every row, including changes that bubble up from its descendants. A null element is
 * ignored and keeps the current one.
 */
package renmevan.sketsa.domeditor;

import javax.swing.table.AbstractTableModel;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;

public class AttributeTableModel extends AbstractTableModel {

    protected String columnNames[] = { "Name", "Value" };
    /**
     * One listener instance, so removeEventListener gets the same object that was added and
     * actually detaches it.
     */
    protected EventListener domListener;
    protected Element element;

    public AttributeTableModel() {
        this.domListener = new EventListener() {
            public void handleEvent(Event e) {
                domNodeHandleEvent(e);
            }
        };
    }

    public void setDOMElement(Element e) {
        // Null is ignored, so the table keeps showing, and listening to, the previous element.
        if (e == null) {
            return;
        }
        if (this.element != null) {
            ((EventTarget) this.element).removeEventListener("DOMAttrModified",
                    this.domListener, false);
        }
        this.element = e;
        ((EventTarget) this.element).addEventListener("DOMAttrModified",
                this.domListener, false);
        this.fireTableDataChanged();
    }

    public Element getDOMElement() {
        return this.element;
    }

    public boolean isCellEditable(int row, int column) {
        return false;
    }

    public String getColumnName(int column) {
        return this.columnNames[column];
    }

    public int getColumnCount() {
        return columnNames.length;
    }

    public int getRowCount() {
        if (this.element == null) {
            return 0;
        }

        NamedNodeMap map = element.getAttributes();
        return map.getLength();
    }

    /**
     * Row indexes come from getRowCount, which is zero while no element is set, so element is
     * non-null whenever a row is asked for.
     */
    public Object getValueAt(int row, int column) {
        NamedNodeMap map = this.element.getAttributes();
        Node attr = map.item(row);
        if (column == 0) {
            return attr.getNodeName();
        } else {
            return attr.getNodeValue();
        }
    }

    // since it is not editable
    public void setValueAt(Object value, int row, int column) {
    }

    private void domNodeHandleEvent(Event e) {
        if (e.getType().equalsIgnoreCase("DOMAttrModified")) {
            this.fireTableDataChanged();
        }
    }
}
