package com.ibm.btobi.topology.tmapi;

/**
 * Thrown when the WebDAV server fails a request.
 */
public class TmapiWebDavException extends TmapiException
{
  public TmapiWebDavException()
  {
    super();
  }

  public TmapiWebDavException(String message)
  {
    super(message);
  }
}
