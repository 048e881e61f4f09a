/*
 * Drives the DOM editor window through the running program, on the event dispatch thread. Each
 * test opens a fresh document through the program fixture, puts the rect in the canvas selection
 * and fires the dom_editor action, then finds the editor window and its panes by walking the Swing
 * component tree. Tests act through buttons, popup menu items and modal dialogs, then check the
 * DOM nodes, the canvas geometry and that the undo action reverses each step in reverse order. The
 * find and collect helpers search components by class and an optional predicate. driveModal runs a
 * trigger that blocks in a modal dialog while the test thread answers that dialog. The main window
 * is started once per class, and every test closes its document and canvas frame afterwards.
 */
package renmevan.sketsa.domeditor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static renmevan.sketsa.ProgramFixture.onEDT;
import static renmevan.sketsa.ProgramFixture.waitForDialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

import renmevan.sketsa.ActionManager;
import renmevan.sketsa.DOMEditorWindow;
import renmevan.sketsa.DocumentManager;
import renmevan.sketsa.ProgramFixture;
import renmevan.sketsa.WindowManager;
import renmevan.sketsa.canvas.VectorCanvas;

/**
 * The DOM editor jobs, run in the program as Sketsa joins it: a document opened through the
 * DocumentManager, its canvas window, the Window &gt; DOM editor action and the editor's own
 * buttons and dialogs.
 */
public class DOMEditorJobsTest {

    /**
     * The document holds one node of each kind the tree test counts: a processing instruction and
     * a comment under svg, the text node inside the text element, and the CDATA section inside
     * style, alongside the elements. The rect's x of 10 and fill of red are the values the undo
     * checks expect to come back.
     */
    private static final String SVG =
        "<?xml version=\"1.0\"?>\n"
        + "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"200\">"
        + "<?app-data mode?>"
        + "<!--a comment-->"
        + "<rect id=\"r\" x=\"10\" y=\"10\" width=\"20\" height=\"20\" fill=\"red\"/>"
        + "<circle id=\"c\" cx=\"100\" cy=\"100\" r=\"5\"/>"
        + "<text id=\"t\" x=\"20\" y=\"150\">hello</text>"
        + "<style type=\"text/css\"><![CDATA[ rect { } ]]></style>"
        + "</svg>";

    /**
     * Set for each test by openDocument and released by closeDocument; window is the editor that
     * the dom_editor action shows.
     */
    private SVGDocument document;
    private VectorCanvas canvas;
    private DOMEditorWindow window;

    /**
     * Starts the main window once for the class, since every test runs inside the program's
     * windows and uses its shared action map.
     */
    @BeforeAll
    static void startProgram() throws Exception {
        ProgramFixture.startMainWindow();
    }

    @BeforeEach
    void openDocument() throws Exception {
        // The canvas is looked up by the returned document, so the selection and the actions below
        // work on this test's document.
        document = ProgramFixture.openAndActivate("domeditor", SVG);
        canvas = WindowManager.getInstance().getCanvas(document);
        // Window > DOM editor on the selected rect
        onEDT(() -> {
            // The rect is put in the canvas selection before the action fires, so the editor opens
            // with it selected, as the first test checks.
            List list = new ArrayList();
            list.add(byId("r"));
            canvas.getCanvasSelection().setSelectionList(list);
            action("dom_editor").actionPerformed(new ActionEvent(this, 0, "dom_editor"));
            return null;
        });
        // The editor is searched for across every window, so the action must have shown it by the
        // time onEDT returns.
        window = (DOMEditorWindow) find(null, DOMEditorWindow.class, null);
    }

    @AfterEach
    void closeDocument() throws Exception {
        // The canvas frame is fetched while the document is still open, and it is disposed only
        // after the document has been closed.
        onEDT(() -> {
            window.setVisible(false);
            javax.swing.JInternalFrame frame = WindowManager.getInstance().getCanvasWindow(document);
            DocumentManager.getInstance().closeDocument(document);
            frame.dispose();
            return null;
        });
    }

