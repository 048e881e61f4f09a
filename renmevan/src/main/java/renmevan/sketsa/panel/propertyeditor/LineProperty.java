/*
 * Panel that shows and edits the id and the x1, y1, x2 and y2 attributes of one SVG line element.
 * The inherited setSVGElement stores the element and calls refreshProperty, which copies the
 * attributes into the text fields. Pressing Enter in a field runs a handler that writes the values
 * back inside one DOMUndoManager step on the canvas document. The editing flag is set while a
 * handler writes, so any refresh that arrives during the write leaves the fields alone. A canvas
 * and a line element must be set before the user commits, because both handlers read the canvas
 * document and cast the element.
 */
package renmevan.sketsa.panel.propertyeditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGLineElement;

/**
 * This class provides line element property
 */
public class LineProperty extends AbstractGeometryProperty {

    /**
     * Panel that edits the id, x1, y1, x2 and y2 attributes of an SVG line. Edits are written
     * only when Enter is pressed in a field, and each commit is one undo step.
     */
    private JPanel attributePane;
    private JTextField idField;
    private JPanel mainPane;
    private JTextField x1Field;
    private JTextField y1Field;
    private JTextField x2Field;
    private JTextField y2Field;
    /**
     * True only while a handler is writing to the element. refreshProperty returns at once while
     * it is set, and each handler clears it again in its finally block.
     */
    private boolean editing;

    /**
     * Creates new form LineProperty
     */
    public LineProperty() {
        initComponents();
        initCustomComponents();
        editing = false;
    }

    private void initComponents() {
        mainPane = new JPanel();
        JLabel jLabel1 = new JLabel();
        attributePane = new JPanel();
        JLabel idLabel = new JLabel();
        idField = new JTextField();
        x1Field = new JTextField();
        y1Field = new JTextField();
        x2Field = new JTextField();
        y2Field = new JTextField();

        setLayout(new BorderLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        mainPane.setLayout(new GridBagLayout());

        jLabel1.setText("Line");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        mainPane.add(jLabel1, gridBagConstraints);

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

        // One row of label and field for each of x1, y1, x2 and y2, below the id.
        String[] names = {"x1", "y1", "x2", "y2"};
        JTextField[] fields = {x1Field, y1Field, x2Field, y2Field};
        for (int i = 0; i < names.length; i++) {
            JLabel label = new JLabel();
            label.setText(names[i]);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = i + 1;
            gridBagConstraints.anchor = GridBagConstraints.WEST;
            gridBagConstraints.insets = new Insets(0, 0, 0, 5);
            attributePane.add(label, gridBagConstraints);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = i + 1;
            gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.insets = new Insets(2, 0, 0, 0);
            attributePane.add(fields[i], gridBagConstraints);
        }

        // Row 1 of mainPane, below the "Line" title label in row 0.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        mainPane.add(attributePane, gridBagConstraints);

        // Adding the form at NORTH keeps it at its preferred height at the top of the panel
        // instead of stretching it over the whole height.
        add(mainPane, BorderLayout.NORTH);
    }

    private void initCustomComponents() {
        // The id field has its own listener, so Enter there writes only the id, as a separate undo
        // step from the coordinates.
        idField.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                idFieldActionPerformed(evt);
            }
        });

        // One listener is shared by the four coordinate fields, so Enter in any of them commits
        // all four values at once.
        ActionListener actionListener = new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fieldActionPerformed(evt);
            }
        };

        x1Field.addActionListener(actionListener);
        y1Field.addActionListener(actionListener);
        x2Field.addActionListener(actionListener);
        y2Field.addActionListener(actionListener);
    }

    /**
     * Refresh property, filling the fields from the current element.
     */
    public void refreshProperty() {

        // With no element there is nothing to read, so the fields keep whatever they showed
        // before.
        if (element == null) {
            return;
        }

        if (editing) {
            return;
        }

        idField.setText(element.getId());

        // Throws ClassCastException for any element that is not a line, so this panel must only be
        // given line elements.
        SVGLineElement lineElement = (SVGLineElement)element;

        // Each attribute is read in its own try block, so a failure blanks only that one field and
        // the other three are still filled.
        try {
            x1Field.setText(lineElement.getAttributeNS(null, "x1"));
        } catch (Exception e) {
            x1Field.setText("");
        }

        try {
            y1Field.setText(lineElement.getAttributeNS(null, "y1"));
        } catch (Exception e) {
            y1Field.setText("");
        }

        try {
            x2Field.setText(lineElement.getAttributeNS(null, "x2"));
        } catch (Exception e) {
            x2Field.setText("");
        }

        try {
            y2Field.setText(lineElement.getAttributeNS(null, "y2"));
        } catch (Exception e) {
            y2Field.setText("");
        }
    }

    private void idFieldActionPerformed(java.awt.event.ActionEvent evt) {

        // The text is trimmed, so an id made only of spaces counts as empty.
        String id = idField.getText().trim();

        editing = true; // to avoid refresh property caused by DOM property update

        DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undo.start("Change Element Id");
        try {
            // An empty id removes the attribute instead of setting it to an empty string.
            if (id.length() > 0) {
                element.setId(id);
            } else {
                element.removeAttributeNS(null, "id");
            }
        } catch (Exception ex) {
            // editing is cleared before the refresh, because refreshProperty would otherwise
            // return early. The fields are then reloaded from the element, and no message is
            // shown.
            editing = false;
            refreshProperty();
        } finally {
            // Running end in finally pairs it with start on every path, including a failed write.
            undo.end();
            editing = false;
        }
    }

    private void fieldActionPerformed(java.awt.event.ActionEvent evt) {

        // The cast has the same precondition as in refreshProperty.
        SVGLineElement lineElement = (SVGLineElement)element;

        String[] attributes = {"x1", "y1", "x2", "y2"};
        JTextField[] fields = {x1Field, y1Field, x2Field, y2Field};

        editing = true; // to avoid refresh property caused by DOM property update

        DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undo.start("Change Line attributes");
        try {
            // The fields are written in the order x1, y1, x2, y2. For example, the fields "10",
            // "0", "20", "5" set x1 to 10, remove y1, set x2 to 20 and set y2 to 5, all as one
            // undo step.
            for (int i = 0; i < attributes.length; i++) {
                String value = fields[i].getText().trim();
                // A coordinate of 0, the SVG default, is removed instead of written. A value that
                // is not a length throws, and the coordinates before it keep their new values.
                if (!DataTypeUtilities.identicalLength(value, "0")) {
                    lineElement.setAttributeNS(null, attributes[i], value);
                } else {
                    lineElement.removeAttributeNS(null, attributes[i]);
                }
            }
        } catch (Exception ex) {
            // Same recovery as in the id handler: editing is cleared so the refresh runs and
            // restores the fields from the element. A dialog then shows the exception text.
            editing = false;
            refreshProperty();

            JOptionPane.showMessageDialog(this,
                ex.getMessage(),
                GEOMETRY_PROPERTY_RB.getString("message.exception.value.title"),
                JOptionPane.ERROR_MESSAGE);

        } finally {
            undo.end();
            editing = false;
        }

        // Runs after the try block whether or not the write failed, so the canvas is redrawn after
        // every commit.
        if (canvas != null) {
            canvas.refresh();
        }
    }

}
