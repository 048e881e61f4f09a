/*
 * A lazily created singleton that shows modal JOptionPane dialogs for messages, errors and alerts,
 * with a different title and icon for each kind. Every dialog has a null parent, so Swing centres
 * it over its shared default frame.
 */
package renmevan.sketsa;

import javax.swing.JOptionPane;

/**
 * A user agent for displaying message and error etc.
 */
public class SketsaUserAgent {
    
    private static SketsaUserAgent instance;
    
    /**
     * synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized SketsaUserAgent getInstance() {
        if (instance == null) {
            instance = new SketsaUserAgent();
        }
        return (instance);
    }
    
    /** Protected constructor to prevent other classes to instantiate it directly */
    protected SketsaUserAgent() {
    }
    
    public void displayMessage(String message) {
        JOptionPane.showMessageDialog(null, message, "Message", JOptionPane.INFORMATION_MESSAGE);
    }
    
    public void displayError(String message) {
        JOptionPane.showMessageDialog(null, message, "Error", JOptionPane.ERROR_MESSAGE);
    }
    
    public void displayError(Exception e) {
        // Shows only the exception's message text, not its type or stack trace.
        displayError(e.getMessage());
    }
    
    public void showAlert(String message) {
        JOptionPane.showMessageDialog(null, message, "Alert", JOptionPane.WARNING_MESSAGE);
    }
}
