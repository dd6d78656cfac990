package com.ibm.btobi.deploy;

import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;
import com.ibm.btobi.util.LocalizedString;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Undeploys a solution from the undeployment instructions that solution
 * deployment wrote to a directory: metadata.xml, naming the solution, its
 * elements and their scripts, and the files of each element, their
 * parameters expanded, in the subdirectory of the element's name. The
 * elements are undeployed in reverse order: their deactivate and uninstall
 * scripts run through the deploy framework with the element's directory as
 * resource directory; manual scripts are printed.
 * <p>
 * Usage: Undeployer directory. Exits with 0 when the solution is undeployed,
 * 1 when the instructions cannot be read, 2 when a script fails.
 */
public class Undeployer
{
  private static final String BUNDLE = "com.ibm.btobi.trace.AdminMessages";
  private static final String[] TYPES = { "deactivate", "uninstall" };

  private File directory;
  private Tracer adminTracer;

  public Undeployer(File directory)
  {
    this.directory = directory;
    adminTracer = TraceFactory.getCachedTracer("DEPLOY_ADMIN");
  }

  public static void main(String[] args)
  {
    int exitCode = 0;
    if (args.length != 1) {
      System.out.println(new LocalizedString("deploy.undeployer.usage", null, BUNDLE));
      exitCode = 1;
    } else {
      try {
        new Undeployer(new File(args[0])).undeploy();
      } catch (IOException e) {
        System.out.println(new LocalizedString("deploy.undeployer.io", new Object[] { args[0], e }, BUNDLE));
        exitCode = 1;
      } catch (UndeploymentException e) {
        exitCode = 2;
      }
    }
    System.exit(exitCode);
  }

  /**
   * @throws IOException if metadata.xml or a script cannot be read
   * @throws UndeploymentException if a script cannot be run or one of its steps ends with ERROR
   */
  public void undeploy() throws IOException, UndeploymentException
  {
    Element solution;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      solution = factory.newDocumentBuilder().parse(new File(directory, "metadata.xml")).getDocumentElement();
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new IOException(e.toString());
    }
    NodeList elements = solution.getElementsByTagName("SolutionElement");
    for (int i = elements.getLength() - 1; i >= 0; i--) {
      Element element = (Element) elements.item(i);
      String name = element.getAttribute("Name");
      File elementDirectory = new File(directory, name);
      NodeList scripts = element.getElementsByTagName("Script");
      for (int t = 0; t < TYPES.length; t++) {
        for (int j = 0; j < scripts.getLength(); j++) {
          Element script = (Element) scripts.item(j);
          if (!script.getAttribute("Type").equals(TYPES[t])) {
            continue;
          }
          LocalizedString phasing = new LocalizedString("deploy.phasing." + TYPES[t], null, BUNDLE);
          message(1L, "BIZ2106I", new Object[] { phasing, name });
          String text = Files.readString(new File(elementDirectory, script.getAttribute("File")).toPath());
          if (script.getAttribute("Auto").equals("N")) {
            System.out.println(new LocalizedString("deploy.command.manual", new Object[] { text }, BUNDLE));
            continue;
          }
          Status[] statuses;
          try {
            statuses = Framework.getFramework().execute(text, elementDirectory);
          } catch (Exception e) {
            statuses = new Status[] { Status.ERROR };
          }
          for (int k = 0; k < statuses.length; k++) {
            if (statuses[k] == Status.ERROR) {
              message(4L, "BIZ2144E", new Object[] { phasing, name });
              message(4L, "BIZ2124E", new Object[] { solution.getAttribute("Name") });
              throw new UndeploymentException();
            }
          }
        }
      }
    }
    message(1L, "BIZ2121I", new Object[] { solution.getAttribute("Name") });
  }

  /** Prints the message and writes it to the admin trace. */
  private void message(long level, String key, Object[] args)
  {
    System.out.println(new LocalizedString(key, args, BUNDLE));
    if (adminTracer.isLogging) {
      adminTracer.writeTrace(level, this, "undeploy()", key, args);
    }
  }
}
