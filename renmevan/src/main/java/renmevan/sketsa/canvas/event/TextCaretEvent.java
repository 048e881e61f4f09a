package renmevan.sketsa.canvas.event;

import javax.swing.event.CaretEvent;

/**
 * The CaretEvent of a TextCaret, carrying its dot and mark.
 */
public class TextCaretEvent extends CaretEvent {

    private int dot;
    private int mark;

    public TextCaretEvent(Object source, int dot, int mark) {
        super(source);
        this.dot = dot;
        this.mark = mark;
    }

    public int getDot() {
        return dot;
    }

    public int getMark() {
        return mark;
    }
}
