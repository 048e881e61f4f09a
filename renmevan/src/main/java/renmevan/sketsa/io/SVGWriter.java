package renmevan.sketsa.io;

import java.io.IOException;
import java.io.Writer;

import renmevan.sketsa.prefs.CodeFormatPreferences;

import org.apache.batik.transcoder.Transcoder;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.TranscodingHints;
import org.w3c.dom.DocumentType;
import org.w3c.dom.svg.SVGDocument;

/**
 * SVGWriter writes SVG documents through DOMTranscoder, formatted
 * according to the code format preferences, and optionally reports
 * the position of a node range.
 */
public class SVGWriter {
    
    /**
     * Always throws, so no instance can be created even through reflection.
     */
    private SVGWriter() {
        throw new Error("SVGWriter is only a wrapper for apache batik SVGTranscoder and all methods are static");
    }
    
    
    /**
     * Writes an existing DOM to the specified Writer
     */
    public static void write(SVGDocument document, Writer writer) throws IOException {
        SVGWriter.write(document, writer, null);
    }

    /**
     * Writes an existing DOM to the specified Writer
     * and if valid NodeRange not null then the startIndex and endIndex will be
     * updated with the starting and ending caret position of the NodeRange
     */
    public static void write(SVGDocument document, Writer writer, NodeRange nodeRange) throws IOException {
        try {
            TranscodingHints hints = new TranscodingHints();
            
            hints.put(DOMTranscoder.KEY_XML_DECLARATION, "<?xml version=\"1.0\" standalone=\"no\"?>");
                

            DocumentType dt = document.getDoctype();
            // Without a doctype, SVG 1.0 identifiers are used. Otherwise the document's own
            // identifiers are copied, and the printer writes no DOCTYPE if either one is null.
            if (dt == null) {
                hints.put(DOMTranscoder.KEY_PUBLIC_ID, "-//W3C//DTD SVG 1.0//EN");
                hints.put(DOMTranscoder.KEY_SYSTEM_ID, "http://www.w3.org/TR/2001/REC-SVG-20010904/DTD/svg10.dtd");
            } else {
                hints.put(DOMTranscoder.KEY_PUBLIC_ID, dt.getPublicId());
                hints.put(DOMTranscoder.KEY_SYSTEM_ID, dt.getSystemId());
            } 
                            
            
            CodeFormatPreferences cfp = CodeFormatPreferences.getInstance();
            // we always do 'pretty print'
            hints.put(DOMTranscoder.KEY_FORMAT, DOMTranscoder.VALUE_FORMAT_ON);
            // Preference values go through the printer, which clamps negative widths to 0.
            hints.put(DOMTranscoder.KEY_TABULATION_WIDTH, (new Integer(cfp.getTabWidth())));
            hints.put(DOMTranscoder.KEY_DOCUMENT_WIDTH, (new Integer(cfp.getLineWidth())));
            // The line break string is used as-is for every newline written.
            hints.put(DOMTranscoder.KEY_NEWLINE, new DOMTranscoder.NewlineValue(cfp.getLineBreak()));


            Transcoder transcoder = new DOMTranscoder();
            TranscoderInput  input = new TranscoderInput(document);
            TranscoderOutput output = new TranscoderOutput(writer);
            ((DOMTranscoder) transcoder).setNodeRange(nodeRange);

            transcoder.setTranscodingHints(hints);
            // The node range indices are filled in during this call, as character offsets into
            // what was written to the writer.
            transcoder.transcode(input, output);

        } catch (TranscoderException ex) {
            // Only the message survives; the TranscoderException is not attached as the cause.
            throw new IOException(ex.getMessage());
        }
    }        
    
    
}
