/*
 * Stand-in for the trace service's exception: a trace client could not be set up.
 */
package com.ibm.epic.trace.exception;

public class EpicTraceException extends Exception
{
  public EpicTraceException(String message)
  {
    super(message);
  }
}
