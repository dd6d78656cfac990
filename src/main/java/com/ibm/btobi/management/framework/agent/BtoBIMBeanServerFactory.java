package com.ibm.btobi.management.framework.agent;

import com.ibm.btobi.management.framework.jmx.RemoteMBeanServerFactory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.server.RMIServerSocketFactory;
import java.util.Hashtable;

import javax.management.JMException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.rmi.RMIConnectorServer;

/**
 * Gives the one MBean server of the process. It is created on first use with the default domain
 * of the configuration and is reachable by other agents and clients through a JMX RMI connector
 * at the configured host and port (RemoteMBeanServerFactory gives its address); the RMI registry
 * and the connector listen on that port of that address only.
 */
public class BtoBIMBeanServerFactory {

    private static MBeanServer server = null;

    public static synchronized MBeanServer getMBeanServer() throws JMException {
        if (server == null) {
            Configuration cfg = ConfigurationFactory.getCfg();
            String address = cfg.getJmxHost() + ":" + cfg.getJmxPort();

            // Getters and setters are invoked as operations by the management console.
            System.setProperty("jmx.invoke.getters", "true");
            // The connector's stub tells its clients to call back on this address.
            System.setProperty("java.rmi.server.hostname", cfg.getJmxHost());

            MBeanServer mbeanServer = MBeanServerFactory.createMBeanServer(cfg.getDefaultDomain());
            try {
                final InetAddress host = InetAddress.getByName(cfg.getJmxHost());
                RMIServerSocketFactory sockets = port -> new ServerSocket(port, 0, host);
                LocateRegistry.createRegistry(cfg.getJmxPort(), null, sockets);
                Hashtable environment = new Hashtable();
                environment.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, sockets);
                JMXConnectorServerFactory.newJMXConnectorServer(
                        RemoteMBeanServerFactory.getServiceURL(address), environment, mbeanServer).start();
            } catch (IOException e) {
                MBeanServerFactory.releaseMBeanServer(mbeanServer);
                JMException jmException = new JMException("JMX connector at " + address + ": " + e);
                jmException.initCause(e);
                throw jmException;
            }
            server = mbeanServer;
        }
        return server;
    }
}
