package renmevan.sketsa.xmleditor;

import java.util.ArrayList;
import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Plain text document of the XML editor. It keeps the start and scanner context of every token
 * of its text, so XMLView can start scanning at any line without going back to the top.
 */
public class XMLDocument extends PlainDocument {

    /** The tokens of the text in order, or null when the text changed since the last scan */
    private List tokens = null;

    /** Creates a new instance of XMLDocument */
    public XMLDocument() {
        super();
    }

    /**
     * Returns the token that starts at or before the given offset. Scanning from it in its
     * context gives the right contexts from there on.
     *
     * @param offset a document offset
     * @return the nearest token at or before offset
     */
    public XMLToken getScannerStart(int offset) {
        if (tokens == null) {
            scanTokens();
        }
        // binary search for the last token starting at or before offset
        int low = 0;
        int high = tokens.size() - 1;
        while (low < high) {
            int mid = (low + high + 1) / 2;
            XMLToken token = (XMLToken) tokens.get(mid);
            if (token.getStartOffset() <= offset) {
                low = mid;
            } else {
                high = mid - 1;
            }
        }
        return (XMLToken) tokens.get(low);
    }

    /**
     * Scans the whole text once and records where each token starts. Empty tokens are left
     * out, so no two tokens share a start.
     */
    protected void scanTokens() {
        List list = new ArrayList();
        String text;
        try {
            text = getText(0, getLength());
        } catch (BadLocationException e) {
            text = "";
        }
        XMLScanner scanner = new XMLScanner();
        scanner.setString(text);
        scanner.reset();
        int offset = 0;
        int context = XMLScanner.CHARACTER_DATA_CONTEXT;
        while (offset < text.length()) {
            int end = scanner.scan(context);
            if (end > offset) {
                list.add(new XMLToken(context, offset));
            }
            offset = end;
            context = scanner.getScanValue();
        }
        if (list.isEmpty()) {
            list.add(new XMLToken(XMLScanner.CHARACTER_DATA_CONTEXT, 0));
        }
        tokens = list;
    }

    protected void insertUpdate(DefaultDocumentEvent chng, AttributeSet attr) {
        tokens = null;
        super.insertUpdate(chng, attr);
    }

    protected void postRemoveUpdate(DefaultDocumentEvent chng) {
        tokens = null;
        super.postRemoveUpdate(chng);
    }
}
