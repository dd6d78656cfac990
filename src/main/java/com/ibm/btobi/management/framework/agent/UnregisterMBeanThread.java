package com.ibm.btobi.management.framework.agent;

import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;

import javax.management.ObjectName;

/**
 * Unregisters one MBean of the agent's MBean server in a thread of its own, then counts down the
 * agent's unregister threads and wakes the agent waiting for them. It starts when it is created.
 */
public class UnregisterMBeanThread extends Thread {

    private Agent agent = null;
    private ObjectName name = null;

    public UnregisterMBeanThread(Agent agent, ObjectName name) {
        super("UnregisterMBean " + name);
        this.agent = agent;
        this.name = name;
        start();
    }

    public void run() {
        try {
            BtoBIMBeanServerFactory.getMBeanServer().unregisterMBean(name);
        } catch (Exception e) {
            Tracer adminTracer = TraceFactory.getCachedTracer("MANAGEMENT_ADMIN");
            if (adminTracer.isLogging)
                adminTracer.writeTrace(4L, agent, "UnregisterMBeanThread.run()", "BIZ1502E",
                        new String[]{name + ": " + e});
        }
        synchronized (agent.unregisterSemaphore) {
            agent.unregisterThreadCount--;
            agent.unregisterSemaphore.notify();
        }
    }
}
