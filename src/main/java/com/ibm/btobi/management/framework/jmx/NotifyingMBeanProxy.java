/*
 * Fits the remote MBean's listener calls to the NotificationBroadcaster signatures. Adding a
 * listener turns every failure into an IllegalArgumentException, and removing one keeps a
 * ListenerNotFoundException and turns any other failure into one. The notification info comes from
 * the MBeanInfo given at creation.
 */
package com.ibm.btobi.management.framework.jmx;

import javax.management.ListenerNotFoundException;
import javax.management.MBeanInfo;
import javax.management.MBeanNotificationInfo;
import javax.management.NotificationBroadcaster;
import javax.management.NotificationFilter;
import javax.management.NotificationListener;
import javax.management.ObjectName;

/**
  * An MBeanProxy that also passes the remote MBean's notifications to the listeners
  * added to the proxy
  */

public class NotifyingMBeanProxy extends MBeanProxy implements NotificationBroadcaster {

  public NotifyingMBeanProxy(ObjectName mBeanName, RemoteMBeanServer remoteMBeanServer, MBeanInfo mBeanInfo) {

    super(mBeanName, remoteMBeanServer, mBeanInfo);
  }

  public void addNotificationListener(NotificationListener listener, NotificationFilter filter, Object handback) {

    try {
      remoteMBeanServer.addNotificationListener(mBeanName, listener, filter, handback);
    } catch (Exception e) {
      // NotificationBroadcaster lets this method throw no checked exception, so a missing remote
      // MBean or a connection failure surfaces as an IllegalArgumentException.
      throw new IllegalArgumentException("Cannot listen to " + mBeanName + ": " + e);
    }
  }

  public MBeanNotificationInfo[] getNotificationInfo() {

    // Read from the stored MBeanInfo with no remote call, so it answers even while the connection
    // is down.
    return mBeanInfo.getNotifications();
  }

  public void removeNotificationListener(NotificationListener listener) throws ListenerNotFoundException {

    try {
      remoteMBeanServer.removeNotificationListener(mBeanName, listener);
    } catch (ListenerNotFoundException e) {
      // Rethrown as it is, so that the general catch below does not wrap the remote server's own
      // exception in a new one.
      throw e;
    } catch (Exception e) {
      throw new ListenerNotFoundException("Cannot remove the listener from " + mBeanName + ": " + e);
    }
  }
}
