/*
 * Swing property panel that shows and edits the attributes of an SVG specular-lighting filter
 * primitive held in the inherited element field. refreshProperty copies the element's x, y, width,
 * height, result, in, surfaceScale, specularConstant and specularExponent base values into the
 * widgets, along with its computed lighting-color. Pressing Enter in a field, or choosing an in
 * value, runs fieldActionPerformed, which validates all nine attributes and writes them back
 * inside one undo group. The color button writes the lighting-color property through its own
 * handler. The editing and refreshing flags stop the two directions from re-entering each other,
 * and each edit ends with a fresh refreshProperty.
 */
package renmevan.sketsa.panel.resourceeditor.filterprimitive;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.util.DataTypeUtilities;
import renmevan.swing.colorchooser.ColorChooserButton;

import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGColor;
import org.w3c.dom.svg.SVGFESpecularLightingElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGStylable;

/**
 * The element being edited comes from the superclass and is cast to SVGFESpecularLightingElement
 * wherever it is read or written.
 */
public class FESpecularLightingProperty extends AbstractFilterPrimitiveProperty {
    
    /**
     * Set while fieldActionPerformed or colorActionPerformed is changing the DOM. refreshProperty
     * returns early while it is true, so widget contents are not reloaded halfway through a write.
     */
    private boolean editing = false;
    /**
     * Set while refreshProperty fills the widgets, and both action handlers return at once while
     * it is true. This matters because setSelectedItem on inCombo fires an ActionEvent that would
     * otherwise write half-loaded values straight back to the element.
     */
    private boolean refreshing = false;
    
    private JButton colorButton;
    private JPanel fillerPane;
    /**
     * Subregion fields; their trimmed text is written back unchanged as the attribute value, so
     * any unit the user types is kept.
     */
    protected JTextField hField;
    /**
     * Editable, so text that is not among the six listed names can also be entered and stored as
     * the in attribute.
     */
    private JComboBox inCombo;
    private JPanel jPanel1;
    protected JTextField resultField;
    /**
     * Plain number fields for the lighting attributes. refreshProperty fills them with
     * Float.toString, so a stored value of 1 shows as 1.0.
     */
    protected JTextField specularConstantField;
    protected JTextField specularExponentField;
    protected JTextField surfaceScaleField;
    protected JTextField wField;
    protected JTextField xField;
    protected JTextField yField;
    
    /** Creates new form */
    public FESpecularLightingProperty() {
        // Widgets must exist before initEventHandler attaches listeners to them, so this call
        // order is required.
        initComponents();
        initEventHandler();
    }
    
