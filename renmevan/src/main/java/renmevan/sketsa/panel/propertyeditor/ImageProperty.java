/*
 * Swing panel that shows and edits one SVG image element: its id, x, y, width, height, href and
 * preserveAspectRatio. refreshProperty copies the element's attributes into the text fields and
 * combos. Each field, button or combo action writes back to the DOM inside one undo step from
 * DOMUndoManager, and most of them then redraw the canvas. The editing flag makes refreshProperty
 * return early while a write is in progress. The refreshing flag makes the handlers ignore the
 * combo events that refreshProperty itself fires. Handlers clear editing before calling
 * refreshProperty, so after a failed or finished write the panel shows what the DOM holds.
 */
package renmevan.sketsa.panel.propertyeditor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import renmevan.sketsa.WindowManager;
import renmevan.sketsa.io.DefaultFileFilter;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;
import renmevan.sketsa.util.IOUtilities;

import org.apache.batik.dom.AbstractNode;
import org.w3c.dom.svg.SVGImageElement;
import org.w3c.dom.svg.SVGPreserveAspectRatio;

/**
 * An Image Property
 */
public class ImageProperty extends AbstractGeometryProperty {
					      
    /**
     * True while a handler writes to the DOM; refreshProperty returns immediately while it is set.
     */
    private boolean editing = false; // indicate user in editing this components
    /**
     * True while refreshProperty fills the widgets; the geometry, browse and preserveAspectRatio
     * handlers return at once while it is set.
     */
    private boolean refreshing = false; // indicate this component is updating values
    /** Creates new form ImageProperty */
    public ImageProperty() {
        initComponents();
        
        initEventHandler();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        // The form has a title label, then attributePane laid out as a grid: id on row 0, x, y, w
        // and h on rows 1 to 4, the preserveAspectRatio label on row 5 with its two combos on row
        // 6, href on row 7 and the browse button on row 8.
        mainPane = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        attributePane = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        xField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        yField = new javax.swing.JTextField();
        wField = new javax.swing.JTextField();
        hField = new javax.swing.JTextField();
        jLabel6 = new javax.swing.JLabel();
        hrefField = new javax.swing.JTextField();
        browseButton = new javax.swing.JButton();
        jLabel8 = new javax.swing.JLabel();
        idField = new javax.swing.JTextField();
        jPanel1 = new javax.swing.JPanel();
        jLabel7 = new javax.swing.JLabel();
        preserveAspectRatioAlignCombo = new javax.swing.JComboBox<>();
        preserveAspectRatioMeetOrSliceCombo = new javax.swing.JComboBox<>();

        setLayout(new java.awt.BorderLayout());

        setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        setMinimumSize(new java.awt.Dimension(150, 200));
        setPreferredSize(new java.awt.Dimension(150, 200));
        mainPane.setLayout(new java.awt.GridBagLayout());

        jLabel4.setText("Image");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        mainPane.add(jLabel4, gridBagConstraints1);

        attributePane.setLayout(new java.awt.GridBagLayout());

        attributePane.setMinimumSize(new java.awt.Dimension(100, 23));
        jLabel1.setText("x");
        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 0, 0, 5);
        attributePane.add(jLabel1, gridBagConstraints2);

        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints3.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(xField, gridBagConstraints3);

        jLabel2.setText("y");
        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints4.insets = new java.awt.Insets(0, 0, 0, 5);
        attributePane.add(jLabel2, gridBagConstraints4);

        jLabel3.setText("w");
        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 3;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints5.insets = new java.awt.Insets(0, 0, 0, 5);
        attributePane.add(jLabel3, gridBagConstraints5);

        jLabel5.setText("h");
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 4;
        gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints6.insets = new java.awt.Insets(0, 0, 0, 5);
        attributePane.add(jLabel5, gridBagConstraints6);

        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 1;
        gridBagConstraints7.gridy = 2;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints7.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(yField, gridBagConstraints7);

        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 3;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints8.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(wField, gridBagConstraints8);

        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 4;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints9.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(hField, gridBagConstraints9);

