package renmevan.sketsa.event;

import java.util.EventListener;

/**
 * Receives the messages that a tool sends to its user.
 */
public interface MessageListener extends EventListener {

    public void messageReceived(MessageEvent e);
}
