package renmevan.sketsa.register;

import java.security.MessageDigest;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;

/**
 * A registration manager, use to determine whether a product has been
 * registered or not.
 *
 */
public class RegistrationManager {
   private static final String NODE_NAME = "/renmevan/sketsa/registration";
   private static final String NAME_KEY = "name";
   private static final String SERIAL_NO_KEY = "serial_no";
   // layer on which the unregistered stamp is put
   private static int STAMP_LAYER = 500;
   private static RegistrationManager instance;
   private boolean registered;
   private String serialNo;
   // to put unregister stamp if in unregister
   private JLayeredPane stampedPane;
   private JLabel unregisteredLabel;
   /**
    * Get instance of this manager. There should be only one instance of
    * this at runtime.
    * @return the instance of this manager
    */
   public static synchronized RegistrationManager getInstance() {
      if (instance == null) {
         instance = new RegistrationManager();
      }
      
      return instance;
   }      
   /**
    * Private constructor
    */
   private RegistrationManager() {
      Preferences userNode = Preferences.userRoot();
      Preferences node = userNode.node(NODE_NAME);
      String snKey = node.get(SERIAL_NO_KEY, null);
      registered = isValid(snKey);
      if (registered) serialNo = snKey;
      else serialNo = null;
   }
   /**
    * Test whether it is registered
    * @return true if registered otherwise false
    */
   public boolean isRegistered() {
      return registered;
   }
   /**
    * Validate wheter the serial number is valid.
    * @param serialNo the serial number to be verify
    *
    * @return true if the serial number is valid otherwise false.
    */
   public boolean isValid(String serialNo) {
      boolean valid;
      
      try {
         valid = verify(serialNo);
      }
      catch (Exception ex) {
         valid = false;
      }
      
      return valid;
   }   
   /**
    * Verify the serial number
    * @param serialNo the serial number
    * @return true if the serial number is valid otherwise false
    */
   public static boolean verify(String serialNo) {
      if (serialNo.length() != 29) return false;
      // the first dash-separated group is the check code, the rest is the key
      String[] split = serialNo.toUpperCase().split("[-]");

      String snkey = split[0];
      
      StringBuffer sbuff = new StringBuffer();

      for (int i=1; i < split.length; i++) {
         sbuff.append(split[i]);
      }
      String key = sbuff.toString();

      if (key.length() < 20) return false;

      // obtain the digest instance to produce snkey
      MessageDigest digest = null;
      
      try {
         digest = MessageDigest.getInstance("MD5");
         digest.update(key.getBytes());
      }
      catch (Exception exp) { exp.printStackTrace(); }

      byte[] digest_code = digest.digest();

      int ccode = 0;
      for (int i=0; i < digest_code.length; i++) {
         byte code = digest_code[i];
         // shift each signed byte before summing
         ccode += (code + 127);
      }

      String code = Integer.toString(ccode);
      while (code.length() < 4) {
         code = "0" + code;
      }

      // the hash we get must be equal to the generated one
      if (code.equalsIgnoreCase(snkey) == false) return false;
      
      return true;
   }  
   /**
    * Get the serialNo. May return null if non is avaiable
    * @return the serial number
    */
   public String getSerialNo() {
      return serialNo;
   }
   /**
    * Register this version of the product. Nothing is stored if the
    * serial number is not valid.
    * @param name the name of the owner
    * @param serialNo the serial number
    */
   public void register(String name, String serialNo) {
      // verify first
      if (this.isValid(serialNo) == false) return;
      
      Preferences userNode = Preferences.userRoot();
      Preferences node = userNode.node(NODE_NAME);
      node.put(NAME_KEY, name);
      node.put(SERIAL_NO_KEY, serialNo);
      // sets registered flag
      this.registered = true;
      this.serialNo = serialNo;
      // removes the not registered stamp
      this.removeUnregisteredStamp();
   }
   /**
    * UnRegister the product. This will effectively
    * remove the registration key.
    */
   public void unRegister() {
      Preferences userNode = Preferences.userRoot();
      Preferences node = userNode.node(NODE_NAME);
      node.remove(NAME_KEY);
      node.remove(SERIAL_NO_KEY);
      // sets flag
      this.registered = false;
      this.serialNo = null;
   }   
   /**
    * Puts the unregistered stamp on the given pane
    */
   public void putUnregisteredStamp(JLayeredPane stampedPane) {
      // store the pane
      this.stampedPane = stampedPane;
      if (unregisteredLabel == null) {
         ImageIcon unregistered = new ImageIcon(this.getClass().getResource("/renmevan/sketsa/register/unregistered.png"));
         unregisteredLabel = new JLabel(unregistered);
         unregisteredLabel.setBounds(10, 32, unregistered.getIconWidth(), unregistered.getIconHeight());
         this.stampedPane.add(unregisteredLabel, new Integer(STAMP_LAYER), 0); 
      }
   }
   /**
    * Removes unregistered stamp
    */
   public void removeUnregisteredStamp() {
      // removes nothing if the stamp is not avaiable
      if (unregisteredLabel == null) return;
      
      stampedPane.remove(unregisteredLabel);
      stampedPane.repaint();
      // release the stamp and the pane
      unregisteredLabel = null;
      stampedPane = null;
   }
}
