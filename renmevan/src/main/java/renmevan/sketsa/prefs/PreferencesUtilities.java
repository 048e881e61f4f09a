package renmevan.sketsa.prefs;

import java.awt.Font;
import java.util.StringTokenizer;

/**
 * Conversions between preference values and the stored strings.
 */
public class PreferencesUtilities {

    private PreferencesUtilities() {
    }

    /**
     * Turns a font into the stored form "family,style,size", e.g. "Monospaced,1,12" for a bold
     * 12 point Monospaced font. The style is the Font style constant.
     * @param font the font
     * @return the stored form
     */
    public static String fontToString(Font font) {
        StringBuffer sb = new StringBuffer();
        sb.append(font.getFamily()).append(",");
        sb.append(font.getStyle()).append(",");
        sb.append(font.getSize());
        return sb.toString();
    }

    /**
     * Reverse of fontToString. A null string or one that does not hold the three parts throws an
     * exception, so the caller can fall back to its default font.
     * @param value the stored form
     * @return the font
     */
    public static Font stringToFont(String value) {
        StringTokenizer st = new StringTokenizer(value, ",");
        if (st.countTokens() != 3) {
            throw new IllegalArgumentException("Not a font: " + value);
        }
        String family = st.nextToken().trim();
        int style = Integer.parseInt(st.nextToken().trim());
        int size = Integer.parseInt(st.nextToken().trim());
        return new Font(family, style, size);
    }
}
