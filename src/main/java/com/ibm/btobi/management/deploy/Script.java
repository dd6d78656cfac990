/*
 * Holds one script for an element's install, activate, deactivate or uninstall step: its raw text
 * and a cached copy with the @{...} topology parameters expanded. run takes the expanded text and
 * does one of two things. When auto is AUTO, it executes the text on a host through the deployment
 * framework. Otherwise it hands the text to the registered manual-instruction listener. On the
 * framework path, a fresh registrar of the element collects artifact events during execution, and
 * a status code of 131, from that registrar or among the returned statuses, ends the run with
 * DeployFailedException. setScript replaces the raw text and clears the cached expansion.
 */
package com.ibm.btobi.management.deploy;

import com.ibm.btobi.deploy.ArtifactEvent;
import com.ibm.btobi.deploy.ArtifactEventListener;
import com.ibm.btobi.deploy.Framework;
import com.ibm.btobi.deploy.FrameworkException;
import com.ibm.btobi.topology.tmapi.TmapiException;
import com.ibm.epic.trace.exception.EpicTraceException;

import java.net.InetAddress;
import java.text.ParseException;

/**
 * Each instance of this class represents a script to install, uninstall,
 * activate or deactivate a solution element.
 */
public class Script
{
   public static final String copyrightNotice =
      "(C) Copyright IBM Corp. 2001";

   public static final String cmvcID = 
      "@(#) src/java/com/ibm/btobi/management/deploy/Script.java, BPIP.SM, M210, M210-L010611 1.22.1.2 01/06/07 14:24:09";

   public static final String ACTIVATE = "activate";
   public static final String DEACTIVATE = "deactivate";
   public static final String INSTALL = "install";
   public static final String UNINSTALL = "uninstall";
   /**
    * Lists the four script types in the order install, activate, deactivate, uninstall.
    */
   static final String[] SCRIPT_TYPE =
   {
      INSTALL, ACTIVATE, DEACTIVATE, UNINSTALL
   };

   public static final String MANUAL = "N";
   public static final String AUTO = "Y";


   public String type;
   public String file;
   /**
    * Compared with AUTO in run: "Y" sends the script to the framework, and any other value sends
    * it to the manual-instruction listener, so it must not be null when run is called.
    */
   public String auto;

   int variant;
   String[] fileNLS;
   public String encoding;
   /**
    * Raw script text with its parameters unexpanded; isUnpacked reports true once it is non-null.
    */
   private String script;

   /**
    * Cache of the expanded script; null means not yet expanded, so getScript and substitute build
    * it again after setScript clears it.
    */
   private String subScript;

   /**
    * Parse cursor used by substitute: segmentStart and segmentLength mark the literal text before
    * the current parameter, and nextSegmentStart is the first index after its closing brace.
    */
   private int segmentStart;
   private int segmentLength;
   private int nextSegmentStart;
   private ManualInstructionListener m_manualInstructionListener;
   /**
    * Static, so one registrar is shared by every Script; it is the registrar of the element whose
    * script runs now.
    */
   private static ArtifactRegistrar artifactRegistrar;

   SolutionElement element;
   /**
    * Passed to TopologyHelper.getTopologyHelper to choose the helper that expands parameters.
    */
   boolean accessType;

   /**
    * Registers with the framework, once, a listener that hands each artifact to the shared
    * registrar, then makes the registrar a new one of this script's element, with status code 128
    * so a failure recorded by an earlier run cannot fail this one.
    */
   private void addArtifactEventListener() throws FrameworkException
   {
      final String methodName =  "addArtifactEventListener()";
      Tracer.writeEntry(this, methodName);

      if (artifactRegistrar == null)
      {
         try
         {
            Framework.getFramework().addArtifactEventListener(
               new ArtifactEventListener()
               {
                  public void artifactProcessed(ArtifactEvent event)
                  {
                     artifactRegistrar.artifactProcessed(event);
                  }
               });
         }
         catch (EpicTraceException e)
         {
            throw new RuntimeEmbeddedException(e);
         }
      }
      artifactRegistrar = new ArtifactRegistrar(element);
      artifactRegistrar.status = new Status(128);

      Tracer.writeExit(this, methodName);
   }

   public void addManualInstructionListener(
      ManualInstructionListener manualInstructionListener)
   {
      final String methodName =
         "addManualInstructionListener(ManualInstructionListener)";
      Tracer.writeEntry(
         this,
         methodName,
         manualInstructionListener);
      m_manualInstructionListener = manualInstructionListener;
      Tracer.writeExit(this, methodName);
   }

