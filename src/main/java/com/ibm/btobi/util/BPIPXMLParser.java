package com.ibm.btobi.util;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Parses XML files into DOM documents.
 */
public class BPIPXMLParser
{
  /**
   * Parses the file.
   * @throws java.io.FileNotFoundException if there is no such file
   */
  public Document parse(String fileName) throws IOException, SAXException, ParserConfigurationException
  {
    return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(fileName));
  }
}
