package renmevan.sketsa.prefs;

import java.awt.Color;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import renmevan.swing.colorchooser.ColorChooserButton;

/**
 * Preferences tab for code colouring. The list holds the syntax names of CodeColoringPreferences;
 * the colour and font of the selected one are edited below it. Edits are kept in this pane and
 * reach CodeColoringPreferences only through savePrefs.
 */
public class CodeColoringPreferencesPane extends PreferencesPane {

    private static final ResourceBundle COMPONENT_BUNDLE = ResourceBundle
            .getBundle("renmevan.sketsa.prefs.CodeColoringPreferencesPane");

    /** The syntax names that CodeColoringPreferences loads, in list order */
    private static final String[] SYNTAX_NAMES = {
        "default",
        "XML_DECLARATION_SYNTAX",
        "DOCTYPE_SYNTAX",
        "COMMENT_SYNTAX",
        "ELEMENT_SYNTAX",
        "CHARACTER_DATA_SYNTAX",
        "ATTRIBUTE_NAME_SYNTAX",
        "ATTRIBUTE_VALUE_SYNTAX",
        "CDATA_SYNTAX"
    };

    /** Style combo order, matched to the Font style constants by index */
    private static final int[] STYLES = {Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD | Font.ITALIC};

    /** Edited values by syntax name: Color, family String, style Integer and size text */
    private Map colorMap = new HashMap();
    private Map familyMap = new HashMap();
    private Map styleMap = new HashMap();
    private Map sizeMap = new HashMap();

    /** The syntax name shown in the editor components, or null */
    private String shownSyntax;

    /** Creates new form CodeColoringPreferencesPane */
    public CodeColoringPreferencesPane() {
        initComponents();
        initCustomComponents();
    }

    private void initComponents() {
        javax.swing.JScrollPane jScrollPane1 = new javax.swing.JScrollPane();
        javax.swing.JPanel editPanel = new javax.swing.JPanel();
        syntaxList = new javax.swing.JList();
        colorButton = new ColorChooserButton();
        fontFamilyCombo = new javax.swing.JComboBox();
        fontStyleCombo = new javax.swing.JComboBox();
        fontSizeField = new javax.swing.JTextField();

        setLayout(new java.awt.GridBagLayout());

        syntaxList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(syntaxList);
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(jScrollPane1, gridBagConstraints1);

        editPanel.setLayout(new java.awt.GridBagLayout());
        addRow(editPanel, 0, "foregroundLabel.text", colorButton);
        addRow(editPanel, 1, "fontFamilyLabel.text", fontFamilyCombo);
        addRow(editPanel, 2, "fontStyleLabel.text", fontStyleCombo);
        addRow(editPanel, 3, "fontSizeLabel.text", fontSizeField);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
        add(editPanel, gridBagConstraints1);
    }

