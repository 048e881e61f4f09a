/*
 * Swing panel that edits the CSS filter property of the selected SVG elements through one combo
 * box. refreshProperty rebuilds the combo list from the filter elements found directly under each
 * defs element of the canvas document. It then selects the filter id shared by every stylable
 * selected element, or clears the selection when they differ. Choosing an item runs
 * filterComboActionPerformed, which writes url(#id) on each stylable selected element inside one
 * undo step, or removes the property for "none". The editing and refreshing flags keep the two
 * directions from triggering each other.
 */
package renmevan.sketsa.panel.propertyeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DOMUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGFilterElement;
import org.w3c.dom.svg.SVGStylable;

/**
 * Filter Property
 */
public class FilterProperty extends AbstractPresentationProperty {
					      
    /**
     * Set while a combo choice is being written to the DOM, so refreshProperty returns early
     * during that write.
     */
    private boolean editing = false; // indicate user in editing this components
    /**
     * Set while refreshProperty rebuilds and reselects the combo, so filterComboActionPerformed
     * ignores the action events those changes fire.
     */
    private boolean refreshing = false; // indicate this component is updating values
    /**
     * Computed style of the last stylable element read in refreshProperty; the loop overwrites it
     * for each element.
     */
    private CSSStyleDeclaration computedStyle = null; 
    /** Creates new form FilterProperty */
    public FilterProperty() {
        initComponents();
  	initCustomComponents();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        mainPane = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        filterCombo = new javax.swing.JComboBox<>();

        setLayout(new java.awt.BorderLayout());

        setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        mainPane.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("Filter");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
        mainPane.add(jLabel1, gridBagConstraints1);

        filterCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"none"}));
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints2.weightx = 1.0;
        mainPane.add(filterCombo, gridBagConstraints2);

        add(mainPane, java.awt.BorderLayout.NORTH);

    }//GEN-END:initComponents

    private void initCustomComponents() {
	// Every combo action goes through filterComboActionPerformed, including those raised by
	// programmatic selection, and that method drops the ones caused by refreshing.
	filterCombo.addActionListener(new ActionListener() {
	    public void actionPerformed(ActionEvent e) {
		filterComboActionPerformed(e);
	    }
	});
    }
    
    public void refreshProperty() {
	if (editing == true) return;
	if (canvas == null) return;
        // Set before refreshUriData because clearing and refilling the model can fire action
        // events on the combo.
        refreshing = true;
        
	refreshUriData();

        // get the filter value
        String filterId = null;
        boolean unspecifiedFilterValue = false;
        // filterId keeps the first stylable element's id, and any later element with a different
        // id marks the value as mixed.
        for (int j = 0; j < selectionList.size(); j++) {
            SVGElement element = (SVGElement)selectionList.get(j);
            if (element instanceof SVGStylable) {
                SVGStylable styleable = (SVGStylable)element;
                Document doc = (Document)element.getOwnerDocument();
                ViewCSS viewCss = (ViewCSS)doc.getDocumentElement();
                computedStyle = viewCss.getComputedStyle(element, null);
                String style = computedStyle.getPropertyValue("filter");
                // extract value from url(#id)
                int index = style.lastIndexOf("#");
                String id = style.substring(index +1, style.length() - 1);
                if (filterId == null) filterId = id;
                if (filterId.equals(id) == false) unspecifiedFilterValue = true;
            }
        }

	// update the combo if the filter value the same across selected elements
	if (unspecifiedFilterValue == false && filterId != null) {
	    filterCombo.setSelectedItem(filterId);
	} else {
	    // An index of -1 shows no choice, either when the elements disagree or when no selected
	    // element is stylable.
	    filterCombo.setSelectedIndex(-1);
	}
                
        refreshing = false;
    }
    
    private void refreshUriData() {
	DefaultComboBoxModel model = (DefaultComboBoxModel)filterCombo.getModel();
	// The list is rebuilt on every refresh with "none" always at index 0, which
	// filterComboActionPerformed treats as removing the filter.
	model.removeAllElements();
        model.addElement("none");
        
        // find all defs elements

        Document doc = (Document)canvas.getSVGDocument();
	// Only direct children of each defs element are checked, so filter elements nested deeper or
	// placed outside defs are not listed.
	NodeList defsNodeList = doc.getElementsByTagName("defs");
	for (int i = 0; i < defsNodeList.getLength(); i++) {
	    Node defs = defsNodeList.item(i);
	    NodeList nl = defs.getChildNodes();
	    for (int j = 0; j < nl.getLength(); j++) {
		Node node = nl.item(j);
		// simply filter Filter element only
		if (node instanceof SVGFilterElement == true) {
                    SVGElement element = (SVGElement)node;
                    String id = element.getId();
		    model.addElement(id);
                }
	    }
	}
    }
    
    private void filterComboActionPerformed(ActionEvent e) {
	if (refreshing == true) return;
	if (canvas == null) return;
        if (selectionList.isEmpty() == true) return;

	JComboBox combo = (JComboBox)e.getSource();
	String filterId = null;
	int index = combo.getSelectedIndex();
	// Index 0 is the "none" entry added by refreshUriData; it leaves filterId null, and a null
	// value removes the property.
	if (index != 0) {
	    filterId = (String)combo.getSelectedItem();
	}
        
        // set the value
        String property = "filter";
        // editing stays true across all writes so a refresh triggered meanwhile returns early, and
        // all writes share one undo step.
        editing = true;
	DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
	undoManager.start("Change Filter property");
        try {
	    for (int i = 0; i < selectionList.size(); i++) {
		SVGElement element = (SVGElement)selectionList.get(i);
		if (element instanceof SVGStylable == true) {
                    if (filterId == null) {
                        DOMUtilities.updateProperty((SVGStylable)element, null, property, null);
                    } else {
                        // Example: choosing blur writes url(#blur), the same form refreshProperty
                        // parses back.
                        String value = "url(#"+filterId+")";
                        DOMUtilities.updateProperty((SVGStylable)element, null, property, value);
                    }
		} 
	    }
        } catch (Exception ex) {
            // set back the property
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            // editing is cleared before refreshProperty, which would otherwise return at once, so
            // the combo goes back to the DOM's values; the finally block still runs after this
            // return, closing the undo step and redrawing the canvas.
            editing = false;
            refreshProperty();
	    return;
        } finally {
            undoManager.end();
            editing = false;
            if (canvas != null) canvas.refresh();
        }
    }
                  

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JComboBox filterCombo;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel mainPane;
    // End of variables declaration//GEN-END:variables
    
}
