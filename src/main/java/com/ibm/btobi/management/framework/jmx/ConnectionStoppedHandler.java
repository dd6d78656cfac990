package com.ibm.btobi.management.framework.jmx;

/**
  * Handles a lost connection of an MBeanServerProxy in a thread of its own: removes the
  * proxies of the remote MBeans; the proxy's AutoStartThread, if there is one, then makes
  * the connection again. It starts when it is created.
  */

public class ConnectionStoppedHandler extends Thread {

  protected MBeanServerProxy proxy = null;

  public ConnectionStoppedHandler(MBeanServerProxy proxy) {

    super("ConnectionStopped");
    this.proxy = proxy;
    start();
  }

  public void run() {

    proxy.removeAllProxies();
  }
}
