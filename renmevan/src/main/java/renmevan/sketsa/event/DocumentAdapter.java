/*
 * Gives empty bodies to all six DocumentListener callbacks, from documentOpened to
 * documentReplaced, so an event passed to any of them is ignored unless a subclass overrides that
 * method.
 */
package renmevan.sketsa.event;

/**
 * No-op DocumentListener; subclasses override only the callbacks they need.
 */
public class DocumentAdapter implements DocumentListener {

    public void documentOpened(DocumentEvent e) {
    }

    public void documentClosed(DocumentEvent e) {
    }

    public void documentSaved(DocumentEvent e) {
    }

    public void documentActivated(DocumentEvent e) {
    }

    public void documentModified(DocumentEvent e) {
    }

    public void documentReplaced(DocumentEvent e) {
    }
}
