/*
 * Keeps a list of font families, each an ordered list of font names. They are stored as a count
 * key plus one comma-separated string per family under numbered keys. load rebuilds the lists and
 * falls back to six built-in families when nothing usable is stored. save writes them back through
 * listToString, and stringToList parses a typed list with optional quotes. A single lazily created
 * instance holds the live list.
 */
package renmevan.sketsa.prefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

public class FontSetPreferences extends AbstractPreferencesOption {
    /** Holds the single instance of Fontset preferences */
    private static FontSetPreferences instance;
    /** The preferences node name */
    public static final String PREFERENCES_NODE = "/renmevan/sketsa/prefs/FontSet"; // NOI18N
    /**
     * Holds the number of stored families; each family's key is FONT_SET_KEY plus its index, such
     * as font_set0.
     */
    public static final String FONT_SET_SIZE_KEY = "font_set_size"; // NOI18N
    public static final String FONT_SET_KEY = "font_set";           // NOI18N

    /**
     * A List of Lists of font-name Strings, in display order.
     */
    private List fontSetList;

    public static synchronized FontSetPreferences getInstance() {
        if (instance == null) {
            instance = new FontSetPreferences();
        }
        return instance;
    }

    protected FontSetPreferences() {
        load();
    }

    public void load() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);
        // -1 means the count was never written, so the loop is skipped and the built-ins apply.
        int fontSize = prefs.getInt(FONT_SET_SIZE_KEY, -1);
        List fontSetHolder = new ArrayList();
        if (fontSize > -1) {
            for (int i=0; i<fontSize; i++) {
                List fontSet = new ArrayList();
                String key = new StringBuffer(FONT_SET_KEY).append(i).toString();
                // A missing key reads as an empty string, which yields an empty set that is
                // skipped below.
                String value = prefs.get(key, "");
                StringTokenizer st = new StringTokenizer(value, ",");
                while (st.hasMoreTokens()) {
                    String font = st.nextToken().trim();
                    if (font.length() > 0) {
                        fontSet.add(font);
                    }
                }
                // Families that parse to no names are dropped, so later families move up in the
                // list.
                if (fontSet.size() > 0) {
                    fontSetHolder.add(fontSet);
                }
            }
        }
        if (fontSetHolder.size() == 0) {
            // add built-ins family
            fontSetHolder.add(Arrays.asList(new String[] {"Arial","Helvetica","sans-serif"}));
            fontSetHolder.add(Arrays.asList(new String[] {"Verdana","Arial", "Helvetica","sans-serif"}));
            fontSetHolder.add(Arrays.asList(new String[] {"Times New Roman","Times","Garamond","serif"}));
            fontSetHolder.add(Arrays.asList(new String[] {"Courier","Courier New","MS Courier New","Prestige", "monospace"}));
            fontSetHolder.add(Arrays.asList(new String[] {"Caflisch Script","Adobe Poetica","Sanvito","cursive"}));
            fontSetHolder.add(Arrays.asList(new String[] {"Alpha Geometrique","Critter","Cottonwood","fantasy"}));
        }
        this.fontSetList = fontSetHolder;
    }

    public void save() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);
        int oldSize = prefs.getInt(FONT_SET_SIZE_KEY, -1);
        // remove the extra first
        for (int i=fontSetList.size()-1; i<oldSize; i++) {
            prefs.remove(new StringBuffer(FONT_SET_KEY).append(i).toString());
        }

        prefs.putInt(FONT_SET_SIZE_KEY, fontSetList.size());
        for (int i=0; i<fontSetList.size(); i++) {
            List fontSet = (List) fontSetList.get(i);
            String key = new StringBuffer(FONT_SET_KEY).append(i).toString();
            String value = listToString(fontSet);
            prefs.put(key, value);
        }
    }

    /**
     * Joins names with ", ". [Arial, serif] first builds ", Arial, serif", then loses its first
     * two characters to give "Arial, serif".
     */
    public static String listToString(List fontSet) {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<fontSet.size(); i++) {
            Object font = fontSet.get(i);
            sb.append(new StringBuffer(", ").append(font).toString());
        }
        if (sb.length() > 0) {
            sb.delete(0, 2);
        } else {
            // An empty family becomes a single space; load trims that to nothing and drops the
            // family.
            sb.append(" "); // make sure not zero length
        }
        return sb.toString();
    }

    /**
     * Splits on commas, trims each token, and strips at most one double or single quote from each
     * end. Example: "\"Times New Roman\", serif" gives [Times New Roman, serif]; tokens left empty
     * are skipped.
     */
    public static List stringToList(String fontsS) {
        List fontSet = new ArrayList();
        StringTokenizer st = new StringTokenizer(fontsS, ",");
        while (st.hasMoreTokens()) {
            // remove the quote if any
            StringBuffer sb = new StringBuffer(st.nextToken().trim());
            if (sb.length() > 0) {
                char c = sb.charAt(0);
                if (c == '"' ||         // '"'
                        c == 0x27) {    // '''
                    sb.deleteCharAt(0);
                }
            }
            if (sb.length() > 0) {
                char c = sb.charAt(sb.length()-1);
                if (c == '"' ||         // '"'
                        c == 0x27) {    // '''
                    sb.deleteCharAt(sb.length()-1);
                }
            }
            if (sb.length() > 0) {
                fontSet.add(sb.toString());
            }
        } // while
        return fontSet;
    }

    /**
     * Returns the live list, so callers' changes are what the next save writes.
     */
    public List getFontSetList() {
        return fontSetList;
    }

    public void setFontSetList(List fontSets) {
        // Replaces the contents in place, keeping the same list object that getFontSetList handed
        // out.
        fontSetList.clear();
        for (int i=0; i<fontSets.size(); i++) {
            fontSetList.add(fontSets.get(i));
        }
    }
}
