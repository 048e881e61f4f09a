package renmevan.swing.docking;

import java.awt.Component;

import net.eleritec.docking.Dockable;

/**
 * The {@link Dockable} of a {@link DockablePane}: the pane itself is docked, the
 * id names it in a stored layout, and its title pane is what the user drags.
 */
public class DockableImpl implements Dockable {

    private String id;

    private DockablePane dockablePane;

    private TitlePane titlePane;

    private boolean dockingEnabled = true;

    /**
     * Creates new DockableImpl
     */
    public DockableImpl(String id, DockablePane dockablePane, TitlePane titlePane) {
        this.id = id;
        this.dockablePane = dockablePane;
        this.titlePane = titlePane;
    }

    public Component getDockableComponent() {
        return dockablePane;
    }

    public String getId() {
        return id;
    }

    public Component getDragSource() {
        return titlePane;
    }

    public boolean isDockingEnabled() {
        return dockingEnabled;
    }

    public void setDockingEnabled(boolean b) {
        this.dockingEnabled = b;
    }
}
