/*
 * Swing form that shows and edits the attributes of an SVG feDisplacementMap filter primitive held
 * in the inherited element field. refreshProperty copies the element's base values into the text
 * fields and combos. Pressing Enter in a field or picking a combo item runs fieldActionPerformed,
 * which validates and writes every attribute back inside one undo block and then calls
 * refreshProperty. The editing and refreshing flags keep the two directions apart: events fired
 * while the widgets are being filled are discarded, and a refresh requested while attributes are
 * being written is skipped until the write finishes.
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

import org.w3c.dom.svg.SVGFEDisplacementMapElement;
import org.w3c.dom.svg.SVGLength;

public class FEDisplacementMapProperty extends AbstractFilterPrimitiveProperty {

    /**
     * Flag indicating we are in edit mode
     */
    private boolean editing  = false;

    /**
     * Flag indicating we are refreshing the property
     */
    private boolean refreshing = false;

    /** Creates new form FEDisplacementMapProperty */
    public FEDisplacementMapProperty() {
        // initComponents must run first, because initEventHandler attaches listeners to the
        // widgets it creates; reversing the calls would dereference null fields.
        initComponents ();
        initEventHandler();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */

    private void initComponents() {
        // Lays out a two-column grid with labels in column 0 and inputs in column 1, rows 0 to 5
        // holding x, y, width, height, in and result, row 6 the Displacement subpanel and row 7 an
        // empty filler.
        JLabel xLabel = new JLabel();
        xField = new JTextField();
        JLabel yLabel = new JLabel();
        yField = new JTextField();
        JLabel widthLabel = new JLabel();
        wField = new JTextField();
        JLabel heightLabel = new JLabel();
        hField = new JTextField();
        JLabel inLabel = new JLabel();
        inCombo = new JComboBox<>();
        JLabel resultLabel = new JLabel();
        resultField = new JTextField();
        jPanel1 = new JPanel();
        JLabel in2Label = new JLabel();
        JLabel scaleLabel = new JLabel();
        JLabel xChannelLabel = new JLabel();
        JLabel yChannelLabel = new JLabel();
        in2Combo = new JComboBox<>();
        scaleField = new JTextField();
        xChannelCombo = new JComboBox<>();
        yChannelCombo = new JComboBox<>();
        fillerPane = new JPanel();

        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        setPreferredSize(new Dimension(200, 320));
        xLabel.setText("x");
        // No gridx or gridy is set, so both stay RELATIVE, and the x label and the x field become
        // the first two cells of row 0.
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        add(xLabel, gridBagConstraints1);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        // Only this field gets weightx, which lets column 1 take all extra width; the other inputs
        // in that column stretch with it through fill HORIZONTAL.
        gridBagConstraints2.weightx = 1.0;
        add(xField, gridBagConstraints2);

        yLabel.setText("y");
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints3.anchor = GridBagConstraints.EAST;
        add(yLabel, gridBagConstraints3);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints4.insets = new Insets(2, 0, 0, 0);
        add(yField, gridBagConstraints4);

        widthLabel.setText("width");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints5.anchor = GridBagConstraints.EAST;
        add(widthLabel, gridBagConstraints5);

        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 2;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints6.insets = new Insets(2, 0, 0, 0);
        add(wField, gridBagConstraints6);

        heightLabel.setText("height");
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 3;
        gridBagConstraints7.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints7.anchor = GridBagConstraints.EAST;
        add(heightLabel, gridBagConstraints7);

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 3;
        gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints8.insets = new Insets(2, 0, 0, 0);
        add(hField, gridBagConstraints8);

        inLabel.setText("in");
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 4;
        gridBagConstraints9.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints9.anchor = GridBagConstraints.EAST;
        add(inLabel, gridBagConstraints9);

        // The combo is editable, so besides the six listed keywords the user can type any other
        // input name, such as the result name of an earlier primitive.
        inCombo.setEditable(true);
        inCombo.setModel(new DefaultComboBoxModel<>(new String[] {"SourceGraphic",
                                                                "SourceAlpha",
                                                                "BackgroundImage",
                                                                "BackgroundAlpha",
                                                                "FillPaint",
                                                                "StrokePaint"}));
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 4;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints10.insets = new Insets(2, 0, 0, 0);
        add(inCombo, gridBagConstraints10);

        resultLabel.setText("result");
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 5;
        gridBagConstraints12.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints12.anchor = GridBagConstraints.EAST;
        add(resultLabel, gridBagConstraints12);

        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 1;
        gridBagConstraints13.gridy = 5;
        gridBagConstraints13.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints13.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints13.insets = new Insets(2, 0, 0, 0);
        add(resultField, gridBagConstraints13);


        // The subpanel has its own grid, so its label column is sized independently of the outer
        // form's label column.
        jPanel1.setLayout(new GridBagLayout());

        jPanel1.setBorder(new CompoundBorder(new TitledBorder("Displacement"), new EmptyBorder(new Insets(5, 5, 5, 5))));
        in2Label.setText("in2");
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 0;
        gridBagConstraints14.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints14.anchor = GridBagConstraints.WEST;
        jPanel1.add(in2Label, gridBagConstraints14);

        scaleLabel.setText("scale");
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 1;
        gridBagConstraints15.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints15.anchor = GridBagConstraints.WEST;
        jPanel1.add(scaleLabel, gridBagConstraints15);

        xChannelLabel.setText("xChannel");
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 2;
        gridBagConstraints16.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints16.anchor = GridBagConstraints.WEST;
        jPanel1.add(xChannelLabel, gridBagConstraints16);

        yChannelLabel.setText("yChannel");
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 3;
        gridBagConstraints17.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints17.anchor = GridBagConstraints.WEST;
        jPanel1.add(yChannelLabel, gridBagConstraints17);

        in2Combo.setEditable(true);
        in2Combo.setModel(new DefaultComboBoxModel<>(new String[] {"SourceGraphic",
                                                                "SourceAlpha",
                                                                "BackgroundImage",
                                                                "BackgroundAlpha",
                                                                "FillPaint",
                                                                "StrokePaint"}));
        in2Combo.setToolTipText("Input 2");
        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 1;
        gridBagConstraints20.gridy = 0;
        gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints20.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints20.weightx = 1.0;
        jPanel1.add(in2Combo, gridBagConstraints20);

        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 1;
        gridBagConstraints21.gridy = 1;
        gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints21.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(scaleField, gridBagConstraints21);

        // The channel combos are not editable, so the selection can only be R, G, B or A.
        xChannelCombo.setModel(new DefaultComboBoxModel<>(new String[] {"R",
                                                                    "G",
                                                                    "B",
                                                                    "A"}));
        xChannelCombo.setToolTipText("Operator");
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 1;
        gridBagConstraints22.gridy = 2;
        gridBagConstraints22.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints22.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(xChannelCombo, gridBagConstraints22);

        yChannelCombo.setModel(new DefaultComboBoxModel<>(new String[] {"R",
                                                                    "G",
                                                                    "B",
                                                                    "A"}));
        yChannelCombo.setToolTipText("Operator");
        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.gridx = 1;
        gridBagConstraints23.gridy = 3;
        gridBagConstraints23.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints23.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(yChannelCombo, gridBagConstraints23);

        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 0;
        gridBagConstraints18.gridy = 6;
        gridBagConstraints18.gridwidth = 2;
        gridBagConstraints18.fill = GridBagConstraints.BOTH;
        gridBagConstraints18.insets = new Insets(5, 0, 0, 0);
        add(jPanel1, gridBagConstraints18);

        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 7;
        gridBagConstraints19.gridwidth = 2;
        gridBagConstraints19.fill = GridBagConstraints.BOTH;
        // The filler takes all extra vertical space, which keeps the rows above packed at the top
        // when the panel is taller than needed.
        gridBagConstraints19.weighty = 1.0;
        add(fillerPane, gridBagConstraints19);
    }

    /**
     * Init Event Handler
     */
    private void initEventHandler() {
        // One listener serves all ten inputs, so an edit to any single widget rewrites every
        // attribute from the current widget contents, not only the one that changed.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed(e);
            }
        };

        xField.addActionListener(al);
        yField.addActionListener(al);
        wField.addActionListener(al);
        hField.addActionListener(al);
        resultField.addActionListener(al);
        scaleField.addActionListener(al);
        // Combos also fire action events when their selection is set from code, which happens in
        // refreshProperty; the refreshing flag filters those out.
        inCombo.addActionListener(al);
        in2Combo.addActionListener(al);
        xChannelCombo.addActionListener(al);
        yChannelCombo.addActionListener(al);
    }

    /**
     * Refresh the property
     */
    @Override
    public void refreshProperty() {
        // With no element attached there is nothing to show, and the widgets keep whatever they
        // held.
        if (element == null) {
            return;
        }

        // While fieldActionPerformed is writing attributes, a refresh is skipped; that method runs
        // its own refresh after it clears the flag.
        if (editing) { // do nothing if we are in editing mode
            return;
        }

        // The flag must be set before any combo is touched, since setSelectedItem fires action
        // events that would otherwise start a write back into the element in the middle of the
        // refresh.
        refreshing = true; // begin refreshing

        try {
            // The cast requires the attached element to be an feDisplacementMap; any other element
            // type throws ClassCastException here.
            SVGFEDisplacementMapElement fe = (SVGFEDisplacementMapElement) element;

            // Base values are read, not animated values, so the form shows what is stored in the
            // attributes.
            SVGLength x = fe.getX().getBaseVal();
            xField.setText(x.getValueAsString());

            SVGLength y = fe.getY().getBaseVal();
            yField.setText(y.getValueAsString());

            SVGLength width = fe.getWidth().getBaseVal();
            wField.setText(width.getValueAsString());

            SVGLength height = fe.getHeight().getBaseVal();
            hField.setText(height.getValueAsString());

            String result = fe.getResult().getBaseVal();
            resultField.setText(result);

            String value = fe.getIn1().getBaseVal();
            // Because the combo is editable, setSelectedItem accepts a value that is not in the
            // list and shows it as typed text.
            inCombo.setSelectedItem(value);

            value = fe.getIn2().getBaseVal();
            in2Combo.setSelectedItem(value);

            float f = fe.getScale().getBaseVal();
            // Float.toString renders a stored scale of 0 as "0.0"; on the write side the default
            // check compares that text with "0" through identicalLength.
            scaleField.setText(Float.toString(f));

            // The match ignores case. If the attribute is absent or holds none of R, G, B or A, no
            // index matches and the combo shows the default A.
            value = fe.getAttributeNS(null, "xChannelSelector");
            // Preselecting A gives the shown default when the loop below finds no match.
            xChannelCombo.setSelectedItem("A");
            for (int i=0; i<xChannelCombo.getItemCount(); i++) {
                if (value.equalsIgnoreCase(xChannelCombo.getItemAt(i).toString())) {
                    xChannelCombo.setSelectedIndex(i);
                }
            }

            value = fe.getAttributeNS(null, "yChannelSelector");
            // The y channel follows the same rule as the x channel above, with A as the fallback.
            yChannelCombo.setSelectedItem("A");
            for (int i=0; i<yChannelCombo.getItemCount(); i++) {
                if (value.equalsIgnoreCase(yChannelCombo.getItemAt(i).toString())) {
                    yChannelCombo.setSelectedIndex(i);
                }
            }
        } finally {
            // Clearing the flag in finally matters: if a getter or the cast throws, a flag left
            // true would make fieldActionPerformed ignore every later user edit.
            refreshing = false; // end refreshing
        }
    }

    private void fieldActionPerformed(ActionEvent e) {
        if (refreshing) { // discard this event while we are refreshing
            return;
        }

        SVGFEDisplacementMapElement fe = (SVGFEDisplacementMapElement) element;
        // The flag is set before any attribute is changed, so refreshes triggered during the
        // writes are skipped.
        editing = true;
        // begin an undo editing block
        DOMUndoManager undoMgr = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        // All attribute changes from one user action form a single undo step; end() sits in
        // finally so start and end stay paired even when validation fails.
        undoMgr.start("change attributes");

        // Attributes are written in order, and an exception stops at the failing one, so earlier
        // attributes keep their new values while later ones are left unchanged. For example, a
        // negative width leaves x and y written and height onward untouched.
        try {
            String name = "x";
            String value = xField.getText().trim();
            if (!DataTypeUtilities.identicalLength(value, "0%")) { // we don't store the default
                fe.setAttributeNS(null, name, value);
            } else {
                // Removing the attribute makes the element fall back to its default rather than
                // carrying an explicit copy of it.
                fe.removeAttributeNS(null, name);
            }

            name = "y";
            value = yField.getText().trim();
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                fe.setAttributeNS(null, name, value);
            } else {
                fe.removeAttributeNS(null, name);
            }

            name = "width";
            value = wField.getText().trim();
            // Width and height are parsed and checked for a negative value before the default
            // comparison; x and y have no such check and may be negative.
            float len = DataTypeUtilities.validateLength(value).floatValue();
            if (len < 0f) {
                throw new RuntimeException("A negative width value is an error.");
            }
            // 100% is treated as the default for width and height, so an entry matching it removes
            // the attribute.
            if (!DataTypeUtilities.identicalLength(value, "100%")) {
                fe.setAttributeNS(null, name, value);
            } else {
                fe.removeAttributeNS(null, name);
            }

            name = "height";
            value = hField.getText().trim();
            len = DataTypeUtilities.validateLength(value).floatValue();
            if (len < 0f) {
                throw new RuntimeException("A negative height value is an error.");
            }
            if (!DataTypeUtilities.identicalLength(value, "100%")) {
                fe.setAttributeNS(null, name, value);
            } else {
                fe.removeAttributeNS(null, name);
            }

            name = "result";
            value = resultField.getText().trim();
            // An empty or blank result name removes the attribute instead of storing an empty
            // string.
            if (value.length() > 0) {
                fe.setAttributeNS(null, name, value);
            } else {
                fe.removeAttributeNS(null, name);
            }

            name = "in";
            // For an editable combo the selected item is the typed text after Enter, so a custom
            // input name is written as entered, after trimming.
            value = inCombo.getSelectedItem().toString().trim();
            if (value.length() > 0) {
                fe.setAttributeNS(null, name, value);
            } else {
                fe.removeAttributeNS(null, name);
            }

            name = "in2";
            value = in2Combo.getSelectedItem().toString().trim();
            if (value.length() > 0) {
                fe.setAttributeNS(null, name, value);
            } else {
                fe.removeAttributeNS(null, name);
            }

            name = "scale";
            value = scaleField.getText().trim();
            // The return value of validateNumber is not used; the call is made for its check on
            // the text before the default comparison with "0".
            DataTypeUtilities.validateNumber(value);
            if (!DataTypeUtilities.identicalLength(value, "0")) {
                fe.setAttributeNS(null, name, value);
            } else {
                fe.removeAttributeNS(null, name);
            }

            name = "xChannelSelector";
            value = xChannelCombo.getSelectedItem().toString().trim();
            // Unlike the other attributes, both channel selectors are always written, even when A
            // is chosen, so after any edit the element carries explicit xChannelSelector and
            // yChannelSelector attributes.
            fe.setAttributeNS(null, name, value);

            name = "yChannelSelector";
            value = yChannelCombo.getSelectedItem().toString().trim();
            fe.setAttributeNS(null, name, value);

        } catch (Exception ex) {
            // show error dialog
            String message = ex.getMessage();
            // The exception's message becomes the dialog text, for instance "A negative width
            // value is an error." for a width of -5.
            JOptionPane.showMessageDialog(this, message, "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // end the undo editing block
            undoMgr.end();
            // editing must be cleared before refreshProperty, which returns at once while the flag
            // is set.
            editing = false;

            // Refreshing after an error puts the stored values back into the widgets, so a
            // rejected entry such as a width of -5 is replaced by the width the element still
            // holds.
            refreshProperty(); // show the values now stored in the element
        }
    }

    /**
     * These combos use the raw JComboBox type, so getItemAt and getSelectedItem return Object,
     * which is why the code calls toString on them.
     */
    private JComboBox inCombo;
    private JComboBox in2Combo;
    protected JTextField xField;
    protected JTextField yField;
    protected JTextField wField;
    protected JTextField hField;
    protected JTextField resultField;
    private JComboBox xChannelCombo;
    private JComboBox yChannelCombo;
    private JTextField scaleField;
    private JPanel jPanel1;
    private JPanel fillerPane;
}
