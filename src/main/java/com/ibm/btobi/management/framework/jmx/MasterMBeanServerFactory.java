package com.ibm.btobi.management.framework.jmx;

import com.ibm.btobi.management.framework.jmx.connector.MBeanServerConnectionException;

import java.net.MalformedURLException;

/**
  * Gives the connected RemoteMBeanServer of the master agent, named "host:port" by the
  * system property btobi.master.agent (default localhost:19001)
  */

public class MasterMBeanServerFactory {

  private static RemoteMBeanServer masterMBeanServer = null;

  public static synchronized RemoteMBeanServer getMasterMBeanServer() throws MalformedURLException, MBeanServerConnectionException {

    if (masterMBeanServer == null) {
      masterMBeanServer = RemoteMBeanServerFactory.getRemoteMBeanServer(System.getProperty("btobi.master.agent", "localhost:19001"));
    }

    // Connects the first time and again after the connection was lost
    masterMBeanServer.startConnection();

    return masterMBeanServer;
  }
}
