package renmevan.sketsa.io;

import java.io.IOException;
import java.io.Writer;

import org.apache.batik.transcoder.AbstractTranscoder;
import org.apache.batik.transcoder.ErrorHandler;
import org.apache.batik.transcoder.TranscoderException;
import org.apache.batik.transcoder.TranscoderInput;
import org.apache.batik.transcoder.TranscoderOutput;
import org.apache.batik.transcoder.TranscodingHints;
import org.apache.batik.transcoder.keys.BooleanKey;
import org.apache.batik.transcoder.keys.IntegerKey;
import org.apache.batik.transcoder.keys.StringKey;
import org.w3c.dom.Document;

/**
 * DOMTranscoder writes a DOM document as pretty printed XML
 * using DOMPrettyPrinter.
 */


public class DOMTranscoder extends AbstractTranscoder {


  /**
   * Constructs a new <code>DOMTranscoder</code>.
   */
  public DOMTranscoder() {
    super();
    // Setup this transcoder's error handler. Simply rethrow any
    // exception. This will cause the writing process to stop at
    // the first problem.
    setErrorHandler(DEFAULT_ERROR_HANDLER);
  }


  /**
   * Errors and fatal errors are rethrown and warnings are ignored, so the first error stops
   * transcoding.
   */
  public static final ErrorHandler DEFAULT_ERROR_HANDLER =
      new ErrorHandler() {
        public void error(TranscoderException te)
            throws TranscoderException {
          throw te;
        }

        public void fatalError(TranscoderException te)
            throws TranscoderException {
          throw te;
        }

        public void warning(TranscoderException te)
            throws TranscoderException {
        }
      };

  /**
   * Transcoding hint key whose values are NewlineValue instances.
   */
  public static class NewlineKey
      extends TranscodingHints.Key {

    /**
     * Only NewlineValue instances are compatible with this key.
     */
    public boolean isCompatibleValue(Object v) {
      return v instanceof NewlineValue;
    }
  }

  /**
   * Wraps the character sequence used for new lines.
   */
  public static class NewlineValue {

    protected String value;

    public NewlineValue(String value) {
      this.value = value;
    }

    public String getValue() {
      return value;
    }
  }

  /**
   * Key to specify the newline character when printing
   * Value must be a NewlineValue
   */
  public static final TranscodingHints.Key KEY_NEWLINE =
      new NewlineKey();

  /**
   * Newline character: char 13.
   */
  public static final NewlineValue VALUE_NEWLINE_CR = new NewlineValue("\r");

  /**
   * Newline characters: char 13 followed by char 10.
   */
  public static final NewlineValue VALUE_NEWLINE_CR_LF = new NewlineValue("\r\n");

  /**
   * Newline character: char 10.
   */
  public static final NewlineValue VALUE_NEWLINE_LF = new NewlineValue("\n");

  /**
   * Key to specify whether the XML document is formated, i.e., indentation
   * and line break are added where possible.
   * Value must be a Boolean.
   */
  public static final TranscodingHints.Key KEY_FORMAT =
      new BooleanKey();
  /**
   * The XML document is formated (default value).
   */
  public static final Boolean VALUE_FORMAT_ON = Boolean.TRUE;
  /**
   * The XML document is not formated.
   */
  public static final Boolean VALUE_FORMAT_OFF = Boolean.FALSE;

  /**
   * Key to specify the tabulation width when printing. Only meaningful
   * when format is on. Default value is: 4.
   * Value must be an Integer.
   */
  public static final TranscodingHints.Key KEY_TABULATION_WIDTH =
      new IntegerKey();

  /**
   * Key to specify the document width when printing.
   * Default value is: 80.
   * Value must be an Integer.
   */
  public static final TranscodingHints.Key KEY_DOCUMENT_WIDTH =
      new IntegerKey();

