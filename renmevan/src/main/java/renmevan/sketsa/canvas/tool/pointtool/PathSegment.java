package renmevan.sketsa.canvas.tool.pointtool;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * <code>PathSegment</code>
 * Svg Path support several type of segments: 
 * Z = close path 
 * M = move to (point)
 * L = line to (point)
 * Q = quadratic curveto (control point, point)
 * C = cubic curveto (control point1,control point2, point)
 * A = arc (point)
 * H = horizontal line
 * V = vertical line
 * S = smooth curveto
 * T = smooth quadratic 
 */
public class PathSegment {
    /**
     * Type of segment
     */
    private short type;
    /**
     * Holds only Point2D values, because addPoint is the only way points are added.
     */
    private List pointList = new ArrayList(3); // max 3 points

    public void setType( short type ){
        this.type = type;
    }

    public short getType(){
        return this.type;
    }

    public void addPoint( Point2D point ) {
        this.pointList.add(point);
    }

    public Point2D getPoint( int index ) {
        return (Point2D)this.pointList.get(index);
    }

    public Point2D removePoint( int index ) {
        return (Point2D)this.pointList.remove(index);
    }

    public void clear() {
        this.pointList.clear();
    }

    /**
     * Same as getPointCount().
     */
    public int size() {
        return this.getPointCount();
    }


    /**
     * Same as getPointCount().
     */
    public int getPointSize() {
        return this.getPointCount();
    }

    public int getPointCount() {
        return this.pointList.size();
    }

    /**
     * Point2D.equals compares coordinates, so the index of the first point at the same position is
     * returned, not necessarily the same object. Returns -1 when no point matches.
     */
    public int indexOfPoint(Point2D point) {
        return this.pointList.indexOf(point);
    }
}
