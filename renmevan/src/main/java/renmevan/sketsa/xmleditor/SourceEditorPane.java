/*
 * Shows the XML source of an SVG document in an editable text pane, and parses the edited text
 * back into a new SVG document that replaces the old one. The constructor builds the toolbar,
 * editor and status bar, then wires caret, document, mouse and property-change listeners.
 * Localized actions from a resource bundle are shared by key bindings, toolbar buttons and a popup
 * menu. setSVGDocument serializes the document and selects the first canvas-selected node, and
 * apply runs parseText and hands a good result to the document manager. A modified flag is set by
 * any text change and cleared after a load or a successful apply; the find and replace dialogs
 * report button presses as property changes that route to the search methods.
 */
package renmevan.sketsa.xmleditor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.text.Caret;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.Keymap;
import javax.swing.text.TextAction;

import renmevan.sketsa.DocumentManager;
import renmevan.sketsa.WindowManager;
import renmevan.sketsa.io.NodeRange;
import renmevan.sketsa.io.SVGWriter;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.swing.statusbar.StatusBar;
import renmevan.swing.statusbar.StatusBarItem;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

public class SourceEditorPane extends JPanel
{

    /**
     * The document now shown; setSVGDocument sets it, and apply moves it to the newly parsed
     * document so the next apply replaces that one in turn.
     */
    private SVGDocument svgDocument;
    /**
     * Created in initComponents as an XMLTextEditor, which the casts in the find, undo, redo and
     * goto paths rely on.
     */
    private JEditorPane xmlTextEditor;
    private StatusBar statusBar;
    /**
     * True once the text changes after the last load or successful apply; text set by code also
     * counts, so loaders must clear it afterwards.
     */
    private boolean modified;
    private FindPane findPane;
    private ReplacePane replacePane;
    /**
     * Keyed by the command string read from the bundle, while later lookups use literal names, so
     * each bundle command value must equal the name looked up.
     */
    private ActionMap actionMap;
    /**
     * Built in initActions; the constructor's mouse listener shows it on a popup trigger.
     */
    private JPopupMenu popup;

