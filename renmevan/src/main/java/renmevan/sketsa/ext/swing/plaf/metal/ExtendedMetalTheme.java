package renmevan.sketsa.ext.swing.plaf.metal;

import java.awt.Font;

import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.metal.DefaultMetalTheme;

/**
 * Metal theme with plain (not bold) control, menu and title fonts, as the later Metal themes
 * give. Sketsa sets it on JREs whose own Metal theme draws these in bold.
 */
public class ExtendedMetalTheme extends DefaultMetalTheme {

    private final FontUIResource controlFont = new FontUIResource("Dialog", Font.PLAIN, 12);
    private final FontUIResource subFont = new FontUIResource("Dialog", Font.PLAIN, 10);

    public String getName() {
        return "Extended";
    }

    public FontUIResource getControlTextFont() {
        return controlFont;
    }

    public FontUIResource getMenuTextFont() {
        return controlFont;
    }

    public FontUIResource getWindowTitleFont() {
        return controlFont;
    }

    public FontUIResource getSubTextFont() {
        return subFont;
    }
}
