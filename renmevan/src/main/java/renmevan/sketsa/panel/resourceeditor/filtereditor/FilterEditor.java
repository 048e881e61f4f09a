/*
 * A Swing panel for editing the children of an SVG filter element. A tree on the left lists the
 * filter's nodes, and the scroll pane on the right shows a property panel for the node that is
 * selected. The constructor builds the fixed layout first, then the tree and the popup menu, which
 * need the scroll pane and the buttons to already exist. The four toolbar buttons and every popup
 * menu item share one ActionListener, which dispatches on the action command string. Add only
 * opens the popup; the menu items, whose commands begin with "fe", ask the tree to insert an
 * element of that name. Each selection change builds a fresh property panel and keeps the split
 * divider where it was.
 */
package renmevan.sketsa.panel.resourceeditor.filtereditor;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

import renmevan.sketsa.panel.resourceeditor.filterprimitive.AbstractFilterPrimitiveProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEBlendProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEColorMatrixProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEComponentTransferFunctionProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEComponentTransferProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FECompositeProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEDiffuseLightingProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEDisplacementMapProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEDistantLightProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEFloodProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEGaussianBlurProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEMergeNodeProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEMergeProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEMorphologyProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEOffsetProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FEPointLightProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FESpecularLightingProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FESpotLightProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FETileProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FETurbulenceProperty;
import renmevan.sketsa.panel.resourceeditor.filterprimitive.FilterPrimitiveProperty;

import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGComponentTransferFunctionElement;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGFEBlendElement;
import org.w3c.dom.svg.SVGFEColorMatrixElement;
import org.w3c.dom.svg.SVGFEComponentTransferElement;
import org.w3c.dom.svg.SVGFECompositeElement;
import org.w3c.dom.svg.SVGFEDiffuseLightingElement;
import org.w3c.dom.svg.SVGFEDisplacementMapElement;
import org.w3c.dom.svg.SVGFEDistantLightElement;
import org.w3c.dom.svg.SVGFEFloodElement;
import org.w3c.dom.svg.SVGFEGaussianBlurElement;
import org.w3c.dom.svg.SVGFEMergeElement;
import org.w3c.dom.svg.SVGFEMergeNodeElement;
import org.w3c.dom.svg.SVGFEMorphologyElement;
import org.w3c.dom.svg.SVGFEOffsetElement;
import org.w3c.dom.svg.SVGFEPointLightElement;
import org.w3c.dom.svg.SVGFESpecularLightingElement;
import org.w3c.dom.svg.SVGFESpotLightElement;
import org.w3c.dom.svg.SVGFETileElement;
import org.w3c.dom.svg.SVGFETurbulenceElement;
import org.w3c.dom.svg.SVGFilterElement;

public class FilterEditor extends javax.swing.JPanel {

    /**
     * Loaded once when the class is initialised and supplies the tooltips and dialog texts. A
     * missing bundle makes class initialisation fail, so no FilterEditor can be created.
     */
    private static final ResourceBundle COMPONENT_BUNDLE = ResourceBundle.getBundle("renmevan.sketsa.panel.resourceeditor.filtereditor.FilterEditor");
    /**
     * buttonActionPerformed compares these case-insensitively before it tests for the "fe" prefix,
     * so they must stay distinct from every menu key.
     */
    private static final String ADD_ACTION = "add";
    private static final String REMOVE_ACTION = "remove";
    private static final String MOVE_UP_ACTION = "moveUp";
    private static final String MOVE_DOWN_ACTION = "moveDown";
    
    /**
     * Created in initCustomComponents rather than at declaration, so it is null while
     * initComponents runs.
     */
    private FilterTree filterTree;
    /**
     * One placeholder reused by the detail pane whenever nothing is selected or the selected node
     * has no property panel.
     */
    private JPanel emptyPane = new JPanel();
    /**
     * Opened by the add button. The four submenus below are kept in fields so that the add action
     * can enable or disable them based on the current tree selection.
     */
    private JPopupMenu popupMenu;
    private JMenu filterPrimitiveMenu;
    private JMenu lightSourceMenu;
    private JMenu mergeMenu;
    private JMenu transferFunctionMenu;
    
    /**
     * Creates new form FilterEditor
     */
    public FilterEditor() {
        // The order matters: initCustomComponents puts the tree into filterTreeScrollPane and
        // wires the buttons, and both are only created by initComponents.
        initComponents();
        initCustomComponents();
    }
    
