/*
 * Edits the anchor points of the shapes selected on the canvas, in one of three modes held in
 * state. startTool hides the selection handles, rebuilds the shared PointToolModel from the
 * supported selected elements through initPoints, and re-sends the hint for the current mode. Each
 * mouse event then goes to the AddPoint, MovePoint or RemovePoint handler that matches state; all
 * three hold this tool and reach its canvas and model through the getters. paint shows the
 * selected element's outline and the point markers, and endTool turns the selection handles back
 * on. setCanvas must run before startTool or paint, because both read canvas.
 */
package renmevan.sketsa.canvas.tool;

import java.awt.BasicStroke;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.util.List;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.pointtool.AddPoint;
import renmevan.sketsa.canvas.tool.pointtool.MovePoint;
import renmevan.sketsa.canvas.tool.pointtool.PathSegment;
import renmevan.sketsa.canvas.tool.pointtool.PointShape;
import renmevan.sketsa.canvas.tool.pointtool.PointToolModel;
import renmevan.sketsa.canvas.tool.pointtool.RemovePoint;

import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;

public class PointTool extends AbstractTool {

    /**
     * Mode values for state. With any other value every mouse handler does nothing and setState
     * sends an empty hint.
     */
    public final static int MOVE = 0;
    public final static int ADD = 1;
    public final static int REMOVE = 2;

    private VectorCanvas canvas;
    private Stroke stroke;
    /**
     * Holds the edited elements and their point lists; shared with the three handlers through
     * getModel, so they see the same indexes that paint reads.
     */
    private PointToolModel model;
    private int state;

    // mouse listener decomposition
    private AddPoint addPoint;
    private MovePoint movePoint;
    private RemovePoint removePoint;

    /**
     * Starts in MOVE mode. The handlers get this tool before any canvas is set, so they must read
     * it through getCanvas when events arrive rather than at construction.
     */
    public PointTool() {
       stroke = new BasicStroke();
       model = new PointToolModel();
       state = MOVE;

       addPoint = new AddPoint(this);
       movePoint = new MovePoint(this);
       removePoint = new RemovePoint(this);
    }

    /**
     * Draws with the selection's stroke paint and this tool's plain stroke, and restores the
     * caller's paint and stroke at the end. Only the selected element gets its outline drawn, and
     * a null outline is skipped.
     */
    public void paint(Graphics2D g2d) {
        Paint oldPaint = g2d.getPaint();
        Stroke oldStroke = g2d.getStroke();

        g2d.setStroke(stroke);
        g2d.setPaint(canvas.getCanvasSelection().getStrokePaint());

        SVGElement selectedElement = model.getSelectedElement();
        if (selectedElement != null) {
            int index = model.indexOf(selectedElement);
            Shape shape = model.getOutline(index);
            if (shape != null) {
                g2d.draw(shape);
            }
        }

        for (int i=0; i<model.size();i++) {
            List list = model.getPathSegmentList(i);
            if (list != null) {
                for (int j=0; j<list.size();j++) {
                    PathSegment ps = (PathSegment)list.get(j);
                    // Segments of type 1 get no filled marker; every other segment fills a marker
                    // at its point 0.
                    if (ps.getType() != 1) {
                        g2d.fill((PointShape)ps.getPoint(0));
                    }
                    // Only the selected segment shows its other points, from index 1 up, drawn
                    // unfilled, so a one-point segment shows nothing more.
                    if (ps == model.getSelectedPathSegment()) {
                        for (int k=1; k<ps.getPointCount();k++) {
                            g2d.draw((PointShape)ps.getPoint(k));
                        }
                    }
                }
            }
        }
        g2d.setPaint(oldPaint);
        g2d.setStroke(oldStroke);
    }

    /**
     * Set the drawing canvas
     *
     * @param canvas The VectorCanvas
     */
    public void setCanvas(VectorCanvas canvas) {
        this.canvas = canvas;
        // The model gets the same canvas so that it resolves elements against the view this tool
        // paints on.
        this.model.setCanvas(canvas);
    }

    /**
     * Get the drawing canvas
     *
     * @return the VectorCanvas
     */
    public VectorCanvas getCanvas() {
        return this.canvas;
    }

    public void endTool() {
        canvas.getCanvasSelection().setEnabledVisible(true, true);
    }

    /**
     * The selection list is read by initPoints after the handles are hidden, and the repaint comes
     * after it so the new markers appear. setState(getState()) keeps the mode and only re-sends
     * its hint after the empty message.
     */
    public void startTool() {
        if (canvas.getCursor().getType() != Cursor.DEFAULT_CURSOR) {
            canvas.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        }
        canvas.getCanvasSelection().setEnabledVisible(false, false);
        initPoints();
        canvas.repaint();
        fireMessageReceived(0, "");
        setState(getState());
    }

    public PointToolModel getModel() {
        return this.model;
    }

    public int getState() {
        return this.state;
    }

    public void setState(int state) {
        this.state = state;
        String msg = "";
        if (state == MOVE) {
            msg = "Click on point and drag to move point";
        } else if (state == REMOVE) {
            msg = "Click on point to remove from path";
        } else if (state == ADD) {
            msg = "Click on the path to add anchor point";
        }
        fireMessageReceived(0, msg);
    }

    /**
     * Rebuilds the model from the current selection: it is cleared first, then each selected rect,
     * line, circle, ellipse, polygon, polyline or path is added and its point list built at the
     * index it just got. Other element kinds, such as groups or text, are skipped.
     */
    public void initPoints() {
        model.clear();
        List list = canvas.getCanvasSelection().getSelectionList();
        for (int i=0; i<list.size(); i++) {
            SVGElement element = (SVGElement)list.get(i);
            if (element instanceof SVGRectElement 
                    || element instanceof SVGLineElement
                    || element instanceof SVGCircleElement
                    || element instanceof SVGEllipseElement
                    || element instanceof SVGPolygonElement
                    || element instanceof SVGPolylineElement
                    || element instanceof SVGPathElement) {
                model.add(element);
                model.updatePointList(model.indexOf(element));
            }
        }
    }

    /**
     * All five mouse handlers route the event the same way: only the handler for the current state
     * receives it.
     */
    public void mouseClicked(MouseEvent event) {
        if (state == MOVE) {
            movePoint.mouseClicked(event);
        } else if (state == REMOVE) {
            removePoint.mouseClicked(event);
        } else if (state == ADD) {
            addPoint.mouseClicked(event);
        }
    }

    public void mousePressed(MouseEvent event) {
        if (state == MOVE) {
            movePoint.mousePressed(event);
        } else if (state == REMOVE) {
            removePoint.mousePressed(event);
        } else if (state == ADD) {
            addPoint.mousePressed(event);
        }
    }

    public void mouseReleased(MouseEvent event) {
        if (state == MOVE) {
            movePoint.mouseReleased(event);
        } else if (state == REMOVE) {
            removePoint.mouseReleased(event);
        } else if (state == ADD) {
            addPoint.mouseReleased(event);
        }
    }

    public void mouseDragged(MouseEvent event) {
        if (state == MOVE) {
            movePoint.mouseDragged(event);
        } else if (state == REMOVE) {
            removePoint.mouseDragged(event);
        } else if (state == ADD) {
            addPoint.mouseDragged(event);
        }
    }

    public void mouseMoved(MouseEvent event) {
        if (state == MOVE) {
            movePoint.mouseMoved(event);
        } else if (state == REMOVE) {
            removePoint.mouseMoved(event);
        } else if (state == ADD) {
            addPoint.mouseMoved(event);
        }
    }
}
