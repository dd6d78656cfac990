/*
 * Manages one topology document kept on a WebDAV server. It reads connection settings from the
 * tmapi resource bundle, opens a DAVClient, and then checks the topology out for update, extracts
 * it for reading, unlocks it or checks it back in. Each constructor first gets the two tracers,
 * because the property reading that follows logs through them; it then loads the bundle, lets
 * explicit arguments override it, and builds the DAVClient that every later server call shares.
 * Retrieved files land in the local repository directory under the fixed topology file name, and
 * Topology objects are built over them; storeTopology reverses this by saving locally, backing up
 * and checking in. Each DAVClientException is traced and translated by its numeric code into a
 * specific TmapiException subtype, while predefined topologies are read from a local directory
 * instead of the server.
 */
package com.ibm.btobi.topology.tmapi;

import com.ibm.btobi.topology.dcapi.DAVClient;
import com.ibm.btobi.topology.dcapi.DAVClientException;
import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;
import com.ibm.epic.trace.client.EpicTraceClient;
import com.ibm.epic.trace.exception.EpicTraceException;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.Iterator;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * One instance owns one DAVClient and one set of connection settings, and every topology operation
 * on it goes through that client.
 */
public class TopologyManager implements ITopologyManager
{
	public static final String cmvcID =
		"@(#) src/java/com/ibm/btobi/topology/tmapi/TopologyManager.java, BPIP.topology, M210, M210-L010611 1.25.1.2 01/06/08 16:46:20";
	public static final String copyrightNotice = "(C) Copyright IBM Corp. 2001";

	/**
	 * These are defaults only. Every constructor runs readPropertyFile, which overwrites the four
	 * WebDAV settings and the predefined path or throws, so these values never reach the
	 * DAVClient.
	 */
	private String webDavUrl = "http://localhost/topology";
	private String webDavUsername = "http";
	private String webDavPassword = "http";
	private String webDavRepository = "c:\temp";
	/**
	 * Fixed server-side name used for every check-out, extract, lock query, unlock and check-in.
	 * It is also joined to webDavRepository to form the path of the local copy.
	 */
	private String topologyFileName = "topology.xmi";
	/**
	 * Target name for the copy that storeTopology makes before checking in.
	 */
	private String backupTopologyFileName = "topxmi.bac";
	/**
	 * Null until readPropertyFile sets it from topology.predefined.path. The no-argument
	 * predefined-topology methods read it.
	 */
	private String predefinedTopologyPath = null;
	
  /**
   * Created once in connectToWebDavServer and shared by every server operation; it stays null if
   * construction fails before that point.
   */
  private DAVClient dc = null;
  private boolean openedForUpdate = false;
  
  /**
   * admin receives message-key traces for configuration problems, while tracer receives entry,
   * exit and exception traces; methods dereference tracer directly, so it must be set first.
   */
  protected Tracer admin = null;
  protected Tracer tracer = null;



	// ----------------------------------------------------------------------

	public TopologyManager() throws TmapiException 
	{
	  // Connect to the trace servers
	  connectToTraceServers();

		// Get the infrastructure information from the configuration file
		readPropertyFile("tmapi");

		// Connect to the webdav server
		connectToWebDavServer();
	}

	// ----------------------------------------------------------------------

	/**
	 * Creates a new TopologyManager for a given webDavUrl and repository.
	 * 
	 * The username and password will be read from the config file.
	 * 
	 * @param webDavUrl string - The URL to the dav server.
	 * @param webDavRepository string - The local directory to the topology xmi.
	 */
	public TopologyManager(String webDavUrl, String webDavRepository) 
		throws TmapiException 
	{
	  // Connect to the trace servers
	  connectToTraceServers();

		// Get the infrastructure information from the configuration file
		readPropertyFile("tmapi");

		// Assigned after readPropertyFile, so the arguments override the bundle values while
		// username and password keep what the bundle gave. The bundle must still hold every key,
		// or construction fails before reaching here.
		this.webDavUrl = webDavUrl;
		this.webDavRepository = webDavRepository;


		// Connect to the webdav server
		connectToWebDavServer();
	}

	// ----------------------------------------------------------------------

	public TopologyManager(
		String webDavUrl,
		String webDavRepository,
		String webDavUsername,
		String webDavPassword) 
		throws TmapiException 
	{
		// Connect to the trace servers
	  connectToTraceServers();
	  
	  // Get the infrastructure information from the configuration file
		readPropertyFile("tmapi");

		// All four arguments override the bundle, but topology.predefined.path still comes from
		// the file. A missing key in the file fails construction even though these values would
		// replace it.
		this.webDavUrl = webDavUrl;
		this.webDavRepository = webDavRepository;
		this.webDavUsername = webDavUsername;
		this.webDavPassword = webDavPassword;

		// Connect to the webdav server
		connectToWebDavServer();
	}


