/*
 * A Swing pane for the code-format settings: tab width, line width, line-break style, and whether
 * styling is written as CSS or as presentation attributes. The constructor builds the widgets with
 * fixed starting values. loadPrefs then copies the values of the shared CodeFormatPreferences
 * instance into them, and savePrefs writes them back and calls save. Both methods use the same
 * combo index mapping against DOMTranscoder: 0 is CR LF, 1 is CR, 2 is LF. All label texts come
 * from a resource bundle of the same name.
 */
package renmevan.sketsa.prefs;

import java.util.ResourceBundle;

import renmevan.sketsa.io.DOMTranscoder;

public class CodeFormatPreferencesPane extends PreferencesPane {

    /**
     * Loaded once for the class; every key read in initComponents must exist in this bundle, or
     * getString throws MissingResourceException while the pane is built.
     */
    private static final ResourceBundle COMPONENT_BUNDLE = ResourceBundle
            .getBundle("renmevan.sketsa.prefs.CodeFormatPreferencesPane");
    /** Creates new form CodeFormatPreferencesPane */
    public CodeFormatPreferencesPane() {
        initComponents();
        initCustomComponents();
    }

    /**
     * Builds a two-column grid inside overallPanel, with labels in column 0 and editors in column
     * 1: row 0 tab width, row 1 line width, row 2 line break, rows 3 and 4 the styling radios.
     * overallPanel sits top-left and a blank panel below it takes the leftover space.
     */
    private void initComponents() {
        // Radios added to this group are mutually exclusive, so choosing one clears the other.
        stylingGroup = new javax.swing.ButtonGroup();
        javax.swing.JPanel overallPanel = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        tabWidthField = new javax.swing.JTextField();
        jLabel1 = new javax.swing.JLabel();
        lineWidthField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        stylingCSSRadio = new javax.swing.JRadioButton();
        stylingPresentationAttribute = new javax.swing.JRadioButton();
        jLabel3 = new javax.swing.JLabel();
        lineBreakCombo = new javax.swing.JComboBox<>();
        javax.swing.JPanel jPanel1 = new javax.swing.JPanel();

        setLayout(new java.awt.GridBagLayout());

        overallPanel.setLayout(new java.awt.GridBagLayout());

        jLabel8.setText(COMPONENT_BUNDLE.getString("tabWidthLabel.text"));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 12);
        overallPanel.add(jLabel8, gridBagConstraints1);

        // Shown only until loadPrefs replaces it with the stored value.
        tabWidthField.setText("4");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        // GridBagLayout adds these 50 pixels to the field's minimum width, so a short number does
        // not shrink the field to a sliver.
        gridBagConstraints1.ipadx = 50;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        overallPanel.add(tabWidthField, gridBagConstraints1);

        jLabel1.setText(COMPONENT_BUNDLE.getString("lineWidthLabel.text"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 12);
        overallPanel.add(jLabel1, gridBagConstraints1);

        lineWidthField.setText("100");
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipadx = 50;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
        overallPanel.add(lineWidthField, gridBagConstraints1);

        jLabel2.setText(COMPONENT_BUNDLE.getString("stylingLabel.text"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 12);
        overallPanel.add(jLabel2, gridBagConstraints1);

        stylingGroup.add(stylingCSSRadio);
        // The CSS radio sits in row 4, under the presentation-attribute radio that shares row 3
        // with the styling label.
        stylingCSSRadio.setText(COMPONENT_BUNDLE.getString("CSSStyleRadio.text"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 4;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        overallPanel.add(stylingCSSRadio, gridBagConstraints1);

        stylingGroup.add(stylingPresentationAttribute);
        // Preselected so the group starts with one choice; loadPrefs may switch it.
        stylingPresentationAttribute.setSelected(true);
        stylingPresentationAttribute.setText(COMPONENT_BUNDLE.getString("presentationAttributeRadio.text"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
        overallPanel.add(stylingPresentationAttribute, gridBagConstraints1);

        jLabel3.setText(COMPONENT_BUNDLE.getString("lineBreakLabel.text"));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 12);
        overallPanel.add(jLabel3, gridBagConstraints1);

        // The order of these three entries is the index contract used by loadPrefs and savePrefs,
        // so a reorder must change both methods.
        lineBreakCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "CR LF (Windows)", "CR (Macintosh)", "LF (Unix)" }));
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 2;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
        overallPanel.add(lineBreakCombo, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // No weight is set, so overallPanel keeps its natural size in the top-left cell.
        add(overallPanel, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // Weight 1.0 on both axes lets this empty panel absorb all extra space, which keeps the
        // form pinned top-left when the pane grows.
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(jPanel1, gridBagConstraints1);

    }

    /** Initializes any custom components */
    private void initCustomComponents() {
    }

    // Variables declaration - do not modify
    private javax.swing.ButtonGroup stylingGroup;

    private javax.swing.JComboBox lineBreakCombo;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JRadioButton stylingCSSRadio;
    private javax.swing.JRadioButton stylingPresentationAttribute;
    private javax.swing.JTextField lineWidthField;
    private javax.swing.JTextField tabWidthField;
    // End of variables declaration

    public void loadPrefs() {
        // Fills the widgets from the shared preferences; each call discards any unsaved edits in
        // the pane.
        CodeFormatPreferences prefs = CodeFormatPreferences.getInstance();
        tabWidthField.setText(Integer.toString(prefs.getTabWidth()));
        lineWidthField.setText(Integer.toString(prefs.getLineWidth()));
        if (prefs.isStylingCSS()) {
            stylingCSSRadio.setSelected(true);
        } else {
            stylingPresentationAttribute.setSelected(true);
        }

        // Index 0 (CR LF) is the fallback for any stored value that matches neither CR nor LF. A
        // stored LF value, compared without case, gives index 2.
        int index = 0;
        String lineBreak = prefs.getLineBreak();
        if (lineBreak.equalsIgnoreCase(DOMTranscoder.VALUE_NEWLINE_CR.getValue())) {
            index = 1;
        } else if (lineBreak.equalsIgnoreCase(DOMTranscoder.VALUE_NEWLINE_LF.getValue())) {
            index = 2;
        }
        lineBreakCombo.setSelectedIndex(index);
    }

    public void savePrefs() {
        // Pushes every widget value into the shared preferences and persists them with a single
        // save at the end.
        CodeFormatPreferences prefs = CodeFormatPreferences.getInstance();
        try {
            // Text that is not an integer, such as "abc" or an empty field, throws
            // NumberFormatException; it is caught, the setter is skipped, and the previous tab
            // width stays. The other fields are still saved.
            prefs.setTabWidth(Integer.parseInt(tabWidthField.getText()));
        } catch (Exception ex) {
        }
        try {
            prefs.setLineWidth(Integer.parseInt(lineWidthField.getText()));
        } catch (Exception ex) {
        }
        // The two radios are grouped, so false here means the presentation-attribute radio is the
        // one selected.
        prefs.setStylingCSS(stylingCSSRadio.isSelected());


        int selectedIndex = lineBreakCombo.getSelectedIndex();
        // Index 0, and also -1 when nothing is selected, keep this CR LF default.
        String lineBreak = DOMTranscoder.VALUE_NEWLINE_CR_LF.getValue();
        if (selectedIndex == 1) {
            lineBreak = DOMTranscoder.VALUE_NEWLINE_CR.getValue();
        } else if (selectedIndex == 2) {
            lineBreak = DOMTranscoder.VALUE_NEWLINE_LF.getValue();
        }
        prefs.setLineBreak(lineBreak);
        prefs.save();
    }
}
