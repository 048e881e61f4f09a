package renmevan.swing.docking;

import java.awt.Component;

import javax.swing.JSplitPane;

/**
 * The root DockingPane, embedded inside the application.
 * It keeps track of whether an undock operation is in progress.
 */
public class BaseDockingPane extends DockingPane {

    private boolean undocking = false;

    public BaseDockingPane(String title){
        super(title);
    }

    /**
     * isUndocking reports true only while super.undock runs. Code called back during it can tell
     * an undock apart from other changes.
     */
    public boolean undock(Component c) {
        undocking = true;
        boolean result = super.undock(c);
        undocking = false;
        return result;
    }

    public boolean isUndocking() {
        return undocking;
    }

    // follows the bottom components of nested split panes to find the last DockingPane
    public DockingPane findLastDockingPane(){
        // Walks down the bottom side of nested split panes. It stops at an empty pane, a non-split
        // child or a missing bottom component. The cast assumes each bottom component is a
        // DockingPane.
        DockingPane pane = this;
        while (pane.getComponentCount()>0){
            Component cmp = pane.getComponent(0);
            if (cmp instanceof JSplitPane){
                Component bComponent = ((JSplitPane)cmp).getBottomComponent();
                if (bComponent!=null){
                    pane = (DockingPane)bComponent;
                } else {
                    break;
                }
            } else {
                break;
            }
        }
        return pane;
    }



}