    /**
     * Builds a two-column GridBagLayout: right-aligned labels in column 0 and fields in column 1
     * for rows 0 to 5, then the titled lighting sub-panel in row 6 and a filler in row 7, both
     * spanning the two columns.
     */
    private void initComponents() {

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
        jPanel1 = new JPanel();
        JLabel surfaceScaleLabel = new JLabel();
        JLabel specularConstantLabel = new JLabel();
        JLabel specularExponentLabel = new JLabel();
        JLabel lightingColorLabel = new JLabel();
        colorButton = new ColorChooserButton();
        surfaceScaleField = new JTextField();
        specularConstantField = new JTextField();
        specularExponentField = new JTextField();
        fillerPane = new JPanel();

        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        setPreferredSize(new Dimension(200, 300));
        xLabel.setText("x");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        add(xLabel, gridBagConstraints1);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        // Only the x field sets weightx. GridBagLayout takes a column's weight from its
        // components, so this one setting lets all of column 1 take the extra width.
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
        // Editable, so the user can type the result name of another primitive as well as pick one
        // of the listed inputs.
        inCombo.setEditable(true);
        inCombo.setModel(new DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 4;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints10.insets = new Insets(2, 0, 0, 0);
        add(inCombo, gridBagConstraints10);
        resultLabel.setText("result");
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 5;
        gridBagConstraints11.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints11.anchor = GridBagConstraints.EAST;
        add(resultLabel, gridBagConstraints11);
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 5;
        gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints12.insets = new Insets(2, 0, 0, 0);
        add(resultField, gridBagConstraints12);
        jPanel1.setLayout(new GridBagLayout());

        // Inner panel with its own GridBagLayout holds the lighting color button and the three
        // lighting number fields.
        jPanel1.setBorder(new CompoundBorder(new TitledBorder("Specular Lighting"), new EmptyBorder(new Insets(5, 5, 5, 5))));
        surfaceScaleLabel.setText("Surface Scale");
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 1;
        gridBagConstraints14.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints14.anchor = GridBagConstraints.WEST;
        jPanel1.add(surfaceScaleLabel, gridBagConstraints14);
        specularConstantLabel.setText("Specular Constant");
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 2;
        gridBagConstraints15.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints15.anchor = GridBagConstraints.WEST;
        jPanel1.add(specularConstantLabel, gridBagConstraints15);
        specularExponentLabel.setText("Specular Exponent");
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 3;
        gridBagConstraints16.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints16.anchor = GridBagConstraints.WEST;
        jPanel1.add(specularExponentLabel, gridBagConstraints16);
        lightingColorLabel.setText("Lighting color");
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints17.anchor = GridBagConstraints.WEST;
        jPanel1.add(lightingColorLabel, gridBagConstraints17);
        // The button shows the lighting color through its background, which refreshProperty sets
        // and colorActionPerformed reads back, so its text is only a blank.
        colorButton.setText(" ");
        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.anchor = GridBagConstraints.WEST;
        // Column 1 of the inner panel gets the extra width through this weight; the field rows
        // below reuse that column.
        gridBagConstraints18.weightx = 1.0;
        jPanel1.add(colorButton, gridBagConstraints18);
        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 1;
        gridBagConstraints19.gridy = 1;
        gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints19.anchor = GridBagConstraints.WEST;
        gridBagConstraints19.weightx = 1.0;
        gridBagConstraints19.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(surfaceScaleField, gridBagConstraints19);
        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 1;
        gridBagConstraints20.gridy = 2;
        gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints20.anchor = GridBagConstraints.WEST;
        gridBagConstraints20.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(specularConstantField, gridBagConstraints20);
        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 1;
        gridBagConstraints21.gridy = 3;
        gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.anchor = GridBagConstraints.WEST;
        gridBagConstraints21.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(specularExponentField, gridBagConstraints21);
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 6;
        // Spans both columns so the sub-panel lines up with the full width of the rows above.
        gridBagConstraints13.gridwidth = 2;
        gridBagConstraints13.fill = GridBagConstraints.BOTH;
        gridBagConstraints13.insets = new Insets(5, 0, 0, 0);
        add(jPanel1, gridBagConstraints13);
        fillerPane.setPreferredSize(new Dimension(200, 250));
        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 0;
        gridBagConstraints22.gridy = 7;
        gridBagConstraints22.gridwidth = 2;
        gridBagConstraints22.fill = GridBagConstraints.BOTH;
        // The filler is the only component with weighty, so it takes all extra vertical space and
        // keeps the rows packed at the top.
        gridBagConstraints22.weighty = 1.0;
        add(fillerPane, gridBagConstraints22);

    }
        
    /**
     * All fields and the combo share one listener. A single Enter press therefore rewrites all
     * nine attributes from the current widget contents, not only the one that changed.
     */
    private void initEventHandler() {

        ActionListener fieldListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fieldActionPerformed(evt);
            }
        };

        xField.addActionListener(fieldListener);
        yField.addActionListener(fieldListener);
        wField.addActionListener(fieldListener);
        hField.addActionListener(fieldListener);
        resultField.addActionListener(fieldListener);
        surfaceScaleField.addActionListener(fieldListener);
        specularConstantField.addActionListener(fieldListener);
        specularExponentField.addActionListener(fieldListener);
        // An editable combo fires this both on a list selection and when Enter commits typed text.
        inCombo.addActionListener(fieldListener);

