package com.ibm.btobi.gateway.pam.deployment;

import com.ibm.btobi.gateway.pam.api.Connection;
import com.ibm.btobi.gateway.pam.api.InvalidConnectionException;
import com.ibm.btobi.gateway.pam.tools.SolutionImportExportException;
import com.ibm.btobi.gateway.pam.tools.Trace;

import java.util.ResourceBundle;

/**
 * This class represents the interface to allow command line invocation of the deployment of business processes
 */

public class DeployProcessCmd {


    /*************************************************
     * Constants                                     *
     *************************************************/

    /**
     * The CMVC ID
     */

    public static final String cmvcID = "@(#) src/java/com/ibm/btobi/gateway/pam/deployment/DeployProcessCmd.java, BPIP.gateway, M210, M210-L010611 1.3.1.2 01/06/07 11:17:44";

    /**
     * The copyright notice
     */

    public static final String proprietaryNotice =
        "Licensed Materials - Property of IBM\n5724-A78\n" +
        "(C) Copyright IBM Corp. 2001 All Rights Reserved.\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "IBM Corp.";

    /*************************************************
     * Private data                                  *
     *************************************************/

    /** 
     * The resource bundle used to store localized messages
     */

    private ResourceBundle bundle;



    /*************************************************
     * Constructor                                   *
     *************************************************/

    /**
     * Construct a deployment command line process
     *
     * @param username the user name used to log on
     * @param password the password used to log on
     * @param hostname the machine running the process server
     * @param filename the file containing the process to deploy
     */

    public DeployProcessCmd(String username, String password, String hostname, String filename) throws Exception {

        // The deployment runs entirely inside this constructor, so creating the object is the
        // command; nothing is kept on the instance except the bundle.
        GatewayDeployProcess deployment;
        Connection connection;

        // First, create the connection

        connection = new Connection();
        connection.setPassword(password);
        connection.setUsername(username);
        connection.setHostname(hostname);
        
        // Search for the message bundle
        
        try {
            
            // A missing bundle is tolerated: bundle stays null and getString falls back to the
            // built-in English text.
            bundle = ResourceBundle.getBundle("com.ibm.btobi.gateway.pam.tools.ToolsResource");
        
        } catch (Exception exception) {
            
            // Couldn't load the resource bundle
            
            bundle = null;
            
        }   // end of catch exception 
        
        // Wrap the GatewayDeployProcess

        try {
            
        	// Log on to the server
        
        	if (connection.logon()) {        	
            	
        	    // We have successfully logged on! Now create the GatewayDeployProcess object
            
        	    deployment = new GatewayDeployProcess(connection);
        
        	    // And invoke deploy...
        
        	    try {
        	    
        	    	// A SolutionImportExportException is printed and swallowed here, so the
        	    	// constructor returns normally and main prints nothing further for it.
        	    	deployment.deployProcess(filename);
            
        	    }  catch (SolutionImportExportException sierror) {
	        
        	    	System.out.println(sierror.toString());
	        
        	    }   // end of catch SolutionImportExportException
            
        	} else {
			 
			    // Connection failure
			 
			    throw new Exception(getString("message.connection","Unable to Connect to Partner Agreement Manager: Make sure that the PAM Process Server is running"));			
				 
			}   // end of if Connection successful
	        
        }  catch (InvalidConnectionException iceError) {
            
            // The connection could not be used
            
            System.out.println(getString("message.connection","Unable to Connect to Partner Agreement Manager: Make sure that the PAM Process Server is running"));
            
        } catch (Exception error) {
        
        	// Any other failure, including the connection failure thrown above, is printed as its
        	// message only and is not rethrown, so main's own catch sees only what escapes the
        	// bundle and logon setup.
        	System.out.println(error.getMessage());
            
        }   // end of catch Exception
        
            
    }   // end of DeployProcessCmd()


    /*************************************************
     * Private methods                               *
     *************************************************/
    
    /**
     * Utility method that invokes getString on the resource bundle and if anything goes wrong, returns the supplied default string.
     * @param messageName the message name
     * @param defaultString the default string to be returned if the message name cannot be found
     */

    private String getString(String messageName, String defaultString) {

        // Returns the default both when no bundle was loaded and when the key lookup fails, so
        // callers never get null or an exception from this method.
        if (bundle != null) {

            try {

                return bundle.getString(messageName);

            } catch (Exception exception) {

                return defaultString;

            }   // end of catch Exception

        }   // end of if bundle not null

        // If we get here, then return the default string

        return defaultString;

    }   // end of getString()

    /*************************************************
     * Main method                                   *
     *************************************************/


    public static void main(String args[]) {
       
    	// With a leading "b" every expected position shifts right by one, so argsOffset is added
    	// to each index below.
    	boolean batchMode=false;
    	int argsOffset=0;

	    // Switch trace off by default
	 
	    Trace.setTrace(false);

    	// First, validate the command line options

    	if (args.length > 0) {
    		
    		// The "b" flag is only recognised as the very first argument.
    		if (args[0].equals("b")) {
    			
    			batchMode=true;
    			argsOffset++;
    		}
    		
    		// Batch mode needs the flag plus four name and value pairs, nine arguments in all;
    		// otherwise eight.
    		if (batchMode && args.length!=9) {

    			usage(batchMode);    	
    		}
    		else if (!batchMode && args.length!=8){
    			
        		// A wrong count only prints usage; main then ends without deploying.
        		usage(batchMode);
        	}
    		else if (args[0+argsOffset].equals("-userid") && 
    		         args[2+argsOffset].equals("-password") &&
		             args[4+argsOffset].equals("-machine") &&
		             args[6+argsOffset].equals("-filename")) {
    			
    			// All good - try and deploy
    			
    			try { 
    				
    				// Values sit one past each switch, e.g. with "b" first the user id is args[2]
    				// and the file name args[8].
    				new DeployProcessCmd(args[1+argsOffset], args[3+argsOffset], args[5+argsOffset], args[7+argsOffset]);
    				
    			}  catch (Exception error) {
    				
    				System.out.println(error.toString());
    				
    			}   // end of catch Exception
    			
    		}
    		else {
    			
        		// Misplaced switches always print the non-batch usage, even when "b" was given.
        		usage(false);
        	}
    		
    	}
    	else {
    		
    		// With no arguments batchMode is still false, so the full usage line is printed.
    		usage(batchMode);

    	}   // end of if length of args == 0

     }   // end of main
    
    private static void usage(boolean batchMode) {
    	
    	// Chooses between the two usage lines by whether the leading "b" was seen.
    	if (batchMode)
    		
    		System.out.println("Usage: bizProcessDeploy <userid> <password> <filename>");
    	
    	else
    		
    		System.out.println("Usage: DeployProcessCommand -userid <userid> -password <password> -machine <machine> -filename <filename>");

    }   // end of usage()


}   // end of class DeployProcessCmd
