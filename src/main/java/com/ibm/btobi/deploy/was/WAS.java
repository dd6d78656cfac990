/*
 * Deploys content into a WebSphere application server through its XML configuration interface.
 * Most public operations first call initialise, which logs in when a user name and password were
 * given and, on first success, builds the shared request path websphere-sa-config > node >
 * application-server > servlet-engine. Each operation attaches temporary children carrying an
 * action attribute under that path and submits them with importElement. It then confirms the
 * change with an is...Deployed check, which runs a partial export and searches the result, and
 * detaches the children so the tree is back in its base shape. EJB JARs are copied, or rewritten
 * by an external script from a deployment descriptor, and their serialized descriptors decide
 * whether session or entity configuration is generated.
 */
package com.ibm.btobi.deploy.was;

import com.ibm.btobi.deploy.DeployPlugIn;
import com.ibm.btobi.deploy.ProcessResult;
import com.ibm.btobi.deploy.ProcessUtility;
import com.ibm.btobi.deploy.Status;
import com.ibm.btobi.loginhelper.LoginHelper;
import com.ibm.btobi.util.BPIPXMLParser;
import com.ibm.btobi.util.BPIPXMLUtils;
import com.ibm.btobi.util.BPIPXMLWriter;
import com.ibm.epic.trace.exception.EpicTraceException;
import com.ibm.websphere.xmlconfig.XMLConfig;
import com.ibm.xml.parser.Parser;
import com.ibm.xml.parser.TXDocument;
import com.ibm.xml.parser.TXElement;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.ejb.deployment.EntityDescriptor;
import javax.ejb.deployment.SessionDescriptor;
import javax.naming.CompositeName;
import javax.naming.NamingException;

import org.omg.SecurityLevel2.LoginFailed;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Inherits resourceUtility, used for every file copy, and the serviceTracer and adminTracer used
 * for entry, exit and administrative messages. Calls share and temporarily modify one request tree
 * and the latest export result, and no locking is done here, so each call assumes it is the only
 * one running on the instance.
 */
