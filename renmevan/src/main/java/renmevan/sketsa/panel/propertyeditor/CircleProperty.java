/*
 * Shows the id and the cx, cy and r attributes of one SVG circle in text fields, and writes edited
 * values back to the DOM. The inherited setSVGElement stores the element and calls
 * refreshProperty, which copies the attributes into the fields. Enter in the id field, or in any
 * geometry field, starts a commit wrapped in a DOMUndoManager start/end pair for the canvas
 * document. The editing flag links commits and refreshProperty: it is raised during a write and
 * cleared before an error refresh, so the fields then show what the DOM holds. Each geometry
 * commit ends by calling canvas.refresh.
 */
package renmevan.sketsa.panel.propertyeditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGCircleElement;

/**
 * This class provides circle element property
 */
public class CircleProperty extends AbstractGeometryProperty {

    /**
     * Panel that edits the id, cx, cy and r attributes of an SVG circle. Edits are written
     * only when Enter is pressed in a field, and each commit is one undo step.
     */
    private JPanel attributePane;
    /**
     * Fields for the geometry attributes. refreshProperty fills them from the element, and the
     * action handlers read them back, trimmed.
     */
    private JTextField cxField;
    private JTextField cyField;
    private JTextField idField;
    private JPanel mainPane;
    private JTextField rField;
    /**
     * True while this panel writes to the DOM, so that refreshProperty does not overwrite the
     * fields during the write.
     */
    private boolean editing;

