/*
 * Edits an SVG ellipse element through five Swing text fields: id, cx, cy, rx and ry.
 * refreshProperty copies the element's attributes into the fields. Pressing Enter in a field
 * writes the values back to the DOM inside one named DOMUndoManager edit. The editing flag links
 * the two directions: writers set it while changing the DOM so that refreshProperty returns early,
 * and clear it before re-reading the element after a failure. The write handlers use the inherited
 * element and canvas directly, so both must be set before a field fires.
 */
package renmevan.sketsa.panel.propertyeditor;

import java.awt.BorderLayout;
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

import org.w3c.dom.svg.SVGEllipseElement;

/**
 * This class provides ellipse element property
 */
public class EllipseProperty extends AbstractGeometryProperty {

    private JPanel attributePane;
    private JTextField cxField;
    private JTextField cyField;
    private JTextField idField;
    private JPanel mainPane;
    private JTextField rxField;
    private JTextField ryField;
    /**
     * True only while a handler is writing to the DOM, and refreshProperty ignores calls while it
     * is set; it starts false and every handler resets it in its finally block.
     */
    private boolean editing;

    /**
     * Creates new form EllipseProperty
     */
    public EllipseProperty() {
        initComponents();
        initCustomComponents();
        editing = false;
    }

    private void initComponents() {
        mainPane = new JPanel();
        JLabel jLabel1 = new JLabel();
        attributePane = new JPanel();
        JLabel jLabel2 = new JLabel();
        cxField = new JTextField();
        JLabel jLabel3 = new JLabel();
        JLabel jLabel4 = new JLabel();
        JLabel jLabel5 = new JLabel();
        cyField = new JTextField();
        rxField = new JTextField();
        ryField = new JTextField();
        JLabel jLabel6 = new JLabel();
        idField = new JTextField();

        setLayout(new BorderLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        mainPane.setLayout(new GridBagLayout());

        jLabel1.setText("Ellipse");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        mainPane.add(jLabel1, gridBagConstraints1);

        attributePane.setLayout(new GridBagLayout());

        // Limits how far the grid can shrink (100 by 23 pixels) when the panel gets less room than
        // it prefers.
        attributePane.setMinimumSize(new Dimension(100, 23));
        jLabel2.setText("cx");
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        // attributePane rows are id (row 0), then cx, cy, rx and ry (rows 1 to 4), with labels in
        // column 0 and fields in column 1.
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.insets = new Insets(0, 0, 0, 5);
        attributePane.add(jLabel2, gridBagConstraints2);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        // Only the cx and id fields carry weightx 1.0, and a grid column takes the largest weight
        // of its cells, so column 1 absorbs all extra width and every HORIZONTAL-filled field
        // stretches with it.
        gridBagConstraints3.weightx = 1.0;
        gridBagConstraints3.insets = new Insets(2, 0, 0, 0);
        attributePane.add(cxField, gridBagConstraints3);

        jLabel3.setText("cy");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints4.insets = new Insets(0, 0, 0, 5);
        attributePane.add(jLabel3, gridBagConstraints4);

        jLabel4.setText("rx");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 3;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new Insets(0, 0, 0, 5);
        attributePane.add(jLabel4, gridBagConstraints5);

        jLabel5.setText("ry");
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 4;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints6.insets = new Insets(0, 0, 0, 5);
        attributePane.add(jLabel5, gridBagConstraints6);

        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7.insets = new Insets(2, 0, 0, 0);
        attributePane.add(cyField, gridBagConstraints7);

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 3;
        gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints8.insets = new Insets(2, 0, 0, 0);
        attributePane.add(rxField, gridBagConstraints8);

        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 4;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints9.insets = new Insets(2, 0, 0, 0);
        attributePane.add(ryField, gridBagConstraints9);

        jLabel6.setText("id");
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        // The id label is added last but placed at row 0, so it shows above cx: display order
        // follows gridy, not add order.
        gridBagConstraints10.gridy = 0;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints10.insets = new Insets(0, 0, 0, 5);
        attributePane.add(jLabel6, gridBagConstraints10);

        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 0;
        gridBagConstraints11.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints11.weightx = 1.0;
        attributePane.add(idField, gridBagConstraints11);

        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 1;
        gridBagConstraints12.fill = GridBagConstraints.BOTH;
        gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints12.weightx = 1.0;
        // weighty lets the grid take spare vertical space inside mainPane, but mainPane sits at
        // BorderLayout.NORTH and only ever gets its preferred height.
        gridBagConstraints12.weighty = 1.0;
        gridBagConstraints12.insets = new Insets(5, 0, 0, 0);
        mainPane.add(attributePane, gridBagConstraints12);

        // The NORTH slot keeps the form pinned to the top at its preferred height instead of
        // stretching it over the whole panel.
        add(mainPane, BorderLayout.NORTH);

    }

    private void initCustomComponents() {
        // A JTextField fires an ActionEvent when the user presses Enter, so edits apply only on
        // Enter, not on each keystroke or on focus loss.
        idField.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                idFieldActionPerformed(evt);
            }
        });

        // One listener is shared by the four geometry fields, so Enter in any of them rewrites all
        // four attributes together.
        ActionListener actionListener = new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fieldActionPerformed(evt);
            }
        };

        cxField.addActionListener(actionListener);
        cyField.addActionListener(actionListener);
        rxField.addActionListener(actionListener);
        ryField.addActionListener(actionListener);
    }

    /**
     * Refresh property, filling the fields from the current element.
     */
    public void refreshProperty() {

        if (element == null) {
            return;
        }

        // Skips the refresh while a handler is mid-write, so field text still being applied is not
        // replaced.
        if (editing) {
            return;
        }

        idField.setText(element.getId());

        // Any element that is not an ellipse makes this cast throw ClassCastException out of
        // refreshProperty.
        org.w3c.dom.svg.SVGEllipseElement ellipseElement = (org.w3c.dom.svg.SVGEllipseElement)element;

        try {
            // With a null namespace, getAttributeNS reads the plain unprefixed attribute, and
            // under DOM rules it returns an empty string when the attribute is absent; the catch
            // clears the field if the read throws.
            cxField.setText(ellipseElement.getAttributeNS(null, "cx"));
        } catch (Exception e) {
            cxField.setText("");
        }

        try {
            cyField.setText(ellipseElement.getAttributeNS(null, "cy"));
        } catch (Exception e) {
            cyField.setText("");
        }

        try {
            rxField.setText(ellipseElement.getAttributeNS(null, "rx"));
        } catch (Exception e) {
            rxField.setText("");
        }

        try {
            ryField.setText(ellipseElement.getAttributeNS(null, "ry"));
        } catch (Exception e) {
            ryField.setText("");
        }

    }

    private void idFieldActionPerformed(java.awt.event.ActionEvent evt) {

        // The text is trimmed, so an id made only of spaces counts as empty and removes the
        // attribute.
        String id = idField.getText().trim();

        editing = true; // to avoid refresh property caused by DOM property update

        DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // The finally block always ends this undo group, so a failed change still closes it.
        undo.start("Change Element Id");
        try {
            if (id.length() > 0) {
                element.setId(id);
            } else {
                element.removeAttributeNS(null, "id");
            }
        } catch (Exception ex) {
            // editing must be cleared before refreshProperty, which returns early while it is
            // true; the id field is then restored from the element, and no message is shown.
            editing = false;
            refreshProperty();
        } finally {
            undo.end();
            editing = false;
        }
    }

    private void fieldActionPerformed(java.awt.event.ActionEvent evt) {

        // The cast runs before editing is set and before the undo group opens, so a non-ellipse
        // element fails here with neither touched.
        org.w3c.dom.svg.SVGEllipseElement ellipseElement =
                (org.w3c.dom.svg.SVGEllipseElement)element;

        editing = true; // to avoid refresh property caused by DOM property update

        DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undo.start("Change Ellipse attributes");
        try {
            // cx
            String attribute = "cx";
            String value = cxField.getText().trim();
            // A cx that identicalLength judges equal to "0" is removed rather than written; SVG
            // reads a missing cx as 0. For example, "0" removes cx and "10" sets it.
            if (!DataTypeUtilities.identicalLength(value, "0")) {
                ellipseElement.setAttributeNS(null, attribute, value);
            } else {
                ellipseElement.removeAttributeNS(null, attribute);
            }
            // cy
            attribute = "cy";
            value = cyField.getText().trim();
            if (!DataTypeUtilities.identicalLength(value, "0")) {
                ellipseElement.setAttributeNS(null, attribute, value);
            } else {
                ellipseElement.removeAttributeNS(null, attribute);
            }
            // rx
            attribute = "rx";
            value = rxField.getText().trim();
            // validateLength turns the text into a Number, and a negative radius such as "-5"
            // throws with a localized message that the catch shows in a dialog. Radii are always
            // written, even at zero, and never removed.
            if (DataTypeUtilities.validateLength(value).floatValue() < 0f) {
                throw new RuntimeException(GEOMETRY_PROPERTY_RB.getString("message.negativeRX.text"));
            }
            ellipseElement.setAttributeNS(null, attribute, value);
            // ry
            attribute = "ry";
            value = ryField.getText().trim();
            if (DataTypeUtilities.validateLength(value).floatValue() < 0f) {
                throw new RuntimeException(GEOMETRY_PROPERTY_RB.getString("message.negativeRY.text"));
            }
            ellipseElement.setAttributeNS(null, attribute, value);

        } catch (Exception ex) {
            // Steps run in the order cx, cy, rx, ry, so a failure at ry leaves cx, cy and rx
            // already written; clearing editing first lets the refresh show what the element now
            // holds.
            editing = false;
            refreshProperty();

            JOptionPane.showMessageDialog(this,
                ex.getMessage(),
                GEOMETRY_PROPERTY_RB.getString("message.exception.value.title"),
                JOptionPane.ERROR_MESSAGE);

        } finally {
            undo.end();
            editing = false;
        }

        // The canvas is redrawn after both success and failure, because attributes written before
        // an exception remain.
        if (canvas != null) {
            canvas.refresh();
        }
    }

}
