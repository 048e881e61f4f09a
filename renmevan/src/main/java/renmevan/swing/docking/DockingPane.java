package renmevan.swing.docking;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;

import net.eleritec.docking.DockingPort;
import net.eleritec.docking.defaults.DefaultDockingPort;
import net.eleritec.docking.defaults.SubComponentProvider;

public class DockingPane extends DefaultDockingPort {

    /** HashMap that holds whether each region allows docking */
    private Map regionMap = new HashMap();

    public DockingPane(){
        this(null);
    }

    /**
     * Creates new DockingPane
     */
    public DockingPane(String name) {
        super(name);

        regionMap.put("NORTH",Boolean.TRUE);
        regionMap.put("SOUTH",Boolean.TRUE);
        regionMap.put("EAST",Boolean.TRUE);
        regionMap.put("WEST",Boolean.TRUE);
        regionMap.put("CENTER",Boolean.TRUE);

        // Nested ports, splits and tabs are created through this delegate, so all panes share one
        // look.
        setComponentProvider(new ChildComponentDelegate());
    }


    public boolean allowsDocking(String region) {
        boolean result = false;
        Object o = regionMap.get(region);
        if (o!=null){
            result = ((Boolean)o).booleanValue();
        }
        return result;
    }

    /**
     * setAllowsDocking set the region to be dockable or not.
     */
    public void setAllowsDocking(boolean north, boolean south, boolean east, boolean west, boolean center){
        // The booleans are autoboxed to Boolean, which keeps the cast in allowsDocking valid.
        regionMap.put("NORTH",north);
        regionMap.put("SOUTH",south);
        regionMap.put("EAST",east);
        regionMap.put("WEST",west);
        regionMap.put("CENTER",center);
    }

    public class ChildComponentDelegate implements SubComponentProvider {

        /**
         * Creates a nested <code>DockingPort</code> for placement inside of the parent.
         * For the Docking framework to work properly, the implementation of this method needs to set
         * itself as the ChildComponentProvider of the port it creates.
         * 
         * @return DockingPort the new DockingPane using this provider
         */
        public DockingPort createChildPort() {
            // The new pane's constructor installs its own delegate. It is replaced with this one,
            // so the whole nested tree shares a single provider.
            DefaultDockingPort port = new DockingPane();
            port.setComponentProvider(this);
            return port;
        }

        public JSplitPane createSplitPane() {
            JSplitPane pane = new JSplitPane();
            // No border and a 3 px divider keep nested splits from stacking thick frames.
            pane.setBorder(null);
            pane.setDividerSize(3);
            return pane;
        }

        public JTabbedPane createTabbedPane() {
            // Tabs sit at the bottom of the tabbed pane.
            return new JTabbedPane(JTabbedPane.BOTTOM);
        }

        public double getInitialDividerLocation() {
            // A new split divides the space evenly between its two sides.
            return 0.5;
        }

    }

}
