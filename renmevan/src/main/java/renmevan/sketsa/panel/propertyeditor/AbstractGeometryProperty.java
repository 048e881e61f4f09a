package renmevan.sketsa.panel.propertyeditor;

import java.util.ResourceBundle;

import org.w3c.dom.svg.SVGElement;

/**
 * AbstractGeometryProperty the abstract class of the geometry panels, the panels
 * that show and edit the attributes of one selected element (e.g. rectangle, circle, path).
 */
public abstract class AbstractGeometryProperty extends AbstractGraphicsProperty {

    /** The messages shown by the geometry panels */
    protected static final ResourceBundle GEOMETRY_PROPERTY_RB = ResourceBundle.getBundle("renmevan.sketsa.panel.propertyeditor.GeometryProperty");

    /** The element shown, null when the panel has none */
    protected SVGElement element;

    public AbstractGeometryProperty() {}

    /**
     * Sets the element and refreshes the panel from it. A null element is passed through to
     * the subclass, whose refreshProperty then leaves the fields as they are.
     * @param element the svg element
     */
    public void setSVGElement(SVGElement element) {
        this.element = element;
        this.refreshProperty();
    }

    /**
     * Nothing to read by default; panels that show an element override this.
     */
    public void refreshProperty() {
    }
}
