package renmevan.sketsa.event;

import java.util.EventListener;

/**
 * Listens to the documents that DocumentManager opens, closes, saves, activates, modifies and
 * replaces.
 */
public interface DocumentListener extends EventListener {

    public void documentOpened(DocumentEvent e);

    public void documentClosed(DocumentEvent e);

    public void documentSaved(DocumentEvent e);

    public void documentActivated(DocumentEvent e);

    public void documentModified(DocumentEvent e);

    public void documentReplaced(DocumentEvent e);
}
