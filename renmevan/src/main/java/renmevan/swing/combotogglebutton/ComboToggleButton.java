/*
 * Toggle button that has a popup menu attached. Pressing the mouse starts a 500 ms timer; if the
 * button is still held when the timer fires, the popup opens beside the right edge, and releasing
 * the button earlier stops the timer. A container listener attaches a shared listener to each
 * radio-button item added to the popup. Choosing one of those items hides the popup, copies its
 * icon and tooltip onto the button, selects the button and remembers the item, so that later plain
 * clicks replay that item through doClick.
 */
package renmevan.swing.combotogglebutton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;
import javax.swing.Timer;
import javax.swing.event.MouseInputAdapter;
import javax.swing.event.MouseInputListener;

/**
 * ComboToggleButton is a toggle button with a popup menu that appears when
 * the button is held down; clicking the button repeats the selected menu item.
 */
public class ComboToggleButton extends JToggleButton {
    protected JPopupMenu popupMenu;
    protected JMenuItem selectedItem; // the currently selected MenuItem
    /**
     * Started on mouse press and stopped on release or after its first firing, so it acts as a
     * one-shot hold detector.
     */
    protected Timer timer;

    /**
     * Registered as both a mouse listener and a motion listener, though only press and release are
     * handled.
     */
    private MouseInputListener componentMouseInputListener = new MouseInputAdapter() {

        public void mousePressed(MouseEvent e) {
            componentMousePressed(e);
        }

        public void mouseReleased(MouseEvent e) {
            componentMouseReleased(e);
        }
    };

    private ActionListener componentActionListener =  new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    componentActionPerformed(e);
	}
    };

    private ActionListener timerActionListener = new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    timerActionPerformed(e);
	}
    };

    private ActionListener popupMenuItemActionListener = new ActionListener() {
	public void actionPerformed(ActionEvent e) {
	    popupMenuItemActionPerformed(e);
	}
    };

    public ComboToggleButton() {
        super();
        popupMenu = new JPopupMenu();
        // Keeps listener registration in step with the popup's contents, so items added later
        // through getPopupMenu() are wired up without extra calls.
        popupMenu.addContainerListener(new ContainerListener() {

            public void componentAdded(ContainerEvent e) {
                popupMenuComponentAdded(e);
            }

            public void componentRemoved(ContainerEvent e) {
                popupMenuComponentRemoved(e);
            }
        });
        timer = new Timer(500, timerActionListener);
        addActionListener(componentActionListener);
        addMouseListener(componentMouseInputListener);
        addMouseMotionListener(componentMouseInputListener);
    }

    public void paintComponent(Graphics gr) {
        super.paintComponent(gr);
        Graphics2D g = (Graphics2D) gr;

        int width = getWidth();
        int height = getHeight();

        // The current paint is saved and restored so that later painting with this Graphics is
        // unaffected.
        Paint paint = g.getPaint();
        g.setPaint(Color.BLACK);
        // Filled right triangle in the bottom-right corner, inset 4 px, with 6 px legs; for
        // example, a 40x24 button gives the points (36,20), (36,14) and (30,20).
        int[] x = { width - 4, width - 4, width - 10};
        int[] y = { height - 4, height - 10, height - 4 };
        g.fillPolygon(x, y, x.length);
        g.setPaint(paint);
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    public void setPopupVisible(boolean b) {
        if (b) showPopup();
        else hidePopup();
    }

    public boolean isPopupVisible() {
        return popupMenu.isVisible();
    }

    public void showPopup() {
        if (!isPopupVisible()) {
            // The x of getWidth() places the popup's top-left corner at the button's top-right
            // corner; the guard keeps a popup that is already visible from being shown again.
            popupMenu.show(this, getWidth(), 0);
        }
    }

    public void hidePopup() {
        popupMenu.setVisible(false);
    }

    protected void componentMousePressed(MouseEvent e) {
        timer.start();
    }

    protected void componentMouseReleased(MouseEvent e) {
        timer.stop();
    }

    protected void componentActionPerformed(ActionEvent e) {
	// Until an item has been chosen, a click only toggles the button.
	if (selectedItem != null)
		selectedItem.doClick();
    }

    protected void timerActionPerformed(ActionEvent e) {
        showPopup();
        // Stopping here makes the timer fire once for each press.
        timer.stop();
    }

    protected void popupMenuComponentAdded(ContainerEvent e) {
	Component c = e.getChild();
	// Only radio-button items are wired; other children such as plain menu items or separators do
	// not update the button when chosen.
	if (c instanceof JRadioButtonMenuItem) {
		((JRadioButtonMenuItem) c).addActionListener(popupMenuItemActionListener);
	}
    }

    protected void popupMenuComponentRemoved(ContainerEvent e) {
	Component c = e.getChild();
	if (c instanceof JRadioButtonMenuItem) {
		((JRadioButtonMenuItem) c).removeActionListener(popupMenuItemActionListener);
	}
    }

    protected void popupMenuItemActionPerformed(ActionEvent e) {
        hidePopup();
        // The cast holds because only JRadioButtonMenuItems receive this listener.
        JMenuItem item = (JMenuItem)e.getSource();
        setIcon(item.getIcon());
        setToolTipText(item.getToolTipText());
        // Forces the selected state regardless of what the toggle was before.
        setSelected(true);
        selectedItem = item;
        repaint();
    }

}
