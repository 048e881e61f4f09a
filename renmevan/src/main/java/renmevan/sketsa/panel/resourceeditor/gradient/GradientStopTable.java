package renmevan.sketsa.panel.resourceeditor.gradient;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.swing.colorchooser.ColorChooserButton;

import org.w3c.dom.svg.SVGGradientElement;

/**
 * Table of the stops of a gradient element, shown through a GradientStopTableModel: offset, color
 * and opacity per stop. The color column is painted as a swatch and edited with a color chooser.
 * Each cell edit is written to the DOM as its own undoable step, and a value the model refuses is
 * reported in a message dialog.
 */
public class GradientStopTable extends JTable {

    /** Creates a new instance of GradientStopTable */
    public GradientStopTable() {
        super(new GradientStopTableModel());
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // The model reports Color as the class of the color column.
        setDefaultRenderer(Color.class, new ColorRenderer());
        setDefaultEditor(Color.class, new ColorEditor());
    }

    /**
     * Set the gradient element whose stops are shown. Any edit in progress is dropped first,
     * because its row may not exist in the new element.
     */
    public void setGradientElement(SVGGradientElement element) {
        if (isEditing()) {
            getCellEditor().cancelCellEditing();
        }
        ((GradientStopTableModel) getModel()).setGradientElement(element);
    }

    /**
     * Writes the edited value through the model as one undo step. A value the model rejects
     * leaves the stop unchanged, and the model's message is shown.
     */
    public void setValueAt(Object value, int row, int column) {
        GradientStopTableModel model = (GradientStopTableModel) getModel();
        DOMUndoManager undoManager = DOMUndoManager.getUndoManager(model.getGradientElement().getOwnerDocument());
        undoManager.start("change gradient stop");
        try {
            super.setValueAt(value, row, column);
        } catch (RuntimeException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Value Error", JOptionPane.ERROR_MESSAGE);
        } finally {
            undoManager.end();
        }
    }

    /**
     * Paints the stop color as the cell background.
     */
    private static class ColorRenderer extends DefaultTableCellRenderer {
        public Component getTableCellRendererComponent(JTable table, Object value,
                boolean isSelected, boolean hasFocus, int row, int column) {
            super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
            setBackground((Color) value);
            return this;
        }
    }

    /**
     * Edits the stop color with a ColorChooserButton: the chooser opens when the button fires,
     * and editing stops with the chosen color (or the old one when the chooser is cancelled).
     */
    private static class ColorEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        private ColorChooserButton button;

        public ColorEditor() {
            button = new ColorChooserButton();
            button.setBorderPainted(false);
            button.addActionListener(this);
        }

        public Component getTableCellEditorComponent(JTable table, Object value,
                boolean isSelected, int row, int column) {
            button.setBackground((Color) value);
            return button;
        }

        public Object getCellEditorValue() {
            return button.getBackground();
        }

        public void actionPerformed(ActionEvent e) {
            fireEditingStopped();
        }
    }
}
