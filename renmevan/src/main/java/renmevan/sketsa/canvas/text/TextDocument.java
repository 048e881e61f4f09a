package renmevan.sketsa.canvas.text;

import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.event.EventListenerList;
import javax.swing.text.BadLocationException;

import renmevan.sketsa.canvas.VectorCanvas;
import renmevan.sketsa.canvas.event.TextEvent;
import renmevan.sketsa.canvas.event.TextListener;
import renmevan.sketsa.undo.DOMUndoManager;
import renmevan.sketsa.util.DOMUtilities;

import org.apache.batik.bridge.TextNode;
import org.apache.batik.gvt.text.GVTAttributedCharacterIterator;
import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.Text;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.ViewCSS;
import org.w3c.dom.svg.SVGDocument;
import org.w3c.dom.svg.SVGElement;
import org.w3c.dom.svg.SVGLength;
import org.w3c.dom.svg.SVGStylable;
import org.w3c.dom.svg.SVGTSpanElement;
import org.w3c.dom.svg.SVGTextContentElement;
import org.w3c.dom.svg.SVGTextElement;
import org.w3c.dom.traversal.DocumentTraversal;
import org.w3c.dom.traversal.NodeFilter;
import org.w3c.dom.traversal.NodeIterator;

/**
 * The main document class for storing text and synchronizing input, view and
 * the underlying SVGTextElement
 */
public class TextDocument
{
   public static final AttributedCharacterIterator.Attribute TEXT_COMPOUND_DELIMITER
           = GVTAttributedCharacterIterator.TextAttribute.TEXT_COMPOUND_DELIMITER;

   /** the current canvas */
   protected VectorCanvas canvas;

   /** the target element to operate, it must be of instance SVGTextContentElement */
   protected SVGTextElement element;

   /**
    * List of EventListeners added to this component.
    */
   protected EventListenerList listenerList = new EventListenerList();

   /** Creates a new instance of TextDocument */
   public TextDocument()
   {
   }


   /**
    * Sets the target text element to operate
   * @param target the SVGTextElement
    */
   public void setSVGTextElement(SVGTextElement target)
   {
      this.element = target;
   }

   /**
   * Sets the canvas to operate.
   * @param canvas the VectorCanvas
   */
   public void setCanvas(VectorCanvas canvas)
   {
      this.canvas = canvas;
   }

   /**
   * Returns the SVGTextElement being edited.
   * @return the SVGTextElement
   */
   public SVGTextElement getSVGTextElement()
   {
      return this.element;
   }

   // -----------------------------------------------------------------------//
   
   /**
     * Adds a <code>TextListener</code> to the Document.
     * @param l the <code>TextListener</code> to be added
     */
    public void addTextListener( TextListener l )
    {
       listenerList.add( TextListener.class, l );
    }

    /**
     * Removes a <code>TextListener</code> from the Document
     * @param l the <code>TextListener</code> to be removed
     */
    public void removeTextListener( TextListener l )
    {
       listenerList.remove( TextListener.class, l );
    }

    /**
     * Send all registered TextListener objects an InsertUpdate event
     * @param event the TextEvent to send
     */
    protected void fireInsertUpdate( TextEvent event )
    {
       // Guaranteed to return a non-null array
       Object[] listeners = listenerList.getListenerList();
       // Process the listeners last to first, notifying
       // those that are interested in this event
       for ( int i = listeners.length - 2; i >= 0; i -= 2 )
       {
          // Entries come in class and listener pairs, so the even slots hold the class and the odd
          // slots the listener.
          if ( listeners[i] == TextListener.class )
          {
             ((TextListener)listeners[i+1]).insertUpdate( event );
          }
       }
    }

    /**
     * Send all registered TextListener objects a ChangedUpdate event
     * @param event the TextEvent to send
     */
    protected void fireChangedUpdate( TextEvent event )
    {
       // Guaranteed to return a non-null array
       Object[] listeners = listenerList.getListenerList();
       // Process the listeners last to first, notifying
       // those that are interested in this event
       for ( int i = listeners.length - 2; i >= 0; i -= 2 )
       {
          if ( listeners[i] == TextListener.class )
          {
             ((TextListener)listeners[i+1]).changedUpdate( event );
          }
       }
    }

