/*
 * Edits the feComponentTransfer filter primitive itself: its subregion (x, y, width, height), its
 * input reference and its result name. refreshProperty loads these from the element's base values
 * into four length fields, an editable input combo and a result field. Enter in any field or a
 * combo action runs fieldActionPerformed, which validates and writes all six attributes in one
 * undo step and then reloads. The editing and refreshing flags keep the two paths from re-entering
 * each other, and refreshProperty does nothing while the inherited element is null.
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

import org.w3c.dom.svg.SVGFEComponentTransferElement;
import org.w3c.dom.svg.SVGLength;

/**
 * FEComponentTransfer element property editor
 */
public class FEComponentTransferProperty extends AbstractFilterPrimitiveProperty {
    /**
     * True during fieldActionPerformed, so refreshProperty returns early instead of replacing the
     * fields being read.
     */
    private boolean editing = false;
    /**
     * True while refreshProperty fills the controls. setSelectedItem on inCombo fires an
     * ActionEvent, which fieldActionPerformed must ignore so loading does not write back.
     */
    private boolean refreshing = false;
    private JPanel fillerPane;
    protected JTextField hField;
    private JComboBox inCombo;
    protected JTextField resultField;
    protected JTextField wField;
    protected JTextField xField;
    protected JTextField yField;

    /** Creates new property */
    public FEComponentTransferProperty() {
        initComponents();
        initEventHandler();
    }
    
    private void initComponents() {
        JLabel xLabel = new JLabel();
        this.xField = new JTextField();

        JLabel yLabel = new JLabel();
        this.yField = new JTextField();

        JLabel widthLabel = new JLabel();
        this.wField = new JTextField();

        JLabel heightLabel = new JLabel();
        this.hField = new JTextField();

        JLabel inLabel = new JLabel();
        this.inCombo = new JComboBox<>();

        JLabel resultLabel = new JLabel();
        this.resultField = new JTextField();
        
        this.fillerPane = new JPanel();

        this.setLayout(new GridBagLayout());

        this.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        this.setPreferredSize(new Dimension(200, 170));
        xLabel.setText("x");
        // No gridx or gridy is set here, so both default to RELATIVE. That places xLabel at column
        // 0, row 0 and xField beside it in column 1, whose weightx of 1.0 lets that column absorb
        // extra width for all rows.
        GridBagConstraints gX = new GridBagConstraints();
        gX.insets = new Insets(0, 0, 0, 5);
        gX.anchor = GridBagConstraints.EAST;
        this.add(xLabel, gX);
        
        gX = new GridBagConstraints();
        gX.fill = GridBagConstraints.HORIZONTAL;
        gX.anchor = GridBagConstraints.NORTHWEST;
        gX.weightx = 1.0;
        this.add(xField, gX);

        yLabel.setText("y");
        gX = new GridBagConstraints();
        gX.gridx = 0;
        gX.gridy = 1;
        gX.insets = new Insets(0, 0, 0, 5);
        gX.anchor = GridBagConstraints.EAST;
        this.add(yLabel, gX);

        gX = new GridBagConstraints();
        gX.gridx = 1;
        gX.gridy = 1;
        gX.fill = GridBagConstraints.HORIZONTAL;
        gX.anchor = GridBagConstraints.NORTHWEST;
        gX.insets = new Insets(2, 0, 0, 0);
        this.add(yField, gX);

        widthLabel.setText("width");
        gX = new GridBagConstraints();
        gX.gridx = 0;
        gX.gridy = 2;
        gX.insets = new Insets(0, 0, 0, 5);
        gX.anchor = GridBagConstraints.EAST;
        this.add(widthLabel, gX);

        gX = new GridBagConstraints();
        gX.gridx = 1;
        gX.gridy = 2;
        gX.fill = GridBagConstraints.HORIZONTAL;
        gX.anchor = GridBagConstraints.NORTHWEST;
        gX.insets = new Insets(2, 0, 0, 0);
        this.add(wField, gX);
        
        heightLabel.setText("height");
        gX = new GridBagConstraints();
        gX.gridx = 0;
        gX.gridy = 3;
        gX.insets = new Insets(0, 0, 0, 5);
        gX.anchor = GridBagConstraints.EAST;
        this.add(heightLabel, gX);

        gX = new GridBagConstraints();
        gX.gridx = 1;
        gX.gridy = 3;
        gX.fill = GridBagConstraints.HORIZONTAL;
        gX.anchor = GridBagConstraints.NORTHWEST;
        gX.insets = new Insets(2, 0, 0, 0);
        this.add(hField, gX);
        
        inLabel.setText("in");
        gX = new GridBagConstraints();
        gX.gridx = 0;
        gX.gridy = 4;
        gX.insets = new Insets(0, 0, 0, 5);
        gX.anchor = GridBagConstraints.EAST;
        this.add(inLabel, gX);
        
        // The combo is editable, so a user can type the result name of another primitive as well
        // as pick a standard input. refreshProperty puts any stored in value into the editor even
        // when it is not in the list.
        this.inCombo.setEditable(true);
        this.inCombo.setModel(new DefaultComboBoxModel<>(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        gX = new GridBagConstraints();
        gX.gridx = 1;
        gX.gridy = 4;
        gX.fill = GridBagConstraints.HORIZONTAL;
        gX.anchor = GridBagConstraints.NORTHWEST;
        gX.insets = new Insets(2, 0, 0, 0);
        this.add(inCombo, gX);

        resultLabel.setText("result");
        gX = new GridBagConstraints();
        gX.gridx = 0;
        gX.gridy = 5;
        gX.insets = new Insets(0, 0, 0, 5);
        gX.anchor = GridBagConstraints.EAST;
        this.add(resultLabel, gX);

        gX = new GridBagConstraints();
        gX.gridx = 1;
        gX.gridy = 5;
        gX.fill = GridBagConstraints.HORIZONTAL;
        gX.anchor = GridBagConstraints.NORTHWEST;
        gX.insets = new Insets(2, 0, 0, 0);
        this.add(resultField, gX);

        // The filler spans both columns in row 6 and takes all spare height, keeping the rows at
        // the top of the panel.
        gX = new GridBagConstraints();
        gX.gridx = 0;
        gX.gridy = 6;
        gX.gridwidth = 2;
        gX.fill = GridBagConstraints.BOTH;
        gX.weighty = 1.0;
        this.add(this.fillerPane, gX);
    }

    private void initEventHandler() {
        ActionListener fieldListener = new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                fieldActionPerformed(event);
            }
        };
        // One shared listener means Enter in any field writes all six attributes from the current
        // contents of every control.
        this.xField.addActionListener(fieldListener);
        this.yField.addActionListener(fieldListener);
        this.wField.addActionListener(fieldListener);
        this.hField.addActionListener(fieldListener);
        this.resultField.addActionListener(fieldListener);
        this.inCombo.addActionListener(fieldListener);
    }

