package com.ibm.btobi.topology.tmapi;

import java.util.Collection;

/**
 * Finds the facilities that solution elements are deployed to; handed out by
 * ITopology.getHelper(3).
 */
public interface IDeployHelper
{
  /**
   * Returns the facilities whose properties component and subcomponent have the given values
   * (empty when there is none).
   */
  Collection findComponentSubcomponentFacility(String component, String subcomponent) throws TmapiException;
}
