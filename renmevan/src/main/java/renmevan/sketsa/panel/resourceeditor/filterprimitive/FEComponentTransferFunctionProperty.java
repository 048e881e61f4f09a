/*
 * Edits one SVG component transfer function element, the child of feComponentTransfer that maps a
 * single colour channel, through a type combo and six text fields. refreshProperty copies the
 * element's type, tableValues and numeric base values into the controls. Pressing Enter in any
 * field, or choosing a type, runs fieldActionPerformed, which writes every control back as
 * attributes inside one undo step and then refreshes. The editing and refreshing flags stop these
 * two paths from triggering each other. refreshProperty does nothing while the inherited element
 * is null.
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

import org.w3c.dom.svg.SVGComponentTransferFunctionElement;

/**
 * FEComponentTransferFunction element property editor
 */
public class FEComponentTransferFunctionProperty extends AbstractFilterPrimitiveProperty {
    /**
     * True while fieldActionPerformed writes attributes, so a refreshProperty call arriving in
     * that span returns early instead of overwriting the fields still being read.
     */
    private boolean editing = false;
    /**
     * True while refreshProperty fills the controls. setSelectedIndex on typeCombo fires an
     * ActionEvent, and this flag makes fieldActionPerformed ignore it, so loading never writes
     * back to the element.
     */
    private boolean refreshing = false;

    protected JTextField amplitudeField;
    protected JTextField exponentField;
    private JPanel fillerPane;
    protected JTextField interceptField;
    private JTextField offsetField;
    protected JTextField slopeField;
    protected JTextField tableField;
    private JComboBox typeCombo;

    /** Creates new property */
    public FEComponentTransferFunctionProperty() {
        // The controls must exist before initEventHandler attaches listeners to them.
        initComponents();
        initEventHandler();
    }
    