        ActionListener colorListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                colorActionPerformed(evt);
            }
        };

        // Color changes go through a separate handler, because lighting-color is written as a
        // style property rather than as a plain attribute.
        colorButton.addActionListener(colorListener);

    }


    /**
     * Loads widget contents from the element. It does nothing when there is no element or while an
     * edit is running, and the finally clears refreshing even if a getter or cast throws.
     */
    public void refreshProperty() {

        if (element == null){
            return;
        }

        if (this.editing) {
            return;
        }

        this.refreshing = true;

        try {
            SVGFESpecularLightingElement e = (SVGFESpecularLightingElement) element;

            // getValueAsString keeps the unit of the base value, so a length entered as 10% is
            // shown as 10% rather than as a converted number.
            SVGLength len = e.getX().getBaseVal();
            this.xField.setText(len.getValueAsString());

            len = e.getY().getBaseVal();
            this.yField.setText(len.getValueAsString());

            len = e.getWidth().getBaseVal();
            this.wField.setText(len.getValueAsString());

            len = e.getHeight().getBaseVal();
            this.hField.setText(len.getValueAsString());

            String result = e.getResult().getBaseVal();
            this.resultField.setText(result);

            String in = e.getIn1().getBaseVal();
            // An editable combo displays the value even when it is not one of the listed names.
            this.inCombo.setSelectedItem(in);

            float surfaceScale = e.getSurfaceScale().getBaseVal();
            this.surfaceScaleField.setText(Float.toString(surfaceScale));

            float specularConstant = e.getSpecularConstant().getBaseVal();
            this.specularConstantField.setText(Float.toString(specularConstant));

            float specularExponent = e.getSpecularExponent().getBaseVal();
            this.specularExponentField.setText(Float.toString(specularExponent));

            SVGStylable stylable = (SVGStylable) element;
            // lighting-color is taken from the computed style, obtained through the document
            // element cast to ViewCSS. A value is therefore shown even when the element itself
            // sets none.
            CSSStyleDeclaration style = ((ViewCSS)this.element.
                    getOwnerDocument().getDocumentElement()).
                    getComputedStyle(element, null);
            SVGColor svgColor = (SVGColor) style.getPropertyCSSValue("lighting-color");

            // Converts the CSS color into an AWT Color so it can be shown as the button
            // background.
            java.awt.Color color = ColorConvertion.getColor(svgColor);
            this.colorButton.setBackground(color);

        } finally {
            this.refreshing = false;
        }

    }

    /**
     * Writes every widget back as an attribute within one undo group, so a single undo reverts the
     * whole batch. Attributes are processed in a fixed order, and the first invalid value stops
     * the rest.
     */
    private void fieldActionPerformed(ActionEvent evt) {

        if (this.refreshing) {
            return;
        }
        
        SVGFESpecularLightingElement e = (SVGFESpecularLightingElement) this.element;

        // Raised before any DOM change so that refreshes triggered during the writes are skipped
        // until the finally block.
        this.editing = true;

        DOMUndoManager undo_manager =
                DOMUndoManager.getUndoManager(this.element.getOwnerDocument());

        undo_manager.start("change attributes");

        try {

            /* x */
            String name = "x";
            String value = this.xField.getText().trim();

            // When identicalLength matches the text against 0%, the attribute is removed instead
            // of written, so x is only stored when it differs from that default.
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            /* y */
            name = "y";
            value = this.yField.getText().trim();

            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            /* width */
            name = "width";
            value = this.wField.getText().trim();
            
            // validateLength must give a number for the sign check. A width of -5 throws here; x
            // and y have already been written by then, so they stay changed while width and every
            // later attribute keep their old values.
            Number num = DataTypeUtilities.validateLength(value);
            if (num.floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }

            // Width and height are compared against 100% and removed on a match, the same way x
            // and y are compared against 0%.
            if (!DataTypeUtilities.identicalLength(value, "100%")) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            /* height */
            name = "height";
            value = this.hField.getText().trim();
            
            num = DataTypeUtilities.validateLength(value);
            if (num.floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }

            if (!DataTypeUtilities.identicalLength(value, "100%")) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            /* result */
            name = "result";
            value = this.resultField.getText().trim();

            // Empty text removes result instead of storing an empty name.
            if (value.length() > 0) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            /* in */
            name = "in";
            // Reads the combo's current item, which may be typed text, so it is trimmed and stored
            // the same way as result.
            value = this.inCombo.getSelectedItem().toString().trim();

            if (value.length() > 0) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            /* surfaceScale */
            name = "surfaceScale";
            value = this.surfaceScaleField.getText().trim();
            // make sure it is number
            DataTypeUtilities.validateNumber(value);
            
            // identicalLength is reused here for a plain number, with 1 as the value whose match
            // removes the attribute.
            if (!DataTypeUtilities.identicalLength(value, "1")) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            /* specularConstant */
            name = "specularConstant";
            value = this.specularConstantField.getText().trim();
            
            // Zero is accepted; only values below 0 are rejected.
            num = DataTypeUtilities.validateNumber(value);
            if (num.floatValue() < 0) {
                throw new RuntimeException ("A negative specular constant value is an error.");
            }

            if (!DataTypeUtilities.identicalLength(value, "1")) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            /* specularExponent */
            name = "specularExponent";
            value = this.specularExponentField.getText().trim();

            num = DataTypeUtilities.validateNumber(value);
            // The accepted range is 1 to 128 inclusive, so 0.5 or 200 throws, and the message text
            // becomes the dialog body.
            if (num.floatValue() < 1 || num.floatValue() > 128) {
                throw new RuntimeException ("A valid specular exponent value is between 1.0 - 128.0. Larger is more shiny");
            }
            // specularExponent is also removed when it matches 1, which is the lowest value the
            // range check allows.
            if (!DataTypeUtilities.identicalLength(value, "1")) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }


        } catch (Exception ex) {

            // Any validation failure ends the batch here. Attributes written before the failing
            // one remain in the DOM and in the open undo group.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error",
                         JOptionPane.ERROR_MESSAGE);

        } finally {

            // Order matters here: the undo group is closed, editing is cleared, and only then is
            // refreshProperty called, since it would return early while editing is still set. The
            // reload replaces rejected text with what the element actually holds.
            undo_manager.end();
            this.editing = false;
            refreshProperty();
        }

    }

    /**
     * Writes the button's current background as the lighting-color property inside its own undo
     * group, then reloads the panel. It follows the same flag handling as fieldActionPerformed.
     */
    private void colorActionPerformed(ActionEvent evt) {

        if (refreshing) {
            return;
        }

        this.editing = true;

        DOMUndoManager undo_manager =
                DOMUndoManager.getUndoManager(element.getOwnerDocument());

        undo_manager.start("Change Attributes");

        try {
            String property = "lighting-color";
            // The AWT background is turned into a hex color string, which is the value written to
            // the property.
            String value = ColorConvertion.toHexString(colorButton.getBackground());
            // The second argument is passed as null; updateProperty does the actual style change
            // on the element.
            DOMUtilities.updateProperty((SVGStylable) this.element, null, property, value);
        } catch (Exception ex) {

            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error",
                         JOptionPane.ERROR_MESSAGE);

        } finally {
            // Same closing order as in fieldActionPerformed: end the undo group, clear editing,
            // then refresh, so the button shows the color that was actually stored.
            undo_manager.end();
            this.editing = false;
            refreshProperty();
        }

    }

}
