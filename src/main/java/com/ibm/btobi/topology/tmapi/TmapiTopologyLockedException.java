package com.ibm.btobi.topology.tmapi;

/**
 * Thrown when the topology is locked on the WebDAV server by another client.
 */
public class TmapiTopologyLockedException extends TmapiException
{
  public TmapiTopologyLockedException()
  {
    super();
  }

  public TmapiTopologyLockedException(String message)
  {
    super(message);
  }
}
