/*
 * Checks SVGWriter's output against the code format preferences, which are a shared singleton.
 * Each test saves the tab width, line width and line break first and restores them afterwards, so
 * the changes made here do not carry over to other tests. One test writes with a tab width of 2, a
 * line width of 40 and CR LF breaks, checks the indentation and wrapping, and parses the text
 * back. The other passes a NodeRange and reads where the group element was written.
 */
package renmevan.sketsa.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;

import org.apache.batik.anim.dom.SAXSVGDocumentFactory;
import org.apache.batik.util.XMLResourceDescriptor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.w3c.dom.svg.SVGDocument;

import renmevan.sketsa.prefs.CodeFormatPreferences;

/**
 * SVGWriter as the source editor and File &gt; Save use it: formatted by the code format
 * preferences, and telling where a node was written.
 */
public class SVGWriterTest {

    /**
     * Longer than the 40-column line width, so the output is expected to wrap it.
     */
    private static final String PATH =
        "M 0 0 L 10 10 L 20 20 L 30 30 L 40 40 L 50 50 L 60 60 L 70 70 L 80 80 Z";
    private static final String SVG =
        "<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"200\" height=\"200\">"
        + "<g id=\"g\"><rect id=\"r\" width=\"20\" height=\"20\"/></g>"
        + "<path id=\"p\" d=\"" + PATH + "\"/>"
        + "</svg>";

    private int tabWidth;
    private int lineWidth;
    private String lineBreak;

    @BeforeEach
    void keepPreferences() {
        CodeFormatPreferences cfp = CodeFormatPreferences.getInstance();
        tabWidth = cfp.getTabWidth();
        lineWidth = cfp.getLineWidth();
        lineBreak = cfp.getLineBreak();
    }

    @AfterEach
    void restorePreferences() {
        CodeFormatPreferences cfp = CodeFormatPreferences.getInstance();
        cfp.setTabWidth(tabWidth);
        cfp.setLineWidth(lineWidth);
        cfp.setLineBreak(lineBreak);
    }

    @Test
    void outputFollowsTheCodeFormatPreferencesAndParsesBack() throws Exception {
        CodeFormatPreferences cfp = CodeFormatPreferences.getInstance();
        cfp.setTabWidth(2);
        cfp.setLineWidth(40);
        cfp.setLineBreak("\r\n");

        String out = write(parse(SVG), null);
        assertFalse(out.replace("\r\n", "").contains("\n"), "every line break is CR LF");
        // With a tab width of 2, the children of svg sit at two spaces and the rect inside the
        // group sits at four.
        assertTrue(out.contains("\r\n  <g id=\"g\">\r\n    <rect "), out);
        // the path data wraps inside its quotes, indented one level past its element
        assertTrue(out.contains("\r\n    L "), out);

        SVGDocument back = parse(out);
        // Runs of whitespace are collapsed to single spaces before comparing, because the wrapping
        // puts breaks and indentation inside the attribute value.
        assertEquals(PATH, back.getElementById("p").getAttribute("d").replaceAll("\\s+", " "));
        assertEquals("20", back.getElementById("r").getAttribute("width"));
    }

    @Test
    void nodeRangeTellsWhereTheNodeWasWritten() throws Exception {
        CodeFormatPreferences.getInstance().setLineBreak("\n");
        SVGDocument doc = parse(SVG);
        NodeRange range = new NodeRange(doc.getElementById("g"));
        String out = write(doc, range);
        // The range's start and end are offsets into the written text. The slice is trimmed before
        // the start check, so leading whitespace is allowed there.
        String g = out.substring((int) range.getStartIndex(), (int) range.getEndIndex());
        assertTrue(g.trim().startsWith("<g id=\"g\">"), g);
        assertTrue(g.endsWith("</g>"), g);

        // a node that isn't in the document is never placed
        NodeRange elsewhere = new NodeRange(parse(SVG).getElementById("g"));
        write(doc, elsewhere);
        assertEquals(-1, elsewhere.getStartIndex());
    }

    private static String write(SVGDocument doc, NodeRange range) throws Exception {
        StringWriter w = new StringWriter();
        SVGWriter.write(doc, w, range);
        return w.toString();
    }

    private static SVGDocument parse(String text) throws Exception {
        SAXSVGDocumentFactory f =
            new SAXSVGDocumentFactory(XMLResourceDescriptor.getXMLParserClassName());
        // Parses with the SVG document factory and the configured XML parser; the file: URI serves
        // as the document's base.
        return (SVGDocument) f.createSVGDocument("file:/test.svg", new StringReader(text));
    }
}
