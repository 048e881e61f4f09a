/*
 * Gives empty TextListener methods so subclasses override only the updates they need.
 */
package renmevan.sketsa.canvas.event;

public class TextAdapter implements TextListener {
    
    public void changedUpdate(TextEvent e) {
    } 

    public void insertUpdate(TextEvent e) {
    } 

    public void removeUpdate(TextEvent e) {
    } 
}
