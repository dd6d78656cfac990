package com.ibm.btobi.deploy;

import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;
import com.ibm.epic.trace.exception.EpicTraceException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The deploy framework: brings the archive of a solution element to a
 * target, runs the element's scripts there on the deploy plug-ins, and
 * removes the archive again. Every target has its own resource directory,
 * &lt;btobi.deploy.resource.dir&gt;/&lt;target address&gt; (system property,
 * default "resources"); the plug-ins of a step are created on it.
 * <p>
 * A script is an XML document whose root holds the steps, run in order:
 * <pre>
 * &lt;Script&gt;
 *   &lt;Step Class="com.ibm.btobi.deploy.mq.MQ" Method="runMQSCScript"&gt;
 *     &lt;Argument&gt;QM1&lt;/Argument&gt;
 *     &lt;Argument&gt;queues.mqsc&lt;/Argument&gt;
 *   &lt;/Step&gt;
 * &lt;/Script&gt;
 * </pre>
 * The plug-in is created with the resource directory followed by the step's
 * Init texts, and its method is called with the Argument texts; an Init or
 * Argument with Null="Y" gives null.
 */
public class Framework
{
  /** Lists, one a line, the archives unpacked in a resource directory. */
  private static final String ARCHIVES = ".archives";

  private static Framework framework;

  private Tracer adminTracer;
  private Tracer serviceTracer;
  private File resourceBase;
  private Vector artifactEventListeners = new Vector();

  private Framework() throws EpicTraceException
  {
    adminTracer = TraceFactory.getTracer("DEPLOY_ADMIN");
    serviceTracer = TraceFactory.getTracer("DEPLOY_SERVICE");
    resourceBase = new File(System.getProperty("btobi.deploy.resource.dir", "resources"));
  }

  public static synchronized Framework getFramework() throws EpicTraceException
  {
    if (framework == null) {
      framework = new Framework();
    }
    return framework;
  }

  public void addArtifactEventListener(ArtifactEventListener listener)
  {
    artifactEventListeners.addElement(listener);
  }

  /**
   * Unpacks the zip archive at url into the target's resource directory.
   * @return OK, or ERROR when the archive holds no entries or an entry that
   *         falls outside the directory
   * @throws FrameworkException if the archive cannot be read or unpacked
   */
  public Status downloadArchiveResource(URL url, InetAddress target) throws FrameworkException
  {
    final String methodName = "downloadArchiveResource(URL,InetAddress)";
    if (serviceTracer.isLogging) {
      serviceTracer.writeEntry(this, methodName, url + ", " + target);
    }
    File directory = getResourceDirectory(target);
    Status status = Status.OK;
    try {
      if (!directory.isDirectory() && !directory.mkdirs()) {
        trace(Messages.ADMIN_FRAMEWORK_RESOURCE_HANDLER_INVALID_DIR, methodName, new String[] { directory.getPath(), url.toString() });
        status = Status.ERROR;
      } else {
        status = unzip(url, directory, methodName);
      }
      if (status == Status.OK) {
        Vector archives = readArchives(directory);
        if (!archives.contains(url.toString())) {
          archives.addElement(url.toString());
          writeArchives(directory, archives);
        }
      }
    } catch (IOException e) {
      trace(Messages.ADMIN_COMMON_IOEXCEPTION, methodName, new String[] { url + ": " + e });
      throw new FrameworkException(e.toString());
    }
    if (serviceTracer.isLogging) {
      serviceTracer.writeExit(this, methodName, status.toString());
    }
    return status;
  }

  /**
   * Releases one archive unpacked in the target's resource directory; the
   * directory is deleted when no archive unpacked there remains.
   * @return OK, WARNING when the target has no resource directory, ERROR when
   *         a file could not be deleted
   * @throws FrameworkException if the list of archives cannot be read or written
   */
  public Status removeArchiveResource(InetAddress target) throws FrameworkException
  {
    final String methodName = "removeArchiveResource(InetAddress)";
    if (serviceTracer.isLogging) {
      serviceTracer.writeEntry(this, methodName, String.valueOf(target));
    }
    File directory = getResourceDirectory(target);
    Status status = Status.OK;
    if (!directory.isDirectory()) {
      status = Status.WARNING;
    } else {
      try {
        Vector archives = readArchives(directory);
        if (archives.size() > 0) {
          archives.removeElementAt(0);
        }
        if (archives.size() > 0) {
          writeArchives(directory, archives);
        } else if (!delete(directory, methodName)) {
          status = Status.ERROR;
        }
      } catch (IOException e) {
        trace(Messages.ADMIN_COMMON_IOEXCEPTION, methodName, new String[] { directory + ": " + e });
        throw new FrameworkException(e.toString());
      }
    }
    if (serviceTracer.isLogging) {
      serviceTracer.writeExit(this, methodName, status.toString());
    }
    return status;
  }

