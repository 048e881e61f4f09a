package renmevan.sketsa.io;

import java.io.IOException;
import java.io.Writer;
import java.util.StringTokenizer;

import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.xml.XMLUtilities;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.svg.SVGPathElement;
import org.w3c.dom.svg.SVGPolygonElement;
import org.w3c.dom.svg.SVGPolylineElement;
import org.w3c.dom.svg.SVGStylable;

public class DOMPrettyPrinter {

    /**
     * The writer used to serialize the document.
     */
    protected Writer writer;

    /**
     * The character sequence used for new lines. The default value
     * is DOMTranscoder.VALUE_NEWLINE_LF.
     */
    protected String newline =
        DOMTranscoder.VALUE_NEWLINE_LF.getValue();

    /**
     * Whether the XML document is formated, i.e., indentation
     * and line break are added where possible.
     * The default is true.
     */
    protected boolean format = true;

    /**
     * Tabulation width. Default value is 4.
     */
    protected int tabulationWidth = 4;

    /**
     * Document maximum width. Default value is 80.
     */
    protected int documentWidth = 80;

    /**
     * The document public identifier used in the document's
     * DOCTYPE declaration, or null if none.
     */
    protected String publicId;

    /**
     * The document system identifier used in the document's
     * DOCTYPE declaration, or null if none.
     */
    protected String systemId;

    /**
     * The document's XML declaration, or null if none.
     */
    protected String xmlDeclaration;

    /////////////////////////////////////////////////////////////////////////
    // Variables used for formatting
    /////////////////////////////////////////////////////////////////////////

    protected int type;

    /**
     * The indentation level.
     */
    protected int level;

    /**
     * The current indentation, tabulation width spaces per level.
     */
    protected StringBuffer margin = new StringBuffer();

    /**
     * Current line number.
     */
    protected int line = 1;

    /**
     * Column index of the current position in the line.
     */
    protected int column;

    /**
     * Size of the generated document.
     */
    protected long size = 0;

    /**
     * Whether we can add a NL and the margin when we print
     * an element, a comment or a PI.
     */
    protected boolean canIndent = true;

    /**
     * Node range.
     */
    protected NodeRange nodeRange = null;

    /**
     * Sets node range.
     */
    public void setNodeRange(NodeRange nodeRange) {
        this.nodeRange = nodeRange;
    }

    /**
     * Sets the XML declaration.
     * If this value is not null, the <?xml?> processing is output.
     * It is written as is in the output document, as the first line.
     */
    public void setXMLDeclaration(String xmlDeclaration) {
        this.xmlDeclaration = xmlDeclaration;
    }

  /**
   * Sets the public ID to use in the DOCTYPE declaration.
   * @param publicId Public ID of doctype
   */
    public void setPublicId(String publicId) {
        this.publicId = publicId;
    }

  /**
   * Sets the system ID to use in the DOCTYPE declaration.
   * @param systemId System ID of doctype
   */
    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

  /**
   * Sets the character sequence to use at the end of lines.
   * @param newline the new line sequence
   */
    public void setNewline(String newline) {
        this.newline = newline;
    }

  /**
   * Returns the character sequence to use at the end of lines.
   * @return New line
   */
    public String getNewline() {
        return newline;
    }

  /**
   * Sets the format flag.
   * If is true, the XML document is indented.
   * @param format Whether XML document should be indented
   */
    public void setFormat(boolean format) {
        this.format = format;
    }

  /**
   * Returns the format flag.
   * @return  Whether XML document is indented
   */
    public boolean getFormat() {
        return format;
    }

  /**
   * Sets the tabulation width.
   * Negative values are treated as 0.
   * @param tabulationWidth Tabulation size
   */
    public void setTabulationWidth(int tabulationWidth) {
        this.tabulationWidth = Math.max(tabulationWidth, 0);
    }

  /**
   * Returns the tabulation width
   * @return the tabulation width
   */
    public int getTabulationWidth() {
        return tabulationWidth;
    }

  /**
   * Sets the document width. Negative values are treated as 0.
   */
    public void setDocumentWidth(int documentWidth) {
        this.documentWidth = Math.max(documentWidth, 0);
    }

  /**
   * Returns the document width
   */
    public int getDocumentWidth() {
        return documentWidth;
    }

  /**
   * Returns the number of newline in the given array of char.
   */
    protected int newlines(char[] data) {
        int count = 0;
        for (int i = 0; i < data.length; i++) {
            if (data[i] == '\n') count++;
        }
        return count;
    }

