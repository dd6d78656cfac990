package examples;

import com.ibm.btobi.deploy.mq.MQ;

import java.io.File;

/**
 * Runs an MQSC script from a resource directory against a queue manager
 * through the MQ deploy plug-in, and prints the status.
 * Arguments: resourceDirectory queueManager script
 */
public class MQExample
{
  public static void main(String[] args) throws Exception
  {
    MQ mq = new MQ(new File(args[0]));
    System.out.println(mq.runMQSCScript(args[1], args[2]));
  }
}
