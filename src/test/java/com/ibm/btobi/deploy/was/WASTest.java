/*
 * Runs WAS operations against a fresh server root built for each test and checks their results by
 * XPath queries on config/server-config.xml. The root starts with node N1, application server AS1
 * and servlet engine SE1, and its bin/jetace links to the script under stubs/bin. WAS instances
 * are built from the same directories, differing only in node, server, user, password and security
 * file. The run helper returns only the admin-trace text an operation appended.
 */
package com.ibm.btobi.deploy.was;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.btobi.deploy.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.Supplier;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import javax.ejb.deployment.DeploymentDescriptor;
import javax.ejb.deployment.EntityDescriptor;
import javax.ejb.deployment.SessionDescriptor;
import javax.naming.CompositeName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the WAS plug-in's operations against the application-server stand-in
 * on a made server root with node N1 and application server AS1.
 */
class WASTest
{
  static File adminTrace = new File(System.getProperty("btobi.trace.dir"), "DEPLOY_ADMIN.trc");

  @TempDir
  Path dir;
  /**
   * Resources to import, the server root, the jar target directory, a directory holding
   * bin/mqakejb.jar, and the listener configuration file that appendConfigFile extends.
   */
  File root, res, jars, mqak, listener;

  @BeforeEach
  void serverRoot() throws Exception
  {
    root = dir.resolve("was").toFile();
    res = dir.resolve("res").toFile();
    jars = dir.resolve("jars").toFile();
    mqak = dir.resolve("mqak").toFile();
    listener = dir.resolve("listener.xml").toFile();
    new File(root, "config").mkdirs();
    new File(root, "bin").mkdirs();
    new File(mqak, "bin").mkdirs();
    res.mkdirs();
    // The link target is resolved against the working directory, so the tests must run from the
    // project root, where stubs/bin/jetace exists.
    Files.createSymbolicLink(root.toPath().resolve("bin/jetace"), new File("stubs/bin/jetace").getAbsoluteFile().toPath());
    // Tests that create containers, data sources and web applications read their results back from
    // this file.
    Files.writeString(root.toPath().resolve("config/server-config.xml"), "<websphere-sa-config><node name=\"N1\">"
        + "<application-server name=\"AS1\"><servlet-engine name=\"SE1\"/></application-server></node></websphere-sa-config>");
  }

  private WAS was(String node, String appServer, String user, String password, File security) throws Exception
  {
    return new WAS(res.getPath(), root.getPath(), jars.getPath(), mqak.getPath(), node, appServer, listener.getPath(),
                   user, password, security);
  }

  private WAS was() throws Exception
  {
    // No user, password or security file, so these instances never log in.
    return was("N1", "AS1", null, null, null);
  }

  /** Runs an operation and gives what it added to the admin trace. */
  private static String run(Supplier<Status> operation, Status expected) throws Exception
  {
    // Same measure-then-slice scheme as in MQTest: only text appended after this point is
    // returned, clipped with Math.min if the file is shorter.
    long before = adminTrace.length();
    assertSame(expected, operation.get());
    String trace = Files.readString(adminTrace.toPath());
    return trace.substring((int) Math.min(before, trace.length()));
  }

  /** Evaluates an XPath expression on an XML file, by default the server's configuration. */
  private String q(String expression) throws Exception
  {
    return q(new File(root, "config/server-config.xml"), expression);
  }

