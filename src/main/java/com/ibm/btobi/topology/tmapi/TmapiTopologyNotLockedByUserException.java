package com.ibm.btobi.topology.tmapi;

/**
 * Thrown when the topology is to be checked in or unlocked but another client holds the lock.
 */
public class TmapiTopologyNotLockedByUserException extends TmapiException
{
  public TmapiTopologyNotLockedByUserException()
  {
    super();
  }

  public TmapiTopologyNotLockedByUserException(String message)
  {
    super(message);
  }
}
