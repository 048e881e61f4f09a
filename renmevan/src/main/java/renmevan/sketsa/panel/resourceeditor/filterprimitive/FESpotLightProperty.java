/*
 * Edits the attributes of an SVG feSpotLight element through eight text fields laid out in a
 * two-column grid. refreshProperty copies the element's base values into the fields. Pressing
 * Enter in any field runs fieldActionPerformed, which reads all eight fields at once, writes or
 * removes each attribute inside one undo step, and then calls refreshProperty to show what the
 * element now holds. The editing and refreshing flags stop these two directions from setting each
 * other off. A value that matches its default is removed rather than written, so the element keeps
 * only the attributes that differ from their defaults.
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

import org.w3c.dom.svg.SVGFESpotLightElement;

/**
 * FESpotLight Property
 */
public class FESpotLightProperty extends AbstractFilterPrimitiveProperty {
    
    /**
     * Set while fieldActionPerformed is writing attributes. refreshProperty returns at once while
     * it is true, so a refresh in the middle of an edit cannot overwrite fields whose text has not
     * been read yet.
     */
    private boolean editing = false;
    /**
     * Set for the whole of refreshProperty. fieldActionPerformed returns at once while it is true,
     * so filling the fields cannot send their text back to the element as a new undoable edit.
     */
    private boolean refreshing = false;
   
