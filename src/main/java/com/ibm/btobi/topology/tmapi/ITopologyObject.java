package com.ibm.btobi.topology.tmapi;

import java.util.Collection;

/**
 * An object of a topology: a zone, computer system, software component or the topology itself.
 */
public interface ITopologyObject
{
  String getID();

  /**
   * Returns the name in the topology's locale, else the first name, else the id.
   */
  String getName();

  ITopologyType getTopologyType();

  /**
   * Tells whether the object's topology type, or one of its categories, has the given id
   * (ignoring case).
   */
  boolean isTopologyType(String topologyTypeId);

  /**
   * Returns the value of a property: the object's own, else the default of its topology type
   * or of a category; null when the property is defined but not set.
   * @exception TmapiPropertyNotFoundException if neither the object nor its types have it.
   */
  String getProperty(String name) throws TmapiException;

  void setProperty(String name, String value) throws TmapiException;

  /**
   * Returns the managers of the given topology type (all when null) that manage this object.
   */
  Collection getManagers(ITopologyType type) throws TmapiException;
}