    /**
     * Creates new form CircleProperty
     */
    public CircleProperty() {
        // initComponents must run first, because initCustomComponents adds listeners to the fields
        // it creates, which would still be null otherwise.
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
        cyField = new JTextField();
        rField = new JTextField();
        JLabel jLabel6 = new JLabel();
        idField = new JTextField();

        setLayout(new BorderLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        // mainPane has two rows: the title label in row 0 and the attribute grid in row 1.
        mainPane.setLayout(new GridBagLayout());

        jLabel1.setText("Circle");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        mainPane.add(jLabel1, gridBagConstraints1);

        // Attribute grid with labels in column 0 and fields in column 1, in rows id 0, cx 1, cy 2
        // and r 3. weightx 1.0 on the cx and id fields gives column 1 the spare width.
        attributePane.setLayout(new GridBagLayout());

        // GridBagLayout falls back to minimum sizes when space is short, so this is the smallest
        // size the grid is given.
        attributePane.setMinimumSize(new Dimension(100, 23));
        jLabel2.setText("cx");
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.insets = new Insets(0, 0, 0, 5);
        attributePane.add(jLabel2, gridBagConstraints2);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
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

        jLabel4.setText("r");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 3;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new Insets(0, 0, 0, 5);
        attributePane.add(jLabel4, gridBagConstraints5);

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
        attributePane.add(rField, gridBagConstraints8);

        // The id row is added last but sits at gridy 0, so it appears above cx.
        jLabel6.setText("id");
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 0;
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
        gridBagConstraints12.weighty = 1.0;
        gridBagConstraints12.insets = new Insets(5, 0, 0, 0);
        // fill BOTH with weightx and weighty 1.0 lets the grid take all of mainPane's remaining
        // space below the title.
        mainPane.add(attributePane, gridBagConstraints12);

        // Placing mainPane at NORTH of the BorderLayout keeps the form at its preferred height at
        // the top, instead of stretching it over the whole panel.
        add(mainPane, BorderLayout.NORTH);

    }

    private void initCustomComponents() {
        // The id commits on its own, so changing it never rewrites cx, cy or r.
        idField.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                idFieldActionPerformed(evt);
            }
        });

        // One listener is shared by the three geometry fields, so Enter in any of them commits
        // all three values at once.
        ActionListener actionListener = new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fieldActionPerformed(evt);
            }
        };

        cxField.addActionListener(actionListener);
        cyField.addActionListener(actionListener);
        rField.addActionListener(actionListener);
    }

    /**
     * Refresh property, filling the fields from the current element.
     */
    public void refreshProperty() {

        // With no element there is nothing to read, and the fields keep their last text.
        if (element == null) {
            return;
        }

        // A refresh that arrives while this panel is writing is skipped, so it cannot replace what
        // the user typed partway through a commit.
        if (editing) {
            return;
        }

        idField.setText(element.getId());

        // The cast requires an SVGCircleElement; any other element throws ClassCastException here.
        SVGCircleElement circleElement = (SVGCircleElement)element;

        // Each attribute is read in its own try, so a failure reading one shows that field as
        // empty and leaves the others filled.
        try {
            cxField.setText(circleElement.getAttributeNS(null, "cx"));
        } catch (Exception e) {
            cxField.setText("");
        }

        try {
            cyField.setText(circleElement.getAttributeNS(null, "cy"));
        } catch (Exception e) {
            cyField.setText("");
        }

        try {
            rField.setText(circleElement.getAttributeNS(null, "r"));
        } catch (Exception e) {
            rField.setText("");
        }

    }

    private void idFieldActionPerformed(java.awt.event.ActionEvent evt) {

        // Trimming turns "  c1 " into "c1", and a field holding only spaces counts as empty.
        String id = idField.getText().trim();

        editing = true; // to avoid refresh property caused by DOM property update

        // The undo manager is looked up per SVG document through the canvas, so a canvas must be
        // set before the user commits.
        DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // start and end bracket the change as one undo step; end sits in finally so the step is
        // closed even when the write throws.
        undo.start("Change Element Id");
        try {
            // A trimmed empty id removes the attribute rather than setting an empty id.
            if (id.length() > 0) {
                element.setId(id);
            } else {
                element.removeAttributeNS(null, "id");
            }
        } catch (Exception ex) {
            // editing is cleared before refreshProperty because refreshProperty returns at once
            // while it is true. The refresh puts the id the DOM holds back into the field, and no
            // message is shown for a failed id change.
            editing = false;
            refreshProperty();
        } finally {
            undo.end();
            editing = false;
        }
    }

    private void fieldActionPerformed(java.awt.event.ActionEvent evt) {

        // A non-circle element throws here, before editing is raised or an undo step is opened.
        SVGCircleElement circleElement = (SVGCircleElement)element;

        editing = true; // to avoid refresh property caused by DOM property update

        DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // All three attributes go into this single undo step.
        undo.start("Change Circle attributes");
        // r is checked first. With r "-5", validateLength gives a value below 0, the
        // RuntimeException jumps to the catch, and cx and cy stay untouched. Any exception
        // validateLength itself throws takes the same path.
        try {
            // A negative r aborts the commit before any attribute is written.
            if (DataTypeUtilities.validateLength(rField.getText().trim()).floatValue() < 0f) {
                // The text comes from the bundle key message.negativeR.text and is shown by the
                // dialog in the catch.
                throw new RuntimeException(GEOMETRY_PROPERTY_RB.getString("message.negativeR.text"));
            }
            // cx
            String attribute = "cx";
            // Trace: cx "10" is not identical to "0", so it is written. cx "0" is identical, so
            // the attribute is removed and the SVG default applies.
            String value = cxField.getText().trim();
            // A centre of 0, the SVG default, is removed instead of written.
            if (!DataTypeUtilities.identicalLength(value, "0")) {
                circleElement.setAttributeNS(null, attribute, value);
            } else {
                circleElement.removeAttributeNS(null, attribute);
            }
            // cy
            attribute = "cy";
            value = cyField.getText().trim();
            // cy follows the same rule as cx.
            if (!DataTypeUtilities.identicalLength(value, "0")) {
                circleElement.setAttributeNS(null, attribute, value);
            } else {
                circleElement.removeAttributeNS(null, attribute);
            }
            // r
            attribute = "r";
            value = rField.getText().trim();
            // r is always written and never removed.
            circleElement.setAttributeNS(null, attribute, value);

        } catch (Exception ex) {
            // As in the id handler, editing is dropped first so the refresh can restore the fields
            // from the DOM. Any attribute written before the failure keeps its new value within
            // this undo step.
            editing = false;
            refreshProperty();

            // The dialog shows the exception's own message, such as the negative-r text, under the
            // title from the key message.exception.value.title.
            JOptionPane.showMessageDialog(this,
                ex.getMessage(),
                GEOMETRY_PROPERTY_RB.getString("message.exception.value.title"),
                JOptionPane.ERROR_MESSAGE);

        } finally {
            // catch runs before finally, so the modal dialog is shown while the undo step is still
            // open. end closes the step after the dialog is dismissed.
            undo.end();
            editing = false;
        }

        // Runs after both a successful and a failed commit, so the canvas matches whatever the DOM
        // now holds.
        if (canvas != null) {
            canvas.refresh();
        }
    }

}
