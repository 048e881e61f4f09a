/*
 * Paints a ruler strip beside or above a VectorCanvas, with labeled long ticks, alternating medium
 * and short ticks, and a dashed caret line that follows the mouse. The constructor attaches mouse
 * and resize listeners to the canvas and looks up the enclosing JScrollPane viewport once.
 * paintComponent then draws only the part of the ruler that matches the viewport's visible
 * rectangle. setIncrementAndUnits derives the tick spacing and label step from the unit type and
 * zoom factor; it runs again on every canvas resize, which is also the only place the zoom factor
 * is refreshed.
 */
package renmevan.sketsa.canvas;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.event.MouseInputAdapter;

/**
 * This class implementing ruler component for the VectorCanvas object.
 */
public class Ruler extends JPanel {
    
    /**
     * The orientation decides which canvas axis the ruler follows and which of its preferred
     * dimensions tracks the canvas size.
     */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL   = 1;
    
    /** Pixel */
    public static final int PX         = 0;  
    /** Millimeter */
    public static final int MM         = 1;
    /** Centimeter */ 
    public static final int CM         = 2;
    /** inch */
    public static final int IN         = 3;
    /** point or 1/72 inch */
    public static final int PT         = 4;
    /** pica or 1/6 inch == 12 points */
    public static final int PC         = 5;
    
    /**
     * Thickness of the ruler in pixels: the height of a horizontal ruler or the width of a
     * vertical one. Long ticks span the full thickness.
     */
    public static final int SIZE       = 20;
        
    private int orientation;
    private int unitType;
    
    /**
     * increment is the pixel distance between neighbouring ticks at zoom 1. units is the value
     * added per labeled tick, and tickCount is the number of ticks between labels. tickMarkZero is
     * the canvas inset offset at which the ruler's zero lies.
     */
    private double increment;
    private double units;
    private int tickCount;
    private int tickMarkZero;
    
    private VectorCanvas canvas;
    private JViewport viewport;
    private double zoomFactor;
    /**
     * Canvas bounds shifted by its insets, recomputed on every paint.
     */
    private Rectangle view;
        
    // reflection of the caret position 
    private Point caret;
    private Stroke caretStroke;
    private boolean caretVisible;
       
    /**
     * Constructor
     */
    public Ruler(VectorCanvas canvas) {
        this(canvas, HORIZONTAL, PX);
    }
    
    /**
     * Constructor
     * @param canvas
     * @param orientation
     * @param unitType
     */
    public Ruler(VectorCanvas canvas, int orientation, int unitType) {
        this.canvas = canvas;
        this.orientation = orientation;
        this.unitType = unitType;
        
        // initialize the caret
        caret = new Point();     
        // A 1-pixel line dashed one pixel on and one pixel off, used for the caret.
        caretStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER,
                1f, new float[] {1f, 1f},0f);
        caretVisible = false;
        
        zoomFactor = 1;
        tickMarkZero = 0;
        // The canvas bounds are copied here so that paintComponent can overwrite view without
        // moving the canvas.
        view = (Rectangle)canvas.getBounds().clone();
        
        setFont(new Font("SansSerif", Font.PLAIN, 9));
        setBackground(Color.WHITE);
        setFocusable(false);
        // At this point zoomFactor is still 1; canvasComponentResized recomputes the ticks with
        // the real zoom.
        setIncrementAndUnits();
        
        canvas.addMouseMotionListener(new MouseInputAdapter() {
            public void mouseMoved(MouseEvent event) {
                canvasMouseMoved(event);
            }
            public void mouseDragged(MouseEvent event) {
                canvasMouseDragged(event);
            }
        });
        canvas.addMouseListener(new MouseInputAdapter() {
            public void mouseExited(MouseEvent event) {
                canvasMouseExited(event);
            }
        });
        
        canvas.addComponentListener(new ComponentAdapter() {
            public void componentResized(ComponentEvent event) {
                canvasComponentResized(event);
            }
        });
        
