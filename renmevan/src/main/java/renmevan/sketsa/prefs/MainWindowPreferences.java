package renmevan.sketsa.prefs;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.prefs.Preferences;

/**
 * Singleton holding the main window's bounds and state (normal, maximized, ...), read from and
 * written to the user Preferences node.
 */
public class MainWindowPreferences extends AbstractPreferencesOption {

    /** Holds the single instance of main window preferences */
    private static MainWindowPreferences instance;

    /** The preferences node name */
    public static final String PREFERENCES_NODE = "/renmevan/sketsa/prefs/MainWindow";// NOI18N
    /** The x key */
    public static final String X_KEY = "x";// NOI18N
    /** The y key */
    public static final String Y_KEY = "y";// NOI18N
    /** The width key */
    public static final String WIDTH_KEY = "width";// NOI18N
    /** The height key */
    public static final String HEIGHT_KEY = "height";// NOI18N
    /** The extended state key */
    public static final String EXTENDED_STATE_KEY = "extended_state";// NOI18N

    private int x;
    private int y;
    private int width;
    private int height;
    private int extendedState;

    public static synchronized MainWindowPreferences getInstance() {
        if (instance == null) {
            instance = new MainWindowPreferences();
        }
        return instance;
    }

    protected MainWindowPreferences() {
        super();
        load();
    }

    public void load() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);

        // A value of -1 for x or y means no stored position, so the platform places the window.
        x = prefs.getInt(X_KEY, -1);
        y = prefs.getInt(Y_KEY, -1);
        width = prefs.getInt(WIDTH_KEY, 800);
        height = prefs.getInt(HEIGHT_KEY, 600);
        extendedState = prefs.getInt(EXTENDED_STATE_KEY, Frame.NORMAL);

        if (width < 400) {
            width = 400;
        }
        if (height < 300) {
            height = 300;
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
        prefs.putInt(EXTENDED_STATE_KEY, extendedState);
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

    public void setBounds(Rectangle r) {
        setBounds(r.x, r.y, r.width, r.height);
    }

    /**
     * Values are stored exactly as given; clamping happens only in load.
     */
    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns the frame state, a java.awt.Frame state such as Frame.MAXIMIZED_BOTH.
     */
    public int getExtendedState() {
        return extendedState;
    }

    public void setExtendedState(int extendedState) {
        this.extendedState = extendedState;
    }
}
