/*
 * Collects the href, id, position, size and preserveAspectRatio settings for an SVG image element
 * in a Swing panel, then builds that element and appends it to a canvas document. The browse
 * button fills the href field from the shared file chooser. When an ImageIO reader recognises the
 * chosen file, it also prefills width and height with the file's pixel size. showDialog keeps
 * reopening a confirm dialog until validateInputValue accepts the fields or the user cancels.
 * updateCanvas validates again, turns the field values into attributes, appends the element to the
 * root in one undo step and selects it.
 */
package renmevan.sketsa.command;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URI;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import renmevan.sketsa.WindowManager;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.io.DefaultFileFilter;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;
import renmevan.sketsa.util.IOUtilities;

import org.apache.batik.dom.AbstractNode;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGImageElement;
import org.w3c.dom.svg.SVGPreserveAspectRatio;

public class InsertImagePane extends JPanel {

    // Variables declaration - do not modify    
    private JPanel attributePane;
    private JButton browseButton;
    private JTextField heightField;
    private JTextField hrefField;
    private JTextField idField;
    private JLabel alignLabel;
    private JPanel hrefPane;
    private JPanel attributesPane;
    private JPanel aspectRatioPane;
    private JPanel fillerPane;
    /**
     * The selected index of each combo is mapped by position in updateCanvas's switch statements,
     * so the item order set in initComponents is part of that mapping.
     */
    private JComboBox preserveAspectRatioAlignCombo;
    private JComboBox preserveAspectRatioMeetOrSliceCombo;
    private JTextField widthField;
    private JTextField xField;
    private JTextField yField;
    // End of variables declaration

    /** Creates a new instance of InsertImagePane */
    public InsertImagePane() {
        // Only builds and lays out the child components; every text field starts empty until the
        // user types or browses.
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {//GEN-BEGIN:initComponents
        attributePane = new JPanel();
        hrefPane = new JPanel();
        hrefField = new JTextField();
        browseButton = new JButton();
        attributesPane = new JPanel();
        JLabel idLabel = new JLabel();
        idField = new JTextField();
        xField = new JTextField();
        yField = new JTextField();
        widthField = new JTextField();
        heightField = new JTextField();
        JLabel heightLabel = new JLabel();
        JLabel widthLabel = new JLabel();
        JLabel yLabel = new JLabel();
        JLabel xLabel = new JLabel();
        aspectRatioPane = new JPanel();
        preserveAspectRatioAlignCombo = new JComboBox<>();
        preserveAspectRatioMeetOrSliceCombo = new JComboBox<>();
        alignLabel = new JLabel();
        fillerPane = new JPanel();

        // The outer panel holds a single child, attributePane, which stretches over all of it
        // through the constraints added at the end of this method.
        setLayout(new java.awt.GridBagLayout());

        attributePane.setLayout(new java.awt.GridBagLayout());

        attributePane.setMinimumSize(new java.awt.Dimension(100, 23));
        hrefPane.setLayout(new java.awt.GridBagLayout());

        // A titled border wraps a 5-pixel empty border, so the title frame sits outside the
        // padding around the field and button.
        hrefPane.setBorder(new javax.swing.border.CompoundBorder(new javax.swing.border.TitledBorder("href"), new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5))));
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints1.anchor = GridBagConstraints.WEST;
        // Horizontal weight 1 lets the href field take all extra width, while the browse button
        // beside it keeps its preferred size.
        gridBagConstraints1.weightx = 1.0;
        hrefPane.add(hrefField, gridBagConstraints1);

