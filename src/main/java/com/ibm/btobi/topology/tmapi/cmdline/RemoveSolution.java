/*
 * Removes one named solution from a topology reached through WebDAV, as a command-line program
 * driven by main. The order of steps in main is fixed: load messages, set up tracing, ask on stdin
 * for a confirmation, read the WebDAV settings, parse "-id <name>", connect, remove, then store
 * the topology. Every later step depends on state that an earlier one set in the instance fields.
 * Any failure after the confirmation goes to recoverForPut, which unlocks the topology when a
 * manager was obtained. Each user message is looked up by key in the admin bundle and printed to
 * stdout, and is also traced through the admin tracer when it is logging.
 */
package com.ibm.btobi.topology.tmapi.cmdline;

import com.ibm.btobi.topology.tmapi.DeploymentHelper;
import com.ibm.btobi.topology.tmapi.ITopology;
import com.ibm.btobi.topology.tmapi.ITopologyManager;
import com.ibm.btobi.topology.tmapi.ITreeNode;
import com.ibm.btobi.topology.tmapi.TmapiException;
import com.ibm.btobi.topology.tmapi.TmapiMultipleSolutionsException;
import com.ibm.btobi.topology.tmapi.TmapiNotFoundException;
import com.ibm.btobi.topology.tmapi.TmapiSolutionFoundException;
import com.ibm.btobi.topology.tmapi.TmapiSolutionNotFoundException;
import com.ibm.btobi.topology.tmapi.TmapiSolutionRemovalException;
import com.ibm.btobi.topology.tmapi.TopologyManagerFactory;
import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;
import com.ibm.epic.trace.exception.EpicTraceException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * This is the top level class for the remove solution command
 */
public class RemoveSolution {

  /**
   * Traces method entry, exit and exceptions; initTracing must set it before any method reads
   * isLogging.
   */
  private Tracer tracer = null;
  /**
   * Receives the message keys written by the traced writeMessage overloads; it is also set by
   * initTracing.
   */
  private Tracer admin = null;
  /**
   * The source for every getMessage call; it stays null until getResources succeeds.
   */
  private ResourceBundle resAdminMessages = null;

  private ITopologyManager topMan = null;
  private ITopology topology = null;

  private String webDavUrl = "";
  private String webDavRepository = "";
  private String webDavUsername = "";
  private String webDavPassword = "";

  /**
   * The value getParameters returns when "-id" is seen; 0 means no command was found.
   */
  private static final int COMMAND_REMOVE = 1;

  /**
   * Set by getTmapiProperties, and null when the tmapi bundle or any of its four keys is missing.
   */
  private TmapiParameters tmapiParameters = null;
  
  /**
   * Set from the argument that follows "-id"; it is the solution that is removed and the value
   * shown in most messages.
   */
  private String solutionName = null;
  
  /**
   * Holds the confirmation prompt and the two accepted answers.
   */
  private ResourceBundle confirmMessages = null;

  private String getMessage(String key) {
    return resAdminMessages.getString(key);
  }

  /**
   * Applies the bundle pattern with the default locale, so {0}, {1}… are filled from values; e.g.
   * a pattern "Removing {0}" with {"S1"} yields "Removing S1".
   */
  private String getMessage(String key, String[] values) {
    MessageFormat mf = new MessageFormat("");
    mf.setLocale(Locale.getDefault());
    mf.applyPattern(resAdminMessages.getString(key));
    return mf.format(values);
  }

