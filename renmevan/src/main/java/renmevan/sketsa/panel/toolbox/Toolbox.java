/*
 * Builds a horizontal strip of tool buttons from a resource bundle and keeps it in step with the
 * active drawing canvas. At construction, each tool key is used to read a class name from the
 * bundle. That class is instantiated into a map keyed by its Class, and a toggle button is created
 * whose action command is that same class name. A click goes through ActionHandler, which maps the
 * command back to a Tool via the map and hands it to the canvas set with setCanvas. In the other
 * direction, the canvas's "toolbox_tool" property changes select the matching button. All
 * registered tools report messages through one shared handler to the active document's window.
 */
package renmevan.sketsa.panel.toolbox;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JToggleButton;

import renmevan.sketsa.CanvasWindow;
import renmevan.sketsa.DocumentManager;
import renmevan.sketsa.WindowManager;
import renmevan.sketsa.canvas.CanvasSelection;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.tool.MoveTool;
import renmevan.sketsa.canvas.tool.PointTool;
import renmevan.sketsa.canvas.tool.ResizeTool;
import renmevan.sketsa.canvas.tool.SelectionTool;
import renmevan.sketsa.canvas.tool.Tool;
import renmevan.sketsa.event.MessageEvent;
import renmevan.sketsa.event.MessageListener;
import renmevan.sketsa.panel.ExtendedPane;
import renmevan.swing.combotogglebutton.ComboToggleButton;

/**
 * The Toolbox panel.
 *
 */
public class Toolbox extends ExtendedPane
{
    /**
     * Bundle keys are a tool key plus one of these suffixes, e.g. "LineTool" + ".class" gives
     * "LineTool.class".
     */
    private final static String TYPE_SUFFIX = ".type";
    private final static String TEXT_SUFFIX = ".text";
    private final static String ICON_SUFFIX = ".icon";
    private final static String CLASS_SUFFIX = ".class";
    private final static String SELECTED_SUFFIX = ".selected";
    private final static String COMMAND_SUFFIX = ".command";
    
    private final static String TYPE_ITEM = "ITEM";
    private final static String TYPE_COMBO = "COMBO";
    private final static String TYPE_COMBO_ITEM = "COMBO_ITEM";
    
    /**
     * Loaded once in initCustomComponents and read later by the configure methods, so it must be
     * set before any of them run.
     */
    private ResourceBundle bundle;
    private VectorCanvas canvas;
    private Tool selectedTool;
    /**
     * Keys are the runtime Class of each tool and values are the Tool instances. Lookups by
     * Class.forName(name) succeed because Class equality is identity and the same loader returns
     * the same Class object.
     */
    private Map toolMap;
    /**
     * One listener instance is shared by every registered tool. putTool detaches it from a
     * replaced tool, which only works because it is the same object.
     */
    private ToolMessageHandler toolMessageHandler = new ToolMessageHandler();
    /**
     * Shared by every toggle button and popup menu item that has a class entry in the bundle.
     */
    private ActionHandler actionHandler = new ActionHandler();
    private PropertyChangeListener canvasPropertyChangeListener;
    /**
     * Each tool button's preferred and maximum size, 28 by 28 pixels, with a 1-pixel margin on
     * every side.
     */
    private Dimension toolComponentSize = new Dimension(28, 28);
    private Insets toolComponentMargin = new Insets(1, 1, 1, 1);

