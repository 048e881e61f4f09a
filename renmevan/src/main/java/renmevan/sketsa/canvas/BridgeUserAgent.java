package renmevan.sketsa.canvas;

import renmevan.sketsa.SketsaUserAgent;

import org.apache.batik.bridge.UserAgentAdapter;

/**
 * Batik user agent for the canvas bridge. Informational messages and alerts are dropped, while
 * errors are passed on to the application-wide SketsaUserAgent.
 */
public class BridgeUserAgent extends UserAgentAdapter{

    /** Ignores the message.
     * @param message the message
     */
    public void displayMessage(String message) {
        // no op
    }

    /**
     * Displays an error message.
     * @param message the error message
     */
    public void displayError(String message) {
        SketsaUserAgent uagent = SketsaUserAgent.getInstance();
        uagent.displayError(message);
    }

    /**
     * Displays an error message.
     * @param e exception occured
     */
    public synchronized void displayError(Exception e) {
        SketsaUserAgent uagent = SketsaUserAgent.getInstance();
        uagent.displayError(e);
    }

    /**
     * Ignores the alert.
     * @param message the alert message
     */
    public void showAlert(String message) {
        // no op
    }
}
