package com.ibm.btobi.deploy.mq;

import com.ibm.btobi.deploy.DeployPlugIn;
import com.ibm.btobi.deploy.Messages;
import com.ibm.btobi.deploy.ProcessResult;
import com.ibm.btobi.deploy.Status;
import com.ibm.epic.trace.exception.EpicTraceException;
import com.ibm.logging.Gate;

import java.io.File;
import java.io.IOException;

/**
 * MQ is the class for deploying configuration information to MQSeries.
 * 
 */
public class MQ extends DeployPlugIn implements MQMBean {

	/**
	 * strmqm returns this when the queue manager is already running. It is treated like 0.
	 */
	private static final int QMANAGER_STARTED = 5;
	/**
	 * strmqm return code that is accepted as a start, so the runmqsc step still runs.
	 */
	private static final int MQ_MQMCRTSTR_NOT_AUTHORIZED_ERROR = 119;	// shows as an error but is accepted
	/**
	 * strmqm return code for a queue manager that does not exist. runMQSCScript stops with ERROR.
	 */
	private static final int QMANAGER_NOT_EXIST = 16;
	/**
	 * runmqsc return code. It maps to Status.UNKNOWN, not to ERROR.
	 */
	private static final int MQSC_SYNTAX_OR_NOTPROCESSED_ERROR = 10;
	/**
	 * runmqsc return code. It maps to Status.ERROR with its own message.
	 */
	private static final int MQSC_20_ERROR = 20;

	/**
	 * Runs through the Windows command shell. The queue manager name is appended after a space.
	 */
	private static final String MQSC_COMMAND = "cmd /c runmqsc";
	
	/**
	 * Base directory that script names are resolved against. It may be null, in which case every
	 * run fails.
	 */
	private File resourceDirectory;

	public static final String cmvcID = "@(#) src/java/com/ibm/btobi/deploy/mq/MQ.java, BPIP.deploy, M210, M210-L010611.1 1.8.1.2 01/06/05 15:03:43";
	public static final String copyrightNotice = "(C) Copyright IBM Corp. 2001";

	/**
	 * Constructor for the MQ utility
	 */
	public MQ(final File resourcesDir) throws EpicTraceException {
		// Tracers and processUtility come from DeployPlugIn.
		super();
		resourceDirectory = resourcesDir;
	}


