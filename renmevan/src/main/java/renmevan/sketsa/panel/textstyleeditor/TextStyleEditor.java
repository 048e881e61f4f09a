package renmevan.sketsa.panel.textstyleeditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.event.CanvasSelectionAdapter;
import renmevan.sketsa.canvas.event.CanvasSelectionEvent;
import renmevan.sketsa.canvas.text.TextCaret;
import renmevan.sketsa.canvas.text.TextDocument;
import renmevan.sketsa.canvas.text.TextEditor;
import renmevan.sketsa.panel.ExtendedPane;
import renmevan.sketsa.prefs.FontSetPreferences;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DOMUtilities;
import renmevan.sketsa.util.DataTypeUtilities;

import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGStylable;
import org.w3c.dom.svg.SVGTextElement;

/**
 * Text panel: font family (one of the font sets of FontSetPreferences), size, weight and style of
 * the selected text. While the canvas text editor has characters selected, only those characters
 * change; otherwise every selected text element changes as a whole. With no text element
 * selected the controls are disabled.
 */
public class TextStyleEditor extends ExtendedPane {

    private static final String[] FONT_SIZES = {
        "8", "9", "10", "11", "12", "14", "16", "18", "20", "24", "28", "32", "36", "48", "72"
    };
    private static final String[] FONT_WEIGHTS = {
        "normal", "bold", "bolder", "lighter",
        "100", "200", "300", "400", "500", "600", "700", "800", "900"
    };
    private static final String[] FONT_STYLES = { "normal", "italic", "oblique" };

    private VectorCanvas canvas;
    /** The SVGTextElements of the canvas selection. */
    private List selectionList = new ArrayList();
    private CanvasSelectionHandler canvasSelectionHandler;
    private CaretListener caretHandler;

    /**
     * While true, the action handlers return at once; refreshProperty sets it so that the values
     * it puts into the controls are not written back to the document.
     */
    private boolean refresh;

    private JComboBox familyCombo;
    private JComboBox sizeCombo;
    private JComboBox weightCombo;
    private JComboBox styleCombo;
    private JButton fontSetButton;

    /** Creates a new instance of TextStyleEditor */
    public TextStyleEditor() {
        setPreferredSize(new Dimension(230, 150));
        // The combos' longest entries would make the layout's minimum wider than the other docked
        // panels', and the docked pane would take that width from the workspace.
        setMinimumSize(new Dimension(150, 114));
        initComponents();

        canvasSelectionHandler = new CanvasSelectionHandler();
        caretHandler = new CaretListener() {
            public void caretUpdate(CaretEvent e) {
                refreshProperty();
            }
        };

        loadFontSets();
        updateTextStyleEditor(new ArrayList()); // by default not active
    }

