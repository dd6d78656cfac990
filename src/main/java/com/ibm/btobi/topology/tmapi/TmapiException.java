package com.ibm.btobi.topology.tmapi;

/**
 * Base of the exceptions thrown by the Topology API.
 */
public class TmapiException extends Exception
{
  public TmapiException()
  {
    super();
  }

  public TmapiException(String message)
  {
    super(message);
  }
}
