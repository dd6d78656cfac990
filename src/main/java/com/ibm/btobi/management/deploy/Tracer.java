package com.ibm.btobi.management.deploy;

import com.ibm.btobi.trace.TraceFactory;

/**
 * The tracing of solution deployment: entry and exit records go to the
 * MANAGEMENT_SERVICE tracer; messages go to MANAGEMENT_ADMIN (tracer 0) or
 * MANAGEMENT_SERVICE (tracer 1).
 */
public class Tracer
{
	private static final com.ibm.btobi.trace.Tracer admin =
		TraceFactory.getCachedTracer("MANAGEMENT_ADMIN");
	private static final com.ibm.btobi.trace.Tracer service =
		TraceFactory.getCachedTracer("MANAGEMENT_SERVICE");

	public static void writeEntry(Object obj, String methodName)
	{
		if(service.isLogging)
			service.writeEntry(obj, methodName);
	}

	public static void writeEntry(Object obj, String methodName, Object parameter)
	{
		if(service.isLogging)
			service.writeEntry(obj, methodName, service.dump(parameter));
	}

	public static void writeEntry(Object obj, String methodName, Object parameter1, Object parameter2)
	{
		if(service.isLogging)
			service.writeEntry(obj, methodName,
				service.dump(parameter1) + ", " + service.dump(parameter2));
	}

	public static void writeExit(Object obj, String methodName)
	{
		if(service.isLogging)
			service.writeExit(obj, methodName);
	}

	public static void writeExit(Object obj, String methodName, Object result)
	{
		if(service.isLogging)
			service.writeExit(obj, methodName, service.dump(result));
	}

	/**
	 * Writes a message.
	 * @param tracer 0 for the admin tracer, 1 for the service tracer
	 * @param level the trace level: 1 information, 2 warning, 4 error
	 * @param obj the object writing the message
	 * @param methodName the method writing the message
	 * @param key the message key in the AdminMessages bundle
	 * @param args the message arguments
	 */
	public static void writeTrace(int tracer, long level, Object obj, String methodName,
		String key, Object[] args)
	{
		com.ibm.btobi.trace.Tracer t = (tracer == 0) ? admin : service;
		if(t.isLogging)
			t.writeTrace(level, obj, methodName, key, args);
	}
}
