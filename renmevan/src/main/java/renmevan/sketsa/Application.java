package renmevan.sketsa;

import java.awt.Image;
import java.awt.Toolkit;

/**
 * The <code>Application</code> class contains constants and other
 * attributes denoting name and versions of the Sketsa application.
 */

public final class Application {
	/**
	 * The name of the application.
	 */
	public final static String NAME = "Sketsa";

	/**
	 * The long name of the application.
	 */
	public final static String LONG_NAME = "Sketsa SVG Graphics Editor";

	/**
	 * The version of the application.
	 */
	public final static String VERSION = "2.2";

	/**
	 * The current build number of the application.
	 * <p>
	 * Format is <code>yyyyMMddHHmm</code>.</p>
	 */
	public final static String BUILD_NUMBER = "200410220845";
	
	/**
	 * The current status of the application.
	 */
	public final static boolean BETA = false;

	/**
	 * The complete name of the application including version.
	 */
	public final static String NAME_VERSION = NAME + " " + VERSION;
	
	/**
	 * The complete long name of the application including version.
	 */
	public final static String LONG_NAME_VERSION = LONG_NAME + " " + VERSION;

	/**
	 * This constant defines the image used by the Application.
	 */
    public final static Image ICON_IMAGE;
    static {
        // This is loaded once, during class initialisation. Toolkit.createImage returns before the
        // pixels are loaded, so the image may be incomplete when first drawn.
        ICON_IMAGE = Toolkit.getDefaultToolkit().
            createImage(Application.class.getResource("/renmevan/sketsa/sketsa.png"));
    }
	
}
