/*
 * Shows and edits the geometry and result attributes of an SVG feMerge filter primitive through
 * five text fields. refreshProperty copies the element's x, y, width, height and result base
 * values into the fields. Pressing Enter in any field runs fieldActionPerformed, which validates
 * all five fields and writes them back as attributes inside one undo step, then calls
 * refreshProperty to redisplay what was stored. The editing and refreshing flags keep these two
 * methods from re-entering each other, and initComponents must run before initEventHandler because
 * the listeners are attached to the fields it creates.
 */
package renmevan.sketsa.panel.resourceeditor.filterprimitive;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGFEMergeElement;
import org.w3c.dom.svg.SVGLength;

/**
 * <p>
 * A property panel implementation for <code>feMerge</code>
 * filter primitive type.
 * </p>
 */
public class FEMergeProperty extends AbstractFilterPrimitiveProperty {
    
    /**
     * True while fieldActionPerformed is writing attributes; refreshProperty checks it and returns
     * early so the fields are not overwritten in the middle of an edit.
     */
    private boolean editing = false;
    /**
     * True while refreshProperty fills the fields; fieldActionPerformed ignores any action during
     * that time so loading values never writes them back to the element.
     */
    private boolean refreshing = false;
    
    /** Creates new form FEMergeProperty */
    public FEMergeProperty() {
        // Must precede initEventHandler, which adds listeners to the fields created here; in the
        // other order those fields would still be null.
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
        resultField = new JTextField();
        fillerPane = new JPanel();

        // Two-column grid: labels sit right-aligned in column 0 and fields stretch in column 1,
        // with rows 0 to 4 holding x, y, width, height and result.
        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        setPreferredSize(new Dimension(200, 150));
        label1.setText("x");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(label1, gridBagConstraints);

        // With no gridx or gridy set, the x field is placed relatively, just right of its label on
        // row 0; its weightx of 1.0 gives column 1 all the extra width.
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

        label5.setText("result");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(label5, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(resultField, gridBagConstraints);

        // The filler spans both columns on row 5 and its weighty takes all vertical slack, keeping
        // the five rows packed at the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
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
        // One listener is shared by every field, so Enter in any field re-validates and rewrites
        // all five attributes, not only the edited one.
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
        
    }
    

    /**
     * Returns with no change when no element is set or an edit is in progress. The cast requires
     * the element to be an SVGFEMergeElement; any other type throws ClassCastException out of this
     * method.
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
            SVGFEMergeElement feM = (SVGFEMergeElement) element;
            
            // x
            SVGLength lx = feM.getX().getBaseVal();
            // Base values are read, so the fields show the authored attribute values rather than
            // animated ones.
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
        }
        finally {
            // Cleared in finally so a failing getter cannot leave the panel ignoring every later
            // field action.
            refreshing = false;
        }
    }
    
	/**
	 * Writes the fields in a fixed order: x, y, width, height, result. A value that
	 * identicalLength matches with the default is removed instead of written, so typing 0% for x
	 * drops the x attribute while typing 10 sets x to 10.
	 */
	private void fieldActionPerformed(ActionEvent evt) 
	{
        if (refreshing)
            return;

        // Requires element to be set and to be an SVGFEMergeElement.
        SVGFEMergeElement feM = (SVGFEMergeElement) element;

		// signals that we are about to start editing
		editing = true;

		// start the undo process
		DOMUndoManager duManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
		// Groups every attribute change below into one undoable step; end() in the finally block
		// closes it on both success and failure.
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
            // The sign is checked before the default test, so -5 is rejected with a message while
            // 100% removes the width attribute. If validateLength throws on unparsable text, the
            // catch below shows that message.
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
            // An empty result name removes the attribute instead of writing an empty string.
            if (value.length() > 0) {
                feM.setAttributeNS(null, name, value);
            }
            else {
                feM.removeAttributeNS(null, name);
            }
        }
        catch (Exception ex) {
            // Attributes written before the failing field stay set, so a bad height still leaves
            // the new x, y and width in place within the same undo step.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            // The finally block still runs after this return, closing the undo step and reloading
            // the fields, so rejected text is replaced by the element's stored values.
            return;
        }
        
		finally {
			// finish the undo process
			duManager.end();
            // Must be cleared before refreshProperty, which otherwise returns at once and leaves
            // the typed text showing.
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
}