  /**
   * Get the command line parameters and set corresponding flags.
   */
  int getParameters(String[] args) throws TmapiException {
    // Returns 0 when nothing runnable was given (no arguments, an unknown option, or "-id" with no
    // value) and COMMAND_REMOVE otherwise.
    int returnValue = 0;
    int i = 0;
    if (tracer.isLogging)
      tracer.writeEntry(this, "getParameters()", tracer.dump(args));
    if(args.length == 0) {
      writeHelp();
      if (tracer.isLogging)
        tracer.writeExit(this, "getParameters()", tracer.dump(returnValue));
      return returnValue;
    } else {
      // The loop stops once returnValue is set, so arguments after the first "-id <name>" are
      // never checked; e.g. {"-id","A","-x"} gives i=0 match, name "A", i=2, then the loop exits
      // and returns 1.
      while (i < args.length && returnValue == 0) {
      if (args[i].equalsIgnoreCase( "-id" )) {
          if (returnValue == 0) {
            returnValue = COMMAND_REMOVE;
          } else {
            writeMessage( "BIZ1166I", "getParameters", 8L );
            writeHelp();
            throw new TmapiException();
          }
      //check that there is a next parameter
        if (args.length <= i + 1) {
          writeMessage( "BIZ1192S", "getParameters", 8L, new String[] { args[i] } );
          writeHelp();
          return 0;
        } else {
          solutionName  = args[i + 1];
        }
        // Skips the consumed name so the i++ below moves to the next option.
        i++;
      } else {
        writeMessage( "BIZ1191S", "getParameters", 8L, new String[] { args[i]} );
        writeHelp();
        return 0;
      }
      i++;
      }
    }
    if (tracer.isLogging)
      tracer.writeExit(this, "getParameters()", tracer.dump(returnValue));
    return returnValue;
  }

  /**
   * Retrieve a resource bundle.
   */
  void getResources() throws TmapiNotFoundException {
    // Must run before any writeMessage, because each of them resolves its key through this bundle.
    resAdminMessages = ResourceBundle.getBundle("com/ibm/btobi/trace/AdminMessages");
    if (resAdminMessages == null)
      throw new TmapiNotFoundException("message file not found");
  }

  /**
   * Retrieve the WebDAV properties used to reach the topology.
   */
  private TmapiParameters getTmapiProperties() {
    if (tracer.isLogging)
      tracer.writeEntry(this, "getTmapiProperties()", "");
    TmapiParameters pParms = new TmapiParameters();
    ResourceBundle rb = null;
    try {
      // ResourceBundle.getString throws MissingResourceException for an absent key, so every one
      // of the four keys is required and any missing one leads to the null return below.
      rb = ResourceBundle.getBundle("tmapi");
      String tProp;
      tProp = rb.getString("webDav.url");
      if (tProp != null)
	pParms.setWebDavUrl(rb.getString("webDav.url"));
      tProp = rb.getString("webDav.repository");
      if (tProp != null)
	pParms.setWebDavRepository(rb.getString("webDav.repository"));
      tProp = rb.getString("webDav.username");
      if (tProp != null)
	pParms.setWebDavUsername(rb.getString("webDav.username"));
      tProp = rb.getString("webDav.password");
      if (tProp != null)
	pParms.setWebDavPassword(rb.getString("webDav.password"));
    } catch(Exception e) {
      // A null result reaches initTopology, where the failing call inside its try is reported as
      // BIZ1187S.
      return null;
    }
    if (tracer.isLogging)
      tracer.writeExit(this, "getTmapiProperties()", tracer.dump(pParms.toString()));
    return pParms;
  }

  private void initTopology() throws TmapiException {
    try {
      // Connects with the four WebDAV settings and then fetches the topology that
      // runRemoveSolution edits and main stores.
      topMan = TopologyManagerFactory.getTopologyManager(tmapiParameters.getWebDavUrl(), tmapiParameters.getWebDavRepository(),
              tmapiParameters.getWebDavUsername(), tmapiParameters.getWebDavPassword());
      topology = topMan.getTopology(true);
    } catch(Exception e){
      // The full stack trace goes only to the trace, while the user sees just the exception text.
      StringWriter  sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      e.printStackTrace(pw);
      if (tracer.isLogging)
        tracer.writeTrace(8L, this, "showTree()", "top.tmapi.cmdline.diagnose.exception", new String[] { e.toString(), sw.toString() });
      // topMan is still null if getTopologyManager itself failed.
      writeMessage( "BIZ1187S", "initTopology", 8L, new String[] { e.toString(), String.valueOf(topMan) } );
      // The failure ends the command through main's catch, which runs recoverForPut.
      throw new TmapiException(e.toString());
    }
  }

