/*
 * Edits an feOffset filter primitive through a Swing form that reads from and writes to the DOM
 * element held in the inherited element field. refreshProperty fills the fields from the element's
 * base values. fieldActionPerformed runs on Enter in any field or on a combo action and writes the
 * form back inside one DOMUndoManager step. Before writing, it removes any attribute whose value
 * matches its default. It also rejects a negative width or height and runs dx and dy through a
 * number check. The two flags keep the two methods from re-entering each other: programmatic
 * changes during a refresh are not written back, and a refresh requested mid-write is skipped
 * until the write finishes.
 */
package renmevan.sketsa.panel.resourceeditor.filterprimitive;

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

import org.w3c.dom.svg.SVGFEOffsetElement;
import org.w3c.dom.svg.SVGLength;

/**
 * Property panel for an feOffset element: the primitive subregion, in, result and the dx/dy
 * shift. refreshProperty copies the attributes into the fields, and Enter in any field (or a
 * change of the "in" combo) writes every field back as one undoable step.
 */
public class FEOffsetProperty extends AbstractFilterPrimitiveProperty {

    /**
     * Set while fieldActionPerformed writes the fields into the element; refreshProperty returns
     * early meanwhile.
     */
    private boolean editing = false;

    /**
     * Set while refreshProperty fills the fields; fieldActionPerformed ignores the events the
     * combo fires meanwhile.
     */
    private boolean refreshing = false;

