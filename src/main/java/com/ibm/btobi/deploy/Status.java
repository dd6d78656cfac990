package com.ibm.btobi.deploy;

/**
 * The result of a deploy plug-in operation. There is one instance of each
 * status, so statuses may be compared with == as well as equals.
 */
public class Status
{
  public static final Status OK = new Status("OK", 0);
  public static final Status WARNING = new Status("WARNING", 1);
  public static final Status UNKNOWN = new Status("UNKNOWN", 2);
  public static final Status ERROR = new Status("ERROR", 3);

  private String name;
  private int severity;

  private Status(String name, int severity)
  {
    this.name = name;
    this.severity = severity;
  }

  /**
   * Gives the rank of the status: 0 for OK, 1 WARNING, 2 UNKNOWN, 3 ERROR.
   */
  public int getSeverity()
  {
    return severity;
  }

  public String toString()
  {
    return name;
  }
}
