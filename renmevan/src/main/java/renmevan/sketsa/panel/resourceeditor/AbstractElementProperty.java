package renmevan.sketsa.panel.resourceeditor;

import javax.swing.JPanel;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.panel.resourceeditor.gradient.SVGGradientUtilities;

import org.w3c.dom.svg.SVGElement;

/** 
 * AbstractElementProperty the abstract class that extends {@link javax.swing.JPanel},
 * to present basic property (e.g. canvas and SVGElement) that is used by 
 * different property editing component such as for filter, gradient, pattern etc
 *
 */
public abstract class AbstractElementProperty extends JPanel {
    protected VectorCanvas canvas;
    protected SVGElement element;
    
    public AbstractElementProperty(){}
    
    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
    }
    
    public void setSVGElement(SVGElement element) {
        this.element = element;
    }
    
    /** Reloads the panel's fields from the element. */
    public abstract void refreshProperty();
    
    /** Applies the panel's id to the element and repaints the canvas. */
    public abstract void updateCanvas();
    
    /**
     * Default resolves references through the gradient helper; FilterProperty overrides this to
     * rewrite filter references instead, so subclasses decide which property is renamed.
     */
    protected void updateReferenceElement(String newId) {
        SVGGradientUtilities.updateReferenceElement(this.element, newId);
    }
}