	// ----------------------------------------------------------------------

	public void backUpTopology(String backupFileName) throws TmapiException 
	{
	  // Entry and exit traces bracket the call only when tracing is on. The exit trace is skipped
	  // when an exception leaves the method.
	  if( tracer.isLogging ) tracer.writeEntry(this,"backUpTopology()",
	    tracer.dump(backupFileName));
	  
		// Copy the topology to the backup file
		try
		{
			// Copies the topology to backupFileName through the shared client; a failure is traced
			// and mapped below.
			dc.copyFile(topologyFileName, backupFileName);
		}
		catch (DAVClientException aDAVClientException)
		{
	    // The full stack trace is rendered into a string so it can travel as a trace argument.
	    StringWriter stackTrace = new StringWriter();
      PrintWriter pw = new PrintWriter(stackTrace);
      aDAVClientException.printStackTrace(pw);
			// Level 8 and the key top.tmapi.exception are used for every exception trace in this class.
			if( tracer.isLogging) tracer.writeTrace(
			  8L, this, "backUpTopology",
			  "top.tmapi.exception",
			  new String[] {aDAVClientException.toString(),stackTrace.toString()});

			// Maps the client's numeric code to a Tmapi subtype: 2 is authorisation, 5 locked, 6
			// not locked, 7 locked by another user and 1 connection failure. Code 0 and any other
			// code become a generic TmapiWebDavException. The same table, with the same messages,
			// is repeated in each server method below, so a new code must be added to every copy.
			switch (aDAVClientException.getCode())
			{
				case 2 :
				{
					throw new TmapiTopologyAuthorisationException(
						"You are not authorised to check out "
							+ topologyFileName);
				}
				case 5 :
				{
					throw new TmapiTopologyLockedException(
						topologyFileName + " is currently locked on the central web dav server");
				}
				case 6 :
				{
					throw new TmapiTopologyNotLockedException(
						"Cannot check in " + topologyFileName + ", it is not locked");
				}
				case 7 :
				{
					throw new TmapiTopologyNotLockedByUserException(
						"Cannot check in " + topologyFileName + ", it is locked by another user");
				}
				case 1 :
				{
					throw new TmapiWebDavConnectionException(
						"Connection failure to WebDav Server " + dc.getUrl());
				}
				case 0 :
				default :
				{
					// For example, code 3 falls through to here, carrying the client exception's
					// text as the message.
					throw new TmapiWebDavException(aDAVClientException.toString());
				}
			}
		}
		
		if( tracer.isLogging ) tracer.writeExit(this,"backUpTopology()","");
	}

	// ----------------------------------------------------------------------

  public File checkOutTopology() throws TmapiException 
  {
    if( tracer.isLogging ) tracer.writeEntry(this,"checkOutTopology()","");
	  
		// First check out the file
		File localTopology = null;
		try
		{
			// The File below is built from webDavRepository and the fixed name after checkOut
			// returns. This method does not test that the file actually exists.
			dc.checkOut(topologyFileName);
			
			// Get it back
			localTopology =
				new File(webDavRepository + File.separator + topologyFileName);
		}
		catch (DAVClientException aDAVClientException)
		{ 
	    StringWriter stackTrace = new StringWriter();
      PrintWriter pw = new PrintWriter(stackTrace);
      aDAVClientException.printStackTrace(pw);
			if( tracer.isLogging) tracer.writeTrace(
			  8L, this, "checkOutTopology",
			  "top.tmapi.exception",
			  new String[] {aDAVClientException.toString(),stackTrace.toString()});

			// Same code mapping as backUpTopology.
			switch (aDAVClientException.getCode())
			{
				case 2 :
				{
					throw new TmapiTopologyAuthorisationException(
						"You are not authorised to check out "
							+ topologyFileName);
				}
				case 5 :
				{
					throw new TmapiTopologyLockedException(
						topologyFileName + " is currently locked on the central web dav server");
				}
				case 6 :
				{
					throw new TmapiTopologyNotLockedException(
						"Cannot check in " + topologyFileName + ", it is not locked");
				}
				case 7 :
				{
					throw new TmapiTopologyNotLockedByUserException(
						"Cannot check in " + topologyFileName + ", it is locked by another user");
				}
				case 1 :
				{
					throw new TmapiWebDavConnectionException(
						"Connection failure to WebDav Server " + dc.getUrl());
				}
				case 0 :
				default :
				{
					throw new TmapiWebDavException(aDAVClientException.toString());
				}
			}
		}

    if( tracer.isLogging ) tracer.writeExit(this,
      "checkOutTopology()",
      tracer.dump(localTopology)); 
		// Reached only on success, so the returned File is never null.
		return localTopology;
	}