    public void refreshProperty() {
        if (this.element == null) return;
        if (this.editing) return;
        
        refreshing = true;
        try {
            SVGFEComponentTransferElement fe = (SVGFEComponentTransferElement) this.element;
            // getValueAsString keeps the unit, so a stored width of 100% is shown as a percentage,
            // not as a resolved number.
            SVGLength length = fe.getX().getBaseVal();
            this.xField.setText(length.getValueAsString());
            length = fe.getY().getBaseVal();
            this.yField.setText(length.getValueAsString());
            length = fe.getWidth().getBaseVal();
            this.wField.setText(length.getValueAsString());
            length = fe.getHeight().getBaseVal();
            this.hField.setText(length.getValueAsString());
            String s = fe.getResult().getBaseVal();
            this.resultField.setText(s);
            s = fe.getIn1().getBaseVal();
            this.inCombo.setSelectedItem(s);
        } finally {
            refreshing = false;
        }
    }

    private void fieldActionPerformed(final ActionEvent event) {
        if (this.refreshing) return;
        
        SVGFEComponentTransferElement fe = (SVGFEComponentTransferElement) this.element;
        this.editing = true;
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(this.element.getOwnerDocument());
        // Every attribute write below is grouped between start and end, so one undo reverts the
        // whole edit.
        undoManager.start("change attributes");
        String an,av;
        try {
            //x
            an = "x";
            av = this.xField.getText().trim();
            // x and y are not validated here. When identicalLength matches 0%, the SVG default,
            // the attribute is removed; otherwise the text is written unchanged.
            if (!DataTypeUtilities.identicalLength(av, "0%")) {
                fe.setAttributeNS(null, an, av);
            } else {
                fe.removeAttributeNS(null, an);
            }

            // y
            an = "y";
            av = this.yField.getText().trim();
            if (!DataTypeUtilities.identicalLength(av, "0%")) {
                fe.setAttributeNS(null, an, av);
            } else {
                fe.removeAttributeNS(null, an);
            }

            // width
            an = "width";
            av = this.wField.getText().trim();
            // validateLength throws on text that is not a length, and a negative value is rejected
            // explicitly. Since x and y have already been written by this point, a bad width
            // leaves those two changes in place.
            float f = DataTypeUtilities.validateLength(av).floatValue(); // check for value
            if (f < 0.0f) throw new RuntimeException("A negative width value is an error.");
            // A width matching 100%, the default subregion size, is removed rather than stored;
            // height follows the same rule.
            if (!DataTypeUtilities.identicalLength(av, "100%")) {
                fe.setAttributeNS(null, an, av);
            } else {
                fe.removeAttributeNS(null, an);
            }

            // height
            an = "height";
            av = this.hField.getText().trim();
            f = DataTypeUtilities.validateLength(av).floatValue(); // check for value
            if (f < 0.0f) throw new RuntimeException("A negative height value is an error.");
            if (!DataTypeUtilities.identicalLength(av, "100%")) {
                fe.setAttributeNS(null, an, av);
            } else {
                fe.removeAttributeNS(null, an);
            }

            // result
            an = "result";
            av = this.resultField.getText().trim();
            // An empty result name removes the attribute, so no empty name is stored.
            if (av.length() > 0) {
                fe.setAttributeNS(null, an, av);
            } else {
                fe.removeAttributeNS(null, an);
            }
            
            an = "in";
            // Because the combo is editable, this is the trimmed typed or selected text. Empty
            // text removes the in attribute.
            av = this.inCombo.getSelectedItem().toString().trim();
            if (av.length() > 0) {
                fe.setAttributeNS(null, an, av);
            } else {
                fe.removeAttributeNS(null, an);
            }
        } catch (Exception e) {
            // Attributes processed before the failure stay written within this undo step, and the
            // remaining ones are skipped.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // This runs after the error return as well. It closes the undo step, clears editing
            // and then reloads the controls, so rejected text is replaced by what the element
            // actually holds.
            undoManager.end();
            this.editing = false;
            refreshProperty();
        }
    }    
}
