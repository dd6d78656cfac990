package com.ibm.btobi.gateway.pam.api;

import com.extricity.partner.api.Server;
import com.ibm.btobi.gateway.pam.tools.Trace;

import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * A connection to the process server. Set the user name, password and the
 * machine running the server, log on, then use the server's services.
 * The machine defaults to the system property btobi.pam.host (default
 * localhost); the server's port is the system property btobi.pam.port
 * (default 19100).
 */
public class Connection {

    /*************************************************
     * Private data                                  *
     *************************************************/

    private String username;

    private String password;

    private String hostname = System.getProperty("btobi.pam.host", "localhost");

    private int port = Integer.getInteger("btobi.pam.port", 19100).intValue();

    /**
     * The server, once it has accepted the logon
     */

    private Server server;


    /*************************************************
     * Public methods                                *
     *************************************************/

    public void setUsername(String username) {

        this.username = username;

    }

    public void setPassword(String password) {

        this.password = password;

    }

    public void setHostname(String hostname) {

        this.hostname = hostname;

    }

    /**
     * Log on to the process server with the user name and password
     *
     * @return true if the server accepted them
     * @exception InvalidConnectionException the server could not be reached
     */

    public boolean logon() throws InvalidConnectionException {

        if (Trace.tracer.isLogging) Trace.tracer.writeEntry(this, "logon()", toString());

        server = null;

        try {

            Server found = (Server) LocateRegistry.getRegistry(hostname, port).lookup(Server.NAME);

            if (found.logon(username, password)) {

                server = found;

            }

        } catch (Exception error) {

            throw new InvalidConnectionException(getString("message.server", error.toString()));

        }   // end of catch Exception

        if (Trace.tracer.isLogging) Trace.tracer.writeExit(this, "logon()", String.valueOf(server != null));

        return server != null;

    }   // end of logon()

    /**
     * Get one of the server's services, e.g. 4 for the PartnerService
     *
     * @param serviceId the number of the service
     * @exception InvalidConnectionException not logged on, or the server could not be reached
     */

    public Object getService(int serviceId) throws InvalidConnectionException {

        try {

            return getServer().getService(username, password, serviceId);

        } catch (RemoteException error) {

            throw new InvalidConnectionException(getString("message.server", error.toString()));

        }   // end of catch RemoteException

    }   // end of getService()

    /**
     * Deploy a business process to the server
     *
     * @param name the name of the process
     * @param process the process file's content
     * @exception InvalidConnectionException not logged on, or the server could not be reached
     * @exception IllegalArgumentException the server refused the process
     */

    public void deployProcess(String name, byte[] process) throws InvalidConnectionException {

        try {

            getServer().deployProcess(username, password, name, process);

        } catch (RemoteException error) {

            throw new InvalidConnectionException(getString("message.server", error.toString()));

        }   // end of catch RemoteException

    }   // end of deployProcess()

    public String toString() {

        return "[user=" + username + ", host=" + hostname + ", port=" + port + ", loggedOn=" + (server != null) + "]";

    }


    /*************************************************
     * Private methods                               *
     *************************************************/

    private Server getServer() throws InvalidConnectionException {

        if (server == null) {

            throw new InvalidConnectionException(getString("message.logon", null));

        }

        return server;

    }   // end of getServer()

    /**
     * The message from the ToolsResource bundle with the server's address and the cause
     */

    private String getString(String messageName, String cause) {

        return MessageFormat.format(ResourceBundle.getBundle("com.ibm.btobi.gateway.pam.tools.ToolsResource").getString(messageName),
                                    new Object[] { hostname + ":" + port, cause });

    }   // end of getString()

}   // end of class Connection