        jLabel6.setText("href");
        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 7;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints10.insets = new java.awt.Insets(0, 0, 0, 5);
        attributePane.add(jLabel6, gridBagConstraints10);

        // Read only: href changes only through the browse button, which writes a path relative to
        // the document.
        hrefField.setEditable(false);
        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 7;
        gridBagConstraints11.gridwidth = 2;
        gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints11.weightx = 1.0;
        gridBagConstraints11.insets = new java.awt.Insets(2, 0, 0, 0);
        attributePane.add(hrefField, gridBagConstraints11);

        browseButton.setText("browse");
        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 8;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints12.insets = new java.awt.Insets(5, 0, 0, 0);
        attributePane.add(browseButton, gridBagConstraints12);

        jLabel8.setText("id");
        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints13.insets = new java.awt.Insets(0, 0, 0, 5);
        attributePane.add(jLabel8, gridBagConstraints13);

        idField.setColumns(10);
        java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 1;
        gridBagConstraints14.gridy = 0;
        gridBagConstraints14.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints14.anchor = java.awt.GridBagConstraints.NORTHWEST;
        attributePane.add(idField, gridBagConstraints14);

        // Empty panel in column 2 spanning rows 0 to 4 with weightx 1, so it takes the spare width
        // beside the id and geometry fields.
        java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 2;
        gridBagConstraints15.gridy = 0;
        gridBagConstraints15.gridheight = 5;
        gridBagConstraints15.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints15.weightx = 1.0;
        attributePane.add(jPanel1, gridBagConstraints15);

        jLabel7.setText("preserveAspectRatio");
        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 5;
        gridBagConstraints16.gridwidth = 2;
        gridBagConstraints16.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(jLabel7, gridBagConstraints16);

