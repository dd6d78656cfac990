package com.ibm.btobi.topology.tmapi;

/**
 * Thrown when a property is neither set on a topology object nor defined by its topology type.
 */
public class TmapiPropertyNotFoundException extends TmapiNotFoundException
{
  public TmapiPropertyNotFoundException()
  {
    super();
  }

  public TmapiPropertyNotFoundException(String message)
  {
    super(message);
  }
}
