/*
 * Coordinates the editor's windows around one main frame and its desktop workspace. createInstance
 * builds the single instance and its docked panels, and getInstance returns null until then;
 * initSession runs later, waits for the frame to show, then fills the recent-files menu and docks
 * the panels. DocumentHandler turns document events into canvas internal frames and Documents-menu
 * items. CanvasFrameHandler reacts when those frames are activated or closed: it points the
 * toolbox and editor panels at the active canvas and asks to save on close. Canvas windows are
 * found by scanning the workspace frames and comparing documents by identity.
 */
package renmevan.sketsa;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyVetoException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.help.HelpSet;
import javax.help.JHelp;
import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDesktopPane;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLayeredPane;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.event.InternalFrameAdapter;
import javax.swing.event.InternalFrameEvent;

import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.command.ExportAsImageWindow;
import renmevan.sketsa.domeditor.DOMEditor;
import renmevan.sketsa.event.DocumentAdapter;
import renmevan.sketsa.event.DocumentEvent;
import renmevan.sketsa.panel.propertyeditor.PropertyEditor;
import renmevan.sketsa.panel.resourceeditor.ResourceEditor;
import renmevan.sketsa.panel.textstyleeditor.TextStyleEditor;
import renmevan.sketsa.panel.toolbox.Toolbox;
import renmevan.sketsa.prefs.CanvasPreferences;
import renmevan.sketsa.prefs.CodeColoringPreferences;
import renmevan.sketsa.prefs.CodeFormatPreferences;
import renmevan.sketsa.prefs.FontSetPreferences;
import renmevan.sketsa.prefs.GeneralPreferences;
import renmevan.sketsa.prefs.MRUFilesPreferences;
import renmevan.sketsa.prefs.MainWindowPreferences;
import renmevan.sketsa.prefs.PanelPreferences;
import renmevan.sketsa.register.RegistrationNoticeWindow;
import renmevan.sketsa.util.WindowUtilities;
import renmevan.swing.docking.BaseDockingPane;
import renmevan.swing.docking.DockablePane;
import renmevan.swing.docking.DockingPane;

import net.eleritec.docking.config.ConfigurationManager;
import net.eleritec.docking.config.DockingConfiguration;

import org.apache.batik.util.gui.MemoryMonitor;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

/**
 * WindowManager class 
 */
public class WindowManager 
{
    /**
     * Shared bundle for every dialog title and message text shown by this class.
     */
    private static ResourceBundle messages = Sketsa.GLOBAL_RESOURCE_BUNDLE;
    // make class singleton
    private static WindowManager instance;
    
    /**
     * Cast from the JFrame passed to createInstance, so the frame given there must be a
     * MainWindow.
     */
    private MainWindow applicationFrame; // parent frame
    /**
     * Desktop pane holding the canvas internal frames; it is null until initCustomComponents runs.
     */
    private JDesktopPane workspace;
    
    /**
     * Created once and only shown or hidden, so it keeps its state between openings.
     */
    private DOMEditorWindow domEditorWindow;
    private Toolbox toolbox;
    private PropertyEditor propertyEditor;
    private ResourceEditor resourceEditor;
    private TextStyleEditor textStyleEditor; // The Text Styles Editor
    
    /**
     * Rebuilt on each getFileChooser call; only its current directory carries over.
     */
    private JFileChooser fc;
    
    /**
     * Created lazily on the first openMemoryMonitorWindow call and reused after that.
     */
    private MemoryMonitor memoryMonitor; // memory monitor
    
    /**
     * One listener shared by every canvas window opened in documentOpened.
     */
    private CanvasFrameHandler canvasWindowHandler;
    /**
     * Registered once with DocumentManager in initCustomComponents.
     */
    private DocumentHandler documentHandler;
    
    // we create only one instance of this class
    public synchronized static WindowManager getInstance() { return instance; } 
    
    /**
     * Only the first call creates the instance; later calls do nothing, even with a different
     * frame. The method is synchronized with getInstance, so a caller of getInstance never sees a
     * half-built instance.
     */
    public synchronized static void createInstance(JFrame applicationFrame) 
    { 
        if (instance == null) 
        { 
            instance = new WindowManager(applicationFrame); 
            // Runs after the constructor has stored the frame, because the panels and listeners
            // built here read the workspace from it.
            instance.initCustomComponents(); 
        }
    }
    
    /**
     * private constructor, we allow only one instance
     */
    private WindowManager(JFrame applicationFrame) 
    { 
        // The constructor only stores the frame; everything that needs the frame's children is
        // built in initCustomComponents.
        this.applicationFrame = (MainWindow)applicationFrame;
        // do not other initialization here
    }
    
