/*
 * Presents and edits an SVG filter element's name, region (x, y, width, height) and unit modes,
 * with a FilterEditor filling the middle of the panel. refreshProperty copies the element's base
 * values into the fields, and fieldActionPerformed writes them back inside one undo step. Renaming
 * goes through updateReferenceElement, which walks the document and rewrites every accepted
 * element whose computed filter property points at the old id. The refreshing and editing flags
 * keep these two directions from triggering each other, because setting the combo selections while
 * refreshing fires the same listener the user's edits do.
 */
package renmevan.sketsa.panel.resourceeditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import renmevan.sketsa.panel.resourceeditor.filtereditor.FilterEditor;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.util.DataTypeUtilities;
import renmevan.sketsa.util.SVGNodeFilter;

import org.apache.batik.dom.AbstractNode;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGFilterElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGStylable;
import org.w3c.dom.svg.SVGUnitTypes;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.TreeWalker;

/** 
 * FilterProperty is used for presenting/editing filtering property of a node 
 *
 */
public class FilterProperty extends AbstractElementProperty {
    private JTextField hField;
    private JPanel editorPane;
    private JPanel buttonPane;
    private JTextField idField;
    private JTextField wField;
    private JComboBox primitiveUnitsCombo;
    private JComboBox filterUnitsCombo;
    private JTextField xField;
    private JTextField yField;
    
    /**
     * Filter editing component placed in editorPane; refreshProperty hands it the same element
     * this panel shows.
     */
    private FilterEditor editor;
    
    // this boolean indicate editing state
    private boolean editing;
    
    // this boolean indicate refreshing state
    private boolean refreshing;
    
    /**
     * initComponents must run first, because the editor is added to editorPane and
     * initEventHandler registers listeners on fields that it creates.
     */
    public FilterProperty() {
        initComponents();
        editor = new FilterEditor();
        editorPane.setLayout(new BorderLayout());
        editorPane.add(editor, BorderLayout.CENTER);
        setPreferredSize(new java.awt.Dimension(400, 480));
        initEventHandler();
        editing = false;
        refreshing = false;
    }
    
