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

import org.w3c.dom.svg.SVGFETurbulenceElement;
import org.w3c.dom.svg.SVGLength;

/**
 * Property panel for an feTurbulence element: the primitive subregion, result, and in the
 * "Turbulence" box the base frequency (x and y), numOctaves, seed, stitchTiles and type.
 * feTurbulence takes no input, so there is no "in" combo. Enter in any field, or a change in
 * either combo, writes every field back as one undoable step.
 */
public class FETurbulenceProperty extends AbstractFilterPrimitiveProperty {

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

    /** Creates new form FETurbulenceProperty */
    public FETurbulenceProperty() {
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
        resultField = new JTextField();
        turbulencePane = new JPanel();
        baseFrequencyXField = new JTextField();
        baseFrequencyYField = new JTextField();
        numOctavesField = new JTextField();
        seedField = new JTextField();
        stitchTilesCombo = new JComboBox();
        typeCombo = new JComboBox();
        fillerPane = new JPanel();

        setLayout(new GridBagLayout());
        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        setPreferredSize(new Dimension(200, 310));

        // Not editable, so each attribute is only ever one of its listed keywords.
        stitchTilesCombo.setModel(new DefaultComboBoxModel(new String[] { "noStitch", "stitch" }));
        typeCombo.setModel(new DefaultComboBoxModel(new String[] { "turbulence", "fractalNoise" }));

        addRow(this, "x", xField, 0);
        addRow(this, "y", yField, 1);
        addRow(this, "width", wField, 2);
        addRow(this, "height", hField, 3);
        addRow(this, "result", resultField, 4);

        turbulencePane.setLayout(new GridBagLayout());
        turbulencePane.setBorder(new CompoundBorder(new TitledBorder("Turbulence"), new EmptyBorder(new Insets(5, 5, 5, 5))));
        addRow(turbulencePane, "base frequency x", baseFrequencyXField, 0);
        addRow(turbulencePane, "base frequency y", baseFrequencyYField, 1);
        addRow(turbulencePane, "num octaves", numOctavesField, 2);
        addRow(turbulencePane, "seed", seedField, 3);
        addRow(turbulencePane, "stitch tiles", stitchTilesCombo, 4);
        addRow(turbulencePane, "type", typeCombo, 5);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(turbulencePane, gridBagConstraints);

        // The filler takes all spare height, keeping the rows above packed at the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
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
        baseFrequencyXField.addActionListener(listener);
        baseFrequencyYField.addActionListener(listener);
        numOctavesField.addActionListener(listener);
        seedField.addActionListener(listener);
        stitchTilesCombo.addActionListener(listener);
        typeCombo.addActionListener(listener);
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
            // The element must be an SVGFETurbulenceElement, or this cast throws.
            SVGFETurbulenceElement turbulence = (SVGFETurbulenceElement) element;

            SVGLength length = turbulence.getX().getBaseVal();
            xField.setText(length.getValueAsString());
            length = turbulence.getY().getBaseVal();
            yField.setText(length.getValueAsString());
            length = turbulence.getWidth().getBaseVal();
            wField.setText(length.getValueAsString());
            length = turbulence.getHeight().getBaseVal();
            hField.setText(length.getValueAsString());

            resultField.setText(turbulence.getResult().getBaseVal());

            // baseFrequency is a number-optional-number, read from the attribute as the blur's
            // stdDeviation is. An absent or blank value is shown as "0" and "0".
            String baseFrequency = turbulence.getAttributeNS(null, "baseFrequency").trim();
            Number[] numbers = null;
            if (baseFrequency.length() == 0) {
                numbers = new Number[2];
                numbers[0] = new Float(0);
                numbers[1] = new Float(0);
            } else {
                numbers = DataTypeUtilities.validateNumberOptional(baseFrequency);
            }
            baseFrequencyXField.setText(numbers[0].toString());
            baseFrequencyYField.setText(numbers[1].toString());

            numOctavesField.setText(Integer.toString(turbulence.getNumOctaves().getBaseVal()));
            seedField.setText(Float.toString(turbulence.getSeed().getBaseVal()));

            // Absent keywords mean the defaults noStitch and turbulence. The match ignores case.
            String value = turbulence.getAttributeNS(null, "stitchTiles").trim();
            if (value.length() == 0) {
                value = "noStitch";
            }
            for (int i = 0; i < stitchTilesCombo.getItemCount(); i++) {
                if (value.equalsIgnoreCase(stitchTilesCombo.getItemAt(i).toString())) {
                    stitchTilesCombo.setSelectedIndex(i);
                }
            }

            value = turbulence.getAttributeNS(null, "type").trim();
            if (value.length() == 0) {
                value = "turbulence";
            }
            for (int i = 0; i < typeCombo.getItemCount(); i++) {
                if (value.equalsIgnoreCase(typeCombo.getItemAt(i).toString())) {
                    typeCombo.setSelectedIndex(i);
                }
            }
        } catch (java.text.ParseException e) {
            throw new RuntimeException(e.getMessage());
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

        SVGFETurbulenceElement turbulence = (SVGFETurbulenceElement) element;
        editing = true;
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        undoManager.start("change attributes");
        try {
            // A value equal to the default is removed rather than written: 0% for x and y, 100%
            // for width and height, 0 for baseFrequency and seed, 1 for numOctaves.
            String name = "x";
            String value = xField.getText().trim();
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                turbulence.setAttributeNS(null, name, value);
            } else {
                turbulence.removeAttributeNS(null, name);
            }

            name = "y";
            value = yField.getText().trim();
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                turbulence.setAttributeNS(null, name, value);
            } else {
                turbulence.removeAttributeNS(null, name);
            }

