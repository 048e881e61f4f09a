/*
 * Shows a CharacterDataPane above an Ok/Cancel row and creates a comment, text or CDATA node of
 * the given SVG document for the user to edit. Call createDOMNode before showing so the pane has a
 * node to show. showDialog returns OK_OPTION or CANCEL_OPTION as set by the button handler, and
 * getDOMNode then writes the edited text into the node and returns it. The node is only created
 * here; nothing in this class inserts it into the document.
 */
package renmevan.sketsa.domeditor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGDocument;

public class AddCharacterDataDialog extends JDialog
{
    /**
     * Reset to CANCEL_OPTION by each showDialog call and changed only by buttonActionPerformed.
     */
    private int returnCode;
    private CharacterDataPane characterDataPane;
    private SVGDocument svgDocument;

    public AddCharacterDataDialog(Frame owner, String title, boolean modal, SVGDocument svgDoc)
    {
       super(owner, title, modal);

       JPanel panel = new JPanel();
       panel.setLayout(new BorderLayout());
       this.characterDataPane = new CharacterDataPane();
       panel.add(this.characterDataPane, BorderLayout.CENTER);
       panel.add(this.createButtonPane(), BorderLayout.SOUTH);

       this.setContentPane(panel);

       this.svgDocument = svgDoc;
    }

    /**
     * Both buttons share one listener and are told apart by their action commands, "ok" and
     * "cancel"; the leading glue pushes them to the right edge.
     */
    protected JPanel createButtonPane()
    {
       ActionListener actionListener = new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    buttonActionPerformed(e);
                }
            };
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        buttonPanel.add(Box.createHorizontalGlue());

        JButton okButton = new JButton("  Ok  ");
        okButton.setActionCommand("ok");
        okButton.addActionListener(actionListener);
        buttonPanel.add(okButton);

        buttonPanel.add(Box.createRigidArea(new Dimension(10, 0)));

        JButton cancelButton = new JButton("Cancel");
        cancelButton.setActionCommand("cancel");
        cancelButton.addActionListener(actionListener);
        buttonPanel.add(cancelButton);

        return buttonPanel;
    }

    public int showDialog()
    {
        // The owner can be null, in which case the dialog keeps its current location.
        return this.showDialog(this.getOwner());
    }

    public int showDialog(Component c)
    {
        if (c != null) {
           this.setLocationRelativeTo(c);
        }

        // Reset before showing, so closing the window without pressing a button reports cancel.
        this.returnCode = JOptionPane.CANCEL_OPTION;
        this.pack();
        // For a modal dialog this blocks until a button hides it, so the return below sees the
        // button's choice; a non-modal dialog returns CANCEL_OPTION at once.
        this.setVisible(true);

        return this.returnCode;
    }

    private void buttonActionPerformed(ActionEvent e)
    {
       // The match ignores case, and any command other than "ok" counts as cancel.
       if (e.getActionCommand().equalsIgnoreCase("ok")) {
           this.returnCode = JOptionPane.OK_OPTION;
       } else {
           this.returnCode = JOptionPane.CANCEL_OPTION;
       }
       this.setVisible(false);
    }

   /**
    * Comment and text nodes start with placeholder text and CDATA starts empty; any other node
    * type leaves the pane's previous node in place.
    */
   public void createDOMNode(short nodeType)
   {
       Node node = null;
       if (nodeType == Node.COMMENT_NODE) {
           node = this.svgDocument.createComment("comment");
       } else if (nodeType == Node.TEXT_NODE) {
             node = this.svgDocument.createTextNode("text");
       } else if (nodeType == Node.CDATA_SECTION_NODE) {
           node = this.svgDocument.createCDATASection("");
       }

       if (node != null) {
           this.characterDataPane.setDOMNode(node);
       }
   }

   public Node getDOMNode()
   {
       // The text typed in the pane is written into the node before it is handed out.
       this.characterDataPane.updateDOMNode();
       return this.characterDataPane.getDOMNode();
   }
}
