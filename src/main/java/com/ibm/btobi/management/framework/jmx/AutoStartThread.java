package com.ibm.btobi.management.framework.jmx;

import com.ibm.btobi.management.framework.jmx.connector.MBeanServerConnectionException;
import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;

/**
  * Tries the proxy's start() once every auto-start interval (seconds) until stopThread()
  * is called; start() connects only while the connection is stopped, so a lost connection
  * is made again. It starts when it is created.
  */

public class AutoStartThread extends Thread {

  protected MBeanServerProxy  proxy         = null;
  protected volatile boolean  stopRequested = false;

  public AutoStartThread(MBeanServerProxy proxy) {

    super("AutoStart");
    this.proxy = proxy;
    setDaemon(true);
    start();
  }

  public void run() {

    Tracer adminTracer = TraceFactory.getCachedTracer("MANAGEMENT_ADMIN");

    while (!stopRequested && proxy.autoStartInterval > 0) {

      try {
        proxy.start();
      } catch (MBeanServerConnectionException e) {
        if (adminTracer.isLogging) {
          adminTracer.writeTrace(4L,proxy,"AutoStartThread.run()","BIZ1502E",new String[] {e + ": " + e.getTargetException()});
        }
      }

      try { sleep(proxy.autoStartInterval * 1000L); } catch (InterruptedException e) { }
    }
  }

  public void stopThread() {

    stopRequested = true;
    interrupt();
  }
}
