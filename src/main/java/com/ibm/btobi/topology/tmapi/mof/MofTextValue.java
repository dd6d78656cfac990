package com.ibm.btobi.topology.tmapi.mof;

import com.ibm.xmi.xmi11temp.XmiObject;

/**
 * A name or description of a topology object in one locale (for example en_US).
 */
public class MofTextValue extends XmiObject
{
  private String locale = null;
  private String value = null;

  public String getLocale() { return locale; }
  public void setLocale(String locale) { this.locale = locale; }
  public String getValue() { return value; }
  public void setValue(String value) { this.value = value; }
}
