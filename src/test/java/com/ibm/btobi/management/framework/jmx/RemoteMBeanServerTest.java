/*
 * Checks that a remote name whose port is not a number, or whose host contains a space, is
 * rejected as a malformed URL, and that starting a proxy to a port with no listener throws.
 */
package com.ibm.btobi.management.framework.jmx;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.btobi.management.framework.jmx.connector.MBeanServerConnectionException;

import java.net.MalformedURLException;

import org.junit.jupiter.api.Test;

/**
 * Remote server names that are not host:port, and a remote server that does not listen.
 */
class RemoteMBeanServerTest
{
  @Test
  void badNamesAndUnreachableServers() throws Exception
  {
    assertThrows(MalformedURLException.class, () -> RemoteMBeanServerFactory.getRemoteMBeanServer("localhost:port"));
    assertThrows(MalformedURLException.class, () -> new MBeanServerProxy("no host:19019"));

    MBeanServerProxy proxy = new MBeanServerProxy("127.0.0.1:19019");
    assertThrows(MBeanServerConnectionException.class, proxy::start);
    // After the failed start, the proxy reports status 4.
    assertEquals(4, proxy.getStatus());
  }
}