    /**
     * Labels go in column 0 and inputs in column 1, rows 0 to 6; the editor pane takes row 7
     * across both columns, and the Apply button pane takes row 8.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        JLabel idLabel = new JLabel();
        JLabel xLabel = new JLabel();
        JLabel yLabel = new JLabel();
        JLabel wLabel = new JLabel();
        JLabel hLabel = new JLabel();
        JLabel filterUnitsLabel = new JLabel();
        JLabel primitiveUnitsLabel = new JLabel();
        idField = new JTextField();
        xField = new JTextField();
        yField = new JTextField();
        wField = new JTextField();
        hField = new JTextField();
        filterUnitsCombo = new JComboBox();
        primitiveUnitsCombo = new JComboBox();
        editorPane = new JPanel();
        buttonPane = new JPanel();
        JButton applyButton = new JButton();
        JSeparator jSeparator = new JSeparator();

        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        idLabel.setText("Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(idLabel, gridBagConstraints);

        xLabel.setText("x");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(xLabel, gridBagConstraints);

        yLabel.setText("y");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(yLabel, gridBagConstraints);

        wLabel.setText("width");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(wLabel, gridBagConstraints);

        hLabel.setText("height");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(hLabel, gridBagConstraints);

        filterUnitsLabel.setText("Filter Units");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(filterUnitsLabel, gridBagConstraints);

        primitiveUnitsLabel.setText("Primitive Units");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.insets = new java.awt.Insets(0, 0, 0, 5);
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        add(primitiveUnitsLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        add(idField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        add(xField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        add(yField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        add(wField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        add(hField, gridBagConstraints);

        // Index 0 is userSpaceOnUse and index 1 is objectBoundingBox, the same order
        // refreshProperty relies on when it maps unit constants to indices.
        filterUnitsCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"userSpaceOnUse", "objectBoundingBox"}));
        filterUnitsCombo.setSelectedIndex(1);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        add(filterUnitsCombo, gridBagConstraints);

        // No index is set here, so this combo starts on its first item, userSpaceOnUse, while the
        // filter units combo starts on objectBoundingBox.
        primitiveUnitsCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[]{"userSpaceOnUse", "objectBoundingBox"}));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new java.awt.Insets(2, 0, 0, 0);
        add(primitiveUnitsCombo, gridBagConstraints);

        // Only this cell has a vertical weight, so the editor pane takes all extra height when the
        // panel is resized.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 5, 0);
        add(editorPane, gridBagConstraints);

        buttonPane.setLayout(new GridBagLayout());
        applyButton.setMnemonic('A');
        applyButton.setText("Apply");
        applyButton.setFocusPainted(false);
        applyButton.addActionListener(new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new java.awt.Insets(5, 0, 0, 0);
        buttonPane.add(applyButton, gridBagConstraints);

        jSeparator.setMinimumSize(new Dimension(0, 2));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        buttonPane.add(jSeparator, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(buttonPane, gridBagConstraints);

    }

    /**
     * Apply only renames the element and repaints; the other fields are written by
     * fieldActionPerformed.
     */
    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        updateCanvas();
    }    
    
    /**
     * One listener serves every field; text fields fire it on Enter, and combos fire it whenever
     * their selection changes, including changes made by code.
     */
    private void initEventHandler() {
        ActionListener actionListener = new java.awt.event.ActionListener() {

            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fieldActionPerformed(evt);
            }
        };
        
        idField.addActionListener(actionListener);
        xField.addActionListener(actionListener);
        yField.addActionListener(actionListener);
        wField.addActionListener(actionListener);
        hField.addActionListener(actionListener);
        // These combo listeners also fire when refreshProperty calls setSelectedIndex, which is
        // why fieldActionPerformed checks the refreshing flag.
        filterUnitsCombo.addActionListener(actionListener);
        primitiveUnitsCombo.addActionListener(actionListener);
    }

    /**
     * Setting a new element reloads the fields at once, so the panel never shows values left over
     * from the previous element.
     */
    @Override
    public void setSVGElement(SVGElement element) {
        super.setSVGElement(element);
        this.refreshProperty();
    }
    
    /**
     * Reads base values rather than animated ones, so the fields show what is written in the
     * document.
     */
    public void refreshProperty() {
        if (element == null) {
            return;
        }
        
        // Skipped during an edit, so that DOM changes made by fieldActionPerformed cannot reload
        // the fields while it is still reading them.
        if (this.editing) {
            return;
        }
        
        // The finally block clears the flag even if a read throws, otherwise every later edit
        // would be ignored.
        refreshing = true;
        try {
            // The cast assumes the element is a filter element; any other SVG element makes this
            // throw ClassCastException.
            SVGFilterElement filterElement = (SVGFilterElement) element;
            idField.setText(filterElement.getId());
            
            
            SVGLength value = filterElement.getX().getBaseVal();
            xField.setText(value.getValueAsString());
            
            value = filterElement.getY().getBaseVal();
            yField.setText(value.getValueAsString());
            
            value = filterElement.getWidth().getBaseVal();
            wField.setText(value.getValueAsString());
            
            value = filterElement.getHeight().getBaseVal();
            hField.setText(value.getValueAsString());
            
            
            // A unit constant other than the two handled values leaves the combo's current
            // selection unchanged.
            short unitValue = filterElement.getFilterUnits().getBaseVal();
            if (unitValue == SVGUnitTypes.SVG_UNIT_TYPE_USERSPACEONUSE){
                filterUnitsCombo.setSelectedIndex(0);
            } else if (unitValue == SVGUnitTypes.SVG_UNIT_TYPE_OBJECTBOUNDINGBOX){
                filterUnitsCombo.setSelectedIndex(1);
            }
            
            
            unitValue = filterElement.getPrimitiveUnits().getBaseVal();
            if (unitValue == SVGUnitTypes.SVG_UNIT_TYPE_USERSPACEONUSE){
                primitiveUnitsCombo.setSelectedIndex(0);
            } else if (unitValue == SVGUnitTypes.SVG_UNIT_TYPE_OBJECTBOUNDINGBOX){
                primitiveUnitsCombo.setSelectedIndex(1);
            }
             
            // The editor gets the element last, after the panel's own fields are filled.
            editor.setSVGFilterElement((SVGFilterElement)element);
        } finally {
            refreshing = false;
        }
    }
    
    /**
     * Renaming happens before the repaint, so the canvas draws with the updated filter references;
     * without a canvas only the DOM changes.
     */
    public void updateCanvas() {
        updateReferenceElement(idField.getText());
        if (canvas != null) {
            canvas.refreshSelection();
            canvas.refresh();
        }
    }
    

    /**
     * Overrides the generic version in the base class with a document-wide rewrite of filter
     * references.
     */
    protected void updateReferenceElement(String newId) {
        String filterBase = AbstractNode.getBaseURI(element);
        String filterId = element.getId();
        String oldBase = filterBase;
        String oldId = filterId;
        String filterNewId = newId;
        
        // The id is changed before the traversal; the old id survives only in oldId, which is what
        // the references are matched against.
        element.setId(newId);
        
        Document doc = element.getOwnerDocument();
        
        // Only elements that SVGFilterableNode accepts are handed to updateElement; the walker
        // ignores entity-reference expansion.
        SVGFilterableNode sfn = new SVGFilterableNode();
        TreeWalker tw = ((DocumentTraversal)doc).createTreeWalker(doc,
                NodeFilter.SHOW_ELEMENT,
                sfn,
                false);
        
        // A missing base URI becomes "", so the old reference for id "blur1" is matched as
        // "url(#blur1)".
        if (filterBase == null) {
            filterBase = "";
        }
        
        if (oldBase == null) {
            oldBase = "";
        }
        
        // Starts at the document node, so the first level of the walk is the accepted children of
        // the document itself.
        recursiveUpdate(tw, filterBase, oldId, oldBase, filterNewId);
    }
    
    /**
     * Visits accepted nodes depth first: each child is updated, then its own subtree is walked
     * before moving on to the next sibling.
     */
    private void recursiveUpdate(TreeWalker tw, String filterBase, String filterId, String oldBase, String newId) {
        Node curr = tw.getCurrentNode();
        
        for (Node n = tw.firstChild();
             n != null;
             n = tw.nextSibling()) {
            updateElement((Element)n, "filter", filterBase, filterId, oldBase, newId);
            recursiveUpdate(tw, filterBase, filterId, oldBase, newId);
        }
        
        // Restoring the walker's position is what lets the caller's nextSibling continue from the
        // child; without it the walk would resume from the last descendant visited.
        tw.setCurrentNode(curr);
    }
    
    /**
     * Uses the computed style, so a reference is found whether it was set as an attribute or
     * through CSS.
     */
    private void updateElement(Element e, String property, String filterBase, String filterId, String oldBase, String newId) {
        Element svg = (Element) e.getOwnerDocument().getDocumentElement();
        ViewCSS viewCSS = (ViewCSS)svg;
        
        
        // The document element is cast to ViewCSS to obtain computed styles; this depends on the
        // DOM implementation providing that interface on its root element.
        CSSStyleDeclaration cssStyleDecl = viewCSS.getComputedStyle(e, null);
        
        String s = cssStyleDecl.getPropertyValue(property);
        
        // For filterBase "" and id "blur1", refBefore is "#blur1" and the match target is
        // "url(#blur1)", compared without regard to case.
        String refBefore = filterBase + "#" + filterId;
        
        // modify only if necessary
        if (!s.equalsIgnoreCase("none") && !s.equalsIgnoreCase("inherit")) {
            if (s.equalsIgnoreCase("url("+refBefore+")")) {
                String refAfter = "#" + newId;
                // Both bases come from the same base URI in updateReferenceElement, so they
                // compare equal and the new reference is the bare fragment, for example
                // "url(#blur2)".
                if (!filterBase.equals(oldBase)) {
                    refAfter = oldBase + refAfter;
                }
                SVGStylable stylable = (SVGStylable)e;
                // first set to none, then update value
                DOMUtilities.updateProperty(stylable, null, property, "none");
                DOMUtilities.updateProperty(stylable, null, property, "url("+refAfter+")");
            }
        }
    }
    
    /**
     * Writes every field back to the element in a fixed order: x, y, width, height, filterUnits,
     * primitiveUnits, and finally the id.
     */
    private void fieldActionPerformed(java.awt.event.ActionEvent evt) {
        // Ignores events caused by refreshProperty's own setSelectedIndex calls, which would
        // otherwise write the values just read straight back into the DOM.
        if (refreshing) {
            return;
        }
        SVGFilterElement filterElement = (SVGFilterElement) element;
        editing = true;
        // Everything between start and end is grouped into one undo step named "change
        // attributes".
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        undoManager.start("change attributes");
        
        try{
            // A value the length check treats as equal to the filter region default "-10%" removes
            // the attribute instead of storing it, leaving the default to apply.
            String attributeName = "x";
            String attributeValue = xField.getText().trim();
            if (!DataTypeUtilities.identicalLength(attributeValue, "-10%")) {
                filterElement.setAttributeNS(null, attributeName, attributeValue);
            } else {
                filterElement.removeAttributeNS(null, attributeName);
            }
            
            attributeName ="y";
            attributeValue = yField.getText().trim();
            if (!DataTypeUtilities.identicalLength(attributeValue, "-10%")) {
                filterElement.setAttributeNS(null, attributeName, attributeValue);
            } else{
                filterElement.removeAttributeNS(null, attributeName);
            }
            
            attributeName = "width";
            attributeValue = wField.getText().trim();
            // A negative width, for example "-5", throws with "A negative width value is an
            // error."; x and y have already been written, while width, height, the units and the
            // id are not.
            Number fv = DataTypeUtilities.validateLength(attributeValue);
            if (fv.floatValue() < 0) {
                throw new RuntimeException("A negative width value is an error.");
            }
            
            if (!DataTypeUtilities.identicalLength(attributeValue, "120%")) {
                filterElement.setAttributeNS(null, attributeName, attributeValue);
            } else{
                filterElement.removeAttributeNS(null, attributeName);
            }
            
            attributeName = "height";
            attributeValue = hField.getText().trim();
            fv = DataTypeUtilities.validateLength(attributeValue);
            if (fv.floatValue() < 0) {
                throw new RuntimeException("A negative height value is an error.");
            }
            if (!DataTypeUtilities.identicalLength(attributeValue, "120%")) {
                filterElement.setAttributeNS(null, attributeName, attributeValue);
            } else{
                filterElement.removeAttributeNS(null, attributeName);
            }
            
            attributeName = "filterUnits";
            attributeValue = filterUnitsCombo.getSelectedItem().toString().trim();
            
            // objectBoundingBox counts as the default for filterUnits and is removed instead of
            // written; the match ignores case.
            if (!attributeValue.equalsIgnoreCase("objectBoundingBox")) {
                filterElement.setAttributeNS(null, attributeName, attributeValue);
            } else{
                filterElement.removeAttributeNS(null, attributeName);
            }
            
            attributeName = "primitiveUnits";
            attributeValue = primitiveUnitsCombo.getSelectedItem().toString().trim();
            
            // For primitiveUnits the default is userSpaceOnUse, so only objectBoundingBox is
            // written as an attribute.
            if (!attributeValue.equalsIgnoreCase("userSpaceOnUse")) {
                filterElement.setAttributeNS(null, attributeName, attributeValue);
            } else{
                filterElement.removeAttributeNS(null, attributeName);
            }

            // check the ref id
            updateReferenceElement(idField.getText());
        } catch (Exception e) {
            // Validation failures and DOM errors end up here, and the exception message is shown
            // to the user in an error dialog.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // we always finish the undo
            undoManager.end();
            // editing is cleared before refreshProperty runs, because refreshProperty returns at
            // once while editing is true.
            editing = false;
            // The reload shows what the element holds now; for example, an x that matched "-10%"
            // was removed, and the field shows the value the element reports in its place.
            refreshProperty(); // we do this here again, so that value adjusted is shown
        }
    }
    
    /**
     * Decides which nodes the reference walk visits, with the container and graphics tests taken
     * from SVGNodeFilter.
     */
    private static class SVGFilterableNode extends SVGNodeFilter {
        public SVGFilterableNode() {
            super();
        }
        
        @Override
        public short acceptNode(Node node) {
            // Rejected nodes get FILTER_SKIP rather than FILTER_REJECT, so a TreeWalker still
            // visits their children while skipping only the node itself.
            int result = NodeFilter.FILTER_SKIP;
            if (isContainerElement(node)) {
                result = NodeFilter.FILTER_ACCEPT;
            } else if (isGraphicsElement(node)) {
                result = NodeFilter.FILTER_ACCEPT;
            }
            
            return (short)result;
        }
    }
}
