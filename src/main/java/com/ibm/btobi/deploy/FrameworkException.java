package com.ibm.btobi.deploy;

/**
 * Thrown when the deploy framework cannot do what it is asked: an archive
 * that cannot be read, a script that cannot be parsed, a step whose plug-in
 * cannot be found.
 */
public class FrameworkException extends Exception
{
  public FrameworkException(String message)
  {
    super(message);
  }
}
