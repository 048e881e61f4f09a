/*
 * A Swing property panel that shows and edits the attributes of an SVG Gaussian blur filter
 * primitive held in the inherited element field. refreshProperty copies the element's values for
 * x, y, width, height, result, in and stdDeviation into text fields and an editable combo box.
 * Pressing Enter in a field, or choosing a combo entry, runs fieldActionPerformed. That method
 * writes every field back as attributes inside one undo-manager span, then calls refreshProperty
 * again. The editing and refreshing flags keep these two paths from re-entering each other.
 */
package renmevan.sketsa.panel.resourceeditor.filterprimitive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGFEGaussianBlurElement;
import org.w3c.dom.svg.SVGLength;

/**
 * The inherited element must be an SVGFEGaussianBlurElement, since both refreshProperty and
 * fieldActionPerformed cast it without checking.
 */
public class FEGaussianBlurProperty extends AbstractFilterPrimitiveProperty {
    /**
     * True while fieldActionPerformed writes attributes; refreshProperty returns at once while it
     * is set, so the fields the user typed are not overwritten mid-edit.
     */
    private boolean editing = false;
    /**
     * True while refreshProperty fills the widgets; inCombo.setSelectedItem fires an action event,
     * and this flag makes fieldActionPerformed ignore it instead of writing the just-read values
     * back.
     */
    private boolean refreshing = false;
    private javax.swing.JPanel fillerPane;
    private javax.swing.JComboBox inCombo;
    private javax.swing.JPanel jPanel1;
    protected javax.swing.JTextField resultField;
    private javax.swing.JTextField stdDevXField;
    private javax.swing.JTextField stdDevYField;
    protected javax.swing.JTextField wField;
    protected javax.swing.JTextField xField;
    protected javax.swing.JTextField yField;
    protected javax.swing.JTextField hField;
  
    /** Creates new form FEGaussianBlurProperty */
    public FEGaussianBlurProperty() {
        super();
        // The widgets must exist before initEventHandler attaches listeners to them.
        initComponents();
        initEventHandler();

    }