    /**
     * Send all registered TextListener objects a RemoveUpdate event
     * @param event the TextEvent to send
     */
    protected void fireRemoveUpdate( TextEvent event )
    {
       // Guaranteed to return a non-null array
       Object[] listeners = listenerList.getListenerList();
       // Process the listeners last to first, notifying
       // those that are interested in this event
       for ( int i = listeners.length - 2; i >= 0; i -= 2 )
       {
          if ( listeners[i] == TextListener.class )
          {
             ((TextListener)listeners[i+1]).removeUpdate( event );
          }
       }
    }
    
   /**
   * Returns the current text length
   * @return the length of the text
   */
   public int getLength()
   {
      // The iterator's end index counts one character more than is reported here, so an end index
      // of 5 gives a length of 4. An empty iterator gives 0 rather than -1.
      TextNode node = (TextNode)this.canvas.getModel().getGraphicsNode(this.element);
      AttributedCharacterIterator aci = node.getAttributedCharacterIterator();
      int length = aci.getEndIndex();
      if (length > 0)
      {
         length--;
      }

      return length;
   }

   /**
    * Merges each text node with a preceding text sibling under the same parent, trimming both. For
    * example, "ab " followed by " cd" becomes one node "abcd". The earlier sibling is removed only
    * after its text has been copied into the later node.
    */
   private void normalizeNode(Node parent)
   {
      // merge adjacent text nodes of the same parent, trimming their spaces
      DocumentTraversal traversal = (DocumentTraversal)parent.getOwnerDocument();
      NodeIterator iterator = traversal.createNodeIterator(parent,
         NodeFilter.SHOW_TEXT, null, false);

      Node node = iterator.nextNode();
      Text txt;
      
      while (node != null)
      {
         if (node instanceof Text)
         {
            txt = (Text)node;
            Node sibling = node.getPreviousSibling();
            if (sibling != null)
            {
               if ((sibling.getNodeType() == Node.TEXT_NODE) &&
                  sibling.getParentNode().equals(txt.getParentNode()))
               {
                  StringBuffer sb = new StringBuffer();
                  sb.append(sibling.getNodeValue().trim());
                  sb.append(txt.getNodeValue().trim());
                  String s = sb.toString();
                  txt.replaceData(0, txt.getLength(), s);
                  // removing sibling
                  Node parentSib = sibling.getParentNode();
                  if (parentSib != null)
                  {
                     parentSib.removeChild(sibling);
                  }
               }
            }
         }
         node = iterator.nextNode();
      }
   }

   /**
    * Removes the ancestor of target that is a direct child of the text element, or target itself
    * if it is already a direct child. A node outside the text element is left untouched.
    */
   private void removeEmptyNode(Node target)
   {
      Node prev = target, parent = target.getParentNode();
      while (parent != null)
      {
         if ((this.element).equals(parent))
         {
            parent.removeChild(prev);
            break;
         }
         prev = parent;
         parent = parent.getParentNode();
      }
   }

   /**
   * Returns the SVGTSpanElement based on nested text indexing
   * @param index the character index
   * @return the SVGTSpanElement for index
   */
   public SVGElement getSVGElement(int index)
   {
      TextNode node = (TextNode)this.canvas.getModel().getGraphicsNode(this.element);
      AttributedCharacterIterator aci = node.getAttributedCharacterIterator();

      aci.setIndex(index);
      // The delimiter attribute holds the element owning the character at index. This may be the
      // text element itself, not only a tspan.
      return (SVGElement)aci.getAttribute(TEXT_COMPOUND_DELIMITER);
   }


