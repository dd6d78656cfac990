/*
 * Tests the deploy Framework end to end against one target host. Each test builds zip archives in
 * a temporary directory and downloads them to the target's resource directory. It runs XML scripts
 * of MQ steps and checks the queue files under the MQ state directory, the DEPLOY_ADMIN trace file
 * and the resource directory. The framework instance, the event listener and the trace file are
 * shared by the tests, and each test removes its archives at the end. Trace checks look only at
 * text written after a recorded file length.
 */
package com.ibm.btobi.deploy;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Downloads archives to this machine and runs scripts of MQ plug-in steps
 * through the framework, against the MQ command-line stand-in.
 */
class FrameworkTest
{
  /**
   * A queue defined on QM.FW shows up as a file named after the queue in this directory.
   */
  static File queues = new File(System.getenv("BTOBI_MQ_STATE"), "QM.FW/queues");
  /**
   * Named after the tracer, as TraceFactory writes <name>.trc in btobi.trace.dir.
   */
  static File adminTrace = new File(System.getProperty("btobi.trace.dir"), "DEPLOY_ADMIN.trc");
  /**
   * The target's resources live in a directory named after its address, under
   * btobi.deploy.resource.dir.
   */
  static File resources = new File(System.getProperty("btobi.deploy.resource.dir"), "127.0.0.1");
  static InetAddress target;
  static Framework framework;

  @TempDir
  static Path archives;

  @BeforeAll
  static void setUp() throws Exception
  {
    // Creates the QM.FW directory but not its queues directory. No directory is made for QM.NONE,
    // which the first test expects to fail.
    queues.getParentFile().mkdirs();
    target = InetAddress.getByName("127.0.0.1");
    framework = Framework.getFramework();
  }

