/*
 * Turns a topology file into an in-memory list of MOF objects and writes that list back. load
 * parses the XML with DOM in two passes: it first builds each object by reflection from its
 * element name and indexes it by xmi.id, then wires references and owned values, so a reference
 * may name a later element. The list, add and remove methods only read or change that list. load
 * appends without clearing the list, so a second call adds every object again.
 */
package com.ibm.btobi.topology.tmapi.mof;

import com.ibm.btobi.topology.tmapi.mof.gen.DocumentGen;
import com.ibm.xmi.xmi11temp.XmiObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A topology file and the objects it holds. The file is XML: the root element XMI holds one
 * element per topology object, named after its class (MofTopologyType, MofPropertyType,
 * MofTopology, MofZone, MofComputerSystem, MofSoftwareComponent), with the attributes xmi.id
 * (the key that references use), xmi.uuid (optional; a new UUID is given when missing), id,
 * and the references topologyType, dependsOn, managedBy and supports (xmi.ids, separated by
 * spaces). Its child elements name and description (attributes locale, value) and hasProperty
 * (attributes propertyType, value; no value when unset) are the values it owns.
 */
public class Document implements DocumentGen
{
  /**
   * save writes back to this same path, replacing the file that load read.
   */
  private String path = null;

  /**
   * Every object of the document in file order, including the owned text values and properties.
   */
  private Vector contents = new Vector();

  public Document(String path)
  {
    this.path = path;
  }

  private Object[] list(Class kind, Object[] into)
  {
    Vector objects = new Vector();
    for (int i = 0; i < contents.size(); i++) {
      // Exact class match, not instanceof, so an object is listed only under its own class; each
      // call scans all contents and returns a new array.
      if (contents.get(i).getClass() == kind)
        objects.add(contents.get(i));
    }
    return objects.toArray(into);
  }

  public MofTopology[] listMofTopology() { return (MofTopology[])list(MofTopology.class, new MofTopology[0]); }
  public MofTopologyType[] listMofTopologyType() { return (MofTopologyType[])list(MofTopologyType.class, new MofTopologyType[0]); }
  public MofPropertyType[] listMofPropertyType() { return (MofPropertyType[])list(MofPropertyType.class, new MofPropertyType[0]); }
  public MofZone[] listMofZone() { return (MofZone[])list(MofZone.class, new MofZone[0]); }
  public MofComputerSystem[] listMofComputerSystem() { return (MofComputerSystem[])list(MofComputerSystem.class, new MofComputerSystem[0]); }
  public MofSoftwareComponent[] listMofSoftwareComponent() { return (MofSoftwareComponent[])list(MofSoftwareComponent.class, new MofSoftwareComponent[0]); }

  public void addMofTopologyType(MofTopologyType object) { contents.add(object); }
  public void addMofPropertyType(MofPropertyType object) { contents.add(object); }
  public void addMofZone(MofZone object) { contents.add(object); }
  public void addMofComputerSystem(MofComputerSystem object) { contents.add(object); }
  public void addMofSoftwareComponent(MofSoftwareComponent object) { contents.add(object); }
  public void addMofProperty(MofProperty object) { contents.add(object); }
  public void addMofTextValue(MofTextValue object) { contents.add(object); }

  /**
   * Removal drops only the first equal entry from contents; references held by other objects stay
   * in memory, and save leaves out those that point to objects no longer in contents.
   */
  public void removeMofZone(MofZone object) { contents.remove(object); }
  public void removeMofComputerSystem(MofComputerSystem object) { contents.remove(object); }
  public void removeMofSoftwareComponent(MofSoftwareComponent object) { contents.remove(object); }
  public void removeMofProperty(MofProperty object) { contents.remove(object); }
  public void removeMofTextValue(MofTextValue object) { contents.remove(object); }

