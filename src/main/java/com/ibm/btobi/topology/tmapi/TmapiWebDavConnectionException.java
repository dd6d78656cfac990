package com.ibm.btobi.topology.tmapi;

/**
 * Thrown when the WebDAV server cannot be reached.
 */
public class TmapiWebDavConnectionException extends TmapiWebDavException
{
  public TmapiWebDavConnectionException()
  {
    super();
  }

  public TmapiWebDavConnectionException(String message)
  {
    super(message);
  }
}
