package renmevan.sketsa.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and the files whose extension is one of those added.
 * Extensions are given without the dot, e.g. "png", and compared ignoring case.
 */
public class DefaultFileFilter extends FileFilter {

    /** The accepted extensions, in lower case, without the dot */
    private List extensions = new ArrayList();
    private String description = "";

    /**
     * Creates a filter that accepts only folders until extensions are added.
     */
    public DefaultFileFilter() {
    }

    /**
     * Adds an accepted extension.
     *
     * @param extension the extension without the dot, e.g. "jpg"
     */
    public void addExtension(String extension) {
        extensions.add(extension.toLowerCase());
    }

    /**
     * Sets the text the file chooser shows for this filter.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName();
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return false;
        }
        return extensions.contains(name.substring(dot + 1).toLowerCase());
    }
}