  /**
   * Reads the objects of the file.
   * @exception FileNotFoundException if the file is missing or is not a topology file.
   */
  public void load() throws FileNotFoundException
  {
    try {
      Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
      if (!root.getTagName().equals("XMI"))
        throw new IOException("no XMI root element");
      // First every object, then their references, which may point forward
      Hashtable byXmiId = new Hashtable();
      Vector elements = children(root);
      for (int i = 0; i < elements.size(); i++) {
        Element e = (Element)elements.get(i);
        // The tag names a class in Document's package, e.g. MofZone maps to
        // com.ibm.btobi.topology.tmapi.mof.MofZone. An unknown tag, or one naming a class that is
        // not a MofTopologyObject, fails the load. Class.getPackageName needs Java 9 or later.
        MofTopologyObject o = Class.forName(getClass().getPackageName() + "." + e.getTagName())
          .asSubclass(MofTopologyObject.class).getDeclaredConstructor().newInstance();
        setUUID(o, e);
        // attribute() keeps a missing id as null, which save then leaves out again.
        o.setId(attribute(e, "id"));
        // With duplicate xmi.ids the later element replaces the earlier one in the map, so
        // references and the second pass both reach the last object, while both objects stay in
        // contents.
        byXmiId.put(e.getAttribute("xmi.id"), o);
        contents.add(o);
      }
      for (int i = 0; i < elements.size(); i++) {
        Element e = (Element)elements.get(i);
        MofTopologyObject o = (MofTopologyObject)byXmiId.get(e.getAttribute("xmi.id"));
        // A reference to the wrong kind of object fails the cast, and a dangling one fails in
        // resolve; either ends the load.
        if (e.hasAttribute("topologyType"))
          o.setTopologyType((MofTopologyType)resolve(byXmiId, e.getAttribute("topologyType")));
        // Tokens split on whitespace, so dependsOn="a b" adds two references in that order; a
        // missing attribute gives no tokens.
        for (StringTokenizer t = new StringTokenizer(e.getAttribute("dependsOn")); t.hasMoreTokens();)
          o.addDependsOn((MofTopologyObject)resolve(byXmiId, t.nextToken()));
        for (StringTokenizer t = new StringTokenizer(e.getAttribute("managedBy")); t.hasMoreTokens();)
          o.addManagedBy((MofSoftwareComponent)resolve(byXmiId, t.nextToken()));
        for (StringTokenizer t = new StringTokenizer(e.getAttribute("supports")); t.hasMoreTokens();)
          o.addSupports((MofTopologyObject)resolve(byXmiId, t.nextToken()));
        Vector owned = children(e);
        for (int j = 0; j < owned.size(); j++) {
          Element c = (Element)owned.get(j);
          if (c.getTagName().equals("hasProperty")) {
            MofProperty p = new MofProperty();
            setUUID(p, c);
            p.setPropertyType((MofPropertyType)resolve(byXmiId, c.getAttribute("propertyType")));
            // A missing value attribute leaves the property unset (null).
            p.setValue(attribute(c, "value"));
            contents.add(p);
            o.addHasProperty(p);
          } else {
            MofTextValue v = new MofTextValue();
            setUUID(v, c);
            v.setLocale(attribute(c, "locale"));
            v.setValue(attribute(c, "value"));
            contents.add(v);
            // Besides hasProperty, only name and description are accepted; any other child tag
            // ends the load.
            if (c.getTagName().equals("name"))
              o.addName(v);
            else if (c.getTagName().equals("description"))
              o.addDescription(v);
            else
              throw new IOException("unknown element " + c.getTagName());
          }
        }
      }
    } catch (Exception e) {
      // Every failure, including parse errors, reflection errors and the IOExceptions thrown
      // above, becomes a FileNotFoundException carrying the path and the cause's text; the cause
      // itself is not attached.
      throw new FileNotFoundException(path + ": " + e);
    }
  }

