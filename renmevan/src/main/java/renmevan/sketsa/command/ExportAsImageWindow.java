/*
 * Shows a dialog that exports an SVG document as a PNG, JPEG or TIFF image using Batik image
 * transcoders. The caller passes in the document with setSVGDocument and, optionally, a rectangle
 * with setArea that prefills the area-of-interest and output-size fields. Pressing Export runs
 * validateOption, then generate, which asks for a file through the shared chooser. It then calls
 * createTranscoder to turn the current field values into transcoding hints and transcodes a deep
 * copy of the document into the file. All of this runs inside the button's action handler, so the
 * progress bar is painted by hand and the buttons stay disabled until the finally block restores
 * them.
 */
package renmevan.sketsa.command;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.geom.Rectangle2D;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import renmevan.sketsa.Sketsa;
import renmevan.sketsa.WindowManager;
import renmevan.sketsa.io.DefaultFileFilter;

import org.apache.batik.dom.util.DOMUtilities;
import org.apache.batik.transcoder.SVGAbstractTranscoder;
import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.image.ImageTranscoder;
import org.apache.batik.transcoder.image.JPEGTranscoder;
import org.apache.batik.transcoder.image.PNGTranscoder;
import org.apache.batik.transcoder.image.TIFFTranscoder;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.svg.SVGDocument;

/**
 * Dialog for exporting the SVG document as a raster image
 */
public class ExportAsImageWindow extends javax.swing.JDialog {

    /** The current Area of Interest of the drawing */
    private Rectangle2D area;

    /** reference to the current SVG document */
    private SVGDocument svgDocument;

    /** resource bundle for messages */
    private static final ResourceBundle MESSAGES_BUNDLE = Sketsa.GLOBAL_RESOURCE_BUNDLE;
    
    /** resource bundle for current class */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("renmevan.sketsa.command.ExportAsImageWindow");
    
