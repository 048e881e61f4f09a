/*
 * Collects an owner name and a serial number in a dialog, checks the serial with the shared
 * RegistrationManager and, if it passes, hands both to it for storage. Both constructors build the
 * widgets and then set the title. All labels and messages come from a resource bundle. Pressing
 * Register trims the inputs, rejects empty ones, asks isValid, then calls register and hides the
 * dialog. Cancel only hides the dialog, while closing the window hides and disposes it.
 */
package renmevan.sketsa.register;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Main window for software registration system.
 */
public class RegisterWindow extends JDialog {
   /**
    * Loaded once when the class initializes; if the bundle or any key used below is missing,
    * getBundle or getString throws MissingResourceException and the dialog cannot be built.
    */
   private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("renmevan.sketsa.register.RegisterWindow");
   private JPanel buttonPane;
   private JButton cancelButton;
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JPanel jPanel1;
   private JTextField nameField;
   private JButton registerButton;
   private JTextField serialNoField;
   /**
    * Main constructor for RegisterWindow
    * @param owner the parent frame for this dialog
    * @param modal true for modal false for modeless
    */
   public RegisterWindow(Frame owner, boolean modal) {
      super(owner, modal);
      // Both constructors differ only in the owner type; all component setup is shared through
      // registerWindowConstructor.
      registerWindowConstructor();
   }
   /**
    * Main constructor for RegisterWindow
    * @param owner the parent dialog for this dialog
    * @param modal true for modal false for modeless
    */
   public RegisterWindow(Dialog owner, boolean modal) {
      super(owner, modal);
      registerWindowConstructor();
   }
   /**
    * Construct components for this window
    */
   private void registerWindowConstructor() {
      // Widgets must exist before initCustomComponents, which only sets the title on the
      // already-built dialog.
      initComponents();
      initCustomComponents();
   }
   /**
    * This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents() {
      jPanel1 = new JPanel();
      jLabel1 = new JLabel();
      jLabel2 = new JLabel();
      jLabel3 = new JLabel();
      nameField = new JTextField();
      serialNoField = new JTextField();
      buttonPane = new JPanel();
      registerButton = new JButton();
      cancelButton = new JButton();

      //======== this ========
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setResizable(false);
      // Closing routes through closeDialog, which hides before disposing; DISPOSE_ON_CLOSE above
      // would dispose the dialog anyway.
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            closeDialog(e);
         }
      });

      //======== jPanel1 ========
      jPanel1.setLayout(new GridBagLayout());
      jPanel1.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));
      // The dialog never packs itself, so this preferred size takes effect when the caller packs
      // it.
      jPanel1.setPreferredSize(new Dimension(350, 130));

      //---- jLabel1 ----
      jLabel1.setText(RESOURCE_BUNDLE.getString("titleLabel.text"));
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      // Spanning both columns lets the heading run across the label and field columns of the rows
      // below.
      gridBagConstraints1.gridwidth = 2;
      gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
      jPanel1.add(jLabel1, gridBagConstraints1);

      //---- jLabel2 ----
      jLabel2.setText(RESOURCE_BUNDLE.getString("nameLabel.text"));
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.gridy = 1;
      gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
      // Labels sit in column 0 with a 5-pixel right gap, and their matching fields sit in column 1
      // of the same row.
      gridBagConstraints2.insets = new Insets(5, 0, 0, 5);
      jPanel1.add(jLabel2, gridBagConstraints2);

      //---- jLabel3 ----
      jLabel3.setText(RESOURCE_BUNDLE.getString("serialNoLabel.text"));
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.gridy = 2;
      gridBagConstraints3.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints3.insets = new Insets(2, 0, 0, 5);
      jPanel1.add(jLabel3, gridBagConstraints3);

      //---- nameField ----
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 1;
      gridBagConstraints4.gridy = 1;
      gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
      gridBagConstraints4.insets = new Insets(5, 0, 0, 0);
      jPanel1.add(nameField, gridBagConstraints4);

      //---- serialNoField ----
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 1;
      gridBagConstraints5.gridy = 2;
      gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
      gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
      // Only this field has a weight, but GridBagLayout gives column 1 the largest weight among
      // its components, so both fields widen together with the horizontal fill.
      gridBagConstraints5.weightx = 1.0D;
      gridBagConstraints5.insets = new Insets(2, 0, 0, 0);
      jPanel1.add(serialNoField, gridBagConstraints5);

      //======== buttonPane ========
      buttonPane.setLayout(new GridLayout(1, 0, 5, 0));

      //---- registerButton ----
      registerButton.setText(RESOURCE_BUNDLE.getString("registerButton.text"));
      registerButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            registerButtonActionPerformed(e);
         }
      });
      buttonPane.add(registerButton);

      //---- cancelButton ----
      cancelButton.setText(RESOURCE_BUNDLE.getString("cancelButton.text"));
      cancelButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            cancelButtonActionPerformed(e);
         }
      });
      buttonPane.add(cancelButton);

      // Placing the buttons in column 1, row 3, anchored west, lines them up under the left edge
      // of the text fields.
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 1;
      gridBagConstraints6.gridy = 3;
      gridBagConstraints6.anchor = GridBagConstraints.WEST;
      gridBagConstraints6.insets = new Insets(10, 0, 0, 0);
      jPanel1.add(buttonPane, gridBagConstraints6);

      // The panel fills the CENTER of the content pane's default BorderLayout.
      getContentPane().add(jPanel1, BorderLayout.CENTER);
   }

   /**
    * User pressed register button
    * @param e action event from register button
    */
   private void registerButtonActionPerformed(ActionEvent e) {
      RegistrationManager rManager = RegistrationManager.getInstance();
      
      // Trimming makes whitespace-only input count as empty; for example "   " becomes "" with
      // length 0 and gets the empty-field message.
      String name = nameField.getText().trim();
      String serialNo = serialNoField.getText().trim();
      
      // Either field being empty shows the error and returns, leaving the dialog open so the user
      // can correct the input.
      if ((name == null) || (serialNo == null) || (name.length() == 0) || (serialNo.length() == 0)) {
         JOptionPane.showMessageDialog(this,
                 RESOURCE_BUNDLE.getString("message.empty.text"),
                 RESOURCE_BUNDLE.getString("message.exception.title"),
                 JOptionPane.ERROR_MESSAGE);
         return;
      }

      
      // isValid turns any exception thrown inside verify into false. verify returns false for any
      // serial whose length is not exactly 29, so such input gets the invalid-serial message and
      // the dialog stays open.
      if (rManager.isValid(serialNo) == false) {
         JOptionPane.showMessageDialog(this,
                 RESOURCE_BUNDLE.getString("message.invalidSerialNo.text"),
                 RESOURCE_BUNDLE.getString("message.exception.title"),
                 JOptionPane.ERROR_MESSAGE);
      }
      else {
         // serial number is valid, register it
         rManager.register(name, serialNo.toUpperCase());
         // register checks validity again, stores the name and the upper-cased serial in user
         // preferences, sets the registered flag and removes the unregistered stamp. verify
         // upper-cases its input itself, so a lower-case entry that passed here still passes
         // there.
         JOptionPane.showMessageDialog(this,
                 RESOURCE_BUNDLE.getString("message.registerComplete.text"),
                 RESOURCE_BUNDLE.getString("message.registerComplete.title"),
                 JOptionPane.INFORMATION_MESSAGE);
         // Hiding a modal dialog returns control to the caller's setVisible(true), where the
         // caller can read the new registration state.
         this.setVisible(false);
      }
   }

   /**
    * User press cancel button
    * @param e the action event.
    */
   private void cancelButtonActionPerformed(ActionEvent e) {
      // Cancel leaves the registration state unchanged and hides the dialog without disposing it.
      this.setVisible(false);
   }

   /**
    * On close this window
    * @param e window event
    */
   private void closeDialog(WindowEvent e) {
      // Hiding first releases any caller blocked on this modal dialog; dispose then frees the
      // window's native resources.
      this.setVisible(false);
      this.dispose();
   }
   
   /**
    * Initialize custom components
    */
   private void initCustomComponents() {
      // The title is the localized "title.text" prefix, one space, then a fixed product and
      // version string.
      StringBuffer buffer = new StringBuffer();
      
      buffer.append(RESOURCE_BUNDLE.getString("title.text")); // the first part
      buffer.append(" ");
      buffer.append("Sketsa 2.2");
      
      this.setTitle(buffer.toString());
   }   
}
