/*
 * Stands in for the docking framework net.eleritec.docking, which no registry serves.
 * Only the members the program calls are here.
 */
package net.eleritec.docking;

import java.awt.Component;

/**
 * A container that dockables can be docked into, at one of the regions
 * "NORTH", "SOUTH", "EAST", "WEST" or "CENTER".
 */
public interface DockingPort {

    /**
     * Tells whether a dockable may be docked into the given region.
     */
    public boolean allowsDocking(String region);

    /**
     * Docks the dockable's component into the given region.
     *
     * @return true if it was docked
     */
    public boolean dock(Dockable dockable, String region);

    /**
     * Removes a docked component from this port.
     *
     * @return true if this port held the component
     */
    public boolean undock(Component comp);
}
