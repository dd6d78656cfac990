/*
 * Tests the topology manager against a live WebDAV server. In BeforeAll, it creates a collection
 * with a unique name and uploads the sample topology over raw HTTP with Basic authentication.
 * Managers are made by client, and each one gets its own local repository directory under a shared
 * temporary directory. A manager created again on the same name therefore shares that repository.
 * The tests cover locking between two clients, storing and its backup file, the mapping of server
 * errors to exceptions, and a trace failure in a child JVM.
 */
package com.ibm.btobi.topology.tmapi;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Check out, store, check in and unlock of the sample topology on the WebDAV server of
 * tmapi.properties (started by stubs/bin/webdav-server), each run in a collection of its own.
 */
class TopologyManagerTest
{
  static final File SAMPLE = new File("topology/topology.xmi");
  /**
   * The nanoTime suffix gives each run a new collection, so MKCOL can answer 201.
   */
  static String url = ResourceBundle.getBundle("tmapi").getString("webDav.url") + "/test-" + System.nanoTime();
  static HttpClient http = HttpClient.newHttpClient();

  /**
   * Static because upload is static. client names such as "a", "b" and "reader" keep the
   * repositories apart.
   */
  @TempDir
  static Path dir;

  static HttpResponse<String> request(String method, String file, HttpRequest.BodyPublisher body) throws Exception
  {
    // Sends the credentials "http:http" as a Basic header on every request.
    return http.send(HttpRequest.newBuilder(URI.create(url + "/" + file)).method(method, body)
        .header("Authorization", "Basic " + Base64.getEncoder().encodeToString("http:http".getBytes())).build(),
        HttpResponse.BodyHandlers.ofString());
  }

  @BeforeAll
  static void upload() throws Exception
  {
    assertEquals(201, request("MKCOL", "", HttpRequest.BodyPublishers.noBody()).statusCode());
    assertEquals(201, request("PUT", "topology.xmi", HttpRequest.BodyPublishers.ofFile(SAMPLE.toPath())).statusCode());
  }

  static ITopologyManager client(String name) throws Exception
  {
    // The second argument is the local repository directory. A second client("a") uses the same
    // directory and so holds the same lock.
    return TopologyManagerFactory.getTopologyManager(url, dir.resolve(name).toString(), "http", "http");
  }

  static ITopologyObject server1(ITopology topology) throws Exception
  {
    // Takes the first computer system of the topology, which the tests treat as server1.
    return (ITopologyObject)((Topology)topology).getTopologyData().getComputerSystems().iterator().next();
  }

  /** Returns wsbiInstallDir of server1 in a file on the server. */
  static String serverCopy(String file) throws Exception
  {
    Path local = dir.resolve(file);
    // Downloads the file from the server and parses it through a separate "reader" client. For
    // example, after the store, topology.xmi gives "/opt/stored", while topxmi.bac still gives
    // "/opt/wsbi".
    Files.writeString(local, request("GET", file, HttpRequest.BodyPublishers.noBody()).body());
    return server1(client("reader").getLocalTopology(local.toFile())).getProperty("wsbiInstallDir");
  }

  @Test
  void checkOutStoreAndUnlock() throws Exception
  {
    ITopologyManager a = client("a");
    ITopologyManager b = client("b");
    assertEquals("SampleTopology", a.getTopology().getID());
    assertFalse(a.isTopologyLocked());

    ITopology topology = a.getTopology(true);
    assertTrue(a.isTopologyLocked());
    assertTrue(a.isTopologyLockedByClient());
    assertTrue(b.isTopologyLocked());
    assertFalse(b.isTopologyLockedByClient());
    // While a holds the lock, b can only read. Locking, unlocking or storing throws.
    assertThrows(TmapiTopologyLockedException.class, () -> b.getTopology(true));
    assertThrows(TmapiTopologyNotLockedByUserException.class, () -> b.unlockTopology());
    ITopology readOnly = b.getTopology();
    assertThrows(TmapiTopologyNotLockedByUserException.class, () -> b.storeTopology(readOnly));

    server1(topology).setProperty("wsbiInstallDir", "/opt/stored");
    // Storing also releases the lock.
    a.storeTopology(topology);
    assertFalse(a.isTopologyLocked());
    assertEquals("/opt/stored", serverCopy("topology.xmi"));
    assertEquals("/opt/wsbi", serverCopy("topxmi.bac"));
    // With no lock held, unlocking throws TmapiTopologyNotLockedException.
    assertThrows(TmapiTopologyNotLockedException.class, () -> a.unlockTopology());

    // a later run with the same repository holds the lock that an earlier one took
    topology = a.getTopology(true);
    server1(topology).setProperty("wsbiInstallDir", "/opt/unstored");
    // A new manager on repository "a" counts the lock as its own. Unlocking discards the unstored
    // "/opt/unstored", so the server keeps "/opt/stored".
    ITopologyManager again = client("a");
    assertTrue(again.isTopologyLockedByClient());
    again.unlockTopology();
    assertFalse(b.isTopologyLocked());
    assertEquals("/opt/stored", serverCopy("topology.xmi"));
    // Leaves the collection unlocked for the other tests.
    b.getTopology(true);
    b.unlockTopology();
  }

  @Test
  void serverErrorsAreMapped() throws Exception
  {
    // A wrong password gives the authorisation exception, both on a plain read and on a locking
    // read.
    ITopologyManager wrongPassword = TopologyManagerFactory.getTopologyManager(url, dir.resolve("w").toString(), "http", "nothttp");
    assertThrows(TmapiTopologyAuthorisationException.class, () -> wrongPassword.getTopology());
    assertThrows(TmapiTopologyAuthorisationException.class, () -> wrongPassword.getTopology(true));
    // The tests expect no server to answer on port 18089, which gives the connection exception.
    ITopologyManager stopped = TopologyManagerFactory.getTopologyManager("http://127.0.0.1:18089/topology",
        dir.resolve("s").toString(), "http", "http");
    assertThrows(TmapiWebDavConnectionException.class, () -> stopped.getTopology());
    assertThrows(TmapiWebDavConnectionException.class, () -> stopped.isTopologyLocked());
    // A path with no topology maps to TmapiWebDavException on read and to not-locked on unlock.
    ITopologyManager noTopology = TopologyManagerFactory.getTopologyManager(url + "/none", dir.resolve("n").toString(), "http", "http");
    assertThrows(TmapiWebDavException.class, () -> noTopology.getTopology());
    assertThrows(TmapiTopologyNotLockedException.class, () -> noTopology.unlockTopology());
    // A URL with a space already fails in the factory.
    assertThrows(TmapiWebDavConnectionException.class,
        () -> TopologyManagerFactory.getTopologyManager("http://127.0.0.1:18080/a b", dir.resolve("u").toString(), "http", "http"));
  }

  @Test
  void traceFailureIsReported() throws Exception
  {
    // The trace directory is a plain file.
    Path notADirectory = Files.writeString(dir.resolve("trace"), "");
    Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dbtobi.trace.dir=" + notADirectory,
        "-cp", System.getProperty("java.class.path"), "examples.TopologyExample", "server1", "owner", "ops")
        .redirectErrorStream(true).start();
    // readAllBytes returns at end of stream, after the child has closed its output. The child must
    // report the trace exception without a NullPointerException.
    String out = new String(p.getInputStream().readAllBytes());
    assertTrue(out.contains("TmapiException: Exception with trace") && !out.contains("NullPointerException"), out);
  }
}
