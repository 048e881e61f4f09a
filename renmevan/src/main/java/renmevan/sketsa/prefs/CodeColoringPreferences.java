/*
 * Keeps a font and a foreground color for each syntax name used in code coloring, in one lazily
 * created shared instance backed by the user Preferences node at PREFERENCES_NODE. Each stored key
 * is the syntax name plus a suffix, so COMMENT_SYNTAX is stored under COMMENT_SYNTAX_font and
 * COMMENT_SYNTAX_foreground. The constructor creates both maps and then calls load(), which fills
 * nine fixed syntax names from stored values or hard-coded fallbacks. Getters and setters work on
 * the maps, and save() writes every map entry back.
 */
package renmevan.sketsa.prefs;

import java.awt.Color;
import java.awt.Font;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.prefs.Preferences;

import renmevan.sketsa.util.ColorConvertion;

/**
 * Manage CodeColoringPreferences options
 */
public class CodeColoringPreferences extends AbstractPreferencesOption {
    
    /**
     * Created on the first synchronized getInstance() call and reused afterwards.
     */
    private static CodeColoringPreferences instance = null;
    private static final String PREFERENCES_NODE = "/renmevan/sketsa/prefs/CodeColoring";
        
    // keys
    public static final String SYNTAX_FONT_KEY = "_font";
    /**
     * These are suffixes, not full keys; each is appended to a syntax name to form the stored key.
     */
    public static final String SYNTAX_FOREGROUND_KEY = "_foreground";
    
    // options   
    private Map syntaxForegroundMap = null;
    /**
     * Both maps use raw types. Through load() and the typed setters, syntaxFontMap holds Font
     * values and syntaxForegroundMap holds Color values, both keyed by syntax name, and the casts
     * in save() and the getters rely on this.
     */
    private Map syntaxFontMap = null;
    
    public static synchronized CodeColoringPreferences getInstance() {
        if (instance == null) {
            instance = new CodeColoringPreferences();
        }
        return instance;
    }
    
    protected CodeColoringPreferences() {
        super();
        // The maps must exist before load() runs because load() puts into them; calling load()
        // first would throw a NullPointerException.
        syntaxForegroundMap = new HashMap();
        syntaxFontMap = new HashMap();
        this.load();
    }
    
