package com.ibm.cst.ui.embedded.parser;

/**
 * The protocol that an IHandler-implementing class follows while the Parser class sequentially
 * processes the incoming message.
 */
public interface IHandler
{

  /**
   * Called when a tag opens.
   */
  void startElement(String tagLabel);

  /**
   * Called to process the contents between tags
   */
  void characters(String tagContent);

  /**
   * Called when a tag closes
   */
  void endElement( String tagLabel);

}
