/*
 * Shows the element children of an SVG filter element as a Swing tree, backed by FilterTreeModel
 * and drawn by FilterTreeCellRenderer. Moves, removals and additions change the DOM between start
 * and end on the DOMUndoManager of the filter's owner document, and the model then updates its
 * tree nodes. A move or an add reloads the affected subtree from the DOM, which replaces its tree
 * nodes, so the selection is restored by looking up the new tree node for the same DOM node. Every
 * edit method reads the model's filter element, so setSVGFilterElement has to be called before any
 * of them.
 */
package renmevan.sketsa.panel.resourceeditor.filtereditor;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGFilterElement;
import org.w3c.dom.svg.SVGFilterPrimitiveStandardAttributes;

/**
 * A JTree from a SVGFilterElement.
 *
 */
public class FilterTree extends JTree {

    /** Creates new FilterTree */
    public FilterTree() {
        super();
        this.putClientProperty("JTree.lineStyle", "Angled");
        // Drops the sample model that the no-arg JTree constructor installs, before the selection
        // mode and the filter model are set.
        this.setModel(null);
        this.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        // The model's root stays null until setSVGFilterElement builds the tree from a filter
        // element.
        this.setModel(new FilterTreeModel());
        this.setCellRenderer(new FilterTreeCellRenderer());
    }
    
    /**
     * Sets element
     * @param element the element to set
     */
    public void setSVGFilterElement(SVGFilterElement element) {
        ((FilterTreeModel) this.getModel()).setSVGFilterElement(element);
    }
    
    /**
     * Returns element
     * @return the element
     */
    public SVGFilterElement getSVGFilterElement() {
        return((FilterTreeModel) this.getModel()).getSVGFilterElement();
    }
    
    /**
     * Moves up selected node
     */
    public void moveSelectedUp() {
        
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) this.getLastSelectedPathComponent();
        FilterTreeModel model = (FilterTreeModel) this.getModel();
        // The root holds the filter element itself, which is not moved among siblings.
        if (treeNode == model.getRoot()) { // do nothing
            return;
        }
        
        SVGFilterElement element = model.getSVGFilterElement();
        DOMUndoManager domUndoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        domUndoManager.start("move node up");
        // The model swaps the DOM node with its previous sibling and reloads the parent; on a
        // first child it changes nothing and does not reload.
        model.moveNodeUp(treeNode);
        domUndoManager.end();
        // reselect it after we move it (reload)
        treeNode = (DefaultMutableTreeNode) 
            model.getTreeNode((Node) treeNode.getUserObject());
        // The lookup is keyed by the DOM node in the user object, the one thing that survives the
        // rebuild; when no reload happened, it returns the same tree node.
        this.setSelectionPath(new TreePath(treeNode.getPath()));

    }
    
    /**
     * Moves down selected node
     */
    public void moveSelectedDown() {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) this.getLastSelectedPathComponent();
        FilterTreeModel model = (FilterTreeModel) this.getModel();
        if (treeNode == model.getRoot()) { // do nothing
            return;
        }
        SVGFilterElement element = model.getSVGFilterElement();
        DOMUndoManager domUndoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        domUndoManager.start("move node down");
        // For children A, B, C, moving A inserts it before C, giving B, A, C; moving B, which has
        // no sibling after C, removes and re-appends it, giving A, C, B.
        model.moveNodeDown(treeNode);
        domUndoManager.end();
        // reselect it after we move it (reload)
        treeNode = (DefaultMutableTreeNode) 
            model.getTreeNode((Node) treeNode.getUserObject());
        this.setSelectionPath(new TreePath(treeNode.getPath()));
    }
    
    /**
     * Removes selected node
     */
    public void removeSelected() {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) this.getLastSelectedPathComponent();
        FilterTreeModel model = (FilterTreeModel) this.getModel();
        if (treeNode == model.getRoot()) { // do nothing
            return;
        }
        
        SVGFilterElement element = model.getSVGFilterElement();
        DOMUndoManager domUndoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        domUndoManager.start("remove node");
        // The model detaches both the DOM node and its tree node without a reload, so nothing is
        // reselected afterwards.
        model.removeNode(treeNode);
        domUndoManager.end();
    }
    
    /**
     * Add the filter primitive element
     * @param tagName primitive element tag name
     * @param select true if the added element will be selected
     */
    public void add(String tagName, boolean select) {
        FilterTreeModel model = (FilterTreeModel) this.getModel();
        SVGFilterElement filterElement = model.getSVGFilterElement();
        Document document = filterElement.getOwnerDocument();
        // The element is created in the SVG namespace in the filter's own document, so it can be
        // appended there.
        SVGElement newElement = (SVGElement) document.createElementNS("http://www.w3.org/2000/svg", tagName);
        DefaultMutableTreeNode treeNode = null;
        Node node = null;
        // Filter primitives always go straight under the root filter element; any other tag is
        // appended to the selected node instead.
        if (newElement instanceof SVGFilterPrimitiveStandardAttributes) { // append to filter
            treeNode = (DefaultMutableTreeNode) model.getRoot();
            node = (Node) treeNode.getUserObject();
        } else { // other elements append to the selected node
            treeNode = (DefaultMutableTreeNode) this.getLastSelectedPathComponent();
            node = (Node) treeNode.getUserObject();
        }
        DOMUndoManager domUndoManager = DOMUndoManager.getUndoManager(filterElement.getOwnerDocument());
        domUndoManager.start("add node");
        node.appendChild(newElement);
        domUndoManager.end();
        // Reload runs after the DOM append, so the rebuilt subtree already holds a tree node for
        // the new element.
        model.reload(treeNode); // let the model handle the tree update
        
        // select added element
        if (select) {
            // The lookup finds the new element only because reload registered it in the model's
            // DOM-to-tree map.
            treeNode = (DefaultMutableTreeNode) model.getTreeNode(newElement);
            this.setSelectionPath(new TreePath(treeNode.getPath()));
        }
    }
}
