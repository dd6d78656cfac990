package com.ibm.btobi.management.framework.jmx;

import java.net.MalformedURLException;

import javax.management.remote.JMXServiceURL;

/**
  * Gives the RemoteMBeanServer of an agent named by the host and port of its JMX
  * connector, "host:port"
  */

public class RemoteMBeanServerFactory {

  /**
    * Gives a RemoteMBeanServer, not yet connected, for the agent at remoteServerName
    */

  public static RemoteMBeanServer getRemoteMBeanServer(String remoteServerName) throws MalformedURLException {

    return new RemoteMBeanServer(remoteServerName, getServiceURL(remoteServerName));
  }

  /**
    * Gives the JMX address of the agent at "host:port"
    */

  public static JMXServiceURL getServiceURL(String remoteServerName) throws MalformedURLException {

    return new JMXServiceURL("service:jmx:rmi://" + remoteServerName + "/jndi/rmi://" + remoteServerName + "/jmxrmi");
  }
}
