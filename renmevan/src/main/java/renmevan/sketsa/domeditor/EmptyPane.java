/*
 * Shows one centred text label that fills the panel; its first text comes from a resource bundle
 * and setText replaces it.
 */
package renmevan.sketsa.domeditor;

import java.awt.BorderLayout;
import java.util.ResourceBundle;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class EmptyPane extends JPanel {
    /**
     * Loaded once with the class: a missing bundle fails class loading, and a missing label.text
     * key fails the constructor.
     */
    private static final ResourceBundle COMPONENT_BUNDLE = ResourceBundle.getBundle("renmevan.sketsa.domeditor.EmptyPane");
    private JLabel label;
    
    /** Creates a new instance of EmptyPane */
    public EmptyPane() {
        initComponents();
    }

    private void initComponents() {
        label = new JLabel();
        this.setLayout(new BorderLayout());
        label.setHorizontalAlignment(SwingConstants.CENTER);
        label.setText(COMPONENT_BUNDLE.getString("label.text"));
        this.add(label, BorderLayout.CENTER);
    }
    
    /**
     * Set the text in this panel 
     */
    public void setText(String text) {
        label.setText(text);
    }
}