    /** Creates new Toolbox */
    public Toolbox()
    {
        initComponents();
        initCustomComponents();
        // Kept in a field so setCanvas can remove this exact listener from the previous canvas.
        canvasPropertyChangeListener = new  PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent e)
            {
                canvasPropertyChange(e);
            }
        };
        
    }
    
    private void initComponents()
    {
        setLayout( new FlowLayout(FlowLayout.LEFT, 2, 2) );   
    }

    /** initialize custom components */
    private void initCustomComponents()
    {
        // create the basic tool map
        toolMap = new HashMap();
        
        // Makes the main tool buttons mutually exclusive. It also holds the hidden button added at
        // the end of this method.
        ButtonGroup buttonGroup = new ButtonGroup();
        
        try
        {
            // A missing bundle, or any missing mandatory ".class" entry below, throws and falls
            // into the catch block, which ends the application.
            bundle = ResourceBundle.getBundle("renmevan.sketsa.panel.toolbox.Toolbox");

            String key = null;
            
            // The order of these blocks is the left-to-right order of the buttons, because each
            // one is added to this FlowLayout container as it is configured.
            key = "DefaultSelectionTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);
            
            key = "LassoTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);
            
            key = "RectangleTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);
            
            key = "EllipseTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);

            key = "LineTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);
        
            key = "PolyTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);
        
            key = "PencilTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);
            
            key = "PenTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);
            
            key = "TextTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);
            
            {
                // we use drop down button group here
                key = "PointTool";
                
                // Configured like the other buttons, but its popup menu also gets the three
                // point-tool modes as radio items.
                ComboToggleButton jPointToolButton = new ComboToggleButton();
                createToolboxTool(key);
                configureJToggleButton(key, jPointToolButton, this, buttonGroup);
            
                JPopupMenu pointToolPopupMenu = jPointToolButton.getPopupMenu();
                // A separate group, so choosing a mode in the popup does not deselect the main
                // tool button that owns the popup.
                ButtonGroup pointToolPopupMenuGroup = new ButtonGroup();
                
                // the items for the combo button
                key = "MovePointTool";
                JMenuItem jMenuItem = new JRadioButtonMenuItem();
                configureComboItem(key, jMenuItem, pointToolPopupMenu, pointToolPopupMenuGroup);
                
                key = "AddPointTool";
                jMenuItem = new JRadioButtonMenuItem();
                configureComboItem(key, jMenuItem, pointToolPopupMenu, pointToolPopupMenuGroup);
                
                key = "RemovePointTool";
                jMenuItem = new JRadioButtonMenuItem();
                configureComboItem(key, jMenuItem, pointToolPopupMenu, pointToolPopupMenuGroup);
            }
            
            key = "TranslateTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);

            key = "ScaleTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);

            key = "RotateTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);
            
            key = "SkewTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);

            key = "ZoomInTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);
        
            key = "ZoomOutTool";
            createToolboxTool(key);
            configureJToggleButton(key, new JToggleButton(), this, buttonGroup);
            
            // add the default move tool
            // this is the default tool for move operation
            Tool moveTool = (Tool) Class.forName("renmevan.sketsa.canvas.tool.DefaultMoveTool").newInstance();
            // These default move and resize tools are registered in the map but get no button.
            // canvasPropertyChange hands them to the CanvasSelection when a SelectionTool becomes
            // active.
            putTool(moveTool.getClass(), moveTool);
            
            Tool resizeTool = (Tool) Class.forName("renmevan.sketsa.canvas.tool.DefaultResizeTool").newInstance();
            putTool(resizeTool.getClass(), resizeTool);
        }
        catch (Exception e)
        {
            // Any failure while building the toolbox prints the trace, shows the dialog, then
            // exits with status 1, so the window never appears half built.
            e.printStackTrace();
            
            // show our error dialog
            JOptionPane.showMessageDialog(Toolbox.this, 
                    "Unable to load Toolbox. \nApplication Quit.",
                    "Toolbox Error", JOptionPane.ERROR_MESSAGE);
            
            System.exit(1);
        }
        
        // select a hidden button so that no visible tool button starts selected
        JToggleButton toolButton = new JToggleButton();
        // The hidden button is only in the group and never added to the container. Clicking it
        // therefore clears selection from every visible button; it has no action listener, so no
        // tool is chosen.
        buttonGroup.add(toolButton);
        toolButton.doClick();
    }
    
    /**
     * Create a Toolbox Tool
     * @param key the tool key
     * @throws ClassNotFoundException
     * @throws InstantiationException
     * @throws IllegalAccessException
     */
    private void createToolboxTool(String key)
            throws ClassNotFoundException, InstantiationException,
                   IllegalAccessException
    {
        // Throws MissingResourceException if "<key>.class" is absent. newInstance needs a public
        // no-argument constructor.
        String className = bundle.getString(key+ CLASS_SUFFIX);
        Tool tool = (Tool) Class.forName(className).newInstance();
        // Keyed by the actual runtime class. This class's name equals the bundle value that
        // configureJToggleButton later uses as the action command, which is how ActionHandler
        // finds the tool again.
        putTool(tool.getClass(), tool);
    }
    
   
    /**
     * config the JToggleButton
     * @param key the key for the resource bundle
     * @param jToggleButton the toggle button
     * @param parent the parent container
     * @param buttonGroup the parent button group
     */
    private void configureJToggleButton(String key, JToggleButton jToggleButton,
                                        Container parent, ButtonGroup buttonGroup)
    {
        // Icon, tooltip and command are each optional. A missing bundle entry just leaves that
        // property unset.
        try
        {
            String iconname = bundle.getString(key+ ICON_SUFFIX);
            // Class.getResource resolves a name without a leading "/" relative to this class's
            // package.
            jToggleButton.setIcon(new ImageIcon(getClass().getResource(iconname)));

        } catch (MissingResourceException ex) { }

        try
        {
            String tooltip = bundle.getString(key+ TEXT_SUFFIX);
            jToggleButton.setToolTipText(tooltip);
            
        } catch (MissingResourceException ex) { }

        try
        {
                // The command is the tool's class name. Without a ".class" entry the button gets
                // no action listener and clicking it selects nothing on the canvas.
                String cmd =  bundle.getString(key+ CLASS_SUFFIX);
                jToggleButton.setActionCommand(cmd);
                jToggleButton.addActionListener(actionHandler);

        } catch (MissingResourceException ex) { }

        // Buttons start flat, with no border and no filled background. The listeners below show
        // the border and fill only on hover or while selected.
        jToggleButton.setMargin(toolComponentMargin);
        jToggleButton.setPreferredSize(toolComponentSize);
        jToggleButton.setMaximumSize(toolComponentSize);
        jToggleButton.setFocusPainted(false);
        // Not focusable, so clicking a tool never takes keyboard focus away from the canvas.
        jToggleButton.setFocusable(false);
        jToggleButton.setBorderPainted(false);
        jToggleButton.setContentAreaFilled(false);
            
        // Hover highlighting applies only to unselected buttons, so leaving a selected button does
        // not remove its selected look.
        jToggleButton.addMouseListener( new MouseAdapter()
                                        {
                                            public void mouseEntered(MouseEvent ev)
                                            {
                                                AbstractButton button = (AbstractButton) ev.getSource();
                                                if (!button.isSelected())
                                                {
                                                    button.setBorderPainted(true);
                                                    button.setContentAreaFilled(true);
                                                }
                                            }

                                            public void mouseExited(MouseEvent ev)
                                            {
                                                AbstractButton button = (AbstractButton) ev.getSource();
                                                if (!button.isSelected())
                                                {
                                                    button.setBorderPainted(false);
                                                    button.setContentAreaFilled(false);
                                                }        
                                            }
                                        });
        
        // Also fires when the ButtonGroup deselects a button because another one was chosen, so
        // the previous tool loses its border.
        jToggleButton.addItemListener(new ItemListener()
        {
            public void itemStateChanged(ItemEvent evt)
            {
                AbstractButton button = (AbstractButton) evt.getSource();
                if (evt.getStateChange() == ItemEvent.SELECTED)
                {
                    button.setBorderPainted(true);
                    button.setContentAreaFilled(true);
                }
                else
                {
                    button.setBorderPainted(false);
                    button.setContentAreaFilled(false);
                }
            }

        });

        
        // add it to its parent container
        parent.add(jToggleButton);
        buttonGroup.add(jToggleButton);
    }    

    /**
     * config the Point Tool JMenuItem
     * @param key the key for the resource bundle
     * @param jMenuItem the select tool
     * @param jPopupMenu the parent popup menu container
     * @param buttonGroup the parent button group
     */
    private void configureComboItem(String key, JMenuItem jMenuItem, 
                                    JPopupMenu jPopupMenu, ButtonGroup buttonGroup)
    {
        try
        {
            String iconname = bundle.getString(key+ ICON_SUFFIX);
            jMenuItem.setIcon(new ImageIcon(getClass().getResource(iconname)));
            
        } catch (MissingResourceException ex) { }
        

       try
        {
            // Menu items show the text as their label, whereas toggle buttons use it as a tooltip.
            String text = bundle.getString(key+ TEXT_SUFFIX);
            jMenuItem.setText(text);
            
        } catch (MissingResourceException ex) { }
       
       // Unlike the toggle buttons, the class entry is mandatory here. A missing entry propagates
       // to initCustomComponents and ends the application.
       String className = bundle.getString(key+ CLASS_SUFFIX);
           
       try
       {
            jMenuItem.setActionCommand(className);
            jMenuItem.addActionListener(actionHandler);

       } catch (MissingResourceException ex) { }
      
       jPopupMenu.add(jMenuItem);
       buttonGroup.add(jMenuItem);
       // Only the exact string "true" selects the item. During construction canvas is still null,
       // so the click's ActionHandler returns at once and only the radio selection in the popup
       // group changes.
       try
       {
           String aux = bundle.getString(key+ SELECTED_SUFFIX);
           if (aux.equals("true"))
           {
               jMenuItem.doClick();
           }

       } catch (MissingResourceException ex) { }

    }
    
    /**
     * Sets the canvas associated with the Toolbox
     * @param canvas the canvas to be associated with Toolbox
     */
    public void setCanvas(VectorCanvas canvas)
    {
        // Detaching first means events from a canvas the toolbox no longer shows cannot change
        // button selection. Passing null simply detaches without attaching.
        VectorCanvas oldCanvas = this.canvas;
        if (oldCanvas != null)
        {
            oldCanvas.removePropertyChangeListener(canvasPropertyChangeListener);
        }
        
        
        this.canvas = canvas;
        // if we have new canvas attach the canvasPropertyChangeListener
        if (canvas != null)
        {
            canvas.addPropertyChangeListener(canvasPropertyChangeListener);
        }
    }
    
    /**
     * Returns the current Tool
     * @return the current Tool
     */
    public Tool getSelectedTool()
    {
        return selectedTool;
    }
    
    /**
     * Convenient method to return the button of the given action command
     * @param actionCommand the action command of the tool
     * @return the Button associated with the action command
     */
    private JComponent getToolComponent(String actionCommand)
    {
        JComponent toolComponentc = null;
        

        // Scans only direct children, so popup menu items are never matched. It returns the first
        // button whose command matches, or null if none matches.
        for (int i=0; i < this.getComponentCount(); i++)
        {
            JComponent c = (JComponent) this.getComponent(i);
            if (c instanceof AbstractButton)
            {
                AbstractButton b = (AbstractButton) c;
                if (b.getActionCommand().equals(actionCommand))
                {
                    toolComponentc = b;
                    break;
                }
            }

        }
        
        
        return toolComponentc;
    }
    
    /**
     * Adds a Tool to available toolbox
     * @param key the key
     * @param tool the tool object
     */
    private void putTool(Object key, Tool tool)
    {
        // Null keys and tools are rejected before any state changes.
        if (key == null || tool == null)
        {
            throw new NullPointerException("key/tool is null");
        }
        
        // If a tool is replaced under the same key, the old one stops reporting messages through
        // the shared handler.
        Tool oldTool = getTool(key);
        if (oldTool != null)
        {
            oldTool.removeMessageListener(toolMessageHandler);
        }
        
        toolMap.put(key, tool);
        tool.addMessageListener(toolMessageHandler);
    }
    
    /**
     * Returns the Tool bound with the given key
     * @return the tool
     */
    public Tool getTool(Object key)
    {
        Tool tool = null;
        
        // Returns null both for an unknown key and for a stored value that is not a Tool.
        Object object = toolMap.get(key);
        if (object instanceof Tool)
        {
            tool = (Tool) object;
            
        }
        return tool;
    }
    
    /**
     * Updates the button selection when the tool change in canvas
     * @param evt the PropertyChangeEvent
     */
    private void canvasPropertyChange(PropertyChangeEvent evt)
    {        
        // Only the "toolbox_tool" property is handled; every other canvas property change is
        // ignored.
        if (!evt.getPropertyName().equals("toolbox_tool"))
        {
            return;
        }
        
        // handle CanvasSelection specially
        if (evt.getNewValue() instanceof SelectionTool)
        {
            // The selection's move and resize behaviour comes from the default tools registered at
            // construction. Their Class objects are looked up lazily and cached in the static
            // fields below.
            CanvasSelection canvasSelection = canvas.getCanvasSelection();
            canvasSelection.setMoveTool((MoveTool) 
                    getTool(defaultMoveToolClass==null ? (defaultMoveToolClass = loadClass("renmevan.sketsa.canvas.tool.DefaultMoveTool")) : defaultMoveToolClass));
            canvasSelection.setResizeTool((ResizeTool) 
                    getTool(defaultResizeToolClass==null ? (defaultResizeToolClass = loadClass("renmevan.sketsa.canvas.tool.DefaultResizeTool")) : defaultResizeToolClass));
        }
        
        // The button is found by comparing the new tool's class name with action commands, the
        // same names written there by configureJToggleButton.
        JComponent toolComponent = getToolComponent(evt.getNewValue().getClass().getName());
        
        if (toolComponent instanceof AbstractButton)
        {
            AbstractButton button = (AbstractButton) toolComponent;
            // setSelected fires item events but no action event, so syncing the button here does
            // not call ActionHandler and set the tool back on the canvas.
            if (!button.isSelected())
            {
                button.setSelected(true);
            }
        }
    }

    /**
     * Filled on first use by canvasPropertyChange and reused afterwards; they are shared across
     * all Toolbox instances.
     */
    static Class defaultMoveToolClass;
    static Class defaultResizeToolClass;
    
    /**
     * Loads the class with the given name
     * @param className the fully qualified class name
     * @return the class
     */
    static Class loadClass(String className)
    {
        // A missing class is rethrown as an unchecked NoClassDefFoundError with the original
        // exception as its cause, so callers need no try block.
        try
        {
            return Class.forName(className);
        }
        catch (ClassNotFoundException ex)
        {
            throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(ex);
        }
    }
    
    /**
     * Convenient Tool Message Handler
     */
    private class ToolMessageHandler implements MessageListener
    {
        public void messageReceived(MessageEvent evt)
        {
            // Messages go to the window of whichever document is active when they arrive. If that
            // document has no window, the message is dropped.
            CanvasWindow canvasWindow = WindowManager.getInstance().getCanvasWindow(
                                              DocumentManager.getInstance().getActiveDocument());
            if (canvasWindow != null)
            {
                canvasWindow.updateToolMessage(evt.getType(), evt.getMessage());
            }
        }
    }
    
    /**
     * Handle the Tool selection action
     */
    public class ActionHandler implements ActionListener
    {
        
        public void actionPerformed(ActionEvent evt)
        {
            // Before setCanvas is called with a canvas, clicks only change the button selection
            // and choose no tool.
            if (canvas == null)
            {
                return;
            }
            Tool tool = null;

            // point tool states: 0 move, 1 add, 2 remove
            if (evt.getActionCommand().equalsIgnoreCase("renmevan.sketsa.canvas.tool.pointtool.MovePoint"))
            {
                 // The match ignores case. All three mode commands resolve to the one registered
                 // PointTool and differ only in its state: move 0, add 1, remove 2.
                 tool = (Tool) Toolbox.this.getTool(pointToolClass==null ? (pointToolClass = loadClass("renmevan.sketsa.canvas.tool.PointTool")) : pointToolClass);
                 ((PointTool) tool).setState(0);
            }
            else if (evt.getActionCommand().equalsIgnoreCase("renmevan.sketsa.canvas.tool.pointtool.RemovePoint"))
            {
                 tool = (Tool) Toolbox.this.getTool(pointToolClass==null ? (pointToolClass = loadClass("renmevan.sketsa.canvas.tool.PointTool")) : pointToolClass);
                 ((PointTool) tool).setState(2);
            }
            else if (evt.getActionCommand().equalsIgnoreCase("renmevan.sketsa.canvas.tool.pointtool.AddPoint"))
            {
                 tool = (Tool) Toolbox.this.getTool(pointToolClass==null ? (pointToolClass = loadClass("renmevan.sketsa.canvas.tool.PointTool")) : pointToolClass);
                 ((PointTool) tool).setState(1);
            }
            else
            {
                // Any other command is treated as a class name. If the class cannot be loaded, an
                // error dialog is shown.
                String className = evt.getActionCommand();
                try
                {
                    // getTool returns null if the class loads but no tool was registered under it.
                    tool = (Tool) getTool(Class.forName(className));
                    
                }
                catch(Exception ex)
                {
                    // show an error
                    JOptionPane.showMessageDialog(null,
                            "Unable to load the requested Tool.",
                            "Toolbox", JOptionPane.ERROR_MESSAGE);
                }
            }
            
            // assign the selected Tool
            Toolbox.this.selectedTool = tool;
            // set the tool to vectorcanvas instance
            canvas.setTool(tool);
            // make sure the component has focus in the canvas
            VectorCanvas svgCanvas = WindowManager.getInstance()
                    .getCanvasWindow(canvas.getSVGDocument()).getCanvas();
            
            // The canvas is reached through the window of canvas's SVG document, and it gets focus
            // and a repaint so keyboard input and the new tool take effect at once.
            if (!svgCanvas.isFocusOwner())
            {
                svgCanvas.requestFocus();
            }
            
            svgCanvas.repaint();

            
        }
            
    }

    /**
     * Lazily cached Class of PointTool, shared by the three point-mode branches of ActionHandler.
     */
    static Class pointToolClass;
    
}
