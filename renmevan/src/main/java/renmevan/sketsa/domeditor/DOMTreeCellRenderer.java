/*
 * Picks an icon and a label for each DOM tree row from the node's type. The constructor loads the
 * seven icons once, from resource paths named in the DOMEditor bundle. Each render call sets
 * curIcon and the label text, lets the default renderer prepare itself, and then puts curIcon in
 * place of the default icon. Labels are the node name, except comment nodes, which show their
 * first 30 characters.
 */
package renmevan.sketsa.domeditor;

import java.awt.Component;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Node;

/**
 * A specialized renderer for DOMTrees.  The renderer displays different icons
 * for Document tree nodes.
 */
public class DOMTreeCellRenderer extends DefaultTreeCellRenderer {
    
    /**
     * Supplies the resource path for each icon under keys such as "element.icon", which are read
     * in the constructor.
     */
    private static final ResourceBundle resources = ResourceBundle.getBundle("renmevan.sketsa.domeditor.DOMEditor");
    private static final String iconSuffix = ".icon";
    
    private Icon unknownIcon;
    private Icon documentIcon;
    private Icon commentIcon;
    private Icon elementIcon;
    private Icon textIcon;
    private Icon cdataIcon;
    private Icon procInsIcon;
    /**
     * Holds the icon chosen by the most recent render call; it is set and used within that same
     * call.
     */
    private Icon curIcon;
    
    /** Create a new DOMTreeCellRenderer */
    public DOMTreeCellRenderer() {
        // A missing bundle key raises MissingResourceException, which is caught below along with
        // any other failure while loading icons.
        try {
            unknownIcon = new ImageIcon(getClass().getResource(resources.getString("unknown.icon")));
            documentIcon = new ImageIcon(getClass().getResource(resources.getString("document.icon")));
            commentIcon = new ImageIcon(getClass().getResource(resources.getString("comment.icon")));
            elementIcon = new ImageIcon(getClass().getResource(resources.getString("element.icon")));
            textIcon = new ImageIcon(getClass().getResource(resources.getString("text.icon")));
            cdataIcon = new ImageIcon(getClass().getResource(resources.getString("cdata.icon")));
            procInsIcon = new ImageIcon(getClass().getResource(resources.getString("procins.icon")));
        } catch (Exception e) {
            System.err.println("Error loading DOM Editor tree cell renderer");
            // Any failure ends the whole JVM with status 1, so the editor cannot run without its
            // icons.
            System.exit(1);
        }
    }

    /**
     * Method override to set the renderer component's icon.
     *
     * @param tree tree.
     * @param value value to be rendered.
     * @param sel is selected.
     * @param expanded expanded.
     * @param leaf if leaf.
     * @param row row.
     * @param hasFocus has focus.
     */
    public Component getTreeCellRendererComponent(JTree tree,
                                                  Object value,
                                                  boolean sel,
                                                  boolean expanded,
                                                  boolean leaf,
                                                  int row,
                                                  boolean hasFocus) {
        // Rows are the DefaultMutableTreeNode objects built by DOMTreeModel, each carrying a DOM
        // Node as its user object.
        DefaultMutableTreeNode treeNode =
            (DefaultMutableTreeNode)value;
        Node node = (Node)treeNode.getUserObject();
        String nodeText;
        
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                curIcon = elementIcon;
                nodeText = node.getNodeName();
                break;
            case Node.TEXT_NODE:
                curIcon = textIcon;
                nodeText = node.getNodeName();
                break;
            case Node.COMMENT_NODE:
                curIcon = commentIcon;
                String comment = node.getNodeValue();
                // The label is cut to at most 30 characters: a 45-character comment shows
                // characters 0 to 29, while a 12-character comment is shown whole.
                nodeText = node.getNodeValue().substring(0, comment.length() < 30 ? comment.length() : 30);
                break;
            case Node.DOCUMENT_NODE:
                curIcon = documentIcon;
                nodeText = node.getNodeName();
                break;
            case Node.CDATA_SECTION_NODE:
                curIcon = cdataIcon;
                nodeText = node.getNodeName();
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                curIcon = procInsIcon;
                nodeText = node.getNodeName();
                break;
            default:
                curIcon = unknownIcon;
                nodeText = node.getNodeName();
                break;
        }
        // The superclass call sets the label text and its own leaf or folder icon, so setIcon must
        // come after it or the type icon would be replaced.
        super.getTreeCellRendererComponent(tree, nodeText, sel,
                                           expanded, leaf, row,
                                           hasFocus);
       setIcon(curIcon);
       return this;
    }
}
