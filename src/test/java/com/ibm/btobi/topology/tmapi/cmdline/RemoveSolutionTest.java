/*
 * Runs the RemoveSolution command in a child JVM against the sample topology in its own WebDAV
 * collection. BeforeAll uploads the sample and writes a tmapi.properties file that points at that
 * collection and at a repository in a temporary directory. run puts the directory of that file
 * first on the child's class path and writes one answer line to the child's standard input. It
 * returns the combined output, which the tests search for message ids. The server copy and the
 * lock state show what the command changed.
 */
package com.ibm.btobi.topology.tmapi.cmdline;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.btobi.topology.tmapi.ITopologyManager;
import com.ibm.btobi.topology.tmapi.TopologyManagerFactory;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.ResourceBundle;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The RemoveSolution command run as a program, its confirmation answered on standard input,
 * against the sample topology in a WebDAV collection of its own.
 */
class RemoveSolutionTest
{
  /**
   * The nanoTime suffix gives each run a collection of its own.
   */
  static String url = ResourceBundle.getBundle("tmapi").getString("webDav.url") + "/remove-" + System.nanoTime();

  @TempDir
  static Path dir;

  static String request(String method, String file, HttpRequest.BodyPublisher body) throws Exception
  {
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url + "/" + file)).method(method, body)
        .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("http:http".getBytes())).build(),
        HttpResponse.BodyHandlers.ofString()).body();
  }

  @BeforeAll
  static void upload() throws Exception
  {
    // Status codes are not checked here; the tests show the effect by reading the file back.
    request("MKCOL", "", HttpRequest.BodyPublishers.noBody());
    request("PUT", "topology.xmi", HttpRequest.BodyPublishers.ofFile(Path.of("topology/topology.xmi")));
    Files.writeString(dir.resolve("tmapi.properties"), "webDav.url=" + url + "\nwebDav.repository=" + dir.resolve("repository")
        + "\nwebDav.username=http\nwebDav.password=http\ntopology.predefined.path=topology/predefined\n");
  }

  /** Runs the command with the given standard input; returns what it printed. */
  static String run(String answer, String... args) throws Exception
  {
    return run(dir, answer, args);
  }

  /** As run, with the tmapi.properties of the given directory. */
  static String run(Path config, String answer, String... args) throws Exception
  {
    // The config directory comes first on the class path, so its tmapi.properties is found before
    // any other. The trace directory of this JVM is passed on.
    ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
        "-Dbtobi.trace.dir=" + System.getProperty("btobi.trace.dir"),
        "-cp", config + File.pathSeparator + System.getProperty("java.class.path"), RemoveSolution.class.getName());
    pb.command().addAll(java.util.Arrays.asList(args));
    Process p = pb.redirectErrorStream(true).start();
    // Sends the answer and a newline, then closes standard input, so that any further read ends.
    p.getOutputStream().write((answer + "\n").getBytes());
    p.getOutputStream().close();
    assertTrue(p.waitFor(60, TimeUnit.SECONDS), "RemoveSolution did not end");
    return new String(p.getInputStream().readAllBytes());
  }

  @Test
  void removesSolution() throws Exception
  {
    ITopologyManager client = TopologyManagerFactory.getTopologyManager(url, dir.resolve("client").toString(), "http", "http");
    String before = request("GET", "topology.xmi", HttpRequest.BodyPublishers.noBody());
    // An unknown id must give BIZ1200S, leave no lock, and leave the server file unchanged byte
    // for byte.
    String out = run("y", "-id", "NoSuch");
    assertTrue(out.contains("BIZ1200S"), out);
    assertFalse(client.isTopologyLocked());
    assertEquals(before, request("GET", "topology.xmi", HttpRequest.BodyPublishers.noBody()));

    // "YES" is accepted as confirmation, while "n" is refused in refusesWrongAnswerAndArguments.
    out = run("YES", "-id", "SampleSolution");
    assertTrue(out.contains("BIZ1193I") && out.contains("BIZ1190I"), out);
    assertFalse(client.isTopologyLocked());
    String after = request("GET", "topology.xmi", HttpRequest.BodyPublishers.noBody());
    // The solution and both of its components are gone, while the facility bfm_mq stays.
    assertFalse(after.contains("SampleSolution") || after.contains("SampleQueues") || after.contains("SampleWeb"), after);
    assertTrue(after.contains("bfm_mq"));
  }

  @Test
  void refusesWrongAnswerAndArguments() throws Exception
  {
    String out = run("n", "-id", "SampleSolution");
    assertTrue(out.contains("BIZ1202S") && !out.contains("BIZ1193I"), out);
    // With no arguments, an unknown option, or -id without a value, the command prints the message
    // ids checked here.
    assertTrue(run("y").contains("BIZ1189I"));
    out = run("y", "-name", "SampleSolution");
    assertTrue(out.contains("BIZ1191S") && out.contains("BIZ1189I"), out);
    assertTrue(run("y", "-id").contains("BIZ1192S"));
  }

  @Test
  void reportsUnreachableServer() throws Exception
  {
    Path config = Files.createDirectories(dir.resolve("stopped"));
    // a server that does not answer, and a URL that gives no topology manager
    for (String url : new String[] {"http://127.0.0.1:18089/topology", "http://127.0.0.1:18089/a b"}) {
      // The same properties file is rewritten for each URL. Both cases must give BIZ1187S, remove
      // nothing, and end without an uncaught exception.
      Files.writeString(config.resolve("tmapi.properties"), "webDav.url=" + url + "\nwebDav.repository="
          + dir.resolve("s") + "\nwebDav.username=http\nwebDav.password=http\ntopology.predefined.path=" + dir + "\n");
      String out = run(config, "y", "-id", "SampleSolution");
      assertTrue(out.contains("BIZ1187S") && !out.contains("BIZ1193I") && !out.contains("Exception in thread"), out);
    }
  }
}
