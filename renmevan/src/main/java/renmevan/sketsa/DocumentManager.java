/*
 * Keeps track of the open SVG documents and tells listeners about their lifecycle. The single
 * instance from getInstance holds, for each document object, its file path, whether it has unsaved
 * changes and its own DOMUndoManager, along with which document is active. Opening, creating,
 * replacing, saving and closing each update these maps and then fire the matching DocumentListener
 * callback. A DOM mutation listener attached to every open document marks it unsaved and fires
 * documentModified on each attribute, node or text change.
 */
package renmevan.sketsa;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import javax.swing.event.EventListenerList;

import renmevan.sketsa.event.DocumentEvent;
import renmevan.sketsa.event.DocumentListener;
import renmevan.sketsa.io.SVGWriter;
import renmevan.sketsa.prefs.GeneralPreferences;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DOMUtilities;

import org.apache.batik.anim.dom.SVGDOMImplementation;
import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.anim.dom.SVGOMDocument;
import org.apache.batik.util.SVGConstants;
import org.apache.batik.util.XMLResourceDescriptor;
import org.w3c.dom.DOMException;
import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;
import org.w3c.dom.events.EventTarget;
import org.w3c.dom.svg.SVGDocument;

/**
 * DocumentManager (main singleton)
 */
public class DocumentManager {
    /**
     * Set through setActiveDocument, and also changed by replaceDocument and closeDocument; null
     * when no document is active.
     */
    private SVGDocument activeDocument;
    /**
     * Maps each document to its full file path. New documents are stored with a null value until
     * their first save, yet they still count in getOpenedDocumentCount.
     */
    private Map openedDocumentMap;
    /**
     * Membership alone is the unsaved flag; the stored value is the file path, or null.
     */
    private Map unsavedDocumentMap;
    /**
     * One DOMUndoManager per open document, with the undo limit read from GeneralPreferences when
     * that manager is created.
     */
    private Map undoManagerMap;
    private EventListenerList listenerList;
    /**
     * One shared instance is registered on every document, which lets removeDOMEventListener
     * detach it by identity.
     */
    private EventListener domListener;
    /**
     * Only increases, so default names are not reused while this instance lives: the first unnamed
     * document is untitled1.svg and the next is untitled2.svg.
     */
    private int newDocumentCount = 0;

    private static DocumentManager instance;

    /**
     * Creates the single instance on first use; synchronized so two threads calling first cannot
     * create two managers.
     */
    public synchronized static DocumentManager getInstance() {
        if (instance == null) {
            instance = new DocumentManager();
        }
        return instance;
    }

    /** Creates a new instance of DocumentManager */
    private DocumentManager() {
        activeDocument = null;
        listenerList = new EventListenerList();

        openedDocumentMap = new HashMap();
        unsavedDocumentMap = new HashMap();
        undoManagerMap = new HashMap();


        // Forwards to domNodeHandleEvent so the handler can reach the manager's maps.
        domListener = new EventListener() {
            @Override
            public void handleEvent(Event evt) {
                domNodeHandleEvent(evt);
            }
        };
    }

    /**
     * Parses the file from its file URI with Batik's SAX factory, normalizes it and then registers
     * it. A parse failure throws before any map is touched. Listeners receive documentOpened
     * before the mutation listener and undo manager exist, so changes they make during that
     * callback are not recorded as modifications.
     */
    public SVGDocument openDocument(File selectedFile) throws IOException, DOMException {
        SVGDocument doc = null;
        String uri = selectedFile.toURI().toString();

        String parser = XMLResourceDescriptor.getXMLParserClassName();
        SAXSVGDocumentFactory f = new SAXSVGDocumentFactory(parser);
        doc = (SVGDocument)f.createSVGDocument(uri);
        DOMUtilities.normalizeDocument(doc);

        // The map stores the full path while the event carries only the base name; for example,
        // /home/a/b.svg is stored whole and listeners see b.svg.
        String fileName = selectedFile.toString();

        openedDocumentMap.put(doc, fileName);
        fireDocumentOpened(doc, selectedFile.getName());

        this.addDOMEventListener(doc); // track modifications

        GeneralPreferences prefs = GeneralPreferences.getInstance();
        DOMUndoManager undoManager = new DOMUndoManager(prefs.getUndoLimit());
        undoManager.setDocument(doc);
        undoManagerMap.put(doc, undoManager);

        // ask GC to free memory
        System.gc();

        return doc;
    }


