/*
 * Gives every canvas tool empty handlers for painting, canvas attachment, start and end, and each
 * key and mouse event, so a concrete tool overrides only the ones it uses. It also keeps a list of
 * MessageListeners that subclasses notify through fireMessageReceived, for example to post a hint
 * when a tool starts.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.event.EventListenerList;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.event.MessageEvent;
import renmevan.sketsa.event.MessageListener;

/** Implements some of the event handlers. The derived subclass must
 * override the event handler(s) it needs.
 */

public abstract class AbstractTool implements Tool {
    private EventListenerList listenerList = new EventListenerList();

    public AbstractTool() {
    }
    
    public void paint(Graphics2D g) {
    }
    
    public void setCanvas(VectorCanvas canvas) {
    }
    
    public void startTool() {
    }
    
    public void endTool() {    
    }
    
    public void keyPressed(KeyEvent e) {
    }
    
    public void keyReleased(KeyEvent e) {
    }
    
    public void keyTyped(KeyEvent e) {
    }
    
    public void mouseClicked(MouseEvent e) {
    }
    
    public void mouseDragged(MouseEvent e) {
    }
    
    public void mouseEntered(MouseEvent e) {
    }
    
    public void mouseExited(MouseEvent e) {
    }
    
    public void mouseMoved(MouseEvent e) {
    }
    
    public void mousePressed(MouseEvent e) {
    }
    
    public void mouseReleased(MouseEvent e) {
    }
    
    public void addMessageListener(MessageListener l) {
        listenerList.add(MessageListener.class, l);
    }
 
    public void removeMessageListener(MessageListener l) {
        listenerList.remove(MessageListener.class, l);
    }
    
    /**
     * EventListenerList holds a flat array of (class, listener) pairs, so the loop starts at
     * length-2, steps back by two, checks the class slot and calls the listener slot. With two
     * listeners the array has four entries, visited at i=2 then i=0, so the most recently added
     * listener is called first. The single MessageEvent built beforehand goes to all of them.
     */
    protected void fireMessageReceived(int type, String message){
        // Guaranteed to return a non-null array
        Object[] listeners = listenerList.getListenerList();
        MessageEvent event = new MessageEvent(this, type, message);
       // Process the listeners last to first
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==MessageListener.class) {
                ((MessageListener)listeners[i+1]).messageReceived(event);
            }
        }
    }
}