    /**
     * Load preferences
     */
    public void load() {
        Preferences preferences = Preferences.userRoot().node(PREFERENCES_NODE);
        String tmp;
        
        // base font for all fallbacks
        Font baseFont = new Font("Monospaced", Font.PLAIN, 12);
        
        // syntax font
        String defaultSyntax = "default";
        // Monospaced plain 12 is the fallback font; the XML declaration and doctype entries use
        // its bold form.
        Font fontDefault ;
        Color colorDefault;
        try {
            // Both reads default to null, and the converters' results are stored exactly as
            // returned, so only an exception from either conversion triggers the fallback.
            tmp = preferences.get(defaultSyntax+SYNTAX_FONT_KEY, null);
            fontDefault = PreferencesUtilities.stringToFont(tmp);

            tmp = preferences.get(defaultSyntax+SYNTAX_FOREGROUND_KEY, null);
            colorDefault = ColorConvertion.hexStringToColor(tmp);
        } catch (Exception e) {
            // fallback
            fontDefault = baseFont;
            // The catch replaces both values, so a failure converting the color also discards a
            // font that converted successfully.
            colorDefault = Color.BLACK;
        }
        
        // put replaces any existing entry for this name, so reloading overwrites unsaved setter
        // changes for the nine built-in names. Names added only through the setters stay in the
        // maps.
        syntaxFontMap.put(defaultSyntax, fontDefault);
        syntaxForegroundMap.put(defaultSyntax, colorDefault);
        
        // xml declaraction
        String xmlDeclarationSyntax = "XML_DECLARATION_SYNTAX";
        Font xmlFontDefault;
        Color xmlColorDefault;
        try {
            tmp = preferences.get(xmlDeclarationSyntax+SYNTAX_FONT_KEY, null);
            xmlFontDefault = PreferencesUtilities.stringToFont(tmp);

            tmp = preferences.get(xmlDeclarationSyntax+SYNTAX_FOREGROUND_KEY, null);
            xmlColorDefault = ColorConvertion.hexStringToColor(tmp);
        } catch (Exception e) {
            // fallback
            xmlFontDefault =  baseFont.deriveFont(Font.BOLD);
            // Each block follows the same pattern as the default one; only the syntax name and the
            // fallback pair differ, here the bold base font and RGB (0, 0, 124).
            xmlColorDefault = new Color(0, 0, 124);
        }
        
        syntaxFontMap.put(xmlDeclarationSyntax, xmlFontDefault);
        syntaxForegroundMap.put(xmlDeclarationSyntax, xmlColorDefault);
        
        // Doctype
        String doctypeSyntax = "DOCTYPE_SYNTAX";
        Font docTypeFontDefault;
        Color docTypeColorDefault;
        try {
            tmp = preferences.get(doctypeSyntax+SYNTAX_FONT_KEY, null);
            docTypeFontDefault = PreferencesUtilities.stringToFont(tmp);

            tmp = preferences.get(doctypeSyntax+SYNTAX_FOREGROUND_KEY, null);
            docTypeColorDefault = ColorConvertion.hexStringToColor(tmp);
        } catch (Exception e) {
            // fallback
            docTypeFontDefault =  baseFont.deriveFont(Font.BOLD);
            docTypeColorDefault = new Color(0, 0, 124);
        }
        
        syntaxFontMap.put(doctypeSyntax, docTypeFontDefault);
        syntaxForegroundMap.put(doctypeSyntax, docTypeColorDefault);
        
        // Comment
        String commentSyntax = "COMMENT_SYNTAX";
        Font commentFontDefault;
        Color commentColorDefault;
        try {
            tmp = preferences.get(commentSyntax+SYNTAX_FONT_KEY, null);
            commentFontDefault = PreferencesUtilities.stringToFont(tmp);

            tmp = preferences.get(commentSyntax+SYNTAX_FOREGROUND_KEY, null);
            commentColorDefault = ColorConvertion.hexStringToColor(tmp);
        } catch (Exception e) {
            // fallback
            commentFontDefault = baseFont;
            // The comment fallback keeps the plain base font with RGB (128, 128, 128).
            commentColorDefault = new Color(128,128,128);
        }
        
        syntaxFontMap.put(commentSyntax, commentFontDefault);
        syntaxForegroundMap.put(commentSyntax, commentColorDefault);
        
        // Element
        String elementSyntax = "ELEMENT_SYNTAX";
        Font elementFontDefault;
        Color elementColorDefault;
        try {
            tmp = preferences.get(elementSyntax+SYNTAX_FONT_KEY, null);
            elementFontDefault = PreferencesUtilities.stringToFont(tmp);

            tmp = preferences.get(elementSyntax+SYNTAX_FOREGROUND_KEY, null);
            elementColorDefault = ColorConvertion.hexStringToColor(tmp);
        } catch (Exception e) {
            // fallback
            elementFontDefault =  baseFont;
            elementColorDefault = new Color(0, 0, 255);
        }
        
        syntaxFontMap.put(elementSyntax, elementFontDefault);
        syntaxForegroundMap.put(elementSyntax, elementColorDefault);
        
        // Character Data
        String charDataSyntax = "CHARACTER_DATA_SYNTAX";
        Font charDataFontDefault;
        Color charDataColorDefault;
        try {
            tmp = preferences.get(charDataSyntax+SYNTAX_FONT_KEY, null);
            charDataFontDefault = PreferencesUtilities.stringToFont(tmp);

            tmp = preferences.get(charDataSyntax+SYNTAX_FOREGROUND_KEY, null);
            charDataColorDefault = ColorConvertion.hexStringToColor(tmp);
        } catch (Exception e) {
            // fallback
            charDataFontDefault =  baseFont;
            charDataColorDefault = Color.BLACK;
        }
        
        syntaxFontMap.put(charDataSyntax, charDataFontDefault);
        syntaxForegroundMap.put(charDataSyntax, charDataColorDefault);
        
        // Attribute Name 
        String attrNameSyntax = "ATTRIBUTE_NAME_SYNTAX";
        Font attrNameFontDefault;
        Color attrNameColorDefault;
        try {
            tmp = preferences.get(attrNameSyntax+SYNTAX_FONT_KEY, null);
            attrNameFontDefault = PreferencesUtilities.stringToFont(tmp);

            tmp = preferences.get(attrNameSyntax+SYNTAX_FOREGROUND_KEY, null);
            attrNameColorDefault = ColorConvertion.hexStringToColor(tmp);
        } catch (Exception e) {
            // fallback
            attrNameFontDefault =  baseFont;
            attrNameColorDefault = new Color(0, 124, 0);
        }
        
        syntaxFontMap.put(attrNameSyntax, attrNameFontDefault);
        syntaxForegroundMap.put(attrNameSyntax, attrNameColorDefault);
        
        // Attribute Value
        String attrValueSyntax = "ATTRIBUTE_VALUE_SYNTAX";
        Font attrValueFontDefault;
        Color attrValueColorDefault;
        try {
            tmp = preferences.get(attrValueSyntax+SYNTAX_FONT_KEY, null);
            attrValueFontDefault = PreferencesUtilities.stringToFont(tmp);

            tmp = preferences.get(attrValueSyntax+SYNTAX_FOREGROUND_KEY, null);
            attrValueColorDefault = ColorConvertion.hexStringToColor(tmp);
        } catch (Exception e) {
            // fallback
            attrValueFontDefault =  baseFont;
            // A new syntax name needs its own block like this one to get a fallback. Without one,
            // both getters return null for that name until a setter is called.
            attrValueColorDefault = new Color(153, 0, 107);
        }
        
        syntaxFontMap.put(attrValueSyntax, attrValueFontDefault);
        syntaxForegroundMap.put(attrValueSyntax, attrValueColorDefault);
        
        // CDATA
        String cdataSyntax = "CDATA_SYNTAX";
        Font cdataFontDefault;
        Color cdataColorDefault;
        try {
            tmp = preferences.get(cdataSyntax+SYNTAX_FONT_KEY, null);
            cdataFontDefault = PreferencesUtilities.stringToFont(tmp);

            tmp = preferences.get(cdataSyntax+SYNTAX_FOREGROUND_KEY, null);
            cdataColorDefault = ColorConvertion.hexStringToColor(tmp);
        } catch (Exception e) {
            // fallback
            cdataFontDefault =  baseFont;
            cdataColorDefault = new Color(124, 98, 0);
        }
        
        syntaxFontMap.put(cdataSyntax, cdataFontDefault);
        syntaxForegroundMap.put(cdataSyntax, cdataColorDefault);
    }
    
