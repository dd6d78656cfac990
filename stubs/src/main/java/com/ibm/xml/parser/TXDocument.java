/*
 * Stand-in for the XML parser's document: a Xerces DOM document that takes
 * in nodes of other documents when they are inserted into it (the callers
 * build elements on their own and then append them), and whose
 * getElementsByTagName gives a fixed list, so that callers may remove the
 * listed elements while they walk it.
 */
package com.ibm.xml.parser;

import java.util.Vector;

import org.apache.xerces.dom.DocumentImpl;
import org.w3c.dom.DOMException;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class TXDocument extends DocumentImpl
{
  public Node insertBefore(Node newChild, Node refChild) throws DOMException
  {
    return super.insertBefore(TXElement.adopt(this, newChild), refChild);
  }

  /**
   * The elements with the tag name in document order, as they are now.
   */
  public NodeList getElementsByTagName(String tagName)
  {
    NodeList live = super.getElementsByTagName(tagName);
    final Vector elements = new Vector();
    for (int i = 0; i < live.getLength(); i++) {
      elements.addElement(live.item(i));
    }
    return new NodeList()
    {
      public Node item(int index)
      {
        return (index < elements.size()) ? (Node) elements.elementAt(index) : null;
      }

      public int getLength()
      {
        return elements.size();
      }
    };
  }
}
