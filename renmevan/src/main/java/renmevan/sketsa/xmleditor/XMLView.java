package renmevan.sketsa.xmleditor;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.PlainView;
import javax.swing.text.Segment;
import javax.swing.text.Utilities;
import javax.swing.text.ViewFactory;

import renmevan.sketsa.prefs.CodeFormatPreferences;

/**
 * XMLView rendering class
 */
public class XMLView extends PlainView {

    protected XMLContext context = null;
    protected XMLScanner lexer = new XMLScanner();

    public XMLView(XMLContext context, Element element) {
        super(element);
        this.context = context;
    }

    public int getTabSize() {
        return CodeFormatPreferences.getInstance().getTabWidth();
    }

    /**
     * Paints a range of unselected text and returning the resulting position.
     * 
     * @param g Graphics context to use
     * @param x Horizontal position to draw text at
     * @param y Vertical position to draw text at
     * @param p0 Starting offset of text to render, inclusive
     * @param p1 Ending offset of text to render,  exclusive
     * @return The x location of the end of the range of the text rendered
     * @exception BadLocationException if p0 or p1 are out of range of the document
     */
    protected int drawUnselectedText(Graphics g, int x, int y,
                                     int p0, int p1) throws BadLocationException {
        XMLDocument doc = (XMLDocument)getDocument();
        // Scanning restarts at the token that begins at or before p0, so the context at p0 is
        // known even when p0 falls inside a comment or tag.
        XMLToken token = doc.getScannerStart(p0);
        Segment segment;
	// The fetched text runs from the token start up to one character past p1, since p1 is
	// exclusive.
	String s = doc.getText(token.getStartOffset(),
                    p1 - token.getStartOffset() + 1);

        lexer.setString(s);
        lexer.reset();
        int offset = token.getStartOffset();
        int context = token.getContext();
        int lastContext = context;
        // Scan without drawing until p0 is reached. Scanner offsets are relative to s, so the
        // token start is added back to get document offsets.
        while (offset < p0) {
            offset = lexer.scan(context) + token.getStartOffset();
            lastContext = context;
            context = lexer.getScanValue();
        }

        int p = p0;

        while (offset < p1) {

            // A run is drawn only when the context changes, in the style of the context that just
            // ended. Adjacent tokens of the same kind are drawn in one call.
            if (lastContext != context) {
                g.setColor(this.context.getSyntaxForeground(lastContext));
                g.setFont(this.context.getSyntaxFont(lastContext));

                segment = getLineBuffer();
                doc.getText(p, offset - p, segment);

                x = Utilities.drawTabbedText(segment, x, y, g, this, p);
                p = offset;
            }

            offset = lexer.scan(context) + token.getStartOffset();
            lastContext = context;
            context = lexer.getScanValue();
        }

        // The last run may extend past p1, so it is clipped to p1 and drawn in the last context's
        // style.
        g.setColor(this.context.getSyntaxForeground(lastContext));
        g.setFont(this.context.getSyntaxFont(lastContext));

        segment = getLineBuffer();
        doc.getText(p, p1-p, segment);

        x = Utilities.drawTabbedText(segment, x, y, g, this, p);
        return x;
    }

    /**
     * The whole container is repainted, so lines after the edit whose scanner context changed are
     * redrawn too, not just the damaged lines.
     */
    protected void updateDamage(DocumentEvent d, Shape a, ViewFactory f) {
        super.updateDamage(d, a, f);
        getContainer().repaint();
    }

}
