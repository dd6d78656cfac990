package com.ibm.btobi.management.framework.agent;

import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;

import javax.management.ObjectName;

/**
 * Invokes the refresh operation of one MBean of the agent's MBean server in a thread of its own,
 * so that a slow MBean does not hold up the others. It starts when it is created.
 */
public class RefreshMBeanThread extends Thread {

    private Agent agent = null;
    private ObjectName name = null;

    public RefreshMBeanThread(Agent agent, ObjectName name) {
        super("RefreshMBean " + name);
        this.agent = agent;
        this.name = name;
        start();
    }

    public void run() {
        try {
            BtoBIMBeanServerFactory.getMBeanServer().invoke(name, "refresh", null, null);
        } catch (Exception e) {
            Tracer adminTracer = TraceFactory.getCachedTracer("MANAGEMENT_ADMIN");
            if (adminTracer.isLogging)
                adminTracer.writeTrace(4L, agent, "RefreshMBeanThread.run()", "BIZ1502E",
                        new String[]{name + ": " + e});
        }
    }
}
