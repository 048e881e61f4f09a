/*
 * Stands in for the docking framework net.eleritec.docking, which no registry serves.
 * Only the members the program calls are here.
 */
package net.eleritec.docking.config;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import net.eleritec.docking.Dockable;
import net.eleritec.docking.DockingManager;
import net.eleritec.docking.defaults.DefaultDockingPort;
import net.eleritec.docking.defaults.SubComponentProvider;

/**
 * Records the layout of the named docking ports, stores and loads it, and applies
 * it again. The layout is kept as properties:
 * <pre>
 * port.N                 name of the N-th named port; its content is node.N
 * node.P                 "split" or "dockables"
 * node.P.region          region of the node in its port: CENTER for a port's own
 *                        content, NORTH/SOUTH or WEST/EAST for the sides of a split
 * node.P.divider         a split's share of space for its first side
 * node.P.1, node.P.2     the first (NORTH/WEST) and second (SOUTH/EAST) side of a split
 * node.P.ids             ids of the docked dockables, comma separated (more than one are tabs)
 * </pre>
 */
public class ConfigurationManager {

    private ConfigurationManager() {
    }

    /**
     * Records the present layout of every named port.
     */
    public static DockingConfiguration createDockingConfiguration() {
        Properties properties = new Properties();
        List names = DockingManager.getDockingPortNames();
        for (int i = 0; i < names.size(); i++) {
            String name = (String) names.get(i);
            DefaultDockingPort port = (DefaultDockingPort) DockingManager.getDockingPort(name);
            properties.setProperty("port." + i, name);
            record(properties, "node." + i, "CENTER", port.getDockedComponent());
        }
        return new DockingConfiguration(properties);
    }

    public static void store(DockingConfiguration configuration, OutputStream out) throws IOException {
        configuration.getProperties().store(out, "docking layout");
    }

    public static DockingConfiguration load(InputStream in) throws IOException {
        Properties properties = new Properties();
        properties.load(in);
        return new DockingConfiguration(properties);
    }

    /**
     * Lays the named ports of the configuration out again. Dockables that those ports
     * hold and the configuration doesn't place are undocked; the others are docked
     * where the configuration says, as far as the ports allow it. Dockables are
     * found by id among those docked before.
     */
    public static void applyConfiguration(DockingConfiguration configuration) {
        Properties properties = configuration.getProperties();
        List ports = new ArrayList();
        List keys = new ArrayList();
        Set placed = new HashSet();
        for (int i = 0; properties.getProperty("port." + i) != null; i++) {
            DefaultDockingPort port = (DefaultDockingPort)
                    DockingManager.getDockingPort(properties.getProperty("port." + i));
            if (port != null) {
                ports.add(port);
                keys.add("node." + i);
                collectIds(properties, "node." + i, placed);
            }
        }

        // undock what the layout lacks, then empty the ports and fill them again
        for (int i = 0; i < ports.size(); i++) {
            DefaultDockingPort port = (DefaultDockingPort) ports.get(i);
            List comps = new ArrayList();
            collectComponents(port.getDockedComponent(), comps);
            for (int j = 0; j < comps.size(); j++) {
                Dockable dockable = DockingManager.getDockable((Component) comps.get(j));
                if (dockable != null && !placed.contains(dockable.getId())) {
                    DockingManager.undock(dockable);
                }
            }
        }
        for (int i = 0; i < ports.size(); i++) {
            ((DefaultDockingPort) ports.get(i)).removeAll();
        }
        for (int i = 0; i < ports.size(); i++) {
            DefaultDockingPort port = (DefaultDockingPort) ports.get(i);
            build(properties, (String) keys.get(i), port);
            port.revalidate();
            port.repaint();
        }
    }