   private String findNextParameter() throws
      ParseException,
      TmapiException
   {
      final String methodName = "findNextParameter()";
      Tracer.writeEntry(this, methodName);

      // Each search resumes just past the previous parameter's closing brace, so parameters are
      // found left to right.
      segmentStart = nextSegmentStart;

      int[] moves = moveTo("@{", segmentStart);
      if (moves[0] == -1)
      {
         Tracer.writeExit(this, methodName, "null");
         return null;
      }

      int moveIndex = moves[0];
      segmentLength = moves[1];

      // If a "@{" has no closing brace, null is returned with nextSegmentStart unchanged, so
      // substitute copies the unclosed parameter through as literal text.
      moves = moveTo("}", moveIndex);
      if (moves[0] == -1)
      {
         Tracer.writeExit(this, methodName, "null");
         return null;
      }

      nextSegmentStart = moves[0];

      // The parameter is the text between the delimiters, without them; for "a@{x}b" that is "x".
      String param = script.substring(moveIndex, moveIndex + moves[1]);
      // Each parameter is resolved against the element's component and subcomponent.
      String result = TopologyHelper.getTopologyHelper(accessType).substitute(
         element.component,
         element.subcomponent,
         param);
      Tracer.writeExit(this, methodName, result);
      return result;
   }

   /**
    * @return the script with its parameters expanded
    */
   protected String getScript() throws ParseException, TmapiException
   {
      final String methodName =  "getScript()";
      Tracer.writeEntry(this, methodName);

      // Expansion runs only once per raw text; later calls return the cached string.
      if (subScript == null)
      {
         subScript =
            TopologyHelper.getTopologyHelper(accessType).expand(
               element.component,
               element.subcomponent,
               script);
      }

      Tracer.writeExit(this, methodName, subScript);
      return subScript;
   }

   private void handleFrameworkStatusList(
      com.ibm.btobi.deploy.Status[] frameworkStatusList,
      String hostName)
         throws DeployFailedException
   {
      final String methodName =  "handleFrameworkStatusList(com.ibm.btobi.deploy.Status[])";
      Tracer.writeEntry(
         this,
         methodName,
         frameworkStatusList);

      Status[] statusList = new Status[frameworkStatusList.length];
      for (int i = 0; i < frameworkStatusList.length; ++i)
         statusList[i] = new Status(frameworkStatusList[i]);

      // Codes index the array directly, so every returned code must lie between 0 and 254.
      int[] statusCount = new int[255];

      // Reads element 0 unguarded, so the framework must return at least one status.
      int maximumStatusCode = statusList[0].getCode();
      ++statusCount[maximumStatusCode];
      Status significantStatus = statusList[0];

      for (int i = 1; i < statusList.length; ++i)
      {
         int statusCode = statusList[i].getCode();
         ++statusCount[statusCode];
         // Strictly greater, so when several statuses share the highest code the first of them is
         // kept. For codes 128, 130, 129, 130, the highest is 130, the status at index 1 is kept,
         // and the counts are 130:2, 129:1, 128:1, as BIZ2103W reports them.
         if (statusCode > maximumStatusCode)
         {
            maximumStatusCode = statusCode;
            significantStatus = statusList[i];
         }
      }

      // The package is updated before the switch, so even a failing run records its significant
      // status.
      element.solutionPackage.updateFrameworkStatus(significantStatus);

      // The highest code selects the message: 128 informational, 129 and 130 warnings, 131 an
      // error that aborts the deployment; any other highest code is ignored here.
      switch (maximumStatusCode)
      {
         case 128 :
            Tracer.writeTrace(0,
                              1L,
                              this,
                              methodName,
                              "BIZ2101I",
                              new Object[] {element.name, Messages.getPhased(type), new Integer(statusCount[128]), hostName});
            break;
         case 129 :
            Tracer.writeTrace(0,
                              2L,
                              this,
                              methodName,
                              "BIZ2104W",
                              new Object[] {element.name, Messages.getPhased(type), new Integer(statusCount[129]), new Integer(statusCount[128]), hostName});
            break;
         case 130 :
            Tracer.writeTrace(0,
                              2L,
                              this,
                              methodName,
                              "BIZ2103W",
                              new Object[] {element.name, Messages.getPhased(type), new Integer(statusCount[130]), new Integer(statusCount[129]), new Integer(statusCount[128]), hostName});
            break;
         case 131 :
            Tracer.writeTrace(0,
                              4L,
                              this,
                              methodName,
                              "BIZ2102E",
                              new Object[] {element.name, Messages.getPhased(type), new Integer(statusCount[131]), new Integer(statusCount[130]), new Integer(statusCount[129]), new Integer(statusCount[128]), hostName});
            throw new DeployFailedException();
         default :
            break;
      }
      Tracer.writeExit(
         this,
         methodName);
   }

