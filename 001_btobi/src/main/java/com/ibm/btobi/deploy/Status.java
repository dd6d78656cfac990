package com.ibm.btobi.deploy;

/**
 * The result of a deploy plug-in operation. There is one instance of each
 * status, so statuses may be compared with == as well as equals.
 */
public class Status
{
  public static final Status OK = new Status("OK");
  public static final Status WARNING = new Status("WARNING");
  public static final Status UNKNOWN = new Status("UNKNOWN");
  public static final Status ERROR = new Status("ERROR");

  private String name;

  private Status(String name)
  {
    this.name = name;
  }

  public String toString()
  {
    return name;
  }
}