    private void initComponents() {
        JLabel typeLabel = new JLabel();
        this.typeCombo = new JComboBox<>();

        JLabel tableLabel = new JLabel();
        this.tableField = new JTextField();

        JLabel slopeLabel = new JLabel();
        this.slopeField = new JTextField();

        JLabel interceptLabel = new JLabel();
        this.interceptField = new JTextField();

        JLabel amplitudeLabel = new JLabel();
        this.amplitudeField = new JTextField();

        JLabel exponentLabel = new JLabel();
        this.exponentField = new JTextField();
        
        JLabel offsetLabel = new JLabel();
        this.offsetField = new JTextField();
        
        this.fillerPane = new JPanel();

        // Two-column grid: labels sit right-aligned in column 0 and controls stretch horizontally
        // in column 1, one row per attribute from row 0 (type) to row 6 (offset).
        this.setLayout(new GridBagLayout());

        this.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        this.setPreferredSize(new Dimension(200, 200));
        typeLabel.setText("type");
        GridBagConstraints gX = new GridBagConstraints();
        gX.insets = new Insets(0, 0, 0, 5);
        gX.anchor = GridBagConstraints.EAST;
        this.add(typeLabel, gX);
        
        // The five items are the SVG transfer function types. refreshProperty selects among them
        // by case-insensitive text match, and fieldActionPerformed writes the selected text as the
        // type attribute.
        typeCombo.setModel(new DefaultComboBoxModel<>(new String[] { "identity", "table", "discrete", "linear", "gamma" }));
        gX = new GridBagConstraints();
        gX.gridx = 1;
        gX.gridy = 0;
        gX.fill = GridBagConstraints.HORIZONTAL;
        gX.anchor = GridBagConstraints.NORTHWEST;
        this.add(this.typeCombo, gX);

        tableLabel.setText("table");
        gX = new GridBagConstraints();
        gX.gridx = 0;
        gX.gridy = 1;
        gX.insets = new Insets(0, 0, 0, 5);
        gX.anchor = GridBagConstraints.EAST;
        this.add(tableLabel, gX);

        gX = new GridBagConstraints();
        gX.gridx = 1;
        gX.gridy = 1;
        gX.fill = GridBagConstraints.HORIZONTAL;
        gX.anchor = GridBagConstraints.NORTHWEST;
        gX.insets = new Insets(2, 0, 0, 0);
        this.add(this.tableField, gX);

        slopeLabel.setText("slope");
        gX = new GridBagConstraints();
        gX.gridx = 0;
        gX.gridy = 2;
        gX.insets = new Insets(0, 0, 0, 5);
        gX.anchor = GridBagConstraints.EAST;
        this.add(slopeLabel, gX);

        gX = new GridBagConstraints();
        gX.gridx = 1;
        gX.gridy = 2;
        gX.fill = GridBagConstraints.HORIZONTAL;
        gX.anchor = GridBagConstraints.NORTHWEST;
        gX.insets = new Insets(2, 0, 0, 0);
        this.add(this.slopeField, gX);

        interceptLabel.setText("intercept");
        gX = new GridBagConstraints();
        gX.gridx = 0;
        gX.gridy = 3;
        gX.insets = new Insets(0, 0, 0, 5);
        gX.anchor = GridBagConstraints.EAST;
        this.add(interceptLabel, gX);

        gX = new GridBagConstraints();
        gX.gridx = 1;
        gX.gridy = 3;
        gX.fill = GridBagConstraints.HORIZONTAL;
        gX.anchor = GridBagConstraints.NORTHWEST;
        gX.insets = new Insets(2, 0, 0, 0);
        this.add(this.interceptField, gX);

        amplitudeLabel.setText("amplitude");
        gX = new GridBagConstraints();
        gX.gridx = 0;
        gX.gridy = 4;
        gX.insets = new Insets(0, 0, 0, 5);
        gX.anchor = GridBagConstraints.EAST;
        this.add(amplitudeLabel, gX);

        gX = new GridBagConstraints();
        gX.gridx = 1;
        gX.gridy = 4;
        gX.fill = GridBagConstraints.HORIZONTAL;
        gX.anchor = GridBagConstraints.NORTHWEST;
        // This is the only constraint in column 1 with horizontal weight. GridBagLayout applies a
        // column's largest weight to the whole column, so every field widens with the panel while
        // the labels keep their size.
        gX.weightx = 1.0;
        gX.insets = new Insets(2, 0, 0, 0);
        this.add(this.amplitudeField, gX);

        exponentLabel.setText("exponent");
        gX = new GridBagConstraints();
        gX.gridx = 0;
        gX.gridy = 5;
        gX.insets = new Insets(0, 0, 0, 5);
        gX.anchor = GridBagConstraints.EAST;
        this.add(exponentLabel, gX);

        gX = new GridBagConstraints();
        gX.gridx = 1;
        gX.gridy = 5;
        gX.fill = GridBagConstraints.HORIZONTAL;
        gX.anchor = GridBagConstraints.NORTHWEST;
        gX.insets = new Insets(2, 0, 0, 0);
        this.add(this.exponentField, gX);
        
        offsetLabel.setText("offset");
        gX = new GridBagConstraints();
        gX.gridx = 0;
        gX.gridy = 6;
        gX.insets = new Insets(0, 0, 0, 5);
        gX.anchor = GridBagConstraints.EAST;
        this.add(offsetLabel, gX);

        gX = new GridBagConstraints();
        gX.gridx = 1;
        gX.gridy = 6;
        gX.fill = GridBagConstraints.HORIZONTAL;
        gX.anchor = GridBagConstraints.NORTHWEST;
        gX.insets = new Insets(2, 0, 0, 0);
        this.add(this.offsetField, gX);

        // The filler in row 7 spans both columns and takes all extra vertical space, keeping the
        // attribute rows packed at the top of the 200x200 panel.
        gX = new GridBagConstraints();
        gX.gridx = 0;
        gX.gridy = 7;
        gX.gridwidth = 2;
        gX.fill = GridBagConstraints.BOTH;
        gX.weighty = 1.0;
        this.add(this.fillerPane, gX);
    }

    private void initEventHandler() {
        // One listener serves all seven controls, so Enter in any single field or a new type
        // choice rewrites every attribute from the current contents of all fields.
        ActionListener fieldListener = new ActionListener() {
            public void actionPerformed(final ActionEvent event) {
                fieldActionPerformed(event);
            }
        };
        this.tableField.addActionListener(fieldListener);
        this.slopeField.addActionListener(fieldListener);
        this.interceptField.addActionListener(fieldListener);
        this.amplitudeField.addActionListener(fieldListener);
        this.exponentField.addActionListener(fieldListener);
        this.offsetField.addActionListener(fieldListener);
        this.typeCombo.addActionListener(fieldListener);
    }

