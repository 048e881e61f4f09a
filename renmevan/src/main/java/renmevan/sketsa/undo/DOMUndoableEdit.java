/*
 * Holds one DOM mutation taken from a mutation event and reverses or repeats it on the live nodes.
 * The constructor snapshots the node's parent and child index at event time. Undo and redo branch
 * on the event type string and, for attributes, on the change kind, with redo doing the opposite
 * of undo. The base class guards each call, so redo is only allowed after undo.
 */
package renmevan.sketsa.undo;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;

import org.w3c.dom.Attr;
import org.w3c.dom.CharacterData;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.events.MutationEvent;

public class DOMUndoableEdit extends AbstractUndoableEdit {
    
    private String type;
    
    private Node node;
    
    private Node parentNode;
    
    private int index;
    
    private Node relatedNode;
    
    private String prevValue;
    
    private String newValue;
    
    private String attrName;
    
    private short attrChange;
    
    public DOMUndoableEdit(String type, Node node, Node relatedNode
    , String prevValue, String newValue
    , String attrName, short attrChange) {
        this.node = node;
        this.type = type;
        
        // Read at construction: for DOMNodeRemoved the node is still attached when the event
        // fires, and for DOMNodeInserted it is already in place.
        parentNode = node.getParentNode();
        
        // we need to find out the index of this node in parent
        if (parentNode != null) {
            // Stays -1 if the node is not found among the parent's children.
            index = -1;
            NodeList nl = parentNode.getChildNodes();
            for (int i=0; i < nl.getLength(); i++) {
                Node n= nl.item(i);
                if (n.equals(node)) {
                    index = i;
                    break;
                }
            }
        }
        
        this.relatedNode = relatedNode;
        this.prevValue = prevValue;
        this.newValue = newValue;
        this.attrName = attrName;
        this.attrChange = attrChange;
    }
    
    @Override()
    public void undo() throws CannotUndoException {
        // AbstractUndoableEdit throws CannotUndoException here if the edit is already undone or
        // dead, before any DOM change.
        super.undo();
        
        if (type.equals("DOMAttrModified")) {
            // For attribute events node is the owning element and relatedNode the Attr itself, so
            // an addition is undone by removing that Attr and a removal by putting it back.
            if (attrChange == MutationEvent.MODIFICATION) {
                ((Attr) relatedNode).setValue(prevValue);
            } else if (attrChange == MutationEvent.ADDITION) {
                ((Element) node).removeAttributeNode((Attr) relatedNode);
            } else if (attrChange == MutationEvent.REMOVAL) {
                ((Element) node).getAttributes().setNamedItemNS(relatedNode);
            }
        } else if (type.equals("DOMNodeInserted")) {
            if (parentNode != null) {
                parentNode.removeChild(node);
            }
        } else if (type.equals("DOMNodeRemoved")) {
            // Example: parent [a, b, c, d] loses c at index 2; undo inserts before item 2, which
            // is d, giving [a, b, c, d] again. For a former last child, item returns null and
            // insertBefore appends.
            if (parentNode != null) {
                // the node is reinserted at its recorded position in its former parent
                parentNode.insertBefore(node, parentNode.getChildNodes().item(index));
            }
        } else if (type.equals("DOMCharacterDataModified")) {
            if (node instanceof CharacterData) {
                CharacterData cd = (CharacterData)node;
                // Replaces the whole character data, not just the changed span, with the value
                // from before the change.
                cd.replaceData(0,cd.getLength(), prevValue);
            }
        }
    }
    
    @Override()
    public void redo() throws CannotRedoException {
        super.redo();
        
        if (type.equals("DOMAttrModified")) {
            if (attrChange == MutationEvent.MODIFICATION) {
                ((Attr) relatedNode).setValue(newValue);
            } else if (attrChange == MutationEvent.ADDITION) {
                ((Element) node).getAttributes().setNamedItemNS(relatedNode);
            } else if (attrChange == MutationEvent.REMOVAL) {
                ((Element) node).removeAttributeNode((Attr) relatedNode);
            }
        } else if (type.equals("DOMNodeInserted")) {
            if (parentNode != null) {
                // The node is reinserted at its recorded position in the parent.
                parentNode.insertBefore(node, parentNode.getChildNodes().item(index));
            }
        } else if (type.equals("DOMNodeRemoved")) {
            if (parentNode != null) {
                parentNode.removeChild(node);
            }
        } else if (type.equals("DOMCharacterDataModified")) {
            if (node instanceof CharacterData) {
                CharacterData cd = (CharacterData)node;
                cd.replaceData(0,cd.getLength(), newValue);
            }
        }
    }
}
