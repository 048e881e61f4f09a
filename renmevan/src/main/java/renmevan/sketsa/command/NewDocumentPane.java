/*
 * Asks for the width and height of a new SVG document in a Swing panel whose labels and messages
 * come from a resource bundle. The constructor lays out the fields and then overwrites them with
 * the sizes stored in GeneralPreferences. showDialog repeats a confirm dialog until both fields
 * parse as floats or the user cancels. Parsing stores the numbers in svgWidth and svgHeight, which
 * the getters return, so callers should read them only after showDialog has returned OK_OPTION.
 */
package renmevan.sketsa.command;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import renmevan.sketsa.prefs.GeneralPreferences;

public class NewDocumentPane extends JPanel {
    /**
     * Loaded once when the class is initialised; each getString call on a key the bundle lacks
     * throws MissingResourceException.
     */
    private static final ResourceBundle RESOURCE_BUNDLE =
            ResourceBundle.getBundle("renmevan.sketsa.command.NewDocumentPane");
    
    // Variables declaration - do not modify                     
    private float svgWidth;
    /**
     * Written only by validateInputValue: both start at 0, are reset to -1 at the start of each
     * validation, and keep -1 when their field fails to parse.
     */
    private float svgHeight;
    
    private JTextField heightField;
    private JLabel heightLabel;
    private JPanel svgAttrPane;
    private JTextField widthField;
    private JLabel widthLabel;
    // End of variables declaration                   
    
    /** Creates a new instance of NewDocumentPane */
    public NewDocumentPane() {
        initComponents();
        // loadPrefs must run after initComponents, because it writes into the fields created there
        // and replaces the "400" placeholders.
        loadPrefs();
    }
    
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents
        svgAttrPane = new JPanel();
        widthLabel = new JLabel();
        heightLabel = new JLabel();
        widthField = new JTextField();
        heightField = new JTextField();
        
        setLayout(new GridBagLayout());
        
        svgAttrPane.setLayout(new GridBagLayout());
        
        svgAttrPane.setBorder(new CompoundBorder(new TitledBorder(RESOURCE_BUNDLE.getString("svgPropertyLabel.text")), new EmptyBorder(new Insets(1, 10, 5, 10))));
        widthLabel.setText(RESOURCE_BUNDLE.getString("widthLabel.text"));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        svgAttrPane.add(widthLabel, gridBagConstraints1);
        
        heightLabel.setText(RESOURCE_BUNDLE.getString("heightLabel.text"));
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.insets = new Insets(0, 0, 0, 5);
        svgAttrPane.add(heightLabel, gridBagConstraints2);
        
        widthField.setColumns(10);
        // This placeholder is overwritten by loadPrefs in the constructor, so the stored
        // preference size is what the user sees.
        widthField.setText("400");
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
        // With weight 0.8 the field column takes the extra width, leaving the label column at its
        // preferred size.
        gridBagConstraints3.weightx = 0.8;
        svgAttrPane.add(widthField, gridBagConstraints3);
        
        heightField.setText("400");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        // The 5-pixel top inset separates the height row from the width row.
        gridBagConstraints4.insets = new Insets(5, 0, 0, 0);
        svgAttrPane.add(heightField, gridBagConstraints4);
        
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.fill = GridBagConstraints.BOTH;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints5.weightx = 1.0;
        gridBagConstraints5.weighty = 1.0;
        add(svgAttrPane, gridBagConstraints5);
        
    }//GEN-END:initComponents
    // </editor-fold>
    
    /**
     * Init the width and height fields from Preferences
     */
    private void loadPrefs() {
        GeneralPreferences prefs = GeneralPreferences.getInstance();
        
        // Float.toString renders whole numbers with a fraction, e.g. a stored width of 400 shows
        // as "400.0".
        widthField.setText(Float.toString(prefs.getNewDocumentWidth()));
        heightField.setText(Float.toString(prefs.getNewDocumentHeight()));
    }
    
    /**
     * Show an option dialog for entering the width and height
     * of a new SVG document
     */
    public int showDialog(Component parent) {
        int dialogResult = JOptionPane.CANCEL_OPTION;
        boolean loop = true;
        
        // Each pass shows the same panel again, so the values the user typed survive an error
        // message.
        while(loop) {
            
            dialogResult = JOptionPane.showConfirmDialog(parent, this,
                    RESOURCE_BUNDLE.getString("title.text"),
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE);
            
            if (dialogResult == JOptionPane.OK_OPTION) {
                try {
                    validateInputValue();
                    loop = false;
                } catch (Exception e) {
                    loop = true;
                    // The error text is the bundle message thrown by validateInputValue; the
                    // dialog title also comes from the bundle.
                    JOptionPane.showMessageDialog(this, e.getMessage(), RESOURCE_BUNDLE.getString("message.exception.title"), JOptionPane.ERROR_MESSAGE);
                }
            } else {
                // Cancel and the window's close box both end the loop, and their result code is
                // returned unchanged.
                loop = false; // cancelled
            }
        }
        return dialogResult;
    }
    
    /** Validates input values */
    private void validateInputValue() {
        boolean error = true;
        
        // validates width & height
        svgWidth = -1.0f;
        // Resetting both before parsing keeps a failed run from leaving values of an earlier
        // successful one.
        svgHeight = -1.0f;
        
        try {
            // Only the number format is checked; values such as "-5" or "0" are accepted and
            // stored.
            svgWidth = Float.parseFloat(widthField.getText());
        } catch (NumberFormatException e) {
            throw new RuntimeException(
                    RESOURCE_BUNDLE.getString("message.invalidWidth.text"));
        }
        
        try {
            // Height is parsed only after width succeeded, so a bad width leaves svgHeight at -1.
            svgHeight = Float.parseFloat(heightField.getText());
        } catch (NumberFormatException e) {
            throw new RuntimeException(
                    RESOURCE_BUNDLE.getString("message.invalidHeight.text"));
        }
        
        
    }
    
    /** Returns the width default in pixel (user unit) */
    public float getSVGWidth() {
        // Meaningful only after showDialog returned OK_OPTION; otherwise it may still be 0 or -1.
        return svgWidth;
    }
    
    /** Returns the height default in pixel (user unit) */
    public float getSVGHeight() {
        return svgHeight;
    }
    
}
