/*
 * A dialog that hosts a SourceEditorPane for an SVG document, placing itself from saved
 * SourceEditorPreferences and writing its bounds back when it closes. Because the default close
 * operation is DO_NOTHING_ON_CLOSE, each close request goes to onWindowClosing, which decides
 * whether the dialog really closes. Closing clears editorPane, so setSVGDocument works only while
 * the dialog is open.
 */
package renmevan.sketsa;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

import renmevan.sketsa.prefs.SourceEditorPreferences;
import renmevan.sketsa.xmleditor.SourceEditorPane;

import org.w3c.dom.Document;
import org.w3c.dom.svg.SVGDocument;

/**
 * The Source Editor Window
 *
 */
public class SourceEditorWindow extends JDialog {
    
    /** The SVGDocument editor pane */
    private SourceEditorPane editorPane;
    
    /**
     * Creates new form SourceEditorWindow
     */
    public SourceEditorWindow(Frame owner, boolean modal) {
        super(owner, modal);
        
        setTitle("Source Editor - Sketsa 2.2");
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        
        // Set the content pane
        JPanel contentPane = ((JPanel)getContentPane());
        contentPane.setLayout(new BorderLayout());
        
        SourceEditorPreferences sep = SourceEditorPreferences.getInstance();
        
        // size/location
        int x = sep.getX();
        int y = sep.getY();
        int w = sep.getWidth();
        int h = sep.getHeight();
        // The saved position is used only when both coordinates are non-negative. For example,
        // (-1, 50) fails this test, so the dialog gets the saved size but is centred over the
        // owner instead.
        if (x >= 0 && y >= 0) {
            setBounds(x, y, w, h);
        } else {
            setSize(w, h);
            setLocationRelativeTo(owner);
        }
        
        editorPane = new SourceEditorPane();
        contentPane.add(editorPane, BorderLayout.CENTER);
        
        // window listener
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                onWindowClosing(evt);
            }
        });
    }
    
    /**
     * Set the SVG document to be edited.
     * @param doc the SVG document
     */
    public void setSVGDocument(SVGDocument doc) {
        editorPane.setSVGDocument(doc);
    }
    
    /**
     * Save the prefs
     */
    private void savePrefs() {
        SourceEditorPreferences sep = SourceEditorPreferences.getInstance();
        
        Rectangle bounds = getBounds();
        sep.setBounds(bounds);
        sep.save();
    }
    
    /**
     * On window closing
     */
    private void onWindowClosing(WindowEvent evt) {
        boolean toClose = true;
        // An unmodified source closes at once, with no prompt.
        if (editorPane.isModified()) {
            String [] options = {"Apply", "Discard", "Cancel"};
            int response = JOptionPane.showOptionDialog(
                    this, "Source is modified. Apply it?", "Confirm",
                    JOptionPane.DEFAULT_OPTION, JOptionPane.QUESTION_MESSAGE,
                    null, options, options[0]);
            // The response values follow the options array: 0 Apply, 1 Discard, 2 Cancel. Closing
            // the prompt returns -1, which matches no branch, so toClose keeps its initial true.
            if (response == 0) {
                // apply
                Document doc = editorPane.apply();
                // When apply returns null the dialog stays open, leaving the edited text in place.
                if (doc == null) {
                    toClose = false;
                } else {
                    toClose = true;
                }
            } else if (response == 1) {
                // discard
                toClose = true;
            } else if (response == 2) {
                // cancel
                toClose = false;
            }
        }
        
        if (toClose) {
            // save the states
            savePrefs();
            
            setVisible(false);
            editorPane = null;
            dispose();
        }
    }
}