    @Test
    void domEditorOpensOnTheSelectedElementWithTheDocumentTree() throws Exception {
        assertTrue(window.isShowing());
        DOMTree tree = (DOMTree) find(window, DOMTree.class, null);
        // The tree's selection follows the canvas selection that the editor was opened with.
        assertSame(byId("r"), tree.getLastSelectedDOMNode());
        // element, text, comment, CDATA and processing instruction nodes, each with its own icon
        Set icons = new HashSet();
        short[] types = { Node.ELEMENT_NODE, Node.TEXT_NODE, Node.COMMENT_NODE,
            Node.CDATA_SECTION_NODE, Node.PROCESSING_INSTRUCTION_NODE };
        for (int i = 0; i < types.length; i++) {
            // firstOfType searches the whole document, so each type must occur in SVG; the message
            // names the type that is missing.
            Node node = firstOfType(document, types[i]);
            assertNotNull(node, "node type " + types[i]);
            icons.add(iconOf(tree, node));
        }
        assertEquals(types.length, icons.size());
    }

    @Test
    void elementAttributesAreAddedEditedAndRemovedOnTheCanvasAndUndoable() throws Exception {
        Element rect = byId("r");
        // The attribute table starts with one row per attribute of the rect: id, x, y, width,
        // height and fill, six in all.
        ElementPane pane = (ElementPane) find(window, ElementPane.class, null);
        AttributeTable table = (AttributeTable) find(pane, AttributeTable.class, null);
        assertEquals(rect.getAttributes().getLength(), table.getRowCount());

        // add
        driveModal(() -> button(pane, "Add").doClick(), "Attribute", d -> {
            textField(d, 0).setText("stroke");
            textArea(d).setText("blue");
            button(d, "   OK   ").doClick();
        });
        assertEquals("blue", rect.getAttribute("stroke"));

        // edit x, and see the rect move on the canvas
        double before = canvasX(rect);
        onEDT(() -> { selectRow(table, "x"); return null; });
        driveModal(() -> button(pane, "Edit").doClick(), "Attribute", d -> {
            textArea(d).setText("50");
            button(d, "   OK   ").doClick();
        });
        // Apply is pressed after the edit dialog has closed and before the attribute and the
        // canvas are checked.
        onEDT(() -> { button(window, "Apply").doClick(); return null; });
        assertEquals("50", rect.getAttribute("x"));
        // Worked example: x goes from 10 to 50, so the graphics node's bounds move right by 50 −
        // 10 = 40, within 0.01.
        assertEquals(before + 40, canvasX(rect), 0.01);

        // remove
        onEDT(() -> { selectRow(table, "fill"); return null; });
        driveModal(() -> button(pane, "Remove").doClick(), "Confirm Object Delete",
                d -> button(d, "Yes").doClick());
        // getAttribute gives an empty string, not null, for an attribute that is absent.
        assertEquals("", rect.getAttribute("fill"));

        // Three undos reverse the remove, the x edit and the add, one each, in that reverse order.
        undo();
        assertEquals("red", rect.getAttribute("fill"));
        undo();
        assertEquals("10", rect.getAttribute("x"));
        undo();
        assertEquals("", rect.getAttribute("stroke"));
    }

    @Test
    void characterDataIsShownAndEditedUndoably() throws Exception {
        DOMTree tree = (DOMTree) find(window, DOMTree.class, null);
        // The text element's first child is the text node that holds hello.
        Node text = byId("t").getFirstChild();
        onEDT(() -> { select(tree, text); return null; });
        CharacterDataPane pane = (CharacterDataPane) find(window, CharacterDataPane.class, null);
        JTextArea area = (JTextArea) find(pane, JTextArea.class, null);
        assertEquals("hello", area.getText());

        // the edit is written when another node is selected
        onEDT(() -> { area.setText("world"); select(tree, byId("r")); return null; });
        assertEquals("world", text.getNodeValue());

        // A single undo brings back hello, so the write is one undoable edit.
        undo();
        assertEquals("hello", text.getNodeValue());
    }

