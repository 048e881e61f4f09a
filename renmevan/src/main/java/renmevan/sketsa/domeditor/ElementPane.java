/*
 * Shows one DOM element in a Swing panel: its node name in a read-only field at the top, and its
 * attributes in a table beside a column of Add, Remove and Edit buttons. setDOMElement stores the
 * element and hands it to the table. After that, the buttons and a double click on a table row
 * open dialogs whose results pass through validateAttribute before the element is changed. Each
 * change is wrapped in a start/end pair on the document's undo manager, so it forms one named undo
 * step. The element field is the shared state every action reads, so it must be set before any
 * action runs.
 */
package renmevan.sketsa.domeditor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.ParseException;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.apache.batik.css.engine.CSSStylableElement;
import org.apache.batik.css.engine.SVGCSSEngine;
import org.apache.batik.anim.dom.SVGOMDocument;
import org.apache.batik.parser.PreserveAspectRatioParser;
import org.apache.batik.parser.TransformListParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.svg.SVGCircleElement;
import org.w3c.dom.svg.SVGEllipseElement;
import org.w3c.dom.svg.SVGForeignObjectElement;
import org.w3c.dom.svg.SVGImageElement;
import org.w3c.dom.svg.SVGLineElement;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGRectElement;
import org.w3c.dom.svg.SVGSVGElement;
import org.w3c.dom.svg.SVGTransformable;
import org.w3c.dom.svg.SVGUseElement;

public class ElementPane extends JPanel {
    /**
     * Lists the attributes of the current element and reports which one is selected; the edit and
     * remove actions read their target from here.
     */
    private AttributeTable attributeTable;
    private JTextField nameField;
    /**
     * Element being edited; it is null until setDOMElement is called, and the add, edit and remove
     * actions dereference it without a check.
     */
    private Element element;

