/*
 * Wraps one MOF object: ids, names and properties are read from and written into it, and type
 * checks go through TopologyType. Topology creates new objects in a fixed order: setID, then
 * TopologyData.createMofObject, setMofObject and only then setName. That order matters because the
 * name and property methods dereference the MOF object.
 */
package com.ibm.btobi.topology.tmapi;

import com.ibm.btobi.topology.tmapi.mof.MofProperty;
import com.ibm.btobi.topology.tmapi.mof.MofPropertyType;
import com.ibm.btobi.topology.tmapi.mof.MofTextValue;
import com.ibm.btobi.topology.tmapi.mof.MofTopologyObject;
import com.ibm.btobi.topology.tmapi.mof.MofTopologyType;
import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;

import java.util.Collection;
import java.util.Locale;

/**
 * A topology object over its MOF object, which holds its id, names and properties.
 */
public class TopologyObject implements ITopologyObject
{
  /**
   * For a Topology itself, this is null during construction and is then set to the topology
   * itself.
   */
  protected Topology topology = null;
  protected TopologyType topologyType = null;
  protected MofTopologyObject mofObject = null;

  /**
   * The id of an object that has no MOF object yet.
   */
  private String id = null;

  protected Tracer tracer = TraceFactory.getCachedTracer("TOPOLOGY_SERVICE");

  public TopologyObject(Topology topology, TopologyType topologyType, MofTopologyObject mofObject)
  {
    this.topology = topology;
    this.topologyType = topologyType;
    this.mofObject = mofObject;
  }

  public String getID()
  {
    // Once a MOF object is attached, its id wins over the local field.
    return (mofObject != null) ? mofObject.getId() : id;
  }

  public void setID(String id)
  {
    this.id = id;
    if (mofObject != null)
      mofObject.setId(id);
  }

  public MofTopologyObject getMofObject()
  {
    return mofObject;
  }

  public void setMofObject(MofTopologyObject mofObject)
  {
    this.mofObject = mofObject;
  }

  public ITopologyType getTopologyType()
  {
    return topologyType;
  }

  public boolean isTopologyType(String topologyTypeId)
  {
    return topologyType != null && topologyType.isTopologyType(topologyTypeId);
  }

  public String getName()
  {
    MofTextValue[] names = mofObject.listName();
    for (int i = 0; i < names.length; i++) {
      // Exact match on the locale's toString form: under de_DE, names [en, de_DE] give the de_DE
      // one, while names [en, de] give the en one.
      if (locale().equals(names[i].getLocale()))
        return names[i].getValue();
    }
    return (names.length != 0) ? names[0].getValue() : getID();
  }

  /**
   * Sets the name in the topology's locale.
   */
  public void setName(String name)
  {
    MofTextValue[] names = mofObject.listName();
    for (int i = 0; i < names.length; i++) {
      if (locale().equals(names[i].getLocale())) {
        names[i].setValue(name);
        return;
      }
    }
    MofTextValue value = new MofTextValue();
    value.setLocale(locale());
    value.setValue(name);
    // Registered with the document as Document.load does, then owned by the object so that save
    // writes it.
    topology.getTopologyData().getMofDocument().addMofTextValue(value);
    mofObject.addName(value);
  }

  private String locale()
  {
    Locale locale = topology.getLocale();
    return ((locale != null) ? locale : Locale.getDefault()).toString();
  }

  private static MofProperty findProperty(MofTopologyObject mo, String name)
  {
    MofProperty[] properties = mo.listHasProperty();
    for (int i = 0; i < properties.length; i++) {
      // Type ids match case-sensitively here, unlike in isTopologyType, and the first match wins.
      if (name.equals(properties[i].getPropertyType().getId()))
        return properties[i];
    }
    return null;
  }

  public String getProperty(String name) throws TmapiException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "getProperty()", tracer.dump(name));

    // Checks the object's own property first, then the type, its category and so on up the chain;
    // e.g. with no own port, a type without port and a category with port 80, the result is "80".
    MofProperty property = findProperty(mofObject, name);
    // Not set on the object: the default of its type or of a category
    for (MofTopologyType type = mofObject.getTopologyType(); property == null && type != null; type = type.getTopologyType())
      property = findProperty(type, name);
    if (property == null)
      throw new TmapiPropertyNotFoundException("Property " + name + " not found for " + getID());

    if (tracer.isLogging)
      tracer.writeExit(this, "getProperty()", tracer.dump(property.getValue()));
    // Null when the property exists without a value; an own unset property hides any default.
    return property.getValue();
  }

  public void setProperty(String name, String value) throws TmapiException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "setProperty()", tracer.dump(name) + " " + tracer.dump(value));

    // Only the object's own properties change; a type default is left as is, but a new own
    // property hides it from then on.
    MofProperty property = findProperty(mofObject, name);
    if (property == null) {
      TopologyData data = topology.getTopologyData();
      MofPropertyType[] types = data.getMofDocument().listMofPropertyType();
      MofPropertyType type = null;
      // Reuses the first property type with that id in the document, else creates one.
      for (int i = 0; i < types.length && type == null; i++) {
        if (name.equals(types[i].getId()))
          type = types[i];
      }
      if (type == null)
        type = data.createMofPropertyType(name);
      property = new MofProperty();
      property.setPropertyType(type);
      data.getMofDocument().addMofProperty(property);
      mofObject.addHasProperty(property);
    }
    property.setValue(value);

    if (tracer.isLogging)
      tracer.writeExit(this, "setProperty()", "");
  }

  public Collection getManagers(ITopologyType type) throws TmapiException
  {
    return TopologyObjectManager.getManagers(topology, mofObject.listManagedBy(), type);
  }

  public String toString()
  {
    return getClass().getName() + "[" + getID() + "]";
  }
}