    /**
     * initialize the custom component
     */
    private void initCustomComponents()
    {
        // Read from the main frame. Workspace methods such as getCanvasWindow depend on this, so
        // they only work after createInstance.
        workspace = applicationFrame.getWorkspace(); 
        
        // add the canvas window handler
        canvasWindowHandler = new CanvasFrameHandler();
        // add a document listener
        documentHandler = new DocumentHandler();
        // From here on, every document open, save and replace event reaches DocumentHandler, which
        // creates and renames canvas windows.
        DocumentManager.getInstance().addDocumentListener(documentHandler);
        
        // create DOMEditorWindow 
        domEditorWindow = new DOMEditorWindow();
        
        // create tool box
        toolbox = new Toolbox();
        
        // create property editor
        propertyEditor = new PropertyEditor();
        
        // create resource editor
        resourceEditor = new ResourceEditor();
        
        // create text style editor
        textStyleEditor = new TextStyleEditor();
    }
    
    /**
     * initialize current session, e.g: get preferences, mru files etc
     * 
     */
    public void initSession()
    {   
        // get preferences
        GeneralPreferences.getInstance();
        // These getInstance calls load each preference set now, at session start.
        CanvasPreferences.getInstance();
        CodeFormatPreferences.getInstance();
        CodeColoringPreferences.getInstance();
        FontSetPreferences.getInstance();
        // get the main window preference
        MainWindowPreferences mainWindowPreferences = MainWindowPreferences.getInstance();
        // set the main window sate (maximized, restored, minimimzed
        int frameState = mainWindowPreferences.getExtendedState();
        Toolkit tk = Toolkit.getDefaultToolkit();
        // The saved state is applied only if the platform supports it and it is not NORMAL. For
        // example, a saved maximized state is restored, and an unsupported state is ignored.
        if (tk.isFrameStateSupported(frameState) && frameState != Frame.NORMAL)
        {
            applicationFrame.setExtendedState(frameState);
        }
        
        // we want to wait for the frame to be visible
        while (applicationFrame.isShowing() == false)
        {
            // Polls until the frame is on screen. The layout work in initDockingPanel reads the
            // content pane size, which is only set once the frame is shown.
            try {
                Thread.sleep(0);
            } catch (InterruptedException e) {
                // no op
            }
        }
        
        // update the MRU files menu
        MRUFilesPreferences mruFilesPreferences = MRUFilesPreferences.getInstance();
        // Each stored filename becomes one menu item, in list order, appended to the recent-files
        // menu.
        List mruFileList = mruFilesPreferences.getMRUFileList();
        JMenu mruMenu = MenuManager.getInstance().getMRUFilesMenu();
        for (int i = 0; i < mruFileList.size(); i++)
        {
            String filename = (String)mruFileList.get(i);
            // The action key is the filename with a prefix, so each file gets its own action from
            // ActionManager, and the menu shows the bare filename.
            String actionName = "MRUFiles" + filename;
            Action action = ActionManager.getInstance().createAction(actionName);
            action.putValue(Action.NAME, filename);
            JMenuItem mruItem = new JMenuItem(action);
            mruMenu.add(mruItem);
        }
        
        // Initiate the docking frame
        initDockingPanel();
    } 
    
    /**
     * Initiate the docking frame
     */
    private void initDockingPanel()
    {
        // open toolbox, property editor and resource editor
        openToolbox();
        // Panels are opened in this order. Each east panel docks south of the last one, so this
        // order sets their top-to-bottom stacking.
        openPropertyEditor();
        openTextStyleEditor();
        openResourceEditor();
        
        // set the split panel
        // divider is placed 264 + 16 pixels from the right edge of the content pane
        Container container = applicationFrame.getEastDockingPane().getParent();
        // The divider is set only when the east docking pane sits directly in a split pane. For
        // example, a content width of 1024 puts the divider at 1024 - 264 - 16 = 744.
        if (container instanceof JSplitPane)
        {                 
            JSplitPane splitPane = (JSplitPane)container;
            Dimension cpDim = applicationFrame.getContentPane().getSize();
            splitPane.setDividerLocation(cpDim.width - 264 - 16);
        }
        
        // check if we have saved layout
        byte[] bytes = PanelPreferences.getInstance().getDockingLayout();
        // With no saved layout, the default stacking built above is kept.
        if (bytes != null) // we have saved layout
        {
            DockingPane dockingPane = applicationFrame.getWestDockingPane();
            // Docking on the west pane is opened only while the saved configuration is applied.
            // The finally block closes it again even if loading fails.
            dockingPane.setAllowsDocking(false, false, false, false, true);
            try 
            {
                ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
                DockingConfiguration configuration = ConfigurationManager.load(bis);
                bis.close();
                // An IOException from loading or reading the saved layout is swallowed, which
                // leaves the default layout in place.
                ConfigurationManager.applyConfiguration(configuration);
            }
            catch (IOException e) // no op if error loading the layout
            {
            }
            finally
            {
                dockingPane.setAllowsDocking(false, false, false, false, false);
            }
        }
    }
    
