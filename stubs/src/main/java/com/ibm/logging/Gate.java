/*
 * Stand-in for the logging toolkit's Gate: the switch that callers read
 * before they write a trace record.
 */
package com.ibm.logging;

public class Gate
{
  /** True while records written through this gate are kept. */
  public boolean isLogging = true;
}
