/*
 * Records DOM mutations of one document into named undo entries and replays them backwards or
 * forwards. After setDocument attaches a listener for four mutation event types, a start call
 * opens an entry, each mutation becomes a DOMUndoableEdit added to that entry's compound edit, and
 * end closes the entry and pushes it onto the undo list. Undo and redo move whole entries between
 * the two lists and set inProgress, so the mutations their replay causes are not recorded. The
 * limit bounds the undo list by dropping its oldest entries first.
 */
package renmevan.sketsa.undo;

import java.util.ArrayList;
import java.util.List;

import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;

import renmevan.sketsa.DocumentManager;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.events.MutationEvent;

public class DOMUndoManager {
    
    protected EventListener domListener;
    
    protected Document document;
    
    protected int limit;
    
    protected List undoList;
    
    protected List redoList;
    
    /**
     * Entry being recorded between start and end; it is null after end, so end needs a preceding
     * start.
     */
    protected Entry entry;
    
    /**
     * True while no recording is open; the listener drops every event then.
     */
    protected boolean end = true;
    
    /**
     * Set only during undo or redo, so the DOM changes they make do not become new edits.
     */
    protected boolean inProgress = false;
    
    public DOMUndoManager() {
        this(100);
    }
    
    public DOMUndoManager(int limit) {
        this.limit = limit;
        undoList = new ArrayList(limit);
        redoList = new ArrayList(limit);
        
        domListener = new EventListener() {
            
            public void handleEvent(Event evt) {
                domNodeHandleEvent(evt);
            }
        };
    }
    
    public int getLimit() {
        return limit;
    }
    
    /**
     * Trims the undo list at once from the front: with limit 2 and entries A, B, C only B and C
     * remain, and each dropped edit is killed with die. The redo list is not trimmed here.
     */
    public void setLimit(int limit) {
        this.limit = limit;
        while (undoList.size() > limit) {
            Entry entry = (Entry)undoList.remove(0);
            CompoundEdit edit = entry.getCompoundEdit();
            edit.die();
        }
    }
    
    /**
     * Calling start again before end replaces the open entry, and the edits already recorded in it
     * are lost.
     */
    public void start(String name) {
        end = false;
        ExtendedCompoundEdit edit = new ExtendedCompoundEdit();
        entry = new DOMUndoManager.Entry(name, edit);
    }
    
    public void end() {
        end = true;
        ExtendedCompoundEdit edit = (ExtendedCompoundEdit)entry.getCompoundEdit();
        edit.end();

        // An entry with no recorded mutations is not pushed, but the redo list is still cleared
        // below.
        if (edit.size() > 0) {
            undoList.add(entry);
        }
        // Closing an entry empties the redo list, so redo is only possible right after undo.
        redoList.clear();
        entry = null;
        
        // drop the oldest entries beyond the limit
        while (undoList.size() > limit) {
            Entry removed = (Entry)undoList.remove(0);
            CompoundEdit removedEdit = removed.getCompoundEdit();
            removedEdit.die();
        }
        
    }
    
    public void discardAllEdits() {
        undoList.clear();
        redoList.clear();
        end = true;
        inProgress = false;
    }
    
    public boolean canUndo() {
        return !undoList.isEmpty();
    }
    
    public boolean canRedo() {
        return !redoList.isEmpty();
    }
    
    /**
     * Takes the newest entry from the end of the undo list; CompoundEdit undoes its child edits in
     * reverse recording order. Throws CannotUndoException when the list is empty.
     */
    public synchronized void undo() throws CannotUndoException {
        if (!canUndo()) {
            throw new CannotUndoException();
        }
        inProgress = true;
        try {
            Entry entry = (Entry)undoList.remove(undoList.size() - 1);
            CompoundEdit edit = entry.getCompoundEdit();
            edit.undo();
            redoList.add(entry);
        } finally {
            // Reset in finally, so a replay that throws does not leave recording muted.
            inProgress = false;
        }
    }
    
    /**
     * Mirror of undo: the newest redo entry is replayed in recording order and goes back on the
     * undo list.
     */
    public synchronized void redo() throws CannotRedoException {
        if (!canRedo()) {
            throw new CannotRedoException();
        }
        inProgress = true;
        try {
            Entry entry = (Entry)redoList.remove(redoList.size() - 1);
            CompoundEdit edit = entry.getCompoundEdit();
            edit.redo();
            undoList.add(entry);
        } finally {
            inProgress = false;
        }
    }
    
    /**
     * Detaches the listener from the previous document first, so its later changes are not
     * recorded here.
     */
    public void setDocument(Document doc) {
        
        Document old = document;
        if (old != null) {
            removeDOMEventListener(old);
        }
        
        document = doc;
        addDOMEventListener(document);
    }
    
    /**
     * Looks up the manager held for the document by the DocumentManager singleton instead of
     * creating one.
     */
    public static DOMUndoManager getUndoManager(Document document) {
        DocumentManager dm = DocumentManager.getInstance();
        return dm.getUndoManager(document);
    }
    
    // -- DOM listener --
    
    private void addDOMEventListener(Document document) {
        EventTarget t = (EventTarget) document;
        t.addEventListener("DOMAttrModified", domListener, false);
        t.addEventListener("DOMNodeInserted", domListener, false);
        t.addEventListener("DOMNodeRemoved", domListener, false);
        t.addEventListener("DOMCharacterDataModified", domListener, false);
    }
    
    private void removeDOMEventListener(Document document) {
        EventTarget t = (EventTarget) document;
        t.removeEventListener("DOMAttrModified", domListener, false);
        t.removeEventListener("DOMNodeInserted", domListener, false);
        t.removeEventListener("DOMNodeRemoved", domListener, false);
        t.removeEventListener("DOMCharacterDataModified", domListener, false);
    }
    
    /**
     * Events are ignored outside a start/end pair and during replay. The edit is built while the
     * event is dispatched, so for DOMNodeRemoved, which fires before removal, the node still has
     * its parent and position.
     */
    private void domNodeHandleEvent(Event evt) {
        if (end) return;
        if (inProgress) return;
        
        MutationEvent me = (MutationEvent) evt;
        String type = me.getType();
        EventTarget et = me.getTarget();
        DOMUndoableEdit edit = new DOMUndoableEdit(type,
                (Node) et,
                me.getRelatedNode(),
                me.getPrevValue(),
                me.getNewValue(),
                me.getAttrName(),
                me.getAttrChange());
        entry.getCompoundEdit().addEdit(edit);
    }
    
    public class Entry {
        private String name;
        
        private CompoundEdit edit;
        
        public Entry(String name, CompoundEdit edit) {
            this.name = name;
            this.edit = edit;
        }
        
        public String getName() {
            return name;
        }
        
        public CompoundEdit getCompoundEdit() {
            return edit;
        }
    }
    
    /**
     * Exposes the count of child edits from CompoundEdit's protected edits list, so end can skip
     * empty entries.
     */
    public class ExtendedCompoundEdit extends CompoundEdit {
        
        public int size() {
            return edits.size();
        }
    }
}
