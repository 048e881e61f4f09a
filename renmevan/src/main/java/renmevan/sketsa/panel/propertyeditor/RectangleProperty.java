/*
 * Shows and edits the id, x, y, width, height, rx and ry attributes of one SVG rect element, the
 * inherited element. refreshProperty copies the attribute text into the fields. Pressing Enter in
 * the id field runs idFieldActionPerformed, and Enter in any other field runs
 * fieldActionPerformed, which writes all six geometry values inside one undo step. The editing
 * flag is raised during each write so refreshProperty leaves the fields alone. When a value is
 * rejected, the fields are reloaded from the element and an error dialog is shown.
 */
package renmevan.sketsa.panel.propertyeditor;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGRectElement;

public class RectangleProperty extends AbstractGeometryProperty {

    /**
     * True only while a write to the element is in progress; refreshProperty returns early while
     * it is set, so a refresh reached in the middle of a write does not overwrite the text being
     * applied.
     */
    private boolean editing;
    
    // GEN-BEGIN:variables
    // Variables declaration - do not modify
    private JPanel attributePane;
    private JTextField hField;
    private JTextField idField;
    private JPanel mainPane;
    private JTextField rxField;
    private JTextField ryField;
    private JTextField wField;
    private JTextField xField;
    private JTextField yField;
    // End of variables declaration
    // GEN-END:variables

    /** Creates new form RectangleProperty */
    public RectangleProperty() {
        // initComponents creates the fields that initCustomComponents then attaches listeners to,
        // so this order is required.
        initComponents();
        initCustomComponents();
        
        editing = false;
    }

    /**
     * Layout: the title label sits in row 0 of mainPane and attributePane in row 1. Inside
     * attributePane, column 0 holds the labels and column 1 the fields, with id in row 0 and x, y,
     * w, h, rx, ry in rows 1 to 6.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        mainPane = new javax.swing.JPanel();
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        attributePane = new javax.swing.JPanel();
        javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
        xField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel3 = new javax.swing.JLabel();
        javax.swing.JLabel jLabel4 = new javax.swing.JLabel();
        javax.swing.JLabel jLabel5 = new javax.swing.JLabel();
        yField = new javax.swing.JTextField();
        wField = new javax.swing.JTextField();
        hField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel6 = new javax.swing.JLabel();
        rxField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel7 = new javax.swing.JLabel();
        ryField = new javax.swing.JTextField();
        javax.swing.JLabel idLabel = new javax.swing.JLabel();
        idField = new javax.swing.JTextField();

        setLayout(new java.awt.BorderLayout());

        setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        mainPane.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("Rectangle");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        mainPane.add(jLabel1, gridBagConstraints);

        attributePane.setLayout(new java.awt.GridBagLayout());

        attributePane.setMinimumSize(new java.awt.Dimension(100, 23));
        jLabel2.setText("x");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        attributePane.add(jLabel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(xField, gridBagConstraints);

        jLabel3.setText("y");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        attributePane.add(jLabel3, gridBagConstraints);

        jLabel4.setText("w");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        attributePane.add(jLabel4, gridBagConstraints);

        jLabel5.setText("h");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        attributePane.add(jLabel5, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(yField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(wField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(hField, gridBagConstraints);

        jLabel6.setText("rx");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        attributePane.add(jLabel6, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(rxField, gridBagConstraints);

        jLabel7.setText("ry");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        attributePane.add(jLabel7, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(ryField, gridBagConstraints);

        idLabel.setText("id");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        attributePane.add(idLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        attributePane.add(idField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        mainPane.add(attributePane, gridBagConstraints);

        // Placing mainPane at NORTH of the BorderLayout keeps the form at its preferred height at
        // the top of the panel instead of stretching it over the whole tab.
        add(mainPane, java.awt.BorderLayout.NORTH);

    }//GEN-END:initComponents

  private void initCustomComponents() {
      idField.addActionListener(new java.awt.event.ActionListener() {

	public void actionPerformed(java.awt.event.ActionEvent e) {
            idFieldActionPerformed(e);
        }
    });

    // One listener is shared by the six geometry fields, so Enter in any of them applies the text
    // of all six, not just the field that fired.
    java.awt.event.ActionListener fieldActionListener = new java.awt.event.ActionListener() {

	public void actionPerformed(java.awt.event.ActionEvent e) {
            fieldActionPerformed(e);
        }
    };

    xField.addActionListener(fieldActionListener);
    yField.addActionListener(fieldActionListener);
    wField.addActionListener(fieldActionListener);
    hField.addActionListener(fieldActionListener);
    rxField.addActionListener(fieldActionListener);
    ryField.addActionListener(fieldActionListener);
  }
  
  /**
   * Does nothing without an element; the cast below relies on PropertyEditor giving this panel
   * only rect elements or null.
   */
  public void refreshProperty() {
    if (element == null) return;
    
    // Skipped during a write so the typed values stay in place until the write finishes.
    if (editing == true) return;
    
    idField.setText(element.getId());
    SVGRectElement e = (SVGRectElement) element;
    
    // Each attribute is read in its own try, so a failure on one leaves that field empty while the
    // others still load.
    try {
        xField.setText(e.getAttributeNS(null, "x"));
    } catch (Exception ex) {
        xField.setText("");
    }
    
    try {
        yField.setText(e.getAttributeNS(null, "y"));
    } catch (Exception ex) {
        yField.setText("");
    }
    
    try {
        wField.setText(e.getAttributeNS(null, "width"));
    } catch (Exception ex) {
        wField.setText("");
    }
    
    try {
        hField.setText(e.getAttributeNS(null, "height"));
    } catch (Exception ex) {
        hField.setText("");
    }
    
    try {
        rxField.setText(e.getAttributeNS(null, "rx"));
    } catch (Exception ex) {
        rxField.setText("");
    }
    
    try {
        ryField.setText(e.getAttributeNS(null, "ry"));
    } catch (Exception ex) {
        ryField.setText("");
    }
  }
  
