/*
 * Stand-in for the OS/400 UI framework's DisplayManagerException: a panel
 * could not be built (PDML file or panel missing or not readable).
 */
package com.ibm.as400.ui.framework.java;

public class DisplayManagerException extends Exception
{
  public DisplayManagerException(String message)
  {
    super(message);
  }
}
