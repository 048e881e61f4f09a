/*
 * Stands in for the docking framework net.eleritec.docking, which no registry serves.
 * Only the members the program calls are here.
 */
package net.eleritec.docking.defaults;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import net.eleritec.docking.DockingPort;

/**
 * Makes the parts a {@link DefaultDockingPort} nests when a second dockable is
 * docked into it.
 */
public interface SubComponentProvider {

    /** A port for one side of a split; it must be a DefaultDockingPort. */
    public DockingPort createChildPort();

    public JSplitPane createSplitPane();

    public JTabbedPane createTabbedPane();

    /** The share (0 to 1) of the space the first side of a new split gets. */
    public double getInitialDividerLocation();
}