    /** Creates new form FEOffsetProperty */
    public FEOffsetProperty() {
        // The components must exist before initEventHandler attaches listeners to them.
        initComponents();
        initEventHandler();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // A new constraints object is built for each component below, so no setting from the
        // previous component carries over.
        GridBagConstraints gridBagConstraints;

        // Labels stay local because nothing reads them after layout; only the editable components
        // become members.
        JLabel xLabel = new JLabel();
        JLabel yLabel = new JLabel();
        JLabel widthLabel = new JLabel();
        JLabel heightLabel = new JLabel();
        JLabel inLabel = new JLabel();
        JLabel resultLabel = new JLabel();
        JLabel dxLabel = new JLabel();
        JLabel dyLabel = new JLabel();
        // These members are read and written later by refreshProperty and fieldActionPerformed.
        xField = new JTextField();
        yField = new JTextField();
        wField = new JTextField();
        hField = new JTextField();
        inCombo = new JComboBox();
        resultField = new JTextField();
        offsetPane = new JPanel();
        dxField = new JTextField();
        dyField = new JTextField();
        fillerPane = new JPanel();

        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        setPreferredSize(new Dimension(200, 250));

        // Labels sit in column 0 and fields in column 1, one row per attribute.
        xLabel.setText("x");
        // gridx and gridy keep their RELATIVE defaults here, so xLabel lands at column 0, row 0
        // and xField is placed to its right.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(xLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Only xField sets weightx in column 1, which gives that column all the spare width; the
        // other column 1 fields fill horizontally to match it.
        gridBagConstraints.weightx = 1.0;
        add(xField, gridBagConstraints);

        yLabel.setText("y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(yLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(yField, gridBagConstraints);

        widthLabel.setText("width");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(widthLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(wField, gridBagConstraints);

        heightLabel.setText("height");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(heightLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(hField, gridBagConstraints);

        inLabel.setText("in");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(inLabel, gridBagConstraints);

        // Editable so the result name of another primitive can be typed in.
        inCombo.setEditable(true);
        // The listed names are only choices; an "in" value not in the list can still be shown,
        // because the combo is editable and refreshProperty sets the selected item directly.
        inCombo.setModel(new DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(inCombo, gridBagConstraints);

        resultLabel.setText("result");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(resultLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(resultField, gridBagConstraints);

        // The offset rows get their own nested grid, so their label column is sized apart from the
        // main form's label column.
        offsetPane.setLayout(new GridBagLayout());

        offsetPane.setBorder(new CompoundBorder(new TitledBorder("Offset"), new EmptyBorder(new Insets(5, 5, 5, 5))));
        dxLabel.setText("dx");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        offsetPane.add(dxLabel, gridBagConstraints);

        dyLabel.setText("dy");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        offsetPane.add(dyLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        // Within offsetPane, dxField's weight stretches column 1; dyField fills horizontally to
        // the same width.
        gridBagConstraints.weightx = 1.0;
        offsetPane.add(dxField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        offsetPane.add(dyField, gridBagConstraints);

        // Row 6 spans both main columns, so the titled box is as wide as the whole form.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(offsetPane, gridBagConstraints);

        // The filler takes all spare height, keeping the rows above packed at the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);
    }

    private void initEventHandler() {
        // One listener serves every field, so Enter in any of them writes all attributes.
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
        dxField.addActionListener(listener);
        dyField.addActionListener(listener);
        // JComboBox also fires an action event when setSelectedItem is called from code, which is
        // why refreshProperty raises refreshing before it sets the combo.
        inCombo.addActionListener(listener);
    }

    /**
     * Copies the element's base values into the fields. Does nothing without an element or while
     * an edit is being written.
     */
    public void refreshProperty() {
        // No element is bound yet, so there is nothing to show; the fields keep whatever text they
        // had.
        if (element == null) {
            return;
        }
        if (editing) {
            return;
        }
        // The flag is raised before any field changes and lowered in finally, so it is cleared
        // even if the cast or a getter throws.
        refreshing = true;
        try {
            // The element must be an SVGFEOffsetElement, or this cast throws.
            SVGFEOffsetElement offset = (SVGFEOffsetElement) element;

            // getValueAsString keeps the unit, so a length such as a percentage is shown in the
            // form in which it can be written back.
            SVGLength length = offset.getX().getBaseVal();
            xField.setText(length.getValueAsString());

            length = offset.getY().getBaseVal();
            yField.setText(length.getValueAsString());

            length = offset.getWidth().getBaseVal();
            wField.setText(length.getValueAsString());

            length = offset.getHeight().getBaseVal();
            hField.setText(length.getValueAsString());

            resultField.setText(offset.getResult().getBaseVal());
            inCombo.setSelectedItem(offset.getIn1().getBaseVal());

            // dx and dy are plain floats, so they are shown as Float.toString gives them; a shift
            // of 3 appears as "3.0".
            dxField.setText(Float.toString(offset.getDx().getBaseVal()));
            dyField.setText(Float.toString(offset.getDy().getBaseVal()));
        } finally {
            refreshing = false;
        }
    }

    /**
     * Writes all fields back in a fixed order within one undo step. A rejected value stops the
     * writes after it; the message is shown and the fields are reloaded from the element.
     */
    private void fieldActionPerformed(ActionEvent evt) {
        // This drops the combo's action event fired during refreshProperty, which would otherwise
        // write the half-filled form into the element.
        if (refreshing) {
            return;
        }

        // This cast sits before the undo block and outside the try, so a wrong element type
        // reaches the caller instead of the error dialog.
        SVGFEOffsetElement offset = (SVGFEOffsetElement) element;
        editing = true;
        // The undo manager is looked up per owner document, so the step joins the history of the
        // document being edited.
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        // Every set and remove below goes into this one step; an undo reverts whatever part of the
        // writes was completed.
        undoManager.start("change attributes");
        try {
            // A value equal to the default is removed rather than written: 0% for x and y, 100%
            // for width and height, 0 for dx and dy.
            String name = "x";
            // Trimming keeps stray spaces out of the attribute value and out of the default
            // comparison.
            String value = xField.getText().trim();
            // When identicalLength reports that the text matches the default "0%", the attribute
            // is removed and the element falls back to that default.
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                offset.setAttributeNS(null, name, value);
            } else {
                offset.removeAttributeNS(null, name);
            }

            name = "y";
            value = yField.getText().trim();
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                offset.setAttributeNS(null, name, value);
            } else {
                offset.removeAttributeNS(null, name);
            }

            name = "width";
            value = wField.getText().trim();
            // A width such as "-5" throws here, after x and y are already written; the dialog
            // shows this message and the rest of the fields are not written.
            if (DataTypeUtilities.validateLength(value).floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            // For width and height, "100%" is the default that leads to removal.
            if (!DataTypeUtilities.identicalLength(value, "100%")) {
                offset.setAttributeNS(null, name, value);
            } else {
                offset.removeAttributeNS(null, name);
            }

            name = "height";
            value = hField.getText().trim();
            if (DataTypeUtilities.validateLength(value).floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }
            if (!DataTypeUtilities.identicalLength(value, "100%")) {
                offset.setAttributeNS(null, name, value);
            } else {
                offset.removeAttributeNS(null, name);
            }

            name = "result";
            value = resultField.getText().trim();
            // An empty result name removes the attribute rather than storing an empty string.
            if (value.length() > 0) {
                offset.setAttributeNS(null, name, value);
            } else {
                offset.removeAttributeNS(null, name);
            }

            name = "in";
            // With an editable combo, the selected item is either a listed keyword or the text
            // typed in; blank text removes "in".
            value = inCombo.getSelectedItem().toString().trim();
            if (value.length() > 0) {
                offset.setAttributeNS(null, name, value);
            } else {
                offset.removeAttributeNS(null, name);
            }

            name = "dx";
            value = dxField.getText().trim();
            // The returned value is not used; the call only serves as a check before dx is
            // written.
            DataTypeUtilities.validateNumber(value);
            // "0" is the default shift, so a zero dx removes the attribute.
            if (!DataTypeUtilities.identicalLength(value, "0")) {
                offset.setAttributeNS(null, name, value);
            } else {
                offset.removeAttributeNS(null, name);
            }

            name = "dy";
            value = dyField.getText().trim();
            DataTypeUtilities.validateNumber(value);
            if (!DataTypeUtilities.identicalLength(value, "0")) {
                offset.setAttributeNS(null, name, value);
            } else {
                offset.removeAttributeNS(null, name);
            }
        } catch (Exception ex) {
            // The dialog shows the exception's own message, for example "A negative height value
            // is an error." from the height check.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // The undo step is always closed; editing is cleared before the refresh so that the
            // fields show what was actually stored.
            undoManager.end();
            editing = false;
            // Reloading after a failure replaces the rejected text with the stored value; a width
            // typed as "-5" shows the previous width again.
            refreshProperty();
        }
    }

    /**
     * Declared after the methods; the protected text fields are also visible to subclasses and to
     * the package.
     */
    private JPanel fillerPane;
    private JPanel offsetPane;
    private JComboBox inCombo;
    protected JTextField xField;
    protected JTextField yField;
    protected JTextField wField;
    protected JTextField hField;
    protected JTextField resultField;
    private JTextField dxField;
    private JTextField dyField;
}