	// ----------------------------------------------------------------------

  private void connectToTraceServers() throws TmapiException
  {
    try
    {
      // A trace failure ends the construction, since the tracer and admin fields would stay
      // null.
      tracer = TraceFactory.getTracer("TOPOLOGY_SERVICE");
    }  
    catch (EpicTraceException e)
    {
      throw new TmapiException("Exception with trace " + e);
    }
    try
    {
     // admin is requested only after tracer succeeds. readPropertyFile uses both tracers, so the
     // constructors must call this method before it.
     admin = TraceFactory.getTracer("TOPOLOGY_ADMIN");
    }  
    catch (EpicTraceException e)
    {
      throw new TmapiException("Exception with admin " + e); 
    }
  }
  
	// ----------------------------------------------------------------------

	private void connectToWebDavServer() throws TmapiException
	{
	  // Uses tracer, so connectToTraceServers must already have run.
	  if( tracer.isLogging ) tracer.writeEntry(this,
	    "connectToWebDavServer()",""); 

		// Connect to the DAVClient
		try
		{
		  // Trims all five settings again, because constructor arguments assigned after
		  // readPropertyFile have not been trimmed. Every setting, including
		  // predefinedTopologyPath, must be non-null at this point.
		  trimParams();
		  dc =
		    new DAVClient(
		      webDavUrl,
          webDavRepository,
          webDavUsername,
          webDavPassword);
		}
		catch (DAVClientException e)
		{ 
		  // Unlike the other methods, this one does not trace the client exception; its message is
		  // folded into the connection exception instead.
		  throw new TmapiWebDavConnectionException(
		    "Connection failure to WebDav Server " + webDavUrl + " (" + e.getMessage() + ")");
		}

		if( tracer.isLogging ) tracer.writeExit(this,
      "connectToWebDavServer()",""); 
	}

	// ----------------------------------------------------------------------

  public File extractTopology() throws TmapiException
  {
    if( tracer.isLogging ) tracer.writeEntry(this,"extractTopology()","");
	  
		// First extract the file
		File localTopology = null;
		// Used for read-only access. It builds the returned path the same way as checkOutTopology.
		try
		{
			// Extract it
			dc.extract(topologyFileName);
			
			// Get it back
			localTopology =
				new File(webDavRepository + File.separator + topologyFileName);
		}
		catch (DAVClientException aDAVClientException)
		{
	    StringWriter stackTrace = new StringWriter();
      PrintWriter pw = new PrintWriter(stackTrace);
      aDAVClientException.printStackTrace(pw);
			if( tracer.isLogging) tracer.writeTrace(
			  8L, this, "extractTopology",
			  "top.tmapi.exception",
			  new String[] {aDAVClientException.toString(),stackTrace.toString()});
			
			// Same code mapping as backUpTopology.
			switch (aDAVClientException.getCode())
			{
				case 2 :
				{
					throw new TmapiTopologyAuthorisationException(
						"You are not authorised to check out "
							+ topologyFileName);
				}
				case 5 :
				{
					throw new TmapiTopologyLockedException(
						topologyFileName + " is currently locked on the central web dav server");
				}
				case 6 :
				{
					throw new TmapiTopologyNotLockedException(
						"Cannot check in " + topologyFileName + ", it is not locked");
				}
				case 7 :
				{
					throw new TmapiTopologyNotLockedByUserException(
						"Cannot check in " + topologyFileName + ", it is locked by another user");
				}
				case 1 :
				{
					throw new TmapiWebDavConnectionException(
						"Connection failure to WebDav Server " + dc.getUrl());
				}
				case 0 :
				default :
				{
					throw new TmapiWebDavException(aDAVClientException.toString());
				}
			}
		}
		
		if( tracer.isLogging ) tracer.writeExit(this,
      "extractTopology()",
      tracer.dump(localTopology)); 
		return localTopology;
	}

	// ----------------------------------------------------------------------

  private Collection getFilesFromDir(String directoryName) throws TmapiException
  {
    if( tracer.isLogging ) tracer.writeEntry(this,"getFilesFromDir()",
      tracer.dump(directoryName));
    	  
		// FileFilter here is this package's own class rather than java.io.FileFilter, since only
		// java.io.File is imported from java.io.
		FileFilter filter = new FileFilter(".xmi");
		// A missing path, or one that is not a directory, is reported as TmapiNotFoundException
		// before any listing happens.
		if (!new File(directoryName).isDirectory())
			throw new TmapiNotFoundException("No predefined topology directory " + directoryName);
		// The directory is listed once here only to size the collection. The array is then
		// replaced by a second listing, and the loop copies numberOfFiles entries from it.
		int numberOfFiles =
			(
				(new File(
					directoryName)).listFiles(
					filter))
					.length;

    // An empty directory yields an empty Vector, not an exception.
    Collection files = new Vector(numberOfFiles);
    File[] allTopologies = new File[numberOfFiles];
		allTopologies =
			(
				(new File(
					directoryName)).listFiles(
					filter));

    // Add to Collection
    for(int i = 0; i < numberOfFiles; i++)
    {
      // With two matching files present, numberOfFiles is 2 and the result holds both File objects
      // in the order listFiles returned them.
      files.add(allTopologies[i]);
    }
  
    if( tracer.isLogging ) tracer.writeExit(this,
      "getFilesFromDir()",
      tracer.dump(files));
    return files;
  }
  
