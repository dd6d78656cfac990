package com.ibm.btobi.topology.tmapi;

/**
 * Thrown when no topology type or topology object of the requested type is found.
 */
public class TmapiTopologyTypeNotFoundException extends TmapiNotFoundException
{
  public TmapiTopologyTypeNotFoundException()
  {
    super();
  }

  public TmapiTopologyTypeNotFoundException(String message)
  {
    super(message);
  }
}
