package com.ibm.btobi.management.framework.jmx;

import com.ibm.btobi.management.framework.jmx.connector.MBeanServerConnectionException;

import javax.management.ObjectName;

/**
  * The management interface of MBeanServerProxy: the proxies of the MBeans of a
  * remote MBean server and the connection to it
  */

public interface MBeanServerProxyMBean {

  /**
    * Tries start() every autoStartInterval seconds until stop()
    */
  public void autoStart(int autoStartInterval);

  public void createProxy(ObjectName mBeanName) throws MBeanServerConnectionException;

  public int getAutoStartInterval();

  public String getRemoteServerName();

  /**
    * The connection status: 2 active, 4 stopped
    */
  public int getStatus();

  public void removeAllProxies();

  public void removeProxy(ObjectName mBeanName);

  public void start() throws MBeanServerConnectionException;

  public void stop();
}
