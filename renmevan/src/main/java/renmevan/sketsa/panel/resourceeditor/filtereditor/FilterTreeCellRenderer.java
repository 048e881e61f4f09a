/*
 * Draws each tree row as the node name of the DOM node held in the tree node's user object, such
 * as feBlend, with no icon.
 */
package renmevan.sketsa.panel.resourceeditor.filtereditor;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Node;

/**
 * FilterTree Cell Renderer
 *
 */
public class FilterTreeCellRenderer extends DefaultTreeCellRenderer { 
   
    // override this method to customize the renderer component
    public Component getTreeCellRendererComponent(JTree tree, Object value,
                        boolean sel,
                        boolean expanded,
                        boolean leaf, int row,
                        boolean hasFocus) {
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
        Node domNode = (Node) treeNode.getUserObject();
        // Passing the DOM node name rather than the tree node makes the label text the element's
        // tag name.
        super.getTreeCellRendererComponent(tree, domNode.getNodeName(), sel, expanded, leaf, row, hasFocus);
        // Clears the icon that the superclass just chose for a leaf or a folder.
        this.setIcon(null);

        // The renderer is itself the label, so it is returned as the component.
        return this;
    }
}
