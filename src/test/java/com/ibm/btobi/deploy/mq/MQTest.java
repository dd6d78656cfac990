/*
 * Runs MQ.runMQSCScript on real script files and checks three things: the Status it returns, the
 * text the call adds to the DEPLOY_ADMIN trace, and the queue files it leaves under the state
 * directory. A one-time setup creates the QM.TEST and QM.DEFAULT queue-manager directories and
 * writes two scripts into a temporary directory shared by all tests. The run helper records the
 * trace length before each call, so each assertion sees only that call's messages.
 */
package com.ibm.btobi.deploy.mq;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.btobi.deploy.Status;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs MQSC scripts through the MQ plug-in against the command-line stand-in.
 */
class MQTest
{
  /**
   * Taken from the BTOBI_MQ_STATE environment variable, which must be set, because new File(null)
   * throws NullPointerException; the queue files checked below are looked up under this same
   * directory.
   */
  static File state = new File(System.getenv("BTOBI_MQ_STATE"));
  static File adminTrace = new File(System.getProperty("btobi.trace.dir"), "DEPLOY_ADMIN.trc");

  @TempDir
  static Path resources;

  @BeforeAll
  static void queueManager() throws Exception
  {
    // Only these two queue managers exist; QM.NONE in errorPathsGiveError has no directory and is
    // expected to fail, and a null queue manager lands in QM.DEFAULT.
    new File(state, "QM.TEST").mkdirs();
    new File(state, "QM.DEFAULT").mkdirs();
    // Has a comment line starting with '*' and a command continued with a trailing '+'; the later
    // MAXDEPTH(500) check on APP.IN shows the continuation was joined to its DEFINE.
    Files.writeString(resources.resolve("two.mqsc"),
        "* two queues\nDEFINE QLOCAL('APP.IN') REPLACE +\n  MAXDEPTH(500)\nDEFINE QLOCAL('APP.OUT') REPLACE\n");
    // The first command is valid and the second has an unclosed parenthesis, so the run is
    // expected to end UNKNOWN while APP.BAD is still created.
    Files.writeString(resources.resolve("bad.mqsc"), "DEFINE QLOCAL('APP.BAD') REPLACE\nDEFINE QLOCAL(APP.X\n");
  }

  /** Runs a script and gives the status with what the run added to the admin trace. */
  private static String run(String qManager, String script, Status expected) throws Exception
  {
    // File.length gives 0 for a trace that does not exist yet, so the first run returns the whole
    // file.
    long before = adminTrace.length();
    assertSame(expected, new MQ(resources.toFile()).runMQSCScript(qManager, script));
    String trace = Files.readString(adminTrace.toPath());
    // Math.min keeps substring in range if the trace is shorter than before the call, for example
    // after being replaced.
    return trace.substring((int) Math.min(before, trace.length()));
  }

  @Test
  void runsScriptsAndMapsReturnCodes() throws Exception
  {
    assertTrue(run("QM.TEST", "two.mqsc", Status.OK).contains("BIZ2650I"));
    File queues = new File(state, "QM.TEST/queues");
    assertTrue(new File(queues, "APP.IN").isFile());
    assertTrue(new File(queues, "APP.OUT").isFile());
    assertTrue(Files.readString(new File(queues, "APP.IN").toPath()).contains("MAXDEPTH(500)"));

    assertTrue(run(null, "two.mqsc", Status.OK).contains("BIZ2650I"));
    assertTrue(new File(state, "QM.DEFAULT/queues/APP.OUT").isFile());

    assertTrue(run("QM.TEST", "bad.mqsc", Status.UNKNOWN).contains("BIZ2656E"));
    assertTrue(new File(queues, "APP.BAD").isFile());
  }

  @Test
  void errorPathsGiveError() throws Exception
  {
    assertTrue(run("QM.NONE", "two.mqsc", Status.ERROR).contains("BIZ2654E"));
    assertTrue(run("QM.TEST", "missing.mqsc", Status.ERROR).contains("BIZ2652E"));
    // A name with a space gets the same BIZ2654E as a queue manager that does not exist.
    assertTrue(run("QM TEST", "two.mqsc", Status.ERROR).contains("BIZ2654E"));
    assertTrue(run("QM.TEST", null, Status.ERROR).contains("BIZ2657E"));
  }
}
