/*
 * Shows and edits an SVG polygon's id and its vertex list in a Swing panel. The constructor builds
 * the widgets, then swaps in a PointTableModel that reads rows from the element's SVGPointList, so
 * refreshProperty only has to hand the model the current list. Selecting a table row copies that
 * point into the x and y fields. Pressing Enter in either field writes both coordinates back as
 * one undo step, refreshes the table and canvas, and reselects the row. The editing flag is set
 * around each DOM change made here, so refreshProperty returns early while such a change is under
 * way.
 */
package renmevan.sketsa.panel.propertyeditor;

import java.awt.event.ActionListener;

import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.svg.SVGPoint;
import org.w3c.dom.svg.SVGPointList;
import org.w3c.dom.svg.SVGPolygonElement;

/**
 * Reads the inherited element and canvas fields; element must be an SVGPolygonElement whenever
 * refreshProperty or the x/y fields run, since both cast it.
 */
public class PolygonProperty extends AbstractGeometryProperty {
    
    /** Creates a new instance of PolygonProperty */
    public PolygonProperty() {
        // Order matters: initCustomComponents uses idField, pointTable, xField and yField, which
        // initComponents creates, so swapping the two calls would throw NullPointerException.
        initComponents();
        initCustomComponents();
        editing = false;
    }
    
