/*
 * A Swing panel lists each element of the active SVG document whose trimmed id is shared with
 * another element, and lets the user rename one. SimpleTableModel walks the document's element
 * tree to collect the duplicates. refresh binds the model to the document that DocumentManager
 * reports as active. Edit or a double-click prompts for a new id, writes it as one undo step and
 * rebuilds the table. showDialog hosts the panel in a modal dialog that Close hides and showDialog
 * then disposes.
 */
package renmevan.sketsa.command;

import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableModel;

import renmevan.sketsa.DocumentManager;
import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

public class DuplicateIdFinderPane extends javax.swing.JPanel {
    
    /** Creates new form DuplicateIdFinderPane */
    public DuplicateIdFinderPane() {
        initComponents();
        initCustomComponents();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        editButton = new javax.swing.JButton();
        refreshButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane1 = new javax.swing.JScrollPane();
        tableId = new javax.swing.JTable();

        setLayout(new java.awt.BorderLayout(5, 0));

        setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
        setPreferredSize(new java.awt.Dimension(320, 300));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        editButton.setMnemonic('E');
        editButton.setText("Edit");
        editButton.setFocusPainted(false);
        editButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        jPanel1.add(editButton, gridBagConstraints1);

        refreshButton.setMnemonic('R');
        refreshButton.setText("Refresh");
        refreshButton.setFocusPainted(false);
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refresh();
            }
        });

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new java.awt.Insets(5, 0, 0, 0);
        jPanel1.add(refreshButton, gridBagConstraints3);

        closeButton.setMnemonic('C');
        closeButton.setText("Close");
        closeButton.setFocusPainted(false);
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints4.insets = new java.awt.Insets(5, 0, 0, 0);
        jPanel1.add(closeButton, gridBagConstraints4);

        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 3;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
        // The empty filler panel takes all leftover height, which keeps the three buttons packed
        // at the top of the column.
        gridBagConstraints5.weighty = 1.0;
        jPanel1.add(jPanel2, gridBagConstraints5);

        add(jPanel1, java.awt.BorderLayout.EAST);

        tableId.setBorder(new javax.swing.border.EtchedBorder());
        tableId.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                tableIdMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(tableId);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

    }

    /**
     * Only a double-click on a selected row starts a rename; single clicks just change the
     * selection.
     */
    private void tableIdMouseClicked(java.awt.event.MouseEvent evt) {
        if (evt.getClickCount() != 2) {
            return;
        }
        
        if (tableId.getSelectedRow() < 0) {
            return;
        }
        
        changeSelected();
    }

    private void editButtonActionPerformed(java.awt.event.ActionEvent evt) {
        changeSelected();
    }

    /**
     * Hiding the window releases the blocked modal setVisible call in showDialog, which then
     * disposes the dialog.
     */
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        Window w = SwingUtilities.getWindowAncestor(this);
        if (w != null) {
            w.setVisible(false);
        }
    }
    
    private void initCustomComponents() {
        SimpleTableModel model = new SimpleTableModel();
        tableId.setModel(model);
        tableId.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    }
    
    /**
     * The parent must be a Dialog or a Frame; any other Window subtype fails the Frame cast with a
     * ClassCastException.
     */
    public static void showDialog(Window w) {
        JDialog dialog = null;
        
        if (w instanceof java.awt.Dialog) {
            dialog = new JDialog((java.awt.Dialog) w, true);
        } else {
            dialog = new JDialog((Frame) w, true);
        }
        
        dialog.setTitle("Duplicate Id finder");
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        DuplicateIdFinderPane mainPanel = new DuplicateIdFinderPane();
        // The rows are loaded before pack, so the dialog is sized with the table already filled.
        mainPanel.refresh();
        dialog.setContentPane(mainPanel);
        dialog.pack();
        
        // place dialog in the center parent component
        dialog.setLocationRelativeTo(w);
        // Because the dialog is modal, this call blocks until the window is hidden.
        dialog.setVisible(true);
        dialog.dispose ();
    }
    
    /**
     * The active document is read again on every call, so the Refresh button follows a change of
     * active document.
     */
    private void refresh() {
        SVGDocument document = DocumentManager.getInstance().getActiveDocument();
        SimpleTableModel model = (SimpleTableModel) tableId.getModel();
        model.setDocument(document);
        model.refresh();
    }
    
    private void changeSelected() {
        int idx = tableId.getSelectedRow();
        if (idx < 0) {
            return;
        }
        
        // This guards against a selection index that is stale after the row count has changed.
        if (idx > tableId.getRowCount() - 1) {
            return;
        }
        
        TableModel tm = tableId.getModel();
        String currentId = (String) tm.getValueAt(idx, 0);
        String type = (String) tm.getValueAt(idx, 1);
        
        String newId ="Please enter the new id for\nid: " + currentId + "\ntype: " + type;
        newId = JOptionPane.showInputDialog(this, newId);
        // A null result means the user cancelled the prompt. Input that is blank after trimming is
        // also ignored.
        if (newId == null) {
            return;
        }
        
        newId = newId.trim();
        if (newId.length() <= 0) {
            return;
        }
        
        SimpleTableModel stm = (SimpleTableModel) tm;
        
        // The element is taken before refresh because refresh rebuilds the rows and shifts their
        // indices.
        Element ele = stm.getElementAt(idx);
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(ele.getOwnerDocument());
        undoManager.start("change id");
        ele.setAttributeNS(null, "id", newId);
        undoManager.end();
        refresh();

        // After a rename the row usually drops out or moves, so the selection goes to the previous
        // row if that row still exists. Renaming row 2 selects row 1, and renaming row 0 selects
        // nothing.
        idx--;
        if (idx >= 0 && idx < tm.getRowCount()) {
            tableId.setRowSelectionInterval(idx, idx);
        }
        
    }
    
    /**
     * Each row holds a live Element. The Id column reads the attribute at display time, and the
     * Type column shows the node name.
     */
    private class SimpleTableModel extends AbstractTableModel {
        
        private String[] columnNames = new String[] {"Id", "Type"};
        private List data = new ArrayList();
        /**
         * This field must be set through setDocument before refresh, which casts it to
         * DocumentTraversal.
         */
        Document document;
        
        public SimpleTableModel() {
        }
        
        public void setDocument(Document document) {
            this.document = document;
        }
        
        public Document getDocument() {
            return document;
        }
        
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
        
        public String getColumnName(int column) {
            return columnNames[column];
        }
        
        public int getColumnCount() {
            return columnNames.length;
        }
        
        public int getRowCount() {
            return data.size();
            
        }
        
        public Object getValueAt(int rowIndex, int columnIndex) {
            Element ele = (Element) data.get(rowIndex);
            if (columnIndex == 0) {
                return ele.getAttributeNS(null, "id");
            } else if (columnIndex == 1) {
                return ele.getNodeName();
            }
            // Only columns 0 and 1 exist, so any other column index yields null.
            return null;
        }
        
        public Element getElementAt(int idx) {
            Element ele = (Element) data.get(idx);
            return ele;
        }
        
        /**
         * The map keeps the last element seen for each id. When an id repeats, the earlier element
         * is added if it is not listed yet, then the current one. Rows are therefore grouped per
         * id in the order that duplicates are found. For A(x), D(y), B(x), E(y), the rows come out
         * as A, B, D, E. For a third element C with id x, only C is added, because B is already
         * listed.
         */
        public void refresh() {
            data.clear();
            Map map = new HashMap();
            
            DocumentTraversal travel = (DocumentTraversal) document;
            NodeIterator iterator = travel.createNodeIterator(document.getDocumentElement(),
                    NodeFilter.SHOW_ELEMENT, null, false);
            
            Node node = iterator.nextNode();
            while (node != null) {
                Element ele = (Element) node;
                // Under DOM rules an absent attribute reads as an empty string, so elements
                // without an id are skipped. Ids that differ only by surrounding whitespace count
                // as duplicates.
                String id = ele.getAttributeNS(null, "id").trim();
                if (id.length() > 0) {
                    Object temp = map.get(id);
                    if (temp != null) {
                        if (data.indexOf(temp) == -1) {
                            data.add(temp);
                        }
                        data.add(node);
                    }
                    map.put(id, ele);
                }
                node = iterator.nextNode();
            }
            
            // This tells the table that every row may have changed, so it redraws from the new
            // data.
            fireTableDataChanged();
        }
    }
    
    private javax.swing.JButton closeButton;
    private javax.swing.JButton editButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JButton refreshButton;
    private javax.swing.JTable tableId;
    
}