    private void initComponents() {//GEN-BEGIN:initComponents
        javax.swing.JLabel xLabel = new javax.swing.JLabel();
        javax.swing.JLabel yLabel = new javax.swing.JLabel();
        javax.swing.JLabel wLabel = new javax.swing.JLabel();
        javax.swing.JLabel hLabel = new javax.swing.JLabel();
        javax.swing.JLabel resultLabel = new javax.swing.JLabel();
        javax.swing.JLabel inLabel = new javax.swing.JLabel();
        xField = new javax.swing.JTextField();
        yField = new javax.swing.JTextField();
        wField = new javax.swing.JTextField();
        hField = new javax.swing.JTextField();
        inCombo = new javax.swing.JComboBox();
        resultField = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        javax.swing.JLabel stdDevXLabel = new javax.swing.JLabel();
        javax.swing.JLabel stdDevYLabel = new javax.swing.JLabel();
        stdDevXField = new javax.swing.JTextField();
        stdDevYField = new javax.swing.JTextField();
        fillerPane = new javax.swing.JPanel();

        // Labels sit in column 0 and inputs in column 1; rows 0 to 3 hold x, y, width and height,
        // row 4 the input, row 5 the result, row 6 the std deviation group and row 7 a filler.
        setLayout(new java.awt.GridBagLayout());

        setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        setPreferredSize(new java.awt.Dimension(200, 250));
        xLabel.setText("x");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.EAST;
        add(xLabel, gridBagConstraints1);

        yLabel.setText("y");
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.insets = new java.awt.Insets(2, 0, 0, 5);
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.EAST;
        add(yLabel, gridBagConstraints2);

        wLabel.setText("width");
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.insets = new java.awt.Insets(2, 0, 0, 5);
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.EAST;
        add(wLabel, gridBagConstraints3);

        hLabel.setText("height");
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 3;
        gridBagConstraints4.insets = new java.awt.Insets(2, 0, 0, 5);
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.EAST;
        add(hLabel, gridBagConstraints4);

        resultLabel.setText("result");
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 5;
        gridBagConstraints5.insets = new java.awt.Insets(2, 0, 0, 5);
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.EAST;
        add(resultLabel, gridBagConstraints5);

        inLabel.setText("in");
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 4;
        gridBagConstraints6.insets = new java.awt.Insets(2, 0, 0, 5);
        gridBagConstraints6.anchor = java.awt.GridBagConstraints.EAST;
        add(inLabel, gridBagConstraints6);

        // Only this first input carries weightx 1.0, which makes column 1 absorb all extra width
        // for every row.
        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints7.weightx = 1.0;
        add(xField, gridBagConstraints7);

        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints8.insets = new java.awt.Insets(2, 0, 0, 0);
        add(yField, gridBagConstraints8);

        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 2;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints9.insets = new java.awt.Insets(2, 0, 0, 0);
        add(wField, gridBagConstraints9);

        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 3;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints10.insets = new java.awt.Insets(2, 0, 0, 0);
        add(hField, gridBagConstraints10);

        // Editable, so the user can type the result name of an earlier primitive as well as pick
        // one of the listed standard inputs.
        inCombo.setEditable(true);
        inCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 4;
        gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints11.insets = new java.awt.Insets(2, 0, 0, 0);
        add(inCombo, gridBagConstraints11);

        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 5;
        gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints12.insets = new java.awt.Insets(2, 0, 0, 0);
        add(resultField, gridBagConstraints12);

        // A nested panel holds the two standard deviation values and is placed across both columns
        // at row 6.
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jPanel1.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.TitledBorder("Std Deviation"), new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5))));
        stdDevXLabel.setText("x");
        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(stdDevXLabel, gridBagConstraints13);

        stdDevYLabel.setText("y");
        java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 1;
        gridBagConstraints14.insets = new java.awt.Insets(2, 0, 0, 5);
        gridBagConstraints14.anchor = java.awt.GridBagConstraints.WEST;
        jPanel1.add(stdDevYLabel, gridBagConstraints14);

        java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 1;
        gridBagConstraints15.gridy = 0;
        gridBagConstraints15.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints15.weightx = 1.0;
        jPanel1.add(stdDevXField, gridBagConstraints15);

        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 1;
        gridBagConstraints16.gridy = 1;
        gridBagConstraints16.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints16.insets = new java.awt.Insets(2, 0, 0, 0);
        jPanel1.add(stdDevYField, gridBagConstraints16);

        java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 6;
        gridBagConstraints17.gridwidth = 2;
        gridBagConstraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints17.insets = new java.awt.Insets(5, 0, 0, 0);
        add(jPanel1, gridBagConstraints17);

        // The filler takes all spare height (weighty 1.0), so the rows above stay packed at the
        // top of the panel.
        java.awt.GridBagConstraints gridBagConstraints18 = new java.awt.GridBagConstraints();
        gridBagConstraints18.gridx = 0;
        gridBagConstraints18.gridy = 7;
        gridBagConstraints18.gridwidth = 2;
        gridBagConstraints18.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints18.weighty = 1.0;
        add(fillerPane, gridBagConstraints18);

    }//GEN-END:initComponents

    /**
     * One shared listener routes every field's Enter key and every combo action to
     * fieldActionPerformed, so any single change rewrites all attributes from the current field
     * contents.
     */
    private void initEventHandler() {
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
        stdDevXField.addActionListener(listener);
        stdDevYField.addActionListener(listener);
        inCombo.addActionListener(listener);
        
    }
    
    /**
     * Copies the element's base (non-animated) values into the widgets; it does nothing without an
     * element or while an edit is in progress, and the refreshing flag is cleared in finally even
     * when parsing fails.
     */
    public void refreshProperty() {
        if (element == null) {
            return;
        }
        
        if (editing == true) {
            return;
        }
        
        refreshing = true;

        try {
            SVGFEGaussianBlurElement blur = (SVGFEGaussianBlurElement)element;
            
            // getValueAsString keeps the stored unit, so a length such as a percentage reappears
            // as it was written.
            SVGLength xObj = blur.getX().getBaseVal();
            xField.setText(xObj.getValueAsString());
            
            SVGLength yObj = blur.getY().getBaseVal();
            yField.setText(yObj.getValueAsString());
            
            SVGLength wObj = blur.getWidth().getBaseVal();
            wField.setText(wObj.getValueAsString());
            
            SVGLength hObj = blur.getHeight().getBaseVal();
            hField.setText(hObj.getValueAsString());
            
            String resultText = blur.getResult().getBaseVal();
            resultField.setText(resultText);
            
            String inText = blur.getIn1().getBaseVal();
            // This fires an action event on the combo; because refreshing is true,
            // fieldActionPerformed returns early.
            inCombo.setSelectedItem(inText);
            
            // stdDeviation is read from the raw attribute; an absent or blank attribute is shown
            // as 0.0 for both X and Y.
            String stdDeviationText = blur.getAttributeNS(null, "stdDeviation").trim();
            Number stdDeviationNumerbers[] = null;
            if (stdDeviationText.length() == 0) {
                stdDeviationNumerbers = new Number[2];
                stdDeviationNumerbers[0] = new Float(0);
                stdDeviationNumerbers[1] = new Float(0);
            } else {
                // The result is indexed at 0 and 1 below, so the helper must return at least two
                // numbers or those lines throw.
                stdDeviationNumerbers = DataTypeUtilities.validateNumberOptional(stdDeviationText);
            }

            stdDevXField.setText(stdDeviationNumerbers[0].toString());
            stdDevYField.setText(stdDeviationNumerbers[1].toString());
            
        } catch (java.text.ParseException e) {
            // A parse failure is rethrown unchecked, carrying only the message; refreshing is
            // still reset by finally.
            throw new RuntimeException(e.getMessage());
        } finally {
            refreshing = false;
        }
    }    

    /**
     * Writes every field back to the element, removing an attribute when its text is empty or the
     * helper comparison matches the default checked for it (0% for x and y, 100% for width and
     * height). Events raised during a refresh are ignored.
     */
    private void fieldActionPerformed(ActionEvent e) {
        if (refreshing == true) {
            return;
        }
      
        SVGFEGaussianBlurElement blur = (SVGFEGaussianBlurElement)element;
        // Set before any attribute changes, so a refreshProperty call during the writes returns
        // without touching the fields.
        this.editing = true;

        DOMUndoManager undoMgr = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        // Every attribute write below happens between start and the end call in finally, which
        // runs on success, on a value error and on any other exception.
        undoMgr.start("change attributes");

        try {

            String xName = "x";
            String xText = xField.getText().trim();
            // When the helper reports the text matching 0%, the attribute is removed instead of
            // written.
            if (DataTypeUtilities.identicalLength(xText, "0%") == false) {
                blur.setAttributeNS(null, xName, xText);
            } else {
                blur.removeAttributeNS(null, xName);
            }
            
            String yName = "y";
            String yText = yField.getText().trim();
            if (DataTypeUtilities.identicalLength(yText, "0%") == false) {
                blur.setAttributeNS(null, yName, yText);
            } else {
                blur.removeAttributeNS(null, yName);
            }
            
            String wName = "width";
            String wText = wField.getText().trim();
            // Width is checked before it is written, but x and y have already been applied by
            // then; a negative value throws, is caught below and shown in a dialog.
            if (DataTypeUtilities.validateLength(wText).floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            if (DataTypeUtilities.identicalLength(wText, "100%") == false) {
                blur.setAttributeNS(null, wName, wText);
            } else {
                blur.removeAttributeNS(null, wName);
            }
            
            String hName = "height";
            String hText = hField.getText().trim();
            if (DataTypeUtilities.validateLength(hText).floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }
            if (DataTypeUtilities.identicalLength(hText, "100%") == false) {
                blur.setAttributeNS(null, hName, hText);
            } else {
                blur.removeAttributeNS(null, hName);
            }
            
            String resultName = "result";
            String resultText = resultField.getText().trim();
            // An empty result text removes the attribute, leaving the primitive's output unnamed.
            if (resultText.length() > 0) {
                blur.setAttributeNS(null, resultName, resultText);
            } else {
                blur.removeAttributeNS(null, resultName);
            }            

            String inName = "in"; 
            // For an editable combo the selected item is the typed or chosen text; blank text
            // removes the in attribute.
            String inText = inCombo.getSelectedItem().toString().trim();
            if (inText.length() > 0) {
                blur.setAttributeNS(null, inName, inText);
            } else {
                blur.removeAttributeNS(null, inName);
            }            

            String stdDeviationName = "stdDeviation";
            // X and Y are joined with a space so the same optional-number parser used by
            // refreshProperty checks both; for X 2 and Y 3 it parses "2 3".
            StringBuffer sb = new StringBuffer(stdDevXField.getText().trim());
            sb.append(" ");
            sb.append(stdDevYField.getText().trim());
            Number stdDeviationNumerbers[] = DataTypeUtilities.validateNumberOptional(sb.toString());
                    
            float stdDev1 = stdDeviationNumerbers[0].floatValue();
            float stdDev2 = stdDeviationNumerbers[1].floatValue();
            if (stdDev1 < 0) {
                throw new RuntimeException("A negative Std Deviation X value is an error.");
            }
            if (stdDev2 < 0) {
                throw new RuntimeException("A negative Std Deviation Y value is an error.");
            }

            // Differing values are written as a pair, so 2 and 3 becomes "2.0 3.0". Equal non-zero
            // values collapse to one number, so 2 and 2 becomes "2.0". Both zero removes the
            // attribute, matching the 0.0 pair refreshProperty shows when it is absent.
            if (stdDev1 != stdDev2) {
                StringBuffer s1 = new StringBuffer(Float.toString(stdDev1));
                s1.append(" ");
                s1.append(Float.toString(stdDev2));
                blur.setAttributeNS(null, stdDeviationName, s1.toString());
            } else if ((stdDev1 == stdDev2) && (stdDev1 != 0)) {
                blur.setAttributeNS(null, stdDeviationName, Float.toString(stdDev1));
            } else {
                blur.removeAttributeNS(null, stdDeviationName);
            }            
  
        } catch (Exception ex) {
            // The dialog shows the exception message; attributes written before the failure stay
            // on the element.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // Runs after the catch's return too: it closes the undo span, clears editing, then
            // refreshes so the fields show what the element now holds, replacing any rejected
            // text.
            undoMgr.end();
            this.editing = false;
            refreshProperty();
        }
    }    
}