	// ----------------------------------------------------------------------

  public ITopology getLocalTopology() throws TmapiException
  {
    // A null file and a null locale fall through to the three-argument form, which uses the
    // repository copy.
    return this.getLocalTopology(null, null);
  }
  
	// ----------------------------------------------------------------------

  public ITopology getLocalTopology(File localTopology)
    throws TmapiException
  {
    return this.getLocalTopology(localTopology, null);
  }
  
	// ----------------------------------------------------------------------

	public ITopology getLocalTopology(File localTopology, Locale forLocale)
	  throws TmapiException
	{
		if( tracer.isLogging ) tracer.writeEntry(this,"getLocalTopology()",
      tracer.dump(localTopology) + " " + tracer.dump(forLocale));
		
		// A null localTopology is replaced by webDavRepository plus the fixed file name, the same
		// path checkOutTopology and extractTopology return. This method itself makes no server
		// call and passes false as the Topology flag.
		ITopology workingTopology = null;
		
		// Check for a local topology already checked out ?
		if (localTopology == null)
		{
			// Set up the name of local topology from memory
			localTopology = new File(
				webDavRepository + File.separator + topologyFileName);
		}
		
		// Get the local topology
		workingTopology =
			new Topology(this,
					     localTopology,
							 false,
							 forLocale);

		if( tracer.isLogging ) tracer.writeExit(this,"getLocalTopology()",
      tracer.dump(workingTopology));
		return workingTopology;
	}



	// ----------------------------------------------------------------------

  public ITopology getLocalTopology(Locale forLocale) throws TmapiException
  {
    return this.getLocalTopology(null, forLocale);
  }
  
	// ----------------------------------------------------------------------

  public Collection getPredefinedTopologies() throws TmapiException
  {
    // Uses the path read from topology.predefined.path unless setPredefinedTopologyPath has
    // replaced it.
    return getPredefinedTopologies(this.predefinedTopologyPath);
  }
  
	// ----------------------------------------------------------------------

	public Collection getPredefinedTopologies(String directoryName)
	  throws TmapiException
	{
    if( tracer.isLogging ) tracer.writeEntry(this,
      "getPredefinedTopologies()",
      tracer.dump(directoryName));
    
	  // Directory problems surface from getFilesFromDir as TmapiNotFoundException before any
	  // Topology is built.
	  Collection files = getFilesFromDir(directoryName);
		Collection prepackagedTopologies = new Vector();
		
		// Load up all the predefined topologies into objects
		for(Iterator i = files.iterator(); i.hasNext();)
		{
		  // Get the topology and create a new Topology
		  File topologyFile = (File)i.next();
	    // Predefined files use the three-argument Topology constructor with true, unlike the false
	    // passed for repository copies. A failure on any one file aborts the whole call and
	    // discards those already built.
	    prepackagedTopologies.add(new Topology(this,
	      topologyFile, true));
		}

    if( tracer.isLogging ) tracer.writeExit(this,
      "getPredefinedTopologies()",
      tracer.dump(prepackagedTopologies));

    return prepackagedTopologies;
	}

	// ----------------------------------------------------------------------

  public Collection getPredefinedTopologyFiles() throws TmapiException
  {
    // Reads the path through the getter rather than the field; both give the same value here.
    return getPredefinedTopologyFiles(
      getPredefinedTopologyPath());
  }
    
	// ----------------------------------------------------------------------

  public Collection getPredefinedTopologyFiles(String directoryName)
    throws TmapiException
  {
    if( tracer.isLogging ) tracer.writeEntry(this,
      "getPredefinedTopologyFiles()",
      tracer.dump(directoryName));
    
    // The result is a fresh Vector holding the same File entries that getFilesFromDir returned.
    Collection files = getFilesFromDir(directoryName);
    Collection prepackagedTopologyFiles = new Vector();
    
    // Collect all the predefined topology files
    for(Iterator i = files.iterator(); i.hasNext();)
    {
      prepackagedTopologyFiles.add(i.next());
    }

    if( tracer.isLogging ) tracer.writeExit(this,
      "getPredefinedTopologyFiles()",
      tracer.dump(prepackagedTopologyFiles));

    return prepackagedTopologyFiles;
  }
  
