/*
 * Holds the canvas display settings (selection color, anti-aliasing, grid color, grid size and
 * dashed grid stroke) in one lazily created shared instance backed by the user Preferences node at
 * PREFERENCES_NODE. The constructor calls load(), so the first getInstance() call fills the fields
 * from stored values or defaults. Setters change only the in-memory fields, and nothing is
 * persisted until save() writes them back under the same keys.
 */
package renmevan.sketsa.prefs;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Stroke;
import java.util.StringTokenizer;
import java.util.prefs.Preferences;

import renmevan.sketsa.util.ColorConvertion;

/**
 * Manage CanvasPreferences options
 */
public class CanvasPreferences extends AbstractPreferencesOption {
    
    /**
     * Created by the first getInstance() call; because getInstance is synchronized, concurrent
     * first calls still share one instance.
     */
    private static CanvasPreferences instance = null;
    private static final String PREFERENCES_NODE = "/renmevan/sketsa/prefs/Canvas";
    
    // keys
    public static final String SELECTION_COLOR_KEY = "selection_color";
    public static final String CANVAS_ANTI_ALIAS_KEY = "canvas_anti_alias";
    
    public static final String GRID_COLOR_KEY = "grid_color";
    public static final String GRID_SIZE_KEY = "grid_size";
    public static final String GRID_STROKE_DASH_KEY = "grid_stroke_dash";
    
    // options
    private Color selectionColor;
    private boolean canvasAntiAlias;
    
    private Color gridColor;
    private int gridSize;    
    private Stroke gridStroke;
    
    public static synchronized CanvasPreferences getInstance() {
        if (instance == null) {
            instance = new CanvasPreferences();
        }
        return instance;
    }
    
    /**
     * Loading here means every field is filled before getInstance returns the instance.
     */
    protected CanvasPreferences() {
        super();
        this.load();
    }
    
    /**
     * Load preferences
     */
    public void load() {
        Preferences preferences = Preferences.userRoot().node(PREFERENCES_NODE);
        String tmp;
        Color color;
        
        // selection color
        tmp = ColorConvertion.colorToString(Color.BLUE, true);
        // The stored string wins, and the hex form of Color.BLUE is used only when the key is
        // absent.
        tmp = preferences.get(SELECTION_COLOR_KEY, tmp);
        color = ColorConvertion.hexStringToColor(tmp);
        // If the conversion yields null, the field keeps its prior value, which is null on the
        // first load.
        if (color != null) {
            this.selectionColor = color;
        }
        
        // canvas anti-alias
        boolean canvasAntiAlias2 = true;
        canvasAntiAlias2 = preferences.getBoolean(CANVAS_ANTI_ALIAS_KEY, canvasAntiAlias2);
        this.canvasAntiAlias = canvasAntiAlias2;
        
        // grid color
        tmp = ColorConvertion.colorToString(Color.GRAY, true);
        tmp = preferences.get(GRID_COLOR_KEY, tmp);
        color = ColorConvertion.hexStringToColor(tmp);
        if (color != null) {
            this.gridColor = color;
        }
        
        // grid size
        int gsize = preferences.getInt(GRID_SIZE_KEY, 50);
        // getInt above returns 50 when the key is missing or its text is not an int. No range
        // check is applied, so zero or negative sizes pass through.
        this.gridSize = gsize;
        
        // grid stroke
        String gridStrokeDash = "1.0,9.0";
        // The dash is stored as comma-separated floats. For example, the default "1.0,9.0" becomes
        // the dash {1.0, 9.0}: one unit drawn and nine units of gap, repeating every ten units.
        gridStrokeDash = preferences.get(GRID_STROKE_DASH_KEY, gridStrokeDash);
        try {
            StringTokenizer stringTokenizer = new StringTokenizer(gridStrokeDash, ",");
            float[] dash = new float[stringTokenizer.countTokens()];
            int idx = 0;
            while (stringTokenizer.hasMoreTokens()) {
                String token = stringTokenizer.nextToken();
                float value = Float.parseFloat(token);
                dash[idx++] = value;
            }
            float dash_phase = 0f;
            this.gridStroke = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f, dash, dash_phase);
        } catch (Exception e) {
            // A token that fails to parse, or an array BasicStroke rejects (for example negative
            // or all-zero lengths), leaves a solid default stroke instead.
            this.gridStroke = new BasicStroke();
        }
    }
    
  
    /**
     * Save preferences
     */
    public void save() {
        Preferences preferences = Preferences.userRoot().node(PREFERENCES_NODE);
        
        // selection color
        String selectionColorCode = ColorConvertion.colorToString(this.selectionColor, true);
        preferences.put(SELECTION_COLOR_KEY, selectionColorCode);
        
        // anti-alias
        preferences.putBoolean(CANVAS_ANTI_ALIAS_KEY, this.canvasAntiAlias);
        
        // grid color
        String gridColorCode = ColorConvertion.colorToString(this.gridColor, true);
        preferences.put(GRID_COLOR_KEY, gridColorCode);
        
        // grid size
        preferences.putInt(GRID_SIZE_KEY, this.gridSize);
        
        // grid stroke
        java.awt.BasicStroke stroke = (java.awt.BasicStroke) this.gridStroke;
        // The cast holds because gridStroke is only ever set to a BasicStroke, either by load() or
        // by setGridStroke.
        float[] dashArray = stroke.getDashArray();
        
        // A solid stroke has no dash array, and removing the key makes the next load() fall back
        // to the "1.0,9.0" dash.
        if (dashArray == null) {
            preferences.remove(GRID_STROKE_DASH_KEY);
        } else {
            StringBuffer value = new StringBuffer();            
            for (int i = 0; i < dashArray.length; i++) {
                value.append(dashArray[i]).append(",");
            }            
            // Each value is followed by a comma, so the last one is cut off: {1.0, 9.0} builds
            // "1.0,9.0," and stores "1.0,9.0".
            String gridStrokeDash = value.substring(0, value.length() - 1);
            preferences.put(GRID_STROKE_DASH_KEY, gridStrokeDash);
        }
    }
    
    /**
     * Setters change only memory; save() must be called to persist.
     */
    public void setSelectionColor(final Color selectionColor) {
        this.selectionColor = selectionColor;
    }
    
    public Color getSelectionColor() {
        return this.selectionColor;
    }
    
    public void setCanvasAntiAliased(final boolean canvasAntiAlias) {
        this.canvasAntiAlias = canvasAntiAlias;
    }
    
    public boolean isCanvasAntiAliased() {
        return this.canvasAntiAlias;
    }
    
    public void setGridColor(final Color gridColor) {
        this.gridColor = gridColor;
    }
    
    public Color getGridColor() {
        return this.gridColor;
    }
    
    public void setGridSize(final int gridSize) {
        this.gridSize = gridSize;
    }
    
    public int getGridSize() {
        return this.gridSize;
    }
    
    public void setGridStroke(final java.awt.BasicStroke gridStroke) {
        this.gridStroke = gridStroke;
    }
    
    public Stroke getGridStroke() {
        return this.gridStroke;
    }    
}
