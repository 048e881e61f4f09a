/*
 * Shows unregistered users an evaluation notice built from hard-coded text, with a choice to enter
 * a serial number or keep evaluating. "Enter Serial Number" opens a modal RegisterWindow owned by
 * this dialog. Once that dialog returns, the shared RegistrationManager's flag decides whether
 * this notice hides as well. Evaluate only hides the notice, while closing the window hides and
 * disposes it.
 */
package renmevan.sketsa.register;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.border.EmptyBorder;

/**
 * A dialog notice window before we invoke register window.
 *
 */
public class RegistrationNoticeWindow extends JDialog {

   private JPanel buttonPane;
   private JButton evaluateButton;
   private JPanel infoPane;
   private JLabel jLabel1;
   private JLabel jLabel2;
   private JLabel jLabel3;
   private JLabel jLabel4;
   private JLabel jLabel5;
   private JLabel jLabel6;
   private JPanel jPanel1;
   private JSeparator jSeparator1;
   private JButton registerButton;

   /**
    * Creates new form RegistrationNoticeWindow
    */
   public RegistrationNoticeWindow(Frame parent, boolean modal) {
      super(parent, modal);
      // The layout is built and packed first; the title is set afterwards.
      initComponents();
      initCustomComponents();
   }

   /**
    * This method is called from within the constructor to
    * initialize the form.
    */
   private void initComponents() {
      jPanel1 = new JPanel();
      infoPane = new JPanel();
      jLabel1 = new JLabel();
      jLabel2 = new JLabel();
      jLabel3 = new JLabel();
      jLabel6 = new JLabel();
      jLabel4 = new JLabel();
      jLabel5 = new JLabel();
      jSeparator1 = new JSeparator();
      buttonPane = new JPanel();
      registerButton = new JButton();
      evaluateButton = new JButton();

      //======== this ========
      setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
      setResizable(false);
      addWindowListener(new WindowAdapter() {
         @Override
         public void windowClosing(WindowEvent e) {
            closeDialog(e);
         }
      });

      //======== jPanel1 ========
      jPanel1.setLayout(new BorderLayout());
      jPanel1.setBorder(new EmptyBorder(new Insets(10, 10, 10, 10)));

      //======== infoPane ========
      infoPane.setLayout(new GridBagLayout());

      //---- jLabel1 ----
      jLabel1.setFont(new Font("Dialog", Font.BOLD, 14));
      // A bold 14-point heading, separated from the body lines by the 10-pixel bottom inset below.
      jLabel1.setText("THANK YOU FOR TRYING SKETSA");
      GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
      gridBagConstraints1.gridx = 0;
      gridBagConstraints1.gridy = 0;
      gridBagConstraints1.insets = new Insets(0, 0, 10, 0);
      infoPane.add(jLabel1, gridBagConstraints1);

      //---- jLabel2 ----
      jLabel2.setText("This is a fully functional unregistered version for evaluation purpose only.");
      GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
      gridBagConstraints2.gridx = 0;
      gridBagConstraints2.gridy = 1;
      infoPane.add(jLabel2, gridBagConstraints2);

      //---- jLabel3 ----
      jLabel3.setText("The registered version does not display this notice.");
      GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
      gridBagConstraints3.gridx = 0;
      gridBagConstraints3.gridy = 2;
      infoPane.add(jLabel3, gridBagConstraints3);

      //---- jLabel6 ----
      jLabel6.setText("You can order the registration only from http://www.vendor.example");
      GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
      gridBagConstraints4.gridx = 0;
      gridBagConstraints4.gridy = 3;
      gridBagConstraints4.insets = new Insets(10, 0, 10, 0);
      infoPane.add(jLabel6, gridBagConstraints4);

      //---- jLabel4 ----
      jLabel4.setText("I understand that I may use Sketsa only for evaluation purposes, and");
      GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
      gridBagConstraints5.gridx = 0;
      gridBagConstraints5.gridy = 5;
      gridBagConstraints5.insets = new Insets(10, 0, 0, 0);
      infoPane.add(jLabel4, gridBagConstraints5);

      //---- jLabel5 ----
      jLabel5.setText("any other use requires payment of the registration fees.");
      GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
      gridBagConstraints6.gridx = 0;
      gridBagConstraints6.gridy = 6;
      gridBagConstraints6.insets = new Insets(0, 0, 5, 0);
      infoPane.add(jLabel5, gridBagConstraints6);

      // Although added last, the separator sits in row 4, between the ordering line in row 3 and
      // the acknowledgement lines in rows 5 and 6, because GridBagLayout places components by
      // gridy and not by the order they are added. The BOTH fill stretches it across the column.
      GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
      gridBagConstraints7.gridx = 0;
      gridBagConstraints7.gridy = 4;
      gridBagConstraints7.fill = GridBagConstraints.BOTH;
      infoPane.add(jSeparator1, gridBagConstraints7);

      jPanel1.add(infoPane, BorderLayout.CENTER);

      //---- registerButton ----
      registerButton.setText("Enter Serial Number");
      registerButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            registerButtonActionPerformed(e);
         }
      });
      // buttonPane keeps JPanel's default FlowLayout, so the two buttons sit centered side by side
      // at their preferred widths.
      buttonPane.add(registerButton);

      //---- evaluateButton ----
      evaluateButton.setText("Evaluate Software");
      evaluateButton.addActionListener(new ActionListener() {
         @Override
         public void actionPerformed(ActionEvent e) {
            evaluateButtonActionPerformed(e);
         }
      });
      buttonPane.add(evaluateButton);

      jPanel1.add(buttonPane, BorderLayout.SOUTH);

      // pack sizes the dialog from the preferred sizes of the panel's contents, so no explicit
      // size is needed here.
      getContentPane().add(jPanel1, BorderLayout.NORTH);
      pack();
   }

   /**
    * Evaluate the software
    * @param e user pressed evaluate button
    */
   private void evaluateButtonActionPerformed(ActionEvent e) {
       // Hiding returns control to whoever showed this dialog modally; the dialog is not disposed
       // and can be shown again.
       this.setVisible(false);
   }

   /**
    * Enter serial number
    * @param e user press register
    */
   private void registerButtonActionPerformed(ActionEvent e) {
       // Making this dialog the owner keeps the register window above it, and modal true makes the
       // setVisible(true) below block.
       JDialog dialog = new RegisterWindow(this, true);
       // RegisterWindow never packs itself, so without this call it would open without being sized
       // to its contents.
       dialog.pack();
       dialog.setLocationRelativeTo(this);
       // This call returns only after RegisterWindow hides itself: after a successful
       // registration, on Cancel, or when its window is closed.
       dialog.setVisible(true);
       // check if registered, auto close notice window
       if (RegistrationManager.getInstance().isRegistered()) {
           // A cancelled or failed attempt leaves the flag false, so the notice stays open for
           // another try or for Evaluate.
           this.setVisible(false);
       }
   }

   /**
    * On close
    * @param e window event
    */
   private void closeDialog(WindowEvent e) {
      // Hiding first releases any caller blocked on this modal notice; dispose then frees the
      // window.
      this.setVisible(false);
      this.dispose();
   }

   /**
    * Unlike RegisterWindow, the title here is assembled from fixed strings, not from a resource
    * bundle.
    */
   private void initCustomComponents() {
      StringBuffer buffer = new StringBuffer();

      buffer.append("Evaluate");
      buffer.append(" ");
      buffer.append("Sketsa SVG Graphics Editor 2.2");

      this.setTitle(buffer.toString());
   }
}