   protected boolean isUnpacked()
   {
      final String methodName = "isUnpacked()";
      Tracer.writeEntry(this, methodName);
      Tracer.writeExit(this, methodName, ((script != null) ? "true" : "false"));
      return (script != null);
   }

   private int[] moveTo(String text, int start)
   {
      final String methodName = "moveTo(String, int)";
      Tracer.writeEntry(this, methodName);
      int length;
      int next;
      // Returns {index just after the match, distance from start to the match}, or {-1, 0} when
      // there is no match. In "a@{x}b", searching "@{" from 0 gives {3, 1}, and "}" from 3 gives
      // {5, 1}.
      int index = script.indexOf(text, start);
      if (index == -1)
      {
         next = -1;
         length = 0;
      }
      else
      {
         next = index + text.length();
         length = index - start;
      }

      int[] result = new int[2];
      result[0] = next;
      result[1] = length;

      Tracer.writeExit(this, methodName, result);
      return result;
   }

   private void rewind()
   {
      segmentStart = 0;
      segmentLength = 0;
      nextSegmentStart = 0;
   }

   protected void run(InetAddress hostIPAddress)
      throws
         DeployFailedException,
         TmapiException,
         ParseException
   {
      final String methodName = "run(InetAddress)";
      Tracer.writeEntry(this, methodName, hostIPAddress);
      // This local holds the expanded text and hides the raw script field for the rest of the
      // method.
      String script = getScript();
      if (auto.equals(AUTO))
      {
         try
         {
            // Must precede execute so that artifacts processed during execution go to this
            // element's new registrar.
            addArtifactEventListener();
            com.ibm.btobi.deploy.Status[] frameworkStatusList =
               Framework.getFramework().execute(script, hostIPAddress);
            // An artifact failure is checked first and aborts before the framework statuses are
            // reported to the package or traced.
            if (artifactRegistrar.status.getCode() == 131)
               throw new DeployFailedException();
            handleFrameworkStatusList(
               frameworkStatusList,
               hostIPAddress.toString());
         }
         catch (FrameworkException e)
         {
            // A framework failure from registering the listener or from executing surfaces only as
            // a deployment failure.
            throw new DeployFailedException();
         }
         catch (EpicTraceException e)
         {
            throw new RuntimeEmbeddedException(e);
         }
      }
      else
         m_manualInstructionListener.deploy(
            new ManualInstructionEvent(this, script));
      Tracer.writeExit(this, methodName);
   }

   protected void setScript(String updatedScript)
   {
      final String methodName = "setScript(String)";
      Tracer.writeEntry(this, methodName, updatedScript);
      script = updatedScript;
      subScript = null;
      Tracer.writeExit(this, methodName);
   }

   private void substitute() throws ParseException, TmapiException
   {
      final String methodName = "substitute()";
      Tracer.writeEntry(this, methodName);
      if (subScript == null)
      {
         rewind();
         String value;
         StringBuffer buffer = new StringBuffer();
         // Each pass appends the literal text before a parameter and then its resolved value. For
         // "a@{x}b" the loop adds "a" and the value of x, and the tail copy after it adds "b".
         while ((value = findNextParameter()) != null)
         {
            buffer.append(
               script.substring(segmentStart, segmentStart + segmentLength));
            buffer.append(value);
         }
         // Copies everything after the last closed parameter, or the whole script when there is
         // none.
         buffer.append(
            script.toCharArray(),
            nextSegmentStart,
            script.length() - nextSegmentStart);
         subScript = buffer.toString();
      }
      Tracer.writeExit(this, methodName);
   }

   /**
    * Returns a string representation of the object.
    */
   public String toString()
   {
      return "[solutionElement=" + element + ", file (for Default locale)="
              + file + ", type=" + type + ", auto=" + auto + "]";
   }

}
