/*
 * Keeps the DOM editor window's bounds and split-divider position between runs in a
 * java.util.prefs user node. One lazily created instance loads the values on construction and fits
 * them to the current screen. The setters change only memory, and save writes the fields back
 * exactly as they are.
 */
package renmevan.sketsa.prefs;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.prefs.Preferences;

public class DOMEditorPreferences {

    /** Holds the single instance of DOM Editor preferences */
    private static DOMEditorPreferences instance;

    /** The preferences node name */
    public static final String PREFERENCES_NODE = "/renmevan/sketsa/prefs/DOMEditor";// NOI18N
    /** The x key */
    public static final String X_KEY = "x";// NOI18N
    /** The y key */
    public static final String Y_KEY = "y";// NOI18N
    /** The width key */
    public static final String WIDTH_KEY = "width";// NOI18N
    /** The height key */
    public static final String HEIGHT_KEY = "height";// NOI18N
    /** The divider location key */
    public static final String DIVIDER_LOCATION_KEY = "divider_location";// NOI18N

    /**
     * A value of -1 in x or y means no remembered position, so the default location is used.
     */
    private int x;
    private int y;
    private int width;
    private int height;
    private int dividerLocation;

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized DOMEditorPreferences getInstance() {
        if (instance == null) {
            instance = new DOMEditorPreferences();
        }
        return instance;
    }

    protected DOMEditorPreferences() {
        load();
    }

    public void load() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);

        x = prefs.getInt(X_KEY, -1);
        y = prefs.getInt(Y_KEY, -1);
        width = prefs.getInt(WIDTH_KEY, 800);
        height = prefs.getInt(HEIGHT_KEY, 600);
        dividerLocation = prefs.getInt(DIVIDER_LOCATION_KEY, 175);

        // Enforces a 400-pixel minimum first; the screen cap below runs afterwards, so on a screen
        // narrower than 400 the width ends up equal to the screen width.
        if (width < 400) {
            width = 400;
        }
        if (height < 400) {
            height = 400;
        }
        // so we dont't get off the screen
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Example: on a 1280-wide screen, a stored x of 1240 reaches 1232, so it falls back to -1
        // and the window cannot open almost fully off-screen.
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

        // Uses the already clamped width. Example: width 800 with a stored divider of 900 gives
        // (int)(800 * 0.3) = 240.
        if (dividerLocation > width) {
            dividerLocation = (int) (width * 0.3);
        }
    }

    /**
     * No clamping happens here; values set through setBounds are fitted to the screen only on the
     * next load.
     */
    public void save() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);

        prefs.putInt(X_KEY, x);
        prefs.putInt(Y_KEY, y);
        prefs.putInt(WIDTH_KEY, width);
        prefs.putInt(HEIGHT_KEY, height);
        prefs.putInt(DIVIDER_LOCATION_KEY, dividerLocation);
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

    public void setBounds(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public void setDividerLocation(int divDocDOM) {
        this.dividerLocation = divDocDOM;
    }

    public int getDividerLocation() {
        return dividerLocation;
    }
}