    /**
     * Save preferences
     */
    public void save() {
        Preferences preferences = Preferences.userRoot().node(PREFERENCES_NODE);
        
        // Every entry is written, including names added only through setSyntaxFont, even though
        // load() reads back only the nine fixed names.
        Set entries = syntaxFontMap.entrySet();
        Iterator it = entries.iterator();
        Map.Entry entry;
        String syntaxName;
        Font font;
        String value;
        
        while(it.hasNext()) {
            // HashMap iteration order is unspecified, but each entry writes a distinct key, so the
            // order has no effect.
            entry = (Map.Entry) it.next();
            syntaxName = (String) entry.getKey();
            font = (Font) entry.getValue();
            value = PreferencesUtilities.fontToString(font);
            preferences.put(syntaxName+SYNTAX_FONT_KEY, value);
        }
        
        entries = syntaxForegroundMap.entrySet();
        it = entries.iterator();
        Color color;
        
        while(it.hasNext()) {
            entry = (Map.Entry) it.next();
            syntaxName = (String) entry.getKey();
            color = (Color) entry.getValue();
            // Written with colorToString(color, true), the same call CanvasPreferences uses for
            // its stored colors.
            value = ColorConvertion.colorToString(color, true);
            preferences.put(syntaxName+SYNTAX_FOREGROUND_KEY, value);
        }
    }
    
    /**
     * Returns null for a name with no entry; the cast depends on setSyntaxForeground accepting
     * only Color values.
     */
    public Color getSyntaxForeground(final String syntaxName) {
        return (Color) syntaxForegroundMap.get(syntaxName);
    }
    
    /**
     * Kept in memory only until save(); a null color is stored as is, because HashMap allows null
     * values.
     */
    public void setSyntaxForeground(final String syntaxName, final Color color) {
        syntaxForegroundMap.put(syntaxName, color);
    }
    
    /**
     * Returns null for an unknown name, and the cast depends on setSyntaxFont accepting only Font
     * values.
     */
    public Font getSyntaxFont(final String syntaxName) {
        return (Font) syntaxFontMap.get(syntaxName);
    }
    
    public void setSyntaxFont(final String syntaxName, final Font font) {
        syntaxFontMap.put(syntaxName, font);
    }  
}