  /** Makes a zip of the entries, given as name and content pairs. */
  static URL zip(String name, String... entries) throws Exception
  {
    File file = archives.resolve(name).toFile();
    try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
      // Entries come as name, content pairs. zip("empty.zip") gives an archive with no entries.
      for (int i = 0; i < entries.length; i += 2) {
        out.putNextEntry(new ZipEntry(entries[i]));
        out.write(entries[i + 1].getBytes());
      }
    }
    // The file URL is what the framework downloads from. Appending "x" to it gives a URL with no
    // file behind it.
    return file.toURI().toURL();
  }

  static String step(String queueManager, String script)
  {
    return "<Step Class='com.ibm.btobi.deploy.mq.MQ' Method='runMQSCScript'>"
        + "<Argument>" + queueManager + "</Argument><Argument> " + script + " </Argument></Step>";
  }

  static String trace(long from) throws Exception
  {
    // Returns the trace text written after the file had length from. For example, from 1200 skips
    // the first 1200 characters.
    return Files.readString(adminTrace.toPath()).substring((int) from);
  }

  @Test
  void runsStepsOnThePlugInsUntilAnError() throws Exception
  {
    // The second DEFINE in out.mqsc has an unclosed parenthesis, so FW.OUT is created but that
    // step ends UNKNOWN.
    assertSame(Status.OK, framework.downloadArchiveResource(zip("mq.zip",
        "mq/in.mqsc", "DEFINE QLOCAL('FW.IN') REPLACE\n", "mq/out.mqsc", "DEFINE QLOCAL('FW.OUT') REPLACE\nDEFINE QLOCAL(FW.X\n"), target));
    Vector events = new Vector();
    // The listener collects one ArtifactEvent per step, across every later execute.
    framework.addArtifactEventListener(events::add);

    Status[] statuses = framework.execute("<Script>" + step("QM.FW", "mq/in.mqsc") + step("QM.FW", "mq/out.mqsc") + "</Script>", target);
    // One status per step: in.mqsc gives OK and the faulty out.mqsc gives UNKNOWN.
    assertArrayEquals(new Status[] { Status.OK, Status.UNKNOWN }, statuses);
    assertTrue(new File(queues, "FW.IN").isFile() && new File(queues, "FW.OUT").isFile());
    assertEquals(2, events.size());
    assertSame(Status.UNKNOWN, ((ArtifactEvent) events.get(1)).getStatus());

    long before = adminTrace.length();
    // Deleting FW.IN lets the later assertFalse show that the second step never ran.
    new File(queues, "FW.IN").delete();
    statuses = framework.execute("<Script>" + step("QM.NONE", "mq/in.mqsc") + step("QM.FW", "mq/in.mqsc") + "</Script>", target);
    // The step on QM.NONE fails with ERROR and execution stops there, so only one status is
    // returned.
    assertArrayEquals(new Status[] { Status.ERROR }, statuses);
    assertFalse(new File(queues, "FW.IN").exists());
    assertTrue(trace(before).contains("BIZ2008E"));
    // The events list still holds the two events from the first execute, so index 2 is this run's
    // first step.
    assertSame(Status.ERROR, ((ArtifactEvent) events.get(2)).getStatus());

    assertSame(Status.OK, framework.removeArchiveResource(target));
    assertFalse(resources.exists());
  }

  @Test
  void resourceDirectoryLastsUntilEveryArchiveIsRemoved() throws Exception
  {
    // b.zip is downloaded twice, yet two removals empty the directory, so a repeated archive
    // counts only once.
    assertSame(Status.OK, framework.downloadArchiveResource(zip("a.zip", "a/x.mqsc", "A"), target));
    assertSame(Status.OK, framework.downloadArchiveResource(zip("b.zip", "b/y.mqsc", "B"), target));
    assertSame(Status.OK, framework.downloadArchiveResource(zip("b.zip", "b/y.mqsc", "B"), target));
    assertTrue(new File(resources, "a/x.mqsc").isFile() && new File(resources, "b/y.mqsc").isFile());
    assertSame(Status.OK, framework.removeArchiveResource(target));
    assertTrue(new File(resources, "a/x.mqsc").isFile());
    assertSame(Status.OK, framework.removeArchiveResource(target));
    assertFalse(resources.exists());
    // Removing when no archive is left gives WARNING, not ERROR.
    assertSame(Status.WARNING, framework.removeArchiveResource(target));

    long before = adminTrace.length();
    // An archive with no entries and one whose entry climbs out with ../ are both rejected with
    // ERROR. Together they must leave BIZ2003E and BIZ2001E in the trace.
    assertSame(Status.ERROR, framework.downloadArchiveResource(zip("empty.zip"), target));
    assertSame(Status.ERROR, framework.downloadArchiveResource(zip("up.zip", "../up.mqsc", "U"), target));
    assertFalse(new File(resources.getParentFile(), "up.mqsc").exists());
    assertTrue(trace(before).contains("BIZ2003E") && trace(before).contains("BIZ2001E"));
    // A URL with no file behind it throws FrameworkException instead of returning a status.
    assertThrows(FrameworkException.class, () -> framework.downloadArchiveResource(new URL(zip("c.zip") + "x"), target));
    // Cleanup after the failed downloads; its status is not checked.
    framework.removeArchiveResource(target);
  }

  @Test
  void badScriptsFailBeforeAnyStepRuns() throws Exception
  {
    // mq/none.mqsc is never downloaded, which does not matter here because no step may run.
    String good = step("QM.FW", "mq/none.mqsc");
    // In order: unclosed script, empty script, an unknown Run element, class MQX, class Status,
    // method wait, and an Init element inside a step.
    String[] bad = {
      "<Script>" + good,
      "<Script/>",
      "<Script>" + good + "<Run/></Script>",
      "<Script>" + good + good.replace("MQ'", "MQX'") + "</Script>",
      "<Script>" + good + good.replace("mq.MQ", "Status") + "</Script>",
      "<Script>" + good + good.replace("runMQSCScript", "wait") + "</Script>",
      "<Script>" + good + good.replace("<Argument>", "<Init/><Argument>") + "</Script>",
    };
    long before = adminTrace.length();
    for (int i = 0; i < bad.length; i++) {
      String script = bad[i];
      // The script is the assertion message, so a failure names the script that was accepted.
      assertThrows(FrameworkException.class, () -> framework.execute(script, target), script);
    }
    String trace = trace(before);
    // BIZ2652E must not appear, since the test expects every script to be rejected before any step
    // runs.
    assertFalse(trace.contains("BIZ2652E"));
    for (String key : new String[] { "BIZ2005E", "BIZ2011E", "BIZ3306E", "BIZ3301E" }) {
      assertTrue(trace.contains(key), key);
    }
  }
}
