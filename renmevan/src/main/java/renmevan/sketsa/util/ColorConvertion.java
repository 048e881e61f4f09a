package renmevan.sketsa.util;

import java.awt.Color;
import java.util.StringTokenizer;

import org.w3c.dom.css.CSSPrimitiveValue;
import org.w3c.dom.css.RGBColor;
import org.w3c.dom.svg.SVGColor;

/**
 * Conversions between <code>java.awt.Color</code> and the color notations
 * of SVG/CSS ("#rrggbb", "#rgb", "rgb(r, g, b)") and of the SVG DOM.
 */
public class ColorConvertion {

    private ColorConvertion() {
    }

    /**
     * Returns the SVG hexadecimal notation of a color, e.g. "#ff8000".
     * The alpha component is dropped.
     * @param color the color
     * @return the "#rrggbb" string
     */
    public static String toHexString(Color color) {
        StringBuffer sb = new StringBuffer(7);
        sb.append('#');
        appendHex(sb, color.getRed());
        appendHex(sb, color.getGreen());
        appendHex(sb, color.getBlue());
        return sb.toString();
    }

    /**
     * Returns the string form of a color.
     * @param color the color
     * @param hex true for the hexadecimal notation ("#rrggbb"), false for
     * the functional notation ("rgb(r, g, b)")
     * @return the color string, which hexStringToColor reads back
     */
    public static String colorToString(Color color, boolean hex) {
        if (hex) {
            return toHexString(color);
        }
        return "rgb(" + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() + ")";
    }

    /**
     * Parses a color string in the "#rrggbb" or "#rgb" notation (the leading
     * "#" may be left out) or in the "rgb(r, g, b)" notation.
     * @param value the color string
     * @return the color, or null if the string is not a color in one of these
     * notations
     */
    public static Color hexStringToColor(String value) {
        if (value == null) {
            return null;
        }
        String s = value.trim();
        if (s.startsWith("rgb(")) {
            return parseFunctional(s);
        }
        if (s.startsWith("#")) {
            s = s.substring(1);
        }
        // "#rgb" is the short form of "#rrggbb": each digit is doubled.
        if (s.length() == 3) {
            StringBuffer sb = new StringBuffer(6);
            for (int i = 0; i < 3; i++) {
                sb.append(s.charAt(i)).append(s.charAt(i));
            }
            s = sb.toString();
        }
        if (s.length() != 6) {
            return null;
        }
        try {
            return new Color(Integer.parseInt(s, 16));
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    /**
     * Returns the color of a SVG DOM color value holding an RGB color.
     * @param svgColor the SVGColor (or SVGPaint)
     * @return the color
     */
    public static Color getColor(SVGColor svgColor) {
        RGBColor rgb = svgColor.getRGBColor();
        return new Color(getComponent(rgb.getRed()), getComponent(rgb.getGreen()),
                getComponent(rgb.getBlue()));
    }

    /**
     * Returns the color of a CSS color text. Text in none of the notations
     * read by hexStringToColor, such as "currentColor", gives black, the
     * initial value of the 'color' property.
     * @param cssText the CSS text
     * @return the color
     */
    public static Color getColor(String cssText) {
        Color color = hexStringToColor(cssText);
        if (color == null) {
            color = Color.BLACK;
        }
        return color;
    }

    /**
     * Reads one component of an RGBColor, given as a number (0-255) or as a
     * percentage, clamped to 0-255.
     */
    private static int getComponent(CSSPrimitiveValue value) {
        float f;
        if (value.getPrimitiveType() == CSSPrimitiveValue.CSS_PERCENTAGE) {
            f = value.getFloatValue(CSSPrimitiveValue.CSS_PERCENTAGE) * 255f / 100f;
        } else {
            f = value.getFloatValue(CSSPrimitiveValue.CSS_NUMBER);
        }
        return clamp(Math.round(f));
    }

    /**
     * Parses "rgb(r, g, b)" with integer or percentage components.
     */
    private static Color parseFunctional(String s) {
        if (!s.endsWith(")")) {
            return null;
        }
        StringTokenizer st = new StringTokenizer(s.substring(4, s.length() - 1), ",");
        if (st.countTokens() != 3) {
            return null;
        }
        int[] c = new int[3];
        try {
            for (int i = 0; i < 3; i++) {
                String t = st.nextToken().trim();
                if (t.endsWith("%")) {
                    float f = Float.parseFloat(t.substring(0, t.length() - 1));
                    c[i] = clamp(Math.round(f * 255f / 100f));
                } else {
                    c[i] = clamp(Integer.parseInt(t));
                }
            }
        } catch (NumberFormatException ex) {
            return null;
        }
        return new Color(c[0], c[1], c[2]);
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private static void appendHex(StringBuffer sb, int v) {
        if (v < 16) {
            sb.append('0');
        }
        sb.append(Integer.toHexString(v));
    }
}
