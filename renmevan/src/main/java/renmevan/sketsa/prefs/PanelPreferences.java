package renmevan.sketsa.prefs;

import java.util.prefs.Preferences;

/**
 * Singleton holding the docking layout of the panels (toolbox, property, text and resource
 * panels), as the bytes the docking framework's ConfigurationManager stores, read from and
 * written to the user Preferences node.
 */
public class PanelPreferences extends AbstractPreferencesOption {

    /** Holds the single instance of panel preferences */
    private static PanelPreferences instance;

    /** The preferences node name */
    public static final String PREFERENCES_NODE = "/renmevan/sketsa/prefs/Panel";// NOI18N
    /** The docking layout key */
    public static final String DOCKING_LAYOUT_KEY = "docking_layout";// NOI18N

    /** The stored layout, null when none was stored */
    private byte[] dockingLayout;

    public static synchronized PanelPreferences getInstance() {
        if (instance == null) {
            instance = new PanelPreferences();
        }
        return instance;
    }

    protected PanelPreferences() {
        super();
        load();
    }

    public void load() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);

        dockingLayout = prefs.getByteArray(DOCKING_LAYOUT_KEY, null);
    }

    /**
     * Stores the layout; a null layout removes the stored one.
     */
    public void save() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);

        if (dockingLayout == null) {
            prefs.remove(DOCKING_LAYOUT_KEY);
        } else {
            prefs.putByteArray(DOCKING_LAYOUT_KEY, dockingLayout);
        }
    }

    /**
     * Returns the stored layout, or null when none was stored.
     */
    public byte[] getDockingLayout() {
        return dockingLayout;
    }

    /**
     * Sets the layout. Nothing is stored until save runs.
     */
    public void setDockingLayout(byte[] dockingLayout) {
        this.dockingLayout = dockingLayout;
    }
}
