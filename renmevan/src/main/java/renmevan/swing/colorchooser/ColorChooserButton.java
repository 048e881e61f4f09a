/*
 * Button that opens a color chooser seeded with its background on each click, keeps the chosen
 * color as its background, then notifies its listeners.
 */
package renmevan.swing.colorchooser;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JColorChooser;

/**
 * A simple Color Chooser button utility component.
 */
public class ColorChooserButton extends JButton  {

    public ColorChooserButton()  {
	super();
        setText(" ");
    }

    protected void fireActionPerformed(ActionEvent e) {
	Color color = JColorChooser.showDialog(this, "Choose Color", getBackground());
	// A cancelled dialog returns null, so the background stays the same, but listeners are still
	// notified.
	if (color != null) {
	    setBackground(color);
	}
        super.fireActionPerformed(e);
    }



}
