package renmevan.sketsa.domeditor;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

/**
 * Displays a tree of nodes from the SVGDocument DOM.
 */
public class DOMTree extends JTree {

    /**
     * Default constructor
     */
    public DOMTree() {
        
        putClientProperty ("JTree.lineStyle", "Angled"); //NOI18N

        setModel(null);
        getSelectionModel().setSelectionMode(
            TreeSelectionModel.SINGLE_TREE_SELECTION);
        setModel(new DOMTreeModel());
        setCellRenderer(new DOMTreeCellRenderer());
    }
    
    /**
     * Set the SVGDocument to be rendered in the tree
     * @param svgDocument SVGDocument
     */
    public void setSVGDocument(SVGDocument svgDocument){
        ((DOMTreeModel) getModel()).setSVGDocument(svgDocument);
    }
    
    /**
     * Get the current SVGDocument
     * @return SVGDocument
     */
    public SVGDocument getSVGDocument() {
        return ((DOMTreeModel) getModel()).getSVGDocument();
    }
    
    /**
     * Get the currently selected Node
     */
    public Node getLastSelectedDOMNode() {
        Node retNode = null;
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)getLastSelectedPathComponent();

        if (treeNode != null) {
            retNode = (Node)treeNode.getUserObject();
        }

        return retNode;
    }
    
    /**
     * Move selected node up one position.
     */
    public void moveSelectedUp() {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)getLastSelectedPathComponent();
        DOMTreeModel treeModel = (DOMTreeModel)getModel();

        //Ensure we're not moving the root element
        if (treeNode.getUserObject() == treeModel.getSVGDocument().getRootElement()) {
            return;
        }

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(treeModel.getSVGDocument());

        undoManager.start("move node"); // NOI18N
        treeModel.moveNodeUp(treeNode);
        undoManager.end();

        //The current treeNode no longer points to anything right, so fix it
        treeNode = (DefaultMutableTreeNode)treeModel.getTreeNode((Node)treeNode.getUserObject());

        setSelectionPath(new TreePath(treeNode.getPath()));
    }
    
    /**
     * Move selected node down one position.
     */
    public void moveSelectedDown() {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)getLastSelectedPathComponent();
        DOMTreeModel treeModel = (DOMTreeModel)getModel();

        //Ensure we're not moving the root element
        if (treeNode.getUserObject() == treeModel.getSVGDocument().getRootElement()) {
            return;
        }

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(treeModel.getSVGDocument());

        undoManager.start("move node"); // NOI18N
        treeModel.moveNodeDown(treeNode);
        undoManager.end();

        //The current treeNode no longer points to anything right, so fix it
        treeNode = (DefaultMutableTreeNode)treeModel.getTreeNode((Node)treeNode.getUserObject());

        setSelectionPath(new TreePath(treeNode.getPath()));
    }
    
    /**
     * Remove the selected node.
     */
    public void removeSelected() {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)getLastSelectedPathComponent();
        DOMTreeModel treeModel = (DOMTreeModel)getModel();

        //Ensure we're not removing the root element
        if (treeNode.getUserObject() == treeModel.getSVGDocument().getRootElement()) {
            return;
        }

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(treeModel.getSVGDocument());

        undoManager.start("remove node"); // NOI18N
        treeModel.removeNode(treeNode);
        undoManager.end();
    }
    
    /** 
     * Append the specified node to the selected node.
     *
     * @param newChild the node to append
     */
    public void addToSelected(Node newChild) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)getLastSelectedPathComponent();

        if (treeNode != null) {
            Node parent = (Node)treeNode.getUserObject();
            DOMUndoManager undoManager = DOMUndoManager.getUndoManager(parent.getOwnerDocument());

            undoManager.start("add node"); // NOI18N
            try {
                parent.appendChild(newChild);
            } finally {
                undoManager.end();
            }

            //Get the new child's treeNode
            treeNode = (DefaultMutableTreeNode)((DOMTreeModel)getModel()).getTreeNode(newChild);

            setSelectionPath(new TreePath(treeNode.getPath()));
        }
    }
    
    /**
     * Add the specified node above the selected node.
     *
     * @param newSibling the node to add above the currently selected
     */
    public void addAboveSelected(Node newSibling) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)
            getLastSelectedPathComponent();

        if (treeNode != null) {
            Node child = (Node)treeNode.getUserObject();
            Node parent = child.getParentNode();

            if (parent == null) {
                throw new NullPointerException("No parent found");
            }

            DOMUndoManager undoManager = DOMUndoManager.getUndoManager(parent.getOwnerDocument());

            undoManager.start("move node"); // NOI18N
            try {
                parent.insertBefore(newSibling, child);
            } finally {
                undoManager.end();
            }
        }
    }
}
