package com.ibm.btobi.gateway.pam.deployment;

import com.ibm.btobi.gateway.pam.api.Connection;
import com.ibm.btobi.gateway.pam.api.InvalidConnectionException;
import com.ibm.btobi.gateway.pam.tools.SolutionImportExportException;
import com.ibm.btobi.gateway.pam.tools.Trace;

import java.io.File;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Deploys business process files to the process server through a
 * logged-on connection.
 */
public class GatewayDeployProcess {

    private Connection connection;

    /**
     * @param connection a connection that has logged on
     */

    public GatewayDeployProcess(Connection connection) {

        this.connection = connection;

    }

    /**
     * Deploy the process in a file, under the file's name
     *
     * @param filename the file containing the process
     * @exception SolutionImportExportException the file cannot be read or the server refused the process
     * @exception InvalidConnectionException the connection cannot be used
     */

    public void deployProcess(String filename) throws SolutionImportExportException, InvalidConnectionException {

        if (Trace.tracer.isLogging) Trace.tracer.writeEntry(this, "deployProcess()", filename);

        File file = new File(filename);
        byte[] process;

        try {

            process = Files.readAllBytes(file.toPath());

        } catch (Exception error) {

            throw new SolutionImportExportException(getString("message.process.read", filename, error.toString()));

        }   // end of catch Exception

        try {

            connection.deployProcess(file.getName(), process);

        } catch (IllegalArgumentException error) {

            throw new SolutionImportExportException(getString("message.process.refused", filename, error.getMessage()));

        }   // end of catch IllegalArgumentException

        if (Trace.tracer.isLogging) Trace.tracer.writeExit(this, "deployProcess()");

    }   // end of deployProcess()

    private String getString(String messageName, String filename, String cause) {

        return MessageFormat.format(ResourceBundle.getBundle("com.ibm.btobi.gateway.pam.tools.ToolsResource").getString(messageName),
                                    new Object[] { filename, cause });

    }   // end of getString()

}   // end of class GatewayDeployProcess
