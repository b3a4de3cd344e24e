package com.ibm.cst.ui.embedded.parser;

import java.util.Vector;

/**
 * Handler for a single leaf tag, also providing a static utility method to split strings
 * into vectors
 */
public abstract class WktHandler
extends DefaultHandler
{

  /**
   * Compared case-insensitively by handles().
   */
  private final String $tagLabel;

  public WktHandler ( String tagLabel) {
    super();
    $tagLabel = tagLabel;
  }

  /**
   * resets the state of the TagHandler
   */
  public abstract void resetHandler();

  /**
   * Called when a tag opens.
   */
  public void startElement( String nestedTagLabel) {
    trc("Unexpected nested start tag '"+
                         nestedTagLabel+"' encountered in leaf tag '" +
                         $tagLabel + "'");
  }

  /**
   * Called when a tag closes
   */
  public void endElement( String nestedTagLabel) {
    trc("Unexpected nested end tag '"+
                         nestedTagLabel+"' encountered in leaf tag '" +
                         $tagLabel + "'");
  }
  
  /**
   * Getter for this handler's tag label
   */
  public final String getTagLabel() {
    return $tagLabel;
  }

  /**
   * Tells whether this handler handles the given tag label (case-insensitive)
   */
  public final boolean handles(String tagLbl) {
    return $tagLabel.equalsIgnoreCase(tagLbl);
  }
  
  /**
   * static utility method to replace the StringTokenizer for uses of java.*
   * not supported by J2ME MIDP
   */
  public static Vector tokenize ( String data, String separateur)
  {
    Vector result = new Vector();
    int longueur = data.length();
    int indice = 0;
    int separateurIndex = 0;
    while (separateurIndex != -1) {
      separateurIndex = data.indexOf(separateur, indice);
      if (separateurIndex != -1) {
        // skip empty tokens between consecutive separators
        if (separateurIndex != indice) {
          String token = data.substring(indice, separateurIndex);
          result.addElement(token);
        }
        indice = separateurIndex + separateur.length();
      }
    }
    // Adds the text after the last separator, if any remains.
    if (indice != longueur) {
      String token = data.substring(indice, longueur);
      result.addElement(token);
    }
    return result;
  }

}