   /**
   * Gets appropriate text node for the target index of the input iterator
   * @param aci the AttributedCharacterIterator
   * @param index the index
   * @return the appropriate text node
   */
   private Text getTextNode(AttributedCharacterIterator aci, int index)
   {
      // Moves the iterator's index as a side effect. Callers must read any run text they need
      // before calling this.
      Text txtNode = null;

      aci.setIndex(index);
      Object attr = aci.getAttribute(TEXT_COMPOUND_DELIMITER);
      int runStart = aci.getRunStart(TEXT_COMPOUND_DELIMITER);
      aci.getRunLimit(TEXT_COMPOUND_DELIMITER);
      // A run owned by a tspan keeps its characters in that tspan's first child.
      if (!this.element.equals(attr))
      {
         if (attr != null)
         {
            txtNode = (Text)((Node)attr).getFirstChild();
         }
      }
      else
      {
         // Characters directly inside the text element have no wrapper of their own. Their text
         // node is the sibling that follows the element owning the previous character. If that
         // sibling is not a Text, null is returned.
         if (runStart > 0)
         { // text directly inside the text element follows the node of the previous run
            aci.setIndex(runStart - 1);
            attr = aci.getAttribute(TEXT_COMPOUND_DELIMITER);
            Node sibling = ((Node)attr).getNextSibling();
            if (sibling instanceof Text)
            {
               txtNode = (Text)sibling;
            }
         }
         else
         {
            // The run starts at 0 and is owned by the text element, so its text is the element's
            // first child.
            txtNode = (Text)((Node)attr).getFirstChild();
         }
      }

      return txtNode;
   }

   /**
   * Inserts string at the specified index
   * @param index character index
   * @param str the string
   * @throws BadLocationException thrown if offset is invalid
   */
   public void insertString(int index, String str) throws BadLocationException
   {
      // we should be able to handle single or multi character input
      TextNode node = (TextNode)this.canvas.getModel().getGraphicsNode(this.element);
      AttributedCharacterIterator aci = node.getAttributedCharacterIterator();
      int endIndex = aci.getEndIndex();
      if (index > endIndex)
      {
         throw new BadLocationException(str, index);
      }
      
      // There is no character at the end index. An insert there uses the run of the last
      // character, so the string is appended to that run.
      if (index == endIndex)
      {
         aci.setIndex(index - 1);
      }
      else
      {
         aci.setIndex(index);
      }

      int runStart = aci.getRunStart(TEXT_COMPOUND_DELIMITER);
      int runLimit = aci.getRunLimit(TEXT_COMPOUND_DELIMITER);
      endIndex = aci.getEndIndex();

      StringBuffer sb = new StringBuffer();
      for (int i = runStart; i < runLimit; i++)
      {
         sb.append(aci.setIndex(i));
      }

      Text txtNode = null;
      if (index == endIndex)
      {
         txtNode = getTextNode(aci, index - 1);
      }
      else
      {
         txtNode = getTextNode(aci, index);
      }
      // The position is relative to the run. For example, a run starting at 3 with index 5 puts
      // str after the run's second character. The whole run text then replaces the node in one
      // call.
      sb.insert(index - runStart, str);
      
      if (txtNode == null)
      {
         throw new BadLocationException(str, index);
      }
      else
      {
         DOMUndoManager undoManager = DOMUndoManager.getUndoManager(this.canvas.getSVGDocument());
         // The undo group is closed in the finally block, so a failed DOM edit still ends the
         // group. Listeners are notified only after the edit succeeds.
         undoManager.start("Insert Text");
         // insert new string into the document
         try
         {
            txtNode.replaceData(0, txtNode.getLength(), sb.toString());

            // we need to remove adjacent spaces
            normalizeNode(this.element);
         }
         finally
         {
            undoManager.end();
         }
      } // end the else stmt

      // fire TextEvent
      fireInsertUpdate(new TextEvent(index, str.length(), 1));
   }

