/*
 * Provides a Swing panel that shows and edits the fill, fill-rule and fill-opacity of the SVG
 * elements in selectionList on canvas. refreshProperty reads the computed style of each selected
 * stylable element and takes the first element's value of each property as the reference. It shows
 * that value only when every later element agrees; otherwise the widget is left blank or the
 * "Different Values" card is shown. Each widget's listener writes the chosen value to all selected
 * stylable elements through DOMUtilities.updateProperty, inside one DOMUndoManager start/end
 * group, and then refreshes the canvas. Two flags keep the two directions apart: refresh silences
 * the listeners while refreshProperty sets the widgets, and editing makes refreshProperty return
 * while a listener is writing.
 */
package renmevan.sketsa.panel.propertyeditor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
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
 * Fill property editor panel. 
 * The Fill panel is based on org.w3c.dom.svg.SVGPaint interface.
 */
public class FillProperty extends AbstractPresentationProperty {
    
    /**
     * These values are also the indexes of the "none", "Color" and "URI" entries in fillTypeCombo
     * and, as strings, the names of the matching cards in colorTypePane, so the three must stay in
     * the same order.
     */
    private static final int FILL_NONE = 0;
    private static final int FILL_COLOR = 1;
    private static final int FILL_URI = 2;
    
    
    /**
     * True only while refreshProperty is pushing values into the widgets; setSelectedIndex and
     * setSelectedItem on a JComboBox fire ActionEvents, and every listener method returns at once
     * while this is set, so a refresh never writes back to the document.
     */
    private boolean refresh;
    /**
     * True while a listener is writing to the selected elements; any refreshProperty call made
     * during that time returns without touching the widgets.
     */
    private boolean editing;
    
    /** Creates new FillProperty */
    public FillProperty() {
        initComponents();
        initCustomComponents();
        refresh = false;
        editing = false;
    }
    
