package renmevan.sketsa.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IOUtilities {
    
    private IOUtilities() {
        throw new Error("IOUtilities is a utility class for static methods");
    }
    
    /**
     * gets the relative path between the sources (source) and target (target)
     * @param sourceFile the file the path starts from
     * @param targetFile the file the path leads to
     * @return the relative path between source and target. The returned value 
     *         contain the entire path (directories and filename)
     */
    public static String relativize(File sourceFile, File targetFile) {
        StringBuffer sb = new StringBuffer();
        int commonIndex = 0;
        
        List sourceDirs = new ArrayList();
        List targetDirs = new ArrayList();
        
        // Parent chains are built from the leaf upward, then reversed so index 0 is the root.
        // Paths are compared as given; they are not made absolute first.
        File f = sourceFile.getParentFile();
        while (f!=null) {
            sourceDirs.add(f);
            f = f.getParentFile();
        }

        f = targetFile.getParentFile();
        while (f!=null) {
            targetDirs.add(f);
            f = f.getParentFile();
        }

        Collections.reverse(sourceDirs);
        Collections.reverse(targetDirs);
        
        // count the common leading directories
        for (int i=0; i < sourceDirs.size(); i++) {
            File sf = (File)sourceDirs.get(i);
            if (i < targetDirs.size()) {
                File tf = (File)targetDirs.get(i);
                if (sf.equals(tf)) {
                    commonIndex = i + 1;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        
        // Only the root is shared, or nothing is shared and a path is absolute, so the target's
        // directories are written in full. The root's name is empty, so source /x/s.svg and
        // target /a/b.svg give /a/b.svg.
        if (commonIndex == 0 ? (sourceFile.isAbsolute() || targetFile.isAbsolute())
                : (commonIndex == 1 && ((File)sourceDirs.get(0)).getName().length() == 0)) {
            for (int i=0; i < targetDirs.size(); i++) {
                File tf = (File)targetDirs.get(i);
                sb.append(tf.getName() + "/");
            }
        } else {
            // Example: source /p/q/s.svg and target /p/r/t.svg share "/" and "/p", giving
            // ../r/t.svg. The separator is always "/".
            for (int i=commonIndex; i < sourceDirs.size(); i++) {
                sb.append("../");
            }
            
            for (int i=commonIndex; i < targetDirs.size(); i++) {
                File tf = (File)targetDirs.get(i);
                sb.append(tf.getName() + "/");
            }
        }
        
        sb.append(targetFile.getName());
        return sb.toString();
    }
}
