package com.ibm.btobi.deploy;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * Runs operating system commands for the deploy plug-ins.
 */
public class ProcessUtility
{
  private static ProcessUtility processUtility = new ProcessUtility();

  public static ProcessUtility getProcessUtility()
  {
    return processUtility;
  }

  /**
   * Runs the command and waits for it to end.
   * @throws IOException if the command cannot be started
   */
  public ProcessResult execute(String command) throws IOException
  {
    return execute(command, null);
  }

  /**
   * Runs the command with the file as its standard input, and waits for it
   * to end. The result's message holds what the command wrote.
   * @throws IOException if the command cannot be started
   */
  public ProcessResult execute(String command, File input) throws IOException
  {
    StringTokenizer tokens = new StringTokenizer(command);
    String[] commandArray = new String[tokens.countTokens()];
    for (int i = 0; i < commandArray.length; i++) {
      commandArray[i] = tokens.nextToken();
    }
    ProcessBuilder builder = new ProcessBuilder(commandArray).redirectErrorStream(true);
    if (input != null) {
      builder.redirectInput(input);
    }
    Process process = builder.start();
    String output = new String(process.getInputStream().readAllBytes());
    try {
      return new ProcessResult(process.waitFor(), output, Status.OK);
    } catch (InterruptedException e) {
      process.destroy();
      return new ProcessResult(-1, output, Status.ERROR);
    }
  }
}