public class WAS
	extends DeployPlugIn
	implements WASMBean
{
    private String resourceDir;        // Directory that contains the resources to deploy
    private String WASRoot;            // The WAS installation root
    private String MQAKRoot;           // The JMS root to pickup adaptor beans
    private String jarPath;            // Path to a directory where beans should live  
    private String nodeName;           // The WAS node instance name to deploy to  
    private String appServerName;      // The WAS application server name to deploy to  
    private String servletEngName;	   // The WAS servlet engine to deploy to
    /**
     * Created in initialise for nodeName. Only importElement and exportConfig use it after that,
     * and importElement reads its warning and error counts right after each importDOM call.
     */
    private XMLConfig xc;              // WebSphere XML configuration interface
    
    /**
     * These elements form the request path websphere-sa-config > node > application-server >
     * servlet-engine that initialise builds once. Operations hang temporary children under one of
     * them and detach those children before returning. The node, application-server and
     * servlet-engine elements normally carry the LOCATE action between calls.
     */
    private TXElement websphere = null;  // used for config import DOM
    private TXElement node = null;   // used for config import DOM
    private TXElement appserver = null;  // used for config import DOM
    private TXElement servleteng = null; // used for config import DOM
    private TXElement webapp = null;   // used for config import DOM
    private TXElement servlet = null;  // used for config import DOM
    private TXElement ejb = null;      // used for config import DOM
    
    /**
     * Skeleton request document read from websphereconfig.xml. The websphere element is appended
     * to it, so exportConfig, which submits this document, sends every child currently attached to
     * the shared tree.
     */
    private TXDocument doc;
    /**
     * Result of the most recent partial export. initialise and each configuration check overwrite
     * it, so it only describes the request made by the call that set it.
     */
    private TXDocument exportdoc;
	
    private static String NAME = "name"; 
    /**
     * In the shown code, LOCATE is set on parent elements naming an existing node, application
     * server, servlet engine, container or web application. CREATE, EXPORT, START and RESTART are
     * set on the element being acted on.
     */
    private static String ACTION = "action";   // used for config import DOM
    private static String TRUE = "true";       // used for config import DOM
    private static String FALSE = "false";     // used for config import DOM
    private static String LOCATE = "locate";   // used for config import DOM
    private static String EXPORT = "export";   // used for config import DOM
    private static String CREATE = "create";   // used for config import DOM
    private static String DELETE = "delete";   // used for config import DOM
    private static String UPDATE = "update";   // used for config import DOM
    private static String VALUE = "value";     // used for config import DOM
    private static String START = "start";     // used for config import DOM
    private static String RESTART = "restart"; // used for config import DOM
    private static String STOP = "stop";       // used for config import DOM  
    
    /**
     * Text written into the description element of every web application and imported servlet
     * created by this class.
     */
    private static String description = "This was deployed through IBM BtoBi's WAS plugin utility"; 
    private String msg = "";
    private static File f = null;
    /**
     * Target file for appendConfigFile. When it is null, no append is possible and
     * appendConfigFile reports ERROR with trace BIZ2566E.
     */
    private String jmsListenerConfigFile = null;

    public static final String cmvcID = "@(#) src/java/com/ibm/btobi/deploy/was/WAS.java, BPIP.deploy, M210, M210-L010611.1 1.57.1.5 01/06/11 17:23:26";
    public static final String copyrightNotice = "(C) Copyright IBM Corp. 2001";
    
    /**
     * Set to true only after initialise has built the request tree and found the servlet engine. A
     * failed attempt leaves it false, so the next operation tries the whole setup again.
     */
    private boolean initialised; 
    /**
     * Created by authenticate on its first successful setup and then reused; every later
     * authenticate call only logs in again with it.
     */
    LoginHelper loginHelper = null;
    /**
     * initialise authenticates only when both WASUsername and WASPassword are non-null. The
     * password is masked or left out in every trace this class writes.
     */
    private String WASPassword = null;
    private File WASSecurityConfigFile = null;
    private String WASUsername = null;

     /**
     * Plugin used to deploy content into WebSphere
     * @param resourceDir The source directory containing jar files to deploy
     * @param WASRoot The root WAS installation directory
     * @param jarPath The directory to deploy JAR files to
     * @param MQAKRoot The JMS root directory containing the adaptor beans
     * @param nodeName The name of the WebSphere node to deploy to
     * @param appServerName The name of the WebSphere application server to deploy to
     * @param jmsListenerConfigFile The JMS listener configuration file
     * @param wasUsername Supply the required Username for WAS admin server security.
     * @param wasPassword  Supply the required Password for WAS admin server security.
     * @param wasSecurityConfigFile Supply the required WAS admin server security 
	 *								configuration file to use.
     */
	public WAS(String resourceDir, String WASRoot,
			String jarPath, String MQAKRoot, String nodeName, 
			String appServerName, String jmsListenerConfigFile, 
			String wasUsername, String wasPassword, File wasSecurityConfigFile
			) throws EpicTraceException 
	{
		// Only stores the arguments. Nothing is contacted, parsed or checked until the first
		// operation calls initialise, so bad paths or credentials are reported then and not here.
		super();
        this.resourceDir = resourceDir;
        this.jarPath = jarPath; 
        this.WASRoot = WASRoot;
		this.MQAKRoot = MQAKRoot;
        this.nodeName = nodeName;
        this.appServerName = appServerName;
        this.jmsListenerConfigFile = jmsListenerConfigFile;
        this.WASUsername = wasUsername;
        this.WASPassword = wasPassword;
        this.WASSecurityConfigFile = wasSecurityConfigFile;
      
        initialised = false;        
    }
    
    /**
     * This method appends the content of the specified XML configuration file 
     * onto the JMS listener configuration file.
     * @param appendFileName - The name of the XML configuration file to append onto 
     * the JMS listener configuration file. The file is assumed to exist in the resource
     * directory.
     */
    public Status appendConfigFile(String appendFileName)
    {
      Status success = null;
      String param = null;
      
      if (serviceTracer.isLogging)
      {
        param = "appendFileName = " + appendFileName;
        serviceTracer.writeTrace(1L, this,
          "appendConfigFile(String appendFileName)", "common.entry",
          new String[]{"appendConfigFile", param});
      }
      
      // initialise runs even though the append only touches files, so a failed login or a failed
      // configuration export also stops the append with ERROR.
      success = initialise();
      
      if (!success.equals(Status.ERROR))
      {
        // Three preconditions are checked in order, each ending in ERROR with an admin trace: a
        // listener file must be configured, that file must exist, and appendFileName must exist in
        // resourceDir.
        if (jmsListenerConfigFile == null)
        {
          if (adminTracer.isLogging) 
          {
            adminTracer.writeTrace(4L, this,
              "appendConfigFile(String appendFileName)", "BIZ2566E", 
              new String[]{appServerName, appendFileName});
          }      
          success = Status.ERROR;
        }
        else
        {
          File f = new File(jmsListenerConfigFile);
          if (!f.exists())
          {
            param = "jmsListenerConfigFile = " + jmsListenerConfigFile;
            if (adminTracer.isLogging) 
            {
              adminTracer.writeTrace(4L, this,
                "appendConfigFile(String appendFileName)", "BIZ3300E", 
                new String[]{param});
            }      
            success = Status.ERROR;          
          }
          else
          {
            File appendFile = new File(this.resourceDir, appendFileName);
            if (appendFile.exists())
            {
              try
              { 
                BPIPXMLUtils xmlUtils = BPIPXMLUtils.getbpipXMLUtils();
                // The merge itself is done by BPIPXMLUtils. Any exception it throws becomes ERROR,
                // traced as BIZ2567E with both file names and the exception message.
                xmlUtils.appendJMSConfigFile(new File(jmsListenerConfigFile), appendFile);
                success = Status.OK;
                if (adminTracer.isLogging) 
                {
                  adminTracer.writeTrace(1L, this,
                    "appendConfigFile(String appendFileName)", "BIZ2551I", 
                    new String[]{"appendFile", appendFile.toString()});
                }      
              }
              catch (Exception e) 
              {
                success = Status.ERROR;
                if (adminTracer.isLogging) 
                {
                  adminTracer.writeTrace(4L, this,
                    "appendConfigFile(String appendFileName)", "BIZ2567E", 
                    new String[]{appendFile.toString(), jmsListenerConfigFile, e.getMessage()});
                }      
              }
            }
            else
            {
              param = "appendFile = " + appendFile.toString();
              if (adminTracer.isLogging) 
              {
                adminTracer.writeTrace(4L, this,
                  "appendConfigFile(String appendFileName)", "BIZ3300E", 
                  new String[]{param});
              }      
              success = Status.ERROR;          
            }
          }       
        }    
      }    
         
      if (serviceTracer.isLogging)
      {
        param = "Status = " + success;
        serviceTracer.writeTrace(1L, this,
          "appendConfigFile(String appendFileName)", 
          "common.exit", new String[]{"appendConfigFile", param});
      }      
        
      return(success);
    }
	
	/**
	* This method authenticates the user Identity to WAS.
	* returns: Status OK or ERROR
	*
	*/
	private Status authenticate(){
      // Starts as UNKNOWN, so the later checks against ERROR let the login go ahead when no setup
      // step failed. Only a successful login turns it into OK.
      Status success = Status.UNKNOWN;
      String param = "no params";
	  
      if (serviceTracer.isLogging)
	  serviceTracer.writeTrace(1L, this,
              "authenticate", "common.entry", new String[]{"authenticate", param});
	  
	  // The CORBA configuration property and the LoginHelper are set up on the first call only.
	  // Later calls skip this block and go straight to the login.
	  if(this.loginHelper==null){
		  if (serviceTracer.isLogging)
		  serviceTracer.writeTrace(1L, this,
              "authenticate", "deploy.framework.WASplugin.NULL_LoginHelper");
		  
		  // The security configuration file must exist. Otherwise the result is ERROR with trace
		  // BIZ3300E, the helper stays null and no login is attempted.
		  if(!WAS.this.WASSecurityConfigFile.exists())
		  {
				if (adminTracer.isLogging) 
				{
					adminTracer.writeTrace(4L, this,
							"authenticate()","BIZ3300E", 
							new String[]{WAS.this.WASSecurityConfigFile.toString()}); 
				}
				success = Status.ERROR;
		  }
		  else{
			// Point the CORBA client configuration at the security
			// configuration file
			String sasPath = null;
				try{	
				  // File.toURL gives a file: URL string. A MalformedURLException ends the method
				  // with ERROR and trace BIZ3307E.
				  sasPath = WAS.this.WASSecurityConfigFile.toURL().toString();
				}
				catch (MalformedURLException e)
				{
				  if (adminTracer.isLogging) 
				  {
						adminTracer.writeTrace(4L, this,
							  "authenticate","BIZ3307E", 
							  new String[]{"WAS", WAS.this.WASSecurityConfigFile.toString()});
				  }
				  success = Status.ERROR;
				}
				if(success != Status.ERROR)
				{
					// Backslashes become forward slashes, then the first doubled slash found past
					// index 0 is collapsed into one. For example, file:/C:/was//sas.client.props
					// becomes file:/C:/was/sas.client.props; a second doubled slash later in the
					// string is left as it is.
					sasPath = sasPath.replace('\\', '/');
					if(sasPath.indexOf("//") > 0)
					{
						int i = sasPath.indexOf("//");
						sasPath = new StringBuffer(sasPath).replace(i, i + 2, "/").toString();
					}
					// Set before the LoginHelper is constructed on the next lines. As a system
					// property, it applies to the whole JVM and not only to this plug-in.
					System.setProperty("com.ibm.CORBA.ConfigURL", sasPath);
					try
					{
					  //instantiate LoginHelper
					  WAS.this.loginHelper = new com.ibm.btobi.loginhelper.LoginHelper();
					} 
					catch (IllegalStateException e)
					{
					   if (adminTracer.isLogging) 
					   {
						  adminTracer.writeTrace(4L, this,
                              "authenticate","BIZ2573E", 
                              new String[]{sasPath});
					   }
					   success = Status.ERROR;
					}
				}
			}
		}
		
		if(success != Status.ERROR)
		{
	        if (serviceTracer.isLogging)
			serviceTracer.writeTrace(1L, this,
			"authenticate",	"deploy.framework.WASplugin.about_to_login", 
			new String[]{WAS.this.WASUsername});
	  		try
			{
				// LoginFailed is the only exception caught here. It becomes ERROR with the user
				// name and the exception text in BIZ2574E; the password is never written to a
				// trace.
				this.loginHelper.login(WAS.this.WASUsername, WAS.this.WASPassword);
				success = Status.OK;
			}
			catch (LoginFailed e)
			{
				if (adminTracer.isLogging) 
				{
				  adminTracer.writeTrace(4L, this,
                      "authenticate","BIZ2574E", 
                      new String[]{WAS.this.WASUsername, e.toString()});
				}
				success = Status.ERROR;
			}
	}

    if (serviceTracer.isLogging)
       serviceTracer.writeTrace(1L, this,
             "authenticate", "common.exit", new String[]{"authenticate", success.toString()});
	  
      return(success);

	}
	
	/**
	* This method calls JetAce to run a deployment conversion on source JAR.
	*
	* @param sourceJar The input JAR file to be converted (no path information)
	* @param descXML The input deployment descriptor XML (no path information)
	* It writes an output JAR to the jarPath directory and assumes that the source is 
	* resourceDir.
	* returns: The full filename of converted result JAR
	* throws: NullPointerException if it could not be determined
	*
	*/
	private String convertJar(String sourceJar, String descXML) throws NullPointerException
	{
      String param = null;
	  File inputJar = null;
	  String resultJar = null;
	  String deployment_descriptor = null;
 
      if (serviceTracer.isLogging)
      {
        param = "sourceJar = " + sourceJar + ", DeploymentDescripterXML = " + descXML;
        serviceTracer.writeTrace(1L, this,
          "convertJar(String sourceJar, String descXML)", "common.entry",
          new String[]{"convertJar", param});
      }

	  // Every failure in the block below is rethrown as NullPointerException carrying the original
	  // message, and importEJB catches exactly that type to return ERROR. When no exception
	  // occurs, the computed output path is returned whether or not the script succeeded.
	  BPIPXMLParser parser;
	  Document deployDoc;
	  deployment_descriptor = null;
	  try	  
	  {		  
          // Build the full path name for the JAR file 
	      // Set a local variable for the input file to be converted
	      inputJar = new File(resourceDir, sourceJar);

	      // Determine the output file for JAR file to deploy to WAS.
	      // Extract the J2EE Logical bean name from the deployment descriptor. 
	      // This is needed to create the output filename.

	      // Write the JetAce deployment descriptor file to the same directory as the
	      // input BC JAR file.  This JetAce descriptor file can then be submitted to JetAce to perform
		  // the EJB code changes required.
		  deployment_descriptor = (new File(inputJar.getParent(), "JetAceDD.xml")).toString();
		
		  // The descriptor is read from resourceDir. The rewritten copy is written under the fixed
		  // name JetAceDD.xml beside the input JAR, so each conversion overwrites the previous
		  // copy.
		  parser = new BPIPXMLParser();	    
		  deployDoc = parser.parse(
		  	(new File(resourceDir, descXML)).toString());

		  // Get the Root node to descriptor for the JAR being converted.
	      Element DeployElement = deployDoc.getDocumentElement();
		  // Get the "jndi-name" element to the bean being converted. 
		  // This is the J2EE Logical name used as the output file name.
		  NodeList jndiNodes = DeployElement.getElementsByTagName("jndi-name");
		  Node jndiNameNode = jndiNodes.item(0);
          // Only the first jndi-name element counts, and its first child must hold the name text.
          // For jndi-name OrderBean and jarPath /deploy, the output path becomes
          // /deploy/OrderBean.jar.
          String logicalName = jndiNameNode.getFirstChild().getNodeValue();
		  // Name the converted JAR file to be <jndi-name>.jar
		  resultJar = (new File(jarPath, logicalName + ".jar")).toString();

  	      // Get a Nodelist of input-file 
	      NodeList list = DeployElement.getElementsByTagName("input-file");
		  // Get the first node in the above NodeList
		  Node childInFile = list.item(0);
		  // Remove the input file name child node associated with the first tag "input-file"
		  if (childInFile.getFirstChild() != null)
		  {
			  // The first child of the first input-file element is removed and the full input
			  // path, resourceDir plus sourceJar, is appended. The script therefore reads the JAR
			  // from the workspace, whatever the descriptor named originally.
			  childInFile.removeChild(childInFile.getFirstChild());
		  }

		  // Append the new file name to be converted (folder + filename) to the "input-file" tag
		  Text inTextNode = deployDoc.createTextNode(inputJar.toString());
		  childInFile.appendChild(inTextNode);
		  
  	      // re-use list get a Nodelist of output-file 
	      list = DeployElement.getElementsByTagName("output-file");
		  // Get the first node in the above NodeList
		  Node childOutFile = list.item(0); 
		  // Remove the output file name child node associated with the first tag"output-file"
		  if (childOutFile.getFirstChild() != null)
			  childOutFile.removeChild(childOutFile.getFirstChild());

		  // Append the new file name to be converted (folder+filename) to the "output-file" tag
		  Text outTextNode = deployDoc.createTextNode(resultJar);
		  // The output-file element is rewritten the same way with the result path, which makes
		  // the script write the JAR to the location that this method returns.
		  childOutFile.appendChild(outTextNode);	      	  
		
		  // Write the new deployment descriptor to disk 
		  BPIPXMLWriter writer = new BPIPXMLWriter(deployment_descriptor);
		  // The rewritten descriptor must be fully written and closed before the script starts,
		  // because the script is given this file after -f.
		  writer.write(deployDoc);
    	  writer.close();	    

		  URL filePath = null;
		  File realpath = null;

		  // The script is looked up as a class resource next to this class. If it is absent,
		  // getResource returns null, and the failure on the next line reaches the generic catch
		  // and is rethrown as NullPointerException.
		  filePath = this.getClass().getResource("WSBIjetace.bat");
		  // Open the WSBIjetace.bat located in the same folder as the class files
	      realpath = new File (filePath.getFile());

	      String execStr = realpath.getAbsolutePath();
		  // The command has the form script WASRoot -f descriptor; for example, WSBIjetace.bat
		  // /opt/was -f /work/JetAceDD.xml, where the script path is absolute.
		  execStr +=  " " + WASRoot + " -f "; 
		  execStr += deployment_descriptor;

		  ProcessResult pResult;
	      int jetAceStatus = 0;
		  pResult = ProcessUtility.getProcessUtility().execute(execStr);
	      jetAceStatus = pResult.getProcessStatus();
	      pResult.getMessage();
	     
	      // A non-zero exit status is only traced as warning BIZ2570W, and a missing output JAR
	      // only as BIZ3300E. Neither one stops the method or changes the returned path.
	      if ( jetAceStatus != 0)
	      {
	        if (adminTracer.isLogging)
	        {
	          adminTracer.writeTrace(4L, this,
	              "convertJar(String sourceJar, String descXML)",
	              "BIZ2570W", 
	              new String[]{sourceJar, execStr});
	        }
	      }

		  // Determine if the converted JAR file has been created
		  if (!new File(resultJar).exists())
		  {
	        if (adminTracer.isLogging)
	        {
	          adminTracer.writeTrace(4L, this,
	              "convertJar(String sourceJar, String descXML)",
	              "BIZ3300E", 
	              new String[]{resultJar});
	        }
		  }
	  }
	  catch (java.io.FileNotFoundException e1)
	  {
          // FileNotFoundException has to be caught before IOException because it is a subclass.
          // Each branch traces its own message ID before rethrowing.
          if (adminTracer.isLogging) 
          {
             adminTracer.writeTrace(4L, this,
                  "convertJar(String sourceJar, String descXML)", "BIZ3300E", 
                  new String[]{e1.getMessage()});
          }
          throw new NullPointerException(e1.getMessage());
	  }
 	  catch (java.io.IOException e)
	  {
          if (adminTracer.isLogging) 
          {
             adminTracer.writeTrace(4L, this,
                  "convertJar(String sourceJar, String descXML)", "BIZ3302E", 
                  new String[]{e.getMessage()});
          }
          throw new NullPointerException(e.getMessage());
	  }
 	  catch (Exception e)
	  {
          if (adminTracer.isLogging) 
          {
             adminTracer.writeTrace(4L, this,
                  "convertJar(String sourceJar, String descXML)", "BIZ3301E", 
                  new String[] {"Websphere Application Server", e.getLocalizedMessage()});
          }
          throw new NullPointerException(e.getMessage());
	  }
	  
      if (serviceTracer.isLogging)
      {
        param = "The converted JAR file = " + resultJar;
        serviceTracer.writeTrace(1L, this,
          "convertJar(String sourceJar, String descXML)",
          "common.exit", new String[]{"convertJar(String sourceJar, String descXML)", param});
      }

	  return(resultJar);
	}

    /**
     * Create a container with the given name.
     * @param container The Container name.     
     * @return A Status indicating success or failure of the operation.
     */
    public Status createContainer(String container)
    {
        Status success = null;
        String param = null;
        
        if (serviceTracer.isLogging)
        {
            param = "ContainerName = " + container;
            serviceTracer.writeTrace(
                1L,
                this,
                "createContainer(String containerName)",
                "common.entry",
                new String[] { "createContainer", param });
        }

        // The same empty string is passed for data source, user id and password. As a result, no
        // data-source element is added and the user-id and password elements get empty text.
        param = "";
        success = createContainer(container, param, param, param);

        if (serviceTracer.isLogging)
        {
            param = "Status = " + success;
            serviceTracer.writeTrace(
                1L,
                this,
                "createContainer(String containerName",
                "common.exit",
                new String[] { "createContainer", param });
        }

        return (success);
    }
    
    /**
     * Create a container with the given name and source database.
     * @param container The Container name.
     * @param dataSource The database to use with container entity beans.     
     * @return A Status indicating success or failure of the operation.
     */
    public Status createContainer(String container, String dataSource, String userid, String password)
    {
        Status success = null;
        String param = null;
        
        if (serviceTracer.isLogging)
        {
            param = "ContainerName = " + container 
                + ", datasource = " + dataSource 
                + ". Userid = " + userid + ", Password = ********. ";
            serviceTracer.writeTrace(
                1L,
                this,
                "createContainer(String containerName, String userid, String password, String dataSource",
                "common.entry",
                new String[] { "createContainer", param });
        }

        success = initialise();
        
        if (!success.equals(Status.ERROR))
        {
            // An empty name is rejected with BIZ2563E before any element is built, so nothing is
            // attached to the shared tree.
            if (container.equals(""))
            {
                if (adminTracer.isLogging)
                {
                    adminTracer.writeTrace(
                        4L,
                        this,
                        "createContainer(String containerName)",
                        "BIZ2563E",
                        new String[] { "createContainer(String containerName)" });
                }
                success = Status.ERROR;
            }
            else
            {
                TXElement containerElement = new TXElement("container");
                TXElement cacheElement = null;
                TXElement useridElement = null;
                TXElement passwordElement = null;
                TXElement dataSourceElement = null;
                TXElement cacheSizeElement = null;
                TXElement softLimitElement = null;
                TXElement hardLimitElement = null;
                TXElement sweepIntElement = null;
                TXElement passivationDirElement = null;

                // data-source is only added when one is given
                if (dataSource != null && !dataSource.equals(""))
                {
                    dataSourceElement = new TXElement("data-source");
                }

                // Attached under appserver, which is located as node > application-server, so the
                // import creates the container inside the configured application server.
                appserver.appendChild(containerElement);
                containerElement.setAttribute(NAME, container);
                containerElement.setAttribute(ACTION, CREATE);
                useridElement = new TXElement("user-id");
                passwordElement = new TXElement("password");
                cacheElement = new TXElement("cache-config");
                cacheSizeElement = new TXElement("size");
                softLimitElement = new TXElement("soft-limit");
                hardLimitElement = new TXElement("hard-limit");
                sweepIntElement = new TXElement("sweep-interval");
                passivationDirElement = new TXElement("passivation-directory");

                containerElement.appendChild(useridElement);
                Text textNode = doc.createTextNode(userid);
                useridElement.appendChild(textNode);

                containerElement.appendChild(passwordElement);
                textNode = doc.createTextNode(password);
                passwordElement.appendChild(textNode);

                containerElement.appendChild(cacheElement);
                cacheElement.appendChild(cacheSizeElement);
                // Cache settings are the same for every container created here: size and hard
                // limit 2047, soft limit 2000 and sweep interval 1000. The passivation directory
                // element is added with no text.
                textNode = doc.createTextNode("2047");
                cacheSizeElement.appendChild(textNode);
                
                cacheElement.appendChild(softLimitElement);
                textNode = doc.createTextNode("2000");
                softLimitElement.appendChild(textNode);
                
                cacheElement.appendChild(hardLimitElement);
                textNode = doc.createTextNode("2047");                    
                hardLimitElement.appendChild(textNode);
                
                cacheElement.appendChild(sweepIntElement);
                textNode = doc.createTextNode("1000");
                sweepIntElement.appendChild(textNode);
                
                cacheElement.appendChild(passivationDirElement);

                if (dataSourceElement != null)
                {
                    containerElement.appendChild(dataSourceElement);
                    dataSourceElement.setAttribute(NAME, dataSource);
                }                  
                // The whole shared tree is submitted. At this point the only CREATE element below
                // it is the new container.
                success = importElement(websphere);
                if (!success.equals(Status.ERROR))
                {
                
                    // The import status alone is not trusted: the container must also appear in a
                    // fresh export. When it does, a WARNING from the import is kept as the result;
                    // otherwise the result becomes ERROR.
                    if (isContainerDeployed(container))
                    {
                        if (!success.equals(Status.WARNING))
                        {
                            success = Status.OK;
                        }
                        if (adminTracer.isLogging)
                        {
                            adminTracer.writeTrace(
                                1L,
                                this,
                                "createContainer(String containerName, String userid, String password, String dataSource",
                                "BIZ2551I",
                                new String[] { "Container", container });
                        }
                    }
                    else
                    {
                        success = Status.ERROR;
                        if (adminTracer.isLogging)
                        {
                            adminTracer.writeTrace(
                                4L,
                                this,
                                "createContainer(String containerName, String userid, String password",
                                "BIZ2550E",
                                new String[] { "Container", container });
                        }
                    } 
                }                   
                // Detached whatever the outcome, so the CREATE request does not go out again with
                // later imports or exports.
                removeChild(appserver, containerElement);
            }
        }  
              
        if (serviceTracer.isLogging)
        {
            param = "Status = " + success;
            serviceTracer.writeTrace(
                1L,
                this,
                "createContainer(String containerName, String userid, String password",
                "common.exit",
                new String[] { "createContainer", param });
        }

        return (success);
    }
    
    /**
     * Create a data source on application server.
     * @param dataSourceName The Data source name.
     * @param dataBaseName The Data base name.     
     * @return A Status indicating success or failure of the operation
     */
    public Status createDataSource(String dataSourceName, String dataBaseName)
    {
        Status success = null;
        TXElement dataSourceElement = null;
        TXElement databaseElement = null;
        TXElement jdbcDriverElement = null;
        TXElement minPoolElement = null;
        TXElement maxPoolElement = null;
        TXElement connectionTimeoutElement = null;
        TXElement idleTimeoutElement = null;
        TXElement orphanTimeoutElement = null;
        Text textNode = null;
        String param = null;
        
        if (serviceTracer.isLogging)
        {
            param = "DataSourceName = " 
                + dataSourceName + ", DataBaseName = " 
                + dataBaseName;
            serviceTracer.writeTrace(
                1L,
                this,
                "createDataSource(String dataSourceName, String dataBaseName)",
                "common.entry",
                new String[] { "createDataSource", param });
        }

        success = initialise();
        if (!success.equals(Status.ERROR))
        {
            // Both names are required. An empty value gives ERROR with BIZ2563E and nothing is
            // attached.
            if (dataSourceName.equals("") || dataBaseName.equals(""))
            {
                if (adminTracer.isLogging)
                {
                    adminTracer.writeTrace(
                        4L,
                        this,
                        "createDataSource(String dataSourceName, String dataBaseName)",
                        "BIZ2563E",
                        new String[] { "createDataSource(String dataSourceName, String dataBaseName)" });
                }
                success = Status.ERROR;
            }
            else
            {
                dataSourceElement = new TXElement("data-source");
                databaseElement = new TXElement("database-name");
                jdbcDriverElement = new TXElement("jdbc-driver-name");
                minPoolElement = new TXElement("minimum-pool");
                maxPoolElement = new TXElement("maximum-pool");
                connectionTimeoutElement = new TXElement("connection-timeout");
                idleTimeoutElement = new TXElement("idle-timeout");
                orphanTimeoutElement = new TXElement("orphan-timeout");                

                // Data sources are attached directly under websphere-sa-config, beside the node
                // element and not under the application server. isDataSourceDeployed looks in the
                // same place.
                websphere.appendChild(dataSourceElement);
                dataSourceElement.setAttribute(NAME, dataSourceName);
                dataSourceElement.setAttribute(ACTION, CREATE);

                dataSourceElement.appendChild(databaseElement);
                textNode = doc.createTextNode(dataBaseName);
                databaseElement.appendChild(textNode);

                dataSourceElement.appendChild(jdbcDriverElement);
                // Driver name, pool sizes 1 to 10 and the three timeout values are fixed. Only the
                // data source name and the database name come from the caller.
                textNode = doc.createTextNode("Admin DB Driver");
                jdbcDriverElement.appendChild(textNode);

                dataSourceElement.appendChild(minPoolElement);
                textNode = doc.createTextNode("1");
                minPoolElement.appendChild(textNode);
                
                dataSourceElement.appendChild(maxPoolElement);
                textNode = doc.createTextNode("10");
                maxPoolElement.appendChild(textNode);
                
                dataSourceElement.appendChild(connectionTimeoutElement);
                textNode = doc.createTextNode("120000");
                connectionTimeoutElement.appendChild(textNode);
               
                dataSourceElement.appendChild(idleTimeoutElement);
                textNode = doc.createTextNode("180000");
                idleTimeoutElement.appendChild(textNode);
                
                dataSourceElement.appendChild(orphanTimeoutElement);
                textNode = doc.createTextNode("1800000");
                orphanTimeoutElement.appendChild(textNode);
                
                success = importElement(websphere);
                if (!success.equals(Status.ERROR))
                {
                    // The data source has to show up in a fresh export before OK is reported; a
                    // WARNING from the import is kept when it does.
                    if (isDataSourceDeployed(dataSourceName))
                    {
                        if (!success.equals(Status.WARNING))
                        {
                            success = Status.OK;
                        }
                        if (adminTracer.isLogging)
                        {
                            adminTracer.writeTrace(
                                1L,
                                this,
                                "createDataSource(String dataSourceName, String dataBaseName)",
                                "BIZ2551I",
                                new String[] { "DataSource", dataSourceName });
                        }
                    }

                    else
                    {
                        success = Status.ERROR;
                        if (adminTracer.isLogging)
                        {
                            adminTracer.writeTrace(
                                4L,
                                this,
                                "createDataSource(String dataSourceName, String dataBaseName)",
                                "BIZ2550E",
                                new String[] { "DataSource", dataSourceName });
                        }
                    }
                }                    
                // Detached in every case, so the CREATE request does not reach later imports.
                removeChild(websphere, dataSourceElement);
            }
            
        }

        if (serviceTracer.isLogging)
        {
            param = "Status = " + success;
            serviceTracer.writeTrace(
                1L,
                this,
                "createDataSource(String dataSourceName, String dataBaseName)",
                "common.exit",
                new String[]{ "createDataSource", param });
        }

        return (success);
    }
    

  /**
   * This method Deploys three default servlets for a web default application
   * The servlets are "Error Reporting Facility", "File Serving Enabler", "JSP 1.1 Processor"
   *such servlets shall be deployed when a new web application created
   * @param webappName requires a web application name
   *
   */  
  private Status createDefaultServlets(String webappName)
  {
    TXElement parameter = null;
    Status success = null;
    String param = null;
    
    if (serviceTracer.isLogging)
    {
      param = "WebAppName = " + webappName;    
      serviceTracer.writeTrace(1L, this,
        "createDefaultServlets(String webappName)", "common.entry",
        new String[]{"createDefaultServlets", param});
    }

    // Expects this.webapp to be the web-application element that createWebApplication has already
    // attached under servleteng. Its action is switched from CREATE to LOCATE, so the following
    // import adds servlets to the application instead of creating it again.
    if (webappName.equals(""))
    {
      if (adminTracer.isLogging) 
      {
        adminTracer.writeTrace(4L, this,
          "createDefaultServlets(String webappName)",
          "BIZ2563E", new String[]{"createDefaultServlets(String webappName)"});
      }
      success = Status.ERROR;
    }
    else
    {
      this.webapp.setAttribute(NAME, webappName);
      this.webapp.setAttribute(ACTION, LOCATE);
      // The three servlets share one shape: description, code class, init-parameters,
      // load-at-startup true, debug-mode false, uri-paths and enabled true.
      TXElement errorReporterServlet = new TXElement("servlet");
      this.webapp.appendChild(errorReporterServlet);
      // Its URI /ErrorReporter is the error-page value that createWebApplication writes for every
      // new application.
      errorReporterServlet.setAttribute(NAME, "Error Reporting Facility");
      errorReporterServlet.setAttribute(ACTION, CREATE);

      // Create DOM elements to hold servlet data
      TXElement loadAtStartupElement = new TXElement("load-at-startup");
      TXElement initParametersElement = new TXElement("init-parameters");
      TXElement debugModeElement = new TXElement("debug-mode");
      TXElement uriPathsElement = new TXElement("uri-paths");
      TXElement uriElement = new TXElement("uri");
      TXElement enabledElement = new TXElement("enabled");
      TXElement descriptionElement = new TXElement("description");
      TXElement codeElement = new TXElement("code");

      // Create and attach DOM nodes for servlet
      errorReporterServlet.appendChild(descriptionElement);
      Text textValue = this.doc.createTextNode("Auto-Generated - Default error reporter servlet");
      descriptionElement.appendChild(textValue);

      errorReporterServlet.appendChild(codeElement);
      textValue = this.doc.createTextNode("com.ibm.servlet.engine.webapp.DefaultErrorReporter");
      codeElement.appendChild(textValue);

      errorReporterServlet.appendChild(initParametersElement);

      errorReporterServlet.appendChild(loadAtStartupElement);
      textValue = this.doc.createTextNode(TRUE);
      loadAtStartupElement.appendChild(textValue);

      errorReporterServlet.appendChild(debugModeElement);
      textValue = this.doc.createTextNode(FALSE);
      debugModeElement.appendChild(textValue);

      errorReporterServlet.appendChild(uriPathsElement);
      uriPathsElement.appendChild(uriElement);

      errorReporterServlet.appendChild(enabledElement);            
      textValue = this.doc.createTextNode(TRUE);                        
      enabledElement.appendChild(textValue);

	  // Set servlet attributes
      uriElement.setAttribute(VALUE, "/ErrorReporter");
      // End code for servlet creation

      TXElement fileServingServlet = new TXElement("servlet");
      this.webapp.appendChild(fileServingServlet);
      // The file serving servlet gets the single URI mapping "/", set after its elements are
      // attached.
      fileServingServlet.setAttribute(NAME, "File Serving Enabler");
      fileServingServlet.setAttribute(ACTION, CREATE);

      // Create DOM elements to hold servlet data
      loadAtStartupElement = new TXElement("load-at-startup");
      initParametersElement = new TXElement("init-parameters");
      debugModeElement = new TXElement("debug-mode");
      uriPathsElement = new TXElement("uri-paths");
      uriElement = new TXElement("uri");
      enabledElement = new TXElement("enabled");
      descriptionElement = new TXElement("description");
      codeElement = new TXElement("code");

      // Create and attach DOM nodes for servlet
      fileServingServlet.appendChild(descriptionElement);
      textValue = this.doc.createTextNode("Auto-Generated - File Serving Servlet");
      descriptionElement.appendChild(textValue);

      fileServingServlet.appendChild(codeElement);
      textValue = this.doc.createTextNode("com.ibm.servlet.engine.webapp.SimpleFileServlet");
      codeElement.appendChild(textValue);

      fileServingServlet.appendChild(initParametersElement);

      fileServingServlet.appendChild(loadAtStartupElement);
      textValue = this.doc.createTextNode(TRUE);
      loadAtStartupElement.appendChild(textValue);

      fileServingServlet.appendChild(debugModeElement);
      textValue = this.doc.createTextNode(FALSE);
      debugModeElement.appendChild(textValue);

      fileServingServlet.appendChild(uriPathsElement);
      uriPathsElement.appendChild(uriElement);

      fileServingServlet.appendChild(enabledElement);
      textValue = this.doc.createTextNode(TRUE);
      enabledElement.appendChild(textValue);

	  // Set servlet attributes
      uriElement.setAttribute(VALUE, "/");
      // End code for servlet creation

      TXElement jspServlet = new TXElement("servlet");
      this.webapp.appendChild(jspServlet);
      jspServlet.setAttribute(NAME, "JSP 1.1 Processor");
      jspServlet.setAttribute(ACTION, CREATE);

      // Create DOM elements to hold servlet data
      loadAtStartupElement = new TXElement("load-at-startup");
      initParametersElement = new TXElement("init-parameters");
      debugModeElement = new TXElement("debug-mode");
      uriPathsElement = new TXElement("uri-paths");
      uriElement = new TXElement("uri");
      enabledElement = new TXElement("enabled");
      descriptionElement = new TXElement("description");
      codeElement = new TXElement("code");
      parameter = new TXElement("parameter");
      TXElement jsvURIElement = new TXElement("uri");
      TXElement jswURIElement = new TXElement("uri");

      // Create and attach DOM nodes for servlet
      jspServlet.appendChild(descriptionElement);
      textValue = this.doc.createTextNode("Auto-Generated - JSP 1.1 output");
      descriptionElement.appendChild(textValue);

      jspServlet.appendChild(codeElement);
      textValue = this.doc.createTextNode("org.apache.jasper.runtime.JspServlet");
      codeElement.appendChild(textValue);

      jspServlet.appendChild(initParametersElement);
      initParametersElement.appendChild(parameter);

      jspServlet.appendChild(loadAtStartupElement);
      textValue = this.doc.createTextNode(TRUE);
      loadAtStartupElement.appendChild(textValue);

      jspServlet.appendChild(debugModeElement);
      textValue = this.doc.createTextNode(FALSE);
      debugModeElement.appendChild(textValue);

      jspServlet.appendChild(uriPathsElement);
      uriPathsElement.appendChild(uriElement);
      uriPathsElement.appendChild(jsvURIElement);
      uriPathsElement.appendChild(jswURIElement);

      jspServlet.appendChild(enabledElement);
      textValue = this.doc.createTextNode(TRUE);
      enabledElement.appendChild(textValue);

	  // Set servlet attributes
      parameter.setAttribute(NAME, "workingDir");
      // The JSP processor's workingDir is the application's document root; for WASRoot /opt/was
      // and application shop, that is /opt/was/hosts/default_host/shop/web.
      parameter.setAttribute(VALUE, getDocumentRoot(webappName));

      // The JSP processor is mapped to three patterns: *.jsp, *.jsv and *.jsw.
      uriElement.setAttribute(VALUE, "*.jsp");
      jsvURIElement.setAttribute(VALUE, "*.jsv");
      jswURIElement.setAttribute(VALUE, "*.jsw");
      // End code for servlet creation
      
      success = importElement(this.websphere);
      
      // Each isServletDeployed call sets the shared webapp element to EXPORT and runs another
      // export. The first two calls only add trace output and do not affect the status.
      if (!(success.equals(Status.ERROR)))
      {
        // Only the JSP processor decides the result
        isServletDeployed("Error Reporting Facility");
        isServletDeployed("File Serving Enabler");

        if(isServletDeployed("JSP 1.1 Processor")){
            if (!success.equals(Status.WARNING))
            {
              success = Status.OK;
            }
            if (adminTracer.isLogging) 
            {
              adminTracer.writeTrace(1L, this,
                  "createDefaultServlets(String webappName)", 
                  "BIZ2551I", new String[]{"Servlet", "Default Servlets for web app"});
            }
        }
        else
        {
            success = Status.ERROR;
            if (adminTracer.isLogging) {
              adminTracer.writeTrace(4L, this,
                  "createDefaultServlets(String webappName)", 
                  "BIZ2550E", new String[]{"Servlet", "Default Servlets for web app"});
            }
        }
      }
      // All three servlets are detached even after a failure. The webapp element itself stays
      // attached, and createWebApplication removes it.
      removeChild(this.webapp, errorReporterServlet);
      removeChild(this.webapp, fileServingServlet);
      removeChild(this.webapp, jspServlet);
	}

    if (serviceTracer.isLogging)
    {
      param = "Status = " + success;
      serviceTracer.writeTrace(1L, this,
        "createDefaultServlets(String webappName)", "common.exit", 
        new String[]{"createDefaultServlets", param});
    }
  
	return(success);  
  };	
    
    /**
     * Create a web application with the given name
     * @param webAppName The name to be specified for the web application
     * @return A Status indicating the success or failure of the operation
     */
    public Status createWebApplication(String webAppName)
    {
        boolean hasDefaultServlets = false;
        // existingAppResult records whether the application already existed before this call.
        // success is overwritten by initialise straight away, so its initial value is never used.
        Status success = Status.OK;
        Status existingAppResult = Status.OK;
        String param = null;

        TXElement webAppElement = null;
        TXElement descriptionElement = null;
        TXElement documentRootElement = null;
        TXElement classPathElement = null;
        TXElement classPathItemElement = null;
        TXElement errorPageElement = null;
        TXElement sessionConfigElement = null;
        TXElement sessionTimeoutElement = null;
        TXElement welcomeFileListElement = null;
        TXElement filterListElement = null;
        TXElement groupAttributesElement = null;
        TXElement autoReloadElement = null;
        TXElement reloadIntervalElement = null;
        TXElement rootElement = null;
        TXElement enabledElement = null;
        Text textNode = null;
        TXElement sharedContextElement = null;
        TXElement sharedContextJNDINameElement = null;

        if (serviceTracer.isLogging)
        {
            param = "WebAppName = " + webAppName;
            serviceTracer.writeTrace(
                1L,
                this,
                "createWebApplication(String webAppName)", 
                "common.entry",
                new String[] { "createWebApplication", param });
        }
  
        success = initialise();
        if (!success.equals(Status.ERROR))
        {
            if (webAppName.equals(""))
            {
                if (adminTracer.isLogging)
                {
                    adminTracer.writeTrace(
                        4L,
                        this,
                        "createWebApplication(String webAppName)",
                        "BIZ2563E",
                        new String[] { "createWebApplication(String webAppName)" });
                }
                success = Status.ERROR;
            }
            else
            {
                // An application that already exists is not an error. Creation still goes ahead,
                // and the final status is forced to WARNING further down, whatever the later steps
                // return.
                if (isWebAppDeployed(webAppName))
                {
                    existingAppResult = Status.WARNING; 
                    if (adminTracer.isLogging)
                    {
                        adminTracer.writeTrace(
                            2L,
                            this,
                            "createWebApplication(String webAppName)", "BIZ2565W",
                            new String[] { "createWebApplication", webAppName });
                    }
                }
                webAppElement = new TXElement("web-application");
                // The default servlets are created against this web application
                this.webapp = webAppElement;
                // Attached under servleteng, which is located through node > application-server >
                // servlet-engine, so the application is created in the servlet engine found by
                // initialise.
                servleteng.appendChild(webAppElement);
                webAppElement.setAttribute(NAME, webAppName);
                webAppElement.setAttribute(ACTION, CREATE);
                descriptionElement = new TXElement("description");
                documentRootElement = new TXElement("document-root");
                classPathElement = new TXElement("classpath");
                classPathItemElement = new TXElement("path");
                errorPageElement = new TXElement("error-page");
                sessionConfigElement = new TXElement("session-config");
                sessionTimeoutElement = new TXElement("session-timeout");
                welcomeFileListElement = new TXElement("welcome-file-list");
                filterListElement = new TXElement("filter-list");
                groupAttributesElement = new TXElement("group-attributes");
                autoReloadElement = new TXElement("auto-reload");
                reloadIntervalElement = new TXElement("reload-interval");
                rootElement = new TXElement("root-uri");
                enabledElement = new TXElement("enabled");
                sharedContextElement = new TXElement("shared-context");
                sharedContextJNDINameElement =
                    new TXElement("shared-context-jndi-name");
                webAppElement.appendChild(descriptionElement);
                textNode = doc.createTextNode(WAS.description);
                descriptionElement.appendChild(textNode);
                webAppElement.appendChild(documentRootElement);
                // For WASRoot /opt/was and application shop, the document root is
                // /opt/was/hosts/default_host/shop/web.
                String dirName = getDocumentRoot(webAppName);
                textNode = doc.createTextNode(dirName);
                documentRootElement.appendChild(textNode);
                webAppElement.appendChild(classPathElement);
                classPathElement.appendChild(classPathItemElement);
                // For the same example, the single class path entry is
                // /opt/was/hosts/default_host/shop/servlets.
                dirName = getClassPath(webAppName);
                classPathItemElement.setAttribute(VALUE, dirName);
                webAppElement.appendChild(errorPageElement);
                // The error page points at /ErrorReporter, which createDefaultServlets registers
                // right after the application is created.
                textNode = doc.createTextNode("/ErrorReporter");
                errorPageElement.appendChild(textNode);
                webAppElement.appendChild(sessionConfigElement);
                sessionConfigElement.appendChild(sessionTimeoutElement);
                // Session timeout, auto-reload, reload interval, shared-context and its JNDI name
                // are fixed for every application created here.
                textNode = doc.createTextNode("0");
                sessionTimeoutElement.appendChild(textNode);
                webAppElement.appendChild(welcomeFileListElement);
                webAppElement.appendChild(filterListElement);
                webAppElement.appendChild(groupAttributesElement);
                webAppElement.appendChild(autoReloadElement);
                textNode = doc.createTextNode(TRUE);
                autoReloadElement.appendChild(textNode);
                webAppElement.appendChild(reloadIntervalElement);
                textNode = doc.createTextNode("9000");
                reloadIntervalElement.appendChild(textNode);
                webAppElement.appendChild(enabledElement);
                textNode = doc.createTextNode(TRUE);
                enabledElement.appendChild(textNode);
                webAppElement.appendChild(rootElement);
                // The root URI is default_host/ followed by the application name; for shop, it is
                // default_host/shop.
                String rootURI = "default_host/";
                textNode = doc.createTextNode(rootURI + webAppName);
                rootElement.appendChild(textNode);
                webAppElement.appendChild(sharedContextElement);
                textNode = doc.createTextNode("false");
                sharedContextElement.appendChild(textNode);
                webAppElement.appendChild(sharedContextJNDINameElement);
                textNode = doc.createTextNode("SrdSrvltCtxHome");
                sharedContextJNDINameElement.appendChild(textNode);

                success = importElement(websphere);

                if (!success.equals(Status.ERROR))
                {
                    // Default servlets are only attempted for an application that shows up in the
                    // export. Otherwise hasDefaultServlets stays false and the result becomes
                    // ERROR.
                    if (isWebAppDeployed(webAppName))
                    {
                        // Install default servlets for the web app
                        if (!createDefaultServlets(webAppName).equals(Status.OK))
                        {
                            hasDefaultServlets = false;
                        }
                        else
                        {
                            hasDefaultServlets = true;
                        }
                    }
                    if (hasDefaultServlets)
                    {
                        if (!success.equals(Status.WARNING))
                        {
                            success = Status.OK;
                        }
                        if (adminTracer.isLogging)
                        {
                            adminTracer.writeTrace(
                                1L,
                                this,
                                "createWebApplication(String webAppName)",
                                "BIZ2551I",
                                new String[] { "WebApplication", webAppName });
                        }
                    }
                    else
                    {
                        success = Status.ERROR;
                        if (adminTracer.isLogging)
                        {
                            adminTracer.writeTrace(
                                4L,
                                this,
                                "createWebApplication(String webAppName)",
                                "BIZ2550E",
                                new String[] { "WebApplication", webAppName });
                        }
                    }
                }
                // Removing the web-application element also removes any default servlets still
                // under it, so the shared tree is back to servleteng alone.
                removeChild(servleteng, webAppElement);
            }
      
            // For example, an existing application whose default servlets fail yields WARNING
            // instead of ERROR, because this check runs last.
            if (Status.WARNING.equals(existingAppResult))
            {
                success = Status.WARNING;
            }
        }

        if (serviceTracer.isLogging)
        {
            param = "Status = " + success;
            serviceTracer.writeTrace(
                1L,
                this,
                "createWebApplication(String webAppName)",
                "common.exit",
                new String[] { "createWebApplication", param });
        }

        return (success);
    }	

  /**
    * This methods deploys mq adapter jar file to a specified container.
    *
    * @param ddXml The deployment descriptor XML for the adapter bean
    * @param containerName The container to deploy the adapter bean to
    * returns: Status OK or ERROR
    *
    */
  
  public Status deployJMSBean(String ddXml, String containerName)
  {
    Status result = null;
    String param = null;
    File src = null;
    File dest = null;
    String JMSJarFileName = "mqakejb.jar"; // Must be named "mqakejb.jar" in mqak\bin\
    
    if (serviceTracer.isLogging)
    {
      param = "DeploymentDescriptor = " + ddXml + ", ContainerName = " + containerName;
      serviceTracer.writeTrace(1L, this,
        "deployJMSBean(String xmlDescriptorFile, String Container)", "common.entry",
        new String[]{"deployJMSBean", param});
    }
    
    result = initialise();
    
    if (!result.equals(Status.ERROR))
    {
      // Both arguments are required; an empty value gives ERROR with BIZ2563E.
      if ((ddXml.equals("")) || (containerName.equals("")))
      {
        if (adminTracer.isLogging)
        {
          adminTracer.writeTrace(4L, this,
            "deployJMSBean(String xmlDescriptorFile, String Container)", "BIZ2563E",
            new String[]{"deployJMSBean(String xmlDescriptorFile, String Container)"});      
        }
        result = Status.ERROR;
      }
      else
      {
		// Source file is JMSJarFileName - which must be in the MQAK bin\ dir
		src = new File( (new File(MQAKRoot, "bin")), JMSJarFileName);

		if(src.exists())
		{
			// Destination is in WorkSpace (ie. the resourceDir)
			dest = new File(resourceDir, JMSJarFileName);
		
			try
			{
				// The JAR is copied into resourceDir first, because the conversion that importEJB
				// triggers reads its input JAR from resourceDir.
				super.resourceUtility.copyFile(src, dest);
				// Deploy the MQAK Message Driven Bean into the WebSphere container (MDB engine).
				result = importEJB(JMSJarFileName, containerName, "", "", "", ddXml);
			} 
			catch (IOException e1)
			{
                if (adminTracer.isLogging)
                {
                  adminTracer.writeTrace(4L, this,
                    "deployJMSBean(String xmlDescriptorFile, String Container)", 
                    "BIZ3302E", new String[]{e1.getMessage()});
                }
                result = Status.ERROR;
			}
		}
		else
		{
			if (adminTracer.isLogging)
			{
			  adminTracer.writeTrace(4L, this,
				  "deployJMSBean(String xmlDescriptorFile, String Container)", 
				  "BIZ3300E", new String[]{src.toString()});
			}
			result = Status.ERROR;
		}  
      }
    }

    if (serviceTracer.isLogging)
    {
      param = "Status = " + result;
      serviceTracer.writeTrace(1L, this,
        "deployJMSBean(String xmlDescriptorFile, String Container)", "common.exit",
        new String[]{"deployJMSBean", param});
    }
    
    return(result);
  }
 
  /**
    * This method export configuration from WAS
    */
  private TXDocument exportConfig()
  {
    // The submitted document is the whole shared tree, so every child attached at call time takes
    // part, and elements marked EXPORT choose what comes back. The result is returned unchanged;
    // initialise treats null as a failed connection.
    TXDocument doc = null;
    String param = null;

    if (serviceTracer.isLogging)
    {
      param = "";
      serviceTracer.writeTrace(1L, this,
        "exportConfig()", "common.entry", new String[]{"exportConfig", param});
    }
    
    // Submit created DOM Document object to IBMxml config 
    // which will export (create) and return current config
    doc = xc.executePartialExport(this.doc);

    if (serviceTracer.isLogging)
    {
      param = "TXDocument = " + doc;
      serviceTracer.writeTrace(1L, this,
        "exportConfig()", "common.exit", new String[]{"exportConfig", param});
    }

    return(doc);  
  }
  
  //Convenience method for searching documents
  private Node findNode(Node node, String targetName)
  {
    NodeList list;
    Node childNode, found;
    int len;
    // Depth-first pre-order search that tests the node itself before its children, so the first
    // match in document order wins. With two servlet-engine elements, the earlier one is returned;
    // null means no match anywhere below node.
    if (node.getNodeName().equals(targetName))
    {
        return node;
    }
    if (node.hasChildNodes())
    {
        list = node.getChildNodes();
        len = list.getLength();
        for (int x = 0; x < len; x++)
        {
            childNode = list.item(x);
            found = findNode(childNode, targetName);
            if (found != null)
            {
                return found;
            }
        }
    }
    else
    {
        return null;
    }
    return null;
  }

  /**
   * Returns the attribute value for Element nodes and null for any other node type, such as text
   * or whitespace nodes between elements.
   */
  private String getAttributeValue(Node node,String attr){
    Attr attrNode = null;
    if(node instanceof Element){
        attrNode = ((Element)node).getAttributeNode(attr);

        return attrNode.getValue();
    }
    return null;
  }
  
    /**
     * Returns the default classpath for the given web application
     */
    private String getClassPath(String webAppName)
    {
        // Generate the default classpath for the given web application
        String hostRoot = this.WASRoot + File.separator + "hosts" + File.separator + "default_host" + File.separator;
        // The class path is WASRoot/hosts/default_host/webAppName/servlets, built with the
        // platform separator; it is also where importServlet and importServletDocument copy
        // classes.
        String classPath = hostRoot + webAppName + File.separator + "servlets";

        return (classPath);
    }

    /**
     * Returns the default document root (top dir) for the specified web application name
     */
    private String getDocumentRoot(String webAppName)
    {
        // Generate the default document root for the given web application
        String hostRoot = this.WASRoot + File.separator + "hosts" + File.separator + "default_host" + File.separator;
        // The document root is WASRoot/hosts/default_host/webAppName/web, built with the platform
        // separator. It is used for the created application, the JSP working directory and the
        // non-servlet files copied by importDocument.
        String dirName = hostRoot + webAppName + File.separator + "web";
    
        return (dirName);
    }
    
    /**
     * This methods retrieves JNDI name.
     *
     * @param sourceJar The source JAR (only traced)
     * @param descXML The deployment descriptor XML in the resource directory
     * returns: The JNDI name, or null if it could not be read
     *
     */
    
  public String getJNDIName(String sourceJar, String descXML)
  {
    BPIPXMLParser parser = null;
    Document deployDoc = null;
	String logicalName = null;
	String param = null;
	NodeList jndiNodes = null;
	Node jndiNameNode = null;
	
	if (serviceTracer.isLogging)
    {
      param = "sourceJar = " + sourceJar + ", DeploymentDescripterXML = " + descXML;
      serviceTracer.writeTrace(1L, this,
        "getJNDIName(String sourceJar, String descXML)", "common.entry",
        new String[]{"getJNDIName", param});
    }
	
	// Unlike the deploying operations, this method does not call initialise; it only reads the
	// descriptor from resourceDir. Any parse or lookup failure is traced as BIZ3301E, and null is
	// returned.
	try
	{
	  parser = new BPIPXMLParser(); 
	  deployDoc = parser.parse((new File(resourceDir, descXML)).toString());

	  // Get the Root node to descriptor for the JAR being converted.
	  Element DeployElement = deployDoc.getDocumentElement();
	  // Get the "jndi-name" element to the bean being converted. 
	  // This is the J2EE Logical name used as the output file name.
	  jndiNodes = DeployElement.getElementsByTagName("jndi-name");
	  // Only the first jndi-name element is used, and its first child must carry the name text;
	  // the same rule as in convertJar, so both agree on the bean name.
	  jndiNameNode = jndiNodes.item(0);
      logicalName = jndiNameNode.getFirstChild().getNodeValue(); 
	}
	catch (Exception e)
    {
      if (adminTracer.isLogging) 
      {
        adminTracer.writeTrace(4L, this,
          "getJNDIName(String sourceJar, String descXML)",
          "BIZ3301E", new String[] {"Websphere Application Server", e.getLocalizedMessage()});
      }
    }

    if (serviceTracer.isLogging)
    {
      serviceTracer.writeTrace(1L, this,
        "getJNDIName(String sourceJar, String descXML)",
        "common.exit", new String[]{"getJNDIName(String sourceJar, String descXML)", logicalName});  	  
	}
	
	return(logicalName);
  }
  
    /**
     * Import (deploy) a web componenet (eg, html file or gif file)
     * from the source directory (MDS Workspace) 
     * into the specified destination webapp.
     */
    public Status importDocument(String documentName, String webAppName)
    {
        Status success = null;
        String param = null;
        String dirName ="";
        boolean isDocImported = false;
        
        if (serviceTracer.isLogging)
        {
            param = "DocumentName = " + documentName + ", WebAppName = " + webAppName;
            serviceTracer.writeTrace(
                1L,
                this,
                "importDocument(String documentName, String webAppName)",
                "common.entry",
                new String[] { "importDocument", param });
        }
        
        success = initialise();
        if (!success.equals(Status.ERROR))
        {
            if (documentName.equals("") || webAppName.equals(""))
            {
                if (adminTracer.isLogging)
                {
                    adminTracer.writeTrace(
                        4L,
                        this,
                        "importDocument(String documentName, String webAppName)",
                        "BIZ2563E",
                        new String[] { "importDocument(String documentName, String webAppName)" });
                }
                success = Status.ERROR;
            }
            else
            {
                // The web application must already exist in the exported configuration. This
                // operation only copies a file; no configuration change is imported.
                if (isWebAppDeployed(webAppName))
                {
                    // Names ending in .servlet go to the class path and everything else to the
                    // document root. For example, logo.gif for shop lands in
                    // WASRoot/hosts/default_host/shop/web/logo.gif.
                    if (documentName.endsWith(".servlet"))
                    {
                        dirName = getClassPath(webAppName);
                    }
                    else
                    {
                        dirName = getDocumentRoot(webAppName);
                    }
                        
                    // Success needs both the copy and a follow-up check that the target is a
                    // regular file. A failed copy leaves isDocImported false, so the result is
                    // ERROR with BIZ2550E.
                    if (moveResource(documentName, dirName))
                    {
                        isDocImported = isDocumentDeployed(documentName, dirName);
                    }
                      
                    if (isDocImported)
                    {
                        success = Status.OK;
                        if (adminTracer.isLogging)
                        {
                            adminTracer.writeTrace(
                                1L,
                                this,
                                "importDocument(String documentName, String webAppName)",
                                "BIZ2551I",
                                new String[] { "Document", documentName });
                        }
                    }
                    else
                    {
                        success = Status.ERROR;
                        if (adminTracer.isLogging)
                        {
                            adminTracer.writeTrace(
                                4L,
                                this,
                                "importDocument(String documentName, String webAppName)",
                                "BIZ2550E",
                                new String[] { "Document", documentName });
                        }
                    } 
                }
                else
                {
                    // Error if webapp doesnt exist
                    if (adminTracer.isLogging)
                    {
                        adminTracer.writeTrace(
                            4L,
                            this,
                            "importDocument(String documentName, String webAppName)",
                            "BIZ2562E",
                            new String[] { webAppName });
                    }
                    success = Status.ERROR;
                }
            }
        }
        if (serviceTracer.isLogging)
        {
            param = "Status = " + success;
            serviceTracer.writeTrace(
                1L,
                this,
                "importDocument(String documentName, String webAppName)",
                "common.exit",
                new String[] { "importDocument", param });
        }

        return (success);

    }
    
  /**
    * This method imports user ejb and deploys it to a specified container.
    *
    * @param jarName The EJB JAR in the resource directory
    * @param containerName The container to deploy to
    * @param userid The user id for entity beans
    * @param password The password for entity beans
    * @param dataSource The DataSource name for entity beans
    * @param ddXml The JetAce deployment descriptor XML, or empty if none
    * returns: Status OK or ERROR
    *
    */
  public Status importEJB(String jarName, String containerName, String userid, String password, String dataSource, String ddXml)
  {
    Status result = null;
    Status success = null;
    SessionDescriptor sd = null;
    EntityDescriptor ed = null;
    Vector descriptors = null;
    String param = null;
    String ejbName[] = null;
    // Path of the JAR that gets registered. It shadows the jarPath field, which this method
    // reaches as this.jarPath.
    String jarPath = null;
    String logicalName = null;
  
    if (serviceTracer.isLogging)
    {
      param = "JarName = " + jarName + ", ContainerName = " + containerName + ", Userid = " + userid;
      param += ", Password = ********" + ", DataSource = " + dataSource;
      param += ", DeploymentDescriptor = " + ddXml;
      serviceTracer.writeTrace(1L, this,
        "importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)", "common.entry",
        new String[]{"importEJB", param});
    }

    // success only records EJBs that fail the check after import, so the loop can keep checking
    // the rest; it is folded into result at the end.
    success = Status.OK;
    descriptors = new Vector();

    result = initialise();

    if (!result.equals(Status.ERROR))
    {
      sd = new SessionDescriptor();
      ed = new EntityDescriptor();
      if ((jarName.equals("")) || (containerName.equals("")))
      {
        if (adminTracer.isLogging)
        {
          adminTracer.writeTrace(4L, this,
            "importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)", "BIZ2563E",
            new String[]{"importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)"});
        }
        result = Status.ERROR;
      }
      else
      {
        // The target container must already exist; otherwise the result is ERROR with BIZ2564E and
        // nothing is copied or converted.
        if (isContainerDeployed(containerName))
        {
          try
          {
            // Copy the JAR to the deploy directory, or convert it when a
            // deployment descriptor is given
            if (ddXml.equals(""))
            {
              // Without a descriptor, the JAR is copied unchanged into this.jarPath and registered
              // under that path. logicalName stays null, so bean names come from the remote
              // interface classes.
              jarPath = (new File(this.jarPath, jarName)).toString();
              // A failed copy returns at once, and the exit trace is written here because the
              // shared exit trace at the end is skipped.
              if (!moveResource(jarName, this.jarPath))
              {
                result = Status.ERROR;
                if (serviceTracer.isLogging)
                {
                  param = "Status = " + result;
                  serviceTracer.writeTrace(
                    1L,
                    this,
                    "importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)",
                    "common.exit",
                    new String[]{"importEJB", param});
                }
                return(result);
              }
            }
            else
            {
              try
              {
                // The JNDI name is read first, so converted beans are registered under the
                // descriptor's name. convertJar then returns the path of jarPath/<jndi-name>.jar.
                logicalName = getJNDIName(jarName,ddXml);
                jarPath = convertJar(jarName,ddXml);
              }
              catch (NullPointerException e)
              {
  		        // A conversion failure, signalled by NullPointerException, returns ERROR
  		        // immediately with BIZ2569E naming the descriptor.
  		        if (adminTracer.isLogging)
                {
                   adminTracer.writeTrace(
					   4L, 
					   this,
                       "importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)", 
						"BIZ2569E", 
                       new String[]{"importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)", ddXml});
                }
				if (serviceTracer.isLogging)
				{
					param = "Status = " + Status.ERROR;
					serviceTracer.writeTrace(
						1L, 
						this,
						"importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)",
						"common.exit",
						new String[]{"importEJB", param});
				}
			
				return(Status.ERROR);
              }
            }

			// Opens the chosen JAR; the reader is given resourceDir, the JAR path and both
			// tracers.
			EJBJarReader reader = new EJBJarReader(resourceDir, jarPath, serviceTracer, adminTracer);

			// Each element returned for entries ending in .ser is read as an ObjectInputStream,
			// whose first object is expected to be a serialized session or entity descriptor.
			descriptors = reader.getFilesThatEndsWith(".ser");

            // The array is sized for every descriptor, while i counts only the beans actually
            // added to the request tree.
            ejbName = new String[descriptors.size()];
            int i = 0;
            for (Enumeration e = descriptors.elements() ; e.hasMoreElements() ;)
            {
              ObjectInputStream ois = (ObjectInputStream)e.nextElement();
              Object bean = ois.readObject();
              
              // Session beans need no database settings and are always added. Entity beans need a
              // deployed data source and non-empty credentials, and any other object type is an
              // error.
              if (bean instanceof SessionDescriptor)
              {
                ejbName[i] = importSessionEJB(jarPath, containerName, (SessionDescriptor) bean, logicalName);
                i++;
              }
              else if (bean instanceof EntityDescriptor)
              {
                // When an entity bean is rejected, result becomes ERROR, but the loop goes on, so
                // the remaining descriptors are still processed.
                if (isDataSourceDeployed(dataSource))
				{  
                  if (!userid.equals("") && !password.equals("") && !dataSource.equals(""))
                  {
                    ejbName[i] = importEntityEJB(jarPath, containerName, userid, password, dataSource, (EntityDescriptor)bean, logicalName);
                    i++;
                  }
                  else
                  {
                    if (adminTracer.isLogging)
                    {
                      adminTracer.writeTrace(4L, this,
                        "importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)", 
						"BIZ2563E",
                        new String[]{"importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)"});
                    }
                    result = Status.ERROR;
                  }
				}
				else
                {
                  result = Status.ERROR;
                  if (adminTracer.isLogging)
                  {
                    adminTracer.writeTrace(
					  4L, 
					  this,
                      "importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)", 
					  "BIZ2561E",
                      new String[] {jarName, dataSource });
                  }
                } 
              }
              else
              {
                // A descriptor that is neither session nor entity gives ERROR with BIZ2560E naming
                // the JAR.
                result = Status.ERROR;
                if (adminTracer.isLogging)
                {
                  adminTracer.writeTrace(
                    4L, 
                    this,
                    "importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)", 
                    "BIZ2560E",
                    new String[] { jarName });
                }
              }
            } 

			// One import covers every bean built in the loop, because importSessionEJB and
			// importEntityEJB leave their container elements attached. A JAR without .ser entries
			// skips the import and checks, keeping the status from initialise.
			if(ejbName.length > 0)
			{
				result = importElement(websphere);              

			  // Remove all nodes of type "container" that came from previous import.	 
			  NodeList containerNodes = doc.getElementsByTagName("container");
			  // Every container element in the document is removed, and the loop walks from the
			  // end so the indices still to be visited stay valid while the node list shrinks.
			  for (int ix = containerNodes.getLength() - 1; ix >= 0; ix--)
			  {
				  Node node = containerNodes.item(ix);
				  appserver.removeChild(node);
			  }                
			}        
            
            if (!result.equals(Status.ERROR))
            {
              for (int j=0; j<ejbName.length; j++)
              {
                // Each bean is looked up in a fresh export of its container. A found bean is
                // traced as BIZ2551I and then started.
                if (isEJBDeployed(containerName, ejbName[j]))
                {
                  if (!result.equals(Status.WARNING))
                  {
                    result = Status.OK;
                  }
                  if (adminTracer.isLogging) 
                  {
                    adminTracer.writeTrace(1L, this,
                      "importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)", "BIZ2551I", 
                      new String[] {"EJB", ejbName[j]});
                  }

                  // The status returned by startEJB is not used; the deployment result depends
                  // only on the export check.
                  startEJB(containerName, ejbName[j]);
                }
                else
                {
                  // A missing bean is recorded in success, not result, so the remaining beans are
                  // still checked and started before the failure is applied below.
                  success = Status.ERROR;
                  if (adminTracer.isLogging) 
                  {
                    adminTracer.writeTrace(4L, this,
                      "importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)", "BIZ2550E", 
                      new String[] {"EJB", ejbName[j]});
                  }
                }
              }
            }
          }
          catch (FileNotFoundException e)
          {
            // A missing file gives ERROR without a trace, IOException is traced as BIZ3302E, and
            // an unknown class while reading a descriptor as BIZ2577E.
            result = Status.ERROR;
          }
          catch (IOException e)
		  {
			result = Status.ERROR;
			serviceTracer.writeTrace(4L, this,
				"importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)", "BIZ3302E", 
				new String[] {e.getMessage()});
		  }
		  catch (ClassNotFoundException e)
		  {
			result = Status.ERROR;
			if (adminTracer.isLogging)
			{
			  adminTracer.writeTrace(
				4L, 
				this,
				"importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)", 
				"BIZ2577E", 
				new String[] {jarName, e.getMessage()});
			}
		  }
          // Make sure any failures are propogated up
          if (Status.ERROR.equals(success))
          {
           result = Status.ERROR;
          }
        }
        else
        {
          result = Status.ERROR;
          if (adminTracer.isLogging)
          {
            adminTracer.writeTrace(1L, this,
              "importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)", "BIZ2564E", 
              new String[]{containerName});
          }
        }
      }
    }

    if (serviceTracer.isLogging)
    {
      param = "Status = " + result;
      serviceTracer.writeTrace(1L, this,
        "importEJB(String jarName, String containerName, String userid, String password, String dataSource, String DDXML)", "common.exit",
        new String[]{"importEJB", param});
    }

    return(result);
  }
  
  /**
    * This method commits configuration to WebSphere instance by using the API. 
    * returns: Status OK, WARNING or ERROR
    */
  private Status importElement(TXElement importDoc)
  {
    Vector configMessages = null;
    Status success = null;
    String param = null;
    
    if (serviceTracer.isLogging)
    {
      param = "TXElement = " + importDoc;
      serviceTracer.writeTrace(1L, this,
        "importElement(TXElement elementName)", "common.entry", 
        new String[]{"importElement", param});
    }

    success = Status.OK;

    // The websphere element is imported, not the document. The outcome is judged only from the
    // warning and error counts read next.
    xc.importDOM(importDoc);

    // Warnings are checked before errors, so ERROR overrides WARNING: 2 warnings and 1 error give
    // ERROR, 2 warnings and no errors give WARNING. The messages are fetched only when admin
    // tracing is on.
    if (xc.getNoOfWarnings() > 0) 
    {
      success = Status.WARNING;

      if (adminTracer.isLogging) 
      {
        configMessages = xc.getWarnings();
        for (int i=0; i < configMessages.size(); i++ )
        {
          adminTracer.writeTrace(2L, this,
            "importElement(TXElement elementName)", "BIZ2575W", 
            new String[]{String.valueOf(configMessages.elementAt(i))});
        }
      }
    }

    if (xc.getNoOfErrors() > 0) 
    {
      success = Status.ERROR;

      if (adminTracer.isLogging) 
      {
        configMessages = xc.getErrors();
        for (int i=0; i < configMessages.size(); i++ )
        {
          adminTracer.writeTrace(4L, this,
            "importElement(TXElement elementName)", "BIZ2576E", 
            new String[]{String.valueOf(configMessages.elementAt(i))});
        }
      }
    }

    if (serviceTracer.isLogging)
    {
      serviceTracer.writeTrace(1L, this,
        "importElement(TXElement elementName)", "common.exit", 
        new String[]{success.toString()});
    }

    return(success);
  }

  
  /**
    * This methods adds an entity bean to the configuration document
    *
    * @param jarPath The converted JAR file
    * @param containerName The container to deploy to
    * @param userid The user id for the bean
    * @param password The password for the bean
    * @param dataSource The DataSource name
    * @param ent The entity descriptor
    * @param preJNDIName The JNDI name from the deployment descriptor, if any
    * returns: String entity bean name
    *
    */
  private String importEntityEJB(String jarPath, String containerName, String userid, String password, String dataSource, EntityDescriptor ent, String preJNDIName)
  {
    String param = null;
    String beanName = null;

    if (serviceTracer.isLogging)
    {
      param = "JarPath = " + jarPath + ", ContainerName = " + containerName + ", Userid = " + userid;
      param += ", Password = ********" + ", DataSource = " + dataSource;
      param += ", EntityDescriptor = " + ent;
      serviceTracer.writeTrace(1L, this,
        "importEntityEJB(String jarName, String containerName, String userid, String password, String dataSource, EntityDescriptor ed)", "common.entry",
        new String[]{"importEntityEJB", param});
    }

    TXElement doCreate = null;
    CompositeName cn = new CompositeName();
    // The home name is taken from the serialized descriptor and written as the home-name text.
    String home = ent.getBeanHomeName().toString();

    // Set bean name from preJNDIName unless null or empty
    // ie. see if this bean is a component of a logical bean or not
    // NB. preJNDIName was set from the JetAce deployment descriptor
    if(preJNDIName == null || preJNDIName.equals(""))
    {
    	// Set from bean jar - probably not a part of a logical bean deployment
	beanName = stripPackageName(ent.getRemoteInterfaceClassName());
    }	
    else 
    {
	beanName = preJNDIName;	
    }	
             
    // The container is only located, and the ejb element under it carries CREATE. Both stay
    // attached to appserver after return, and importEJB removes all container elements after its
    // single import.
    TXElement container = new TXElement("container");
    appserver.appendChild(container);
    container.setAttribute(NAME, containerName);
    container.setAttribute(ACTION, LOCATE);
    TXElement ejb = new TXElement("ejb");
    container.appendChild(ejb);
    ejb.setAttribute(NAME, beanName);
    ejb.setAttribute(ACTION, CREATE);
    TXElement jf = new TXElement("jar-file");
    TXElement hn = new TXElement("home-name");
    TXElement ui = new TXElement("user-id");
    TXElement pw = new TXElement("password");
    // Entity settings are fixed: create-db-table false, find-for-update false, pool sizes 2 to
    // 100, primary-key-check true and db-exclusive-access false.
    doCreate = new TXElement("create-db-table");
    TXElement ffu = new TXElement("find-for-update");
    TXElement mp = new TXElement("minimum-pool-size");
    TXElement sp = new TXElement("maximum-pool-size");
    TXElement pkc = new TXElement("primary-key-check");
    TXElement dea = new TXElement("db-exclusive-access");
    TXElement ds = new TXElement("data-source");

    ejb.appendChild(jf);
    // The jar-file text is the JAR path prepared by importEJB, either the copied JAR or the
    // converted one.
    Text textValue = doc.createTextNode(jarPath);
    jf.appendChild(textValue);
    ejb.appendChild(hn);
    textValue = doc.createTextNode(home);
    hn.appendChild(textValue);
    ejb.appendChild(ui);
    textValue = doc.createTextNode(userid);
    ui.appendChild(textValue);
    ejb.appendChild(pw);
    textValue = doc.createTextNode(password);
    pw.appendChild(textValue);

    ejb.appendChild(doCreate);    
    textValue = doc.createTextNode(FALSE);
    doCreate.appendChild(textValue);

    ejb.appendChild(ffu);
    textValue = doc.createTextNode(FALSE);
    ffu.appendChild(textValue);
    ejb.appendChild(mp);
    textValue = doc.createTextNode("2");
    mp.appendChild(textValue);
    ejb.appendChild(sp);
    textValue = doc.createTextNode("100");
    sp.appendChild(textValue);
    ejb.appendChild(pkc);
    textValue = doc.createTextNode(TRUE);
    pkc.appendChild(textValue);
    ejb.appendChild(dea);
    textValue = doc.createTextNode(FALSE);
    dea.appendChild(textValue);
    ejb.appendChild(ds);
    // The data source is referenced by its name attribute only. importEJB has already confirmed it
    // exists before this method is called.
    ds.setAttribute(NAME, dataSource);

    if (serviceTracer.isLogging)
    {
      param = "EJBName = " + beanName;
      serviceTracer.writeTrace(1L, this,
        "importEntityEJB(String jarName, String containerName, String userid, String password, String dataSource, EntityDescriptor ed)", "common.exit",
        new String[]{"importEntityEJB", param});
    }

    return(beanName);
  }


  /**
    * This method imports a servlet to a specified web application.
    *
    * @param webappName The Web application name
    * @param packageName The Java package name
    * @param aliasname The alias name for the servlet
    * returns: Status OK or ERROR
    *
    */
  
  public Status importServlet(String webappName, String packageName, String aliasname)
  {
    Status result = null;
    String param = null;
    boolean isServletDeployed = false;
    
    if (serviceTracer.isLogging)
    {
      param = "WebAppName = " + webappName + ", PackageName = " + packageName;
      param += ", AliasName = " + aliasname;
      serviceTracer.writeTrace(1L, this,
        "importServlet(String webappName, String packageName, String aliasName)", "common.entry",
        new String[]{"importServlet", param});
    }
    
    result = initialise();
      
    if (!result.equals(Status.ERROR))
    {
      // All three arguments are required; an empty value gives ERROR with BIZ2563E.
      if ((webappName.equals("")) || (packageName.equals("")) || (aliasname.equals("")))
      {
        if (adminTracer.isLogging)
        {
          adminTracer.writeTrace(4L, this,
            "importServlet(String webappName, String packageName, String aliasName)", "BIZ2563E",
            new String[]{"importServlet(String webappName, String packageName, String aliasName)"});
        }
        result = Status.ERROR;
      }
      else
      {
        // The web application must exist; otherwise the result is ERROR with BIZ2562E and nothing
        // is copied.
        if (isWebAppDeployed(webappName))
        {
          String dirName = getClassPath(webappName);
          // Generate fully qualified filename for specified servlet resource
          // Just need to know if the resource (the servlet class) has been copied to
          // the directory
          String servletName = packageName.replace('.', File.separatorChar);
          servletName = servletName + ".class";

          // Import the servlet resource to the specified web app directory
          if (moveResource(servletName, dirName))
          {
            // Install the servlet into the appropriate web application
            this.webapp = new TXElement("web-application");
            this.servleteng.appendChild(this.webapp);
            this.webapp.setAttribute(NAME, webappName);
            this.webapp.setAttribute(ACTION, LOCATE);

            // Create DOM elements to hold servlet data
            this.servlet = new TXElement("servlet");
            this.webapp.appendChild(this.servlet);
            this.servlet.setAttribute(NAME, aliasname);
            this.servlet.setAttribute(ACTION, CREATE);
            TXElement descriptionElement = new TXElement("description");
            TXElement codeElement = new TXElement("code");
            TXElement initParametersElement = new TXElement("init-parameters");
            TXElement parameter = new TXElement("parameter");
            TXElement loadAtStartupElement = new TXElement("load-at-startup");
            TXElement debugModeElement = new TXElement("debug-mode");
            TXElement uriPathsElement = new TXElement("uri-paths");
            TXElement uriElement = new TXElement("uri");
            TXElement enabledElement = new TXElement("enabled");

            // Create and attach DOM nodes for servlet
            this.servlet.appendChild(descriptionElement);
            Text textValue = this.doc.createTextNode(WAS.description);
            descriptionElement.appendChild(textValue);

            // Attach servlet-to-class association
            this.servlet.appendChild(codeElement);
            textValue = this.doc.createTextNode(packageName);
            codeElement.appendChild(textValue);

            this.servlet.appendChild(initParametersElement);
            initParametersElement.appendChild(parameter);

            this.servlet.appendChild(loadAtStartupElement);
            textValue = this.doc.createTextNode(FALSE);
            loadAtStartupElement.appendChild(textValue);

            this.servlet.appendChild(debugModeElement);
            textValue = this.doc.createTextNode(FALSE);
            debugModeElement.appendChild(textValue);

            this.servlet.appendChild(uriPathsElement);
            uriPathsElement.appendChild(uriElement);

            this.servlet.appendChild(enabledElement);
            textValue = this.doc.createTextNode(TRUE);
            enabledElement.appendChild(textValue);

            // The init parameter is added with an empty name and value, and the single URI is a
            // slash followed by the alias; for example, /hello for alias hello.
            parameter.setAttribute(NAME, "");
            parameter.setAttribute(VALUE, "");
            uriElement.setAttribute(VALUE, "/" + aliasname);

            // Commit new servlet into IBM WebSphere Application Server
            result = importElement(this.websphere);
                
            if (!result.equals(Status.ERROR))
            {
              isServletDeployed = isServletDeployed(aliasname);
            }
            // Detaching the web-application element removes the servlet request with it, restoring
            // the shared tree.
            removeChild(this.servleteng, this.webapp);
          }
          else
          {
            // moveResource() traces its own error
          }

          // When the copy fails, isServletDeployed stays false and the result becomes ERROR;
          // BIZ2550E is traced after moveResource's own message.
          if (isServletDeployed)
          {
            if (!result.equals(Status.WARNING))
            {
              result = Status.OK;
            }
            if (adminTracer.isLogging) 
            {
              adminTracer.writeTrace(1L, this,
                "importServlet(String webappName, String packageName, String aliasName)", "BIZ2551I",
                new String[] {"Servlet", packageName});
            }
          }
          else
          {
            result = Status.ERROR;
            if (adminTracer.isLogging) 
            {
              adminTracer.writeTrace(4L, this,
                "importServlet(String webappName, String packageName, String aliasName)", "BIZ2550E", 
                new String[] {"Servlet", packageName});
            }
          }
        }
        else
        {
          // Error if webapp doesnt exist
          if (adminTracer.isLogging)
          {
            adminTracer.writeTrace(4L, this,
              "importServlet(String webappName, String packageName, String aliasName)", "BIZ2562E",
              new String[] {webappName});
          }
          result = Status.ERROR;
        }

      }
    }
    
    if (serviceTracer.isLogging)
    {
      param = "Status = " + result;
      serviceTracer.writeTrace(1L, this,
        "importServlet(String webappName, String packageName, String aliasName)", "common.exit",
        new String[]{"importServlet", param});
    }

    return(result);
  }

    /**
     * Import (deploy) a servlet document (.class) that supports a web
     * application from the source directory in  the resourceDir to
     * the specified webApp destination directory.
     */
    public Status importServletDocument(
        String servletDocumentName,
        String webAppName)
    {
        Status success = null;
        String param = null;
        String dirName ="";
        boolean isDocImported = false;
  
        if (serviceTracer.isLogging)
        {
            param = "DocumentName = " + servletDocumentName + ", WebAppName = " + webAppName;
            serviceTracer.writeTrace(
                1L,
                this,
                "importServletDocument(String servletDocumentName, String webAppName)",
                "common.entry",
                new String[] { "importServletDocument", param });
        }

        success = initialise();
        if (!success.equals(Status.ERROR))
        {
            if (servletDocumentName.equals("") || webAppName.equals(""))
            {
                if (adminTracer.isLogging)
                {
                    adminTracer.writeTrace(
                        4L,
                        this,
                        "importServletDocument(String servletDocumentName, String webAppName)",
                        "BIZ2563E",
                        new String[] { "importServletDocument(String servletDocumentName, String webAppName)" });
                }
                success = Status.ERROR;
            }
            else
            {
                // Works like importDocument, but the target is always the application's class path
                // whatever the file extension. Only the file is copied; no configuration is
                // imported.
                if (isWebAppDeployed(webAppName))
                {
                    dirName = getClassPath(webAppName);

                    if (moveResource(servletDocumentName, dirName))
                    {
                        isDocImported = isDocumentDeployed(servletDocumentName, dirName);
                    }
  
                    if (isDocImported)
                    {
                        success = Status.OK;
                        if (adminTracer.isLogging)
                        {
                            adminTracer.writeTrace(
                                1L,
                                this,
                                "importServletDocument(String servletDocumentName, String webAppName)",
                                "BIZ2551I",
                                new String[] { "Document", servletDocumentName });
                        }
                    }
                    else
                    {
                        success = Status.ERROR;
                        if (adminTracer.isLogging)
                        {
                            adminTracer.writeTrace(
                                4L,
                                this,
                                "importServletDocument(String servletDocumentName, String webAppName)",
                                "BIZ2550E",
                                new String[] { "Document", servletDocumentName });
                        }
                    } 
                }
                else
                {
                    // Error if webapp doesnt exist
                    if (adminTracer.isLogging)
                    {
                        adminTracer.writeTrace(
                            4L,
                            this,
                            "importServletDocument(String servletDocumentName, String webAppName)",
                            "BIZ2562E",
                            new String[] { webAppName });
                    }
                    success = Status.ERROR;
                }
            }
        }
        if (serviceTracer.isLogging)
        {
            param = "Status = " + success;
            serviceTracer.writeTrace(
                1L,
                this,
                "importServletDocument(String servletDocumentName, String webAppName)",
                "common.exit",
                new String[] { "importServletDocument", param });
        }

        return (success);

    }
    
  /**
    * This methods adds a Session bean to the configuration document.
    *
    * @param jarPath The converted JAR file
    * @param containerName The container to deploy to
    * @param sess The session descriptor
    * @param preJNDIName The JNDI name from the deployment descriptor, if any
    * returns: String session bean name
    *
    */

  private String importSessionEJB(String jarPath, String containerName, SessionDescriptor sess, String preJNDIName)
  {
    String param = null;
    String beanName = null;
    String home;

    if (serviceTracer.isLogging)
    {
      param = "JarPath = " + jarPath + ", ContainerName = " + containerName;
      param += ", SessionDescriptor = " + sess;
      serviceTracer.writeTrace(1L, this,
        "importSessionEJB(String jarPath, String containerName, SessionDescriptor sd)", "common.entry",
        new String[]{"importSessionEJB", param});
    }
      
    TXElement doDB = null;
    CompositeName cn = new CompositeName();
    // The home name comes from the serialized descriptor, as for entity beans.
    home = sess.getBeanHomeName().toString();

    // Set bean name from preJNDIName unless null or empty
    // ie. see if this bean is a component of a logical bean or not
    // NB. preJNDIName was set from the JetAce deployment descriptor
    if (preJNDIName == null || preJNDIName.equals(""))
    {
      // Set from bean jar - probably not a part of a logical bean deployment
      beanName = stripPackageName(sess.getRemoteInterfaceClassName());
    }     
    else 
    {
      beanName = preJNDIName;
    }     
             
    // The container is only located and the ejb element carries CREATE. The elements are left
    // attached for importEJB's single import and its removal of all containers.
    TXElement container = new TXElement("container");
    appserver.appendChild(container);
    container.setAttribute(NAME, containerName);
    container.setAttribute(ACTION, LOCATE);
    TXElement ejb = new TXElement("ejb");
    container.appendChild(ejb);
    ejb.setAttribute(NAME, beanName);
    ejb.setAttribute(ACTION, CREATE);
    TXElement jf = new TXElement("jar-file");
    TXElement hn = new TXElement("home-name");
    TXElement ui = new TXElement("user-id");
    TXElement pw = new TXElement("password");
    doDB = new TXElement("create-db-table");
    TXElement ffu = new TXElement("find-for-update");
    TXElement mp = new TXElement("minimum-pool-size");
    TXElement sp = new TXElement("maximum-pool-size");
    TXElement pkc = new TXElement("primary-key-check");
    TXElement dea = new TXElement("db-exclusive-access");

    ejb.appendChild(jf);
    Text textValue = doc.createTextNode(jarPath);
    jf.appendChild(textValue);

    ejb.appendChild(hn);
    textValue = doc.createTextNode(home);
    hn.appendChild(textValue);

    // Unlike entity beans, user-id and password are left empty, create-db-table is true,
    // primary-key-check is false and no data-source element is added.
    ejb.appendChild(ui);

    ejb.appendChild(pw);

    ejb.appendChild(doDB);
    textValue = doc.createTextNode(TRUE);
    doDB.appendChild(textValue);

    ejb.appendChild(ffu);
    textValue = doc.createTextNode(FALSE);
    ffu.appendChild(textValue);
    ejb.appendChild(mp);
    textValue = doc.createTextNode("2");
    mp.appendChild(textValue);
    ejb.appendChild(sp);
    textValue = doc.createTextNode("100");
    sp.appendChild(textValue);
    ejb.appendChild(pkc);
    textValue = doc.createTextNode(FALSE);
    pkc.appendChild(textValue);
    ejb.appendChild(dea);
    textValue = doc.createTextNode(FALSE);
    dea.appendChild(textValue);

    if (serviceTracer.isLogging)
    {
      param = "EJBName = " + beanName;
      serviceTracer.writeTrace(1L, this,
        "importSessionEJB(String jarPath, String containerName, SessionDescriptor sd)", "common.exit",
        new String[]{"importSessionEJB", param});
    }

    return(beanName);
  }

  /**
    * This methods initialises the Plugin.
    */
  private Status initialise()
  {
    Status success = Status.UNKNOWN;
    Node export = null;
    String fileName = null;
    String param = null;

    if (serviceTracer.isLogging)
    {
      param = "";
      serviceTracer.writeTrace(1L, this,
        "initialise()", "common.entry", new String[]{"initialise", param});
    }

    // A login is attempted only when both credentials are non-null. With either one missing,
    // BIZ2572I is traced and the plug-in continues without logging in.
    success = Status.OK;

    // Authenticating for feeding required login before
    //deploy operations.
    if ((WASUsername != null) && (WASPassword != null))
    {
       //authenticaticate to WAS security check   
       success = this.authenticate();
    }
    else
    {
        if (adminTracer.isLogging)
        {
            adminTracer.writeTrace(1L, this,
              "initialise()", "BIZ2572I");
        }
    }

    // Any non-OK result from authenticate becomes ERROR with BIZ2571E. Because authentication runs
    // before the initialised check, it is repeated on every call, not only the first.
    if (!success.equals(Status.OK))
    {
      if (adminTracer.isLogging)
      {
        adminTracer.writeTrace(4L, this,
          "initialise()", "BIZ2571E", new String[]{WAS.this.WASUsername});
      }
      success = Status.ERROR;
    }
    else
    {
        success = Status.OK;
        // The tree and the connection are built only once per instance. All later calls reuse them
        // as long as this first setup succeeded.
        if (!initialised)
        {
            if (adminTracer.isLogging)
            {
                adminTracer.writeTrace(
                    1L,
                    this,
                    "initialise()",
                    "BIZ2568I",
                    new String[] { "initialise" });
            }

            // server.root is set to WASRoot as a JVM-wide system property before XMLConfig is
            // created below.
            System.setProperty("server.root", WASRoot);
            // Skeleton document for the configuration requests
            fileName = "websphereconfig.xml";
            // The skeleton websphereconfig.xml is read as a class resource next to this class. If
            // it is absent, the result is ERROR with BIZ3300E and initialised stays false, so the
            // next call retries.
            Parser parser = new Parser(fileName);
              
            InputStream in = this.getClass().getResourceAsStream(fileName);
              
            if (in == null)
            {
                if (adminTracer.isLogging)
                {
                    adminTracer.writeTrace(
                        4L,
                        this,
                        "initialise()",
                        "BIZ3300E",
                        new String[] { fileName });
                }
                success = Status.ERROR;
            }
            else
            {
                // The document is parsed from the stream before it is closed. A failure while
                // closing is ignored because the content is already read.
                doc = parser.readStream(in);
                try
                {
                    in.close();
                }
                catch (IOException e)
                {
                }
                // The servlet-engine element is created here but attached only once the export has
                // revealed the engine's name.
                websphere = new TXElement("websphere-sa-config");
                node = new TXElement("node");

                appserver = new TXElement("application-server");
                servleteng = new TXElement("servlet-engine");

                try
                {
                    // Connects to the configuration interface for nodeName. A NamingException here
                    // or in the export below gives ERROR with BIZ2557E.
                    xc = new XMLConfig(nodeName, true);
                    doc.appendChild(websphere);
                    websphere.appendChild(node);
                    node.appendChild(appserver);
                    node.setAttribute(NAME, nodeName);
                    node.setAttribute(ACTION, LOCATE);
                    appserver.setAttribute(NAME, appServerName);
                    // The application server first carries EXPORT, so this export returns its
                    // configuration. It is then set back to LOCATE for every later request.
                    appserver.setAttribute(ACTION, EXPORT);

                    exportdoc = exportConfig();

                    if (exportdoc == null)
                    {
                        if (adminTracer.isLogging)
                        {
                            adminTracer.writeTrace(
                                4L,
                                this,
                                "initialise()",
                                "BIZ2558E",
                                new String[] {appServerName, nodeName });
                        }
                        success = Status.ERROR;
                    }
                    else
                    {
                        appserver.setAttribute(ACTION, LOCATE);

                        // Get the servlet engine name for the application server
                        export = findNode(exportdoc, "servlet-engine");
                        if (export == null)
                        {
                            if (adminTracer.isLogging)
                            {
                                adminTracer.writeTrace(
                                    4L,
                                    this,
                                    "initialise()",
                                    "BIZ2559E",
                                    new String[] {appServerName });
                            }
                            success = Status.ERROR;
                        }
                        else
                        {
                            this.servletEngName = getAttributeValue(export, WAS.NAME);
                            // The servlet engine is attached only now, with the exported name and
                            // LOCATE, which completes the shared path.
                            appserver.appendChild(servleteng);
                            servleteng.setAttribute(NAME, this.servletEngName);
                            servleteng.setAttribute(ACTION, LOCATE);
                        }
                    }
                }
                catch (NamingException e)
                {
                    if (adminTracer.isLogging)
                    {
                        adminTracer.writeTrace(
                            4L,
                            this,
                            "initialise()",
                            "BIZ2557E",
                            new String[] {nodeName });
                    }
                    success = Status.ERROR;
                }
                catch (NullPointerException e)
                {
                    if (adminTracer.isLogging)
                    {
                        adminTracer.writeTrace(
                            4L,
                            this,
                            "initialise()",
                            "BIZ2557E",
                            new String[] {nodeName });
                    }
                    throw new NullPointerException(e.getMessage());
                }
            }
        
            // initialised is set only on full success. Any failure above leaves it false, so the
            // next operation rebuilds the document and the connection from scratch.
            if (success.equals(Status.OK))
            {
                initialised = true;
            }
        }
    }

    if (serviceTracer.isLogging)
    {
      param = "Status = " + success;
      serviceTracer.writeTrace(1L, this,
        "initialise()", "common.exit", new String[]{"initialise", param});
    }

    return(success);  
  }

  /**
    * This methods checks if an container is deployed
    *
    * @param String with container name
    * returns: true if container found, false if container does not exist
    *
    */
  private boolean isContainerDeployed(String containerName)
  {
    NodeList nodes = null;
    String param = null;
    boolean isDeployed = false;

    if (serviceTracer.isLogging)
    {
      param = "ContainerName = " + containerName;
      serviceTracer.writeTrace(1L, this,
        "isContainerDeployed(String containerName)", "common.entry",
        new String[]{"isContainerDeployed", param});
    }
    
    // A container element with EXPORT is attached so the export includes the named container if it
    // exists.
    TXElement cont = new TXElement("container");
    appserver.appendChild(cont);
    cont.setAttribute(NAME, containerName);
    cont.setAttribute(ACTION, EXPORT);

    exportdoc = exportConfig();
    nodes = exportdoc.getElementsByTagName("container");

    // Every container element anywhere in the export is compared, and an exact name match on any
    // of them gives true.
    for(int i = 0; i<nodes.getLength();i++){
        if(getAttributeValue(nodes.item(i),"name").equals(containerName)){
            isDeployed = true;
        }
    }
    
    if (serviceTracer.isLogging)
    {
      param = "Deployed = " + isDeployed;
      serviceTracer.writeTrace(1L, this,
        "isContainerDeployed(String containerName)", "common.exit",
        new String[]{"isContainerDeployed", param});
    }

    // Detached after the check, so the EXPORT request does not go out again with later calls.
    removeChild(appserver, cont);

    return(isDeployed);
  }
  
  /**
    * This method checks if a DataSource is deployed
    *
    * @param String with DataSource name
    * returns: true if DataSource found, false if it does not exist or
    *          the check failed
    *
    */
  private boolean isDataSourceDeployed(String dataSourceName)
  {
    NodeList nodes = null;
    String param = null;
    boolean isDeployed = false;

    if (serviceTracer.isLogging)
    {
      param = "DataSourceName = " + dataSourceName;
      serviceTracer.writeTrace(1L, this,
        "isDataSourceDeployed(String dataSourceName)", "common.entry",
        new String[]{"isDataSourceDeployed", param});
    }

    TXElement datasource = new TXElement("data-source");
    websphere.appendChild(datasource);
    datasource.setAttribute(NAME, dataSourceName);
    datasource.setAttribute(ACTION, EXPORT);

    // Unlike the other checks, any exception from the export or the scan is traced as BIZ3301E and
    // answered with false.
    try
    {
        exportdoc = exportConfig();
        nodes = exportdoc.getElementsByTagName("data-source");

        for(int i = 0; i<nodes.getLength();i++){
            if(getAttributeValue(nodes.item(i),"name").equals(dataSourceName)){
                isDeployed = true;
            }
        }
    }
    catch (Exception e)
    {
      if (adminTracer.isLogging)
      {
        adminTracer.writeTrace(4L, this,
          "isDataSourceDeployed(String dataSourceName)",
          "BIZ3301E", new String[]{"Websphere Application Server", e.toString()});
      }
    }
    
    if (serviceTracer.isLogging)
    {
      param = "Deployed = " + isDeployed;
      serviceTracer.writeTrace(1L, this,
        "isDataSourceDeployed(String dataSourceName)", "common.exit",
        new String[]{"isDataSourceDeployed", param});
    }
    // The data-source element is detached from the root even when the check failed.
    removeChild(websphere, datasource);

    return(isDeployed);
  }
  
    /**
     * Checks if a specified document is available in the specified directory
     */
    private boolean isDocumentDeployed(String documentName, String dest)
    {
        boolean isDeployed = false;
        String param = null;

        if (serviceTracer.isLogging)
        {
            param = "DocumentName = " + documentName + ", Destination = " + dest;
            serviceTracer.writeTrace(
                1L,
                this,
                "isDocumentDeployed(String documentName, String dest)", 
                "common.entry",
                new String[] { "isDocumentDeployed", param });
        }

        try
        {
            // Construct the filename, incl dir path and test if the file exists
            // and is a file

            File deployedFile = new File(dest, documentName);

            // The target must exist and be a regular file; a directory with that name gives false,
            // and any exception is also treated as false.
            if (deployedFile.exists())
            {
                isDeployed = deployedFile.isFile();
            }
        }
        catch (Exception e)
        {
            isDeployed = false;
        }

        if (serviceTracer.isLogging)
        {
            param = "Deployed = " + isDeployed;
            serviceTracer.writeTrace(
                1L,
                this,
                "isDocumentDeployed(String documentName, String dest)",
                "common.exit",
                new String[] { "isDocumentDeployed", param });
        }

        return (isDeployed);

    }
    
  /**
    * This method checks if an EJB bean is deployed
    *
    * @param String with container name
    * @param String with ejb bean name
    * returns: true if EJB bean found, false if EJB bean does not exist
    *
    */

  private boolean isEJBDeployed(String containerName, String ejbName)
  {
    String param = null;
    boolean isDeployed = false;
  
    if(serviceTracer.isLogging){
      param = "EJBName = " + ejbName;
      serviceTracer.writeTrace(1L, this,
        "isEJBDeployed(String ejbName)", "common.entry",
        new String[]{"isEJBDeployed", param});
    }
    
    // The container is located and only the named ejb under it is exported, so the export is
    // limited to that one bean.
    TXElement cont = new TXElement("container");
    appserver.appendChild(cont);
    cont.setAttribute(NAME, containerName);
    cont.setAttribute(ACTION, LOCATE);

    TXElement ejb = new TXElement("ejb");
    cont.appendChild(ejb);
    ejb.setAttribute(NAME, ejbName);
    ejb.setAttribute(ACTION, EXPORT);
    exportdoc = exportConfig();
    NodeList nodes = exportdoc.getElementsByTagName("ejb");

    for(int i = 0; i<nodes.getLength();i++){
        // Every ejb element in the export is compared by exact name; any match gives true.
        if(getAttributeValue(nodes.item(i),"name").equals(ejbName)){
            isDeployed = true;
        }
    }

    if(serviceTracer.isLogging){
      param = "Deployed = " + isDeployed;
      serviceTracer.writeTrace(1L, this,
        "isEJBDeployed(String ejbName)", "common.exit", new String[]{"isEJBDeployed", param});
    }

    // Detaching the container removes the ejb request with it.
    removeChild(appserver, cont);

    return(isDeployed);
  }
  
 /**
   * This method checks if an servlet is deployed
   *
   * @param String with servlet name
   * returns: true if servlet found, false if servlet does not exist
   *
   */
  private boolean isServletDeployed(String servletName)
  {
    String param = null;
    NodeList nodes = null;
    boolean isDeployed = false;
    
    if (serviceTracer.isLogging)
    {
      param = "ServletName = " + servletName;
      serviceTracer.writeTrace(1L, this,
        "isServletDeployed(String servletName)", "common.entry",
        new String[]{"isServletDeployed", param});
    }

    // Switches the shared webapp element, which callers have already attached under servleteng, to
    // EXPORT. It is not set back here; each caller detaches the element afterwards.
    webapp.setAttribute(ACTION, EXPORT);
    exportdoc = exportConfig();

    // Only the direct children of the first web-application element in the export are searched, so
    // a servlet of the same name in another application is not considered.
    nodes = findNode(exportdoc,"web-application").getChildNodes();

    for(int i = 0; i<nodes.getLength(); i++){
        Node n = nodes.item(i);
        if(n.getNodeName().equals("servlet"))
            if(getAttributeValue(n, "name").equals(servletName))
                isDeployed = true;
    }

    if (serviceTracer.isLogging)
    {
      param = "Deployed = " + isDeployed;
      serviceTracer.writeTrace(1L, this,
        "isServletDeployed(String servletName)", "common.exit",
        new String[]{"isServletDeployed", param});
    }
 
    return(isDeployed);
  }

  /**
   * This method checks if a web application is deployed
   *
   * @param String with webapp name
   * returns: true if webapp found, false if webapp does not exist
   *
   */
  private boolean isWebAppDeployed(String webappname)
  {
    String param = null;
    NodeList webapps = null; 
    boolean isDeployed = false;

    if (serviceTracer.isLogging)
    {
      param = "WebAppName = " + webappname;
      serviceTracer.writeTrace(1L, this,
        "isWebAppDeployed(String webAppName)", "common.entry",
        new String[]{"isWebAppDeployed", param});
    }

    // The servlet engine is temporarily set to EXPORT so the export lists its web applications.
    servleteng.setAttribute(ACTION, EXPORT);
    exportdoc = exportConfig();

    // Only the direct children of the first servlet-engine element in the export are searched for
    // a web-application with the exact name.
    webapps = findNode(exportdoc,"servlet-engine").getChildNodes();

    for(int i = 0; i<webapps.getLength(); i++){
        Node n = webapps.item(i);
        if(n.getNodeName().equals("web-application"))
            if(getAttributeValue(n, "name").equals(webappname))
                isDeployed = true;
    }
  
    // The servlet engine goes back to LOCATE, so later imports only navigate through it and do not
    // export it again.
    servleteng.setAttribute(ACTION, LOCATE);

    if (serviceTracer.isLogging)
    {
      param = "Deployed = " + isDeployed;
      serviceTracer.writeTrace(1L, this,
        "isWebAppDeployed(String webAppName)", "common.exit",
        new String[]{"isWebAppDeployed", param});
    }

    return(isDeployed);
  }
    
    /**
     * This method copies a resource from the resourceDir to a specified destination directory
     * param: file: String with filename
     * param: dest: String with the final destination (directory) of the resource
     * returns: true if the file copied, false if it failed (always traces error)
     */
    private boolean moveResource(String file, String dest)
    {
        String param = null;
        // Copies rather than moves: the source stays in resourceDir. Each failure returns false
        // with a trace: an empty name gives BIZ3303E, a missing source BIZ3300E and a copy error
        // BIZ3302E.
        boolean status = true;

        if (serviceTracer.isLogging)
        {
            param = "File = " + file + ", Destination = " + dest;
            serviceTracer.writeTrace(
                1L,
                this,
                "moveResource(String file, String dest)",
                "common.entry",
                new String[] { "moveResource", param });
        }

        //File must be given!
        if (file.equals(""))
        {
            if (adminTracer.isLogging)
            {
                adminTracer.writeTrace(
                    4L,
                    this,
                    "moveResource(String file, String dest)",
                    "BIZ3303E",
                    new String[] { file });
            }
            status = false;
        }

        //Check for file existence
        if (status)
        {
            //Copy the file from the resource source dir to the destination directory
            File src = new File(this.resourceDir, file);

            if (src.exists())
            {
                // The relative name is kept under dest: pkg/web/Hello.class copied to
                // /opt/app/servlets lands at /opt/app/servlets/pkg/web/Hello.class.
                File destFile = new File(dest, file);

                try
                {
                    super.resourceUtility.copyFile(src, destFile);
                }
                catch (IOException e1)
                {
                    if (adminTracer.isLogging)
                    {
                        adminTracer.writeTrace(
                            4L,
                            this,
                            "moveResource(String file, String dest)",
                            "BIZ3302E",
                            new String[] { e1.getMessage()});
                    }                    
                    status = false;
                }
            }
            else
            {
                if (adminTracer.isLogging)
                {
                    adminTracer.writeTrace(
                        4L,
                        this,
                        "moveResource(String file, String dest)",
                        "BIZ3300E",
                        new String[] { src.toString()});
                }
                status = false;
            }
        }

        if (serviceTracer.isLogging)
        {
            param = "Status = " + status;
            serviceTracer.writeTrace(
                1L,
                this,
                "moveResource(String file, String dest)",
                "common.exit",
                new String[] { "moveResource", param });
        }

        return (status);
    }

 /**
   * This method is to remove child from config
   */
  private void removeChild(TXElement parent, TXElement child)
  {
    //Remove the element and its descendants from the parent
    if (child != null)
      parent.removeChild(child);
  }

    /**
     * Restarts the given web application
     */
    public Status restartWebApplication(String webAppName)
    {
        Status success = null;
        String param = null;

        if (serviceTracer.isLogging)
        {
            param = "WebAppName = " + webAppName;
            serviceTracer.writeTrace(
                1L,
                this,
                "restartWebApplication(String webAppName)",
                "common.entry",
                new String[] { "restartWebApplication", param });
        }
  
        success = initialise();
        if (!success.equals(Status.ERROR))
        {
            if (webAppName.equals(""))
            {
                if (adminTracer.isLogging)
                {
                    adminTracer.writeTrace(
                        4L,
                        this,
                        "restartWebApplication(String webAppName)",
                        "BIZ2563E",
                        new String[] { "restartWebApplication(String webAppName)" });
                }
                success = Status.ERROR;
            }
            else
            {
                // The application must exist; otherwise the result is ERROR with BIZ2562E and
                // nothing is imported.
                if (isWebAppDeployed(webAppName))
                {
                    // A new web-application element with RESTART is attached under the located
                    // servlet engine and detached right after the import.
                    this.webapp = new TXElement("web-application");
                    this.servleteng.appendChild(this.webapp);
                    this.webapp.setAttribute(NAME, webAppName);
                    this.webapp.setAttribute(ACTION, RESTART);
                    success = importElement(this.websphere);
                    removeChild(this.servleteng, this.webapp);
                    // OK from the import is reported as UNKNOWN. BIZ2552W is traced whatever the
                    // import returned, while WARNING and ERROR are passed through unchanged.
                    if (success.equals(Status.OK))
                    {
                        success = Status.UNKNOWN;
                    }
                    if (adminTracer.isLogging)
                    {
                        adminTracer.writeTrace(
                            2L,
                            this,
                            "restartWebApplication(String webAppName)",
                            "BIZ2552W",
                            new String[] { "WebApplication", webAppName });
                    }
                }
                else
                {
                    // Error if webapp doesnt exist
                    if (adminTracer.isLogging)
                    {
                        adminTracer.writeTrace(
                            4L,
                            this,
                            "importServlet(String webappName, String packageName, String aliasName)",
                            "BIZ2562E",
                            new String[] { webAppName });
                    }
                    success = Status.ERROR;
                }
            }        
        }

        if (serviceTracer.isLogging)
        {
            param = "Status = " + success;
            serviceTracer.writeTrace(
                1L,
                this,
                "restartWebApplication(String webAppName)",
                "common.exit",
                new String[] { "restartWebApplication", param });
        }

        return (success);
    }

  /**
    * Starts the given EJB in the given container.
    */
  private Status startEJB(String containerName, String ejbName)
  {
    Status success = null;
    String param = null;
  
    if (serviceTracer.isLogging)
    {
      param = "ContainerName = " + containerName + ", BeanName = " + ejbName;
      serviceTracer.writeTrace(1L, this,
        "startEJB(String containerName, String beanName)", "common.entry",
        new String[]{"startEJB", param});
    }

    // The container is located and the ejb under it carries START, so the import asks the server
    // to start that one bean.
    TXElement cont = new TXElement("container");
    appserver.appendChild(cont);
    cont.setAttribute(NAME, containerName);
    cont.setAttribute(ACTION, LOCATE);

    TXElement ejb = new TXElement("ejb");
    cont.appendChild(ejb);
    ejb.setAttribute(NAME, ejbName);
    ejb.setAttribute(ACTION, START);
    success = importElement(websphere);  

    // As with restarts, OK becomes UNKNOWN and BIZ2552W is traced. The container element is
    // detached just before returning.
    if (success.equals(Status.OK))
    {
      success = Status.UNKNOWN;
    }

    if (adminTracer.isLogging)
      adminTracer.writeTrace(2L, this,
        "startEJB(String containerName, String beanName)",
        "BIZ2552W", new String[] {"EJB", ejbName});

    if (serviceTracer.isLogging)
    {
      param = "Status = " + success;
      serviceTracer.writeTrace(1L, this,
        "startEJB(String containerName, String beanName)", "common.exit",
        new String[]{"startEJB", param});
    }

    removeChild(appserver, cont);

    return(success);
  }
  
  /**
    * This method strips the package name if any
    * 
    */
  private String stripPackageName(String name)
  {
    String currentToken = null;

    // Returns the last dot-separated token: pkg.sub.AccountRemote gives AccountRemote and a name
    // without dots is returned whole. An empty string has no tokens, so null is returned.
    StringTokenizer st = new StringTokenizer(name, ".");

    while (st.hasMoreTokens())
    {
      currentToken = st.nextToken();
    } 

    return currentToken;
  }
}
