package com.ibm.btobi.topology.tmapi;

/**
 * Thrown when the topology is to be checked in or unlocked but is not locked.
 */
public class TmapiTopologyNotLockedException extends TmapiException
{
  public TmapiTopologyNotLockedException()
  {
    super();
  }

  public TmapiTopologyNotLockedException(String message)
  {
    super(message);
  }
}
