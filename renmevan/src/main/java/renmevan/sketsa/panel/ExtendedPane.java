package renmevan.sketsa.panel;

import javax.swing.JPanel;

/**
 * The base container of the panels that dock beside the canvas windows
 * (Toolbox, PropertyEditor, ResourceEditor).
 */
public class ExtendedPane extends JPanel {

    /** Creates new ExtendedPane */
    public ExtendedPane() {
        super();
    }
}
