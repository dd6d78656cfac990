package com.ibm.btobi.topology.tmapi;

/**
 * Creates topology managers.
 */
public class TopologyManagerFactory
{
  /**
   * Returns a topology manager with the settings of tmapi.properties.
   */
  public static ITopologyManager getTopologyManager() throws TmapiException
  {
    return new TopologyManager();
  }

  /**
   * Returns a topology manager for the given server URL, local repository directory, user and
   * password; the predefined topology path comes from tmapi.properties.
   */
  public static ITopologyManager getTopologyManager(String webDavUrl, String webDavRepository,
    String webDavUsername, String webDavPassword) throws TmapiException
  {
    return new TopologyManager(webDavUrl, webDavRepository, webDavUsername, webDavPassword);
  }
}
