package com.ibm.cst.ui.embedded.parser;

import com.ibm.cst.ui.embedded.graphics.Color;

import java.util.Vector;

/**
 * Base handler for parsed messages, providing a static utility method to extract data
 * out of vectors
 */
public abstract class DefaultHandler
implements IHandler
{

  protected DefaultHandler() {}

  /**
   * Called when a tag opens.
   */
  public abstract void startElement( String tagLabel);

  /**
   * Called to process the contents between tags
   */
  public abstract void characters( String tagContent);

  /**
   * Called when a tag closes
   */
  public abstract void endElement( String tagLabel);

  /**
   * Static utility method for custom handler classes to extract color values out of vectors.
   * The three values starting at offset are parsed as the color components; returns null if
   * there are not enough values or they are not integers.
   */
  public static Color extractColor ( Vector vec, int offset)
  {
    Color color = null;
    // Needs values at offset, offset+1 and offset+2. With size 5, offset 2 passes and offset 3
    // does not, so null is returned.
    if (vec.size() > offset+2)
      try {
        int r = Integer.parseInt((String) vec.elementAt(offset));
        int g = Integer.parseInt((String) vec.elementAt(offset+1));
        int b = Integer.parseInt((String) vec.elementAt(offset+2));
        color = Color.getColor(r,g,b);
      }
      catch (NumberFormatException nfe) {
        trc("Cannot parse int from values in " + vec);
      }
    return color;
  }

  protected static void trc( String msg) {
    System.out.println(msg);
  }

  /**
   * Debug output from handlers is discarded here.
   */
  protected static void dbg( String msg) {
  }

}
