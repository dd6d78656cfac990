/*
 * Stand-in for the trace service's client: appends one line a record to a
 * trace file, the message text looked up by key in a resource bundle and
 * formatted with the record's arguments.
 */
package com.ibm.epic.trace.client;

import com.ibm.epic.trace.exception.EpicTraceException;
import com.ibm.logging.Gate;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class EpicTraceClient extends Gate
{
  private String name;
  private ResourceBundle messages;
  private PrintWriter out;

  public EpicTraceClient(String name, File traceFile, ResourceBundle messages) throws EpicTraceException
  {
    this.name = name;
    this.messages = messages;
    try {
      File parent = traceFile.getAbsoluteFile().getParentFile();
      if (parent != null) {
        parent.mkdirs();
      }
      out = new PrintWriter(new FileWriter(traceFile, true), true);
    } catch (IOException e) {
      throw new EpicTraceException(traceFile + ": " + e.getMessage());
    }
  }

  public void writeTrace(long level, Object obj, String methodName, String key)
  {
    writeTrace(level, obj, methodName, key, new String[0]);
  }

  public synchronized void writeTrace(long level, Object obj, String methodName, String key, Object[] args)
  {
    String text;
    try {
      text = MessageFormat.format(messages.getString(key), args);
    } catch (MissingResourceException e) {
      text = key + " " + java.util.Arrays.asList(args);
    }
    String className = (obj == null) ? "" : obj.getClass().getName();
    out.println(new Date() + " " + name + " " + level + " " + className + "." + methodName + " " + text);
  }
}
