/*
 * Lets the user enter one of five affine transforms (translate, scale, rotate, skew or a raw a–f
 * matrix) and applies it to the graphics elements selected in the active canvas. Toolbar toggle
 * buttons switch a CardLayout of input panes and record the chosen kind in the transform field.
 * The Apply button makes applyToCanvas read that pane's text fields and build a
 * java.awt.geom.AffineTransform. It then prepends the transform as an SVG matrix to each selected
 * element's transform list, bracketed by one undo start/end pair. showDialog wraps a fresh panel
 * in a modal dialog and preselects the kind through setTransform. Selection bounds are divided by
 * the canvas zoom so that anchors and centres are in document user units.
 */
package renmevan.sketsa.command;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import renmevan.sketsa.Sketsa;
import renmevan.sketsa.WindowManager;
import renmevan.sketsa.canvas.CanvasModel;
import renmevan.sketsa.canvas.CanvasUtilities;
import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.undo.DOMUndoManager;

import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGMatrix;
import org.w3c.dom.svg.SVGTransform;
import org.w3c.dom.svg.SVGTransformList;
import org.w3c.dom.svg.SVGTransformable;

/**
 * Each instance is one independent form; nothing is static except the command names and bundles,
 * so several dialogs can exist without sharing field values.
 */
public class TransformPane extends JPanel {
    /** commands */
    public static final String TRANSFORM_TRANSLATE = "TRANSFORM_TRANSLATE";
    /**
     * Each of these strings has two roles: it is the action command of one toolbar toggle button
     * and the name of one card in centerPane. transformButtonActionPerformed passes the command
     * straight to CardLayout.show, so the two uses must stay identical or the card switch finds
     * nothing.
     */
    public static final String TRANSFORM_SCALE = "TRANSFORM_SCALE";
    public static final String TRANSFORM_ROTATE = "TRANSFORM_ROTATE";
    public static final String TRANSFORM_SKEW = "TRANSFORM_SKEW";
    public static final String TRANSFORM_MATRIX = "TRANSFORM_MATRIX";    
    
    /**
     * Loaded once when the class initialises; getBundle throws MissingResourceException if the
     * properties file is absent. The keys read from it are the rotate-centre, apply and close
     * button texts.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle("renmevan.sketsa.command.TransformPane");

    private static final ResourceBundle MESSAGES_BUNDLE =
            Sketsa.GLOBAL_RESOURCE_BUNDLE;    
    
    /**
     * The action command of the last toolbar button pressed, one of the TRANSFORM_ constants. It
     * stays null until a button fires. setTransform matches ignoring case, but it only triggers
     * doClick, so this field always receives the exact constant. applyToCanvas then compares it
     * case-sensitively.
     */
    private String transform;
    
    /** Creates new form TransformPane */
    public TransformPane() {
        // Builds the widgets first; the custom set-up below attaches listeners and action commands
        // to the toggle buttons created here, so the two calls cannot be swapped.
        initComponents();
        // No toolbar button is selected yet; the caller must select one (showDialog does so
        // through setTransform) before a transform kind is known.
        initCustomComponents();
    }
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        // Every component is created up front, before any layout call, because later steps add the
        // same objects into panes and constraints by reference.
        buttonGroup = new javax.swing.ButtonGroup();
        jToolBar1 = new javax.swing.JToolBar();
        translateButton = new javax.swing.JToggleButton();
        scaleButton = new javax.swing.JToggleButton();
        rotateButton = new javax.swing.JToggleButton();
        skewButton = new javax.swing.JToggleButton();
        matrixButton = new javax.swing.JToggleButton();
        centerPane = new javax.swing.JPanel();
        translatePane = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        txField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        tyField = new javax.swing.JTextField();
        jPanel2 = new javax.swing.JPanel();
        scalePane = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        sxField = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        syField = new javax.swing.JTextField();
        jPanel6 = new javax.swing.JPanel();
        scaleEqualToSxCheck = new javax.swing.JCheckBox();
        rotatePane = new javax.swing.JPanel();
        jLabel12 = new javax.swing.JLabel();
        angleField = new javax.swing.JTextField();
        jLabel10 = new javax.swing.JLabel();
        cxField = new javax.swing.JTextField();
        jLabel11 = new javax.swing.JLabel();
        cyField = new javax.swing.JTextField();
        rotateSelectionCenterButton = new javax.swing.JButton();
        jPanel4 = new javax.swing.JPanel();
        skewPane = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        skewXField = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        skewYField = new javax.swing.JTextField();
        jPanel5 = new javax.swing.JPanel();
        matrixPane = new javax.swing.JPanel();
        jLabel13 = new javax.swing.JLabel();
        aField = new javax.swing.JTextField();
        jLabel15 = new javax.swing.JLabel();
        cField = new javax.swing.JTextField();
        jLabel19 = new javax.swing.JLabel();
        eField = new javax.swing.JTextField();
        jLabel17 = new javax.swing.JLabel();
        bField = new javax.swing.JTextField();
        jLabel18 = new javax.swing.JLabel();
        dField = new javax.swing.JTextField();
        jLabel20 = new javax.swing.JLabel();
        fField = new javax.swing.JTextField();
        matrixFiller = new javax.swing.JPanel();
        buttonPane = new javax.swing.JPanel();
        applyButton = new javax.swing.JButton();
        closeButton = new javax.swing.JButton();

