/*
 * Stand-in for the messaging adapter kit's native adapter: sends messages
 * to the processes of the process server stand-in (pamserver.ProcessServer)
 * and receives the messages it queued for an application. The server is at
 * the system properties btobi.pam.host (default localhost) and
 * btobi.pam.port (default 19100). Receiving does not wait: null when no
 * message is queued.
 */
package com.ibm.epic.adapters.eak.nativeadapter;

import com.extricity.partner.api.Server;
import com.ibm.epic.adapters.eak.common.AdapterException;
import com.ibm.epic.adapters.eak.mcs.EpicMessage;

import java.rmi.registry.LocateRegistry;

import pamserver.AdapterChannel;

public class EpicNativeAdapter
{
  private AdapterChannel channel;

  public EpicNativeAdapter(String applicationId, String componentName) throws AdapterException
  {
    String host = System.getProperty("btobi.pam.host", "localhost");
    int port = Integer.getInteger("btobi.pam.port", 19100).intValue();
    try {
      channel = (AdapterChannel) LocateRegistry.getRegistry(host, port).lookup(Server.NAME);
    } catch (Exception e) {
      throw new AdapterException(host + ":" + port + ": " + e);
    }
  }

  /** Sends the message and sets the transport message ID that the server gave it. */
  public void sendMsg(EpicMessage message) throws AdapterException
  {
    AdapterChannel open = open();
    try {
      message.setTransportMessageID(open.send(message));
    } catch (Exception e) {
      throw new AdapterException(e.toString());
    }
  }

  public EpicMessage receiveMsg(ENAService service) throws AdapterException
  {
    AdapterChannel open = open();
    try {
      return open.receive(service.applicationName, service.correlationId);
    } catch (Exception e) {
      throw new AdapterException(e.toString());
    }
  }

  public void close() throws AdapterException
  {
    open();
    channel = null;
  }

  private AdapterChannel open() throws AdapterException
  {
    if (channel == null) {
      throw new AdapterException("The adapter is closed.");
    }
    return channel;
  }
}