    private static void record(Properties properties, String key, String region, Component comp) {
        properties.setProperty(key + ".region", region);
        if (comp instanceof JSplitPane) {
            JSplitPane split = (JSplitPane) comp;
            boolean vertical = split.getOrientation() == JSplitPane.VERTICAL_SPLIT;
            properties.setProperty(key, "split");
            properties.setProperty(key + ".divider",
                    String.valueOf(DefaultDockingPort.getDividerProportion(split)));
            record(properties, key + ".1", vertical ? "NORTH" : "WEST",
                    ((DefaultDockingPort) split.getLeftComponent()).getDockedComponent());
            record(properties, key + ".2", vertical ? "SOUTH" : "EAST",
                    ((DefaultDockingPort) split.getRightComponent()).getDockedComponent());
        } else {
            List comps = new ArrayList();
            collectComponents(comp, comps);
            StringBuffer ids = new StringBuffer();
            for (int i = 0; i < comps.size(); i++) {
                Dockable dockable = DockingManager.getDockable((Component) comps.get(i));
                if (dockable != null && dockable.getId() != null) {
                    if (ids.length() > 0) {
                        ids.append(',');
                    }
                    ids.append(dockable.getId());
                }
            }
            properties.setProperty(key, "dockables");
            properties.setProperty(key + ".ids", ids.toString());
        }
    }

    /** collects the docked components below a port's content */
    private static void collectComponents(Component comp, List comps) {
        if (comp instanceof JSplitPane) {
            JSplitPane split = (JSplitPane) comp;
            collectComponents(((DefaultDockingPort) split.getLeftComponent()).getDockedComponent(), comps);
            collectComponents(((DefaultDockingPort) split.getRightComponent()).getDockedComponent(), comps);
        } else if (comp instanceof JTabbedPane) {
            JTabbedPane tabs = (JTabbedPane) comp;
            for (int i = 0; i < tabs.getTabCount(); i++) {
                comps.add(tabs.getComponentAt(i));
            }
        } else if (comp != null) {
            comps.add(comp);
        }
    }

    private static void collectIds(Properties properties, String key, Set ids) {
        if ("split".equals(properties.getProperty(key))) {
            collectIds(properties, key + ".1", ids);
            collectIds(properties, key + ".2", ids);
        } else {
            String[] list = properties.getProperty(key + ".ids", "").split(",");
            for (int i = 0; i < list.length; i++) {
                ids.add(list[i]);
            }
        }
    }

    /** fills an empty port with the node recorded under key */
    private static void build(Properties properties, String key, DefaultDockingPort port) {
        if ("split".equals(properties.getProperty(key))) {
            SubComponentProvider provider = port.getComponentProvider();
            JSplitPane split = provider.createSplitPane();
            boolean vertical = "NORTH".equals(properties.getProperty(key + ".1.region"));
            split.setOrientation(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
            DefaultDockingPort first = (DefaultDockingPort) provider.createChildPort();
            DefaultDockingPort second = (DefaultDockingPort) provider.createChildPort();
            build(properties, key + ".1", first);
            build(properties, key + ".2", second);
            Component firstComp = first.getDockedComponent();
            Component secondComp = second.getDockedComponent();
            // a side left empty (its dockables are gone) gives way to the other
            if (firstComp == null || secondComp == null) {
                Component rest = firstComp != null ? firstComp : secondComp;
                if (rest != null) {
                    port.add(rest, BorderLayout.CENTER);
                }
                return;
            }
            split.setLeftComponent(first);
            split.setRightComponent(second);
            port.add(split, BorderLayout.CENTER);
            DefaultDockingPort.setDividerProportion(split,
                    Double.parseDouble(properties.getProperty(key + ".divider", "0.5")));
        } else {
            String[] ids = properties.getProperty(key + ".ids", "").split(",");
            for (int i = 0; i < ids.length; i++) {
                Dockable dockable = DockingManager.getDockable(ids[i]);
                if (dockable != null) {
                    port.dock(dockable, "CENTER");
                }
            }
        }
    }
}
