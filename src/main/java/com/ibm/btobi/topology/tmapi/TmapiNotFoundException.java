package com.ibm.btobi.topology.tmapi;

/**
 * Thrown when a topology, topology object or file is not found.
 */
public class TmapiNotFoundException extends TmapiException
{
  public TmapiNotFoundException()
  {
    super();
  }

  public TmapiNotFoundException(String message)
  {
    super(message);
  }
}