    private void initComponents() {
        JPanel mainPane = new JPanel();
        familyCombo = new JComboBox();
        sizeCombo = new JComboBox(FONT_SIZES);
        weightCombo = new JComboBox(FONT_WEIGHTS);
        styleCombo = new JComboBox(FONT_STYLES);
        fontSetButton = new JButton("...");

        setLayout(new BorderLayout());
        setBorder(new EmptyBorder(new Insets(5, 5, 5, 5)));
        mainPane.setLayout(new GridBagLayout());

        addRow(mainPane, 0, "font", familyCombo);
        addRow(mainPane, 1, "size", sizeCombo);
        addRow(mainPane, 2, "weight", weightCombo);
        addRow(mainPane, 3, "style", styleCombo);

        // Opens the font chooser on the font sets that the family combo offers.
        fontSetButton.setToolTipText("Font sets");
        fontSetButton.setMargin(new Insets(1, 1, 1, 1));
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(2, 2, 0, 0);
        mainPane.add(fontSetButton, gridBagConstraints);

        // The size combo is editable so any length can be typed; it is checked before use.
        sizeCombo.setEditable(true);

        add(mainPane, BorderLayout.NORTH);

        familyCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                familyComboActionPerformed(e);
            }
        });
        sizeCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                sizeComboActionPerformed(e);
            }
        });
        weightCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyProperty("font-weight", (String) weightCombo.getSelectedItem());
            }
        });
        styleCombo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                applyProperty("font-style", (String) styleCombo.getSelectedItem());
            }
        });
        fontSetButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                fontSetButtonActionPerformed(e);
            }
        });
    }

    private void addRow(JPanel panel, int row, String text, JComboBox combo) {
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = row;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(2, 0, 0, 5);
        panel.add(new JLabel(text), gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = row;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(2, 0, 0, 0);
        panel.add(combo, gridBagConstraints);
    }

    /**
     * Follows the selection of the given canvas, and the caret of its text editor. A null canvas
     * leaves the panel idle.
     */
    public void setCanvas(VectorCanvas canvas) {
        // The handlers are detached from the old canvas first, so it can no longer update this
        // panel once another canvas is set.
        if (this.canvas != null) {
            this.canvas.getCanvasSelection().removeSelectionListener(canvasSelectionHandler);
            this.canvas.getTextEditor().getCaret().removeCaretListener(caretHandler);
        }

        this.canvas = canvas;

        if (this.canvas == null) {
            updateTextStyleEditor(new ArrayList());
            return;
        }

        canvas.getCanvasSelection().addSelectionListener(canvasSelectionHandler);
        canvas.getTextEditor().getCaret().addCaretListener(caretHandler);

        updateTextStyleEditor(canvas.getCanvasSelection().getSelectionList());
    }

    /**
     * Keeps the text elements of the given selection, and enables the controls only when there is
     * at least one.
     */
    private void updateTextStyleEditor(List l) {
        selectionList = new ArrayList();
        if (l != null) {
            for (int i = 0; i < l.size(); i++) {
                if (l.get(i) instanceof SVGTextElement) {
                    selectionList.add(l.get(i));
                }
            }
        }

        boolean enabled = (canvas != null) && !selectionList.isEmpty();
        familyCombo.setEnabled(enabled);
        sizeCombo.setEnabled(enabled);
        weightCombo.setEnabled(enabled);
        styleCombo.setEnabled(enabled);

        refreshProperty();
    }

    /**
     * Fills the family combo with the font sets of FontSetPreferences, each shown as its
     * comma-separated names.
     */
    private void loadFontSets() {
        boolean oldRefresh = refresh;
        refresh = true;
        try {
            List fontSetList = FontSetPreferences.getInstance().getFontSetList();
            DefaultComboBoxModel model = new DefaultComboBoxModel();
            for (int i = 0; i < fontSetList.size(); i++) {
                model.addElement(FontSetPreferences.listToString((List) fontSetList.get(i)));
            }
            familyCombo.setModel(model);
            familyCombo.setSelectedIndex(-1);
        } finally {
            refresh = oldRefresh;
        }
    }

    /**
     * Shows the font of the edited characters (the element that owns the character at the start
     * of the caret selection) or else of the first selected text element, from its computed
     * style. A family that matches no font set leaves the family combo empty.
     */
    public void refreshProperty() {
        refresh = true;
        try {
            loadFontSets();

            SVGElement element = getReferenceElement();
            if (element == null) {
                sizeCombo.setSelectedItem("");
                weightCombo.setSelectedIndex(-1);
                styleCombo.setSelectedIndex(-1);
                return;
            }

            ViewCSS view = (ViewCSS) element.getOwnerDocument().getDocumentElement();
            CSSStyleDeclaration style = view.getComputedStyle(element, null);

            List family = FontSetPreferences.stringToList(style.getPropertyValue("font-family"));
            List fontSetList = FontSetPreferences.getInstance().getFontSetList();
            familyCombo.setSelectedIndex(-1);
            for (int i = 0; i < fontSetList.size(); i++) {
                if (isSameFontSet(family, (List) fontSetList.get(i))) {
                    familyCombo.setSelectedIndex(i);
                    break;
                }
            }

            sizeCombo.setSelectedItem(style.getPropertyValue("font-size"));
            // Values that are not in the list leave the combo empty.
            weightCombo.setSelectedIndex(-1);
            weightCombo.setSelectedItem(style.getPropertyValue("font-weight"));
            styleCombo.setSelectedIndex(-1);
            styleCombo.setSelectedItem(style.getPropertyValue("font-style"));
        } finally {
            refresh = false;
        }
    }

    /**
     * Font names are compared in order, ignoring case.
     */
    private boolean isSameFontSet(List family, List fontSet) {
        if (family.size() != fontSet.size()) {
            return false;
        }
        for (int i = 0; i < family.size(); i++) {
            if (!((String) family.get(i)).equalsIgnoreCase((String) fontSet.get(i))) {
                return false;
            }
        }
        return true;
    }

    private SVGElement getReferenceElement() {
        if (canvas == null || selectionList.isEmpty()) {
            return null;
        }

        int[] range = getCharacterRange();
        if (range != null) {
            SVGElement element = canvas.getTextEditor().getDocument().getSVGElement(range[0]);
            if (element != null) {
                return element;
            }
        }
        return (SVGElement) selectionList.get(0);
    }

    /**
     * Returns the start and the length of the characters selected in the text editor, or null when
     * the editor is not editing one of the selected text elements or no character is selected.
     */
    private int[] getCharacterRange() {
        TextEditor textEditor = canvas.getTextEditor();
        if (!textEditor.isEditable()) {
            return null;
        }
        if (!selectionList.contains(textEditor.getDocument().getSVGTextElement())) {
            return null;
        }

        TextCaret caret = textEditor.getCaret();
        int dot = caret.getDot();
        int mark = caret.getMark();
        if (dot == mark) {
            return null;
        }
        return new int[] { Math.min(dot, mark), Math.abs(dot - mark) };
    }

    /**
     * Writes one font property to the selected characters, or to every selected text element when
     * no characters are selected, as one undoable step, and refreshes the canvas.
     */
    private void applyProperty(String name, String value) {
        if (refresh) return;

        if (canvas == null) return;

        if (selectionList.isEmpty()) return;

        if (value == null) return;

        int[] range = getCharacterRange();
        if (range != null) {
            Map attribute = new HashMap();
            attribute.put(name, value);
            TextDocument document = canvas.getTextEditor().getDocument();
            try {
                // The document groups the change in one undo step and repaints the text.
                document.setCharacterAttributes(range[0], range[1], attribute);
            } catch (BadLocationException e) {
                // no op, the selection is no longer in the text
            }
            refreshProperty();
            return;
        }

        DOMUndoManager undo = DOMUndoManager.getUndoManager(canvas.getSVGDocument());
        undo.start("Change Text Style");
        try {
            for (int i = 0; i < selectionList.size(); i++) {
                SVGStylable element = (SVGStylable) selectionList.get(i);
                DOMUtilities.updateProperty(element, null, name, value);
            }
        } catch (org.w3c.dom.DOMException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Text", JOptionPane.ERROR_MESSAGE);
        } finally {
            undo.end();
            canvas.refresh();
        }
        refreshProperty();
    }

    /**
     * The font names of the chosen set are joined by commas, and names holding a space are quoted,
     * so "Times New Roman" is written as 'Times New Roman'.
     */
    private void familyComboActionPerformed(ActionEvent e) {
        int index = familyCombo.getSelectedIndex();
        if (index < 0) return;

        List fontSet = (List) FontSetPreferences.getInstance().getFontSetList().get(index);
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < fontSet.size(); i++) {
            String font = (String) fontSet.get(i);
            if (i > 0) {
                sb.append(", ");
            }
            if (font.indexOf(' ') >= 0) {
                sb.append('\'').append(font).append('\'');
            } else {
                sb.append(font);
            }
        }
        applyProperty("font-family", sb.toString());
    }

    /**
     * A size that is not a valid length is refused, and the combo goes back to the current size.
     */
    private void sizeComboActionPerformed(ActionEvent e) {
        if (refresh) return;

        // An edited entry fires both "comboBoxChanged" and "comboBoxEdited"; only the first is used.
        if (!"comboBoxChanged".equals(e.getActionCommand())) return;

        Object item = sizeCombo.getSelectedItem();
        if (item == null) return;
        String value = item.toString().trim();
        try {
            DataTypeUtilities.validateLength(value);
        } catch (Exception ex) {
            refreshProperty();
            return;
        }
        applyProperty("font-size", value);
    }

    /**
     * Edits the font sets in a FontChooserPane. On OK the sets are stored in FontSetPreferences,
     * so they are kept for the next session.
     */
    private void fontSetButtonActionPerformed(ActionEvent e) {
        FontSetPreferences prefs = FontSetPreferences.getInstance();
        if (FontChooserPane.showDialog(this, prefs.getFontSetList(), true) == JOptionPane.OK_OPTION) {
            prefs.save();
        }
        refreshProperty();
    }

    /**
     * Every change of the selected elements updates the panel.
     */
    private class CanvasSelectionHandler extends CanvasSelectionAdapter {

        public void valueChanged(CanvasSelectionEvent e) {
            updateTextStyleEditor(e.getSelectionList());
        }
    }
}
