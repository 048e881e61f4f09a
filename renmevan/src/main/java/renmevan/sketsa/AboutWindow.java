/*
 * Shows a modal about dialog with a splash image, a serial-number row and a row holding Register
 * and Close buttons, and makes the dialog match the registration state held by
 * RegistrationManager. The constructor builds the layout first and then applies the title, the
 * registration state and the default button. That order matters because checkRegistration removes
 * registerButton from the button panel, and that panel exists only after initComponents. Register
 * opens a RegisterWindow and calls checkRegistration again once its setVisible call returns, so a
 * registration made there can update the serial label.
 */
package renmevan.sketsa;

import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import renmevan.sketsa.register.RegisterWindow;
import renmevan.sketsa.register.RegistrationManager;

public class AboutWindow extends JDialog {
	private JButton closeButton;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel4;
	private JPanel jPanel1;
	private JPanel jPanel3;
	private JPanel mainPane;
	/**
	 * Taken out of its panel by checkRegistration once the product is registered, after which
	 * getParent returns null.
	 */
	private JButton registerButton;
	/**
	 * Holds either the serial number from RegistrationManager or the *unregistered* placeholder.
	 */
	private JLabel serialNoLabel;

	public AboutWindow(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
		initCustomComponents();
	}

	private void initComponents() { //GEN-BEGIN:initComponents
    mainPane = new JPanel();
    jPanel3 = new JPanel();
    closeButton = new JButton();
    registerButton = new JButton();
    jLabel1 = new JLabel();
    jPanel1 = new JPanel();
    jLabel2 = new JLabel();
    serialNoLabel = new JLabel();
    jLabel4 = new JLabel();
    GridBagConstraints gridBagConstraints;

    setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
    setModal(true);
    setResizable(false);
    // Closing from the title bar hides and disposes the dialog, while the Close button only hides
    // it.
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent evt) {
        closeDialog(evt);
      }
    });

    mainPane.setLayout(new GridBagLayout());

    mainPane.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
    jPanel3.setLayout(new GridBagLayout());

    closeButton.setMnemonic('C');
    closeButton.setText("Close");
    closeButton.setName("okButton");
    closeButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        closeButtonActionPerformed(evt);
      }
    });

    // Cell (1,0) of jPanel3 puts Close to the right of Register, which sits at (0,0).
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 1;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    jPanel3.add(closeButton, gridBagConstraints);

    registerButton.setMnemonic('R');
    registerButton.setText("Register");
    registerButton.setFocusPainted(false);
    registerButton.setMargin(new Insets(2, 5, 2, 5));
    registerButton.setName("okButton");
    registerButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent evt) {
        registerButtonActionPerformed(evt);
      }
    });

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    // The 5-pixel right inset is the gap between Register and Close.
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    jPanel3.add(registerButton, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    // Row 2 of mainPane puts the buttons below the splash image (row 0) and the serial panel (row
    // 1).
    gridBagConstraints.gridy = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    gridBagConstraints.insets = new Insets(5, 0, 0, 0);
    mainPane.add(jPanel3, gridBagConstraints);

    jLabel1.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/splash.png")));
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 0;
    mainPane.add(jLabel1, gridBagConstraints);

    jPanel1.setLayout(new GridBagLayout());

    jLabel2.setText("Serial Number:");
    // No gridx or gridy is set here or for serialNoLabel, so both default to RELATIVE and end up
    // side by side in row 0.
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    jPanel1.add(jLabel2, gridBagConstraints);

    serialNoLabel.setText("*unregistered*");
    jPanel1.add(serialNoLabel, new GridBagConstraints());

    jLabel4.setText("http://www.vendor.example");
    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    // Spanning two columns centres jLabel4 under both the caption and the serial number.
    gridBagConstraints.gridwidth = 2;
    gridBagConstraints.anchor = GridBagConstraints.NORTH;
    jPanel1.add(jLabel4, gridBagConstraints);

    gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 0;
    gridBagConstraints.gridy = 1;
    gridBagConstraints.fill = GridBagConstraints.BOTH;
    gridBagConstraints.insets = new Insets(5, 0, 0, 0);
    mainPane.add(jPanel1, gridBagConstraints);

    getContentPane().add(mainPane, java.awt.BorderLayout.CENTER);

  }//GEN-END:initComponents

    private void registerButtonActionPerformed(ActionEvent e) { //GEN-FIRST:event_registerButtonActionPerformed
      JDialog dialog = new RegisterWindow(this, true);
      dialog.pack();
      dialog.setLocationRelativeTo(this);
      dialog.setVisible(true);
      // This runs after setVisible returns, so the dialog reflects any registration made in
      // RegisterWindow.
      checkRegistration();
    } //GEN-LAST:event_registerButtonActionPerformed

    private void closeButtonActionPerformed(ActionEvent e) { //GEN-FIRST:event_closeButtonActionPerformed
      // Only hides the dialog; unlike closeDialog it does not dispose it.
      setVisible(false);
    } //GEN-LAST:event_closeButtonActionPerformed

    /** Closes the dialog */
  private void closeDialog(WindowEvent evt) { //GEN-FIRST:event_closeDialog
    setVisible(false);
    dispose();
  } //GEN-LAST:event_closeDialog

  private void initCustomComponents() {
    setTitle("About - " + Application.NAME_VERSION);
    // Must come after initComponents, because it removes registerButton from the panel built
    // there.
    checkRegistration();
    // Pressing Enter anywhere in the dialog activates Close.
    getRootPane().setDefaultButton(this.closeButton);

  }

    /**
     * Display this dialog
     *
     * @return always 0
     **/
    public int showDialog() {
        // Show dialog and wait for it to close.
		this.pack();
        // The wait relies on setModal(true) in initComponents; a modeless dialog would return from
        // setVisible at once.
        this.setVisible(true);

        return 0;
    }

	private void checkRegistration() {
		RegistrationManager manager = RegistrationManager.getInstance();
		if (manager.isRegistered()) {
			Container parent = this.registerButton.getParent();
			// The null check makes a repeated call harmless once the button has already been
			// removed.
			if (parent != null) {
				parent.remove(this.registerButton);
			}

			// show serial No
			String serialNo = manager.getSerialNo();
			// A null serial leaves the label text unchanged, which is *unregistered* on the first
			// call.
			if (serialNo != null) {
				this.serialNoLabel.setText(serialNo);
			}
			// Removing the button changes the layout, so mainPane must be laid out again.
			this.mainPane.revalidate();
		} else {
			// show missing serial No
			this.serialNoLabel.setText("*unregistered*");
		}
		this.mainPane.repaint();
	}

}