	/**
	 * This method deploys configuration information for MQSeries.
	 * 
	 * The commands in a mqsc batch file are run against a MQManager.
	 *
	 * @param qManagerName the name of the MQManager to run the commands against
	 * @param mqscScript is the file with the commands to be run, this is relative to the resources dir
	 *
	 * @return a Status OK if the configuration was successfully executed,
	 *			Status.ERROR if the configuration had an error,
	 * 			Status.UNKNOWN if the configuration executed ok but with syntax errors so some part of the mqsc
	 *			command file was not processed.
	 */
	public Status runMQSCScript (String qManagerName, String mqscScript) {
		// Entry trace. The parameters are joined into one string, so a null shows as "null".
		if (serviceTracer.isLogging) { 
			   serviceTracer.writeTrace( 1L, this, "runMQSCScript(String,String)", Messages.SERVICE_COMMON_ENTRY, new String[] {"runMQSCScript", "String = " + qManagerName +" String = " + mqscScript});
		}
		
		// A null name becomes "", which passes the name check and is appended to the command,
		// selecting the default queue manager.
		if (qManagerName == null) qManagerName = "";
		String command;
		

		// Both checks come before any process is started. No command runs without a script file.
		if ((resourceDirectory == null) || (mqscScript == null)) {
			if (adminTracer.isLogging == true) {
				adminTracer.writeTrace(4L, this, "runMQSCScript()", Messages.ADMIN_MQ_RUNMQSCNULLARGUMENTS, new String[] {String.valueOf(resourceDirectory == null), mqscScript});		// Specific error BIZ2657e
			}
			if (serviceTracer.isLogging == true) {
			       serviceTracer.writeTrace( 1L, this, "runMQSCScript(String qManagerName, String mqscScript)", Messages.SERVICE_COMMON_EXIT, new String[] {"runMQSCScript", "Status = " + Status.ERROR});
			   			   
			}
			return Status.ERROR;
		}

		// Script file is resolved relative to the resource directory
		File file = new File(resourceDirectory, mqscScript);
		// A directory or a missing path is rejected here, before strmqm runs.
		if (!((file.exists()) && (file.isFile()))) {
			// Wrong filename given!
			if (adminTracer.isLogging) {
				adminTracer.writeTrace(4L, this, "runMQSCScript()", Messages.ADMIN_MQ_BADSCRIPTNAME, new String[] {file.getAbsolutePath()});
			}		
			if (serviceTracer.isLogging) {
				  serviceTracer.writeTrace( 1L, this, "runMQSCScript(String qManagerName, String mqscScript)", Messages.SERVICE_COMMON_EXIT, new String[] {"runMQSCScript", "Status = " + Status.ERROR});		  			   					   
			}			
			return Status.ERROR;
		}


		// A name outside the MQSeries naming rules cannot belong to an existing qmanager
		if (!isQueueManagerName(qManagerName)) {
			if (adminTracer.isLogging) {
				adminTracer.writeTrace(4L, this, "runMQSCScript()", Messages.ADMIN_MQ_QMANAGERNOTEXIST, new String[] {qManagerName, mqscScript});
			}
			if (serviceTracer.isLogging) {
				  serviceTracer.writeTrace( 1L, this, "runMQSCScript(String qManagerName, String mqscScript)", Messages.SERVICE_COMMON_EXIT, new String[] {"runMQSCScript", "Status = " + Status.ERROR});
			}
			return Status.ERROR;
		}

		// Make sure the qmanager exists and start it, if necessary
		
		command = "cmd /c strmqm " + qManagerName;
		ProcessResult processUtilityResult = null;
		try {
			processUtilityResult = processUtility.execute(command);
		} catch (IOException e) {
			// Could not run strmqm
			if (adminTracer.isLogging) {
				adminTracer.writeTrace(4L, this, "runMQSCScript()", Messages.ADMIN_MQ_PROCESSIOEXCEPTION, new String[] {mqscScript, qManagerName, e.getMessage()});
			}
			if (serviceTracer.isLogging) {
				  serviceTracer.writeTrace( 1L, this, "runMQSCScript(String qManagerName, String mqscScript)", Messages.SERVICE_COMMON_EXIT, new String[] {"runMQSCScript", "Status = " + Status.ERROR});		  			   					   
			}			
			return Status.ERROR;		}		
		// processUtilityResult is not null here, because a failed execute returns early.
		int processUtilityStatus = processUtilityResult.getProcessStatus();
		String qmanagerErrorMessage = processUtilityResult.getMessage();

		// 16 means the QMANAGER doesn't exist
		// 0 or 5 means the queue manager started - or already started
		// Any else is bad

		if (processUtilityStatus == QMANAGER_NOT_EXIST) {
			// Could not start qManagerName -- it doesn't even exist?!
			if (adminTracer.isLogging) {
				adminTracer.writeTrace(4L, this, "runMQSCScript()", Messages.ADMIN_MQ_QMANAGERNOTEXIST, new String[] {qManagerName, mqscScript});
			}
			if (serviceTracer.isLogging) {
				  serviceTracer.writeTrace( 1L, this, "runMQSCScript(String qManagerName, String mqscScript)", Messages.SERVICE_COMMON_EXIT, new String[] {"runMQSCScript", "Status = " + Status.ERROR});		  			   					   				  
			}
			return Status.ERROR;
		} else if ((processUtilityStatus == 0)
				|| (processUtilityStatus == QMANAGER_STARTED)
				|| (processUtilityStatus == MQ_MQMCRTSTR_NOT_AUTHORIZED_ERROR)) {
			// Either started or already started
		} else {
			// Could not start qManagerName -- wrong return code
			if (adminTracer.isLogging) {
				adminTracer.writeTrace(4L, this, "runMQSCScript()", Messages.ADMIN_MQ_QMANAGERBADSTART, new String[] {qManagerName, mqscScript, qmanagerErrorMessage});
			}
			if (serviceTracer.isLogging) {
				  serviceTracer.writeTrace( 1L, this, "runMQSCScript(String qManagerName, String mqscScript)", Messages.SERVICE_COMMON_EXIT, new String[] {"runMQSCScript", "Status = " + Status.ERROR});		  			   					   				  		  
			}

			return Status.ERROR;
		}
		

			// Run the MQSC script against this queue manager now
		// Use the processUtility.execute method to obtain the return code
		command = MQSC_COMMAND + " " + qManagerName;
		
		try {							
			// The script file is given to the process along with the command. runmqsc has no file
			// argument here.
			processUtilityResult = processUtility.execute(command, file);
		} catch (IOException e) {
			// Could not run script
			if (adminTracer.isLogging) {
				adminTracer.writeTrace(4L, this, "runMQSCScript()", Messages.ADMIN_MQ_PROCESSIOEXCEPTION, new String[] {mqscScript, qManagerName, e.getMessage()});
			}
			// This path returns ERROR without writing the exit trace.
			return Status.ERROR;
		}
		


		// Return code 00  mqsc successfully processed
		// Return code 10  mqsc syntax errors or not processed
		// Return code 20  mqsc error
		// anything else is an error
		
		// if osStatus was not 0 the information is in the result.getMessage

		Status ret;
		int returnCode = processUtilityResult.getProcessStatus();
		String returnCodeString = String.valueOf(returnCode);
		Status osStatus = processUtilityResult.getStatus();
		String resultMessage = processUtilityResult.getMessage();
		// A failed OS-level status overrides the return code. Even code 0 becomes ERROR here.
		if (osStatus == Status.ERROR) {
			// Could not run script
			ret = Status.ERROR;
			if (adminTracer.isLogging) {
				adminTracer.writeTrace(1L, this, "runMQSCScript()", Messages.ADMIN_MQ_MQSCUNEXPECTEDERROR, new String[] {mqscScript, qManagerName, returnCodeString, resultMessage});	
			}			
		} else {

			// Example: 0 gives OK, 10 gives UNKNOWN, and 20 or any other value gives ERROR.
			switch (returnCode) {
				case 0: 
					ret = Status.OK;
					if (adminTracer.isLogging) {
						adminTracer.writeTrace(1L, this, "runMQSCScript()", Messages.ADMIN_MQ_SCRIPTDEPLOYED, new String[] {mqscScript, qManagerName});
					}
					break;
				case MQSC_SYNTAX_OR_NOTPROCESSED_ERROR:
					// mqsc syntax errors or not processed
					ret = Status.UNKNOWN;
					if (adminTracer.isLogging) {
						adminTracer.writeTrace(2L, this, "runMQSCScript()", Messages.ADMIN_MQ_MQSCSYNTAXORNOTPROCESSEDERROR, new String[] {mqscScript, qManagerName, returnCodeString, resultMessage});
					}			
					break;
				case MQSC_20_ERROR:
					// mqsc error
					ret = Status.ERROR;
					if (adminTracer.isLogging) {
						adminTracer.writeTrace(4L, this, "runMQSCScript()", Messages.ADMIN_MQ_MQSC_20, new String[] {mqscScript, qManagerName, returnCodeString, resultMessage});				
					}
					break;
				default:
					// unexpected return code see WMQ messages and codes for details
					ret = Status.ERROR;
					if (adminTracer.isLogging) {
						adminTracer.writeTrace(4L, this, "runMQSCScript()", Messages.ADMIN_MQ_MQSCUNEXPECTEDERROR, new String[] {mqscScript, qManagerName, returnCodeString, resultMessage});
					}
			}
		}
		if (serviceTracer.isLogging) {
			  serviceTracer.writeTrace( 1L, this, "runMQSCScript(String qManagerName, String mqscScript)", Messages.SERVICE_COMMON_EXIT, new String[] {"runMQSCScript", "Status = " + ret});		  			   					   				  
		}
		
		return ret;

	}

	/**
	 * Checks a queue manager name against the MQSeries naming rules:
	 * at most 48 characters from A-Z, a-z, 0-9, '.', '/', '_' and '%'.
	 * An empty name denotes the default queue manager.
	 */
	private static boolean isQueueManagerName(String name) {
		// 48 is the length limit. The empty string passes the loop and returns true.
		if (name.length() > 48) {
			return false;
		}
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Only ASCII letters and digits are allowed, so accented letters and spaces are
			// rejected.
			boolean allowed = (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')
					|| c == '.' || c == '/' || c == '_' || c == '%';
			if (!allowed) {
				return false;
			}
		}
		return true;
	}
}
