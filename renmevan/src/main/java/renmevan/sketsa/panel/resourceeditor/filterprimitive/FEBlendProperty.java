/*
 * Shows and edits the x, y, width, height, result, in, in2 and mode attributes of an feBlend
 * filter primitive. refreshProperty copies the element's base values into the fields and combos.
 * Pressing Enter in a field or changing a combo runs fieldActionPerformed, which writes every
 * field back to the element as one undo step and then refreshes. Two flags keep these directions
 * apart: refreshing makes the panel ignore the events that filling the combos fires, and editing
 * holds off refreshes while attributes are written. The element comes from setSVGElement in the
 * base class and has to be an SVGFEBlendElement, or the casts fail.
 */
package renmevan.sketsa.panel.resourceeditor.filterprimitive;

import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGFEBlendElement;
import org.w3c.dom.svg.SVGLength;

/**
 * A feBlend fe element property panel.
 *
 */
public class FEBlendProperty extends AbstractFilterPrimitiveProperty {
    
    /**
     * True while fieldActionPerformed is writing attributes; refreshProperty returns early while
     * it is set.
     */
    private boolean editing = false;
    /**
     * True while refreshProperty fills the fields; fieldActionPerformed ignores events while it is
     * set.
     */
    private boolean refreshing = false;
    private JPanel fillerPane;
    protected JTextField hField;
    private JComboBox in2Combo;
    private JComboBox inCombo;
    private JPanel jPanel1;
    private JComboBox modeCombo;
    protected JTextField resultField;
    protected JTextField wField;
    protected JTextField xField;
    protected JTextField yField;
    
    /**
     * Creates new FEBlendProperty panel.
     */
    public FEBlendProperty() {
        this.initComponents();
        // Listeners are attached only after initComponents has created every field they go on.
        this.initEventHandler();
    }
    
    private void initComponents() {

        GridBagConstraints gridBagConstraints;

        JLabel xLabel = new JLabel();
        xField = new JTextField();
        JLabel yLabel = new JLabel();
        yField = new JTextField();
        JLabel widthLabel = new JLabel();
        wField = new JTextField();
        JLabel heightLabel = new JLabel();
        hField = new JTextField();
        JLabel inLabel = new JLabel();
        inCombo = new JComboBox<String>();
        JLabel resultLabel = new JLabel();
        resultField = new JTextField();
        jPanel1 = new JPanel();
        JLabel in2Label = new JLabel();
        JLabel modeLabel = new JLabel();
        in2Combo = new JComboBox<String>();
        modeCombo = new JComboBox<String>();
        fillerPane = new JPanel();

        this.setLayout(new java.awt.GridBagLayout());

        this.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        // Components sit in a two-column grid: labels in column 0, anchored east, and editors in
        // column 1.
        this.setPreferredSize(new java.awt.Dimension(200, 270));
        xLabel.setText("x");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        // The x row uses default constraints, so its label and field fall into row 0, columns 0
        // and 1.
        this.add(xLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // This weight lets column 1 take all extra width, and every later editor in that column
        // stretches with it.
        gridBagConstraints.weightx = 1.0;
        this.add(xField, gridBagConstraints);

        yLabel.setText("y");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        this.add(yLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // Each row after the first gets 2 pixels of space above it.
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        this.add(yField, gridBagConstraints);

        widthLabel.setText("width");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        this.add(widthLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        this.add(wField, gridBagConstraints);

        heightLabel.setText("height");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        this.add(heightLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        this.add(hField, gridBagConstraints);

        inLabel.setText("in");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        this.add(inLabel, gridBagConstraints);

        // Editable, so a value not in the list, such as another primitive's result name, can be
        // typed in.
        inCombo.setEditable(true);
        inCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        this.add(inCombo, gridBagConstraints);

        resultLabel.setText("result");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.EAST;
        this.add(resultLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        this.add(resultField, gridBagConstraints);

        // A nested grid under a titled Blend border holds the in2 and mode editors.
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jPanel1.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.TitledBorder("Blend"), new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5))));
        in2Label.setText("in2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(in2Label, gridBagConstraints);

        modeLabel.setText("mode");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(modeLabel, gridBagConstraints);

        in2Combo.setEditable(true);
        in2Combo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(in2Combo, gridBagConstraints);

        // Not editable, so mode can only be one of these five values; index 0, normal, is the
        // fallback in refreshProperty.
        modeCombo.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "normal", "multiply", "screen", "darken", "lighten" }));
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        jPanel1.add(modeCombo, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        // The Blend panel sits in row 6 and spans both columns.
        this.add(jPanel1, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        // The filler takes all extra height, which keeps the rows packed at the top.
        this.add(fillerPane, gridBagConstraints);

    }
    
    private void initEventHandler() {
        // One listener serves all eight editors, so any single change rewrites every attribute
        // from the current contents of all fields.
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed(e);
            }
        };
        
