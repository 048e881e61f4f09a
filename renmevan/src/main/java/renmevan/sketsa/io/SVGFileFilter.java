package renmevan.sketsa.io;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and SVG files, plain (.svg) or gzipped (.svgz). The
 * suffix test ignores case.
 */
public class SVGFileFilter extends FileFilter {

    /** The suffix of a plain SVG file */
    public static final String SVG_EXTENSION = ".svg";
    /** The suffix of a gzipped SVG file */
    public static final String SVGZ_EXTENSION = ".svgz";

    /**
     * Accepts folders, so the user can move through them, and files named *.svg or *.svgz.
     */
    public boolean accept(File f) {
        if (f.isDirectory()) {
            return true;
        }
        String name = f.getName().toLowerCase();
        return name.endsWith(SVG_EXTENSION) || name.endsWith(SVGZ_EXTENSION);
    }

    public String getDescription() {
        return "SVG Files (*.svg *.svgz)";
    }
}