    /** Creates new form SourceEditorPane */
    public SourceEditorPane()
    {
        // Must run first: the editor, toolbar and status bar panel it creates are used by every
        // later step.
        initComponents();
        modified = false;

        statusBar = new StatusBar();
        // Item 0 is the slot editorCaretUpdate fills with "row:col"; the second item shows the
        // fixed INS label.
        StatusBarItem item0 = new StatusBarItem(" ", 100, 0);
        statusBar.addItem(item0);
        StatusBarItem item1 = new StatusBarItem("INS", 30, 0);
        statusBar.addItem(item1);
        StatusBarItem item2 = new StatusBarItem(" ", 150, 2);
        statusBar.addItem(item2);
        this.statusBarPane.add(statusBar, BorderLayout.CENTER);

        this.xmlTextEditor.addCaretListener(new CaretListener()
        {
            public void caretUpdate(CaretEvent evt)
            {
                editorCaretUpdate(evt);
            }
        }
        );

        // The listener is added to the document the editor holds now; edits to a document
        // installed later would not set the flag.
        Document doc = this.xmlTextEditor.getDocument();
        doc.addDocumentListener(new DocumentListener(){
            public void changedUpdate(DocumentEvent e){
                modified = true;
            }
            public void insertUpdate(DocumentEvent e){
                modified = true;
            }
            public void removeUpdate(DocumentEvent e){
                modified = true;
            }
        });

        // The find dialog reports its button presses as property changes; findPropertyChange picks
        // out the ones it acts on.
        PropertyChangeListener pcl = new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent e){
                findPropertyChange(e);
            }
        };

        this.findPane = new FindPane();
        this.findPane.addPropertyChangeListener(pcl);

        // The same local is reused for a second listener that routes replace dialog events to
        // replacePropertyChange.
        pcl = new PropertyChangeListener(){
            public void propertyChange(PropertyChangeEvent e){
                replacePropertyChange(e);
            }
        };

        this.replacePane = new ReplacePane();
        this.replacePane.addPropertyChangeListener(pcl);

        // Runs before the mouse listener is added, because that listener shows the popup this call
        // creates.
        initActions();

        this.xmlTextEditor.addMouseListener(new MouseInputAdapter()
        {
            public void mousePressed(MouseEvent e)
            {
                // The trigger is checked on both press and release since platforms differ on which
                // of the two events opens a popup menu.
                if (e.isPopupTrigger())
                {
                    showPopup(e);
                }
            }

            public void mouseReleased(MouseEvent e)
            {
                if (e.isPopupTrigger())
                {
                    showPopup(e);
                }
            }

            private void showPopup(MouseEvent e)
            {
                popup.show(e.getComponent(), e.getX(), e.getY());
            }
        }
        );
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents()
    {//GEN-BEGIN:initComponents
        toolBar = new javax.swing.JToolBar();
        jScrollPane1 = new javax.swing.JScrollPane();
        xmlTextEditor = new XMLTextEditor();
        statusBarPane = new javax.swing.JPanel();

        setLayout(new java.awt.BorderLayout());

        toolBar.setRollover(true);
        // Keeping the toolbar out of focus leaves the caret and selection in the editor while its
        // buttons are clicked.
        toolBar.setFocusable(false);
        add(toolBar, java.awt.BorderLayout.NORTH);

        jScrollPane1.setAutoscrolls(true);
        jScrollPane1.setViewportView(xmlTextEditor);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

        statusBarPane.setLayout(new java.awt.BorderLayout());

        statusBarPane.setFocusable(false);
        add(statusBarPane, java.awt.BorderLayout.SOUTH);

    }//GEN-END:initComponents

    /**
     * Initializes the actions.
     */
    private void initActions()
    {
        // A standalone lookup table not attached to any component; the keymap, buttons and menu
        // items all take their actions from it.
        this.actionMap = new ActionMap();
        String COMMAND_SUFFIX = "Command";
        String TEXT_SUFFIX = "Text";
        String ICON_SUFFIX = "SmallIcon";
        String SD_SUFFIX = "ShortDescription";

        try
        {
            // Each action reads four keys, the action name plus "Command", "Text", "SmallIcon" and
            // "ShortDescription"; the icon value is a resource path resolved against this class.
            ResourceBundle bundle = ResourceBundle.getBundle("renmevan.sketsa.xmleditor.Actions");
            String action;
            String command;
            String name;
            Icon icon;
            Action a;

            action = "parse";
            command = bundle.getString(action + COMMAND_SUFFIX);
            name = bundle.getString(action + TEXT_SUFFIX);
            icon = new ImageIcon(getClass().getResource(bundle.getString(action + ICON_SUFFIX)));
            // The command given here is only the initial name; NAME is overwritten with the
            // localized text just below.
            a = new EditorAction(command);
            // Setting ACTION_COMMAND_KEY makes buttons, menu items and key bindings put this
            // string in the ActionEvent, which EditorAction.actionPerformed dispatches on.
            a.putValue(Action.ACTION_COMMAND_KEY, command);
            a.putValue(Action.NAME, name);
            a.putValue(Action.SMALL_ICON, icon);
            a.putValue(Action.SHORT_DESCRIPTION, bundle.getString(action + SD_SUFFIX));
            actionMap.put(command, a);

            action = "apply";
            command = bundle.getString(action + COMMAND_SUFFIX);
            name = bundle.getString(action + TEXT_SUFFIX);
            icon = new ImageIcon(getClass().getResource(bundle.getString(action + ICON_SUFFIX)));
            a = new EditorAction(command);
            a.putValue(Action.ACTION_COMMAND_KEY, command);
            a.putValue(Action.NAME, name);
            a.putValue(Action.SMALL_ICON, icon);
            a.putValue(Action.SHORT_DESCRIPTION, bundle.getString(action + SD_SUFFIX));
            actionMap.put(command, a);

            action = "undo";
            command = bundle.getString(action + COMMAND_SUFFIX);
            name = bundle.getString(action + TEXT_SUFFIX);
            icon = new ImageIcon(getClass().getResource(bundle.getString(action + ICON_SUFFIX)));
            a = new EditorAction(command);
            a.putValue(Action.ACTION_COMMAND_KEY, command);
            a.putValue(Action.NAME, name);
            a.putValue(Action.SMALL_ICON, icon);
            a.putValue(Action.SHORT_DESCRIPTION, bundle.getString(action + SD_SUFFIX));
            // Ctrl+Z; the remaining accelerators follow the usual Ctrl shortcuts for their
            // commands.
            a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_MASK));
            actionMap.put(command, a);

            action = "redo";
            command = bundle.getString(action + COMMAND_SUFFIX);
            name = bundle.getString(action + TEXT_SUFFIX);
            icon = new ImageIcon(getClass().getResource(bundle.getString(action + ICON_SUFFIX)));
            a = new EditorAction(command);
            a.putValue(Action.ACTION_COMMAND_KEY, command);
            a.putValue(Action.NAME, name);
            a.putValue(Action.SMALL_ICON, icon);
            a.putValue(Action.SHORT_DESCRIPTION, bundle.getString(action + SD_SUFFIX));
            a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Y, InputEvent.CTRL_MASK));
            actionMap.put(command, a);

            action = "cut";
            command = bundle.getString(action + COMMAND_SUFFIX);
            name = bundle.getString(action + TEXT_SUFFIX);
            icon = new ImageIcon(getClass().getResource(bundle.getString(action + ICON_SUFFIX)));
            a = new EditorAction(command);
            a.putValue(Action.ACTION_COMMAND_KEY, command);
            a.putValue(Action.NAME, name);
            a.putValue(Action.SMALL_ICON, icon);
            a.putValue(Action.SHORT_DESCRIPTION, bundle.getString(action + SD_SUFFIX));
            a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));
            actionMap.put(command, a);

            action = "copy";
            command = bundle.getString(action + COMMAND_SUFFIX);
            name = bundle.getString(action + TEXT_SUFFIX);
            icon = new ImageIcon(getClass().getResource(bundle.getString(action + ICON_SUFFIX)));
            a = new EditorAction(command);
            a.putValue(Action.ACTION_COMMAND_KEY, command);
            a.putValue(Action.NAME, name);
            a.putValue(Action.SMALL_ICON, icon);
            a.putValue(Action.SHORT_DESCRIPTION, bundle.getString(action + SD_SUFFIX));
            a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK));
            actionMap.put(command, a);

            action = "paste";
            command = bundle.getString(action + COMMAND_SUFFIX);
            name = bundle.getString(action + TEXT_SUFFIX);
            icon = new ImageIcon(getClass().getResource(bundle.getString(action + ICON_SUFFIX)));
            a = new EditorAction(command);
            a.putValue(Action.ACTION_COMMAND_KEY, command);
            a.putValue(Action.NAME, name);
            a.putValue(Action.SMALL_ICON, icon);
            a.putValue(Action.SHORT_DESCRIPTION, bundle.getString(action + SD_SUFFIX));
            a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, InputEvent.CTRL_MASK));
            actionMap.put(command, a);

            action = "find";
            command = bundle.getString(action + COMMAND_SUFFIX);
            name = bundle.getString(action + TEXT_SUFFIX);
            icon = new ImageIcon(getClass().getResource(bundle.getString(action + ICON_SUFFIX)));
            a = new EditorAction(command);
            a.putValue(Action.ACTION_COMMAND_KEY, command);
            a.putValue(Action.NAME, name);
            a.putValue(Action.SMALL_ICON, icon);
            a.putValue(Action.SHORT_DESCRIPTION, bundle.getString(action + SD_SUFFIX));
            a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK));
            actionMap.put(command, a);

            action = "findNext";
            command = bundle.getString(action + COMMAND_SUFFIX);
            name = bundle.getString(action + TEXT_SUFFIX);
            icon = new ImageIcon(getClass().getResource(bundle.getString(action + ICON_SUFFIX)));
            a = new EditorAction(command);
            a.putValue(Action.ACTION_COMMAND_KEY, command);
            a.putValue(Action.NAME, name);
            a.putValue(Action.SMALL_ICON, icon);
            a.putValue(Action.SHORT_DESCRIPTION, bundle.getString(action + SD_SUFFIX));
            // F3 with no modifier keys, so it works without holding Ctrl.
            a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));
            actionMap.put(command, a);

            action = "replace";
            command = bundle.getString(action + COMMAND_SUFFIX);
            name = bundle.getString(action + TEXT_SUFFIX);
            icon = new ImageIcon(getClass().getResource(bundle.getString(action + ICON_SUFFIX)));
            a = new EditorAction(command);
            a.putValue(Action.ACTION_COMMAND_KEY, command);
            a.putValue(Action.NAME, name);
            a.putValue(Action.SMALL_ICON, icon);
            a.putValue(Action.SHORT_DESCRIPTION, bundle.getString(action + SD_SUFFIX));
            a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_H, InputEvent.CTRL_MASK));
            actionMap.put(command, a);

            action = "goto";
            command = bundle.getString(action + COMMAND_SUFFIX);
            name = bundle.getString(action + TEXT_SUFFIX);
            icon = new ImageIcon(getClass().getResource(bundle.getString(action + ICON_SUFFIX)));
            a = new EditorAction(command);
            a.putValue(Action.ACTION_COMMAND_KEY, command);
            a.putValue(Action.NAME, name);
            a.putValue(Action.SMALL_ICON, icon);
            a.putValue(Action.SHORT_DESCRIPTION, bundle.getString(action + SD_SUFFIX));
            a.putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G, InputEvent.CTRL_MASK));
            actionMap.put(command, a);
        }
        catch (MissingResourceException e)
        {
            // Any missing bundle key ends up here, and the whole application then exits with
            // status 1 instead of running without actions.
            JOptionPane.showMessageDialog(this, "Unable to load actions, Application Quit", "Source Editor Error", JOptionPane.ERROR_MESSAGE);
            System.exit(1);
        }

        // redefine cut/copy/paste/undo/redo/find/findNext/replace/goto
        // with our new keybindings
        Keymap keymap = this.xmlTextEditor.addKeymap("XMLEditorCUABindings", this.xmlTextEditor.getKeymap());
        // The new keymap has the editor's current keymap as parent, so keystrokes not rebound here
        // keep their default behaviour.
        Action action;

        action = actionMap.get("undo");
        // Each binding reads the stroke back from the action's ACCELERATOR_KEY, so the key shown
        // in menus and the key that fires always agree.
        keymap.addActionForKeyStroke((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action);
        action = actionMap.get("redo");
        keymap.addActionForKeyStroke((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action);

        action = actionMap.get("cut");
        keymap.addActionForKeyStroke((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action);
        action = actionMap.get("copy");
        keymap.addActionForKeyStroke((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action);
        action = actionMap.get("paste");
        keymap.addActionForKeyStroke((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action);

        action = actionMap.get("find");
        keymap.addActionForKeyStroke((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action);
        action = actionMap.get("find_next");
        keymap.addActionForKeyStroke((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action);

        action = actionMap.get("replace");
        keymap.addActionForKeyStroke((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action);

        action = actionMap.get("goto");
        keymap.addActionForKeyStroke((KeyStroke) action.getValue(Action.ACCELERATOR_KEY), action);

        // Installs the child keymap so the strokes above take precedence over the parent's
        // bindings.
        this.xmlTextEditor.setKeymap(keymap);

        Action a;
        JButton b;

        a = actionMap.get("parse");
        b = new JButton(a);
        // Clearing the text leaves icon-only buttons; JButton still shows SHORT_DESCRIPTION as the
        // tooltip.
        b.setText("");
        // Unfocusable buttons keep focus and selection in the editor, which cut and copy act on.
        b.setFocusable(false);
        toolBar.add(b);

        a = actionMap.get("apply");
        b = new JButton(a);
        b.setText("");
        b.setFocusable(false);
        toolBar.add(b);
        toolBar.addSeparator();

        a = actionMap.get("undo");
        b = new JButton(a);
        b.setText("");
        b.setFocusable(false);
        toolBar.add(b);
        a = actionMap.get("redo");
        b = new JButton(a);
        b.setText("");
        b.setFocusable(false);
        toolBar.add(b);
        toolBar.addSeparator();

        a = actionMap.get("cut");
        b = new JButton(a);
        b.setText("");
        b.setFocusable(false);
        toolBar.add(b);
        a = actionMap.get("copy");
        b = new JButton(a);
        b.setText("");
        b.setFocusable(false);
        toolBar.add(b);
        a = actionMap.get("paste");
        b = new JButton(a);
        b.setText("");
        b.setFocusable(false);
        toolBar.add(b);
        toolBar.addSeparator();

        a = actionMap.get("find");
        b = new JButton(a);
        b.setText("");
        b.setFocusable(false);
        toolBar.add(b);
        
        a = actionMap.get("find_next");
        b = new JButton(a);
        b.setText("");
        b.setFocusable(false);
        toolBar.add(b);
        
        a = actionMap.get("replace");
        b = new JButton(a);
        b.setText("");
        b.setFocusable(false);
        toolBar.add(b);
        
        a = actionMap.get("goto");
        b = new JButton(a);
        b.setText("");
        b.setFocusable(false);
        toolBar.add(b);

        // The popup reuses the same action objects, so its items carry the localized text and
        // icons and fire the same commands.
        popup = new JPopupMenu();
        JMenuItem mi;

        mi = new JMenuItem(actionMap.get("cut"));
        popup.add(mi);
        mi = new JMenuItem(actionMap.get("copy"));
        popup.add(mi);
        mi = new JMenuItem(actionMap.get("paste"));
        popup.add(mi);
        popup.addSeparator();
        mi = new JMenuItem(actionMap.get("parse"));
        popup.add(mi);
        mi = new JMenuItem(actionMap.get("apply"));
        popup.add(mi);
    }

    /**
     * Replaces the editor text with a serialization of the document and clears the modified flag;
     * read errors are shown in a dialog and leave the flag as it was.
     */
    public void setSVGDocument(SVGDocument svgDocument)
    {
        this.svgDocument = svgDocument;

        // load the document
        try
        {
            // Stays null unless the canvas has a selection; only the first selected node is used.
            NodeRange range = null;
            List selection;
            selection = WindowManager.getInstance().getCanvasWindow(svgDocument).
                    getCanvas().getCanvasSelection().getSelectionList();

            if (selection.size() > 0)
            {
                range = new NodeRange((Node) selection.get(0));
            }

            StringWriter stringWriter = new StringWriter();
            BufferedWriter bw = new BufferedWriter(stringWriter);
            // After writing, the range holds the node's start and end as character offsets into
            // the written text, read below to place the selection.
            SVGWriter.write(this.svgDocument, bw, range);
            // Flushing before the buffer is read makes sure no written characters are still held
            // in the BufferedWriter.
            bw.flush();
            bw.close();
            this.xmlTextEditor.setText(stringWriter.getBuffer().toString());
            // Loading the document is no edit the user can undo.
            ((XMLTextEditor) this.xmlTextEditor).discardAllEdits();

            // scroll to the selection or caret to the top left
            if (range == null)
            {
                this.xmlTextEditor.setCaretPosition(0);
            }
            else
            {
                Caret caret = this.xmlTextEditor.getCaret();
                int startOffset = (int) range.getStartIndex();
                int endOffset = (int) range.getEndIndex();
                // The range counts a CR LF as two characters, the editor holds it as one.
                String written = stringWriter.getBuffer().toString();
                // Example: if the written text is "a\r\nb" and the start is 3 (at 'b'), the prefix
                // "a\r\n" becomes "a\n", giving offset 2 in the editor; Math.max keeps a negative
                // index from reaching substring.
                startOffset = written.substring(0, Math.max(startOffset, 0))
                        .replace("\r\n", "\n").length();
                endOffset = written.substring(0, Math.max(endOffset, 0))
                        .replace("\r\n", "\n").length();
                // A zero end falls back to the start, giving an empty selection at the node's
                // start.
                startOffset = (startOffset > 0) ? startOffset : 0;
                endOffset = (endOffset > 0) ? endOffset : startOffset;
                // setDot then moveDot selects from start to end instead of only moving the caret.
                caret.setDot(startOffset);
                caret.moveDot(endOffset);
            }
            // Cleared after setText, whose insert events set the flag, so a fresh load counts as
            // unmodified.
            this.modified = false;

        }
        catch (IOException ex)
        {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Source Editor Error",
                    JOptionPane.ERROR_MESSAGE);
        }

        // Asks the JVM to collect the garbage left by the serialization; the JVM may ignore the
        // request.
        System.gc();
    }

    public boolean isModified()
    {
        return this.modified;
    }

    /**
     * Builds a new SVG document from the editor text with Batik's SAX factory, using the current
     * document's URL as the new document's URI. Returns null after showing a dialog if parsing
     * fails; neither the pane's document nor the modified flag changes.
     */
    public SVGDocument parseText()
    {
        SVGDocument doc = null;
        String title = this.svgDocument.getURL();
        StringReader reader = new StringReader(this.xmlTextEditor.getText());
        try
        {

            String parser = XMLResourceDescriptor.getXMLParserClassName();
            SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
            doc = (SVGDocument) f.createSVGDocument(title, reader);
        }
        catch (OutOfMemoryError e)
        {
            // Out-of-memory gets its own dialog; doc is still null here because the assignment
            // never finished.
            JOptionPane.showMessageDialog(this, "OutOfMemoryError.",
                    "Source Editor Error", JOptionPane.ERROR_MESSAGE);
        }
        catch (Exception e)
        {
            // Any parse or I/O failure is shown with its message under a "Syntax Error" title.
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    "Syntax Error", JOptionPane.ERROR_MESSAGE);
            doc = null;
        }
        finally
        {
            // Runs on success and on failure, so the reader is always closed.
            reader.close();
        }
        return doc;
    }

    /**
     * Parses the text and, if that succeeds, swaps the result in for the current document and
     * clears the modified flag; on failure it returns null and changes nothing.
     */
    public SVGDocument apply()
    {
        SVGDocument doc = parseText();
        if (doc != null)
        {
            DocumentManager docManager = DocumentManager.getInstance();
            // The new document is normalized before the manager sees it.
            DOMUtilities.normalizeDocument(doc);
            docManager.replaceDocument(this.svgDocument, doc);
            this.svgDocument = doc;
            this.modified = false;
        }
        return doc;
    }

    protected void find()
    {
        this.findPane.showDialog(this);
    }

    protected void findNext()
    {
        findNext(this.xmlTextEditor.getCaretPosition());
    }

    /**
     * Searches forward from startIndex and wraps once to the start of the text when nothing is
     * found. Example: with the caret at 120 and no match after it, a second search runs from 0; a
     * search that began at 0 is not repeated.
     */
    protected void findNext(int startIndex)
    {
        String findText = this.findPane.getFindText();
        // No search text yet, so the dialog is opened to ask for one instead of searching.
        if (findText == null)
        {
            find();
            return;
        }
        Map optionMap = this.findPane.getOptionMap();
        // The option map must hold a Boolean under "case_sensitive", or the unboxing here throws.
        boolean caseSensitive = ((Boolean) optionMap.get("case_sensitive")).booleanValue();
        // find returns -1 when there is no match, which triggers the wrap-around below.
        int index = ((XMLTextEditor) this.xmlTextEditor).find(findText, startIndex,
                caseSensitive);
        if (index == -1)
        {
            if (startIndex > 0)
            {
                ((XMLTextEditor) this.xmlTextEditor).find(findText, 0, caseSensitive);
            }
        }
    }

    protected void replace()
    {
        // Setting the caret to its own position sets both dot and mark, which clears the selection
        // at the dot before the dialog opens.
        if (this.xmlTextEditor.getSelectedText() != null)
        {
            int offset = this.xmlTextEditor.getCaretPosition();
            this.xmlTextEditor.setCaretPosition(offset);
        }
        this.replacePane.showDialog(this);
    }

    protected void replaceFindNext()
    {
        replaceFindNext(this.xmlTextEditor.getCaretPosition());
    }

    /**
     * Same search and wrap-around as findNext, but with the replace dialog's text and options; it
     * does not open a dialog when that text is missing.
     */
    protected void replaceFindNext(int startIndex)
    {
        String findText = this.replacePane.getFindText();
        Map optionMap = this.replacePane.getOptionMap();
        boolean caseSensitive = ((Boolean) optionMap.get("case_sensitive")).booleanValue();
        int index = ((XMLTextEditor) this.xmlTextEditor).find(findText, startIndex,
                caseSensitive);
        if (index == -1)
        {
            if (startIndex > 0)
            {
                ((XMLTextEditor) this.xmlTextEditor).find(findText, 0, caseSensitive);
            }
        }
    }

    /**
     * Replaces the current selection, expected to be the previous match, then searches on from the
     * caret, which ends up after the inserted text, so that text is not matched again.
     */
    protected void replaceNext()
    {
        String selected = this.xmlTextEditor.getSelectedText();
        String replaceText = this.replacePane.getReplaceText();
        if (selected != null)
        {
            this.xmlTextEditor.replaceSelection(replaceText);
        }
        replaceFindNext();
    }

    protected void replaceAll()
    {
        String findText = this.replacePane.getFindText();
        String replaceText = this.replacePane.getReplaceText();
        Map optionMap = this.replacePane.getOptionMap();
        boolean caseSensitive = ((Boolean) optionMap.get("case_sensitive")).booleanValue();
        // Quoting makes the search text match literally when it is used as a regex below.
        findText = Pattern.quote(findText);

        if (caseSensitive == false)
        {
            // we need to add regex operator (?iu)
            findText = "(?iu)" + findText;
        }

        // Saved because setText replaces the whole text and loses the caret position.
        int offset = this.xmlTextEditor.getCaretPosition();
        String text = this.xmlTextEditor.getText();
        // findText and replaceText are quoted, so characters such as '.', '*', '$' and '\' are
        // taken literally. With "(?iu)" prefixed, "abc" also matches "ABC", and case folding
        // follows Unicode rather than ASCII only.
        text = text.replaceAll(findText, Matcher.quoteReplacement(replaceText));
        // Replacing the full text fires remove and insert events, so the modified flag is set even
        // when nothing matched.
        this.xmlTextEditor.setText(text);
        // The caret is restored only if the offset still lies inside the new text. Example: offset
        // 500 with text shrunk to 400 characters leaves the caret where setText put it.
        if (offset < this.xmlTextEditor.getDocument().getLength())
        {
            this.xmlTextEditor.setCaretPosition(offset);
        }
    }

    protected void gotoLine()
    {
        // Returns null when the dialog is cancelled.
        String string = JOptionPane.showInputDialog(this, "Go to Line ", "Go to Line",
                JOptionPane.QUESTION_MESSAGE
                );

        int line = -1;
        try
        {
            // A null or non-numeric answer throws and leaves line at -1, so nothing happens below;
            // zero or negative numbers are ignored too.
            line = Integer.parseInt(string);
        }
        catch (NumberFormatException e)
        {
        }

        if (line > 0)
        {
            // line number is zero based
            ((XMLTextEditor) this.xmlTextEditor).gotoLine(line - 1);
        }
    }

    private void editorCaretUpdate(CaretEvent evt)
    {
        // show caret position info to statusbar
        int caretpos = Math.max(evt.getDot(), evt.getMark());

        Element root = this.xmlTextEditor.getDocument().getDefaultRootElement();
        // Lines are the root element's children, so the child index holding the offset is the
        // zero-based row.
        int row = root.getElementIndex(caretpos);
        // Example: in "ab\ncd" with the caret at 4, row is 1 and the line starts at 3, so col is 1
        // and the status bar shows "2:2".
        int col = caretpos - root.getElement(row).getStartOffset();

        // increment row, col since the index start from zero
        row++;
        col++;

        this.statusBar.getItem(0).setText(row + ":" + col);
    }

    private void findPropertyChange(PropertyChangeEvent evt)
    {
        String propertyName = evt.getPropertyName();
        // Only "value_property" events carry a button choice; any other property change from the
        // dialog is ignored.
        if (propertyName.equals("value_property") == false)
        {
            return;
        }

        // The new value must be an Integer, or the cast throws.
        int value = ((Integer) evt.getNewValue()).intValue();
        // 0: find next
        if (value == 0)
        {
            findNext();
        }
    }

    private void replacePropertyChange(PropertyChangeEvent evt)
    {
        String propertyName = evt.getPropertyName();
        if (propertyName.equals("value_property") == false)
        {
            return;
        }

        // Values other than 0, 1 and 2 fall through and do nothing.
        int value = ((Integer) evt.getNewValue()).intValue();

        // 0: find next, 1: replace, 2: replace all
        if (value == 0)
        {
            replaceFindNext();
        }
        else if (value == 1)
        {
            replaceNext();
        }
        else if (value == 2)
        {
            replaceAll();
        }
    }

    /**
     * A single action class for every command; it dispatches on the event's command string,
     * ignoring case, and unmatched commands do nothing.
     */
    private class EditorAction extends TextAction
    {

        public EditorAction(String command)
        {
            super(command);
        }

        public void actionPerformed(ActionEvent evt)
        {
            String command = evt.getActionCommand();

            if (command.equalsIgnoreCase("parse"))
            {
                // The parsed document is discarded, so this command only checks the text; errors
                // show in parseText's dialog.
                parseText();
            }
            else if (command.equalsIgnoreCase("apply"))
            {
                apply();
            }
            else if (command.equalsIgnoreCase("cut"))
            {
                xmlTextEditor.cut();
            }
            else if (command.equalsIgnoreCase("copy"))
            {
                xmlTextEditor.copy();
            }
            else if (command.equalsIgnoreCase("paste"))
            {
                xmlTextEditor.paste();
            }
            else if (command.equalsIgnoreCase("undo"))
            {
                ((XMLTextEditor) xmlTextEditor).undo();
            }
            else if (command.equalsIgnoreCase("redo"))
            {
                ((XMLTextEditor) xmlTextEditor).redo();
            }
            else if (command.equalsIgnoreCase("find"))
            {
                find();
            }
            else if (command.equalsIgnoreCase("find_next"))
            {
                findNext();
            }
            else if (command.equalsIgnoreCase("replace"))
            {
                replace();
            }
            else if (command.equalsIgnoreCase("goto"))
            {
                gotoLine();
            }
        }
    }
//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel statusBarPane;
    private javax.swing.JToolBar toolBar;
    // End of variables declaration//GEN-END:variables

}
