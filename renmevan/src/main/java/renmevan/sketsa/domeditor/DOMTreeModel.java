package renmevan.sketsa.domeditor;

import java.util.HashMap;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/**
 * This class builds a tree model out of an SVGDocument.
 */
public class DOMTreeModel extends DefaultTreeModel {
    
    private SVGDocument svgDocument;
    private EventListener domListener;
    private Map treeNodeMap;
    private Map domNodeMap;
    
    /**
     * Default constructor
     */
    public DOMTreeModel() {
        super((TreeNode) null);
        treeNodeMap = new HashMap();
        domNodeMap = new HashMap();
        domListener = new EventListener() {
            public void handleEvent(Event evt) {
                domNodeHandleEvent(evt);
            }
        };
    }
    
    /**
     * Set the SVG document to be rendered in the DOM tree
     */
    public void setSVGDocument(SVGDocument svgDocument) {
        if (svgDocument == null) {
            return;
        }
        if (this.svgDocument != null) {
            // remove the listener from old document
            SVGDocument oldDocument = this.svgDocument;
            ((EventTarget) oldDocument).removeEventListener("DOMNodeInserted", domListener, false);
            ((EventTarget) oldDocument).removeEventListener("DOMNodeRemoved", domListener, false);
        }
        
        this.svgDocument = svgDocument;
        
        // clear the table
        treeNodeMap.clear();
        domNodeMap.clear();
        
        DocumentTraversal dt = (DocumentTraversal) svgDocument;
        TreeWalker tw = dt.createTreeWalker(svgDocument, NodeFilter.SHOW_ALL, null, false);
        
        setRoot(buildTree(tw));
        // add listener to new document
        ((EventTarget) this.svgDocument).addEventListener("DOMNodeInserted", domListener, false);
        ((EventTarget) this.svgDocument).addEventListener("DOMNodeRemoved", domListener, false);
    }
    
    /**
     * Get the current SVGDocument
     */
    public SVGDocument getSVGDocument() {
        return svgDocument;
    }
    
    /**
     * This method generates a tree node for the supplied tree walker.  The
     * tree node will be the current node the tree walker is on.  The tree
     * walker will be left on the same node on exit of this method as it was
     * when the method was entered.
     *
     * @param treeWalker the tree walker to use
     * @return the tree node built
     */
    private MutableTreeNode buildTree(TreeWalker treeWalker) {
        Node node = treeWalker.getCurrentNode();
        DefaultMutableTreeNode treeMap = new DefaultMutableTreeNode(node);
        
        // save DefaultMutableTreeNode->DOMNode mapping
        treeNodeMap.put(treeMap, node);
        
        // save DOMNode->DefaultMutableTreeNode mapping
        domNodeMap.put(node, treeMap);
        
        // Step through all the children this node has, and add each one's
        // tree to w/ this node as the parent.
        Node child = treeWalker.firstChild();
        
        while (child != null) {
            MutableTreeNode curChild = buildTree(treeWalker);
            if (curChild != null) {
                treeMap.add(curChild);
            }
            child = treeWalker.nextSibling();
        }
        
        // Reset the tree walker's current node to where we found it.
        treeWalker.setCurrentNode(node);
        
        return treeMap;
    }
    
    /**
     * Method override to determine if node is a leaf w/o this model having to
     * create new TreeNodes, as is the case with a DefaultTreeModel.
     *
     * @param node node
     * @return true is the node is a leaf.
     */
    public boolean isLeaf(Object node) {
        DefaultMutableTreeNode treeNode =
                (DefaultMutableTreeNode)node;
        Node domNode = (Node)treeNode.getUserObject();
        
        //Leaves are nodes that have no children
        return !domNode.hasChildNodes();
    }
    
    /**
     * Method override for setting a node value.  Not implemented in this
     * class.
     *
     * @param path node <code>TreePath</code>
     * @param newValue object
     */
    public void valueForPathChanged(TreePath path, Object newValue) {
    }
    
