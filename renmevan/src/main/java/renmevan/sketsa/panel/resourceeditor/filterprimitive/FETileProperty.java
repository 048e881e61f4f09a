/*
 * Edits an SVG feTile filter primitive: the x, y, width and height of its subregion, its result
 * name and its "in" input. refreshProperty loads the element's base values into four length
 * fields, a result field and an editable combo box. An action on any of these controls runs
 * fieldActionPerformed, which rereads all six, sets or removes each attribute inside one undo
 * step, and then refreshes again. The editing and refreshing flags stop the load and the
 * write-back from setting each other off. A value equal to its default ("0%" for x and y, "100%"
 * for width and height, empty for result and in) is removed rather than written.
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
import javax.swing.border.EmptyBorder;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGFETileElement;
import org.w3c.dom.svg.SVGLength;

/**
 * FETile Property 
 */
public class FETileProperty extends AbstractFilterPrimitiveProperty {
    
    /**
     * Set while fieldActionPerformed is writing attributes. refreshProperty returns immediately
     * while it is true, so the controls keep the user's text until every value has been read.
     */
    private boolean editing = false;
    /**
     * This flag matters here because JComboBox.setSelectedItem in refreshProperty fires an action
     * event. Without this guard, that event would run the handler and record an undo step for a
     * plain reload.
     */
    private boolean refreshing = false;

    /** Creates new form FETileProperty */
    public FETileProperty() {
        // The components are built first, because initEventHandler attaches listeners to them.
        initComponents();
        initEventHandler();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        JLabel xLabel = new JLabel();
        xField = new JTextField();
        JLabel yLabel = new JLabel();
        yField = new JTextField();
        JLabel widthLabel = new JLabel();
        wField = new JTextField();
        JLabel heightLabel = new JLabel();
        hField = new JTextField();
        JLabel inLabel = new JLabel();
        inCombo = new JComboBox();
        JLabel resultLabel = new JLabel();
        resultField = new JTextField();
        fillerPane = new JPanel();


        // Labels sit in column 0, right-aligned with EAST, and controls sit in column 1, from row
        // 0 (x) to row 5 (result). The filler takes row 6.
        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        setPreferredSize(new Dimension(200, 170));
        xLabel.setText("x");
        // xLabel and xField keep the default RELATIVE grid position, so insertion order places
        // them in row 0 at columns 0 and 1. xField's weightx 1.0 gives column 1 all the spare
        // width.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(xLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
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

        // The combo is editable so a name that is not in the list, such as another primitive's
        // result name, can be typed in. The listed entries are the standard SVG input keywords.
        inCombo.setEditable(true);
        inCombo.setModel(new DefaultComboBoxModel<String>(new String[]{
                "SourceGraphic", "SourceAlpha",
                "BackgroundImage", "BackgroundAlpha",
                "FillPaint", "StrokePaint"
            }));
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

        // The filler spans both columns and takes all vertical slack, pinning the rows to the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);

    }//GEN-END:initComponents

