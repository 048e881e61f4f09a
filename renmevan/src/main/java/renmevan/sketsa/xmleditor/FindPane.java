package renmevan.sketsa.xmleditor;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

/**
 * Find pane of the source editor, shown in a dialog that stays open beside the editor. Pressing
 * Find Next fires a "value_property" change with the value 0; the listener does the search with
 * getFindText and getOptionMap.
 */
public class FindPane extends JPanel {
    protected static final String VALUE_PROPERTY = "value_property";

    /** Value fired when Find Next is pressed */
    public static final int FIND_NEXT_OPTION = 0;

    /** The dialog showing this pane, or null before the first showDialog */
    protected JDialog dialog;

    /** Creates new form FindPane */
    public FindPane() {
        initComponents();
    }

    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        findLabel = new JLabel();
        findField = new JTextField();
        caseSensitiveCheck = new JCheckBox();
        JPanel buttonPanel = new JPanel();
        findNextButton = new JButton();
        closeButton = new JButton();

        setLayout(new java.awt.GridBagLayout());
        setBorder(new EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));

        findLabel.setText("Find what");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 10);
        add(findLabel, gridBagConstraints);

        findField.setColumns(20);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(findField, gridBagConstraints);

        caseSensitiveCheck.setText("Case sensitive");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(caseSensitiveCheck, gridBagConstraints);

        buttonPanel.setLayout(new java.awt.GridLayout(0, 1, 0, 5));

        findNextButton.setText("Find Next");
        findNextButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setValue(FIND_NEXT_OPTION);
            }
        });
        buttonPanel.add(findNextButton);

        closeButton.setText("Close");
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dialog.setVisible(false);
            }
        });
        buttonPanel.add(closeButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridheight = 2;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 0, 0);
        add(buttonPanel, gridBagConstraints);
    }

    /**
     * Shows this pane in a dialog owned by the parent's window. The dialog is not modal, so the
     * editor stays usable while it is open. It is made once and shown again on later calls.
     */
    public void showDialog(Component parent) {
        if (dialog == null) {
            dialog = createDialog(parent, "Find");
            dialog.getRootPane().setDefaultButton(findNextButton);
        }
        dialog.setVisible(true);
        findField.selectAll();
        findField.requestFocusInWindow();
    }

    /**
     * Makes a dialog holding this pane, owned by the parent's window.
     */
    protected JDialog createDialog(Component parent, String title) {
        Window window = SwingUtilities.windowForComponent(parent);
        JDialog d;
        if (window instanceof Dialog) {
            d = new JDialog((Dialog) window, title, false);
        } else {
            d = new JDialog((Frame) window, title, false);
        }
        d.setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
        d.setContentPane(this);
        d.pack();
        d.setLocationRelativeTo(parent);
        return d;
    }

    /**
     * The old value is null, so the event fires each time, even for the same button twice.
     */
    protected void setValue(int value) {
        this.firePropertyChange(VALUE_PROPERTY, null, new Integer(value));
    }

    /**
     * Returns the text to find, or null while the field is empty.
     */
    public String getFindText() {
        String text = findField.getText();
        return (text.length() > 0) ? text : null;
    }

    /**
     * Returns the search options: "case_sensitive" mapped to a Boolean.
     */
    public Map getOptionMap() {
        Map map = new HashMap();
        map.put("case_sensitive", Boolean.valueOf(caseSensitiveCheck.isSelected()));
        return map;
    }

    // Variables declaration - do not modify
    protected JLabel findLabel;
    protected JTextField findField;
    protected JCheckBox caseSensitiveCheck;
    protected JButton findNextButton;
    protected JButton closeButton;
    // End of variables declaration
}
