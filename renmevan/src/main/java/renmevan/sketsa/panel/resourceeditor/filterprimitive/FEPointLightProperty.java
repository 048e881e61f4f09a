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

import org.w3c.dom.svg.SVGFEPointLightElement;

/**
 * Property panel that edits the x, y and z position of an fePointLight element. It uses the same
 * refresh and write-back pattern as FEDistantLightProperty.
 */
public class FEPointLightProperty extends AbstractFilterPrimitiveProperty {

    /**
     * Flag indicating we are in edit mode
     */
    private boolean editing = false;

    /**
     * Flag indicating we are refreshing the property
     */
    private boolean refreshing = false;

    /** Creates new form FEPointLightProperty */
    public FEPointLightProperty() {
        // initComponents must run first, because initEventHandler attaches listeners to the fields
        // it creates.
        initComponents();
        initEventHandler();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        GridBagConstraints gridBagConstraints;

        JLabel xLabel = new JLabel();
        JLabel yLabel = new JLabel();
        JLabel zLabel = new JLabel();
        xField = new JTextField();
        yField = new JTextField();
        zField = new JTextField();
        fillerPane = new JPanel();

        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        setPreferredSize(new Dimension(200, 90));
        xLabel.setText("X");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(xLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(xField, gridBagConstraints);

        yLabel.setText("Y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        add(yLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(yField, gridBagConstraints);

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

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        // Only the filler has vertical weight, so the three rows stay at the top.
        gridBagConstraints.weighty = 1.0;
        add(fillerPane, gridBagConstraints);
    }

    /**
     * Init Event Handler
     */
    private void initEventHandler() {
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed(e);
            }
        };

        // The fields share one listener, so Enter in any of them writes all three attributes.
        xField.addActionListener(al);
        yField.addActionListener(al);
        zField.addActionListener(al);
    }

    /**
     * Refresh the property
     */
    @Override
    public void refreshProperty() {
        if (element == null) {
            return;
        }
        if (editing) { // do nothing if we are in editing mode
            return;
        }

        refreshing = true; // begin refreshing
        try {
            SVGFEPointLightElement fe = (SVGFEPointLightElement) element;

            xField.setText(Float.toString(fe.getX().getBaseVal()));
            yField.setText(Float.toString(fe.getY().getBaseVal()));
            zField.setText(Float.toString(fe.getZ().getBaseVal()));
        } finally {
            refreshing = false; // end refreshing
        }
    }

    private void fieldActionPerformed(ActionEvent e) {
        if (refreshing) { // discard this event while we are refreshing
            return;
        }

        SVGFEPointLightElement fe = (SVGFEPointLightElement) element;
        editing = true;
        // begin an undo editing block: the three attributes are reverted together
        DOMUndoManager undoMgr = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        undoMgr.start("change attributes");

        try {
            String[] names = { "x", "y", "z" };
            JTextField[] fields = { xField, yField, zField };
            for (int i = 0; i < names.length; i++) {
                String value = fields[i].getText().trim();
                // A value that fails this check stops the remaining writes; the ones before it
                // stay stored.
                DataTypeUtilities.validateNumber(value);

                // 0 is the default for all three, so it removes the attribute instead of
                // writing it.
                if (!DataTypeUtilities.identicalLength(value, "0")) {
                    fe.setAttributeNS(null, names[i], value);
                } else {
                    fe.removeAttributeNS(null, names[i]);
                }
            }
        } catch (Exception ex) {
            // show error dialog
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // end the undo editing block
            undoMgr.end();
            // This must be cleared before refreshProperty, which does nothing while editing is
            // set.
            editing = false;
            refreshProperty(); // show the values now stored in the element
        }
    }

    protected JTextField xField;
    protected JTextField yField;
    protected JTextField zField;
    private JPanel fillerPane;
}