            name = "width";
            value = wField.getText().trim();
            if (DataTypeUtilities.validateLength(value).floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            if (!DataTypeUtilities.identicalLength(value, "100%")) {
                turbulence.setAttributeNS(null, name, value);
            } else {
                turbulence.removeAttributeNS(null, name);
            }

            name = "height";
            value = hField.getText().trim();
            if (DataTypeUtilities.validateLength(value).floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }
            if (!DataTypeUtilities.identicalLength(value, "100%")) {
                turbulence.setAttributeNS(null, name, value);
            } else {
                turbulence.removeAttributeNS(null, name);
            }

            name = "result";
            value = resultField.getText().trim();
            if (value.length() > 0) {
                turbulence.setAttributeNS(null, name, value);
            } else {
                turbulence.removeAttributeNS(null, name);
            }

            // Both fields are joined as "x y" and parsed as one number pair, then written as
            // compactly as possible: 0.1 and 0.2 give "0.1 0.2", 0.1 and 0.1 give "0.1", and 0
            // and 0 remove the attribute.
            name = "baseFrequency";
            StringBuffer sb = new StringBuffer(baseFrequencyXField.getText().trim());
            sb.append(" ");
            sb.append(baseFrequencyYField.getText().trim());
            Number[] numbers = DataTypeUtilities.validateNumberOptional(sb.toString());
            float fx = numbers[0].floatValue();
            float fy = numbers[1].floatValue();
            if (fx < 0) {
                throw new RuntimeException("A negative base frequency X value is an error.");
            }
            if (fy < 0) {
                throw new RuntimeException("A negative base frequency Y value is an error.");
            }
            if (fx != fy) {
                turbulence.setAttributeNS(null, name, Float.toString(fx) + " " + Float.toString(fy));
            } else if (fx != 0) {
                turbulence.setAttributeNS(null, name, Float.toString(fx));
            } else {
                turbulence.removeAttributeNS(null, name);
            }

            name = "numOctaves";
            value = numOctavesField.getText().trim();
            if (DataTypeUtilities.validateInteger(value).intValue() != 1) {
                turbulence.setAttributeNS(null, name, value);
            } else {
                turbulence.removeAttributeNS(null, name);
            }

            name = "seed";
            value = seedField.getText().trim();
            DataTypeUtilities.validateNumber(value);
            if (!DataTypeUtilities.identicalLength(value, "0")) {
                turbulence.setAttributeNS(null, name, value);
            } else {
                turbulence.removeAttributeNS(null, name);
            }

            // The keywords are always written, even when they hold the default.
            turbulence.setAttributeNS(null, "stitchTiles", stitchTilesCombo.getSelectedItem().toString());
            turbulence.setAttributeNS(null, "type", typeCombo.getSelectedItem().toString());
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
    private JPanel turbulencePane;
    protected JTextField xField;
    protected JTextField yField;
    protected JTextField wField;
    protected JTextField hField;
    protected JTextField resultField;
    private JTextField baseFrequencyXField;
    private JTextField baseFrequencyYField;
    private JTextField numOctavesField;
    private JTextField seedField;
    private JComboBox stitchTilesCombo;
    private JComboBox typeCombo;
}
