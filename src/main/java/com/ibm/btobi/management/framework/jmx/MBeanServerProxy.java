/*
 * Mirrors the MBeans of one remote MBeanServer into the local MBeanServer by registering a proxy
 * object under each remote MBean's ObjectName. The instance is itself registered locally:
 * preRegister records the local server, and start then opens the remote connection, subscribes to
 * the remote delegate's registration notifications and creates a proxy for each name the remote
 * query returns. After that, handleNotification adds or removes proxies as remote MBeans come and
 * go, and the proxies set records which local names this instance registered. A stopped-connection
 * status event is passed to ConnectionStoppedHandler, while stop or local deregistration
 * unregisters the tracked proxies and closes the connection.
 */
package com.ibm.btobi.management.framework.jmx;

import com.ibm.btobi.management.framework.jmx.connector.ConnectionStatusEvent;
import com.ibm.btobi.management.framework.jmx.connector.ConnectionStatusListener;
import com.ibm.btobi.management.framework.jmx.connector.MBeanServerConnectionException;
import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;

import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.IntrospectionException;
import javax.management.JMException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.MBeanServerNotification;
import javax.management.MalformedObjectNameException;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
  * Maintains proxies for all MBeans of the given remote MBeanServer, with
  * automatic handling of MBeans being added and removed
  */

