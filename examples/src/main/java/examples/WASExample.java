package examples;

import com.ibm.btobi.deploy.was.WAS;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Runs one operation of the WAS deploy plug-in against an application
 * server and prints the status.
 * Arguments: serverRoot resourceDirectory jarDirectory node applicationServer operation [argument ...]
 * The system properties mqak.root, jms.listener.config, was.user,
 * was.password and was.security give the plug-in's other settings.
 */
public class WASExample
{
  public static void main(String[] args) throws Exception
  {
    String security = System.getProperty("was.security");
    WAS was = new WAS(args[1], args[0], args[2], System.getProperty("mqak.root"), args[3], args[4],
                      System.getProperty("jms.listener.config"), System.getProperty("was.user"),
                      System.getProperty("was.password"), (security == null) ? null : new File(security));
    String[] operationArgs = Arrays.copyOfRange(args, 6, args.length);
    Class[] types = new Class[operationArgs.length];
    Arrays.fill(types, String.class);
    Method operation = WAS.class.getMethod(args[5], types);
    System.out.println(operation.invoke(was, (Object[]) operationArgs));
  }
}