   /**
     * Removes a number of characters at the specified starting index
     * @param offset the beginning index
     * @param len the number of characters to remove
     * @throws BadLocationException thrown if offset is invalid
     */   
   public void remove(int offset, int len) throws BadLocationException
   {
      TextNode node = (TextNode)this.canvas.getModel().getGraphicsNode(this.element);
      AttributedCharacterIterator aci = node.getAttributedCharacterIterator();
      int endIndex = aci.getEndIndex();
      if ((offset + len) > endIndex)
      {
         throw new BadLocationException("offset + len > " +
            endIndex, offset);
      }
      // A zero-length removal returns before opening an undo group or firing an event.
      if (len == 0)
      {
         return;
      }

      int index = 0, numChars = 0;
      StringBuffer sb = new StringBuffer();
      List<Text> textNodeList = new ArrayList<Text>();
      numChars = len;

      index = offset;
      // No run exists at the end index, so the run lookup starts from the last character.
      if (index >= aci.getEndIndex())
      {
         index = offset - 1;
      }

      // Collects one text node per run that the range reaches. The loop continues while numChars
      // is zero, so a range ending exactly at a run boundary also records the following run.
      while (numChars >= 0)
      {
         aci.setIndex(index);
         Object obj = aci.getAttribute(TEXT_COMPOUND_DELIMITER);
         int runStart = aci.getRunStart(TEXT_COMPOUND_DELIMITER);
         int runLimit = aci.getRunLimit(TEXT_COMPOUND_DELIMITER);
         Text txt = getTextNode(aci, index);
         textNodeList.add(txt);
         numChars -= (runLimit - index);
         index = runLimit;
         if (index >= aci.getEndIndex()) // last pos
         {
            break;
         }
      }

      sb = new StringBuffer();
      aci.setIndex(offset);
      int runStart = aci.getRunStart(TEXT_COMPOUND_DELIMITER);
      int runLimit = aci.getRunLimit(TEXT_COMPOUND_DELIMITER);
      // sb keeps the part of the first run before offset, and sb2 keeps the part of the last run
      // after offset + len. Together they are all that survives of the edge runs.
      for (int i = runStart; i < offset; i++)
      {
         sb.append(aci.setIndex(i));
      }

      StringBuffer sb2 = new StringBuffer();
      aci.setIndex(offset + len);
      runStart = aci.getRunStart(TEXT_COMPOUND_DELIMITER);
      runLimit = aci.getRunLimit(TEXT_COMPOUND_DELIMITER);
      for (int i = offset + len; i < runLimit; i++)
      {
         sb2.append(aci.setIndex(i));
      }

      Text firstTxtNode = getTextNode(aci, offset);
      Text lastTxtNode = getTextNode(aci, offset + len);

      DOMUndoManager undoManager = DOMUndoManager.getUndoManager(this.canvas.getSVGDocument());
      undoManager.start("Remove Text");
      try
      {
         // With a single run, both kept parts go back into the same node. If nothing is left, the
         // node is detached from the text element.
         if (textNodeList.size() == 1)
         { // only remove from this text only
            firstTxtNode.replaceData(0, firstTxtNode.getLength(),
               sb.toString() + sb2.toString());
            if (sb.length() + sb2.length() <= 0)
            { // this may be empty
               removeEmptyNode(firstTxtNode);
            }
         }
         else if (textNodeList.size() == 2)
         {  // two text nodes is available
            if (sb.length() <= 0)
            {// remove the first text
               removeEmptyNode(firstTxtNode);
            }
            else
            {
               firstTxtNode.replaceData(0, firstTxtNode.getLength(), sb.toString());
            }

            if (sb2.length() <= 0)
            { // remove the second
               if (lastTxtNode != null)
               {
                  removeEmptyNode(lastTxtNode);
               }
            }
            else
            {
               lastTxtNode.replaceData(0, lastTxtNode.getLength(), sb2.toString());
            }
         }
         else if (textNodeList.size() > 2)
         { // more than 2, this is complicate...
            if (sb.length() <= 0)
            { // remove the first
               removeEmptyNode(firstTxtNode);

            }
            else
            {
               firstTxtNode.replaceData(0, firstTxtNode.getLength(), sb.toString());
            }

            // The first and last entries were handled above. Only interior runs remain, and those
            // are removed whole.
            textNodeList.remove(0);
            if (sb2.length() <= 0)
            { // remove the last...
               if (lastTxtNode != null)
               {
                  removeEmptyNode(lastTxtNode);
               }
            }
            else
            {
               lastTxtNode.replaceData(0, lastTxtNode.getLength(), sb2.toString());
            }
            textNodeList.remove(textNodeList.size() - 1);

            while (textNodeList.size() > 0)
            {
               Node obj = (Node)textNodeList.get(0);
               textNodeList.remove(0);
               removeEmptyNode(obj);
            }
         }

         normalizeNode(this.element);

         // in case empty, reset the content to a single space
         if (((SVGTextContentElement)(this.element)).getNumberOfChars() <= 0)
         {
            // Children are always taken from the front, because each removal shifts the list. The
            // element ends up holding only the new space.
            Node child = (Node)this.element.getFirstChild();
            while (child != null)
            {
               this.element.removeChild(child);
               child = (Node)this.element.getFirstChild();
            }
            // append a space so the element stays editable
            Text txt = this.element.getOwnerDocument().createTextNode(" ");
            this.element.appendChild(txt);
         }
      }
      finally
      {
         undoManager.end();
      }

      // fire TextEvent
      fireRemoveUpdate(new TextEvent(offset, len, 2));
   }

