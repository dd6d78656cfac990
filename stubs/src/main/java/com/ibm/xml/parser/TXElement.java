/*
 * Stand-in for the XML parser's element: a Xerces DOM element that can be
 * made on its own, before it is appended to a document, and that takes in
 * nodes of other documents when they are inserted into it.
 */
package com.ibm.xml.parser;

import org.apache.xerces.dom.ElementImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class TXElement extends ElementImpl
{
  /** The owner of the elements that are in no document yet. */
  private static final TXDocument LOOSE = new TXDocument();

  public TXElement(String name)
  {
    super(LOOSE, name);
  }

  public Node insertBefore(Node newChild, Node refChild) throws DOMException
  {
    return super.insertBefore(adopt(getOwnerDocument(), newChild), refChild);
  }

  /**
   * Moves the node into the owner document, when it belongs to another.
   */
  static Node adopt(Document owner, Node node)
  {
    if (node != null && node.getOwnerDocument() != owner) {
      owner.adoptNode(node);
    }
    return node;
  }
}
