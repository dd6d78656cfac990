package com.ibm.btobi.topology.tmapi;

import java.util.Collection;

/**
 * A topology type; its category is its parent type.
 */
public interface ITopologyType
{
  String getID();

  void setCategory(ITopologyType category) throws TmapiException;

  /**
   * Returns the managers of the given topology type (all when null) that manage the objects of
   * this type by default.
   */
  Collection getDefaultManagers(ITopologyType type) throws TmapiException;
}