    /**
     * Builds an empty svg root using the given width and height strings exactly as given. A null
     * name becomes untitled1.svg, untitled2.svg and so on. The document is recorded with a null
     * path, so it has no file until it is saved.
     */
    public SVGDocument newDocument(String name, String width, String height) throws DOMException {
        SVGDocument doc = null;

        if (name == null) {
            name = "untitled" + (++newDocumentCount) + ".svg";
        }

        DOMImplementation impl = SVGDOMImplementation.getDOMImplementation();
        String svgNS = SVGConstants.SVG_NAMESPACE_URI;

        // Passing a null doctype to createDocument gives a document whose root element is svg in
        // the SVG namespace.
        doc =(SVGDocument)impl.createDocument(svgNS, "svg", null);
        Element root = doc.getDocumentElement();
        // The saved file names its namespace, so that it opens again.
        root.setAttributeNS(SVGConstants.XMLNS_NAMESPACE_URI, "xmlns", svgNS);
        root.setAttributeNS(null, "width", width);
        root.setAttributeNS(null, "height", height);

        // The comment node goes before the root element, so it is written out ahead of the svg
        // tag.
        doc.insertBefore(doc.createComment("Created with Sketsa SVG Graphics Editor (http://www.vendor.example)"), root);

        openedDocumentMap.put(doc, null);
        fireDocumentOpened(doc, name);

        this.addDOMEventListener(doc); // track modifications

        GeneralPreferences prefs = GeneralPreferences.getInstance();
        DOMUndoManager undoManager = new DOMUndoManager(prefs.getUndoLimit());
        undoManager.setDocument(doc);
        undoManagerMap.put(doc, undoManager);

        // ask GC to free memory
        System.gc();

        return doc;
    }

    /**
     * Puts newDoc in place of doc under the same file path. doc loses its listener, its unsaved
     * flag and its undo history, while newDoc gets a new undo manager and is marked modified even
     * though nothing has been edited. If doc was active, newDoc becomes active without a
     * documentActivated event; listeners learn of the change only through documentReplaced.
     */
    public void replaceDocument(SVGDocument doc, SVGDocument newDoc) {
        // Detaching first stops later changes to the old document from putting it back into
        // unsavedDocumentMap through domNodeHandleEvent.
        this.removeDOMEventListener(doc);

        // update the document
        String filename = (String)openedDocumentMap.remove(doc);

        unsavedDocumentMap.remove(doc);

        DOMUndoManager undoManager = (DOMUndoManager)undoManagerMap.remove(doc);
        if (undoManager != null) undoManager.discardAllEdits();

        GeneralPreferences prefs = GeneralPreferences.getInstance();
        undoManager = new DOMUndoManager(prefs.getUndoLimit());
        undoManager.setDocument(newDoc);

        undoManagerMap.put(newDoc, undoManager);
        openedDocumentMap.put(newDoc, filename);

        // the new document counts as modified
        unsavedDocumentMap.put(newDoc, filename);

        // update the active document if needed
        if (activeDocument == doc) {
            activeDocument = newDoc;
        }

        // For a document that was never saved, filename is null and new File(null) throws
        // NullPointerException; the catch then leaves name null. The same name is passed for both
        // the new and the replaced document.
        String name = filename;
        try {
            name = new File(filename).getName();
        } catch (Exception e) {}
        fireDocumentReplaced(newDoc, name, doc, name);

        // Attached only after the event, so changes that listeners make to newDoc while handling
        // it do not fire documentModified.
        this.addDOMEventListener(newDoc); // track modifications

        // ask GC to free memory
        System.gc();
    }

    @SuppressWarnings(value="unchecked")
    public static SVGDocument copyDocument(SVGDocument doc) {
        SVGDocument dest = null;
        try {
            dest = (SVGDocument)doc.cloneNode(true);
        } catch (Exception e) {}

        return dest;
    }

    /**
     * Reverses what openDocument or newDocument set up for doc. If doc was active, the active
     * document is cleared first, which fires documentActivated with null before documentClosed;
     * the DOM editor window returns early on that null activation.
     */
    public void closeDocument(SVGDocument doc) {
        this.removeDOMEventListener(doc);

        openedDocumentMap.remove(doc);
        unsavedDocumentMap.remove(doc);

        DOMUndoManager undoManager = (DOMUndoManager)undoManagerMap.remove(doc);
        if (undoManager != null) undoManager.discardAllEdits();

        if (doc == this.getActiveDocument())
            this.setActiveDocument(null);

        fireDocumentClosed(doc, "");

        // ask GC to free memory
        System.gc();
    }

