package renmevan.sketsa.panel.resourceeditor.filterprimitive;

import javax.swing.JPanel;

import org.w3c.dom.svg.SVGElement;

/**
 * An abstract fefilterprimitive property panel.
 *
 */
public abstract class AbstractFilterPrimitiveProperty extends JPanel implements FilterPrimitiveProperty {
    
    /** The svg element */
    protected SVGElement element;
   
    
    /**
     * Sets the filter primitive element
     * @param element the svg element
     *
     */
    public void setSVGElement(SVGElement element) {
        // The field is set before refreshProperty, which reads it. A null element is passed
        // through to the subclass.
        this.element = element;
        this.refreshProperty();
    }
}