	// ----------------------------------------------------------------------

  public String getPredefinedTopologyPath() throws TmapiException
  {
    return this.predefinedTopologyPath;
  }
  

	// ----------------------------------------------------------------------

	/**
	 * 
	 * Get a read only topology from the repository.
	 */
	public ITopology getTopology()
		throws TmapiException 
	{
	  // Equivalent to getTopology(null, false): it extracts the topology, then wraps the local
	  // copy with a null locale.
	  if( tracer.isLogging ) tracer.writeEntry(this,"getTopology()",""); 
	  
		// Extract the topology
		File topology = extractTopology();
		
    // Return an Object of type ITopology
		Topology topTopology = new Topology(this, topology, false, null);

	  if( tracer.isLogging ) tracer.writeExit(this,"getTopology()",
	    tracer.dump(topTopology)); 
    return topTopology;
	}

	// ----------------------------------------------------------------------

	/**
	 * 
	 * Get a topology from the repository, read only, with given
	 * default locale.
	 * 
	 * @param forLocale default locale to store values
	 */
	public ITopology getTopology(Locale forLocale)
		throws TmapiException 
	{
	  if( tracer.isLogging ) tracer.writeEntry(this,
	    "getTopology(java.util.Locale locale)",
	    tracer.dump(forLocale));
	  
		// We need to extract the topology here as we are reading only
		File topology = extractTopology();
		
    // Same as getTopology(forLocale, false).
    Topology topTopology = new Topology(this, topology, false, forLocale);
	  if( tracer.isLogging ) tracer.writeExit(this,
	    "getTopology(java.util.Locale locale)",
	    tracer.dump(topTopology));
    return topTopology;
	}
	
	// ----------------------------------------------------------------------

	/**
	 * 
	 * Get a topology from the repository and set the default locale.
	 * 
	 * @param forLocale Default locale for topology.
	 * @param openForUpdate If true it will be opened for update - so that
	 * it can be stored back.
	 */
	public ITopology getTopology(Locale forLocale, boolean openForUpdate) 
		throws TmapiException 
	{
	  if( tracer.isLogging ) tracer.writeEntry(this,
	    "getTopology(java.util.Locale locale, boolean openForUpdate)",
	    tracer.dump(forLocale) + " " + tracer.dump(openForUpdate));
	  
		// Update access goes through checkOutTopology, whose copy storeTopology later checks in;
		// read access goes through extractTopology.
		File topology = null;
		
		// Check out / extract the topology
		if (openForUpdate)
		{
			topology = checkOutTopology(); 
		}
		else
		{
			topology = extractTopology();
		}
		
		// Return an Object of type ITopology
		Topology topTopology = new Topology(this, topology, false, forLocale);
		
    if( tracer.isLogging ) tracer.writeExit(this,
      "getTopology(java.util.Locale locale, boolean openForUpdate)",
      tracer.dump(topTopology));
    return topTopology;
	}



	// ----------------------------------------------------------------------

	/**
	 *
	 * Get a topology from the repository - defaulting locale to null.
	 * 
	 * @param openForUpdate If true it will be checked out for update - so
	 * that it can be stored back, otherwise it is extracted read only.
	 */
  public ITopology getTopology(boolean openForUpdate)
    throws TmapiException
  {
    // Delegates with a null locale.
    return getTopology(null, openForUpdate);
  }
  
	// ----------------------------------------------------------------------

  public String getWebDavPassword() throws TmapiException
  {
    return this.webDavPassword;
  }
  
	// ----------------------------------------------------------------------

  public String getWebDavRepository() throws TmapiException
  {
    // Returns the current field. After a setter has run, this can differ from what the DAVClient
    // was built with.
    return this.webDavRepository;
  }
  
	// ----------------------------------------------------------------------

  public String getWebDavUrl() throws TmapiException
  {
    return this.webDavUrl;
  }
  
	// ----------------------------------------------------------------------

  public String getWebDavUsername() throws TmapiException
  {
    return this.webDavUsername;
  }
  
	// ----------------------------------------------------------------------

