/*
 * Builds and drives a Swing form that edits one SVG feColorMatrix filter primitive element: its x,
 * y, width, height, in and result attributes, its type, and its values list. refreshProperty
 * copies the element's current attributes into the widgets, and refreshType picks which values
 * card to show for the type. Pressing Enter in a text field or changing a combo runs
 * fieldActionPerformed or valuesActionPerformed. These validate the text, write or remove
 * attributes inside one undo step, and then call refreshProperty so the form shows what the
 * element now holds. The refreshing and editing flags keep these two directions from setting each
 * other off.
 */
package renmevan.sketsa.panel.resourceeditor.filterprimitive;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.svg.SVGFEColorMatrixElement;
import org.w3c.dom.svg.SVGLength;

/**
 * Property panel for the feColorMatrix filter primitive.
 */
public class FEColorMatrixProperty extends AbstractFilterPrimitiveProperty {

    /**
     * True only while fieldActionPerformed or valuesActionPerformed is writing attributes;
     * refreshProperty returns at once while it is set, so the form is not reloaded in the middle
     * of an edit.
     */
    private boolean editing = false;
    /**
     * True while refreshProperty is loading widgets; both action handlers return at once while it
     * is set, because selecting combo items during a refresh fires action events that would
     * otherwise write the same values straight back to the element.
     */
    private boolean refreshing = false;
    /**
     * The 20 matrix text fields in row-major order, five per row for the red, green, blue and
     * alpha rows, so index i lines up with identityMatrix[i] and with the i-th number of the
     * values attribute.
     */
    private JTextField[] matrixFields;
    /**
     * Default matrix used both to fill fields the values attribute leaves out and to decide
     * whether the values attribute can be dropped entirely.
     */
    private float identityMatrix[];

    /**
     * Creates new FEColorMatrixProperty
     */
    public FEColorMatrixProperty() {
        // Must run first: it creates v0Field to v19Field, which are still null until then, and the
        // array below copies those references.
        initComponents();
        // custom init for matrixFields
        matrixFields = new JTextField[20];
        matrixFields[0] = this.v0Field;
        matrixFields[1] = this.v1Field;
        matrixFields[2] = this.v2Field;
        matrixFields[3] = this.v3Field;
        matrixFields[4] = this.v4Field;
        matrixFields[5] = this.v5Field;
        matrixFields[6] = this.v6Field;
        matrixFields[7] = this.v7Field;
        matrixFields[8] = this.v8Field;
        matrixFields[9] = this.v9Field;
        matrixFields[10] = this.v10Field;
        matrixFields[11] = this.v11Field;
        matrixFields[12] = this.v12Field;
        matrixFields[13] = this.v13Field;
        matrixFields[14] = this.v14Field;
        matrixFields[15] = this.v15Field;
        matrixFields[16] = this.v16Field;
        matrixFields[17] = this.v17Field;
        matrixFields[18] = this.v18Field;
        matrixFields[19] = this.v19Field;

        // NOTE: identity matrix of feColorMatrix is like this:
        identityMatrix = new float[] { 
                1, 0, 0, 0, 0,  // red
                0, 1, 0, 0, 0,  // green
                0, 0, 1, 0, 0,  // blue
                0, 0, 0, 1, 0   // alpha
            };

        // Runs last because it loops over matrixFields to attach listeners, so the array must
        // already be filled.
        initEventHandler();
    }

