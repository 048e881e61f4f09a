package renmevan.sketsa.xmleditor;

/**
 * Splits XML text into tokens for colouring. Each call to scan reads one token of the context it
 * is given, starting where the last call stopped, and returns the offset just past it;
 * getScanValue then tells the context of the token that follows. The context numbers are the
 * ones XMLContext maps to syntax names; TAG_CONTEXT has no syntax of its own and is styled as
 * character data.
 */
public class XMLScanner {

    /** Text between tags, entity references included */
    public static final int CHARACTER_DATA_CONTEXT = 0;
    /** A comment, from "&lt;!--" to "--&gt;" */
    public static final int COMMENT_CONTEXT = 1;
    /** A tag's brackets and element name: "&lt;name", "&lt;/name", "&gt;" and "/&gt;" */
    public static final int ELEMENT_CONTEXT = 2;
    /** White space and '=' between the parts of a tag */
    public static final int TAG_CONTEXT = 3;
    /** An attribute name inside a tag */
    public static final int ATTRIBUTE_NAME_CONTEXT = 4;
    /** An attribute value with its quotes */
    public static final int ATTRIBUTE_VALUE_CONTEXT = 5;
    /** The XML declaration or another processing instruction, from "&lt;?" to "?&gt;" */
    public static final int XML_DECLARATION_CONTEXT = 6;
    /** A DOCTYPE declaration, internal subset included */
    public static final int DOCTYPE_CONTEXT = 7;
    /** A CDATA section, from "&lt;![CDATA[" to "]]&gt;" */
    public static final int CDATA_CONTEXT = 10;

    /** The text being scanned */
    private String string = "";

    /** Offset in the text where the next token starts */
    private int position;

    /** Context of the token that follows the last one scanned */
    private int scanValue = CHARACTER_DATA_CONTEXT;

    /**
     * Sets the text to scan. Offsets returned by scan are relative to this text.
     */
    public void setString(String string) {
        this.string = string;
    }

    /**
     * Moves back to the start of the text.
     */
    public void reset() {
        position = 0;
        scanValue = CHARACTER_DATA_CONTEXT;
    }

    /**
     * Returns the context of the token that follows the last one scanned.
     */
    public int getScanValue() {
        return scanValue;
    }

    /**
     * Scans one token of the given context from the current offset.
     *
     * Every context except character data reads at least one character while text is left.
     * Character data that starts at a '&lt;' is empty: it only tells, through getScanValue, which
     * markup comes next.
     *
     * @param context the context of the token to scan
     * @return the offset just past the token
     */
    public int scan(int context) {
        int length = string.length();
        if (position >= length) {
            scanValue = context;
            return position;
        }

        switch (context) {
            case COMMENT_CONTEXT:
                position = indexAfter("-->", position + 4);
                scanValue = CHARACTER_DATA_CONTEXT;
                break;
            case CDATA_CONTEXT:
                position = indexAfter("]]>", position + 9);
                scanValue = CHARACTER_DATA_CONTEXT;
                break;
            case XML_DECLARATION_CONTEXT:
                position = indexAfter("?>", position + 2);
                scanValue = CHARACTER_DATA_CONTEXT;
                break;
            case DOCTYPE_CONTEXT:
                scanDoctype();
                scanValue = CHARACTER_DATA_CONTEXT;
                break;
            case ELEMENT_CONTEXT:
                scanElement();
                break;
            case TAG_CONTEXT:
                // white space and '=', at least one character
                do {
                    position++;
                } while (position < length && isTagSpace(string.charAt(position)));
                scanValue = tagLookahead();
                break;
            case ATTRIBUTE_NAME_CONTEXT:
                do {
                    position++;
                } while (position < length && isNameChar(string.charAt(position)));
                scanValue = tagLookahead();
                break;
            case ATTRIBUTE_VALUE_CONTEXT:
                scanAttributeValue();
                scanValue = tagLookahead();
                break;
            default:
                // character data runs up to the next markup
                int index = string.indexOf('<', position);
                position = (index < 0) ? length : index;
                scanValue = markupLookahead();
                break;
        }
        return position;
    }

