/*
 * Lays out a grid of labelled fields and fills them in loadPrefs from the GeneralPreferences and
 * CanvasPreferences singletons. savePrefs parses the fields in screen order and stops at the first
 * bad entry with an error dialog, before any setter runs. Once all pass, it updates the general
 * values and saves them, then does the same for the canvas values. Between a load and a save, the
 * pane keeps no copy of the values; the field text and button backgrounds are the only state. The
 * constructor builds empty components, so loadPrefs must run before the fields show stored values.
 */
package renmevan.sketsa.prefs;

import java.awt.BasicStroke;
import java.awt.Stroke;
import java.util.ResourceBundle;
import java.util.StringTokenizer;

import javax.swing.JOptionPane;

import renmevan.swing.colorchooser.ColorChooserButton;

/**
 * Preferences tab for general options. It shows the GeneralPreferences values (new document size,
 * undo limit) and the CanvasPreferences values (anti-alias, selection colour, grid colour, size and
 * dash) and writes them back only through savePrefs.
 */
public class GeneralPreferencesPane extends PreferencesPane {

    /**
     * Supplies every label, check box text and error message; a key missing from the bundle makes
     * getString throw MissingResourceException.
     */
    private static final ResourceBundle COMPONENT_BUNDLE = ResourceBundle
            .getBundle("renmevan.sketsa.prefs.GeneralPreferencesPane");

    /** Creates new form GeneralPreferencesPane */
    public GeneralPreferencesPane() {
        initComponents();
    }