    /**
     * Builds the widget tree: the fill-type combo on top, and below it a grid of labels beside the
     * colour card panel, the rule combo and the opacity field.
     */
    private void initComponents() {
        mainPane = new JPanel();
        fillTypeComboPane = new JPanel();
        fillTypeCombo = new JComboBox<>();
        attributePane = new JPanel();
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        colorTypePane = new JPanel();
        fillMultiLabel = new JLabel();
        fillNoneLabel = new JLabel();
        fillColorButton = new ColorChooserButton();
        fillUriCombo = new JComboBox<>();
        ruleCombo = new JComboBox<>();
        opacityField = new JTextField();
        
        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        
        mainPane.setLayout(new GridBagLayout());
        
        fillTypeComboPane.setLayout(new BorderLayout());
        
        // Entry order must match FILL_NONE, FILL_COLOR and FILL_URI, because the selected index is
        // compared with those constants and used as a card name.
        fillTypeCombo.setModel(new DefaultComboBoxModel<>(new String[] {
                "none", "Color", "URI"
        }));
        fillTypeComboPane.add(fillTypeCombo, BorderLayout.CENTER);
        
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        mainPane.add(fillTypeComboPane, gridBagConstraints);
        
        attributePane.setLayout(new GridBagLayout());
        
        jLabel1.setText("color");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        attributePane.add(jLabel1, gridBagConstraints);

        jLabel2.setText("rule");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        attributePane.add(jLabel2, gridBagConstraints);
        
        jLabel3.setText("opacity");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(0, 0, 0, 5);
        attributePane.add(jLabel3, gridBagConstraints);
        
        // The four cards are named "-1", "0", "1" and "2" so that
        // Integer.toString(fillTypeCombo.getSelectedIndex()) picks a card directly; index -1 (no
        // selection) shows "Different Values".
        colorTypePane.setLayout(new CardLayout());
        
        fillMultiLabel.setText("Different Values");
        colorTypePane.add(fillMultiLabel, "-1");
        
        fillNoneLabel.setText("none");
        colorTypePane.add(fillNoneLabel, "0");
        
        fillColorButton.setText(" ");
        colorTypePane.add(fillColorButton, "1");
        
        colorTypePane.add(fillUriCombo, "2");
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        attributePane.add(colorTypePane, gridBagConstraints);
        
        // Index 0 ("nonzero") and index 1 ("evenodd") are what ruleComboActionPerformed and
        // refreshProperty map to and from the fill-rule values.
        ruleCombo.setModel(new DefaultComboBoxModel<>(new String[] {
                "nonzero", "evenodd"
        }));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        attributePane.add(ruleCombo, gridBagConstraints);
        
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        attributePane.add(opacityField, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        mainPane.add(attributePane, gridBagConstraints);
        
        add(mainPane, BorderLayout.NORTH);

    } // initComponents
    
    /**
     * Routes each widget's ActionEvent to its handler method.
     */
    private void initCustomComponents() {
        
        fillTypeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillTypeComboActionPerformed(e);
            }
        });
        
        fillColorButton.setFocusPainted(false);
        fillColorButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillColorButtonActionPerformed(e);
            }
        });
        
         fillUriCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fillUriComboActionPerformed(e);
            }
        });
        
        ruleCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ruleComboActionPerformed(e);
            }
        });   
        
        opacityField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                opacityFieldActionPerformed(e);
            }
        });  
    }

    /**
     * Walks selectionList and, for each SVGStylable element, compares its computed fill type,
     * colour or URI id, fill-rule and fill-opacity with the first element's, then loads the agreed
     * values into the widgets.
     */
    public void refreshProperty() {
        if (editing) return;
        
        if (canvas == null) return;
        
        // Set before any widget changes, including the URI combo rebuild, so the events those
        // changes fire are ignored by the handlers.
        refresh = true;
        
        
        SVGPaint paint = null;
        Color color = null;
        String urlID = null;
        String _rule = null;
        String _opacity = null;

        // Once a flag is set, that property is no longer read for later elements, and its widget
        // ends up blank.
        boolean typePaintDifferent = false;
        boolean colorPaintDifferent = false;
        boolean urlPaintDifferent = false;
        boolean rulePaintDifferent = false;
        boolean opacityPaintDifferent = false;
 
        // update uri combo
        refreshUriData();

        for(int i=0;i<selectionList.size();i++) {
            SVGElement selected = (SVGElement)selectionList.get(i);
            if (selected instanceof SVGStylable) {
                SVGStylable element = (SVGStylable)selected;
                CSSStyleDeclaration style;
                // The computed style is fetched through the document element cast to ViewCSS, with
                // a null pseudo-element, so inherited and default values are compared as well as
                // the element's own.
                ViewCSS view = (ViewCSS)selected.getOwnerDocument().getDocumentElement();
                style = view.getComputedStyle(selected, null);

                if (typePaintDifferent == false) { // test for fill color, paint type or uri
                    try {
                        SVGPaint p = (SVGPaint)style.getPropertyCSSValue("fill");
                        
                        // The first element's paint becomes the reference that every later
                        // element's fill type is compared against.
                        if (paint == null) {
                            paint = p;
                        }

                        int type = determineFillType(paint);
                        
                        // For example, a rect filled red followed by a circle with fill none gives
                        // FILL_COLOR against FILL_NONE, so all three fill flags are set and the
                        // combo is later cleared to -1.
                        if (type == determineFillType(p)) {
                            if (type == FILL_COLOR) {
                                Color c = null;
                                // RGB paints are converted from the paint value; currentColor is
                                // converted from its CSS text instead.
                                if (p.getPaintType() == SVGPaint.SVG_PAINTTYPE_RGBCOLOR
                                        || p.getPaintType() == SVGPaint.SVG_PAINTTYPE_RGBCOLOR_ICCCOLOR) {
                                    c = ColorConvertion.getColor(p);
                                } else if (p.getPaintType() == SVGPaint.SVG_PAINTTYPE_CURRENTCOLOR) {
                                    c = ColorConvertion.getColor(p.getCssText());
                                }
                                
                                if (color == null) {
                                    color = c;
                                }
                                
                                // Colours from different elements must be equal Color objects; the
                                // first non-null colour found is the reference.
                                if (color.equals(c) == false) {
                                    colorPaintDifferent = true;
                                }

                            } else if (type == FILL_URI) {
                                String url = style.getPropertyValue("fill");
                                // Takes the text between the last '#' and the first ')', for
                                // example "url(#grad1) red" gives "grad1".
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
                
                if (rulePaintDifferent == false) {
                    try {
                        // fill-rule and fill-opacity are compared as plain strings, so they agree
                        // only when the computed text is identical.
                        String r = style.getPropertyValue("fill-rule");
                        
                        if (_rule == null) {
                            _rule = r;
                        }
                        
                        if (_rule.equals(r) == false) {
                            rulePaintDifferent = true;
                        }
                    } catch (DOMException ex) {
                        rulePaintDifferent = true;
                    }                    
                }

                if (opacityPaintDifferent == false) {
                    try {
                        String opa = style.getPropertyValue("fill-opacity");
                        
                        if (_opacity == null) {
                            _opacity = opa;
                        }
                        
                        if (_opacity.equals(opa) == false) {
                            opacityPaintDifferent = true;
                        }
                    } catch (DOMException ex) {
                        opacityPaintDifferent = true;
                    }
                }
            }
        }
        
        // With no stylable element in the selection, paint stays null and the else branch clears
        // the combo, which shows the "Different Values" card.
        if ((typePaintDifferent  == false) && (paint != null)) {
            switch (paint.getPaintType()) {
                case SVGPaint.SVG_PAINTTYPE_RGBCOLOR:
                case SVGPaint.SVG_PAINTTYPE_RGBCOLOR_ICCCOLOR:
                case SVGPaint.SVG_PAINTTYPE_CURRENTCOLOR:
                    fillTypeCombo.setSelectedIndex(FILL_COLOR);
                    break;
                case SVGPaint.SVG_PAINTTYPE_NONE:
                    fillTypeCombo.setSelectedIndex(FILL_NONE);
                    break;
                case SVGPaint.SVG_PAINTTYPE_URI:
                case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR_ICCCOLOR:
                case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR:
                case SVGPaint.SVG_PAINTTYPE_URI_CURRENTCOLOR:
                case SVGPaint.SVG_PAINTTYPE_URI_NONE:
                    fillTypeCombo.setSelectedIndex(FILL_URI);
                    break;
                // An unlisted paint type leaves the combo's selection unchanged.
                default:
                 // noop
            }
        } else {
            fillTypeCombo.setSelectedIndex(-1);
        }
        
        // update color-type part panel
        CardLayout layout;
        layout = (CardLayout)(colorTypePane.getLayout());
        // Shows the card whose name is the selected index as text: -1, 0, 1 or 2.
        layout.show(colorTypePane, Integer.toString(fillTypeCombo.getSelectedIndex()));
        
        // update color for color-type panel
        if ((typePaintDifferent == false) && (colorPaintDifferent == false) && (color != null)) {
            // The button's background is where the colour is held; fillColorButtonActionPerformed
            // later reads it back to build the hex value it writes.
            fillColorButton.setBackground(color);
        } else {
            fillColorButton.setBackground(colorTypePane.getBackground());
        }
        
        // update url for uri-type panel
        if ((typePaintDifferent == false) && (urlPaintDifferent == false) && (urlID != null)) {
            // For example, a fill of "url(#grad1)" on every element selects "grad1", provided
            // refreshUriData found an element with that id under defs.
            fillUriCombo.setSelectedItem(urlID);
        } else {
            fillUriCombo.setSelectedIndex(-1);
        }
 
        // update rule
        if ((rulePaintDifferent == false) && (_rule != null)) {
            if (_rule.equalsIgnoreCase("nonzero")) {
                ruleCombo.setSelectedIndex(0);
            } else if (_rule.equalsIgnoreCase("evenodd")) {
                ruleCombo.setSelectedIndex(1);
            } else {
                ruleCombo.setSelectedIndex(-1);
            } 
        } else {
            ruleCombo.setSelectedIndex(-1);
        }
        
        // update opacity
        if ((opacityPaintDifferent == false) && (_opacity != null)) {
            // The opacity is shown as the computed text; an empty field means the elements
            // disagree or none was read.
            opacityField.setText(_opacity);
        } else {
            opacityField.setText("");
        }
        
        refresh = false;
    }
    
    /**
     * Rebuilds the URI choices as "none" followed by the ids of linear gradients, radial gradients
     * and patterns that are direct children of any defs element; deeper descendants are not
     * listed.
     */
    private void refreshUriData() {
        DefaultComboBoxModel model = (DefaultComboBoxModel)fillUriCombo.getModel();
        model.removeAllElements();
        
        // "none" must stay at index 0, because fillUriComboActionPerformed treats index 0 as
        // removing the URI fill.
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
     * Maps an SVGPaint type to FILL_NONE, FILL_COLOR or FILL_URI; any other type gives -1, and two
     * such paints therefore count as the same type in refreshProperty.
     */
    private int determineFillType(SVGPaint paint) {
        int type = -1;
        
        switch (paint.getPaintType()) {
            case SVGPaint.SVG_PAINTTYPE_RGBCOLOR:
            case SVGPaint.SVG_PAINTTYPE_RGBCOLOR_ICCCOLOR:
            case SVGPaint.SVG_PAINTTYPE_CURRENTCOLOR:
                type = FILL_COLOR;
                break;
            case SVGPaint.SVG_PAINTTYPE_NONE:
                type = FILL_NONE;
                break;
            case SVGPaint.SVG_PAINTTYPE_URI:
            case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR_ICCCOLOR:
            case SVGPaint.SVG_PAINTTYPE_URI_RGBCOLOR:
            case SVGPaint.SVG_PAINTTYPE_URI_CURRENTCOLOR:
            case SVGPaint.SVG_PAINTTYPE_URI_NONE:
                type = FILL_URI;
                break;
            default:
                // noop
        }
        
        return type;
    }
        
    private JComboBox fillTypeCombo;
    private JPanel fillTypeComboPane;
    private JPanel colorTypePane ;
    private JPanel mainPane;
    private JPanel attributePane;
    private JLabel fillMultiLabel;
    private JLabel fillNoneLabel;
    private JButton fillColorButton ;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JComboBox fillUriCombo;
    private JComboBox ruleCombo;
    private JTextField opacityField;

    /**
     * Only choosing "none" writes to the document; choosing Color or URI only switches to that
     * card, and the fill changes when the user then picks a colour or a URI there.
     */
    private void fillTypeComboActionPerformed(ActionEvent e) {
        if (refresh) return;
        
        if (canvas == null) return;

        // These early returns also skip the card switch below; during a refresh, refreshProperty
        // shows the card itself.
        if (selectionList.isEmpty()) return; 
        
        JComboBox c = (JComboBox)e.getSource();
        switch (c.getSelectedIndex()) {
            case FILL_NONE:
            {
                // editing is set before undo.start so that a refreshProperty call made while the
                // elements change does not reset the widgets mid-write.
                editing = true;
                DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
                undo.start("Change Fill property");
                String attrName = "fill";

                try {
                    for (int i=0;i<selectionList.size();i++) {
                        SVGElement selected = (SVGElement)selectionList.get(i);
                        if (selected instanceof SVGStylable) {
                            SVGStylable element = (SVGStylable)selected;
                            DOMUtilities.updateProperty(element, null, attrName, "none");
                        }
                    }
                } catch (org.w3c.dom.DOMException ex) {
                    // editing is cleared before refreshProperty, which would otherwise return at
                    // once, so the widgets are reloaded from the document after a failed write.
                    editing = false;
                    refreshProperty();
                } finally {
                    // The finally block always closes the undo group opened by undo.start, and
                    // clears editing, whether or not the write failed.
                    undo.end();
                    editing = false;
                    if (canvas != null) canvas.refresh();
                }
            }
            case FILL_COLOR:
            case FILL_URI:
        } // switch
        
        // update color-type part panel
        CardLayout layout;
        layout = (CardLayout)(colorTypePane.getLayout());
        // Shows the card matching the newly chosen type, so Color shows the colour button and URI
        // shows the URI combo.
        layout.show(colorTypePane, Integer.toString(fillTypeCombo.getSelectedIndex()));
    }
    
    /**
     * Writes the colour held in the button's background, as a hex string, as the fill of every
     * selected stylable element.
     */
    private void fillColorButtonActionPerformed(ActionEvent e) {
        if (refresh) return;
        
        if (canvas == null) return;

        if (selectionList.isEmpty()) return; 
        
        String attrName = "fill";
        editing = true;
        DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undo.start("Change Fill color");
              
        try {
            String svgcolor = ColorConvertion.toHexString(fillColorButton.getBackground());
            for (int i=0;i<selectionList.size();i++) {
                SVGElement selected = (SVGElement)selectionList.get(i);
                if (selected instanceof SVGStylable) {
                    SVGStylable element = (SVGStylable)selected;
                    DOMUtilities.updateProperty(element, null, attrName, svgcolor);
                }
            }
        } catch (Exception ex) {
            editing = false;
            refreshProperty();
            return;
        } finally {
            undo.end();
            editing = false;
            if (canvas != null) canvas.refresh();
        }

    }
    
    private void fillUriComboActionPerformed(ActionEvent e) {
        if (refresh) return;
        
        if (canvas == null) return;

        if (selectionList.isEmpty()) return; 
        
        JComboBox c = (JComboBox)e.getSource();
        String id = null;
        
        // Index 0 is the "none" entry that refreshUriData always adds first; any other entry is a
        // gradient or pattern id.
        if (c.getSelectedIndex() == 0) { // none
            id = null;
        } else {
            id = (String)c.getSelectedItem();
        }
        
        String attrName = "fill";
        editing = true;
        
        DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undo.start("Change Fill URI");
        
        try {
            for (int i=0;i<selectionList.size();i++) {
                SVGElement selected = (SVGElement)selectionList.get(i);
                if (selected instanceof SVGStylable) {
                    SVGStylable element = (SVGStylable)selected;
                    
                    // A null id, from "none" or from an empty selection, writes fill "none";
                    // otherwise choosing "grad1" writes "url(#grad1)".
                    if (id == null) {
                        DOMUtilities.updateProperty(element, null, attrName, "none");
                    } else {
                        DOMUtilities.updateProperty(element, null, attrName, "url(#"+id+")");
                    }
                }
            }
        } catch (Exception ex) {
            editing = false;
            refreshProperty();
            return;
        } finally {
                undo.end();
                editing = false;
                if (canvas != null) canvas.refresh(); 
        }           
    }
    
    private void ruleComboActionPerformed(ActionEvent e) {
        if (refresh) return;
        
        if (canvas == null) return;

        if (selectionList.isEmpty()) return; 
        
        JComboBox c = (JComboBox)e.getSource();
        int index = c.getSelectedIndex();
        
        String p = "fill-rule";
        editing = true;
        
        DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undo.start("Change Fill rule");
        
        try {
            for (int i=0;i<selectionList.size();i++) {
                SVGElement selected = (SVGElement)selectionList.get(i);
                if (selected instanceof SVGStylable) {
                    SVGStylable element = (SVGStylable)selected;
                    
                    // Index 0 passes null instead of the text "nonzero", and index 1 writes
                    // "evenodd"; an index of -1 matches neither case, so nothing is written
                    // although the undo group is still opened and closed.
                    switch (index) {
                        case 0:
                            DOMUtilities.updateProperty(element, null, p, null);
                            break;
                        case 1:
                            DOMUtilities.updateProperty(element, null, p, "evenodd");
                            break;
                    } // switch
                }
            }
        } catch (Exception ex) {
            editing = false;
            refreshProperty();
            return;
        } finally {
                undo.end();
                editing = false;
                if (canvas != null) canvas.refresh(); 
        }
    }
    
    /**
     * Validates the trimmed field text as a number from 0 to 1 and writes it as fill-opacity of
     * every selected stylable element, passing null when the value is exactly 1.
     */
    private void opacityFieldActionPerformed(ActionEvent e) {
        if (refresh) return;
        
        if (canvas == null) return;

        if (selectionList.isEmpty()) return; 
        
        String p = "fill-opacity";
        editing = true;
        DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undo.start("Change Fill opacity");
        
        try {
            boolean clear = false;
            String value = opacityField.getText().trim();
            Number no = DataTypeUtilities.validateNumber(value);
            
            // For example, "1.5" fails this check and "0.4" passes and is written exactly as
            // typed; an exception thrown by validateNumber takes the same catch path.
            if ((no.floatValue() < 0) || (no.floatValue() > 1)) {
                throw new RuntimeException("Valid opacity value 0.0(fully transparent) - 1.0(fully opaque)");
            }
            
            // Any text equal to 1, such as "1" or "1.0", passes null to updateProperty instead of
            // the value.
            if (no.floatValue() == 1) clear = true;
            
            for (int i=0;i<selectionList.size();i++) {
                SVGElement selected = (SVGElement)selectionList.get(i);
                if (selected instanceof SVGStylable) {
                    SVGStylable element = (SVGStylable)selected;
                    if (clear) {
                        DOMUtilities.updateProperty(element, null, p, null);
                    } else {
                        DOMUtilities.updateProperty(element, null, p, value);
                    } 
                }
            }
        } catch (Exception ex) {
            editing = false;
            // The exception's message is shown to the user, and refreshProperty then puts the
            // document's current opacity back into the field.
            JOptionPane.showMessageDialog(this, ex.getMessage(),
                    "Value Error", JOptionPane.ERROR_MESSAGE);
            refreshProperty();
            return;
        } finally {
                undo.end();
                editing = false;
                if (canvas != null) canvas.refresh(); 
        }
    }
    
}
