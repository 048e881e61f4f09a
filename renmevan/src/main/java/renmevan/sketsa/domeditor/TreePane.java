/*
 * Wraps a DOMTree in a scroll pane, with a toolbar of add, remove, move-up and move-down buttons
 * beneath it. The add button opens a popup menu for choosing an element, text, CDATA or comment
 * node. Every action first passes through isNodeSelected, which shows an error dialog and stops
 * when the tree has no selected node. Each action then gets the new node from a dialog or input
 * prompt, or takes the move or remove request, and hands it to the DOMTree, which makes the tree
 * change. User-visible strings, apart from the dialog titles, come from one resource bundle.
 */
package renmevan.sketsa.domeditor;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import renmevan.sketsa.WindowManager;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

public class TreePane extends JPanel {
    /**
     * getString throws MissingResourceException for any key used below that the bundle lacks,
     * which fails construction.
     */
    private static final ResourceBundle COMPONENT_BUNDLE = ResourceBundle.getBundle("renmevan.sketsa.domeditor.TreePane");
    /**
     * Created in initCustomComponents and returned by getDOMTree; every action delegates to it.
     */
    private DOMTree domTree;
    
    /**
     * Within this class, it is shown only by addButtonActionPerformed.
     */
    private JPopupMenu popupMenu;
    private JScrollPane scrollPane;
    
    /** Creates a new instance of TreePane */
    public TreePane() {
        // initComponents creates the scroll pane that initCustomComponents fills with the tree, so
        // this order is required.
        initComponents();
        initCustomComponents();
    }
    