   /**
     * Replaces a number of characters at the specified starting index
     * @param offset the beginning index
     * @param len the number of characters to remove
     * @param newString new string to be inserted
     * @throws BadLocationException thrown if offset is invalid
     */
   public void replace(int offset, int len, String newString) throws BadLocationException
   {
      // Each call opens its own undo group and fires its own event, so a replace is undone in two
      // steps.
      remove(offset, len);
      insertString(offset, newString);
      
   }

   /**
     * Inserts line break at the specified offset
     * @param offset beginning index
     * @throws BadLocationException thrown if offset is invalid
     */
   public void insertNewLine(int offset) throws BadLocationException
   {
      // insert new line to the element
      TextNode node = (TextNode)this.canvas.getModel().getGraphicsNode(this.element);
      AttributedCharacterIterator aci = node.getAttributedCharacterIterator();
      int endIndex = aci.getEndIndex();
      if (offset > endIndex)
      {
         throw new BadLocationException("", offset);
      }
      
      if (offset == endIndex)
      {
         aci.setIndex(offset - 1);
      }
      else
      {
         aci.setIndex(offset);
      }

      Node tspanElem = (Node)aci.getAttribute(TEXT_COMPOUND_DELIMITER);
      int runStart = aci.getRunStart(TEXT_COMPOUND_DELIMITER);
      int runLimit = aci.getRunLimit(TEXT_COMPOUND_DELIMITER);

      StringBuffer sb = new StringBuffer();
      for (int i = runStart; i < runLimit; i++)
      {
         sb.append(aci.setIndex(i));
      }

      // The text before the break keeps a trailing space. The text after the break becomes a
      // single space when empty, so the new tspan never holds an empty string.
      String str1 = sb.substring(0, offset - runStart) + " ";
      String str2 = sb.substring(offset - runStart);
      if (str2.length() == 0)
      {
         str2 = " ";
      }

      SVGDocument document = (SVGDocument)this.element.getOwnerDocument();
      Text textNode2 = document.createTextNode(str2);
      Element tspanNode = document.createElementNS("http://www.w3.org/2000/svg",
         "tspan");
      tspanNode.appendChild(textNode2);
      
      // set them to be same as the reference tspan node except id
      NamedNodeMap attrs = tspanElem.getAttributes();
      for (int i = 0; i < attrs.getLength(); i++)
      {
         Attr attr = (Attr)((Attr)attrs.item(i)).cloneNode(true);
         tspanNode.setAttributeNode(attr);
      }
      // remove id, x, y, dx and dy
      tspanNode.removeAttributeNS(null, "id");
      tspanNode.removeAttributeNS(null, "x");
      tspanNode.removeAttributeNS(null, "y");
      tspanNode.removeAttributeNS(null, "dx");
      tspanNode.removeAttributeNS(null, "dy");
      // set x to same as the container
      float xValue = this.element.getX().getBaseVal().getItem(0).getValue();
      // set dy to font-size
      ViewCSS view = (ViewCSS)this.element.getOwnerDocument().getDocumentElement();
      CSSStyleDeclaration decl = view.getComputedStyle(this.element, null);
      String s = decl.getPropertyValue("font-size");
      // convert to user size
      SVGLength len = this.element.getOwnerSVGElement().createSVGLength();
      len.setValueAsString(s);
      // The computed font-size is converted to user units for dy. For example, "16px" gives a dy
      // of 16. A non-positive result falls back to 12.
      len.convertToSpecifiedUnits(SVGLength.SVG_LENGTHTYPE_NUMBER);
      float dyValue = len.getValue();
      if (dyValue <= 0.0f)
      {
         dyValue = 12.0f; // set 12 as default
      }
      
      tspanNode.setAttributeNS(null,"x",Float.toString(xValue));
      tspanNode.setAttributeNS(null,"dy",Float.toString(dyValue));
      
      Text txtNode = null;
      if (offset == runLimit)
      {
         txtNode = getTextNode(aci, offset - 1);
      }
      else
      {
         txtNode = getTextNode(aci, offset);
      }
      
      if (txtNode == null)
      {
         throw new BadLocationException("", offset);
      }
      else
      {
         DOMUndoManager undoManager = DOMUndoManager.getUndoManager(this.canvas.getSVGDocument());
         undoManager.start("Insert Text");
         // insert new string into the document
         try
         {
            txtNode.replaceData(0, txtNode.getLength(), str1);

            Node sibling = txtNode.getNextSibling();
            // When the text node sits in a tspan, the new line goes after that tspan rather than
            // inside it. With no following sibling it is appended to the text element.
            if (!txtNode.getParentNode().equals(this.element))
            {
               sibling = txtNode.getParentNode().getNextSibling();
            }

            if (sibling != null)
            {
               this.element.insertBefore(tspanNode, sibling);
            }
            else
            {
               this.element.appendChild(tspanNode);
            }

            // we need to remove adjacent spaces
            normalizeNode(this.element);
         }
         finally
         {
            undoManager.end();
         }
      } // end the else stmt

      // fire TextEvent
      fireInsertUpdate(new TextEvent(offset, 1, 1));
   }

