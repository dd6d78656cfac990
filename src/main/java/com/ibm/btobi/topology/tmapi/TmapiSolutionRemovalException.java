package com.ibm.btobi.topology.tmapi;

/**
 * Thrown when a solution cannot be removed from the topology.
 */
public class TmapiSolutionRemovalException extends TmapiException
{
  public TmapiSolutionRemovalException()
  {
    super();
  }

  public TmapiSolutionRemovalException(String message)
  {
    super(message);
  }
}
