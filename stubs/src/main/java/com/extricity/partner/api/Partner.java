/*
 * Stand-in for the partner API's partner: the name and ID of a trading
 * partner as the process server holds them.
 */
package com.extricity.partner.api;

import java.io.Serializable;

public class Partner implements Serializable
{
  private String name;
  private String id;

  public Partner(String name, String id)
  {
    this.name = name;
    this.id = id;
  }

  public String getName()
  {
    return name;
  }

  public String getID()
  {
    return id;
  }
}