    /**
     * Return the main window
     */
    public JFrame getApplicationFrame() { return applicationFrame; }
    
    /**
     * Display the toolbox
     */
    public void openToolbox()
    {
        // Returns early if the toolbox is already on screen, so calling this twice never docks it
        // twice.
        if (toolbox.isShowing())
        {
            return; // simple no op
        }
        
        // The toolbox's dockable has docking turned off, so it stays in the west pane and is not
        // dragged elsewhere.
        DockablePane dockable = new DockablePane("tools", "Tools", toolbox);
        dockable.getDockable().setDockingEnabled(false);
        DockingPane dockingPane = applicationFrame.getWestDockingPane();
        // The preferred width of 64 sizes the west column to fit the narrow toolbox.
        dockingPane.setPreferredSize(new Dimension(64, 300));
        
        // The last docking flag is switched on only for this dock call and switched off right
        // after, so the west pane accepts no further docking.
        dockingPane.setAllowsDocking(false, false, false, false, true);
        dockingPane.dock(dockable.getDockable(), "CENTER");
        dockingPane.setAllowsDocking(false, false, false, false, false);
        
        // make sure it is visible
        Container container = applicationFrame.getContentPane();
        // Validate and repaint make the newly docked toolbox appear without waiting for the next
        // layout pass.
        container.validate();
        container.repaint();
    }
    
    /**
     * Display the Property Editor
     */
    public void openPropertyEditor()
    {
        // Same guard as openToolbox: nothing happens while the panel is already showing.
        if (propertyEditor.isShowing())
        {
            return; // simple no op
        }        
        DockablePane dockable = new DockablePane("property", "Property", propertyEditor);
        renmevan.swing.docking.BaseDockingPane dockingPane = 
                (renmevan.swing.docking.BaseDockingPane)applicationFrame.getEastDockingPane();
        // If the east pane already holds a panel, the new one docks SOUTH of the last nested
        // docking pane, forming a vertical stack. Otherwise it fills the empty pane at CENTER.
        if (dockingPane.getComponentCount() > 0)
        {
            DockingPane lastDockingPane = dockingPane.findLastDockingPane();
            lastDockingPane.dock(dockable.getDockable(), "SOUTH");
            lastDockingPane.revalidate();
        }
        else
        {
            dockingPane.dock(dockable.getDockable(), "CENTER");
            dockingPane.revalidate();
        }
    }
    
    /**
     * Display the ressource editor 
     */
    public void openResourceEditor()
    {
        // Follows the same show-once and stack-south rules as openPropertyEditor.
        if (resourceEditor.isShowing())
        {
            return; // simple no op
        }        
        DockablePane dockable = new DockablePane("resource", "Resources", resourceEditor);
        renmevan.swing.docking.BaseDockingPane dockingPane = 
                (renmevan.swing.docking.BaseDockingPane)applicationFrame.getEastDockingPane();
        if (dockingPane.getComponentCount() > 0)
        {
            DockingPane lastDockingPane = dockingPane.findLastDockingPane();
            lastDockingPane.dock(dockable.getDockable(), "SOUTH");
            lastDockingPane.revalidate();
        }
        else
        {
            dockingPane.dock(dockable.getDockable(), "CENTER");
            dockingPane.revalidate();
        }
    }
    
    /**
     * Display the text style editor window
     */
    public void openTextStyleEditor()
    {
        // Follows the same show-once and stack-south rules as openPropertyEditor. Called before
        // openResourceEditor in initDockingPanel, so it sits above it.
        if (textStyleEditor.isShowing())
        {
            return; // simple no op
        }        
        DockablePane dockable = new DockablePane("text", "Text", textStyleEditor);
        renmevan.swing.docking.BaseDockingPane dockingPane = 
                (renmevan.swing.docking.BaseDockingPane)applicationFrame.getEastDockingPane();
        if (dockingPane.getComponentCount() > 0)
        {
            DockingPane lastDockingPane = dockingPane.findLastDockingPane();
            lastDockingPane.dock(dockable.getDockable(), "SOUTH");
            lastDockingPane.revalidate();
        }
        else
        {
            dockingPane.dock(dockable.getDockable(), "CENTER");
            dockingPane.revalidate();
        }
    }
    
