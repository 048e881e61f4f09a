package renmevan.sketsa.canvas.tool.pointtool;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * <code>PointShape</code> is a point of a shape primitive, in canvas (screen)
 * coordinates, that is drawn and hit-tested as a small square handle
 * centred on it.
 */
public class PointShape extends Point2D.Double implements Shape {

    /** the handle size in pixel */
    private static final int SIZE = 6;

    /**
     * Creates a new PointShape
     * @param x the x coordinate
     * @param y the y coordinate
     */
    public PointShape(double x, double y) {
        super(x, y);
    }

    /**
     * Returns the handle square centred on this point.
     * @return the handle square
     */
    protected Rectangle2D getHandle() {
        double half = SIZE / 2.0;
        return new Rectangle2D.Double(getX() - half, getY() - half, SIZE, SIZE);
    }

    public Rectangle getBounds() {
        return getHandle().getBounds();
    }

    public Rectangle2D getBounds2D() {
        return getHandle();
    }

    public boolean contains(double x, double y) {
        return getHandle().contains(x, y);
    }

    public boolean contains(Point2D p) {
        return getHandle().contains(p);
    }

    public boolean intersects(double x, double y, double w, double h) {
        return getHandle().intersects(x, y, w, h);
    }

    public boolean intersects(Rectangle2D r) {
        return getHandle().intersects(r);
    }

    public boolean contains(double x, double y, double w, double h) {
        return getHandle().contains(x, y, w, h);
    }

    public boolean contains(Rectangle2D r) {
        return getHandle().contains(r);
    }

    public PathIterator getPathIterator(AffineTransform at) {
        return getHandle().getPathIterator(at);
    }

    public PathIterator getPathIterator(AffineTransform at, double flatness) {
        return getHandle().getPathIterator(at, flatness);
    }
}