  public boolean isTopologyLocked() throws TmapiException
  {
    if( tracer.isLogging ) tracer.writeEntry(this,"isTopologyLocked()",""); 
    
		// Check to see whether it's locked on the WebDAV server
		try
		{
	  	// Asks the shared client about the fixed topology name. The exit trace carries no result
	  	// value, and exceptions use the same code mapping as backUpTopology.
	  	boolean isLocked = dc.isLocked(topologyFileName);
      if( tracer.isLogging ) tracer.writeExit(this,
        "isTopologyLocked()",""); 
	  	return isLocked;
		}
		catch (DAVClientException aDAVClientException)
		{
	    StringWriter stackTrace = new StringWriter();
      PrintWriter pw = new PrintWriter(stackTrace);
      aDAVClientException.printStackTrace(pw);
      if( tracer.isLogging ) tracer.writeTrace(
			  8L, this, "isTopologyLocked",
			  "top.tmapi.exception",
			  new String[] {aDAVClientException.toString(),stackTrace.toString()});
			switch (aDAVClientException.getCode())
			{
				case 2 :
				{
					throw new TmapiTopologyAuthorisationException(
						"You are not authorised to check out "
							+ topologyFileName);
				}
				case 5 :
				{
					throw new TmapiTopologyLockedException(
						topologyFileName + " is currently locked on the central web dav server");
				}
				case 6 :
				{
					throw new TmapiTopologyNotLockedException(
						"Cannot check in " + topologyFileName + ", it is not locked");
				}
				case 7 :
				{
					throw new TmapiTopologyNotLockedByUserException(
						"Cannot check in " + topologyFileName + ", it is locked by another user");
				}
				case 1 :
				{
					throw new TmapiWebDavConnectionException(
						"Connection failure to WebDav Server " + dc.getUrl());
				}
				case 0 :
				default :
				{
					throw new TmapiWebDavException(aDAVClientException.toString());
				}
			}
		}
	}

	// ----------------------------------------------------------------------

	public boolean isTopologyLockedByClient() throws TmapiException
	{
	  if( tracer.isLogging ) tracer.writeEntry(this,"isTopologyLockedByClient()","");
	  
		// Check to see whether it's locked by this client on the WebDAV server
		try
		{
		  // Same pattern as isTopologyLocked, but it queries isLockedByClient on the shared
		  // client.
		  boolean isLocked = dc.isLockedByClient(topologyFileName);
		  if( tracer.isLogging ) tracer.writeExit(this,
				"isTopologyLockedByClient()","");
	  	return isLocked;
		}
		catch (DAVClientException aDAVClientException)
		{
	    StringWriter stackTrace = new StringWriter();
      PrintWriter pw = new PrintWriter(stackTrace);
      aDAVClientException.printStackTrace(pw);
      if( tracer.isLogging ) tracer.writeTrace(
			  8L, this, "isTopologyLockedByClient",
			  "top.tmapi.exception",
			  new String[] {aDAVClientException.toString(),stackTrace.toString()});
			switch (aDAVClientException.getCode())
			{
				case 2 :
				{
					throw new TmapiTopologyAuthorisationException(
						"You are not authorised to check out "
							+ topologyFileName);
				}
				case 5 :
				{
					throw new TmapiTopologyLockedException(
						topologyFileName + " is currently locked on the central web dav server");
				}
				case 6 :
				{
					throw new TmapiTopologyNotLockedException(
						"Cannot check in " + topologyFileName + ", it is not locked");
				}
				case 7 :
				{
					throw new TmapiTopologyNotLockedByUserException(
						"Cannot check in " + topologyFileName + ", it is locked by another user");
				}
				case 1 :
				{
					throw new TmapiWebDavConnectionException(
						"Connection failure to WebDav Server " + dc.getUrl());
				}
				case 0 :
				default :
				{
					throw new TmapiWebDavException(aDAVClientException.toString());
				}
			}
		}
	}

	// ----------------------------------------------------------------------

