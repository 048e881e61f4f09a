/*
 * Edits one SVG radial gradient element through a Swing form and writes each change back into its
 * DOM. setSVGElement loads the element, refreshProperty copies its id, five lengths, unit type,
 * spread method and stops into the controls, and updatePreview draws the stop table as a radial
 * preview. Pressing Enter in a text field or picking a combo item runs a handler that wraps its
 * DOM writes in a DOMUndoManager start/end pair and then reloads the form from the DOM. Two flags
 * are shared: refreshing makes the combo handlers ignore selections that refreshProperty itself
 * makes, and editing makes refreshProperty return while a handler is writing.
 */
package renmevan.sketsa.panel.resourceeditor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

import renmevan.sketsa.panel.resourceeditor.gradient.DefaultPreviewComponent;
import renmevan.sketsa.panel.resourceeditor.gradient.GradientStopTable;
import renmevan.sketsa.panel.resourceeditor.gradient.GradientStopTableModel;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGGradientElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGRadialGradientElement;
import org.w3c.dom.svg.SVGUnitTypes;

/**
 * Property panel for a radial gradient element: id, the centre cx/cy, radius r, focal point fx/fy,
 * gradient units, spread method and the stop list. Every field or combo edit writes straight to
 * the DOM as its own undoable step.
 */
public class RadialGradientProperty extends AbstractElementProperty {
    /**
     * Shows the current stops as a radial gradient. It is created in the constructor and centred
     * in previewPane, and updatePreview gives it new fractions and colours on each rebuild.
     */
    private DefaultPreviewComponent previewComponent;
    /**
     * Table of gradient stops. updatePreview reads column 0 of its model as an offset string and
     * column 1 as a Color. Changes to its model drive the preview through the listener set up in
     * initEventHandler.
     */
    private GradientStopTable gradientStopTable;
    /**
     * True while a field or combo handler is writing to the DOM. refreshProperty returns at once
     * when it is set, so a refresh started mid-write does not overwrite the text being applied.
     * Each handler clears it in its finally block before calling refreshProperty itself.
     */
    private boolean editing;
    /**
     * True only while refreshProperty runs. JComboBox.setSelectedIndex fires an ActionEvent, so
     * without this flag the combo handlers would write back the value just read and record an
     * extra undo step.
     */
    private boolean refreshing;
    
