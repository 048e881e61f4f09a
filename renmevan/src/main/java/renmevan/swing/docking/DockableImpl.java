package renmevan.swing.docking;

import java.awt.Component;

import net.eleritec.docking.Dockable;

/**
 * The {@link Dockable} of a {@link DockablePane}: the pane itself is docked, and the
 * id names it in a stored layout.
 */
public class DockableImpl implements Dockable {

    private String id;

    private DockablePane dockablePane;

    /**
     * Creates new DockableImpl
     */
    public DockableImpl(String id, DockablePane dockablePane, TitlePane titlePane) {
        this.id = id;
        this.dockablePane = dockablePane;
    }

    public Component getDockableComponent() {
        return dockablePane;
    }

    public String getId() {
        return id;
    }

    public void setDockingEnabled(boolean b) {
        // nothing reads the flag, so it is not kept
    }
}
