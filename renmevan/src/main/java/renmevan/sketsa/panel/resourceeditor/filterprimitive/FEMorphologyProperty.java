/*
 * Shows and edits an SVG feMorphology filter primitive: its x, y, width, height, result and in
 * attributes, plus operator and radius in a titled Morphology sub-panel. refreshProperty reads the
 * element into seven text fields and two combo boxes; an action in any of them runs
 * fieldActionPerformed, which validates every control, writes all attributes in one undo step and
 * then calls refreshProperty to redisplay the stored values. The editing and refreshing flags stop
 * the two methods from triggering each other, which matters here because setting a combo's
 * selection fires its action listeners. initComponents has to run before initEventHandler.
 */
package renmevan.sketsa.panel.resourceeditor.filterprimitive;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGFEMorphologyElement;
import org.w3c.dom.svg.SVGLength;

/**
 * <p>
 * A property panel implementation for <code>feMorphology</code>
 * filter primitive type.
 * </p>
 */
public class FEMorphologyProperty extends AbstractFilterPrimitiveProperty {
    
    /**
     * True while fieldActionPerformed is writing attributes, making refreshProperty return without
     * touching the controls.
     */
    private boolean editing = false;
    /**
     * True while refreshProperty fills the controls; fieldActionPerformed ignores events then,
     * including those fired by the combo selections made during the refresh.
     */
    private boolean refreshing = false;
    
    /** Creates new form FEMorphologyProperty */
    public FEMorphologyProperty() {
        // initEventHandler registers listeners on the components built here, so this call has to
        // come first.
        initComponents();
        
        // initialize event handler
        initEventHandler();
    }
    
