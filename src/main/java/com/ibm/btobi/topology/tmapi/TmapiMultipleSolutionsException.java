package com.ibm.btobi.topology.tmapi;

/**
 * Thrown when several solutions have the requested name.
 */
public class TmapiMultipleSolutionsException extends TmapiException
{
  public TmapiMultipleSolutionsException()
  {
    super();
  }

  public TmapiMultipleSolutionsException(String message)
  {
    super(message);
  }
}
