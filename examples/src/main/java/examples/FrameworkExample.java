package examples;

import com.ibm.btobi.deploy.Framework;
import com.ibm.btobi.deploy.Status;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Downloads an element archive to this machine through the deploy framework,
 * runs a script of plug-in steps on it, prints the status of each step, and
 * removes the archive again.
 * Arguments: archive.zip script.xml
 */
public class FrameworkExample
{
  public static void main(String[] args) throws Exception
  {
    Framework framework = Framework.getFramework();
    InetAddress target = InetAddress.getByName("localhost");
    System.out.println("download: " + framework.downloadArchiveResource(new File(args[0]).toURI().toURL(), target));
    Status[] statuses = framework.execute(Files.readString(new File(args[1]).toPath()), target);
    System.out.println("steps: " + Arrays.asList(statuses));
    System.out.println("remove: " + framework.removeArchiveResource(target));
  }
}
