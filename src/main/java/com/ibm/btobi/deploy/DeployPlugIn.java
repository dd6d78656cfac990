/*
 * Equips each deploy plug-in at construction with the DEPLOY_ADMIN and DEPLOY_SERVICE tracers, the
 * one shared ProcessUtility and a ResourceUtility of its own.
 */
package com.ibm.btobi.deploy;

import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;
import com.ibm.epic.trace.exception.EpicTraceException;

/**
 * The base of the deploy plug-ins: their tracers and utilities.
 */
public abstract class DeployPlugIn implements DeployPlugInMBean
{
  protected Tracer adminTracer;
  protected Tracer serviceTracer;
  protected ProcessUtility processUtility;
  protected ResourceUtility resourceUtility;

  public DeployPlugIn() throws EpicTraceException
  {
    adminTracer = TraceFactory.getTracer("DEPLOY_ADMIN");
    serviceTracer = TraceFactory.getTracer("DEPLOY_SERVICE");
    processUtility = ProcessUtility.getProcessUtility();
    // Runs after adminTracer is set, since the utility keeps that tracer for its reports.
    resourceUtility = new ResourceUtility(adminTracer);
  }
}