    /**
     * This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        mainPane = new javax.swing.JPanel();
        javax.swing.JLabel jLabel1 = new javax.swing.JLabel();
        idPane = new javax.swing.JPanel();
        javax.swing.JLabel jLabel2 = new javax.swing.JLabel();
        idField = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        pointTable = new javax.swing.JTable();
        attributePane = new javax.swing.JPanel();
        javax.swing.JLabel jLabel4 = new javax.swing.JLabel();
        xField = new javax.swing.JTextField();
        javax.swing.JLabel jLabel5 = new javax.swing.JLabel();
        yField = new javax.swing.JTextField();

        // mainPane goes at the NORTH edge of this BorderLayout, so the form keeps its preferred
        // height and stays at the top instead of stretching over the panel.
        setLayout(new java.awt.BorderLayout());

        setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        // mainPane stacks four rows in column 0: the title at gridy 0, the id row at 1, the point
        // table at 2 and the x/y fields at 3.
        mainPane.setLayout(new java.awt.GridBagLayout());

        jLabel1.setText("Polygon");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        mainPane.add(jLabel1, gridBagConstraints1);

        idPane.setLayout(new java.awt.GridBagLayout());

        jLabel2.setText("id");
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        idPane.add(jLabel2, gridBagConstraints2);

        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 0;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints7.weightx = 1.0;
        idPane.add(idField, gridBagConstraints7);

        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 1;
        gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints12.insets = new java.awt.Insets(5, 0, 0, 0);
        mainPane.add(idPane, gridBagConstraints12);

        // This read-only DefaultTableModel holds only the column headers until
        // initCustomComponents replaces it with PointTableModel; no row data ever comes from it.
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
        }
        );
        jScrollPane1.setViewportView(pointTable);
        
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 2;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
        // ipady 75 pads the scroll pane's height by 75 pixels, so several rows have room even when
        // the point list is short.
        gridBagConstraints3.ipady = 75;
        gridBagConstraints3.insets = new java.awt.Insets(5, 0, 0, 0);
        mainPane.add(jScrollPane1, gridBagConstraints3);

        attributePane.setLayout(new java.awt.GridBagLayout());

        attributePane.setMinimumSize(new java.awt.Dimension(100, 23));
        jLabel4.setText("x");
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(jLabel4, gridBagConstraints4);

        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 0;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints5.weightx = 1.0;
        attributePane.add(xField, gridBagConstraints5);

        jLabel5.setText("y");
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 2;
        gridBagConstraints6.gridy = 0;
        gridBagConstraints6.insets = new java.awt.Insets(0, 5, 0, 5);
        gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(jLabel5, gridBagConstraints6);

        java.awt.GridBagConstraints gridBagConstraints71 = new java.awt.GridBagConstraints();
        gridBagConstraints71.gridx = 3;
        gridBagConstraints71.gridy = 0;
        gridBagConstraints71.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints71.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints71.weightx = 1.0;
        attributePane.add(yField, gridBagConstraints71);

        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 3;
        gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints11.weightx = 1.0;
        gridBagConstraints11.weighty = 1.0;
        gridBagConstraints11.insets = new java.awt.Insets(5, 0, 0, 0);
        mainPane.add(attributePane, gridBagConstraints11);

        add(mainPane, java.awt.BorderLayout.NORTH);

    }//GEN-END:initComponents
    
    private void initCustomComponents() {
        idField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                idFieldActionPerformed(evt);
            }
        });
        
        PointTableModel model = new PointTableModel();
        // PointTableModel does not override isCellEditable, so AbstractTableModel's default keeps
        // every cell read-only; points change only through the x and y fields.
        pointTable.setModel(model);
        
        // Column 0 shows only the point index, so it starts 40 pixels wide and is capped at 200.
        TableColumn tc = pointTable.getColumnModel().getColumn(0);
        tc.setPreferredWidth(40);
        tc.setMaxWidth(200);
        pointTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            
            public void valueChanged(ListSelectionEvent e) {
                selectionValueChanged(e);
            }
        });

        // One listener serves both fields, so Enter in either one writes x and y together.
        ActionListener l = new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fieldActionPerformed(evt);
            }
        };
        
        xField.addActionListener(l);
        yField.addActionListener(l);
    }
    
    public void refreshProperty() {
        // No element yet means nothing to show; the check also keeps the cast below from running
        // on null.
        if (element == null) return;
        
        // Calls that arrive while this panel's own edit is in progress are ignored;
        // fieldActionPerformed clears the flag before it refreshes.
        if (editing) return;
        idField.setText(element.getId());
        
        
        // The model reads every cell from this list each time the table asks, so the table shows
        // the list's values at paint time.
        SVGPointList lst = ((SVGPolygonElement)element).getPoints();
        
        PointTableModel model = (PointTableModel) pointTable.getModel();
        // setSVGPointList fires a full data change, and JTable clears its selection on that event,
        // which blanks the x and y fields through selectionValueChanged.
        model.setSVGPointList(lst);
    }
    
    private void idFieldActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_idFieldActionPerformed
        // Surrounding blanks are trimmed; if nothing is left, the id attribute is removed instead
        // of being set to an empty string.
        String id = idField.getText().trim();
        editing = true;
        // Bracketing the change with start and end on the document's undo manager records it as
        // one "Change Element Id" step; canvas must not be null here.
        DOMUndoManager um = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        um.start("Change Element Id");
        try {
            if (id.length() > 0) {
                element.setId(id);
            } else {
                element.removeAttributeNS(null, "id");
            }
            
        } catch (Exception e) {
            // The flag is cleared before the refresh so it is not skipped, and the field then
            // shows the element's actual id again.
            editing = false;
            refreshProperty();
            
        } finally {
            // Runs on success and failure alike, so the undo group is always closed and the flag
            // always cleared.
            um.end();
            editing = false;
        }
        
    }//GEN-LAST:event_idFieldActionPerformed
    
    private void selectionValueChanged(ListSelectionEvent e) {
        // Intermediate events arrive while the user is still dragging a selection; only the final
        // one updates the fields.
        if (e.getValueIsAdjusting()) {
            return;
        }
        
        int idx = pointTable.getSelectedRow();
        
        // -1 means no row is selected, for example just after the model fired a data change;
        // blanking the fields keeps them from showing a stale point.
        if (idx < 0) {
            xField.setText("");
            yField.setText("");
            return;
        }
        
        PointTableModel model = (PointTableModel) pointTable.getModel();
        SVGPointList pointList = model.getSVGPointList();
        // Row numbers equal list indexes, since PointTableModel shows item i in row i.
        SVGPoint point = pointList.getItem(idx);
        
        // Float concatenation, so a point at (10, 20.5) shows as "10.0" and "20.5".
        xField.setText(point.getX() + "");
        yField.setText(point.getY() + "");
        
    }
    
    private void fieldActionPerformed(java.awt.event.ActionEvent evt) {
        SVGPolygonElement polygon = (SVGPolygonElement) element;
        
        ListSelectionModel sm = pointTable.getSelectionModel();
        // With several rows selected, the lowest selected index is the point that gets edited; -1
        // means nothing is selected.
        int idx = sm.getMinSelectionIndex();
        // no point selected, nothing to edit
        if (idx < 0) {
            return;
        }
        PointTableModel model = (PointTableModel) pointTable.getModel();
        SVGPointList pointList = model.getSVGPointList();
        
        SVGPoint point = pointList.getItem(idx);
        
        // Set before the DOM changes so any refreshProperty call made while they happen returns
        // early.
        editing = true;
        DOMUndoManager um = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        um.start("Change Polygon Points");
        // Each coordinate is parsed on its own, and text that is not a number leaves that
        // coordinate as it was: with x "12.5" and y "abc", x becomes 12.5 and y stays. Both
        // setters run inside one "Change Polygon Points" undo step.
        try {
            point.setX(Float.parseFloat(xField.getText()));
        } catch (NumberFormatException ex) {
        }
        
        try {
            point.setY(Float.parseFloat(yField.getText()));
        } catch (NumberFormatException ex) {
        }
        
        um.end();
        // Cleared before refreshProperty, otherwise the refresh would return at once and the table
        // would keep the old "[x;y]" text.
        editing = false;
        
        // Reloading the list fires a data change that clears the selection and blanks the fields.
        refreshProperty();
        if (canvas != null) {
            canvas.refresh();
        }
        
        // Reselecting the edited row brings the selection back after the refresh cleared it, and
        // the selection listener refills x and y from the updated point.
        sm.setSelectionInterval(idx, idx);
        
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel attributePane;
    private javax.swing.JTextField idField;
    private javax.swing.JPanel idPane;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JPanel mainPane;
    /**
     * After construction its model is always a PointTableModel; several methods cast getModel() to
     * that type.
     */
    private javax.swing.JTable pointTable;
    private javax.swing.JTextField xField;
    private javax.swing.JTextField yField;
    // End of variables declaration//GEN-END:variables
    
