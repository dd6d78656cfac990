/*
 * Stand-in for the partner API's partner service, served by the process
 * server stand-in (pamserver.ProcessServer).
 */
package com.extricity.partner.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface PartnerService extends Remote
{
  /** The partner that this process server belongs to. */
  Partner getLocalPartner() throws RemoteException;
}