public class MBeanServerProxy implements MBeanServerProxyMBean, NotificationListener,
                                         MBeanRegistration, ConnectionStatusListener {

  public static final String copyrightNotice =
  "(C) Copyright IBM Corp. 2001";

  public static final String cmvcID =
  "@(#) src/java/com/ibm/btobi/management/framework/jmx/MBeanServerProxy.java, BPIP.SM, M210, M210-L010611 1.11.1.2 01/06/05 09:42:31";

  /**
   * Local server, set only by preRegister and null until then; createProxy, removeProxy and
   * removeAllProxies dereference it, so start must not run before this object is registered
   * locally.
   */
  protected MBeanServer             mBeanServer             = null;
  /**
   * ObjectNames of the proxies this instance registered locally, locked by synchronizing on the
   * set itself; a name is added only after registerMBean succeeds, so removal never unregisters a
   * local MBean this instance did not create.
   */
  protected HashSet                 proxies                 = new HashSet();
  protected RemoteMBeanServer       remoteMBeanServer       = null;
  /**
   * Stays 0 until autoStart sets it, and stop resets it to 0, so getAutoStartInterval reports 0
   * after a stop.
   */
  protected int                     autoStartInterval       = 0;
  /**
   * Holds only the most recent AutoStartThread; stop() calls stopThread on this one when it is
   * non-null.
   */
  protected AutoStartThread         autoStartThread         = null;

  // Tracing facilities

  private static Tracer serviceTracer = null;
  /**
   * Static, so every constructor call overwrites both tracers for all instances; each trace call
   * below is guarded by isLogging so dump arguments are only built while logging is on.
   */
  private static Tracer adminTracer   = null;

  /**
   * Only resolves the remote server by name through the factory; no connection is opened until
   * start().
   */
  public MBeanServerProxy(String remoteServerName) throws MBeanServerConnectionException, MalformedURLException {

    serviceTracer = TraceFactory.getCachedTracer("MANAGEMENT_SERVICE");
    adminTracer   = TraceFactory.getCachedTracer("MANAGEMENT_ADMIN");

    remoteMBeanServer = RemoteMBeanServerFactory.getRemoteMBeanServer(remoteServerName);
  }

  /**
    * Set the autostart properties
    */

  public synchronized void autoStart(int autoStartInterval) {

    if (serviceTracer.isLogging) { serviceTracer.writeEntry(this,"autoStart()",serviceTracer.dump(autoStartInterval)); }

    this.autoStartInterval = autoStartInterval;
    // A new thread object is made on every call and replaces the field, so stop() reaches only the
    // latest one.
    autoStartThread = new AutoStartThread(this);

    if (serviceTracer.isLogging) { serviceTracer.writeExit(this,"autoStart()",null); }
  }

  /**
    * Create a new proxy for the MBean specified
    */

  public void createProxy(ObjectName mBeanName) throws MBeanServerConnectionException {

    if (serviceTracer.isLogging) { serviceTracer.writeEntry(this, "createProxy()", serviceTracer.dump(mBeanName)); }

    MBeanInfo       mBeanInfo = null;
    Object          proxy     = null;
    
    try {

      // Fetches the remote metadata first; if the remote reports the name as not found, that is
      // only traced and the method returns without creating a proxy.
      mBeanInfo = remoteMBeanServer.getMBeanInfo(mBeanName);

      if (adminTracer.isLogging) {
        adminTracer.writeTrace(1L,this,"createProxy()","BIZ1539I",new String[] {String.valueOf(mBeanName)});
      }

      System.out.println("Creating proxy for MBean \"" + mBeanName + "\" from server \"" + getRemoteServerName() + "\"");

      // An MBean that declares notifications gets the notifying proxy; one with a null or empty
      // notification array gets the plain MBeanProxy.
      if (mBeanInfo.getNotifications() != null && mBeanInfo.getNotifications().length > 0) {
        // Choice example: MBeanInfo with two notification descriptors gives a NotifyingMBeanProxy,
        // while a null or zero-length array gives a plain MBeanProxy.
        proxy = new NotifyingMBeanProxy(mBeanName,remoteMBeanServer,mBeanInfo);
      } else {
        proxy = new MBeanProxy(mBeanName,remoteMBeanServer,mBeanInfo);
      }
      
      try {

        // The proxy takes the same ObjectName locally as the MBean has remotely; if that name is
        // already taken locally, the existing MBean is left in place and the name is not tracked.
        if (!mBeanServer.isRegistered(mBeanName)) {

          // registerMBean can still throw InstanceAlreadyExistsException if the name was taken
          // after the isRegistered check; that case is reported like the skip above and not
          // rethrown.
          mBeanServer.registerMBean(proxy,mBeanName);

          synchronized (proxies) {
            proxies.add(mBeanName);
          }

        } else {

          if (serviceTracer.isLogging) {
            serviceTracer.writeTrace(4L,this,"createProxy()","BIZ1540E",new String[] {String.valueOf(mBeanName)});
          }

          System.out.println("MBean name already registered: " + mBeanName);
        }

      } catch (InstanceAlreadyExistsException e) {

        if (adminTracer.isLogging) {
          adminTracer.writeTrace(4L,this,"createProxy()","BIZ1520E",new String[] {e.toString()});
        }

        System.out.println("MBean name already registered: " + mBeanName);

      } catch (JMException e) {

        if (adminTracer.isLogging) {
          adminTracer.writeTrace(4L,this,"createProxy()","BIZ1520E",new String[] {e.toString()});
        }

        System.out.println("Exception registering MBean proxy: " + e);

        // Other registration failures are wrapped and rethrown; in start() this stops the loop
        // over the remaining names, while handleNotification catches and prints it.
        throw new MBeanServerConnectionException("Exception raised trying to register proxy MBean", e);
      }

    } catch (InstanceNotFoundException e) {

      if (adminTracer.isLogging) {
        adminTracer.writeTrace(4L,this,"createProxy()","BIZ1523E",new String[] {e.toString()});
      }

    } catch (IntrospectionException e) {

      if (adminTracer.isLogging) {
        adminTracer.writeTrace(4L,this,"createProxy()","BIZ1525E",new String[] {e.toString()});
      }

      System.out.println("MBeanServerProxy: Introspection exception obtaining MBeaanInfo: " + e);

    } catch (ReflectionException e) {

      if (adminTracer.isLogging) {
        adminTracer.writeTrace(4L,this,"createProxy()","BIZ1518E",new String[] {e.toString()});
      }

      System.out.println("MBeanServerProxy: Reflection exception obtaining MBeaanInfo: " + e);
    }

    if (serviceTracer.isLogging) { serviceTracer.writeExit(this, "createProxy()", null); }
  }

  /**
    * Get the interval between connection requests when in autoStart mode
    */

  public int getAutoStartInterval() {

    if (serviceTracer.isLogging) { serviceTracer.writeEntry(this, "getAutoStartInterval()", null); }

    if (serviceTracer.isLogging) { serviceTracer.writeExit(this, "getAutoStartInterval()",serviceTracer.dump(autoStartInterval)); }

    return autoStartInterval;
  }

  /**
    * Get the name of the remote server to which the proxy is connected
    */

  public String getRemoteServerName() { 

    String                    remoteServerName        = null;

    if (serviceTracer.isLogging) { serviceTracer.writeEntry(this, "getRemoteServerName()", null); }

    remoteServerName = remoteMBeanServer.getRemoteServerName();

    if (serviceTracer.isLogging) { serviceTracer.writeExit(this, "getRemoteServerName()", serviceTracer.dump(remoteServerName)); }

    return remoteServerName; 
  }

  /**
    * Get the current connection status of the proxy to the remote server
    */

  public int getStatus() {

    int connectionStatus = 0;

    if (serviceTracer.isLogging) { serviceTracer.writeEntry(this, "getStatus()", null); }

    connectionStatus = remoteMBeanServer.getConnectionStatus();

    if (serviceTracer.isLogging) { serviceTracer.writeExit(this, "getStatus()", serviceTracer.dump(connectionStatus)); }

    return connectionStatus;
  }

  /**
    * Handle registrations and unregistrations of MBeans on remote server
    */

  public void handleNotification(Notification notification, Object callback) {

    if (serviceTracer.isLogging) { serviceTracer.writeEntry(this, "handleNotification()", serviceTracer.dump(notification) + ", " + serviceTracer.dump(callback)); }

    // The two type strings are the standard MBeanServerNotification registration and
    // unregistration types sent by the remote delegate this object subscribes to in start(), which
    // makes the casts valid; any other type is ignored.
    if (notification.getType().equals("JMX.mbean.registered")) {

      // Create a proxy for the newly registered MBean

      try {

        // A notification for a name already proxied during start() reaches createProxy's
        // isRegistered check and is skipped, so no duplicate registration occurs.
        createProxy(((MBeanServerNotification)notification).getMBeanName());

      } catch (MBeanServerConnectionException e) {

        if (serviceTracer.isLogging) {
          serviceTracer.writeTrace(4L,this,"handleNotification()","BIZ1535E",new String[] {String.valueOf(((MBeanServerNotification)notification).getMBeanName())});
        }

        System.out.println("Exception creating MBean proxy: " + e);
      }

    } else if (notification.getType().equals("JMX.mbean.unregistered")) {

      // Remove the proxy
      
      removeProxy(((MBeanServerNotification)notification).getMBeanName());      
    }

    if (serviceTracer.isLogging) { serviceTracer.writeExit(this, "handleNotification()", null); }
  }

  /**
    * Called after deregistration; stops the proxy
    */

  public void postDeregister() {

    // Unregistering this object from the local server also tears down every tracked proxy and the
    // remote connection.
    stop();
  }

  /**
    * Called after registration
    */

  public void postRegister(java.lang.Boolean registrationDone) {
  }

  /**
    * Called before deregistration
    */

  public void preDeregister() throws java.lang.Exception {
  }

  /**
    * Called before registration; records the local MBeanServer
    */

  public ObjectName preRegister(MBeanServer mBeanServer, ObjectName name) throws java.lang.Exception {

    // Stores the local server so proxies can be registered into it; this must happen before
    // start() runs.
    this.mBeanServer = mBeanServer;

    return null;
  }

  /**
    * Remove all proxies associated with this server
    */

  public void removeAllProxies() {

    Iterator      proxiesIterator = null;
    ObjectName    proxyName       = null;

    synchronized (proxies) {

      if (serviceTracer.isLogging) { serviceTracer.writeEntry(this, "removeAllProxies()", null); }

      // Entries are removed through the iterator while the lock is held, so the set can shrink
      // during the loop, and a name leaves the set before its unregistration is attempted, so a
      // failure does not leave it tracked.
      proxiesIterator = proxies.iterator();

      while (proxiesIterator.hasNext()) {

        proxyName = (ObjectName)proxiesIterator.next();
        proxiesIterator.remove();

        if (adminTracer.isLogging) {
          adminTracer.writeTrace(1L,this,"removeAllProxies()","BIZ1541I",new String[] {""});
        }

        System.out.println("Removing proxy for MBean \"" + proxyName + "\" from server \"" + getRemoteServerName() + "\"");
        
        try {

          // Any exception is caught per name so one failed unregistration does not stop removal of
          // the rest.
          mBeanServer.unregisterMBean(proxyName);
        
        } catch (Exception e) {

          if (adminTracer.isLogging) {
            adminTracer.writeTrace(4L,this,"removeAllProxies()","BIZ1542E",new String[] {e.toString()});
          }

          System.out.println("Exception unregistering MBean proxy: " + e);
        }
      }

      if (serviceTracer.isLogging) { serviceTracer.writeExit(this, "removeAllProxies()", null); }
    }
  }

  /**
    * Remove the proxy for the MBean specified
    */

  public void removeProxy(ObjectName mBeanName) {

    if (serviceTracer.isLogging) { serviceTracer.writeEntry(this, "removeProxy()", serviceTracer.dump(mBeanName)); }

    boolean removed = false;

    synchronized (proxies) {
      // The boolean result of remove gates the unregistration: for example, a name skipped by
      // createProxy because it was already registered locally returns false here, so that local
      // MBean is left alone, and a repeated call for the same name does nothing.
      removed = proxies.remove(mBeanName);
    }

    if (removed) {
    
      if (adminTracer.isLogging) {
        adminTracer.writeTrace(1L,this,"removeProxy()","BIZ1541I",new String[] {String.valueOf(mBeanName)});
      }
    
      System.out.println("Removing proxy for MBean \"" + mBeanName + "\" from server \"" + getRemoteServerName() + "\"");
    
      try {
        // Only JMException is caught here, unlike removeAllProxies, which catches any Exception.
        mBeanServer.unregisterMBean(mBeanName);
      } catch (JMException e) {
        
        if (adminTracer.isLogging) {
          adminTracer.writeTrace(4L,this,"removeProxy()","BIZ1542E",new String[] {e.toString()});
        }
    
        System.out.println("Exception unregistering MBean proxy: " + e);
      }
    }

    if (serviceTracer.isLogging) { serviceTracer.writeExit(this, "removeProxy()", null); }
  }

  /**
    * Start the connection to the remote server
    */

  public synchronized void start() throws MBeanServerConnectionException {

    Set           mBeanNames  = null;
    Iterator      iterator    = null;
    ObjectName    mBeanName   = null;

    if (serviceTracer.isLogging) { serviceTracer.writeEntry(this, "start()", null); }

    // Status 4: connection is stopped
    if (remoteMBeanServer.getConnectionStatus() == 4) {

      // The connection is started before the status listener and notification subscription are
      // added, which both need it.
      remoteMBeanServer.startConnection();
      remoteMBeanServer.addConnectionStatusListener(this);

      // Register for registration and unregistration notifications
      
      try {

        // Null filter and null handback, so handleNotification receives every delegate
        // notification with a null callback argument.
        remoteMBeanServer.addNotificationListener(new ObjectName("JMImplementation:type=MBeanServerDelegate"),this,null,null);

      } catch (MalformedObjectNameException e) {

        if (adminTracer.isLogging) {
          adminTracer.writeTrace(4L,this,"start()","BIZ1538E",new String[] {e.toString()});
        }

        System.out.println("MalformedObjectNameException for MBeanServerDelegate: " + e);
      
      } catch (InstanceNotFoundException e) {

        if (adminTracer.isLogging) {
          adminTracer.writeTrace(4L,this,"start()","BIZ1523E",new String[] {e.toString()});
        }

        System.out.println("MBeanServerDelegate not found - big problem");
        
        // Undoes the listener and connection from the steps above, in reverse order, before
        // throwing.
        remoteMBeanServer.removeConnectionStatusListener(this);
        remoteMBeanServer.stopConnection();

        throw new MBeanServerConnectionException("MBeanServerDelegate not found",e);
      }

      // The null-null query returns every remote name, including the remote delegate itself; its
      // proxy is skipped by createProxy because the local server already has a delegate under that
      // name.
      mBeanNames = remoteMBeanServer.queryNames(null,null);
      iterator = mBeanNames.iterator();

      while (iterator.hasNext()) {

        mBeanName = (ObjectName)iterator.next();

        createProxy(mBeanName);
      }
    }

    if (serviceTracer.isLogging) { serviceTracer.writeExit(this, "start()", null); }
  }

  /**
    * Called when the status of the connection to the remote MBeanServer changes
    */

  public void statusChanged(ConnectionStatusEvent event) {

    if (serviceTracer.isLogging) { serviceTracer.writeEntry(this,"statusChanged()",serviceTracer.dump(event)); }

    // Only the stopped status (4) is acted on; the handler is constructed with this object and not
    // kept, and every other status is ignored.
    switch(event.getStatus()) {

      // Connection stopped
      case 4: {
        new ConnectionStoppedHandler(this);
        break;
      }

      default: {
        break;
      }
    }

    if (serviceTracer.isLogging) { serviceTracer.writeExit(this, "statusChanged()", null); }
  }

  /**
    * Stop all proxies for this remote server and close connection
    */

  public synchronized void stop() {

    if (serviceTracer.isLogging) { serviceTracer.writeEntry(this, "stop()", null); }

    // The autostart thread is stopped and the interval cleared whatever the connection state,
    // before any disconnect.
    if (autoStartThread != null) { autoStartThread.stopThread(); }

    autoStartInterval = 0;

    // Status 2: connection is active
    if (remoteMBeanServer.getConnectionStatus() == 2) {

      removeAllProxies();

      remoteMBeanServer.removeConnectionStatusListener(this);
      remoteMBeanServer.stopConnection();
    }

    if (serviceTracer.isLogging) { serviceTracer.writeExit(this, "stop()", null); }
  }
}
