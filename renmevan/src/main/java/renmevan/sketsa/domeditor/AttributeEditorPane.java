/*
 * Edits an attribute's name, value and optional namespace URI, and shows itself in a modal dialog.
 * Callers fill the fields with the setters, call showDialog, and read the getters afterwards. The
 * dialog blocks in setVisible until OK or Cancel calls setValue. setValue fires a VALUE_PROPERTY
 * change, and the listener added in createDialog answers it by hiding the dialog. showDialog then
 * disposes the dialog and returns the stored option. getNamespaceURI returns null when the "use
 * namespace" box is unchecked.
 */
package renmevan.sketsa.domeditor;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * AttributeEditorPane
 */
public class AttributeEditorPane extends JPanel {
    /**
     * Property fired by setValue; the listener in createDialog matches on this name to close the
     * dialog.
     */
    protected static final String VALUE_PROPERTY = "value_property";

   /** Return value if cancel button is chosen. */
    public static final int CANCEL_OPTION = 2;

    /** Return value if OK button is chosen. */
    public static final int OK_OPTION = 0;

    /**
     * Set only by setValue; showDialog returns whatever it holds once the dialog closes, which is
     * CANCEL_OPTION if no button was ever pressed.
     */
    protected int value = CANCEL_OPTION;

    /** Creates new form AttributeEditorPane */
    public AttributeEditorPane() {
        initComponents();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        nameField = new JTextField();
        jScrollPane1 = new JScrollPane();
        valueArea = new JTextArea();
        jLabel3 = new JLabel();
        namespaceURIField = new JTextField();
        namespaceURICheck = new JCheckBox();
        jPanel2 = new JPanel();
        okButton = new JButton();
        cancelButton = new JButton();

        // The outer grid puts jPanel1, with both weights, over all the spare room, and puts the
        // button row beneath it.
        setLayout(new java.awt.GridBagLayout());

        setBorder(new EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
        setPreferredSize(new java.awt.Dimension(350, 250));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("Name");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        // The name label and field share row 2, and the value label and area share row 3, so the
        // two pairs line up in columns 0 and 1.
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        jPanel1.add(jLabel1, gridBagConstraints);

        jLabel2.setText("Value");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        jPanel1.add(jLabel2, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 10, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        jPanel1.add(nameField, gridBagConstraints);

        // The value area wraps at word boundaries, so a long value stays within the width of the
        // dialog.
        valueArea.setLineWrap(true);
        valueArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(valueArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.insets = new java.awt.Insets(2, 10, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // Only the value row has vertical weight, so resizing the dialog gives all extra height to
        // the value area.
        gridBagConstraints.weighty = 1.0;
        jPanel1.add(jScrollPane1, gridBagConstraints);

        jLabel3.setText("Namespace");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        jPanel1.add(jLabel3, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        jPanel1.add(namespaceURIField, gridBagConstraints);

        // Selected before the listener is attached, so no event fires here; the namespace field
        // starts enabled, which matches the checked box.
        namespaceURICheck.setSelected(true);
        namespaceURICheck.setText("use namespace");
        namespaceURICheck.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                namespaceURICheckItemStateChanged(evt);
            }
        });

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(2, 10, 0, 0);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        jPanel1.add(namespaceURICheck, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        add(jPanel1, gridBagConstraints);

        // Right-aligned flow keeps OK and Cancel together at the right edge.
        jPanel2.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.RIGHT));

        okButton.setText("   OK   ");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jPanel2.add(okButton);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jPanel2.add(cancelButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(jPanel2, gridBagConstraints);

    }//GEN-END:initComponents

    private void namespaceURICheckItemStateChanged(java.awt.event.ItemEvent
        evt)//GEN-FIRST:event_namespaceURICheckItemStateChanged
    {//GEN-HEADEREND:event_namespaceURICheckItemStateChanged
        // Runs on every change of the box, including changes made through setNamespaceURIEnabled,
        // so the field is editable only while a namespace is in use.
        this.namespaceURIField.setEnabled(this.namespaceURICheck.isSelected());
    }//GEN-LAST:event_namespaceURICheckItemStateChanged

    private void cancelButtonActionPerformed(java.awt.event.ActionEvent
        evt)//GEN-FIRST:event_cancelButtonActionPerformed
    {//GEN-HEADEREND:event_cancelButtonActionPerformed
        // Stores the option and fires the property change that hides the dialog.
        this.setValue(CANCEL_OPTION);
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void okButtonActionPerformed(java.awt.event.ActionEvent
        evt)//GEN-FIRST:event_okButtonActionPerformed
    {//GEN-HEADEREND:event_okButtonActionPerformed
        // Same path as Cancel with OK_OPTION, so getValue reports OK after the dialog closes.
        this.setValue(OK_OPTION);
    }//GEN-LAST:event_okButtonActionPerformed

    /**
     * Builds a fresh dialog on each call around this same panel and returns the stored option
     * after the dialog closes.
     */
    public int showDialog(Component parent) {
        // Moves the caret to the start so a long value is shown from its first line rather than
        // scrolled to the end.
        this.valueArea.setCaretPosition(0);
        JDialog dialog = createDialog(parent, "Attribute");
        // The dialog is modal, so this blocks until the listener hides it or the user closes the
        // window.
        dialog.setVisible(true);
        // Releases the dialog, which raises the window-closed event that detaches this call's
        // property listener.
        dialog.dispose();
        return this.getValue();
    }

    private JDialog createDialog(Component parent, String title) {
        // When the parent has no window ancestor, this is null and the Frame constructor below
        // gets a null owner.
        Window window = SwingUtilities.windowForComponent(parent);
        final JDialog dialog;
        if (window instanceof Dialog) {
            dialog = new JDialog((Dialog) window, title, true);
        } else {
            dialog = new JDialog((Frame) window, title, true);
        }
        // Closing from the title bar disposes the dialog and ends the blocking call in showDialog
        // without changing the stored value.
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        // The panel becomes this dialog's content, which gives cancelButton the root pane that is
        // looked up just below.
        dialog.setContentPane(this);
        dialog.setResizable(true);
        dialog.pack();
        dialog.setLocationRelativeTo(parent);

        JRootPane rootPane = SwingUtilities.getRootPane(this.cancelButton);
        if (rootPane != null) {
            // Enter, when the focused component does not consume it, presses Cancel rather than
            // OK.
            rootPane.setDefaultButton(this.cancelButton);
        }

        // Hides the dialog once a button sets the value, which ends the blocking setVisible in
        // showDialog. Each call adds a listener that is removed once its dialog is closed, and the
        // isVisible check keeps it from acting while its dialog is hidden.
        final PropertyChangeListener pcl = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                if (dialog.isVisible() &&
                        e.getSource() == AttributeEditorPane.this &&
                        (e.getPropertyName().equals(VALUE_PROPERTY)) &&
                        e.getNewValue() != null) {
                    dialog.setVisible(false);
                }
            }
        };
        this.addPropertyChangeListener(pcl);
        dialog.addWindowListener(new WindowAdapter() {
            public void windowClosed(WindowEvent e) {
                AttributeEditorPane.this.removePropertyChangeListener(pcl);
            }
        });

        return dialog;
    }

    private int getValue() {
        return this.value;
    }

    /**
     * The old value passed is null, so the event fires even when the same option is chosen twice;
     * a change event is not fired when its old and new values are equal and non-null.
     */
    private void setValue(int value) {
        this.value = value;
        this.firePropertyChange(VALUE_PROPERTY,
                null,
                new Integer(value));
    }

    public String getNamespaceURI() {
        String namespaceURI = null;

        // When checked, the field text is returned as typed, even if blank.
        if (this.namespaceURICheck.isSelected()) {
            namespaceURI = this.namespaceURIField.getText();
        }

        return namespaceURI;
    }

    public void setNamespaceURI(String namespaceURI) {
        this.namespaceURIField.setText(namespaceURI);
    }

    public boolean isNamespaceURIEnabled() {
        return this.namespaceURICheck.isSelected();
    }

    public void setNamespaceURIEnabled(boolean enabled) {
        // Changing the selection fires the item listener, which enables or disables the namespace
        // field to match.
        this.namespaceURICheck.setSelected(enabled);
    }

    public String getAttributeName() {
       return this.nameField.getText();
    }

    public void setAttributeName(String name) {
        this.nameField.setText(name);
    }

    public String getAttributeValue() {
       return this.valueArea.getText();
    }

    /**
     * Replaces the whole text; showDialog then puts the caret back at the start.
     */
    public void setAttributeValue(String value) {
        this.valueArea.setText(value);
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton cancelButton;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;
    private JTextField nameField;
    private JCheckBox namespaceURICheck;
    private JTextField namespaceURIField;
    private JButton okButton;
    private JTextArea valueArea;
    // End of variables declaration//GEN-END:variables

}