  /**
   * Any failure to get either tracer ends the process with status 1, since no later method can run
   * without them.
   */
  void initTracing(){
    try {
      tracer = TraceFactory.getTracer("TOPOLOGY_SERVICE");
    } catch (EpicTraceException epicEx) {
      System.out.println("Exception with trace " + epicEx);
      System.exit(1);
    }
    try {
      admin = TraceFactory.getTracer("TOPOLOGY_ADMIN");
    } catch (EpicTraceException epicEx) {
      System.out.println("Exception with admin " + epicEx);
      System.exit(1);
    }
  }

  /**
   * Process the remove solution command.
   */
  public static void main(String args[]) {
    int command = 0;
    RemoveSolution remover = new RemoveSolution();
    try {
      // A missing bundle is reported here but does not stop the command.
      remover.getResources();
    }catch (TmapiNotFoundException e) {
      System.out.println("Message file not found");
    }
    try {
      remover.initTracing();
      remover.confirmMessages = ResourceBundle.getBundle("com.ibm.btobi.topology.tmapi.cmdline.confirm");
      String message = remover.confirmMessages.getString("message");
      String answer = remover.confirmMessages.getString("answer");
      String longAnswer = remover.confirmMessages.getString("longAnswer");
      System.out.println(message);
      BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
      // readLine returns null at end of input, which is no confirmation.
      String response = in.readLine();
      // Either accepted answer matches regardless of case; anything else ends the process with
      // status 0 before any connection is made.
      if(response == null || !(response.equalsIgnoreCase(answer) || response.equalsIgnoreCase(longAnswer))){
        remover.writeMessage("BIZ1202S", "main", 8L, new String[]{remover.solutionName});
        System.exit(0);
      }
      remover.tmapiParameters = remover.getTmapiProperties();
      command = remover.getParameters(args);
      // Routed to the outer catch, where topMan is still null, so recoverForPut unlocks nothing.
      if (command == 0) throw new TmapiException();
      // Connect to topology
      remover.initTopology();
      switch (command) {
        case (COMMAND_REMOVE):
          // storeTopology runs only when runRemoveSolution returns normally, so a failed or
          // unverified removal is never stored.
          try {
            remover.runRemoveSolution(remover.tmapiParameters, remover.solutionName);
            remover.topMan.storeTopology(remover.topology);
          }catch (TmapiMultipleSolutionsException e) {
            remover.writeMessage( "BIZ1203S", "main", 8L, new String[]{remover.solutionName} );
            remover.recoverForPut();
          }catch (TmapiSolutionFoundException e) {
            remover.writeMessage( "BIZ1204S", "main", 8L, new String[]{remover.solutionName} );
            remover.recoverForPut();
          }catch (TmapiSolutionNotFoundException e) {
            remover.writeMessage( "BIZ1200S", "main", 8L, new String[]{remover.solutionName} );
            remover.recoverForPut();
          }catch (TmapiSolutionRemovalException e) {
              remover.writeMessage( "BIZ1201S", "main", 8L, new String[]{remover.solutionName, e.getMessage()} );
              remover.recoverForPut();
          }catch (TmapiException e) {
            remover.writeMessage( "BIZ1160S", "main", 8L, new String[]{e.getMessage()} );
            remover.recoverForPut();
          }
          break;
        default:
          remover.writeMessage( "BIZ1191S", "getParameters", 8L, new String[] { args[1]} );
          remover.writeHelp();
          break;
      }
      remover.tidyUp();
    } catch (TmapiException fault) {
      // Reached by failures before the switch, such as a bad argument list, a failed connection or
      // a failed confirmation read.
      remover.recoverForPut();
    } catch (IOException ioe) {
             remover.recoverForPut();
    } 
  }

