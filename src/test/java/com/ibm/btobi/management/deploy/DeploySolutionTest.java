/*
 * Runs DeploySolution, and in one test Undeployer, as separate JVMs against files built per test.
 * Each test gets its own WebDAV collection holding the sample topology, rewritten to point at a
 * per-test server root with node server1 and application server Default Server. The tests build
 * zip packages, run the command, and check its exit code and output. They also check the
 * statusCode values stored in the topology, the queue files under the MQ state directory, the
 * server configuration, and the generated manual and undo files. Re-running deploy must skip work
 * already done or resume after a failure.
 */
package com.ibm.btobi.management.deploy;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.btobi.topology.tmapi.ITreeNode;
import com.ibm.btobi.topology.tmapi.TopologyManagerFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Iterator;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DeploySolution command run as a program on solution packages, against the sample topology
 * in a WebDAV collection of each test's own, the MQ command stand-in and an application-server
 * stand-in root.
 */
class DeploySolutionTest
{
  /**
   * Checked by reading the whole file, so a message counts even if it came from an earlier run.
   */
  static File adminTrace = new File(System.getProperty("btobi.trace.dir"), "MANAGEMENT_ADMIN.trc");

  @TempDir
  Path dir;
  /**
   * JUnit creates a new instance per test, so the nanoTime suffix gives each test a collection of
   * its own.
   */
  String url = ResourceBundle.getBundle("tmapi").getString("webDav.url") + "/deploy-" + System.nanoTime();
  File mq, was;
  /**
   * A field, not read at each run, so runsUndeployerThatPrintsMuch can put its own bin directory
   * in front before running.
   */
  String path = System.getenv("PATH");

