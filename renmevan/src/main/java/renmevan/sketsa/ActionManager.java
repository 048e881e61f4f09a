/*
 * Builds and holds one Swing Action per menu command and routes every fired action to a handler
 * that works on the active SVG document. The shared instance fills a map keyed by command string
 * when it is first created. Each Action forwards its event to menuActionPerformed, which picks a
 * handler from the event's command text. Most handlers look up the active document through
 * DocumentManager and its canvas window through WindowManager, and return early when there is
 * none. Handlers that change the DOM wrap the change in a DOMUndoManager start/end pair so it
 * becomes one named undo step.
 */
package renmevan.sketsa;

import java.awt.Cursor;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.TransferHandler;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.command.DuplicateIdFinderPane;
import renmevan.sketsa.command.InsertImagePane;
import renmevan.sketsa.command.NewDocumentPane;
import renmevan.sketsa.command.PathModifier;
import renmevan.sketsa.command.TransformPane;
import renmevan.sketsa.io.SVGFileFilter;
import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGTransform;
import org.w3c.dom.svg.SVGTransformList;
import org.w3c.dom.svg.SVGTransformable;

public class ActionManager {

    // Constants ID for Action
    public static final String FILE_ACTION_COMMAND = "file";
    /**
     * Each value is both the key under which its Action is stored in actionMap and the command
     * text that menuActionPerformed compares against, so changing a string here changes which
     * branch handles it.
     */
    public static final String NEW_DOCUMENT_ACTION_COMMAND = "new_document";
    public static final String OPEN_ACTION_COMMAND = "open";
    public static final String CLOSE_ACTION_COMMAND = "close";
    public static final String SAVE_ACTION_COMMAND = "save";
    public static final String SAVE_AS_ACTION_COMMAND = "save_as";
    public static final String EXPORT_ACTION_COMMAND = "export";
    public static final String PREFERENCES_ACTION_COMMAND = "preferences";
    public static final String EXIT_ACTION_COMMAND = "exit";

    public static final String EDIT_ACTION_COMMAND = "edit";
    public static final String UNDO_ACTION_COMMAND = "undo";
    public static final String REDO_ACTION_COMMAND = "redo";
    public static final String CUT_ACTION_COMMAND = "cut";
    public static final String COPY_ACTION_COMMAND = "copy";
    public static final String PASTE_ACTION_COMMAND = "paste";
    public static final String DELETE_ACTION_COMMAND = "delete";

    public static final String VIEW_ACTION_COMMAND = "view";
    public static final String SHOW_RULER_ACTION_COMMAND = "show_ruler";
    public static final String SHOW_GRID_ACTION_COMMAND = "show_grid";
    public static final String REFRESH_ACTION_COMMAND = "refresh";
    public static final String ZOOM_IN_ACTION_COMMAND = "zoom_in";
    public static final String ZOOM_OUT_ACTION_COMMAND = "zoom_out";
    public static final String ZOOM_ACTION_COMMAND = "zoom";
    /**
     * The five zoom percent commands must keep the form "zoom_" + number + "%", because
     * zoomPercentActionPerformed strips the first five characters and the last one and parses what
     * remains. For example, "zoom_200%" becomes "200", which gives a factor of 2.0.
     */
    public static final String ZOOM_25_PERCENT_ACTION_COMMAND = "zoom_25%";
    public static final String ZOOM_50_PERCENT_ACTION_COMMAND = "zoom_50%";
    public static final String ZOOM_100_PERCENT_ACTION_COMMAND = "zoom_100%";
    public static final String ZOOM_200_PERCENT_ACTION_COMMAND = "zoom_200%";
    public static final String ZOOM_400_PERCENT_ACTION_COMMAND = "zoom_400%";

    public static final String INSERT_ACTION_COMMAND = "insert";
    public static final String INSERT_IMAGE_ACTION_COMMAND = "insert_image";

    public static final String MODIFY_ACTION_COMMAND = "modify";

    public static final String TRANSFORM_ACTION_COMMAND = "transform";
    public static final String FLIP_HORIZONTAL_ACTION_COMMAND = "flip_horizontal";
    public static final String FLIP_VERTICAL_ACTION_COMMAND = "flip_vertical";
    public static final String TRANSFORM_DIALOG_ACTION_COMMAND = "transform_dialog";

    public static final String ARRANGE_ACTION_COMMAND = "arrange";
    public static final String MOVE_UP_ACTION_COMMAND = "move_up";
    public static final String MOVE_DOWN_ACTION_COMMAND = "move_down";
    public static final String MOVE_TOP_ACTION_COMMAND = "move_top";
    public static final String MOVE_BOTTOM_ACTION_COMMAND = "move_bottom";

    public static final String GROUP_ACTION_COMMAND = "group";
    public static final String UNGROUP_ACTION_COMMAND = "ungroup";

    public static final String CONVERT_TO_PATH_ACTION_COMMAND = "convert_to_path";
    public static final String PATH_SIMPLIFY_ACTION_COMMAND = "path_simplify";

    public static final String TOOLS_ACTION_COMMAND = "tools";
    public static final String PREVIEW_ACTION_COMMAND = "preview";
    public static final String DUPLICATE_ID_FINDER_ACTION_COMMAND = "duplicate_id_finder";

    public static final String WINDOW_ACTION_COMMAND = "window";
    public static final String TOOLBOX_ACTION_COMMAND = "toolbox";
    public static final String PROPERTY_EDITOR_ACTION_COMMAND = "property_editor";
    public static final String RESOURCE_EDITOR_ACTION_COMMAND = "resource_editor";
    public static final String DOM_EDITOR_ACTION_COMMAND = "dom_editor";
    public static final String SOURCE_EDITOR_ACTION_COMMAND = "source_editor";
    public static final String TEXT_STYLE_ACTION_COMMAND = "text_style";

    public static final String HELP_ACTION_COMMAND = "help";
    public static final String HELP_CONTENT_ACTION_COMMAND = "help_content";
    public static final String SYSTEM_INFO_ACTION_COMMAND = "system_info";
    public static final String ABOUT_ACTION_COMMAND = "about";

