package renmevan.sketsa.event;

import java.util.EventObject;

/**
 * Carries one message and its type from a tool to its listeners.
 */
public class MessageEvent extends EventObject {

    private int type;
    private String message;

    public MessageEvent(Object source, int type, String message) {
        super(source);
        this.type = type;
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