  private void idFieldActionPerformed(java.awt.event.ActionEvent event) {
        
        // Trimmed before use, so an id made only of spaces counts as empty.
        String id = idField.getText().trim();
	
	// Raised before the undo step opens so refreshProperty calls reached during the change are
	// ignored.
	editing = true;
	DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // Groups the id change into one undo step; end is called in finally so the step is closed
        // even when setting the id throws.
        undoManager.start("Change Element Id");

	try {
	    // An empty id removes the attribute instead of writing an empty value.
	    if (id.length() > 0) {
		element.setId(id);
	    } else {
		element.removeAttributeNS(null, "id");
	    }
	} catch (Exception e) {
	    // Lowered before refreshProperty so the refresh actually runs and puts the element's
	    // current id back into the field.
	    editing = false;
	    refreshProperty();
	} finally {
	    undoManager.end();
	    editing = false;
	}
    }

    private void fieldActionPerformed(java.awt.event.ActionEvent evt) {
        
        // Like refreshProperty, this cast relies on the element being a rect.
        SVGRectElement e = (SVGRectElement) element;
	String value = "";
	
	editing = true;
	DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // All six attribute writes below share this one undo step.
        undoManager.start("Change Rectangle attributes");

	try {
	    // Position
	    String attrName = "x";
	    value = xField.getText().trim();
	    // When identicalLength reports the text as matching "0", x is removed rather than written;
	    // otherwise the text is stored as typed. The same rule applies to y.
	    if (DataTypeUtilities.identicalLength(value, "0") == false) {
		e.setAttributeNS(null, attrName, value);
	    } else {
		e.removeAttributeNS(null, attrName);
	    }
	    attrName = "y";
	    value = yField.getText().trim();
	    if (DataTypeUtilities.identicalLength(value, "0") == false) {
		e.setAttributeNS(null, attrName, value);
	    } else {
		e.removeAttributeNS(null, attrName);
	    }

	    // Size
	    attrName = "width";
	    value = wField.getText().trim();
	    // Width and height are always written, but only after validateLength. A value it reads as
	    // negative, for example "-5", throws with a message looked up by key in
	    // GEOMETRY_PROPERTY_RB, and that attribute is not written.
	    if (DataTypeUtilities.validateLength(value).floatValue() < 0f) {
		throw new RuntimeException(GEOMETRY_PROPERTY_RB.getString("message.negativeWidth.text"));
	    }
	    e.setAttributeNS(null, attrName, value);
	    attrName = "height";
	    value = hField.getText().trim();
	    if (DataTypeUtilities.validateLength(value).floatValue() < 0f) {
		throw new RuntimeException(GEOMETRY_PROPERTY_RB.getString("message.negativeHeight.text"));
	    }
	    e.setAttributeNS(null, attrName, value);

	    // Round Corner
	    attrName = "rx";
	    // rx and ry are optional: empty text removes the attribute, and any other text is checked
	    // like width and then written. Example: rx "4" with ry empty stores rx and removes ry.
	    value = rxField.getText().trim();
	    if (value.length() > 0) {
		if (DataTypeUtilities.validateLength(value).floatValue() < 0f) {
		    throw new RuntimeException(GEOMETRY_PROPERTY_RB.getString("message.negativeRX.text"));
		}
		e.setAttributeNS(null, attrName, value);
	    } else {
		e.removeAttributeNS(null, attrName);
	    }
	    attrName = "ry";
	    value = ryField.getText().trim();
	    if (value.length() > 0) {
		if (DataTypeUtilities.validateLength(value).floatValue() < 0f) {
		    throw new RuntimeException(GEOMETRY_PROPERTY_RB.getString("message.negativeRY.text"));
		}
		e.setAttributeNS(null, attrName, value);
	    } else {
		e.removeAttributeNS(null, attrName);
	    }
	  
        } catch (Exception ex) {
            // Reset before refreshProperty so the fields are reloaded from the element, replacing
            // the rejected text, before the dialog shows the exception message.
            editing = false;
            refreshProperty();
            JOptionPane.showMessageDialog(this,
                ex.getMessage(), GEOMETRY_PROPERTY_RB.getString(
                "message.exception.value.title"), JOptionPane.ERROR_MESSAGE);
	} finally {
	    // Closing the undo step in finally keeps start and end paired on both the normal and the
	    // failing path.
	    undoManager.end();
	    editing = false;
	  }
	
        // Redraws after the undo step is closed, including after a rejected value.
        if (canvas != null) {
            canvas.refresh();
        }
    }
    
}
