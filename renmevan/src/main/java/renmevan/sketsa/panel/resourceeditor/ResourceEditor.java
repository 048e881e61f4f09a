/*
 * Shows the element children of every <defs> element in an SVG document in a single-selection
 * Swing table, with a toolbar to add, edit, refresh and remove them. setSVGDocument registers one
 * DOM mutation listener on the document, and every attribute change, insertion or removal anywhere
 * in it rebuilds the table through refreshResources. The table model holds the Element objects
 * themselves, so a selected row leads straight back to its DOM node. Add actions create a
 * linearGradient, radialGradient or filter in the first root-level <defs> of the canvas's
 * document, wrap the append in a DOMUndoManager start/end pair, and then open the modal editor.
 * Editing picks a property pane by the element's SVG interface and, once the dialog closes, asks
 * that pane to update the canvas if DocumentManager reports the document as modified.
 */
package renmevan.sketsa.panel.resourceeditor;

import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.WindowConstants;
import javax.swing.table.AbstractTableModel;

import renmevan.sketsa.DocumentManager;
import renmevan.sketsa.WindowManager;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.panel.ExtendedPane;
import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGDefsElement;
import org.w3c.dom.svg.SVGDescElement;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGFilterElement;
import org.w3c.dom.svg.SVGLinearGradientElement;
import org.w3c.dom.svg.SVGRadialGradientElement;

/**
 * ResourceEditor.
 *
 */
public class ResourceEditor extends ExtendedPane {
    // action command
    private final static String ADD_ACTION = "add";
    private final static String EDIT_ACTION = "edit";
    private final static String REFRESH_ACTION = "refresh";
    private final static String REMOVE_ACTION = "remove";
    /**
     * Commands for the popup menu items. ADD_ACTION only opens the menu, and these three commands
     * do the actual creation.
     */
    private final static String ADD_LINEAR_GRADIENT_ACTION = "addLinearGradient";
    private final static String ADD_RADIAL_GRADIENT_ACTION = "addRadialGradient";
    private final static String ADD_FILTER_ACTION = "addFilter";

    /**
     * Loaded once for the class. Every key passed to getString below must exist in this bundle, or
     * getString throws MissingResourceException.
     */
    private final static ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("renmevan.sketsa.panel.resourceeditor.ResourceEditor");
    /** VectorCanvas for this ResourceEditor. */
    private VectorCanvas canvas;
    /** reference to SVGDocument */
    private SVGDocument svgDocument;
    /** DOM listener. */
    protected EventListener domListener;
    /** add button */
    private JButton addButton;
    /** edit button */
    private JButton editButton;
    /** popup menu for add action */
    private JPopupMenu popupMenu;
    /** refresh resources list */
    private JButton refreshButton;
    /** remove button */
    private JButton removeButton;
    /** resource table */
    private JTable resourceTable;
    private JScrollPane scrollPane;

    /**
     * initComponents must run first, because initCustomComponents sets the selection mode on the
     * table that initComponents creates. No document is set yet, so the table stays empty until
     * setSVGDocument is called.
     */
    public ResourceEditor() {
    		initComponents();
    		initCustomComponents();
    }

