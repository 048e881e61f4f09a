/*
 * Shows the local name and id of an element and lets the user change the id. The inherited
 * setSVGElement stores the element and calls refreshProperty to fill the label and field. Enter in
 * the id field commits the trimmed text as one undo step of the canvas document. The editing flag
 * keeps refreshProperty from touching the field while the commit writes to the DOM.
 */
package renmevan.sketsa.panel.propertyeditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import renmevan.sketsa.undo.DOMUndoManager;

/**
 * This class provides the property of an element that has no geometry panel of its own
 * (e.g. text). It shows the element name and edits its id.
 */
public class DefaultGeometryProperty extends AbstractGeometryProperty {

    private JPanel attributePane;
    private JTextField idField;
    private JLabel nameLabel;
    private JPanel mainPane;
    /**
     * True while this panel writes to the DOM, so that refreshProperty does not overwrite the
     * field during the write.
     */
    private boolean editing;

    /**
     * Creates new form DefaultGeometryProperty
     */
    public DefaultGeometryProperty() {
        // initComponents must run before initCustomComponents, which attaches a listener to the
        // idField that initComponents creates.
        initComponents();
        initCustomComponents();
        editing = false;
    }

    private void initComponents() {
        mainPane = new JPanel();
        nameLabel = new JLabel();
        attributePane = new JPanel();
        JLabel idLabel = new JLabel();
        idField = new JTextField();

        setLayout(new BorderLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        mainPane.setLayout(new GridBagLayout());

        // A single space gives the label a line of text height in the layout before any element
        // name is set.
        nameLabel.setText(" ");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        mainPane.add(nameLabel, gridBagConstraints);

        attributePane.setLayout(new GridBagLayout());

        attributePane.setMinimumSize(new Dimension(100, 23));
        idLabel.setText("id");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        attributePane.add(idLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        attributePane.add(idField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        mainPane.add(attributePane, gridBagConstraints);

        add(mainPane, BorderLayout.NORTH);
    }

    private void initCustomComponents() {
        idField.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                idFieldActionPerformed(evt);
            }
        });
    }

    /**
     * Refresh property, showing the element name and id.
     */
    public void refreshProperty() {
        // Without an element, the label and field keep their last text.
        if (element == null) {
            return;
        }

        if (editing) {
            return;
        }

        // getLocalName gives the tag name without any prefix, so an svg:text element shows as
        // text.
        nameLabel.setText(element.getLocalName());
        idField.setText(element.getId());
    }

    private void idFieldActionPerformed(java.awt.event.ActionEvent evt) {

        String id = idField.getText().trim();

        editing = true; // to avoid refresh property caused by DOM property update

        // The undo manager is looked up per SVG document through the canvas, so a canvas must be
        // set before Enter is pressed.
        DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        // end sits in finally, so this undo step is closed even when setId or removeAttributeNS
        // throws.
        undo.start("Change Element Id");
        try {
            // A trimmed empty id removes the attribute rather than setting an empty id.
            if (id.length() > 0) {
                element.setId(id);
            } else {
                element.removeAttributeNS(null, "id");
            }
        } catch (Exception ex) {
            // editing is cleared before refreshProperty because refreshProperty returns early
            // while it is true. The refresh restores the id held by the DOM, and the failure is
            // not reported to the user.
            editing = false;
            refreshProperty();
        } finally {
            undo.end();
            // Cleared again here, so the flag is false after both success and failure.
            editing = false;
        }
    }
}
