package renmevan.sketsa.canvas.event;

import java.util.EventListener;

/**
 * Listens to the changes of a TextDocument.
 */
public interface TextListener extends EventListener {

    public void changedUpdate(TextEvent e);

    public void insertUpdate(TextEvent e);

    public void removeUpdate(TextEvent e);
}
