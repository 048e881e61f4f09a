/*
 * A Swing form for editing an SVG feDiffuseLighting filter primitive: the subregion (x, y, width,
 * height), in, result, surfaceScale, diffuseConstant, kernelUnitLength and the lighting-color
 * style of the inherited element field. refreshProperty copies the element's base values into the
 * fields, and fieldActionPerformed writes every field back as attributes inside one undo step.
 * colorActionPerformed does the same for the lighting-color property alone. The editing and
 * refreshing flags keep these two directions from re-entering each other, and both write paths end
 * by calling refreshProperty so the form shows what the element actually holds.
 */
package renmevan.sketsa.panel.resourceeditor.filterprimitive;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;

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
import org.w3c.dom.css.CSSValue;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGColor;
import org.w3c.dom.svg.SVGFEDiffuseLightingElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGStylable;

public class FEDiffuseLightingProperty extends AbstractFilterPrimitiveProperty {

    /**
     * True while a write is running; refreshProperty returns at once so it does not overwrite the
     * user's input halfway through a write.
     */
    private boolean editing = false;
    /**
     * True while refreshProperty is filling the fields; the action handlers return at once so the
     * programmatic updates are not written back to the element.
     */
    private boolean refreshing = false;

    private JButton colorButton;
    protected JTextField diffuseConstantField;
    private JPanel fillerPane;
    protected JTextField hField;
    private JComboBox inCombo;
    private JPanel jPanel1;
    protected JTextField resultField;
    protected JTextField surfaceScaleField;
    protected JTextField unitLengthXField;
    protected JTextField unitLengthYField;
    protected JTextField wField;
    protected JTextField xField;
    protected JTextField yField;

    /**
     * Creates new form FEDiffuseLightingProperty
     */
    public FEDiffuseLightingProperty() {
        // initComponents must run first, because initEventHandler attaches listeners to the fields
        // it creates.
        initComponents();

        initEventHandler();      
    }
    