        // The icon is loaded from a classpath resource at an absolute path; clicks are forwarded
        // to browseButtonActionPerformed.
        browseButton.setIcon(new ImageIcon(getClass().getResource("/renmevan/sketsa/open.png")));
        browseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                browseButtonActionPerformed(evt);
            }
        });

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        gridBagConstraints2.gridy = 0;
        gridBagConstraints2.anchor = GridBagConstraints.WEST;
        gridBagConstraints2.insets = new Insets(0, 5, 0, 0);
        hrefPane.add(browseButton, gridBagConstraints2);

        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints3.anchor = GridBagConstraints.WEST;
        // No gridx or gridy is set, so the relative default puts this first child at row 0, above
        // attributesPane at row 1 and aspectRatioPane at row 2.
        attributePane.add(hrefPane, gridBagConstraints3);

        attributesPane.setLayout(new GridBagLayout());

        attributesPane.setBorder(new javax.swing.border.CompoundBorder(new TitledBorder("attribute"), new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5))));
        idLabel.setText("id");
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 0;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints4.insets = new Insets(0, 0, 0, 5);
        attributesPane.add(idLabel, gridBagConstraints4);

        idField.setColumns(10);
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 1;
        gridBagConstraints5.gridy = 0;
        // The id field spans columns 1 to 3, so it lines up with both the x/y field pair and the
        // width/height field pair in the rows below.
        gridBagConstraints5.gridwidth = 3;
        gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints5.anchor = GridBagConstraints.NORTHWEST;
        attributesPane.add(idField, gridBagConstraints5);

        xField.setColumns(10);
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 1;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        // x and y carry horizontal weight 1 and share extra width equally; width and height have
        // no weight and take their widths from these same columns.
        gridBagConstraints6.weightx = 1.0;
        gridBagConstraints6.insets = new Insets(2, 0, 0, 0);
        attributesPane.add(xField, gridBagConstraints6);

        yField.setColumns(10);
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 3;
        gridBagConstraints7.gridy = 1;
        gridBagConstraints7.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints7.weightx = 1.0;
        gridBagConstraints7.insets = new Insets(2, 0, 0, 0);
        attributesPane.add(yField, gridBagConstraints7);

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 2;
        gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints8.insets = new Insets(2, 0, 0, 0);
        attributesPane.add(widthField, gridBagConstraints8);

        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 3;
        gridBagConstraints9.gridy = 2;
        gridBagConstraints9.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints9.insets = new Insets(2, 0, 0, 0);
        attributesPane.add(heightField, gridBagConstraints9);

        heightLabel.setText("height");
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 2;
        gridBagConstraints10.gridy = 2;
        gridBagConstraints10.anchor = GridBagConstraints.WEST;
        gridBagConstraints10.insets = new Insets(0, 5, 0, 5);
        attributesPane.add(heightLabel, gridBagConstraints10);

        widthLabel.setText("width");
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 2;
        gridBagConstraints11.anchor = GridBagConstraints.WEST;
        gridBagConstraints11.insets = new Insets(0, 0, 0, 5);
        attributesPane.add(widthLabel, gridBagConstraints11);

        yLabel.setText("y");
        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 2;
        gridBagConstraints12.gridy = 1;
        gridBagConstraints12.anchor = GridBagConstraints.WEST;
        gridBagConstraints12.insets = new Insets(0, 5, 0, 5);
        attributesPane.add(yLabel, gridBagConstraints12);

        xLabel.setText("x");
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 1;
        gridBagConstraints13.anchor = GridBagConstraints.WEST;
        gridBagConstraints13.insets = new Insets(0, 0, 0, 5);
        attributesPane.add(xLabel, gridBagConstraints13);

        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 1;
        gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints14.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints14.weightx = 1.0;
        gridBagConstraints14.insets = new Insets(10, 0, 0, 0);
        attributePane.add(attributesPane, gridBagConstraints14);

        aspectRatioPane.setLayout(new GridBagLayout());

        aspectRatioPane.setBorder(new javax.swing.border.CompoundBorder(new TitledBorder("preserveAspectRatio"), new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5))));
        // Item index i here must match case i in updateCanvas; for example, index 5, "xMidYMid",
        // maps to SVG_PRESERVEASPECTRATIO_XMIDYMID.
        preserveAspectRatioAlignCombo.setModel(new DefaultComboBoxModel<>(new String[]{"none", "xMinYMin", "xMidYMin", "xMaxYMin", "xMinYMid", "xMidYMid", "xMaxYMid", "xMinYMax", "xMidYMax", "xMaxYMax"}));
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 1;
        gridBagConstraints15.gridy = 0;
        gridBagConstraints15.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints15.anchor = GridBagConstraints.NORTHWEST;
        aspectRatioPane.add(preserveAspectRatioAlignCombo, gridBagConstraints15);

        // Index 0 maps to MEET and index 1 to SLICE in updateCanvas.
        preserveAspectRatioMeetOrSliceCombo.setModel(new DefaultComboBoxModel<>(new String[]{"meet", "slice"}));
        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.gridx = 2;
        gridBagConstraints16.gridy = 0;
        gridBagConstraints16.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints16.insets = new Insets(0, 5, 0, 0);
        aspectRatioPane.add(preserveAspectRatioMeetOrSliceCombo, gridBagConstraints16);

        alignLabel.setText("align");
        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.gridx = 0;
        gridBagConstraints17.gridy = 0;
        gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints17.anchor = GridBagConstraints.WEST;
        gridBagConstraints17.insets = new Insets(0, 0, 0, 5);
        aspectRatioPane.add(alignLabel, gridBagConstraints17);

        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.gridx = 3;
        gridBagConstraints18.gridy = 0;
        gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.anchor = GridBagConstraints.WEST;
        gridBagConstraints18.weightx = 1.0;
        // The empty filler in column 3 absorbs all spare width, so the label and both combos stay
        // at their preferred sizes, pinned to the left.
        aspectRatioPane.add(fillerPane, gridBagConstraints18);

        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 2;
        gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints19.anchor = GridBagConstraints.WEST;
        gridBagConstraints19.insets = new Insets(10, 0, 0, 0);
        attributePane.add(aspectRatioPane, gridBagConstraints19);

        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.gridx = 0;
        gridBagConstraints20.gridy = 1;
        gridBagConstraints20.fill = GridBagConstraints.BOTH;
        gridBagConstraints20.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints20.weightx = 1.0;
        gridBagConstraints20.weighty = 1.0;
        gridBagConstraints20.insets = new Insets(5, 0, 0, 0);
        // Fill BOTH with both weights at 1 lets attributePane grow with the dialog; the 5-pixel
        // top inset is the only outer spacing.
        add(attributePane, gridBagConstraints20);

    }//GEN-END:initComponents
    // </editor-fold>

    private void browseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_browseButtonActionPerformed
        DefaultFileFilter defaultFilter = new DefaultFileFilter();
        // Extensions are matched by the project's filter class; the description string is what the
        // chooser shows in its type list.
        defaultFilter.addExtension("svg");
        defaultFilter.addExtension("svgz");
        defaultFilter.addExtension("png");
        defaultFilter.addExtension("jpg");
        defaultFilter.setDescription("Image Files (*.svg *.svgz *.png *.jpg)");

        WindowManager wm = WindowManager.getInstance();
        // The chooser is shared through WindowManager, so the filter and selection mode set here
        // stay on that instance after this method returns.
        JFileChooser fileChooser = wm.getFileChooser();
        fileChooser.setFileFilter(defaultFilter);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Cancelling or closing the chooser returns before any field is touched.
        if (fileChooser.showOpenDialog(this) != JFileChooser.APPROVE_OPTION) {
            return;
        }

        File f = fileChooser.getSelectedFile();
        // The path goes into the field as the chooser returned it; validateInputValue later checks
        // that it exists.
        hrefField.setText(f.toString());

        try (FileImageInputStream iis = new FileImageInputStream(f)) {
            // ImageIO picks readers by inspecting the stream's content, so a misnamed extension
            // does not matter; the standard JDK readers do not handle SVG, so SVG files usually
            // find no reader here.
            Iterator<ImageReader> it = ImageIO.getImageReaders(iis);
            // Only the first matching reader is tried.
            ImageReader reader = (it.hasNext()) ? it.next() : null;

            // Without a reader, width and height keep whatever the user typed before.
            if (reader != null) {
                try {
                    reader.setInput(iis);
                    // Index 0 is the first image in the file; the reported size is in pixels, e.g.
                    // a 640 by 480 PNG fills in "640" and "480".
                    int width = reader.getWidth(0);
                    int height = reader.getHeight(0);

                    widthField.setText(Integer.toString(width));
                    heightField.setText(Integer.toString(height));
                } finally {
                    // The reader is disposed even if reading the size throws; the stream itself is
                    // closed afterwards by the try-with-resources.
                    reader.dispose();
                }
            }

        } catch (Exception e) {
            // image size could not be read; leave width and height as they are
        }
    }//GEN-LAST:event_browseButtonActionPerformed

    /**
     * Show an option dialog for entering the href and attributes
     * of a new SVG image element
     */
    public int showDialog(Component parent) {
        // The initial value is never returned, because the loop body always runs at least once and
        // overwrites it.
        int dialogResult = JOptionPane.CANCEL_OPTION;
        boolean loop = true;

        while (loop) {

            // Passing this panel as the message means a retry after an error shows the same fields
            // with the user's values still in them.
            dialogResult = JOptionPane.showConfirmDialog(parent, this,
                    "Insert Image",
                    JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.PLAIN_MESSAGE);

            // Only OK triggers validation, so invalid input can still be dismissed with Cancel.
            if (dialogResult == JOptionPane.OK_OPTION) {
                try {
                    validateInputValue();
                    loop = false;
                } catch (Exception e) {
                    loop = true;
                    // The text comes from the exception, either one of validateInputValue's own
                    // messages or a ParseException from DataTypeUtilities; after it is closed, the
                    // loop shows the dialog again.
                    JOptionPane.showMessageDialog(this, e.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
                }
            } else {
                // Both CANCEL_OPTION and CLOSED_OPTION (the window's close box) end the loop here
                // and are returned as they are.
                loop = false; // cancelled
            }
        }
        // OK_OPTION is returned only after validateInputValue completed without throwing.
        return dialogResult;
    }

    /** Validates input values */
    private void validateInputValue() throws ParseException {
        String input;
        // validates href
        input = hrefField.getText().trim();
        // A relative path is resolved against the process working directory, as java.io.File does.
        File file = new File(input);
        if (!file.exists()) {
            throw new RuntimeException(
                    "The File specified is not exist.");
        }


        // validates x
        input = xField.getText().trim();
        // x is optional; a non-empty value must pass DataTypeUtilities.validateLength, whose
        // ParseException propagates to the caller.
        if (input.length() > 0) {
            DataTypeUtilities.validateLength(input);
        }

        // validates y
        input = yField.getText().trim();
        if (input.length() > 0) {
            DataTypeUtilities.validateLength(input);
        }

        // validates width
        input = widthField.getText().trim();
        // width is mandatory, unlike x and y.
        if (input.length() == 0) {
            throw new RuntimeException(
                    "An empty or negative width value is an error.");
        }
        // Only negative values are rejected: "-5" throws, while "0" and "12.5" pass.
        if (DataTypeUtilities.validateLength(input).floatValue() < 0.0f) {
            throw new RuntimeException(
                    "An empty or negative width value is an error.");
        }

        // validates height
        input = heightField.getText().trim();
        if (input.length() == 0) {
            throw new RuntimeException(
                    "An empty or negative height value is an error.");
        }
        // The same rule as width applies: empty or negative values throw, and zero is accepted.
        if (DataTypeUtilities.validateLength(input).floatValue() < 0.0f) {
            throw new RuntimeException(
                    "An empty or negative height value is an error.");
        }
    }

    /**
     * Update the given <code>VectorCanvas</code>
     */
    public void updateCanvas(VectorCanvas canvas) {
        // Validation is repeated because a caller may reach this method without showDialog; on
        // failure the message is shown and the document is left untouched.
        try {
            validateInputValue();
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // The new element is created by this document but is not attached until the append at the
        // end, after all attributes are set.
        SVGDocument doc = canvas.getSVGDocument();
        /*
         * Create a SVGImageElement
         */
        SVGElement imageElement = (SVGElement) doc.createElementNS(
                "http://www.w3.org/2000/svg",
                "image");

        // xlink href
        try {
            // The href is rebuilt from the field text rather than stored from the browse step, so
            // typed paths work too.
            File target = new File(hrefField.getText().trim());
            // The base URI is taken from the new element through Batik's AbstractNode helper and
            // is the reference point for the relative href.
            URI base = new URI(AbstractNode.getBaseURI(imageElement));
            // new File(URI) accepts only an absolute file: URI and throws otherwise; that
            // exception, like any from relativize, lands in the catch below.
            String relHref = IOUtilities.relativize(new File(base), target);
            // The attribute goes into the XLink namespace with its prefixed qualified name, the
            // form SVG image elements use for href.
            imageElement.setAttributeNS("http://www.w3.org/1999/xlink",
                    "xlink:href",
                    relHref);
        } catch (Exception e) {
            // After this message the method carries on, so the element is still built and inserted
            // without an href.
            JOptionPane.showMessageDialog(this,
                    "Base document not found.\n" + e.getMessage(),
                    "Value Error", JOptionPane.ERROR_MESSAGE);
        }

        // id
        String id = idField.getText().trim();
        // An empty id is skipped, so no id attribute is written.
        if (id.length() > 0) {
            imageElement.setId(id);
        }

        // x
        String xAttr = "x";
        String xVal = xField.getText().trim();
        if (xVal.length() > 0) { //not empty                    
            String zero = "0"; //compare 0
            try {
                // A value equal in length terms to "0" is not written; e.g. "0" is left out, and
                // rendering then uses SVG's default x of 0, while "10" is written verbatim.
                if (!DataTypeUtilities.identicalLength(xVal, zero)) {
                    imageElement.setAttributeNS(null, xAttr, xVal);
                }
            } catch (ParseException e) {
            }
        }
        // y
        String yAttr = "y";
        // y follows the same rule as x: empty, zero or unparsable values are left out.
        String yVal = yField.getText().trim();
        if (yVal.length() > 0) { //not empty                    
            String zero = "0"; //compare 0
            try {
                if (!DataTypeUtilities.identicalLength(yVal, zero)) {
                    imageElement.setAttributeNS(null, yAttr, yVal);
                }
            } catch (ParseException e) {
            }
        }

        // width           
        imageElement.setAttributeNS(null,
                "width",
                widthField.getText().trim());
        // height           
        imageElement.setAttributeNS(null,
                "height",
                heightField.getText().trim());

        // preserveAspectRatio attribute
        short align = SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMID;
        // These defaults remain in effect when a combo reports index -1 (no selection), so no
        // selection behaves like xMidYMid meet.
        short meetOrSlice = SVGPreserveAspectRatio.SVG_MEETORSLICE_MEET;
        // The switch mirrors the item order of the align combo model in initComponents.
        int i = preserveAspectRatioAlignCombo.getSelectedIndex();
        switch (i) {
            // Index 0, "none", disables uniform scaling so the image stretches to the given width
            // and height.
            case 0:
                align =
                        SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_NONE;
                break;
            case 1:
                align =
                        SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMIN;
                break;
            case 2:
                align =
                        SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMIN;
                break;
            case 3:
                align =
                        SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMIN;
                break;
            case 4:
                align =
                        SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMID;
                break;
            case 5:
                align =
                        SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMID;
                break;
            case 6:
                align =
                        SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMID;
                break;
            case 7:
                align =
                        SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMINYMAX;
                break;
            case 8:
                align =
                        SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMAX;
                break;
            case 9:
                align =
                        SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMAXYMAX;
                break;
        }
        // Index 0 is meet, which fits the whole image inside the box; index 1 is slice, which
        // fills the box and crops the overflow.
        switch (preserveAspectRatioMeetOrSliceCombo.getSelectedIndex()) {
            case 0:
                meetOrSlice = SVGPreserveAspectRatio.SVG_MEETORSLICE_MEET;
                break;
            case 1:
                meetOrSlice = SVGPreserveAspectRatio.SVG_MEETORSLICE_SLICE;
                break;
        }

        // default preserveAspectRatio value shall not be set explicitly
        boolean defaultSetting = false;
        // xMidYMid with meet is the SVG default for preserveAspectRatio, so that combination is
        // left implicit and no attribute is written.
        if (align == SVGPreserveAspectRatio.SVG_PRESERVEASPECTRATIO_XMIDYMID
                && meetOrSlice == SVGPreserveAspectRatio.SVG_MEETORSLICE_MEET) {
            defaultSetting = true;
        }

        // apply preserveAspectRatio to the base value of the animated attribute
        if (!defaultSetting) {
            // The cast holds because the element was created in the SVG namespace as "image";
            // writing through the base value of the animated attribute sets the attribute in the
            // DOM.
            SVGPreserveAspectRatio par = ((SVGImageElement) imageElement).
                    getPreserveAspectRatio().getBaseVal();
            par.setAlign(align);
            par.setMeetOrSlice(meetOrSlice);
        }

        // add undo/redo support
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(doc);
        // The undo step is opened just before the only structural change, so undoing "Insert
        // Image" removes the appended element.
        undoManager.start("Insert Image");

        // add the new element
        try {
            // The element is appended as the last child of the root, so it is painted above the
            // existing content.
            doc.getDocumentElement().appendChild(imageElement);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(
                    this, e.getMessage(),
                    "Insert Image",
                    JOptionPane.ERROR_MESSAGE);
        } finally {
            // end undo/redo support
            undoManager.end();
        }
        // The selection is replaced with the new element even if the append above failed and
        // showed an error.
        List sel = new ArrayList<>(1);
        sel.add(imageElement);
        canvas.getCanvasSelection().setSelectionList(sel);
        // Refreshing after the selection change repaints the canvas with the new element and its
        // selection.
        canvas.refresh();
    }
}
