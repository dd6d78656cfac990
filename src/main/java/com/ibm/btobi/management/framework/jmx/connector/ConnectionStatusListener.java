package com.ibm.btobi.management.framework.jmx.connector;

import java.util.EventListener;

/**
  * Listens to the status of a connection to a remote MBean server
  */

public interface ConnectionStatusListener extends EventListener {

  public void statusChanged(ConnectionStatusEvent event);
}