    /**
     * Creates new form RadialGradientProperty
     */
    public RadialGradientProperty() {
        // Must run first: it creates the scroll pane and preview pane that the next lines fill.
        initComponents();
        gradientStopTable = new GradientStopTable();
        gradientStopScrollPane.setViewportView(gradientStopTable);
        previewComponent = new DefaultPreviewComponent();
        previewPane.add(previewComponent, BorderLayout.CENTER);
        
        setPreferredSize(new Dimension(280, 400));
        
        // Must follow the table's creation above, because it registers on gradientStopTable's
        // model. Called earlier, the field would still be null.
        initEventHandler();
        editing = false;
        refreshing = false;
    }
    
    
    private void initEventHandler() {
        // The listener is attached to this model object only, taken once at construction.
        TableModel model = gradientStopTable.getModel();
        model.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
                gradientStopTableChanged(e);
            }
        });
        
        // Both stop buttons share this listener. The action commands set below let
        // gradientStopButtonActionPerformed tell which button fired.
        ActionListener gradientStopButtonAction = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                gradientStopButtonActionPerformed(e);
            }
        };
        
        addGradientStopButton.setActionCommand("add");
        addGradientStopButton.addActionListener(gradientStopButtonAction);
        removeGradientStopButton.setActionCommand("remove");
        removeGradientStopButton.addActionListener(gradientStopButtonAction);
        
        ActionListener action = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fieldActionPerformed(e);
            }
        };
        
        // Pressing Enter in any of these fields writes all five lengths and the id, not only
        // the field that was edited.
        idField.addActionListener(action);
        cxField.addActionListener(action);
        cyField.addActionListener(action);
        rField.addActionListener(action);
        fxField.addActionListener(action);
        fyField.addActionListener(action);

        // Selecting an index from code also fires these listeners, which is why both combo
        // handlers check refreshing first.
        gradientUnitsCombo.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               gradientUnitsComboActionPerformed(e);
           }
        });
        
        spreadMethodCombo.addActionListener(new ActionListener() {
           public void actionPerformed(ActionEvent e) {
               spreadMethodComboActionPerformed(e);
           }
        });
        
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        java.awt.GridBagConstraints gridBagConstraints;

        JLabel nameLabel = new JLabel();
        JLabel cxLabel = new JLabel();
        JLabel cyLabel = new JLabel();
        JLabel rLabel = new JLabel();
        JLabel fxLabel = new JLabel();
        JLabel fyLabel = new JLabel();
        idField = new JTextField();
        cxField = new JTextField();
        cyField = new JTextField();
        rField = new JTextField();
        fxField = new JTextField();
        fyField = new JTextField();
        JLabel gradientUnitsLabel = new JLabel();
        gradientUnitsCombo = new JComboBox();
        JLabel spreadMethodLabel = new JLabel();
        spreadMethodCombo = new JComboBox();
        gradientStopPane = new JPanel();
        gradientStopScrollPane = new JScrollPane();
        JToolBar gradientStopToolBar = new JToolBar();
        addGradientStopButton = new JButton();
        removeGradientStopButton = new JButton();
        previewPane = new JPanel();
        buttonPane = new JPanel();
        JButton applyButton = new JButton();
        JSeparator jSeparator1 = new JSeparator();

        setLayout(new GridBagLayout());

        // Rows 0 to 5 hold right-aligned labels in column 0 and their fields in column 1. Rows 6
        // and 7 hold the combos, row 8 the stop table, row 9 the preview and row 10 the Apply
        // button pane.
        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        nameLabel.setText("Name");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(nameLabel, gridBagConstraints);

        cxLabel.setText("cx");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(cxLabel, gridBagConstraints);

        cyLabel.setText("cy");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(cyLabel, gridBagConstraints);

        rLabel.setText("r");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(rLabel, gridBagConstraints);

        fxLabel.setText("fx");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(fxLabel, gridBagConstraints);

        fyLabel.setText("fy");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(fyLabel, gridBagConstraints);

        // With no gridx or gridy set, placement is RELATIVE, so the id field follows the Name
        // label in row 0. Unlike the other fields, it has no top inset.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        add(idField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(cxField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(cyField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 3;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(rField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(fxField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 5;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(fyField, gridBagConstraints);

        gradientUnitsLabel.setText("Gradient Units");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(gradientUnitsLabel, gridBagConstraints);

        // Item order matters: refreshProperty selects index 0 for object bounding box units and
        // index 1 for user space units.
        gradientUnitsCombo.setModel(new DefaultComboBoxModel(new String[] { "objectBoundingBox", "userSpaceOnUse" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 6;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(gradientUnitsCombo, gridBagConstraints);

        spreadMethodLabel.setText("Spread Method");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        add(spreadMethodLabel, gridBagConstraints);

        // Item order matches the indexes refreshProperty selects: 0 for pad, 1 for reflect and 2
        // for repeat. The handler matches by text instead.
        spreadMethodCombo.setModel(new DefaultComboBoxModel(new String[] { "pad", "reflect", "repeat" }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 7;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        add(spreadMethodCombo, gridBagConstraints);

        gradientStopPane.setLayout(new GridBagLayout());

        // The small preferred size, combined with the 1.0 weights given when the pane is added to
        // the form, lets this pane take the leftover height as the panel grows.
        gradientStopPane.setPreferredSize(new Dimension(75, 75));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 0, 0, 3);
        gradientStopPane.add(gradientStopScrollPane, gridBagConstraints);

        gradientStopToolBar.setFloatable(false);
        gradientStopToolBar.setOrientation(SwingConstants.VERTICAL);
        gradientStopToolBar.setRollover(true);
        addGradientStopButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/panel/resourceeditor/plus.png")));
        addGradientStopButton.setFocusPainted(false);
        addGradientStopButton.setMargin(new Insets(1, 1, 1, 1));
        gradientStopToolBar.add(addGradientStopButton);

        removeGradientStopButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/panel/resourceeditor/minus.png")));
        removeGradientStopButton.setFocusPainted(false);
        removeGradientStopButton.setMargin(new Insets(1, 1, 1, 1));
        gradientStopToolBar.add(removeGradientStopButton);

        // Default RELATIVE placement puts the toolbar just right of the scroll pane in row 0,
        // pinned to the top.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gradientStopPane.add(gradientStopToolBar, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 8;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        add(gradientStopPane, gridBagConstraints);

        previewPane.setLayout(new BorderLayout());

        previewPane.setBackground(new Color(255, 255, 255));
        previewPane.setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        // The preview gets no weight when added, so it keeps its 50 pixel preferred height while
        // the stop pane stretches.
        previewPane.setPreferredSize(new Dimension(50, 50));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 9;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 5, 0);
        add(previewPane, gridBagConstraints);

        buttonPane.setLayout(new GridBagLayout());

        applyButton.setMnemonic('A');
        applyButton.setText("Apply");
        applyButton.setFocusPainted(false);
        // Apply does not write the lengths or combos. It only calls updateCanvas.
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        buttonPane.add(applyButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTH;
        gridBagConstraints.weightx = 1.0;
        buttonPane.add(jSeparator1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 10;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        add(buttonPane, gridBagConstraints);
    }

    private void applyButtonActionPerformed(ActionEvent evt) {
        updateCanvas();
    }

    private javax.swing.JPanel buttonPane;

    private javax.swing.JComboBox gradientUnitsCombo;
    private javax.swing.JTextField idField;
    private javax.swing.JComboBox spreadMethodCombo;
    private javax.swing.JTextField cxField;
    private javax.swing.JTextField fxField;
    private javax.swing.JTextField rField;
    private javax.swing.JTextField cyField;
    private javax.swing.JTextField fyField;

    private javax.swing.JButton addGradientStopButton;
    private javax.swing.JPanel gradientStopPane;
    private javax.swing.JScrollPane gradientStopScrollPane;
    private javax.swing.JButton removeGradientStopButton;
    private javax.swing.JPanel previewPane;
    
    @Override
    public void setSVGElement(SVGElement element) {
        // Order matters. The superclass call sets the element that refreshProperty reads, and
        // refreshProperty loads the stop table that updatePreview reads next.
        super.setSVGElement(element);
        refreshProperty();
        updatePreview();
    }
    
    @Override
    public void refreshProperty() {
        // With no element, the controls keep whatever they showed before.
        if (element == null) return;
        // A handler is mid-write. It calls this method again from its finally block once editing
        // is false.
        if (editing) return;
        // Set before any combo changes, so the combo listeners ignore the selections made below.
        // The finally block clears it even if a cast or DOM read throws.
        refreshing = true;
        try {
            // The element must be an SVGRadialGradientElement, or this cast throws.
            SVGRadialGradientElement radialGradient = (SVGRadialGradientElement) element;
            idField.setText(radialGradient.getId());
            
            // Base values are read, not animated ones. getValueAsString keeps the unit text, so a
            // percentage length such as 50% appears with its sign.
            SVGLength length = radialGradient.getCx().getBaseVal();
            cxField.setText(length.getValueAsString());
            
            length = radialGradient.getCy().getBaseVal();
            cyField.setText(length.getValueAsString());
            
            length = radialGradient.getR().getBaseVal();
            rField.setText(length.getValueAsString());
            
            length = radialGradient.getFx().getBaseVal();
            fxField.setText(length.getValueAsString());
            
            length = radialGradient.getFy().getBaseVal();
            fyField.setText(length.getValueAsString());
            
            short gradientUnits = radialGradient.getGradientUnits().getBaseVal();
            // A unit type other than these two leaves the combo on its previous selection. The
            // same holds for the spread method below.
            if (gradientUnits == SVGUnitTypes.SVG_UNIT_TYPE_OBJECTBOUNDINGBOX) {
                gradientUnitsCombo.setSelectedIndex(0);
            } else if (gradientUnits == SVGUnitTypes.SVG_UNIT_TYPE_USERSPACEONUSE) {
                gradientUnitsCombo.setSelectedIndex(1);
            }
            
            short spreadMethod = radialGradient.getSpreadMethod().getBaseVal();
            if (spreadMethod == SVGGradientElement.SVG_SPREADMETHOD_PAD) {
                spreadMethodCombo.setSelectedIndex(0);
            } else if (spreadMethod == SVGGradientElement.SVG_SPREADMETHOD_REFLECT) {
                spreadMethodCombo.setSelectedIndex(1);
            } else if (spreadMethod == SVGGradientElement.SVG_SPREADMETHOD_REPEAT) {
                spreadMethodCombo.setSelectedIndex(2);
            }
            // Hands the element to the stop table, which fills its rows. Its model listener may
            // then rebuild the preview.
            gradientStopTable.setGradientElement((SVGGradientElement) element);

        } finally {
            refreshing = false;
        }
    }
    
    
    @Override
    public void updateCanvas() {
        // Only the id is applied here. The lengths and combos are written by their own handlers.
        String id = (String) idField.getText();
        updateReferenceElement(id);
        // With no canvas set, the id is still applied but nothing is repainted.
        if (this.canvas != null) {
            canvas.refreshSelection();
            canvas.refresh();
        }
    }
    
    public void updatePreview() {
        // A hidden panel skips the rebuild, even when called from setSVGElement.
        if (!isVisible()) return;
        
        GradientStopTableModel model = (GradientStopTableModel) gradientStopTable.getModel();
        // One slot per stop row. An empty table gives the preview two empty arrays.
        float[] fractions = new float[model.getRowCount()];
        Color[] colors = new Color[model.getRowCount()];
        float offset;
        String offsetString;
        float last = 0;
        for (int i = 0; i < model.getRowCount(); i++) {
            offsetString = (String) model.getValueAt(i, 0);
            // An offset ending in % is divided by 100, so 50% becomes 0.5. Other text is parsed as
            // a plain float.
            if (offsetString.endsWith("%")) {
                offset = Float.parseFloat(offsetString.substring(0, offsetString.length() - 1)) / 100;
            } else {
                offset = Float.parseFloat(offsetString);
            }
            
            // Each offset is clamped to the range 0 to 1 and then raised to at least the previous
            // one. Example: offsets 50%, 0.2 and 1.5 give 0.5, then 0.2 raised to 0.5, then 1.5
            // clamped to 1, so fractions are {0.5, 0.5, 1}.
            if (offset > 1) {
                offset = 1;
            }
            if (offset < 0) {
                offset = 0;
            }
            if (offset < last) {
                offset = last;
            }
            // After the raise above, offset is never below last, so last simply becomes offset.
            last = Math.max(offset, last);
            fractions[i] = offset;
            // Column 1 of the stop model holds the stop colour as a Color.
            colors[i] = (Color) model.getValueAt(i, 1);
        }
        
        // 2 selects the radial gradient preview
        previewComponent.setType(DefaultPreviewComponent.TYPE_RADIAL_GRADIENT);
        previewComponent.setFractions(fractions);
        previewComponent.setColors(colors);
        previewComponent.repaint();
    }
    
    /**
     * Any change to the stop table model rebuilds the whole preview from all rows.
     */
    private void gradientStopTableChanged(TableModelEvent e) {
        updatePreview();
    }
    
    private void gradientStopButtonActionPerformed(ActionEvent e) {
        // Requires a set element. The undo manager is looked up for the element's owner document.
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        if (e.getActionCommand().equalsIgnoreCase("add")) {
            undoManager.start("add gradient stop");
            ((GradientStopTableModel) gradientStopTable.getModel()).newRow();
            undoManager.end();
        } else if (e.getActionCommand().equalsIgnoreCase("remove")) {
            int index = gradientStopTable.getSelectedRow();
            // With no row selected, the method returns before start, so no empty undo step is
            // recorded.
            if (index < 0) return;
            // The removal sits inside start/end, so it undoes as one named step.
            undoManager.start("remove gradient stop");
            ((GradientStopTableModel) gradientStopTable.getModel()).removeRow(index);
            undoManager.end();
        }
    }

    private void fieldActionPerformed(ActionEvent evt) {
        SVGRadialGradientElement radialGradient = (SVGRadialGradientElement) element;
        // Set before any DOM write, so refreshProperty calls made during the writes return without
        // touching the fields.
        editing = true;
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        // The five length writes and the id update form one undo step.
        undoManager.start("change attributes");
        try {

            // Every length is checked before any is written, so an entry that is no length leaves
            // all of them unchanged.
            DataTypeUtilities.validateLength(cxField.getText());
            DataTypeUtilities.validateLength(cyField.getText());
            DataTypeUtilities.validateLength(rField.getText());
            DataTypeUtilities.validateLength(fxField.getText());
            DataTypeUtilities.validateLength(fyField.getText());
            // Writes go to the base values in the order cx, cy, r, fx, fy. This runs only after
            // all five texts have passed validation.
            radialGradient.getCx().getBaseVal().setValueAsString(cxField.getText());
            radialGradient.getCy().getBaseVal().setValueAsString(cyField.getText());
            radialGradient.getR().getBaseVal().setValueAsString(rField.getText());
            radialGradient.getFx().getBaseVal().setValueAsString(fxField.getText());
            radialGradient.getFy().getBaseVal().setValueAsString(fyField.getText());

            String id = (String) idField.getText();
            // The id is applied last, inside the same undo step as the lengths.
            updateReferenceElement(id);
        } catch (Exception e) {
            // An exception from validation or from a DOM write is shown in an error dialog and not
            // rethrown.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // end always pairs with the start above, even on failure. refreshProperty then runs
            // with editing cleared and reloads every field from the DOM, so rejected text is
            // replaced by the element's stored value.
            undoManager.end();
            editing = false;
            refreshProperty();
        }
    }

    private void gradientUnitsComboActionPerformed(ActionEvent evt) {
        // Ignores selections that refreshProperty makes while loading the element.
        if (refreshing) return;
        editing = true;
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        undoManager.start("change attributes");
        try {
            String gradientUnits = (String) gradientUnitsCombo.getSelectedItem();
            // Defaults to object bounding box. Only the text userSpaceOnUse, in any letter case,
            // switches to user space units.
            int type = SVGUnitTypes.SVG_UNIT_TYPE_OBJECTBOUNDINGBOX;
            if (gradientUnits.equalsIgnoreCase("userSpaceOnUse")) {
                type = SVGUnitTypes.SVG_UNIT_TYPE_USERSPACEONUSE;
            }
            SVGRadialGradientElement radialGradient = (SVGRadialGradientElement) element;
            // Sets the base value. The id is then applied in the same undo step.
            radialGradient.getGradientUnits().setBaseVal((short) type);
            String id = (String) idField.getText();
            updateReferenceElement(id);
        } catch (Exception e) {
            // Failures are reported in a dialog, and the finally block restores the combo from the
            // DOM.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            undoManager.end();
            editing = false;
            refreshProperty();
        }
    }

    private void spreadMethodComboActionPerformed(ActionEvent evt) {
        // Skips selections made by refreshProperty, so loading an element records no undo step.
        if (refreshing) return;
        editing = true;
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(element.getOwnerDocument());
        undoManager.start("change attributes");
        try {
            String spreadMethod = (String) spreadMethodCombo.getSelectedItem();
            // Defaults to pad. For example, the text repeat selects SVG_SPREADMETHOD_REPEAT, and
            // reflect selects SVG_SPREADMETHOD_REFLECT.
            int type = SVGGradientElement.SVG_SPREADMETHOD_PAD;
            if (spreadMethod.equalsIgnoreCase("reflect")) {
                type = SVGGradientElement.SVG_SPREADMETHOD_REFLECT;
            } else if (spreadMethod.equalsIgnoreCase("repeat")) {
                type = SVGGradientElement.SVG_SPREADMETHOD_REPEAT;
            }
            SVGRadialGradientElement radialGradient = (SVGRadialGradientElement) element;
            // Writes the base spread method, then applies the id inside the same undo step.
            radialGradient.getSpreadMethod().setBaseVal((short) type);
            String id = (String) idField.getText();
            updateReferenceElement(id);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            // The refresh below reselects the combo index. The ActionEvent this fires re-enters
            // the handler, which returns because refreshing is set.
            undoManager.end();
            editing = false;
            refreshProperty();
        }
    }
}