  /**
   * Unlocks the topology held by topMan; the null check lets it run after failures that happen
   * before a manager exists.
   */
  void recoverForPut() {
    try {
      if (tracer.isLogging)
        tracer.writeEntry(this, "recoverForPut()", null);
      if(topMan != null)
          topMan.unlockTopology();
      if (tracer.isLogging)
        tracer.writeExit(this, "recoverForPut()", null);
    } catch (TmapiException te) {
      writeMessage( "BIZ1201S", "runRemoveSolution", 8L, new String[]{solutionName } );
    }
  }

  /**
   * This method calls the solution helper class to remove the solution.
   */
  void runRemoveSolution(TmapiParameters tmapiParameters, String solutionName) throws TmapiException{
    writeMessage( "BIZ1193I", "init()", 1L, new String[]{this.solutionName} );

    // view 2 is the physical tree, view 3 the solution tree
    ITreeNode physicalTree = topology.getTreeView(2, true);
    if(physicalTree == null)
      throw new TmapiException("Physical Tree not built");
    ITreeNode solutionTree = topology.getTreeView(3, true);
    if(solutionTree == null)
      throw new TmapiException("Solution Tree not built");

    DeploymentHelper helper = new DeploymentHelper(topology);
    if (helper == null)
      throw new TmapiException("Helper not obtained");

    // The lookup and the removal both use the parameter, which main passes as the solutionName
    // field.
    helper.removeSolution(helper.findSolution(solutionName));

    // Both views are rebuilt after the removal so that the second findSolution sees the changed
    // topology.
    physicalTree = topology.getTreeView(2, true);
    if(physicalTree == null)
      throw new TmapiException("Physical Tree not built");
    solutionTree = topology.getTreeView(3, true);
    if(solutionTree == null)
      throw new TmapiException("Solution Tree not built");
    try{
      // Here a not-found result is the success case, ending with BIZ1190I.
      helper.findSolution(solutionName);
    } catch (TmapiSolutionNotFoundException e){
      writeMessage("BIZ1190I", "runRemoveSolution", 1L, new String[]{ this.solutionName });
      return;
    }
    throw new TmapiSolutionFoundException();
  }
  /**
   * Program tidy up.
   */
  void tidyUp() {

  }

  /**
   * Write help to the stdout.
   */
  void writeHelp() {
    // Prints the usage text; it is called whenever getParameters rejects the arguments.
    writeMessage( "BIZ1189I" );
  }

  /**
   * Write a message to the stdout.
   */
  void writeMessage(String key) {
    // Prints without tracing, unlike the overloads that take a method name.
    System.out.println(getMessage(key));
  }

  /**
   * Write a message to the stdout and/or trace.
   */
  void writeMessage(String key, String methodName, long traceLevel) {
    // The key itself is what gets traced; the readable text goes only to stdout.
    if (admin.isLogging)
      admin.writeTrace( traceLevel, this, methodName, key);
    System.out.println(getMessage(key));
  }

  /**
   * Traces the key with its raw values, then prints the formatted text.
   */
  void writeMessage(String key, String methodName, long traceLevel, String[] values) {
    if (admin.isLogging)
      admin.writeTrace( traceLevel, this, methodName, key , values);
    System.out.println(getMessage(key, values));
  }

  void writeMessage(String key, String[] values) {
    System.out.println(getMessage(key, values));
  }

  /**
   * Traces the chosen key at level 1, then prints it through the untraced overload so it is not
   * traced twice.
   */
  void writeSuccessMessage(boolean success, String methodName) {
    if (success) {
      if (admin.isLogging)
        admin.writeTrace( 1L, this, methodName, "BIZ1178I");
      writeMessage( "BIZ1178I");
    } else {
      if (admin.isLogging)
        admin.writeTrace( 1L, this, methodName, "BIZ1180S");
      writeMessage( "BIZ1180S");
    }
  }
  public static final String copyrightNotice =
    "(C) Copyright Example Corp. 2001";
  public static final String cmvcID =
    "@(#) src/java/com/ibm/btobi/topology/tmapi/cmdline/RemoveSolution.java, BPIP.topology, M210, M210-L010611 1.5.1.2 01/06/11 10:47:22";

}