    private boolean editing;
    
    /**
     * Table model over an SVGPointList: one row per point, with the index in column 0 and the
     * coordinates as text in column 1.
     */
    private class PointTableModel extends AbstractTableModel {
        private String[] columnNames = {"Point", "Value"};
        /**
         * Null until the first refreshProperty; getRowCount and getValueAt then treat the table as
         * empty.
         */
        private SVGPointList svgPointList;
        
        public PointTableModel() {
        }
        
        
        /**
         * @param svgPointList the svgPointList to set
         */
        public void setSVGPointList(SVGPointList svgPointList) {
            this.svgPointList = svgPointList;
            // Tells the JTable the whole content changed, so it reads the row count and all cells
            // again from the new list.
            fireTableDataChanged();
        }
        
        /**
         * @return the svgPointList
         */
        public SVGPointList getSVGPointList() {
            return svgPointList;
        }
        
        public String getColumnName(int col) {
            return columnNames[col];
        }
        
        public int getColumnCount() {
            return columnNames.length;
        }
        
        public int getRowCount() {
            if (svgPointList == null) return 0;
            return svgPointList.getNumberOfItems();
        }
        
        public Object getValueAt(int rowIndex, int columnIndex) {
            // Guard for the no-list case; getRowCount is 0 then, so the table does not normally
            // ask for cells.
            if (svgPointList == null) return null;
            
            if (columnIndex == 0) {
                // Zero-based index, so the first point shows as 0.
                return new Integer(rowIndex);
            }
            SVGPoint point = svgPointList.getItem(rowIndex);
            // A point at (3, 4.5) renders as "[3.0;4.5]".
            return "[" + point.getX() + ";" + point.getY() + "]";
        }
    }
    
}
