package renmevan.sketsa.prefs;

/**
 * A group of preferences that loads and saves its stored values.
 */
public interface PreferencesOption {

    /**
     * Load preferences
     */
    public void load();

    /**
     * Save preferences
     */
    public void save();
}