    /**
     * Creates every widget and lays them out: labelled x, y, width, height, in and result rows in
     * a two-column grid, then a titled group holding the type combo and a card panel for the
     * values editor, then a filler.
     */
    private void initComponents() {
        JLabel xLabel = new JLabel();
        xField = new JTextField();
        JLabel yLabel = new JLabel();
        yField = new JTextField();
        JLabel wLabel = new JLabel();
        wField = new JTextField();
        JLabel hLabel = new JLabel();
        hField = new JTextField();
        JLabel inLabel = new JLabel();
        inCombo = new JComboBox();
        JLabel resultLabel = new JLabel();
        resultField = new JTextField();
        jPanel1 = new JPanel();
        JLabel typeLabel = new JLabel();
        typeCombo = new JComboBox();
        JLabel valuesLabel = new JLabel();
        valuesPane = new JPanel();
        valuesMatrixPane = new JPanel();
        v0Field = new JTextField();
        v1Field = new JTextField();
        v2Field = new JTextField();
        v3Field = new JTextField();
        v4Field = new JTextField();
        v5Field = new JTextField();
        v6Field = new JTextField();
        v7Field = new JTextField();
        v8Field = new JTextField();
        v9Field = new JTextField();
        v10Field = new JTextField();
        v11Field = new JTextField();
        v12Field = new JTextField();
        v13Field = new JTextField();
        v14Field = new JTextField();
        v15Field = new JTextField();
        v16Field = new JTextField();
        v17Field = new JTextField();
        v18Field = new JTextField();
        v19Field = new JTextField();
        valuesSinglePane = new JPanel();
        singleValueField = new JTextField();
        valuesEmptyPane = new JPanel();
        fillerPane = new JPanel();

        // Column 0 holds right-aligned labels and column 1 holds fields that stretch horizontally;
        // rows come from the gridy values set below.
        setLayout(new GridBagLayout());

        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        setPreferredSize(new Dimension(200, 320));

        xLabel.setText("x");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints1.anchor = GridBagConstraints.EAST;
        add(xLabel, gridBagConstraints1);

        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints2.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints2.weightx = 1.0;
        // No gridx or gridy is set here, so the default relative placement puts the field beside
        // the x label in the first row.
        add(xField, gridBagConstraints2);

        yLabel.setText("y");
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        gridBagConstraints3.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints3.anchor = GridBagConstraints.EAST;
        add(yLabel, gridBagConstraints3);

        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 1;
        gridBagConstraints4.gridy = 1;
        gridBagConstraints4.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints4.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints4.insets = new Insets(2, 0, 0, 0);
        add(yField, gridBagConstraints4);

        wLabel.setText("width");
        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 2;
        gridBagConstraints5.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints5.anchor = GridBagConstraints.EAST;
        add(wLabel, gridBagConstraints5);

        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 1;
        gridBagConstraints6.gridy = 2;
        gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints6.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints6.insets = new Insets(2, 0, 0, 0);
        add(wField, gridBagConstraints6);

        hLabel.setText("height");
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 3;
        gridBagConstraints7.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints7.anchor = GridBagConstraints.EAST;
        add(hLabel, gridBagConstraints7);

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 1;
        gridBagConstraints8.gridy = 3;
        gridBagConstraints8.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints8.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints8.insets = new Insets(2, 0, 0, 0);
        add(hField, gridBagConstraints8);

        inLabel.setText("in");
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 4;
        gridBagConstraints9.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints9.anchor = GridBagConstraints.EAST;
        add(inLabel, gridBagConstraints9);

        inCombo.setEditable(true);
        // Editable, so besides the preset names the user can type any string, such as the result
        // name of an earlier primitive; the typed text is read back through getSelectedItem in
        // fieldActionPerformed.
        inCombo.setModel(new DefaultComboBoxModel(new String[] { "SourceGraphic", "SourceAlpha", "BackgroundImage", "BackgroundAlpha", "FillPaint", "StrokePaint" }));
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridx = 1;
        gridBagConstraints10.gridy = 4;
        gridBagConstraints10.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints10.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints10.insets = new Insets(2, 0, 0, 0);
        add(inCombo, gridBagConstraints10);

        resultLabel.setText("result");
        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridx = 0;
        gridBagConstraints11.gridy = 5;
        gridBagConstraints11.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints11.anchor = GridBagConstraints.EAST;
        add(resultLabel, gridBagConstraints11);

        GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
        gridBagConstraints12.gridx = 1;
        gridBagConstraints12.gridy = 5;
        gridBagConstraints12.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints12.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints12.insets = new Insets(2, 0, 0, 0);
        add(resultField, gridBagConstraints12);

        // Groups the type selector and the values editor under a titled border with its own
        // two-column grid.
        jPanel1.setLayout(new GridBagLayout());

        jPanel1.setBorder(new CompoundBorder(new TitledBorder("Composite"), new EmptyBorder(new Insets(0, 5, 5, 5))));
        typeLabel.setText("type");
        GridBagConstraints gridBagConstraints13 = new GridBagConstraints();
        gridBagConstraints13.gridx = 0;
        gridBagConstraints13.gridy = 0;
        gridBagConstraints13.insets = new Insets(0, 0, 0, 5);
        gridBagConstraints13.anchor = GridBagConstraints.WEST;
        jPanel1.add(typeLabel, gridBagConstraints13);

        // The order of these items matters: refreshType selects by index, with 0 matrix, 1
        // saturate, 2 hueRotate and 3 luminanceToAlpha.
        typeCombo.setModel(new DefaultComboBoxModel(new String[] { "matrix", "saturate", "hueRotate", "luminanceToAlpha" }));
        GridBagConstraints gridBagConstraints14 = new GridBagConstraints();
        gridBagConstraints14.gridx = 1;
        gridBagConstraints14.gridy = 0;
        gridBagConstraints14.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints14.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints14.weightx = 1.0;
        jPanel1.add(typeCombo, gridBagConstraints14);

        valuesLabel.setText("values");
        GridBagConstraints gridBagConstraints15 = new GridBagConstraints();
        gridBagConstraints15.gridx = 0;
        gridBagConstraints15.gridy = 1;
        gridBagConstraints15.insets = new Insets(2, 0, 0, 5);
        gridBagConstraints15.anchor = GridBagConstraints.NORTHWEST;
        jPanel1.add(valuesLabel, gridBagConstraints15);

        // A CardLayout shows one of three editors at a time; the card names added below must match
        // the strings refreshType passes to show.
        valuesPane.setLayout(new CardLayout());

        valuesMatrixPane.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints16 = new GridBagConstraints();
        gridBagConstraints16.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints16.anchor = GridBagConstraints.WEST;
        gridBagConstraints16.weightx = 1.0;
        // v0Field to v4Field use the default relative placement and so line up along the first row
        // of the matrix grid; from v5Field on, explicit gridx and gridy place each field at column
        // i mod 5 and row i / 5.
        valuesMatrixPane.add(v0Field, gridBagConstraints16);

        GridBagConstraints gridBagConstraints17 = new GridBagConstraints();
        gridBagConstraints17.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints17.anchor = GridBagConstraints.WEST;
        gridBagConstraints17.weightx = 1.0;
        valuesMatrixPane.add(v1Field, gridBagConstraints17);

        GridBagConstraints gridBagConstraints18 = new GridBagConstraints();
        gridBagConstraints18.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints18.anchor = GridBagConstraints.WEST;
        gridBagConstraints18.weightx = 1.0;
        valuesMatrixPane.add(v2Field, gridBagConstraints18);

        GridBagConstraints gridBagConstraints19 = new GridBagConstraints();
        gridBagConstraints19.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints19.anchor = GridBagConstraints.WEST;
        gridBagConstraints19.weightx = 1.0;
        valuesMatrixPane.add(v3Field, gridBagConstraints19);

        GridBagConstraints gridBagConstraints20 = new GridBagConstraints();
        gridBagConstraints20.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints20.anchor = GridBagConstraints.WEST;
        gridBagConstraints20.weightx = 1.0;
        valuesMatrixPane.add(v4Field, gridBagConstraints20);

        GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
        gridBagConstraints21.gridx = 0;
        gridBagConstraints21.gridy = 1;
        gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints21.anchor = GridBagConstraints.WEST;
        gridBagConstraints21.weightx = 1.0;
        valuesMatrixPane.add(v5Field, gridBagConstraints21);

        GridBagConstraints gridBagConstraints22 = new GridBagConstraints();
        gridBagConstraints22.gridx = 1;
        gridBagConstraints22.gridy = 1;
        gridBagConstraints22.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints22.anchor = GridBagConstraints.WEST;
        gridBagConstraints22.weightx = 1.0;
        valuesMatrixPane.add(v6Field, gridBagConstraints22);

        GridBagConstraints gridBagConstraints23 = new GridBagConstraints();
        gridBagConstraints23.gridx = 2;
        gridBagConstraints23.gridy = 1;
        gridBagConstraints23.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints23.anchor = GridBagConstraints.WEST;
        gridBagConstraints23.weightx = 1.0;
        valuesMatrixPane.add(v7Field, gridBagConstraints23);

        GridBagConstraints gridBagConstraints24 = new GridBagConstraints();
        gridBagConstraints24.gridx = 3;
        gridBagConstraints24.gridy = 1;
        gridBagConstraints24.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints24.anchor = GridBagConstraints.WEST;
        gridBagConstraints24.weightx = 1.0;
        valuesMatrixPane.add(v8Field, gridBagConstraints24);

        GridBagConstraints gridBagConstraints25 = new GridBagConstraints();
        gridBagConstraints25.gridx = 4;
        gridBagConstraints25.gridy = 1;
        gridBagConstraints25.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints25.anchor = GridBagConstraints.WEST;
        gridBagConstraints25.weightx = 1.0;
        valuesMatrixPane.add(v9Field, gridBagConstraints25);

        GridBagConstraints gridBagConstraints26 = new GridBagConstraints();
        gridBagConstraints26.gridx = 0;
        gridBagConstraints26.gridy = 2;
        gridBagConstraints26.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints26.anchor = GridBagConstraints.WEST;
        gridBagConstraints26.weightx = 1.0;
        valuesMatrixPane.add(v10Field, gridBagConstraints26);

        GridBagConstraints gridBagConstraints27 = new GridBagConstraints();
        gridBagConstraints27.gridx = 1;
        gridBagConstraints27.gridy = 2;
        gridBagConstraints27.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints27.anchor = GridBagConstraints.WEST;
        gridBagConstraints27.weightx = 1.0;
        valuesMatrixPane.add(v11Field, gridBagConstraints27);

        GridBagConstraints gridBagConstraints28 = new GridBagConstraints();
        gridBagConstraints28.gridx = 2;
        gridBagConstraints28.gridy = 2;
        gridBagConstraints28.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints28.anchor = GridBagConstraints.WEST;
        gridBagConstraints28.weightx = 1.0;
        valuesMatrixPane.add(v12Field, gridBagConstraints28);

        GridBagConstraints gridBagConstraints29 = new GridBagConstraints();
        gridBagConstraints29.gridx = 3;
        gridBagConstraints29.gridy = 2;
        gridBagConstraints29.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints29.anchor = GridBagConstraints.WEST;
        gridBagConstraints29.weightx = 1.0;
        valuesMatrixPane.add(v13Field, gridBagConstraints29);

        GridBagConstraints gridBagConstraints30 = new GridBagConstraints();
        gridBagConstraints30.gridx = 4;
        gridBagConstraints30.gridy = 2;
        gridBagConstraints30.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints30.anchor = GridBagConstraints.WEST;
        gridBagConstraints30.weightx = 1.0;
        valuesMatrixPane.add(v14Field, gridBagConstraints30);

        GridBagConstraints gridBagConstraints31 = new GridBagConstraints();
        gridBagConstraints31.gridx = 0;
        gridBagConstraints31.gridy = 3;
        gridBagConstraints31.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints31.anchor = GridBagConstraints.WEST;
        gridBagConstraints31.weightx = 1.0;
        valuesMatrixPane.add(v15Field, gridBagConstraints31);

        GridBagConstraints gridBagConstraints32 = new GridBagConstraints();
        gridBagConstraints32.gridx = 1;
        gridBagConstraints32.gridy = 3;
        gridBagConstraints32.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints32.anchor = GridBagConstraints.WEST;
        gridBagConstraints32.weightx = 1.0;
        valuesMatrixPane.add(v16Field, gridBagConstraints32);

        GridBagConstraints gridBagConstraints33 = new GridBagConstraints();
        gridBagConstraints33.gridx = 2;
        gridBagConstraints33.gridy = 3;
        gridBagConstraints33.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints33.anchor = GridBagConstraints.WEST;
        gridBagConstraints33.weightx = 1.0;
        valuesMatrixPane.add(v17Field, gridBagConstraints33);

        GridBagConstraints gridBagConstraints34 = new GridBagConstraints();
        gridBagConstraints34.gridx = 3;
        gridBagConstraints34.gridy = 3;
        gridBagConstraints34.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints34.anchor = GridBagConstraints.WEST;
        gridBagConstraints34.weightx = 1.0;
        valuesMatrixPane.add(v18Field, gridBagConstraints34);

        GridBagConstraints gridBagConstraints35 = new GridBagConstraints();
        gridBagConstraints35.gridx = 4;
        gridBagConstraints35.gridy = 3;
        gridBagConstraints35.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints35.anchor = GridBagConstraints.WEST;
        gridBagConstraints35.weightx = 1.0;
        valuesMatrixPane.add(v19Field, gridBagConstraints35);

        // Card for type matrix: the 4 by 5 grid of number fields.
        valuesPane.add(valuesMatrixPane, "valuesMatrix");

        valuesSinglePane.setLayout(new BorderLayout());

        // Card for saturate and hueRotate: one number field pinned to the top so it keeps its
        // preferred height.
        valuesSinglePane.add(singleValueField, BorderLayout.NORTH);

        valuesPane.add(valuesSinglePane, "valuesSingle");

        // Card for luminanceToAlpha and unknown types, which take no values.
        valuesPane.add(valuesEmptyPane, "valuesEmpty");

        GridBagConstraints gridBagConstraints36 = new GridBagConstraints();
        gridBagConstraints36.gridx = 1;
        gridBagConstraints36.gridy = 1;
        gridBagConstraints36.fill = GridBagConstraints.BOTH;
        gridBagConstraints36.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints36.insets = new Insets(2, 0, 0, 0);
        jPanel1.add(valuesPane, gridBagConstraints36);

        GridBagConstraints gridBagConstraints37 = new GridBagConstraints();
        gridBagConstraints37.gridx = 0;
        gridBagConstraints37.gridy = 6;
        gridBagConstraints37.gridwidth = 2;
        gridBagConstraints37.fill = GridBagConstraints.BOTH;
        gridBagConstraints37.insets = new Insets(5, 0, 0, 0);
        // The composite group takes row 6 and spans both columns.
        add(jPanel1, gridBagConstraints37);

        GridBagConstraints gridBagConstraints38 = new GridBagConstraints();
        gridBagConstraints38.gridx = 0;
        gridBagConstraints38.gridy = 7;
        gridBagConstraints38.gridwidth = 2;
        gridBagConstraints38.fill = GridBagConstraints.BOTH;
        gridBagConstraints38.weighty = 1.0;
        // The filler takes all extra vertical space (weighty 1.0), so the rows above stay packed
        // at the top of the panel.
        add(fillerPane, gridBagConstraints38);
    }