    @SuppressWarnings(value="unchecked")
    public void saveDocument(SVGDocument doc, String fileName)  throws IOException {
        if (doc == null || fileName == null) {
            throw new IOException("unable to save doc or filename is null");
        }
        boolean compressed = false;

        // compress if the name ends with svgz
        if (fileName.toLowerCase().endsWith(".svgz")) {
            compressed = true;
        }

        this.saveDocument(doc, fileName, compressed);
    }

    @SuppressWarnings(value="unchecked")
    public void saveDocument(SVGDocument doc, String fileName, boolean useGzip) throws IOException {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(fileName);
            if (useGzip) {
                outputStream = new GZIPOutputStream(outputStream);
            }
            // always save as UTF-8 encoding
            OutputStreamWriter osw = new OutputStreamWriter(outputStream, "UTF-8");
            BufferedWriter bw = new BufferedWriter(osw);
            SVGWriter.write(doc, bw);
            // The flush pushes the buffered characters into outputStream, because only the raw
            // stream is closed in finally.
            bw.flush();

        } finally {
            if (outputStream != null) outputStream.close();
        }

        // update the document URL if it has changed
        try {
            // The cast assumes a Batik SVGOMDocument, and the URL is changed only when it differs
            // from the saved file's URL.
            SVGOMDocument d = (SVGOMDocument)doc;
            URL url = d.getURLObject();
            URL fileUrl = new File(fileName).toURL();
            if (fileUrl.equals(url) == false) {
                d.setURLObject(fileUrl);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // Saving under a new name replaces the stored path, so getDocumentFilename returns the new
        // path afterwards.
        openedDocumentMap.put(doc, fileName);
        unsavedDocumentMap.remove(doc);

        fireDocumentSaved(doc, new File(fileName).getName());

        // ask GC to free memory
        System.gc();
    }

    /**
     * Accepts any document, or null. Unlike the opened and saved events, this event carries the
     * stored full path, or null for a document that was never saved or is unknown.
     */
    public void setActiveDocument(SVGDocument doc) {
        activeDocument = doc;
        fireDocumentActivated(doc, (String)openedDocumentMap.get(doc));
    }

    public SVGDocument getActiveDocument() {
        return activeDocument;
    }

    public String getDocumentFilename(SVGDocument doc) {
        Object obj = openedDocumentMap.get(doc);
        if (obj != null)
            return (String)obj;

        return null;
    }

    public boolean isModifiedDocument(SVGDocument doc) {
        return unsavedDocumentMap.containsKey(doc);
    }

    /**
     * Counts map entries, so documents that were never saved and have a null path are included.
     */
    public int getOpenedDocumentCount() {
        return openedDocumentMap.entrySet().size();
    }

    /** get a document based undo manager */
    public DOMUndoManager getUndoManager(Document doc) {
        return (DOMUndoManager)DocumentManager.getInstance().undoManagerMap.get(doc);
    }


    /** add a document listener */
    public void addDocumentListener(DocumentListener listener) {
        listenerList.add(DocumentListener.class, listener);
    }

    /** remove a document listener */
    public void removeDocumentListener(DocumentListener listener) {
        listenerList.remove(DocumentListener.class, listener);
    }

    /** to fired when new or open existing doc */
    private void fireDocumentOpened(SVGDocument doc, String name) {
        // getListenerList returns a flat array of alternating class and listener, so stepping by
        // two from length-2 visits each listener, newest first. With two listeners the array has
        // four slots, and i takes 2 and then 0.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        DocumentEvent evt = new DocumentEvent(this, 1, doc, name);
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if(listeners[i]==DocumentListener.class) {
                ((DocumentListener)listeners[i+1]).documentOpened(evt);
            }
        }
    }

