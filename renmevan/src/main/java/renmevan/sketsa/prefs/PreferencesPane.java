package renmevan.sketsa.prefs;

import javax.swing.JPanel;

/**
 * A page of the Preferences window. It shows the stored values of its preferences in loadPrefs and
 * writes the edited values back only in savePrefs, so a page that is never saved leaves the
 * stored values as they were.
 */
public abstract class PreferencesPane extends JPanel {

    /**
     * Creates a new PreferencesPane
     */
    public PreferencesPane() {
        super();
    }

    /**
     * Show the stored values in the page components
     */
    public abstract void loadPrefs();

    /**
     * Store the values of the page components
     */
    public abstract void savePrefs();
}
