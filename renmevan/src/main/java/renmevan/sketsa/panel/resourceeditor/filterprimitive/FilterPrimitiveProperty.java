package renmevan.sketsa.panel.resourceeditor.filterprimitive;

import org.w3c.dom.svg.SVGElement;

/**
 * The type every filter primitive property panel is handled as by the filter editor: it is given
 * the element to edit, and it reloads its fields from that element on request.
 */
public interface FilterPrimitiveProperty {

    /**
     * Sets the element edited by this panel and shows its values.
     * @param element the filter primitive, light source, merge node or transfer function element
     */
    public void setSVGElement(SVGElement element);

    /**
     * Reloads the panel's fields from the element's attributes.
     */
    public void refreshProperty();
}
