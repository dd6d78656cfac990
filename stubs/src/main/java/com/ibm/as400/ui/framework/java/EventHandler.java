/*
 * Stand-in for the OS/400 UI framework's EventHandler: the base of the
 * handlers of a panel's events, made for the panel manager it serves.
 */
package com.ibm.as400.ui.framework.java;

public class EventHandler
{
  protected PanelManager panelManager;

  public EventHandler(PanelManager panelManager)
  {
    this.panelManager = panelManager;
  }
}