        // Item order must match the index mappings in refreshProperty and
        // preserveAspectRatioActionPerformed: index 0 is none, and 1 to 9 run from xMinYMin to
        // xMaxYMax.
        preserveAspectRatioAlignCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"none", "xMinYMin", "xMidYMin", "xMaxYMin", "xMinYMid", "xMidYMid", "xMaxYMid", "xMinYMax", "xMidYMax", "xMaxYMax"}));
        java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridx = 1;
        gridBagConstraints17.gridy = 6;
        gridBagConstraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints17.anchor = java.awt.GridBagConstraints.WEST;
        attributePane.add(preserveAspectRatioAlignCombo, gridBagConstraints17);

        // Index 0 is meet and 1 is slice, matching both switch statements that use this combo.
        preserveAspectRatioMeetOrSliceCombo.setModel(new javax.swing.DefaultComboBoxModel<>(new String[]{"meet", "slice"}));
        java.awt.GridBagConstraints gridBagConstraints18 = new java.awt.GridBagConstraints();
        gridBagConstraints18.gridx = 2;
        gridBagConstraints18.gridy = 6;
        gridBagConstraints18.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints18.insets = new java.awt.Insets(0, 2, 0, 0);
        attributePane.add(preserveAspectRatioMeetOrSliceCombo, gridBagConstraints18);

        java.awt.GridBagConstraints gridBagConstraints19 = new java.awt.GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 1;
        gridBagConstraints19.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints19.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints19.weightx = 1.0;
        gridBagConstraints19.weighty = 1.0;
        gridBagConstraints19.insets = new java.awt.Insets(5, 0, 0, 0);
        mainPane.add(attributePane, gridBagConstraints19);

        add(mainPane, java.awt.BorderLayout.NORTH);

    }//GEN-END:initComponents

    private void initEventHandler() {
        // id field
        idField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                idFieldActionPerformed(e);
            }
        });

        // The four geometry fields share this listener, so pressing Enter in any one of them
        // rewrites all four attributes from the current field texts.
        ActionListener fieldActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed(e);
            }
        };

        xField.addActionListener(fieldActionListener);
        yField.addActionListener(fieldActionListener);
        wField.addActionListener(fieldActionListener);
        hField.addActionListener(fieldActionListener);
   
        ActionListener browseActionListener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                browseActionPerformed(e);
            }
        };
        browseButton.addActionListener(browseActionListener);
        // Both preserveAspectRatio combos call the same handler, which reads the selections of
        // both combos each time.
        preserveAspectRatioAlignCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                preserveAspectRatioActionPerformed(e);
            }
        });
        preserveAspectRatioMeetOrSliceCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                preserveAspectRatioActionPerformed(e);
            }
        });
    }
    
    public void refreshProperty() {
        // element is supplied by the parent class; a refresh during a write is skipped so the
        // fields are not reloaded in the middle of it.
        if (element == null) return; // defensive programming
	if (editing == true) return;

        // Guards the combo handlers, because setSelectedIndex below fires action events that would
        // otherwise write the same value back and open an undo step.
        refreshing = true;
        
        idField.setText(element.getId());

        // The panel requires the bound element to be an SVGImageElement.
        SVGImageElement e = (SVGImageElement)element;        
        try {
            // getAttributeNS returns an empty string for a missing attribute, so an absent x shows
            // as a blank field; each read has its own try, so a failure blanks only its own field.
            xField.setText(e.getAttributeNS(null, "x"));
        } catch (Exception dre) {
            xField.setText("");
        }

        try {
            yField.setText(e.getAttributeNS(null, "y"));
        } catch (Exception dre) {
            yField.setText("");
        }

        try {
            wField.setText(e.getAttributeNS(null, "width"));
        } catch (Exception dre) {
            wField.setText("");
        }

        try {
            hField.setText(e.getAttributeNS(null, "height"));
        } catch (Exception dre) {
            hField.setText("");
        }        
        
        // Shows the base, non-animated value of the href.
        hrefField.setText(e.getHref().getBaseVal());
        
        // Maps the align constant to its combo index in the model order from initComponents; for
        // example XMIDYMID becomes 5. A value matched by no case leaves -1, which clears the combo
        // selection.
        int align = -1;
        SVGPreserveAspectRatio par = e.getPreserveAspectRatio().getBaseVal();
        switch (par.getAlign()) {
            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_NONE:
                align = 0;
                break;
                
            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMIN:
                align = 1;
                break;

            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMIN:
                align = 2;
                break;

            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMIN:
                align = 3;
                break;

            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMID:
                align = 4;
                break;

            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMID:
                align = 5;
                break;

            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMID:
                align = 6;
                break;

            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMAX:
                align = 7;
                break;

            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMAX:
                align = 8;
                break;

            case SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMAX:
                align = 9;
                break;
        }
        preserveAspectRatioAlignCombo.setSelectedIndex(align);
        
        // Same mapping for meet (0) and slice (1); any other value leaves -1 and shows no choice.
        int meetOrSlice = -1;
        switch (par.getMeetOrSlice()) {
            case SVGPreserveAspectRatio.SVG_MEETORSLICE_MEET:
                meetOrSlice = 0;
                break;
            
            case SVGPreserveAspectRatio.SVG_MEETORSLICE_SLICE:
                meetOrSlice = 1;
                break;
            
        }
        preserveAspectRatioMeetOrSliceCombo.setSelectedIndex(meetOrSlice);
              
        refreshing = false;
    }

    /**
     * No refreshing guard is needed because a JTextField fires an action only when the user
     * presses Enter, not on setText.
     */
    private void idFieldActionPerformed(ActionEvent e) {
    	String id = idField.getText().trim();
    	editing = true;

        // commit to DOM
    	DOMUndoManager undoManager = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undoManager.start("Change Element Id");
        try {
            // A blank or all-space id removes the id attribute instead of setting an empty one.
            if (id.length() > 0) {
                    element.setId(id);
            } else {
                    element.removeAttributeNS(null, "id");
            }
        } catch (Exception ex) {
            // On failure the field is reloaded from the DOM with no message shown; this handler
            // does not redraw the canvas.
            editing = false;
            refreshProperty();
            return;

        } finally {
            undoManager.end();
            editing = false;
        }
    }
    
    private void fieldActionPerformed(ActionEvent e) {
        if (refreshing == true) return;

        SVGImageElement ie = (SVGImageElement)element;
        
        // All four attributes are written inside one undo step, so a single undo restores them
        // together.
        editing = true;
        DOMUndoManager uM = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        uM.start("Change Image attributes");
        
        try {
            // x
            String name = "x";
            String value = xField.getText().trim();

            // When identicalLength reports the value matches "0", the attribute is removed, so the
            // element falls back to the SVG default of 0 instead of storing it.
            if (DataTypeUtilities.identicalLength(value, "0") == false) { 
                ie.setAttributeNS(null, name, value); 
            } else {
                ie.removeAttributeNS(null, name);
            }
            
            // y
            name = "y";
            value = yField.getText().trim();

            if (DataTypeUtilities.identicalLength(value, "0") == false) { 
                ie.setAttributeNS(null, name, value); 
            } else {
                ie.removeAttributeNS(null, name);
            }
            
            // width
            name = "width";
            value = wField.getText().trim();
            // Width is always written, but validateLength must parse it first; a negative result
            // throws with a message from the resource bundle, which the catch shows. x and y have
            // already been written at that point, inside the same undo step.
            if (DataTypeUtilities.validateLength(value).floatValue() < 0) {
                throw new RuntimeException(GEOMETRY_PROPERTY_RB.getString("message.negativeWidth.text"));
            }
            ie.setAttributeNS(null, name, value);

            // height
            name = "height";
            value = hField.getText().trim();
            if (DataTypeUtilities.validateLength(value).floatValue() < 0) {
                throw new RuntimeException(GEOMETRY_PROPERTY_RB.getString("message.negativeHeight.text"));
            }
            ie.setAttributeNS(null, name, value);            
        } catch (Exception ex) {
            // editing is cleared first so refreshProperty really reloads the fields from the DOM,
            // replacing the rejected text before the dialog appears.
            editing = false;
            refreshProperty();
            JOptionPane.showMessageDialog(this, ex.getMessage(), GEOMETRY_PROPERTY_RB.getString("message.exception.value.title"), JOptionPane.ERROR_MESSAGE);
        } finally {
            uM.end();
            editing = false;
        }

        // Reached on both success and failure, since the catch does not return.
        if (canvas != null) canvas.refresh();
    }

    private void browseActionPerformed(ActionEvent e) {
        if (refreshing == true) return;

        DefaultFileFilter dff = new DefaultFileFilter();
        dff.addExtension("svg");
        dff.addExtension("svgz");
        dff.addExtension("png");
        dff.addExtension("jpg");
        dff.setDescription( "Image Files (*.svg *.svgz *.png *.jpg)");
        
        // The chooser is shared through WindowManager, so its filter and selection mode are set
        // again on every call.
        JFileChooser fileChooser = WindowManager.getInstance().getFileChooser();
        fileChooser.setFileFilter(dff);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int result = fileChooser.showOpenDialog(this);
        // Cancelling returns before any undo step is opened, so nothing is recorded.
        if (result != JFileChooser.APPROVE_OPTION) return;

        SVGImageElement ie = (SVGImageElement)element;

        editing = true;
        DOMUndoManager uM = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        uM.start("Change Image href");    

        try {
            File svgFile = fileChooser.getSelectedFile();

            // The element's base URI becomes a File, and IOUtilities.relativize expresses the
            // chosen file's path relative to it; new File(URI) throws for a URI that is not an
            // absolute file URI, and the catch shows that message.
            URI baseURI = new URI(AbstractNode.getBaseURI(ie));
            String href = IOUtilities.relativize(new File(baseURI), svgFile);
            // Written in the XLink namespace with the xlink prefix, which is the attribute
            // refreshProperty reads through getHref.
            ie.setAttributeNS("http://www.w3.org/1999/xlink", "xlink:href", href);            
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            uM.end();
            editing = false;

            // Runs on success and on failure, after editing is cleared, so hrefField shows the
            // href the DOM now holds.
            refreshProperty();
        }

        // the image changed, so refresh the canvas
        if (canvas != null) canvas.refresh();
    }
    
    private void preserveAspectRatioActionPerformed(ActionEvent e) {
        if (refreshing == true) return;

        int align = preserveAspectRatioAlignCombo.getSelectedIndex();
        int meetOrSlice = preserveAspectRatioMeetOrSliceCombo.getSelectedIndex();
        
        // Start from the SVG defaults xMidYMid and meet; an index of -1 in either combo leaves
        // that default in place.
        int as = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMID;
        int ms = SVGPreserveAspectRatio.SVG_MEETORSLICE_MEET;
        
        switch (align) {
            case 0:
                as = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_NONE;
                break;
                
            case 1:
                as = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMIN;
                break;
                
            case 2:
                as = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMIN;
                break;
                
            case 3:
                as = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMIN;
                break;
                
            case 4:
                as = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMID;
                break;
                
            case 5:
                as = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMID;
                break;
                
            case 6:
                as = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMID;
                break;
                
            case 7:
                as = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMAX;
                break;
                
            case 8:
                as = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMAX;
                break;
                
            case 9:
                as = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMAX;
                break;
        }
        
        switch (meetOrSlice) {
            case 0:
                ms = SVGPreserveAspectRatio.SVG_MEETORSLICE_MEET;
                break;
                
            case 1:
                ms = SVGPreserveAspectRatio.SVG_MEETORSLICE_SLICE;
                break;
        }
        
        // Example: align index 5 with meet index 0 gives the default pair, so the attribute is
        // removed instead of written; align index 1 with slice index 1 sets xMinYMin and slice on
        // the base value.
        boolean isDefaultValue = false; // as default value for removing attribute
        if (as == SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMID &&
            ms == SVGPreserveAspectRatio.SVG_MEETORSLICE_MEET) {
            isDefaultValue = true;
        }

        editing = true;
        DOMUndoManager uM = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        uM.start("Change Image preserveAspectRatio");
        
        try {
            SVGImageElement ie = (SVGImageElement)element;
            // Changes go through the base value object of the animated preserveAspectRatio rather
            // than through a string attribute.
            SVGPreserveAspectRatio par = ie.getPreserveAspectRatio().getBaseVal();
            if (isDefaultValue == false) {
                par.setAlign((short)as);
                par.setMeetOrSlice((short)ms);
            } else {
                ie.removeAttributeNS(null, "preserveAspectRatio");
            }
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // editing is cleared before refreshProperty runs, and refreshProperty sets refreshing
            // while it reselects the combos, so this handler does not run again from those events.
            editing = false;
            uM.end();
            
            refreshProperty();
        }

        if (canvas != null) canvas.refresh();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel attributePane;
    private javax.swing.JButton browseButton;
    private javax.swing.JTextField hField;
    private javax.swing.JTextField hrefField;
    private javax.swing.JTextField idField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel mainPane;
    private javax.swing.JComboBox preserveAspectRatioAlignCombo;
    private javax.swing.JComboBox preserveAspectRatioMeetOrSliceCombo;
    private javax.swing.JTextField wField;
    private javax.swing.JTextField xField;
    private javax.swing.JTextField yField;
    // End of variables declaration//GEN-END:variables
    
}
