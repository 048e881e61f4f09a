package renmevan.swing.statusbar;

import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * A row of {@link StatusBarItem}s, laid out from the left in the order they are added.
 */
public class StatusBar extends JPanel {

    private List items = new ArrayList();

    /**
     * Creates new StatusBar
     */
    public StatusBar() {
        // Items sit side by side with no gaps; each keeps the width it was made with.
        setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    }

    public void addItem(StatusBarItem item) {
        items.add(item);
        add(item);
    }

    /**
     * Returns the item at index, counted in the order they were added.
     */
    public StatusBarItem getItem(int index) {
        return (StatusBarItem) items.get(index);
    }
}
