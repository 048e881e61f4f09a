package renmevan.sketsa.domeditor;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

/**
 * DOMEditor is responsible for DOM Document tree editing performed by
 * DOMTree and ElementPane.
 */
public class DOMEditor extends JPanel {

    private TreePane treePane;
    private ElementPane elementPane;
    private CharacterDataPane characterDataPane;
    private EmptyPane emptyPane;
    private JSplitPane splitPaneHor;
    
    /** 
     * Create a new DOMEditor.
     */
    public DOMEditor() {
        this.treePane = new TreePane();
        this.elementPane = new ElementPane();
        this.characterDataPane = new CharacterDataPane();
        this.emptyPane = new EmptyPane();
        
        this.splitPaneHor = new JSplitPane();
        splitPaneHor.setLeftComponent(treePane);
        splitPaneHor.setRightComponent(emptyPane);

        treePane.getDOMTree().addTreeSelectionListener(new TreeSelectionListener(){
            public void valueChanged(TreeSelectionEvent e){
                domTreeValueChanged(e);
            }
        });
        setLayout(new BorderLayout());
        add(splitPaneHor, BorderLayout.CENTER);
    }
    
    /**
     * Set the <code>SVGDocument</code> to edit
     */
    public void setSVGDocument(SVGDocument svgDocument) {
        treePane.getDOMTree().setSVGDocument(svgDocument);
    }

    /**
     * Select a Node
     * @param svgNode the <code>Node</code> to be selected
     */
    public void setSelected(Node svgNode) {
        DOMTree domTree = treePane.getDOMTree();
        DOMTreeModel domTreeModel = (DOMTreeModel) domTree.getModel();
        
        TreeNode treeNode = domTreeModel.getTreeNode(svgNode);
        TreeNode[] treePath = domTreeModel.getPathToRoot(treeNode);
        
        domTree.setSelectionPath(new TreePath(treePath));
    }
   
    /**
     * Set the location of the divider
     */
    public void setDividerLocation(int location) {
        splitPaneHor.setDividerLocation(location);
    }
    
    /**
     * Get the location of the divider
     */
    public int getDividerLocation() {
        return (splitPaneHor.getDividerLocation());
    }
    
    /**
     * This method is called when a TreeSelection event is fired from the DOM
     * tree.  It is responsible for updating the location of the split pane
     * divider so we have a uniform location even when we change right sides.
     *
     * @param evt the tree selection event
     */
    private void domTreeValueChanged(TreeSelectionEvent evt) {
        int location = splitPaneHor.getDividerLocation();
        if (treePane.getDOMTree().getSelectionCount() == 0) {
            splitPaneHor.setRightComponent(emptyPane);
        } else {
            DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) evt.getPath().getLastPathComponent();
            Node node = (Node) treeNode.getUserObject();
            // Make sure any unsaved changes on the CharacterDataPane are saved
            if (splitPaneHor.getRightComponent() instanceof CharacterDataPane) {
                DOMUndoManager undoManager = DOMUndoManager.getUndoManager(treePane.getDOMTree().getSVGDocument());
                undoManager.start("edit node"); // NOI18N
                try {
                    ((CharacterDataPane)splitPaneHor.getRightComponent()).updateDOMNode();
                } finally {
                    undoManager.end();
                }
            }
            switch (node.getNodeType()) {
                case Node.ELEMENT_NODE:
                    elementPane.setDOMElement((Element)node);
                    splitPaneHor.setRightComponent(elementPane);
                    break;
                case Node.TEXT_NODE:
                case Node.COMMENT_NODE:
                case Node.CDATA_SECTION_NODE:
                    characterDataPane.setDOMNode(node);
                    splitPaneHor.setRightComponent(characterDataPane);
                    break;
                case Node.DOCUMENT_NODE:
                case Node.PROCESSING_INSTRUCTION_NODE:
                default: 
                    splitPaneHor.setRightComponent(emptyPane);
                    break;
            }
        }
        splitPaneHor.setDividerLocation(location); 
    }
}
