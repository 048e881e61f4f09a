package renmevan.swing.docking;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import net.eleritec.docking.Dockable;

/**
 * DockablePane can be undocked and then redocked into the "root" DockingPane.
 * <p>
 * The following param need to be provided: <b>id</b>, <b>title</b> and <b>component</b></p>
 * If title is <b>null</b> it will display an empty String.
 * <p>
 * This class use <b>DockableImpl</b> as the implementation of {@link Dockable} inteface.
 */
public class DockablePane extends JPanel {

    protected String id;

    protected Dockable dockable;

    protected JComponent component;

    private TitlePane titlePane;

    /**
     * Creates new DockablePane
     */
    public DockablePane(String id, String title, JComponent cmp) {
        // initComponents must run first, because setTitle and setDockablePane both use the title
        // pane it creates.
        initComponents();
        this.component = cmp;
        setTitle(title);
        add(cmp, BorderLayout.CENTER);
        // id is assigned before getDockable, so the DockableImpl built there receives the id
        // rather than null.
        this.id = id;
        this.titlePane.setDockablePane(this);
        // getDockable creates the dockable on first call and reuses it afterwards. This call
        // ensures it exists once construction ends.
        dockable = getDockable();
    }

    private void initComponents() {
        titlePane = new TitlePane();
        setLayout(new BorderLayout());
        add(titlePane,BorderLayout.NORTH);
    }

    public Dockable getDockable(){
        if (dockable==null){
            dockable = new DockableImpl(id,this,getTitlePane());
        }
        return dockable;
    }

    public String getTitle(){
        return getTitlePane().getTitle();
    }

    private TitlePane getTitlePane(){
        return titlePane;
    }

    public void setTitle(String s){
        getTitlePane().setTitle(s);
    }



}
