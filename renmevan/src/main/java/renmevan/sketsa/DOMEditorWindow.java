/*
 * Shows, in one frame, the DOM editor that belongs to the active SVG document, and swaps editors
 * as the document manager reports documents being opened, activated, closed and replaced. An inner
 * DocumentHandler registered with the DocumentManager singleton creates one DOMEditor per opened
 * document and keeps it in domEditorMap, keyed by the document object. Activation puts the mapped
 * editor into editorPane, and closing puts emptyLabel back. Window bounds are read from
 * DOMEditorPreferences at construction and written back, with the active editor's divider
 * position, each time the window is hidden.
 */
package renmevan.sketsa;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import renmevan.sketsa.domeditor.DOMEditor;
import renmevan.sketsa.event.DocumentAdapter;
import renmevan.sketsa.event.DocumentEvent;
import renmevan.sketsa.prefs.DOMEditorPreferences;

import org.w3c.dom.svg.SVGDocument;

/**
 * DOMEditor Window
 */
public class DOMEditorWindow extends JFrame {
    /**
     * Maps each opened SVGDocument to its DOMEditor. Entries are added on open, moved to the new
     * key on replace and removed on close, so lookups depend on the same document instances that
     * the manager passes in its events.
     */
    private java.util.Map domEditorMap;
    /**
     * Placeholder shown in editorPane at startup and after any document is closed.
     */
    private JLabel emptyLabel;
    /**
     * Holds one child in BorderLayout.CENTER at a time, either emptyLabel or the active DOMEditor,
     * because every swap calls removeAll before adding.
     */
    private JPanel editorPane;

    /**
     * Supplies the localized title, label and button texts; getString throws
     * MissingResourceException if a key is absent.
     */
    private final static ResourceBundle COMPONENT_BUNDLE =
            ResourceBundle.getBundle("renmevan.sketsa.DOMEditorWindow");

