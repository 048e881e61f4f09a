package renmevan.sketsa.util;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Window;

/**
 * Utilities for placing windows on the screen.
 */
public class WindowUtilities {

    /**
     * No instances; every method is static.
     */
    private WindowUtilities() {
    }

    /**
     * Centers the window on the screen area that is free of task bars and docks. The window
     * should already have its size (e.g. after pack). A window larger than that area is placed at
     * its top left corner.
     *
     * @param window the window to center
     */
    public static void centerWindow(Window window) {
        Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        Dimension size = window.getSize();

        int x = screen.x + (screen.width - size.width) / 2;
        int y = screen.y + (screen.height - size.height) / 2;
        if (x < screen.x) {
            x = screen.x;
        }
        if (y < screen.y) {
            y = screen.y;
        }

        window.setLocation(x, y);
    }
}