    /**
     * Used as a prefix, not as a whole command. A recent-file entry whose command is this text
     * followed by a filename is routed by startsWith and then has the prefix cut off to get the
     * path.
     */
    public static final String MRUFILES_ACTION_COMMAND = "MRUFiles";
    public static final String DOCUMENTS_ACTION_COMMAND = "documents";

    public static final String DOCUMENT_KEY = "document_key";

    /** The resource bundle to use */
    private final static ResourceBundle messages;

    static {
        // The bundle reference is read once, when this class is initialized. Any bundle assigned
        // to Sketsa.GLOBAL_RESOURCE_BUNDLE after that point is not seen here.
        messages = Sketsa.GLOBAL_RESOURCE_BUNDLE;
    }

    /**
     * Single instance
     */
    private static ActionManager instance = null;

    /**
     * Return the single instance of the ActionManager
     * @return the ActionManager
     */
    public static synchronized ActionManager getInstance() {
        // The check and the assignment run under the class lock, because the method is
        // synchronized. Concurrent first calls therefore build only one instance and only one
        // action map.
        if (instance == null) {
            instance = new ActionManager();
        }

        // Callers get the same instance every time. Its action map is filled, but its
        // context-sensitive support stays null until initContextSensitiveSupport is called.
        return instance;
    }

    /** The actionMap to store the action */
    private Map actionMap = new HashMap();
    
    /** The ActionContextSensitiveSupport */
    private ActionContextSensitiveSupport contextSensitiveSupport;
    
    /**
     * Protected constructor
     */
    protected ActionManager() {
        // All Actions are registered here, so getActionMap is complete as soon as getInstance
        // returns.
        buildActionMap();
    }
    
    /**
     * The constructor does not call this method, so the support object exists only once some
     * caller invokes it. Calling it a second time replaces the support object with a freshly
     * initialized one.
     */
    public void initContextSensitiveSupport() {
        this.contextSensitiveSupport = new ActionContextSensitiveSupport();
        this.contextSensitiveSupport.init();
    }
    
    /**
     * Get the action map
     * @return the action map
     */
    public Map getActionMap() {
        // Returns the live map, not a copy. Later calls to createAction add to the same map that
        // callers already hold.
        return actionMap;
    }
    
    /**
     * Registers every command, including group names such as "file", "edit" and "window".
     * menuActionPerformed has no branch for those names, so firing one of them does nothing.
     */
    private void buildActionMap() {
        // File Action
        createAction(FILE_ACTION_COMMAND);
        createAction(NEW_DOCUMENT_ACTION_COMMAND);
        createAction(OPEN_ACTION_COMMAND);
        createAction(MRUFILES_ACTION_COMMAND);
        createAction(CLOSE_ACTION_COMMAND);
        createAction(SAVE_ACTION_COMMAND);
        createAction(SAVE_AS_ACTION_COMMAND);
        createAction(EXPORT_ACTION_COMMAND);
        createAction(PREFERENCES_ACTION_COMMAND);
        createAction(EXIT_ACTION_COMMAND);

        // Edit Action
        createAction(EDIT_ACTION_COMMAND);
        createAction(UNDO_ACTION_COMMAND);
        createAction(REDO_ACTION_COMMAND);
        createAction(CUT_ACTION_COMMAND);
        createAction(COPY_ACTION_COMMAND);
        createAction(PASTE_ACTION_COMMAND);
        createAction(DELETE_ACTION_COMMAND);

        // View Action
        createAction(VIEW_ACTION_COMMAND);
        createAction(SHOW_RULER_ACTION_COMMAND);
        createAction(SHOW_GRID_ACTION_COMMAND);
        createAction(REFRESH_ACTION_COMMAND);
        createAction(ZOOM_IN_ACTION_COMMAND);
        createAction(ZOOM_OUT_ACTION_COMMAND);
        createAction(ZOOM_ACTION_COMMAND);
        createAction(ZOOM_25_PERCENT_ACTION_COMMAND);
        createAction(ZOOM_50_PERCENT_ACTION_COMMAND);
        createAction(ZOOM_100_PERCENT_ACTION_COMMAND);
        createAction(ZOOM_200_PERCENT_ACTION_COMMAND);
        createAction(ZOOM_400_PERCENT_ACTION_COMMAND);

        // Insert Action
        createAction(INSERT_ACTION_COMMAND);
        createAction(INSERT_IMAGE_ACTION_COMMAND);

        // Modify Action
        createAction(MODIFY_ACTION_COMMAND);

        // Transform Action
        createAction(TRANSFORM_ACTION_COMMAND);
        createAction(FLIP_HORIZONTAL_ACTION_COMMAND);
        createAction(FLIP_VERTICAL_ACTION_COMMAND);
        createAction(TRANSFORM_DIALOG_ACTION_COMMAND);

        // Arrange Action
        createAction(ARRANGE_ACTION_COMMAND);
        createAction(MOVE_UP_ACTION_COMMAND);
        createAction(MOVE_DOWN_ACTION_COMMAND);
        createAction(MOVE_TOP_ACTION_COMMAND);
        createAction(MOVE_BOTTOM_ACTION_COMMAND);

        // Group Action
        createAction(GROUP_ACTION_COMMAND);
        createAction(UNGROUP_ACTION_COMMAND);

        // Path Action
        createAction(CONVERT_TO_PATH_ACTION_COMMAND);
        createAction(PATH_SIMPLIFY_ACTION_COMMAND);

        // Tools Action
        createAction(TOOLS_ACTION_COMMAND);
        createAction(PREVIEW_ACTION_COMMAND);
        createAction(DUPLICATE_ID_FINDER_ACTION_COMMAND);

        // Window Action
        createAction(WINDOW_ACTION_COMMAND);
        createAction(DOCUMENTS_ACTION_COMMAND);
        createAction(TOOLBOX_ACTION_COMMAND);
        createAction(PROPERTY_EDITOR_ACTION_COMMAND);
        createAction(RESOURCE_EDITOR_ACTION_COMMAND);
        createAction(DOM_EDITOR_ACTION_COMMAND);
        createAction(SOURCE_EDITOR_ACTION_COMMAND);
        createAction(TEXT_STYLE_ACTION_COMMAND);

        // Help Action
        createAction(HELP_ACTION_COMMAND);
        createAction(HELP_CONTENT_ACTION_COMMAND);
        createAction(SYSTEM_INFO_ACTION_COMMAND);
        createAction(ABOUT_ACTION_COMMAND);

    }

