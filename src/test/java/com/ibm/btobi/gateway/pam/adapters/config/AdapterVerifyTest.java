/*
 * Starts the process server in this JVM on port 19102 with one user and one partner, then runs
 * AdapterTest.main with System.out captured. It checks that a message was sent for partner
 * Acme.AC01, and that a reply and a completion message both came back carrying that message's ID
 * as their correlation ID.
 */
package com.ibm.btobi.gateway.pam.adapters.config;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import pamserver.ProcessServer;

/**
 * Runs AdapterTest against the process server stand-in.
 */
class AdapterVerifyTest
{
  @TempDir
  Path dir;

  @Test
  void receivesReplyAndCompletion() throws Exception
  {
    // The partner name and ID are printed joined by a dot, as "Acme.AC01", in the first assertion.
    Files.writeString(dir.resolve("server.properties"), "user.op=secret\npartner.name=Acme\npartner.id=AC01\n");
    Files.writeString(dir.resolve("logon.properties"), "userid=op\npassword=secret\n");
    System.setProperty("btobi.pam.port", "19102");
    System.setProperty("btobi.pam.logon", dir.resolve("logon.properties").toString());
    // The test relies on main returning while the server keeps serving, because AdapterTest runs
    // next on the same thread.
    ProcessServer.main(new String[] { dir.resolve("server.properties").toString() });

    PrintStream out = System.out;
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    // Autoflush makes each println reach the buffer; the original stream is restored in the
    // finally block even if main throws.
    System.setOut(new PrintStream(printed, true));
    try {
      AdapterTest.main(new String[0]);
    } finally {
      System.setOut(out);
    }
    String text = printed.toString();
    assertTrue(text.contains("Calling Verify Adapter for Partner Acme.AC01"), text);
    Matcher sent = Pattern.compile("Sent Message to VerifyAdapter process: \\[messageID=(\\w+)").matcher(text);
    assertTrue(sent.find(), text);
    // The trailing comma stops an ID that is a prefix of another, such as A1 of A12, from
    // matching.
    String correlated = "correlationID=" + sent.group(1) + ",";
    // The newline ties the match to the start of a line, which sets it apart from the completion
    // line checked next.
    assertTrue(Pattern.compile("\nMessage successfully received:.*" + correlated).matcher(text).find(), text);
    assertTrue(Pattern.compile("Completion message successfully received:.*" + correlated).matcher(text).find(), text);
  }
}