    /** Creates a new instance of DOMEditorWindow */
    @SuppressWarnings("OverridableMethodCallInConstructor")
    public DOMEditorWindow() {
        // This call must run first, because initCustomComponents adds emptyLabel to editorPane and
        // both are created here.
        this.initComponents();

        this.initCustomComponents();

        // Hiding the window, including through the Cancel button, is what triggers saving the
        // bounds and the divider location.
        this.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentHidden(ComponentEvent e) {
                DOMEditorWindow.this.savePrefs();
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        emptyLabel = new JLabel();
        editorPane = new JPanel();
        JPanel jPanel = new JPanel();
        JButton applyButton = new JButton();
        JButton cancelButton = new JButton();

        emptyLabel.setHorizontalAlignment(SwingConstants.CENTER);
        emptyLabel.setText(COMPONENT_BUNDLE.getString("emptyLabel.text"));

        // Two-row grid: row 0 is the editor pane, which takes all extra space, and row 1 is the
        // button bar, aligned to the right.
        getContentPane().setLayout(new GridBagLayout());

        editorPane.setLayout(new BorderLayout());

        GridBagConstraints layoutConstraints = new GridBagConstraints();
        layoutConstraints.fill = GridBagConstraints.BOTH;
        layoutConstraints.anchor = GridBagConstraints.NORTHWEST;
        layoutConstraints.weightx = 1.0;
        layoutConstraints.weighty = 1.0;
        getContentPane().add(editorPane, layoutConstraints);

        // One row with as many columns as buttons and a 5 px gap between them, so both buttons get
        // the same width.
        jPanel.setLayout(new GridLayout(1, 0, 5, 0));

        applyButton.setText(COMPONENT_BUNDLE.getString("applyButton.text"));
        applyButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                DOMEditorWindow.this.applyButtonActionPerformed(evt);
            }
        });

        jPanel.add(applyButton);

        cancelButton.setText(COMPONENT_BUNDLE.getString("cancelButton.text"));
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                DOMEditorWindow.this.closeButtonActionPerformed(evt);
            }
        });

        jPanel.add(cancelButton);

        layoutConstraints = new GridBagConstraints();
        layoutConstraints.gridx = 0;
        layoutConstraints.gridy = 1;
        layoutConstraints.anchor = GridBagConstraints.EAST;
        layoutConstraints.insets = new Insets(5, 5, 5, 5);
        getContentPane().add(jPanel, layoutConstraints);
    }

    /**
     * Only hides the window. Hiding fires componentHidden, which in turn saves the preferences.
     */
    private void closeButtonActionPerformed(ActionEvent evt) {
        this.setVisible(false);
    }

    /**
     * Repaints the active document's canvas so it shows edits already made to the shared DOM. If
     * no canvas window is found for that document, nothing happens.
     */
    private void applyButtonActionPerformed(ActionEvent evt) {
        WindowManager wm = WindowManager.getInstance();
        DocumentManager dm = DocumentManager.getInstance();

        SVGDocument doc = dm.getActiveDocument();

        CanvasWindow canvasWindow = wm.getCanvasWindow(doc);
        if (canvasWindow != null) {
            canvasWindow.refresh();
        }
    }

    /**
     * Sets the title and icon, creates the editor map before the handler that writes to it is
     * registered, shows the empty label and restores the window geometry.
     */
    private void initCustomComponents() {
        this.setTitle(COMPONENT_BUNDLE.getString("title.text") + " - " + "Sketsa 2.2");
        this.setIconImage(Application.ICON_IMAGE);

        domEditorMap = new HashMap();

        DocumentManager dm = DocumentManager.getInstance();
        DocumentHandler handler = new DocumentHandler();
        dm.addDocumentListener(handler);

        editorPane.add(emptyLabel, BorderLayout.CENTER);

        // restore the window bounds from the preferences
        DOMEditorPreferences prefs =  DOMEditorPreferences.getInstance();
        int x = prefs.getX();
        int y = prefs.getY();
        int width = prefs.getWidth();
        int height = prefs.getHeight();

        // A negative x or y in the preferences means no stored position. In that case only the
        // stored size is used and the window is centred on the application frame; for example,
        // x=-1 with y=200 takes the else branch.
        if (x >= 0 && y >= 0) {
            this.setBounds(x, y, width, height);
        } else {
            this.setSize(width, height);
            this.setLocationRelativeTo(WindowManager.getInstance().getApplicationFrame());
        }
    }

    /**
     * Looks up the editor for whatever document the manager currently reports as active. Returns
     * null when no document is active or no editor exists for it.
     */
    public DOMEditor getActiveDOMEditor() {
        DocumentManager documentManager = DocumentManager.getInstance();
        Object e = domEditorMap.get(documentManager.getActiveDocument());
        if (e == null) return null;

        return (DOMEditor)e;
    }

    /** save dom editor preferences */
    private void savePrefs() {
        // Bounds are saved even when no document is open; the divider location is saved only when
        // the active document has an editor.
        DOMEditorPreferences dp = DOMEditorPreferences.getInstance();
        dp.setBounds(this.getBounds());

        DocumentManager dm = DocumentManager.getInstance();
        SVGDocument doc = dm.getActiveDocument();

        if (doc != null) {
            DOMEditor domEditor = (DOMEditor)domEditorMap.get(doc);
            if (domEditor != null) {
                dp.setDividerLocation(domEditor.getDividerLocation());
            }
        }

        // Writes both values in a single step after they have been set.
        dp.save();
    }

    /**
     * We use this inner class as subclass so that we can use
     * inherited method for this handler without cluthering
     * the outer class
     */
    private class DocumentHandler extends DocumentAdapter {

            /**
             * Creates a new DOMEditor for every opened or newly created document but does not
             * display it. The editor appears only when documentActivated places it in editorPane.
             */
            @Override
            public void documentOpened(DocumentEvent e) {
                SVGDocument doc = e.getSVGDocument();

                DOMEditor domEditor = new DOMEditor();
                domEditor.setSVGDocument(doc);

                domEditorMap.put(doc, domEditor);
            }

            @Override
            public void documentActivated(DocumentEvent e) {
                SVGDocument doc = e.getSVGDocument();
                if (doc == null) return; // when there are no opened document

                // Each activation reapplies the stored divider location, so the split position is
                // shared across documents rather than kept per editor.
                DOMEditor domEditor = (DOMEditor)domEditorMap.get(doc);

                domEditor.setDividerLocation(DOMEditorPreferences.
                        getInstance().getDividerLocation());

                // Replaces the single child of the pane. revalidate and repaint are needed because
                // the component tree changes while the frame may already be showing.
                editorPane.removeAll();
                editorPane.add(domEditor, BorderLayout.CENTER);

                DOMEditorWindow.this.editorPane.revalidate();
                DOMEditorWindow.this.repaint();

            }

            @Override
            public void documentClosed(DocumentEvent e) {
                SVGDocument doc = e.getSVGDocument();

                // The pane goes back to the empty label on every close, even when the closed
                // document was not the one on display.
                domEditorMap.remove(doc);

                editorPane.removeAll();
                editorPane.add(emptyLabel, BorderLayout.CENTER);
                DOMEditorWindow.this.editorPane.revalidate();
                DOMEditorWindow.this.repaint();
            }


            @Override
            public void documentReplaced(DocumentEvent e) {
                SVGDocument doc = e.getSVGDocument();
                SVGDocument replacedDoc = e.getReplacedSVGDocument();

                if (replacedDoc != null && doc != null) { // a doc is replaced by other doc

                    // The existing editor is reused: it is rebound to the new document and stored
                    // under the new key, so an editor already on screen stays in place and now
                    // shows the new document.
                    DOMEditor domEditor = (DOMEditor)domEditorMap.remove(replacedDoc);
                    domEditor.setSVGDocument(doc);
                    domEditorMap.put(doc, domEditor);
                }

            }
    }
}
