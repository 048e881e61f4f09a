/*
 * Keeps a tabbed property panel in step with the selection of one VectorCanvas. setCanvas moves a
 * selection listener onto the new canvas, and each selection change runs updatePropertyEditor.
 * That method hands the current canvas to every panel and clears the element of each geometry
 * panel. It then puts the geometry panel that matches the selected SVG element type into the first
 * tab, and passes the list from CanvasUtilities.getGraphicsElement to the Stroke, Fill and Filter
 * tabs. With nothing selected, the first tab shows the empty panel and the tabs are disabled.
 */
package renmevan.sketsa.panel.propertyeditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import renmevan.sketsa.canvas.CanvasSelection;
import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.event.CanvasSelectionAdapter;
import renmevan.sketsa.canvas.event.CanvasSelectionEvent;
import renmevan.sketsa.panel.ExtendedPane;

import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGGElement;
import org.w3c.dom.svg.SVGImageElement;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;
import org.w3c.dom.svg.SVGTextElement;

public class PropertyEditor extends ExtendedPane {

    /**
     * Canvas whose selection drives the editor; it is null until setCanvas is called and again
     * after setCanvas(null).
     */
    private VectorCanvas canvas;
    /**
     * One listener instance is kept so the same object can later be removed from the previous
     * canvas in setCanvas.
     */
    private CanvasSelectionHandler canvasSelectionHandler;

    private DefaultGeometryProperty defaultGeometryProperty;
    private MultiGeometryProperty multiGeometryProperty;
    private EmptyGeometryProperty emptyGeometryProperty;

    private StrokeProperty strokeProperty;
    private FillProperty fillProperty;
    private FilterProperty filterProperty;

    private RectangleProperty rectangleProperty;
    private CircleProperty circleProperty;
    private EllipseProperty ellipseProperty;
    private LineProperty lineProperty;
    private PolylineProperty polylineProperty;
    private PolygonProperty polygonProperty;
    private PathProperty pathProperty;
    private ImageProperty imageProperty;

    /**
     * Holds every panel, including those not currently in a tab, so updatePropertyEditor can reach
     * all of them in one loop; tab order comes from the tabPane.add calls, not from this list.
     */
    private List propertyList;

    /**
     * Tab that was open before the last update, restored after tab 0 is swapped so a selection
     * change does not jump away from Stroke, Fill or Filter.
     */
    private int viewIndex = 0;

    private JTabbedPane tabPane;

    /**
     * Creates a new instance of PropertyEditor
     */
    public PropertyEditor() {
	setPreferredSize(new Dimension(230, 340));
	defaultGeometryProperty = new DefaultGeometryProperty();
	multiGeometryProperty = new MultiGeometryProperty();
	emptyGeometryProperty = new EmptyGeometryProperty();
	strokeProperty = new StrokeProperty();
	fillProperty = new FillProperty();
        filterProperty = new FilterProperty();
        rectangleProperty = new RectangleProperty();
        circleProperty = new CircleProperty();
        ellipseProperty = new EllipseProperty();
        lineProperty = new LineProperty();
        polylineProperty = new PolylineProperty();
        polygonProperty = new PolygonProperty();
	pathProperty = new PathProperty();
        imageProperty = new ImageProperty();
        
        propertyList = new ArrayList();
        propertyList.add(strokeProperty);
        propertyList.add(fillProperty);
	propertyList.add(defaultGeometryProperty);
	propertyList.add(multiGeometryProperty);
	propertyList.add(emptyGeometryProperty);
	propertyList.add(filterProperty);
        propertyList.add(rectangleProperty);
        propertyList.add(circleProperty);
        propertyList.add(ellipseProperty);
        propertyList.add(lineProperty);
        propertyList.add(polylineProperty);
        propertyList.add(polygonProperty);
	propertyList.add(pathProperty);
        propertyList.add(imageProperty);
	
	tabPane = new JTabbedPane();
        setLayout(new BorderLayout());
        add(tabPane, BorderLayout.CENTER);
        // Slot 0 starts as a placeholder; updatePropertyEditor replaces its component for each
        // selection while the "Geom" title stays.
        tabPane.add("Geom", emptyGeometryProperty);
        tabPane.add("Stroke", strokeProperty);
        tabPane.add("Fill", fillProperty);
	tabPane.add("Filter", filterProperty);
        
        canvasSelectionHandler = new CanvasSelectionHandler();
	
	tabPane.setEnabled(false); // by default not active
    }
    