    /**
     * Creates the filter tree, connects its selection events to filterTreeValueChanged, and routes
     * the buttons and all popup items through one shared listener. It then builds the four
     * submenus; every item's label and action command is the same element tag name.
     */
    private void initCustomComponents() {
        
        // custom component
        this.filterTree = new FilterTree();
        
        // add filter tree selection listener
        this.filterTree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // The anonymous listener only forwards, so all selection handling lives in
                // filterTreeValueChanged.
                filterTreeValueChanged(e);
            }
        });
        
        // set the viewport view
        filterTreeScrollPane.setViewportView(this.filterTree);
        
        // add button listener
        ActionListener actionListener = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                buttonActionPerformed(e);
            }
        };

        // These commands must match the constants that buttonActionPerformed tests, or the button
        // does nothing.
        addButton.setActionCommand(ADD_ACTION);
        addButton.addActionListener(actionListener);

        removeButton.setActionCommand(REMOVE_ACTION);
        removeButton.addActionListener(actionListener);

        moveUpButton.setActionCommand(MOVE_UP_ACTION);
        moveUpButton.addActionListener(actionListener);

        moveDownButton.setActionCommand(MOVE_DOWN_ACTION);
        moveDownButton.addActionListener(actionListener);

        // create popup menu
        this.popupMenu = new JPopupMenu();
        
        // add filter primitive menu
        JMenu menu = new JMenu("Filter Primitive");
        // The filter primitive submenu is never disabled, so primitives can be added whatever is
        // selected, including nothing.
        this.popupMenu.add(menu);
        this.filterPrimitiveMenu = menu;
        
        // Because each key starts with "fe", choosing the item skips the add, remove, move up and
        // move down branches and reaches the last branch, which passes the key straight to
        // filterTree.add. A new key therefore needs no other dispatch code.
        String key = "feBlend";
        JMenuItem menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feColorMatrix";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feComponentTransfer";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feComposite";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feDiffuseLighting";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feDisplacementMap";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feFlood";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feGaussianBlur";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feMerge";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feMorphology";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feOffset";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feSpecularLighting";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feTile";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feTurbulence";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        // add light source menu
        menu = new JMenu("Light Source");
        // The light source submenu is enabled only when the selected node is a diffuse or specular
        // lighting primitive.
        this.popupMenu.add(menu);
        this.lightSourceMenu = menu;
        
        // Light source keys also start with "fe", so they use the same generic add path as the
        // primitives.
        key = "feDistantLight";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "fePointLight";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feSpotLight";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);

        // add merge menu
        menu = new JMenu("Merge");
        // The merge submenu is enabled only when an feMerge node is selected.
        this.popupMenu.add(menu);
        this.mergeMenu = menu;
        
        key = "feMergeNode";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        // add transfer function menu
        menu = new JMenu("Transfer Function");
        // The transfer function submenu is enabled only when an feComponentTransfer node is
        // selected.
        this.popupMenu.add(menu);
        this.transferFunctionMenu = menu;
        
        // feFuncR, feFuncG, feFuncB and feFuncA all reach the same "fe" prefix branch; nothing in
        // this class checks which channel is chosen.
        key = "feFuncR";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feFuncG";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feFuncB";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
        key = "feFuncA";
        menuItem = new JMenuItem(key);
        menuItem.setActionCommand(key);
        menuItem.addActionListener(actionListener);
        menu.add(menuItem);
        
    }

    /**
     * All loading and tree building for the element is done by the tree; this panel holds no
     * reference to the element itself.
     */
    public void setSVGFilterElement(SVGFilterElement element) {
        this.filterTree.setSVGFilterElement(element);
    }
    
    /**
     * Replaces the detail view to match the new selection. It picks a property panel by testing
     * the selected DOM node against each filter interface in turn, or shows the shared empty
     * panel. The divider position is saved before the swap and restored after it, so changing the
     * detail view leaves the split where the user put it.
     */
    private void filterTreeValueChanged(TreeSelectionEvent evt) {
        final int location = this.splitPaneHor.getDividerLocation();
        // A selection event also fires when the selection is cleared; the count is then zero and
        // the else branch shows the empty pane.
        if (this.filterTree.getSelectionCount() != 0) {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();
            // The node is read from the event's path. Every tree node's user object is assumed to
            // be a DOM Node; any other object would throw ClassCastException here.
            Node node = (Node) treeNode.getUserObject();
            // Each property class is cast to FilterPrimitiveProperty to receive the element, so
            // each must implement that interface as well as extend
            // AbstractFilterPrimitiveProperty.
            AbstractFilterPrimitiveProperty property = null;
            // Each branch creates a new panel, so nothing carries over between selections. For
            // example, selecting an feGaussianBlur node creates an FEGaussianBlurProperty, hands
            // it the element, and replaces whatever the detail pane showed before.
            if (node instanceof SVGFEBlendElement) {
                property = new FEBlendProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFEColorMatrixElement) {
                property = new FEColorMatrixProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFEComponentTransferElement) {
                property = new FEComponentTransferProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFECompositeElement) {
                property = new FECompositeProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFEDiffuseLightingElement) {
                property = new FEDiffuseLightingProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFEDisplacementMapElement) {
                property = new FEDisplacementMapProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFEFloodElement) {
                property = new FEFloodProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFEGaussianBlurElement) {
                property = new FEGaussianBlurProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFEMergeElement) {
                property = new FEMergeProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFEMorphologyElement) {
                property = new FEMorphologyProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFEOffsetElement) {
                property = new FEOffsetProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFESpecularLightingElement) {
                property = new FESpecularLightingProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFETileElement) {
                property = new FETileProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFETurbulenceElement) {
                property = new FETurbulenceProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFEDistantLightElement) {
                property = new FEDistantLightProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFEPointLightElement) {
                property = new FEPointLightProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFESpotLightElement) {
                property = new FESpotLightProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGFEMergeNodeElement) {
                property = new FEMergeNodeProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else if (node instanceof SVGComponentTransferFunctionElement) {
                property = new FEComponentTransferFunctionProperty();
                ((FilterPrimitiveProperty)property).setSVGElement((SVGElement)node); 
                this.detailPane.setViewportView(property);
            } else {
                // Reached for any node type not listed above, which leaves the detail area blank
                // instead of showing a stale panel.
                this.detailPane.setViewportView(this.emptyPane);
            } 
        } else {
            // no selection, we shall show the empty pane
            this.detailPane.setViewportView(this.emptyPane);

        }
        // Runs on both branches, so the divider is restored whether a property panel or the empty
        // pane was shown.
        this.splitPaneHor.setDividerLocation(location);
    }
    
    /**
     * Dispatches on the action command. The button commands are tested first, and any other
     * command beginning with "fe" is treated as an element name to add. A command that matches
     * none of the branches is ignored.
     */
    private void buttonActionPerformed(final ActionEvent evt) {
        if (evt.getActionCommand().equalsIgnoreCase(ADD_ACTION)) {
            // for the light source menu the parent should be an lighting node
            // for the FEMergeNode the parent must be an FEMerge node
            // for the component transfer function node the parent must be an
            // FEComponentTransfer node
            //
            // therefore we can eliminate those menu when not necessary
            this.lightSourceMenu.setEnabled(false);
            this.mergeMenu.setEnabled(false);
            this.transferFunctionMenu.setEnabled(false);
            
            // With nothing selected, only the filter primitive submenu stays enabled.
            Object selected = this.filterTree.getLastSelectedPathComponent();
            if (selected != null) {
                DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)selected;
                Node node = (Node)treeNode.getUserObject();
                // For example, with an feSpecularLighting node selected, only the light source and
                // filter primitive submenus are enabled. With an feMerge node selected, only the
                // merge and filter primitive submenus are enabled.
                if ((node instanceof SVGFEDiffuseLightingElement) 
                        || (node instanceof SVGFESpecularLightingElement)) {
                    this.lightSourceMenu.setEnabled(true);
                } else if (node instanceof SVGFEMergeElement) {
                    this.mergeMenu.setEnabled(true);
                } else if (node instanceof SVGFEComponentTransferElement) {
                    this.transferFunctionMenu.setEnabled(true);
                }
            }
            
            // The event source is assumed to be a JComponent, and the popup is anchored to the
            // button that fired it.
            JComponent button = (JComponent)evt.getSource();
            this.popupMenu.show(button, button.getX(), button.getY());
            return;
        } else if (evt.getActionCommand().equalsIgnoreCase(REMOVE_ACTION)) {
            // check if anything selected
            if (this.filterTree.getLastSelectedPathComponent() == null) {
                // Remove, move up and move down all share this guard: with no selection they show
                // an error dialog and return without touching the tree.
                JOptionPane.showMessageDialog(this, 
                        COMPONENT_BUNDLE.getString("message.nothingSelected.text"), 
                        COMPONENT_BUNDLE.getString("message.exception.title"), 
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            
            // Only an explicit Yes removes the node; No, or closing the dialog, leaves the tree
            // unchanged.
            int retVal = JOptionPane.showConfirmDialog(this, 
                    COMPONENT_BUNDLE.getString("message.remove.confirm.text"), 
                    COMPONENT_BUNDLE.getString("message.exception.title"), 
                    JOptionPane.YES_NO_OPTION);
            if (retVal == JOptionPane.YES_OPTION) {
                this.filterTree.removeSelected();
            }
            return;
        } else if (evt.getActionCommand().equalsIgnoreCase(MOVE_UP_ACTION)) {
            // check if anything selected
            if (this.filterTree.getLastSelectedPathComponent() == null) {
                JOptionPane.showMessageDialog(this, 
                        COMPONENT_BUNDLE.getString("message.nothingSelected.text"), 
                        COMPONENT_BUNDLE.getString("message.exception.title"), 
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The move is delegated to the tree. This panel does not check whether the node is
            // already first among its siblings.
            this.filterTree.moveSelectedUp();
            return;
        } else if (evt.getActionCommand().equalsIgnoreCase(MOVE_DOWN_ACTION)) {
            // Same guard as above, so moving down with no selection shows the error dialog instead
            // of calling the tree.
            if (this.filterTree.getLastSelectedPathComponent() == null) {
                JOptionPane.showMessageDialog(this, 
                        COMPONENT_BUNDLE.getString("message.nothingSelected.text"), 
                        COMPONENT_BUNDLE.getString("message.exception.title"), 
                        JOptionPane.ERROR_MESSAGE);
                return;
            }
            this.filterTree.moveSelectedDown();
            return;
        } else if (evt.getActionCommand().startsWith("fe")) {
            // Every popup item arrives here, because its command is an element tag name. The name
            // and the flag true are passed to the tree, which does the insertion.
            this.filterTree.add(evt.getActionCommand(), true);
            return;
        }   
    }
    
    
    /**
     * These fields are all created in initComponents and stay non-null once the constructor has
     * run.
     */
    private JSplitPane splitPaneHor;
    private JPanel treePane;
    private JScrollPane filterTreeScrollPane;
    private JToolBar buttonBar;
    private JButton addButton;
    private JButton removeButton;
    private JButton moveUpButton;
    private JButton moveDownButton;
    private JScrollPane detailPane;
    
    /**
     * Lays out the fixed widgets. The tree pane, holding the scroll pane and the toolbar, goes on
     * the left of the split, and the detail scroll pane goes on the right. Listeners and the tree
     * itself are attached afterwards by initCustomComponents.
     */
    private void initComponents() {
        splitPaneHor = new JSplitPane();
        treePane = new JPanel();
        filterTreeScrollPane = new JScrollPane();
        buttonBar = new JToolBar();
        addButton = new JButton();
        removeButton = new JButton();
        moveUpButton = new JButton();
        moveDownButton = new JButton();
        detailPane = new JScrollPane();

        setLayout(new java.awt.BorderLayout());

        // The initial split is 150 pixels; filterTreeValueChanged later keeps whatever position
        // the user sets.
        splitPaneHor.setDividerLocation(150);
        splitPaneHor.setDividerSize(3);
        
        treePane.setLayout(new java.awt.BorderLayout());

        treePane.add(filterTreeScrollPane, java.awt.BorderLayout.CENTER);

        buttonBar.setFloatable(false);
        buttonBar.setRollover(true);

        // The icons are loaded from the classpath at these absolute paths, so each image has to be
        // packaged there for the panel to construct.
        addButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/panel/resourceeditor/filtereditor/add.png"))); // NOI18N
        addButton.setToolTipText(COMPONENT_BUNDLE.getString("add.tooltip")); // NOI18N
        addButton.setFocusPainted(false);
        // The buttons never take keyboard focus, so clicking them leaves focus and the visible
        // selection in the tree that the actions read.
        addButton.setFocusable(false);
        addButton.setMargin(new Insets(1, 1, 1, 1));
        buttonBar.add(addButton);

        removeButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/panel/resourceeditor/filtereditor/remove.png"))); // NOI18N
        removeButton.setToolTipText(COMPONENT_BUNDLE.getString("remove.tooltip")); // NOI18N
        removeButton.setFocusPainted(false);
        removeButton.setFocusable(false);
        removeButton.setMargin(new Insets(1, 1, 1, 1));
        buttonBar.add(removeButton);

        moveUpButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/panel/resourceeditor/filtereditor/up.png"))); // NOI18N
        moveUpButton.setToolTipText(COMPONENT_BUNDLE.getString("moveUp.tooltip")); // NOI18N
        moveUpButton.setFocusPainted(false);
        moveUpButton.setFocusable(false);
        moveUpButton.setMargin(new Insets(1, 1, 1, 1));
        buttonBar.add(moveUpButton);

        moveDownButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/panel/resourceeditor/filtereditor/down.png"))); // NOI18N
        moveDownButton.setToolTipText(COMPONENT_BUNDLE.getString("moveDown.tooltip")); // NOI18N
        moveDownButton.setFocusPainted(false);
        moveDownButton.setFocusable(false);
        moveDownButton.setMargin(new Insets(1, 1, 1, 1));
        buttonBar.add(moveDownButton);

        // The toolbar sits below the tree, inside the same left-hand pane.
        treePane.add(buttonBar, java.awt.BorderLayout.SOUTH);

        splitPaneHor.setLeftComponent(treePane);
        splitPaneHor.setRightComponent(detailPane);

        add(splitPaneHor, java.awt.BorderLayout.CENTER);
    }
}
