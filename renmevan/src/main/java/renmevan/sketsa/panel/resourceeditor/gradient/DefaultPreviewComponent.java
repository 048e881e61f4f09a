/*
 * Previews a gradient by filling the component's whole area with a paint rebuilt on every repaint
 * from the colors and fractions set on it. Nothing is drawn until both arrays are set and colors
 * is non-empty; setType chooses a linear or radial shape.
 */
package renmevan.sketsa.panel.resourceeditor.gradient;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;

import org.apache.batik.ext.awt.LinearGradientPaint;
import org.apache.batik.ext.awt.RadialGradientPaint;

public class DefaultPreviewComponent extends JPanel
{
    public static final int TYPE_LINEAR_GRADIENT = 0x01;
    public static final int TYPE_RADIAL_GRADIENT = 0x02;

    private Paint paint;

    private int type;

    private Color[] colors;

    private float[] fractions;

    public DefaultPreviewComponent()
    {
        // Not opaque, so the parent shows through whenever nothing is drawn.
        this.setOpaque(false);
        this.type = TYPE_LINEAR_GRADIENT;
    }

    public void paintComponent(Graphics g)
    {
        super.paintComponent(g);

        if ((colors == null) || (fractions == null))
        {
            return;
        }

        if (colors.length == 0)
        {
            return;
        }
        // fill the rectangle using gradient paint
        Rectangle rect = this.getBounds();
        // A single stop is drawn as a solid color instead of a gradient.
        if (colors.length == 1) // only one stop
        {
            paint = colors[0];
        }
        else if (type == TYPE_LINEAR_GRADIENT)
        {
            // Horizontal gradient from x = 0 to x = width, e.g. 0 to 200 for a 200-wide panel,
            // constant down the height.
            paint = new LinearGradientPaint(0, 0, (int) (rect.getWidth()), 0, fractions, colors);
        }
        else if (type == TYPE_RADIAL_GRADIENT)
        {
            // A centered circle whose radius is half the width, e.g. a 200x100 panel gives center
            // (100, 50) and radius 100.
            double x = 0 + rect.getWidth() / 2.0;
            double y = 0 + rect.getHeight() / 2.0;
            double r = rect.getWidth() / 2.0;
            paint = new RadialGradientPaint((float) x, (float) y, (float) r, fractions, colors);
        }

        // Only the size of the bounds is used, because the Graphics here is in the component's own
        // coordinates, starting at 0,0.
        Rectangle2D r2d = new Rectangle2D.Double(0, 0,
                    rect.getWidth(), rect.getHeight());
        Graphics2D g2d = (Graphics2D) g;
        g2d.setPaint(paint);
        g2d.fill(r2d);
    }

    public void setPaint(Paint paint)
    {
        this.paint = paint;
    }

    public void setFractions(float[] Fractions)
    {
        // The array is copied, so later changes by the caller do not change the preview.
        this.fractions = new float[Fractions.length];
        System.arraycopy(Fractions, 0, this.fractions, 0, Fractions.length);
    }

    public void setColors(Color[] colors)
    {
        this.colors = new Color[colors.length];
        System.arraycopy(colors, 0, this.colors, 0, colors.length);
    }

    public void setType(int type)
    {
        this.type = type;
    }
}