  @BeforeEach
  void setUp() throws Exception
  {
    mq = dir.resolve("mq").toFile();
    was = dir.resolve("was").toFile();
    new File(was, "config").mkdirs();
    Files.writeString(was.toPath().resolve("config/server-config.xml"), "<websphere-sa-config><node name=\"server1\">"
        + "<application-server name=\"Default Server\"><servlet-engine name=\"SE\"/></application-server></node>"
        + "</websphere-sa-config>");
    // Every WAS root in the topology is replaced by this test's server root, so deployments write
    // into the temporary directory.
    String topology = Files.readString(Path.of("topology/topology.xmi")).replace("/opt/WebSphere/AppServer", was.getPath());
    HttpClient http = HttpClient.newHttpClient();
    // MKCOL with an empty body creates the collection, then PUT stores the topology; each must
    // answer 201, with basic authentication as user http, password http.
    for (String[] r : new String[][] { { "MKCOL", "" }, { "PUT", "topology.xmi" } })
      assertEquals(201, http.send(HttpRequest.newBuilder(URI.create(url + "/" + r[1]))
          .method(r[0], HttpRequest.BodyPublishers.ofString(r[1].isEmpty() ? "" : topology))
          .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("http:http".getBytes())).build(),
          HttpResponse.BodyHandlers.ofString()).statusCode());
    // run puts dir first on the child's class path, so a lookup of tmapi.properties there finds
    // this file before any other.
    Files.writeString(dir.resolve("tmapi.properties"), "webDav.url=" + url + "\nwebDav.repository=" + dir.resolve("repository")
        + "\nwebDav.username=http\nwebDav.password=http\ntopology.predefined.path=topology/predefined\n");
  }

  /** Makes a zip of the entries, given as name and content pairs (bytes as ISO-8859-1 text). */
  File zip(String name, String... entries) throws Exception
  {
    File file = dir.resolve(name).toFile();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
      // Entries come in name-then-content pairs; ISO-8859-1 maps each char from 0 to 255 to one
      // byte, so content read with bytes() is written back unchanged, even binary zips.
      for (int i = 0; i < entries.length; i += 2) {
        out.putNextEntry(new ZipEntry(entries[i]));
        out.write(entries[i + 1].getBytes("ISO-8859-1"));
      }
    }
    return file;
  }

  static String bytes(File file) throws Exception
  {
    return new String(Files.readAllBytes(file.toPath()), "ISO-8859-1");
  }

  /** Makes the sample package from examples/solution as README does. */
  File sample() throws Exception
  {
    // Indices 3 and 5 are filled by the loop below with the bytes of inner zips made from the
    // directory named after the entry, e.g. OrderQueues.zip from examples/solution/OrderQueues.
    String[] entries = { "metadata.xml", bytes(new File("examples/solution/metadata.xml")), "OrderQueues.zip", null, "OrderWeb.zip", null };
    for (int e = 3; e < 6; e += 2) {
      File[] files = new File("examples/solution/" + entries[e - 1].replace(".zip", "")).listFiles();
      String[] content = new String[files.length * 2];
      for (int i = 0; i < files.length; i++) {
        content[2 * i] = files[i].getName();
        content[2 * i + 1] = bytes(files[i]);
      }
      // The inner zip is written to dir under its entry name, then read back to be embedded in the
      // outer package.
      entries[e] = bytes(zip(entries[e - 1], content));
    }
    return zip("OrderSolution.zip", entries);
  }

  /** Runs the command; checks its exit code and returns what it printed. */
  String run(int exitCode, String... args) throws Exception
  {
    return run(DeploySolution.class, exitCode, args);
  }

  String run(Class program, int exitCode, String... args) throws Exception
  {
    // The child runs with this JVM's java and class path, with the resource, distribute and manual
    // directories inside dir.
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Dbtobi.trace.dir=" + System.getProperty("btobi.trace.dir"), "-Dbtobi.deploy.resource.dir=" + dir.resolve("res"),
        "-Dbtobi.deploy.distribute.dir=" + dir.resolve("dist"), "-Dbtobi.deploy.manual.dir=" + dir.resolve("manual"),
        "-cp", dir + File.pathSeparator + System.getProperty("java.class.path"), program.getName());
    pb.command().addAll(java.util.Arrays.asList(args));
    // The child and the MQ command it calls see this test's queue-manager directory and the
    // possibly extended PATH.
    pb.environment().put("BTOBI_MQ_STATE", mq.getPath());
    pb.environment().put("PATH", path);
    // stderr is merged into stdout so the returned text has both, and one pipe is read.
    Process p = pb.redirectErrorStream(true).start();
    // A child still running after 120 seconds is killed and the test fails.
    if (!p.waitFor(120, TimeUnit.SECONDS)) {
      p.destroyForcibly();
      fail(program + " did not end");
    }
    String out = new String(p.getInputStream().readAllBytes());
    // The printed output is the failure message, so a wrong exit code shows what the command said.
    assertEquals(exitCode, p.exitValue(), out);
    return out;
  }

  /** Returns the statusCode of each object of the stored topology's solution view, by name. */
  String codes() throws Exception
  {
    StringBuilder codes = new StringBuilder();
    // Two levels are read: each solution under the root, then its elements, each appended as
    // name=statusCode followed by a space.
    ITreeNode root = TopologyManagerFactory.getTopologyManager(url, dir.resolve("client").toString(), "http", "http")
        .getTopology().getTreeView(3);
    for (Iterator i = root.getChildren().iterator(); i.hasNext();) {
      ITreeNode node = (ITreeNode) i.next();
      codes.append(node.getTopologyObject().getName()).append('=').append(node.getTopologyObject().getProperty("statusCode")).append(' ');
      for (Iterator j = node.getChildren().iterator(); j.hasNext();) {
        ITreeNode child = (ITreeNode) j.next();
        codes.append(child.getTopologyObject().getName()).append('=').append(child.getTopologyObject().getProperty("statusCode")).append(' ');
      }
    }
    return codes.toString();
  }

  String read(String file) throws Exception
  {
    return Files.readString(dir.resolve(file));
  }

  @Test
  void deploysAndUndeploysSamplePackage() throws Exception
  {
    // The queue manager must exist before deploying; resumesAfterFailedStep deploys first without
    // it.
    new File(mq, "QM1").mkdirs();
    String pkg = sample().getPath();
    File serviceTrace = new File(adminTrace.getParent(), "MANAGEMENT_SERVICE.trc");
    // The service trace is sliced from this length, so only this test's deploy is examined.
    long traced = serviceTrace.length();
    String out = run(0, "deploy", pkg);
    for (String element : new String[] { "OrderQueues", "OrderWeb" })
      for (String phase : new String[] { "distributing", "installing", "activating", "cleaning up" })
        assertTrue(out.contains("Solution element " + element + ": " + phase), out);
    // The solution is expected at 48 and both elements at 64; the undo metadata later labels these
    // activated and activated and cleaned up.
    assertTrue(codes().contains("OrderSolution=48 OrderQueues=64 OrderWeb=64"), codes());
    // the artifacts of each element's scripts go to that element's registrar
    assertTrue(bytes(serviceTrace).substring((int) traced).contains("OrderWeb, WAS.createContainer(OrderContainer) = OK"));
    // The queue file holds the command the MQ script ran for ORDERS.OUT.
    assertEquals("PUT(ENABLED)\n", read("mq/QM1/queues/ORDERS.OUT"));
    String config = read("was/config/server-config.xml");
    assertTrue(config.contains("<container name=\"OrderContainer\">") && config.contains("<web-application name=\"orders\">"), config);
    // the substitution file and the manual script with their parameters expanded
    assertTrue(read("was/hosts/default_host/orders/web/welcome.html").contains("Served by Default Server on localhost."));
    // The manual file is named after the solution and must hold the uninstall steps with node,
    // server and WAS root filled in.
    String manual = read("manual/OrderSolution_man.txt");
    assertTrue(manual.contains("uninstalling solution element OrderWeb") && manual.contains("On node server1, application server Default Server:")
        && manual.contains(was + "/hosts/default_host/orders."), manual);

    // The second deploy of the same package must distribute nothing and log BIZ2111I.
    out = run(0, "deploy", pkg);
    assertFalse(out.contains("distributing"), out);
    assertTrue(Files.readString(adminTrace.toPath()).contains("BIZ2111I Solution OrderSolution is already deployed."));

    out = run(0, "undeploy", pkg);
    assertTrue(out.contains("Carry out by hand:\nOn node server1"), out);
    assertTrue(codes().contains("OrderSolution=96 OrderQueues=96 OrderWeb=96"), codes());
    assertEquals(0, new File(mq, "QM1/queues").list().length);
    assertFalse(new File(dir.toFile(), "res/127.0.0.1").exists());
  }

  @Test
  void resumesAfterFailedStep() throws Exception
  {
    String pkg = sample().getPath();
    // Without QM1, the deploy fails with exit code 2 and BIZ2122E, leaving the solution and
    // OrderQueues at 33.
    assertTrue(run(2, "deploy", pkg).contains("BIZ2122E Deployment of solution OrderSolution failed."));
    assertTrue(codes().contains("OrderSolution=33 OrderQueues=33"), codes());
    new File(mq, "QM1").mkdirs();
    // Once QM1 exists, the same package deploys to the same codes as a fresh deploy.
    run(0, "deploy", pkg);
    assertTrue(codes().contains("OrderSolution=48 OrderQueues=64 OrderWeb=64"), codes());

    // A package whose only entry is an empty OrderQueues.zip has no metadata.xml, so the command
    // exits 1 and logs BIZ2137E with the package path.
    run(1, "deploy", zip("nometa.zip", "OrderQueues.zip", "").getPath());
    assertTrue(Files.readString(adminTrace.toPath()).contains("BIZ2137E There is no metadata.xml in the solution package " + dir + "/nometa.zip."));
  }

  @Test
  void keepsHighestStepStatus() throws Exception
  {
    new File(mq, "QM1").mkdirs();
    // One step template for MQ.runMQSCScript on QM1; %s takes the script name.
    String step = "<Step Class=\"com.ibm.btobi.deploy.mq.MQ\" Method=\"runMQSCScript\"><Argument>QM1</Argument><Argument>%s</Argument></Step>";
    // ok.mqsc is listed as a substitution file, so its @{...} placeholder is expanded; the
    // CHECK.QM1 queue file below shows it became QM1.
    File pkg = zip("check.zip", "metadata.xml", "<!DOCTYPE SolutionPackage SYSTEM \"SolutionPackage.dtd\">"
        + "<SolutionPackage Name=\"CheckSolution\" Version=\"2.1\"><SolutionElement Name=\"Checks\" Component=\"BFM\" Subcomponent=\"MQ\""
        + " Zip=\"checks.zip\"><Script Type=\"install\" File=\"install.xml\"/><SubstitutionFile>ok.mqsc</SubstitutionFile>"
        + "</SolutionElement></SolutionPackage>", "checks.zip", bytes(zip("checks.zip",
        "install.xml", "<Script>" + String.format(step, "ok.mqsc") + String.format(step, "odd.mqsc") + "</Script>",
        "ok.mqsc", "DEFINE QLOCAL('CHECK.@{top:type=_r_mq,name=queueManager}')\n", "odd.mqsc", "DISPLAY QMGR\n")));

    // metadata into objects
    SolutionPackage solutionPackage = new SolutionPackage(pkg.getPath());
    // The metadata is read in this JVM, not through the command, so its parsed fields can be
    // compared directly.
    solutionPackage.unpack();
    SolutionElement element = (SolutionElement) solutionPackage.solutionElementVector.elementAt(0);
    Script script = (Script) element.scriptVector.elementAt(0);
    // With no Auto attribute on Script, auto is expected to be Y.
    assertEquals("CheckSolution 2.1 1 Checks BFM MQ checks.zip [ok.mqsc] install install.xml Y",
        solutionPackage.name + " " + solutionPackage.version + " " + solutionPackage.solutionElementVector.size() + " " + element.name
        + " " + element.component + " " + element.subcomponent + " " + element.zip + " " + element.substitutionFileVector + " "
        + script.type + " " + script.file + " " + script.auto);
    // Closes the package's zip before the command opens the same file in its own process.
    solutionPackage.closeZipFile();

    // one step OK, one UNKNOWN: the element is installed with the UNKNOWN status counted
    run(0, "deploy", pkg.getPath());
    assertTrue(Files.readString(adminTrace.toPath()).contains("BIZ2103W Solution element Checks installed on localhost/"));
    // The counts must be one UNKNOWN, zero WARNING and one OK, and the element still counts as
    // installed.
    assertTrue(Files.readString(adminTrace.toPath()).contains("with unknown results; steps UNKNOWN: 1, WARNING: 0, OK: 1."));
    assertTrue(new File(mq, "QM1/queues/CHECK.QM1").isFile());
  }

  @Test
  void writesUndeployInstructionsForUndeployer() throws Exception
  {
    new File(mq, "QM1").mkdirs();
    String pkg = sample().getPath();
    run(0, "deploy", pkg);
    // written, then UndeployerProcessNT's NT class path fails to start the Undeployer: exit code 1
    assertTrue(run(1, "instructions", pkg, dir.resolve("undo").toString()).contains("BIZ2159E"));
    // The undo metadata keeps each level's status as text with its code, turns the uninstall
    // script into an Auto="N" step, and lists welcome.html as a substitution file.
    String metadata = read("undo/OrderSolution/metadata.xml");
    assertTrue(metadata.contains("<SolutionPackage Name=\"OrderSolution\" Version=\"1.0\" Status=\"activated (48)\">")
        && metadata.contains("Status=\"activated and cleaned up (64)\"\n        IpAddress=\"localhost/")
        && metadata.contains("<Script Type=\"uninstall\" File=\"uninstall.txt\" Auto=\"N\"/>")
        && metadata.contains("<SubstitutionFile>welcome.html</SubstitutionFile>"), metadata);
    assertTrue(read("undo/OrderSolution/OrderQueues/uninstall.xml").contains("<Argument>QM1</Argument>"));
    // The undo copy of welcome.html already has its parameters expanded.
    assertTrue(read("undo/OrderSolution/OrderWeb/welcome.html").contains("Served by Default Server on localhost."));
    // The undo script deletes the two queues that deploy defined.
    assertEquals("DELETE QLOCAL('ORDERS.IN')\nDELETE QLOCAL('ORDERS.OUT')\n", read("undo/OrderSolution/OrderQueues/delete.mqsc"));

    String out = run(com.ibm.btobi.deploy.Undeployer.class, 0, dir.resolve("undo/OrderSolution").toString());
    // OrderWeb must be uninstalled before OrderQueues is deactivated, and the manual steps must be
    // printed.
    assertTrue(out.indexOf("OrderWeb: uninstalling") < out.indexOf("OrderQueues: deactivating") && out.contains("Carry out by hand:\nOn node server1")
        && out.contains("BIZ2121I Solution OrderSolution is undeployed."), out);
    assertEquals(0, new File(mq, "QM1/queues").list().length);
    // A second run on the same undo directory exits 2 with BIZ2124E, and a directory that does not
    // exist makes it exit 1.
    assertTrue(run(com.ibm.btobi.deploy.Undeployer.class, 2, dir.resolve("undo/OrderSolution").toString()).contains("BIZ2124E"));
    run(com.ibm.btobi.deploy.Undeployer.class, 1, dir.resolve("undo/NoSuch").toString());
  }

  @Test
  void runsUndeployerThatPrintsMuch() throws Exception
  {
    // a java first on PATH standing for an Undeployer that prints more than a pipe holds, then succeeds
    Path java = Files.writeString(Files.createDirectory(dir.resolve("bin")).resolve("java"),
        "#!/bin/sh\nhead -c 300000 /dev/zero\nhead -c 300000 /dev/zero >&2\n");
    java.toFile().setExecutable(true);
    path = java.getParent() + File.pathSeparator + path;
    // Exit code 0 is expected, so the instructions command must finish with the fake java's large
    // output.
    run(0, "instructions", sample().getPath(), dir.resolve("undo").toString());
  }
}