    /** Creates new form ExportAsImageWindow */
    public ExportAsImageWindow(java.awt.Frame parent, boolean modal) {
        // Pass the owner and modality to JDialog before any components exist.
        super(parent, modal);
        initComponents();
        // Must follow initComponents, because it configures the slider and combo box that
        // initComponents creates.
        initCustomComponents();
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        optionPane = new javax.swing.JPanel();
        typeCombo = new javax.swing.JComboBox();
        javax.swing.JLabel typeLabel = new javax.swing.JLabel();
        javax.swing.JLabel qualityLabel = new javax.swing.JLabel();
        qualitySlider = new javax.swing.JSlider();
        transparentWhiteCheck = new javax.swing.JCheckBox();
        javax.swing.JPanel areaPane = new javax.swing.JPanel();
        javax.swing.JLabel areaXLabel = new javax.swing.JLabel();
        javax.swing.JLabel areaYLabel = new javax.swing.JLabel();
        javax.swing.JLabel areaWidthLabel = new javax.swing.JLabel();
        javax.swing.JLabel areaHeightLabel = new javax.swing.JLabel();
        areaXField = new javax.swing.JTextField();
        areaYField = new javax.swing.JTextField();
        areaWidthField = new javax.swing.JTextField();
        areaHeightField = new javax.swing.JTextField();
        javax.swing.JPanel outputPane = new javax.swing.JPanel();
        javax.swing.JLabel outputWidthLabel = new javax.swing.JLabel();
        javax.swing.JLabel outputHeightLabel = new javax.swing.JLabel();
        outputWidthField = new javax.swing.JTextField();
        outputHeightField = new javax.swing.JTextField();
        outputMaxWidthField = new javax.swing.JTextField();
        outputMaxHeightField = new javax.swing.JTextField();
        javax.swing.JLabel outputMaxWidthLabel = new javax.swing.JLabel();
        javax.swing.JLabel outputMaxHeightLabel = new javax.swing.JLabel();
        buttonPane = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        exportButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();
        progressBar = new javax.swing.JProgressBar();

        // The window listener below also hides and disposes on close, so closing by the title bar
        // and by the Close button end the same way.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(RESOURCE_BUNDLE.getString("title.text"));
        setResizable(false);
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                closeDialog(evt);
            }
        });

        optionPane.setLayout(new java.awt.GridBagLayout());

        optionPane.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 10, 5)));
        // These three strings are matched with equalsIgnoreCase in typeComboActionPerformed,
        // createTranscoder and generate. A new entry needs a branch in each of those, or
        // createTranscoder returns no transcoder for it.
        typeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "PNG", "JPEG", "TIFF" }));
        typeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                typeComboActionPerformed(evt);
            }
        });

        // The option panel is one GridBagLayout grid: the type row, then quality, the transparency
        // check, the area pane, the output pane, the progress bar and the buttons, at gridy 0 to
        // 6.
        java.awt.GridBagConstraints gridBagConstraints1;
        gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        optionPane.add(typeCombo, gridBagConstraints1);

        typeLabel.setText("Type");
        java.awt.GridBagConstraints gridBagConstraints2;
        gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints2.insets = new java.awt.Insets(0, 0, 0, 5);
        optionPane.add(typeLabel, gridBagConstraints2);

        qualityLabel.setText("Quality (JPEG)");
        java.awt.GridBagConstraints gridBagConstraints3;
        gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints3.insets = new java.awt.Insets(2, 0, 0, 5);
        optionPane.add(qualityLabel, gridBagConstraints3);

        // JSlider defaults to the range 0 to 100, so these ticks fall at every 5 and every 25,
        // which matches the positions labelled in initCustomComponents.
        qualitySlider.setMajorTickSpacing(25);
        qualitySlider.setMinorTickSpacing(5);
        qualitySlider.setPaintTicks(true);
        // Starting at 100 means a first JPEG export uses quality 1.0 unless the slider is moved.
        qualitySlider.setValue(100);
        java.awt.GridBagConstraints gridBagConstraints4;
        gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints4.insets = new java.awt.Insets(2, 0, 0, 0);
        optionPane.add(qualitySlider, gridBagConstraints4);

        // This option is read in createTranscoder for every format, not only for PNG.
        transparentWhiteCheck.setText("Force Transparent White");
        java.awt.GridBagConstraints gridBagConstraints5;
        gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.gridwidth = 2;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints5.insets = new java.awt.Insets(2, 0, 0, 0);
        optionPane.add(transparentWhiteCheck, gridBagConstraints5);

        areaPane.setLayout(new java.awt.GridBagLayout());

        areaPane.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.TitledBorder(RESOURCE_BUNDLE.getString("aoiPane.text")), new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 10, 8, 10))));
        areaXLabel.setText("x");
        // No gridx or gridy is set, so GridBagConstraints.RELATIVE places this label in the first
        // cell of the area pane, in row 0.
        java.awt.GridBagConstraints gridBagConstraints6;
        gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints6.insets = new java.awt.Insets(0, 5, 0, 5);
        areaPane.add(areaXLabel, gridBagConstraints6);

        areaYLabel.setText("y");
        java.awt.GridBagConstraints gridBagConstraints7;
        gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints7.insets = new java.awt.Insets(2, 5, 0, 5);
        areaPane.add(areaYLabel, gridBagConstraints7);

        areaWidthLabel.setText("width");
        java.awt.GridBagConstraints gridBagConstraints8;
        gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 2;
        gridBagConstraints8.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints8.insets = new java.awt.Insets(2, 5, 0, 5);
        areaPane.add(areaWidthLabel, gridBagConstraints8);

        areaHeightLabel.setText("height");
        java.awt.GridBagConstraints gridBagConstraints9;
        gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 3;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints9.insets = new java.awt.Insets(2, 5, 0, 5);
        areaPane.add(areaHeightLabel, gridBagConstraints9);

        // Also left at RELATIVE position, so the x field sits to the right of the x label in row
        // 0. Its weightx of 1.0 makes the field column take the spare width.
        java.awt.GridBagConstraints gridBagConstraints10;
        gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints10.weightx = 1.0;
        areaPane.add(areaXField, gridBagConstraints10);

        java.awt.GridBagConstraints gridBagConstraints11;
        gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 1;
        gridBagConstraints11.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints11.insets = new java.awt.Insets(2, 0, 0, 0);
        areaPane.add(areaYField, gridBagConstraints11);

        java.awt.GridBagConstraints gridBagConstraints12;
        gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 2;
        gridBagConstraints12.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints12.insets = new java.awt.Insets(2, 0, 0, 0);
        areaPane.add(areaWidthField, gridBagConstraints12);

        java.awt.GridBagConstraints gridBagConstraints13;
        gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 1;
        gridBagConstraints13.gridy = 3;
        gridBagConstraints13.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints13.insets = new java.awt.Insets(2, 0, 0, 0);
        areaPane.add(areaHeightField, gridBagConstraints13);

        // Row 3 of the option panel spans both columns, below the transparency check and above the
        // output pane.
        java.awt.GridBagConstraints gridBagConstraints14;
        gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 3;
        gridBagConstraints14.gridwidth = 2;
        gridBagConstraints14.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints14.weightx = 0.1;
        gridBagConstraints14.insets = new java.awt.Insets(2, 0, 0, 0);
        optionPane.add(areaPane, gridBagConstraints14);

        // The output pane holds four fields in rows 0 to 3: the exact width and height, then the
        // maximum width and height, all passed as separate hints.
        outputPane.setLayout(new java.awt.GridBagLayout());

        outputPane.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.TitledBorder(RESOURCE_BUNDLE.getString("outputPane.text")), new javax.swing.border.EmptyBorder(new java.awt.Insets(1, 10, 8, 10))));
        outputWidthLabel.setText("width");
        java.awt.GridBagConstraints gridBagConstraints15;
        gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints15.insets = new java.awt.Insets(0, 5, 0, 5);
        outputPane.add(outputWidthLabel, gridBagConstraints15);

        outputHeightLabel.setText("height");
        java.awt.GridBagConstraints gridBagConstraints16;
        gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 1;
        gridBagConstraints16.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints16.insets = new java.awt.Insets(2, 5, 0, 5);
        outputPane.add(outputHeightLabel, gridBagConstraints16);

        // Row 0 of the output pane: weightx 1.0 lets the field column stretch while the label
        // column keeps its natural width.
        java.awt.GridBagConstraints gridBagConstraints17;
        gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridx = 1;
        gridBagConstraints17.gridy = 0;
        gridBagConstraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints17.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints17.weightx = 1.0;
        outputPane.add(outputWidthField, gridBagConstraints17);

        java.awt.GridBagConstraints gridBagConstraints18;
        gridBagConstraints18 = new java.awt.GridBagConstraints();
        gridBagConstraints18.gridx = 1;
        gridBagConstraints18.gridy = 1;
        gridBagConstraints18.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints18.insets = new java.awt.Insets(2, 0, 0, 0);
        outputPane.add(outputHeightField, gridBagConstraints18);

        java.awt.GridBagConstraints gridBagConstraints19;
        gridBagConstraints19 = new java.awt.GridBagConstraints();
        gridBagConstraints19.gridx = 1;
        gridBagConstraints19.gridy = 2;
        gridBagConstraints19.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints19.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints19.insets = new java.awt.Insets(2, 0, 0, 0);
        outputPane.add(outputMaxWidthField, gridBagConstraints19);

        java.awt.GridBagConstraints gridBagConstraints20;
        gridBagConstraints20 = new java.awt.GridBagConstraints();
        gridBagConstraints20.gridx = 1;
        gridBagConstraints20.gridy = 3;
        gridBagConstraints20.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints20.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints20.insets = new java.awt.Insets(2, 0, 0, 0);
        outputPane.add(outputMaxHeightField, gridBagConstraints20);

        outputMaxWidthLabel.setText("max width");
        java.awt.GridBagConstraints gridBagConstraints21;
        gridBagConstraints21 = new java.awt.GridBagConstraints();
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 2;
        gridBagConstraints21.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints21.insets = new java.awt.Insets(2, 5, 0, 5);
        outputPane.add(outputMaxWidthLabel, gridBagConstraints21);

        outputMaxHeightLabel.setText("max height");
        java.awt.GridBagConstraints gridBagConstraints22;
        gridBagConstraints22 = new java.awt.GridBagConstraints();
        gridBagConstraints22.gridx = 0;
        gridBagConstraints22.gridy = 3;
        gridBagConstraints22.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints22.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints22.insets = new java.awt.Insets(2, 5, 0, 5);
        outputPane.add(outputMaxHeightLabel, gridBagConstraints22);

        java.awt.GridBagConstraints gridBagConstraints23;
        gridBagConstraints23 = new java.awt.GridBagConstraints();
        gridBagConstraints23.gridx = 0;
        gridBagConstraints23.gridy = 4;
        gridBagConstraints23.gridwidth = 2;
        gridBagConstraints23.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints23.insets = new java.awt.Insets(2, 0, 0, 0);
        optionPane.add(outputPane, gridBagConstraints23);

        buttonPane.setLayout(new java.awt.GridBagLayout());

        // GridLayout with one row and any number of columns gives Export and Close equal widths
        // with a 5-pixel gap between them.
        jPanel1.setLayout(new java.awt.GridLayout(1, 0, 5, 0));

        exportButton.setText(RESOURCE_BUNDLE.getString("exportButton.text"));
        exportButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exportButtonActionPerformed(evt);
            }
        });

        jPanel1.add(exportButton);

        closeButton.setText(RESOURCE_BUNDLE.getString("closeButton.text"));
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        jPanel1.add(closeButton);

        // The button row is centred at the top of buttonPane, which spans the full width at gridy
        // 6.
        java.awt.GridBagConstraints gridBagConstraints24;
        gridBagConstraints24 = new java.awt.GridBagConstraints();
        gridBagConstraints24.gridx = 0;
        gridBagConstraints24.gridy = 0;
        gridBagConstraints24.anchor = java.awt.GridBagConstraints.NORTH;
        buttonPane.add(jPanel1, gridBagConstraints24);

        java.awt.GridBagConstraints gridBagConstraints25;
        gridBagConstraints25 = new java.awt.GridBagConstraints();
        gridBagConstraints25.gridx = 0;
        gridBagConstraints25.gridy = 6;
        gridBagConstraints25.gridwidth = 2;
        gridBagConstraints25.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints25.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints25.weightx = 1.0;
        gridBagConstraints25.insets = new java.awt.Insets(10, 0, 0, 0);
        optionPane.add(buttonPane, gridBagConstraints25);

        // Painting the string shows the percentage that updateProgress sets during an export.
        progressBar.setStringPainted(true);
        java.awt.GridBagConstraints gridBagConstraints26;
        gridBagConstraints26 = new java.awt.GridBagConstraints();
        gridBagConstraints26.gridx = 0;
        gridBagConstraints26.gridy = 5;
        gridBagConstraints26.gridwidth = 2;
        gridBagConstraints26.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints26.anchor = java.awt.GridBagConstraints.NORTH;
        gridBagConstraints26.insets = new java.awt.Insets(10, 0, 0, 0);
        optionPane.add(progressBar, gridBagConstraints26);

        getContentPane().add(optionPane, java.awt.BorderLayout.CENTER);

        // Sizes the dialog to its preferred size. updateProgress later uses that same preferred
        // size as the area to repaint.
        pack();
    }//GEN-END:initComponents

    /**
     * Enables the quality slider only while JPEG is selected, because only the JPEG branch of
     * createTranscoder reads it. The call to setSelectedIndex(0) in initCustomComponents fires
     * this listener too, so the slider starts disabled with PNG selected.
     */
    private void typeComboActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_typeComboActionPerformed
        JComboBox cb = (JComboBox) evt.getSource();
        
        if ( ((String)typeCombo.getSelectedItem()).equalsIgnoreCase("JPEG")) {
            qualitySlider.setEnabled(true);
        } else {
            qualitySlider.setEnabled(false);
        }
    }//GEN-LAST:event_typeComboActionPerformed

    /**
     * Hides and releases the dialog. Any export in progress has already finished, because export
     * runs on this same thread and keeps this button disabled.
     */
    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_closeButtonActionPerformed
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeButtonActionPerformed

    /**
     * Validation failures arrive as RuntimeExceptions carrying a localized message. A field that
     * is not a number makes Float.parseFloat throw NumberFormatException, which is caught here
     * too, so its message is shown instead. generate runs only after all eight checks pass.
     */
    private void exportButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exportButtonActionPerformed
        try {
            validateOption();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Export Error", JOptionPane.ERROR_MESSAGE);
            return;
        }
        generate();
        
        
    }//GEN-LAST:event_exportButtonActionPerformed

    /** Closes the dialog */
    private void closeDialog(java.awt.event.WindowEvent evt) {//GEN-FIRST:event_closeDialog
        setVisible(false);
        dispose();
    }//GEN-LAST:event_closeDialog
    
    
    private void initCustomComponents() {
        
        // JSlider.setLabelTable takes a Dictionary that maps slider positions to label components.
        // Each label is the position divided by 100, the same scale createTranscoder uses for JPEG
        // quality.
        java.util.Hashtable labelTable = new java.util.Hashtable(5);
        labelTable.put( new Integer( 0 ), new JLabel("0") );
        labelTable.put( new Integer( 25 ), new JLabel("0.25") );
        labelTable.put( new Integer( 50 ), new JLabel("0.5") );
        labelTable.put( new Integer( 75 ), new JLabel("0.75") );
        labelTable.put( new Integer( 100 ), new JLabel("1") );
        qualitySlider.setLabelTable( labelTable );
        
        // Makes PNG the selected type and, through the combo's listener, brings the slider's
        // enabled state in line with it.
        typeCombo.setSelectedIndex(0);
    }
    
    /**
     * Fills the area fields from the rectangle and copies its width and height into both the exact
     * and the maximum output fields, so a plain export renders the area one-to-one. For example,
     * (10, 20, 300, 150) gives x "10.0", y "20.0", width "300.0", height "150.0", and output and
     * max sizes of "300.0" and "150.0". With null, the fields keep whatever they held before.
     */
    public void setArea(Rectangle2D area) {
        this.area = area;
        if (area != null) {
            areaXField.setText(Float.toString((float) area.getX()));
            areaYField.setText(Float.toString((float) area.getY()));
            areaWidthField.setText(Float.toString((float) area.getWidth()));
            areaHeightField.setText(Float.toString((float) area.getHeight()));
            
            outputWidthField.setText(Float.toString( (float)area.getWidth()) );
            outputHeightField.setText(Float.toString( (float)area.getHeight()) );
            
            outputMaxWidthField.setText(Float.toString( (float)area.getWidth()) );
            outputMaxHeightField.setText(Float.toString( (float)area.getHeight()) );
            
        }
        
    }
    
    /**
     * Keeps a reference, not a copy. generate clones the document only when Export is pressed, so
     * edits made in between are included. It must be set before an export, because generate uses
     * it without a null check.
     */
    public void setSVGDocument(SVGDocument svgDocument) {
        this.svgDocument = svgDocument;
    }
    
    /**
     * Checks the fields in a fixed order and throws on the first failure: area x, y, width and
     * height may be zero but not negative, while output and maximum sizes must be strictly
     * positive. Empty text fails in parseFloat with NumberFormatException rather than with one of
     * these messages.
     */
    private void validateOption() {
        
        float invalid = -1f;
        
        // AOI
        if (Float.parseFloat(areaXField.getText()) < 0) {
            throw new RuntimeException(RESOURCE_BUNDLE.getString("message.invalidAOIX.text"));
        }
        if (Float.parseFloat(areaYField.getText()) < 0) {
            throw new RuntimeException(RESOURCE_BUNDLE.getString("message.invalidAOIY.text"));
        }
        if (Float.parseFloat(areaWidthField.getText()) < 0) {
            throw new RuntimeException(RESOURCE_BUNDLE.getString("message.invalidAOIWidth.text"));
        }
        if (Float.parseFloat(areaHeightField.getText()) < 0) {
            throw new RuntimeException(RESOURCE_BUNDLE.getString("message.invalidAOIHeight.text"));
        }
        
        // Zero is rejected here, unlike for the area fields, so a width of 0 fails while an area
        // width of 0 passes.
        if (Float.parseFloat(outputWidthField.getText()) <= 0) {
            throw new RuntimeException(RESOURCE_BUNDLE.getString("message.invalidOutputWidth.text"));
        }
        if (Float.parseFloat(outputHeightField.getText()) <= 0) {
            throw new RuntimeException(RESOURCE_BUNDLE.getString("message.invalidOutputHeight.text"));
        }
        
        if (Float.parseFloat(outputMaxWidthField.getText()) <= 0) {
            throw new RuntimeException(RESOURCE_BUNDLE.getString("message.invalidOutputMaxWidth.text"));
        }
        if (Float.parseFloat(outputMaxHeightField.getText()) <= 0) {
            throw new RuntimeException(RESOURCE_BUNDLE.getString("message.invalidOutputMaxHeight.text"));
        }
        
        
    }
    
    /**
     * Builds a transcoder for the selected type and loads it with hints taken directly from the
     * text fields. It parses the same text as validateOption, so it must only run after validation
     * succeeds, or a bad field throws NumberFormatException from the Float constructor instead.
     */
    private Transcoder createTranscoder(){
        Object transcoder = null;
        String imageType = (String)typeCombo.getSelectedItem();
        
        if ( imageType.equalsIgnoreCase("JPEG")) {
            transcoder =  new JPEGTranscoder();
            // The slider runs 0 to 100 and JPEG quality must be above 0 and at most 1, so the value
            // is divided by 100 and position 0 is treated as 1. For example, 75 gives 0.75, and the
            // default of 100 gives 1.0.
            float quality = Math.max(qualitySlider.getValue(), 1) / 100f;
            ((JPEGTranscoder)transcoder).addTranscodingHint(
                    JPEGTranscoder.KEY_QUALITY, new Float(quality));
            
        } else if (imageType.equalsIgnoreCase("PNG")) {
            transcoder =  new PNGTranscoder();
        } else if (imageType.equalsIgnoreCase("TIFF")) {
            transcoder =  new TIFFTranscoder();
        } 
        
        // The cast is valid for all three formats because the JPEG, PNG and TIFF transcoders all
        // extend ImageTranscoder.
        if (transparentWhiteCheck.isSelected() ) {
            ((ImageTranscoder)transcoder).addTranscodingHint(
                    ImageTranscoder.KEY_FORCE_TRANSPARENT_WHITE, Boolean.TRUE);
        } 
        
        ((ImageTranscoder)transcoder).addTranscodingHint(
                SVGAbstractTranscoder.KEY_WIDTH, new Float(outputWidthField.getText()));
        
        ((ImageTranscoder)transcoder).addTranscodingHint(
                SVGAbstractTranscoder.KEY_HEIGHT, new Float(outputHeightField.getText()));
        
        ((ImageTranscoder)transcoder).addTranscodingHint(
                SVGAbstractTranscoder.KEY_MAX_WIDTH, new Float(outputMaxWidthField.getText()));
        
        ((ImageTranscoder)transcoder).addTranscodingHint(
                SVGAbstractTranscoder.KEY_MAX_HEIGHT, new Float(outputMaxHeightField.getText()));
        
        // The area of interest is the x, y, width and height typed in the area pane. It tells the
        // transcoder which region of the document to render into the output size given above.
        Rectangle2D.Float aoi = new Rectangle2D.Float(
                Float.parseFloat(areaXField.getText()),
                Float.parseFloat(areaYField.getText()),
                Float.parseFloat(areaWidthField.getText()), 
                Float.parseFloat(areaHeightField.getText())); 
        
        ((ImageTranscoder)transcoder).addTranscodingHint( 
                SVGAbstractTranscoder.KEY_AOI, aoi);
     
        // The cast back to Transcoder lets generate call transcode and getTranscodingHints on it.
        return (Transcoder) transcoder;
    }
    
    /**
     * Sets the bar's value and repaints the whole content pane at once. Export runs on the event
     * dispatch thread, so an ordinary repaint request would wait until generate returns. The
     * dialog's preferred size is used as the paint bounds, which covers the content pane inside
     * it. If the content pane is not a JComponent, the bar's value is not changed either.
     */
    private void updateProgress(int value) {
        Container content = this.getContentPane();
        if (content instanceof JComponent) {
            Dimension dim = this.getPreferredSize();
            JComponent jComponent = (JComponent) content;
            
            progressBar.setValue(value);
            
            jComponent.paintImmediately(0, 0, (int) dim.getWidth(), (int) dim.getHeight());
        }
    }
    
    /**
     * Chooses the file extension and chooser filter from the selected type, asks for a target
     * file, and then transcodes into it while stepping the progress bar through 0, 5, 25, 30 and
     * 95. Any failure is reported in a message box, and the finally block always restores the
     * buttons, the cursor and the progress value.
     */
    private void generate() {
        // generate or extract image
        System.gc();
        
        DefaultFileFilter fileFilter = new DefaultFileFilter();
        // Stays empty only if the type matches no branch. The values set below are the only
        // extensions appended to the chosen file name.
        String ext = "";
        String imageType = (String)typeCombo.getSelectedItem();
        
        if ( imageType.equalsIgnoreCase("JPEG")) {
            ext = "jpg";
            fileFilter.addExtension(ext);
            fileFilter.setDescription("JPEG Images");
        } else if (imageType.equalsIgnoreCase("PNG")) {
            ext = "png";
            fileFilter.addExtension(ext);
            fileFilter.setDescription("PNG Images");
        } else if (imageType.equalsIgnoreCase("TIFF")) {
            ext = "tif";
            fileFilter.addExtension(ext);
            fileFilter.setDescription("TIFF Images");
        } 
        
        // we will use current file chooser
        JFileChooser chooser = WindowManager.getInstance().getFileChooser();
        // The chooser is shared, so this filter and selection mode remain set on it after the
        // dialog closes.
        chooser.setFileFilter(fileFilter);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int result = chooser.showSaveDialog(this);
        // Cancel or error returns before the cursor and buttons change, so there is nothing to
        // restore.
        if (result != JFileChooser.APPROVE_OPTION) {
            return;
        }
        
        // set the cursor
        this.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        this.updateProgress(0);
        
        // Disabling both buttons keeps Export from running again, and Close from disposing the
        // dialog, while the transcoder is working.
        exportButton.setEnabled(false);
        closeButton.setEnabled(false);
        
        String outFile = (chooser.getSelectedFile()).toString();
        
        // The check is case-sensitive. For example, "drawing" with JPEG becomes "drawing.jpg",
        // while "drawing.jpg" is left as it is.
        if (! outFile.endsWith("." + ext)) {
            outFile += "." + ext;
        }
        
        OutputStream out = null;
        try {
            // createTranscoder runs inside the try block, so a parse failure in it is reported by
            // the catch below.
            Transcoder transcoder = this.createTranscoder();
            this.updateProgress(5);
            
            // Get the DOM implementation used to create this document.
            DOMImplementation impl = 
                    (DOMImplementation) transcoder.getTranscodingHints().get(ImageTranscoder.KEY_DOM_IMPLEMENTATION);
            
            // The copy is built with the transcoder's own DOM implementation, so the transcoder
            // never receives the document the dialog holds.
            Document clone = DOMUtilities.deepCloneDocument(svgDocument, impl);
            TranscoderInput input = new TranscoderInput(clone);
            this.updateProgress(25);
            
            // The file is opened only after the copy is built, so a failure up to here leaves any
            // existing file untouched. Opening it creates the file or truncates an existing one.
            out = new FileOutputStream(outFile);
            TranscoderOutput output = new TranscoderOutput(out);
            this.updateProgress(30);
            
            // transcode reports no progress of its own, so the bar jumps straight from 30 to 95
            // around this one call.
            transcoder.transcode(input, output);
            
            // Flushing happens inside the try block, so a write error surfaces in the Exception
            // handler instead of being lost in the silent close below.
            out.flush();
            this.updateProgress(95);
        } catch (java.lang.OutOfMemoryError e) {
            
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch. It uses
            // the message text from the application-wide bundle.
            JOptionPane.showMessageDialog(this, 
                    MESSAGES_BUNDLE.getString("message.outOfMemoryError.text"),
                    MESSAGES_BUNDLE.getString("message.outOfMemoryError.title"),
                            JOptionPane.ERROR_MESSAGE);
            // The finally block still runs after this return and resets the cursor, buttons and
            // progress bar.
            return;
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(),
                    RESOURCE_BUNDLE.getString("message.exception.title"),
                            JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            if (out != null) {
                // An error while closing is ignored, and the stream is closed whether or not the
                // transcode succeeded.
                try { out.close(); } catch (IOException ex) { }
            }
            System.gc();
            
            exportButton.setEnabled(true);
            closeButton.setEnabled(true);
            
            this.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            updateProgress(0);
            
        }
    }
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField areaHeightField;
    /**
     * The four area fields hold user-space coordinates as text. Both validateOption and
     * createTranscoder parse them again on each export.
     */
    private javax.swing.JTextField areaWidthField;
    private javax.swing.JTextField areaXField;
    private javax.swing.JTextField areaYField;
    private javax.swing.JPanel buttonPane;
    private javax.swing.JButton closeButton;
    private javax.swing.JButton exportButton;
    /**
     * Holds Export and Close side by side in a single-row grid.
     */
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel optionPane;
    private javax.swing.JTextField outputHeightField;
    private javax.swing.JTextField outputMaxHeightField;
    private javax.swing.JTextField outputMaxWidthField;
    private javax.swing.JTextField outputWidthField;
    /**
     * Driven only by updateProgress, in steps from 0 to 95, and back to 0 once an export ends.
     */
    private javax.swing.JProgressBar progressBar;
    private javax.swing.JSlider qualitySlider;
    private javax.swing.JCheckBox transparentWhiteCheck;
    /**
     * Its selected string decides the slider's enabled state, the transcoder class and the file
     * extension.
     */
    private javax.swing.JComboBox typeCombo;
    // End of variables declaration//GEN-END:variables
    
}
