package renmevan.sketsa.canvas.event;

/**
 * One change of a TextDocument: where it starts, how many characters it spans, and the type of the
 * change that its source fires it for (0 changed, 1 inserted, 2 removed).
 */
public class TextEvent {

    private int offset;
    private int length;

    public TextEvent(int offset, int length, int type) {
        this.offset = offset;
        this.length = length;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }
}