   /**
     * Applies the given character properties to the specified interval.
     * @param offset the beginning index
     * @param len the number of characters to change
     * @param attribute the new character attributes
     * @throws BadLocationException thrown if offset is invalid
     */
   public void setCharacterAttributes(int offset, int len, Map attribute)
      throws BadLocationException
   {
      // make sure we can undo this operation at once
      DOMUndoManager undoManager = DOMUndoManager.getUndoManager(this.canvas.getSVGDocument());
      // All runs touched are changed inside one undo group, so a multi-run change undoes as one
      // step. The event fires only if the change did not throw.
      undoManager.start("Change Text Attribute");
      try
      {
         setCharacterAttributesImpl(offset, len, attribute);
      }
      finally
      {
         undoManager.end();
      }

      // fire TextEvent
      fireChangedUpdate(new TextEvent(offset, len, 0));
   }

   /**
     * Applies the given character properties to the specified interval.
     * @param offset the beginning index
     * @param len the number of characters to change
     * @param attribute the new character attributes
     * @throws BadLocationException thrown if offset is invalid
     */
   protected void setCharacterAttributesImpl(int offset, int len, Map attribute)
      throws BadLocationException
   {
      TextNode node = (TextNode)this.canvas.getModel().getGraphicsNode(this.element);
      AttributedCharacterIterator aci = node.getAttributedCharacterIterator();

      int startIndex = offset, numChars = len;
      int endIndex = aci.getEndIndex();
      if ((offset + len) > endIndex)
      {
         throw new BadLocationException("offset + len > " +
            endIndex, offset);
      }

      while (numChars > 0)
      {
         aci.setIndex(startIndex);
         int runStart = aci.getRunStart(TEXT_COMPOUND_DELIMITER);
         int runLimit = aci.getRunLimit(TEXT_COMPOUND_DELIMITER);
         endIndex = aci.getEndIndex();
         Object attr = aci.getAttribute(TEXT_COMPOUND_DELIMITER);

         // The range covers this run from its start to at least its end. The properties are set on
         // the run's owning element, which may be the text element itself, without any splitting.
         if ((startIndex == runStart) && ((startIndex + numChars) >= runLimit))
         { // startIndex is exactly is at the start of TSpan element
            // and end limit is entire TSpan
            SVGStylable elem = (SVGStylable)attr;
            Set keys = attribute.entrySet();
            Iterator iter = keys.iterator();
            Map.Entry entry = null;

            while (iter.hasNext())
            {
               entry = (Map.Entry)iter.next();
               DOMUtilities.updateProperty(elem, null,
                  (String)entry.getKey(), (String)entry.getValue());
            }
         }
         else
         { // need to nested this into new TSpan
            StringBuffer sb = new StringBuffer();
            for (int i = runStart; i < runLimit; i++)
            {
               sb.append(aci.setIndex(i));
            }

            // Splits the run into three parts. For example, run "abcdef" starting at 10, with
            // startIndex 12 and numChars 2, gives str1 "ab", str2 "cd" and str3 "ef".
            endIndex = Math.min((startIndex + numChars), runLimit);
            // At the iterator's end index the limit is pulled back by one, matching the extra
            // character excluded by getLength.
            if (endIndex == aci.getEndIndex()) // special case, not really affect the operation
            {
               endIndex -= 1; // we subtract endIndex by one
            }
            String str1 = sb.substring(0, startIndex - runStart);
            String str2 = sb.substring(startIndex - runStart, endIndex - runStart);
            String str3 = sb.substring(endIndex - runStart);
            if (str2.length() == 0)
            {
               str2 = null;
            }
            if (str3.length() == 0)
            {
               str3 = null;
            }

            Text txtNode = null;
            if (startIndex == runLimit)
            {
               txtNode = getTextNode(aci, startIndex - 1);
            }
            else
            {
               txtNode = getTextNode(aci, startIndex);
            }
            
            Node tspanNode2 = null;
            Node tspanNode3 = null;
            SVGDocument document = (SVGDocument)this.element.getOwnerDocument();

            // Only the selected part gets the new properties. The trailing part gets a copy of the
            // original attributes, so its look is unchanged.
            if (str2 != null)
            {
               Element tspanNode = (SVGTSpanElement)document.createElementNS(
                  "http://www.w3.org/2000/svg","tspan");
               Text textNode2 = document.createTextNode(str2);
               tspanNode.appendChild(textNode2);

               // Attributes are copied from the text node's parent, which is the text element when
               // the run is not wrapped in a tspan.
               Node elem = txtNode.getParentNode();
               // set them to be same as the reference tspan node except id
               NamedNodeMap attrs = txtNode.getParentNode().getAttributes();
               for (int i = 0; i < attrs.getLength(); i++)
               {
                  Attr a = (Attr)((Attr)attrs.item(i)).cloneNode(true);
                  tspanNode.setAttributeNode(a);
               }
               // remove id, x, y, dx and dy
               tspanNode.removeAttributeNS(null, "id");
               tspanNode.removeAttributeNS(null, "x");
               tspanNode.removeAttributeNS(null, "y");
               tspanNode.removeAttributeNS(null, "dx");
               tspanNode.removeAttributeNS(null, "dy");

               // apply the new attributes
               SVGStylable stylable = (SVGStylable)tspanNode;
               // apply the attributeSet
               Set keys = attribute.entrySet();
               Iterator iter = keys.iterator();
               Map.Entry entry = null;

               while (iter.hasNext())
               {
                  entry = (Map.Entry)iter.next();
                  DOMUtilities.updateProperty(stylable, null,
                     (String)entry.getKey(), (String)entry.getValue());
               }

               tspanNode2 = tspanNode; 
            }
            if (str3 != null)
            {
               Element tspanNode = (SVGTSpanElement)document.createElementNS(
                  "http://www.w3.org/2000/svg","tspan");
               Text textNode3 = document.createTextNode(str3);
               tspanNode.appendChild(textNode3);

               // set them to be same as the reference tspan node except id
               NamedNodeMap attrs = txtNode.getParentNode().getAttributes();
               for (int i = 0; i < attrs.getLength(); i++)
               {
                  Attr a = (Attr)((Attr)attrs.item(i)).cloneNode(true);
                  tspanNode.setAttributeNode(a);
               }
               // remove id, x, y, dx and dy
               tspanNode.removeAttributeNS(null, "id");
               tspanNode.removeAttributeNS(null, "x");
               tspanNode.removeAttributeNS(null, "y");
               tspanNode.removeAttributeNS(null, "dx");
               tspanNode.removeAttributeNS(null, "dy");

               tspanNode3 = tspanNode; 
            }

            // insertion or end?
            Node sibling = txtNode.getNextSibling();
            if (!txtNode.getParentNode().equals(this.element))
            {
               sibling = txtNode.getParentNode().getNextSibling();
            }

            if (sibling != null)
            {
               if (tspanNode2 != null)
               {
                  this.element.insertBefore(tspanNode2, sibling);
               }
               if (tspanNode3 != null)
               {
                  this.element.insertBefore(tspanNode3, sibling);
               }
            }
            else
            {
               if (tspanNode2 != null)
               {
                  this.element.appendChild(tspanNode2);
               }
               if (tspanNode3 != null)
               {
                  this.element.appendChild(tspanNode3);
               }
            }

            // finally set substring to txtNode
            if (str1.length() <= 0)
            { // we need to remove empty string
               removeEmptyNode(txtNode);
            }
            else
            {
               txtNode.replaceData(0, txtNode.getLength(), str1);
            }
         } // end else

         // update numChars
         numChars -= (runLimit - startIndex);
         startIndex = runLimit;
      } // end the while stmt

      // we need to remove adjacent spaces
      normalizeNode(this.element);

      // Splitting leaves neighbouring tspans that may now have identical styling. They are merged
      // after normalizing.
      cleanUpTextElement();
   }
   
