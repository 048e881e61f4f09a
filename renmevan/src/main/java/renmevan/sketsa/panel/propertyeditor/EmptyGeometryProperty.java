/*
 * Shows a fixed "no selections" label in place of an element editor and ignores any element passed
 * to setSVGElement, so it never reads or changes the DOM.
 */
package renmevan.sketsa.panel.propertyeditor;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

import org.w3c.dom.svg.SVGElement;

/**
 * This class provide non geometry element property representation
 */
public class EmptyGeometryProperty extends AbstractGeometryProperty {

    private JPanel mainPane;

    /**
     * Creates new form EmptyGeometryProperty
     */
    public EmptyGeometryProperty() {
        initComponents();
    }

    private void initComponents() {
        mainPane = new JPanel();
        JLabel jLabel1 = new JLabel();

        setLayout(new BorderLayout());

        // The top inset of 10 leaves more space above the lone label than the 5 on the other
        // sides.
        setBorder(new EmptyBorder(new Insets(10, 5, 5, 5)));
        mainPane.setLayout(new GridBagLayout());

        jLabel1.setText("no selections");
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.gridy = 0;
        gridBagConstraints1.fill = GridBagConstraints.BOTH;
        gridBagConstraints1.anchor = GridBagConstraints.NORTHWEST;
        mainPane.add(jLabel1, gridBagConstraints1);

        add(mainPane, BorderLayout.NORTH);

    }

    public void setSVGElement(SVGElement element) {
        // intentionally does nothing
    }
}
