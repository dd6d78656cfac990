package com.ibm.btobi.trace;

import com.ibm.epic.trace.exception.EpicTraceException;

import java.io.File;
import java.util.Hashtable;
import java.util.ResourceBundle;

/**
 * Hands out the tracers by name. Each tracer writes to the file
 * <name>.trc in the directory that the system property btobi.trace.dir
 * names (default "trace"), with its message texts from the AdminMessages
 * bundle.
 */
public class TraceFactory
{
  private static Hashtable tracers = new Hashtable();

  public static synchronized Tracer getTracer(String name) throws EpicTraceException
  {
    Tracer tracer = (Tracer) tracers.get(name);
    if (tracer == null) {
      File dir = new File(System.getProperty("btobi.trace.dir", "trace"));
      tracer = new Tracer(name, new File(dir, name + ".trc"),
                          ResourceBundle.getBundle("com.ibm.btobi.trace.AdminMessages"));
      tracers.put(name, tracer);
    }
    return tracer;
  }

  /**
   * As getTracer, for callers that cannot handle a trace failure: the
   * failure is thrown as an IllegalStateException.
   */
  public static Tracer getCachedTracer(String name)
  {
    try {
      return getTracer(name);
    } catch (EpicTraceException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }
}
