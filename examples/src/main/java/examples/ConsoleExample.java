package examples;

import com.ibm.btobi.management.console.FireMethod;
import com.ibm.btobi.management.framework.jmx.MasterMBeanServerFactory;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;

import javax.management.MBeanOperationInfo;
import javax.management.ObjectName;

/**
 * Presses a method button of the platform console: FireMethod invokes an operation of
 * an MBean through the master agent and shows the OperationCompleted or OperationFailed
 * panel. Arguments: MBeanName operation [arg...] (whole-number arguments are passed as
 * int, others as String). The method index is that of the MBean operation of that name
 * or, for a getter or setter invoked as an operation, of the first operation with as
 * many parameters.
 */
public class ConsoleExample
{
  public static void main(String[] args) throws Exception
  {
    ObjectName name = new ObjectName(args[0]);
    Object[] parameters = new Object[Math.max(args.length - 2, 1)];
    for (int i = 2; i < args.length; i++) {
      parameters[i - 2] = args[i].matches("-?[0-9]+") ? (Object) Integer.valueOf(args[i]) : args[i];
    }
    int index = -1;
    try {
      MBeanOperationInfo[] operations = MasterMBeanServerFactory.getMasterMBeanServer().getMBeanInfo(name).getOperations();
      for (int i = 0; i < operations.length; i++) {
        if (operations[i].getName().equals(args[1])
            || (index < 0 && operations[i].getSignature().length == args.length - 2)) {
          index = i;
        }
      }
    } catch (Exception e) {
      // FireMethod meets the same failure and reports it
    }
    FireMethod.setMBeanName(name);
    FireMethod.setMethodIndex(index);
    FireMethod.setMethodName(args[1]);
    FireMethod.setParameters(parameters);
    FireMethod button = new FireMethod(null);
    EventQueue.invokeAndWait(() -> button.actionPerformed(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, args[1])));
  }
}
