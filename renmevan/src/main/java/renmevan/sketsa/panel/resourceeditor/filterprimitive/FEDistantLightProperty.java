/*
 * Swing form that shows and edits the azimuth and elevation of an SVG feDistantLight element.
 * refreshProperty fills the two fields from the element's base values; pressing Enter in either
 * field runs fieldActionPerformed, which validates both numbers, writes them in one undo block and
 * refreshes. The editing and refreshing flags keep a write and a refresh from running inside each
 * other.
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

import org.w3c.dom.svg.SVGFEDistantLightElement;

public class FEDistantLightProperty extends AbstractFilterPrimitiveProperty {

    /**
     * Flag indicating we are in edit mode
     */
    private boolean editing  = false;

    /**
     * Flag indicating we are refreshing the property
     */
    private boolean refreshing = false;

    /** Creates new form FEDistantLightProperty */
    public FEDistantLightProperty() {
        // initEventHandler needs the fields that initComponents creates, so the order of these
        // calls must stay.
        initComponents ();
        initEventHandler();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        JLabel jLabel2 = new JLabel();
        JLabel jLabel3 = new JLabel();
        azimuthField = new JTextField();
        elevationField = new JTextField();
        fillerPane = new JPanel();

        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        // The preferred height of 70 fits the two rows; extra space goes to the filler added last.
        setPreferredSize(new Dimension(200, 70));
        jLabel2.setText("azimuth");
        GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
        gridBagConstraints26.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints26.anchor = GridBagConstraints.WEST;
        add(jLabel2, gridBagConstraints26);

        jLabel3.setText("elevation");
        GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
        gridBagConstraints27.gridx = 0;
        gridBagConstraints27.gridy = 1;
        gridBagConstraints27.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints27.anchor = GridBagConstraints.WEST;
        add(jLabel3, gridBagConstraints27);

        GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
        gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints28.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints28.weightx = 1.0;
        add(azimuthField, gridBagConstraints28);

        GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
        gridBagConstraints29.gridx = 1;
        gridBagConstraints29.gridy = 1;
        gridBagConstraints29.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints29.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints29.insets = new Insets(2, 0, 0, 0);
        add(elevationField, gridBagConstraints29);

        GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
        gridBagConstraints30.gridx = 0;
        gridBagConstraints30.gridy = 2;
        gridBagConstraints30.gridwidth = 2;
        gridBagConstraints30.fill = GridBagConstraints.BOTH;
        // The filler takes all extra vertical space so the two rows stay at the top.
        gridBagConstraints30.weighty = 1.0;
        add(fillerPane, gridBagConstraints30);

    }

    /**
     * Init Event Handler
     */
    private void initEventHandler() {
        // One listener serves both fields, so Enter in either one writes both attributes.
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed(e);
            }
        };

        azimuthField.addActionListener(al);
        elevationField.addActionListener(al);
    }

    /**
     * Refresh the property
     */
    @Override
    public void refreshProperty() {
        if (element == null) {
            return;
        }

        // A refresh that arrives during a write is skipped; fieldActionPerformed refreshes after
        // clearing editing.
        if (editing) { // do nothing if we are in editing mode
            return;
        }

        refreshing = true; // begin refreshing

        try {
            // The cast requires the attached element to be an feDistantLight; any other element
            // type throws ClassCastException.
            SVGFEDistantLightElement fe = (SVGFEDistantLightElement) element;

            float f = fe.getAzimuth().getBaseVal();
            // Float.toString shows a stored azimuth of 45 as "45.0", and the default 0 as "0.0".
            azimuthField.setText(Float.toString(f));

            f = fe.getElevation().getBaseVal();
            elevationField.setText(Float.toString(f));

        } finally {
            refreshing = false; // end refreshing
        }
    }

    private void fieldActionPerformed(ActionEvent e) {
        if (refreshing) { // discard this event while we are refreshing
            return;
        }

        SVGFEDistantLightElement fe = (SVGFEDistantLightElement) element;
        editing = true;
        // begin an undo editing block
        DOMUndoManager undoMgr = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        undoMgr.start("change attributes");

        try {
            String name = "azimuth";
            String value = azimuthField.getText().trim();
            // An invalid azimuth stops the method here, before elevation is read, so neither
            // attribute changes in that case.
            DataTypeUtilities.validateNumber(value);

            // A value matching 0 removes the attribute, letting the element fall back to its
            // default.
            if (!DataTypeUtilities.identicalLength(value, "0")) {
                fe.setAttributeNS(null, name, value);
            } else {
                fe.removeAttributeNS(null, name);
            }

            name = "elevation";
            value = elevationField.getText().trim();
            DataTypeUtilities.validateNumber(value);

            if (!DataTypeUtilities.identicalLength(value, "0")) {
                fe.setAttributeNS(null, name, value);
            } else {
                fe.removeAttributeNS(null, name);
            }

        } catch (Exception ex) {
            // show error dialog
            String message = ex.getMessage();
            // The exception message becomes the dialog text, and the finally block still closes
            // the undo block.
            JOptionPane.showMessageDialog(this, message, "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // end the undo editing block
            undoMgr.end();
            // editing is cleared before refreshProperty, which otherwise would return at once and
            // leave the rejected text in the field.
            editing = false;

            refreshProperty(); // show the values now stored in the element
        }
    }

    protected JTextField azimuthField;
    protected JTextField elevationField;
    private JPanel fillerPane;

}
