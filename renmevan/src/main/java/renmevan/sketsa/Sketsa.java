/*
 * Starts the desktop application: main builds one instance and run carries out a fixed startup
 * sequence. UI defaults are set first so that components built later pick them up; then a splash
 * frame is shown while the manager singletons are created and the main window and its session are
 * opened, and only then is the splash disposed. The registration notice and the beta dialog come
 * last, once the main window exists. The splashScreen field is shared by the show and hide steps,
 * so hiding must follow showing.
 */
package renmevan.sketsa;

import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.LookAndFeel;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import renmevan.sketsa.ext.swing.plaf.metal.ExtendedMetalTheme;
import renmevan.sketsa.register.RegistrationManager;
import renmevan.sketsa.util.WindowUtilities;

/**
 * The main application class.
 */
public class Sketsa {
    
    /** The global ResourceBundle */
    public static final ResourceBundle GLOBAL_RESOURCE_BUNDLE = ResourceBundle.getBundle("renmevan.sketsa.Global");
    
    /** The splash screen window */
    private JFrame splashScreen;
    
    /**
     * Creates Sketsa instance.
     */
    public Sketsa() {
    }
    
    /**
     * Runs this application.
     */
    public void run() {
        // Must run before any Swing component is created, because a component takes its UI
        // delegate from the look and feel in place when it is built.
        initializeUIDefaults();
        showSplashScreen();
        initialize();
        showMainFrame();
        // hide splash screen
        hideSplashScreen();
        
        // we only do these once
        checkRegistration();
        // The beta dialog uses the frame returned by WindowManager.getApplicationFrame as its
        // parent.
        checkBetaVersion();
    }
    
    /**
     * Application entry point.
     *
     * @param argv are the command line arguments.
     */
    public static void main(String argv[]) {
        Sketsa application = new Sketsa();
        application.run();
    }
    
    /**
     * Initialize Look & feel and other ui defaults.
     */
    private void initializeUIDefaults() {
        String jreVersion = System.getProperty("java.version");
        String osName = System.getProperty("os.name");
        
        // turn off bold fonts in the Metal look and feel
        UIManager.put("swing.boldMetal", Boolean.FALSE);
        
        // Mac OS X
        if (osName.toLowerCase().startsWith("mac")) {
            // On Mac this sets the name shown in the application menu's About item, then returns,
            // so the Metal theme branch is skipped and the current look and feel stays as it is.
            System.setProperty("com.apple.mrj.application.apple.menu.about.name", "Sketsa");
            return;
        }
        
        LookAndFeel laf = UIManager.getLookAndFeel();
        if (laf != null) {
            // The theme is swapped only when Metal is current and the version string starts with
            // "1.4": for example "1.4.2_05" matches and "1.5.0" does not. The theme must be set
            // before Metal is installed again, since Metal reads the current theme when it is
            // installed.
            if (laf.getID().equalsIgnoreCase("Metal") && jreVersion.startsWith("1.4")) {
                MetalLookAndFeel.setCurrentTheme(new ExtendedMetalTheme());
                try {
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                } catch (Exception e) {
                    // A failure is only logged, and startup goes on with whatever look and feel is
                    // already current.
                    System.err.println("Unable to set LookAndFeel, use default LookAndFeel.\n" + e.toString());
                }
            }
        }
    }
    
    /**
     * Obtains the manager singletons in a fixed order so they exist before the main window is
     * built; context-sensitive support is started only after the MenuManager instance has been
     * created.
     */
    private void initialize() {
        RegistrationManager rm = RegistrationManager.getInstance();
        
        DocumentManager dm = DocumentManager.getInstance();
        
        ActionManager am =  ActionManager.getInstance();
        MenuManager mm = MenuManager.getInstance(); // create the MenuManager singleton
        
        am.initContextSensitiveSupport();
    }
    
    /**
     * The main window is made visible before WindowManager.initSession runs, and it is repainted
     * afterwards.
     */
    private void showMainFrame() {
        JFrame mainWindow = new MainWindow();
        mainWindow.setVisible(true);
        
        WindowManager wm = WindowManager.getInstance();
        wm.initSession();
        
        mainWindow.repaint();
    }
    
    private void showSplashScreen() {
        // The name has no leading slash, so it resolves inside the renmevan/sketsa package.
        URL splashURL = getClass().getResource("splash.png");
        Image splashImage = Toolkit.getDefaultToolkit().createImage(splashURL);
        // ImageIcon waits for the image to finish loading, so pack below can size the frame to the
        // real image size.
        ImageIcon splashIcon = new ImageIcon(splashImage);
        
        splashScreen = new JFrame();
        // Removes the title bar and border so only the image shows; this must happen before the
        // frame becomes displayable, which pack does.
        splashScreen.setUndecorated(true);
        
        JLabel splashLabel = new JLabel(splashIcon);
        splashScreen.getContentPane().add(splashLabel);
        
        splashScreen.pack();
        WindowUtilities.centerWindow(splashScreen);
        splashScreen.setVisible(true);
        // we need to force the window to paint before processing
        splashScreen.repaint();
    }
    
    /**
     * Disposing releases the frame's native resources; clearing the field drops the last reference
     * to it.
     */
    private void hideSplashScreen() {
        splashScreen.setVisible(false);
        splashScreen.dispose();
        splashScreen = null;
    }
    
    private void checkRegistration() {
    	RegistrationManager rm = RegistrationManager.getInstance();
        // The notice window opens only when the product is not registered.
        if (!rm.isRegistered()) {
            WindowManager wm = WindowManager.getInstance();
            wm.openRegistrationNoticeWindow();
        }
    }
    
    private void checkBetaVersion() {
        if (Application.BETA) {
            BetaVersionPane.showDialog(WindowManager.getInstance().getApplicationFrame());
        }
    }
}