    /** to fired when a doc is no more in the pipe,
     * but it is possible for another doc to occupy the same ref
     */
    private void fireDocumentClosed(SVGDocument doc, String name) {
        // When called from closeDocument, the name is an empty string and doc is already absent
        // from every map.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        DocumentEvent evt = new DocumentEvent(this, 2, doc, name);
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if(listeners[i]==DocumentListener.class) {
                ((DocumentListener)listeners[i+1]).documentClosed(evt);
            }
        }
    }


    /** fired when a document is saved */
    private void fireDocumentSaved(SVGDocument doc, String name) {
        // The name here is the base file name of the path just written.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        DocumentEvent evt = new DocumentEvent(this, 3, doc, name);
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i] == DocumentListener.class) {
                ((DocumentListener)listeners[i+1]).documentSaved(evt);
            }
        }
    }

    /** fired when a doc is selected */
    private void fireDocumentActivated(SVGDocument doc, String name) {
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        DocumentEvent evt = new DocumentEvent(this, 4, doc, name);
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i] == DocumentListener.class) {
                ((DocumentListener)listeners[i+1]).documentActivated(evt);
            }
        }
    }


    /** fired when a document is modified */
    private void fireDocumentModified(SVGDocument doc, String name) {
        // Here the name is the full path or null, unlike the base names carried by the opened and
        // saved events.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        DocumentEvent evt = new DocumentEvent(this, 5, doc, name);
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i] == DocumentListener.class) {
                ((DocumentListener)listeners[i+1]).documentModified(evt);
            }
        }
    }

    /** fired when a document is replaced by another one */
    private void fireDocumentReplaced(SVGDocument doc, String name, SVGDocument docToReplace, String nameToReplace) {
        // doc and name describe the incoming document, and docToReplace describes the outgoing
        // one; replaceDocument passes the same name for both.
        Object[] listeners = listenerList.getListenerList();
        // Process the listeners last to first, notifying
        // those that are interested in this event
        DocumentEvent evt = new DocumentEvent(this, 6,
                doc, name,
                docToReplace, nameToReplace);
        for (int i = listeners.length-2; i >= 0; i-=2) {
            if (listeners[i] == DocumentListener.class) {
                ((DocumentListener)listeners[i+1]).documentReplaced(evt);
            }
        }
    }

    /** register event listener for this document */
    @SuppressWarnings(value="unchecked")
    private void addDOMEventListener(SVGDocument doc) {
        // Registering on the document catches mutations anywhere in its tree, because these DOM
        // Level 2 mutation events bubble up to the document in the non-capture phase.
        EventTarget target = (EventTarget)doc;
        boolean useCapture = false;

        target.addEventListener("DOMAttrModified",            domListener, useCapture);
        target.addEventListener("DOMNodeInserted",           domListener, useCapture);
        target.addEventListener("DOMNodeRemoved",            domListener, useCapture);
        target.addEventListener("DOMCharacterDataModified", domListener, useCapture);
    }

    /** remove the registered event listener */
    @SuppressWarnings(value="unchecked")
    private void removeDOMEventListener(SVGDocument doc) {
        // The type, the listener instance and the capture flag must match the add call exactly, or
        // nothing is removed.
        EventTarget target = (EventTarget)doc;
        boolean useCapture = false;

        target.removeEventListener("DOMAttrModified",           domListener, useCapture);
        target.removeEventListener("DOMNodeInserted",          domListener, useCapture);
        target.removeEventListener("DOMNodeRemoved",           domListener, useCapture);
        target.removeEventListener("DOMCharacterDataModified", domListener, useCapture);
    }

    @SuppressWarnings(value="unchecked")
    private void domNodeHandleEvent(Event evt) {
        String type = evt.getType();

        // The types are matched case-insensitively, and these are the same four types that
        // addDOMEventListener registers.
        if (type.equalsIgnoreCase("DOMAttrModified") ||
                type.equalsIgnoreCase("DOMNodeInserted") ||
                type.equalsIgnoreCase("DOMNodeRemoved") ||
                type.equalsIgnoreCase("DOMCharacterDataModified")) {

            Object obj = evt.getTarget();
            Document doc = null;
            // The target's owner document identifies which open document changed. A Document
            // target itself has a null owner and is ignored.
            if (obj instanceof Node) {
                doc = ((Node)obj).getOwnerDocument();
                if (doc != null) {
                    SVGDocument svgDoc = (SVGDocument)doc;
                    String filename = (String)openedDocumentMap.get(svgDoc);
                    // Every mutation marks the document again and fires again, so listeners get
                    // one documentModified per change: setting three attributes yields three
                    // events.
                    unsavedDocumentMap.put(svgDoc, filename);
                    fireDocumentModified(svgDoc, filename);
                }
            }
        }
    }
}