  /**
   * Key to specify the XML declaration.
   * If this value is not null, the <?xml?> processing is output.
   * It is written as is in the output document, as the first line.
   * Value must be a String.
   */
  public static final TranscodingHints.Key KEY_XML_DECLARATION =
      new StringKey();

  /**
   * Key to specify which public ID to use in the DOCTYPE declaration.
   * Value must be a String.
   * @see #KEY_XML_DECLARATION
   * @see #KEY_SYSTEM_ID
   */
  public static final TranscodingHints.Key KEY_PUBLIC_ID =
      new StringKey();

  /**
   * Key to specify which system ID to use in the DOCTYPE declaration.
   * Value must be a String.
   * @see #KEY_XML_DECLARATION
   * @see #KEY_PUBLIC_ID
   */
  public static final TranscodingHints.Key KEY_SYSTEM_ID =
      new StringKey();

  protected NodeRange nodeRange;

  /**
   * Sets node range.
   */
  public void setNodeRange(NodeRange nodeRange) {
    this.nodeRange = nodeRange;
  }

  /**
   * Writes the input document to the output writer.
   *
   * @param input  the input holding the document
   * @param output the output holding the writer
   * @throws TranscoderException if an error occured during transcoding
   */
  public void transcode(TranscoderInput input, TranscoderOutput output)
      throws TranscoderException {

    Document document = input.getDocument();
    if (document == null) {
      // A missing document or writer throws Error, not TranscoderException, so callers catching
      // TranscoderException will not see it.
      throw new Error("Document expected");
    }

    Writer writer = output.getWriter();
    if (writer == null) {
      throw new Error("Writer expected");
    }

    prettyPrint(document, writer);
  }

  protected void prettyPrint(Document document, Writer writer)
      throws TranscoderException {

    try {
      // A new printer is made for each call, so line, column and size always start from zero here.
      DOMPrettyPrinter prettyPrinter =
          new renmevan.sketsa.io.DOMPrettyPrinter();
      // Set up the prettyPrinter according to the Transcoding hints.
      Object newline =
          hints.get(KEY_NEWLINE);
      // Absent hints leave the printer defaults: LF, format on, tabulation width 4, width 80, and
      // no declaration or DOCTYPE.
      if (newline != null) {
        NewlineValue newlineValue = (NewlineValue) newline;
        prettyPrinter.setNewline(newlineValue.getValue());
      }
      Object format = hints.get(KEY_FORMAT);
      if (format != null) {
        prettyPrinter.setFormat((Boolean) format);
      }
      Object tabulationWidth =
          hints.get(KEY_TABULATION_WIDTH);
      if (tabulationWidth != null) {
        // Negative widths are clamped to 0 by the printer.
        prettyPrinter.setTabulationWidth((Integer) tabulationWidth);
      }
      Object documentWidth =
          hints.get(KEY_DOCUMENT_WIDTH);
      if (documentWidth != null) {
        prettyPrinter.setDocumentWidth((Integer) documentWidth);
      }
      Object xmlDeclaration =
          hints.get(KEY_XML_DECLARATION);
      if (xmlDeclaration != null) {
        prettyPrinter.setXMLDeclaration((String) xmlDeclaration);
      }
      Object publicId =
          hints.get(KEY_PUBLIC_ID);
      if (publicId != null) {
        prettyPrinter.setPublicId((String) publicId);
      }
      Object systemId =
          hints.get(KEY_SYSTEM_ID);
      if (systemId != null) {
        // The identifiers are set independently, but the printer writes the DOCTYPE only when both
        // are present.
        prettyPrinter.setSystemId((String) systemId);
      }

      // set the node range
      prettyPrinter.setNodeRange(nodeRange);

      // At last output the document
      prettyPrinter.print(document, writer);

    } catch (IOException ex) {
      // Only the message is kept; the IOException is not attached as the cause. The default
      // handler rethrows it.
      getErrorHandler().fatalError(new TranscoderException(ex.getMessage()));
    }
  }


}
