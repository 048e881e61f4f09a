/*
 * Holds general settings: the width and height for new documents and the undo limit. A single
 * lazily created instance loads them from a java.util.prefs user node when it is first requested.
 * The setters change only memory until save writes all three back.
 */
package renmevan.sketsa.prefs;

import java.util.prefs.Preferences;

public class GeneralPreferences extends AbstractPreferencesOption {
    
    /** Holds the single instance of General preferences */
    private static GeneralPreferences instance;
    /** The preferences node name */
    public static final String PREFERENCES_NODE = "/renmevan/sketsa/prefs/General";// NOI18N
    public static final String UNDO_LIMIT_KEY = "undo_limit"; // NOI18N
    public static final String NEW_DOCUMENT_WIDTH_KEY = "new_document_width";    // NOI18N
    public static final String NEW_DOCUMENT_HEIGHT_KEY = "new_document_height"; // NOI18N
    public static final String NEW_DOCUMENT_UNIT_KEY = "new_document_unit";     // NOI18N
    private float newDocumentWidth;
    private float newDocumentHeight;
    private int undoLimit;
    
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized GeneralPreferences getInstance() {
        if (instance == null) {
            instance = new GeneralPreferences();
        }
        return instance;
    }
    
    protected GeneralPreferences() {
        load();
    }
    
    public void load() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);
        
        // The defaults apply when a key is missing or its stored text cannot be parsed as a
        // number, so a fresh install starts at 600 by 600 with an undo limit of 100.
        newDocumentWidth = prefs.getFloat(NEW_DOCUMENT_WIDTH_KEY, 600.0F);
        newDocumentHeight = prefs.getFloat(NEW_DOCUMENT_HEIGHT_KEY, 600.0F);
        undoLimit = prefs.getInt(UNDO_LIMIT_KEY, 100);
    }
    
    /**
     * Writes the current values with no range checks; a width or undo limit set to zero or a
     * negative number is stored as it is.
     */
    public void save() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);
        
        prefs.putFloat(NEW_DOCUMENT_WIDTH_KEY, newDocumentWidth);
        prefs.putFloat(NEW_DOCUMENT_HEIGHT_KEY, newDocumentHeight);
        prefs.putInt(UNDO_LIMIT_KEY, undoLimit);
    }
    
    public void setNewDocumentWidth(float docWidth) {
    	this.newDocumentWidth = docWidth;
    }
    
    public float getNewDocumentWidth() {
    	return this.newDocumentWidth;
    }
    
    public void setNewDocumentHeight(float docHeight) {
    	this.newDocumentHeight = docHeight;
    }
    
    public float getNewDocumentHeight() {
    	return this.newDocumentHeight;
    }
    
    public int getUndoLimit() {
        return undoLimit;
    }
    
    public void setUndoLimit(int undoLimit) {
        this.undoLimit = undoLimit;
    }
}
