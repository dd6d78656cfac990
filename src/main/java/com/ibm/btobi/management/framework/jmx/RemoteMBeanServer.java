/*
 * Holds at most one JMX connector, with the connection taken from it. startConnection opens them
 * and registers this object on the connector. A failed or closed connection then reaches
 * handleNotification, which clears them the way stopConnection does, and both paths end in
 * setConnectionStatus. Each remote call gets the connection through connection(), which throws
 * when there is none, and lost turns an IOException into a connection exception. The lock on this
 * object guards connector and connection; the listeners lock guards the status and the listener
 * list.
 */
package com.ibm.btobi.management.framework.jmx;

import com.ibm.btobi.management.framework.jmx.connector.ConnectionStatusEvent;
import com.ibm.btobi.management.framework.jmx.connector.ConnectionStatusListener;
import com.ibm.btobi.management.framework.jmx.connector.MBeanServerConnectionException;

import java.io.IOException;
import java.util.Set;
import java.util.Vector;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.InvalidAttributeValueException;
import javax.management.ListenerNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.QueryExp;
import javax.management.ReflectionException;
import javax.management.remote.JMXConnectionNotification;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
  * The MBean server of another agent, reached through a JMX connector. The connection
  * status is 2 while the connection is active and 4 while it is stopped; the status
  * listeners hear of every change, also when the connection is lost. The calls on the
  * remote MBeans throw MBeanServerConnectionException when the server cannot be reached.
  */

public class RemoteMBeanServer implements NotificationListener {

  protected String                  remoteServerName  = null;
  protected JMXServiceURL           serviceURL        = null;
  /**
   * Null whenever there is no connection; handleNotification compares it with a notification's
   * source to tell the current connector from an older one.
   */
  protected JMXConnector            connector         = null;
  protected MBeanServerConnection   connection        = null;
  /**
   * Starts at 4, so the first startConnection connects. It is written only under the listeners
   * lock, and getConnectionStatus reads it without a lock.
   */
  protected int                     connectionStatus  = 4;
  protected Vector                  listeners         = new Vector();

  public RemoteMBeanServer(String remoteServerName, JMXServiceURL serviceURL) {

    this.remoteServerName = remoteServerName;
    this.serviceURL = serviceURL;
  }

  public void addConnectionStatusListener(ConnectionStatusListener listener) {

    synchronized (listeners) {
      // The contains check keeps a listener from being added twice, so it hears each change once.
      if (!listeners.contains(listener)) { listeners.addElement(listener); }
    }
  }

  public void removeConnectionStatusListener(ConnectionStatusListener listener) {

    // Relies on the Vector's own synchronization, not the listeners lock.
    listeners.removeElement(listener);
  }

  public int getConnectionStatus() {

    return connectionStatus;
  }

  public String getRemoteServerName() {

    return remoteServerName;
  }

  /**
    * Connects to the remote server unless the connection is active
    */

  public synchronized void startConnection() throws MBeanServerConnectionException {

    // Skipped while the status is 2, so repeated calls, such as MasterMBeanServerFactory's on each
    // use or AutoStartThread's on each interval, open no second connector.
    if (connectionStatus == 4) {

      try {
        connector = JMXConnectorFactory.connect(serviceURL);
        connector.addConnectionNotificationListener(this, null, null);
        connection = connector.getMBeanServerConnection();
      } catch (IOException e) {
        // The status stays 4, so the next startConnection tries again.
        connector = null;
        throw new MBeanServerConnectionException("Cannot connect to " + remoteServerName + " at " + serviceURL, e);
      }
      // Runs while this object's lock is still held, so the status listeners are called under it.
      setConnectionStatus(2);
    }
  }

  /**
    * Closes the connection to the remote server
    */

  public void stopConnection() {

    JMXConnector closed = null;

    // The connector is cleared under the lock but closed after it. The CLOSED notification from
    // close() then finds a null connector and returns early, so the status is not set a second
    // time.
    synchronized (this) {
      closed = connector;
      connector = null;
      connection = null;
    }
    setConnectionStatus(4);

    // Null when the connection was already stopped or lost; only the status change, if any,
    // happens then.
    if (closed != null) {
      try { closed.close(); } catch (IOException e) { }
    }
  }

