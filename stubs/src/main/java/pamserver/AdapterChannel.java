/*
 * Part of the process server stand-in: the message channel between the
 * messaging adapter kit stand-in (EpicNativeAdapter) and the server's
 * processes.
 */
package pamserver;

import com.ibm.epic.adapters.eak.mcs.EpicMessage;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AdapterChannel extends Remote
{
  /**
   * Gives the message to the process its processing category names.
   * @return the message's new transport message ID
   * @exception IllegalArgumentException the server has no such process
   */
  String send(EpicMessage message) throws RemoteException;

  /**
   * Takes the first message queued for the application with this
   * correlation ID (any, when null); null when there is none.
   */
  EpicMessage receive(String application, String correlationId) throws RemoteException;
}
