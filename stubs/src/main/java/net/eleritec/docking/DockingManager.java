/*
 * Stands in for the docking framework net.eleritec.docking, which no registry serves.
 * Only the members the program calls are here, and the look-ups the stand-in itself needs.
 */
package net.eleritec.docking;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps the dockables (by id) and the named docking ports, so a stored layout can
 * find them again, and undocks a dockable from whatever port holds it.
 */
public class DockingManager {

    /** id to Dockable; a dockable docked later under the same id replaces the earlier one */
    private static Map dockables = new HashMap();

    /** name to DockingPort, in the order the ports were made */
    private static Map ports = new LinkedHashMap();

    private DockingManager() {
    }

    /**
     * Removes the dockable from the port that holds it.
     *
     * @return true if it was docked and is now removed
     */
    public static boolean undock(Dockable dockable) {
        DockingPort port = getDockingPort(dockable);
        if (port == null) {
            return false;
        }
        return port.undock(dockable.getDockableComponent());
    }

    /**
     * Returns the innermost port that holds the dockable's component, or null.
     */
    public static DockingPort getDockingPort(Dockable dockable) {
        Container c = dockable.getDockableComponent().getParent();
        while (c != null && !(c instanceof DockingPort)) {
            c = c.getParent();
        }
        return (DockingPort) c;
    }

    public static void registerDockable(Dockable dockable) {
        if (dockable.getId() != null) {
            dockables.put(dockable.getId(), dockable);
        }
    }

    public static Dockable getDockable(String id) {
        return (Dockable) dockables.get(id);
    }

    /**
     * Returns the registered dockable whose component is the given one, or null.
     */
    public static Dockable getDockable(Component comp) {
        Iterator it = dockables.values().iterator();
        while (it.hasNext()) {
            Dockable dockable = (Dockable) it.next();
            if (dockable.getDockableComponent() == comp) {
                return dockable;
            }
        }
        return null;
    }

    public static void registerDockingPort(String name, DockingPort port) {
        ports.put(name, port);
    }

    public static DockingPort getDockingPort(String name) {
        return (DockingPort) ports.get(name);
    }

    /**
     * The names of the registered ports, in the order they were made.
     */
    public static List getDockingPortNames() {
        Collection names = ports.keySet();
        return new ArrayList(names);
    }
}
