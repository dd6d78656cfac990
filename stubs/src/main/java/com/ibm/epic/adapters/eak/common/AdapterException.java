/*
 * Stand-in for the messaging adapter kit's exception: an adapter or
 * directory call failed.
 */
package com.ibm.epic.adapters.eak.common;

public class AdapterException extends Exception
{
  public AdapterException(String message)
  {
    super(message);
  }
}
