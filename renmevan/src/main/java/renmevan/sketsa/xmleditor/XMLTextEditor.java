package renmevan.sketsa.xmleditor;

import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;

import renmevan.sketsa.prefs.CodeColoringPreferences;

/**
 * Text component of the source editor. It colours XML through XMLView and adds find, go to
 * line, undo and redo.
 */
public class XMLTextEditor extends JEditorPane {

    /** Holds the edits of the text for undo and redo */
    private UndoManager undoManager;

    /** Collects the edits of one setText call, or null outside setText */
    private CompoundEdit textEdit = null;

    /** Creates a new instance of XMLTextEditor */
    public XMLTextEditor() {
        super();
        setEditorKit(new XMLEditorKit());
        // The view measures the text with this font, so it is the code colouring default font
        // that the syntax fonts are derived from.
        setFont(CodeColoringPreferences.getInstance().getSyntaxFont("default"));

        undoManager = new UndoManager();
        getDocument().addUndoableEditListener(new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent e) {
                if (textEdit != null) {
                    textEdit.addEdit(e.getEdit());
                } else {
                    undoManager.addEdit(e.getEdit());
                }
            }
        });
    }

    /**
     * Replaces the whole text. The removal and the insertion are undone in one step.
     */
    public void setText(String t) {
        textEdit = new CompoundEdit();
        try {
            super.setText(t);
        } finally {
            textEdit.end();
            undoManager.addEdit(textEdit);
            textEdit = null;
        }
    }

    /**
     * Forgets every edit, so that text just loaded cannot be undone.
     */
    public void discardAllEdits() {
        undoManager.discardAllEdits();
    }

    /**
     * Undoes the last edit, if any.
     */
    public void undo() {
        if (undoManager.canUndo()) {
            undoManager.undo();
        }
    }

    /**
     * Redoes the last undone edit, if any.
     */
    public void redo() {
        if (undoManager.canRedo()) {
            undoManager.redo();
        }
    }

    /**
     * Finds the text from startIndex to the end and selects the first match.
     *
     * A search that starts at the top and finds nothing means the text is nowhere in the
     * document, so only then is the user told; a search from further down may still go on from
     * the top.
     *
     * @param text the text to find
     * @param startIndex the offset to search from
     * @param caseSensitive whether letter case must match
     * @return the offset of the match, or -1 if there is none
     */
    public int find(String text, int startIndex, boolean caseSensitive) {
        Document doc = getDocument();
        String content;
        try {
            content = doc.getText(0, doc.getLength());
        } catch (BadLocationException e) {
            return -1;
        }

        int index = -1;
        int last = content.length() - text.length();
        for (int i = Math.max(startIndex, 0); i <= last; i++) {
            if (content.regionMatches(!caseSensitive, i, text, 0, text.length())) {
                index = i;
                break;
            }
        }

        if (index >= 0) {
            setCaretPosition(index);
            moveCaretPosition(index + text.length());
        } else if (startIndex <= 0) {
            JOptionPane.showMessageDialog(this, "Cannot find \"" + text + "\".", "Find",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        return index;
    }

    /**
     * Moves the caret to the start of the given line. Lines past the end go to the last line.
     *
     * @param line zero based line number
     */
    public void gotoLine(int line) {
        Element root = getDocument().getDefaultRootElement();
        int index = Math.min(line, root.getElementCount() - 1);
        setCaretPosition(root.getElement(index).getStartOffset());
        requestFocusInWindow();
    }

    /**
     * Editor kit that makes an XMLDocument and shows it through XMLView.
     */
    private static class XMLEditorKit extends DefaultEditorKit implements ViewFactory {

        /** Maps scanner contexts to the code colouring preferences */
        private XMLContext context = new XMLContext();

        public String getContentType() {
            return "text/xml";
        }

        public Document createDefaultDocument() {
            return new XMLDocument();
        }

        public ViewFactory getViewFactory() {
            return this;
        }

        public View create(Element element) {
            return new XMLView(context, element);
        }
    }
}
