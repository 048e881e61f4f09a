/*
 * Maps an integer scanner context to one of eight syntax-name constants, then uses that name as
 * the key for looking up a foreground color and a font in the code-coloring preferences singleton.
 * Both lookups go through getSyntaxName, and the preferences are queried again on every call
 * rather than cached here.
 */
package renmevan.sketsa.xmleditor;

import java.awt.Color;
import java.awt.Font;

import javax.swing.text.StyleContext;

import renmevan.sketsa.prefs.CodeColoringPreferences;

public class XMLContext extends StyleContext {
    /**
     * These strings are both the names getSyntaxName returns and the keys passed to the
     * preferences lookups.
     */
    public final static String XML_DECLARATION_SYNTAX = "XML_DECLARATION_SYNTAX";
    public final static String DOCTYPE_SYNTAX = "DOCTYPE_SYNTAX";
    public final static String COMMENT_SYNTAX = "COMMENT_SYNTAX";
    public final static String ELEMENT_SYNTAX = "ELEMENT_SYNTAX";
    public final static String CHARACTER_DATA_SYNTAX = "CHARACTER_DATA_SYNTAX";
    public final static String ATTRIBUTE_NAME_SYNTAX = "ATTRIBUTE_NAME_SYNTAX";
    public final static String ATTRIBUTE_VALUE_SYNTAX = "ATTRIBUTE_VALUE_SYNTAX";
    public final static String CDATA_SYNTAX = "CDATA_SYNTAX";

    /**
     * Any value without a mapping gets the character data color.
     */
    public Color getSyntaxForeground(int value) {
        String name = getSyntaxName(value);
        return CodeColoringPreferences.getInstance().getSyntaxForeground(name);
    }

    public Font getSyntaxFont(int value) {
        String name = getSyntaxName(value);
        return CodeColoringPreferences.getInstance().getSyntaxFont(name);
    }

    // value is a scanner context as returned by XMLScanner.getScanValue()
    public String getSyntaxName(int value) {
        // This is the fallback: a value with no case below, such as 0 or 3, returns
        // CHARACTER_DATA_SYNTAX.
        String name = CHARACTER_DATA_SYNTAX;
        switch (value) {
            case 6:
                name = XML_DECLARATION_SYNTAX;
                break;
            case 7:
                name = DOCTYPE_SYNTAX;
                break;
            case 1:
                name = COMMENT_SYNTAX;
                break;
            case 2:
                name = ELEMENT_SYNTAX;
                break;
            case 4:
                name = ATTRIBUTE_NAME_SYNTAX;
                break;
            case 5:
                name = ATTRIBUTE_VALUE_SYNTAX;
                break;
            case 10:
                name = CDATA_SYNTAX;
                break;
        }
        return name;
    }


}
