package com.ibm.btobi.topology.tmapi;

/**
 * Thrown when no solution has the requested name.
 */
public class TmapiSolutionNotFoundException extends TmapiNotFoundException
{
  public TmapiSolutionNotFoundException()
  {
    super();
  }

  public TmapiSolutionNotFoundException(String message)
  {
    super(message);
  }
}