  public void save() throws IOException
  {
    try {
      org.w3c.dom.Document xml = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element root = xml.createElement("XMI");
      root.setAttribute("xmi.version", "1.1");
      xml.appendChild(root);
      for (int i = 0; i < contents.size(); i++) {
        // Owned properties and text values are written under their owner from the owner's own
        // lists, not from contents. An owned value is still written after removal from contents,
        // and one left in contents but no longer owned is not written.
        if (!(contents.get(i) instanceof MofTopologyObject))
          continue;
        MofTopologyObject o = (MofTopologyObject)contents.get(i);
        Element e = xml.createElement(o.getClass().getSimpleName());
        // The UUID serves as both keys, so an element read as xmi.id a1 with xmi.uuid U is written
        // with both set to U; the references below use UUIDs too, so they still resolve on reload.
        e.setAttribute("xmi.id", o.getUUID());
        e.setAttribute("xmi.uuid", o.getUUID());
        if (o.getId() != null)
          e.setAttribute("id", o.getId());
        if (o.getTopologyType() != null)
          e.setAttribute("topologyType", o.getTopologyType().getUUID());
        setReferences(e, "dependsOn", o.listDependsOn());
        setReferences(e, "managedBy", o.listManagedBy());
        setReferences(e, "supports", o.listSupports());
        addTextValues(e, "name", o.listName());
        addTextValues(e, "description", o.listDescription());
        MofProperty[] properties = o.listHasProperty();
        for (int j = 0; j < properties.length; j++) {
          Element c = addOwned(e, "hasProperty", properties[j]);
          c.setAttribute("propertyType", properties[j].getPropertyType().getUUID());
          // Unset values are omitted, which load reads back as null.
          if (properties[j].getValue() != null)
            c.setAttribute("value", properties[j].getValue());
        }
        root.appendChild(e);
      }
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.INDENT, "yes");
      t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
      t.transform(new DOMSource(xml), new StreamResult(new File(path)));
    } catch (Exception e) {
      throw new IOException(path + ": " + e);
    }
  }

  private static Vector children(Element parent)
  {
    Vector elements = new Vector();
    // Keeps only element nodes, skipping the whitespace text that save's indentation adds, so
    // saved files load again.
    for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
      if (n instanceof Element)
        elements.add(n);
    }
    return elements;
  }

  private static String attribute(Element e, String name)
  {
    // Tells a missing attribute (null) apart from a present one, which getAttribute alone does
    // not.
    return e.hasAttribute(name) ? e.getAttribute(name) : null;
  }

  private static void setUUID(XmiObject o, Element e)
  {
    // Without xmi.uuid the object keeps the UUID it was created with.
    if (e.hasAttribute("xmi.uuid"))
      o.setUUID(e.getAttribute("xmi.uuid"));
  }

  private static Object resolve(Hashtable byXmiId, String xmiId) throws IOException
  {
    // A dangling reference fails the load instead of leaving a null link.
    Object o = byXmiId.get(xmiId);
    if (o == null)
      throw new IOException("no object with xmi.id " + xmiId);
    return o;
  }

  /**
   * Writes the references to objects that are still in the document.
   */
  private void setReferences(Element e, String name, MofTopologyObject[] objects)
  {
    StringBuffer ids = new StringBuffer();
    for (int i = 0; i < objects.length; i++) {
      // Order is kept and missing targets are skipped: dependsOn [A, B] with B removed from
      // contents writes only A's UUID, and when none remain the attribute is left out.
      if (contents.contains(objects[i]))
        ids.append(ids.length() == 0 ? "" : " ").append(objects[i].getUUID());
    }
    if (ids.length() != 0)
      e.setAttribute(name, ids.toString());
  }

  private void addTextValues(Element e, String name, MofTextValue[] values)
  {
    for (int i = 0; i < values.length; i++) {
      Element c = addOwned(e, name, values[i]);
      if (values[i].getLocale() != null)
        c.setAttribute("locale", values[i].getLocale());
      if (values[i].getValue() != null)
        c.setAttribute("value", values[i].getValue());
    }
  }

  private static Element addOwned(Element e, String name, XmiObject value)
  {
    Element c = e.getOwnerDocument().createElement(name);
    // Each owned value keeps its own UUID, which load restores through setUUID.
    c.setAttribute("xmi.uuid", value.getUUID());
    e.appendChild(c);
    return c;
  }
}
