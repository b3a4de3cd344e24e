package com.ibm.cst.ui.embedded.parser;

import java.io.IOException;
import java.io.InputStream;
import java.util.Stack;

/**
 * final class for handling the UIFramework XML-light format into IHandlers.
 */
public final class Parser
{
  public boolean $isDbg = false;

  /**
   * parse a stream tokenized in the uiframework format in which there are tags like<br>
   * <b>StartTag (message content), end tag</b>
   * 
   * @param input      a "message" read as a stream of characters.
   * @param delegate   the handler notified of each tag found
   */
  public final void parse( InputStream input, IHandler delegate)
  {
    // initialize variables
    StringBuffer buf = new StringBuffer();
    Stack tagsStack = new Stack();
    int ch = 0; // the current char
    try {
      // parse each character in the input payload until reached end of stream
      while ((ch = input.read()) != -1) {
        // Each byte read is cast to a char, so input is handled as single-byte text. Example:
        // "A(1,2)" gives startElement("A"), characters("1"), characters("2"), endElement("A").
        switch (ch) {
          // when found '('
        case 40:
          // Text buffered before '(' becomes the tag label, trimmed. A blank label is reported as
          // "EMPTY".
          String toPush = buf.toString().trim();
          if (toPush.length() <= 0) {
            toPush = "EMPTY";
          }
          dbg("Start tag '" + toPush + "' handled by " + delegate.getClass().getName());
          // report the start of an XML tag
          delegate.startElement(toPush);
          // remember the open tag
          tagsStack.push(toPush);
          // reset the buffer
          buf.setLength(0);
          break;

          // when found ')'
        case 41:
          // Pending text is flushed before the close, so handlers receive characters before
          // endElement.
          if (buf.length() > 0) {
            // Report the content of an XML tag, just as one big string. Tokenization (if needed) is
            // the responsibility of the handler.
            String pcdata = buf.toString();
            dbg("End tag content='" + pcdata + "'");
            delegate.characters(pcdata);
            // Reset the contents buffer
            buf.setLength(0);
          }
          // Report the end of this XML tag, popping it from the stack; a close with no open tag
          // ends nothing.
          if (!tagsStack.empty()) {
            String toPop = (String) tagsStack.pop();
            dbg("end Pop tag '" + toPop + "'");
            delegate.endElement(toPop);
          }
          break;

          // when found ","
        case 44:
          // Consecutive commas produce no characters call for the empty part between them.
          if (buf.length() > 0) {
            // report the message contents
            String contents = buf.toString();
            dbg("Contents='" + contents + "'");
            delegate.characters(contents);
            // reset the message builder
            buf.setLength(0);
          }
          break;
        // CR and LF are dropped everywhere, including inside content.
        case 10:
        case 13:
          break;
        default:
          buf.append((char) ch);
          break;
        }
      }
      while (!tagsStack.empty()) {
        String name = (String) tagsStack.pop();
        trc("Missing tag close for tag '" + name + "'");
        delegate.endElement(name);
      }
    }
    catch (IOException e) {
      // A read failure is logged, and parsing stops without throwing.
      log(e);
    }
  }

  private static void log(Exception e) {
    e.printStackTrace();
  }

  private final void dbg( String msg) {
    if($isDbg)
      System.out.println(msg);
  }

  private static void trc( String msg) {
    System.out.println(msg);
  }
 
}
