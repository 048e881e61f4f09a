package renmevan.sketsa.panel.propertyeditor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.StringTokenizer;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.ColorConvertion;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.util.DataTypeUtilities;
import renmevan.swing.colorchooser.ColorChooserButton;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGLinearGradientElement;
import org.w3c.dom.svg.SVGPaint;
import org.w3c.dom.svg.SVGPatternElement;
import org.w3c.dom.svg.SVGRadialGradientElement;
import org.w3c.dom.svg.SVGStylable;

/**
 * Stroke property editor panel.
 * The stroke paint part is based on org.w3c.dom.svg.SVGPaint interface, as in the Fill panel;
 * the other parts edit stroke-width, stroke-opacity, stroke-dasharray, stroke-dashoffset,
 * stroke-linecap, stroke-linejoin and stroke-miterlimit.
 */
public class StrokeProperty extends AbstractPresentationProperty {

    /**
     * These values double as indexes into strokeTypeCombo and, through Integer.toString, as
     * card names in colorTypePane, so the combo items, the constants and the card names must
     * stay in the same order.
     */
    private static final int STROKE_NONE = 0;
    private static final int STROKE_COLOR = 1;
    private static final int STROKE_URI = 2;

    /**
     * The stroke properties other than the paint, in the order refreshProperty reads them.
     */
    private static final String WIDTH = "stroke-width";
    private static final String OPACITY = "stroke-opacity";
    private static final String DASHARRAY = "stroke-dasharray";
    private static final String DASHOFFSET = "stroke-dashoffset";
    private static final String LINECAP = "stroke-linecap";
    private static final String LINEJOIN = "stroke-linejoin";
    private static final String MITERLIMIT = "stroke-miterlimit";
    private static final String[] PROPERTIES = {
        WIDTH, OPACITY, DASHARRAY, DASHOFFSET, LINECAP, LINEJOIN, MITERLIMIT
    };

    /**
     * While true, the action handlers return at once; refreshProperty sets it so that the
     * setSelectedIndex calls it makes on the combos are not written back to the document.
     */
    private boolean refresh;
    /**
     * While true, refreshProperty returns at once, so an edit in progress is not overwritten by
     * a refresh before it finishes.
     */
    private boolean editing;

    /** Creates new StrokeProperty */
    public StrokeProperty() {
        initComponents();
        // Listeners are attached only after initComponents has set the combo models, so building
        // the panel fires no handler.
        initCustomComponents();
        refresh = false;
        editing = false;
    }

