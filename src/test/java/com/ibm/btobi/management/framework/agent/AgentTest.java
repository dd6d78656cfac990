/*
 * Starts agents in child JVMs and checks them over JMX. Each agent gets a temporary root holding a
 * copy of the native library, a properties file with its port and default domain, and an MLet file
 * naming one MBean class. start waits for the agent's startup line in its output file and then
 * connects. Every process and connector is kept in a list so that cleanUp can close and kill them,
 * even after a failed assertion. The tests cover registration and stop, auto-refresh timing, a
 * master agent whose proxy mirrors another agent, and startup that ends on bad arguments or a
 * missing library.
 */
package com.ibm.btobi.management.framework.agent;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.btobi.management.framework.jmx.RemoteMBeanServerFactory;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs agents as the README starts them, each in a child JVM on its own root path and port.
 */
@Timeout(150)
class AgentTest
{
  /** An MBean with a refresh operation, for the MLet files of the agents. */
  public interface CounterMBean
  {
    /**
     * autoRefreshFollowsInterval counts the calls the agent makes to this operation, reading them
     * back through getCount.
     */
    void refresh();
    int getCount();
  }

  public static class Counter implements CounterMBean
  {
    /**
     * Volatile, so that a getCount arriving over JMX sees increments made by the thread that calls
     * refresh.
     */
    private volatile int count;
    public void refresh() { count++; }
    public int getCount() { return count; }
  }

  /**
   * The MLet name of the master has no domain, and it is registered under the master's default
   * domain, "Master". The same happens to ":type=Counter", which becomes "T11:type=Counter".
   */
  static final String PROXY = "Master:type=MBeanServerProxy,name=A";

  @TempDir
  Path dir;
  /**
   * Filled by run and start, so that cleanUp can reach everything a test started, even if the test
   * ended early.
   */
  List<Process> processes = new ArrayList<>();
  List<JMXConnector> connectors = new ArrayList<>();

  @AfterEach
  void cleanUp() throws Exception
  {
    // A close can fail once the agent has already stopped, as it does in the stop tests, so errors
    // are ignored here.
    for (JMXConnector c : connectors) {
      try { c.close(); } catch (Exception e) { }
    }
    for (Process p : processes) {
      // destroyForcibly also works on processes that have already exited, and waitFor caps the
      // wait at 10 seconds for each process.
      p.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
    }
  }

  /** A root path with the native library, the properties and the MLet file of one agent. */
  Path root(String domain, int port, String mletCode, String mletName, String mletArg) throws Exception
  {
    // The domain names the root directory and also becomes the agent's defaultDomain. Distinct
    // domains and ports keep the tests apart.
    Path root = dir.resolve(domain);
    Files.createDirectories(root.resolve("config"));
    Files.createDirectories(root.resolve("lib/win32"));
    // wrongArgumentsAndMissingLibraryEndTheAgent uses a root without this file.
    Files.copy(Path.of("target/native/lib/win32/jmx_error.dll"), root.resolve("lib/win32/jmx_error.dll"));
    Files.writeString(root.resolve("config/btobi_sysmgmt.properties"),
        "jmxHost=127.0.0.1\njmxPort=" + port + "\ndefaultDomain=" + domain + "\n");
    Files.writeString(root.resolve("config/btobi_sysmgmt_config.xml"),
        "<MLET CODE=\"" + mletCode + "\" ARCHIVE=\"none.jar\" NAME=\"" + mletName + "\">\n"
        + (mletArg == null ? "" : "<ARG TYPE=\"java.lang.String\" VALUE=\"" + mletArg + "\">\n") + "</MLET>\n");
    return root;
  }