    /** Adds a label from the bundle and its component in the given grid row */
    private void addRow(javax.swing.JPanel panel, int row, String labelKey, javax.swing.JComponent component) {
        javax.swing.JLabel label = new javax.swing.JLabel(COMPONENT_BUNDLE.getString(labelKey));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = row;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 12);
        panel.add(label, gridBagConstraints1);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = row;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.ipadx = 50;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints1.insets = new java.awt.Insets(5, 0, 0, 0);
        panel.add(component, gridBagConstraints1);
    }

    /** Fills the syntax list, the family and style combos and wires the list */
    private void initCustomComponents() {
        DefaultListModel listModel = new DefaultListModel();
        for (int i = 0; i < SYNTAX_NAMES.length; i++) {
            listModel.addElement(COMPONENT_BUNDLE.getString(SYNTAX_NAMES[i] + ".text"));
        }
        syntaxList.setModel(listModel);

        String[] families = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
        fontFamilyCombo.setModel(new DefaultComboBoxModel(families));

        fontStyleCombo.setModel(new DefaultComboBoxModel(new String[] {
            COMPONENT_BUNDLE.getString("plainStyle.text"),
            COMPONENT_BUNDLE.getString("boldStyle.text"),
            COMPONENT_BUNDLE.getString("italicStyle.text"),
            COMPONENT_BUNDLE.getString("boldItalicStyle.text")}));

        syntaxList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                syntaxListValueChanged(evt);
            }
        });
    }

    // Variables declaration
    private javax.swing.JList syntaxList;
    private ColorChooserButton colorButton;
    private javax.swing.JComboBox fontFamilyCombo;
    private javax.swing.JComboBox fontStyleCombo;
    private javax.swing.JTextField fontSizeField;
    // End of variables declaration

    private void syntaxListValueChanged(ListSelectionEvent evt) {
        if (evt.getValueIsAdjusting()) {
            return;
        }
        // The values shown so far are kept before the editor shows the newly selected syntax.
        keepShownValues();
        int index = syntaxList.getSelectedIndex();
        if (index < 0) {
            shownSyntax = null;
            return;
        }
        showValues(SYNTAX_NAMES[index]);
    }

    /** Copies the editor components into the edited values of the shown syntax */
    private void keepShownValues() {
        if (shownSyntax == null) {
            return;
        }
        colorMap.put(shownSyntax, colorButton.getBackground());
        familyMap.put(shownSyntax, fontFamilyCombo.getSelectedItem());
        styleMap.put(shownSyntax, new Integer(STYLES[Math.max(0, fontStyleCombo.getSelectedIndex())]));
        sizeMap.put(shownSyntax, fontSizeField.getText());
    }

    /** Shows the edited values of a syntax in the editor components */
    private void showValues(String syntaxName) {
        shownSyntax = null; // nothing to keep while the components change
        colorButton.setBackground((Color) colorMap.get(syntaxName));

        String family = (String) familyMap.get(syntaxName);
        DefaultComboBoxModel model = (DefaultComboBoxModel) fontFamilyCombo.getModel();
        // A stored family that this system lacks is still offered, so it is kept when saved.
        if (model.getIndexOf(family) < 0) {
            model.addElement(family);
        }
        fontFamilyCombo.setSelectedItem(family);

        int style = ((Integer) styleMap.get(syntaxName)).intValue();
        for (int i = 0; i < STYLES.length; i++) {
            if (STYLES[i] == style) {
                fontStyleCombo.setSelectedIndex(i);
            }
        }
        fontSizeField.setText((String) sizeMap.get(syntaxName));
        shownSyntax = syntaxName;
    }

    public void loadPrefs() {
        CodeColoringPreferences prefs = CodeColoringPreferences.getInstance();
        for (int i = 0; i < SYNTAX_NAMES.length; i++) {
            String name = SYNTAX_NAMES[i];
            Font font = prefs.getSyntaxFont(name);
            colorMap.put(name, prefs.getSyntaxForeground(name));
            familyMap.put(name, font.getFamily());
            styleMap.put(name, new Integer(font.getStyle()));
            sizeMap.put(name, Integer.toString(font.getSize()));
        }
        shownSyntax = null;
        int index = syntaxList.getSelectedIndex();
        if (index < 0) {
            syntaxList.setSelectedIndex(0); // shows the first syntax through the listener
        } else {
            showValues(SYNTAX_NAMES[index]);
        }
    }

    /**
     * Every font size is checked before anything is set, so a refused size shows its message and
     * leaves all the code colouring values as they were.
     */
    public void savePrefs() {
        keepShownValues();
        int[] sizes = new int[SYNTAX_NAMES.length];
        for (int i = 0; i < SYNTAX_NAMES.length; i++) {
            try {
                sizes[i] = Integer.parseInt(((String) sizeMap.get(SYNTAX_NAMES[i])).trim());
            } catch (NumberFormatException ex) {
                sizes[i] = 0;
            }
            if (sizes[i] <= 0) {
                JOptionPane.showMessageDialog(this,
                        COMPONENT_BUNDLE.getString("message.invalidFontSize.text") + " ("
                        + COMPONENT_BUNDLE.getString(SYNTAX_NAMES[i] + ".text") + ")",
                        COMPONENT_BUNDLE.getString("message.error.title"), JOptionPane.ERROR_MESSAGE);
                return;
            }
        }

        CodeColoringPreferences prefs = CodeColoringPreferences.getInstance();
        for (int i = 0; i < SYNTAX_NAMES.length; i++) {
            String name = SYNTAX_NAMES[i];
            int style = ((Integer) styleMap.get(name)).intValue();
            prefs.setSyntaxFont(name, new Font((String) familyMap.get(name), style, sizes[i]));
            prefs.setSyntaxForeground(name, (Color) colorMap.get(name));
        }
        prefs.save();
    }
}