    /**
     * Create an Action, setting its actionCommand to the actionCommand
     * and then register it into the actionMap.
     * @param actionCommand the actionCommand
     * @return the Action
     */
    public Action createAction(final String actionCommand) {
        // Every Action shares this one body. The behaviour is chosen later from the event's
        // command string, not from which Action object was fired.
        Action action = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                menuActionPerformed(e);
            }
        };

        // Only the command key is set, with no name or icon. Any label a component shows must come
        // from somewhere else.
        action.putValue(Action.ACTION_COMMAND_KEY, actionCommand);

        // The map key is the command string. Calling createAction twice with the same command
        // replaces the first Action in the map, while components built from the old one keep it.
        actionMap.put(action.getValue(Action.ACTION_COMMAND_KEY), action);

        return action;
    }
    
    private void menuActionPerformed(ActionEvent e) {
        // Dispatch reads the command from the event, not from the Action. An event whose command
        // differs from the stored one, such as a recent-file entry carrying a filename, can still
        // be routed.
        String actionCommand = e.getActionCommand();
        
        if (actionCommand.equals(EXIT_ACTION_COMMAND)) {
            exitActionPerformed(e);
        } else if (actionCommand.equals(NEW_DOCUMENT_ACTION_COMMAND)) {
            newDocumentActionPerformed(e);
        } else if (actionCommand.equals(OPEN_ACTION_COMMAND)) {
            openActionPerformed(e);
        } else if (actionCommand.equals(CLOSE_ACTION_COMMAND)) {
            closeActionPerformed(e);
        } else if (actionCommand.equals(SAVE_ACTION_COMMAND)) {
            saveActionPerformed(e);
        } else if (actionCommand.equals(SAVE_AS_ACTION_COMMAND)) {
            saveAsActionPerformed(e);
        } else if (actionCommand.equals(EXPORT_ACTION_COMMAND)) {
            exportActionPerformed(e);
        } else if (actionCommand.equals(PREFERENCES_ACTION_COMMAND)) {
            preferencesActionPerformed(e);
        } else if (actionCommand.equals(UNDO_ACTION_COMMAND)) {
            undoActionPerformed(e);
        } else if (actionCommand.equals(REDO_ACTION_COMMAND)) {
            redoActionPerformed(e);
        } else if (actionCommand.equals(CUT_ACTION_COMMAND)) {
            cutActionPerformed(e);
        } else if (actionCommand.equals(COPY_ACTION_COMMAND)) {
            copyActionPerformed(e);
        } else if (actionCommand.equals(PASTE_ACTION_COMMAND)) {
            pasteActionPerformed(e);
        } else if (actionCommand.equals(DELETE_ACTION_COMMAND)) {
            deleteActionPerformed(e);
        } else if (actionCommand.equals(SHOW_RULER_ACTION_COMMAND)) {
            showRulerActionPerformed(e);
        } else if (actionCommand.equals(SHOW_GRID_ACTION_COMMAND)) {
            showGridActionPerformed(e);
        } else if (actionCommand.equals(REFRESH_ACTION_COMMAND)) {
            refreshActionPerformed(e);
        } else if (actionCommand.equals(ZOOM_IN_ACTION_COMMAND)) {
            // Zoom in and zoom out share one handler, which tells them apart by comparing the
            // command with ZOOM_IN_ACTION_COMMAND.
            zoomActionPerformed(e);
        } else if (actionCommand.equals(ZOOM_OUT_ACTION_COMMAND)) {
            zoomActionPerformed(e);
        } else if (actionCommand.equals(ZOOM_25_PERCENT_ACTION_COMMAND)) {
            // All five fixed zoom levels share one handler, which reads the percentage out of the
            // command text itself.
            zoomPercentActionPerformed(e);
        } else if (actionCommand.equals(ZOOM_50_PERCENT_ACTION_COMMAND)) {
            zoomPercentActionPerformed(e);
        } else if (actionCommand.equals(ZOOM_100_PERCENT_ACTION_COMMAND)) {
            zoomPercentActionPerformed(e);
        } else if (actionCommand.equals(ZOOM_200_PERCENT_ACTION_COMMAND)) {
            zoomPercentActionPerformed(e);
        } else if (actionCommand.equals(ZOOM_400_PERCENT_ACTION_COMMAND)) {
            zoomPercentActionPerformed(e);
        } else if (actionCommand.equals(INSERT_IMAGE_ACTION_COMMAND)) {
            insertImageActionPerformed(e);
        } else if (actionCommand.equals(FLIP_HORIZONTAL_ACTION_COMMAND)) {
            // Both flip directions share one handler, which treats any command other than
            // flip_horizontal as a vertical flip.
            flipActionPerformed(e);
        } else if (actionCommand.equals(FLIP_VERTICAL_ACTION_COMMAND)) {
            flipActionPerformed(e);
        } else if (actionCommand.equals(TRANSFORM_DIALOG_ACTION_COMMAND)) {
            transformDialogActionPerformed(e);
        } else if (actionCommand.equals(CONVERT_TO_PATH_ACTION_COMMAND)) {
            convertToPathActionPerformed(e);
        } else if (actionCommand.equals(PATH_SIMPLIFY_ACTION_COMMAND)) {
            pathSimplifyActionPerformed(e);
        } else if (actionCommand.equals(GROUP_ACTION_COMMAND)) {
            groupActionPerformed(e);
        } else if (actionCommand.equals(UNGROUP_ACTION_COMMAND)) {
            ungroupActionPerformed(e);
        } else if (actionCommand.equals(MOVE_UP_ACTION_COMMAND)) {
            moveUpActionPerformed(e);
        } else if (actionCommand.equals(MOVE_DOWN_ACTION_COMMAND)) {
            moveDownActionPerformed(e);
        } else if (actionCommand.equals(MOVE_TOP_ACTION_COMMAND)) {
            moveTopActionPerformed(e);
        } else if (actionCommand.equals(MOVE_BOTTOM_ACTION_COMMAND)) {
            moveBottomActionPerformed(e);
        } else if (actionCommand.equals(PREVIEW_ACTION_COMMAND)) {
            previewActionPerformed(e);
        } else if (actionCommand.equals(DUPLICATE_ID_FINDER_ACTION_COMMAND)) {
            duplicateIdFinderActionPerformed(e);
        } else if (actionCommand.equals(TOOLBOX_ACTION_COMMAND)) {
            toolboxActionPerformed(e);
        } else if (actionCommand.equals(PROPERTY_EDITOR_ACTION_COMMAND)) {
            propertyEditorActionPerformed(e);
        } else if (actionCommand.equals(RESOURCE_EDITOR_ACTION_COMMAND)) {
            resourceEditorActionPerformed(e);
        } else if (actionCommand.equals(DOM_EDITOR_ACTION_COMMAND)) {
            domEditorActionPerformed(e);
        } else if (actionCommand.equals(SOURCE_EDITOR_ACTION_COMMAND)) {
            sourceEditorActionPerformed(e);
        } else if (actionCommand.equals(TEXT_STYLE_ACTION_COMMAND)) {
            textStyleActionPerformed(e);
        } else if (actionCommand.equals(HELP_CONTENT_ACTION_COMMAND)) {
            helpContentActionPerformed(e);
        } else if (actionCommand.equals(SYSTEM_INFO_ACTION_COMMAND)) {
            systemInfoActionPerformed(e);
        } else if (actionCommand.equals(ABOUT_ACTION_COMMAND)) {
            aboutActionPerformed(e);
        } else if (actionCommand.startsWith(MRUFILES_ACTION_COMMAND))   {
            mruFilesActionPerformed(e);
        }
    }

    /**
     * Helper method, to save a document
     * @param document to save
     * @param filename the location to save the document
     */
    private void saveDocument(SVGDocument document, String filename) {
        // Failures are reported in a dialog and not rethrown, so callers such as
        // saveActionPerformed cannot tell whether the save succeeded.
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        try {
            documentManager.saveDocument(document, filename);
        } catch (OutOfMemoryError error) {
            JOptionPane.showMessageDialog(windowManager.getApplicationFrame(),
                    messages.getString("message.outOfMemoryError.text"),
                    messages.getString("message.outOfMemoryError.title"),
                    JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            // For every other failure, the dialog shows the exception's own message, which may be
            // null or blank.
            JOptionPane.showMessageDialog(windowManager.getApplicationFrame(),
                    e.getMessage(),
                    messages.getString("message.saveDocumentError.title"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Helper method. open a document
     * @param file to open
     */
    private void openDocument(File file) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        // The frame's current cursor is saved so that the finally block can put back exactly what
        // was there before.
        JFrame applicationFrame = windowManager.getApplicationFrame();
        Cursor oldCursor = applicationFrame.getCursor();
        // A wait cursor is shown while DocumentManager opens the file, which runs on the calling
        // thread.
        applicationFrame.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

        try {
            documentManager.openDocument(file);
        } catch (OutOfMemoryError error) {
            JOptionPane.showMessageDialog(windowManager.getApplicationFrame(),
                    messages.getString("message.outOfMemoryError.text"),
                    messages.getString("message.outOfMemoryError.title"),
                    JOptionPane.ERROR_MESSAGE);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(windowManager.getApplicationFrame(),
                    e.getMessage(),
                    messages.getString("message.openDocumentError.title"),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            // The cursor is restored in finally, so an error dialog or an unexpected throwable
            // does not leave the wait cursor showing.
            applicationFrame.setCursor(oldCursor);
        }
    }
    
    private void exitActionPerformed(ActionEvent e) {
        // hide the application frame instead of exiting
        WindowManager windowManager = WindowManager.getInstance();
        JFrame applicationFrame = windowManager.getApplicationFrame();
        
        // Only hides the frame. Nothing in this method ends the process or closes the open
        // documents.
        applicationFrame.setVisible(false);
    }

    private void newDocumentActionPerformed(ActionEvent e) {
        JFrame applicationFrame = WindowManager.getInstance().getApplicationFrame();
        NewDocumentPane newDocumentPane = new NewDocumentPane();

        // A document is created only when the dialog returns OK_OPTION. Cancelling or closing the
        // dialog creates nothing.
        if (newDocumentPane.showDialog(applicationFrame) == JOptionPane.OK_OPTION) {
            float width = newDocumentPane.getSVGWidth();
            float height = newDocumentPane.getSVGHeight();
            DocumentManager documentManager = DocumentManager.getInstance();
            // The width and height go in as Float.toString text, so 400f arrives as "400.0". The
            // first argument is passed as null.
            documentManager.newDocument(null, Float.toString(width), Float.toString(height));
        }
    }

    private void openActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        SVGFileFilter fileFilter = new SVGFileFilter();

        // The chooser comes from WindowManager and is shared with the save-as handler, so the
        // filter and selection mode set here stay on it for later dialogs.
        JFileChooser fileChooser = windowManager.getFileChooser();
        fileChooser.setFileFilter(fileFilter);
        // FILES_ONLY stops a directory from being returned as the file to open.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        if (fileChooser.showOpenDialog(windowManager.getApplicationFrame()) == JFileChooser.APPROVE_OPTION) {
            File file = fileChooser.getSelectedFile();
            openDocument(file);
        }
    }

    private void mruFilesActionPerformed(ActionEvent e) {
        String actionCommand = e.getActionCommand();
        // Cuts off the prefix so that only the path is left. For example, "MRUFilesdrawing.svg"
        // yields "drawing.svg", and a command that is exactly "MRUFiles" yields the empty string.
        String filename = actionCommand.substring(MRUFILES_ACTION_COMMAND.length());
        File file = new File(filename);
        openDocument(file);
    }

    private void closeActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();
        SVGDocument document = documentManager.getActiveDocument();
        
        // With no active document, there is no canvas window to close, so the method returns.
        if (document == null) {
            return;
        }

        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        // Closing goes through the canvas window's default close action, so that window decides
        // what happens to the document.
        canvasWindow.doDefaultCloseAction();
    }

    private void saveActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();
        SVGDocument document = documentManager.getActiveDocument();

        if (document == null) {
            return;
        }

        // A document with no recorded filename is handed to save-as, so that the user picks a
        // location first.
        String filename = documentManager.getDocumentFilename(document);
        if (filename != null) {
            saveDocument(document, filename);
        } else {
            // The same event is passed on unchanged. saveAsActionPerformed does not read its
            // command, so this is harmless.
            saveAsActionPerformed(e);
        }
    }

    private void saveAsActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();
        SVGDocument document = documentManager.getActiveDocument();
        
        if (document == null) {
            return;
        }

        SVGFileFilter fileFilter = new SVGFileFilter();
        JFileChooser fileChooser = windowManager.getFileChooser();
        // Sets the SVG filter on the shared chooser again, because other handlers may have changed
        // it since the last save.
        fileChooser.setFileFilter(fileFilter);

        if (fileChooser.showSaveDialog(windowManager.getApplicationFrame()) == JFileChooser.APPROVE_OPTION) {
            // The chosen file is turned into a path string, because saveDocument takes a filename
            // rather than a File.
            String filename = fileChooser.getSelectedFile().toString();

            // poor man's suffix check
            String lowerFilename = filename.toLowerCase();

            // The suffix check ignores case, so "Drawing.SVG" and "map.svgz" are kept as they are.
            // "drawing" becomes "drawing.svg", and "drawing.png" becomes "drawing.png.svg".
            if (!(lowerFilename.endsWith(".svg") || lowerFilename.endsWith(".svgz"))) {
                filename = filename + ".svg";
            }

            saveDocument(document, filename);
        }
    }

    private void exportActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();

        if (document == null) {
            return;
        }

        // Export works on the active document passed in here, so nothing is exported when no
        // document is active.
        windowManager.openExportWindow(document);
    }

    private void preferencesActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        windowManager.openPreferencesWindow();
    }

    private void undoActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();

        if (document == null) {
            return;
        }

        // The canvas is needed both to clear the selection and to refresh the view after the undo.
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        VectorCanvas canvas = canvasWindow.getCanvas();
       
        // The selection is cleared before the undo runs, so no elements stay selected across the
        // DOM change being reverted.
        canvas.getCanvasSelection().clearSelection();
        // The undo manager comes from DocumentManager for this document. The edit handlers further
        // down reach theirs through the static DOMUndoManager.getUndoManager on the canvas
        // document.
        DOMUndoManager undoManager = documentManager.getUndoManager(document);

        // canUndo is checked first so that an empty history shows a "cannot undo" dialog. The
        // catch covers an undo that fails while it is running.
        if (undoManager.canUndo()) {
            try {
                undoManager.undo();
            } catch (CannotUndoException ex) {
                JOptionPane.showMessageDialog(windowManager.getApplicationFrame(),
                        messages.getString("message.cannotUndoException.text"),
                        messages.getString("message.cannotUndoException.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(windowManager.getApplicationFrame(),
                    messages.getString("message.cannotUndo.text"),
                    messages.getString("message.cannotUndo.title"),
                    JOptionPane.ERROR_MESSAGE);
        }

        // set the tool again to update the UI
        canvas.setTool(canvas.getTool());

        // Runs whether or not the undo succeeded, so the canvas always redraws what the DOM now
        // holds.
        canvas.refresh();
    }

    private void redoActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();

        if (document == null) {
            return;
        }

        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        VectorCanvas canvas = canvasWindow.getCanvas();
       
        // As with undo, the selection is dropped before the DOM is changed back.
        canvas.getCanvasSelection().clearSelection();
        DOMUndoManager undoManager = documentManager.getUndoManager(document);

        // canRedo separates "nothing to redo" from a redo that throws, and each case gets its own
        // dialog text.
        if (undoManager.canRedo()) {
            try {
                undoManager.redo();
            } catch (CannotRedoException ex) {
                JOptionPane.showMessageDialog(windowManager.getApplicationFrame(),
                        messages.getString("message.cannotRedoException.text"),
                        messages.getString("message.cannotRedoException.title"),
                        JOptionPane.ERROR_MESSAGE);
            }
        } else {
            JOptionPane.showMessageDialog(windowManager.getApplicationFrame(),
                    messages.getString("message.cannotRedo.text"),
                    messages.getString("message.cannotRedo.title"),
                    JOptionPane.ERROR_MESSAGE);
        }

        // set the tool again to update the UI
        canvas.setTool(canvas.getTool());

        // Setting the tool again and refreshing run after the redo or the error dialog, so the
        // view always matches the DOM.
        canvas.refresh();
    }
    
    private void cutActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();

        // The document may be null here. Only the lookup of the canvas window is checked, and the
        // method returns when that lookup gives null.
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) return;
        VectorCanvas canvas = canvasWindow.getCanvas();

        // The canvas's own TransferHandler decides what the selection turns into on the clipboard.
        TransferHandler transferHandler = canvas.getTransferHandler();
 
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // A MOVE export can remove the selection from the document, so the start/end pair records
        // that removal as a single "cut" undo step.
        undoManager.start("cut");

        try {
            transferHandler.exportToClipboard(canvas, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.MOVE);
        } finally {
            // end runs in finally, so an exception during the export does not leave the undo step
            // open.
            undoManager.end();
        }
    }
    
    private void copyActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();

        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) return;
        VectorCanvas canvas = canvasWindow.getCanvas();

        TransferHandler transferHandler = canvas.getTransferHandler();

        // COPY leaves the document unchanged, which is why this handler opens no undo step.
        transferHandler.exportToClipboard(canvas, Toolkit.getDefaultToolkit().getSystemClipboard(), TransferHandler.COPY);
    }
    
    private void pasteActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();

        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) return;
        VectorCanvas canvas = canvasWindow.getCanvas();

        TransferHandler transferHandler = canvas.getTransferHandler();

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // Everything importData adds to the DOM is recorded as a single "paste" undo step.
        undoManager.start("paste");

        try {
            // Passing null as the requestor is allowed by Clipboard.getContents. The contents can
            // be null when the clipboard holds nothing.
            Transferable transferable = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
            transferHandler.importData(canvas, transferable);
        } catch (NullPointerException ex) {
            // nothing to paste
            return;
        } finally {
            // end runs in finally, so the early return in the NullPointerException branch still
            // closes the undo step.
            undoManager.end();
        }
    }
    
    private void deleteActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();

        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) return;
        VectorCanvas canvas = canvasWindow.getCanvas();

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // Every element removed by deleteSelection belongs to one undo step labelled "Delete
        // Selection".
        undoManager.start("Delete Selection");

        try {
            canvas.deleteSelection();
        } finally {
            // The step is closed even if deleteSelection throws, so later edits are not merged
            // into it.
            undoManager.end();
        }
    }

    /**
     * Opening the toolbox does not depend on an active document.
     */
    private void toolboxActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        windowManager.openToolbox();
    }

    private void propertyEditorActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        windowManager.openPropertyEditor();
    }
    
    private void resourceEditorActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        windowManager.openResourceEditor();
    }

    private void domEditorActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();
        
        SVGDocument document = documentManager.getActiveDocument();
        if (document != null) {
            // The DOM editor is opened with no document argument. Only the active-document check
            // here guards it.
            windowManager.openDOMEditorWindow();

            // The canvas is looked up again and refreshed if found, so the drawing is redrawn
            // after the DOM editor window opens.
            VectorCanvas canvas = windowManager.getCanvas(document);

            if (canvas != null) {
                canvas.refresh();
            }
        } else {
            // Tells the user there is no active document instead of opening an empty editor.
            JOptionPane.showMessageDialog(windowManager.getApplicationFrame(),
                    messages.getString("message.noActiveDocument.text"),
                    messages.getString("message.noActiveDocument.title"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void sourceEditorActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();
        
        SVGDocument document = documentManager.getActiveDocument();
        if (document != null) {
            // Unlike the DOM editor, the source editor receives the document directly.
            windowManager.openSourceEditorWindow(document);
        } else {
            JOptionPane.showMessageDialog(windowManager.getApplicationFrame(),
                    messages.getString("message.noActiveDocument.text"),
                    messages.getString("message.noActiveDocument.title"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void previewActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        if (document != null) {
            // The preview window is given the result of DocumentManager.copyDocument rather than
            // the active document object itself.
            windowManager.openPreviewWindow(DocumentManager.copyDocument(document));
        } else {
            JOptionPane.showMessageDialog(windowManager.getApplicationFrame(),
                    messages.getString("message.noActiveDocument.text"),
                    messages.getString("message.noActiveDocument.title"),
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void textStyleActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        windowManager.openTextStyleEditor();
    }
    
    private void showRulerActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow != null) {
            // Casts the event source without checking it, so this command must only be fired from
            // a check box menu item.
            JCheckBoxMenuItem checkBoxMenuItem = (JCheckBoxMenuItem) e.getSource();

            // Swing toggles the check box before it fires the action, so isSelected is already the
            // new state that the ruler should take.
            boolean state = checkBoxMenuItem.isSelected();
            canvasWindow.setRulerVisible(state);
        }
    }

    private void showGridActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow != null) {
            JCheckBoxMenuItem checkBoxMenuItem = (JCheckBoxMenuItem) e.getSource();

            boolean state = checkBoxMenuItem.isSelected();
            // The grid flag is set on the canvas and then repainted, so the change shows at once.
            canvasWindow.getCanvas().setGridVisible(state);
            canvasWindow.getCanvas().repaint();
        }
    }

    private void refreshActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();
        
        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow != null) {
            // Refresh is delegated to the canvas window and does nothing when there is no window
            // for the active document.
            canvasWindow.refresh();
        }
    }

    private void zoomActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);

        if (canvasWindow == null) {
            return;
        }

        VectorCanvas canvas = canvasWindow.getCanvas();
        
        double zf;
        // Zoom in adds 0.5 to the current factor and caps the result at 4.0. For example, 1.0
        // becomes 1.5, and 3.75 becomes 4.25, which is then cut to 4.0.
        if (e.getActionCommand().equals(ZOOM_IN_ACTION_COMMAND)) {
            zf = canvas.getZoomFactor();
            zf += 0.5;
            if (zf > 4.0) {
                zf = 4.0;
            }
        } else {
            // Zoom out subtracts 0.5 and floors the result at 0.25. For example, 1.0 becomes 0.5,
            // and 0.5 or 0.75 falls to 0.25 or lower and is set to 0.25. Zooming in again from
            // 0.25 then gives 0.75, not 0.5.
            zf = canvas.getZoomFactor();
            zf -= 0.5;
            if (zf <= 0.25) {
                zf = 0.25;
            }
        }

        canvas.zoom(zf);
        // Sets the current tool again after zooming, as the undo handler does, so the tool picks
        // up the new zoom factor.
        canvas.setTool(canvas.getTool());
    }

    private void zoomPercentActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) {
            return;
        }

        String actionCommand = e.getActionCommand();
        // Removes the five-character "zoom_" prefix and the trailing "%". For example, "zoom_25%"
        // becomes "25", which divided by 100 gives a factor of 0.25. Any command that does not
        // follow this shape fails in parseDouble.
        actionCommand = actionCommand.substring(5, actionCommand.length() - 1);
        double zf = Double.parseDouble(actionCommand);
        zf = zf / 100;

        VectorCanvas canvas = canvasWindow.getCanvas();
        canvas.zoom(zf);
        // Sets the tool again after zooming, in the same way as zoomActionPerformed.
        canvas.setTool(canvas.getTool());
    }

    private void flipActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        boolean horizontal = false;
        if (e.getActionCommand().equals(FLIP_HORIZONTAL_ACTION_COMMAND)) {
            horizontal = true;
        }

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) {
            return;
        }

        VectorCanvas canvas = canvasWindow.getCanvas();

        CanvasModel model = canvas.getModel();
        // Only the graphics elements in the selection are collected, so a selection made up only
        // of other nodes counts as empty below.
        List selectedElementList = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());

        if (selectedElementList.isEmpty()) {
            JOptionPane.showMessageDialog(windowManager.getApplicationFrame(),
                    VectorCanvas.RESOURCE_BUNDLE.getString("message.selectionEmpty.text"),
                    VectorCanvas.RESOURCE_BUNDLE.getString("message.selectionEmpty.title"),
                    JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Selection bounds are in zoomed canvas pixels. When they are null, the method stops
        // without showing a message or starting an undo step.
        Rectangle2D selectionBounds2D = canvas.getCanvasSelection().getSelectionBounds2D();
        if (selectionBounds2D == null) return;

        // flip around the center of the selection: T(x, y).F.T(-x, -y), with the canvas zoom
        // taken out of the bounds so the centre is in user units
        float tx = (float) (selectionBounds2D.getCenterX() / canvas.getZoomFactor());
        float ty = (float) (selectionBounds2D.getCenterY() / canvas.getZoomFactor());

        // moveM and origM are translations by plus and minus the centre. currentM starts as the
        // identity and is only used to build the flip.
        SVGMatrix moveM = canvas.getModel().getSVGSVGElement().createSVGMatrix().translate(tx, ty);
        SVGMatrix currentM = canvas.getModel().getSVGSVGElement().createSVGMatrix();
        SVGMatrix origM = canvas.getModel().getSVGSVGElement().createSVGMatrix().translate(-tx, -ty);

        SVGMatrix flipM;
        if (horizontal) {
            // flipX returns a new matrix that negates x, which is scale(-1, 1). currentM itself
            // stays the identity.
            flipM = currentM.flipX();
        } else {
            flipM = currentM.flipY();
        }

        // Builds the undo label, for example "Transform Flip Horizontal".
        StringBuffer sb = new StringBuffer("Transform Flip");
        sb.append(' ');
        sb.append((horizontal == true) ? "Horizontal" : "Vertical");

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undoManager.start(sb.toString());

        try {
            for (int i=0; i<selectedElementList.size(); i++) {
                SVGElement svgElement = (SVGElement) selectedElementList.get(i);

                // Elements that cannot carry a transform attribute are skipped silently. The loop
                // continues with the rest of the selection.
                if (svgElement instanceof SVGTransformable) {
                    // New SVGTransform objects are made for each element, because inserting an
                    // item that already belongs to one list moves it out of that list. The three
                    // matrices can be shared because creating a transform from a matrix takes the
                    // matrix's values.
                    SVGTransform moveT = model.getSVGSVGElement().createSVGTransformFromMatrix(moveM);
                    SVGTransform flipT = model.getSVGSVGElement().createSVGTransformFromMatrix(flipM);
                    SVGTransform origT = model.getSVGSVGElement().createSVGTransformFromMatrix(origM);

                    SVGTransformList transformList = ((SVGTransformable) svgElement).getTransform().getBaseVal();
                    // The first consolidate merges the element's existing transforms into one item
                    // before the three new ones are put in front of it.
                    transformList.consolidate();
                    // The list becomes translate(c), flip, translate(-c), existing. Points go
                    // through the existing transform first, then are shifted so the centre is at
                    // the origin, mirrored, and shifted back. For example, with tx = 100, x = 120
                    // becomes 20, then -20, then 80.
                    transformList.insertItemBefore(moveT, 0);
                    transformList.insertItemBefore(flipT, 1);
                    transformList.insertItemBefore(origT, 2);
                    // The second consolidate folds the whole list into one matrix, so the element
                    // ends up with a single transform entry.
                    transformList.consolidate();
                }
            }
        } finally {
            // The undo step is closed and the canvas refreshed even when a transform operation
            // throws partway through the loop.
            undoManager.end();
            canvas.refresh();
        }
    }

    private void transformDialogActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) {
            return;
        }

        // Opens the dialog with "TRANSFORM_TRANSLATE" as its starting mode. Apart from the null
        // check above, the canvas window is not used here.
        TransformPane.showDialog(windowManager.getApplicationFrame(), "TRANSFORM_TRANSLATE");

    }

    private void convertToPathActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) {
            return;
        }

        // A new PathModifier is created for each call and given the canvas. Any undo recording is
        // left to PathModifier.
        PathModifier pathModifier = new PathModifier();
        pathModifier.convertToPath(canvasWindow.getCanvas());
    }

    private void pathSimplifyActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) {
            return;
        }

        PathModifier pathModifier = new PathModifier();
        // Simplify also works through a fresh PathModifier on the active canvas, and the selection
        // to use is left to that class.
        pathModifier.simplify(canvasWindow.getCanvas());
    }

    private void groupActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) {
            return;
        }

        VectorCanvas canvas = canvasWindow.getCanvas();

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // Grouping is recorded as one undo step. Any error is shown in a dialog, and the step is
        // still closed in finally.
        undoManager.start("Group selection");
        try {
            canvas.groupSelection();
        } catch (Exception ex) {
            // report any canvas error to the user
            String message = ex.getMessage() == null ? "" : ex.getMessage().trim();

            if (message.length() <= 0) {
                message = VectorCanvas.RESOURCE_BUNDLE.getString("message.canvasException.text");
            }
            // The dialog is parented to the canvas rather than to the application frame.
            JOptionPane.showMessageDialog(canvas,
                    message,
                    VectorCanvas.RESOURCE_BUNDLE.getString("message.canvasException.title"),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            undoManager.end();
        }
    }

    private void ungroupActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) {
            return;
        }

        VectorCanvas canvas = canvasWindow.getCanvas();

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // Ungrouping uses the same undo bracket and the same error dialog as grouping.
        undoManager.start("UnGroup selection");
        try {
            canvas.ungroupSelection();
        } catch (Exception ex) {
            // report any canvas error to the user
            String message = ex.getMessage() == null ? "" : ex.getMessage().trim();

            if (message.length() <= 0) {
                message = VectorCanvas.RESOURCE_BUNDLE.getString("message.canvasException.text");
            }
            JOptionPane.showMessageDialog(canvas,
                    message,
                    VectorCanvas.RESOURCE_BUNDLE.getString("message.canvasException.title"),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            undoManager.end();
        }
    }

    private void moveUpActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) {
            return;
        }

        VectorCanvas canvas = canvasWindow.getCanvas();

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // Stacking changes are recorded as one undo step each. Failures are shown to the user in a
        // dialog rather than passed on to the caller.
        undoManager.start("Move Up");
        try {
            canvas.moveUpSelection();
        } catch (Exception ex) {
            // report any canvas error to the user
            String message = ex.getMessage() == null ? "" : ex.getMessage().trim();

            if (message.length() <= 0) {
                message = VectorCanvas.RESOURCE_BUNDLE.getString("message.canvasException.text");
            }
            JOptionPane.showMessageDialog(canvas,
                    message,
                    VectorCanvas.RESOURCE_BUNDLE.getString("message.canvasException.title"),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            undoManager.end();
        }
    }

    private void moveDownActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) {
            return;
        }

        VectorCanvas canvas = canvasWindow.getCanvas();

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // Same bracket and error handling as Move Up, with its own undo label.
        undoManager.start("Move Down");
        try {
            canvas.moveDownSelection();
        } catch (Exception ex) {
            // report any canvas error to the user
            String message = ex.getMessage() == null ? "" : ex.getMessage().trim();

            if (message.length() <= 0) {
                message = VectorCanvas.RESOURCE_BUNDLE.getString("message.canvasException.text");
            }
            JOptionPane.showMessageDialog(canvas,
                    message,
                    VectorCanvas.RESOURCE_BUNDLE.getString("message.canvasException.title"),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            undoManager.end();
        }
    }

    private void moveTopActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) {
            return;
        }

        VectorCanvas canvas = canvasWindow.getCanvas();

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // Same bracket and error handling as Move Up, with the label "Move Top".
        undoManager.start("Move Top");
        try {
            canvas.moveTopSelection();
        } catch (Exception ex) {
            // report any canvas error to the user
            String message = ex.getMessage() == null ? "" : ex.getMessage().trim();

            if (message.length() <= 0) {
                message = VectorCanvas.RESOURCE_BUNDLE.getString("message.canvasException.text");
            }
            JOptionPane.showMessageDialog(canvas,
                    message,
                    VectorCanvas.RESOURCE_BUNDLE.getString("message.canvasException.title"),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            undoManager.end();
        }
    }
    
    private void moveBottomActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();

        SVGDocument document = documentManager.getActiveDocument();
        CanvasWindow canvasWindow = windowManager.getCanvasWindow(document);
        if (canvasWindow == null) {
            return;
        }

        VectorCanvas canvas = canvasWindow.getCanvas();

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // Same bracket and error handling as Move Up, with the label "Move Bottom".
        undoManager.start("Move Bottom");
        try {
            canvas.moveBottomSelection();
        } catch (Exception ex) {
            // report any canvas error to the user
            String message = ex.getMessage() == null ? "" : ex.getMessage().trim();

            if (message.length() <= 0) {
                message = VectorCanvas.RESOURCE_BUNDLE.getString("message.canvasException.text");
            }
            JOptionPane.showMessageDialog(canvas,
                    message,
                    VectorCanvas.RESOURCE_BUNDLE.getString("message.canvasException.title"),
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            undoManager.end();
        }
    }

    private void insertImageActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();
        
        SVGDocument document = documentManager.getActiveDocument();
        if (document == null) {
            return;
        }

        JFrame applicationFrame = windowManager.getApplicationFrame();
        String docUri = documentManager.getDocumentFilename(document);
        // An image is inserted only into a document that has a filename. The prompt's bundle key
        // refers to the missing base URL.
        if (docUri == null) {
            int result = JOptionPane.showConfirmDialog(
                    applicationFrame,
                    messages.getString("message.confirmInsertImage.noBaseURL.text"),
                    messages.getString("message.confirmInsertImage.noBaseURL.title"),
                    JOptionPane.OK_CANCEL_OPTION);
            
             // Any answer other than OK, including closing the dialog, cancels the insert before
             // anything is saved.
             if (result != JOptionPane.OK_OPTION) {
                 return;
             }
             
             // save it first
             saveAsActionPerformed(e);
             // The filename is checked again, because the user may have cancelled the save dialog
             // or the save may have failed. Both of those cases leave the document without a
             // filename, and the insert stops.
             if (documentManager.getDocumentFilename(document) == null) {
                 return;
             }
        }
        
        InsertImagePane insertImagePane = new InsertImagePane();
        if (insertImagePane.showDialog(applicationFrame) == JOptionPane.OK_OPTION) {
            // The canvas is fetched only after the dialog returns OK_OPTION, and InsertImagePane
            // applies its settings to that canvas.
            VectorCanvas canvas = windowManager.getCanvas(document);
            insertImagePane.updateCanvas(canvas);
        }
    }
    
    private void duplicateIdFinderActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        DocumentManager documentManager = DocumentManager.getInstance();
        SVGDocument document = documentManager.getActiveDocument();
        
        if (document == null) {
            return;
        }        
        // The active document only needs to exist; the dialog receives just the application frame.
        DuplicateIdFinderPane.showDialog(windowManager.getApplicationFrame());
    }
    
    private void helpContentActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        windowManager.openHelpWindow();
    }

    private void systemInfoActionPerformed(ActionEvent e) {
        // System.gc is only a request to the JVM, made just before the system information window
        // opens.
        System.gc();
        SystemInfoPane.showWindow();
    }

    private void aboutActionPerformed(ActionEvent e) {
        WindowManager windowManager = WindowManager.getInstance();
        // Opening the about window does not depend on an active document.
        windowManager.openAboutWindow();
    }
}
