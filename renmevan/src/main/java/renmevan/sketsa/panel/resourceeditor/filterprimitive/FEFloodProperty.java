/*
 * Swing property panel that edits one SVG feFlood filter primitive, held in the inherited element
 * field. refreshProperty copies the element's base x, y, width, height, in and result values, plus
 * its computed flood-color and flood-opacity, into the widgets. Each field or combo action writes
 * every widget back into the DOM, and a color-button action writes only flood-color. Both writes
 * run inside one DOMUndoManager transaction and end by calling refreshProperty. The editing and
 * refreshing flags keep the read path and the write path from triggering each other.
 */
package renmevan.sketsa.panel.resourceeditor.filterprimitive;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGColor;
import org.w3c.dom.svg.SVGFEFloodElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGStylable;

/**
 * Stays bound to whatever the inherited element holds, which must be an SVGFEFloodElement that is
 * also SVGStylable, or the casts in refresh and write fail.
 */
public class FEFloodProperty  extends AbstractFilterPrimitiveProperty 
{
    
    /**
     * True while a handler is writing to the DOM, so refreshProperty returns early and cannot
     * overwrite half-applied field text. The handler's finally block clears it and then refreshes
     * explicitly.
     */
    private boolean editing = false;
    /**
     * True while refreshProperty fills the widgets. inCombo.setSelectedItem fires an ActionEvent,
     * so without this guard a refresh would immediately write every field back to the element.
     */
    private boolean refreshing = false;
    private JButton colorButton;
    private JPanel fillerPane;
    protected javax.swing.JTextField hField;
    private JComboBox inCombo;
    private JPanel jPanel1;
    private JTextField opacityField;
    protected javax.swing.JTextField resultField;
    protected javax.swing.JTextField wField;
    protected javax.swing.JTextField xField;
    protected javax.swing.JTextField yField;    
  
    
    /** Creates new form */
    public FEFloodProperty() {
        // Must run before initEventHandler, because the listeners are attached to the fields
        // created here and would otherwise hit null references.
        initComponents();
        initEventHandler();
    }                    

