package com.ibm.btobi.management.deploy;

import com.ibm.btobi.deploy.UndeploymentException;
import com.ibm.btobi.topology.tmapi.ISolutionManagementHelper;
import com.ibm.btobi.topology.tmapi.ITopology;
import com.ibm.btobi.topology.tmapi.ITopologyManager;
import com.ibm.btobi.topology.tmapi.ITopologyObject;
import com.ibm.btobi.topology.tmapi.TmapiException;
import com.ibm.btobi.topology.tmapi.TmapiNotFoundException;
import com.ibm.btobi.topology.tmapi.TopologyManagerFactory;
import com.ibm.btobi.util.ParameterMessageFormat;
import com.ibm.epic.adapters.eak.common.AdapterException;

import java.io.File;
import java.io.IOException;

/**
 * NT-specific generation of the Solution Bundle undeployment instructions,
 * done by running the Undeployer in a separate Java process.
 */
public class UndeployerProcessNT
{
   public static final String copyrightNotice =
      "(C) Copyright IBM Corp. 2001";

   public static final String cmvcID =
      "@(#) src/java/com/ibm/btobi/management/deploy/UndeployerProcessNT.java, BPIP.SM, M210, M210-L010611 1.1.1.2 01/05/31 15:50:49";

   // The facility type of the Solution Manager.
   public static final String SM_FACILITY_TYPE = "_r_sm";

   /**
    * Parameter expressions in the same "@{...}" form as deployment scripts, expanded against the
    * Solution Manager facility.
    */
   public static final String WSBI_TOPO_PARAMETER =
            "@{top:type=ComputerSystem,name=wsbiInstallDir}";

   public static final String MQ_TOPO_PARAMETER =
            "@{top:scope=cs,type=_p_mq,name=installDir}";

   public static final String MQAK_TOPO_PARAMETER =
            "@{top:scope=cs,type=_p_mqak,name=installDir}";

   private String wsbiInstallDir;
   private String mqInstallDir;
   private String mqakInstallDir;

   /**
    * Shared instance created lazily by getUndeployerProcessNT.
    */
   private static UndeployerProcessNT process;

   private ITopologyManager topoManager;
   private ITopology topology;
   private ISolutionManagementHelper smHelper;
   private ParameterMessageFormat scriptFormatter;

   /**
    * Creates a new UndeployerProcessNT object.
    */
   public UndeployerProcessNT() throws TmapiException
   {
      final String methodName = "UndeployerProcessNT()";
      Tracer.writeEntry(this, methodName);

      wsbiInstallDir = getParameter(WSBI_TOPO_PARAMETER);
      mqInstallDir = getParameter(MQ_TOPO_PARAMETER);
      mqakInstallDir = getParameter(MQAK_TOPO_PARAMETER);

      Tracer.writeExit(this, methodName);
   }

   /**
    * Creates the undeployment instructions for the solution represented
    * by the provided solution package name.
    *
    * @param solutionBundle 
    *        The solution package name for the solution to be undeployed.
    */
   public void createUndeploymentInstructions(String solutionBundle)
      throws
         IOException,
         UndeploymentException
   {
      final String methodName =
         "createUndeploymentInstructions(String)";
       Tracer.writeEntry(this, methodName, solutionBundle);

      String separator = File.separator;
      // The classpath uses ";" as its separator and "java" from the PATH, which ties this command
      // to NT.
      String wsbiPath = wsbiInstallDir + separator + "lib" + separator + "java";
      String wsbiLibDir = wsbiInstallDir + separator +  "lib" ;
      String wsbiJarDir = wsbiPath + separator + "jar";
      String mqiPath = mqInstallDir + separator + "java"+separator+"lib";
      String mqakiPath = mqakInstallDir + separator + "bin";
      String classPath =
         wsbiPath + separator + ";" +
         wsbiLibDir +separator +";" +
         mqiPath + separator + "ldap.jar;" +
         wsbiJarDir + separator + "xalan.jar;" +
         wsbiJarDir + separator + "xerces.jar;" +
         mqakiPath + separator + ";";
      String[] command =
      {
         "java",
         "-cp",
         classPath,
         "com.ibm.btobi.deploy.Undeployer",
         solutionBundle
      };

      // Passing an argument array rather than a single string keeps a bundle name with spaces as
      // one argument. The undeployer's output is discarded rather than piped, so it cannot block
      // writing to a pipe nobody reads; its input is closed.
      Process process = new ProcessBuilder(command)
         .redirectOutput(ProcessBuilder.Redirect.DISCARD)
         .redirectError(ProcessBuilder.Redirect.DISCARD)
         .start();
      process.getOutputStream().close();

      // Wait for the undeployer to finish and map its exit status:
      // 0 is success, 1 an I/O failure, 2 an undeployment failure.
      // An interrupted wait counts as an undeployment failure.
      int status;
      try
      {
         status = process.waitFor();
      }
      catch (InterruptedException e)
      {
         status = 2;
      }

      if (status == 0)
      {
         Tracer.writeExit(
            this,
            methodName);
         return;
      }

      // An exit status of 1 becomes IOException, 2 becomes UndeploymentException, and any other
      // non-zero value becomes RuntimeException.
      if (status != 1)
         if (status == 2)
            throw new UndeploymentException();
         else
            throw new RuntimeException();
      throw new IOException();
   }

