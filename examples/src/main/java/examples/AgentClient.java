package examples;

import com.ibm.btobi.management.framework.jmx.RemoteMBeanServerFactory;

import java.util.TreeSet;

import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;

/**
 * Calls the MBeans of a management agent through its JMX connector.
 * Arguments: host:port                           lists the agent's MBeans
 *            host:port name create className     registers a new MBean
 *            host:port name unregister           unregisters an MBean
 *            host:port name operation [arg...]   invokes an operation (whole-number
 *                                                arguments are passed as int, others as String)
 */
public class AgentClient
{
  public static void main(String[] args) throws Exception
  {
    try (JMXConnector connector = JMXConnectorFactory.connect(RemoteMBeanServerFactory.getServiceURL(args[0]))) {
      MBeanServerConnection server = connector.getMBeanServerConnection();
      if (args.length == 1) {
        for (Object name : new TreeSet(server.queryNames(null, null))) {
          System.out.println(name);
        }
        return;
      }
      ObjectName name = new ObjectName(args[1]);
      if (args[2].equals("create")) {
        System.out.println(server.createMBean(args[3], name).getObjectName());
      } else if (args[2].equals("unregister")) {
        server.unregisterMBean(name);
      } else {
        Object[] params = new Object[args.length - 3];
        String[] signature = new String[params.length];
        for (int i = 0; i < params.length; i++) {
          boolean number = args[i + 3].matches("-?[0-9]+");
          params[i] = number ? (Object) Integer.valueOf(args[i + 3]) : args[i + 3];
          signature[i] = number ? "int" : "java.lang.String";
        }
        System.out.println(server.invoke(name, args[2], params, signature));
      }
    }
  }
}