  /**
   * Runs the steps of the script, in order, on plug-ins created on the
   * target's resource directory, and tells the artifact listeners of each.
   * The steps after one that ends with ERROR are not run.
   * @return the status of every step run
   * @throws FrameworkException if the script cannot be parsed, has no steps,
   *         or names a plug-in, constructor or method that does not exist
   */
  public Status[] execute(String script, InetAddress target) throws FrameworkException
  {
    return execute(script, getResourceDirectory(target));
  }

  /**
   * Runs the steps of the script as execute(script, target) does, on plug-ins
   * created on the given resource directory.
   */
  public Status[] execute(String script, File directory) throws FrameworkException
  {
    final String methodName = "execute(String,File)";
    if (serviceTracer.isLogging) {
      serviceTracer.writeEntry(this, methodName, script + ", " + directory);
    }
    Step[] steps = parse(script, methodName);
    Vector statuses = new Vector();
    for (int i = 0; i < steps.length; i++) {
      Status status = steps[i].run(directory);
      statuses.addElement(status);
      if (serviceTracer.isLogging) {
        serviceTracer.writeTrace(1L, this, methodName, Messages.SERVICE_FRAMEWORK_PLUGIN_STATUS, new String[] { steps[i].toString(), status.toString() });
      }
      ArtifactEvent event = new ArtifactEvent(this, steps[i].toString(), status);
      for (int j = 0; j < artifactEventListeners.size(); j++) {
        ((ArtifactEventListener) artifactEventListeners.elementAt(j)).artifactProcessed(event);
      }
      if (status == Status.ERROR) {
        trace(Messages.ADMIN_FRAMEWORK_PLUGIN_EXCEPTION, methodName, new String[] { steps[i].toString() });
        break;
      }
    }
    Status[] result = new Status[statuses.size()];
    statuses.copyInto(result);
    if (serviceTracer.isLogging) {
      serviceTracer.writeExit(this, methodName, serviceTracer.dump(result));
    }
    return result;
  }

  private File getResourceDirectory(InetAddress target)
  {
    return new File(resourceBase, target.getHostAddress());
  }

  private void trace(String key, String methodName, String[] args)
  {
    if (adminTracer.isLogging) {
      adminTracer.writeTrace(key.endsWith("E") ? 4L : 2L, this, methodName, key, args);
    }
  }

