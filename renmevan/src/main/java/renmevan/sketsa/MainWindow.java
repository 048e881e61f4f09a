/*
 * Builds the editor's main frame: a west docking pane, a split pane with a desktop workspace on
 * the left and an east docking pane on the right, and a menu bar built from a resource bundle and
 * the shared action map. The constructor runs initComponents before initCustomComponents, because
 * the second fills in and listens to the containers the first creates. Window bounds come from
 * MainWindowPreferences at startup and are written back by savePrefs. Hiding the frame triggers
 * exitForm, which saves those preferences and the docking layout and then ends the process.
 */
package renmevan.sketsa;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.io.ByteArrayOutputStream;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import renmevan.sketsa.prefs.MainWindowPreferences;
import renmevan.sketsa.prefs.PanelPreferences;
import renmevan.sketsa.register.RegistrationManager;
import renmevan.sketsa.util.MenuFactory;
import renmevan.swing.docking.BaseDockingPane;
import renmevan.swing.docking.DockingPane;

import net.eleritec.docking.config.ConfigurationManager;

public class MainWindow extends JFrame {
    
    private BaseDockingPane eastDockingPane;    
    /**
     * Fixed to the frame's west edge with a preferred width of 64 until something undocks from it.
     */
    private BaseDockingPane westDockingPane;
    private JPanel contentPane;
    private JMenuBar menuBar;
    private JSplitPane splitPane;
    private JDesktopPane workspace;


    /** Creates new form */
    public MainWindow() {
        initComponents();
        initCustomComponents();
    }

    private void initComponents() {
        contentPane = new JPanel();
        splitPane = new JSplitPane();
        workspace = new JDesktopPane();
        menuBar = new JMenuBar();
        JMenu menu = new JMenu();

        contentPane.setLayout(new BorderLayout());
        contentPane.setPreferredSize(new Dimension(800, 600));
        splitPane.setDividerSize(3);
        // A resize weight of 1.0 gives all extra width to the left component, so when the frame
        // grows or shrinks the workspace changes size and the east docking pane keeps its width.
        splitPane.setResizeWeight(1.0D);
        splitPane.setLeftComponent(workspace);
        contentPane.add(splitPane, BorderLayout.CENTER);

        getContentPane().add(contentPane, BorderLayout.CENTER);

        menu.setMnemonic('F');
        menu.setText("File");
        menuBar.add(menu);

        // initMenu replaces this bar when initCustomComponents runs.
        setJMenuBar(menuBar);
    }

    private void initCustomComponents() {
        setTitle("Sketsa SVG Graphics Editor 2.2");
        setIconImage(Application.ICON_IMAGE); // set the application icon
        initMenu();
        
        MainWindowPreferences prefs = MainWindowPreferences.getInstance();
        int x = prefs.getX();
        int y = prefs.getY();
        int w = prefs.getWidth();
        int h = prefs.getHeight();

        // Negative coordinates mean no stored position, since savePrefs writes -1,-1 for a window
        // that is not in the normal state; then only the size is applied and the platform picks
        // the location.
        if (x >= 0 && y >= 0) {
            this.setBounds(x, y, w, h);
        } else {
            this.setSize(w, h);
        }

        // Hiding the frame ends the whole application through exitForm, so hiding it is the same
        // as quitting.
        addComponentListener(new ComponentAdapter() {
            public void componentHidden(ComponentEvent e) {
                exitForm();
            }
        });

        // create the workspace
        workspace.setDragMode(JDesktopPane.OUTLINE_DRAG_MODE);

        // create the desktop panes
        westDockingPane = new BaseDockingPane("west_docking_pane");
        westDockingPane.setAllowsDocking(false, false, false, false, true);
        westDockingPane.setPreferredSize(new Dimension(64, 300));
        contentPane.add(westDockingPane, BorderLayout.WEST);
        // When a child is removed during an undock, the fixed 64-pixel preferred size is dropped
        // so the layout sizes the pane from its remaining contents, and the parent is revalidated
        // and repainted right away.
        westDockingPane.addContainerListener(new ContainerAdapter() {
            public void componentRemoved(ContainerEvent e) {
                BaseDockingPane base = (BaseDockingPane) westDockingPane;
                if (base.isUndocking()) {
                    base.setPreferredSize(null);
                    Container c = base.getParent();
                    c.validate();
                    c.repaint();
                }
            }
        });

        eastDockingPane = new BaseDockingPane("east_docking_pane");
        eastDockingPane.setAllowsDocking(true, true, false, false, true);
        splitPane.setRightComponent(eastDockingPane);
        // Reacts only once the east pane is empty after an undock, revalidating its parent so the
        // split pane redraws.
        eastDockingPane.addContainerListener(new ContainerAdapter() {
            public void componentRemoved(ContainerEvent e) {
                JComponent comp = eastDockingPane;
                BaseDockingPane base = (BaseDockingPane) comp;
                if (comp.getComponentCount() <= 0) {
                    if (base.isUndocking()) {
                        Container c = base.getParent();
                        c.validate();
                        c.repaint();
                    }
                }
            }
        });

        // The frame is handed to WindowManager only after the workspace and both docking panes
        // exist, so the getters below return built components from that point on.
        WindowManager.createInstance(this);
        WindowManager.getInstance();
        
        // we may need to put "UNREGISTERED" stamp :)
        RegistrationManager rm = RegistrationManager.getInstance();
        if (rm.isRegistered() == false) {
            rm.putUnregisteredStamp(workspace);
        }
    }
    
    private void initMenu() {
        ResourceBundle bundle = ResourceBundle.getBundle("renmevan.sketsa.Menu");
        Map actions = ActionManager.getInstance().getActionMap();
        
        setJMenuBar(MenuFactory.createMenuBar(bundle, actions));
    }

    /**
     * Writes the window bounds first, then serializes the current docking configuration into
     * memory and stores those bytes in PanelPreferences. Any failure in the layout step prints the
     * trace and exits with status 1; otherwise the process exits with status 0, so this method
     * never returns normally.
     */
    private void exitForm() {
        savePrefs();

        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream(1024);

            ConfigurationManager.store(ConfigurationManager.createDockingConfiguration(), byteArrayOutputStream);
            byte[] dockingLayoutBytes = byteArrayOutputStream.toByteArray();

            PanelPreferences panelPrefs = PanelPreferences.getInstance();
            panelPrefs.setDockingLayout(dockingLayoutBytes);
            panelPrefs.save();
        } catch (Exception ex) {
            ex.printStackTrace();
            System.exit(1);
        }

        System.exit(0);
    }

    private void savePrefs() {
        MainWindowPreferences prefs = MainWindowPreferences.getInstance();
        prefs.setExtendedState(this.getExtendedState());

        // Example: a maximized frame stores bounds -1,-1,800,600, so the next start takes the
        // size-only branch and opens at 800x600 instead of at the maximized rectangle.
        if (this.getExtendedState() != Frame.NORMAL) {
            // don't set x, y or the frame will restore to this position
            // when the user presses the restore button.
            prefs.setBounds(-1, -1, 800, 600);
        } else {
            prefs.setBounds(this.getBounds());
        }

        prefs.save();
    }
    
    public JDesktopPane getWorkspace() {
        return workspace;
    }

    public DockingPane getEastDockingPane() {
        return eastDockingPane;
    }

    public DockingPane getWestDockingPane() {
        return westDockingPane;
    }
}
