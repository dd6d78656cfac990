/*
 * Stand-in for the partner-agreement process server and its API: a small
 * RMI server on 127.0.0.1 that holds the users and passwords and the local
 * partner of its settings file, parses the business processes deployed to
 * it (XML; a malformed one is refused) and stores them in its processes
 * directory, and runs the process VerifyAdapter for the messaging adapter
 * kit stand-in: a message sent to it gets a reply (the message itself) and
 * then a completion message, both correlated to the message's ID and
 * queued for the sending application.
 *
 * Start: java pamserver.ProcessServer <settings file>
 * Settings file: user.<name>=<password>, partner.name, partner.id,
 * processes (directory). Port: system property btobi.pam.port (default 19100).
 */
package pamserver;

import com.extricity.partner.api.Partner;
import com.extricity.partner.api.PartnerService;
import com.extricity.partner.api.Server;
import com.ibm.epic.adapters.eak.mcs.EpicMessage;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class ProcessServer implements Server, PartnerService, AdapterChannel
{
  private static final String VERIFY_PROCESS = "VerifyAdapter";

  private Properties settings;
  private File processes;
  /** The messages queued for each application: a Vector of EpicMessage by application name. */
  private Hashtable queues = new Hashtable();
  private int lastMessageID;

  public ProcessServer(Properties settings)
  {
    this.settings = settings;
    processes = new File(settings.getProperty("processes", "processes"));
  }

  public static void main(String[] args) throws Exception
  {
    Properties settings = new Properties();
    try (InputStream in = new FileInputStream(args[0])) {
      settings.load(in);
    }
    int port = Integer.getInteger("btobi.pam.port", 19100).intValue();
    System.setProperty("java.rmi.server.hostname", "127.0.0.1");
    // one factory for the registry and the server, so that they share the port
    RMIServerSocketFactory loopback = new RMIServerSocketFactory() {
      public ServerSocket createServerSocket(int p) throws IOException
      {
        return new ServerSocket(p, 50, InetAddress.getLoopbackAddress());
      }
    };
    Registry registry = LocateRegistry.createRegistry(port, null, loopback);
    ProcessServer server = new ProcessServer(settings);
    registry.rebind(NAME, UnicastRemoteObject.exportObject(server, port, null, loopback));
    System.out.println("Process server on 127.0.0.1:" + port + ", processes in " + server.processes);
  }

  public boolean logon(String user, String password)
  {
    return password != null && password.equals(settings.getProperty("user." + user));
  }

  private void check(String user, String password)
  {
    if (!logon(user, password)) {
      throw new SecurityException("Wrong user or password: " + user);
    }
  }

  public Remote getService(String user, String password, int service)
  {
    check(user, password);
    if (service != PARTNER_SERVICE) {
      throw new IllegalArgumentException("No service " + service);
    }
    return this;
  }

  public Partner getLocalPartner()
  {
    return new Partner(settings.getProperty("partner.name"), settings.getProperty("partner.id"));
  }

  public synchronized void deployProcess(String user, String password, String name, byte[] process)
  {
    check(user, password);
    File file = new File(processes, new File(name).getName());
    try {
      DocumentBuilder parser = DocumentBuilderFactory.newInstance().newDocumentBuilder();
      parser.setErrorHandler(null);    // errors are reported to the caller only
      parser.parse(new ByteArrayInputStream(process));
      processes.mkdirs();
      try (OutputStream out = new FileOutputStream(file)) {
        out.write(process);
      }
    } catch (Exception e) {
      System.out.println("Refused process " + name + ": " + e.getMessage());
      throw new IllegalArgumentException(e.getMessage());
    }
    System.out.println("Deployed process " + file + " for " + user);
  }

  public synchronized String send(EpicMessage message)
  {
    if (!VERIFY_PROCESS.equals(message.getProcessingCategory())) {
      throw new IllegalArgumentException("No process " + message.getProcessingCategory());
    }
    String id = "MSG" + (++lastMessageID);
    Vector queue = (Vector) queues.get(message.getSourceID());
    if (queue == null) {
      queue = new Vector();
      queues.put(message.getSourceID(), queue);
    }
    // the reply is the message itself, correlated to its ID
    message.setTransportCorrelationID(id);
    message.setTransportMessageID("MSG" + (++lastMessageID));
    queue.addElement(message);
    EpicMessage completion = new EpicMessage(VERIFY_PROCESS, "SERVER");
    completion.setProcessingCategory(VERIFY_PROCESS);
    completion.setBodyData("<Completed>" + id + "</Completed>");
    completion.setTransportCorrelationID(id);
    completion.setTransportMessageID("MSG" + (++lastMessageID));
    queue.addElement(completion);
    return id;
  }

  public synchronized EpicMessage receive(String application, String correlationId)
  {
    Vector queue = (Vector) queues.get(application);
    for (int i = 0; queue != null && i < queue.size(); i++) {
      EpicMessage message = (EpicMessage) queue.elementAt(i);
      if (correlationId == null || correlationId.equals(message.getTransportCorrelationID())) {
        queue.removeElementAt(i);
        return message;
      }
    }
    return null;
  }
}