  /**
    * Hears from the connector that its connection was closed or has failed
    */

  public void handleNotification(Notification notification, Object handback) {

    if (notification.getType().equals(JMXConnectionNotification.FAILED) ||
        notification.getType().equals(JMXConnectionNotification.CLOSED)) {

      synchronized (this) {
        // A notification from a replaced or already stopped connector is ignored. For example,
        // after stopConnection the closed connector's CLOSED notification ends here.
        if (notification.getSource() != connector) { return; }
        connector = null;
        connection = null;
      }
      setConnectionStatus(4);
    }
  }

  protected void setConnectionStatus(int status) {

    Object[] toTell = null;

    synchronized (listeners) {
      // No event without a real change. For example, stopConnection while the status is already 4
      // tells no listener.
      if (status == connectionStatus) { return; }
      connectionStatus = status;
      // A copy, so the listeners are called outside the listeners lock and may add or remove
      // listeners meanwhile.
      toTell = listeners.toArray();
    }

    for (int i = 0; i < toTell.length; i++) {
      ((ConnectionStatusListener) toTell[i]).statusChanged(new ConnectionStatusEvent(this, status));
    }
  }

  protected synchronized MBeanServerConnection connection() throws MBeanServerConnectionException {

    // Null after a stop or a loss, so the call fails at once without any network attempt.
    if (connection == null) {
      throw new MBeanServerConnectionException("Not connected to " + remoteServerName, null);
    }
    return connection;
  }

  protected MBeanServerConnectionException lost(IOException e) {

    // Only builds the exception; the status is changed by the connector's notification, not here.
    return new MBeanServerConnectionException("Connection to " + remoteServerName + " failed", e);
  }

  public void addNotificationListener(ObjectName name, NotificationListener listener, NotificationFilter filter, Object handback)
      throws InstanceNotFoundException, MBeanServerConnectionException {

    try { connection().addNotificationListener(name, listener, filter, handback); } catch (IOException e) { throw lost(e); }
  }

  public void removeNotificationListener(ObjectName name, NotificationListener listener)
      throws InstanceNotFoundException, ListenerNotFoundException, MBeanServerConnectionException {

    try { connection().removeNotificationListener(name, listener); } catch (IOException e) { throw lost(e); }
  }

  public Object getAttribute(ObjectName name, String attribute)
      throws MBeanException, AttributeNotFoundException, InstanceNotFoundException, ReflectionException {

    try { return connection().getAttribute(name, attribute); } catch (IOException e) { throw lost(e); }
  }

  public AttributeList getAttributes(ObjectName name, String[] attributes)
      throws InstanceNotFoundException, ReflectionException, MBeanServerConnectionException {

    try { return connection().getAttributes(name, attributes); } catch (IOException e) { throw lost(e); }
  }

  public MBeanInfo getMBeanInfo(ObjectName name)
      throws InstanceNotFoundException, IntrospectionException, ReflectionException, MBeanServerConnectionException {

    try { return connection().getMBeanInfo(name); } catch (IOException e) { throw lost(e); }
  }

  public Object invoke(ObjectName name, String operationName, Object[] params, String[] signature)
      throws InstanceNotFoundException, MBeanException, ReflectionException {

    try { return connection().invoke(name, operationName, params, signature); } catch (IOException e) { throw lost(e); }
  }

  public Set queryNames(ObjectName name, QueryExp query) throws MBeanServerConnectionException {

    try { return connection().queryNames(name, query); } catch (IOException e) { throw lost(e); }
  }

  public void setAttribute(ObjectName name, Attribute attribute)
      throws InstanceNotFoundException, AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {

    try { connection().setAttribute(name, attribute); } catch (IOException e) { throw lost(e); }
  }

  public AttributeList setAttributes(ObjectName name, AttributeList attributes)
      throws InstanceNotFoundException, ReflectionException, MBeanServerConnectionException {

    try { return connection().setAttributes(name, attributes); } catch (IOException e) { throw lost(e); }
  }
}
