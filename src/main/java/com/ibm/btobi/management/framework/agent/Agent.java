/*
 * Starts a JMX agent that registers itself in an MBean server, loads more MBeans through an MLet
 * from a configuration file, and then waits on its own thread until it is asked to stop. The
 * constructor does all setup in a fixed order: tracers, system properties, the native error
 * library, configuration, server lookup, self-registration, MLet loading, and finally starting the
 * thread that runs run(). run() blocks on stopSemaphore until stop() sets stopRequested and
 * notifies it. It then unregisters the default domain's MBeans on helper threads, waits for them
 * or for a timeout, sets the status and exits the JVM. The tracers, configuration and server are
 * static, so every instance and the static halt() and launcher() share them. agentStatus is read
 * and written through getStatus() and setStatus(), both of which hold agentLock.
 */
package com.ibm.btobi.management.framework.agent;

import com.ibm.btobi.management.framework.shared.CriticalErrorException;
import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;
import com.ibm.epic.trace.exception.EpicTraceException;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Set;

import javax.management.JMException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.RuntimeMBeanException;
import javax.management.RuntimeOperationsException;

/**
 * Used to implement the Agent Service.  Agent implements the AgentMBean management interface.
 */

public class Agent implements AgentMBean,
        Runnable,
        BaseSysManagementObject {

    public final static String proprietaryNotice = "Licensed Materials - Property of Contoso\n" +
            "5724-A78\n" +
            "(C) Copyright Contoso Ltd. 2001 All Rights Reserved.\n" +
            "US Government Users Restricted Rights - Use, duplication or\n" +
            "disclosure restricted by GSA ADP Schedule Contract with\n" +
            "Contoso Ltd.";
    public final static String cmvcID = "@(#) src/java/com/ibm/btobi/management/framework/agent/Agent.java, BPIP.SM, M210, M210-L010611 1.18.1.2 01/06/06 17:07:54";

    /**
     * Thread created at the end of the constructor with this agent as its Runnable, so run()
     * starts only after registration and MLet loading have finished.
     */
    private Thread agentThread = null;
    /**
     * Name under which this agent registered itself; refresh() compares against it so the agent
     * never schedules a refresh of itself.
     */
    private ObjectName agentObjectName = null;

    /**
     * Current status code; stop() treats 3 as a stop already in progress, and run() sets it back
     * to 4 once unregistering ends.
     */
    private int agentStatus = 4;

    /**
     * Set by stop() and tested by run() under stopSemaphore; it is the wait condition, so a notify
     * that arrives before run() starts waiting is not lost.
     */
    private volatile boolean stopRequested = false;
    /**
     * Non-null only while auto-refresh is active; run(), setAutorefreshInterval() and stop()
     * create or clear it according to the configured interval.
     */
    protected AutoRefreshThread autoRefreshThread = null;
    /**
     * Shared configuration set by each constructor call; the getters, setters and run() read it
     * without a null check, so an Agent must be constructed first.
     */
    protected static Configuration cfg = null;

    /**
     * MBean server used for registration, MLet loading, refresh queries and unregistering;
     * assigned in the constructor and shared by all instances.
     */
    private static MBeanServer server = null;

    /**
     * Monitor object for agentStatus; it is separate from the object's own lock, so getStatus()
     * can be called from inside the synchronized stop().
     */
    private Integer agentLock = new Integer(0);
    /**
     * Monitor on which run() waits and stop() notifies; both the flag test and the notify happen
     * while holding it.
     */
    private Integer stopSemaphore = new Integer(0);

    /**
     * Guards unregisterThreadCount and timeoutExpired and is the object unregisterMBeans() waits
     * on; package-private so helper threads given this agent can use it.
     */
    Integer unregisterSemaphore = new Integer(0);
    /**
     * Number of unregister threads not yet counted as finished; unregisterMBeans() waits until it
     * reaches 0 or the timeout flag is set.
     */
    int unregisterThreadCount = 0;
    /**
     * Wait period handed to TimeoutThread when shutdown unregistering starts.
     */
    private final static int SHUTDOWN_WAIT_PERIOD = 60000;
    /**
     * Set to true to end the unregister wait even when some unregister threads are still counted.
     */
    boolean timeoutExpired = false;

    private String serviceName = null;

    // Tracers for the service and the administration messages.
    private static Tracer serviceTracer = null;
    /**
     * Tracer for administration messages; launcher() checks it for null because a constructor that
     * fails while creating tracers leaves it unset.
     */
    private static Tracer adminTracer = null;

    /**
     * Error code passed to the native errorHandler when a tracer cannot be created.
     */
    private static long EVMSG_FAILEDTRACE = 0x70L;


// mlet service creation

    /**
     * <p>Prints a message on standard output.</p>
     */
    private static void echo(String msg) {
        // Writes to standard output only, independent of the tracers, so these progress messages
        // appear even when tracing is off.
        System.out.println(msg);
    }

    /**
     * <p>Creates the MLET service and registers the MBeans listed in the
     * configuration file.</p>
     *
     * @return 0 when all MBeans were registered, 1 when errors occurred.
     */
    private int createMLETService() {
        // Starts at 0 and is set to 1 by any caught exception or by any failed entry in the
        // registration results; no other value is ever returned.
        int retval = 0; // success

        if (serviceTracer.isLogging)
            serviceTracer.writeEntry(this, "createMLETService()", null);

        try {

            Object params[] = new Object[1];
            String signature[] = new String[1];

            // Step 1:
            // Create an MBean for which an MLET text can be passed as parameter.
            // This is needed to launch the MLET service.
            URL[] url_list = new URL[1];
            // The MLet constructor takes a URL array as its initial class path, so a single-entry
            // array is passed; the MBeans to load come later from the configuration file.
            url_list[0] = new URL("file:/c:/");

            // The MLet is created through the server rather than with new, so it is registered and
            // can be invoked by name in step 2.
            echo("\n# registering MLet Service");
            params[0] = url_list;
            // createMBean finds the MLet constructor by this signature, which must match the URL[]
            // argument type exactly.
            signature[0] = URL[].class.getName();

            // calculate, once, the host name
            String ipHostName = InetAddress.getLocalHost().getHostName();

            // create the MLet Service.
            server.createMBean("javax.management.loading.MLet",
                    new ObjectName(":type=MLet,host=" + ipHostName),
                    null,
                    params,
                    signature);
            // The MLet name has an empty domain, which the MBean server replaces with its default
            // domain; the same string is rebuilt below to reach this MLet.
            echo("\n# done");

            // Step 2:
            // <code>getMBeansFromURL()</code> is called to create the MBeans
            // listed in the MLET text file passed as URL parameter.
            params = new Object[1];
            // Fresh arrays are used because getMBeansFromURL takes a single String rather than a
            // URL array.
            signature = new String[1];
            Set mbeans = null;

            ClassLoader.getSystemClassLoader();

            // The configuration path is concatenated directly with the file name, so it must end
            // with a separator; for example "C:\cfg\" gives a file URI such as
            // "file:/C:/cfg/btobi_sysmgmt_config.xml".
            params[0] = new File(cfg.getConfigurationPath() + "btobi_sysmgmt_config.xml").toURI().toString();
            signature[0] = "java.lang.String";
            try {
                echo("\n# registering MBean from URL: " + params[0]);
                // getMBeansFromURL returns a Set with one element per MLet entry, holding either
                // an ObjectInstance for a registered MBean or a Throwable for a failed one; step 3
                // sorts these out.
                mbeans = (Set) server.invoke(new ObjectName(":type=MLet,host=" + ipHostName),
                        "getMBeansFromURL",
                        params,
                        signature);
                echo("\n# done");
            }
            catch (RuntimeException e) {
                // Runtime exceptions from the server usually wrap the real cause, so the loops
                // below peel off wrapper layers and log each level in turn.
                retval = 1; // registered with errors

                String msg = "Exception: " + e.getClass() + "->" + e.getMessage();

                e.printStackTrace();
                // The unwrapping starts at the caught exception itself and replaces it layer by
                // layer with the wrapped target.
                Throwable cause = e;

                // log the error
                if (serviceTracer.isLogging) {
                    java.io.StringWriter sw = new java.io.StringWriter();
                    java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                    e.printStackTrace(pw);
                    serviceTracer.writeTrace(1L,
                            this,
                            "createMLETService()",
                            "mgmt.framework.mlet.xml.general.error ",
                            new String[]{
                                    e.getClass().toString(),
                                    e.getMessage(),
                                    sw.toString()
                            });
                }

                // unwrap and report the nested exceptions

                while (cause instanceof RuntimeMBeanException) {
                    // Each pass replaces cause with the wrapped exception and records it,
                    // continuing while the new cause is again a RuntimeMBeanException.
                    cause = ((RuntimeMBeanException) cause).getTargetException();
                    msg += "\n   >>> Nested Exception:" + cause.getClass() + ":" + cause.getMessage();
                    cause.printStackTrace();

                    // log the error
                    if (serviceTracer.isLogging) {
                        java.io.StringWriter sw = new java.io.StringWriter();
                        java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                        cause.printStackTrace(pw);
                        serviceTracer.writeTrace(1L,
                                this,
                                "createMLETService()",
                                "mgmt.framework.mlet.xml.general.error ",
                                new String[]{
                                        cause.getClass().toString(),
                                        cause.getMessage(),
                                        sw.toString()
                                });
                    }
                }

                // This loop runs after the RuntimeMBeanException loop, so an operations exception
                // nested inside an MBean exception is also unwrapped, but a RuntimeMBeanException
                // found inside it is not unwrapped again.
                while (cause instanceof RuntimeOperationsException) {
                    cause = ((RuntimeOperationsException) cause).getTargetException();
                    msg += "\n   >>> Nested Exception:" + cause.getClass() + ":" + cause.getMessage();
                    cause.printStackTrace();

                    // log the error
                    if (serviceTracer.isLogging) {
                        java.io.StringWriter sw = new java.io.StringWriter();
                        java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                        cause.printStackTrace(pw);
                        serviceTracer.writeTrace(1L,
                                this,
                                "createMLETService()",
                                "mgmt.framework.mlet.xml.general.error ",
                                new String[]{
                                        cause.getClass().toString(),
                                        cause.getMessage(),
                                        sw.toString()
                                });
                    }
                }

                // msg now holds the outer exception plus one "Nested Exception" line per layer
                // unwrapped above.
                echo("MLet_Agent - run - Exception: " + msg);

            }
            catch (Error e) {
                // Errors thrown by the invoke are reported here, separately from Error objects
                // returned inside the result set.
                retval = 1; // registered with errors

                echo("MLet_Agent - run - Error: " +
                        e.getClass() + ":" + e.getMessage());
                e.printStackTrace();

                // log the error
                if (serviceTracer.isLogging) {
                    java.io.StringWriter sw = new java.io.StringWriter();
                    java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                    e.printStackTrace(pw);
                    serviceTracer.writeTrace(1L,
                            this,
                            "createMLETService()",
                            "mgmt.framework.mlet.xml.general.error ",
                            new String[]{
                                    e.getClass().toString(),
                                    e.getMessage(),
                                    sw.toString()
                            });
                }
            } catch (Exception e) {
                // Checked failures of the invoke, such as exceptions from the server itself, land
                // here; retval becomes 1 and the full stack trace is logged.
                retval = 1; // registered with errors

                echo("MLet_Agent - run - Exception: " +
                        e.getClass() + ":" + e.getMessage());
                e.printStackTrace();

                // log the error
                if (serviceTracer.isLogging) {
                    java.io.StringWriter sw = new java.io.StringWriter();
                    java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                    e.printStackTrace(pw);
                    serviceTracer.writeTrace(1L,
                            this,
                            "createMLETService()",
                            "mgmt.framework.mlet.xml.general.error ",
                            new String[]{
                                    e.getClass().toString(),
                                    e.getMessage(),
                                    sw.toString()
                            });
                }

                // Invocation target exceptions are also reported to the administration tracer with
                // the target's message and stack trace.
                if (adminTracer.isLogging && (e instanceof InvocationTargetException)) {
                    Throwable localException = ((InvocationTargetException) e).getTargetException();

                    java.io.StringWriter sw = new java.io.StringWriter();
                    java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                    localException.printStackTrace(pw);

                    adminTracer.writeTrace(4L, this, "createMLETService()", "BIZ1502E",
                            new String[]{localException.getMessage() + sw.toString()});
                }

            }

            // step 3: iterate over the returned set to check for runtime exceptions
            echo("\n\n    >>>>>    Registration results     <<<<<");
            // Each element of the returned set is classified by type: Exception and Error count as
            // failures, ObjectInstance as a registered MBean.
            Iterator iterator = mbeans.iterator();
            // Result numbers start at 1 and follow iteration order of the set; every element
            // advances the number, whatever its type.
            int i = 1;
            while (iterator.hasNext()) {
                Object obj = iterator.next();
                // An Exception element marks that MLet entry as failed without stopping the loop,
                // so every later entry is still reported.
                if (obj instanceof Exception) {
                    retval = 1; // registered with errors

                    Exception e = (Exception) obj;

                    // log the error
                    if (serviceTracer.isLogging)
                        serviceTracer.writeTrace(1L,
                                this,
                                "createMLETService()",
                                "mgmt.framework.mlet.xml.exception",
                                new String[]{
                                        java.lang.Integer.toString(i),
                                        e.getClass().toString(),
                                        e.getMessage()
                                });

                    echo("\n" + i + ") Exception: " + e.getClass() + "->" + e.getMessage());
                } else if (obj instanceof Error) {
                    retval = 1; // registered with errors

                    Error e = (Error) obj;

                    // log the error
                    if (serviceTracer.isLogging)
                        serviceTracer.writeTrace(1L,
                                this,
                                "createMLETService()",
                                "mgmt.framework.mlet.xml.error",
                                new String[]{
                                        java.lang.Integer.toString(i),
                                        e.getClass().toString(),
                                        e.getMessage()
                                });

                    echo("\n" + i + ") Exception: " + e.getClass() + "->" + e.getMessage());
                } else if (obj instanceof ObjectInstance) {
                    ObjectInstance mbean = (ObjectInstance) obj;

                    // log the registered MBean
                    if (serviceTracer.isLogging)
                        serviceTracer.writeTrace(1L,
                                this,
                                "createMLETService()",
                                "mgmt.framework.mlet.xml.success",
                                new String[]{
                                        java.lang.Integer.toString(i),
                                        mbean.getClassName(),
                                        mbean.getObjectName().toString()
                                });

                    echo("\n" + i + ") MBean: "
                            + "class=" + mbean.getClassName()
                            + ", name=" + mbean.getObjectName().toString());
                }
                // The counter advances after each element, so with two failures and one success
                // the printed numbers are 1, 2 and 3.
                i++;
            }
            echo("\n    >>>>> End of registration results <<<<<\n");

        }
        catch (Exception e) {
            // Any exception from steps 1 to 3 that is not caught above ends the method here; later
            // steps are skipped and retval becomes 1.
            retval = 1; // registered with errors

            echo("Exception: " + e.getClass() + "->" + e.getMessage());

            // log the error
            if (serviceTracer.isLogging) {
                java.io.StringWriter sw = new java.io.StringWriter();
                java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                e.printStackTrace(pw);
                serviceTracer.writeTrace(1L,
                        this,
                        "createMLETService()",
                        "mgmt.framework.mlet.xml.general.error ",
                        new String[]{
                                e.getClass().toString(),
                                e.getMessage(),
                                sw.toString()
                        });
            }

            // report the nested exception

            if (e instanceof ReflectionException) {
                // A ReflectionException carries the real cause as its target, so that cause is
                // printed and logged as well.
                Throwable targetException = ((ReflectionException) e).getTargetException();
                echo("    >> Nested Exception: " + targetException.getClass() + "->" + targetException.getMessage());
                targetException.printStackTrace();

                // log the error
                if (serviceTracer.isLogging) {
                    java.io.StringWriter sw = new java.io.StringWriter();
                    java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                    targetException.printStackTrace(pw);
                    serviceTracer.writeTrace(1L,
                            this,
                            "createMLETService()",
                            "mgmt.framework.mlet.xml.general.error ",
                            new String[]{
                                    targetException.getClass().toString(),
                                    targetException.getMessage(),
                                    sw.toString()
                            });
                }
            }

            // Invocation target exceptions are also reported to the administration tracer with the
            // target's message and stack trace.
            if (adminTracer.isLogging && (e instanceof InvocationTargetException)) {
                Throwable localException = ((InvocationTargetException) e).getTargetException();
                java.io.StringWriter sw = new java.io.StringWriter();
                java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                localException.printStackTrace(pw);
                adminTracer.writeTrace(4L, this, "createMLETService()", "BIZ1502E",
                        new String[]{localException.getMessage() + sw.toString()});
            }

            // The stack trace is printed after logging, so console output shows it even when the
            // service tracer is off.
            e.printStackTrace();
        }

        // trace method exit
        if (serviceTracer.isLogging)
            serviceTracer.writeExit(this, "createMLETService()", serviceTracer.dump(retval));

        // The constructor only tests this for 0 to choose between the success and the with-errors
        // message.
        return retval;
    }

// mlet service creation

    public native void errorHandler(long errorCode, String errorDump, String serviceName);

    /**
     * Reads the interval straight from the shared configuration, so it reflects the value last set
     * by setAutorefreshInterval() or stop(), which sets it to 0.
     */
    public int getAutorefreshInterval() {
        int result = 0;

        if (serviceTracer.isLogging)
            serviceTracer.writeEntry(this, "getAutorefreshInterval()", null);

        result = cfg.getAutoRefreshInterval();

        if (serviceTracer.isLogging)
            serviceTracer.writeExit(this, "getAutorefreshInterval()", serviceTracer.dump(result));

        return result;
    }

    /**
     * Returns the configuration's error text; launcher() treats null as a configuration that was
     * read without error.
     */
    public String getConfigStatus() {
        String exceptionText = null;
        if (serviceTracer.isLogging)
            serviceTracer.writeEntry(this, "getConfigStatus()", null);

        exceptionText = cfg.getConfigStatus();

        if (serviceTracer.isLogging)
            serviceTracer.writeExit(this, "getConfigStatus()", serviceTracer.dump(exceptionText));

        return exceptionText;
    }

    /**
     * Reading under agentLock gives the value last written by setStatus(), even when it was
     * written on another thread.
     */
    public int getStatus() {
        synchronized (agentLock) {
            if (serviceTracer.isLogging)
                serviceTracer.writeEntry(this, "getStatus()", null);

            if (serviceTracer.isLogging)
                serviceTracer.writeExit(this, "getStatus()", serviceTracer.dump(agentStatus));

            return agentStatus;
        }
    }

    /**
     * Stops the agent through the MBean server rather than through a reference, so it works from
     * code that holds no Agent; it needs an earlier constructor call because the static tracers
     * are read without a null check.
     */
    public static void halt() {
        if (serviceTracer.isLogging)
            serviceTracer.writeEntry(Agent.class, "halt()", null);

        try {
            // The server comes from the factory again instead of the static field, and the agent
            // is looked up by its registered name.
            MBeanServer server = BtoBIMBeanServerFactory.getMBeanServer();
            String ipHostName = InetAddress.getLocalHost().getHostName();
            // The empty domain is replaced with the server's default domain, which is the domain
            // the constructor registers under, so the two names match.
            ObjectName controlledObj = new ObjectName(":type=Agent,host=" + ipHostName);
            // When no agent is registered under this name nothing is invoked; otherwise the
            // agent's own stop() runs and the shutdown proceeds on its thread.
            if (server.isRegistered(controlledObj))
                server.invoke(controlledObj, "stop", null, null);
        } catch (Exception e) {
            // trace this exception
            if (adminTracer.isLogging) {
                java.io.StringWriter sw = new java.io.StringWriter();
                java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                e.printStackTrace(pw);
                adminTracer.writeTrace(4L, Agent.class, "Agent()", "BIZ1502E",
                        new String[]{e.getMessage() + " " + sw.toString()});
            }
        }

        if (serviceTracer.isLogging)
            serviceTracer.writeExit(Agent.class, "halt()", null);
    }

    // creates the agent; returns 0 on success and 1 on failure
    public static int launcher(String rootPath, String policy, String serviceName) {
        // The constructor does all the work, including starting the agent thread; launcher returns
        // 0 as soon as construction succeeds and the configuration reports no error.
        Agent agent = null;

        try {
            // Create the agent and LISTEN for "requests".
            agent = new Agent(rootPath, policy, serviceName);

            // A non-null status means the configuration could not be read; throwing it here sends
            // control to the catch below, so launcher returns 1.
            if (agent.getConfigStatus() != null) {
                if (adminTracer.isLogging)
                    adminTracer.writeTrace(1L,
                            "Agent",
                            "launcher()",
                            "BIZ1545I",
                            new String[]{
                                    ""
                            });

                echo("Error in reading Properties file!");
                // The agent thread is already running at this point, since the constructor started
                // it before returning.
                throw new CriticalErrorException(agent.getConfigStatus());
            }
            return 0;
        } catch (Exception e) {
            // adminTracer can still be null when the constructor failed while creating the
            // tracers, so it is checked before use.
            if (adminTracer != null && adminTracer.isLogging)
                adminTracer.writeTrace(4L, "Agent", "launcher()", "BIZ1532E",
                        new String[]{e.toString()});

            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Creates the Agent.
     *
     * @param   args  rootPath, policy file URL and service name; defaults are used when empty.
     */
    public static void main(String args[]) {
        // Built-in defaults are used only when no arguments are given at all.
        String rootPath = "d:\\devuser~3\\bpip\\master\\";
        String policy = "file:d:\\devuser~3\\bpip\\master\\config\\btobi_sysmgmt.policy";
        String serviceName = "Test Service";

        // Use the command-line arguments if any are given, otherwise the defaults.
        if (args.length > 0) {
            // Anything other than exactly three arguments ends the process with exit code -1
            // before any agent is created.
            if (args.length != 3) {
                System.out.println("Invalid number of arguments!");
                System.out.println("usage: Agent <rootPath> <policyFileURL> <serviceName>");
                System.exit(-1);
            }

            rootPath = args[0];
            policy = args[1];
            serviceName = args[2];
        } else {
            System.out.println("No arguments given, using defaults:");
            System.out.println("rootPath = " + rootPath);
            System.out.println("policyFileURL = " + policy);
            System.out.println("serviceName = " + serviceName);
        }

        // The agent keeps running on its own thread after main returns; the process ends through
        // System.exit in run() or stopImmediately().
        launcher(rootPath, policy, serviceName);
    }

    /**
     * Asks every registered MBean except this agent to refresh, but only MBeans whose management
     * interface has an operation named "refresh".
     */
    public void refresh() {
        if (serviceTracer.isLogging)
            serviceTracer.writeEntry(this, "refresh()", null);

        // Null name and null query match all MBeans in the server, in every domain.
        Set mbeanSet = server.queryMBeans(null, null);

        Iterator mbeans = mbeanSet.iterator();
        while (mbeans.hasNext()) {
            Object obj = mbeans.next();
            if (obj instanceof ObjectInstance) {
                ObjectInstance instance = (ObjectInstance) obj;
                ObjectName name = instance.getObjectName();
                // The agent is skipped so that refreshing does not recurse into this method.
                if (!name.equals(agentObjectName)) {
                    MBeanInfo info = null;
                    try {
                        info = server.getMBeanInfo(name);
                    } catch (JMException ee) {
                        // trace this exception
                        if (adminTracer.isLogging) {
                            java.io.StringWriter sw = new java.io.StringWriter();
                            java.io.PrintWriter pw = new java.io.PrintWriter(sw);
                            ee.printStackTrace(pw);
                            adminTracer.writeTrace(4L, this, "refresh()", "BIZ1507E",
                                    new String[]{ee.getMessage() + " " + sw.toString()});
                        }
                    }
                    // When getMBeanInfo fails, info stays null and this MBean is skipped instead
                    // of aborting the scan.
                    MBeanOperationInfo[] mbeanOps = (info != null) ? info.getOperations() : null;
                    if (mbeanOps != null) {
                        for (int i = 0; i < mbeanOps.length; i++)
                            if ((mbeanOps[i]).getName().equals("refresh")) {
                                // At most one RefreshMBeanThread is created per MBean because the
                                // loop breaks at the first operation named "refresh", even if
                                // overloads share that name.
                                new RefreshMBeanThread(this, name);
                                break;
                            }
                    }
                }
            }
        }

        if (serviceTracer.isLogging)
            serviceTracer.writeExit(this, "refresh()", null);
    }

    /**
     * Body of the agent thread: it starts auto-refresh when configured, blocks until a stop is
     * requested, then tears everything down and exits the process.
     */
    public void run() {
        if (serviceTracer.isLogging)
            serviceTracer.writeEntry(this, "run()", null);

        echo("run()...starts...");

        // start autorefresh thread
        if (cfg.getAutoRefreshInterval() > 0)
            autoRefreshThread = new AutoRefreshThread(this);

        try {
            // The loop re-checks stopRequested around every wait, so a spurious wakeup goes back
            // to waiting; the flag is tested holding stopSemaphore, which stop() takes to notify,
            // so a stop cannot come between the test and the wait.
            synchronized (stopSemaphore) {
                while (!stopRequested)
                    stopSemaphore.wait();
            }
        } catch (InterruptedException e) {
        }

        // unregister all of the MBeans in the system
        unregisterMBeans();

        // Status goes back to 4 only after unregistering has ended, so status 3 stays visible for
        // the whole shutdown.
        setStatus(4);

        if (adminTracer.isLogging)
            adminTracer.writeTrace(1L, this, "run()", "BIZ1531I", new String[]{});

        if (serviceTracer.isLogging)
            serviceTracer.writeExit(this, "run()", null);

        // Finally, stop the service.
        try {
            // The two-second pause before System.exit is taken even if unregistering has finished;
            // an interrupt just cuts it short.
            Thread.sleep(2000);
        } catch (InterruptedException e) {
        }


        System.exit(0);

    }

    /**
     * Stores the interval, then starts or stops the auto-refresh thread only on a change between
     * zero and non-zero; with 30 while a thread already runs, only the configuration changes.
     */
    public void setAutorefreshInterval(int interval) {
        if (serviceTracer.isLogging)
            serviceTracer.writeEntry(this, "setAutorefreshInterval()", serviceTracer.dump(interval));

        // The configuration is updated before the thread check, so a newly created
        // AutoRefreshThread can read the new interval.
        cfg.setAutoRefreshInterval(interval);

        // if changing from zero autorefresh interval to non-zero interval, start autorefresh thread
        if ((interval > 0) && (autoRefreshThread == null))
            autoRefreshThread = new AutoRefreshThread(this);
        else if ((interval == 0) && (autoRefreshThread != null)) {
            autoRefreshThread.stopThread();
            autoRefreshThread = null;
        }

        if (serviceTracer.isLogging)
            serviceTracer.writeExit(this, "setAutorefreshInterval()", null);
    }

    /**
     * Writes the status under agentLock, the same monitor getStatus() reads under, so readers on
     * other threads see the new value.
     */
    protected void setStatus(int status) {
        synchronized (agentLock) {
            // trace method entry
            if (serviceTracer.isLogging)
                serviceTracer.writeEntry(this, "setStatus()",
                        serviceTracer.dump(status));

            // stop() writes 3 and run() writes 4.
            agentStatus = status;

            // trace method exit
            if (serviceTracer.isLogging)
                serviceTracer.writeExit(this, "setStatus()", null);
        }
    }

    /**
     * Only traces entry and exit; the agent thread is already started by the constructor, so a
     * management start request changes nothing.
     */
    public synchronized void start() {
        if (serviceTracer.isLogging)
            serviceTracer.writeEntry(this, "start()", null);

        if (serviceTracer.isLogging)
            serviceTracer.writeExit(this, "start()", null);
    }

    /**
     * Synchronized on the agent, so two concurrent stop requests run one after the other and the
     * second sees status 3 and does nothing.
     */
    public synchronized void stop() {
        if (serviceTracer.isLogging)
            serviceTracer.writeEntry(this, "stop()", null);

        // don't stop the agent if a stop is already in progress
        if (getStatus() != 3) {
            // Setting status 3 first makes any later stop() call skip this block.
            setStatus(3);
            // The flag is set before notifying, so run() sees it both when it is already waiting
            // and when it reaches its check later.
            stopRequested = true;

            // shutdown the autorefresh thread
            if (autoRefreshThread != null) {
                autoRefreshThread.stopThread();
                autoRefreshThread = null;
            }
            // Setting the interval to 0 keeps getAutorefreshInterval() consistent with the stopped
            // auto-refresh thread.
            cfg.setAutoRefreshInterval(0);

            // get the stopSemaphore so that the stop request is eventually received
            synchronized (stopSemaphore) {
                // A single notify is enough because run() is the only method in this class that
                // waits on stopSemaphore.
                stopSemaphore.notify();
            }
        }

        if (serviceTracer.isLogging)
            serviceTracer.writeExit(this, "stop()", null);
    }

    /**
     * Ends the JVM at once with exit code 0, without unregistering MBeans or changing the status
     * as run() does.
     */
    public synchronized void stopImmediately() {
        if (serviceTracer.isLogging)
            serviceTracer.writeEntry(this, "stopImmediately()", null);

        System.exit(0);

        if (serviceTracer.isLogging)
            serviceTracer.writeExit(this, "stopImmediately()", null);
    }

    /**
     * Unregisters MBeans in parallel, one thread each, then blocks until every thread is counted
     * as finished or the timeout flag is set.
     */
    private void unregisterMBeans() {
        if (serviceTracer.isLogging)
            serviceTracer.writeEntry(this, "unregisterMBeans()", null);

        ObjectName name = null;
        try {
            // An empty domain in a query pattern means the server's default domain, so only the
            // default domain's MBeans are matched, including this agent.
            name = new ObjectName(":*");
        } catch (MalformedObjectNameException e) {
        }

        // The result is a snapshot taken before any unregistering starts, so removals made by the
        // helper threads do not affect this iteration.
        Set mbeanSet = server.queryMBeans(name, null);
        Iterator mbeans = mbeanSet.iterator();
        while (mbeans.hasNext()) {
            Object obj = mbeans.next();
            if (obj instanceof ObjectInstance) {
                ObjectInstance instance = (ObjectInstance) obj;
                ObjectName mbeanName = instance.getObjectName();
                // The count is raised before each thread is created, so the total cannot reach 0
                // while threads are still being started.
                synchronized (unregisterSemaphore) {
                    unregisterThreadCount++;
                }
                // Each thread gets this agent so that it can reach unregisterSemaphore and the
                // count.
                new UnregisterMBeanThread(this, mbeanName);
            }
        }

        // start the timeout thread for the shutdown wait period
        new TimeoutThread(this, SHUTDOWN_WAIT_PERIOD);

        // wait for unregistering to finish or a timeout
        synchronized (unregisterSemaphore) {
            // The loop re-checks both conditions after every wake-up, so it ends only when the
            // count is 0 or timeoutExpired is true.
            while ((unregisterThreadCount > 0) && !timeoutExpired)
                try {
                    unregisterSemaphore.wait();
                } catch (InterruptedException e) {
                }
        }

        if (serviceTracer.isLogging)
            serviceTracer.writeExit(this, "unregisterMBeans()", null);
    }

    /**
     * Creates the Agent, registers it with the MBean server and creates the MLET service.
     */
    public Agent(String rootPath, String policy, String serviceName)
            throws EpicTraceException, JMException {
        // One-time create Tracer.
        try {
            // Tracers are created first, since nearly every later step and method reads them
            // without a null check.
            serviceTracer = TraceFactory.getTracer("MANAGEMENT_SERVICE");
            adminTracer = TraceFactory.getTracer("MANAGEMENT_ADMIN");
        } catch (EpicTraceException e) {
            // Load up the error library.
            try {
                // When tracing cannot start, the native library is loaded so errorHandler can
                // report the failure; any problem with that report is ignored and the original
                // exception is rethrown.
                System.load(rootPath + File.separator + "lib" + File.separator + "win32" + File.separator + "jmx_error" + ".dll");
                errorHandler(EVMSG_FAILEDTRACE, e.getMessage(), serviceName);
            } catch (Throwable t) {
            }
            // Rethrowing ends construction with the static tracers possibly unset, which is why
            // launcher() checks adminTracer for null.
            throw e;
        }

        this.serviceName = serviceName;

        // Both properties are set before the server and MLet are created, so code they load can
        // read the root path and the security policy location.
        System.setProperty("root.path", rootPath);
        System.setProperty("java.security.policy", policy);

        // Load the error library.
        try {
            // The native error library is required; if it cannot be loaded the failure is traced
            // and the process exits with code 2.
            System.load(rootPath + File.separator + "lib" + File.separator + "win32" + File.separator + "jmx_error" + ".dll");
        } catch (Throwable t) {
            String dllName = "jmx_error.dll";
            String dllPath = rootPath + File.separator + "lib" + File.separator + "win32" + File.separator;

            if (adminTracer.isLogging) {
                adminTracer.writeTrace(4L, this, "Agent()", "BIZ1501E",
                        new String[]{dllName, dllPath});
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                t.printStackTrace(pw);
                adminTracer.writeTrace(4L, this, "Agent()", "BIZ1502E",
                        new String[]{t.getMessage() + " " + sw.toString()});
            }

            // set the exit code for the process (indicating that it was abnormal)
            System.exit(2);
        }

        // Configuration must be obtained before createMLETService(), which reads its path, and
        // before the thread starts, since run() reads its interval.
        cfg = ConfigurationFactory.getCfg();

        echo("\n\tCREATE the MBeanServer.");
        server = BtoBIMBeanServerFactory.getMBeanServer();
        echo("\n\tgot the MBeanServer!");

        // register this MBean so that it can receive management requests
        String ipHostName = "not_set";
        try {
            // If the local host cannot be resolved the name stays "not_set", and the agent still
            // registers under that name.
            ipHostName = InetAddress.getLocalHost().getHostName();
        } catch (UnknownHostException e) {
        }
        // The default domain is written out explicitly here, whereas halt() relies on an empty
        // domain resolving to this same domain.
        String domain = server.getDefaultDomain();
        // For example, with default domain "D" and host "h1", the name is "D:type=Agent,host=h1".
        agentObjectName = new ObjectName(domain + ":type=Agent,host=" + ipHostName);
        server.registerMBean(this, agentObjectName);

        // ok, now make the mlet service
        echo("\n\tCreating MLET Service");
        // Registration errors in the MLet do not stop construction; they only choose which message
        // is traced below.
        int mbeansWithError = createMLETService();
        if (mbeansWithError == 0) {
            echo("\n\tCreated MLET Service!");
            if (adminTracer.isLogging)
                adminTracer.writeTrace(1L, this, "Agent()", "BIZ1529I", new String[]{});
        } else {
            echo("\n\tCreated MLET Service! - with errors");
            if (adminTracer.isLogging)
                adminTracer.writeTrace(1L, this, "Agent()", "BIZ1530I", new String[]{});
        }

        // service is started at this point
        agentThread = new Thread(this, "Agent");
        // The thread starts last, so run() never sees a half-built agent and a stop request can
        // only arrive after setup.
        agentThread.start();
    }
}