  /**
   * This method is used to output a single character.
   * The <code>column</code> number is also updated.
   *
   * @param c the character to write
   */
    protected void printCharacter(char c) throws IOException {
        // Each '\n' in the data is written as the configured newline sequence; other characters go
        // out unchanged.
        if (c == '\n') {
            printNewline();
        } else {
            size += 1;
            column ++;
            writer.write(c);
        }
    }

  /**
   * This method is used to output the new line sequence.
   * The <code>column</code> number and <code>line</code> number
   * are also updated.
   */
    protected void printNewline() throws IOException {
        String newline = getNewline();
        for (int i = 0; i < newline.length(); i++) {
            // size counts characters, not bytes. One newline adds newline.length(), so 2 for CR
            // LF.
            size += 1;
            writer.write(newline.charAt(i));
        }
        column = 0;
        line++;
    }

    protected void printString(String data) throws IOException {
        for (int i = 0; i < data.length(); i++) {
            printCharacter(data.charAt(i));
        }
    }

  /**
   * This method is used to output a character array.
   * Newline management and column number are automatically
   * computed by this method.
   *
   * @param data the character array to write
   */
    protected void printCharacters(char[] data) throws IOException {
        for (int i = 0; i < data.length; i++) {
            printCharacter(data[i]);
        }
    }

  /**
   * This method is used to output spaces. If formating is
   * deactivated, the specified sequence is output as is,
   * else a ' ' is output if <code>compact</code> is false.
   *
   * @param data the raw sequence
   * @param compact whether a compact formatting is requested
   */
    protected void printSpaces(char[] data, boolean compact) throws IOException {
        if (getFormat()) {
            if (!compact) printCharacter(' ');
        } else {
            printCharacters(data);
        }
    }

  /**
   * This method is used to output spaces before the top
   * node, i.e. the document element or its declaration.
   * If formating is activated, only the new lines of the
   * sequence are printed.
   *
   * @param data the raw sequence
   */
    protected void printTopSpaces(char[] data) throws IOException {
        if (getFormat()) {
            // When formatting, only the line breaks of the whitespace survive. For example, "
            // \n\t\n" prints two newlines and no spaces.
            int newlines = newlines(data);
            for (int i = 0; i < newlines; i++) {
                printNewline();
            }
        } else {
            printCharacters(data);
        }
    }

  /**
   * Increases the margin by one indentation level
   * (tabulation width spaces).
   */
    protected void marginAppend() {
        for (int i = 0; i < getTabulationWidth(); i ++) {
            margin.append(' ');
        }
    }

  /**
   * Decreases the margin by one indentation level
   * (tabulation width spaces).
   */
    protected void marginDelete() {
        for (int i = 0; i < getTabulationWidth(); i++) {
            // Removes from the front and assumes a matching marginAppend with the same tabulation
            // width. Deleting from an empty margin throws StringIndexOutOfBoundsException.
            margin.deleteCharAt(0);
        }
    }

  /**
   * Escapes the &, <, >, " and ' characters of a text
   * as XML entities.
   */
    protected String contentToString(String source) {
        String match;
        char ch;
        StringBuffer sb = new StringBuffer();
        for (int i=0; i < source.length(); i++) {
            ch = source.charAt(i);
            switch (ch) {
                case '<' : match = "&lt;";break;
                case '>' : match = "&gt;";break;
                case '"' : match = "&quot;"; break;
                case '&' : match = "&amp;"; break;
                case '\'' : match = "&apos;"; break;
                default : match = String.valueOf(ch);
            }
            sb.append(match);
        }
        // A nested matching node sets the range inside its parent's call, and the parent's own
        // check does not match it, so the inner range is kept.
        return sb.toString();
    }

    /**
     * The value is written inside double quotes, so '"' becomes a single quote rather than an
     * entity. Runs of whitespace then collapse to one space and the ends are trimmed. For example,
     * " a\n  b " becomes "a b".
     */
    protected String normalizeAttributeValue(String value) {
        char ch;
        String s;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            ch = value.charAt(i);
            switch (ch) {
                case '<' : s = "&lt;";break;
                case '>' : s = "&gt;";break;
                case '"' : s = "'"; break;
                case '&' : s = "&amp;"; break;
                default : s = String.valueOf(ch);
            }
            sb.append(s);
        }

        StringTokenizer tokenizer = new StringTokenizer(sb.toString());
        sb = new StringBuffer();
        while (tokenizer.hasMoreTokens()) {
            sb.append(tokenizer.nextToken() + " ");
        }

