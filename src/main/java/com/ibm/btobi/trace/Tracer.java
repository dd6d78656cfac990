package com.ibm.btobi.trace;

import com.ibm.epic.trace.client.EpicTraceClient;
import com.ibm.epic.trace.exception.EpicTraceException;

import java.io.File;
import java.util.Arrays;
import java.util.ResourceBundle;

/**
 * A trace client with the entry, exit and dump calls of the BtoBI code.
 * Entry and exit records use the service keys common.entry, common.exit
 * and common.exitVoid.
 */
public class Tracer extends EpicTraceClient
{
  public Tracer(String name, File traceFile, ResourceBundle messages) throws EpicTraceException
  {
    super(name, traceFile, messages);
  }

  public boolean isLogging()
  {
    return isLogging;
  }

  public void writeEntry(Object obj, String methodName)
  {
    writeEntry(obj, methodName, "");
  }

  public void writeEntry(Object obj, String methodName, String parameters)
  {
    writeTrace(1L, obj, methodName, "common.entry", new String[] { methodName, parameters });
  }

  public void writeExit(Object obj, String methodName)
  {
    writeTrace(1L, obj, methodName, "common.exitVoid", new String[] { methodName });
  }

  public void writeExit(Object obj, String methodName, String result)
  {
    writeTrace(1L, obj, methodName, "common.exit", new String[] { methodName, result });
  }

  /**
   * Gives the text of a value for a trace record.
   */
  public String dump(Object obj)
  {
    if (obj instanceof Object[]) {
      return Arrays.asList((Object[]) obj).toString();
    }
    return String.valueOf(obj);
  }
}
