/*
 * Stand-in for the partner API's server entry point: logon, services and
 * process deployment of the process server stand-in (pamserver.ProcessServer),
 * bound under NAME in the RMI registry on the server's port.
 */
package com.extricity.partner.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface Server extends Remote
{
  String NAME = "ProcessServer";

  /** The partner service's number for getService. */
  int PARTNER_SERVICE = 4;

  /** True when the server knows the user with this password. */
  boolean logon(String user, String password) throws RemoteException;

  /**
   * The service with this number, for a user known to the server.
   * @exception SecurityException the user or password is wrong
   * @exception IllegalArgumentException the server has no such service
   */
  Remote getService(String user, String password, int service) throws RemoteException;

  /**
   * Parses and stores a business process under a name.
   * @exception SecurityException the user or password is wrong
   * @exception IllegalArgumentException the process is malformed
   */
  void deployProcess(String user, String password, String name, byte[] process) throws RemoteException;
}
