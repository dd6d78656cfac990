/*
 * The base of every topology object: an id, a topology type and six lists (names, descriptions,
 * properties, depends-on, managed-by and supports), each kept in its own Vector. Each list has a
 * list, add and remove method. Each list method copies its Vector into a new typed array, so
 * callers get a snapshot and changing the array leaves the object unchanged. Add appends with no
 * duplicate check. Remove drops only the first equal element.
 */
package com.ibm.btobi.topology.tmapi.mof;

import com.ibm.btobi.topology.tmapi.mof.gen.MofTopologyObjectGen;
import com.ibm.xmi.xmi11temp.XmiObject;

import java.util.Vector;

/**
 * An object of the topology model. Its subclasses name the kinds of objects a topology file
 * holds; a MofTopologyType is itself an object whose topology type is its category.
 */
public class MofTopologyObject extends XmiObject implements MofTopologyObjectGen
{
  /**
   * Null until setId is called; nothing here checks that ids are unique.
   */
  private String id = null;
  private MofTopologyType topologyType = null;
  /**
   * One MofTextValue per added name; addName does not check locales, so two names can share a
   * locale.
   */
  private Vector name = new Vector();
  private Vector description = new Vector();
  private Vector hasProperty = new Vector();
  private Vector dependsOn = new Vector();
  private Vector managedBy = new Vector();
  private Vector supports = new Vector();

  public String getId() { return id; }
  public void setId(String id) { this.id = id; }
  public MofTopologyType getTopologyType() { return topologyType; }
  public void setTopologyType(MofTopologyType topologyType) { this.topologyType = topologyType; }

  /**
   * toArray fills a new array of exactly the list's size; an empty list gives a zero-length array,
   * never null.
   */
  public MofTextValue[] listName() { return (MofTextValue[])name.toArray(new MofTextValue[0]); }
  public void addName(MofTextValue value) { name.add(value); }
  /**
   * Vector.remove(Object) drops only the first element equal to the value and does nothing if it
   * is absent.
   */
  public void removeName(MofTextValue value) { name.remove(value); }
  public MofTextValue[] listDescription() { return (MofTextValue[])description.toArray(new MofTextValue[0]); }
  public void addDescription(MofTextValue value) { description.add(value); }
  public void removeDescription(MofTextValue value) { description.remove(value); }
  public MofProperty[] listHasProperty() { return (MofProperty[])hasProperty.toArray(new MofProperty[0]); }
  public void addHasProperty(MofProperty property) { hasProperty.add(property); }
  public void removeHasProperty(MofProperty property) { hasProperty.remove(property); }

  /**
   * dependsOn and supports are independent lists: adding B to A's dependsOn does not add A to B's
   * supports.
   */
  public MofTopologyObject[] listDependsOn() { return (MofTopologyObject[])dependsOn.toArray(new MofTopologyObject[0]); }
  public void addDependsOn(MofTopologyObject object) { dependsOn.add(object); }
  public void removeDependsOn(MofTopologyObject object) { dependsOn.remove(object); }
  /**
   * Only software components can be managers, so this list is typed narrower than the other
   * references.
   */
  public MofSoftwareComponent[] listManagedBy() { return (MofSoftwareComponent[])managedBy.toArray(new MofSoftwareComponent[0]); }
  public void addManagedBy(MofSoftwareComponent manager) { managedBy.add(manager); }
  public void removeManagedBy(MofSoftwareComponent manager) { managedBy.remove(manager); }
  public MofTopologyObject[] listSupports() { return (MofTopologyObject[])supports.toArray(new MofTopologyObject[0]); }
  public void addSupports(MofTopologyObject object) { supports.add(object); }
  public void removeSupports(MofTopologyObject object) { supports.remove(object); }
}
