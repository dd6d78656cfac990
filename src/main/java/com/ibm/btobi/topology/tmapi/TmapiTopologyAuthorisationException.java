package com.ibm.btobi.topology.tmapi;

/**
 * Thrown when the WebDAV server refuses the user or password.
 */
public class TmapiTopologyAuthorisationException extends TmapiException
{
  public TmapiTopologyAuthorisationException()
  {
    super();
  }

  public TmapiTopologyAuthorisationException(String message)
  {
    super(message);
  }
}
