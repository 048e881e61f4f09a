/*
 * Stands in for the docking framework net.eleritec.docking, which no registry serves.
 * Only the members the program calls are here.
 */
package net.eleritec.docking;

import java.awt.Component;

/**
 * Something that can be docked into a {@link DockingPort}: its component, the id
 * that a stored layout knows it by, and the component the user drags it by.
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

    /**
     * The component that starts a drag of this dockable.
     */
    public Component getDragSource();

    /**
     * Tells whether the user may move this dockable to another port.
     */
    public boolean isDockingEnabled();

    public void setDockingEnabled(boolean enabled);
}