    public void setCanvas(VectorCanvas canvas) {
	// Detaching first stops the old canvas from still driving this editor after the switch, and
	// avoids registering the handler twice when the same canvas is set again.
	if (this.canvas != null) {
	    this.canvas.getCanvasSelection().removeSelectionListener(canvasSelectionHandler);
	}
	
	this.canvas = canvas;
	
	// A null canvas is handled like an empty selection: panels get a null canvas and the tabs are
	// reset to the empty panel and disabled.
	if (this.canvas == null) {
	    updatePropertyEditor(new ArrayList());
	    return;
	}
	
        CanvasSelection canvasSelection = canvas.getCanvasSelection();
        canvasSelection.addSelectionListener(canvasSelectionHandler);
        
	// Reads the current selection at once so the editor shows what is already selected without
	// waiting for the next selection event.
	List l = canvasSelection.getSelectionList();
	updatePropertyEditor(l);
	
    }
    
    private void updatePropertyEditor(List l) {
        
        // Clearing every geometry panel's element first means panels left out of tab 0 keep no
        // element from an earlier selection.
        for (int i=0; i < propertyList.size(); i++) {
            AbstractGraphicsProperty agp = (AbstractGraphicsProperty) propertyList.get(i);
            agp.setCanvas(canvas);
	    if (agp instanceof AbstractGeometryProperty) {
		((AbstractGeometryProperty) agp).setSVGElement(null);
	    }
        }
	
	// Read before any setComponentAt call. Example: with Fill open (index 2) and one rectangle
	// newly selected, tab 0 becomes rectangleProperty and index 2 is selected again at the end.
	viewIndex = tabPane.getSelectedIndex();
	if (l.size() == 0) {
	    tabPane.setComponentAt(0, emptyGeometryProperty);
	    tabPane.setSelectedIndex(0);
	    tabPane.setEnabled(false);
	} else {
	    if (l.size() == 1) {
		// Dispatch is by SVG DOM interface and the first match wins; text and any type not listed
		// fall back to the default panel.
		SVGElement element = (SVGElement) l.get(0);
                        if (element instanceof SVGRectElement) {
                            tabPane.setComponentAt(0, rectangleProperty);
	                    rectangleProperty.setSVGElement(element);
                        } else if (element instanceof SVGCircleElement) {
                            tabPane.setComponentAt(0, circleProperty);
	                    circleProperty.setSVGElement(element);
                        } else if (element instanceof SVGEllipseElement) {
                            tabPane.setComponentAt(0, ellipseProperty);
	                    ellipseProperty.setSVGElement(element);
                        } else if (element instanceof SVGLineElement) {
                            tabPane.setComponentAt(0, lineProperty);
	                    lineProperty.setSVGElement(element);
                        } else if (element instanceof SVGPolylineElement) {
                            tabPane.setComponentAt(0, polylineProperty);
	                    polylineProperty.setSVGElement(element);
                        } else if (element instanceof SVGPolygonElement) {
                            tabPane.setComponentAt(0, polygonProperty);
	                    polygonProperty.setSVGElement(element);
			} else if (element instanceof SVGPathElement) {
                            tabPane.setComponentAt(0, pathProperty);
	                    pathProperty.setSVGElement(element);
			} else if (element instanceof SVGTextElement) {
 			    tabPane.setComponentAt(0, defaultGeometryProperty);
			    defaultGeometryProperty.setSVGElement(element);
			} else if (element instanceof SVGImageElement) {
                            tabPane.setComponentAt(0, imageProperty);
	                    imageProperty.setSVGElement(element);
			} else if (element instanceof SVGGElement) {
			    // A single group gets the multi-element panel, the same as several selected
			    // elements, and is refreshed instead of being given an element.
			    tabPane.setComponentAt(0, multiGeometryProperty);
			    multiGeometryProperty.refreshProperty();
			} else {
			    tabPane.setComponentAt(0, defaultGeometryProperty);
			    defaultGeometryProperty.setSVGElement(element);
			}
	    } else if (l.size() > 1){
		tabPane.setComponentAt(0, multiGeometryProperty);
		multiGeometryProperty.refreshProperty();
	    }
	    
	    // Stroke, Fill and Filter work on the list derived from the selection rather than the raw
	    // selection, whether one or many elements are selected.
	    List graphicsElementList = CanvasUtilities.getGraphicsElement(l);
	    strokeProperty.setSelectionList(graphicsElementList);
	    fillProperty.setSelectionList(graphicsElementList);
	    filterProperty.setSelectionList(graphicsElementList);
	    
	    tabPane.setEnabled(true);
	    tabPane.setSelectedIndex(viewIndex);
	}
        
        revalidate();
	repaint();
    }

    /**
     * Only border changes are handled; all other selection callbacks keep the adapter's behavior.
     */
    private class CanvasSelectionHandler extends CanvasSelectionAdapter {

        public void borderChanged(CanvasSelectionEvent e) {
	    List l = e.getSelectionList();
	    updatePropertyEditor(l);
	}
    }

}