    /**
     * Rows 0 to 2 hold the document and undo fields, row 3 the anti-alias check box, and rows 4 to
     * 7 the canvas fields, all in overallPanel.
     */
    private void initComponents() {
        javax.swing.JPanel overallPanel = new javax.swing.JPanel();
        javax.swing.JPanel jPanel1 = new javax.swing.JPanel();
        widthField = new javax.swing.JTextField();
        heightField = new javax.swing.JTextField();
        undoLimitField = new javax.swing.JTextField();
        antiAliasCheck = new javax.swing.JCheckBox();
        selectionColorButton = new ColorChooserButton();
        gridColorButton = new ColorChooserButton();
        gridSizeField = new javax.swing.JTextField();
        gridDashField = new javax.swing.JTextField();

        setLayout(new java.awt.GridBagLayout());
        overallPanel.setLayout(new java.awt.GridBagLayout());

        addRow(overallPanel, 0, "newDocumentWidthLabel.text", widthField);
        addRow(overallPanel, 1, "newDocumentHeightLabel.text", heightField);
        addRow(overallPanel, 2, "undoLimitLabel.text", undoLimitField);

        antiAliasCheck.setText(COMPONENT_BUNDLE.getString("canvasAntiAliasCheck.text"));
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 3;
        gridBagConstraints1.gridwidth = 2;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        // The check box has no separate label, so it spans both columns, and the 15 pixel top
        // inset sets the canvas group apart from the general one.
        gridBagConstraints1.insets = new java.awt.Insets(15, 0, 0, 0);
        overallPanel.add(antiAliasCheck, gridBagConstraints1);

        addRow(overallPanel, 4, "selectionColorLabel.text", selectionColorButton);
        addRow(overallPanel, 5, "gridColorLabel.text", gridColorButton);
        addRow(overallPanel, 6, "gridSizeLabel.text", gridSizeField);
        addRow(overallPanel, 7, "gridDashLabel.text", gridDashField);

        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(overallPanel, gridBagConstraints1);

        // This empty panel takes all the extra space, which keeps the fields packed at the top
        // left.
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 1;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.weighty = 1.0;
        add(jPanel1, gridBagConstraints1);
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

    // Variables declaration
    private javax.swing.JTextField widthField;
    private javax.swing.JTextField heightField;
    private javax.swing.JTextField undoLimitField;
    private javax.swing.JCheckBox antiAliasCheck;
    private ColorChooserButton selectionColorButton;
    private ColorChooserButton gridColorButton;
    private javax.swing.JTextField gridSizeField;
    private javax.swing.JTextField gridDashField;
    // End of variables declaration

    public void loadPrefs() {
        GeneralPreferences prefs = GeneralPreferences.getInstance();
        // Float.toString shows a width of 400 as "400.0", which Float.parseFloat in savePrefs
        // reads back unchanged.
        widthField.setText(Float.toString(prefs.getNewDocumentWidth()));
        heightField.setText(Float.toString(prefs.getNewDocumentHeight()));
        undoLimitField.setText(Integer.toString(prefs.getUndoLimit()));

        CanvasPreferences canvasPrefs = CanvasPreferences.getInstance();
        antiAliasCheck.setSelected(canvasPrefs.isCanvasAntiAliased());
        // The button background holds the chosen colour; savePrefs reads it back with
        // getBackground.
        selectionColorButton.setBackground(canvasPrefs.getSelectionColor());
        gridColorButton.setBackground(canvasPrefs.getGridColor());
        gridSizeField.setText(Integer.toString(canvasPrefs.getGridSize()));

        // The dash is shown in the comma separated form CanvasPreferences stores; a solid stroke
        // shows an empty field.
        StringBuffer dash = new StringBuffer();
        Stroke stroke = canvasPrefs.getGridStroke();
        // The cast requires the stored grid stroke to be a BasicStroke; a null dash array means a
        // solid line.
        float[] dashArray = ((BasicStroke) stroke).getDashArray();
        if (dashArray != null) {
            for (int i = 0; i < dashArray.length; i++) {
                if (i > 0) {
                    dash.append(",");
                }
                // StringBuffer.append(float) uses Float.toString, so a dash array of {4, 2} shows
                // as "4.0,2.0".
                dash.append(dashArray[i]);
            }
        }
        gridDashField.setText(dash.toString());
    }

    /**
     * Every entry is checked before anything is set, so a refused entry shows its message and
     * leaves all the values of this page as they were.
     */
    public void savePrefs() {
        // These have no initial values; each try either assigns the value or returns, so the later
        // writes see every one set.
        float width;
        float height;
        int undoLimit;
        int gridSize;
        BasicStroke gridStroke;
        try {
            // Float.parseFloat ignores surrounding blanks and accepts any number it can parse,
            // such as "800" or "1e3"; only unparsable text is refused.
            width = Float.parseFloat(widthField.getText());
        } catch (NumberFormatException ex) {
            showError("message.invalidWidth.text");
            return;
        }
        try {
            height = Float.parseFloat(heightField.getText());
        } catch (NumberFormatException ex) {
            showError("message.invalidHeight.text");
            return;
        }
        try {
            // DOMUndoManager sizes its lists with the limit, which must not be negative.
            undoLimit = Integer.parseInt(undoLimitField.getText().trim());
        } catch (NumberFormatException ex) {
            // -1 stands for unparsable text, so one check refuses both bad text and negative
            // numbers: "abc" and "-2" are refused, while "0" passes.
            undoLimit = -1;
        }
        if (undoLimit < 0) {
            showError("message.invalidUndoLimit.text");
            return;
        }
        try {
            // The grid is drawn every gridSize pixels, so the size must be positive.
            gridSize = Integer.parseInt(gridSizeField.getText().trim());
        } catch (NumberFormatException ex) {
            // 0 stands for unparsable text, so "x", "0" and "-3" all fail the check below, while
            // "10" passes.
            gridSize = 0;
        }
        if (gridSize <= 0) {
            showError("message.invalidGridSize.text");
            return;
        }
        try {
            // An empty dash gives a solid stroke; otherwise the same stroke CanvasPreferences
            // builds when it loads the dash.
            String dashText = gridDashField.getText().trim();
            if (dashText.length() == 0) {
                gridStroke = new BasicStroke();
            } else {
                // StringTokenizer skips empty tokens, so "4,,2" gives the two dashes {4, 2}, while
                // "4,x" throws NumberFormatException.
                StringTokenizer st = new StringTokenizer(dashText, ",");
                float[] dash = new float[st.countTokens()];
                int idx = 0;
                while (st.hasMoreTokens()) {
                    dash[idx++] = Float.parseFloat(st.nextToken().trim());
                }
                // A 1 pixel line with butt caps and phase 0: "4,2" draws 4 pixels, then leaves 2
                // blank. BasicStroke throws IllegalArgumentException for a negative dash or all
                // zeros, which is why the catch takes any Exception.
                gridStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dash, 0f);
            }
        } catch (Exception ex) {
            showError("message.invalidGridDash.text");
            return;
        }

        // Reached only after every field has parsed, so a refused entry never leaves one singleton
        // changed and the other not.
        GeneralPreferences prefs = GeneralPreferences.getInstance();
        prefs.setNewDocumentWidth(width);
        prefs.setNewDocumentHeight(height);
        prefs.setUndoLimit(undoLimit);
        prefs.save();

        CanvasPreferences canvasPrefs = CanvasPreferences.getInstance();
        canvasPrefs.setCanvasAntiAliased(antiAliasCheck.isSelected());
        canvasPrefs.setSelectionColor(selectionColorButton.getBackground());
        canvasPrefs.setGridColor(gridColorButton.getBackground());
        canvasPrefs.setGridSize(gridSize);
        canvasPrefs.setGridStroke(gridStroke);
        canvasPrefs.save();
    }

    /**
     * The dialog is modal and parented to this pane; the key picks the message, while every error
     * uses the same title.
     */
    private void showError(String key) {
        JOptionPane.showMessageDialog(this, COMPONENT_BUNDLE.getString(key),
                COMPONENT_BUNDLE.getString("message.error.title"), JOptionPane.ERROR_MESSAGE);
    }
}