  private Status unzip(URL url, File directory, String methodName) throws IOException
  {
    String base = directory.getCanonicalPath() + File.separator;
    int entries = 0;
    ZipInputStream in = new ZipInputStream(url.openStream());
    try {
      for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
        File file = new File(directory, entry.getName());
        if (!(file.getCanonicalPath() + File.separator).startsWith(base)) {
          trace(Messages.ADMIN_FRAMEWORK_RESOURCE_HANDLER_INVALID_DIR, methodName, new String[] { directory.getPath(), entry.getName() });
          return Status.ERROR;
        }
        entries++;
        if (entry.isDirectory()) {
          file.mkdirs();
        } else {
          file.getParentFile().mkdirs();
          FileOutputStream out = new FileOutputStream(file);
          try {
            in.transferTo(out);
          } finally {
            out.close();
          }
        }
      }
    } finally {
      in.close();
    }
    if (entries == 0) {
      trace(Messages.ADMIN_FRAMEWORK_RESOURCE_HANDLER_UNKNOWN_TYPE, methodName, new String[] { url.toString() });
      return Status.ERROR;
    }
    return Status.OK;
  }

  private static Vector readArchives(File directory) throws IOException
  {
    Vector archives = new Vector();
    File file = new File(directory, ARCHIVES);
    if (file.isFile()) {
      archives.addAll(Files.readAllLines(file.toPath()));
    }
    return archives;
  }

  private static void writeArchives(File directory, Vector archives) throws IOException
  {
    Files.write(new File(directory, ARCHIVES).toPath(), archives);
  }

  /** Deletes the file or directory tree; false if some file stayed. */
  private boolean delete(File file, String methodName)
  {
    boolean deleted = true;
    File[] files = file.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      deleted &= delete(files[i], methodName);
    }
    if (!file.delete()) {
      trace(Messages.ADMIN_FRAMEWORK_RESOURCE_HANDLER_DELETE_RESOURCE, methodName, new String[] { file.getPath() });
      return false;
    }
    return deleted;
  }

  private Step[] parse(String script, String methodName) throws FrameworkException
  {
    Document document;
    try {
      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      DocumentBuilder builder = factory.newDocumentBuilder();
      builder.setErrorHandler(new DefaultHandler());
      document = builder.parse(new ByteArrayInputStream(script.getBytes("UTF-8")));
    } catch (Exception e) {
      trace(Messages.ADMIN_FRAMEWORK_PARSE_EXCEPTION, methodName, new String[] { e.getMessage() });
      throw new FrameworkException(e.toString());
    }
    Vector steps = new Vector();
    for (Node node = document.getDocumentElement().getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        steps.addElement(new Step((Element) node, methodName));
      }
    }
    if (steps.size() == 0) {
      invalid(document.getDocumentElement().getTagName(), methodName);
    }
    Step[] result = new Step[steps.size()];
    steps.copyInto(result);
    return result;
  }

  private void invalid(String element, String methodName) throws FrameworkException
  {
    trace(Messages.ADMIN_FRAMEWORK_PARSE_XML_INVALID, methodName, new String[] { element });
    if (serviceTracer.isLogging) {
      serviceTracer.writeTrace(4L, this, methodName, Messages.SERVICE_FRAMEWORK_PARSE_XML_INVALID, new String[] { element });
    }
    throw new FrameworkException(element);
  }

  /**
   * One step of a script: the plug-in constructor and method it calls, with
   * their arguments.
   */
  private class Step
  {
    private Constructor constructor;
    private String[] initArguments;
    private Method method;
    private String[] arguments;
    private String text;

    Step(Element step, String methodName) throws FrameworkException
    {
      String className = step.getAttribute("Class");
      String methodText = step.getAttribute("Method");
      Vector init = new Vector();
      Vector args = new Vector();
      for (Node node = step.getFirstChild(); node != null; node = node.getNextSibling()) {
        if (node instanceof Element) {
          Element argument = (Element) node;
          String value = "Y".equals(argument.getAttribute("Null")) ? null : argument.getTextContent().trim();
          if (argument.getTagName().equals("Init")) {
            init.addElement(value);
          } else if (argument.getTagName().equals("Argument")) {
            args.addElement(value);
          } else {
            invalid(argument.getTagName(), methodName);
          }
        }
      }
      if (!step.getTagName().equals("Step") || className.length() == 0 || methodText.length() == 0) {
        invalid(step.getTagName(), methodName);
      }
      initArguments = (String[]) init.toArray(new String[init.size()]);
      arguments = (String[]) args.toArray(new String[args.size()]);
      String list = args.toString();
      text = className.substring(className.lastIndexOf('.') + 1) + "." + methodText + "(" + list.substring(1, list.length() - 1) + ")";
      Class plugIn;
      try {
        plugIn = Class.forName(className);
      } catch (ClassNotFoundException e) {
        trace(Messages.ADMIN_COMMON_CLASSNOTFOUNDEXCEPTION, methodName, new String[] { className });
        throw new FrameworkException(className);
      }
      if (DeployPlugIn.class.isAssignableFrom(plugIn)) {
        Constructor[] constructors = plugIn.getConstructors();
        for (int i = 0; i < constructors.length && constructor == null; i++) {
          Class[] types = constructors[i].getParameterTypes();
          if (types.length == initArguments.length + 1 && isPlain(types)) {
            constructor = constructors[i];
          }
        }
        Method[] methods = plugIn.getMethods();
        for (int i = 0; i < methods.length && method == null; i++) {
          Class[] types = methods[i].getParameterTypes();
          if (methods[i].getName().equals(methodText) && types.length == arguments.length && isPlain(types)
              && Status.class.isAssignableFrom(methods[i].getReturnType())) {
            method = methods[i];
          }
        }
      }
      if (constructor == null || method == null) {
        trace(Messages.ADMIN_COMMON_UNKNOWNPLUGIN_ERROR, methodName,
              new String[] { className, text });
        throw new FrameworkException(text);
      }
    }

    /** Runs the step on a plug-in created on the resource directory. */
    Status run(File resourceDirectory)
    {
      Class[] types = constructor.getParameterTypes();
      Object[] values = new Object[types.length];
      values[0] = (types[0] == File.class) ? resourceDirectory : resourceDirectory.getPath();
      for (int i = 1; i < types.length; i++) {
        values[i] = value(types[i], initArguments[i - 1]);
      }
      types = method.getParameterTypes();
      Object[] args = new Object[types.length];
      for (int i = 0; i < types.length; i++) {
        args[i] = value(types[i], arguments[i]);
      }
      Throwable failure;
      try {
        Status status = (Status) method.invoke(constructor.newInstance(values), args);
        if (status == null) {
          if (serviceTracer.isLogging) {
            serviceTracer.writeTrace(2L, this, "run(File)", Messages.SERVICE_FRAMEWORK_PLUGIN_STATUS_NULL, new String[] { text });
          }
          status = Status.UNKNOWN;
        }
        return status;
      } catch (InvocationTargetException e) {
        failure = e.getTargetException();
      } catch (Exception e) {
        failure = e;
      }
      trace(Messages.ADMIN_FRAMEWORK_INVOCATION_EXCEPTION, "run(File)", new String[] { text, failure.toString() });
      return Status.ERROR;
    }

    public String toString()
    {
      return text;
    }
  }

  /** True if every parameter type takes a text: String or File. */
  private static boolean isPlain(Class[] types)
  {
    for (int i = 0; i < types.length; i++) {
      if (types[i] != String.class && types[i] != File.class) {
        return false;
      }
    }
    return true;
  }

  private static Object value(Class type, String text)
  {
    return (type == File.class && text != null) ? new File(text) : text;
  }
}