    /** Creates new form FESpotLightProperty */
    public FESpotLightProperty() {
        // The components must exist before initEventHandler attaches listeners to them, so these
        // two calls stay in this order.
        initComponents();
        initEventHandler();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        JLabel xLabel = new JLabel();
        yField = new JTextField();
        JLabel yLabel = new JLabel();
        xField = new JTextField();
        JLabel zLabel = new JLabel();
        zField = new JTextField();
        fillerPane = new JPanel();
        JLabel pointsAtXLabel = new JLabel();
        pointsAtXField = new JTextField();
        JLabel pointsAtYLabel = new JLabel();
        pointsAtYField = new JTextField();
        JLabel pointsAtZLabel = new JLabel();
        pointsAtZField = new JTextField();
        JLabel specularExponentLabel = new JLabel();
        specularExponentField = new JTextField();
        JLabel limitingConeAngleLabel = new JLabel();
        limitingConeAngleField = new JTextField();

        // Labels go in column 0 and fields in column 1, one row per attribute, from row 0 (X) to
        // row 7 (limiting cone angle). Row 8 holds the filler.
        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        setPreferredSize(new Dimension(200, 210));
        xLabel.setText("X");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(xLabel, gridBagConstraints);

        // yField is the only component with weightx 1.0. Because a GridBag column takes the
        // largest weight among its cells, this is enough to give column 1 all the spare width, and
        // the other fields stretch with it through fill HORIZONTAL.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(yField, gridBagConstraints);

        yLabel.setText("Y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(yLabel, gridBagConstraints);

        // xField is added after yField, but its explicit gridx and gridy place it in row 0
        // whatever the order of insertion.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(xField, gridBagConstraints);

        zLabel.setText("Z");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(zLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(zField, gridBagConstraints);

        // The filler spans both columns and takes all vertical slack through weighty 1.0. This
        // keeps the rows packed at the top when the panel is taller than its preferred 210 pixels.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);

        pointsAtXLabel.setText("points at X");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(pointsAtXLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(pointsAtXField, gridBagConstraints);

        pointsAtYLabel.setText("points at Y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(pointsAtYLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(pointsAtYField, gridBagConstraints);

        pointsAtZLabel.setText("points at Z");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(pointsAtZLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(pointsAtZField, gridBagConstraints);

        specularExponentLabel.setText("specular exponent");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(specularExponentLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(specularExponentField, gridBagConstraints);

        limitingConeAngleLabel.setText("limiting cone angle");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(limitingConeAngleLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(limitingConeAngleField, gridBagConstraints);

    }//GEN-END:initComponents

    private void initEventHandler() {
        // One listener is shared by every field. Whichever field fires, the handler rereads and
        // rewrites all eight attributes, not just the one that changed.
        ActionListener handler = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fieldActionPerformed(evt);
            }
        };
        xField.addActionListener(handler);
        yField.addActionListener(handler);
        zField.addActionListener(handler);
        pointsAtXField.addActionListener(handler);
        pointsAtYField.addActionListener(handler);
        pointsAtZField.addActionListener(handler);
        specularExponentField.addActionListener(handler);
        limitingConeAngleField.addActionListener(handler);
    }

    /**
     * This is called when this property values need to be refresh
     */
    public void refreshProperty() {
        // There is nothing to show until an element has been assigned. The cast below assumes the
        // element is a feSpotLight element.
        if (element == null) {
            return;
        }
        if (editing == true) {
            return;
        }
        refreshing = true;
        // The try/finally makes sure refreshing is cleared even if a cast or getter throws; if it
        // were left set, every later edit would be ignored.
        try {
            SVGFESpotLightElement spotLight = (SVGFESpotLightElement) element;

            // x
            float x = spotLight.getX().getBaseVal();
            // Base values, not animated values, are shown, formatted by Float.toString, so 0
            // appears as "0.0" and 2 appears as "2.0".
            xField.setText(Float.toString(x));

            // y
            float y = spotLight.getY().getBaseVal();
            yField.setText(Float.toString(y));

            // z
            float z = spotLight.getZ().getBaseVal();
            zField.setText(Float.toString(z));

            // pointsAtX
            float pax = spotLight.getPointsAtX().getBaseVal();
            pointsAtXField.setText(Float.toString(pax));

            // pointsAtY
            float pay = spotLight.getPointsAtY().getBaseVal();
            pointsAtYField.setText(Float.toString(pay));

            // pointsAtZ
            float paz = spotLight.getPointsAtZ().getBaseVal();
            pointsAtZField.setText(Float.toString(paz));

            // specularExponent and limitingConeAngle (empty when there is no cone limit)
            specularExponentField.setText(Float.toString(spotLight.getSpecularExponent().getBaseVal()));
            // This reads the raw attribute text instead of a float, so an absent attribute shows
            // as an empty field. That empty field is exactly the case fieldActionPerformed turns
            // back into removing the attribute.
            limitingConeAngleField.setText(spotLight.getAttributeNS(null, "limitingConeAngle"));

        } finally {
            refreshing = false;
        }
    }

    private void fieldActionPerformed(ActionEvent evt) {
        // Ignores any action event raised while refreshProperty is filling the fields.
        if (refreshing) {
            return;
        }
        String attr = null;
        SVGFESpotLightElement spotLight = (SVGFESpotLightElement) element;
        editing = true;

        // Every attribute write below sits between start and end on the document's undo manager,
        // so one Enter press becomes a single "change attributes" step. end is in the finally
        // block, so the step is always closed, even after an error.
        DOMUndoManager um = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        um.start("change attributes");
        try {
            //x
            attr = "x";
            String x = xField.getText().trim();
            // Any exception from validateNumber jumps straight to the catch and skips every later
            // attribute. Attributes before the bad field stay written, and those after it keep
            // their old values.
            DataTypeUtilities.validateNumber(x);

            // Example: "0" removes the x attribute, while "2.5" is written as x="2.5". The y, z
            // and pointsAt fields below follow the same pattern.
            if (DataTypeUtilities.identicalLength(x, "0") == false) {
                spotLight.setAttributeNS(null, attr, x);
            } else {
                spotLight.removeAttributeNS(null, attr);
            }

            // y
            attr = "y";
            String y = yField.getText().trim();
            DataTypeUtilities.validateNumber(y);

            if (DataTypeUtilities.identicalLength(y, "0") == false) {
                spotLight.setAttributeNS(null, attr, y);
            } else {
                spotLight.removeAttributeNS(null, attr);
            }

            // z
            attr = "z";
            String z = zField.getText().trim();
            DataTypeUtilities.validateNumber(z);

            if (DataTypeUtilities.identicalLength(z, "0") == false) {
                spotLight.setAttributeNS(null, attr, z);
            } else {
                spotLight.removeAttributeNS(null, attr);
            }

            // pointsAtX
            attr = "pointsAtX";
            // The pointsAt coordinates are handled like x, y and z: validate the text, then write
            // it unless it matches "0", in which case the attribute is removed.
            String pax = pointsAtXField.getText().trim();
            DataTypeUtilities.validateNumber(pax);

            if (DataTypeUtilities.identicalLength(pax, "0") == false) {
                spotLight.setAttributeNS(null, attr, pax);
            } else {
                spotLight.removeAttributeNS(null, attr);
            }

            // pointsAtY
            attr = "pointsAtY";
            String pay = pointsAtYField.getText().trim();
            DataTypeUtilities.validateNumber(pay);

            if (DataTypeUtilities.identicalLength(pay, "0") == false) {
                spotLight.setAttributeNS(null, attr, pay);
            } else {
                spotLight.removeAttributeNS(null, attr);
            }

            // pointsAtZ
            attr = "pointsAtZ";
            String paz = pointsAtZField.getText().trim();
            DataTypeUtilities.validateNumber(paz);

            if (DataTypeUtilities.identicalLength(paz, "0") == false) {
                spotLight.setAttributeNS(null, attr, paz);
            } else {
                spotLight.removeAttributeNS(null, attr);
            }

            // specularExponent
            attr = "specularExponent";
            String specularExponent = specularExponentField.getText().trim();
            DataTypeUtilities.validateNumber(specularExponent);

            // This field is compared with "1" rather than "0". Entering "1" removes the attribute,
            // and entering "8" writes specularExponent="8".
            if (DataTypeUtilities.identicalLength(specularExponent, "1") == false) {
                spotLight.setAttributeNS(null, attr, specularExponent);
            } else {
                // use default: 1
                spotLight.removeAttributeNS(null, attr);
            }

            // limitingConeAngle
            attr = "limitingConeAngle";
            String limitingConeAngle = limitingConeAngleField.getText().trim();
            // Unlike the other fields, empty text is allowed here and is checked before any
            // validation; it removes the attribute. Any non-empty text, such as "30", must pass
            // validateNumber and is written as typed.
            if (limitingConeAngle.length() > 0) {
                DataTypeUtilities.validateNumber(limitingConeAngle);
                spotLight.setAttributeNS(null, attr, limitingConeAngle);
            } else {
                // use default: no limit
                spotLight.removeAttributeNS(null, attr);
            }

        } catch (Exception e) {
            // the user input an invalid value, e.g. not a number, negative number
            JOptionPane.showMessageDialog(this, e.getMessage(), 
                    "Value Error", JOptionPane.ERROR_MESSAGE); 
        } finally {
            // editing is cleared before refreshProperty runs, because refreshProperty returns
            // early while it is set. The refresh then replaces the typed text with the values the
            // element now holds, which also puts back the old value in a field that failed
            // validation.
            um.end();
            editing = false;
            refreshProperty();
        }
        
        return;
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel fillerPane;
    protected javax.swing.JTextField limitingConeAngleField;
    protected javax.swing.JTextField pointsAtXField;
    protected javax.swing.JTextField pointsAtYField;
    protected javax.swing.JTextField pointsAtZField;
    protected javax.swing.JTextField specularExponentField;
    protected javax.swing.JTextField xField;
    protected javax.swing.JTextField yField;
    protected javax.swing.JTextField zField;
    // End of variables declaration//GEN-END:variables
}
