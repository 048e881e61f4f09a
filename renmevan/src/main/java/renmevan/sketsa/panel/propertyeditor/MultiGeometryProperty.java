package renmevan.sketsa.panel.propertyeditor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import renmevan.sketsa.canvas.CanvasUtilities;

import org.w3c.dom.svg.SVGElement;

/**
 * This class provides the property of a selection of several elements, or of a group. It
 * takes no element; it shows how many graphics elements the canvas selection holds,
 * counting those inside the selected groups.
 */
public class MultiGeometryProperty extends AbstractGeometryProperty {

    private JPanel mainPane;
    private JLabel countLabel;

    /**
     * Creates new form MultiGeometryProperty
     */
    public MultiGeometryProperty() {
        initComponents();
    }

    private void initComponents() {
        mainPane = new JPanel();
        JLabel jLabel1 = new JLabel();
        countLabel = new JLabel();

        setLayout(new BorderLayout());

        setBorder(new EmptyBorder(new Insets(10, 5, 5, 5)));
        mainPane.setLayout(new GridBagLayout());

        jLabel1.setText("multiple selections");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        mainPane.add(jLabel1, gridBagConstraints);

        countLabel.setText(" ");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.anchor = GridBagConstraints.NORTHWEST;
        gridBagConstraints.insets = new Insets(5, 0, 0, 0);
        mainPane.add(countLabel, gridBagConstraints);

        add(mainPane, BorderLayout.NORTH);
    }

    /**
     * Ignores the element; the panel reads the canvas selection in refreshProperty instead.
     */
    public void setSVGElement(SVGElement element) {
        // intentionally does nothing
    }

    /**
     * Shows the number of graphics elements in the canvas selection.
     */
    public void refreshProperty() {
        if (canvas == null) {
            return;
        }

        List l = CanvasUtilities.getGraphicsElement(canvas.getCanvasSelection().getSelectionList());
        countLabel.setText(l.size() + " elements");
    }
}
