package com.ibm.btobi.deploy.mq;

import com.ibm.btobi.deploy.DeployPlugIn;
import com.ibm.btobi.deploy.ProcessResult;
import com.ibm.btobi.deploy.Status;
import com.ibm.epic.trace.exception.EpicTraceException;

import java.io.File;
import java.io.IOException;

/**
 * Represents MQSeries and provides 
 * ways to manipulate the MQ Manager.
 *
 */
public class MQ 
  extends DeployPlugIn 
  implements MQMBean
{
  private static final int MQ_MQMCRTSTR_NOT_AUTHORIZED_ERROR = 119;
  private static final int MQSC_20_ERROR = 20;
  private static final String MQSC_COMMAND = "cmd /c runmqsc";
  private static final int MQSC_SYNTAX_OR_NOTPROCESSED_ERROR = 10;
  private static final int QMANAGER_NOT_EXIST = 16;
  private static final int QMANAGER_STARTED = 5;

  private File resourceDirectory;

  // @(#) src/java/com/ibm/btobi/deploy/mq/MQ.java, BPIP.deploy, M210, M210-L010611 1.8.1.2 01/06/05 15:03:43
  public static final String cmvcID = "@(#) src/java/com/ibm/btobi/deploy/mq/MQ.java, BPIP.deploy, M210, M210-L010611 1.8.1.2 01/06/05 15:03:43";

  public static final String copyrightNotice = 
    "(C) Copyright Example Vendor 2001";

  public MQ(File resourceDirectory) throws EpicTraceException
  {
    super();
    this.resourceDirectory = resourceDirectory;
  }

  /**
   * Runs an MQSC Script with the given name on the given Queue Manager.
   * This method expects the script to be in <resourceDir>.
   */
  public Status runMQSCScript(String qManagerName, String mqscScript)
  {
    if (serviceTracer.isLogging) {
      String argString1 = "String = " + qManagerName;
      String argString2 = "String = " + mqscScript;
      String argString = argString1 + " " + argString2;
      serviceTracer.writeTrace(1L, this, "runMQSCScript(String,String)", "common.entry", new String[] { "runMQSCScript", argString });
    }

    if (qManagerName == null) qManagerName = "";

    File resourceDir = resourceDirectory;
    if (resourceDir == null || mqscScript == null) {
      if (adminTracer.isLogging) {
        adminTracer.writeTrace(4L, this, "runMQSCScript()", "BIZ2657E", new String[] { String.valueOf(resourceDir == null), mqscScript });
      }
      if (serviceTracer.isLogging) {
        String string = "Status = " + Status.ERROR;
        serviceTracer.writeTrace(1L, this, "runMQSCScript(String qManagerName, String mqscScript)", "common.exit", new String[] { "runMQSCScript", string });
      }
      return Status.ERROR;
    }  	

    File mqscScriptFile = new File(resourceDir, mqscScript);
    if (!mqscScriptFile.exists() || !mqscScriptFile.isFile()) {
      if (adminTracer.isLogging) {
        adminTracer.writeTrace(4L, this, "runMQSCScript()", "BIZ2652E", new String[] { mqscScriptFile.getAbsolutePath()});
      }
      if (serviceTracer.isLogging) {
        String string = "Status = " + Status.ERROR;
        serviceTracer.writeTrace(1L, this, "runMQSCScript(String qManagerName, String mqscScript)", "common.exit", new String[] { "runMQSCScript", string });
      }
      return Status.ERROR;
    }

    // the name is passed to the command shell; only characters valid in
    // queue manager names are let through
    if (!qManagerName.matches("[A-Za-z0-9./_%]*")) {
      if (adminTracer.isLogging) {
        adminTracer.writeTrace(4L, this, "runMQSCScript()", "BIZ2654E", new String[] { qManagerName, mqscScript });
      }
      if (serviceTracer.isLogging) {
        String string = "Status = " + Status.ERROR;
        serviceTracer.writeTrace(1L, this, "runMQSCScript(String qManagerName, String mqscScript)", "common.exit", new String[] { "runMQSCScript", string });
      }
      return Status.ERROR;
    }
	
    ProcessResult strmqmResult = null;
    try {
      strmqmResult = processUtility.execute(
					     "cmd /c strmqm " + qManagerName
					   );
    } catch (IOException ioe) {
      if (adminTracer.isLogging) {
        adminTracer.writeTrace(4L, this, "runMQSCScript()", "BIZ2653E", new String[] { mqscScript, qManagerName, ioe.getMessage() });
      }
      if (serviceTracer.isLogging) {
        String string = "Status = " + Status.ERROR;
        serviceTracer.writeTrace(1L, this, "runMQSCScript(String qManagerName, String mqscScript)", "common.exit", new String[] { "runMQSCScript", string });
      }
	    return Status.ERROR;
    }

    int strmqmResultCode = strmqmResult.getProcessStatus();
    String strmqmResultMessage = strmqmResult.getMessage();

    // if status code is anything other than 0, 5, or 119 then return ERROR
    if (strmqmResultCode != QMANAGER_STARTED &&
        strmqmResultCode != MQ_MQMCRTSTR_NOT_AUTHORIZED_ERROR &&
	    strmqmResultCode != 0)
    {
      // Since the queue manager did not start, return Status.ERROR.
      if (strmqmResultCode == QMANAGER_NOT_EXIST)
      {
        if (adminTracer.isLogging) {
          adminTracer.writeTrace(4L, this, "runMQSCScript()", "BIZ2654E", new String[] { qManagerName, mqscScript });
        }
        if (serviceTracer.isLogging) {
          String string = "Status = " + Status.ERROR;
          serviceTracer.writeTrace(1L, this, "runMQSCScript(String qManagerName, String mqscScript)", "common.exit", new String[] { "runMQSCScript", string });
        }
        return Status.ERROR;
      }
      else
      {
        if (adminTracer.isLogging) {
          adminTracer.writeTrace(4L, this, "runMQSCScript()", "BIZ2655E", new String[] { qManagerName, mqscScript, strmqmResultMessage });
        }
        if (serviceTracer.isLogging) {
          String string = "Status = " + Status.ERROR;
          serviceTracer.writeTrace(1L, this, "runMQSCScript(String qManagerName, String mqscScript)", "common.exit", new String[] { "runMQSCScript", string });
        }
        return Status.ERROR;
      }
    }
			
		
    StringBuffer command = new StringBuffer();

    // append command
    command.append(MQ.MQSC_COMMAND);

    // append queue manager name
    command.append(" ");
    command.append(qManagerName);

    ProcessResult result;
    try {
      result = processUtility.execute(
		         command.toString(),
		         mqscScriptFile
		       );
    } catch (IOException ioe) {
      if (adminTracer.isLogging) {
        adminTracer.writeTrace(4L, this, "runMQSCScript()", "BIZ2653E", new String[] { mqscScript, qManagerName, ioe.getMessage() });
      }
      return Status.ERROR;
    }

    int resultCode = result.getProcessStatus();
    String resultCodeString = String.valueOf(resultCode);
    Status resultStatus = result.getStatus();
    String resultMessage = result.getMessage();

    Status status = Status.ERROR;
    if (resultStatus != Status.ERROR) {
	    switch (resultCode) {
		    case 0: {
			    status = Status.OK;
          if (adminTracer.isLogging) {
            adminTracer.writeTrace(1L, this, "runMQSCScript()", "BIZ2650I", new String[] { mqscScript, qManagerName });
          }
			    break;
		    }
		    case MQSC_SYNTAX_OR_NOTPROCESSED_ERROR: {
			    status = Status.UNKNOWN;
          if (adminTracer.isLogging) {
            adminTracer.writeTrace(2L, this, "runMQSCScript()", "BIZ2656E", new String[] {mqscScript, qManagerName, resultCodeString, resultMessage});
          }
			    break;
		    }
		    case MQSC_20_ERROR: {
					status = Status.ERROR;
          if (adminTracer.isLogging) {
            adminTracer.writeTrace(4L, this, "runMQSCScript()", "BIZ2658E", new String[] { mqscScript, qManagerName, resultCodeString, resultMessage });
          }
			    break;	
		    }
		    default: {
			    status = Status.ERROR;
          if (adminTracer.isLogging) {
            adminTracer.writeTrace(4L, this, "runMQSCScript()", "BIZ2651E", new String[] { mqscScript, qManagerName, resultCodeString, resultMessage });
          }
			    break;
		    }
	    }
    }
    else {
      if (adminTracer.isLogging) {
        adminTracer.writeTrace(1L, this, "runMQSCScript()", "BIZ2651E", new String[] { mqscScript, qManagerName, resultCodeString, resultMessage });
      }
    }
		
    if (serviceTracer.isLogging) {
      String string = "Status = " + status;
      serviceTracer.writeTrace(1L, this, "runMQSCScript(String qManagerName, String mqscScript)", "common.exit", new String[] { "runMQSCScript", string });
    }
    return status;		
  }
}
