/*
 * Shows a panel with a bold, centred heading above a read-only, word-wrapped text area inside a
 * scroll pane. showDialog wraps a new instance in a plain JOptionPane message dialog titled with
 * the application name and version.
 */
package renmevan.sketsa;

import javax.swing.JOptionPane;

/**
 * The <code>BetaVersionPane</code> is an informative pane about the 
 * Sketsa beta version.
 *
 */
public class BetaVersionPane extends javax.swing.JPanel {

    /** Creates new form BetaVersionPane */
    public BetaVersionPane() {
        initComponents();
    }
    
	private void initComponents() {//GEN-BEGIN:initComponents
		java.awt.GridBagConstraints gridBagConstraints;

		jLabel1 = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		jTextArea1 = new javax.swing.JTextArea();

		setLayout(new java.awt.GridBagLayout());

		// Style 1 is Font.BOLD.
		jLabel1.setFont(new java.awt.Font("Dialog", 1, 14));
		jLabel1.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
		jLabel1.setText("THANK YOU FOR TRYING SKETSA");
		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints.insets = new java.awt.Insets(0, 0, 10, 0);
		add(jLabel1, gridBagConstraints);

		// 45 columns by 12 rows sets the preferred viewport size, and longer text scrolls
		// vertically.
		jTextArea1.setColumns(45);
		jTextArea1.setEditable(false);
		jTextArea1.setLineWrap(true);
		jTextArea1.setRows(12);
		jTextArea1.setTabSize(4);
	
		jTextArea1.setText("This is a beta version of Sketsa "
				+ "SVG Graphics Editor. Please send email to support@vendor.example "
				+ "for bug reports, feature requests, or any feedback, etc. \n\n"
				+ "Your feedback is important to us in order to get an idea of "
				+ "how to make Sketsa better product for you. "
				+ "If you have an idea for a new feature, or a better way of "
				+ "doing something, please do not hesitate to drop us a note.\n\n"
				+ "If possible, please include "
				+ "details of your development environment  (eg: "
				+ "Operating System, Java VM version, etc), steps  to "
				+ "recreate the problem and attach any examples you have where "
				+ "applicable. \n\n"
				+ "The latest information about Sketsa is available "
				+ "at http://www.vendor.example\n\n");
		// With line wrap on, this breaks lines at word boundaries instead of mid-word.
		jTextArea1.setWrapStyleWord(true);
		// Without its own fill, the text area lets the background behind it show through.
		jTextArea1.setOpaque(false);
		jScrollPane1.setViewportView(jTextArea1);

		gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		// Row 1 stays empty; GridBagLayout gives empty rows no height, so the scroll pane sits
		// right under the heading's 10-pixel bottom inset.
		gridBagConstraints.gridy = 2;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		// Full weights give the scroll pane all the extra space when the dialog is larger than the
		// preferred size.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(jScrollPane1, gridBagConstraints);
	}//GEN-END:initComponents	
	
    public static void showDialog(java.awt.Component parentComponent) {
        // showMessageDialog is modal, so this call blocks until the user dismisses the pane.
        JOptionPane.showMessageDialog(parentComponent, new BetaVersionPane(), "Beta Version - " + Application.NAME_VERSION, JOptionPane.PLAIN_MESSAGE);
    }
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel jLabel1;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JTextArea jTextArea1;
	// End of variables declaration//GEN-END:variables	
}
