/*
 * Header strip for a DockablePane: a title label on the left takes the spare width, and a 16x16
 * close button on the right is drawn with a hand-painted X. The button paints its border only
 * while the mouse is over it. Clicking it undocks the owning pane's dockable through
 * DockingManager, so setDockablePane must be called before any click; the DockablePane constructor
 * does this.
 */
package renmevan.swing.docking;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import net.eleritec.docking.DockingManager;

public class TitlePane extends JPanel {

    protected DockablePane dockablePane;

    public TitlePane(){
        this(" ");
    }

    /**
     * Creates new TitlePane
     */
    public TitlePane(String title) {
        // Must run first, because setTitle and the following lines use the label, button pane and
        // button that it creates.
        initComponents();
        setTitle(title);
        buttonPane.setBackground(this.getBackground());
        closeButton.setIcon(new CloseIcon());
        // Hover-only border: it is turned on when the mouse enters and off when it leaves,
        // starting off as set in initComponents.
        closeButton.addMouseListener(new MouseAdapter(){
            public void mouseEntered(MouseEvent e){
                closeButton.setBorderPainted(true);
            }
            public void mouseExited(MouseEvent e){
                closeButton.setBorderPainted(false);
            }
        });
    }

    /** This method is called from within the constructor to
     * initialize the components.
     */
    private void initComponents() {
        label = new JLabel();
        buttonPane = new JPanel();
        closeButton = new JButton();

        setLayout(new GridBagLayout());

        setBorder(new EtchedBorder());
        // Placeholder text that the constructor replaces through setTitle.
        label.setText("Title");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        // A weight of 1.0 gives the label all extra horizontal space, which pushes the button pane
        // to the right edge.
        gridBagConstraints1.weightx = 1.0;
        gridBagConstraints1.insets = new Insets(2, 4, 2, 4);
        add(label, gridBagConstraints1);

        buttonPane.setLayout(new BoxLayout(buttonPane, BoxLayout.X_AXIS));

        buttonPane.setEnabled(false);
        buttonPane.setOpaque(false);
        closeButton.setBorderPainted(false);
        closeButton.setContentAreaFilled(false);
        closeButton.setDefaultCapable(false);
        closeButton.setFocusPainted(false);
        closeButton.setFocusable(false);
        closeButton.setMargin(new Insets(0, 0, 0, 0));
        // The fixed 16x16 size matches CloseIcon's dimensions, so the icon fills the button
        // exactly.
        closeButton.setMaximumSize(new Dimension(16, 16));
        closeButton.setMinimumSize(new Dimension(16, 16));
        closeButton.setPreferredSize(new Dimension(16, 16));
        closeButton.setRequestFocusEnabled(false);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        buttonPane.add(closeButton);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        // Column 1 puts the button pane beside the label on the same row.
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 0;
        gridBagConstraints3.fill = GridBagConstraints.BOTH;
        gridBagConstraints3.anchor = GridBagConstraints.EAST;
        gridBagConstraints3.insets = new Insets(2, 0, 2, 0);
        add(buttonPane, gridBagConstraints3);

    }

    private void closeButtonActionPerformed(ActionEvent e) {
        // dockablePane must already be set; otherwise this dereferences null.
        DockingManager.undock (dockablePane.getDockable());
    }

    public void setDockablePane(DockablePane pane){
        this.dockablePane = pane;
    }

    public String getTitle(){
        return label.getText();
    }

    public void setTitle(String s){
        // Null is stored as an empty string, so the label never holds null text.
        if (s==null) s = "";
        this.label.setText(s);
    }

    private JPanel buttonPane;
    private JButton closeButton;
    private JLabel label;
    
    
    protected static class CloseIcon implements Icon {
        /**
         * Used for both the width and the height, which makes the icon a square.
         */
        int iconSize = 16;
        
        public CloseIcon() {
        }
        
        public int getIconHeight() {
            return iconSize;
        }
        
        public int getIconWidth() {
            return iconSize;
        }
        
        /**
         * Each stroke of the X is two adjacent diagonals, which thickens it; with size 16 one
         * stroke is (4,4)-(10,10) plus (4,5)-(10,11), and the other is (4,10)-(10,4) plus
         * (4,11)-(10,5). The translate is undone afterwards so the caller's origin is restored.
         */
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.translate(x,y);
            g.drawLine(4,4,iconSize-6,iconSize-6);
            g.drawLine(4,5,iconSize-6,iconSize-5);
            g.drawLine(4,iconSize-6,iconSize-6,4);
            g.drawLine(4,iconSize-5,iconSize-6,5);
            g.translate(-x,-y);
        }
    }
    
    
}
