/*
 * Exposes the stop children of one SVG gradient element as an editable offset/color/opacity table
 * and keeps the DOM and the table in step. Each row is a stop element in data, and
 * computedStyleMap holds that stop's computed style, from which color and opacity are read; the
 * offset comes straight from its attribute. Edits, added rows and removed rows are written to the
 * DOM first, then announced with the matching table event. setGradientElement must come first,
 * since refresh, newRow and removeRow all use element.
 */
package renmevan.sketsa.panel.resourceeditor.gradient;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;

import org.apache.batik.util.SVGConstants;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGColor;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGGradientElement;
import org.w3c.dom.svg.SVGStopElement;

public class GradientStopTableModel extends AbstractTableModel
{
    private String[] columnNames = {"offset", "color", "opacity"};

    /**
     * Rows in table order, each an SVGStopElement; positions here are the row indexes every
     * accessor takes.
     */
    private List data = new ArrayList();

    private SVGGradientElement element;

    /**
     * Maps each stop in data to its computed style declaration; filled and cleared together with
     * data.
     */
    private Map computedStyleMap = new HashMap();

    public GradientStopTableModel()
    {
        super();
    }

    public String getColumnName(int column)
    {
        return columnNames[column];
    }

    public int getColumnCount()
    {
        return columnNames.length;
    }

    /**
     * The type comes from row 0's value (String, Color, String), so column 1 gets a color
     * renderer; at least one row is needed.
     */
    public Class getColumnClass(int column)
    {
        return getValueAt(0, column).getClass();
    }

    public int getRowCount()
    {
        return data.size();
    }

    public Object getValueAt(int row, int column)
    {
        SVGStopElement stopElement = (SVGStopElement) data.get(row);
        CSSStyleDeclaration cssDeclaration = (CSSStyleDeclaration) computedStyleMap.get(stopElement);
        Object value = null;
        if (column == 0) // offset
        {
            value = stopElement.getAttributeNS(null, SVGConstants.SVG_OFFSET_ATTRIBUTE);
        }
        else if (column == 1) // color
        {
            Color color = Color.BLACK;
            SVGColor cssValue = (SVGColor) cssDeclaration.getPropertyCSSValue("stop-color");
            // Only RGB and currentColor values are converted; any other color type leaves the
            // default black.
            if (cssValue.getColorType() == SVGColor.SVG_COLORTYPE_RGBCOLOR)
            {
                color = ColorConvertion.getColor(cssValue);
            }
            else if (cssValue.getColorType() == SVGColor.SVG_COLORTYPE_CURRENTCOLOR)
            {
                // For currentColor the value's CSS text is converted instead of its RGB parts.
                color = ColorConvertion.getColor(cssValue.getCssText());
            }
            value = color;
        }
        else if (column == 2) // opacity
        {
            // Opacity is returned as computed text, e.g. "0.5", the same String form setValueAt
            // expects.
            value = cssDeclaration.getPropertyValue("stop-opacity");
        }
        return value;
    }

    public void setValueAt(Object value, int row, int column)
    {
        SVGStopElement stopElement = (SVGStopElement) data.get(row);
        if (column == 0) // offset
        {
            // Validation runs before the write, so a bad offset throws and leaves the attribute
            // unchanged.
            String offset = (String) value;
            this.validateOffset(offset);
            stopElement.setAttributeNS(null, SVGConstants.SVG_OFFSET_ATTRIBUTE, offset);
        }
        else if (column == 1) // color
        {
            // Colors are stored in the stop-color property as a hex string.
            String colorString = ColorConvertion.toHexString((Color) value);
            DOMUtilities.updateProperty(stopElement, null, "stop-color", colorString);
        }
        else if (column == 2) // opacity
        {
            String opacity = (String) value;
            this.validateStopOpacity(opacity);
            DOMUtilities.updateProperty(stopElement, null, "stop-opacity", opacity);
        }
        else
        {
            throw new RuntimeException("Invalid column");
        }
        // Fired after the DOM write, so views re-read the new value through getValueAt.
        this.fireTableCellUpdated(row, column);
    }

