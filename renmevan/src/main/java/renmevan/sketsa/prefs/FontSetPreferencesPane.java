package renmevan.sketsa.prefs;

import java.awt.BorderLayout;

import renmevan.sketsa.panel.textstyleeditor.FontChooserPane;

/**
 * Preferences tab for font sets. It shows the FontSetPreferences list in the FontChooserPane that
 * the Text panel uses, and writes the edited list back only through savePrefs.
 */
public class FontSetPreferencesPane extends PreferencesPane {

    private FontChooserPane fontChooserPane;

    /** Creates new form FontSetPreferencesPane */
    public FontSetPreferencesPane() {
        setLayout(new BorderLayout());
    }

    /**
     * A FontChooserPane reads its font sets only when it is made, so a new one is made here. It
     * gets the sets to show and edits only its own rows.
     */
    public void loadPrefs() {
        if (fontChooserPane != null) {
            remove(fontChooserPane);
        }
        FontSetPreferences prefs = FontSetPreferences.getInstance();
        fontChooserPane = new FontChooserPane(prefs.getFontSetList());
        add(fontChooserPane, BorderLayout.CENTER);
        revalidate();
    }

    public void savePrefs() {
        FontSetPreferences prefs = FontSetPreferences.getInstance();
        prefs.setFontSetList(fontChooserPane.generateFontSetList());
        prefs.save();
    }
}
