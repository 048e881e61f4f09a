package renmevan.sketsa.prefs;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.prefs.Preferences;

/**
 * Singleton holding the source editor window bounds, read from and written to the user
 * Preferences node.
 */
public class SourceEditorPreferences extends AbstractPreferencesOption {

    /** Holds the single instance of Source Editor preferences */
    private static SourceEditorPreferences instance;

    /** The preferences node name */
    public static final String PREFERENCES_NODE = "/renmevan/sketsa/prefs/SourceEditor";// NOI18N
    /** The x key */
    public static final String X_KEY = "x";// NOI18N
    /** The y key */
    public static final String Y_KEY = "y";// NOI18N
    /** The width key */
    public static final String WIDTH_KEY = "width";// NOI18N
    /** The height key */
    public static final String HEIGHT_KEY = "height";// NOI18N

    private int x;
    private int y;
    private int width;
    private int height;

    public static synchronized SourceEditorPreferences getInstance() {
        if (instance == null) {
            instance = new SourceEditorPreferences();
        }
        return instance;
    }

    protected SourceEditorPreferences() {
        load();
    }

    public void load() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);

        // A value of -1 for x or y means no usable stored position, so the window is centred on
        // its owner.
        x = prefs.getInt(X_KEY, -1);
        y = prefs.getInt(Y_KEY, -1);
        width = prefs.getInt(WIDTH_KEY, 700);
        height = prefs.getInt(HEIGHT_KEY, 500);

        if (width < 300) {
            width = 300;
        }
        if (height < 200) {
            height = 200;
        }
        // so we dont't get off the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        if (x >= screenSize.width - 48) {
            x = -1; // default location
        }
        if (y >= screenSize.height - 48) {
            y = -1; // default location
        }
        if (width > screenSize.width) {
            width = screenSize.width;
        }
        if (height > screenSize.height) {
            height = screenSize.height;
        }
    }

    public void save() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);

        prefs.putInt(X_KEY, x);
        prefs.putInt(Y_KEY, y);
        prefs.putInt(WIDTH_KEY, width);
        prefs.putInt(HEIGHT_KEY, height);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * Values are stored exactly as given; clamping happens only in load.
     */
    public void setBounds(Rectangle r) {
        this.x = r.x;
        this.y = r.y;
        this.width = r.width;
        this.height = r.height;
    }
}
