/*
 * Stand-in for the application server's XML configuration interface (its
 * admin server). The server's configuration is the XML document
 * config/server-config.xml under the server root (system property
 * server.root): a websphere-sa-config element holding data-source and node
 * elements; a node holds application-server elements, which hold a
 * servlet-engine (with web-application elements, which hold servlet
 * elements) and container elements (which hold ejb elements). Every object
 * has a name attribute and may have a state attribute (running, stopped).
 *
 * Requests are documents of the same shape whose objects carry an action
 * attribute: locate (go into the object), export (answer the object as it
 * is), create (make it, or update it when it exists), update (set its
 * properties), delete, start, stop and restart. Child elements without an
 * action are the properties of a created or updated object: they replace
 * its children of the same tag.
 */
package com.ibm.websphere.xmlconfig;

import com.ibm.xml.parser.TXDocument;

import java.io.File;
import java.util.Vector;

import javax.naming.NamingException;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class XMLConfig
{
  private static final String ACTION = "action";
  private static final String NAME = "name";
  private static final String STATE = "state";
  private static final String RUNNING = "running";

  private File configFile;
  private Vector errors = new Vector();
  private Vector warnings = new Vector();

  /**
   * Opens the configuration under the server root for work on the node.
   * @param nodeName the node worked on
   * @param flag taken as the callers pass it: the configuration is read anew at every call
   * @throws NamingException if the configuration cannot be read or has no such node
   */
  public XMLConfig(String nodeName, boolean flag) throws NamingException
  {
    String root = System.getProperty("server.root");
    if (root == null) {
      throw new NamingException("server.root is not set");
    }
    configFile = new File(new File(root, "config"), "server-config.xml");
    Element node = null;
    try {
      node = find(read().getDocumentElement(), "node", nodeName);
    } catch (Exception e) {
      throw new NamingException(configFile + ": " + e);
    }
    if (node == null) {
      throw new NamingException("The node " + nodeName + " is not in " + configFile);
    }
  }

  /**
   * Answers the objects that the request exports, inside the objects it
   * locates. Objects that do not exist are left out; null when a node or
   * application server that the request names does not exist, or the
   * configuration cannot be read.
   */
  public TXDocument executePartialExport(Document request)
  {
    try {
      Element config = read().getDocumentElement();
      TXDocument answer = new TXDocument();
      Element root = (Element) answer.importNode(config, false);
      answer.appendChild(root);
      return export(request.getDocumentElement(), config, root) ? answer : null;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Applies the request to the configuration and stores it. The errors and
   * warnings of the request are counted afresh.
   */
  public void importDOM(Element request)
  {
    errors = new Vector();
    warnings = new Vector();
    try {
      Document config = read();
      apply(request, config.getDocumentElement());
      Transformer out = TransformerFactory.newInstance().newTransformer();
      out.setOutputProperty(OutputKeys.INDENT, "yes");
      out.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      out.transform(new DOMSource(config), new StreamResult(configFile));
    } catch (Exception e) {
      errors.addElement(configFile + ": " + e);
    }
  }

  public int getNoOfErrors()
  {
    return errors.size();
  }

  public Vector getErrors()
  {
    return errors;
  }

  public int getNoOfWarnings()
  {
    return warnings.size();
  }

  public Vector getWarnings()
  {
    return warnings;
  }

  private boolean export(Element request, Element config, Element answer)
  {
    Vector objects = objects(request);
    for (int i = 0; i < objects.size(); i++) {
      Element r = (Element) objects.elementAt(i);
      String action = r.getAttribute(ACTION);
      if (!action.equals("locate") && !action.equals("export")) {
        continue;
      }
      Element c = find(config, r.getTagName(), r.getAttribute(NAME));
      if (c == null) {
        // servers are looked up by name: without them there is no answer
        if (r.getTagName().equals("node") || r.getTagName().equals("application-server")) {
          return false;
        }
      } else if (action.equals("export")) {
        answer.appendChild(answer.getOwnerDocument().importNode(c, true));
      } else {
        Element located = (Element) answer.getOwnerDocument().importNode(c, false);
        answer.appendChild(located);
        if (!export(r, c, located)) {
          return false;
        }
      }
    }
    return true;
  }

  private void apply(Element request, Element config)
  {
    Vector objects = objects(request);
    for (int i = 0; i < objects.size(); i++) {
      Element r = (Element) objects.elementAt(i);
      String action = r.getAttribute(ACTION);
      String name = r.getAttribute(NAME);
      String object = r.getTagName() + " " + name;
      Element c = find(config, r.getTagName(), name);
      if (action.equals("export")) {
        continue;
      }
      if (c == null && action.equals("create")) {
        c = config.getOwnerDocument().createElement(r.getTagName());
        c.setAttribute(NAME, name);
        config.appendChild(c);
      } else if (c == null) {
        errors.addElement(object + " does not exist");
        continue;
      }
      if (action.equals("create") || action.equals("update")) {
        setProperties(r, c);
      } else if (action.equals("delete")) {
        config.removeChild(c);
        continue;
      } else if (action.equals("start") || action.equals("restart")) {
        if (action.equals("start") && RUNNING.equals(c.getAttribute(STATE))) {
          warnings.addElement(object + " is already running");
        }
        c.setAttribute(STATE, RUNNING);
      } else if (action.equals("stop")) {
        if (!RUNNING.equals(c.getAttribute(STATE))) {
          warnings.addElement(object + " is not running");
        }
        c.setAttribute(STATE, "stopped");
      } else if (!action.equals("locate")) {
        errors.addElement(object + ": unknown action " + action);
        continue;
      }
      apply(r, c);
    }
  }

  private void setProperties(Element request, Element config)
  {
    Vector properties = new Vector();
    for (Node n = request.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && !((Element) n).hasAttribute(ACTION)) {
        properties.addElement(n);
      }
    }
    for (int i = 0; i < properties.size(); i++) {
      String tag = ((Element) properties.elementAt(i)).getTagName();
      for (Node n = config.getFirstChild(); n != null; ) {
        Node next = n.getNextSibling();
        if (n.getNodeName().equals(tag)) {
          config.removeChild(n);
        }
        n = next;
      }
    }
    for (int i = 0; i < properties.size(); i++) {
      config.appendChild(config.getOwnerDocument().importNode((Node) properties.elementAt(i), true));
    }
  }

  /** The child elements that carry an action. */
  private static Vector objects(Element parent)
  {
    Vector objects = new Vector();
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && ((Element) n).hasAttribute(ACTION)) {
        objects.addElement(n);
      }
    }
    return objects;
  }

  private static Element find(Element parent, String tag, String name)
  {
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element && n.getNodeName().equals(tag) && ((Element) n).getAttribute(NAME).equals(name)) {
        return (Element) n;
      }
    }
    return null;
  }

  /** Reads the configuration, without the white space between its elements. */
  private Document read() throws Exception
  {
    Document config = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(configFile);
    strip(config.getDocumentElement());
    return config;
  }

  private static void strip(Node node)
  {
    for (Node n = node.getFirstChild(); n != null; ) {
      Node next = n.getNextSibling();
      if (n.getNodeType() == Node.TEXT_NODE && n.getNodeValue().trim().length() == 0) {
        node.removeChild(n);
      } else {
        strip(n);
      }
      n = next;
    }
  }
}
