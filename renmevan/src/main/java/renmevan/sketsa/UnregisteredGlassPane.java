/*
 * A component that draws an image at its top-left corner only while the RegistrationManager
 * reports the product as not registered. Registration is checked on every paint, so the component
 * stops drawing once registration succeeds, without being removed or replaced.
 */
package renmevan.sketsa;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.JComponent;

import renmevan.sketsa.register.RegistrationManager;

/**
 * The unregistered glass pane for drawing unregistered stuff e.g. image.
 *
 */
public class UnregisteredGlassPane extends JComponent {
    
    private Image image;
    
    public UnregisteredGlassPane() {
        super();
        
        image = Toolkit.getDefaultToolkit().createImage(getClass().getResource("/renmevan/sketsa/unregistered.png"));
        
        Dimension size = new Dimension(image.getWidth(this), image.getHeight(this));
        setSize(size);
        setPreferredSize(size);
    }
    
    protected void paintComponent(Graphics g) {
        RegistrationManager rm = RegistrationManager.getInstance();
        // When registered, it returns before drawing, so nothing is painted.
        if (rm.isRegistered()) return;
        
        Graphics2D g2d = (Graphics2D)g;
        
        // Passing this as the observer makes the component repaint as image data arrives from the
        // asynchronous Toolkit load.
        g2d.drawImage(image, 0, 0, this);
    }
}