    @Test
    void childNodesAreAddedMovedAndRemovedUndoably() throws Exception {
        DOMTree tree = (DOMTree) find(window, DOMTree.class, null);
        Element circle = byId("c");
        // The circle starts with no children, so the added title becomes its first child.
        onEDT(() -> { select(tree, circle); return null; });

        // a child element, through the name dialog; the new child is then selected
        addFromPopup("Element", "Element name", d -> {
            ((JTextComponent) find(d, JTextComponent.class, null)).setText("title");
            button(d, "OK").doClick();
        });
        Node title = circle.getFirstChild();
        assertEquals("title", title.getLocalName());
        assertSame(title, tree.getLastSelectedDOMNode());

        // a text child of the title, typed in the AddCharacterDataDialog
        addFromPopup("Text", "Add Text", d -> {
            textArea(d).setText("circle title");
            button(d, "  Ok  ").doClick();
        });
        assertEquals("circle title", title.getTextContent());

        // a comment, added above the selected title
        onEDT(() -> { select(tree, title); return null; });
        addFromPopup("Comment", "Add Comment", d -> {
            textArea(d).setText("note");
            button(d, "  Ok  ").doClick();
        });
        // Added above the selected title, the comment becomes the circle's first child.
        Node comment = circle.getFirstChild();
        assertEquals(Node.COMMENT_NODE, comment.getNodeType());
        assertEquals("note", comment.getNodeValue());

        // move the comment down after the title, then up again
        onEDT(() -> { select(tree, comment); return null; });
        // With two children, one move down makes the comment the last child, and one move up makes
        // it the first again.
        onEDT(() -> { toolbarButton(window, "Move the selected node down").doClick(); return null; });
        assertSame(comment, circle.getLastChild());
        onEDT(() -> { toolbarButton(window, "Move the selected node up").doClick(); return null; });
        assertSame(comment, circle.getFirstChild());

        // remove it
        driveModal(() -> toolbarButton(window, "Remove the selected node").doClick(),
                "Remove Node", d -> button(d, "Yes").doClick());
        assertSame(title, circle.getFirstChild());
        assertEquals(1, circle.getChildNodes().getLength());

        // the removed node comes back, appended to its former parent
        undo();
        // Only the parent is asserted after undo, not the position among the children.
        assertEquals(2, circle.getChildNodes().getLength());
        assertSame(circle, comment.getParentNode());
    }

