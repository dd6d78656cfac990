package com.ibm.btobi.gateway.pam.tools;

import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;

/**
 * The trace switch of the gateway tools. The gateway classes write their
 * entry and exit records to the tracer GATEWAY (GATEWAY.trc) while the
 * switch is on; it is on until a tool switches it off.
 */
public class Trace {

    /**
     * The gateway's tracer
     */

    public static final Tracer tracer = TraceFactory.getCachedTracer("GATEWAY");

    /**
     * Switch the gateway trace on or off
     *
     * @param on true to write trace records
     */

    public static void setTrace(boolean on) {

        tracer.isLogging = on;

    }   // end of setTrace()

}   // end of class Trace