    private void initComponents()//GEN-BEGIN:initComponents
    {
        java.awt.GridBagConstraints gridBagConstraints;

        JLabel xLabel = new javax.swing.JLabel();
        xField = new javax.swing.JTextField();
        JLabel yLabel = new javax.swing.JLabel();
        yField = new javax.swing.JTextField();
        JLabel widthLabel = new javax.swing.JLabel();
        wField = new javax.swing.JTextField();
        JLabel heightLabel = new javax.swing.JLabel();
        hField = new javax.swing.JTextField();
        JLabel inLabel = new javax.swing.JLabel();
        inCombo = new JComboBox();
        JLabel resultLabel = new javax.swing.JLabel();
        resultField = new javax.swing.JTextField();
        jPanel1 = new JPanel();
        JLabel colorLabel = new javax.swing.JLabel();
        JLabel opacityLabel = new javax.swing.JLabel();
        opacityField = new JTextField();
        // The chosen color is read back from this button's background, not from a separate model,
        // so refresh and write both go through setBackground/getBackground.
        colorButton = new renmevan.swing.colorchooser.ColorChooserButton();
        fillerPane = new JPanel();

        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        // Sets the preferred size to 200 by 265 pixels.
        setPreferredSize(new java.awt.Dimension(200, 265));
        xLabel.setText("x");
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

        // The combo is editable so the user can type an input name that is not one of the listed
        // keywords, such as another primitive's result name.
        inCombo.setEditable(true);
        inCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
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

        // Flood color and opacity sit in their own titled sub-panel, laid out with a separate
        // GridBagLayout from the outer rows.
        jPanel1.setBorder(new CompoundBorder(new TitledBorder("Flood"), new EmptyBorder(new java.awt.Insets(5, 5, 5, 5))));
        colorLabel.setText("color");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(colorLabel, gridBagConstraints);

        opacityLabel.setText("opacity");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(opacityLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(opacityField, gridBagConstraints);

        colorButton.setText(" ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        jPanel1.add(colorButton, gridBagConstraints);

        // Row 6 spans both columns so the Flood sub-panel lines up under the label and field
        // columns above it.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(jPanel1, gridBagConstraints);

        // The filler in row 7 is the only component with weighty 1.0, so it takes all extra height
        // and keeps the rows packed at the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);

    }//GEN-END:initComponents
    
    private void initEventHandler() {
        // Field Listener
        ActionListener fieldListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                fieldActionPerformed(actionEvent);
            }
        };
        xField.addActionListener(fieldListener);
        yField.addActionListener(fieldListener);
        wField.addActionListener(fieldListener);
        hField.addActionListener(fieldListener);
        resultField.addActionListener(fieldListener);
        opacityField.addActionListener(fieldListener);
        // The combo fires on both list selection and edit commit, and it also fires from
        // setSelectedItem during refresh, which the refreshing flag absorbs.
        inCombo.addActionListener(fieldListener);
        
        // colorButton listener
        ActionListener colorListener = new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
                colorActionPerformed(actionEvent);
            }
        };            
        colorButton.addActionListener(colorListener);
        
    }   
    
    /**
     * Refresh this property
     */    
    public void refreshProperty() 
    {
        // Without a bound element there is nothing to show, so the widgets keep their previous
        // contents.
        if (element == null) return;
        if (editing == true) return;
        refreshing = true;
        // The finally block resets refreshing even if a cast or style lookup throws; otherwise
        // every later user edit would be ignored.
        try {
            // element
            SVGFEFloodElement fe = (SVGFEFloodElement)element;

            // x
            SVGLength x = fe.getX().getBaseVal();
            // Reads the base (non-animated) value, so the panel shows the authored length string
            // rather than an animated one.
            xField.setText(x.getValueAsString());
            
            // y
            SVGLength y = fe.getY().getBaseVal();
            yField.setText(y.getValueAsString());
            
            // width
            SVGLength width = fe.getWidth().getBaseVal();
            wField.setText(width.getValueAsString());

            // height
            SVGLength height = fe.getHeight().getBaseVal();
            hField.setText(height.getValueAsString());
            
            // in
            String in = fe.getIn1().getBaseVal();
            inCombo.setSelectedItem(in);
            
            // result
            String result = fe.getResult().getBaseVal();
            resultField.setText(result);
            
            // flood
            SVGStylable node = (SVGStylable)element;
            // The computed style comes from the document element cast to ViewCSS, with no
            // pseudo-element. The panel therefore shows the effective flood color and opacity,
            // including inherited or default values, even when the element sets neither property
            // itself.
            CSSStyleDeclaration css = ((ViewCSS)element.getOwnerDocument().getDocumentElement()).getComputedStyle(element, null);
            // The computed flood-color value is cast to SVGColor before conversion to an AWT Color
            // for the button background.
            Color color = ColorConvertion.getColor((SVGColor)css.getPropertyCSSValue("flood-color"));
            colorButton.setBackground(color);
            
            // opacity
            String opacity = css.getPropertyValue("flood-opacity");
            opacityField.setText(opacity);

        } finally {
            refreshing = false;
        }
    }    
    
    
    /*
     * Called when text fields are changed.
     */    
    private void fieldActionPerformed(ActionEvent evt) 
    {
        // Ignores the ActionEvents that refreshProperty itself causes.
        if (refreshing == true) return;
        SVGFEFloodElement fe = (SVGFEFloodElement)element;
        // Set before any DOM change so that refreshes triggered by the mutations are suppressed
        // until the finally block.
        editing = true;
        DOMUndoManager manager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        // Every attribute change below is grouped into one undoable "change attributes" step. The
        // step is closed in finally, even when validation throws partway through.
        manager.start("change attributes");
        
        try {
            // x 
            String attribute = "x";
            String valueAsString = xField.getText().trim();
            // A value that identicalLength matches to the default "0%" removes the attribute so
            // the default applies. For example, "0%" drops x, while "10" sets x="10".
            if (DataTypeUtilities.identicalLength(valueAsString, "0%"    ) == false) {
                fe.setAttributeNS(null, attribute, valueAsString);
            } else {
                fe.removeAttributeNS(null, attribute);
            }
            
            // y
            attribute = "y";
            valueAsString = yField.getText().trim();
            if (DataTypeUtilities.identicalLength(valueAsString, "0%"    ) == false) {
                fe.setAttributeNS(null, attribute, valueAsString);
            } else {
                fe.removeAttributeNS(null, attribute);
            }            
            
            // width
            attribute = "width";
            valueAsString = wField.getText().trim();
            // A negative width throws before anything is written for width. x and y are already
            // applied by then and remain inside the same undo step, and the catch block reports
            // the message.
            if (DataTypeUtilities.validateLength(valueAsString).floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            // The width and height default is "100%", so an entry matching it removes the
            // attribute instead of storing it.
            if (DataTypeUtilities.identicalLength(valueAsString, "100%"    ) == false) {
                fe.setAttributeNS(null, attribute, valueAsString);
            } else {
                fe.removeAttributeNS(null, attribute);
            }            
            
            // height
            attribute = "height";
            valueAsString = hField.getText().trim();
            if (DataTypeUtilities.validateLength(valueAsString).floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }            
            if (DataTypeUtilities.identicalLength(valueAsString, "100%"    ) == false) {
                fe.setAttributeNS(null, attribute, valueAsString);
            } else {
                fe.removeAttributeNS(null, attribute);
            }                        
            
            // result
            attribute = "result";
            valueAsString = resultField.getText().trim();
            // An empty result field removes the attribute rather than storing an empty name.
            if (valueAsString.length() > 0) {
                fe.setAttributeNS(null, attribute, valueAsString);
            } else {
                fe.removeAttributeNS(null, attribute);
            }           
            
            // in
            attribute = "in";
            // Reads the combo's current item, which may be typed text, and trims it. If nothing is
            // left, the in attribute is removed below.
            valueAsString = inCombo.getSelectedItem().toString().trim();
            if (valueAsString.length() > 0) {
                fe.setAttributeNS(null, attribute, valueAsString);
            } else {
                fe.removeAttributeNS(null, attribute);
            }    
            
            // opacity
            attribute = "flood-opacity";
            valueAsString = opacityField.getText().trim();
            Number opacity = DataTypeUtilities.validateNumber(valueAsString);
            // Opacity must lie in the closed range 0 to 1. For example, "1.5" or "-0.2" throws
            // here, while "0" and "1" pass.
            if (opacity.floatValue() < 0 || opacity.floatValue() > 1) {
                throw new RuntimeException("Valid opacity value " +"0.0"+ "(fully transparent) - " + "1.0"+ "(fully opaque)");
            }
            String defaultValue = "1";
            SVGStylable node = (SVGStylable)element;
            // An entry matching the default "1" is passed to updateProperty as null in place of
            // the literal value. Any other value, such as "0.5", is passed as typed.
            if (DataTypeUtilities.identicalLength(valueAsString, defaultValue) == true) {
                valueAsString = null;
            }
            // flood-opacity goes through updateProperty as a style property on the stylable node
            // rather than through setAttributeNS like the geometry fields.
            DOMUtilities.updateProperty(node, null, attribute, valueAsString); 
            
        } catch(Exception ex) {
            // Shows the exception message, such as the negative-width or opacity-range text, in an
            // error dialog. The return still lets the finally block run.
            JOptionPane.showMessageDialog(FEFloodProperty.this,
                                      ex.getMessage(), "Value Error",  JOptionPane.ERROR_MESSAGE);
            return;                    
        } finally {
            // Closing the transaction, clearing editing and refreshing happen in this order. The
            // refresh re-reads the DOM, so rejected or partly applied input is replaced by the
            // element's actual values.
            manager.end();
            editing = false;
            refreshProperty();
        }                
    }    
    
    /*
     * Called when the flood color is changed.
     */     
    private void colorActionPerformed(ActionEvent evt) {
        // Ignores button events caused by refreshProperty setting the background.
        if (refreshing == true) return;
        editing = true;
        DOMUndoManager manager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        manager.start("change attributes");
        try {
            // color
            String attribute = "flood-color";
            // The button's current background color is converted to a hex string and stored as the
            // flood-color property. Other fields are not touched by this handler.
            String valueAsString = ColorConvertion.toHexString(colorButton.getBackground());
            DOMUtilities.updateProperty((SVGStylable)element, null, attribute, valueAsString);
            
        } catch(Exception ex) {
            JOptionPane.showMessageDialog(FEFloodProperty.this,
                                      ex.getMessage(), "Value Error",  JOptionPane.ERROR_MESSAGE);
            return;                
        } finally {
            // As in the field handler, the finally block ends the undo step, clears editing and
            // refreshes, so the button shows the computed flood-color after the write.
            manager.end();
            editing = false;
            refreshProperty();
        }        
    }       
    
}
