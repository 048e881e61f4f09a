package renmevan.sketsa.canvas.tool;

import java.awt.Graphics2D;
import java.awt.event.KeyListener;

import javax.swing.event.MouseInputListener;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.event.MessageListener;

/**
 * An interface for implementing a tool for the <code>VectorCanvas</code>.
 * 
 *
 */
public interface Tool extends KeyListener, MouseInputListener {

    /**
     * Paints this tools.
     *
     * @param g the Graphics2D
     */
    public void paint(Graphics2D g);
    
    /**
     * Sets the vector canvas to use 
     *
     * @param canvas the vector canvas
     */
    public void setCanvas(VectorCanvas canvas);
    
    /**
     * This function will be called by the canvas when the tools are about to be called.
     */
    public void startTool();

    /**
     * This function will be called by the canvas when the tools no longer in effect.
     */
    public void endTool();
    
    /**
     * Adds a <code>MessageListener</code> 
     *
     * @param listener the <code>MessageListener</code>
     */
    public void addMessageListener(MessageListener listener);
    
    /**
     * Removes a <code>MessageListener</code> 
     *
     * @param listener the <code>MessageListener</code>
     */
    public void removeMessageListener(MessageListener listener);
}
