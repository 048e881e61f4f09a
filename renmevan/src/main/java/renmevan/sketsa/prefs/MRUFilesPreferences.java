package renmevan.sketsa.prefs;

import java.util.ArrayList;
import java.util.List;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Singleton holding the most recently used files, newest first, read from and written to the user
 * Preferences node. Each file name is stored under its own key: file0, file1, ...
 */
public class MRUFilesPreferences extends AbstractPreferencesOption {

    /** Holds the single instance of MRU files preferences */
    private static MRUFilesPreferences instance;

    /** The preferences node name */
    public static final String PREFERENCES_NODE = "/renmevan/sketsa/prefs/MRUFiles";// NOI18N
    /** The prefix of the file keys, followed by the position in the list */
    public static final String FILE_KEY_PREFIX = "file";// NOI18N

    /** The file names (String), newest first */
    private List mruFileList;

    public static synchronized MRUFilesPreferences getInstance() {
        if (instance == null) {
            instance = new MRUFilesPreferences();
        }
        return instance;
    }

    protected MRUFilesPreferences() {
        super();
        load();
    }

    /**
     * Reads file0, file1, ... up to the first missing key.
     */
    public void load() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);

        mruFileList = new ArrayList();
        String filename = prefs.get(FILE_KEY_PREFIX + 0, null);
        while (filename != null) {
            mruFileList.add(filename);
            filename = prefs.get(FILE_KEY_PREFIX + mruFileList.size(), null);
        }
    }

    /**
     * Replaces the stored list; keys of a longer list stored before are removed.
     */
    public void save() {
        Preferences prefs = Preferences.userRoot().node(PREFERENCES_NODE);

        try {
            prefs.clear();
        } catch (BackingStoreException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < mruFileList.size(); i++) {
            prefs.put(FILE_KEY_PREFIX + i, (String) mruFileList.get(i));
        }
    }

    /**
     * Returns the file names (String), newest first.
     */
    public List getMRUFileList() {
        return mruFileList;
    }

    /**
     * Sets the file names (String), newest first. Nothing is stored until save runs.
     */
    public void setMRUFileList(List mruFileList) {
        this.mruFileList = new ArrayList(mruFileList);
    }
}
