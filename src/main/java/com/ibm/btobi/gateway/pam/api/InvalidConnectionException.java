package com.ibm.btobi.gateway.pam.api;

/**
 * The connection to the process server cannot be used: the server cannot
 * be reached, or the connection is not logged on.
 */
public class InvalidConnectionException extends Exception {

    public InvalidConnectionException(String message) {

        super(message);

    }

}   // end of class InvalidConnectionException
