package com.ibm.btobi.gateway.pam;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the logon parameters of the gateway tools from the settings file
 * that the system property btobi.pam.logon names (default
 * pamlogon.properties): userid and password.
 */
public class ConnectionInitialisation {

    /**
     * @return the user name as param1 and the password as param2
     * @exception IOException the settings file cannot be read
     */

    public InitialisationResult getInitialisationResult() throws IOException {

        Properties settings = new Properties();
        InitialisationResult result = new InitialisationResult();

        try (InputStream in = new FileInputStream(System.getProperty("btobi.pam.logon", "pamlogon.properties"))) {

            settings.load(in);

        }

        result.param1 = settings.getProperty("userid");
        result.param2 = settings.getProperty("password");

        return result;

    }   // end of getInitialisationResult()

}   // end of class ConnectionInitialisation