    private void initComponents() {
        mainPane = new JPanel();
        strokeTypeComboPane = new JPanel();
        strokeTypeCombo = new JComboBox<>();
        attributePane = new JPanel();
        colorTypePane = new JPanel();
        strokeMultiLabel = new JLabel();
        strokeNoneLabel = new JLabel();
        strokeColorButton = new ColorChooserButton();
        strokeUriCombo = new JComboBox<>();
        widthField = new JTextField();
        opacityField = new JTextField();
        dashArrayField = new JTextField();
        dashOffsetField = new JTextField();
        lineCapCombo = new JComboBox<>();
        lineJoinCombo = new JComboBox<>();
        miterLimitField = new JTextField();

        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));

        mainPane.setLayout(new GridBagLayout());

        strokeTypeComboPane.setLayout(new BorderLayout());

        // Item order must match STROKE_NONE, STROKE_COLOR and STROKE_URI, which are used as
        // indexes into this model.
        strokeTypeCombo.setModel(new DefaultComboBoxModel<>(new String[] {
                "none", "Color", "URI"
        }));
        strokeTypeComboPane.add(strokeTypeCombo, BorderLayout.CENTER);

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        mainPane.add(strokeTypeComboPane, gridBagConstraints);

        attributePane.setLayout(new GridBagLayout());

        colorTypePane.setLayout(new CardLayout());

        strokeMultiLabel.setText("Different Values");
        // Card "-1" is shown when strokeTypeCombo has no selection, which refreshProperty sets
        // when the selected elements disagree on paint type.
        colorTypePane.add(strokeMultiLabel, "-1");

        strokeNoneLabel.setText("none");
        colorTypePane.add(strokeNoneLabel, "0");

        strokeColorButton.setText(" ");
        colorTypePane.add(strokeColorButton, "1");

        colorTypePane.add(strokeUriCombo, "2");

        // Index 0 of each combo is the SVG initial value, which is written by removing the
        // property; refreshProperty and the combo handlers rely on this order.
        lineCapCombo.setModel(new DefaultComboBoxModel<>(new String[] {
                "butt", "round", "square"
        }));
        lineJoinCombo.setModel(new DefaultComboBoxModel<>(new String[] {
                "miter", "round", "bevel"
        }));

        String[] labels = {
            "color", "width", "opacity", "dash array", "dash offset", "line cap", "line join", "miter limit"
        };
        JComponent[] components = {
            colorTypePane, widthField, opacityField, dashArrayField, dashOffsetField,
            lineCapCombo, lineJoinCombo, miterLimitField
        };
        for (int i = 0; i < labels.length; i++) {
            JLabel label = new JLabel();
            label.setText(labels[i]);
            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 0;
            gridBagConstraints.gridy = i;
            gridBagConstraints.anchor = GridBagConstraints.EAST;
            gridBagConstraints.insets = new Insets(0, 0, 0, 5);
            attributePane.add(label, gridBagConstraints);

            gridBagConstraints = new GridBagConstraints();
            gridBagConstraints.gridx = 1;
            gridBagConstraints.gridy = i;
            gridBagConstraints.fill = GridBagConstraints.BOTH;
            gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
            gridBagConstraints.weightx = 1.0;
            gridBagConstraints.insets = new Insets(2, 0, 0, 0);
            attributePane.add(components[i], gridBagConstraints);
        }

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        mainPane.add(attributePane, gridBagConstraints);

        add(mainPane, BorderLayout.NORTH);

    } // initComponents

    private void initCustomComponents() {

        strokeTypeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                strokeTypeComboActionPerformed(e);
            }
        });

        strokeColorButton.setFocusPainted(false);
        strokeColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                strokeColorButtonActionPerformed(e);
            }
        });

        strokeUriCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                strokeUriComboActionPerformed(e);
            }
        });

        lineCapCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lineComboActionPerformed(e, LINECAP, "Change Stroke line cap");
            }
        });

        lineJoinCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                lineComboActionPerformed(e, LINEJOIN, "Change Stroke line join");
            }
        });

        widthField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                widthFieldActionPerformed(e);
            }
        });

        opacityField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                opacityFieldActionPerformed(e);
            }
        });

        dashArrayField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dashArrayFieldActionPerformed(e);
            }
        });

        dashOffsetField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dashOffsetFieldActionPerformed(e);
            }
        });

        miterLimitField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                miterLimitFieldActionPerformed(e);
            }
        });
    }

    /**
     * Loads the controls from the computed style of every selected element. For the paint and
     * each other stroke property the first stylable element supplies the reference value; any
     * later mismatch or DOMException marks that property as different, and its control is then
     * left empty. Elements that are not SVGStylable are ignored.
     */
    public void refreshProperty() {
        if (editing) return;

        if (canvas == null) return;

        refresh = true;

        SVGPaint paint = null;
        Color color = null;
        String urlID = null;

        boolean typePaintDifferent = false;
        boolean colorPaintDifferent = false;
        boolean urlPaintDifferent = false;

        // values[i] and different[i] belong to PROPERTIES[i]
        String[] values = new String[PROPERTIES.length];
        boolean[] different = new boolean[PROPERTIES.length];

        // update uri combo
        refreshUriData();

        for (int i = 0; i < selectionList.size(); i++) {
            SVGElement selected = (SVGElement)selectionList.get(i);
            if (selected instanceof SVGStylable) {
                // The computed style is used rather than the attribute, so strokes that come
                // from style sheets or inheritance are shown too.
                ViewCSS view = (ViewCSS)selected.getOwnerDocument().getDocumentElement();
                CSSStyleDeclaration style = view.getComputedStyle(selected, null);

                // Once the paint types differ, stroke is no longer read for the remaining elements.
                if (typePaintDifferent == false) {
                    try {
                        SVGPaint p = (SVGPaint)style.getPropertyCSSValue("stroke");

                        if (paint == null) {
                            paint = p;
                        }

                        int type = determineStrokeType(paint);

                        if (type == determineStrokeType(p)) {
                            if (type == STROKE_COLOR) {
                                Color c = null;
                                if ((p.getPaintType() == SVGPaint.SVG_PAINTTYPE_RGBCOLOR)
                                        || (p.getPaintType() == SVGPaint.SVG_PAINTTYPE_RGBCOLOR_ICCCOLOR)) {
                                    c = ColorConvertion.getColor(p);
                                } else if (p.getPaintType() == SVGPaint.SVG_PAINTTYPE_CURRENTCOLOR) {
                                    c = ColorConvertion.getColor(p.getCssText());
                                }

                                if (color == null) {
                                    color = c;
                                }

                                if (color.equals(c) == false) {
                                    colorPaintDifferent = true;
                                }

                            } else if (type == STROKE_URI) {
                                String url = style.getPropertyValue("stroke");
                                // Takes the text between the last '#' and the first ')',
                                // for example "url(#grad1) red" gives "grad1".
                                int end = url.indexOf(")");
                                String id = url.substring(url.lastIndexOf("#", end)+1, end);
                                if (urlID == null) {
                                    urlID = id;
                                }

                                if (urlID.equals(id) == false) {
                                    urlPaintDifferent = true;
                                }
                            }
                        } else {
                            typePaintDifferent = true;
                            colorPaintDifferent = true;
                            urlPaintDifferent = true;
                        }
                    } catch (DOMException ex) {
                        typePaintDifferent = true;
                        colorPaintDifferent = true;
                        urlPaintDifferent = true;
                    }
                }

                for (int j = 0; j < PROPERTIES.length; j++) {
                    if (different[j] == false) {
                        try {
                            String v = style.getPropertyValue(PROPERTIES[j]);

                            if (values[j] == null) {
                                values[j] = v;
                            }

                            if (values[j].equals(v) == false) {
                                different[j] = true;
                            }
                        } catch (DOMException ex) {
                            different[j] = true;
                        }
                    }
                }
            }
        }

        // paint stays null when nothing stylable is selected, and the type combo is then cleared.
        if ((typePaintDifferent == false) && (paint != null)) {
            int type = determineStrokeType(paint);
            if (type != -1) {
                strokeTypeCombo.setSelectedIndex(type);
            }
        } else {
            strokeTypeCombo.setSelectedIndex(-1);
        }

        // update color-type part panel
        CardLayout layout = (CardLayout)(colorTypePane.getLayout());
        layout.show(colorTypePane, Integer.toString(strokeTypeCombo.getSelectedIndex()));

        // update color for color-type panel
        if ((typePaintDifferent == false) && (colorPaintDifferent == false) && (color != null)) {
            strokeColorButton.setBackground(color);
        } else {
            strokeColorButton.setBackground(colorTypePane.getBackground());
        }

        // update url for uri-type panel
        if ((typePaintDifferent == false) && (urlPaintDifferent == false) && (urlID != null)) {
            strokeUriCombo.setSelectedItem(urlID);
        } else {
            strokeUriCombo.setSelectedIndex(-1);
        }

        // update the text fields; the computed text is shown as it is
        JTextField[] fields = {widthField, opacityField, dashArrayField, dashOffsetField, null, null, miterLimitField};
        for (int j = 0; j < PROPERTIES.length; j++) {
            if (fields[j] == null) continue;
            if ((different[j] == false) && (values[j] != null)) {
                fields[j].setText(values[j]);
            } else {
                fields[j].setText("");
            }
        }

        // update the line cap and line join combos; a value not in the list leaves them empty
        refreshCombo(lineCapCombo, different[4] ? null : values[4]);
        refreshCombo(lineJoinCombo, different[5] ? null : values[5]);

        refresh = false;
    }

    /**
     * Selects the item that equals value, ignoring case, or nothing when value is null or is
     * not in the list.
     */
    private void refreshCombo(JComboBox combo, String value) {
        int index = -1;
        if (value != null) {
            for (int i = 0; i < combo.getItemCount(); i++) {
                if (value.equalsIgnoreCase((String)combo.getItemAt(i))) {
                    index = i;
                }
            }
        }
        combo.setSelectedIndex(index);
    }

    /**
     * Rebuilds the URI list on every refresh. Index 0 is always "none", followed by the ids of
     * linear gradients, radial gradients and patterns that are direct children of any defs
     * element.
     */
    private void refreshUriData() {
        DefaultComboBoxModel model = (DefaultComboBoxModel)strokeUriCombo.getModel();
        model.removeAllElements();

        model.addElement("none");
        Document doc = (Document)canvas.getSVGDocument();
        NodeList nodes = doc.getElementsByTagName("defs");

        for (int i=0;i<nodes.getLength();i++) {
            NodeList children = nodes.item(i).getChildNodes();
            for (int j=0;j<children.getLength();j++) {
                Node node = children.item(j);
                if (node instanceof SVGLinearGradientElement ||
                        node instanceof SVGRadialGradientElement ||
                        node instanceof SVGPatternElement) {
                    model.addElement(((SVGElement)node).getId());
                }
            }
        }
    }

    /**
     * Maps an SVGPaint type to STROKE_NONE, STROKE_COLOR or STROKE_URI. Any other type returns
     * -1.
     */
    private int determineStrokeType(SVGPaint paint) {
        int type = -1;

        switch (paint.getPaintType()) {
            case SVGPaint.SVG_PAINTTYPE_RGBCOLOR:
            case SVGPaint.SVG_PAINTTYPE_RGBCOLOR_ICCCOLOR:
            case SVGPaint.SVG_PAINTTYPE_CURRENTCOLOR:
                type = STROKE_COLOR;
                break;
            case SVGPaint.SVG_PAINTTYPE_NONE:
                type = STROKE_NONE;
                break;
            case SVGPaint.SVG_PAINTTYPE_URI:
            case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR_ICCCOLOR:
            case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR:
            case SVGPaint.SVG_PAINTTYPE_URI_CURRENTCOLOR:
            case SVGPaint.SVG_PAINTTYPE_URI_NONE:
                type = STROKE_URI;
                break;
            default:
                // noop
        }

        return type;
    }

    /**
     * Writes one stroke property on every stylable selected element, as one undo step. A null
     * value removes the property.
     */
    private void updateProperty(String undoName, String name, String value) {
        editing = true;
        DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undo.start(undoName);

        try {
            for (int i=0;i<selectionList.size();i++) {
                SVGElement selected = (SVGElement)selectionList.get(i);
                if (selected instanceof SVGStylable) {
                    DOMUtilities.updateProperty((SVGStylable)selected, null, name, value);
                }
            }
        } catch (Exception ex) {
            // editing is cleared before refreshProperty, because otherwise the refresh would
            // return without reloading the controls.
            editing = false;
            refreshProperty();
        } finally {
            undo.end();
            editing = false;
            if (canvas != null) canvas.refresh();
        }
    }

    /**
     * Shows why a value was refused, then reloads the controls from the document, discarding
     * the refused text. Nothing is written.
     */
    private void showValueError(Exception ex) {
        JOptionPane.showMessageDialog(this, ex.getMessage(),
                "Value Error", JOptionPane.ERROR_MESSAGE);
        refreshProperty();
    }

    /**
     * True when an edit may be written: not during a refresh, and with a canvas and a selection.
     */
    private boolean isEditable() {
        return (refresh == false) && (canvas != null) && (selectionList.isEmpty() == false);
    }

    private JComboBox strokeTypeCombo;
    private JPanel strokeTypeComboPane;
    private JPanel colorTypePane;
    private JPanel mainPane;
    private JPanel attributePane;
    private JLabel strokeMultiLabel;
    private JLabel strokeNoneLabel;
    private JButton strokeColorButton;
    private JComboBox strokeUriCombo;
    private JTextField widthField;
    private JTextField opacityField;
    private JTextField dashArrayField;
    private JTextField dashOffsetField;
    private JComboBox lineCapCombo;
    private JComboBox lineJoinCombo;
    private JTextField miterLimitField;

    /**
     * Only "none" writes to the document. Choosing Color or URI only switches the card; the
     * value is written later, when a colour or a URI is picked.
     */
    private void strokeTypeComboActionPerformed(ActionEvent e) {
        if (isEditable() == false) return;

        JComboBox c = (JComboBox)e.getSource();
        if (c.getSelectedIndex() == STROKE_NONE) {
            updateProperty("Change Stroke property", "stroke", "none");
        }

        // update color-type part panel
        CardLayout layout = (CardLayout)(colorTypePane.getLayout());
        layout.show(colorTypePane, Integer.toString(strokeTypeCombo.getSelectedIndex()));
    }

    private void strokeColorButtonActionPerformed(ActionEvent e) {
        if (isEditable() == false) return;

        // The colour is taken from the button's background and written as a hex string.
        String svgcolor = ColorConvertion.toHexString(strokeColorButton.getBackground());
        updateProperty("Change Stroke color", "stroke", svgcolor);
    }

    private void strokeUriComboActionPerformed(ActionEvent e) {
        if (isEditable() == false) return;

        JComboBox c = (JComboBox)e.getSource();
        // Index 0 is the "none" entry added by refreshUriData and writes stroke "none". Any
        // other entry is written as "url(#id)", which is the form refreshProperty parses back.
        // No entry selected writes nothing.
        if (c.getSelectedIndex() == 0) {
            updateProperty("Change Stroke URI", "stroke", "none");
        } else if (c.getSelectedIndex() > 0) {
            updateProperty("Change Stroke URI", "stroke", "url(#" + c.getSelectedItem() + ")");
        }
    }

    /**
     * Line cap and line join: index 0 (butt, miter), the SVG initial value, removes the
     * property; no selection writes nothing.
     */
    private void lineComboActionPerformed(ActionEvent e, String name, String undoName) {
        if (isEditable() == false) return;

        JComboBox c = (JComboBox)e.getSource();
        int index = c.getSelectedIndex();
        if (index == 0) {
            updateProperty(undoName, name, null);
        } else if (index > 0) {
            updateProperty(undoName, name, (String)c.getSelectedItem());
        }
    }

    private void widthFieldActionPerformed(ActionEvent e) {
        if (isEditable() == false) return;

        String value = widthField.getText().trim();
        try {
            if (DataTypeUtilities.validateLength(value).floatValue() < 0) {
                throw new RuntimeException("Stroke width can not be negative");
            }
            // A width of 1, the SVG initial value, removes the property.
            if (DataTypeUtilities.identicalLength(value, "1")) {
                value = null;
            }
        } catch (Exception ex) {
            showValueError(ex);
            return;
        }
        updateProperty("Change Stroke width", WIDTH, value);
    }

    private void opacityFieldActionPerformed(ActionEvent e) {
        if (isEditable() == false) return;

        String value = opacityField.getText().trim();
        try {
            Number no = DataTypeUtilities.validateNumber(value);
            if ((no.floatValue() < 0) || (no.floatValue() > 1)) {
                throw new RuntimeException("Valid opacity value 0.0(fully transparent) - 1.0(fully opaque)");
            }
            // An opacity of exactly 1, the SVG initial value, removes the property.
            if (no.floatValue() == 1) {
                value = null;
            }
        } catch (Exception ex) {
            showValueError(ex);
            return;
        }
        updateProperty("Change Stroke opacity", OPACITY, value);
    }

    private void dashArrayFieldActionPerformed(ActionEvent e) {
        if (isEditable() == false) return;

        String value = dashArrayField.getText().trim();
        try {
            // An empty field or "none", the SVG initial value, removes the property. Otherwise
            // every length of the comma or space separated list must not be negative.
            if ((value.length() == 0) || value.equals("none")) {
                value = null;
            } else {
                StringTokenizer st = new StringTokenizer(value, " ,");
                while (st.hasMoreTokens()) {
                    if (DataTypeUtilities.validateLength(st.nextToken()).floatValue() < 0) {
                        throw new RuntimeException("Stroke dash array values can not be negative");
                    }
                }
            }
        } catch (Exception ex) {
            showValueError(ex);
            return;
        }
        updateProperty("Change Stroke dash array", DASHARRAY, value);
    }

    private void dashOffsetFieldActionPerformed(ActionEvent e) {
        if (isEditable() == false) return;

        String value = dashOffsetField.getText().trim();
        try {
            // An offset of 0, the SVG initial value, removes the property.
            if (DataTypeUtilities.identicalLength(value, "0")) {
                value = null;
            }
        } catch (Exception ex) {
            showValueError(ex);
            return;
        }
        updateProperty("Change Stroke dash offset", DASHOFFSET, value);
    }

    private void miterLimitFieldActionPerformed(ActionEvent e) {
        if (isEditable() == false) return;

        String value = miterLimitField.getText().trim();
        try {
            Number no = DataTypeUtilities.validateNumber(value);
            if (no.floatValue() < 1) {
                throw new RuntimeException("Valid miter limit value 1.0 or more");
            }
            // A miter limit of 4, the SVG initial value, removes the property.
            if (no.floatValue() == 4) {
                value = null;
            }
        } catch (Exception ex) {
            showValueError(ex);
            return;
        }
        updateProperty("Change Stroke miter limit", MITERLIMIT, value);
    }

}
