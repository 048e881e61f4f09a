/*
 * Geometry helpers: one unions the bounding boxes of a list of shapes, the other thins a polyline
 * by the Douglas-Peucker method. The simplifier marks the points to keep in a boolean mask, with
 * both ends marked first. It then recursively splits each span at the point farthest from its
 * chord while that distance exceeds the tolerance. Finally it copies the marked points to the
 * result in their original order.
 */
package renmevan.sketsa.util;

import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

public class GeomUtilities {
    
    /**
     * The first shape seeds the rectangle, so the origin is not pulled in; an empty list gives an
     * empty rectangle at 0,0. Example: bounds (10,10,5,5) and (20,0,5,5) give (10,0,15,15).
     */
    public static Rectangle2D getBounds2D(List shapes) {
        Rectangle2D r2d = new Rectangle2D.Double();
        if (shapes.size() > 0) {
            Shape s = (Shape)shapes.get(0);
            r2d.setRect(s.getBounds2D());
        }
        
        for (int i = 1; i < shapes.size(); i++) {
            Shape s = (Shape)shapes.get(i);
            Rectangle2D.union(r2d, s.getBounds2D() , r2d);      
        }
        
        return r2d;
    }

    /**
     * Points are appended to result, which may already hold items; a null result gets a new list,
     * and that list is returned.
     */
    public static List simplify(double tolerance, List points, List result) {
        if (result == null) {
            result = new ArrayList();
        }
        SimplifyImpl impl = new SimplifyImpl();
        impl.simplify(tolerance, points, result);
        return result;
    }

    // Douglas-Peucker polyline simplification
    private static class SimplifyImpl {
        
        public void simplify(double tolerance, List pnts, List result) {
            // Squared distances are compared with the squared tolerance, so no square root is
            // needed.
            double tolsq = tolerance * tolerance;

            int n = pnts.size();
            boolean[] mask = new boolean[n];
            for (int i = 0; i < mask.length; i++) {
                mask[i] = false;
            }
            mask[0] = true;
            mask[n - 1] = true;

            simplifyDP(tolsq, pnts, 0, n - 1, mask);

            // keep the marked points
            int removed = 0;
            for (int i = 0; i < n; i++) {
                if (mask[i]) {
                    result.add(pnts.get(i));
                }
            }
        }
        
        private void simplifyDP(double tolsq, List pnts, int j, int k, boolean[] mask) {

            // Adjacent indices have no points between them.
            if (k <= j + 1) { // there is nothing to simplify
                return;
            }

            int maxIndex = j;
            double maxDistance = 0;

            // check for adequacy of approximating (x_j, x_k) by the segment x_j to x_k
            Point2D xj = (Point2D)pnts.get(j);
            Point2D xk = (Point2D)pnts.get(k);

            Point2D v = segmentDirection(xk, xj);

            double c2 = dot(v, v);

            Point2D w = new Point2D.Double();

            for (int i = j + 1; i < k; i++) {
                Point2D xi = (Point2D)pnts.get(i);

                double d2;

                // c1 is the projection of xi - xj on the chord, scaled by the chord's squared
                // length c2. At or below 0 the nearest chord point is xj, above c2 it is xk, and
                // otherwise it is xj + (c1/c2)·v.
                double c1 = dot(segmentDirection(xi, xj), v);
                // check if point is beyond xj
                if (c1 <= 0) {
                    d2 = xi.distanceSq(xj.getX(), xj.getY());
                }
                // check if point is beyond xk
                else if (c1 > c2) {
                    d2 = xi.distanceSq(xk.getX(), xk.getY());
                }
                // get the perpendicular distance
                else {
                    double f;
                    if (c2 != 0) {
                        f = c1 / c2;
                    } else {
                        f = 0;
                    }

                    // Example: xj (0,0), xk (10,0) and xi (5,3) give v (10,0), c2 100, c1 50, f
                    // 0.5, foot (5,0) and d2 9.
                    double x = xj.getX() + f * v.getX();
                    double y = xj.getY() + f * v.getY();
                    w.setLocation(x, y);
                    d2 = xi.distanceSq(w.getX(), w.getY());
                }

                if (d2 > maxDistance) {
                    // pnt i is a new max vertex
                    maxIndex = i;
                    maxDistance = d2;
                }
            }

            // add the index and perform recursive call
            if (maxDistance > tolsq) {
                mask[maxIndex] = true;
                simplifyDP(tolsq, pnts, j, maxIndex, mask);
                simplifyDP(tolsq, pnts, maxIndex, k, mask);
            }
        }

        // returns the direction vector from q to p
        private Point2D segmentDirection(Point2D p, Point2D q) {
            double x = p.getX() - q.getX();
            double y = p.getY() - q.getY();
            return new Point2D.Double(x, y);
        }

        // the dot product of two vectors
        private double dot(Point2D v1, Point2D v2) {
            return v1.getX() * v2.getX() + v1.getY() * v2.getY();
        }
    }
}
