package com.ibm.btobi.management.framework.jmx.connector;

import java.util.EventObject;

/**
  * Tells the listeners of a connection to a remote MBean server its new status
  * (2 active, 4 stopped)
  */

public class ConnectionStatusEvent extends EventObject {

  protected int status = 0;

  public ConnectionStatusEvent(Object source, int status) {

    super(source);
    this.status = status;
  }

  public int getStatus() {

    return status;
  }

  public String toString() {

    return getClass().getName() + "[status=" + status + ", source=" + source + "]";
  }
}