        // BorderLayout places the toolbar on the north edge, the card pane in the centre and the
        // Apply/Close row on the south edge.
        setLayout(new java.awt.BorderLayout());

        setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(10, 10, 10, 10)));
        // This minimum is later overridden by showDialog, which sets both preferred and minimum
        // size to 200×200.
        setMinimumSize(new java.awt.Dimension(280, 190));
        jToolBar1.setFloatable(false);
        jToolBar1.setBorderPainted(false);
        jToolBar1.setOpaque(false);
        // The ButtonGroup makes the five toggles mutually exclusive; initially none is selected
        // because no setSelected call is made.
        buttonGroup.add(translateButton);
        translateButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/panel/toolbox/translate.png")));
        translateButton.setFocusPainted(false);
        translateButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar1.add(translateButton);

        buttonGroup.add(scaleButton);
        scaleButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/panel/toolbox/scale.png")));
        scaleButton.setFocusPainted(false);
        scaleButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar1.add(scaleButton);

        buttonGroup.add(rotateButton);
        rotateButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/panel/toolbox/rotate.png")));
        rotateButton.setFocusPainted(false);
        rotateButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar1.add(rotateButton);

        buttonGroup.add(skewButton);
        skewButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/panel/toolbox/skew.png")));
        skewButton.setFocusPainted(false);
        skewButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar1.add(skewButton);

        buttonGroup.add(matrixButton);
        matrixButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/renmevan/sketsa/panel/toolbox/matrix.png")));
        matrixButton.setMargin(new java.awt.Insets(1, 1, 1, 1));
        jToolBar1.add(matrixButton);

        add(jToolBar1, java.awt.BorderLayout.NORTH);

        // Each input pane is added under its TRANSFORM_ constant as the card name. Until a toolbar
        // button fires, CardLayout shows the first card added, the translate pane.
        centerPane.setLayout(new java.awt.CardLayout());

        centerPane.setBorder(new javax.swing.border.EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        translatePane.setLayout(new java.awt.GridBagLayout());

        // Each GridBag pane uses column 0 for labels and column 1 for fields; constraints without
        // gridx/gridy use RELATIVE placement, which puts the first label and field in row 0.
        jLabel1.setText("tx");
        java.awt.GridBagConstraints gridBagConstraints1 = new java.awt.GridBagConstraints();
        gridBagConstraints1.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints1.insets = new java.awt.Insets(0, 0, 0, 5);
        translatePane.add(jLabel1, gridBagConstraints1);

        java.awt.GridBagConstraints gridBagConstraints2 = new java.awt.GridBagConstraints();
        gridBagConstraints2.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = java.awt.GridBagConstraints.NORTHWEST;
        translatePane.add(txField, gridBagConstraints2);

        jLabel2.setText("ty");
        java.awt.GridBagConstraints gridBagConstraints3 = new java.awt.GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints3.insets = new java.awt.Insets(2, 0, 0, 5);
        translatePane.add(jLabel2, gridBagConstraints3);

        java.awt.GridBagConstraints gridBagConstraints4 = new java.awt.GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints4.insets = new java.awt.Insets(2, 0, 0, 0);
        translatePane.add(tyField, gridBagConstraints4);

        // A null-layout empty panel in the last row with weight 1 in both directions absorbs all
        // spare space, so the labels and fields stay packed at the top-left. The same filler
        // pattern is repeated in every card.
        jPanel2.setLayout(null);

        java.awt.GridBagConstraints gridBagConstraints5 = new java.awt.GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.gridwidth = 2;
        gridBagConstraints5.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints5.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints5.weightx = 1.0;
        gridBagConstraints5.weighty = 1.0;
        translatePane.add(jPanel2, gridBagConstraints5);

        centerPane.add(translatePane, TRANSFORM_TRANSLATE);

        scalePane.setLayout(new java.awt.GridBagLayout());

        jLabel3.setText("sx");
        java.awt.GridBagConstraints gridBagConstraints6 = new java.awt.GridBagConstraints();
        gridBagConstraints6.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints6.insets = new java.awt.Insets(0, 0, 0, 5);
        scalePane.add(jLabel3, gridBagConstraints6);

        java.awt.GridBagConstraints gridBagConstraints7 = new java.awt.GridBagConstraints();
        gridBagConstraints7.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints7.anchor = java.awt.GridBagConstraints.NORTHWEST;
        scalePane.add(sxField, gridBagConstraints7);

        jLabel4.setText("sy");
        java.awt.GridBagConstraints gridBagConstraints8 = new java.awt.GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 1;
        gridBagConstraints8.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints8.insets = new java.awt.Insets(2, 0, 0, 5);
        scalePane.add(jLabel4, gridBagConstraints8);

        // Disabled at start because the "equal to sx" box below starts selected; the item listener
        // only reacts to changes, so these two initial states must agree.
        syField.setEnabled(false);
        java.awt.GridBagConstraints gridBagConstraints9 = new java.awt.GridBagConstraints();
        gridBagConstraints9.gridx = 1;
        gridBagConstraints9.gridy = 1;
        gridBagConstraints9.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints9.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints9.insets = new java.awt.Insets(2, 0, 0, 0);
        scalePane.add(syField, gridBagConstraints9);

        jPanel6.setLayout(null);

        java.awt.GridBagConstraints gridBagConstraints10 = new java.awt.GridBagConstraints();
        gridBagConstraints10.gridx = 0;
        gridBagConstraints10.gridy = 3;
        gridBagConstraints10.gridwidth = 2;
        gridBagConstraints10.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints10.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints10.weightx = 1.0;
        gridBagConstraints10.weighty = 1.0;
        scalePane.add(jPanel6, gridBagConstraints10);

        scaleEqualToSxCheck.setSelected(true);
        scaleEqualToSxCheck.setText("equal to sx");
        // Toggling the checkbox enables or disables syField; applyToCanvas checks the box itself
        // rather than the field's enabled state.
        scaleEqualToSxCheck.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                scaleEqualToSxCheckItemStateChanged(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints11 = new java.awt.GridBagConstraints();
        gridBagConstraints11.gridx = 1;
        gridBagConstraints11.gridy = 2;
        gridBagConstraints11.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints11.insets = new java.awt.Insets(2, 0, 0, 0);
        scalePane.add(scaleEqualToSxCheck, gridBagConstraints11);

        centerPane.add(scalePane, TRANSFORM_SCALE);

        rotatePane.setLayout(new java.awt.GridBagLayout());

        // Rows come from gridy, not from the order of add calls: angle is row 0, cx row 1, cy row
        // 2, the centre button row 3 and the filler row 4, although the cy label is added first.
        jLabel12.setText("cy");
        java.awt.GridBagConstraints gridBagConstraints12 = new java.awt.GridBagConstraints();
        gridBagConstraints12.gridx = 0;
        gridBagConstraints12.gridy = 2;
        gridBagConstraints12.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints12.insets = new java.awt.Insets(2, 0, 0, 5);
        rotatePane.add(jLabel12, gridBagConstraints12);

        java.awt.GridBagConstraints gridBagConstraints13 = new java.awt.GridBagConstraints();
        gridBagConstraints13.gridx = 1;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints13.anchor = java.awt.GridBagConstraints.NORTHWEST;
        rotatePane.add(angleField, gridBagConstraints13);

        jLabel10.setText("cx");
        java.awt.GridBagConstraints gridBagConstraints14 = new java.awt.GridBagConstraints();
        gridBagConstraints14.gridx = 0;
        gridBagConstraints14.gridy = 1;
        gridBagConstraints14.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints14.insets = new java.awt.Insets(2, 0, 0, 5);
        rotatePane.add(jLabel10, gridBagConstraints14);

        java.awt.GridBagConstraints gridBagConstraints15 = new java.awt.GridBagConstraints();
        gridBagConstraints15.gridx = 1;
        gridBagConstraints15.gridy = 1;
        gridBagConstraints15.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints15.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints15.insets = new java.awt.Insets(2, 0, 0, 0);
        rotatePane.add(cxField, gridBagConstraints15);

        jLabel11.setText("angle");
        java.awt.GridBagConstraints gridBagConstraints16 = new java.awt.GridBagConstraints();
        gridBagConstraints16.gridx = 0;
        gridBagConstraints16.gridy = 0;
        gridBagConstraints16.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints16.insets = new java.awt.Insets(0, 0, 0, 5);
        rotatePane.add(jLabel11, gridBagConstraints16);

        java.awt.GridBagConstraints gridBagConstraints17 = new java.awt.GridBagConstraints();
        gridBagConstraints17.gridx = 1;
        gridBagConstraints17.gridy = 2;
        gridBagConstraints17.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints17.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints17.insets = new java.awt.Insets(2, 0, 0, 0);
        rotatePane.add(cyField, gridBagConstraints17);

        // The button copies the selection centre into cxField and cyField so the rotation turns
        // about the middle of the selection.
        rotateSelectionCenterButton.setText(RESOURCE_BUNDLE.getString("rotateSelectionCenterButton"));
        rotateSelectionCenterButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                rotateSelectionCenterButtonActionPerformed(evt);
            }
        });

        java.awt.GridBagConstraints gridBagConstraints18 = new java.awt.GridBagConstraints();
        gridBagConstraints18.gridx = 1;
        gridBagConstraints18.gridy = 3;
        gridBagConstraints18.anchor = java.awt.GridBagConstraints.WEST;
        gridBagConstraints18.insets = new java.awt.Insets(2, 0, 0, 0);
        rotatePane.add(rotateSelectionCenterButton, gridBagConstraints18);

        jPanel4.setLayout(null);

        java.awt.GridBagConstraints gridBagConstraints19 = new java.awt.GridBagConstraints();
        gridBagConstraints19.gridx = 0;
        gridBagConstraints19.gridy = 4;
        gridBagConstraints19.gridwidth = 2;
        gridBagConstraints19.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints19.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints19.weightx = 1.0;
        gridBagConstraints19.weighty = 1.0;
        rotatePane.add(jPanel4, gridBagConstraints19);

        centerPane.add(rotatePane, TRANSFORM_ROTATE);

        // The skew pane takes two angles in degrees; applyToCanvas converts each to a shear factor
        // with tan.
        skewPane.setLayout(new java.awt.GridBagLayout());

        jLabel6.setText("skew x");
        java.awt.GridBagConstraints gridBagConstraints20 = new java.awt.GridBagConstraints();
        gridBagConstraints20.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints20.insets = new java.awt.Insets(0, 0, 0, 5);
        skewPane.add(jLabel6, gridBagConstraints20);

        java.awt.GridBagConstraints gridBagConstraints21 = new java.awt.GridBagConstraints();
        gridBagConstraints21.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.anchor = java.awt.GridBagConstraints.NORTHWEST;
        skewPane.add(skewXField, gridBagConstraints21);

        jLabel7.setText("skew y");
        java.awt.GridBagConstraints gridBagConstraints22 = new java.awt.GridBagConstraints();
        gridBagConstraints22.gridx = 0;
        gridBagConstraints22.gridy = 1;
        gridBagConstraints22.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints22.insets = new java.awt.Insets(2, 0, 0, 5);
        skewPane.add(jLabel7, gridBagConstraints22);

        java.awt.GridBagConstraints gridBagConstraints23 = new java.awt.GridBagConstraints();
        gridBagConstraints23.gridx = 1;
        gridBagConstraints23.gridy = 1;
        gridBagConstraints23.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints23.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints23.insets = new java.awt.Insets(2, 0, 0, 0);
        skewPane.add(skewYField, gridBagConstraints23);

        jPanel5.setLayout(null);

        java.awt.GridBagConstraints gridBagConstraints24 = new java.awt.GridBagConstraints();
        gridBagConstraints24.gridx = 0;
        gridBagConstraints24.gridy = 2;
        gridBagConstraints24.gridwidth = 2;
        gridBagConstraints24.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints24.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints24.weightx = 1.0;
        gridBagConstraints24.weighty = 1.0;
        skewPane.add(jPanel5, gridBagConstraints24);

        centerPane.add(skewPane, TRANSFORM_SKEW);

        // Fields are laid out the way the SVG matrix(a b c d e f) maps coordinates: a, c and e
        // form the x row (row 1) and b, d and f the y row (row 3), each column topped by its
        // label.
        matrixPane.setLayout(new java.awt.GridBagLayout());

        jLabel13.setText("a");
        matrixPane.add(jLabel13, new java.awt.GridBagConstraints());

        java.awt.GridBagConstraints gridBagConstraints26 = new java.awt.GridBagConstraints();
        gridBagConstraints26.gridx = 0;
        gridBagConstraints26.gridy = 1;
        gridBagConstraints26.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints26.anchor = java.awt.GridBagConstraints.NORTHWEST;
        matrixPane.add(aField, gridBagConstraints26);

        jLabel15.setText("c");
        java.awt.GridBagConstraints gridBagConstraints27 = new java.awt.GridBagConstraints();
        gridBagConstraints27.gridx = 1;
        gridBagConstraints27.gridy = 0;
        matrixPane.add(jLabel15, gridBagConstraints27);

        java.awt.GridBagConstraints gridBagConstraints28 = new java.awt.GridBagConstraints();
        gridBagConstraints28.gridx = 1;
        gridBagConstraints28.gridy = 1;
        gridBagConstraints28.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints28.anchor = java.awt.GridBagConstraints.NORTHWEST;
        matrixPane.add(cField, gridBagConstraints28);

        jLabel19.setText("e");
        matrixPane.add(jLabel19, new java.awt.GridBagConstraints());

        java.awt.GridBagConstraints gridBagConstraints30 = new java.awt.GridBagConstraints();
        gridBagConstraints30.gridx = 2;
        gridBagConstraints30.gridy = 1;
        gridBagConstraints30.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints30.anchor = java.awt.GridBagConstraints.NORTHWEST;
        matrixPane.add(eField, gridBagConstraints30);

        jLabel17.setText("b");
        java.awt.GridBagConstraints gridBagConstraints31 = new java.awt.GridBagConstraints();
        gridBagConstraints31.gridx = 0;
        gridBagConstraints31.gridy = 2;
        matrixPane.add(jLabel17, gridBagConstraints31);

        java.awt.GridBagConstraints gridBagConstraints32 = new java.awt.GridBagConstraints();
        gridBagConstraints32.gridx = 0;
        gridBagConstraints32.gridy = 3;
        gridBagConstraints32.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints32.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints32.weightx = 1.0;
        matrixPane.add(bField, gridBagConstraints32);

        jLabel18.setText("d");
        java.awt.GridBagConstraints gridBagConstraints33 = new java.awt.GridBagConstraints();
        gridBagConstraints33.gridx = 1;
        gridBagConstraints33.gridy = 2;
        matrixPane.add(jLabel18, gridBagConstraints33);

        java.awt.GridBagConstraints gridBagConstraints34 = new java.awt.GridBagConstraints();
        gridBagConstraints34.gridx = 1;
        gridBagConstraints34.gridy = 3;
        gridBagConstraints34.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints34.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints34.weightx = 1.0;
        matrixPane.add(dField, gridBagConstraints34);

        jLabel20.setText("f");
        java.awt.GridBagConstraints gridBagConstraints35 = new java.awt.GridBagConstraints();
        gridBagConstraints35.gridx = 2;
        gridBagConstraints35.gridy = 2;
        matrixPane.add(jLabel20, gridBagConstraints35);

        java.awt.GridBagConstraints gridBagConstraints36 = new java.awt.GridBagConstraints();
        gridBagConstraints36.gridx = 2;
        gridBagConstraints36.gridy = 3;
        gridBagConstraints36.fill = java.awt.GridBagConstraints.HORIZONTAL;
        gridBagConstraints36.weightx = 1.0;
        matrixPane.add(fField, gridBagConstraints36);

        // The filler spans all three matrix columns (gridwidth 3) so the spare space is taken
        // below the whole grid.
        matrixFiller.setLayout(null);

        java.awt.GridBagConstraints gridBagConstraints37 = new java.awt.GridBagConstraints();
        gridBagConstraints37.gridx = 0;
        gridBagConstraints37.gridy = 4;
        gridBagConstraints37.gridwidth = 3;
        gridBagConstraints37.fill = java.awt.GridBagConstraints.BOTH;
        gridBagConstraints37.anchor = java.awt.GridBagConstraints.NORTHWEST;
        gridBagConstraints37.weightx = 1.0;
        gridBagConstraints37.weighty = 1.0;
        matrixPane.add(matrixFiller, gridBagConstraints37);

        centerPane.add(matrixPane, TRANSFORM_MATRIX);

        add(centerPane, java.awt.BorderLayout.CENTER);

        // Apply leaves the dialog open so several transforms can be applied in sequence; only
        // Close hides the window.
        buttonPane.setLayout(new java.awt.FlowLayout(java.awt.FlowLayout.CENTER, 5, 0));

        applyButton.setText(RESOURCE_BUNDLE.getString("applyButton.text"));
        applyButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyButtonActionPerformed(evt);
            }
        });

        buttonPane.add(applyButton);

        closeButton.setText(RESOURCE_BUNDLE.getString("closeButton.text"));
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                closeButtonActionPerformed(evt);
            }
        });

        buttonPane.add(closeButton);

        add(buttonPane, java.awt.BorderLayout.SOUTH);

    }

    /**
     * While "equal to sx" is checked, sy is taken from sx and syField is ignored, so it is
     * disabled to show that; unchecking makes it editable and it is parsed on Apply.
     */
    private void scaleEqualToSxCheckItemStateChanged(java.awt.event.ItemEvent evt) {
        if (evt.getStateChange() == ItemEvent.SELECTED) {
            syField.setEnabled(false);
        } else {
            syField.setEnabled(true);
        }
    }

    /**
     * Fills the rotation-centre fields from the centre of the current selection in user units. If
     * nothing is selected the bounds are null and the fields keep their text. Example: canvas
     * bounds x=100, width=100 at zoom 2 become user x=50, width=50, so cxField gets "75.0".
     */
    private void rotateSelectionCenterButtonActionPerformed(java.awt.event.ActionEvent evt) {
        WindowManager wm = WindowManager.getInstance();
        VectorCanvas canvas = wm.getActiveCanvasWindow().getCanvas();
        Rectangle2D bbox = getSelectionBounds2D(canvas);
        if (bbox != null) {
            cxField.setText(Float.toString((float) bbox.getCenterX()));
            cyField.setText(Float.toString((float) bbox.getCenterY()));
        }
    }

    /**
     * Returns the selection bounds in user units: the canvas zoom is taken out of them.
     */
    private Rectangle2D getSelectionBounds2D(VectorCanvas canvas) {
        // Only scaling is undone: each coordinate and size is divided by the zoom factor, with no
        // offset subtracted. Example: bounds (40, 20, 200, 100) at zoom 2 give (20, 10, 100, 50).
        // A zoom of zero would yield infinite or NaN values under double division. A null
        // selection bounds is passed through as null.
        Rectangle2D bounds = canvas.getCanvasSelection().getSelectionBounds2D();
        double z = canvas.getZoomFactor();
        return (bounds == null) ? null : new Rectangle2D.Double(bounds.getX() / z, bounds.getY() / z,
                bounds.getWidth() / z, bounds.getHeight() / z);
    }

    private void closeButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Hiding the window, rather than disposing it, ends the blocking setVisible(true) call in
        // showDialog, which then disposes the dialog itself. Without a window ancestor the button
        // does nothing.
        Window window = SwingUtilities.getWindowAncestor(this);
        if (window != null)
            window.setVisible(false);

    }

    /**
     * Delegates to applyActionPerformed, which in turn runs applyToCanvas; the whole apply path
     * starts here.
     */
    private void applyButtonActionPerformed(java.awt.event.ActionEvent evt) {
        applyActionPerformed(evt);
    }
    
    private void initCustomComponents() {
        // One listener is shared by all five toggles; it tells them apart by action command alone.
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                transformButtonActionPerformed(evt);
            }
        };
        translateButton.addActionListener(listener);
        scaleButton.addActionListener(listener);
        rotateButton.addActionListener(listener);
        skewButton.addActionListener(listener);
        matrixButton.addActionListener(listener);
        
        // Setting the commands to the card names lets transformButtonActionPerformed feed them to
        // CardLayout.show and to the transform field without any mapping.
        translateButton.setActionCommand(TransformPane.TRANSFORM_TRANSLATE);
        scaleButton.setActionCommand(TransformPane.TRANSFORM_SCALE);
        rotateButton.setActionCommand(TransformPane.TRANSFORM_ROTATE);
        skewButton.setActionCommand(TransformPane.TRANSFORM_SKEW);
        matrixButton.setActionCommand(TransformPane.TRANSFORM_MATRIX);
    }
    
    /**
     * Builds a modal dialog owned by owner and blocks until the user closes it. The owner must be
     * a Dialog, a Frame or null: any other Window fails the Frame cast. With null, Swing supplies
     * a hidden shared owner frame and setLocationRelativeTo centres the dialog on screen. The
     * command must be non-null because setTransform calls equalsIgnoreCase on it.
     */
    public static void showDialog(Window owner, String command) {
        JDialog dialog = null;
        if (owner instanceof Dialog) {
            dialog = new JDialog((Dialog) owner, true);
        } else {
            dialog = new JDialog((Frame) owner, true);
        }
        dialog.setTitle("Transformation");
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
        TransformPane content = new TransformPane();
        // Both preferred and minimum size are forced to 200×200, replacing the 280×190 minimum set
        // in initComponents, so pack sizes the dialog around this value.
        Dimension size = new Dimension(200, 200);
        content.setPreferredSize(size);
        content.setMinimumSize(size);
        // Selecting the kind before the content pane is attached is enough, because doClick fires
        // the listener synchronously and switches the card at once.
        content.setTransform(command);
        dialog.setContentPane(content);
        dialog.pack();
        dialog.setLocationRelativeTo(owner);
        // On a modal dialog this call returns only after the window is hidden, either by the Close
        // button or by the window's close box.
        dialog.setVisible(true);
        // Runs after the modal loop returns; if the close box was used, DISPOSE_ON_CLOSE has
        // already disposed the dialog and this second dispose does no further harm.
        dialog.dispose(); //reclaim
    }
    
    /**
     * Matches the requested kind ignoring case and simulates a click on its toggle button. The
     * click selects the button in its group and fires the shared listener, which shows the card
     * and stores the exact constant. An unmatched string clicks nothing, leaving the field null
     * and the translate card showing.
     */
    private void setTransform(String transform) {
        if (transform.equalsIgnoreCase(TRANSFORM_TRANSLATE)) {
            translateButton.doClick();
        } else if (transform.equalsIgnoreCase(TRANSFORM_SCALE)) {
            scaleButton.doClick();
        } else if (transform.equalsIgnoreCase(TRANSFORM_ROTATE)) {
            rotateButton.doClick();
        } else if (transform.equalsIgnoreCase(TRANSFORM_SKEW)) {
            skewButton.doClick();
        } else if (transform.equalsIgnoreCase(TRANSFORM_MATRIX)) {
            matrixButton.doClick();
        }
    }
    
    /**
     * Reads the active canvas's selection, builds one AffineTransform from the current card's
     * fields, and prepends it to every selected transformable element. Every early return happens
     * before the undo manager is started, so start and end stay paired whenever changes are made.
     */
    private void applyToCanvas() {
        WindowManager wm = WindowManager.getInstance();
        VectorCanvas canvas = wm.getActiveCanvasWindow().getCanvas();
        SVGDocument document = canvas.getSVGDocument();
        CanvasModel model = canvas.getModel();
        // Raw selection items are filtered through CanvasUtilities.getGraphicsElement; an empty
        // result shows the canvas's "selection empty" error and changes nothing.
        List list = canvas.getCanvasSelection().getSelectionList();
        list = CanvasUtilities.getGraphicsElement(list);
        if (list.isEmpty()) {
            JOptionPane.showMessageDialog(this, VectorCanvas.RESOURCE_BUNDLE.getString("message.selectionEmpty.text"),
            VectorCanvas.RESOURCE_BUNDLE.getString("message.selectionEmpty.title"), JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Starts as identity; each branch either replaces it with set... calls or composes onto it
        // with translate/scale/shear.
        AffineTransform transform = new AffineTransform();
        if (this.transform.equals(TRANSFORM_TRANSLATE)) {
            try {
                // Text is trimmed before parsing. A blank or non-numeric field makes
                // Double.parseDouble throw NumberFormatException, whose message is shown in a
                // "Value Error" box, and nothing is applied.
                double tx = Double.parseDouble(txField.getText().trim());
                double ty = Double.parseDouble(tyField.getText().trim());
                transform.setToTranslation(tx, ty);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else if (this.transform.equals(TRANSFORM_SCALE)) {
            // Scale is anchored at the top-left corner of the selection rather than at the
            // user-space origin, so that corner stays put.
            Rectangle2D bounds2D = getSelectionBounds2D(canvas);
            try {
                double sx = Double.parseDouble(sxField.getText().trim());
                // sy starts equal to sx and is replaced only when the checkbox is cleared, so
                // syField is not parsed while the box is checked.
                double sy = sx;
                if (!scaleEqualToSxCheck.isSelected())
                    sy = Double.parseDouble(syField.getText().trim());
                // Composing translate(x,y)·scale·translate(−x,−y) scales about (x,y). Example:
                // with the corner at (10, 20) and sx = sy = 2, the corner stays at (10, 20) and
                // (15, 20) maps to (20, 20).
                transform.translate(bounds2D.getX(), bounds2D.getY());
                transform.scale(sx, sy);
                transform.translate(-bounds2D.getX(), -bounds2D.getY());
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else if (this.transform.equals(TRANSFORM_ROTATE)) {
            //rotate (<rotate-angle> [<cx> <cy>]) *
            try {
                // The angle is in degrees, matching the SVG rotate syntax, and is converted with
                // Math.toRadians.
                double angle = Double.parseDouble(angleField.getText().trim());
                // If either centre field has text, both are parsed, so filling only one of them
                // raises a parse error. If both are blank, the rotation is about the user-space
                // origin. Example: 90° about (50, 50) maps (100, 50) to (50, 100).
                if ((cxField.getText().trim().length() > 0) || (cyField.getText().trim().length() > 0)) {
                    double cx = Double.parseDouble(cxField.getText().trim());
                    double cy = Double.parseDouble(cyField.getText().trim());
                    transform.setToRotation(Math.toRadians(angle), cx, cy);
                } else {
                    transform.setToRotation(Math.toRadians(angle));
                }
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else if (this.transform.equals(TRANSFORM_SKEW)) {
            //skewX(<skewx-angle>) *
            //skewY(<skewy-angle>) *
            Rectangle2D bounds2D = getSelectionBounds2D(canvas);
            try {
                double shx = 0;
                // A blank skew field means no shear on that axis. A degree value becomes a shear
                // factor tan(π·deg/180), so 45° gives 1.0 and 0° gives 0. Near 90° the factor
                // grows very large.
                if (skewXField.getText().trim().length() > 0) {
                    shx = Math.tan(Math.PI * Double.parseDouble(skewXField.getText().trim()) / 180);
                }
                double shy = 0;
                if (skewYField.getText().trim().length() > 0) {
                    shy = Math.tan(Math.PI * Double.parseDouble(skewYField.getText().trim()) / 180);
                }
                // Shear about the corner: with the corner (10, 20) and skew x of 45°, point (10,
                // 30) is offset (0, 10), shears to (10, 10), and lands at (20, 30).
                transform.translate(bounds2D.getX(), bounds2D.getY());
                transform.shear(shx, shy);
                transform.translate(-bounds2D.getX(), -bounds2D.getY());
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else if (this.transform.equals(TRANSFORM_MATRIX)) {
            //matrix(<a> <b> <c> <d> <e> <f>) *     
            try {
                // All six fields are required; any blank one fails parsing.
                // AffineTransform.setTransform takes (m00, m10, m01, m11, m02, m12), which matches
                // the SVG order a, b, c, d, e, f, so the values pass straight through. Identity is
                // 1 0 0 1 0 0.
                double a = Double.parseDouble(aField.getText().trim());
                double b = Double.parseDouble(bField.getText().trim());
                double c = Double.parseDouble(cField.getText().trim());
                double d = Double.parseDouble(dField.getText().trim());
                double e = Double.parseDouble(eField.getText().trim());
                double f = Double.parseDouble(fField.getText().trim());
                transform.setTransform(a, b, c, d, e, f);
            } catch (Exception ex) {
                JOptionPane.showMessageDialog(this, ex.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
                return;
            }
        } else {
            // A transform value matching none of the five kinds applies nothing and shows no
            // message.
            return;
        }
        
        // getMatrix fills {m00, m10, m01, m11, m02, m12}, which are the SVG a to f in order. They
        // are narrowed to float below because SVGMatrix stores floats.
        double[] m = new double[6];
        transform.getMatrix(m);
        
        // Every element change in the loop is bracketed by one start/end pair labelled "Apply
        // Transform" on the document's undo manager.
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(document);
        undoManager.start("Apply Transform");
        for (int i = 0; i < list.size(); i++ ) {
            SVGElement element = (SVGElement) list.get(i);
            // Selected elements that do not implement SVGTransformable are skipped without a
            // message.
            if (element instanceof SVGTransformable) {
                // A fresh matrix is created from the root svg element for each element, and all
                // six entries are overwritten, so its starting values do not matter.
                SVGMatrix matrix = model.getSVGSVGElement().createSVGMatrix();
                matrix.setA((float) m[0]);
                matrix.setB((float) m[1]);
                matrix.setC((float) m[2]);
                matrix.setD((float) m[3]);
                matrix.setE((float) m[4]);
                matrix.setF((float) m[5]);
                    
                SVGTransform transform2 = model.getSVGSVGElement()
                                              .createSVGTransformFromMatrix(matrix);
                SVGTransformList tl = ((SVGTransformable) element)
                                        .getTransform()
                                        .getBaseVal();
                // Consolidating first collapses any existing list into a single matrix. The new
                // transform is then inserted at index 0, which makes it the outermost one, applied
                // after the element's own transform in its parent's coordinates. The second
                // consolidate multiplies the two into one matrix. Example: an existing
                // translate(5, 0) followed by a new scale of 2 gives matrix(2 0 0 2 10 0), since
                // x′ = 2(x + 5).
                tl.consolidate();
                tl.insertItemBefore(transform2, 0);
                tl.consolidate();
            }
        }
        undoManager.end();
        // Repaints the canvas after the DOM edits; it runs only when at least one element was
        // processed or the list was non-empty.
        canvas.refresh();
    }
    
    /**
     * Single entry point for the Apply button; the transform kind comes from the stored field, not
     * from the event.
     */
    private void applyActionPerformed(ActionEvent evt) {
        applyToCanvas();
    }
    
    /**
     * Shows the card named by the button's action command and remembers that command as the kind
     * that applyToCanvas will build. Both steps use the same string, so the visible pane and the
     * applied transform always agree.
     */
    private void transformButtonActionPerformed(ActionEvent evt) {
        String command = evt.getActionCommand();
        CardLayout layout = (CardLayout) centerPane.getLayout();
        layout.show(centerPane, command);
        this.transform = command;
    }
    
    // Variables declaration
    private javax.swing.JTextField aField;
    private javax.swing.JTextField angleField;
    private javax.swing.JButton applyButton;
    /**
     * Holds the five toolbar toggles so that at most one is selected.
     */
    private javax.swing.ButtonGroup buttonGroup;
    private javax.swing.JTextField bField;
    private javax.swing.JPanel buttonPane;
    private javax.swing.JTextField cField;
    /**
     * Its CardLayout is read back by transformButtonActionPerformed, so its layout must remain a
     * CardLayout.
     */
    private javax.swing.JPanel centerPane;
    private javax.swing.JButton closeButton;
    /**
     * Together with cyField; leaving both blank rotates about the user-space origin, and filling
     * either one requires both.
     */
    private javax.swing.JTextField cxField;
    private javax.swing.JTextField cyField;
    private javax.swing.JTextField dField;
    private javax.swing.JTextField eField;
    private javax.swing.JTextField fField;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel15;
    private javax.swing.JLabel jLabel17;
    private javax.swing.JLabel jLabel18;
    private javax.swing.JLabel jLabel19;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel20;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JPanel jPanel5;
    private javax.swing.JPanel jPanel6;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JPanel matrixFiller;
    private javax.swing.JToggleButton matrixButton;
    private javax.swing.JPanel matrixPane;
    private javax.swing.JToggleButton rotateButton;
    private javax.swing.JPanel rotatePane;
    private javax.swing.JButton rotateSelectionCenterButton;
    private javax.swing.JToggleButton scaleButton;
    private javax.swing.JCheckBox scaleEqualToSxCheck;
    private javax.swing.JPanel scalePane;
    private javax.swing.JToggleButton skewButton;
    private javax.swing.JPanel skewPane;
    private javax.swing.JTextField skewXField;
    private javax.swing.JTextField skewYField;
    private javax.swing.JTextField sxField;
    /**
     * Parsed only when the "equal to sx" box is cleared; otherwise sy is taken from sxField.
     */
    private javax.swing.JTextField syField;
    private javax.swing.JToggleButton translateButton;
    private javax.swing.JPanel translatePane;
    private javax.swing.JTextField txField;
    private javax.swing.JTextField tyField;
    
}
