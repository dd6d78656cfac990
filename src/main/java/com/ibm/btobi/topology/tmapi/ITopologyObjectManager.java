package com.ibm.btobi.topology.tmapi;

import java.util.Properties;

/**
 * A software component that manages topology objects, with its properties.
 */
public interface ITopologyObjectManager extends ITopologyObject
{
  /**
   * Returns the properties set on this manager.
   */
  Properties getProperties();
}
