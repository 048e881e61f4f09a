package renmevan.sketsa.panel.resourceeditor.filterprimitive;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

import org.w3c.dom.svg.SVGFECompositeElement;
import org.w3c.dom.svg.SVGLength;

/**
 * Property panel for an feComposite element: the primitive subregion, in, result, and in the
 * "Composite" box in2, the operator and the k1-k4 arithmetic constants. Enter in any field, or a
 * change in any combo, writes every field back as one undoable step.
 */
public class FECompositeProperty extends AbstractFilterPrimitiveProperty {

    /**
     * Set while fieldActionPerformed writes the fields into the element; refreshProperty returns
     * early meanwhile.
     */
    private boolean editing = false;

    /**
     * Set while refreshProperty fills the fields; fieldActionPerformed ignores the events the
     * combos fire meanwhile.
     */
    private boolean refreshing = false;

    /** Creates new form FECompositeProperty */
    public FECompositeProperty() {
        // The components must exist before initEventHandler attaches listeners to them.
        initComponents();
        initEventHandler();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        xField = new JTextField();
        yField = new JTextField();
        wField = new JTextField();
        hField = new JTextField();
        inCombo = new JComboBox();
        resultField = new JTextField();
        compositePane = new JPanel();
        in2Combo = new JComboBox();
        operatorCombo = new JComboBox();
        k1Field = new JTextField();
        k2Field = new JTextField();
        k3Field = new JTextField();
        k4Field = new JTextField();
        fillerPane = new JPanel();

        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        setPreferredSize(new Dimension(200, 330));

        // Editable so the result name of another primitive can be typed in.
        inCombo.setEditable(true);
        inCombo.setModel(new DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        in2Combo.setEditable(true);
        in2Combo.setModel(new DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        // Not editable, so operator is only ever one of these six values.
        operatorCombo.setModel(new DefaultComboBoxModel(new String[] { "over", "in", "out", "atop", "xor", "arithmetic" }));

        addRow(this, "x", xField, 0);
        addRow(this, "y", yField, 1);
        addRow(this, "width", wField, 2);
        addRow(this, "height", hField, 3);
        addRow(this, "in", inCombo, 4);
        addRow(this, "result", resultField, 5);

        compositePane.setLayout(new GridBagLayout());
        compositePane.setBorder(new CompoundBorder(new TitledBorder("Composite"), new EmptyBorder(new Insets(5, 5, 5, 5))));
        addRow(compositePane, "in2", in2Combo, 0);
        addRow(compositePane, "operator", operatorCombo, 1);
        addRow(compositePane, "k1", k1Field, 2);
        addRow(compositePane, "k2", k2Field, 3);
        addRow(compositePane, "k3", k3Field, 4);
        addRow(compositePane, "k4", k4Field, 5);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(compositePane, gridBagConstraints);

        // The filler takes all spare height, keeping the rows above packed at the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);
    }

    /**
     * Puts a label in column 0 and its field in column 1 of the given row.
     */
    private void addRow(JPanel pane, String text, Component field, int row) {
        JLabel label = new JLabel(text);
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.insets = new Insets((row == 0) ? 0 : 2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        pane.add(label, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets((row == 0) ? 0 : 2, 0, 0, 0);
        pane.add(field, gridBagConstraints);
    }

    private void initEventHandler() {
        // One listener serves every field, so any change writes all attributes in a single undo
        // step.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed(e);
            }
        };

        xField.addActionListener(listener);
        yField.addActionListener(listener);
        wField.addActionListener(listener);
        hField.addActionListener(listener);
        resultField.addActionListener(listener);
        k1Field.addActionListener(listener);
        k2Field.addActionListener(listener);
        k3Field.addActionListener(listener);
        k4Field.addActionListener(listener);
        inCombo.addActionListener(listener);
        in2Combo.addActionListener(listener);
        operatorCombo.addActionListener(listener);
    }

    /**
     * Copies the element's base values into the fields. Does nothing without an element or while
     * an edit is being written.
     */
    public void refreshProperty() {
        if (element == null) {
            return;
        }
        if (editing) {
            return;
        }
        refreshing = true;
        try {
            // The element must be an SVGFECompositeElement, or this cast throws.
            SVGFECompositeElement composite = (SVGFECompositeElement) element;

            SVGLength length = composite.getX().getBaseVal();
            xField.setText(length.getValueAsString());
            length = composite.getY().getBaseVal();
            yField.setText(length.getValueAsString());
            length = composite.getWidth().getBaseVal();
            wField.setText(length.getValueAsString());
            length = composite.getHeight().getBaseVal();
            hField.setText(length.getValueAsString());

            resultField.setText(composite.getResult().getBaseVal());
            inCombo.setSelectedItem(composite.getIn1().getBaseVal());
            in2Combo.setSelectedItem(composite.getIn2().getBaseVal());

            // An absent operator means the default "over". The match ignores case.
            String operator = composite.getAttributeNS(null, "operator").trim();
            if (operator.length() == 0) {
                operator = "over";
            }
            for (int i = 0; i < operatorCombo.getItemCount(); i++) {
                if (operator.equalsIgnoreCase(operatorCombo.getItemAt(i).toString())) {
                    operatorCombo.setSelectedIndex(i);
                }
            }

            k1Field.setText(Float.toString(composite.getK1().getBaseVal()));
            k2Field.setText(Float.toString(composite.getK2().getBaseVal()));
            k3Field.setText(Float.toString(composite.getK3().getBaseVal()));
            k4Field.setText(Float.toString(composite.getK4().getBaseVal()));
        } finally {
            refreshing = false;
        }
    }

    /**
     * Writes all fields back in a fixed order within one undo step. A rejected value stops the
     * writes after it; the message is shown and the fields are reloaded from the element.
     */
    private void fieldActionPerformed(ActionEvent evt) {
        if (refreshing) {
            return;
        }

        SVGFECompositeElement composite = (SVGFECompositeElement) element;
        editing = true;
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        undoManager.start("change attributes");
        try {
            // A value equal to the default is removed rather than written: 0% for x and y, 100%
            // for width and height, 0 for k1-k4.
            String name = "x";
            String value = xField.getText().trim();
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                composite.setAttributeNS(null, name, value);
            } else {
                composite.removeAttributeNS(null, name);
            }

            name = "y";
            value = yField.getText().trim();
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                composite.setAttributeNS(null, name, value);
            } else {
                composite.removeAttributeNS(null, name);
            }

            name = "width";
            value = wField.getText().trim();
            if (DataTypeUtilities.validateLength(value).floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            if (!DataTypeUtilities.identicalLength(value, "100%")) {
                composite.setAttributeNS(null, name, value);
            } else {
                composite.removeAttributeNS(null, name);
            }

            name = "height";
            value = hField.getText().trim();
            if (DataTypeUtilities.validateLength(value).floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }
            if (!DataTypeUtilities.identicalLength(value, "100%")) {
                composite.setAttributeNS(null, name, value);
            } else {
                composite.removeAttributeNS(null, name);
            }

            name = "result";
            value = resultField.getText().trim();
            if (value.length() > 0) {
                composite.setAttributeNS(null, name, value);
            } else {
                composite.removeAttributeNS(null, name);
            }

            name = "in";
            value = inCombo.getSelectedItem().toString().trim();
            if (value.length() > 0) {
                composite.setAttributeNS(null, name, value);
            } else {
                composite.removeAttributeNS(null, name);
            }

            name = "in2";
            value = in2Combo.getSelectedItem().toString().trim();
            if (value.length() > 0) {
                composite.setAttributeNS(null, name, value);
            } else {
                composite.removeAttributeNS(null, name);
            }

            // operator is always written, even when it is the default over.
            name = "operator";
            value = operatorCombo.getSelectedItem().toString().trim();
            composite.setAttributeNS(null, name, value);

            String[] names = { "k1", "k2", "k3", "k4" };
            JTextField[] fields = { k1Field, k2Field, k3Field, k4Field };
            for (int i = 0; i < names.length; i++) {
                value = fields[i].getText().trim();
                DataTypeUtilities.validateNumber(value);
                if (!DataTypeUtilities.identicalLength(value, "0")) {
                    composite.setAttributeNS(null, names[i], value);
                } else {
                    composite.removeAttributeNS(null, names[i]);
                }
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // The undo step is always closed; editing is cleared before the refresh so that the
            // fields show what was actually stored.
            undoManager.end();
            editing = false;
            refreshProperty();
        }
    }

    private JPanel fillerPane;
    private JPanel compositePane;
    private JComboBox inCombo;
    private JComboBox in2Combo;
    private JComboBox operatorCombo;
    protected JTextField xField;
    protected JTextField yField;
    protected JTextField wField;
    protected JTextField hField;
    protected JTextField resultField;
    private JTextField k1Field;
    private JTextField k2Field;
    private JTextField k3Field;
    private JTextField k4Field;
}