	private void readPropertyFile(String propertyFileName) throws TmapiException
	{
	  // Both variables are declared outside the try blocks so the second catch can name the key
	  // that was being read.
	  ResourceBundle propertyFile = null;
	  String missingProperty = null;
	  
	  try
	  {
	    // ResourceBundle.getBundle looks up a bundle named propertyFileName on the classpath for
	    // the default locale, for example tmapi.properties.
	    propertyFile = ResourceBundle.getBundle(propertyFileName);
	  }
	  catch (MissingResourceException e)
	  {
      StringWriter stackTrace = new StringWriter();
      PrintWriter pw = new PrintWriter(stackTrace);
      e.printStackTrace(pw);
      if( tracer.isLogging ) tracer.writeTrace(
			  8L, this, "readPropertyFile",
			  "top.tmapi.exception",
			  new String[] {e.toString(),stackTrace.toString()});
      // Besides the exception trace, the admin tracer records a message key with the bundle name,
      // so this path needs both tracers set.
      if( admin.isLogging ) admin.writeTrace(
        8L, this, "readPropertyFile",
        "BIZ1252S",
        new String[] {propertyFileName});
	    throw new TmapiException("Unable to find property file " + propertyFileName);
	  }
  
    try
    {
      // missingProperty is set before each lookup, so when getString throws it still holds the
      // failing key. For example, if webDav.username is absent, webDavUrl and webDavRepository
      // have already been overwritten and the exception names webDav.username.
      missingProperty = "webDav.url";
  		webDavUrl = propertyFile.getString(missingProperty);
      missingProperty = "webDav.repository";
  		webDavRepository = propertyFile.getString(missingProperty);
      missingProperty = "webDav.username";
  		webDavUsername = propertyFile.getString(missingProperty);
      missingProperty = "webDav.password";
  		webDavPassword = propertyFile.getString(missingProperty);
      missingProperty = "topology.predefined.path";
  		predefinedTopologyPath = propertyFile.getString(missingProperty);
      // Trimming happens only after all five keys are read. An exception above leaves the values
      // already read untrimmed.
      trimParams();
    }
    catch (MissingResourceException e)
    {
      StringWriter stackTrace = new StringWriter();
      PrintWriter pw = new PrintWriter(stackTrace);
      e.printStackTrace(pw);
      if( tracer.isLogging ) tracer.writeTrace(
			  8L, this, "readPropertyFile",
			  "top.tmapi.exception",
			  new String[] {e.toString(),stackTrace.toString()});
		  // The admin message carries both the missing key and the bundle name.
		  if( admin.isLogging ) admin.writeTrace(
		    8L, this, "readPropertyFile",
		    "BIZ1253S",
        new String[] {missingProperty, propertyFileName});
      throw new TmapiException("Unable to find property " +
        missingProperty + " in property file " + propertyFileName);
    }
	}

	// ----------------------------------------------------------------------

  public void setPredefinedTopologyPath(String pathName)
    throws TmapiException
  {
    // Affects later no-argument calls of getPredefinedTopologies and getPredefinedTopologyFiles;
    // the value is not trimmed here.
    this.predefinedTopologyPath = pathName;
  }  
  
	// ----------------------------------------------------------------------

  public void setWebDavPassword(String newPassword)
    throws TmapiException
  {
    // The DAVClient keeps the credentials it was built with. Changing this field alters only what
    // getWebDavPassword returns.
    this.webDavPassword = newPassword;
  }
  
	// ----------------------------------------------------------------------

  public void setWebDavRepository(String newRepositoryName)
    throws TmapiException
  {
    // The client keeps its original repository. However, checkOutTopology, extractTopology and
    // getLocalTopology build their returned paths from this field, so after a change those paths
    // follow the new value.
    this.webDavRepository = newRepositoryName;
  }
  
	// ----------------------------------------------------------------------

  public void setWebDavUrl(String newWebDavUrl)
    throws TmapiException
  {
    // The existing client does not use this value, and dc.getUrl still supplies the URL in
    // connection-failure messages.
    this.webDavUrl = newWebDavUrl;
  }

	// ----------------------------------------------------------------------

  public void setWebDavUsername(String newWebDavUserName)
    throws TmapiException
  {
    // Like the other connection setters, this does not rebuild the DAVClient.
    this.webDavUsername = newWebDavUserName;
  }
  
	// ----------------------------------------------------------------------

