/*
 * Serialises a DOM document to a file with an untransformed JAXP copy. The file is opened in the
 * constructor and must be closed by the caller after write.
 */
package com.ibm.btobi.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

/**
 * Writes DOM documents to a file.
 */
public class BPIPXMLWriter
{
  private OutputStream out;

  /**
   * Opens the file for writing.
   */
  public BPIPXMLWriter(String fileName) throws IOException
  {
    // FileOutputStream truncates an existing file here, before anything is written.
    out = new FileOutputStream(fileName);
  }

  /**
   * Writes the document to the file.
   */
  public void write(Document document) throws IOException
  {
    try {
      // The default Transformer copies the document unchanged into the open stream.
      TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(out));
    } catch (TransformerException e) {
      // Only the message of the TransformerException is carried into the IOException.
      throw new IOException(e.getMessage());
    }
  }

  public void close() throws IOException
  {
    // write never closes the stream, so callers close it in a finally block, as BPIPXMLUtils does.
    out.close();
  }
}