    @Test
    void anAttributeWithAnEmptyNameIsRefusedWithTheDOMMessage() throws Exception {
        Element rect = byId("r");
        int count = rect.getAttributes().getLength();
        ElementPane pane = (ElementPane) find(window, ElementPane.class, null);
        // Holds the error dialog's message. The helper thread sets it on the event thread, and it
        // is read after driveModal returns.
        AtomicReference message = new AtomicReference();
        driveModal(() -> button(pane, "Add").doClick(), "Attribute", d -> {
            textField(d, 0).setText("");
            // OK on the Attribute dialog with an empty name opens a second modal dialog from
            // inside that click. This thread is started first so it can wait for the DOM error
            // dialog and close it. The modal dialog keeps dispatching events, so invokeAndWait
            // here can run while the click is still inside it.
            new Thread(() -> {
                JDialog error = waitForDialog("DOM error");
                try {
                    SwingUtilities.invokeAndWait(() -> {
                        JOptionPane op = (JOptionPane) find(error, JOptionPane.class, null);
                        message.set(op.getMessage());
                        button(error, "OK").doClick();
                    });
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }).start();
            button(d, "   OK   ").doClick();
        });
        // A message was shown and the rect kept its attribute count, so nothing was added.
        assertNotNull(message.get());
        assertEquals(count, rect.getAttributes().getLength());
    }

    @Test
    void theRootElementIsNeitherMovedNorRemoved() throws Exception {
        DOMTree tree = (DOMTree) find(window, DOMTree.class, null);
        Element root = document.getDocumentElement();
        // The sibling before the root is recorded, so a move would show up as a different previous
        // sibling.
        Node before = root.getPreviousSibling();
        onEDT(() -> {
            select(tree, root);
            // Both calls act on the selected root; afterwards it must still be a child of the
            // document, in the same place.
            tree.moveSelectedUp();
            tree.removeSelected();
            return null;
        });
        assertSame(document, root.getParentNode());
        assertSame(before, root.getPreviousSibling());
    }

    @Test
    void editingWithNoAttributeSelectedGivesItsMessage() throws Exception {
        ElementPane pane = (ElementPane) find(window, ElementPane.class, null);
        AtomicReference message = new AtomicReference();
        // With no row selected, Edit shows a message dialog titled Attribute instead of the edit
        // dialog, and the test reads its message.
        driveModal(() -> button(pane, "Edit").doClick(), "Attribute", d -> {
            message.set(((JOptionPane) find(d, JOptionPane.class, null)).getMessage());
            button(d, "OK").doClick();
        });
        assertEquals("Please select an attribute first", message.get());
    }

    // ---------------------------------------------------------------- helpers

    private Element byId(String id) {
        return document.getElementById(id);
    }

    /**
     * Looks up an action by command name in the program's shared action map; the cast expects the
     * map to hold Action values.
     */
    private static Action action(String command) {
        return (Action) ActionManager.getInstance().getActionMap().get(command);
    }

    /**
     * Fires the global undo action on the event thread; the tests expect it to act on the document
     * opened in openDocument.
     */
    private void undo() throws Exception {
        onEDT(() -> {
            action("undo").actionPerformed(new ActionEvent(this, 0, "undo"));
            return null;
        });
    }

    /**
     * Reads the x of the element's graphics node bounds from the canvas model, on the event
     * thread; the element must be rendered on this canvas.
     */
    private double canvasX(Element e) throws Exception {
        return onEDT(() -> canvas.getModel().getGraphicsNode(
                (org.w3c.dom.svg.SVGElement) e).getBounds().getX());
    }

    private void addFromPopup(String item, String title, java.util.function.Consumer<JDialog> driver)
            throws Exception {
        // The menu item is searched for across every window, and only a showing item with the
        // exact text counts, so items with the same text in other menus are passed over.
        onEDT(() -> { toolbarButton(window, "Add a node").doClick(); return null; });
        JMenuItem menuItem = (JMenuItem) find(null, JMenuItem.class,
                c -> item.equals(((JMenuItem) c).getText()) && ((JMenuItem) c).isShowing());
        driveModal(() -> menuItem.doClick(), title, driver);
    }

    /**
     * Depth first in document order: returns the node itself when it matches, otherwise the first
     * match among its descendants, or null when there is none.
     */
    private static Node firstOfType(Node node, short type) {
        if (node.getNodeType() == type) {
            return node;
        }
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            Node found = firstOfType(n, type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Renders the tree node for a DOM node through the tree's cell renderer, as a leaf in row 0
     * that is neither selected nor focused. It returns the icon of the label, so the renderer must
     * return a JLabel.
     */
    private static Icon iconOf(JTree tree, Node node) throws Exception {
        return onEDT(() -> {
            DOMTreeModel model = (DOMTreeModel) tree.getModel();
            Object value = model.getTreeNode(node);
            JLabel label = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(
                    tree, value, false, false, true, 0, false);
            return label.getIcon();
        });
    }

    /**
     * Maps the DOM node to its tree node and selects the path from the root to that node; the node
     * must already be in the tree model.
     */
    private static void select(DOMTree tree, Node node) {
        DOMTreeModel model = (DOMTreeModel) tree.getModel();
        tree.setSelectionPath(new javax.swing.tree.TreePath(
                ((DefaultMutableTreeNode) model.getTreeNode(node)).getPath()));
    }

    /**
     * Selects the first row whose first column equals name; a name that is not there fails the
     * test.
     */
    private static void selectRow(AttributeTable table, String name) {
        for (int i = 0; i < table.getRowCount(); i++) {
            if (name.equals(table.getValueAt(i, 0))) {
                table.setRowSelectionInterval(i, i);
                return;
            }
        }
        throw new AssertionError("no attribute " + name);
    }

    /**
     * Any AbstractButton counts, menu items included; the first exact text match in search order
     * wins.
     */
    private static AbstractButton button(Container c, String text) {
        return (AbstractButton) find(c, AbstractButton.class,
                b -> text.equals(((AbstractButton) b).getText()));
    }

    /**
     * Toolbar buttons are matched by their exact tooltip.
     */
    private static JButton toolbarButton(Container c, String tooltip) {
        return (JButton) find(c, JButton.class,
                b -> tooltip.equals(((JButton) b).getToolTipText()));
    }

    /**
     * Collects the text fields of c in component order and returns the one at index; an index out
     * of range throws.
     */
    private static javax.swing.JTextField textField(Container c, int index) {
        List all = new ArrayList();
        collect(c, javax.swing.JTextField.class, all);
        return (javax.swing.JTextField) all.get(index);
    }

    private static JTextArea textArea(Container c) {
        return (JTextArea) find(c, JTextArea.class, null);
    }

    /** Finds the first component of the class in c, or in every window when c is null. */
    private static Component find(Container c, Class type, java.util.function.Predicate test) {
        List all = new ArrayList();
        if (c == null) {
            Window[] windows = Window.getWindows();
            for (int i = 0; i < windows.length; i++) {
                collect(windows[i], type, all);
            }
        } else {
            collect(c, type, all);
        }
        for (int i = 0; i < all.size(); i++) {
            if (test == null || test.test(all.get(i))) {
                return (Component) all.get(i);
            }
        }
        throw new AssertionError(type.getName() + " not found");
    }

    /**
     * Depth first, each parent before its children. It does not look inside a menu item, though
     * the item itself can match.
     */
    private static void collect(Component c, Class type, List all) {
        if (type.isInstance(c)) {
            all.add(c);
        }
        if (c instanceof JMenuItem) {
            return;
        }
        if (c instanceof Container) {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++) {
                collect(children[i], type, all);
            }
        }
    }

    /**
     * Runs the trigger on the event thread, where it opens a modal dialog, and drives the dialog
     * from the event thread once it shows; returns when the trigger has returned.
     */
    private static void driveModal(Runnable trigger, String title,
            java.util.function.Consumer<JDialog> driver) throws Exception {
        // Counted down when the trigger returns, which for a modal dialog happens only after the
        // dialog has closed.
        java.util.concurrent.CountDownLatch done = new java.util.concurrent.CountDownLatch(1);
        // invokeLater, not invokeAndWait: the trigger blocks in the modal dialog, and the test
        // thread must stay free to find and drive it.
        SwingUtilities.invokeLater(() -> {
            try {
                trigger.run();
            } finally {
                done.countDown();
            }
        });
        JDialog dialog = waitForDialog(title);
        // The driver runs on the event thread while the trigger is still inside the dialog, and
        // the dialog's modal loop dispatches it.
        SwingUtilities.invokeAndWait(() -> driver.accept(dialog));
        // Fails if the trigger has not returned within ten seconds, which means the driver left
        // the dialog open.
        assertTrue(done.await(10, java.util.concurrent.TimeUnit.SECONDS), "dialog not closed");
        // An empty task waits until the events queued while the dialog closed have run, so the
        // caller's asserts see their effects.
        SwingUtilities.invokeAndWait(() -> { });
    }
}
