package renmevan.sketsa.prefs;

/**
 * Abstract class to manage loading and saving preferences
 */
public abstract class AbstractPreferencesOption implements PreferencesOption {
  
    /**
     * Both hooks do nothing here; subclasses override them to read and write their stored values.
     */
    public AbstractPreferencesOption() {
    }
    
    /**
     * Load preferences
     */
    public void load() {
        // no-op
    }
    
    /**
     * Save preferences
     */
    public void save() {
        // no-op
    }
}
