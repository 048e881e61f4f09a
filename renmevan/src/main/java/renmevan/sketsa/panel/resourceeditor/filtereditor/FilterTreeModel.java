package renmevan.sketsa.panel.resourceeditor.filtereditor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGFilterElement;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/**
 * A TreeModel based on SVGFilterElement
 *
 */
public class FilterTreeModel extends DefaultTreeModel {
    
    /**
     * The two maps are kept in step: treeNodeMap goes from tree node to DOM node and domNodeMap
     * from DOM node to tree node. buildTree adds entries to both; reload and removeNode remove
     * entries from both.
     */
    private SVGFilterElement element;
    private Map treeNodeMap = new HashMap();
    private Map domNodeMap = new HashMap();
    
    /** 
     * Creates new FilterTreeModel 
     */
    public FilterTreeModel() {
        // There is no root until setSVGFilterElement is called with a non-null element.
        super(null);
    }
    
    /** 
     * Sets the filter element
     * @param element the filter element
     */
    public void setSVGFilterElement(SVGFilterElement element) {
        // A null element is ignored, so the previous element and tree stay in place.
        if (element == null) {
            return;
        }
        this.element = element;
        treeNodeMap.clear(); // reset map
        domNodeMap.clear(); // reset map
        // Only elements are walked, so text and comment nodes, such as whitespace between tags,
        // get no tree nodes.
        int whatToShow = NodeFilter.SHOW_ELEMENT;
        TreeWalker treeWalker = ((DocumentTraversal) element.getOwnerDocument()).createTreeWalker(element,
            whatToShow, null, false);
        this.setRoot(buildTree(treeWalker));
    }
    
    /**
     * Returns the filter element
     * @return the filter element
     */
    public SVGFilterElement getSVGFilterElement() {
        return element;
    }
    
    
    /**
     * Builds a tree node for the walker's current node and, recursively, for its element
     * descendants. The walker must be positioned on that node on entry, and is back on it on
     * return.
     */
    private MutableTreeNode buildTree(TreeWalker treeWalker) {
        Node node = treeWalker.getCurrentNode();
        DefaultMutableTreeNode current = new DefaultMutableTreeNode(node);
        treeNodeMap.put(current, node); // set the new mapping
        domNodeMap.put(node, current);
        
        for (node = treeWalker.firstChild(); node != null; node = treeWalker.nextSibling()) {
            MutableTreeNode newNode = buildTree(treeWalker);
            if (newNode != null) {
                current.add(newNode);
            }
        }
        // Puts the walker back on this node so the caller's nextSibling steps to this node's
        // sibling. Without this the walker stays on the last descendant visited and the caller
        // would walk the wrong siblings.
        treeWalker.setCurrentNode((Node) current.getUserObject());
        return current;
    }
    
    public boolean isLeaf(Object node) {
        // Only the shown tree children count, so text and comment nodes in the DOM are ignored.
        return(((DefaultMutableTreeNode)node).getChildCount() == 0);
    }
    
    /**
     * Edits through the tree are ignored; the DOM is changed only through this model's methods.
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
        // Do nothing
    }
    
    /**
     * Reloads the tree from the DOM tree
     * @param treeNode the tree node which the DOM root
     */
    public void reload(TreeNode treeNode) {
        if (treeNode == null) {
            return;
        }
        
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) treeNode;
        Node node = (Node) parent.getUserObject();
        
        // clear the mappings
        for (int i = 0; i < parent.getChildCount(); i++) {
            DefaultMutableTreeNode elder = (DefaultMutableTreeNode) parent.getChildAt(i);
            Node domNode = (Node) elder.getUserObject();
            treeNodeMap.remove(elder);
            domNodeMap.remove(domNode);
        }
        
        // remove all children
        parent.removeAllChildren();

        // rebuild the subtree from the DOM
        int whatToShow = NodeFilter.SHOW_ELEMENT;
        TreeWalker treeWalker = ((DocumentTraversal) node.getOwnerDocument()).createTreeWalker(node,
            whatToShow, null, false);
        // buildTree returns a new node for the same DOM node; only its children are used.
        TreeNode root = buildTree(treeWalker);
        // all children are set to parent
        if (root != null) {
            // Children are moved under the existing parent so the parent keeps its identity and
            // place in the tree. add detaches each child from root, so index 0 always holds the
            // next one.
            while (root.getChildCount() > 0) {
                parent.add((MutableTreeNode) root.getChildAt(0));
            }
        }
        
        // reload
        super.reload(treeNode);
    }
    
    /**
     * Returns the tree node given the DOM node
     */
    public TreeNode getTreeNode(Node node) {
        return (TreeNode) domNodeMap.get(node);
    }
    
    
    /**
     * Moves the node up
     */
    public void moveNodeUp(TreeNode node) {
        // Moves the element before its previous element sibling. Nothing happens for the first
        // child.
        DefaultMutableTreeNode upperTreeNode = (DefaultMutableTreeNode) node;
        DefaultMutableTreeNode previousTreeNode = upperTreeNode.getPreviousSibling();
        Node upperNode = (Node) upperTreeNode.getUserObject();
        Node previousNode = (previousTreeNode != null) ? (Node) previousTreeNode.getUserObject() : null;
        Node parentNode = upperNode.getParentNode();
        if ((parentNode != null) && (previousNode != null)) {
            // insertBefore on a node already in the DOM moves it rather than copying it.
            parentNode.insertBefore(upperNode, previousNode);
            // reload
            this.reload(upperTreeNode.getParent());
        }
    } 
    
    /**
     * Moves the node down
     */
    public void moveNodeDown(TreeNode node) {
        // Example with children A, B, C, D: moving B inserts it before D, giving A, C, B, D.
        // Moving C finds nothing after D, so C is appended, giving A, B, D, C. The last child is
        // removed and appended again, so it stays last.
        DefaultMutableTreeNode upperTreeNode = (DefaultMutableTreeNode) node;
        DefaultMutableTreeNode lowerTreeNode = upperTreeNode.getNextSibling();
        DefaultMutableTreeNode afterLowerTreeNode = (lowerTreeNode != null) ? lowerTreeNode.getNextSibling() : null;
        Node upperNode = (Node) upperTreeNode.getUserObject();
        Node afterLowerNode = (afterLowerTreeNode != null) ? (Node) afterLowerTreeNode.getUserObject() : null;
        Node parentNode = upperNode.getParentNode();
        if (parentNode != null) {
            if (afterLowerNode != null) {
                parentNode.insertBefore(upperNode, afterLowerNode);
            } else { // remove and append
                parentNode.removeChild(upperNode);
                parentNode.appendChild(upperNode);
            }
            // reload 
            this.reload(upperTreeNode.getParent());
        }     
    } 
    
    /**
     * Removes the node from the tree model
     */
    public void removeNode(TreeNode node) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) node;
        Node domNode = (Node) treeNode.getUserObject();
        Node parentNode = domNode.getParentNode();
        if (parentNode != null) {
            parentNode.removeChild(domNode);
            // This fires the removal event for the tree; only this node's own map entries are
            // dropped.
            this.removeNodeFromParent(treeNode);
            domNodeMap.remove(domNode);
            treeNodeMap.remove(treeNode);
        }     
    } 
}
