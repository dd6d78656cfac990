package com.ibm.btobi.deploy;

/**
 * Thrown when a solution could not be undeployed from its undeployment
 * instructions.
 */
public class UndeploymentException extends Exception
{
  public UndeploymentException()
  {
  }
}
