package com.ibm.btobi.gateway.pam;

/**
 * The logon parameters of a connection to the process server: param1 the
 * user name, param2 the password.
 */
public class InitialisationResult {

    public String param1;

    public String param2;

}   // end of class InitialisationResult