    /** 
     * Display a DOMEditor window for a selected node on current document
     */
    public void openDOMEditorWindow()
    {
        // Looks up the canvas of the active document to find which node to show in the DOM editor.
        CanvasWindow canvasWindow = getCanvasWindow(DocumentManager.getInstance().getActiveDocument());
        VectorCanvas canvas = canvasWindow.getCanvas();
        DOMEditor domEditor = domEditorWindow.getActiveDOMEditor();
        List list = canvas.getCanvasSelection().getSelectionList();
        // Only the first selected node is passed to the DOM editor. With an empty selection, the
        // editor keeps whatever it showed before.
        if (list.size() > 0)
        {
            domEditor.setSelected((Node)list.get(0));
        }
        
        // Shows the single window created at startup rather than a new one.
        domEditorWindow.setVisible(true);
    }
    
    /**
     * Hide the DOMEditorWindow
     */
    public void closeDOMEditorWindow()
    {
        domEditorWindow.setVisible(false);
    }
    
    /**
     * Open the source editor for the given document
     * @param document the SVGDocument document
     */
    public void openSourceEditorWindow(SVGDocument document)
    {
        // A null document opens nothing.
        if (document == null) { return; }
        JFrame parent = getApplicationFrame();
        boolean modal = true;
        // Modal, so setVisible below blocks until the source editor is closed.
        SourceEditorWindow editor = new SourceEditorWindow(parent, modal);
        try
        {
            // set the document after the frame has been initialized
            editor.setSVGDocument(document);
            // Loading a large document into the editor can raise OutOfMemoryError. It is caught
            // here and shown as a message instead of propagating.
            editor.setVisible(true);
        }
        catch(OutOfMemoryError oome)
        {
            // display a message
            JOptionPane.showMessageDialog(parent, 
                    messages.getString("message.outOfMemoryError.text"), 
                    messages.getString("message.outOfMemoryError.title"), 
                    JOptionPane.ERROR_MESSAGE);
        }
    }
    