   /**
    * (Internal) Return this topology object for the requested facility type.
    *
    * @param facilityType
    *        The type of facility to look for in the topology.
    *
    * @return The topology object for the requested facility type.
    */
   public ITopologyObject getFacility(String facilityType)
      throws
         TmapiException
   {
      final String methodName =
         "getFacility(String)";
      Tracer.writeEntry(this, methodName, facilityType);

      ITopologyObject facility;
      try
      {
         facility = (ITopologyObject) Utility.getFirstObject(
            smHelper.findFacilities(facilityType));
         if (facility == null)
            throw new TmapiNotFoundException();
      }
      catch (TmapiNotFoundException e)
      {
         return null;
      }

      Tracer.writeExit(this, methodName, facility);
      return facility;
   }

   /**
    * Get the value associated with the parameter specified.
    *
    * @param parameter - a string representing a parameter key.
    *
    * @return A String containing the value associated with this key.
    *
    * @exception TmapiException - thrown for any Topology related exception.
    **/
   public String getParameter(String parameter)
      throws
         TmapiException
   {
      final String methodName = "getParameter(String)";
      Tracer.writeEntry(this, methodName, parameter);
      try
      {
         String result;

         initTopology();

         // May be null when no Solution Manager facility exists; the expand call then receives
         // null.
         ITopologyObject smObject = getFacility(SM_FACILITY_TYPE);

         try
         {
            result = scriptFormatter.expand(smObject, parameter);
         }
         catch (AdapterException e)
         {
            Tracer.writeTrace(
               0,
               4L,
               this,
               methodName,
               "BIZ2148E",
               new Object[] {e.getMessage()});
            throw new TmapiException(e.getMessage());
         }
         catch (IllegalArgumentException e)
         {
            Tracer.writeTrace(
               0,
               4L,
               this,
               methodName,
               "BIZ2149E",
               new Object[] {e.getMessage()});
            throw new TmapiException(e.getMessage());
         }
         if (result == null)
            throw new TmapiException("");

         Tracer.writeExit(this, methodName, result);
         return result;
      }
      catch (TmapiException e)
      {
         Tracer.writeTrace(
            0,
            4L,
            this,
            methodName,
            "BIZ2133E",
            new Object[] {"Parameter", parameter, e.getMessage()});
         throw e;
      }
   } 

   /**
    * Get the shared instance of UndeployerProcessNT
    *
    * @return - UndeployerProcessNT
    */
   public static synchronized UndeployerProcessNT getUndeployerProcessNT()
      throws
         TmapiException
   {
      final String methodName =
         "getUndeployerProcessNT()";
      Tracer.writeEntry(UndeployerProcessNT.class.getName(), methodName);

      // Lazy creation, synchronized so concurrent first calls build one instance.
      if (process == null)
         process = new UndeployerProcessNT();
      Tracer.writeExit(
         UndeployerProcessNT.class.getName(),
         methodName,
         process);
      return process;
   }

   /**
    * Obtain a topology manager instance, and with it obtain the current
    * topology.
    */
   private void initTopology()
      throws
         TmapiException
   {
      final String methodName =
         "initTopology()";
      Tracer.writeEntry(this, methodName);

      try
      {
         // topoManager acts as the initialized flag. If a later step fails, topoManager is already
         // set, so later calls skip this block and leave the remaining fields unset.
         if (topoManager == null)
         {
            topoManager = TopologyManagerFactory.getTopologyManager();
            topology = topoManager.getTopology();
            smHelper = (ISolutionManagementHelper) topology.getHelper(
               1);
            scriptFormatter = new ParameterMessageFormat(topology);

            // initialize the tree view
            topology.getTreeView(2);
         }
      }
      catch (TmapiException e)
      {
         Tracer.writeTrace(
            0,
            4L,
            this,
            methodName,
            "BIZ2132E",
            new Object[] {e.getMessage()});
         throw e;
      }

      Tracer.writeExit(this, methodName);
   }
}