    /**
     * Connects widgets to the two edit paths: geometry, in, result and type go through
     * fieldActionPerformed, while the matrix and single value fields go through
     * valuesActionPerformed.
     */
    private void initEventHandler() {
        ActionListener fieldListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fieldActionPerformed(evt);
            }
        };

        xField.addActionListener(fieldListener);
        yField.addActionListener(fieldListener);
        wField.addActionListener(fieldListener);
        hField.addActionListener(fieldListener);
        resultField.addActionListener(fieldListener);
        inCombo.addActionListener(fieldListener);
        // A type change goes through fieldActionPerformed, which writes the type attribute; its
        // closing refreshProperty then calls refreshType, and that is what switches the values
        // card to match the new type.
        typeCombo.addActionListener(fieldListener);

        ActionListener valuesListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                valuesActionPerformed(evt);
            }
        };
        for(int i=0; i<this.matrixFields.length; i++) {
            this.matrixFields[i].addActionListener(valuesListener);
        }
        // The single field is shared by saturate and hueRotate; valuesActionPerformed reads the
        // type combo to decide which default applies.
        singleValueField.addActionListener(valuesListener);
    }

    /**
     * Refresh property view.
     *
     * <p>This method should put the value of the attribute so it can be
     * edited by this property.</p>
     */
    public void refreshProperty() {
        // With no element set there is nothing to display, so the widgets keep whatever they held
        // before.
        if (this.element == null) return;
        // Skipped while a handler is writing; the handler's finally block clears editing and then
        // calls this method itself, so the form still catches up afterwards.
        if(this.editing) return;
        this.refreshing = true;

        try {
            // The element is cast without a check, so a different element type would throw
            // ClassCastException here; the finally block still clears refreshing.
            SVGFEColorMatrixElement feElement = (SVGFEColorMatrixElement)this.element;

            // Base values are shown rather than animated values, so the fields reflect what is
            // stored in the attributes.
            SVGLength x = feElement.getX().getBaseVal();
            this.xField.setText( x.getValueAsString() );

            SVGLength y = feElement.getY().getBaseVal();
            this.yField.setText( y.getValueAsString() );

            SVGLength w = feElement.getWidth().getBaseVal();
            this.wField.setText( w.getValueAsString() );

            SVGLength h = feElement.getHeight().getBaseVal();
            this.hField.setText( h.getValueAsString() );

            String result = feElement.getResult().getBaseVal();
            this.resultField.setText(result);

            String in = feElement.getIn1().getBaseVal();
            // setSelectedItem fires an action event on the combo; fieldActionPerformed ignores it
            // because refreshing is true.
            this.inCombo.setSelectedItem(in);

            // Runs inside the try, so a parse failure in the values attribute still leaves
            // refreshing reset by the finally block.
            refreshType();

        }finally{
            this.refreshing = false;
        }
    }

    /**
     * Chooses the type combo entry and values card from the type attribute, and fills the visible
     * value fields from the values attribute. It must run with refreshing set, because
     * setSelectedIndex below fires an action event.
     */
    private void refreshType() {
        SVGFEColorMatrixElement feElement = (SVGFEColorMatrixElement)this.element;
        // Batik leaves getValues() unimplemented, so the numbers are read from the attribute.
        String valuesAtt = feElement.getAttributeNS(null, "values").trim();
        // Starts empty so that a missing or blank values attribute leaves every field at its
        // default.
        java.util.List valuesNL = new java.util.ArrayList();
        try {
            if (valuesAtt.length() > 0) valuesNL = DataTypeUtilities.validateNumberList(valuesAtt);
        } catch (java.text.ParseException e) {
            // A malformed list is rethrown unchecked with the parser's message and escapes
            // refreshProperty; no widget below this point is updated in that case.
            throw new RuntimeException(e.getMessage());
        }
        String typeAtt = feElement.getAttributeNS(null, "type");

        int selectedIndex;
        // An absent type attribute is treated as matrix, the first combo entry.
        if(typeAtt.length() == 0 || typeAtt.equalsIgnoreCase("matrix")) {
            selectedIndex = 0;
            // Every cell is first reset to identity, so cells the attribute does not cover show
            // defaults. For example, values "0.5 0 0 0 0" sets the red row to 0.5 0.0 0.0 0.0 0.0
            // and leaves the other three rows as identity.
            for(int i=0; i<this.identityMatrix.length; i++) {
                this.matrixFields[i].setText(Float.toString(this.identityMatrix[i]));
            }
            for(int i=0; i<valuesNL.size(); i++) {
                this.matrixFields[i].setText(Float.toString(((Number) valuesNL.get(i)).floatValue()));
            }

        }else if(typeAtt.equalsIgnoreCase("saturate")) {
            selectedIndex = 1;
            // Shows 1.0 when no values are given; a value is read only from the first number in
            // the list.
            this.singleValueField.setText(Float.toString(1));
            if (valuesNL.size() > 0) {
                this.singleValueField.setText(Float.toString(((Number) valuesNL.get(0)).floatValue()));
            }

        }else if(typeAtt.equalsIgnoreCase("hueRotate")) {
            selectedIndex = 2;
            // Shows 0.0 when no values are given; otherwise the first listed number is shown.
            this.singleValueField.setText(Float.toString(0));
            if (valuesNL.size() > 0) {
                this.singleValueField.setText(Float.toString(((Number) valuesNL.get(0)).floatValue()));
            }

        }else if(typeAtt.equalsIgnoreCase("luminanceToAlpha")) {
            // luminanceToAlpha takes no values, so no field is touched and the empty card is
            // shown.
            selectedIndex = 3;

        }else{
            // Any other type string also maps to index 3, so it displays as luminanceToAlpha
            // without the attribute being changed here.
            selectedIndex = 3;
        }

        // Index 0 shows the matrix grid, 3 the empty card, and 1 or 2 the single field.
        this.typeCombo.setSelectedIndex(selectedIndex);
        ((CardLayout) this.valuesPane.getLayout()).show(this.valuesPane,
                selectedIndex == 0 ? "valuesMatrix" : (selectedIndex == 3 ? "valuesEmpty" : "valuesSingle"));
        
    }

    /**
     * Writes geometry, in, result and type from the widgets to the element as one undoable change,
     * then reloads the form.
     */
    private void fieldActionPerformed(ActionEvent evt) {
        // Ignores the events that refreshProperty causes by selecting combo items.
        if (this.refreshing) return;

        SVGFEColorMatrixElement feElement = (SVGFEColorMatrixElement) this.element;

        this.editing = true;

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(this.element.getOwnerDocument());
        // start and end bracket every attribute change below into one undo step; end sits in
        // finally, so the step is also closed when validation fails part way through.
        undoManager.start("change attributes");
        try {
            // check x attribute   
            String attname = "x";
            String value = this.xField.getText().trim();
            // An x equal to 0% is removed rather than written, so the attribute is dropped when it
            // matches that default. Attributes already written before a later failure stay on the
            // element inside the same undo step.
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                feElement.setAttributeNS(null, attname, value);
            } else {
                feElement.removeAttributeNS(null, attname);
            }

            // check y attribute
            attname = "y";
            value = this.yField.getText().trim();
            if (!DataTypeUtilities.identicalLength(value, "0%")) {
                feElement.setAttributeNS(null, attname, value);
            } else {
                feElement.removeAttributeNS(null, attname);
            }

            // check width attribute
            attname = "width";
            value = this.wField.getText().trim();
            // validateLength is expected to throw on text it cannot parse; either that exception
            // or the negative check aborts the remaining writes and ends in the error dialog.
            if ( DataTypeUtilities.validateLength(value).floatValue() < 0) {
                // A negative width value is an error.
                throw new RuntimeException("A negative width value is an error.");
            }
            // A width equal to 100% is removed instead of written.
            if (!DataTypeUtilities.identicalLength(value, "100%")){
                feElement.setAttributeNS(null, attname, value);
            } else {
                feElement.removeAttributeNS(null, attname);
            }

            // check height attribute
            attname = "height";
            value = this.hField.getText().trim();
            if ( DataTypeUtilities.validateLength(value).floatValue() < 0) {
                // A negative height value is an error.
                throw new RuntimeException("A negative height value is an error.");
            }
            // A height equal to 100% is removed instead of written, as with width.
            if (!DataTypeUtilities.identicalLength(value, "100%")) {
                feElement.setAttributeNS(null, attname, value);
            } else {
                feElement.removeAttributeNS(null, attname);
            }

            // check result attribute
            attname = "result";
            value = this.resultField.getText().trim();
            // An empty result name removes the attribute instead of writing an empty string.
            if(value.length() > 0)
                feElement.setAttributeNS(null, attname, value);
            else
                feElement.removeAttributeNS(null, attname);

            // check in attribute
            attname = "in";
            // Because inCombo is editable, the selected item may be free text the user typed
            // rather than one of the presets.
            value = this.inCombo.getSelectedItem().toString().trim();
            if(value.length() > 0)
                feElement.setAttributeNS(null, attname, value);
            else
                feElement.removeAttributeNS(null, attname);

            // check type attribute
            attname = "type";
            value = this.typeCombo.getSelectedItem().toString().trim();
            // type is always written, even when it is matrix, unlike the geometry attributes,
            // which are dropped at their defaults.
            feElement.setAttributeNS(null, attname, value);

        } catch (Exception e) {
            // Any failure, whether from parsing, a negative size or a DOM error, is shown to the
            // user instead of propagating; the return still runs the finally block below.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            // Clearing editing before refreshProperty matters, because refreshProperty returns
            // early while editing is true.
            undoManager.end();
            this.editing = false;
            // show the values actually stored in the element
            refreshProperty();
        }
    }

    /**
     * Writes the values attribute from whichever editor matches the current type combo selection,
     * as one undoable change, then reloads the form.
     */
    private void valuesActionPerformed(ActionEvent evt) {
        if (this.refreshing) return;

        SVGFEColorMatrixElement feElement = (SVGFEColorMatrixElement) this.element;

        this.editing = true;

        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(this.element.getOwnerDocument());
        undoManager.start("change attributes");
        try {
            // The branch follows the combo selection, not the element's attribute. For
            // luminanceToAlpha nothing is written, but an empty undo step is still opened and
            // closed.
            String typeAtt = this.typeCombo.getSelectedItem().toString().trim();
            if(typeAtt.equalsIgnoreCase("matrix")) {
                // check values attribute
                float[] values = new float[this.matrixFields.length];
                for(int i=0; i < this.matrixFields.length; i++ ) {
                    // Every one of the 20 cells must parse; a single bad cell aborts the whole
                    // write and shows the error dialog, and the attribute is left unchanged.
                    values[i] = DataTypeUtilities.validateNumber(this.matrixFields[i].getText()).floatValue();
                }

                // Consider the default values
                boolean defaultValues = true;
                for(int i=0; i < values.length; i++ ) {
                    // Exact float comparison with identity: a matrix equal to identity in every
                    // cell counts as default.
                    if(values[i] != this.identityMatrix[i]) {
                        defaultValues = false;
                    }
                }
                // Check the value
                String attname = "values";
                // A default matrix removes the attribute, since an absent values attribute is read
                // back as identity by refreshType.
                if (!defaultValues) {
                    StringBuffer value = new StringBuffer();
                    for(int i=0; i < values.length; i++ ) {
                        // StringBuffer appends floats in Float.toString form, so an identity
                        // matrix with 0.5 in the first cell is written as "0.5 0.0 0.0 0.0 0.0 0.0
                        // 1.0 ..." with single spaces; the trailing space is trimmed below.
                        value.append(values[i]);
                        value.append(" ");
                    }
                    feElement.setAttributeNS(null, attname, value.toString().trim());
                } else {
                    feElement.removeAttributeNS(null, attname);
                }
            }else if(typeAtt.equalsIgnoreCase("saturate")) {
                // check values attribute
                String attname = "values";
                String value = this.singleValueField.getText().trim();
                // Called only to validate: it throws on non-numeric text, and the original text,
                // not a reformatted number, is what gets stored.
                DataTypeUtilities.validateNumber(value);

                // Consider the default values
                if (!DataTypeUtilities.identicalLength(value, Float.toString(1))) {
                    // Stored unless identicalLength matches it to "1.0", the saturate default that
                    // refreshType shows when the attribute is absent.
                    feElement.setAttributeNS(null, attname, value);
                } else {
                    feElement.removeAttributeNS(null, attname);
                }
            }else if(typeAtt.equalsIgnoreCase("hueRotate")) {
                // check values attribute
                String attname = "values";
                String value = this.singleValueField.getText().trim();
                DataTypeUtilities.validateNumber(value);

                // Consider the default values
                if (!DataTypeUtilities.identicalLength(value, Float.toString(0))) {
                    // Stored unless identicalLength matches it to "0.0", the hueRotate default
                    // that refreshType shows when the attribute is absent.
                    feElement.setAttributeNS(null, attname, value);
                } else {
                    feElement.removeAttributeNS(null, attname);
                }
            }

        } catch (Exception e) {
            // A parse failure in any value field ends here with an error dialog; the finally block
            // still closes the undo step and reloads the form, which overwrites the user's invalid
            // text with the stored values.
            JOptionPane.showMessageDialog(this, e.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
            return;
        } finally {
            undoManager.end();
            // Reset before refreshProperty, which returns early while editing is true.
            this.editing = false;
            // show the values actually stored in the element
            refreshProperty();
        }
    }

    // Variables declaration - do not modify
    protected JTextField xField;
    /**
     * The geometry and result fields are protected, while the other widgets are private.
     */
    protected JTextField yField;
    protected JTextField wField;
    protected JTextField hField;
    private JPanel fillerPane;
    private JComboBox inCombo;
    private JPanel jPanel1;
    protected JTextField resultField;
    private JTextField singleValueField;
    private JComboBox typeCombo;
    private JTextField v0Field;
    private JTextField v10Field;
    private JTextField v11Field;
    private JTextField v12Field;
    private JTextField v13Field;
    private JTextField v14Field;
    private JTextField v15Field;
    private JTextField v16Field;
    private JTextField v17Field;
    private JTextField v18Field;
    private JTextField v19Field;
    private JTextField v1Field;
    private JTextField v2Field;
    private JTextField v3Field;
    private JTextField v4Field;
    private JTextField v5Field;
    private JTextField v6Field;
    private JTextField v7Field;
    private JTextField v8Field;
    private JTextField v9Field;
    private JPanel valuesEmptyPane;
    private JPanel valuesMatrixPane;
    /**
     * Holds the three value editors as CardLayout cards named valuesMatrix, valuesSingle and
     * valuesEmpty.
     */
    private JPanel valuesPane;
    private JPanel valuesSinglePane;
    // End of variables declaration
}