        // Drops the trailing separator. A value that is all whitespace yields an empty string.
        if (sb.length() > 0) sb.deleteCharAt(sb.length() - 1);
        return sb.toString();
    }

  /**
   * Prints text word by word, wrapping to an indented new line
   * when a word would exceed the document width.
   */
    protected void formatText(String text) throws IOException {
        StringTokenizer word;
        word = new StringTokenizer(text);
        while (word.hasMoreTokens()) {
            String token = word.nextToken();
            // A word longer than the width still causes a break, and is then printed unsplit on
            // the new line.
            if (token.length() + column > getDocumentWidth()) {
                printNewline();
                printString(margin.toString());
                for(int j = 0; j < getTabulationWidth(); j++) {
                    printCharacter(' ');
                }
            }
            printString(token);
            // No space is added after the last word.
            if (word.hasMoreTokens()) printCharacter(' ');
        }
    }

    protected boolean isWhiteSpace(char[] data) {
        for (int i = 0; i < data.length; i++) {
            if (!XMLUtilities.isXMLSpace(data[i]))
                return false;
        }
        return true;
    }

    /**
     * Only "points" on polygon or polyline, "d" on path and "style" on stylable elements may wrap.
     * Names are compared ignoring case.
     */
    protected boolean isAttributeValueLineBreakable(Attr attr) {
        boolean result = false;
        Element element = attr.getOwnerElement();
        String attrName = attr.getName();

        // for svg polygon or polyline points attributes value
        if (attrName.equalsIgnoreCase("points")) {
            if (element instanceof SVGPolygonElement || element instanceof SVGPolylineElement) {
                result = true;
            }
        // for svg path element "d" attribute value
        } else if (attrName.equalsIgnoreCase("d")) {
            if (element instanceof SVGPathElement) {
                result = true;
            }
        // for svg stylable element the "style" attribute value
        } else if (attrName.equalsIgnoreCase("style")) {
            if (element instanceof SVGStylable) {
                result = true;
            }
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////////////
    // Serialization
    /////////////////////////////////////////////////////////////////////////

  /**
   * Writes an SVG DOM tree.
   *
   * @param document the <code>Document</code> to print
   * @param out the writer
   */
    public void print(Document document, Writer out)
        throws TranscoderException, IOException {
        // print does not reset line, column, size or margin; a second call on the same instance
        // continues counting from there.
        this.writer = out;
        printXMLDecl();
        printDocType();

        // DOCTYPE nodes in the tree are skipped by writeNode, so printDocType is the only source
        // of the declaration.
        Node node = document.getFirstChild();
        while (node != null) {
            writeNode(node);
            node = node.getNextSibling();
        }
    }

  /**
   * Print XML Declaration.
   * If this value is not null, the <?xml?> processing is output.
   * It is written as is in the output document, as the first line.
   */
    protected void printXMLDecl() throws TranscoderException, IOException {
        if (xmlDeclaration != null) {
            printString(xmlDeclaration);
            printNewline();
        }
    }

  /**
   * Writes the DOCTYPE declaration.
   */
    protected void printDocType() throws TranscoderException, IOException {
        // The DOCTYPE is written only when both identifiers are set.
        if (publicId != null && systemId != null) {
            String str = "<!DOCTYPE svg PUBLIC \""
            + publicId
            + "\" \"" + systemId + "\">";
            printString(str);
            printNewline();
        }
    }

  /**
   * Writes a node.
   * If there is a node range selected, sets startIndex and endIndex.
   */
    protected void writeNode(Node node) throws IOException {
        // size0 and size1 bracket the characters this node produced, including the newline and
        // margin that writeElement prints first. For example, a node starting after 120 characters
        // that prints 15 gets the range 120 to 135.
        long size0 = size;
        switch (node.getNodeType()) {
            case Node.ELEMENT_NODE:
                writeElement(node);
                break;
            case Node.TEXT_NODE:
                writeCharacterData(node);
                break;
            case Node.CDATA_SECTION_NODE:
                writeCDATASection(node);
                break;
            case Node.ENTITY_REFERENCE_NODE:
                writeEntityReference(node);
                break;
            case Node.PROCESSING_INSTRUCTION_NODE:
                writePI(node);
                break;
            case Node.COMMENT_NODE:
                writeComment(node);
                break;
            case Node.DOCUMENT_TYPE_NODE:
                break;
            default:
                // Unsupported node types throw Error rather than IOException, so the transcoder's
                // error handler does not see them.
                throw new Error("Internal error (" + node.getNodeType() + ")");
        }
        long size1 = size;

        if (nodeRange != null) {
            // Ranges are recorded only for the matching node, found by equals().
            // nodeRange.getNode() must not be null once a range is set.
            if (nodeRange.getNode().equals(node)) {
                nodeRange.setStartIndex(size0);
                nodeRange.setEndIndex(size1);
            }
        }
    }

  /**
   * Writes an Element.
   */
    protected void writeElement(Node node) throws IOException {
        if (getFormat() && canIndent) {
            printNewline();
            printString(margin.toString());
        }
        // Records the start line so the end tag moves to its own line whenever the content spanned
        // lines.
        int origLine = line;
        printCharacter('<');
        printString(node.getNodeName());

        if (node.hasAttributes()) {
            NamedNodeMap attributes = node.getAttributes();
            int len = attributes.getLength();
            for (int i = 0; i < len; i++) {
                Attr attr = (Attr)attributes.item(i);
                // Only specified attributes are written, so defaulted ones are left out.
                if (attr.getSpecified()) {
                    String str = " " + attr.getNodeName() + "=";
                    // Wraps before an attribute name when " name=" would pass the width. The
                    // continuation is indented one level past the margin.
                    if (str.length() + column > getDocumentWidth()) {
                        printNewline();
                        printString(margin.toString());
                        for(int j = 0; j < getTabulationWidth(); j++) {
                            printCharacter(' ');
                        }
                    }
                    printString(str);
                    String value = "\"" + normalizeAttributeValue(attr.getNodeValue()) + "\"";
                    boolean breakable = isAttributeValueLineBreakable(attr);
                    if (breakable) {
                        // The quotes are part of the first and last words, so a breakable value
                        // such as a path "d" may wrap between its numbers inside the quotes.
                        formatText(value);
                    } else {
                        printString(value);
                    }
                }
            }
        }

        Node child = node.getFirstChild();
        if (child != null) {
            printCharacter('>');
            level++;
            marginAppend();

            canIndent = true;
            while (child != null) {
                writeNode(child);
                child = child.getNextSibling();
            }

            level--;
            marginDelete();
            if (getFormat()) {
                // The 3 counts "</" and ">". With width 80, column 70 and name "svg", 70 + 3 + 3 =
                // 76, so the end tag stays on the line.
                if (column + node.getNodeName().length() + 3 >= getDocumentWidth() ||
                    origLine != line) {
                    printNewline();
                    printString(margin.toString());
                }
            }
            printString("</");
            printString(node.getNodeName());
            printString(">");
        } else {
            // Elements without children are always self-closed.
            printString("/>");
        }
    }

  /**
   * Writes a Comment.
   */
    protected void writeComment(Node node) throws IOException {
        String value = node.getNodeValue();
        if (getFormat()) {
            if (canIndent) {
                printNewline();
                printString(margin.toString());
            }
            printString("<!-- ");
            formatText(value);
            // Moves the end marker to a new line rather than letting it run past the width.
            if (column + 3 > getDocumentWidth()) {
                printNewline();
                printString(margin.toString());
            }
            printString(" -->");
        } else {
            // Unformatted comments keep their text verbatim, with no padding spaces.
            printString("<!--");
            printString(value);
            printString("-->");
        }
    }

  /**
   * Writes a Text node.
   */
    protected void writeCharacterData(Node node) throws IOException {
        String nodeValue = node.getNodeValue();
        // Text is escaped; CDATA content below is written raw.
        nodeValue = contentToString(nodeValue);
        printString(nodeValue);
    }

  /**
   * Writes an Entity Reference node.
   */
    protected void writeEntityReference(Node node) throws IOException {
        printCharacter('&');
        printString(node.getNodeName());
        printCharacter(';');
    }

  /**
   * Writes a CDATASection.
   */
    protected void writeCDATASection(Node node) throws IOException {
        printString("<![CDATA[");
        printString(node.getNodeValue());
        printString("]]>");
    }

  /**
   * Writes a ProcessingInstruction.
   */
    public void writePI(Node node) throws IOException {
        if (getFormat() && canIndent) {
            printNewline();
            printString(margin.toString());
        }
        printString("<?");
        printString(node.getNodeName());
        // The separating space is written even when the data is empty.
        printString(" ");
        printString(node.getNodeValue());
        printString("?>");
    }

}