    public void refreshProperty() {
        // There is nothing to show until an element is assigned. While an edit is in progress the
        // fields hold the user's text and must not be replaced.
        if (this.element == null) return;
        if (this.editing) return;
        
        refreshing = true;
        try {
            SVGComponentTransferFunctionElement fe = (SVGComponentTransferFunctionElement) this.element;
            // getAttributeNS gives an empty string for an absent attribute. That matches no item,
            // so the combo keeps its previous selection; if several items matched, the last one
            // would win.
            String s = fe.getAttributeNS(null, "type");
            for (int i = 0; i < this.typeCombo.getItemCount(); i++) {
                if (s.equalsIgnoreCase(this.typeCombo.getItemAt(i).toString())) {
                    this.typeCombo.setSelectedIndex(i);
                }
            }
            s = fe.getAttributeNS(null, "tableValues");
            this.tableField.setText(s.trim());
            
            // Numeric values are read from the animated base values and formatted by
            // Float.toString, so a slope of 1 appears as "1.0".
            float f = fe.getSlope().getBaseVal();
            this.slopeField.setText(Float.toString(f));
            
            f = fe.getIntercept().getBaseVal();
            this.interceptField.setText(Float.toString(f));
            
            f = fe.getAmplitude().getBaseVal();
            this.amplitudeField.setText(Float.toString(f));
           
            f = fe.getExponent().getBaseVal();
            this.exponentField.setText(Float.toString(f));
            
            f = fe.getOffset().getBaseVal();
            this.offsetField.setText(Float.toString(f));
        } finally {
            // This runs even if the cast or a DOM call throws, so a failed load cannot leave field
            // actions permanently ignored.
            refreshing = false;
        }
    }

    private void fieldActionPerformed(final ActionEvent event) {
        if (this.refreshing) return;
        
        SVGComponentTransferFunctionElement fe = (SVGComponentTransferFunctionElement) this.element;
        this.editing = true;
        // All attribute changes below are grouped between start and end, so one undo reverts the
        // whole edit.
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(this.element.getOwnerDocument());
        undoManager.start("change attributes");
        String an,av;
        try {
            // type
            an = "type";
            // The combo is not editable, so the value is always one of the five listed types.
            av = this.typeCombo.getSelectedItem().toString().trim();
            fe.setAttributeNS(null, an, av);

            // tableValues
            an = "tableValues";
            av = this.tableField.getText().trim();
            // An empty table field removes tableValues. Otherwise the list is validated first; if
            // validation throws, control jumps to the catch before this or any later attribute is
            // written.
            if (av.length() > 0) {
                DataTypeUtilities.validateNumberList(av);
                fe.setAttributeNS(null, an, av);
            } else {
                fe.removeAttributeNS(null, an);
            }
            // slope
            an = "slope";
            av = this.slopeField.getText().trim();
            // If validateNumber throws, the text is rejected. When identicalLength matches 1, the
            // SVG default slope, the attribute is removed rather than written, so the element
            // keeps only non-default values; the same pattern follows with default 0 for intercept
            // and offset and 1 for amplitude and exponent.
            DataTypeUtilities.validateNumber(av); // check for value
            if (!DataTypeUtilities.identicalLength(av, "1")) {
                fe.setAttributeNS(null, an, av);
            } else {
                fe.removeAttributeNS(null, an);
            }
            
            // intercept
            an = "intercept";
            av = this.interceptField.getText().trim();
            DataTypeUtilities.validateNumber(av); // check for value
            if (!DataTypeUtilities.identicalLength(av, "0")) {
                fe.setAttributeNS(null, an, av);
            } else {
                fe.removeAttributeNS(null, an);
            }
            
            // amplitude
            an = "amplitude";
            av = this.amplitudeField.getText().trim();
            DataTypeUtilities.validateNumber(av); // check for value
            if (!DataTypeUtilities.identicalLength(av, "1")) {
                fe.setAttributeNS(null, an, av);
            } else {
                fe.removeAttributeNS(null, an);
            }

            // exponent
            an = "exponent";
            av = this.exponentField.getText().trim();
            DataTypeUtilities.validateNumber(av); // check for value
            if (!DataTypeUtilities.identicalLength(av, "1")) {
                fe.setAttributeNS(null, an, av);
            } else {
                fe.removeAttributeNS(null, an);
            }
            
            // offset
            an = "offset";
            av = this.offsetField.getText().trim();
            DataTypeUtilities.validateNumber(av); // check for value
            if (!DataTypeUtilities.identicalLength(av, "0")) {
                fe.setAttributeNS(null, an, av);
            } else {
                fe.removeAttributeNS(null, an);
            }
        } catch (Exception e) {
            // Attributes handled before the failing one have already been written and stay in this
            // undo step. Later attributes are skipped and the exception's message is shown.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // This runs on success and after the error return alike. It closes the undo step,
            // clears editing and then reloads the fields from the element, so they show what was
            // actually stored and any rejected text is replaced.
            undoManager.end();
            this.editing = false;
            refreshProperty();
        }
    }    
}
