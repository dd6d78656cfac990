package com.ibm.btobi.deploy;

import java.util.EventObject;

/**
 * One script step run by the deploy framework: the plug-in call and the
 * status it ended with.
 */
public class ArtifactEvent extends EventObject
{
  private String artifact;
  private Status status;

  public ArtifactEvent(Object source, String artifact, Status status)
  {
    super(source);
    this.artifact = artifact;
    this.status = status;
  }

  public Status getStatus()
  {
    return status;
  }

  public String toString()
  {
    return artifact + " = " + status;
  }
}
