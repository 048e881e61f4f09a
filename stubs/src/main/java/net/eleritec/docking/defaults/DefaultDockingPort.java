/*
 * Stands in for the docking framework net.eleritec.docking, which no registry serves.
 * Only the members the program calls are here, and the ones its configuration code needs.
 */
package net.eleritec.docking.defaults;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import net.eleritec.docking.Dockable;
import net.eleritec.docking.DockingManager;
import net.eleritec.docking.DockingPort;

/**
 * A Swing container that holds one component: a docked component, a tabbed pane
 * of docked components, or a split pane of two child ports. Docking into an
 * occupied port at NORTH, SOUTH, EAST or WEST moves the present content into one
 * child port and the new dockable into the other, inside the provider's split
 * pane; docking at CENTER puts both into the provider's tabbed pane.
 * A port made with a name is registered with the {@link DockingManager}, so a
 * stored layout can find it again.
 */
public class DefaultDockingPort extends JPanel implements DockingPort {

    /** client property of a split pane: the share of its space the first side gets */
    private static final String DIVIDER_PROPORTION = "dividerProportion";

    private SubComponentProvider componentProvider;

    public DefaultDockingPort() {
        this(null);
    }

    public DefaultDockingPort(String name) {
        super(new BorderLayout());
        setName(name);
        if (name != null) {
            DockingManager.registerDockingPort(name, this);
        }
    }

    public void setComponentProvider(SubComponentProvider provider) {
        this.componentProvider = provider;
    }

    public SubComponentProvider getComponentProvider() {
        return componentProvider;
    }

    /**
     * Every region is allowed; subclasses narrow it.
     */
    public boolean allowsDocking(String region) {
        return true;
    }

    /**
     * Returns the one component this port holds, or null when it is empty.
     */
    public Component getDockedComponent() {
        return getComponentCount() > 0 ? getComponent(0) : null;
    }

    public boolean dock(Dockable dockable, String region) {
        if (!allowsDocking(region)) {
            return false;
        }
        DockingManager.registerDockable(dockable);
        // a dockable that is docked elsewhere is moved
        if (DockingManager.getDockingPort(dockable) != null) {
            DockingManager.undock(dockable);
        }

        Component comp = dockable.getDockableComponent();
        Component docked = getDockedComponent();
        if (docked == null) {
            add(comp, BorderLayout.CENTER);
        } else if ("CENTER".equals(region)) {
            JTabbedPane tabs;
            if (docked instanceof JTabbedPane) {
                tabs = (JTabbedPane) docked;
            } else {
                tabs = componentProvider.createTabbedPane();
                remove(docked);
                addTab(tabs, docked);
                add(tabs, BorderLayout.CENTER);
            }
            addTab(tabs, comp);
            tabs.setSelectedComponent(comp);
        } else {
            JSplitPane split = componentProvider.createSplitPane();
            boolean vertical = "NORTH".equals(region) || "SOUTH".equals(region);
            split.setOrientation(vertical ? JSplitPane.VERTICAL_SPLIT : JSplitPane.HORIZONTAL_SPLIT);
            DefaultDockingPort oldPort = (DefaultDockingPort) componentProvider.createChildPort();
            DefaultDockingPort newPort = (DefaultDockingPort) componentProvider.createChildPort();
            remove(docked);
            oldPort.add(docked, BorderLayout.CENTER);
            newPort.add(comp, BorderLayout.CENTER);
            if ("NORTH".equals(region) || "WEST".equals(region)) {
                split.setLeftComponent(newPort);
                split.setRightComponent(oldPort);
            } else {
                split.setLeftComponent(oldPort);
                split.setRightComponent(newPort);
            }
            add(split, BorderLayout.CENTER);
            setDividerProportion(split, componentProvider.getInitialDividerLocation());
        }
        revalidate();
        repaint();
        return true;
    }

    /**
     * Removes the component, when this port holds it directly or in its tabbed pane.
     * A tabbed pane left with one tab gives way to that component; an emptied child
     * port is dropped together with its split, the other side taking the split's place.
     */
    public boolean undock(Component comp) {
        Component docked = getDockedComponent();
        if (docked == null) {
            return false;
        }
        if (comp == docked) {
            remove(comp);
            collapse();
        } else if (docked instanceof JTabbedPane && comp.getParent() == docked) {
            JTabbedPane tabs = (JTabbedPane) docked;
            tabs.remove(comp);
            if (tabs.getTabCount() == 1) {
                Component last = tabs.getComponentAt(0);
                remove(tabs);
                add(last, BorderLayout.CENTER);
            }
        } else {
            return false;
        }
        revalidate();
        repaint();
        return true;
    }

    /**
     * Drops this emptied port and its split from the parent port, moving the
     * other side's content up into the parent.
     */
    private void collapse() {
        Container parent = getParent();
        if (!(parent instanceof JSplitPane) || !(parent.getParent() instanceof DefaultDockingPort)) {
            return;
        }
        JSplitPane split = (JSplitPane) parent;
        DefaultDockingPort parentPort = (DefaultDockingPort) split.getParent();
        Component other = split.getLeftComponent() == this ? split.getRightComponent() : split.getLeftComponent();
        Component rest = ((DefaultDockingPort) other).getDockedComponent();
        parentPort.remove(split);
        if (rest != null) {
            parentPort.add(rest, BorderLayout.CENTER);
        } else {
            parentPort.collapse();
        }
        parentPort.revalidate();
        parentPort.repaint();
    }

    private void addTab(JTabbedPane tabs, Component comp) {
        Dockable dockable = DockingManager.getDockable(comp);
        String title = dockable != null ? dockable.getId() : comp.getName();
        tabs.addTab(title, comp);
    }

    /**
     * Sets the share of the split's space its first side gets. A split that has no
     * size yet takes it at its first layout.
     */
    public static void setDividerProportion(final JSplitPane split, final double proportion) {
        split.putClientProperty(DIVIDER_PROPORTION, Double.valueOf(proportion));
        if (getSpace(split) > 0) {
            split.setDividerLocation(proportion);
            return;
        }
        split.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent e) {
                if (getSpace(split) > 0) {
                    split.removeComponentListener(this);
                    split.setDividerLocation(proportion);
                }
            }
        });
    }

    /**
     * Returns the share of the split's space its first side has, or the share
     * last set when the split has no size yet.
     */
    public static double getDividerProportion(JSplitPane split) {
        int space = getSpace(split);
        if (space > 0 && split.getDividerLocation() >= 0) {
            return (double) split.getDividerLocation() / space;
        }
        Double proportion = (Double) split.getClientProperty(DIVIDER_PROPORTION);
        return proportion != null ? proportion.doubleValue() : 0.5;
    }

    /** the room the two sides share along the split */
    private static int getSpace(JSplitPane split) {
        int size = split.getOrientation() == JSplitPane.VERTICAL_SPLIT ? split.getHeight() : split.getWidth();
        return size - split.getDividerSize();
    }
}
