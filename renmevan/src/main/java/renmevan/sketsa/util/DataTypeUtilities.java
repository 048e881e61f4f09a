/*
 * Checks text values for numeric data types and converts them to Number objects, reporting bad
 * input as a ParseException that quotes the trimmed text. Lengths may carry a unit or a percent
 * sign, and number pairs and lists are split on spaces and commas. Each token goes through
 * validateNumber. Point lists and path data are only run through Batik's parsers with their
 * default handlers to see whether they parse. A shared percent format serves the percent case and
 * is locked while in use.
 */
package renmevan.sketsa.util;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.batik.parser.DefaultPathHandler;
import org.apache.batik.parser.DefaultPointsHandler;
import org.apache.batik.parser.PathHandler;
import org.apache.batik.parser.PathParser;
import org.apache.batik.parser.PointsParser;

public class DataTypeUtilities {

    /**
     * NumberFormat is not thread-safe, so validateLength synchronizes on this instance.
     */
    private static NumberFormat percentFormat = NumberFormat.getPercentInstance();

    /**
     * Surrounding whitespace is allowed; any Integer.valueOf failure, such as for "3.5", becomes a
     * ParseException with offset -1.
     */
    public static Number validateInteger(String text) throws ParseException {
        text = text.trim();
        try {
            Number n = Integer.valueOf(text);
            return n;
        } catch (Exception e) {
            throw new ParseException("Invalid value: \"" + text + "\"", -1);
        }
    }
    
    /**
     * Parsed as a Float, so "12.5" gives 12.5 and an empty string fails.
     */
    public static Number validateNumber(String text) throws ParseException {
        text = text.trim();
        try {
            Number n = Float.valueOf(text);
            return n;
        } catch (Exception e) {
            throw new ParseException("Invalid value: \"" + text + "\"", -1);
        }
    }
    
    // validate <length>
    public static Number validateLength(String text) throws ParseException {
        text = text.trim();
        Number d;
        
        // Read with the default locale's percent format, which yields a fraction, e.g. "50%" gives
        // 0.5 in an English locale. Text left unparsed raises an error whose offset is the stop
        // index plus one, so a value that cannot be read at all gives offset 1.
        if (text.endsWith("%")) {
            synchronized (percentFormat) {
                ParsePosition pp = new ParsePosition(0);
                d = percentFormat.parse(text, pp);
                if (pp.getIndex() < text.length()) {
                    throw new ParseException("Invalid value: \""+ text + "\"", pp.getIndex() + 1);
                }
            }
        } else {
            // Lower-casing lets "12PX" lose its unit too; "12px" becomes "12" and returns 12.0. A
            // failure is rethrown quoting the original text.
            String s = text.toLowerCase();
            
            // remove the units
            if (s.endsWith("px") || s.endsWith("cm") || s.endsWith("mm")
            || s.endsWith("in") || s.endsWith("pt") || s.endsWith("pc")
            || s.endsWith("em") || s.endsWith("ex")) {
                s = s.substring(0, s.length()-2);
            }
            
            try {
                return validateNumber(s);
            } catch (ParseException e) {
                throw new ParseException("Invalid value: \""+ text + "\"", e.getErrorOffset());
            }
        }
        
        return d;
    }
    
    // used to check if two size values are identical
    public static boolean identicalLength(String l1, String l2) throws ParseException {
        boolean result = false;
        
        String[] ls1 = splitLength(l1.trim());
        String[] ls2 = splitLength(l2.trim());
        
        Number n1 = validateNumber(ls1[0]);
        Number n2 = validateNumber(ls2[0]);
        
        String s1 = n1.doubleValue() + ls1[1];
        String s2 = n2.doubleValue() + ls2[1];
        
        if (s1.equalsIgnoreCase(s2)) {
            result = true;
        }
        
        return result;
    }
    
    /**
     * Returns the number part and the unit suffix; a suffix not listed leaves the whole string as
     * the number and an empty unit.
     */
    private static String[] splitLength(String l) {
        String[] ls = {"", ""};
        
        if (l.endsWith("%")) {
            ls[0] = l.substring(0, l.length()-1);
            ls[1] = l.substring(l.length()-1, l.length());
        } else if (l.endsWith("px") || l.endsWith("cm") || l.endsWith("mm")
            || l.endsWith("in") || l.endsWith("pt") || l.endsWith("pc")) {
            ls[0] = l.substring(0, l.length()-2);
            ls[1] = l.substring(l.length()-2, l.length());
        } else if (l.endsWith("ems") || l.endsWith("exs")) {
            ls[0] = l.substring(0, l.length()-3);
            ls[1] = l.substring(l.length()-3, l.length());
        } else {
            ls[0] = l;
            ls[1] = "";
        }
        
        return ls;
    }
    
    /**
     * Returns two Floats: "3" gives 3.0 twice, and "3,4" gives 3.0 and 4.0. Tokens after the
     * second are ignored.
     */
    public static Number[] validateNumberOptional(String text) throws ParseException {
        text = text.trim();
        if (text.length() == 0) {
            throw new ParseException("Invalid value: \"" + text + "\"", -1);
        }
        
        Number[] numbers = new Number[2];

        StringTokenizer st = new StringTokenizer(text, " ,");

        // Reached by text made only of delimiters, such as ",,".
        if (!st.hasMoreTokens()) {
            throw new ParseException("Invalid value: \"" + text + "\"", -1);
        }
        Number n = validateNumber(st.nextToken());
        numbers[0] = new Float(n.floatValue());

        if (st.hasMoreTokens()) {
            n = validateNumber(st.nextToken());
            numbers[1] = new Float(n.floatValue());
        } else {
            // for optional return the value as the value for corresponding x coordinates
            numbers[1] = new Float(numbers[0].floatValue());
        }
        
        return numbers;
    }
    
    /**
     * Each token becomes a Float, so "1, 2 3" gives 1.0, 2.0 and 3.0; one bad token fails the
     * whole list.
     */
    public static List validateNumberList(String text) throws ParseException {
        text = text.trim();
        if (text.length() == 0) {
            throw new ParseException("Invalid value: \"" + text + "\"", -1);
        }
        
        List list = new ArrayList();
        
        StringTokenizer st = new StringTokenizer(text, " ,");
        while (st.hasMoreTokens()) {
            Number n = validateNumber(st.nextToken());
            list.add(n);
        }
        
        return list;
    }

    // <list-of-points>
    public static List validatePointList(String text) throws ParseException {
        // Any exception from the parser becomes a ParseException with no position.
        DefaultPointsHandler ph = DefaultPointsHandler.INSTANCE;
        PointsParser pp = new PointsParser();
        
        pp.setPointsHandler(ph);
        try {
            pp.parse(text);
        } catch(Exception e) {
            throw new ParseException("Invalid points value", -1);
        }

        return null;
    }
    
    public static List validatePathData(String text) throws ParseException {
        // Same check as for point lists, using PathParser on path data.
        PathHandler ph = DefaultPathHandler.INSTANCE;
        PathParser pp = new PathParser();

        pp.setPathHandler(ph);
        try {
            pp.parse(text);
        } catch(Exception e) {
            throw new ParseException("Invalid Path data value", -1);
        }

        return null;

    }
}