   /**
     * Cleanup useless tspan elements
     */
   private void cleanUpTextElement()
   {
      // Walks pairs of adjacent children. A pair merges only if both are tspans with equal style
      // declarations, the same other attributes with equal values, and no dx or dy.
      Node node1 = this.element.getFirstChild();
      while (node1 != null)
      {
         Node node2 = node1.getNextSibling();
         if (node2 == null)
         {
            break;
         }
         else
         {
            boolean mergeable = true;
            if (!((node1 instanceof SVGTSpanElement) && (node2 instanceof SVGTSpanElement)))
            {
               mergeable = false;
            }
            
            if (mergeable)
            {
               CSSStyleDeclaration decl1 = ((SVGTSpanElement)node1).getStyle();
               CSSStyleDeclaration decl2 = ((SVGTSpanElement)node2).getStyle();

               // Style is compared property by property here, so the style attribute is skipped in
               // the attribute comparison below.
               if (decl1.getLength() != decl2.getLength())
               {
                  mergeable = false;
               }
               
               String name = null;
               if (mergeable) // test again
               {
                  for (int i = 0; i < decl1.getLength(); i++)
                  {
                     name = decl1.item(i);
                     if (!decl1.getPropertyValue(name).equals(decl2.getPropertyValue(name)))
                     {
                        mergeable = false;
                        break;
                     }
                  }
               }
            }

            // test attributes
            NamedNodeMap map1 = null;
            NamedNodeMap map2 = null;

            if (node1 instanceof Text)
            {
               map1 = node1.getParentNode().getAttributes();
            }
            else
            {
               map1 = node1.getAttributes();
            }

            if (node2 instanceof Text)
            {
               map2 = node2.getParentNode().getAttributes();
            }
            else
            {
               map2 = node2.getAttributes();
            }

            // The count includes the style attribute, so both nodes must either have it or lack
            // it.
            if (map1.getLength() != map2.getLength())
            {
               mergeable = false;
            }

            if (mergeable)
            {
               Attr attr1 = null;
               Attr a = null;
               for (int i = 0; i < map1.getLength(); i++)
               {
                  attr1 = (Attr)map1.item(i);
                  if (attr1.getNodeName().equalsIgnoreCase("style"))
                  {
                     continue;
                  }

                  a = (Attr)map2.getNamedItemNS(attr1.getNamespaceURI(), attr1.getNodeName());
                  if (a == null)
                  {
                     mergeable = false;
                     break;
                  }
                  else
                  {
                     // don't process dx and dy
                     if (a.getNodeName().equalsIgnoreCase("dy") || a.getNodeName().equalsIgnoreCase("dx"))
                     {
                        mergeable = false;
                        break;
                     }
                     // test content
                     if (!(attr1.getNodeValue().equals(a.getNodeValue())))
                     {
                        mergeable = false;
                        break;
                     }
                  }
               }
            } // end test attr

            Node parent2 = null;
            // Only the first child of each tspan is joined, so both tspans must start with a text
            // node.
            if (mergeable == true && node1.getFirstChild() instanceof Text
               && node2.getFirstChild() instanceof Text)
            { // merge it
               Text txt1 = (Text)node1.getFirstChild();
               Text txt2 = (Text)node2.getFirstChild();
               // node1's text is prepended into node2 and node1 is removed, so the text order is
               // kept. Continuing from node2 lets a chain of equal tspans collapse into the last
               // one.
               txt2.insertData(0, txt1.getData());
               // remove this
               parent2 = node1.getParentNode();
               parent2.removeChild(node1);
            }

            node1 = node2;
         } // end else
      }
   }
}
