/*
 * Edits one SVG path element in a property panel. The panel shows the element id and a read-only
 * table with one row per segment of the path's SVGPathSegList. Choosing a row loads that segment's
 * numbers into the text fields and arc check boxes, enabling only those the segment type uses.
 * refreshProperty hands the element's segment list to PointTableModel, selectionValueChanged reads
 * the chosen segment back out, and fieldActionPerformed and arcCheckBoxItemStateChanged write
 * edited values into that same segment, each inside one DOMUndoManager step. The refresh flag
 * mutes the edit handlers while controls are loaded, and the editing flag makes refreshProperty
 * return early until an edit has finished; after each edit the list is reloaded, the canvas
 * repainted and the row reselected.
 */
package renmevan.sketsa.panel.propertyeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPathSeg;
import org.w3c.dom.svg.SVGPathSegArcAbs;
import org.w3c.dom.svg.SVGPathSegArcRel;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicRel;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoCubicSmoothRel;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticRel;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticSmoothAbs;
import org.w3c.dom.svg.SVGPathSegCurvetoQuadraticSmoothRel;
import org.w3c.dom.svg.SVGPathSegLinetoAbs;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalAbs;
import org.w3c.dom.svg.SVGPathSegLinetoHorizontalRel;
import org.w3c.dom.svg.SVGPathSegLinetoRel;
import org.w3c.dom.svg.SVGPathSegLinetoVerticalAbs;
import org.w3c.dom.svg.SVGPathSegLinetoVerticalRel;
import org.w3c.dom.svg.SVGPathSegList;
import org.w3c.dom.svg.SVGPathSegMovetoAbs;
import org.w3c.dom.svg.SVGPathSegMovetoRel;

/**
 * The Path property panel editor.
 * It lists the segments of the path in a table and lets the values
 * of the selected segment be edited, including the arc flags.
 * It does not support adding new points to the path.
 */

public class PathProperty extends AbstractGeometryProperty {
    
    /**
     * Set only while refreshProperty or a segment selection is repopulating the panel. The field
     * and check box handlers return at once while it is set, so loading values into the controls
     * is never written back to the path as an edit.
     */
    private boolean refresh;
    /**
     * Set while an edit is being written into the DOM. refreshProperty returns without touching
     * the controls while it is true, so each handler clears it before its own final
     * refreshProperty call; if it stayed set, that reload would be skipped too.
     */
    private boolean editing;
    
    /**
     * Outer grid holding, top to bottom, the title, the id row, the segment table and the value
     * grid.
     */
    private JPanel mainPane;
    private JPanel idPane;
    private JPanel attributePane;
    private JPanel spacerPane;
    /**
     * A row index here is used directly as the index of the segment in the SVGPathSegList held by
     * PointTableModel.
     */
    private JTable pointTable;
    private JScrollPane pointScrollPane;
    /**
     * Commits only on Enter; typing alone changes nothing in the DOM.
     */
    private JTextField idField;
    /**
     * Segment value fields. Each segment type enables only the subset it carries, and their text
     * is parsed with Float.parseFloat when Enter is pressed in any of them.
     */
    private JTextField xField;
    private JTextField yField;
    /**
     * rx and ry are read from and written to the arc segment's R1 and R2 values.
     */
    private JTextField rxField;
    private JTextField ryField;
    /**
     * Arc flags, enabled only for absolute and relative arc segments.
     */
    private JCheckBox largeArcCheck;
    private JCheckBox sweepCheck;
    /**
     * Control point fields: cubic curves use both pairs, smooth cubics only the second pair, and
     * quadratics only the first pair.
     */
    private JTextField cpx1Field;
    private JTextField cpy1Field;
    private JTextField cpx2Field;
    private JTextField cpy2Field;
    /**
     * Rotation of an arc segment, read and written through getAngle and setAngle.
     */
    private JTextField angleField;
    
    /** Creates new form PathProperty */
    public PathProperty() {
        // initComponents must run first, because initCustomComponents attaches listeners to the
        // controls it creates and replaces the table model it installs.
        initComponents();
        initCustomComponents();
        
        // Both flags start cleared, so the first refreshProperty call fills the controls and user
        // input reaches the path.
        editing = false;
        refresh = false;
    }
    
