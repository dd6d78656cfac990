package com.ibm.btobi.util;

import java.io.File;

import org.w3c.dom.Document;

/**
 * XML file operations of the deploy plug-ins.
 */
public class BPIPXMLUtils
{
  private static BPIPXMLUtils bpipXMLUtils = new BPIPXMLUtils();

  public static BPIPXMLUtils getbpipXMLUtils()
  {
    return bpipXMLUtils;
  }

  /**
   * Appends the root element of the file to append as the last child of
   * the root element of the target, and stores the target.
   * @param target the JMS listener configuration file
   * @param fileToAppend the XML file to append
   */
  public void appendJMSConfigFile(File target, File fileToAppend) throws Exception
  {
    BPIPXMLParser parser = new BPIPXMLParser();
    Document config = parser.parse(target.getPath());
    Document append = parser.parse(fileToAppend.getPath());
    config.getDocumentElement().appendChild(config.importNode(append.getDocumentElement(), true));
    BPIPXMLWriter writer = new BPIPXMLWriter(target.getPath());
    try {
      writer.write(config);
    } finally {
      writer.close();
    }
  }
}
