/*
 * Stand-in for the XML parser: reads a stream into a TXDocument through
 * Xerces. It goes on after errors and gives the document as far as it was
 * read, so that a skeleton of only a prolog, which the caller fills in, is
 * read as a document without an element.
 */
package com.ibm.xml.parser;

import java.io.IOException;
import java.io.InputStream;

import org.apache.xerces.parsers.DOMParser;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class Parser
{
  private String name;

  /**
   * @param name the name of what is read, its system identifier
   */
  public Parser(String name)
  {
    this.name = name;
  }

  /**
   * Reads the stream; null when nothing could be read.
   */
  public TXDocument readStream(InputStream in)
  {
    DOMParser parser = new DOMParser();
    InputSource source = new InputSource(in);
    source.setSystemId(name);
    try {
      parser.setProperty("http://apache.org/xml/properties/dom/document-class-name", TXDocument.class.getName());
      parser.setFeature("http://apache.org/xml/features/dom/defer-node-expansion", false);
      parser.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
      parser.setErrorHandler(new ErrorHandler()
      {
        public void warning(SAXParseException e) {}
        public void error(SAXParseException e) {}
        public void fatalError(SAXParseException e) {}
      });
      parser.parse(source);
    } catch (SAXException e) {
      return null;
    } catch (IOException e) {
      return null;
    }
    return (TXDocument) parser.getDocument();
  }
}