  Process run(Path root, String... args) throws Exception
  {
    // The same java runs the agent. target/test-classes is on the class path, so the agent can
    // load Counter, which the MLet file names.
    List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
        "-cp", "target/classes" + File.pathSeparator + "target/test-classes",
        "-Dbtobi.trace.dir=" + root.resolve("trace"), Agent.class.getName()));
    command.addAll(List.of(args));
    // Standard error is merged into out.txt, which start searches and which the assertion messages
    // print.
    Process p = new ProcessBuilder(command).redirectErrorStream(true)
        .redirectOutput(root.resolve("out.txt").toFile()).start();
    processes.add(p);
    return p;
  }

  /** Starts the agent of a root path and connects to it once it has created its MLet service. */
  MBeanServerConnection start(Path root, int port) throws Exception
  {
    // The arguments are the root path, a policy URL and a description.
    Process p = run(root, root.toString(), "file:" + root.resolve("config/btobi_sysmgmt.policy"), "Test agent");
    // Polls every 200 ms for up to 30 seconds.
    for (long end = System.currentTimeMillis() + 30000; ; Thread.sleep(200)) {
      // An agent that has died fails the test at once, with its output as the message.
      assertTrue(p.isAlive(), () -> read(root, "out.txt"));
      try {
        // Connecting only after the startup line is in the output avoids connecting too early. Any
        // failure, whether of this check or of connect, is retried until the deadline and then
        // rethrown.
        if (!read(root, "out.txt").contains("Created MLET Service")) throw new IllegalStateException("agent not started");
        JMXConnector c = JMXConnectorFactory.connect(RemoteMBeanServerFactory.getServiceURL("127.0.0.1:" + port));
        connectors.add(c);
        return c.getMBeanServerConnection();
      } catch (Exception e) {
        if (System.currentTimeMillis() > end) throw e;
      }
    }
  }

  static String read(Path root, String file)
  {
    // Returns the exception text instead of throwing, so the result can still serve as an
    // assertion message when the file is missing.
    try { return Files.readString(root.resolve(file)); } catch (Exception e) { return e.toString(); }
  }

  static void await(BooleanSupplier condition) throws Exception
  {
    // Checks every 100 ms and fails after 20 seconds.
    for (long end = System.currentTimeMillis() + 20000; !condition.getAsBoolean(); Thread.sleep(100)) {
      assertTrue(System.currentTimeMillis() < end, "condition not met in time");
    }
  }

  static int names(MBeanServerConnection server, String pattern)
  {
    // Wraps checked exceptions so that the method can be used inside BooleanSupplier lambdas.
    try { return server.queryNames(new ObjectName(pattern), null).size(); } catch (Exception e) { throw new RuntimeException(e); }
  }

  static Object call(MBeanServerConnection server, String name, String operation, Object... args) throws Exception
  {
    // Every argument is declared as int. For example, call(a, agent, "setAutorefreshInterval", 1)
    // sends the signature {"int"}, and a call with no arguments, such as getCount, sends an empty
    // signature.
    String[] signature = new String[args.length];
    java.util.Arrays.fill(signature, "int");
    return server.invoke(new ObjectName(name), operation, args, signature);
  }

  @Test
  void agentRegistersItsMBeansAndStops() throws Exception
  {
    Path root = root("T11", 19011, Counter.class.getName(), ":type=Counter", null);
    MBeanServerConnection a = start(root, 19011);
    // The wildcard matches the single Agent MBean, whatever other keys its name has.
    assertEquals(1, names(a, "T11:type=Agent,*"));
    assertEquals(1, names(a, "T11:type=Counter"));
    assertTrue(read(root, "out.txt").contains("name=T11:type=Counter"));
    assertEquals(0, call(a, "T11:type=Counter", "getCount"));

    ObjectName agent = a.queryNames(new ObjectName("T11:type=Agent,*"), null).iterator().next();
    // A null parameter array and a null signature invoke the operation with no arguments.
    a.invoke(agent, "stop", null, null);
    Process p = processes.get(0);
    // After stop, the process must exit on its own within 70 seconds with code 0, and it must have
    // written both message ids to its admin trace.
    assertTrue(p.waitFor(70, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    String admin = read(root, "trace/MANAGEMENT_ADMIN.trc");
    assertTrue(admin.contains("BIZ1529I") && admin.contains("BIZ1531I"), admin);
  }

  @Test
  void autoRefreshFollowsInterval() throws Exception
  {
    MBeanServerConnection a = start(root("T12", 19012, Counter.class.getName(), ":type=Counter", null), 19012);
    String agent = a.queryNames(new ObjectName("T12:type=Agent,*"), null).iterator().next().toString();
    // An interval of 1, with at least two counted refreshes before the deadline.
    call(a, agent, "setAutorefreshInterval", 1);
    await(() -> count(a) >= 2);
    call(a, agent, "setAutorefreshInterval", 0);
    // The 300 ms pause lets a refresh that is already under way finish before the count is
    // sampled. The following 2.5 seconds, more than two intervals of 1, must then add nothing.
    Thread.sleep(300);
    int stopped = count(a);
    Thread.sleep(2500);
    assertEquals(stopped, count(a));
    assertEquals(0, call(a, agent, "getAutorefreshInterval"));
  }

  /**
   * Fixed to the Counter of domain T12.
   */
  static int count(MBeanServerConnection server)
  {
    try { return (Integer) call(server, "T12:type=Counter", "getCount"); } catch (Exception e) { throw new RuntimeException(e); }
  }

  @Test
  void masterProxiesFollowAgent() throws Exception
  {
    MBeanServerConnection a = start(root("T13", 19013, Counter.class.getName(), ":type=Counter", null), 19013);
    Path masterRoot = root("Master", 19014, "com.ibm.btobi.management.framework.jmx.MBeanServerProxy",
        ":type=MBeanServerProxy,name=A", "127.0.0.1:19013");
    MBeanServerConnection m = start(masterRoot, 19014);
    // The proxy mirrors nothing until it is started.
    assertEquals(0, names(m, "T13:*"));

    call(m, PROXY, "start");
    // Once started, the master shows exactly three names of domain T13.
    assertEquals(3, names(m, "T13:*"));
    String agent = m.queryNames(new ObjectName("T13:type=Agent,*"), null).iterator().next().toString();
    assertEquals(4, call(m, agent, "getStatus"));
    assertEquals("127.0.0.1:19013", call(m, PROXY, "getRemoteServerName"));

    ObjectName timer = new ObjectName("T13:type=Timer");
    // The Timer is registered on the agent directly. The master must see it appear, answer an
    // invoke on it, and then see it go once it is unregistered.
    a.createMBean("javax.management.timer.Timer", timer);
    await(() -> names(m, "T13:type=Timer") == 1);
    assertEquals(0, call(m, "T13:type=Timer", "getNbNotifications"));
    a.unregisterMBean(timer);
    await(() -> names(m, "T13:type=Timer") == 0);

    // Stopping the proxy removes the mirrored names. The status then reads 4, and 2 after a
    // restart.
    call(m, PROXY, "stop");
    assertEquals(0, names(m, "T13:*"));
    assertEquals(4, call(m, PROXY, "getStatus"));
    call(m, PROXY, "start");
    assertEquals(2, call(m, PROXY, "getStatus"));

    // The agent is stopped through the master. After its process exits, the master keeps its own
    // three names, and the proxy's status returns to 4.
    call(m, agent, "stop");
    Process p = processes.get(0);
    assertTrue(p.waitFor(70, TimeUnit.SECONDS));
    assertEquals(0, p.exitValue());
    assertEquals(0, names(m, "T13:*"));
    await(() -> names(m, "Master:*") == 3 && status(m) == 4);
  }

  static int status(MBeanServerConnection server)
  {
    try { return (Integer) call(server, PROXY, "getStatus"); } catch (Exception e) { throw new RuntimeException(e); }
  }

  @Test
  void wrongArgumentsAndMissingLibraryEndTheAgent() throws Exception
  {
    Path root = Files.createDirectories(dir.resolve("empty"));
    // Two arguments instead of three give the usage text and exit code 255.
    Process usage = run(root, "a", "b");
    assertTrue(usage.waitFor(30, TimeUnit.SECONDS));
    assertEquals(255, usage.exitValue());
    assertTrue(read(root, "out.txt").contains("usage: Agent"));

    // The right number of arguments, but on an empty root. The process exits with code 2 and
    // writes its message to the trace under that root.
    Process noLibrary = run(root, root.toString(), "file:none", "Test agent");
    assertTrue(noLibrary.waitFor(30, TimeUnit.SECONDS));
    assertEquals(2, noLibrary.exitValue());
    assertTrue(read(root, "trace/MANAGEMENT_ADMIN.trc").contains("BIZ1501E"));
  }
}