    /**
     * Display the preview window
     */
    public void openPreviewWindow(SVGDocument document)
    {
        // Like openSourceEditorWindow: nothing is shown for null, and running out of memory
        // produces a message. Here a new window is built on each call.
        if (document == null) { return; }

        try
        {
            PreviewWindow previewWindow = new PreviewWindow();
            previewWindow.setSVGDocument(document);
            previewWindow.pack();
            previewWindow.setLocationRelativeTo(applicationFrame);
            previewWindow.setVisible(true);
        }
        catch(OutOfMemoryError oome)
        {
            // display a message
            JOptionPane.showMessageDialog(applicationFrame, 
                messages.getString("message.outOfMemoryError.text"), 
                messages.getString("message.outOfMemoryError.title"), 
                JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Display About Window
     */
    public void openAboutWindow()
    {
        // A fresh modal About dialog is built and centred on the main frame on each call.
        boolean modal = true;
        AboutWindow aboutWindow = new AboutWindow(applicationFrame, modal);
        aboutWindow.pack();
        aboutWindow.setLocationRelativeTo(applicationFrame);
        aboutWindow.setVisible(true);
    }
    
    /**
     * Display the memory monitor
     */
    public void openMemoryMonitorWindow()
    {
        if (memoryMonitor == null)
        {
            // The monitor is built and placed only once. Later calls just show it again at its
            // last position.
            memoryMonitor = new MemoryMonitor(1000);
            memoryMonitor.pack();
            memoryMonitor.setLocationRelativeTo(applicationFrame);
        }
        
        memoryMonitor.setVisible(true);
    }
        
    /**
     * Open Preferences Window
     */
    public void openPreferencesWindow()
    {
        // A new modal preferences dialog on each call; setVisible blocks until it is closed.
        final boolean modal = true;
        PreferencesWindow prefWindow = new PreferencesWindow(applicationFrame, modal);
        prefWindow.setLocationRelativeTo(applicationFrame);
        prefWindow.setVisible(true);
    }
    
    /**
     * Open the Export Image Window
     */
    public void openExportWindow(SVGDocument svgDocument)
    {
        
        // The document must have an open canvas window, because its canvas model supplies the
        // export size.
        CanvasWindow canvasWindow = getCanvasWindow(svgDocument);
        VectorCanvas canvas = canvasWindow.getCanvas();
        
        CanvasModel model = canvas.getModel();
        // The export area starts at the origin and spans the whole SVG width and height. For
        // example, a 400 by 300 document gives the rectangle (0, 0, 400, 300).
        double width = model.getSVGWidth();
        double height = model.getSVGHeight();
        Rectangle2D.Double area = new Rectangle2D.Double(0.0d, 0.0d, width, height);        
        
        // The second argument makes the dialog modal, so setVisible blocks and the local
        // references cleared below are released only after the dialog closes.
        ExportAsImageWindow exportImageWindow = new ExportAsImageWindow(applicationFrame, true);
        exportImageWindow.setSVGDocument(svgDocument);
        exportImageWindow.setArea(area);
        exportImageWindow.pack();
        exportImageWindow.setLocationRelativeTo(applicationFrame);
        exportImageWindow.setVisible(true);
        
        canvas = null;
        model = null;
        
    }

    /**
     * Open the Registration Notice Window
     */
    public void openRegistrationNoticeWindow()
    {
        boolean modal = true;
        // A new modal registration notice on each call, centred on the main frame.
        JDialog registerWindow = new RegistrationNoticeWindow(applicationFrame, modal);
        registerWindow.pack();
        registerWindow.setLocationRelativeTo(applicationFrame);
        registerWindow.setVisible(true);
    }

    // cached class used to locate the help set resource
    static Class helpSetResourceAnchorClass;

    /**
     * Open the Help Window
     */
    public void openHelpWindow()
    {
        HelpSet hs = null; 
        try
        {
            // The anchor class is resolved once and cached in the static field. Later calls reuse
            // it.
            Class helpSetResourceAnchorClass1 = helpSetResourceAnchorClass;
            if (helpSetResourceAnchorClass1 == null)
            {
                // classForName turns a ClassNotFoundException into a NoClassDefFoundError.
                helpSetResourceAnchorClass1 = classForName("renmevan.sketsa.help.HelpSetResourceAnchor");
                helpSetResourceAnchorClass = helpSetResourceAnchorClass1;
            }
            
            // The help set file is looked up through the anchor class's class loader, so it must
            // be on that loader's resource path.
            ClassLoader loader = helpSetResourceAnchorClass1.getClassLoader();
            URL url = loader.getResource("helpset.hs");
            hs = new HelpSet(loader, url);
        }
        catch (Exception e) 
        {
            // If building the help set throws an Exception, the user sees an error message and no
            // help window is created.
            JOptionPane.showMessageDialog(applicationFrame, 
                messages.getString("message.openHelpError.text"), 
                messages.getString("message.openHelpError.title"), 
                JOptionPane.ERROR_MESSAGE);
            return;
        }
                
        // The help viewer gets a 700 by 500 preferred size, applied by pack, and sits in its own
        // top-level frame centred on screen.
        JHelp helpViewer = new JHelp(hs);
        helpViewer.setPreferredSize(new Dimension(700,500));      
        JFrame helpFrame = new JFrame();        
        helpFrame.setTitle("User Guide - Sketsa 2.2");
        // The icon is loaded as a classpath resource next to this package.
        helpFrame.setIconImage(Toolkit.getDefaultToolkit().createImage(getClass().getResource("/renmevan/sketsa/help.png")));
        helpFrame.setContentPane(helpViewer);
        helpFrame.pack();
        WindowUtilities.centerWindow(helpFrame);
        helpFrame.setVisible(true);
    }
    
    /**
     * Repaints every internal frame in the default layer. Each frame there is cast to
     * CanvasWindow, so the layer is expected to hold only canvas windows.
     */
    public void repaintCanvasWindows()
    {
        JInternalFrame[] all = workspace.getAllFramesInLayer(JLayeredPane.DEFAULT_LAYER);
        for (int i = 0; i < all.length; i++) 
        {
            CanvasWindow cw = (CanvasWindow)all[i];
            cw.repaint();
        }
    }
    
    /**
     * Get the canvas window for a SVGDocument object
     */    
    public CanvasWindow getCanvasWindow(SVGDocument svgDocument)
    {
        CanvasWindow canvasWindow = null;
        if (svgDocument == null) { return canvasWindow; }
        // Scans all workspace frames and skips any that are not canvas windows. It stops at the
        // first canvas whose document is the same object, so two documents with equal content
        // still match different windows.
        JInternalFrame[] allFrames = workspace.getAllFrames();
        for (int i = 0; i < allFrames.length; i++)
        {
            JInternalFrame frame = allFrames[i];
            if (frame instanceof CanvasWindow)
            {
                CanvasWindow cw = (CanvasWindow)frame;
                // Compares by reference, not equals, so after a replace event only the window
                // holding the new document object matches.
                if (cw.getCanvas().getSVGDocument() == svgDocument)
                {
                    canvasWindow = cw; 
                    break;
                }
            }
        }
        
        return canvasWindow;    
    }
    
    /**
     * Get the canvas for the give SVGDocument object
     */
    public VectorCanvas getCanvas(SVGDocument document)
    {
        // Returns null when the document is null or has no open window.
        VectorCanvas canvas = null;
        CanvasWindow canvasWindow = getCanvasWindow(document);
        if (canvasWindow != null)
        {
            canvas = canvasWindow.getCanvas();
        }
        
        return canvas;
    }
    
    /**
     * Get the active canvas window
     */
    public CanvasWindow getActiveCanvasWindow()
    {
        // Returns null when there is no active document or it has no window.
        return getCanvasWindow(DocumentManager.getInstance().getActiveDocument());
    }

    /**
     * Get the "global" Filechooser for document saving/opening
     */
    public JFileChooser getFileChooser()
    {
        // The first call builds a chooser in the default directory. Later calls build a fresh
        // chooser in the previous chooser's current directory, so the last folder visited carries
        // over.
        if (fc == null) 
        {
            fc = new JFileChooser();
        }
        else
        {
            File currDir = fc.getCurrentDirectory();
            fc = new JFileChooser(currDir);
        }
        
        return fc;
    }

    /**
     * Registered on every canvas window. It keeps the shared panels, the active document and the
     * View menu check boxes in step with whichever canvas is active or closing.
     */
    private class CanvasFrameHandler extends InternalFrameAdapter
    {
        /**
         * Activation is what makes a window's document active. documentReplaced relies on this by
         * reselecting a window to push a new document through here.
         */
        public void internalFrameActivated(InternalFrameEvent e)
        {
            // make the document of this window the active one
            CanvasWindow canvasWindow = (CanvasWindow)e.getSource();
            // The event source is cast to CanvasWindow; this listener is only added to canvas
            // windows in documentOpened.
            SVGDocument subjectDocument = canvasWindow.getCanvas().getSVGDocument();
            DocumentManager documentManager = DocumentManager.getInstance();
            documentManager.setActiveDocument(subjectDocument);
            
            // The resource editor gets both the document and the canvas; the other panels only get
            // the canvas.
            resourceEditor.setSVGDocument(subjectDocument);
            
            VectorCanvas canvas = canvasWindow.getCanvas();
            // All four panels now work on this canvas. The toolbox's selected tool is then applied
            // to it, so the current tool carries over between documents.
            toolbox.setCanvas(canvas);
            propertyEditor.setCanvas(canvas);
            resourceEditor.setCanvas(canvas);
            textStyleEditor.setCanvas(canvas);
            
            // set the current/last tool to active document
            canvas.setTool(toolbox.getSelectedTool());
            
            // update show grid and show ruler menu
            JMenuItem item = MenuManager.getInstance().getMenuItem("show_grid");
            // Menu items are updated only if they exist. Each found item is cast to
            // JCheckBoxMenuItem and checked to match the grid and ruler visibility of this canvas.
            if (item != null)
            {
                JCheckBoxMenuItem checkBoxItem = (JCheckBoxMenuItem)item;
                checkBoxItem.setSelected(canvasWindow.getCanvas().isGridVisible());
            }
            
            item = MenuManager.getInstance().getMenuItem("show_ruler");
            if (item != null)
            {
                JCheckBoxMenuItem checkBoxItem = (JCheckBoxMenuItem)item;
                checkBoxItem.setSelected(canvasWindow.isRulerVisible());
            }
            
        }
        
        /**
         * No work is needed on deactivation; the next activation rebinds the panels.
         */
        public void internalFrameDeactivated(InternalFrameEvent e)
        {
            
        }
        
        /**
         * Canvas windows use DO_NOTHING_ON_CLOSE, so this handler performs the close. Returning
         * early leaves the window open.
         */
        public void internalFrameClosing(InternalFrameEvent e)
        {
            DocumentManager documentManager = DocumentManager.getInstance();
            CanvasWindow canvasWindow = (CanvasWindow)e.getSource();
            SVGDocument document = canvasWindow.getCanvas().getSVGDocument();
            // Unmodified documents close with no prompt. For a modified one, Cancel keeps the
            // window, No closes without saving, and Yes saves first.
            if (documentManager.isModifiedDocument(document) == true)
            {
                Object[] args = {canvasWindow.getTitle()};
                int option = JOptionPane.showConfirmDialog(applicationFrame,
                    MessageFormat.format(messages.getString("message.confirmSaveDocument.text"), args), 
                    messages.getString("message.confirmSaveDocument.title"),
                    JOptionPane.YES_NO_CANCEL_OPTION);
                if (option == JOptionPane.CANCEL_OPTION)
                {
                    return; // simple no-op
                }
                else if (option == JOptionPane.YES_OPTION)
                {
                    // A document never saved has no filename, so a save dialog asks for one. The
                    // .svg extension is added if missing, turning "drawing" into "drawing.svg".
                    String filename = documentManager.getDocumentFilename(document);
                    if (filename == null)
                    {
                        // open file chooser
                        final JFileChooser fc = getFileChooser();
                        int returnVal = fc.showSaveDialog(applicationFrame);
                        if (returnVal == JFileChooser.APPROVE_OPTION) 
                        {
                            File file = fc.getSelectedFile();
                            filename = file.toString();
                            if (filename.endsWith(".svg") == false)
                            {
                                filename = filename +".svg";
                            }
                        }
                    }
                    
                    try
                    {
                        // If saving throws, the error is shown and the method returns, so the
                        // window and document stay open.
                        documentManager.saveDocument(document, filename);
                    }
                    catch (Exception exception)
                    {
                        JOptionPane.showMessageDialog(applicationFrame, exception.getMessage(), 
                                messages.getString("message.saveDocumentError.title"), 
                                JOptionPane.ERROR_MESSAGE);
                        return;
                    }
                }
            }
            
            // The panels drop their canvas and document before the document is closed, so they
            // keep no references to the closing document.
            propertyEditor.setCanvas(null);
            resourceEditor.setCanvas(null);
            resourceEditor.setSVGDocument(null);
            textStyleEditor.setCanvas(null);
            
            // close the document
            documentManager.closeDocument(document);
                       
            // remove the menu item from the documents menu
            JMenuItem menuItem = MenuManager.getInstance().getDocumentMenuItem(document);
            if (menuItem != null)
            {
                // The document's entry is removed from the Documents menu when MenuManager has
                // one.
                MenuManager.getInstance().getDocumentsMenu().remove(menuItem);
            }
            
            // The desktop pane is taken before removal, while the window still belongs to it, so
            // the area it covered can be repainted.
            JDesktopPane desktopPane = canvasWindow.getDesktopPane();
            // hide and remove the window before disposing it
            canvasWindow.setVisible(false);
            // Hidden and removed from the workspace before dispose, so frame scans such as
            // getCanvasWindow no longer find it.
            workspace.remove(canvasWindow);
            desktopPane.repaint();
            canvasWindow.dispose();
            canvasWindow = null;
            document = null; // we are done with document
        }
    }
    
    /**
     * A handler to listen on document changes (open, close, replace, save)
     */
    private class DocumentHandler extends DocumentAdapter
    {
        /**
         * The document has been loaded and a document instance has been created
         */
        public void documentOpened(DocumentEvent e)
        {
            // Each opened document gets one new canvas window and one Documents-menu item.
            SVGDocument svgDocument = e.getSVGDocument();
            String documentName = e.getDocumentName();
            
            // create and show, maximized a canvas frame
            CanvasWindow canvasWindow = new CanvasWindow();
            try 
            {
                // The shared handler is attached first, so the activation triggered when the
                // window is shown and maximized already updates the panels.
                canvasWindow.addInternalFrameListener(canvasWindowHandler);
                // Closing is left to CanvasFrameHandler.internalFrameClosing, which can cancel it.
                canvasWindow.setDefaultCloseOperation(JInternalFrame.DO_NOTHING_ON_CLOSE);
                canvasWindow.setTitle(documentName);
                canvasWindow.setSVGDocument(svgDocument);
                workspace.add(canvasWindow);
                canvasWindow.setVisible(true);
                // setMaximum can throw PropertyVetoException. Any exception in this block is shown
                // as an error, and the menu item below is still added.
                canvasWindow.setMaximum(true);
            } 
            catch (Exception ex) 
            {
                JOptionPane.showMessageDialog(applicationFrame, ex.getMessage(), 
                        messages.getString("message.openDocumentError.title"), 
                        JOptionPane.ERROR_MESSAGE);
            } 
            
            // add a new Action for the document, and add a menu items
            Action action = new AbstractAction(documentName, null) 
            {
                public void actionPerformed(ActionEvent e)
                {
                    try 
                    {
                        // The document is read from the action at click time, not captured,
                        // because documentReplaced changes this value when the document is
                        // replaced.
                        SVGDocument svgDocument = (SVGDocument)getValue("document_key");
                        CanvasWindow canvasWindow = getCanvasWindow(svgDocument);
                        // Selecting the window activates it, which runs internalFrameActivated. A
                        // vetoed selection is ignored.
                        canvasWindow.setSelected(true);
                    } 
                    catch (PropertyVetoException pve) 
                    {
                        // no op if can't select
                    }         
                }
            };   
            // Stores the document object on the action, so MenuManager and documentReplaced can
            // tie this menu item to the document.
            action.putValue("document_key", svgDocument);
            JMenuItem menuItem = new JMenuItem(action);
            MenuManager.getInstance().getDocumentsMenu().add(menuItem);
        }
        
        /**
         * The document has been saved to a file.
         */
        public void documentSaved(DocumentEvent e)
        {
            // update the title
            JInternalFrame[] frames = workspace.getAllFramesInLayer(JLayeredPane.DEFAULT_LAYER);
            // Looks through the default-layer frames for the window showing the saved document and
            // sets its title to the name from the event. Only the first match is renamed.
            for (int i = 0; i < frames.length; i++) 
            {
                CanvasWindow canvasWindow = (CanvasWindow)frames[i];
                SVGDocument subjectDocument = e.getSVGDocument();
                SVGDocument targetDocument = canvasWindow.getCanvas().getSVGDocument();
                if (targetDocument == subjectDocument)
                {
                    String filename = e.getDocumentName();
                    canvasWindow.setTitle(filename);
                    break;
                }
            } 
            
            // change the menu item name
            JMenuItem menuItem = MenuManager.getInstance().getDocumentMenuItem(e.getSVGDocument());
            // The menu item's action NAME is updated, which changes the text shown in the
            // Documents menu.
            if (menuItem != null)
            {
                Action action = menuItem.getAction();
                action.putValue(Action.NAME, e.getDocumentName());
            }
        }
        
        /**
         * The underlying document has been replaced by new one
         */
        public void documentReplaced(DocumentEvent e)
        {
            // The event carries the new document and the replaced one. Windows are matched against
            // the replaced document, because they still hold it.
            JInternalFrame[] frames = workspace.getAllFramesInLayer(JLayeredPane.DEFAULT_LAYER);
            SVGDocument subjectDocument = e.getSVGDocument();
            SVGDocument targetDocument = e.getReplacedSVGDocument();
            for (int i = 0; i < frames.length; i++) 
            {
                CanvasWindow canvasWindow = (CanvasWindow)frames[i];
                // Windows holding other documents are skipped; only the first match is updated,
                // then the loop ends.
                if (canvasWindow.getCanvas().getSVGDocument() != targetDocument) { continue; }
                
                // The canvas now shows the new document, and the title gets one asterisk to mark
                // it as modified. The endsWith check stops a second asterisk from being added on
                // repeated replaces.
                canvasWindow.getCanvas().setSVGDocument(subjectDocument);
                // to indicate the modified document
                if (canvasWindow.getTitle().endsWith("*") == false)
                {
                    canvasWindow.setTitle(canvasWindow.getTitle() + "*");
                }

                if (canvasWindow.isSelected())
                {
                    // Only the selected window is deselected and reselected. This fires
                    // internalFrameActivated again, which makes the new document active and
                    // rebinds the panels. Without it, the panels would keep working on the
                    // replaced document.
                    try
                    {
                        // we un-select, and select it again to notify changes
                        canvasWindow.setSelected(false);
                        canvasWindow.setSelected(true);
                    }
                    catch(PropertyVetoException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                break;
            } 
            
            // change the action document_key for documents menu 
            JMenuItem menuItem = MenuManager.getInstance().getDocumentMenuItem(targetDocument);
            // The menu item is found by the replaced document. Its document_key is then moved to
            // the new document, so clicking it still selects this window.
            if (menuItem != null)
            {
                Action action = menuItem.getAction();
                action.putValue("document_key", subjectDocument);
            }
        }
    }
    
    /**
     * Loads a class by name with Class.forName.
     */
    static Class classForName(String className)
    {
        try 
        {
            return Class.forName(className);
        } catch (ClassNotFoundException ex) 
        {
            // A missing class becomes a NoClassDefFoundError whose cause is the original
            // ClassNotFoundException.
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
}
