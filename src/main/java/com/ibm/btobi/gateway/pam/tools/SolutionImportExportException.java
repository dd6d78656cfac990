package com.ibm.btobi.gateway.pam.tools;

/**
 * A business process could not be imported into or exported from the
 * process server.
 */
public class SolutionImportExportException extends Exception {

    public SolutionImportExportException(String message) {

        super(message);

    }

}   // end of class SolutionImportExportException
