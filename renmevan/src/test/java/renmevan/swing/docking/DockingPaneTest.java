/*
 * Exercises the east and west docking panes directly, without the program's windows. Panels are
 * docked as open does: the first in the centre, each later one south of the last docking pane, so
 * they stack in nested split panes. The tests close a stacked panel through its title's close
 * button and check that the others close up and a reopened panel goes below, that a layout stored
 * through ConfigurationManager and applied to freshly built panes leaves the closed panel out, and
 * that a pane with all docking turned off refuses a panel.
 */
package renmevan.swing.docking;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.awt.Component;
import java.awt.Container;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JSplitPane;

import net.eleritec.docking.config.ConfigurationManager;

import org.junit.jupiter.api.Test;

/**
 * The east and west docking panes as MainWindow makes them and WindowManager fills them.
 */
class DockingPaneTest {

    /** docks a panel as WindowManager.openPropertyEditor and its siblings do */
    private static void open(BaseDockingPane east, DockablePane pane) {
        // An empty pane takes the panel in its centre; otherwise the panel goes south of the pane
        // findLastDockingPane returns, adding one more split.
        if (east.getComponentCount() > 0) {
            east.findLastDockingPane().dock(pane.getDockable(), "SOUTH");
        } else {
            east.dock(pane.getDockable(), "CENTER");
        }
    }

    private static DockablePane pane(String id) {
        return new DockablePane(id, id, new JLabel(id));
    }

    /** the close button of the pane's title */
    private static AbstractButton closeButton(Container c) {
        // Depth-first search returning the first AbstractButton found, which the tests use as the
        // close button of a DockablePane's title.
        for (int i = 0; i < c.getComponentCount(); i++) {
            Component child = c.getComponent(i);
            if (child instanceof AbstractButton) {
                return (AbstractButton) child;
            }
            if (child instanceof Container) {
                AbstractButton b = closeButton((Container) child);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    private static Component top(DockingPane port) {
        // A pane holding two panels has a JSplitPane as its first child, each side a DockingPane
        // whose first child is the panel.
        JSplitPane split = (JSplitPane) port.getComponent(0);
        return ((DockingPane) split.getTopComponent()).getComponent(0);
    }

    private static Component bottom(DockingPane port) {
        JSplitPane split = (JSplitPane) port.getComponent(0);
        return ((DockingPane) split.getBottomComponent()).getComponent(0);
    }

    @Test
    void closingAStackedPanelClosesItsGapAndTheNextOneGoesBelow() {
        BaseDockingPane east = new BaseDockingPane("east_docking_pane");
        east.setAllowsDocking(true, true, false, false, true);
        DockablePane property = pane("property");
        DockablePane text = pane("text");
        DockablePane resource = pane("resource");
        open(east, property);
        open(east, text);
        open(east, resource);

        // Closing the middle panel must leave property on top and resource directly below, with no
        // empty gap between.
        closeButton(text).doClick();

        assertNull(text.getParent());
        assertSame(property, top(east));
        assertSame(resource, bottom(east));

        // A fresh panel with the same id docks south of the last pane, so the bottom side becomes
        // a split with resource above it.
        DockablePane again = pane("text");
        open(east, again);
        DockingPane below = (DockingPane) ((JSplitPane) east.getComponent(0)).getBottomComponent();
        assertSame(resource, top(below));
        assertSame(again, bottom(below));
    }

    @Test
    void storedLayoutIsAppliedAtTheNextStart() throws Exception {
        // first run: the default layout, the user closes the text panel, the layout is stored at exit
        BaseDockingPane west = new BaseDockingPane("west_docking_pane");
        BaseDockingPane east = new BaseDockingPane("east_docking_pane");
        east.setAllowsDocking(true, true, false, false, true);
        west.dock(pane("tools").getDockable(), "CENTER");
        DockablePane text = pane("text");
        open(east, pane("property"));
        open(east, text);
        open(east, pane("resource"));
        closeButton(text).doClick();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The configuration is written to memory as it would be at exit, and the same bytes are
        // loaded for the second run.
        ConfigurationManager.store(ConfigurationManager.createDockingConfiguration(), out);

        // next run: the default layout again, then the stored one applied with the west pane open
        west = new BaseDockingPane("west_docking_pane");
        east = new BaseDockingPane("east_docking_pane");
        east.setAllowsDocking(true, true, false, false, true);
        DockablePane tools = pane("tools");
        west.dock(tools.getDockable(), "CENTER");
        // Docking is off on the west pane while the east panels open, and only the last flag is
        // turned back on before the stored layout is applied.
        west.setAllowsDocking(false, false, false, false, false);
        DockablePane property = pane("property");
        text = pane("text");
        DockablePane resource = pane("resource");
        open(east, property);
        open(east, text);
        open(east, resource);
        west.setAllowsDocking(false, false, false, false, true);
        // Applying the stored layout must drop the text panel closed in the first run and keep
        // tools in the west pane.
        ConfigurationManager.applyConfiguration(
                ConfigurationManager.load(new ByteArrayInputStream(out.toByteArray())));

        assertSame(tools, west.getComponent(0));
        assertNull(text.getParent());
        assertSame(property, top(east));
        assertSame(resource, bottom(east));
    }

    @Test
    void lockedWestPaneRefusesDocking() {
        BaseDockingPane west = new BaseDockingPane("west_docking_pane");
        west.setAllowsDocking(false, false, false, false, false);

        // dock returns false when the pane refuses, and nothing is added.
        assertFalse(west.dock(pane("tools").getDockable(), "CENTER"));
        // assertSame works here because both sides box to the cached Integer for 0.
        assertSame(0, west.getComponentCount());
    }
}