    /**
     * Method override that rebuilds the children of the given tree node
     * from its DOM node.
     *
     * @param node the treeNode to reload
     */
    public void reload(TreeNode node) {
        
        if (node == null) {
            return;
        }
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)node;
        Node domNode = (Node)treeNode.getUserObject();
        // Remove the map to this tree's children
        for (int i = 0; i < treeNode.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode)treeNode.getChildAt(i);
            Node childNode = (Node)child.getUserObject();
            treeNodeMap.remove(child);
            domNodeMap.remove(childNode);
        }
        
        treeNode.removeAllChildren();
        TreeWalker tw = ((DocumentTraversal)domNode.getOwnerDocument()).createTreeWalker(domNode, NodeFilter.SHOW_ALL, null, false);
        domNode = tw.firstChild();
        
        while (domNode != null) {
            tw.setCurrentNode(domNode);
            
            MutableTreeNode newNode = buildTree(tw);
            
            if (newNode != null) {
                treeNode.add(newNode);
            }
            
            domNode = tw.nextSibling();
        }
        
        super.reload(node);
    }
    
    /**
     * Get the TreeNode that maps to the Node.
     */
    public TreeNode getTreeNode(Node node) {
        return (TreeNode)domNodeMap.get(node);
    }
    
    /**
     * Get the Node that maps to the TreeNode.
     */
    public Node getDOMNode(TreeNode node) {
        return (Node)treeNodeMap.get(node);
    }
    
    /**
     * Shift node up one sibling position in its parent.
     */
    public void moveNodeUp(TreeNode treeNode) {
        Node domNode = (Node)((DefaultMutableTreeNode)treeNode).getUserObject();
        Node parent = domNode.getParentNode();
        Node prevSibling = domNode.getPreviousSibling();
        
        if (parent != null && prevSibling != null) {
            parent.insertBefore(domNode, prevSibling);
        }
    }
    
    /**
     * Shift node down one sibling position in its parent.
     */
    public void moveNodeDown(TreeNode treeNode) {
        Node domNode = (Node)((DefaultMutableTreeNode)treeNode).getUserObject();
        Node parent = domNode.getParentNode();
        Node nextSibling = domNode.getNextSibling();
        
        if (parent != null && nextSibling != null) {
            Node nextNextSibling = nextSibling.getNextSibling();
            
            if (nextNextSibling != null) {
                parent.insertBefore(domNode, nextNextSibling);
            } else {
                parent.removeChild(domNode);
                parent.appendChild(domNode);
            }
        }
    }
    
    /**
     * Remove the specified node from the DOM
     */
    public void removeNode(TreeNode treeNode) {
        Node domNode = (Node)((DefaultMutableTreeNode)treeNode).getUserObject();
        Node parent = domNode.getParentNode();
        
        if (parent != null) {
            parent.removeChild(domNode);
        }
    }
    
    private void domNodeHandleEvent(Event event) {
        if(event.getType().equalsIgnoreCase("DOMNodeInserted")){
            EventTarget target = event.getTarget();
            if(target instanceof Node){
                Node node =(Node) target;
                Node parentNode = node.getParentNode();
                DefaultMutableTreeNode parent =
                        (DefaultMutableTreeNode)domNodeMap.get(parentNode);
                DefaultMutableTreeNode newChild = new DefaultMutableTreeNode(node);
                
                // locate index to insert
                boolean found = false;
                int index = 0;
                Node child = parentNode.getFirstChild();
                while(child != null) {
                    if(child.equals(node)) {
                        found = true;
                        break;
                    }
                    index++;
                    child = child.getNextSibling();
                }
                if(!found) {
                    // not found among the parent's children: insert at the beginning
                    index = 0;
                }
                
                if((newChild!=null) && (parent!=null)){
                    //update the DefaultMutableTreeNode<->DOM mapping
                    treeNodeMap.put(newChild,node);
                    domNodeMap.put(node,newChild);
                    insertNodeInto(newChild, parent, index);
                    reload(newChild);
                }
            }
        } else if(event.getType().equalsIgnoreCase("DOMNodeRemoved")){
            EventTarget target = event.getTarget();
            if(target instanceof Node){
                Node node = (Node) target;
                DefaultMutableTreeNode child =
                        (DefaultMutableTreeNode)domNodeMap.get(node);
                removeNodeFromParent(child);
                //remove the DefaultMutableTreeNode<->Node mapping
                domNodeMap.remove(node);
                treeNodeMap.remove(child);
            }
        }
    }
}
