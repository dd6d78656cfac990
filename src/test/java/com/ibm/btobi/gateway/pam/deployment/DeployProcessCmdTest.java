/*
 * Starts one process server for the whole class, with user op and a processes directory, then runs
 * DeployProcessCmd.main against localhost and checks what it printed. A valid process file must
 * end up copied into the processes directory. A malformed file, a missing file and a wrong
 * password must each give a specific message, and nothing may be stored for the malformed file.
 */
package com.ibm.btobi.gateway.pam.deployment;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pamserver.ProcessServer;

/**
 * Deploys process files with the command against the process server stand-in.
 */
class DeployProcessCmdTest
{
  @TempDir
  static Path dir;

  @BeforeAll
  static void server() throws Exception
  {
    Files.writeString(dir.resolve("server.properties"),
        "user.op=secret\npartner.name=Acme\npartner.id=AC01\nprocesses=" + dir.resolve("processes") + "\n");
    // Port 19101 differs from the 19102 AdapterVerifyTest uses, so the two servers do not collide
    // if both start in one JVM.
    System.setProperty("btobi.pam.port", "19101");
    ProcessServer.main(new String[] { dir.resolve("server.properties").toString() });
    Files.writeString(dir.resolve("order.xml"), "<process name=\"Order\"><step/></process>");
    // Tags left unclosed, so the server must refuse the file.
    Files.writeString(dir.resolve("bad.xml"), "<process><step>");
  }

  /** Runs the command as user op on this machine and gives what it printed. */
  private static String deploy(String password, String file)
  {
    // System.out is swapped for a buffer and restored in the finally block, so a throwing main
    // cannot leave output captured.
    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    System.setOut(new PrintStream(printed, true));
    try {
      DeployProcessCmd.main(new String[] { "b", "-userid", "op", "-password", password, "-machine", "localhost",
          "-filename", dir.resolve(file).toString() });
    } finally {
      System.setOut(out);
    }
    return printed.toString();
  }

  @Test
  void deploysProcess() throws Exception
  {
    assertFalse(deploy("secret", "order.xml").contains("Exception"));
    // The stored copy must have exactly the content of the submitted file.
    assertEquals(Files.readString(dir.resolve("order.xml")), Files.readString(dir.resolve("processes/order.xml")));
  }

  @Test
  void refusesMalformedProcessesMissingFilesAndWrongLogon()
  {
    String refused = deploy("secret", "bad.xml");
    assertTrue(refused.contains("SolutionImportExportException: The process server refused the process file"), refused);
    assertFalse(Files.exists(dir.resolve("processes/bad.xml")));
    // none.xml is never written, so the command must report a missing process file.
    assertTrue(deploy("secret", "none.xml").contains("SolutionImportExportException: The process file"));

    String connection = ResourceBundle.getBundle("com.ibm.btobi.gateway.pam.tools.ToolsResource").getString("message.connection");
    // With a wrong password, the only output is the connection message from the tools resource
    // bundle.
    assertEquals(connection, deploy("wrong", "order.xml").trim());
  }
}