    private void initComponents() {
        popupMenu = new JPopupMenu();
        JMenuItem elementMenuItem = new JMenuItem();
        JMenuItem textMenuItem = new JMenuItem();
        JMenuItem CDATAMenuItem = new JMenuItem();
        JMenuItem commentMenuItem = new JMenuItem();
        scrollPane = new JScrollPane();
        JToolBar toolbar = new JToolBar();
        JButton addButton = new JButton();
        JButton removeButton = new JButton();
        JButton moveUpButton = new JButton();
        JButton moveDownButton = new JButton();

        elementMenuItem.setText(COMPONENT_BUNDLE.getString("Element.text")); // NOI18N
        elementMenuItem.setToolTipText(COMPONENT_BUNDLE.getString("Element.tooltip")); // NOI18N
        elementMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                elementMenuItemActionPerformed(evt);
            }
        });
        popupMenu.add(elementMenuItem);

        textMenuItem.setText(COMPONENT_BUNDLE.getString("Text.text")); // NOI18N
        textMenuItem.setToolTipText(COMPONENT_BUNDLE.getString("Text.tooltip")); // NOI18N
        textMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                textMenuItemActionPerformed(evt);
            }
        });
        popupMenu.add(textMenuItem);

        CDATAMenuItem.setText(COMPONENT_BUNDLE.getString("CDATA.text")); // NOI18N
        CDATAMenuItem.setToolTipText(COMPONENT_BUNDLE.getString("CDATA.tooltip")); // NOI18N
        CDATAMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                CDATAMenuItemActionPerformed(evt);
            }
        });
        popupMenu.add(CDATAMenuItem);

        commentMenuItem.setText(COMPONENT_BUNDLE.getString("Comment.text")); // NOI18N
        commentMenuItem.setToolTipText(COMPONENT_BUNDLE.getString("Comment.tooltip")); // NOI18N
        commentMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                commentMenuItemActionPerformed(evt);
            }
        });
        popupMenu.add(commentMenuItem);

        this.setLayout(new BorderLayout());
        this.add(scrollPane, BorderLayout.CENTER);

        // Not floatable, so the toolbar stays in the south slot of this panel.
        toolbar.setFloatable(false);
        toolbar.setRollover(true);

        // The leading slash makes the icon path absolute on the classpath, not relative to this
        // class's package.
        addButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/domeditor/add.png"))); // NOI18N
        addButton.setToolTipText(COMPONENT_BUNDLE.getString("Add.tooltip")); // NOI18N
        addButton.setFocusPainted(false);
        addButton.setMargin(new Insets(1, 1, 1, 1));
        addButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });
        toolbar.add(addButton);

        removeButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/domeditor/remove.png"))); // NOI18N
        removeButton.setToolTipText(COMPONENT_BUNDLE.getString("Remove.tooltip")); // NOI18N
        removeButton.setFocusPainted(false);
        removeButton.setMargin(new Insets(1, 1, 1, 1));
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        toolbar.add(removeButton);

        moveUpButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/domeditor/up.png"))); // NOI18N
        moveUpButton.setToolTipText(COMPONENT_BUNDLE.getString("MoveUp.tooltip")); // NOI18N
        moveUpButton.setFocusPainted(false);
        moveUpButton.setMargin(new Insets(1, 1, 1, 1));
        moveUpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                moveUpButtonActionPerformed(evt);
            }
        });
        toolbar.add(moveUpButton);

        moveDownButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/domeditor/down.png"))); // NOI18N
        moveDownButton.setToolTipText(COMPONENT_BUNDLE.getString("MoveDown.tooltip")); // NOI18N
        moveDownButton.setFocusPainted(false);
        moveDownButton.setMargin(new Insets(1, 1, 1, 1));
        moveDownButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                moveDownButtonActionPerformed(evt);
            }
        });
        toolbar.add(moveDownButton);

        this.add(toolbar, BorderLayout.SOUTH);
    }
    
    /**
     * Comments go to addAboveSelected, while text, CDATA and elements go to addToSelected, so
     * DOMTree places a comment by a different rule than the other node types.
     */
    private void commentMenuItemActionPerformed(ActionEvent evt) {
        if (!isNodeSelected()) {
            return;
        }

        SVGDocument doc = this.domTree.getSVGDocument();
        AddCharacterDataDialog cd = new AddCharacterDataDialog(null, "Add Comment", true, doc);
        // The node type is set on the dialog before it is shown. Only an OK result inserts
        // getDOMNode into the tree, so a cancelled node is never added.
        cd.createDOMNode(Node.COMMENT_NODE);
        if (cd.showDialog(WindowManager.getInstance().getApplicationFrame()) == JOptionPane.OK_OPTION) {
            domTree.addAboveSelected(cd.getDOMNode());
        }
    }
    
    private void CDATAMenuItemActionPerformed(ActionEvent evt) {
        if (!isNodeSelected()) {
            return;
        }

        SVGDocument doc = this.domTree.getSVGDocument();
        AddCharacterDataDialog cd = new AddCharacterDataDialog(null, "Add CDATA", true, doc);
        cd.createDOMNode(Node.CDATA_SECTION_NODE);
        if (cd.showDialog(WindowManager.getInstance().getApplicationFrame()) == JOptionPane.OK_OPTION) {
            domTree.addToSelected(cd.getDOMNode());
        }
    }
    
    private void textMenuItemActionPerformed(ActionEvent evt) {
        if (!isNodeSelected()) {
            return;
        }

        SVGDocument doc = this.domTree.getSVGDocument();
        AddCharacterDataDialog cd = new AddCharacterDataDialog(null, "Add Text", true, doc);
        // Same flow as the comment and CDATA actions, but with a text node.
        cd.createDOMNode(Node.TEXT_NODE);  
        if (cd.showDialog(WindowManager.getInstance().getApplicationFrame()) == JOptionPane.OK_OPTION) {
            domTree.addToSelected(cd.getDOMNode());
        }
    }
    
    private void elementMenuItemActionPerformed(ActionEvent evt) {
        if (!isNodeSelected()) {
            return;
        }

        // The same bundle string serves as both the message and the title.
        String localName = JOptionPane.showInputDialog(this, 
                COMPONENT_BUNDLE.getString("Dialog.addElement.message"), 
                COMPONENT_BUNDLE.getString("Dialog.addElement.message"), 
                JOptionPane.QUESTION_MESSAGE);

        // Cancel returns null, which becomes an empty name, so the trim and length test below skip
        // it with no separate branch.
        if (localName == null) {
            localName = "";
        }

        // For example, the input "  rect " becomes "rect", while input of only spaces becomes
        // empty and nothing is added.
        localName = localName.trim();

        if (localName.length() > 0) {
            try {
                // The element is always created in the SVG namespace from the typed local name. An
                // illegal XML name, such as one starting with a digit, makes createElementNS throw
                // a DOMException, which is shown in the error dialog.
                Element childElement = domTree.getSVGDocument().createElementNS(SVGDOMImplementation.SVG_NAMESPACE_URI, localName);
                domTree.addToSelected(childElement);
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this, e.getMessage(), "DOM Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }
    
    private void moveDownButtonActionPerformed(ActionEvent evt) {
        if (!isNodeSelected()) {
            return;
        }

        // The request is forwarded with no further check here; DOMTree decides what happens at the
        // first or last sibling.
        domTree.moveSelectedDown();
    }
    
    private void moveUpButtonActionPerformed(ActionEvent evt) {
        if (!isNodeSelected()) {
            return;
        }

        domTree.moveSelectedUp();
    }
    
    private void removeButtonActionPerformed(ActionEvent evt) {
        if (!isNodeSelected()) {
            return;
        }

        // The selected node is removed only on a Yes; No, or closing the dialog, leaves the tree
        // unchanged.
        if (JOptionPane.showConfirmDialog(this,
                COMPONENT_BUNDLE.getString("Dialog.confirmRemove.message"),
                COMPONENT_BUNDLE.getString("Dialog.confirmRemove.title"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) { //NOI18N
            domTree.removeSelected();
        }
    }
    
    private void addButtonActionPerformed(ActionEvent evt) {
        if (!isNodeSelected()) {
            return;
        }

        // The event source is the add button. The show call reads its coordinates in that button's
        // own space, here the button's x position in the toolbar plus its width, and its y
        // position.
        JComponent b = (JComponent) evt.getSource();
        this.popupMenu.show(b, b.getX() + b.getWidth(), b.getY());
    }
    
    private void initCustomComponents() {
        this.domTree = new DOMTree();
        scrollPane.setViewportView(domTree);
    }

    /**
     * Get the domTree used in this panel
     * @return the domTree
     */
    public DOMTree getDOMTree() {
        return this.domTree;
    }
    
    /**
     * Check whether there is a node selected in the tree
     * If nothing is selected, a message dialog will popup
     * and return false
     */
    private boolean isNodeSelected() {
        // A null last selected DOM node means nothing is selected. The dialog is shown before
        // false is returned, so every caller only needs to return.
        if (this.domTree.getLastSelectedDOMNode() == null) {
            JOptionPane.showMessageDialog(this,
                    COMPONENT_BUNDLE.getString("Dialog.isNodeSelected.message"),
                    COMPONENT_BUNDLE.getString("Dialog.isNodeSelected.title"),
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }
}