	/**
	 * 
	 * This method assumes the topology is already open with the correct paths set.
	 * 
	 * 1) Save topology back to the local file.
	 * 2) Copy the topology on the server to the backup file name.
	 * 3) Check in the topology.
	 * 
	 */
  public void storeTopology(ITopology aTopology) throws TmapiException
  {
    if( tracer.isLogging ) tracer.writeEntry(this,"storeTopology()",
      tracer.dump(aTopology));
	  
	  // The cast requires aTopology to be this package's Topology; any other ITopology
	  // implementation throws ClassCastException.
	  TopologyData topologyData =
	    ((Topology)aTopology).getTopologyData();
	  
	  // Save object back to local Fs
	  try
	  {
      // Saving to the local file comes first, so the check-in below uploads the edited content. An
      // IOException is wrapped, while a TmapiException from save is traced and rethrown unchanged.
      topologyData.save();
	  }
    catch (IOException e)
    {
      StringWriter stackTrace = new StringWriter();
      PrintWriter pw = new PrintWriter(stackTrace);
      e.printStackTrace(pw);
      if( tracer.isLogging ) tracer.writeTrace(
			  8L, this, "storeTopology",
			  "top.tmapi.exception",
			  new String[] {e.toString(),stackTrace.toString()});
      throw new TmapiException("Exception while saving local topology file: " + e); 
    }
    catch (TmapiException aTmapiException)
    {
      StringWriter stackTrace = new StringWriter();
      PrintWriter pw = new PrintWriter(stackTrace);
      aTmapiException.printStackTrace(pw);
      if( tracer.isLogging ) tracer.writeTrace(
			  8L, this, "storeTopology",
			  "top.tmapi.exception",
			  new String[] {aTmapiException.toString(),stackTrace.toString()});
      throw aTmapiException; 
    }
	  
    // Backup the topology
		try
		{
	    // Runs after the local save and before the check-in. A backup failure therefore stops the
	    // method with the local file saved but nothing checked in.
	    backUpTopology(backupTopologyFileName);
		}
    catch (TmapiException aTmapiException)
    {
      StringWriter stackTrace = new StringWriter();
      PrintWriter pw = new PrintWriter(stackTrace);
      aTmapiException.printStackTrace(pw);
      if( tracer.isLogging ) tracer.writeTrace(
			  8L, this, "storeTopology",
			  "top.tmapi.exception",
			  new String[] {aTmapiException.toString(),stackTrace.toString()});
			  
      throw aTmapiException; 
    }
	  
		// Check it in using WebDAV 
		try
		{
			// Checks in the fixed topology name. Codes 6 and 7 report that it is not locked or
			// that another user holds the lock.
			dc.checkIn(topologyFileName);
		}
		catch (DAVClientException aDAVClientException)
		{
	    StringWriter stackTrace = new StringWriter();
      PrintWriter pw = new PrintWriter(stackTrace);
      aDAVClientException.printStackTrace(pw);
      if( tracer.isLogging ) tracer.writeTrace(
			  8L, this, "storeTopology",
			  "top.tmapi.exception",
			  new String[] {aDAVClientException.toString(),stackTrace.toString()});
			switch (aDAVClientException.getCode())
			{
				case 2 :
				{
					throw new TmapiTopologyAuthorisationException(
						"You are not authorised to check out "
							+ topologyFileName);
				}
				case 5 :
				{
					throw new TmapiTopologyLockedException(
						topologyFileName + " is currently locked on the central web dav server");
				}
				case 6 :
				{
					throw new TmapiTopologyNotLockedException(
						"Cannot check in " + topologyFileName + ", it is not locked");
				}
				case 7 :
				{
					throw new TmapiTopologyNotLockedByUserException(
						"Cannot check in " + topologyFileName + ", it is locked by another user");
				}
				case 1 :
				{
					throw new TmapiWebDavConnectionException(
						"Connection failure to WebDav Server " + dc.getUrl());
				}
				case 0 :
				default :
				{
					throw new TmapiWebDavException(aDAVClientException.toString());
				}
			}
		}

	  if( tracer.isLogging ) tracer.writeExit(this,"storeTopology()",""); 
	}

	// ----------------------------------------------------------------------

  private void trimParams()
  {
    // Each of the five settings must be non-null, or trim throws NullPointerException. The callers
    // are readPropertyFile and connectToWebDavServer.
    webDavUrl = webDavUrl.trim();
    webDavRepository = webDavRepository.trim();
    webDavUsername = webDavUsername.trim();
    webDavPassword = webDavPassword.trim();
    predefinedTopologyPath = predefinedTopologyPath.trim();
  }
  
	// ----------------------------------------------------------------------

	public void unlockTopology() throws TmapiException 
	{
	  if( tracer.isLogging ) tracer.writeEntry(this,"unlockTopology()",""); 
	  
		// Unlock the file
		try
		{
			// Unlocks the fixed name without sending the local copy.
			dc.unlock(topologyFileName);
		}
		catch (DAVClientException aDAVClientException)
		{
	    StringWriter stackTrace = new StringWriter();
      PrintWriter pw = new PrintWriter(stackTrace);
      aDAVClientException.printStackTrace(pw);
      if( tracer.isLogging ) tracer.writeTrace(
			  8L, this, "unlockTopology",
			  "top.tmapi.exception",
			  new String[] {aDAVClientException.toString(),stackTrace.toString()});

			// Same mapping as backUpTopology; for example, code 7 becomes
			// TmapiTopologyNotLockedByUserException.
			switch (aDAVClientException.getCode())
			{
				case 2 :
				{
					throw new TmapiTopologyAuthorisationException(
						"You are not authorised to check out "
							+ topologyFileName);
				}
				case 5 :
				{
					throw new TmapiTopologyLockedException(
						topologyFileName + " is currently locked on the central web dav server");
				}
				case 6 :
				{
					throw new TmapiTopologyNotLockedException(
						"Cannot check in " + topologyFileName + ", it is not locked");
				}
				case 7 :
				{
					throw new TmapiTopologyNotLockedByUserException(
						"Cannot check in " + topologyFileName + ", it is locked by another user");
				}
				case 1 :
				{
					throw new TmapiWebDavConnectionException(
						"Connection failure to WebDav Server " + dc.getUrl());
				}
				case 0 :
				default :
				{
					throw new TmapiWebDavException(aDAVClientException.toString());
				}
			}
		}
		
	  if( tracer.isLogging ) tracer.writeExit(this,"unlockTopology()",""); 
	}
}
