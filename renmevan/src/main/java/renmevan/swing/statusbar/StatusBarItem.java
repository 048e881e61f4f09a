/*
 * Builds a status bar cell: a label with a one-pixel margin, a dark outline and side padding,
 * sized to a fixed width while keeping its natural height.
 */
package renmevan.swing.statusbar;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

public class StatusBarItem extends JLabel {
    
    private Border border;
    
    public StatusBarItem() {
        // Defaults to an empty, centred cell 75 pixels wide.
        this("", 75, CENTER);
    }
    
    public StatusBarItem(String text, int w, int align) {
        // The outline colour is the label's current background, darkened three times.
        Color c = getBackground().darker().darker().darker();
        border =  new CompoundBorder(
            new EmptyBorder(new Insets(1, 1, 1, 1)),
            new CompoundBorder(new LineBorder(c), new EmptyBorder(new Insets(0, 2, 0, 2))));
        setBorder(border);
        setVerticalAlignment(CENTER);
        setHorizontalAlignment(align);
        setText(text);
        // fixed width, keeping the label's own preferred height
        Dimension d = getPreferredSize();
        // Measured after the text and border are set, so the kept height includes them; later text
        // changes won't resize the cell.
        d.setSize(w, d.getHeight());
        setPreferredSize(d);
        // Matching the minimum to the preferred size stops layouts that honour minimums from
        // shrinking the cell.
        setMinimumSize(d);
    }
}
