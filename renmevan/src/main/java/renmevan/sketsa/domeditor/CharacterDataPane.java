/*
 * A text area that edits one DOM character-data node, such as text, a comment or a CDATA section.
 * setDOMNode loads the node's data and clears the changed flag. A document listener sets the flag
 * on any edit, and updateDOMNode writes the text back only while the flag is set. The node passed
 * in must implement CharacterData, or the cast in setDOMNode throws ClassCastException.
 */
package renmevan.sketsa.domeditor;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import org.w3c.dom.CharacterData;
import org.w3c.dom.Node;

/**
 * CharacterDataPane
 */
public class CharacterDataPane extends JPanel {
    protected Node domNode;
    /**
     * Set by any insert, remove or attribute change in the text area and cleared only by
     * setDOMNode.
     */
    protected boolean changed = false;

    public CharacterDataPane() {
        this.initComponents();
        this.initCustomComponents();
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents

        JScrollPane jScrollPane1 = new JScrollPane();
        textArea = new JTextArea();

        setLayout(new BorderLayout());

        setBorder(new EmptyBorder(new java.awt.Insets(5, 5, 5, 5)));
        textArea.setLineWrap(true);
        textArea.setTabSize(4);
        textArea.setWrapStyleWord(true);
        jScrollPane1.setViewportView(textArea);

        add(jScrollPane1, BorderLayout.CENTER);

    }//GEN-END:initComponents

    private void initCustomComponents()
    {
        Document doc = this.textArea.getDocument();
        doc.addDocumentListener(new DocumentListener() {
                public void changedUpdate(DocumentEvent e) {
                    changed = true;
                }

                public void insertUpdate(DocumentEvent e) {
                    changed = true;
                }

                public void removeUpdate(DocumentEvent e) {
                    changed = true;
                }
            });
    }


    public void setDOMNode(Node node) {
        this.domNode = node;
        CharacterData cdata = (CharacterData) node;
        this.textArea.setText(cdata.getData());
        // Cleared after setText because setText itself fires the insert and remove events that set
        // the flag.
        this.changed = false;
    }

    public Node getDOMNode() {
        return this.domNode;
    }

    public boolean isChanged() {
        return this.changed;
    }

    public void updateDOMNode() {
       // Without an edit since the last setDOMNode, the node keeps its data untouched.
       if (this.changed == false) {
           return;
       }     
       // For character data the node value is its data, so this replaces the whole text; the flag
       // stays set, so later calls write again.
       this.domNode.setNodeValue(this.textArea.getText());
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JTextArea textArea;
    // End of variables declaration//GEN-END:variables

}