    /**
     * Builds the fixed layout. mainPane uses a one-column GridBagLayout with the Path label in row
     * 0, the id row in row 1, the segment table in row 2 and the value grid in row 3, and it sits
     * at NORTH of this panel's BorderLayout so it keeps its preferred height instead of
     * stretching.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        mainPane = new javax.swing.JPanel();
        // Labels are kept as locals because nothing changes them after construction.
        javax.swing.JLabel pathLabel = new javax.swing.JLabel();
        idPane = new javax.swing.JPanel();
        javax.swing.JLabel idLabel = new javax.swing.JLabel();
        idField = new javax.swing.JTextField();
        pointScrollPane = new javax.swing.JScrollPane();
        pointTable = new javax.swing.JTable();
        attributePane = new javax.swing.JPanel();
        javax.swing.JLabel xLabel = new javax.swing.JLabel();
        xField = new javax.swing.JTextField();
        javax.swing.JLabel yLabel = new javax.swing.JLabel();
        yField = new javax.swing.JTextField();
        javax.swing.JLabel x1Label = new javax.swing.JLabel();
        cpx1Field = new javax.swing.JTextField();
        javax.swing.JLabel x2Label = new javax.swing.JLabel();
        cpx2Field = new javax.swing.JTextField();
        javax.swing.JLabel rxLabel = new javax.swing.JLabel();
        rxField = new javax.swing.JTextField();
        javax.swing.JLabel angleLabel = new javax.swing.JLabel();
        angleField = new javax.swing.JTextField();
        javax.swing.JLabel y1Label = new javax.swing.JLabel();
        cpy1Field = new javax.swing.JTextField();
        javax.swing.JLabel y2Label = new javax.swing.JLabel();
        cpy2Field = new javax.swing.JTextField();
        javax.swing.JLabel ryLabel = new javax.swing.JLabel();
        ryField = new javax.swing.JTextField();
        largeArcCheck = new javax.swing.JCheckBox();
        sweepCheck = new javax.swing.JCheckBox();
        spacerPane = new javax.swing.JPanel();

        setLayout(new java.awt.BorderLayout());

        // Every child of mainPane is anchored NORTHWEST, so extra space collects at the right and
        // bottom.
        mainPane.setLayout(new java.awt.GridBagLayout());

        mainPane.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        pathLabel.setText("Path");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        mainPane.add(pathLabel, gridBagConstraints);

        // The id row has a fixed label column and a field column with weightx 1.0, so any extra
        // width goes only to the id field.
        idPane.setLayout(new java.awt.GridBagLayout());

        idLabel.setText("id");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        idPane.add(idLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        idPane.add(idField, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        mainPane.add(idPane, gridBagConstraints);

        // This placeholder model only fixes the two column headers at build time;
        // initCustomComponents swaps in PointTableModel, which supplies the real rows.
        pointTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "Point", "Value"
            }
        ) {
                    boolean[] canEdit = new boolean [] {
                false, false
                    };
                    public boolean isCellEditable(int rowIndex, int columnIndex) {
                        return canEdit [columnIndex];
                    }
        });
        // The table lives in a scroll pane so long paths scroll instead of growing the panel.
        pointScrollPane.setViewportView(pointTable);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        // ipady 60 makes the scroll pane at least 60 pixels taller than its minimum height, so
        // several rows stay visible.
        gridBagConstraints.ipady = 60;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        mainPane.add(pointScrollPane, gridBagConstraints);

        // The value grid has four columns: label, field, label, field. Rows 0 to 4 hold x/y,
        // x1/y1, x2/y2, rx/ry and angle, row 5 holds the two arc check boxes, and row 6 holds a
        // spacer.
        attributePane.setLayout(new java.awt.GridBagLayout());

        // A 100 by 23 minimum keeps the grid from collapsing when the panel is narrow.
        attributePane.setMinimumSize(new java.awt.Dimension(100, 23));
        xLabel.setText("x");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(xLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // Fields in columns 1 and 3 both have weightx 1.0, so they share spare width equally.
        attributePane.add(xField, gridBagConstraints);

        yLabel.setText("y");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(yLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        attributePane.add(yField, gridBagConstraints);

        x1Label.setText("x1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(x1Label, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        // The 2-pixel top inset separates each field row from the one above; row 0 has none.
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(cpx1Field, gridBagConstraints);

        x2Label.setText("x2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(x2Label, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(cpx2Field, gridBagConstraints);

        rxLabel.setText("rx");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(rxLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(rxField, gridBagConstraints);

        angleLabel.setText("angle");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(angleLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(angleField, gridBagConstraints);

        y1Label.setText("y1");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(y1Label, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(cpy1Field, gridBagConstraints);

        y2Label.setText("y2");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(y2Label, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(cpy2Field, gridBagConstraints);

        ryLabel.setText("ry");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 5, 0, 5);
        gridBagConstraints.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(ryLabel, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(ryField, gridBagConstraints);

        largeArcCheck.setText("Large arc");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        // gridwidth 2 lets each check box span a label column and a field column, so the pair
        // lines up under the x and y columns.
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(largeArcCheck, gridBagConstraints);

        sweepCheck.setText("Sweep");
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(sweepCheck, gridBagConstraints);

        // spacerPane spans all four columns and takes weighty 1.0, so any spare height goes to it
        // and the rows above stay packed at the top.
        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.gridwidth = 4;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weighty = 1.0;
        attributePane.add(spacerPane, gridBagConstraints);

        gridBagConstraints = new java.awt.GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        mainPane.add(attributePane, gridBagConstraints);

        // NORTH placement gives mainPane its preferred height only, regardless of how tall this
        // panel is.
        add(mainPane, java.awt.BorderLayout.NORTH);

    }
    
    /**
     * Wires the handlers and installs the real table model. All nine value fields share one
     * ActionListener and both check boxes share one ItemListener, so each handler works from the
     * selected table row, not from which control fired.
     */
    private void initCustomComponents() {
        
        idField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                idFieldActionPerformed(evt);
            }
        });
        
        // From here on, the handlers cast pointTable.getModel() to PointTableModel and rely on
        // this replacement having happened.
        PointTableModel tableModel = new PointTableModel();
        pointTable.setModel(tableModel);
        
        // change the point colum size
        TableColumn column = pointTable.getColumnModel().getColumn(0);
        // The Point column shows only a row index, so it starts at 40 pixels and cannot grow past
        // 200; the remaining width goes to the Value column.
        column.setPreferredWidth(40);
        column.setMaxWidth(200);
        
        // Every selection change reloads the value fields, including the reselection that the edit
        // handlers perform after they reload the table.
        pointTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                selectionValueChanged(event);
            }
        });
        
        // A JTextField fires ActionEvent on Enter but not on setText, so loading values into the
        // fields never triggers a write. The check boxes differ: setSelected fires ItemEvent when
        // the state changes, which is why refresh guards them.
        ActionListener actionListener = new ActionListener() {
            public void actionPerformed ( ActionEvent evt ) {
                fieldActionPerformed(evt);
            }
        };
        
        xField.addActionListener(actionListener);
        // Enter in any field writes all fields used by the selected segment, not just this one.
        yField.addActionListener(actionListener);
        cpx1Field.addActionListener(actionListener);
        cpy1Field.addActionListener(actionListener);
        cpx2Field.addActionListener(actionListener);
        cpy2Field.addActionListener(actionListener);
        rxField.addActionListener(actionListener);
        ryField.addActionListener(actionListener);
        angleField.addActionListener(actionListener);
        
        ItemListener arcCheckBoxItemListener = new ItemListener() {
            public void itemStateChanged ( ItemEvent event) {
                arcCheckBoxItemStateChanged(event);
            }
        };
        
        // One listener for both boxes: whichever box changes, both flags are written.
        largeArcCheck.addItemListener(arcCheckBoxItemListener);
        sweepCheck.addItemListener(arcCheckBoxItemListener);
    }
    
    
    /**
     * refresh the element property
     *
     */
    public void refreshProperty() {
        // Without an element there is nothing to show, and the controls keep whatever they last
        // displayed.
        if (element == null) {
            return;
        }
        
        // Skipped during an edit so that the handler which set editing decides when to reload; it
        // calls this method again after clearing the flag.
        if (editing) {
            return;
        }
        
        refresh = true;
        
        idField.setText(element.getId());
        
        // The cast requires element to be an SVGPathElement; any other element type throws
        // ClassCastException here. Passing the list to the model fires a full data change, so
        // every row is re-read.
        SVGPathSegList pathSegList = ((SVGPathElement)element).getPathSegList();
        ((PointTableModel)pointTable.getModel()).setSVGPathSegList(pathSegList);
        
        // A full data change clears the JTable selection, so after a reload no row is selected
        // unless the caller reselects one, and the value fields are then emptied and disabled.
        if (pointTable.getSelectedRow() < 0) {
            disableField();
        }
        
        refresh = false;
    }
    
    /**
     * Empties and disables every text field and disables both check boxes; the boxes keep their
     * checked state, because only text is cleared. Called before each segment is loaded, so fields
     * a segment type does not use stay blank and disabled.
     */
    private void disableField() {
        xField.setEnabled(false);
        yField.setEnabled(false);
        cpx1Field.setEnabled(false);
        cpy1Field.setEnabled(false);
        cpx2Field.setEnabled(false);
        cpy2Field.setEnabled(false);
        rxField.setEnabled(false);
        ryField.setEnabled(false);
        angleField.setEnabled(false);
        largeArcCheck.setEnabled(false);
        sweepCheck.setEnabled(false);
        
        xField.setText("");
        yField.setText("");
        cpx1Field.setText("");
        cpy1Field.setText("");
        cpx2Field.setText("");
        cpy2Field.setText("");
        rxField.setText("");
        ryField.setText("");
        angleField.setText("");
    }
    
    /**
     * Commits the trimmed id text as one undo step named Change Element Id. Non-blank text becomes
     * the id, for example "  box " sets id "box", and blank text such as "   " removes the id
     * attribute. editing is held true so refreshProperty ignores calls made while the DOM changes.
     */
    private void idFieldActionPerformed(java.awt.event.ActionEvent evt) {
        String id = idField.getText().trim();
        
        editing = true;
        // The undo manager is looked up per document, so the canvas must already show an SVG
        // document.
        DOMUndoManager manager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        manager.start("Change Element Id");
        
        try {
            if (id.length() > 0) {
                element.setId(id);
            } else {
                // A null namespace selects the plain, unprefixed id attribute.
                element.removeAttributeNS(null, "id");
            }
        } catch (Exception ex) {
            // editing is cleared before the reload, otherwise refreshProperty would return at once
            // and the field would keep the text that failed.
            editing = false;
            refreshProperty();
        } finally {
            // finally closes the undo step whether or not setting the id failed, keeping start and
            // end paired.
            manager.end();
            editing = false;
        }
        
        return;
    }
    
    /**
     * Loads the selected segment into the value controls. Every control is first cleared and
     * disabled, then the branch for the segment type enables and fills only the controls that type
     * carries. Numbers are shown by float-to-string concatenation, so 10 appears as "10.0".
     */
    private void selectionValueChanged(ListSelectionEvent event) {
        // Runs before the isAdjusting check, so the fields stay empty while a selection drag is
        // still in progress and are filled only by the final event.
        disableField();
        
        if (event.getValueIsAdjusting()) {
            return;
        }
        
        // No row is selected after a table reload or when the selection is cleared; the fields
        // then remain disabled.
        int row = pointTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        
        // The list comes from the model rather than from element, so it is the same list the table
        // rows were drawn from.
        PointTableModel tableModel = (PointTableModel)pointTable.getModel();
        
        SVGPathSegList pathSegList = tableModel.getSVGPathSegList();
        // Row n is segment n, because PointTableModel lists segments in list order starting at row
        // 0.
        SVGPathSeg pathSeg = pathSegList.getItem(row);
        // Each branch casts to the interface matching this type code; a code not listed below
        // leaves every control disabled.
        short type = pathSeg.getPathSegType();
        
        if (type == SVGPathSeg.PATHSEG_MOVETO_ABS) {
            SVGPathSegMovetoAbs m = (SVGPathSegMovetoAbs)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            
            // A moveto segment carries only an end point, so only x and y are enabled.
            xField.setText(m.getX()+"");
            yField.setText(m.getY()+"");
        } else if (type == SVGPathSeg.PATHSEG_MOVETO_REL) {
            SVGPathSegMovetoRel m = (SVGPathSegMovetoRel)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            
            xField.setText(m.getX()+"");
            yField.setText(m.getY()+"");
        } else if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
            // no values
        } else if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
            // Arc segments are the only ones that enable the check boxes and the rx, ry and angle
            // fields.
            SVGPathSegArcAbs a = (SVGPathSegArcAbs)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            rxField.setEnabled(true);
            ryField.setEnabled(true);
            angleField.setEnabled(true);
            largeArcCheck.setEnabled(true);
            sweepCheck.setEnabled(true);
            
            xField.setText(a.getX()+"");
            yField.setText(a.getY()+"");
            // R1 and R2 are shown in the rx and ry fields.
            rxField.setText(a.getR1()+"");
            ryField.setText(a.getR2()+"");
            angleField.setText(a.getAngle()+"");
            // refresh is raised only around setSelected, since a state change there fires an
            // ItemEvent that would otherwise reach arcCheckBoxItemStateChanged and be written back
            // as an edit.
            refresh = true;
            largeArcCheck.setSelected(a.getLargeArcFlag());
            sweepCheck.setSelected(a.getSweepFlag());
            refresh = false;
        } else if (type == SVGPathSeg.PATHSEG_ARC_REL) {
            SVGPathSegArcRel a = (SVGPathSegArcRel)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            rxField.setEnabled(true);
            ryField.setEnabled(true);
            angleField.setEnabled(true);
            largeArcCheck.setEnabled(true);
            sweepCheck.setEnabled(true);
            
            xField.setText(a.getX()+"");
            yField.setText(a.getY()+"");
            rxField.setText(a.getR1()+"");
            ryField.setText(a.getR2()+"");
            angleField.setText(a.getAngle()+"");
            refresh = true;
            largeArcCheck.setSelected(a.getLargeArcFlag());
            sweepCheck.setSelected(a.getSweepFlag());
            refresh = false;
        } else if (type == SVGPathSeg.PATHSEG_LINETO_ABS) {
            SVGPathSegLinetoAbs a = (SVGPathSegLinetoAbs)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            
            xField.setText(a.getX()+"");
            yField.setText(a.getY()+"");
        } else if (type == SVGPathSeg.PATHSEG_LINETO_REL) {
            SVGPathSegLinetoRel a = (SVGPathSegLinetoRel)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            
            xField.setText(a.getX()+"");
            yField.setText(a.getY()+"");
        } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
            // Horizontal lines carry only x, and vertical lines only y, so just one field is
            // enabled.
            SVGPathSegLinetoHorizontalAbs a = (SVGPathSegLinetoHorizontalAbs)pathSeg;
            xField.setEnabled(true);
            xField.setText(a.getX()+"");
        } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
            SVGPathSegLinetoHorizontalRel a = (SVGPathSegLinetoHorizontalRel)pathSeg;
            xField.setEnabled(true);
            xField.setText(a.getX()+"");
        } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
            SVGPathSegLinetoVerticalAbs a = (SVGPathSegLinetoVerticalAbs)pathSeg;
            yField.setEnabled(true);
            yField.setText(a.getY()+"");
        } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
            SVGPathSegLinetoVerticalRel a = (SVGPathSegLinetoVerticalRel)pathSeg;
            yField.setEnabled(true);
            yField.setText(a.getY()+"");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
            // Cubic curves show both control points: x1/y1 in the first pair of fields and x2/y2
            // in the second.
            SVGPathSegCurvetoCubicAbs a = (SVGPathSegCurvetoCubicAbs)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            cpx1Field.setEnabled(true);
            cpy1Field.setEnabled(true);
            cpx2Field.setEnabled(true);
            cpy2Field.setEnabled(true);
            
            xField.setText(a.getX()+"");
            yField.setText(a.getY()+"");
            cpx1Field.setText(a.getX1()+"");
            cpy1Field.setText(a.getY1()+"");
            cpx2Field.setText(a.getX2()+"");
            cpy2Field.setText(a.getY2()+"");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
            SVGPathSegCurvetoCubicRel a = (SVGPathSegCurvetoCubicRel)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            cpx1Field.setEnabled(true);
            cpy1Field.setEnabled(true);
            cpx2Field.setEnabled(true);
            cpy2Field.setEnabled(true);
            
            xField.setText(a.getX()+"");
            yField.setText(a.getY()+"");
            cpx1Field.setText(a.getX1()+"");
            cpy1Field.setText(a.getY1()+"");
            cpx2Field.setText(a.getX2()+"");
            cpy2Field.setText(a.getY2()+"");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS) {
            // Smooth cubic segments have no first control point in SVG path data, so x1/y1 stay
            // disabled and only the second pair is filled.
            SVGPathSegCurvetoCubicSmoothAbs a = (SVGPathSegCurvetoCubicSmoothAbs)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            cpx2Field.setEnabled(true);
            cpy2Field.setEnabled(true);
            
            xField.setText(a.getX()+"");
            yField.setText(a.getY()+"");
            cpx2Field.setText(a.getX2()+"");
            cpy2Field.setText(a.getY2()+"");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
            SVGPathSegCurvetoCubicSmoothRel a = (SVGPathSegCurvetoCubicSmoothRel)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            cpx2Field.setEnabled(true);
            cpy2Field.setEnabled(true);
            
            xField.setText(a.getX()+"");
            yField.setText(a.getY()+"");
            cpx2Field.setText(a.getX2()+"");
            cpy2Field.setText(a.getY2()+"");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
            // Quadratic curves have a single control point, shown in the x1/y1 fields.
            SVGPathSegCurvetoQuadraticAbs a = (SVGPathSegCurvetoQuadraticAbs)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            cpx1Field.setEnabled(true);
            cpy1Field.setEnabled(true);
            
            xField.setText(a.getX()+"");
            yField.setText(a.getY()+"");
            cpx1Field.setText(a.getX1()+"");
            cpy1Field.setText(a.getY1()+"");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
            SVGPathSegCurvetoQuadraticRel a = (SVGPathSegCurvetoQuadraticRel)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            cpx1Field.setEnabled(true);
            cpy1Field.setEnabled(true);
            
            xField.setText(a.getX()+"");
            yField.setText(a.getY()+"");
            cpx1Field.setText(a.getX1()+"");
            cpy1Field.setText(a.getY1()+"");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
            // Smooth quadratic segments carry only the end point.
            SVGPathSegCurvetoQuadraticSmoothAbs a = (SVGPathSegCurvetoQuadraticSmoothAbs)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            
            xField.setText(a.getX()+"");
            yField.setText(a.getY()+"");
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
            SVGPathSegCurvetoQuadraticSmoothRel a = (SVGPathSegCurvetoQuadraticSmoothRel)pathSeg;
            xField.setEnabled(true);
            yField.setEnabled(true);
            
            xField.setText(a.getX()+"");
            yField.setText(a.getY()+"");
        }
        return;
    }
    
    /**
     * Writes the selected segment's values from the fields as one undo step named Change Path
     * points. Every field the segment type uses is parsed, not only the one where Enter was
     * pressed. A field whose text does not parse keeps the segment's old value; for example, with
     * x "15" and y "abc" on a lineto, x becomes 15.0 and y is unchanged.
     */
    private void fieldActionPerformed(java.awt.event.ActionEvent evt) {
        if (refresh) {
            return;
        }
        
        // Without a selected row there is no segment to write, and the method returns before any
        // undo step is started.
        int row = pointTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        
        PointTableModel tableModel = (PointTableModel)pointTable.getModel();
        
        // The writes go to segment objects of the list that refreshProperty took from the element.
        SVGPathSegList pathSegList = tableModel.getSVGPathSegList();
        
        // editing is set before any DOM change so refreshProperty calls during the change return
        // early. The undo start and end bracket all writes below, so they undo together.
        editing = true;
        DOMUndoManager manager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        manager.start("Change Path points");
        
        SVGPathSeg pathSeg = pathSegList.getItem(row);
        short type = pathSeg.getPathSegType();
        
        if (type == SVGPathSeg.PATHSEG_MOVETO_ABS) {
            SVGPathSegMovetoAbs m = (SVGPathSegMovetoAbs)pathSeg;
            try {
                // Float.parseFloat throws NumberFormatException for empty or non-numeric text and
                // trims surrounding whitespace; the empty catch leaves that coordinate as it was.
                m.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                m.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
        } else if (type == SVGPathSeg.PATHSEG_MOVETO_REL) {
            SVGPathSegMovetoRel m = (SVGPathSegMovetoRel)pathSeg;
            try {
                m.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                m.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
            
        } else if (type == SVGPathSeg.PATHSEG_CLOSEPATH) {
            // no values
        } else if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
            // Arc flags are not touched here; arcCheckBoxItemStateChanged writes them.
            SVGPathSegArcAbs a = (SVGPathSegArcAbs)pathSeg;
            
            try {
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                // The rx field is written as R1 and ry as R2, mirroring how selectionValueChanged
                // filled them.
                a.setR1(Float.parseFloat(rxField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setR2(Float.parseFloat(ryField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                // The angle is taken as a plain float with no range check, so any parsable number
                // is stored.
                a.setAngle(Float.parseFloat(angleField.getText()));
            } catch (NumberFormatException nfEx) {}
        } else if (type == SVGPathSeg.PATHSEG_ARC_REL) {
            SVGPathSegArcRel a = (SVGPathSegArcRel)pathSeg;
            
            try {
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setR1(Float.parseFloat(rxField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setR2(Float.parseFloat(ryField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setAngle(Float.parseFloat(angleField.getText()));
            } catch (NumberFormatException nfEx) {}
        } else if (type == SVGPathSeg.PATHSEG_LINETO_ABS) {
            SVGPathSegLinetoAbs a = (SVGPathSegLinetoAbs)pathSeg;
            
            try {
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
        } else if (type == SVGPathSeg.PATHSEG_LINETO_REL) {
            SVGPathSegLinetoRel a = (SVGPathSegLinetoRel)pathSeg;
            
            try {
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
        } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
            SVGPathSegLinetoHorizontalAbs a = (SVGPathSegLinetoHorizontalAbs)pathSeg;
            
            try {
                // Horizontal and vertical lines write a single coordinate; the other field is
                // disabled and blank for these types.
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
        } else if (type == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
            SVGPathSegLinetoHorizontalRel a = (SVGPathSegLinetoHorizontalRel)pathSeg;
            
            try {
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
        } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
            SVGPathSegLinetoVerticalAbs a = (SVGPathSegLinetoVerticalAbs)pathSeg;
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
            
        } else if (type == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
            SVGPathSegLinetoVerticalRel a = (SVGPathSegLinetoVerticalRel)pathSeg;
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
            // Each of the six parses is attempted independently, so a cubic can take a new end
            // point while a bad x1 leaves only that control coordinate alone.
            SVGPathSegCurvetoCubicAbs a = (SVGPathSegCurvetoCubicAbs)pathSeg;
            
            try {
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setX1(Float.parseFloat(cpx1Field.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY1(Float.parseFloat(cpy1Field.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setX2(Float.parseFloat(cpx2Field.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY2(Float.parseFloat(cpy2Field.getText()));
            } catch (NumberFormatException nfEx) {}
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
            SVGPathSegCurvetoCubicRel a = (SVGPathSegCurvetoCubicRel)pathSeg;
            
            try {
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setX1(Float.parseFloat(cpx1Field.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY1(Float.parseFloat(cpy1Field.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setX2(Float.parseFloat(cpx2Field.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY2(Float.parseFloat(cpy2Field.getText()));
            } catch (NumberFormatException nfEx) {}
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS) {
            SVGPathSegCurvetoCubicSmoothAbs a = (SVGPathSegCurvetoCubicSmoothAbs)pathSeg;
            
            try {
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                // Smooth cubics write only the second control point, matching the fields
                // selectionValueChanged enabled.
                a.setX2(Float.parseFloat(cpx2Field.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY2(Float.parseFloat(cpy2Field.getText()));
            } catch (NumberFormatException nfEx) {}
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
            SVGPathSegCurvetoCubicSmoothRel a = (SVGPathSegCurvetoCubicSmoothRel)pathSeg;
            
            try {
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setX2(Float.parseFloat(cpx2Field.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY2(Float.parseFloat(cpy2Field.getText()));
            } catch (NumberFormatException nfEx) {}
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
            SVGPathSegCurvetoQuadraticAbs a = (SVGPathSegCurvetoQuadraticAbs)pathSeg;
            
            try {
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                // Quadratics write their one control point from the x1/y1 fields.
                a.setX1(Float.parseFloat(cpx1Field.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY1(Float.parseFloat(cpy1Field.getText()));
            } catch (NumberFormatException nfEx) {}
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
            SVGPathSegCurvetoQuadraticRel a = (SVGPathSegCurvetoQuadraticRel)pathSeg;
            
            try {
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setX1(Float.parseFloat(cpx1Field.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY1(Float.parseFloat(cpy1Field.getText()));
            } catch (NumberFormatException nfEx) {}
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
            SVGPathSegCurvetoQuadraticSmoothAbs a = (SVGPathSegCurvetoQuadraticSmoothAbs)pathSeg;
            
            try {
                // Smooth quadratics write only the end point.
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
        } else if (type == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
            SVGPathSegCurvetoQuadraticSmoothRel a = (SVGPathSegCurvetoQuadraticSmoothRel)pathSeg;
            
            try {
                a.setX(Float.parseFloat(xField.getText()));
            } catch (NumberFormatException nfEx) {}
            
            try {
                a.setY(Float.parseFloat(yField.getText()));
            } catch (NumberFormatException nfEx) {}
        }
        
        // Closing the undo step and clearing editing must come before refreshProperty, or the
        // reload would be skipped.
        manager.end();
        editing = false;
        // The reload re-reads every table row from the edited list; the table loses its selection
        // and the fields are emptied.
        refreshProperty();
        if (canvas != null) {
            // Repaints the drawing so the changed segment becomes visible.
            canvas.refresh();
        }
        
        // restore the selection
        pointTable.getSelectionModel().setSelectionInterval(row, row);
    }
    
    /**
     * Writes both arc flags from the check boxes into the selected arc segment as one undo step
     * named Change Path Points. Both flags are set on every toggle, so clicking Sweep also
     * rewrites the large-arc flag from its box. For segments other than the two arc types no value
     * is written, although an undo step is still started and ended.
     */
    private void arcCheckBoxItemStateChanged(java.awt.event.ItemEvent evt) {
        if (refresh) {
            return;
        }
        
        // No selected row means no segment; the method returns before an undo step is started.
        int row = pointTable.getSelectedRow();
        if (row < 0) {
            return;
        }
        
        PointTableModel tableModel = (PointTableModel)pointTable.getModel();
        
        SVGPathSegList pathSegList = tableModel.getSVGPathSegList();
        
        // Same bracketing as fieldActionPerformed: editing and the undo step span only the flag
        // writes.
        editing = true;
        DOMUndoManager manager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        manager.start("Change Path Points");
        
        SVGPathSeg pathSeg = pathSegList.getItem(row);
        short type = pathSeg.getPathSegType();
        
        if (type == SVGPathSeg.PATHSEG_ARC_ABS) {
            SVGPathSegArcAbs a = (SVGPathSegArcAbs)pathSeg;
            
            try {
                // Any exception from a flag setter is swallowed, so the second flag is still
                // attempted.
                a.setLargeArcFlag(largeArcCheck.isSelected());
            } catch (Exception e) {
            }
            
            try {
                a.setSweepFlag(sweepCheck.isSelected());
            } catch (Exception e) {
            }
            
        } else if (type == SVGPathSeg.PATHSEG_ARC_REL) {
            // Relative arcs take the same two flag writes as absolute ones.
            SVGPathSegArcRel a = (SVGPathSegArcRel)pathSeg;
            
            try {
                a.setLargeArcFlag(largeArcCheck.isSelected());
            } catch (Exception e) {
            }
            
            try {
                a.setSweepFlag(sweepCheck.isSelected());
            } catch (Exception e) {
            }
        }
        
        // Same finish as fieldActionPerformed: end the undo step, clear editing, reload, repaint,
        // then reselect the row so the boxes show the stored flags.
        manager.end();
        editing = false;
        refreshProperty();
        if (canvas != null) {
            canvas.refresh();
        }
        
        // restore the selection
        pointTable.getSelectionModel().setSelectionInterval(row, row);
    }
    
    
    /**
     * Read-only table model over a path's SVGPathSegList, where column 0 shows the segment index
     * and column 1 the segment letter with its end point. It keeps no copy of the segments, so
     * each getValueAt reads the list when the cell is drawn. AbstractTableModel's default
     * isCellEditable returns false, so no cell can be edited.
     */
    private class PointTableModel extends AbstractTableModel {
        
        /**
         * Headers repeat those of the placeholder model so the table looks the same after the
         * swap.
         */
        private String[] columnNames;
        /**
         * Null until the first setSVGPathSegList call.
         */
        private SVGPathSegList svgPathSegList;
        
        public PointTableModel() {
            this.columnNames = new String[] {"Point", "Value"};
        }
        
        /**
         * Swapping the list fires a full data change, so the JTable re-reads the row count and
         * every cell and clears its selection.
         */
        public void setSVGPathSegList(SVGPathSegList list) {
            this.svgPathSegList = list;
            fireTableDataChanged();
        }
        
        /**
         * The handlers read the list back from here to find the segment for the selected row.
         */
        public SVGPathSegList getSVGPathSegList() {
            return this.svgPathSegList;
        }
        
        public String getColumnName(int col) {
            return columnNames[col];
        }
        
        public int getColumnCount() {
            return columnNames.length;
        }
        
        /**
         * A null list, before any element is loaded, gives an empty table.
         */
        public int getRowCount() {
            if (svgPathSegList == null) {
                return 0;
            }
            // One row per segment, in list order.
            return svgPathSegList.getNumberOfItems();
        }
        
        /**
         * Formats a row as the path command letter, a space and the end point in brackets, with x
         * and y joined by a semicolon. For example, a moveto-abs at (10, 20) gives "M
         * [10.0;20.0]", a relative horizontal line of 5 gives "h [5.0]", a close path gives "Z
         * [close]", and an unlisted type gives " []" because type and value stay empty.
         */
        public Object getValueAt(int row, int col) {
            if (svgPathSegList == null) {
                return null;
            }
            
            if (col == 0) {
                // Column 0 is the row number, which the handlers also use as the segment index.
                return new Integer(row);
            }
            
            String separator = ";";
            
            String type = "";
            String value = "";
            // Any column index other than 0 is treated as the Value column.
            SVGPathSeg pathSeg = svgPathSegList.getItem(row);
            
            // only the end point of each segment is shown
            short t = pathSeg.getPathSegType();
            // Upper-case letters mark absolute segments and lower-case letters relative ones, as
            // in SVG path syntax.
            if (t == SVGPathSeg.PATHSEG_MOVETO_ABS) {
                SVGPathSegMovetoAbs m = (SVGPathSegMovetoAbs)pathSeg;
                type = "M";
                value = m.getX() + separator + m.getY();
            } else if (t == SVGPathSeg.PATHSEG_MOVETO_REL) {
                SVGPathSegMovetoRel m = (SVGPathSegMovetoRel)pathSeg;
                type = "m";
                value = m.getX() + separator + m.getY();
            } else if (t == SVGPathSeg.PATHSEG_CLOSEPATH) {
                type = "Z";
                value = "close";
            } else if (t == SVGPathSeg.PATHSEG_ARC_ABS) {
                // Arc radii, rotation and flags are not shown; only the arc end point appears.
                SVGPathSegArcAbs a = (SVGPathSegArcAbs)pathSeg;
                type = "A";
                value = a.getX() + separator + a.getY();
            } else if (t == SVGPathSeg.PATHSEG_ARC_REL) {
                SVGPathSegArcRel a = (SVGPathSegArcRel)pathSeg;
                type = "a";
                value = a.getX() + separator + a.getY();
            } else if (t == SVGPathSeg.PATHSEG_LINETO_ABS) {
                SVGPathSegLinetoAbs l = (SVGPathSegLinetoAbs)pathSeg;
                type = "L";
                value = l.getX() + separator + l.getY();
            } else if (t == SVGPathSeg.PATHSEG_LINETO_REL) {
                SVGPathSegLinetoRel l = (SVGPathSegLinetoRel)pathSeg;
                type = "l";
                value = l.getX() + separator + l.getY();
            } else if (t == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_ABS) {
                SVGPathSegLinetoHorizontalAbs l = (SVGPathSegLinetoHorizontalAbs)pathSeg;
                type = "H";
                // Horizontal and vertical lines show a single number with no separator.
                value = l.getX() + "";
            } else if (t == SVGPathSeg.PATHSEG_LINETO_HORIZONTAL_REL) {
                SVGPathSegLinetoHorizontalRel l = (SVGPathSegLinetoHorizontalRel)pathSeg;
                type = "h";
                value = l.getX() + "";
            } else if (t == SVGPathSeg.PATHSEG_LINETO_VERTICAL_ABS) {
                SVGPathSegLinetoVerticalAbs l = (SVGPathSegLinetoVerticalAbs)pathSeg;
                type = "V";
                value = l.getY() + "";
            } else if (t == SVGPathSeg.PATHSEG_LINETO_VERTICAL_REL) {
                SVGPathSegLinetoVerticalRel l = (SVGPathSegLinetoVerticalRel)pathSeg;
                type = "v";
                value = l.getY() + "";
            } else if (t == SVGPathSeg.PATHSEG_CURVETO_CUBIC_ABS) {
                // Control points are omitted for every curve type.
                SVGPathSegCurvetoCubicAbs c = (SVGPathSegCurvetoCubicAbs)pathSeg;
                type = "C";
                value = c.getX() + separator + c.getY();
            } else if (t == SVGPathSeg.PATHSEG_CURVETO_CUBIC_REL) {
                SVGPathSegCurvetoCubicRel c = (SVGPathSegCurvetoCubicRel)pathSeg;
                type = "c";
                value = c.getX() + separator + c.getY();
            } else if (t == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_ABS) {
                SVGPathSegCurvetoCubicSmoothAbs c = (SVGPathSegCurvetoCubicSmoothAbs)pathSeg;
                type = "S";
                value = c.getX() + separator + c.getY();
            } else if (t == SVGPathSeg.PATHSEG_CURVETO_CUBIC_SMOOTH_REL) {
                SVGPathSegCurvetoCubicSmoothRel c = (SVGPathSegCurvetoCubicSmoothRel)pathSeg;
                type = "s";
                value = c.getX() + separator + c.getY();
            } else if (t == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_ABS) {
                SVGPathSegCurvetoQuadraticAbs c = (SVGPathSegCurvetoQuadraticAbs)pathSeg;
                type = "Q";
                value = c.getX() + separator + c.getY();
            } else if (t == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_REL) {
                SVGPathSegCurvetoQuadraticRel c = (SVGPathSegCurvetoQuadraticRel)pathSeg;
                type = "q";
                value = c.getX() + separator + c.getY();
            } else if (t == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_ABS) {
                SVGPathSegCurvetoQuadraticSmoothAbs c = (SVGPathSegCurvetoQuadraticSmoothAbs)pathSeg;
                type = "T";
                value = c.getX() + separator + c.getY();
            } else if (t == SVGPathSeg.PATHSEG_CURVETO_QUADRATIC_SMOOTH_REL) {
                SVGPathSegCurvetoQuadraticSmoothRel c = (SVGPathSegCurvetoQuadraticSmoothRel)pathSeg;
                type = "t";
                value = c.getX() + separator + c.getY();
            }
            
            // Type letter, one space, then the bracketed value, for example "L [3.5;4.0]".
            return type + " " + "[" + value + "]";
        }
    }
}