        // The viewport is found once, from the nearest enclosing JScrollPane. paintComponent reads
        // it, so the canvas must already sit inside a scroll pane when the ruler is built.
        for (Container comp = canvas.getParent(); comp != null; comp = comp.getParent()) {
            if (comp  instanceof JScrollPane) {
                JScrollPane scrollPane = (JScrollPane)comp;
                viewport = scrollPane.getViewport();
                break;
            }
        }
    }
    
    /**
     * set tick 
     */
    protected void setIncrementAndUnits() {
        // Example for PX at zoom 1: units is 50 and increment is 50 / 10 = 5, so there is a tick
        // every 5 px and a label every 50 px. IN, PT and PC take the default branch, which is the
        // same as PX.
        tickCount = 10;
      
        int screenResolution = Toolkit.getDefaultToolkit().getScreenResolution();
        // Pixels per unit: 1 for PX. At 96 dpi a millimeter is 3.78 px and a centimeter 37.8 px.
        double unitSize = 1d;
        
        switch(unitType) {
            case PX:
                units = 50d;
                break;
            case MM:
                // units and increment are counted in the unit and turned into pixels below, so a
                // label every 10 mm reads 10, 20 and so on.
                units = 10d;
                unitSize = screenResolution / 25.4;
                break;
            case CM:
                units = 10d;
                unitSize = screenResolution / 2.54;
                break;
            default:
                units = 50d;
                break;
        }
        
        // A higher zoom shrinks the label step and a lower zoom widens it. At zoom 4 in PX, units
        // becomes 25 and increment 2.5; paintComponent multiplies this by the zoom, giving ticks
        // 10 px apart on screen with labels 25, 50 and so on.
        if (zoomFactor >= 8) {
            units = units / 5d;
            increment = units / tickCount;
        } else if (zoomFactor >= 4) {
            units = units / 2d;
            increment = units / tickCount;
        } else if (zoomFactor >= 1) {
            increment = units / tickCount;
        } else if (zoomFactor >= 0.5) {
            units = units * 2d;
            increment = units / tickCount;
        } else {
            units = units * 4;
            increment = units / tickCount; 
        }              
        // Scaling is done last, so units keeps counting in the chosen unit while increment is in
        // pixels. For MM at 96 dpi, increment is 1 × 3.78 = 3.78 px.
        increment = increment * unitSize;
    }
    
    public void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D)g;
        double startPos = 0d;
        double endPos = 0d;
        int nTicks = 0;        
        int tickPos = 0;
        String mark = null;
        
        // The visible rectangle of the viewport limits painting to the part of the ruler that the
        // user can see.
        Rectangle bounds = (Rectangle)viewport.getViewRect().clone();
        view.setRect(canvas.getBounds());
        Insets ins = canvas.getInsets();
        view.x += ins.left;
        view.y += ins.top;

        if (orientation == HORIZONTAL) {
            // When the visible area is wider than the canvas, the range is widened by the canvas
            // offset, so ticks also cover the margin before the canvas.
            if (bounds.width > view.width) { 
                bounds.x -= view.x;
                bounds.width += view.x;
            }
            // Ruler position 0 is placed at the canvas's left inset edge, so a tick at a given
            // position is drawn at that position plus tickMarkZero.
            tickMarkZero = view.x;
            bounds.y = 0;
            bounds.height = SIZE; // maximum height for horizontal
            
            // calculate starting position
            startPos = Math.floor(bounds.x / (increment * zoomFactor)) * (increment * zoomFactor);
            
            // calculate end position
            endPos = ((bounds.x + bounds.width) / increment + 1) * increment;
           
        } else {
            if (bounds.height > view.height) {
                bounds.y -= view.y;
                bounds.height += view.y;
            }
            tickMarkZero = view.y;
            bounds.x = 0;
            bounds.width = SIZE;
            // calculate starting position
            startPos = Math.floor(bounds.y / (increment * zoomFactor)) * (increment * zoomFactor);
            // calculate end position
            endPos = ((bounds.y + bounds.height) / increment + 1) * increment;
            
        }
        
        // clear bounds
        g.setColor(getBackground());
        // The strip is cleared before drawing, because repaintCaret requests repaints that rely on
        // this to erase the old caret.
        g.fillRect(bounds.x, bounds.y, bounds.width, bounds.height);
        g.setColor(Color.black);
        g.setFont(getFont());
        
        if (orientation == HORIZONTAL) {
            // The edge line runs along row SIZE - 1, the side facing the canvas, and every tick
            // rises from it.
            g.drawLine(bounds.x, SIZE - 1, bounds.x + bounds.width, SIZE - 1);
        } else {
            g.drawLine(SIZE - 1, bounds.y, SIZE - 1, bounds.y + bounds.height);
        }
        
        // all text height is equal
        FontMetrics fm = g.getFontMetrics();
        int fontHeight = fm.getHeight();
        int fontDesent = fm.getAscent();
        
        // calculate the vertical start position of the tickMark
        int strokeSize = 1;
        // Long ticks span the full ruler. Medium ticks leave room for a line of label text, and
        // short ticks are 2 px shorter still.
        int longTickTop = SIZE;
        int mediumTickTop = longTickTop - fontHeight;
        int shortTickTop = mediumTickTop - (2 * strokeSize);
        
        // get the initial value of the tick position
        nTicks = (int)Math.round(startPos / (increment * zoomFactor));
        
        // initially set the mediumTick
        boolean mTick = (nTicks % 2 == 0) ? true : false;
        
        double incPos = startPos;
        // After each long tick mTick is false, so the ticks between labels run short, medium,
        // short and so on.
        while (incPos < endPos) {  
            tickPos = (int)Math.round(incPos + tickMarkZero);
            mark = null;
            int tickTop = longTickTop;
            // draw the tick mark 
            if ((nTicks  % tickCount) == 0) {
                tickTop = longTickTop;
                // The label is the index divided by tickCount, times units; index 30 with units 50
                // reads 150. Negative positions are shown without a sign.
                int tm = ((int)(nTicks / tickCount) * (int)units);
                if (tm < 0) {
                    tm = 0 - tm;
                }
                mark = Integer.toString(tm);
                mTick = false;
            } else {
                if (mTick) {
                    tickTop = mediumTickTop;
                    mTick = false;
                } else {
                    tickTop = shortTickTop;
                    mTick = true;
                }
                mark = null;
            }
            ++nTicks;
                
            if (orientation == HORIZONTAL) {
                g.drawLine(tickPos, SIZE - 1, tickPos, SIZE - tickTop - 1);
                if (mark != null) {
                    // Horizontal labels sit 2 px right of their tick, with the baseline one font
                    // ascent below the top of the strip.
                    g.drawString(mark, tickPos + 2, fontDesent);
                }
            } else {
                g.drawLine(SIZE - 1, tickPos, SIZE - tickTop - 1, tickPos);  
                if (mark != null) {
                    // Vertical labels are drawn one character per row downward from the tick, each
                    // row one font ascent below the one before.
                    int vPos = tickPos;
                    char[] c = mark.toCharArray();
                    for (int i = 0; i < mark.length(); i++) {
                        vPos += fontDesent;
                        g.drawChars(c, i, 1, 2, vPos);
                    }
                }
            }
            // Ticks are spaced increment × zoomFactor screen pixels apart.
            incPos += (increment * zoomFactor);
        }
        
        // draw the caret        
        if (caretVisible) {
            g2.setStroke(caretStroke);
            if (orientation == HORIZONTAL) {
                // The caret is offset by tickMarkZero in the same way as the ticks, so it lines up
                // with the mouse position on the canvas.
                g2.drawLine(caret.x + tickMarkZero, 1, caret.x + tickMarkZero, SIZE - 1);
            } else {
                g2.drawLine(0, caret.y + tickMarkZero, SIZE - 1, caret.y + tickMarkZero);
            }
        }
    }
    
    /**
     * @param h preferred height for the size
     */
    public void setPreferredHeight(int h) {
        // The width is fixed at SIZE; only the length along the canvas follows the argument.
        setPreferredSize(new Dimension(SIZE, h));
    }
    
    /**
     * @param w preferred width for the size
     */
    public void setPreferredWidth(int w) {
        setPreferredSize(new Dimension(w, SIZE));
    }
    
    /**
     *repaint caret
     */
    protected final synchronized void repaintCaret() {
        if (orientation == HORIZONTAL) {
            // Only the 1-pixel strip under the caret is repainted, not the whole ruler.
            repaint(caret.x + tickMarkZero, 1, 1, SIZE - 2);
        } else {
            repaint(1 , caret.y + tickMarkZero, SIZE - 2, 1);
        }
    }
    
    /**
     *canvas is moved
     *@param evt MouseEvent
     */
    private void canvasMouseMoved(MouseEvent evt) {
        // The first repaint request covers the old caret position with the caret hidden, and the
        // second covers the new position, so no stale caret line stays on screen.
        caretVisible = false;
        repaintCaret();
        caret = evt.getPoint();
        caretVisible = true;
        repaintCaret();
    }
    
    /**
     *canvas is dragged
     *@param evt MouseEvent
     */
    private void canvasMouseDragged(MouseEvent evt) {
        // Dragging tracks the caret in the same way as plain movement.
        caretVisible = false;
        repaintCaret();
        caret = evt.getPoint();
        caretVisible = true;
        repaintCaret();
    }
    
    /**
     *canvas is exited
     *@param evt MouseEvent
     */
    private void canvasMouseExited(MouseEvent evt) {  
        // The caret line is erased while the mouse is outside the canvas.
        caretVisible = false;
        repaintCaret();
    }
    
    /**
     *canvas is resized
     *@param evt ComponentEvent
     */
    private void canvasComponentResized(ComponentEvent evt) {  
        // The zoom factor is refreshed only here, so tick spacing changes with zoom only after the
        // canvas reports a resize.
        zoomFactor = canvas.getZoomFactor();
        // get the tick increment and units
        setIncrementAndUnits();
        if (orientation == HORIZONTAL) {
            // The ruler's length follows the canvas, so it scrolls together with the canvas.
            setPreferredWidth(canvas.getWidth());
        } else {
            setPreferredHeight(canvas.getHeight());
        }

        repaint();
    }
}