    /**
     * Returns the offset just past the first match of the marker at or after from, or the end of
     * the text when the marker is not there (an unclosed construct runs to the end).
     */
    private int indexAfter(String marker, int from) {
        int length = string.length();
        if (from > length) {
            return length;
        }
        int index = string.indexOf(marker, from);
        return (index < 0) ? length : index + marker.length();
    }

    /**
     * Reads a DOCTYPE declaration up to the '&gt;' that is outside its internal subset and
     * outside quotes.
     */
    private void scanDoctype() {
        int length = string.length();
        int depth = 0;
        char quote = 0;
        position += 2;
        while (position < length) {
            char c = string.charAt(position++);
            if (quote != 0) {
                if (c == quote) {
                    quote = 0;
                }
            } else if (c == '"' || c == '\'') {
                quote = c;
            } else if (c == '[') {
                depth++;
            } else if (c == ']') {
                depth--;
            } else if (c == '>' && depth <= 0) {
                break;
            }
        }
        if (position > length) {
            position = length;
        }
    }

    /**
     * Reads a start or end tag's opening with its name, or a tag's closing "&gt;" or "/&gt;".
     */
    private void scanElement() {
        int length = string.length();
        char c = string.charAt(position);
        if (c == '<') {
            position++;
            if (position < length && string.charAt(position) == '/') {
                position++;
            }
            while (position < length && isNameChar(string.charAt(position))) {
                position++;
            }
            scanValue = tagLookahead();
        } else if (c == '>') {
            position++;
            scanValue = CHARACTER_DATA_CONTEXT;
        } else if (c == '/' && position + 1 < length && string.charAt(position + 1) == '>') {
            position += 2;
            scanValue = CHARACTER_DATA_CONTEXT;
        } else {
            // a stray character inside the tag
            position++;
            scanValue = tagLookahead();
        }
    }

    /**
     * Reads a quoted attribute value with its quotes, or an unquoted one up to white space or
     * the tag's end.
     */
    private void scanAttributeValue() {
        int length = string.length();
        char quote = string.charAt(position);
        if (quote == '"' || quote == '\'') {
            int index = string.indexOf(quote, position + 1);
            position = (index < 0) ? length : index + 1;
        } else {
            do {
                position++;
            } while (position < length && isNameChar(string.charAt(position)));
        }
    }

    /**
     * Tells which part of a tag starts at the current offset.
     */
    private int tagLookahead() {
        if (position >= string.length()) {
            return TAG_CONTEXT;
        }
        char c = string.charAt(position);
        if (isTagSpace(c)) {
            return TAG_CONTEXT;
        } else if (c == '"' || c == '\'') {
            return ATTRIBUTE_VALUE_CONTEXT;
        } else if (c == '>' || c == '/') {
            return ELEMENT_CONTEXT;
        } else if (c == '<') {
            // an unclosed tag: the '<' starts new markup
            return CHARACTER_DATA_CONTEXT;
        }
        return ATTRIBUTE_NAME_CONTEXT;
    }

    /**
     * Tells which markup starts at the current offset, which holds a '&lt;' or the end of the
     * text.
     */
    private int markupLookahead() {
        if (position >= string.length()) {
            return CHARACTER_DATA_CONTEXT;
        }
        if (string.startsWith("<!--", position)) {
            return COMMENT_CONTEXT;
        } else if (string.startsWith("<![CDATA[", position)) {
            return CDATA_CONTEXT;
        } else if (string.startsWith("<!", position)) {
            return DOCTYPE_CONTEXT;
        } else if (string.startsWith("<?", position)) {
            return XML_DECLARATION_CONTEXT;
        }
        return ELEMENT_CONTEXT;
    }

    private boolean isTagSpace(char c) {
        return c == '=' || Character.isWhitespace(c);
    }

    /**
     * True for a character that may continue a name or an unquoted value.
     */
    private boolean isNameChar(char c) {
        return !(Character.isWhitespace(c) || c == '=' || c == '>' || c == '/' || c == '<'
                || c == '"' || c == '\'');
    }
}