    /**
     * Builds a two-column grid of labels and inputs for the subregion, in and result rows, then a
     * titled inner panel for the lighting values, and finally a filler that absorbs the leftover
     * height.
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
        inCombo = new JComboBox<String>();
        JLabel resultLabel = new JLabel();
        resultField = new JTextField();
        jPanel1 = new JPanel();
        JLabel surfaceScaleLabel = new JLabel();
        JLabel diffuseConstantLabel = new JLabel();
        JLabel kernelUnitLengthXLabel = new JLabel();
        JLabel lightingColorLabel = new JLabel();
        JLabel kernelUnitLengthYLabel = new JLabel();
        colorButton = new ColorChooserButton();
        surfaceScaleField = new JTextField();
        diffuseConstantField = new JTextField();
        unitLengthXField = new JTextField();
        unitLengthYField = new JTextField();
        fillerPane = new JPanel();

        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        setPreferredSize(new Dimension(200, 330));
        xLabel.setText("x");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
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

        // The combo is editable, so besides the six listed standard inputs the user can type the
        // result name of another primitive.
        inCombo.setEditable(true);
        inCombo.setModel(new DefaultComboBoxModel<String>(new String[]{"SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint"}));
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

        jPanel1.setLayout(new GridBagLayout());

        jPanel1.setBorder(new CompoundBorder(new TitledBorder("Diffuse Lighting"), new EmptyBorder(new Insets(5, 5, 5, 5))));
        surfaceScaleLabel.setText("Surface Scale");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(surfaceScaleLabel, gridBagConstraints);

        diffuseConstantLabel.setText("Diffuse Constant");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(diffuseConstantLabel, gridBagConstraints);

        kernelUnitLengthXLabel.setText("Kernel Unit LengthX");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(kernelUnitLengthXLabel, gridBagConstraints);

        // This label and colorButton use default gridx and gridy, so GridBagLayout places them
        // relative to the previously added components rather than in explicit cells.
        lightingColorLabel.setText("Lighting color");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(lightingColorLabel, gridBagConstraints);

        kernelUnitLengthYLabel.setText("Kernel Unit LengthY");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(kernelUnitLengthYLabel, gridBagConstraints);

        colorButton.setText(" ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(colorButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(surfaceScaleField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(diffuseConstantField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(unitLengthXField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(unitLengthYField, gridBagConstraints);

        // The lighting panel spans both columns of the outer grid at row 6.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(jPanel1, gridBagConstraints);

        // With weighty 1.0 this filler is the only outer component given extra height, which keeps
        // the rows above it packed at the top.
        fillerPane.setPreferredSize(new Dimension(200, 250));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);
    }
    /**
     * A single listener serves all text fields and the combo, so pressing Enter in any field, or
     * choosing an input, rewrites every attribute from every field. The color button has its own
     * path.
     */
    private void initEventHandler() {
        ActionListener l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                fieldActionPerformed(ae);
            }
        };
        xField.addActionListener(l);
        yField.addActionListener(l);
        wField.addActionListener(l);
        hField.addActionListener(l);
        resultField.addActionListener(l);
        surfaceScaleField.addActionListener(l);
        diffuseConstantField.addActionListener(l);
        unitLengthXField.addActionListener(l);
        unitLengthYField.addActionListener(l);
        inCombo.addActionListener(l);
        

        // color button
        l = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ae) {
                colorActionPerformed(ae);
            }
        };
        colorButton.addActionListener(l);
    }

    @Override
    public void refreshProperty() {
        if (element == null)
            return;

        // if we are editing return immediately
        if (editing)
            return;
        
        // JComboBox.setSelectedItem fires an action event; this flag makes fieldActionPerformed
        // ignore it, so a refresh never turns into a write.
        refreshing = true;
        try {

            SVGFEDiffuseLightingElement e = (SVGFEDiffuseLightingElement) element;

            // x
            SVGLength x = e.getX().getBaseVal();
            xField.setText(x.getValueAsString());

            // y
            SVGLength y = e.getY().getBaseVal();
            yField.setText(y.getValueAsString());

            // width
            SVGLength width = e.getWidth().getBaseVal();
            wField.setText(width.getValueAsString());

            // height
            SVGLength height = e.getHeight().getBaseVal();
            hField.setText(height.getValueAsString());

            // result
            String result = e.getResult().getBaseVal();
            resultField.setText(result);

            // in
            String in = e.getIn1().getBaseVal();
            // On an editable combo, a name not in the list is still shown as the selection.
            inCombo.setSelectedItem(in);

            // surfaceScale
            float surfaceScale = e.getSurfaceScale().getBaseVal();
            // Float.toString turns the default 1 into "1.0". The write path then uses
            // identicalLength against "1" to decide whether to drop the attribute.
            surfaceScaleField.setText(Float.toString(surfaceScale));

            // diffuseConstant
            float diffuseConstant = e.getDiffuseConstant().getBaseVal();
            diffuseConstantField.setText(Float.toString(diffuseConstant));

            // kernelUnitLength - remove any whitespace before validation
            String kernelUnitLength = e.getAttributeNS(null, "kernelUnitLength").trim();
            Number[] lengths;
            // An absent or blank kernelUnitLength is shown as 0.0 on both axes, which the write
            // treats as no attribute.
            if (kernelUnitLength.length() == 0) {
                lengths = new Number[2];
                lengths[0] = new Float(0.0f);
                lengths[1] = new Float(0.0f);
            } else {
                // Only indexes 0 and 1 are read below, so the parsed result must supply both axes.
                lengths = DataTypeUtilities.validateNumberOptional(kernelUnitLength);
            }

            unitLengthXField.setText(lengths[0].toString());
            unitLengthYField.setText(lengths[1].toString());

            // lighting-color
            SVGStylable stylable = (SVGStylable) element;
            // The computed style is taken from the document element's ViewCSS. The button
            // therefore shows the effective color even when the element itself has no
            // lighting-color declaration.
            ViewCSS viewCSS = (ViewCSS) element.getOwnerDocument().getDocumentElement();
            CSSStyleDeclaration computedStyle = viewCSS.getComputedStyle(element, null);
            CSSValue colorDecl = computedStyle.getPropertyCSSValue("lighting-color");
            Color color = ColorConvertion.getColor((SVGColor) colorDecl);
            colorButton.setBackground(color);

        } catch(ParseException ex) {
            // A parse failure in the stored kernelUnitLength escapes as an unchecked exception
            // that carries only the message. The finally block still clears the refreshing flag.
            throw new RuntimeException(ex.getMessage());
        } finally {
            refreshing = false;
        }
    }

    /**
     * Validates and writes every field in a fixed order, as one undo step named "change
     * attributes". Any exception, such as a negative value or a failed validation, is shown in a
     * dialog. Attributes written before the failing field stay written.
     */
    private void fieldActionPerformed(ActionEvent evt) {
        // if we are refreshing return immediately
        if (refreshing)
            return;

        SVGFEDiffuseLightingElement e = (SVGFEDiffuseLightingElement) element;
        // Setting editing before the DOM changes makes any refreshProperty call during the writes
        // return without touching the fields.
        editing = true;
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        undoManager.start("change attributes");
        try {
            // x
            String name = "x";
            String value = xField.getText().trim();
            // A value that identicalLength matches to "0%" removes the attribute instead of
            // writing it. The default then stays implicit; for example, typing "0%" into x removes
            // x.
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            // y
            name = "y";
            value = yField.getText().trim();
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            // width
            name = "width";
            value = wField.getText().trim();
            // validateLength runs before the write, so an unparsable or negative width stops the
            // rest of the method. For example, "-5" gives -5.0 < 0, and the dialog shows the width
            // message.
            float widthValue = DataTypeUtilities.validateLength(value).floatValue();
            if (widthValue < 0)
                throw new RuntimeException("A negative width value is an error.");
            // A width matching "100%" is stored by removing the attribute. The same rule applies
            // to height below.
            if (!DataTypeUtilities.identicalLength(value, "100%")) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            // height
            name = "height";
            value = hField.getText().trim();
            float heightValue = DataTypeUtilities.validateLength(value).floatValue();
            if (heightValue < 0)
                throw new RuntimeException("A negative height value is an error.");
            if (!DataTypeUtilities.identicalLength(value, "100%")) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            // result
            name = "result";
            value = resultField.getText().trim();
            // An empty result name removes the attribute instead of writing an empty value.
            if (value.length() > 0) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            // in
            name = "in";
            // Because the combo is editable, the selected item may be free text typed by the user,
            // not only one of the listed inputs.
            value = inCombo.getSelectedItem().toString().trim();
            if (value.length() > 0) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            // surfaceScale
            name = "surfaceScale";
            value = surfaceScaleField.getText().trim();
            // The parsed surfaceScale is discarded. The call only rejects text that is not a
            // number, and negative values are accepted, unlike diffuseConstant.
            DataTypeUtilities.validateNumber(value);
            if (!DataTypeUtilities.identicalLength(value, "1")) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            // diffuseConstant
            name = "diffuseConstant";
            value = diffuseConstantField.getText().trim();
            // diffuseConstant must be non-negative. A value matching "1" is written by removing
            // the attribute.
            float diffuseConstant = DataTypeUtilities.validateNumber(value).floatValue();
            if (diffuseConstant < 0)
                throw new RuntimeException("A negative diffuse constant value is an error.");
            if (!DataTypeUtilities.identicalLength(value, "1")) {
                e.setAttributeNS(null, name, value);
            } else {
                e.removeAttributeNS(null, name);
            }

            // kernelUnitLength
            name = "kernelUnitLength";
            String lengthX = unitLengthXField.getText().trim();
            String lengthY = unitLengthYField.getText().trim();
            // Both axes are joined as "X Y" and parsed together, so each field must hold a number
            // before either is checked for sign.
            StringBuffer lengthBuffer = new StringBuffer();
            lengthBuffer.append(lengthX);
            lengthBuffer.append(" ");
            lengthBuffer.append(lengthY);
            Number[] lengths =
                    DataTypeUtilities.validateNumberOptional(lengthBuffer.toString());
            float kernelUnitLengthX = lengths[0].floatValue();
            float kernelUnitLengthY = lengths[1].floatValue();
            if (kernelUnitLengthX < 0)
                throw new RuntimeException("A negative kernel unit lengthX value is an error.");
            if (kernelUnitLengthY < 0)
                throw new RuntimeException("A negative kernel unit lengthY value is an error.");

            // Different axes are written as a pair; for example, 1 and 3 become "1.0 3.0". Equal
            // non-zero axes collapse to one number, so 2 and 2 become "2.0". Both 0 removes the
            // attribute. The written text comes from Float.toString, not from the user's spelling.
            if (kernelUnitLengthX != kernelUnitLengthY)
                e.setAttributeNS(null, name, new StringBuffer().append(Float.toString(kernelUnitLengthX)).append(" ").append(Float.toString(kernelUnitLengthY)).toString());
            else if (kernelUnitLengthX == kernelUnitLengthY && kernelUnitLengthX != 0.0f)
                e.setAttributeNS(null, name, Float.toString(kernelUnitLengthX));
            else
                e.removeAttributeNS(null, name);

        } catch(Exception ex) {
            // Exception messages go straight into the dialog. For the negative checks above, that
            // is the text given to the RuntimeException.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // end() must pair with start() even on failure, so it sits in finally. editing is
            // cleared before refreshProperty, because otherwise the refresh would return at once
            // and leave rejected input in the fields.
            undoManager.end();
            editing = false;
            // The refresh replaces every field with what the element now holds, so rejected text
            // is overwritten by the stored value.
            refreshProperty();
        }
    }

    /**
     * Writes only the lighting-color style property as its own undo step, then refreshes. It is
     * ignored during a refresh, as fieldActionPerformed is.
     */
    private void colorActionPerformed(ActionEvent evt) {
        if (refreshing)
            return;

        editing = true;
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        undoManager.start("change attributes");
        try {
            // The color is read from the button's background, the same place refreshProperty puts
            // the computed color. It is then written as a hex string through
            // DOMUtilities.updateProperty.
            Color c = colorButton.getBackground();
            DOMUtilities.updateProperty((SVGStylable)element, null, "lighting-color", ColorConvertion.toHexString(c));

        } catch(Exception ex) {
            // A failure is shown in the same dialog used by the attribute writes.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // As in fieldActionPerformed, the undo step is closed and editing is cleared before
            // refreshing. The button then shows the computed color that results from the write.
            undoManager.end();
            editing = false;
            refreshProperty();
        }
    }
}
