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
 * Replace pane of the source editor, shown in a dialog that stays open beside the editor. Each
 * button fires a "value_property" change: 0 for Find Next, 1 for Replace and 2 for Replace All;
 * the listener does the work with getFindText, getReplaceText and getOptionMap.
 */
public class ReplacePane extends JPanel {
    protected static final String VALUE_PROPERTY = "value_property";

    /** Value fired when Find Next is pressed */
    public static final int FIND_NEXT_OPTION = 0;
    /** Value fired when Replace is pressed */
    public static final int REPLACE_OPTION = 1;
    /** Value fired when Replace All is pressed */
    public static final int REPLACE_ALL_OPTION = 2;

    /** The dialog showing this pane, or null before the first showDialog */
    protected JDialog dialog;

    /** Creates new form ReplacePane */
    public ReplacePane() {
        initComponents();
    }

    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        findLabel = new JLabel();
        findField = new JTextField();
        replaceLabel = new JLabel();
        replaceField = new JTextField();
        caseSensitiveCheck = new JCheckBox();
        JPanel buttonPanel = new JPanel();
        findNextButton = new JButton();
        replaceButton = new JButton();
        replaceAllButton = new JButton();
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

        replaceLabel.setText("Replace with");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 10);
        add(replaceLabel, gridBagConstraints);

        replaceField.setColumns(20);
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        gridBagConstraints.weightx = 1.0;
        add(replaceField, gridBagConstraints);

        caseSensitiveCheck.setText("Case sensitive");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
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

        replaceButton.setText("Replace");
        replaceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setValue(REPLACE_OPTION);
            }
        });
        buttonPanel.add(replaceButton);

        replaceAllButton.setText("Replace All");
        replaceAllButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setValue(REPLACE_ALL_OPTION);
            }
        });
        buttonPanel.add(replaceAllButton);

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
        gridBagConstraints.gridheight = 4;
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
            dialog = createDialog(parent, "Replace");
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
     * Returns the text to find, empty while the field is empty.
     */
    public String getFindText() {
        return findField.getText();
    }

    /**
     * Returns the text to put in place of each match.
     */
    public String getReplaceText() {
        return replaceField.getText();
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
    protected JLabel replaceLabel;
    protected JTextField replaceField;
    protected JCheckBox caseSensitiveCheck;
    protected JButton findNextButton;
    protected JButton replaceButton;
    protected JButton replaceAllButton;
    protected JButton closeButton;
    // End of variables declaration
}
