/*
 * Stand-in for the OS/400 UI framework's DataBean: the data model behind a
 * panel. PanelManager reads the bean's getters for the panel's labels and,
 * when a COMMIT button is pressed, verifies and saves the bean.
 */
package com.ibm.as400.ui.framework.java;

public interface DataBean
{
  Capabilities getCapabilities();

  void load();

  void save();

  void verifyChanges();
}