    private void initEventHandler() {
        // One shared listener serves all five text fields and the combo. The combo fires on a
        // selection change and when typed text is committed.
        ActionListener handler = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                fieldActionPerformed(evt);
            }
        };
        xField.addActionListener(handler);
        yField.addActionListener(handler);
        wField.addActionListener(handler);
        hField.addActionListener(handler);
        resultField.addActionListener(handler);
        inCombo.addActionListener(handler);
    }

    /**
     * This is called when this property values need to be refresh
     */
    public void refreshProperty() {
        // There is nothing to load until an element has been assigned. The cast below assumes the
        // element is a feTile element.
        if (element == null) {
            return;
        }
        if (editing == true) {
            return;
        }
        refreshing = true;
        try {
            SVGFETileElement feTile = (SVGFETileElement) element;

            // x
            SVGLength xValue = feTile.getX().getBaseVal();
            // getValueAsString keeps the unit, so a percentage length reads back with its "%" and
            // matches the text the handler compares against.
            xField.setText(xValue.getValueAsString());

            // y
            SVGLength yValue = feTile.getY().getBaseVal();
            yField.setText(yValue.getValueAsString());

            // width
            SVGLength wValue = feTile.getWidth().getBaseVal();
            wField.setText(wValue.getValueAsString());

            // height
            SVGLength hValue = feTile.getHeight().getBaseVal();
            hField.setText(hValue.getValueAsString());

            // result
            String resultValue = feTile.getResult().getBaseVal();
            resultField.setText(resultValue);

            // in
            String inValue = feTile.getIn1().getBaseVal();
            // Because the combo is editable, setSelectedItem also accepts an input name that is
            // not in the list and shows it as the current text.
            inCombo.setSelectedItem(inValue);

        } finally {
            refreshing = false;
        }
    }

    private void fieldActionPerformed(ActionEvent evt) {
        // Drops the action event that setSelectedItem fires while refreshProperty is loading the
        // controls.
        if (refreshing) {
            return;
        }
        String attr = null;
        SVGFETileElement feTile = (SVGFETileElement) element;
        editing = true;

        // All writes below form one "change attributes" undo step. end is called in the finally
        // block, so the step closes even when a value is rejected.
        DOMUndoManager um = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        um.start("change attributes");
        try {
            // x
            attr = "x";
            String x = xField.getText().trim();

            // Example: "0%" removes x, while "10" or "5%" is written exactly as typed.
            if (DataTypeUtilities.identicalLength(x, "0%") == false) {
                feTile.setAttributeNS(null, attr, x);
            } else {
                feTile.removeAttributeNS(null, attr);
            }

            // y
            attr = "y";
            String y = yField.getText().trim();

            if (DataTypeUtilities.identicalLength(y, "0%") == false) {
                feTile.setAttributeNS(null, attr, y);
            } else {
                feTile.removeAttributeNS(null, attr);
            }

            // width
            attr = "width";
            String width = wField.getText().trim();

            // negative width produce error
            float wf = DataTypeUtilities.validateLength(width).floatValue();
            // validateLength returns the length as a Number. A negative result, for example from
            // "-5", throws and ends the update here, with x and y already written in this undo
            // step.
            if (wf < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }

            // Example: "100%" removes width, while "50%" or "200" is written as typed.
            if (DataTypeUtilities.identicalLength(width, "100%") == false) {
                feTile.setAttributeNS(null, attr, width);
            } else {
                // use default: fill the entire region
                feTile.removeAttributeNS(null, attr);
            }

            // height
            attr = "height";
            String height = hField.getText().trim();

            // negative height produce error
            float hf = DataTypeUtilities.validateLength(height).floatValue();
            // Height goes through the same check as width, and a negative value stops the update
            // before result and in are touched.
            if (hf < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }

            if (DataTypeUtilities.identicalLength(height, "100%") == false) {
                feTile.setAttributeNS(null, attr, height);
            } else {
                // use default: fill the entire region
                feTile.removeAttributeNS(null, attr);
            }

            // result
            attr = "result";
            String result = resultField.getText().trim();

            // An empty result removes the attribute instead of writing result="".
            if (result.length() > 0) {
                feTile.setAttributeNS(null, attr, result);
            } else {
                feTile.removeAttributeNS(null, attr);
            }

            // in
            attr = "in";
            // Reads the combo's selected item, which for an editable combo is the text the user
            // last committed. Empty text removes the in attribute.
            String in = inCombo.getSelectedItem().toString().trim();

            if (in.length() > 0) {
                feTile.setAttributeNS(null, attr, in);
            } else {
                feTile.removeAttributeNS(null, attr);
            }

        } catch (Exception e) {
            // the user input an invalid value, e.g. not a number, negative number
            JOptionPane.showMessageDialog(this, e.getMessage(), 
                    "Value Error", JOptionPane.ERROR_MESSAGE); 
        } finally {
            // editing is cleared before refreshProperty runs, because refreshProperty returns
            // early while it is set. The refresh then shows what the element actually holds,
            // including the old values of any fields skipped after an error.
            um.end();
            editing = false;
            refreshProperty();
        }


        return;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel fillerPane;
    protected javax.swing.JTextField hField;
    /**
     * This is an editable combo, so the selected item may be typed text rather than one of the
     * listed keywords.
     */
    private javax.swing.JComboBox inCombo;
    protected javax.swing.JTextField resultField;
    protected javax.swing.JTextField wField;
    protected javax.swing.JTextField xField;
    protected javax.swing.JTextField yField;
    // End of variables declaration//GEN-END:variables
}