    /**
     * Initialize UI components.
     */
    private void initComponents() {
		// The menu items are locals and are reachable only through the menu. Their listeners, like
		// the toolbar buttons' listeners, route into buttonActionPerformed, which dispatches on
		// the action command.
		popupMenu = new JPopupMenu();
		JMenuItem addLinearGradientItem = new JMenuItem();
		JMenuItem addRadialGradientItem = new JMenuItem();
		JMenuItem addFilterItem = new JMenuItem();
		scrollPane = new JScrollPane();
		resourceTable = new JTable();
		JToolBar jToolBar1 = new JToolBar();
		addButton = new JButton();
		editButton = new JButton();
		refreshButton = new JButton();
		removeButton = new JButton();

		addLinearGradientItem.setText(RESOURCE_BUNDLE.getString("addLinearGradient.text")); // NOI18N
		addLinearGradientItem.setActionCommand(ADD_LINEAR_GRADIENT_ACTION);
		addLinearGradientItem.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent evt) {
						buttonActionPerformed(evt);
		    }
		});
		popupMenu.add(addLinearGradientItem);

		addRadialGradientItem.setText(RESOURCE_BUNDLE.getString("addRadialGradient.text")); // NOI18N
		addRadialGradientItem.setActionCommand(ADD_RADIAL_GRADIENT_ACTION);
		addRadialGradientItem.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent evt) {
						buttonActionPerformed(evt);
		    }
		});
		popupMenu.add(addRadialGradientItem);

		addFilterItem.setText(RESOURCE_BUNDLE.getString("addFilter.text")); // NOI18N
		addFilterItem.setActionCommand(ADD_FILTER_ACTION);
		addFilterItem.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent evt) {
						buttonActionPerformed(evt);
		    }
		});
		popupMenu.add(addFilterItem);

		setLayout(new java.awt.GridBagLayout());

		// The click, edit and remove paths cast getModel() to ResourceTableModel, so the table has
		// to keep this model.
		resourceTable.setModel(new ResourceTableModel());
		resourceTable.addMouseListener(new java.awt.event.MouseAdapter() {
		    @Override
		    public void mouseClicked(java.awt.event.MouseEvent evt) {
		        resourceTableMouseClicked(evt);
		    }
		});
		scrollPane.setViewportView(resourceTable);

		// The scroll pane sits in grid row 0 with both weights set to 1.0, so it takes all extra
		// space. The toolbar in row 1 only stretches horizontally.
		java.awt.GridBagConstraints gridBagConstraints = new java.awt.GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
		gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.weighty = 1.0;
		add(scrollPane, gridBagConstraints);

		jToolBar1.setFloatable(false);
		jToolBar1.setRollover(true);

		// Each icon is loaded from the classpath at a fixed path, so the png files must be
		// packaged beside this class.
		addButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/panel/resourceeditor/add.png"))); // NOI18N
		addButton.setToolTipText(RESOURCE_BUNDLE.getString("addButton.tooltip")); // NOI18N
		addButton.setActionCommand(ADD_ACTION);
		addButton.setFocusPainted(false);
		addButton.setMargin(new Insets(1, 1, 1, 1));
		addButton.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent evt) {
		        buttonActionPerformed(evt);
		    }
		});
		jToolBar1.add(addButton);

		editButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/panel/resourceeditor/edit.png"))); // NOI18N
		editButton.setToolTipText(RESOURCE_BUNDLE.getString("editButton.tooltip")); // NOI18N
		editButton.setActionCommand(EDIT_ACTION);
		editButton.setFocusPainted(false);
		editButton.setMargin(new Insets(1, 1, 1, 1));
		editButton.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent evt) {
		        buttonActionPerformed(evt);
		    }
		});
		jToolBar1.add(editButton);

		refreshButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/panel/resourceeditor/refresh.png"))); // NOI18N
		refreshButton.setToolTipText(RESOURCE_BUNDLE.getString("refreshButton.tooltip")); // NOI18N
		refreshButton.setActionCommand(REFRESH_ACTION);
		refreshButton.setFocusPainted(false);
		refreshButton.setMargin(new Insets(1, 1, 1, 1));
		refreshButton.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent evt) {
		        buttonActionPerformed(evt);
		    }
		});
		jToolBar1.add(refreshButton);

		removeButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/panel/resourceeditor/remove.png"))); // NOI18N
		removeButton.setToolTipText(RESOURCE_BUNDLE.getString("removeButton.tooltip")); // NOI18N
		removeButton.setActionCommand(REMOVE_ACTION);
		removeButton.setFocusPainted(false);
		removeButton.setMargin(new Insets(1, 1, 1, 1));
		removeButton.addActionListener(new ActionListener() {
		    @Override
		    public void actionPerformed(ActionEvent evt) {
		        buttonActionPerformed(evt);
		    }
		});
		jToolBar1.add(removeButton);

		java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
		gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
		add(jToolBar1, gridBagConstraints1);
	}

    /**
     * Only a click count of exactly 2 opens the editor. The row comes from the selection, which
     * the first click of the pair has already set, not from the click point. No sorter is
     * installed, so the view row equals the model row.
     */
    private void resourceTableMouseClicked(MouseEvent evt) {
		if (evt.getClickCount() != 2) return;

		int selectedRow = resourceTable.getSelectedRow();
		if (selectedRow < 0) return;

		Element element = ((ResourceTableModel)resourceTable.getModel()).getValueAt(selectedRow);
		editResource(element);
	}

    /**
     * Command strings are compared ignoring case, and each branch returns after handling its
     * command.
     */
    private void buttonActionPerformed(ActionEvent evt) {
		if (evt.getActionCommand().equalsIgnoreCase(ADD_ACTION)) {
			JComponent invoker = (JComponent)evt.getSource();
			// The menu opens at the button's x plus its width, in the button's own coordinates.
			// For a 24-pixel-wide button at x 0 in the toolbar, it appears 24 pixels right of the
			// button's left edge, level with its top.
			popupMenu.show(invoker, invoker.getX() + invoker.getWidth(), invoker.getY());
			return;
		}

		// There is no document check here, because a selected row can only exist after a document
		// has filled the table.
		if (evt.getActionCommand().equalsIgnoreCase(EDIT_ACTION)) {
		    int selectedRow = resourceTable.getSelectedRow();
		    if (selectedRow < 0) return;

		    Element element = ((ResourceTableModel)resourceTable.getModel()).getValueAt(selectedRow);
		    editResource(element);
		    return;
		}

		if (evt.getActionCommand().equalsIgnoreCase(REFRESH_ACTION)) {
		    refreshResources();
		    return;
		}

		if (evt.getActionCommand().equalsIgnoreCase(REMOVE_ACTION)) {
		    // Removing and adding need a document. Without one these commands do nothing.
		    if (svgDocument == null) return;
		    removeResource();
		    return;
		}

		if (evt.getActionCommand().equalsIgnoreCase(ADD_LINEAR_GRADIENT_ACTION)) {
		    if (svgDocument == null) return;
		    addLinearGradient();
		    return;
		}

		if (evt.getActionCommand().equalsIgnoreCase(ADD_RADIAL_GRADIENT_ACTION)) {
		    if (svgDocument == null) return;
		    addRadialGradient();
		    return;
		}

		if (evt.getActionCommand().equalsIgnoreCase(ADD_FILTER_ACTION)) {
		    if (svgDocument == null) return;
		    addFilter();
		    return;
		}
	}

    /**
     * A single listener instance is created and reused, so removeEventListener in setSVGDocument
     * can match the registration made earlier.
     */
    private void initCustomComponents() {
		domListener = new EventListener() {
	        public void handleEvent(Event event) {
	            domNodeHandleEvent(event);
	        }
		};
		// Single selection ensures that getSelectedRow names the only resource that edit, remove
		// and double-click act on.
		resourceTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}

    /**
     * Set VectorCanvas for this ResourceEditor to be used.
     */
    public void setCanvas(VectorCanvas canvas) {
    	this.canvas = canvas;
    }

    /**
     * Set SVGDocument to be edited.
     */
    public void setSVGDocument(SVGDocument document) {
		// Passing the current document again, including null twice, only rescans it and leaves the
		// listener registrations unchanged.
		if (document == svgDocument) {
			refreshResources();
			return;
		}

		// Detaches from the previous document with the same types and the same capture flag used
		// when adding, so its mutations stop rebuilding this table.
		if (svgDocument != null) {
		    SVGDocument oldDoc = (SVGDocument)svgDocument;
		    ((EventTarget)oldDoc).removeEventListener("DOMAttrModified", domListener, false);
		    ((EventTarget)oldDoc).removeEventListener("DOMNodeInserted", domListener, false);
		    ((EventTarget)oldDoc).removeEventListener("DOMNodeRemoved", domListener, false);
		}

		this.svgDocument = document;

		// The casts need a DOM implementation whose documents are EventTargets, as mutation events
		// are required here.
		if (svgDocument != null) {
		    ((EventTarget)svgDocument).addEventListener("DOMAttrModified", domListener, false);
		    ((EventTarget)svgDocument).addEventListener("DOMNodeInserted", domListener, false);
		    ((EventTarget)svgDocument).addEventListener("DOMNodeRemoved", domListener, false);
		}
		// Also runs when the new document is null, which empties the table.
		refreshResources();
	}

    /**
     * Scan resources for SVGDocument and populate resource table.
     */
    public void refreshResources() {
		// getElementsByTagName searches the whole tree, so <defs> at any depth contribute rows.
		// getFirstDefsElement, by contrast, only looks at the root's children.
		NodeList list = null;
		if (svgDocument != null) {
	    	list = svgDocument.getElementsByTagName("defs");
		}
		((ResourceTableModel)resourceTable.getModel()).setNodeList(list);
    }

    /**
     * Remove the selected resource from the SVGDocument.
     */
    private void removeResource() {
		// Confirmation is asked before the selection is checked, so the dialog appears even when
		// no row is selected. Answering anything but Yes leaves the document unchanged.
		if (JOptionPane.showConfirmDialog(this,
	    	RESOURCE_BUNDLE.getString("Dialog.removeResource.confirm.message"),
	    	RESOURCE_BUNDLE.getString("Dialog.removeResource.confirm.title"),
	    	JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
	    		int selectedRow = resourceTable.getSelectedRow();
	    		if (selectedRow < 0) return;

	    		Element element = ((ResourceTableModel)resourceTable.getModel()).getValueAt(selectedRow);
	    		// Rows only ever hold children of <defs> elements, so the parent is the <defs>
	    		// that contains this resource.
	    		Node defs = element.getParentNode();

	    		// The start/end pair brackets just the removal, so it undoes as one step labelled
	    		// "Remove resource".
	    		DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
	    		undoManager.start("Remove resource");
	    		defs.removeChild(element);
	    		undoManager.end();


				// With mutation events firing, the DOMNodeRemoved listener has already rebuilt the
				// table once; this call rebuilds it again directly.
				refreshResources();

	    }
	}

    /**
     * Create and add new SVGLinearGradientElement to the SVGDocument.
     */
    private void addLinearGradient() {
    		// Works on the canvas's document, not on svgDocument, so setCanvas must have been
    		// called. A <defs> created by getFirstDefsElement is inserted before the undo group
    		// starts and is not part of it.
    		Element defs = getFirstDefsElement();
		Document document = defs.getOwnerDocument();

		final SVGElement element = (SVGElement)document.createElementNS("http://www.w3.org/2000/svg", "linearGradient");
    		// The id is the prefix plus the clock in milliseconds; a clock value of 1234 gives
    		// "grad1234".
    		element.setId("grad" + System.currentTimeMillis());

		DOMUndoManager undoManager = DOMUndoManager.getUndoManager(document);
		undoManager.start("Create Linear Gradient");
		defs.appendChild(element);
		undoManager.end();

	    // The element is already in the document when the editor opens, so closing the dialog
	    // without changes leaves an empty gradient in <defs>.
	    editResource(element);
	}

    /**
     * Create and add new SVGRadialGradientElement to the SVGDocument.
     */
    private void addRadialGradient() {
	    
    		// Same steps as addLinearGradient, except that the element is a radialGradient under
    		// its own undo label.
    		Element defs = getFirstDefsElement();
		Document document = defs.getOwnerDocument();

		final SVGElement element = (SVGElement)document.createElementNS("http://www.w3.org/2000/svg", "radialGradient");
    		element.setId("grad" + System.currentTimeMillis());

		DOMUndoManager undoManager = DOMUndoManager.getUndoManager(document);
		undoManager.start("Create Radial Gradient");
		defs.appendChild(element);
		undoManager.end();

	    editResource(element);
	}

    /**
     * Same steps as the gradient adds, but creates a filter element whose id has the prefix "fe",
     * for example "fe1234".
     */
    private void addFilter() {
		Element defs = getFirstDefsElement();
		Document document = defs.getOwnerDocument();

		final SVGElement element = (SVGElement)document.createElementNS("http://www.w3.org/2000/svg", "filter");
		element.setId("fe" + System.currentTimeMillis());

		DOMUndoManager undoManager = DOMUndoManager.getUndoManager(document);
		undoManager.start("Create Filter Effects");
		defs.appendChild(element);
		undoManager.end();

		editResource(element);
    }

    /**
     * Show modal dialog to edit the specified resource that passed as "svgElement".
     */
    private void editResource(Element svgElement) {
	    // The dialog is modal and owned by the application frame, so setVisible(true) blocks. The
	    // modified-document checks below run only after the user closes it.
	    Frame parent = WindowManager.getInstance().getApplicationFrame();
	    JDialog dialog = new JDialog(parent, true);
		dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		// select edit pane based on the svgElement
		if (svgElement instanceof SVGLinearGradientElement) {
		    // Each branch follows the same order: bind the element and canvas to a new pane, then
		    // title, pack, centre and show the dialog.
		    LinearGradientProperty property = new LinearGradientProperty();
		    property.setSVGElement((SVGElement)svgElement);
		    property.setCanvas(canvas);

		    dialog.setTitle(RESOURCE_BUNDLE.getString("linearGradient.title.text"));
		    dialog.setContentPane(property);
		    dialog.pack();
		    dialog.setLocationRelativeTo(WindowManager.getInstance().getApplicationFrame());
		    dialog.setVisible(true);

		    // The owner document is read after the dialog closes. updateCanvas is called only when
		    // DocumentManager reports that document as modified.
		    SVGDocument document = (SVGDocument)svgElement.getOwnerDocument();
		    boolean modifiedDocument = DocumentManager.getInstance().isModifiedDocument(document);
		    if (modifiedDocument) {
		    		property.updateCanvas();
		    }
		} else if (svgElement instanceof SVGRadialGradientElement) {
		    RadialGradientProperty property = new RadialGradientProperty();
		    property.setSVGElement((SVGElement)svgElement);
		    property.setCanvas(canvas);

		    dialog.setTitle(RESOURCE_BUNDLE.getString("radialGradient.title.text"));
		    dialog.setContentPane(property);
		    dialog.pack();
		    dialog.setLocationRelativeTo(WindowManager.getInstance().getApplicationFrame());
		    dialog.setVisible(true);

		    SVGDocument document = (SVGDocument)svgElement.getOwnerDocument();
		    boolean modifiedDocument = DocumentManager.getInstance().isModifiedDocument(document);
		    if (modifiedDocument) {
		    		property.updateCanvas();
		    }
		} else if (svgElement instanceof SVGFilterElement) {
		    FilterProperty property = new FilterProperty();
		    property.setSVGElement((SVGElement)svgElement);
		    property.setCanvas(canvas);

		    dialog.setTitle(RESOURCE_BUNDLE.getString("filterEffects.title.text"));
		    dialog.setContentPane(property);
		    dialog.pack();
		    dialog.setLocationRelativeTo(WindowManager.getInstance().getApplicationFrame());
		    dialog.setVisible(true);

		    SVGDocument document = (SVGDocument)svgElement.getOwnerDocument();
		    boolean modifiedDocument = DocumentManager.getInstance().isModifiedDocument(document);
		    if (modifiedDocument) {
		    		property.updateCanvas();
		    }
		} else {
		    // Reached for any other child of <defs> the table lists, such as a clipPath or
		    // pattern. Only an information message is shown.
		    JOptionPane.showMessageDialog(WindowManager.getInstance().getApplicationFrame(),
		            RESOURCE_BUNDLE.getString("Dialog.edit.unknownResource.message"),
		        	RESOURCE_BUNDLE.getString("Dialog.edit.unknownResource.title"),
		        	JOptionPane.INFORMATION_MESSAGE);
		}

	}

    /**
     * Get the first SVGDefsElement for the current SVGDocument.
     * Create new SVGDefsElement if necessary.
     */
    private Element getFirstDefsElement() {
		// Only direct children of the root element are searched, and the first SVGDefsElement
		// found in document order wins.
		Element defs = null;

		// find the first <defs> element
		SVGDocument document = canvas.getSVGDocument();
		Element documentElement = document.getRootElement();
		NodeList list = documentElement.getChildNodes();

		for (int i = 0; i < list.getLength(); i++) {
	    		Node node = list.item(i);
		    if (node instanceof SVGDefsElement) {
				defs = (Element)node;
				break;
		    }
		}

		// if <defs> not found, create one !
		if (defs == null) {
	    	// the node the new <defs> is inserted before, skipping a leading <desc>
		    Node referenceNode = documentElement.getFirstChild();
			// Only one leading <desc> is skipped. Root children [desc, g] put the new <defs>
			// before g, but [whitespace text, desc] put it before the text node.
			if (referenceNode instanceof SVGDescElement) {
				referenceNode = referenceNode.getNextSibling();
			}

		    // Built with the SVG namespace, so the DOM implementation can create an SVGDefsElement
		    // that later searches recognise.
		    defs = document.createElementNS("http://www.w3.org/2000/svg", "defs");

				// if there is no reference node, just append it
				if (referenceNode == null) {
		    		// referenceNode is null when the root has no children or has only a <desc>, so
		    		// <defs> becomes the last child.
		    		documentElement.appendChild(defs);
				} else {
		    		documentElement.insertBefore(defs, referenceNode);
				}
		}
		return defs;
	}

    /**
     * DOM nodes handle events. 
     */
    private void domNodeHandleEvent(Event evt) {
		// Type names are compared ignoring case, and each of the three registered types triggers a
		// full rescan of the document.
		String type = evt.getType();
		if (type.equalsIgnoreCase("DOMAttrModified") ||
		    type.equalsIgnoreCase("DOMNodeInserted") ||
		    type.equalsIgnoreCase("DOMNodeRemoved")) {
		    refreshResources();
		}
	}

    /**
     * Each row is one Element child of a <defs>, kept in document order: the <defs> elements in
     * the order getElementsByTagName returns them, then each one's children in order.
     */
    private class ResourceTableModel extends AbstractTableModel {

		/**
		 * The headers are fixed English strings and are not read from RESOURCE_BUNDLE.
		 */
		private String[] columnNames = new String[] { "Type", "Name" };
		private List data;

		public ResourceTableModel() {
	    	data = new ArrayList();
		}

		public void setNodeList(NodeList list) {
		    // The list is cleared before the null check, so a null NodeList still fires a change
		    // and leaves an empty table.
		    data.clear();
		    if (list == null) {
		        fireTableDataChanged();
		        return;
		    }
		    for (int i = 0; i < list.getLength(); i++) {
		    		// A <defs> nested inside another <defs> appears as a row under its parent, and
		    		// its own children are listed again when the loop reaches it.
		    		NodeList nodes = list.item(i).getChildNodes();
		    		for (int j = 0; j < nodes.getLength(); j++) {
		    	    Node node = nodes.item(j);
		    	    // only element children are listed
		    	    if (node instanceof Element) {
						data.add(node);
		    	    }
		    		}
		    }
		    fireTableDataChanged();
		}

		@Override
		public String getColumnName(int column) {
			return columnNames[column];
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		@Override
		public int getRowCount() {
			return data.size();
		}

		@Override
		public Object getValueAt(int row, int column) {
	    	// Column 0 holds the tag name, such as "linearGradient", and column 1 holds the id
	    	// attribute, which DOM getAttribute returns as an empty string when it is absent. Any
	    	// other column gives null.
	    	Element element = (Element)data.get(row);
	    	if (column == 0) {
				return element.getNodeName();
	    	} else if (column == 1) {
				return element.getAttribute("id");
	    	}
	    	return null;
		}

		/**
		 * A one-argument overload used by the edit, remove and double-click paths. Row must be
		 * between 0 and getRowCount() minus 1, or List.get throws.
		 */
		public Element getValueAt(int row) {
	    	Element element = (Element)data.get(row);
	    	return element;
		}
    }

}
