/*
 * Tests the XMLScanner contexts behind the editor's colouring. A sample holding every XML
 * construct is scanned from the top to give each character its context, and runs of equal context,
 * named through XMLContext, are compared with an expected token list. XMLDocument.getScannerStart
 * is then checked to give, for every offset, a restart point whose rescan yields the same context
 * as the top-down scan, also after an edit opens a comment and is undone. The scan helper feeds
 * each end offset and next context from scan and getScanValue into the next call.
 */
package renmevan.sketsa.xmleditor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The scanner behind the editor's colouring: its contexts are the ones XMLContext names, and
 * XMLDocument lets scanning restart anywhere with the contexts of a scan from the top.
 */
public class XMLDocumentTest {

    /**
     * The sample covers a doctype with an internal subset, a comment with angle brackets inside,
     * spaced and single-quoted attributes, an entity reference, CDATA holding ">" and an empty
     * element.
     */
    private static final String XML =
        "<?xml version=\"1.0\"?>\n"
        + "<!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.0//EN\" \"svg10.dtd\" [ <!ENTITY e \"v\"> ]>\n"
        + "<!-- a <comment> -->\n"
        + "<svg width = \"10\" id='s'>\n"
        + "  <text>a &amp; b</text>\n"
        + "  <style><![CDATA[ a > b ]]></style><rect/>\n"
        + "</svg>\n";

    @Test
    void everyTokenIsNamedByXMLContext() {
        XMLContext names = new XMLContext();
        List found = new ArrayList();
        int[] contexts = scan(XML);
        int start = 0;
        // i runs up to the text length inclusive so the last run is flushed; whitespace-only runs
        // are dropped and the rest trimmed.
        for (int i = 1; i <= XML.length(); i++) {
            if (i == XML.length() || contexts[i] != contexts[start]) {
                String text = XML.substring(start, i);
                if (text.trim().length() > 0) {
                    found.add(names.getSyntaxName(contexts[start]) + " " + text.trim());
                }
                start = i;
            }
        }
        // The "=" between a name and its value scans as character data, and closing and opening
        // tags side by side fall into one element run.
        String[] expected = {
            "XML_DECLARATION_SYNTAX <?xml version=\"1.0\"?>",
            "DOCTYPE_SYNTAX <!DOCTYPE svg PUBLIC \"-//W3C//DTD SVG 1.0//EN\" \"svg10.dtd\" [ <!ENTITY e \"v\"> ]>",
            "COMMENT_SYNTAX <!-- a <comment> -->",
            "ELEMENT_SYNTAX <svg",
            "ATTRIBUTE_NAME_SYNTAX width",
            "CHARACTER_DATA_SYNTAX =",
            "ATTRIBUTE_VALUE_SYNTAX \"10\"",
            "ATTRIBUTE_NAME_SYNTAX id",
            "CHARACTER_DATA_SYNTAX =",
            "ATTRIBUTE_VALUE_SYNTAX 's'",
            "ELEMENT_SYNTAX >",
            "ELEMENT_SYNTAX <text>",
            "CHARACTER_DATA_SYNTAX a &amp; b",
            "ELEMENT_SYNTAX </text>",
            "ELEMENT_SYNTAX <style>",
            "CDATA_SYNTAX <![CDATA[ a > b ]]>",
            "ELEMENT_SYNTAX </style><rect/>",
            "ELEMENT_SYNTAX </svg>",
        };
        assertEquals(java.util.Arrays.asList(expected), found);
    }

    @Test
    void scanningFromTheScannerStartGivesTheContextsOfAScanFromTheTop() throws Exception {
        XMLDocument doc = new XMLDocument();
        doc.insertString(0, XML, null);
        // an edit before the svg tag turns the rest into a comment, and back
        int svg = XML.indexOf("<svg");
        // svg + 10 lies inside the old svg tag, which the new comment start now swallows.
        doc.insertString(svg, "<!--", null);
        assertEquals(XMLScanner.COMMENT_CONTEXT, doc.getScannerStart(svg + 10).getContext());
        // Removing the four inserted characters restores the original text, so the restart data
        // must come back with it.
        doc.remove(svg, 4);

        String text = doc.getText(0, doc.getLength());
        int[] full = scan(text);
        XMLScanner scanner = new XMLScanner();
        for (int p = 0; p < text.length(); p++) {
            XMLToken token = doc.getScannerStart(p);
            scanner.setString(text.substring(token.getStartOffset()));
            scanner.reset();
            int offset = token.getStartOffset();
            int context = token.getContext();
            int tokenContext = context;
            // Tokens are scanned from the restart point until one ends past p; tokenContext keeps
            // the context in which the token covering p was scanned.
            while (offset <= p) {
                tokenContext = context;
                // scan returns an end within the substring, so the restart offset is added back.
                offset = scanner.scan(context) + token.getStartOffset();
                context = scanner.getScanValue();
            }
            assertEquals(full[p], tokenContext, "context at " + p);
        }
    }

    /** The context of every character, scanning from the top. */
    private static int[] scan(String text) {
        int[] contexts = new int[text.length()];
        XMLScanner scanner = new XMLScanner();
        scanner.setString(text);
        scanner.reset();
        int offset = 0;
        // A scan from the top starts in the character data context.
        int context = XMLScanner.CHARACTER_DATA_CONTEXT;
        while (offset < text.length()) {
            // scan returns the end offset of the token, and getScanValue then gives the context
            // the next token starts in.
            int end = scanner.scan(context);
            for (int i = offset; i < end; i++) {
                contexts[i] = context;
            }
            offset = end;
            context = scanner.getScanValue();
        }
        return contexts;
    }
}