    /** Creates a new instance of ElementPane */
    public ElementPane() {
        attributeTable = new AttributeTable();
        // A double click on a row opens the same edit dialog as the Edit button.
        attributeTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    editAttribute();
                }
            }
        });

        JPanel northPane = new JPanel();
        northPane.setLayout(new BoxLayout(northPane, BoxLayout.X_AXIS));
        JLabel nameLabel = new JLabel("Name:   ");
        nameField = new JTextField("nameField");
        // Read-only: the node name is shown for reference and changes only through setDOMElement.
        nameField.setEditable(false);

        northPane.add(nameLabel);
        northPane.add(nameField);

        JScrollPane scrollPane = new JScrollPane();
        scrollPane.setViewportView(attributeTable);

        JPanel buttonPane = createButtonPane();
        buttonPane.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 0));

        JPanel centerPane = new JPanel();
        centerPane.setLayout(new BorderLayout());
        centerPane.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
        centerPane.add(scrollPane, BorderLayout.CENTER);
        centerPane.add(buttonPane, BorderLayout.EAST);

        this.setLayout(new BorderLayout());
        this.add(northPane, BorderLayout.NORTH);
        this.add(centerPane, BorderLayout.CENTER);

        this.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
    }

    /**
     * Set the DOM Element that we will inspect
     */
    public void setDOMElement(Element element) {
        this.element = element;
        attributeTable.setDOMElement(element);
        // The argument must be non-null, because its node name is read here to fill the name
        // field.
        nameField.setText(element.getNodeName());
    }

    /**
     * Get the DOM Element of this editor
     */
    public Element getDOMElement() {
        return element;
    }

    /**
     * All three buttons share one listener that dispatches on the action command, so the command
     * strings set here must match the ones tested in buttonActionPerformed.
     */
    private JPanel createButtonPane() {
        ActionListener al = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                buttonActionPerformed(e);
            }
        };

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        JButton button = null;
        GridBagConstraints gridBagConstraints;
        
        // add attribute
        button = new JButton("Add");
        button.setActionCommand("add");
        button.addActionListener(al);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // GridBag makes the column as wide as its widest button, and HORIZONTAL fill stretches
        // each button to that width.
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(button, gridBagConstraints);

        // remove attribute
        button = new JButton("Remove");
        button.setActionCommand("remove");
        button.addActionListener(al);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        // Five pixels of top inset, on every button after the first, separate the buttons
        // vertically.
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(button, gridBagConstraints);

        // edit attribute
        button = new JButton("Edit");
        button.setActionCommand("edit");
        button.addActionListener(al);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        panel.add(button, gridBagConstraints);

        // GridBagLayout centres its grid in any spare space, so the grid sits in the north slot of
        // a BorderLayout to keep the buttons at the top of the tall column beside the table.
        JPanel panel2 = new JPanel();
        panel2.setLayout(new BorderLayout());
        panel2.add(panel, BorderLayout.NORTH);

        return panel2;
    }
    
    /**
     * Check the spesific attribute syntax on spesific element
     * @param element the element 
     * @param namespaceURI the attribute namespace uri
     * @param name the attribute name
     * @param value the attribute value
     * @throw ParseException if the attribute value is not valid
     */
    private void validateAttribute(Element element, 
            String namespaceURI, String name, String value) throws ParseException {
        
        // The geometry checks pick one branch by element type and test only that shape's
        // attributes. For example, a rect with name "width" goes to validateLength, while a rect
        // with any name not listed in its branch is not checked by this chain.
        if (element instanceof SVGRectElement) {
            if (name.equals("x") || name.equals("y") || name.equals("width") ||
                    name.equals("height") || name.equals("rx") || name.equals("ry")) {
                DataTypeUtilities.validateLength(value); 
            }
        } else if (element instanceof SVGCircleElement) {
            if (name.equals("cx") || name.equals("cy") || name.equals("r")) {
               DataTypeUtilities.validateLength(value);  
            }
        } else if (element instanceof SVGEllipseElement) {
            if (name.equals("cx") || name.equals("cy") ||
                    name.equals("rx") || name.equals("ry")) {
                DataTypeUtilities.validateLength(value);  
            }
        } else if (element instanceof SVGLineElement) {
            if (name.equals("x1") || name.equals("y1") || 
                    name.equals("x2") || name.equals("y2")) {
                DataTypeUtilities.validateLength(value);  
            }
        } else if (element instanceof SVGImageElement || element instanceof SVGUseElement) {
            if (name.equals("x") || name.equals("y") || 
                    name.equals("width") || name.equals("height")) {
                DataTypeUtilities.validateLength(value); 
            }
        } else if (element instanceof SVGPolygonElement || element instanceof SVGPolylineElement) {
            if (name.equals("points")) {
                DataTypeUtilities.validatePointList(value); 
            }
        }  else if (element instanceof SVGPathElement) {
            if (name.equals("d")) {
                DataTypeUtilities.validatePathData(value); 
            }
        }
        
        // These checks sit outside the else-if chain above, so they apply to every element of the
        // listed types, including shapes already handled there.
        if (element instanceof SVGTransformable && name.equals("transform")) {
            try {
                new TransformListParser().parse(value);
            } catch (Exception e) {
                // Any parser failure becomes a ParseException with -1 as the error offset, so
                // callers receive one exception type whose message appears in the error dialog.
                throw new ParseException("Invalid transform value", -1);
            }
        }
        
        if ((element instanceof SVGImageElement || element instanceof SVGUseElement || 
                element instanceof SVGSVGElement || element instanceof SVGForeignObjectElement) &&
                name.equals("preserveAspectRatio")) {
            
            try {
                new PreserveAspectRatioParser().parse(value);
            } catch (Exception e) {
                throw new ParseException("Invalid preserveAspectRatio value", -1);
            }
        }
        
        // CSS Style check
        if (element instanceof CSSStylableElement) {
            CSSStylableElement stylableElement = (CSSStylableElement)element;
            // Both casts assume a Batik SVG document and its SVG CSS engine; if either cast fails,
            // the exception reaches the callers' catch block and is shown as an error dialog.
            SVGOMDocument doc = (SVGOMDocument)element.getOwnerDocument();
            SVGCSSEngine cssEngine = (SVGCSSEngine)doc.getCSSEngine();
            if (name.equalsIgnoreCase("style")) {
                // The return value is not used; only an exception thrown by the parse affects the
                // caller.
                cssEngine.parseStyleDeclaration(stylableElement, value);
            } else {
                // try to deduce the cssProperty
                int cssPropertyIndex = cssEngine.getPropertyIndex(name);
                if (cssPropertyIndex != -1) {
                    cssEngine.parsePropertyValue(stylableElement, name, value);
                }
            }
        }
    }

    private void editAttribute() {
        // Shared by the Edit button and the double-click handler.
        Attr attr = attributeTable.getSelectedAttribute();

        if (attr == null) {
            JOptionPane.showMessageDialog(this,
                    "Please select an attribute first", "Attribute", JOptionPane.ERROR_MESSAGE);
            return;
        }

        AttributeEditorPane editor = new AttributeEditorPane();
        String namespaceURI = attr.getNamespaceURI();
        // The namespace field starts disabled; it is filled in and enabled only when the attribute
        // already has a namespace.
        editor.setNamespaceURIEnabled(false);
        if (namespaceURI != null) {
            editor.setNamespaceURI(attr.getNamespaceURI());
            editor.setNamespaceURIEnabled(true);
        }
        editor.setAttributeName(attr.getName());
        editor.setAttributeValue(attr.getValue());

        if (editor.showDialog(this) == JOptionPane.OK_OPTION) {
            try {
                // Validation runs on the dialog's values before any DOM change, so a rejected
                // value leaves the element untouched and only shows the error.
                validateAttribute(element, editor.getNamespaceURI(), 
                                            editor.getAttributeName(), 
                                            editor.getAttributeValue());
                // A new attribute node is built instead of changing attr in place, because the
                // dialog may also have changed the name or namespace.
                Attr newAttr = element.getOwnerDocument().createAttributeNS(
                        editor.getNamespaceURI(), editor.getAttributeName());
                newAttr.setValue(editor.getAttributeValue());
                DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
                // The finally block closes the undo step even if the DOM call throws, keeping
                // start and end paired.
                undoManager.start("edit attribute"); // NOI18N
                try {
                    // setAttributeNodeNS returns the node it replaced, or null if no attribute had
                    // the same namespace and local name. Editing fill from red to blue returns the
                    // old fill node, and nothing more is done. Renaming fill to stroke when no
                    // stroke exists returns null, so the old fill is removed to complete the
                    // rename.
                    if (element.setAttributeNodeNS(newAttr) == null) {
                        element.removeAttributeNode(attr);
                    }
                } finally {
                    undoManager.end();
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this,
                        e.getMessage(), "DOM Error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void addAttribute() {
        // Unlike edit, the namespace field stays disabled and the name starts as attr_name.
        // Because setAttributeNodeNS replaces by namespace and local name, an existing attribute
        // with the same name is overwritten.
        AttributeEditorPane editor = new AttributeEditorPane();
        editor.setNamespaceURIEnabled(false);
        editor.setAttributeName("attr_name");

        if (editor.showDialog(this) == JOptionPane.OK_OPTION) {
            try {
                validateAttribute(element, editor.getNamespaceURI(), 
                                            editor.getAttributeName(), 
                                            editor.getAttributeValue());
                Attr newAttr = element.getOwnerDocument().createAttributeNS(
                        editor.getNamespaceURI(), editor.getAttributeName());
                newAttr.setValue(editor.getAttributeValue());
                DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
                undoManager.start("add attribute"); // NOI18N
                try {
                    element.setAttributeNodeNS(newAttr);
                } finally {
                    undoManager.end();
                }
            } catch (Exception e) {
                JOptionPane.showMessageDialog(this,
                        e.getMessage(), "DOM error", JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    private void removeAttribute() {
        // The confirmation comes before the selection is read, so with no row selected a Yes does
        // nothing and opens no undo step.
        if (JOptionPane.showConfirmDialog(this,
                "Are you sure you want to delete selected item?", "Confirm Object Delete",
                JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            Attr attr = attributeTable.getSelectedAttribute();
            if (attr != null) {
                DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
                undoManager.start("remove attribute"); // NOI18N
                try {
                    element.removeAttributeNode(attr);
                } finally {
                    undoManager.end();
                }
            }
        }
    }

    /**
     * Matches the action commands set in createButtonPane, ignoring case; any other command does
     * nothing.
     */
    private void buttonActionPerformed(ActionEvent evt) {
        if (evt.getActionCommand().equalsIgnoreCase("add")) {
            addAttribute();
        } else if (evt.getActionCommand().equalsIgnoreCase("remove")) {
            removeAttribute();
        } else if (evt.getActionCommand().equalsIgnoreCase("edit")) {
            editAttribute();
        }
    }
}
