package com.ibm.btobi.topology.dcapi;

/**
 * A failed WebDAV request. Codes: 0 other failure, 1 connection failure, 2 user or password
 * refused, 5 the file is locked, 6 the file is not locked, 7 the file is locked by another client.
 */
public class DAVClientException extends Exception
{
  private int code = 0;

  public DAVClientException(int code, String message)
  {
    super(message);
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }
}