    private void initComponents() {
        JLabel label1 = new JLabel();
        xField = new JTextField();
        JLabel label2 = new JLabel();
        yField = new JTextField();
        JLabel label3 = new JLabel();
        wField = new JTextField();
        JLabel label4 = new JLabel();
        hField = new JTextField();
        JLabel label5 = new JLabel();
        inCombo = new JComboBox<>();
        JLabel label6 = new JLabel();
        resultField = new JTextField();
        jPanel1 = new JPanel();
        JLabel label7 = new JLabel();
        operatorCombo = new JComboBox<>();
        JLabel label8 = new JLabel();
        radiusXField = new JTextField();
        JLabel label9 = new JLabel();
        radiusYField = new JTextField();
        fillerPane = new JPanel();

        // Rows 0 to 5 hold label and control pairs for x, y, width, height, in and result; row 6
        // holds the Morphology sub-panel and row 7 an expanding filler.
        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        setMinimumSize(new Dimension(200, 290));
        setPreferredSize(new Dimension(200, 290));
        label1.setText("x");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(label1, gridBagConstraints);

        // Placed relatively beside its label on row 0; weightx 1.0 lets column 1 absorb the extra
        // width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(xField, gridBagConstraints);

        label2.setText("y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(label2, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(yField, gridBagConstraints);

        label3.setText("width");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(label3, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(wField, gridBagConstraints);

        label4.setText("height");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(label4, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(hField, gridBagConstraints);

        label5.setText("in");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(label5, gridBagConstraints);

        // Editable, so any typed input name is accepted besides the six preset ones.
        inCombo.setEditable(true);
        inCombo.setModel(new DefaultComboBoxModel<>(new String[]{"SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(inCombo, gridBagConstraints);

        label6.setText("result");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(label6, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(resultField, gridBagConstraints);

        // The sub-panel has its own grid, with labels in column 0 and the operator combo and
        // radius fields in column 1, which widens through the combo's weightx.
        jPanel1.setLayout(new GridBagLayout());

        jPanel1.setBorder(new CompoundBorder(new TitledBorder("Morphology"), new EmptyBorder(new Insets(5, 5, 5, 5))));
        label7.setText("op");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(label7, gridBagConstraints);

        // The lower-case items are written verbatim as the operator attribute; index 0, erode, is
        // the fallback selection in refreshProperty.
        operatorCombo.setModel(new DefaultComboBoxModel<>(new String[]{"erode", "dilate"}));
        operatorCombo.setToolTipText("Operator");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(operatorCombo, gridBagConstraints);

        label8.setText("radius x");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(label8, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(radiusXField, gridBagConstraints);

        label9.setText("radius y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(label9, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(radiusYField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(jPanel1, gridBagConstraints);

        // The filler takes all vertical slack through weighty, keeping the rows and sub-panel at
        // the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);

    }
    
    /**
     * Initialization common listener
     */
    private void initEventHandler() 
    {
        ActionListener actionListener;
        // One listener is shared by all nine controls, so any action rewrites every attribute, not
        // just the one changed.
        actionListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
               fieldActionPerformed(evt);
            }
        };

        // add action listener for the text field
        xField.addActionListener(actionListener);
        yField.addActionListener(actionListener);
        wField.addActionListener(actionListener);
        hField.addActionListener(actionListener);
        resultField.addActionListener(actionListener);
        radiusXField.addActionListener(actionListener);
        radiusYField.addActionListener(actionListener);
        
        // Combo boxes fire actionPerformed on any selection change, including ones made in code,
        // so choosing an operator commits at once; the refreshing flag stops refreshProperty's own
        // selections from writing back.
        inCombo.addActionListener(actionListener);
        operatorCombo.addActionListener(actionListener);
    }
    

    /**
     * Returns with no change when no element is set or an edit is in progress; the cast requires
     * an SVGFEMorphologyElement.
     */
    public void refreshProperty() {
        if (element == null)
            return;

        // if we are in the middle of editing
        if (editing)
            return;

        // protect the refresh method from being recursively called
        refreshing = true;
        
        try {
            SVGFEMorphologyElement feM = (SVGFEMorphologyElement) element;
            
            // x
            SVGLength lx = feM.getX().getBaseVal();
            xField.setText(lx.getValueAsString());

            // y
            SVGLength ly = feM.getY().getBaseVal();
            yField.setText(ly.getValueAsString());
            
            // width
            SVGLength lw = feM.getWidth().getBaseVal();
            wField.setText(lw.getValueAsString());
            
            // height
            SVGLength lh = feM.getHeight().getBaseVal();
            hField.setText(lh.getValueAsString());
            
            // result
            String result = feM.getResult().getBaseVal();
            resultField.setText(result);
            
            // in
            String in = feM.getIn1().getBaseVal();
            // On an editable combo the value is shown even when it is not one of the preset items.
            inCombo.setSelectedItem(in);
            
            // operator
            String op = feM.getAttributeNS(null, "operator");
            // The attribute is matched case-insensitively against the combo items. If nothing
            // matches, for example when the attribute is absent, the combo shows the default erode.
            operatorCombo.setSelectedIndex(0);
            // For example an attribute of DILATE matches item 1 and selects dilate; the two items
            // differ, so at most one can match.
            for (int i = 0; i < operatorCombo.getItemCount(); i++)
                if (op.equalsIgnoreCase(operatorCombo.getItemAt(i).toString()))
                    operatorCombo.setSelectedIndex(i);
            
            // radius
            String radius = feM.getAttributeNS(null, "radius");
            // An absent radius reads as an empty string and shows zero in both fields; otherwise
            // validateNumberOptional parses the text and its first two slots fill the x and y
            // fields.
            Number[] result3 = null;
            radius = radius.trim();
            if (radius.length() == 0) {
                result3 = new Number[2];
                // Float.toString gives 0.0, so the fields show 0.0 rather than 0.
                result3[0] = new Float(0);
                result3[1] = new Float(0);
            } else {
                result3 = DataTypeUtilities.validateNumberOptional(radius);
            }
            radiusXField.setText(result3[0].toString());
            radiusYField.setText(result3[1].toString());
        }
        catch (ParseException ex) {
            // A radius that fails to parse leaves this method as an unchecked exception carrying
            // only the parse message.
            throw new RuntimeException(ex.getMessage());
        }
        finally {
            // Cleared in finally, so a rethrown parse error does not leave later field actions
            // ignored.
            refreshing = false;
        }
    }
    
	/**
	 * Writes x, y, width, height, result, in, operator and radius in that order, stopping at the
	 * first invalid one. Requires element to be set and to be an SVGFEMorphologyElement.
	 */
	private void fieldActionPerformed(ActionEvent evt) 
	{
        if (refreshing)
            return;

        SVGFEMorphologyElement feM = (SVGFEMorphologyElement) element;

		// signals that we are about to start editing
		editing = true;

		// start the undo process
		DOMUndoManager duManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
		// Every attribute change below becomes a single undoable step, closed by end() in the
		// finally block whether or not validation fails.
		duManager.start("change attributes");        
        
        try {
            // x
            String name = "x";
            String value = xField.getText().trim();
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                feM.setAttributeNS(null, name, value);
            }
            else {
                feM.removeAttributeNS(null, name);
            }
            
            // y
            name = "y";
            value = yField.getText().trim();
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                feM.setAttributeNS(null, name, value);
            }
            else {
                feM.removeAttributeNS(null, name);
            }
            
            // width
            name = "width";
            value = wField.getText().trim();
            // Width is checked for sign before the default test, so -5 is rejected while 100%
            // removes the attribute; if validateLength throws, the catch shows its message.
            Number number = DataTypeUtilities.validateLength(value);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            else if (!DataTypeUtilities.identicalLength(value, "100%")) {
                feM.setAttributeNS(null, name, value);
            }
            else {
                feM.removeAttributeNS(null, name);
            }
            
            // height
            name = "height";
            value = hField.getText().trim();
            number = DataTypeUtilities.validateLength(value);
            if (number.floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }
            else if (!DataTypeUtilities.identicalLength(value, "100%")) {
                feM.setAttributeNS(null, name, value);
            }
            else {
                feM.removeAttributeNS(null, name);
            }
            
            // result
            name = "result";
            value = resultField.getText().trim();
            if (value.length() > 0) {
                feM.setAttributeNS(null, name, value);
            }
            else {
                feM.removeAttributeNS(null, name);
            }
            
            // in
            name = "in";
            // An empty typed input removes the in attribute rather than writing an empty value.
            value = inCombo.getSelectedItem().toString().trim();
            if (value.length() > 0) {
                feM.setAttributeNS(null, name, value);
            }
            else {
                feM.removeAttributeNS(null, name);
            }
            
            // operator
            value = operatorCombo.getSelectedItem().toString().trim();
            // Written even when erode is selected, so after any edit the operator attribute is
            // explicit.
            feM.setAttributeNS(null, "operator", value);
            
            
            // radius
            name = "radius";
            // The two fields are joined with a space, for example 2 and 3 give "2 3", so both
            // radii are parsed together as one number-optional-number value.
            StringBuffer buff = new StringBuffer();
            buff.append(radiusXField.getText().trim());
            buff.append(" ");
            buff.append(radiusYField.getText().trim());
            Number[] result3 = DataTypeUtilities.validateNumberOptional(buff.toString());
            float rx = result3[0].floatValue();
            float ry = result3[1].floatValue();
            
            // Both signs are checked before any radius write, so a negative value leaves the
            // radius attribute as it was.
            if (rx < 0) { 
                throw new RuntimeException("A negative radiusX value is an error.");
            }

            if (ry < 0) {
                throw new RuntimeException("A negative radiusY value is an error.");
            }
                    
            // Trace: rx 2 and ry 3 write "2.0 3.0"; rx and ry both 2 write the single value "2.0";
            // both 0 remove radius. Float.toString means typed text such as 2 comes back as 2.0.
            if (rx != ry) {
                StringBuffer buff2 = new StringBuffer();
                buff2.append(Float.toString(rx));
                buff2.append(" ");
                buff2.append(Float.toString(ry));
                feM.setAttributeNS(null, name, buff2.toString());
            } else if (rx == ry && rx != 0) {
                feM.setAttributeNS(null, name, Float.toString(rx));
            } else {
                feM.removeAttributeNS(null, name);
            }
        }
        catch (Exception ex) {
            // Attributes written before the failing control stay set; a negative radius, for
            // example, still leaves the new x through operator values in place within the same
            // undo step.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            // The finally block still runs after this return, closing the undo step and reloading
            // all controls from the element, which discards the rejected input.
            return;
        }
        
		finally {
			// finish the undo process
			duManager.end();
            // Must be cleared before refreshProperty runs, or it returns at once and the controls
            // keep the typed values.
            editing = false;

            // refresh property
            refreshProperty();
		}
    }
    
    private JPanel fillerPane;
    protected JTextField xField;
    protected JTextField yField;
    protected JTextField wField;
    protected JTextField hField;
    protected JTextField resultField;
    private JPanel jPanel1;
    private JTextField radiusXField;
    private JComboBox<String> inCombo;
    private JComboBox<String> operatorCombo;
    private JTextField radiusYField;
}
