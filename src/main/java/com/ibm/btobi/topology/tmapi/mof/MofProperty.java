package com.ibm.btobi.topology.tmapi.mof;

import com.ibm.xmi.xmi11temp.XmiObject;

/**
 * A property value of a topology object, of a MofPropertyType; the value is null when unset.
 */
public class MofProperty extends XmiObject
{
  private MofPropertyType propertyType = null;
  private String value = null;

  public MofPropertyType getPropertyType() { return propertyType; }
  public void setPropertyType(MofPropertyType propertyType) { this.propertyType = propertyType; }
  public String getValue() { return value; }
  public void setValue(String value) { this.value = value; }
}