  private static String q(File file, String expression) throws Exception
  {
    // evaluate returns the string value of the result: "" when no node matches, and a number such
    // as "2" for count().
    return XPathFactory.newInstance().newXPath().evaluate(expression,
        DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file));
  }

  /**
   * Sets the remote interface name and a home name of that name plus "Home", e.g. com.acme.Teller
   * and com.acme.TellerHome, which importEJB is later expected to copy into the configuration.
   */
  private static DeploymentDescriptor bean(DeploymentDescriptor descriptor, String remote) throws Exception
  {
    descriptor.setRemoteInterfaceClassName(remote);
    descriptor.setBeanHomeName(new CompositeName(remote + "Home"));
    return descriptor;
  }

  /** Writes an EJB jar holding each descriptor as ejb/<remote simple name>.ser. */
  private static void jar(File jar, DeploymentDescriptor... descriptors) throws Exception
  {
    JarOutputStream out = new JarOutputStream(new FileOutputStream(jar));
    for (DeploymentDescriptor d : descriptors) {
      String remote = d.getRemoteInterfaceClassName();
      // Uses the simple name after the last dot, e.g. com.acme.Teller gives ejb/Teller.ser; with
      // no dot, lastIndexOf is -1 and the whole name is used.
      out.putNextEntry(new ZipEntry("ejb/" + remote.substring(remote.lastIndexOf('.') + 1) + ".ser"));
      // Flushed, not closed, because closing would also close the jar stream that later entries
      // still need.
      ObjectOutputStream oos = new ObjectOutputStream(out);
      oos.writeObject(d);
      oos.flush();
    }
    out.close();
  }

  private void write(String name, String text) throws Exception
  {
    File file = new File(res, name);
    // Creates package directories, e.g. com/acme for com/acme/Hello.class.
    file.getParentFile().mkdirs();
    Files.writeString(file.toPath(), text);
  }

  @Test
  void createsContainersAndDataSources() throws Exception
  {
    WAS was = was();
    assertTrue(run(() -> was.createContainer("C1"), Status.OK).contains("BIZ2551I The Container C1 was deployed"));
    assertSame(Status.OK, was.createDataSource("DS1", "DB1"));
    assertSame(Status.OK, was.createContainer("C2", "DS1", "dbuser", "dbpw"));

    // The container is expected with cache size 2047, though createContainer was given no size.
    assertEquals("2047", q("//application-server[@name='AS1']/container[@name='C1']/cache-config/size"));
    assertEquals("DB1", q("/websphere-sa-config/data-source[@name='DS1']/database-name"));
    // C2 is expected to reference DS1, which exists because createDataSource ran first.
    assertEquals("1", q("count(//container[@name='C2']/data-source[@name='DS1'])"));
    assertEquals("dbuser", q("//container[@name='C2']/user-id"));
  }

  @Test
  void deploysWebApplicationsServletsAndDocuments() throws Exception
  {
    WAS was = was();
    assertSame(Status.OK, was.createWebApplication("shop"));
    // A new web application is expected with three servlets already defined.
    assertEquals("3", q("count(//servlet-engine[@name='SE1']/web-application[@name='shop']/servlet)"));

    File servlets = new File(root, "hosts/default_host/shop/servlets");
    write("com/acme/Hello.class", "hello");
    // The class name maps to a file path under the application's servlets directory, and the
    // servlet gets the URI /hello from its name.
    assertSame(Status.OK, was.importServlet("shop", "com.acme.Hello", "hello"));
    assertTrue(new File(servlets, "com/acme/Hello.class").isFile());
    assertEquals("com.acme.Hello", q("//web-application[@name='shop']/servlet[@name='hello']/code"));
    assertEquals("/hello", q("//servlet[@name='hello']/uri-paths/uri/@value"));

    write("Util.class", "util");
    assertSame(Status.OK, was.importServletDocument("Util.class", "shop"));
    assertTrue(new File(servlets, "Util.class").isFile());
    write("index.html", "<html/>");
    assertSame(Status.OK, was.importDocument("index.html", "shop"));
    assertTrue(new File(root, "hosts/default_host/shop/web/index.html").isFile());

    // a restart is only issued: its outcome is not known
    assertTrue(run(() -> was.restartWebApplication("shop"), Status.UNKNOWN).contains("BIZ2552W"));
    // The application's state is still written as running, though the call reports UNKNOWN.
    assertEquals("running", q("//web-application[@name='shop']/@state"));
  }

  @Test
  void importsEJBsCopiedAndConverted() throws Exception
  {
    jar(new File(res, "beans.jar"), bean(new SessionDescriptor(), "com.acme.Teller"),
        bean(new EntityDescriptor(), "com.acme.Account"));
    WAS was = was();
    was.createContainer("C");
    was.createDataSource("DS", "DB");

    // With an empty last argument, the jar is copied unchanged into the jars directory and each
    // bean is registered under its simple remote name.
    assertSame(Status.OK, was.importEJB("beans.jar", "C", "dbuser", "dbpw", "DS", ""));
    File copied = new File(jars, "beans.jar");
    assertTrue(copied.isFile());
    assertEquals("2", q("count(//container[@name='C']/ejb)"));
    assertEquals("com.acme.TellerHome", q("//container[@name='C']/ejb[@name='Teller']/home-name"));
    assertEquals(copied.getPath(), q("//ejb[@name='Teller']/jar-file"));
    assertEquals("running", q("//ejb[@name='Teller']/@state"));
    assertEquals("1", q("count(//ejb[@name='Account']/data-source[@name='DS'])"));

    write("bank.xml", "<deployment><input-file/><output-file/><bean><jndi-name>Bank</jndi-name></bean></deployment>");
    // With a descriptor file, the jar is converted and the output is named after the file's
    // jndi-name, here Bank.jar.
    assertSame(Status.OK, was.importEJB("beans.jar", "C", "dbuser", "dbpw", "DS", "bank.xml"));
    File converted = new File(jars, "Bank.jar");
    assertTrue(converted.isFile());
    // The filled-in descriptor is written to res/JetAceDD.xml, with input-file set to the original
    // jar.
    assertEquals(new File(res, "beans.jar").getPath(), q(new File(res, "JetAceDD.xml"), "//input-file"));
    assertEquals(converted.getPath(), q("//container[@name='C']/ejb[@name='Bank']/jar-file"));
  }

  @Test
  void deploysJMSBeanAndAppendsListenerConfig() throws Exception
  {
    // deployJMSBean reads its beans from bin/mqakejb.jar under the mqak directory, not from res.
    jar(new File(mqak, "bin/mqakejb.jar"), bean(new SessionDescriptor(), "com.acme.mq.Dispatcher"));
    write("mqak.xml", "<deployment><input-file/><output-file/><jndi-name>MQListener</jndi-name></deployment>");
    WAS was = was();
    was.createContainer("MDB");
    assertSame(Status.OK, was.deployJMSBean("mqak.xml", "MDB"));
    assertTrue(new File(jars, "MQListener.jar").isFile());
    assertEquals(new File(jars, "MQListener.jar").getPath(), q("//container[@name='MDB']/ejb[@name='MQListener']/jar-file"));

    // The listener file already has one Listener; the appended one must become the second child of
    // Config, not a new root.
    Files.writeString(listener.toPath(), "<Config><Listener><Home>Orders</Home></Listener></Config>");
    write("bank-listener.xml", "<Listener><Home>Bank</Home></Listener>");
    assertSame(Status.OK, was.appendConfigFile("bank-listener.xml"));
    assertEquals("2", q(listener, "count(/Config/Listener)"));
    assertEquals("Bank", q(listener, "/Config/Listener[2]/Home"));
  }

  @Test
  void logsInWhenSecurityIsConfigured() throws Exception
  {
    WAS plain = was();
    Files.writeString(root.toPath().resolve("config/users.properties"), "deployer=s3cret\n");
    File security = dir.resolve("sas.properties").toFile();
    // The security file turns security on and points at a user registry where deployer's password
    // is s3cret.
    Files.writeString(security.toPath(), "securityEnabled=true\nuserRegistry=" + root + "/config/users.properties\n");
    WAS wrong = was("N1", "AS1", "deployer", "guess", security);
    // A wrong password fails the operation with BIZ2574E naming the user.
    assertTrue(run(() -> wrong.createContainer("L"), Status.ERROR).contains("BIZ2574E The login of the user deployer failed"));
    WAS right = was("N1", "AS1", "deployer", "s3cret", security);
    assertSame(Status.OK, right.createContainer("L"));
    assertSame(Status.OK, right.createDataSource("LDS", "LDB"));

    File off = dir.resolve("off.properties").toFile();
    Files.writeString(off.toPath(), "securityEnabled=false\n");
    WAS none = was("N1", "AS1", "deployer", "s3cret", off);
    // With security off but a user and password given, the operation fails with BIZ2573E.
    assertTrue(run(() -> none.createContainer("L"), Status.ERROR).contains("BIZ2573E"));
    // the others' user and password are not this plug-in's
    assertSame(Status.OK, plain.createContainer("P"));
  }

  @Test
  void errorPathsGiveError() throws Exception
  {
    WAS was = was();
    // The container check fails before the jar is needed, so beans.jar does not have to exist.
    assertTrue(run(() -> was.importEJB("beans.jar", "NONE", "", "", "", ""), Status.ERROR)
        .contains("BIZ2564E The container NONE does not exist"));
    assertTrue(run(() -> was.importEJB("", "C", "", "", "", ""), Status.ERROR).contains("BIZ2563E"));
    WAS noServer = was("N1", "AS9", null, null, null);
    // Each instance checks its node and server against the configuration: AS9 on N1 gives
    // BIZ2558E, and an unknown node gives BIZ2557E.
    assertTrue(run(() -> noServer.createContainer("C"), Status.ERROR)
        .contains("BIZ2558E The application server AS9 is not on the node N1"));
    WAS noNode = was("N9", "AS1", null, null, null);
    assertTrue(run(() -> noNode.createContainer("C"), Status.ERROR).contains("BIZ2557E"));
  }
}