        xField.addActionListener(actionListener);
        yField.addActionListener(actionListener);
        wField.addActionListener(actionListener);
        hField.addActionListener(actionListener);
        resultField.addActionListener(actionListener);
        inCombo.addActionListener(actionListener);
        in2Combo.addActionListener(actionListener);
        // Combos fire action events on any selection change, including setSelectedItem called from
        // code, which is why refreshing is needed.
        modeCombo.addActionListener(actionListener);
    }
    
        
    /**
     * Refreshes the fe property
     */
    public void refreshProperty() {
        // There is nothing to show before an element has been set.
        if (element == null) {
            return;
        }
        // fieldActionPerformed refreshes on its own once editing is cleared, so a refresh asked
        // for during the write is skipped.
        if (editing) {
            return;
        }
        // While this flag is set, the action events fired by setSelectedItem on the combos are
        // dropped instead of being written back to the element.
        refreshing = true;
        try {
            SVGFEBlendElement feBlendElement = (SVGFEBlendElement) element;
            SVGLength length = feBlendElement.getX().getBaseVal();
            // getValueAsString gives the length with its unit, such as 10%, so the field shows it
            // in the form it was written.
            xField.setText(length.getValueAsString());
            length = feBlendElement.getY().getBaseVal();
            yField.setText(length.getValueAsString());
            length = feBlendElement.getWidth().getBaseVal();
            wField.setText(length.getValueAsString());
            length = feBlendElement.getHeight().getBaseVal();
            hField.setText(length.getValueAsString());
            
            String attributeValue = feBlendElement.getResult().getBaseVal();
            resultField.setText(attributeValue);
            attributeValue = feBlendElement.getIn1().getBaseVal();
            // Because the combo is editable, a value missing from the list is still shown.
            inCombo.setSelectedItem(attributeValue);
            attributeValue = feBlendElement.getIn2().getBaseVal();
            in2Combo.setSelectedItem(attributeValue);
            // getAttributeNS gives an empty string when mode is absent. Nothing matches then, and
            // modeCombo shows the default normal. The match ignores case.
            attributeValue = feBlendElement.getAttributeNS(null, "mode");
            // Each pass first resets to normal, so an absent or unknown mode never keeps the
            // previous element's choice; for example, Multiply would then select index 1,
            // multiply.
            modeCombo.setSelectedIndex(0);
            for (int i = 0; i < modeCombo.getItemCount(); i++) {
                if (attributeValue.equalsIgnoreCase(modeCombo.getItemAt(i).toString())) {
                    modeCombo.setSelectedIndex(i);
                }
            }
            
        } finally {
            // The flag is cleared even if the cast or a getter throws, or every later edit would
            // be ignored.
            refreshing = false;
        }
    }
    
    
    private void fieldActionPerformed(ActionEvent e) {
        // Drops events caused by refreshProperty filling the combos.
        if (refreshing) {
            return;
        }
        
        SVGFEBlendElement element = (SVGFEBlendElement) this.element;
        // Set before any write, so refreshes asked for during the writes are skipped.
        editing = true;
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(this.element.getOwnerDocument());
        // All attribute writes below fall between start and end under one name, change attributes;
        // end is in the finally block, so it runs on failure too.
        undoManager.start("change attributes");
        try {
            // x
            String name = "x";
            String value = xField.getText().trim();
            
            // When identicalLength says the field matches the default 0%, the attribute is removed
            // instead of written.
            if (!DataTypeUtilities.identicalLength(value, "0%")) { // not the default value
                element.setAttributeNS(null, name, value);
            } else {
                element.removeAttributeNS(null, name);
            }
            
            // y
            name = "y";
            value = yField.getText().trim();
            
            if (!DataTypeUtilities.identicalLength(value, "0%")) { // not the default value
                element.setAttributeNS(null, name, value);
            } else {
                element.removeAttributeNS(null, name);
            }
            
            // width
            name = "width";
            value = wField.getText().trim();
            // validateLength turns the text into a number; a negative width throws, and the
            // message is shown in the dialog below.
            if (DataTypeUtilities.validateLength(value).floatValue() < 0.0f) {
                throw new RuntimeException("A negative width value is an error.");
            }
            
            // The default for width is 100%, so a matching value removes the attribute.
            if (!DataTypeUtilities.identicalLength(value, "100%")) { // not the default value
                element.setAttributeNS(null, name, value);
            } else {
                element.removeAttributeNS(null, name);
            }
            
            // height
            name = "height";
            value = hField.getText().trim();
            // If this throws, x, y and width have already been written and stay on the element.
            if (DataTypeUtilities.validateLength(value).floatValue() < 0.0f) {
                throw new RuntimeException("A negative height value is an error.");
            }
            
            if (!DataTypeUtilities.identicalLength(value, "100%")) { // not the default value
                element.setAttributeNS(null, name, value);
            } else {
                element.removeAttributeNS(null, name);
            }
            
            // result
            name = "result";
            value = resultField.getText().trim();
            // An empty result field removes the attribute.
            if (value.length() > 0) {
                element.setAttributeNS(null, name, value);
            } else { // remove it
                element.removeAttributeNS(null, name);
            }
            // in
            name = "in";
            // The text is taken from the selected item, which for an editable combo can be text
            // typed by the user.
            value = inCombo.getSelectedItem().toString().trim();
            if (value.length() > 0) {
                element.setAttributeNS(null, name, value);
            } else { // remove it
                element.removeAttributeNS(null, name);
            }
            // in2
            name = "in2";
            // An empty in2 removes the attribute, in the same way as in.
            value = in2Combo.getSelectedItem().toString().trim();
            if (value.length() > 0) {
                element.setAttributeNS(null, name, value);
            } else { // remove it
                element.removeAttributeNS(null, name);
            }
            // mode
            name = "mode";
            value = modeCombo.getSelectedItem().toString().trim();
            // mode is always written, normal included, because the combo holds only the listed
            // values.
            element.setAttributeNS(null, name, value);
            
        } catch (Exception ex) {
            // Any failure, such as a negative size, is shown as a dialog instead of being thrown
            // out of the event handler.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // The order matters: the undo step is closed, editing is cleared so refreshProperty
            // does not return early, and then the fields are reloaded from the element. A rejected
            // width of -5 is replaced by the element's old width, because setAttributeNS was never
            // reached for it.
            undoManager.end();
            editing = false;
            refreshProperty();
        }
        
        
    }
}
