package com.ibm.btobi.topology.tmapi;

import java.util.Collection;

/**
 * Finds the facilities of a topology and the property values of the objects around a topology
 * object in a tree view; handed out by ITopology.getHelper(1).
 */
public interface ISolutionManagementHelper
{
  /**
   * Returns the facilities of the given topology type (empty when there is none).
   */
  Collection findFacilities(String facilityType) throws TmapiException;

  /**
   * Returns the value of the property name of the nearest object of the given type above the
   * object (or the object itself) in the tree view; from the root when the object is null.
   * @exception TmapiTopologyTypeNotFoundException if no such object is found.
   * @exception TmapiPropertyNotFoundException if that object has no such property.
   */
  String findPropertyValue(ITopologyObject object, int view, String type, String name) throws TmapiException;

  /**
   * As above, but the object of the given type is looked for below the nearest object of the
   * scope type (for example cs_category) above the object (or the object itself).
   */
  String findPropertyValue(ITopologyObject object, int view, String type, String name, String scopeType)
    throws TmapiException;
}
