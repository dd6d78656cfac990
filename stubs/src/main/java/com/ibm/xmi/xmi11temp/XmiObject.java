/*
 * Stand-in for the XMI toolkit's base object: every model object carries a
 * universally unique id, a new one when created, the stored one when read
 * back from a file.
 */
package com.ibm.xmi.xmi11temp;

import java.util.UUID;

public class XmiObject
{
  private String uuid = "DCE:" + UUID.randomUUID();

  public String getUUID()
  {
    return uuid;
  }

  public void setUUID(String uuid)
  {
    this.uuid = uuid;
  }
}
