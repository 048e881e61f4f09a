/*
 * A panel that lists runtime details in a read-only text area, with buttons that open the memory
 * monitor and close the enclosing window. The constructor builds the components and then fills the
 * text; that order is required because updateInfo writes into infoArea. The layout is a single
 * GridBag column: the title in row 0, the scrolling text in row 1, which takes all extra height,
 * and the buttons in row 2. showWindow wraps a new pane in its own non-resizable frame, which is
 * disposed when it closes.
 */
package renmevan.sketsa;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Window;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The panel for showing system information.
 *
 */
public class SystemInfoPane extends JPanel {

    /** Creates new form SystemInfoPane */
    public SystemInfoPane() {
        initComponents();
        updateInfo();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        java.awt.GridBagConstraints gridBagConstraints;

        jLabel1 = new javax.swing.JLabel();
        jPanel1 = new javax.swing.JPanel();
        memoryButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        infoArea = new javax.swing.JTextArea();

        setLayout(new java.awt.GridBagLayout());

        // Leaves a 10-pixel margin on every side of the panel.
        setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
        // Font style 1 is Font.BOLD at 18 points. The trailing spaces in the text add to the
        // label's preferred width, and so to the width of the packed window.
        jLabel1.setFont(new java.awt.Font("Dialog", 1, 18));
        jLabel1.setText("System Information                      ");
        // gridx and gridy keep their RELATIVE default, so the label, as the first component added,
        // lands in cell (0,0).
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        add(jLabel1, gridBagConstraints);

        // One row with any number of columns and a 5-pixel horizontal gap, so both buttons get the
        // same width.
        jPanel1.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

        memoryButton.setMnemonic('M');
        memoryButton.setText("Memory");
        memoryButton.setFocusPainted(false);
        memoryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                memoryButtonActionPerformed(evt);
            }
        });

        jPanel1.add(memoryButton);

        closeButton.setMnemonic('C');
        closeButton.setText("Close");
        closeButton.setFocusPainted(false);
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        jPanel1.add(closeButton);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        // The 10-pixel top inset separates the buttons from the text above them.
        gridBagConstraints.insets = new java.awt.Insets(10, 0, 0, 0);
        add(jPanel1, gridBagConstraints);

        infoArea.setEditable(false);
        // Style 0 is plain; a monospaced font keeps the padded labels from updateInfo lined up in
        // one column.
        infoArea.setFont(new java.awt.Font("Monospaced", 0, 11));
        // Eight rows fix the area's preferred height; longer text scrolls inside jScrollPane1.
        infoArea.setRows(8);
        infoArea.setTabSize(4);
        infoArea.setOpaque(false);
        jScrollPane1.setViewportView(infoArea);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTH;
        // weighty 1.0 together with fill BOTH gives this row all the extra vertical space.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        add(jScrollPane1, gridBagConstraints);

    }//GEN-END:initComponents

    private void memoryButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_memoryButtonActionPerformed
        WindowManager wm = WindowManager.getInstance();
        // Opening the monitor is left to WindowManager; this pane keeps no reference to the
        // window.
        wm.openMemoryMonitorWindow();
    }//GEN-LAST:event_memoryButtonActionPerformed

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        // The button hides and disposes the window. If the pane is not inside a
        // window, nothing happens.
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w != null) {
            w.dispose();
        }
    }//GEN-LAST:event_closeButtonActionPerformed

    /**
     * Show the system information window.
     */
    public static void showWindow() {

        JFrame f = new JFrame();
        // The resource path starts with a slash, so it is resolved from the classpath root rather
        // than relative to this class's package.
        Image img = Toolkit.getDefaultToolkit().createImage(SystemInfoPane.class.getResource("/renmevan/sketsa/system_info.png"));
        f.setIconImage(img);
        f.setTitle("System Information - Sketsa 2.2");
        // DISPOSE_ON_CLOSE matches the Close button, which also disposes the window.
        f.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        f.setResizable(false);

        JPanel content = new SystemInfoPane();

        f.setContentPane(content);
        // pack sizes the frame to the panel's preferred size, and the frame is not resizable after
        // that.
        f.pack();
        f.setVisible(true);

    }

    /**
     * Each label is padded to the same width so the colons line up. The last line has no trailing
     * newline, so the text does not end in an empty line.
     */
    private void updateInfo() {
        // produce the message
        StringBuffer sb = new StringBuffer();
        sb.append("Product Version  : Sketsa 2.2 (Build 200410220845)\n");
        sb.append("Java Version     : " + System.getProperty("java.version") + "\n");
        sb.append("Java VM          : " + System.getProperty("java.vm.name")+" "+System.getProperty("java.vm.version") + "\n");
        sb.append("Java Vendor      : " + System.getProperty("java.vm.vendor") + "\n");
        sb.append("Java Home        : " + System.getProperty("java.home") + "\n");
        sb.append("Operating System : " + System.getProperty("os.name")+" " +System.getProperty("os.version")+ " "+System.getProperty("os.arch") + "\n");
        sb.append("Locale           : " + Locale.getDefault().getDisplayName() + "\n");
        sb.append("Home Directory   : " + System.getProperty("user.home"));
        infoArea.setText(sb.toString());
        // Moves the caret to the start so the view opens at the first line rather than following
        // the caret to the end of the text.
        infoArea.setCaretPosition(0);
    }

    // Variables declaration//GEN-BEGIN:variables
    private javax.swing.JButton closeButton;
    private javax.swing.JTextArea infoArea;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton memoryButton;
    // End of variables declaration//GEN-END:variables

}
