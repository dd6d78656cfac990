package com.ibm.btobi.topology.tmapi;

/**
 * Thrown when a solution is still found after it has been removed.
 */
public class TmapiSolutionFoundException extends TmapiException
{
  public TmapiSolutionFoundException()
  {
    super();
  }

  public TmapiSolutionFoundException(String message)
  {
    super(message);
  }
}