    /**
     * Add new gradient stop
     */
    public void newRow()
    {
        // The index is the size before adding, so the new row goes last, matching appendChild
        // order.
        int row = data.size();
        SVGDocument document = (SVGDocument) element.getOwnerDocument();
        SVGStopElement stopElement = (SVGStopElement) document.createElementNS(SVGConstants.SVG_NAMESPACE_URI, SVGConstants.SVG_STOP_TAG);
        // New stops default to offset 100%, black, fully opaque.
        stopElement.setAttributeNS(null, SVGConstants.SVG_OFFSET_ATTRIBUTE, "100%");
        String colorString = ColorConvertion.toHexString(Color.BLACK);
        DOMUtilities.updateProperty(stopElement, null, "stop-color", colorString);
        DOMUtilities.updateProperty(stopElement, null, "stop-opacity", "1");
        element.appendChild(stopElement);
        data.add(stopElement);
        // The style is cached only after the stop is in the tree and in data, so getValueAt finds
        // it for the new row.
        ViewCSS viewCSS = (ViewCSS) stopElement.getOwnerDocument().getDocumentElement();
        CSSStyleDeclaration cssDeclaration = viewCSS.getComputedStyle(stopElement, null);
        computedStyleMap.put(stopElement, cssDeclaration);
        this.fireTableRowsInserted(row, row);
    }

    /**
     * Remove gradient stop
     */
    public void removeRow(int row)
    {
        Node stopElement = (Node) data.get(row);
        // Removed from the DOM, then from data and the style map, so no cached entry outlives its
        // row.
        element.removeChild(stopElement);
        data.remove(row);
        computedStyleMap.remove(stopElement);
        this.fireTableRowsDeleted(row, row);
    }

    /**
     * Validate offset value
     * @param offset
     * @throws RuntimeException if offset value is invalid
     */
    private void validateOffset(String offset)
    {
        String message = "For <percentage> value must be between 0-100%.\n" +
                "For <number> value must be between 0-1";

        // Percent form: "50%" parses 50 and passes, "120%" fails; non-numeric text throws
        // NumberFormatException.
        if (offset.endsWith("%"))
        {
            float percentage = Float.parseFloat(offset.substring(0, offset.length() - 1));
            if ((percentage < 0) || (percentage > 100f))
            {
                throw new RuntimeException(message);
            }
        }
        else if (Character.isDigit(offset.charAt(offset.length() - 1)))
        {
            // A value ending in a digit is a plain number that must lie in 0..1, so "0.5" passes
            // and "50" fails; any other ending is rejected.
            float number = Float.parseFloat(offset);
            if ((number < 0) || (number > 1f))
            {
                throw new RuntimeException(message);
            }
        }
        else
        {
            throw new RuntimeException(message);
        }
    }

    /**
     * Validate stop opacity value
     * @param opacity
     * @throws RuntimeException if stop opacity is invalid
     */
    private void validateStopOpacity(String opacity)
    {
        String message = "Value must be between 0-1";
        // A trailing non-digit, as in "50%", fails before parsing; otherwise the number must lie
        // in 0..1.
        if (!Character.isDigit(opacity.charAt(opacity.length() - 1)))
        {
            throw new RuntimeException(message);
        }
        float number = Float.parseFloat(opacity);
        if ((number < 0) || (number > 1f))
        {
            throw new RuntimeException(message);
        }
    }

    public boolean isCellEditable(int row, int column)
    {
        return true;
    }

    /**
     * Set the target gradient element
     */
    public void setGradientElement(SVGGradientElement element)
    {
        this.element = element;
        // Reloads the rows at once, so the table shows the new gradient's stops.
        this.refresh();
    }

    /**
     * Get the gradient element of this model
     */
    public SVGGradientElement getGradientElement()
    {
        return this.element;
    }

    /**
     * Refresh the model
     */
    public void refresh()
    {
        data.clear();
        computedStyleMap.clear();
        ViewCSS viewCSS = (ViewCSS) element.getOwnerDocument().getDocumentElement();
        // Collects stops below the gradient in document order, caching each one's computed style
        // next to it.
        NodeList stops = element.getElementsByTagName(SVGConstants.SVG_STOP_TAG);
        for (int i = 0; i < stops.getLength(); i++)
        {
            Element stopElement = (Element) stops.item(i);
            data.add(stopElement);
            CSSStyleDeclaration cssDeclaration = viewCSS.getComputedStyle(stopElement, null);
            computedStyleMap.put(stopElement, cssDeclaration);
        }
        // One data-changed event after the rebuild, since every row may differ.
        this.fireTableDataChanged();
    }
}
