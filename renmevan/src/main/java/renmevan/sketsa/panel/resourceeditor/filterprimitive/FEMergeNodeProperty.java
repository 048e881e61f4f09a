/*
 * A Swing property panel for an SVG merge-node element, whose only editable attribute is in.
 * refreshProperty copies the element's in value into an editable combo box. Choosing or typing a
 * combo value runs fieldActionPerformed, which writes it back inside an undo-manager span and then
 * refreshes. The editing and refreshing flags keep the two paths from re-entering each other,
 * because setting the combo's selection fires the same action event an edit does.
 */
package renmevan.sketsa.panel.resourceeditor.filterprimitive;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;

import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.svg.SVGFEMergeNodeElement;

public class FEMergeNodeProperty extends AbstractFilterPrimitiveProperty {
    /**
     * Set during an edit so refreshProperty returns without touching the combo.
     */
    private boolean editing = false;
    /**
     * Set while refreshing so the action event from setSelectedItem is ignored.
     */
    private boolean refreshing = false;
    private javax.swing.JPanel fillerPane;
    private javax.swing.JComboBox inCombo;
  
    /** Creates new form FEMergeNodeProperty */
    public FEMergeNodeProperty() {
        super();
        initComponents();
        initEventHandler();

    }

    private void initComponents() {//GEN-BEGIN:initComponents
        javax.swing.JLabel inLabel = new javax.swing.JLabel();
        inCombo = new javax.swing.JComboBox();
        fillerPane = new javax.swing.JPanel();

        setLayout(new java.awt.GridBagLayout());

        setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        setPreferredSize(new java.awt.Dimension(200, 50));
        inLabel.setText("in");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.WEST;
        add(inLabel, gridBagConstraints1);

        // Editable, so a result name from an earlier primitive can be entered besides the listed
        // standard inputs.
        inCombo.setEditable(true);
        inCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints2.weightx = 1.0;
        add(inCombo, gridBagConstraints2);

        // The filler at row 1 takes the spare height, so the in row stays at the top.
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.gridwidth = 2;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints3.weighty = 1.0;
        add(fillerPane, gridBagConstraints3);

    }//GEN-END:initComponents

    private void initEventHandler() {
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed(e);
            }
        };

        inCombo.addActionListener(listener);
    }
    
    public void refreshProperty() {
        if (element == null) {
            return;
        }
        
        if (editing == true) {
            return;
        }
        
        refreshing = true;

        try {
            SVGFEMergeNodeElement merge = (SVGFEMergeNodeElement)element;
            String inText = merge.getIn1().getBaseVal();
            // This fires an action event; because refreshing is true, fieldActionPerformed returns
            // early.
            inCombo.setSelectedItem(inText);
            
        } finally {
            refreshing = false;
        }
    }    

    private void fieldActionPerformed(ActionEvent e) {
        if (refreshing == true) {
            return;
        }
      
        SVGFEMergeNodeElement merge = (SVGFEMergeNodeElement)element;
        // Set before the write so any refresh triggered during it is skipped; the finally block
        // clears it and refreshes once.
        this.editing = true;

        DOMUndoManager undoMgr = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        undoMgr.start("change attributes");

        try {
            String inName = "in"; 
            // Blank text removes the attribute rather than writing an empty in value.
            String inText = inCombo.getSelectedItem().toString().trim();
            if (inText.length() > 0) {
                merge.setAttributeNS(null, inName, inText);
            } else {
                merge.removeAttributeNS(null, inName);
            }            

        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // Runs even after the catch's return, so the undo span is always closed and the combo
            // is reloaded from the element.
            undoMgr.end();
            this.editing = false;
            refreshProperty();
        }
    }    
}
