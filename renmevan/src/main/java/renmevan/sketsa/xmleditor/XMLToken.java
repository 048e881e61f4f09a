package renmevan.sketsa.xmleditor;

/**
 * A place where XMLScanner can start scanning: the offset of a token in the document and the
 * scanner context of that token.
 */
public class XMLToken {

    /** The scanner context, one of the XMLScanner context constants */
    private int context;

    /** The document offset where the token starts */
    private int startOffset;

    public XMLToken(int context, int startOffset) {
        this.context = context;
        this.startOffset = startOffset;
    }

    public int getContext() {
        return context;
    }

    public int getStartOffset() {
        return startOffset;
    }
}
