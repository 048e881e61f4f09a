package renmevan.sketsa.prefs;

import java.util.prefs.Preferences;

/**
 * Singleton holding how SVG code is written: the indentation width, the line width, the line
 * break sequence and whether presentation values go into the style attribute (CSS) or into
 * presentation attributes. Loaded from the user Preferences node when first requested.
 */
public class CodeFormatPreferences extends AbstractPreferencesOption {

    /** Holds the single instance of Code Format preferences */
    private static CodeFormatPreferences instance;
    /** The preferences node name */
    public static final String PREFERENCES_NODE = "/renmevan/sketsa/prefs/CodeFormat";// NOI18N
    public static final String TAB_WIDTH_KEY = "tab_width";       // NOI18N
    public static final String LINE_WIDTH_KEY = "line_width";     // NOI18N
    public static final String LINE_BREAK_KEY = "line_break";     // NOI18N
    public static final String STYLING_CSS_KEY = "styling_css";   // NOI18N

    private int tabWidth;
    private int lineWidth;
    private String lineBreak;
    private boolean stylingCSS;

    public static synchronized CodeFormatPreferences getInstance() {
        if (instance == null) {
            instance = new CodeFormatPreferences();
        }
        return instance;
    }

    protected CodeFormatPreferences() {
        load();
    }

    public void load() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);

        // Defaults when nothing is stored: indent by 4, wrap at 100, the platform's line break and
        // presentation attributes.
        tabWidth = prefs.getInt(TAB_WIDTH_KEY, 4);
        lineWidth = prefs.getInt(LINE_WIDTH_KEY, 100);
        lineBreak = prefs.get(LINE_BREAK_KEY, System.getProperty("line.separator"));
        stylingCSS = prefs.getBoolean(STYLING_CSS_KEY, false);
    }

    /**
     * Setters change only the in-memory values; nothing is stored until this runs.
     */
    public void save() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);

        prefs.putInt(TAB_WIDTH_KEY, tabWidth);
        prefs.putInt(LINE_WIDTH_KEY, lineWidth);
        prefs.put(LINE_BREAK_KEY, lineBreak);
        prefs.putBoolean(STYLING_CSS_KEY, stylingCSS);
    }

    public int getTabWidth() {
        return tabWidth;
    }

    public void setTabWidth(int tabWidth) {
        this.tabWidth = tabWidth;
    }

    public int getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(int lineWidth) {
        this.lineWidth = lineWidth;
    }

    /**
     * Returns the line break sequence: "\r\n", "\r" or "\n".
     */
    public String getLineBreak() {
        return lineBreak;
    }

    public void setLineBreak(String lineBreak) {
        this.lineBreak = lineBreak;
    }

    /**
     * True when presentation values are written into the style attribute.
     */
    public boolean isStylingCSS() {
        return stylingCSS;
    }

    public void setStylingCSS(boolean stylingCSS) {
        this.stylingCSS = stylingCSS;
    }
}
