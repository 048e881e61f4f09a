/*
 * Stands in for the docking framework net.eleritec.docking, which no registry serves.
 * Only the members the program calls are here.
 */
package net.eleritec.docking;

import java.awt.Component;

/**
 * Something that can be docked into a {@link DockingPort}: its component and the
 * id that a stored layout knows it by.
 */
public interface Dockable {

    /**
     * The component that is placed into the port.
     */
    public Component getDockableComponent();

    /**
     * The id that identifies this dockable in a stored layout.
     */
    public String getId();

    public void setDockingEnabled(boolean enabled);
}
