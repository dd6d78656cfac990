package com.ibm.btobi.management.deploy;

import com.ibm.btobi.deploy.Framework;
import com.ibm.btobi.deploy.FrameworkException;
import com.ibm.btobi.topology.tmapi.ITopologyObject;
import com.ibm.btobi.topology.tmapi.TmapiException;
import com.ibm.btobi.topology.tmapi.TmapiNotFoundException;
import com.ibm.btobi.util.LocalizedString;
import com.ibm.epic.trace.exception.EpicTraceException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Manages zip file download and execution of the scripts
 * of one solution element.
 */
public class SolutionElement implements SolutionElementI
{
	/** Copyright notice. */
	public static final String copyrightNotice = "(C) Copyright Sample Holdings 2001";
	/** CMVC version information. */
	public static final String	cmvcID = "@(#) src/java/com/ibm/btobi/management/deploy/SolutionElement.java, BPIP.SM, M210, M210-L010611 1.29.1.2 01/05/31 16:04:22";

	/** Name of a file subject to string substitution. */
	public String substitutionFile;
	/** Names of the files subject to string substitution. */
	public Vector substitutionFileVector = new Vector();
	/** List of {@link Script}s. */
	public Vector scriptVector = new Vector();
	/** Hashtable index of {@link Script}s. */
	public Hashtable scriptTable;
	/** The {@link SolutionPackage} to which this element belongs. */
	public SolutionPackage solutionPackage;
	/** Name of this element. */
	public String name;
	/** Identifies an object in the topology. */
	public String component;
	/** Identifies an object in the topology. */
	public String subcomponent;
	/** Name of a zip file that holds all the scripts. */
	public String zip;
	/** URL representing the location of the zip file. */
	private URL url;
	/** Not used by this class. */
	public Script script;
	/** Progress bar listener. */
	private ProgressBarListener progressBarListener;
	/** Access type passed to the topology helper and the scripts. */
	boolean accessType;
	
	/** The target machine. */
	private InetAddress target;

	/**
	 * Default constructor.
	 */
    public SolutionElement()
    {
    }

	/**
	 * Activate the solution element by running its activate script, if any.
	 * @exception DeployFailedException if the element is in an unexpected state
	 * or the script fails
	 * @exception TmapiException if a Tmapi object is not found
	 */
	void activate()
		throws DeployFailedException, TmapiException
	{
		LocalizedString activating = Messages.ACTIVATING;
		LocalizedString activated = Messages.ACTIVATED;
		final String METHOD_NAME = "activate()";
		Tracer.writeEntry(this,METHOD_NAME);
		// The listener must be set by addProgressBarListener before any step runs, since every
		// step reports progress through it.
		progressBarListener.progress(new ProgressBarEvent(this,
			new ProgressStatus(new LocalizedString(
				"BIZ2106I",
				new Object[]{activating, name},
				"com.ibm.btobi.trace.AdminMessages"), 0,0)));
		Status status = getStatus();
		switch (status.getCode())
		{
			// Each step has the same shape: already past this step returns at once, the "before"
			// state is moved to an in-progress code, the in-progress code resumes, and anything
			// else fails. The in-progress code is saved before the work, so a failure leaves it
			// set and a later call resumes.
			case 19:
			case 48:
			case 64:
			case 65:
				Tracer.writeTrace(0,1L,this,
								  METHOD_NAME,
								  "BIZ2107I",
								  new Object[]{activated, name});
				Tracer.writeExit(this,METHOD_NAME);
				return;
			case 32:
				// The in-progress code is written to the repository before the script runs, so a
				// crash between the two is seen as a step to resume.
				setStatus(new Status(49));
				Tracer.writeTrace(0,1L,this,
								  METHOD_NAME,
								  "BIZ2106I",
								  new Object[]{activating, name});
				break;
			case 49:
				Tracer.writeTrace(0,1L,this,
								  METHOD_NAME,
								  "BIZ2105I",
								  new Object[]{activating, name});
				break;
			default:
				Tracer.writeTrace(0,4L,this,METHOD_NAME,
					"BIZ2135E", new Object[]{
						Messages.SOLUTION_ELEMENT, activated, name,
						status.getMessage() } );

				throw new DeployFailedException();
		}
		// The activate script is optional; without one the element is still marked activated.
		run("activate",false);
		setStatus(new Status(48));
		Tracer.writeTrace(0,1L,this,
						  METHOD_NAME,
						  "BIZ2108I",
						  new Object[]{activated, name});
		Tracer.writeExit(this,METHOD_NAME);
	}
    
    
    /**
     * Add a {@link ManualInstructionListener} for a {@link Script}.
     * @param l the {@link ManualInstructionListener} for a {@link Script}
     */
    public void addManualInstructionListener(ManualInstructionListener l)
	{
	final String METHOD_NAME = "addManualInstructionListener(ManualInstructionListener)";
	Tracer.writeEntry(this,METHOD_NAME,l);
		for(int i = 0; i < scriptVector.size(); ++i)
		{
			final Script script = (Script)scriptVector.elementAt(i);
			script.addManualInstructionListener(l);
		}
	Tracer.writeExit(this,METHOD_NAME);	
	}

	/**
	 * Add a ProgressBarListener to the {@link SolutionElement}.
	 * @param l the {@link ProgressBarListener} to the {@link SolutionElement}
	 */
	public void addProgressBarListener(ProgressBarListener l)
	{
		final String METHOD_NAME = "addProgressBarListener(ProgressBarListener)";
		Tracer.writeEntry(this,METHOD_NAME,l);
		// Only one listener is kept; a second call replaces the first.
		progressBarListener=l;
		Tracer.writeExit(this,METHOD_NAME);
	}
	
	/**
	 * Check that all scripts have been found.
	 * @exception IOException if the file is not unpacked
	 */
	private void checkAllScriptsFound() throws IOException
	{
	final String METHOD_NAME = "checkAllScriptsFound()";
	Tracer.writeEntry(this,METHOD_NAME);
		for(int i = 0; i < scriptVector.size(); ++i)
		{
			Script script = (Script)scriptVector.elementAt(i);
			if(! script.isUnpacked())
			{
				Tracer.writeTrace(0,4L,this,
								  METHOD_NAME, "BIZ2141E",
							   		new Object[]{script.file, name});
				throw new IOException();
			}
		}
	Tracer.writeExit(this,METHOD_NAME);
	}
	
	
	/**
	 * Clean up all files deployed to the target machine.
	 * @exception TmapiException if a Tmapi object is not found
	 */
	void cleanup()
		throws TmapiException
	{
		LocalizedString cleaningUp = Messages.CLEANING_UP;
		LocalizedString cleanedUp = Messages.CLEANED_UP;
		final String METHOD_NAME = "cleanup()";
		Tracer.writeEntry(this,METHOD_NAME);
		progressBarListener.progress(new ProgressBarEvent(this,
			new ProgressStatus(new LocalizedString(
				"BIZ2106I",
				new Object[]{cleaningUp, name},
				"com.ibm.btobi.trace.AdminMessages"), 0,0)));
		Status status = getStatus();
		switch(status.getCode())
		{
			// No break here: a repeated cleanup logs a resume message and then falls through to
			// the 48 handling.
			case 65:
				Tracer.writeTrace(0, 1L, this,
					METHOD_NAME, "BIZ2105I", new Object[]{cleaningUp, name});
			case 48:
				Tracer.writeTrace(0, 1L, this,
					METHOD_NAME, "BIZ2106I", new Object[]{cleaningUp, name});
				setStatus(new Status(65));
				break;
			case 64:
				Tracer.writeTrace(0, 1L, this,
							  METHOD_NAME, "BIZ2107I", new Object[]{cleanedUp, name});
				Tracer.writeExit(this,METHOD_NAME);
				return;
			// An unexpected status is only traced; unlike the other steps, cleanup still goes on
			// to try the removal.
			default:
				Tracer.writeTrace(0, 4L, this,
					METHOD_NAME, "BIZ2135E",
					new Object[]{ Messages.SOLUTION_ELEMENT, cleanedUp,
					name, status.getMessage() } );
		}
		// The status was set to 65 just before this, so a failed removal leaves it at 65 and a
		// later cleanup goes through the 65 case and tries again.
		try
		{
			removeResourcesFromTarget(cleaningUp);
			Tracer.writeTrace(0, 1L, this, METHOD_NAME,
								  "BIZ2108I", new Object[]{Messages.DEPLOYED, name} );
			setStatus(new Status(64));
		}
		catch(final DeployFailedException dfe)
		{
			// A failed removal is ignored; the status is left unchanged.
		}
		Tracer.writeExit(this,METHOD_NAME);
	}
	
	/**
	 * Deactivate the solution element by running its deactivate script.
	 * @exception DeployFailedException if the element is in an unexpected state
	 * or the script fails
	 * @exception TmapiException if a Tmapi object is not found
	 */
	void deactivate()
		throws DeployFailedException, TmapiException
	{
		LocalizedString deactivating = Messages.DEACTIVATING;
		LocalizedString deactivated = Messages.DEACTIVATED;
		final String METHOD_NAME = "deactivate()";
		Tracer.writeEntry(this,METHOD_NAME);
		progressBarListener.progress(new ProgressBarEvent(this,
			new ProgressStatus(new LocalizedString(
				"BIZ2106I",
				new Object[]{deactivating, name},
				"com.ibm.btobi.trace.AdminMessages"), 0,0)));
		Status status = getStatus();
		switch (status.getCode())
		{
			case 32:
				Tracer.writeTrace(0,1L,this,
								  METHOD_NAME,
								  "BIZ2107I",
								  new Object[]{deactivated, name});
				Tracer.writeExit(this,METHOD_NAME);
				return;
			case 48:
			case 49:
				setStatus(new Status(113));
				Tracer.writeTrace(0,1L,this,
								  METHOD_NAME,
								  "BIZ2106I",
								  new Object[]{deactivating, name});
				break;
			case 113:
				Tracer.writeTrace(0,1L,this,
								  METHOD_NAME,
								  "BIZ2105I",
								  new Object[]{deactivating, name});
				break;
			default:
				Tracer.writeTrace(0,4L,this,METHOD_NAME,
					"BIZ2135E", new Object[]{
						Messages.SOLUTION_ELEMENT, deactivated, name,
						status.getMessage() } );

				throw new DeployFailedException();
		}
		// the deactivate script is required only when an activate script exists
		run("deactivate",scriptTable.get("activate") != null);
		setStatus(new Status(32));
		Tracer.writeTrace(0,1L,this,
						  METHOD_NAME,
						  "BIZ2108I",
						  new Object[]{deactivated, name});
		Tracer.writeExit(this,METHOD_NAME);
	}
	
	/**
	 * Downloads the element's resource to the target machine
	 * (determined by querying the topology).
	 * @param resource the archive holding the element's zip file
	 * @exception DeployFailedException if the file fails to be deployed
	 * @exception TmapiException if a Tmapi object is not found
	 */
	void distribute(ZipFile resource)
		throws DeployFailedException, TmapiException
	{
		LocalizedString distributing = Messages.DISTRIBUTING;
		LocalizedString distributed = Messages.DISTRIBUTED;
		final String METHOD_NAME = "distribute()";
		Tracer.writeEntry(this,METHOD_NAME,resource);
		progressBarListener.progress(new ProgressBarEvent(this,
			new ProgressStatus(new LocalizedString(
			"BIZ2106I",
			new Object[]{distributing, name},
			"com.ibm.btobi.trace.AdminMessages"), 0,0)));
		final Status status = getStatus();
		switch(status.getCode())
		{
			// Codes 0 and 96 are the states in which nothing is on the target yet; distribution
			// starts from these only.
			case 0:
			case 96:
				setStatus(new Status(17));
				Tracer.writeTrace(0, 1L, this,
							  	METHOD_NAME, "BIZ2106I", new Object[]{distributing, name});
				break;
			case 17:
				Tracer.writeTrace(0, 1L, this,
							  		METHOD_NAME, "BIZ2105I", new Object[]{distributing, name});
				break;
			case 16:
			case 19:
			case 32:
			case 33:
			case 48:
			case 49:
			case 64:
			case 65:
			case 81:
			case 113:
				Tracer.writeTrace(0, 1L, this,
							  		METHOD_NAME, "BIZ2107I", new Object[]{distributed, name});
				Tracer.writeExit(this,METHOD_NAME);
				return;
			default:
				Tracer.writeTrace(0, 4L, this,
					METHOD_NAME, "BIZ2135E",
					new Object[]{ Messages.SOLUTION_ELEMENT, distributed,
					name, status.getMessage() } );
				throw new DeployFailedException();
		}
		// Now, handle the resource...
		downloadArchiveResource(resource, distributing);
		// File handled; return to the normal state:
		setStatus(new Status(16));
		Tracer.writeTrace(0, 1L, this, METHOD_NAME,
					  "BIZ2108I", new Object[]{distributed, name} );
		Tracer.writeExit(this,METHOD_NAME);
	}
	
	
	/**
     * Download an archive on the repository host to the target
	 * machine (determined by querying the topology resource).
	 * @param resource zip file to download
	 * @param action the action to be started
	 * @exception DeployFailedException if the file fails to be deployed
	 * @exception TmapiException if a Tmapi object is not found
	 */
	private void downloadArchiveResource(ZipFile resource, LocalizedString action)
		throws DeployFailedException, TmapiException
	{
		final String METHOD_NAME = "downloadArchiveResource(ZipFile)";
		Tracer.writeEntry(this,METHOD_NAME,resource);
		try
		{
			// The zip is first written under the local distribute directory, where getURL points,
			// and the framework fetches it from there.
			saveToLocal(resource);
			com.ibm.btobi.deploy.Status status =
				Framework.getFramework().downloadArchiveResource(getURL(), getTargetMachine());
			handleFrameworkStatus(status, action);
		}
		catch (DeployFailedException e)
		{
			removeResourcesFromLocal();
			throw e;
		}
		catch(FrameworkException e)
		{
			removeResourcesFromLocal();
			throw new DeployFailedException();
		}
        catch (EpicTraceException e)
        {
			// A trace failure is wrapped and rethrown without removing the local copy, unlike the
			// other failure paths.
			throw new RuntimeEmbeddedException(e);
        }
        catch (TmapiException e)
        {
			removeResourcesFromLocal();
			throw e;
        }
		// The local copy is needed only for the download and is deleted on success and on every
		// failure but a trace failure.
		removeResourcesFromLocal();
		Tracer.writeExit(this,METHOD_NAME);
	}

	/**
	 * Expand names.  This is invoked when there are string parameters
	 * and fields in a resource.
	 * @param data the string to be expanded
	 * @exception TmapiException if a Tmapi object is not found
	 * @exception ParseException if the string is malformed.
	 * @return expanded string
	 */
	private byte[] expand(byte[] data) throws TmapiException, ParseException
	{
		final String METHOD_NAME = "expand(byte[])";
		Tracer.writeEntry(this,METHOD_NAME,data);
		// Setup the string to be transformed
        final String stringToExpand = new String(data);
        // Now perform the expansion
        final String expandedResult = TopologyHelper.getTopologyHelper(accessType).expand(
        																component, 
        																subcomponent, 
        																stringToExpand);
        // Setup the return
		final byte[] returnBytes = expandedResult.getBytes();
		Tracer.writeExit(this,METHOD_NAME,returnBytes);
		return returnBytes;
	}
	
	/**
	 * Advances to the first {@link ZipEntry} from the InputStream
	 * of a {@link ZipInputStream}.
	 * @param zis the InputStream of a {@link ZipInputStream}
	 * @exception IOException if there are no more {@link ZipEntry} objects
	 * @return a {@link ZipEntry} from the InputStream of a {@link ZipInputStream}
	 */
	private ZipEntry firstZipEntry(ZipInputStream zis) 
	    throws IOException
	{
		final String METHOD_NAME = "firstZipEntry(ZipInputStream)";
		Tracer.writeEntry(this,METHOD_NAME,zis);
		ZipEntry result = zis.getNextEntry();
		if(result == null)
		{
			Tracer.writeTrace(0,4L,this,METHOD_NAME,
				"BIZ2154E", new Object[]{zip});
			throw new IOException( new LocalizedString(
				"BIZ2154E", new Object[]{zip},
				"com.ibm.btobi.trace.AdminMessages").toString() );
		}
		Tracer.writeExit(this,METHOD_NAME,result);
		return(result);
	}
	
	/**
	 * Get the {@link LocalizedString} which represents the automaticity of
	 * all the fields in the Vector of {@link Script}s of {@link SolutionElement}.
	 * @return the {@link LocalizedString} which represents the 
	 * automaticity of all the fields in the Vector of {@link Script}s of {@link SolutionElement}
	 */
	public LocalizedString getAutomaticity()
	{
		final String METHOD_NAME = "getAutomaticity()";
		Tracer.writeEntry(this,METHOD_NAME);
		boolean manual = false;
		boolean auto = false;
		Enumeration scripts = scriptTable.elements();
		while(scripts.hasMoreElements())
		{
			Script script = (Script)scripts.nextElement();
			// A script's auto flag is matched only against exactly "N" and "Y"; any other value
			// leaves the result unknown when no script sets either.
			if(script.auto.equals("N"))
				manual = true;
			if(script.auto.equals("Y"))
				auto = true;
		}
		Tracer.writeExit(this,METHOD_NAME,this.getClass());
		if(manual == true && auto == true)
			return Messages.PARTLY_MANUAL;
		if(manual == true)
			return Messages.MANUAL;
		if(auto == true)
			return Messages.AUTOMATIC;
		else
			return Messages.UNKNOWN;
	}
	
	/**
	 * Get the {@link SolutionElement}'s component.
	 * @return the {@link SolutionElement}'s component
	 */
	public String getComponent()
	{
		return component;
	}
	
	/**
	 * Get the InputStream of a {@link ZipFile} object.
	 * @param zipResource a {@link ZipFile} object
	 * @exception IOException if an I/O error occurs
	 * @return the InputStream of the {@link ZipFile} object
	 */
	private InputStream getElementInputStream(ZipFile zipResource)
		throws IOException
	{
		final String METHOD_NAME = "getElementInputStream(ZipFile)";
		Tracer.writeEntry(this,METHOD_NAME,zipResource);
		InputStream result;
		try
		{
			ZipEntry zipFileEntry = zipResource.getEntry(zip);
			if (zipFileEntry == null) throw new IOException();
			result = zipResource.getInputStream(zipFileEntry);
		}
		catch(IOException e)
		{
			Tracer.writeTrace(0, 4L, this,
				METHOD_NAME, "BIZ2140E", new Object[]{zip, e.getMessage()});
			throw e;
		}
		Tracer.writeExit(this,METHOD_NAME,result);
		return result;
	}
	
	/**
	 * Get the {@link SolutionElement}'s name.
	 * @return the {@link SolutionElement}'s name
	 */
	public String getName()
	{
		return name;
	}
	
    /**
     * Get the deployment status of the solution element.
	 * @exception TmapiException if a Tmapi object is not found
     * @return the deployment status of the solution element
     */
	private Status getStatus()
	    throws TmapiException
    {
		final String METHOD_NAME = "getStatus()";
		Tracer.writeEntry(this,METHOD_NAME);
		// The status is kept in the topology, not in this object, so every step rereads it; a
		// missing topology object or a non-numeric statusCode propagates as an exception.
		ITopologyObject solutionElementObject  = TopologyHelper.getTopologyHelper(accessType).getSolutionElement(this);
		int integerStatus =
			Integer.parseInt(solutionElementObject.getProperty("statusCode"));
		Status status = new Status(integerStatus);
		Tracer.writeExit(this,METHOD_NAME,status);
		return status;
	}

	/**
     * Get the deployment status of the solution element.
     * @return the deployment status of the solution element
	 * @exception TmapiException if a Tmapi object is not found
     */
	public StatusI getStatusI()
		throws TmapiException
	{
		final String METHOD_NAME = "getStatus()";
		Tracer.writeEntry(this,METHOD_NAME);
		ITopologyObject solutionElementObject = null;
		try
		{
			solutionElementObject  = TopologyHelper.getTopologyHelper(accessType).getSolutionElement(this);
		}
		catch (TmapiNotFoundException e)
		{
			// not in the topology yet; a new status is reported below
		}
		Status status = null;
		// An element not yet in the topology reports a new status instead of failing, unlike
		// getStatus.
		if (solutionElementObject == null)
		{
			status = Status.getNewStatus();
		}
		else
		{
			int integerStatus =
				Integer.parseInt(solutionElementObject.getProperty("statusCode"));
			status = new Status(integerStatus);
		}
		Tracer.writeExit(this,METHOD_NAME,status);
		return status;
	}
	
	/**
	 * Get the {@link SolutionElement}'s subcomponent.
	 * @return the {@link SolutionElement}'s subcomponent
	 */
	public String getSubcomponent()
	{
		return subcomponent;
	}
	
	/**
	 * Get the target for deployment.
	 * @exception TmapiException if a Tmapi object is not found
	 * @exception DeployFailedException if the file fails to be deployed
	 * @return the target for deployment
	 */
	InetAddress getTargetMachine()		
		throws DeployFailedException, TmapiException
	{
		final String METHOD_NAME = "getTargetMachine()";
		Tracer.writeEntry(this,METHOD_NAME);
		// The host is looked up once and cached; a name that cannot be resolved fails the
		// deployment and leaves the cache empty, so the next call looks it up again.
		if(target == null)
		{
			String stringAddress = "";
			try
			{
				stringAddress = TopologyHelper.getTopologyHelper(accessType).getHostName(component, subcomponent);
				target = InetAddress.getByName(stringAddress);
			}
			catch(final UnknownHostException e)
			{
				// unexpected check on bad host name
				Tracer.writeTrace(0, 4L, this,
					METHOD_NAME, "BIZ2138E", new Object[]{stringAddress, e.getMessage()} );
				throw new DeployFailedException();
			}
		}
		Tracer.writeExit(this,METHOD_NAME,target);
		return target;
	}

    /**
     * Get the URL for the package that holds all the scripts.
	 * @exception DeployFailedException if the file fails to be deployed
     * @return the URL for the package that holds all the scripts
     */
    private URL getURL() throws DeployFailedException
    {
		final String METHOD_NAME = "getURL()";
		Tracer.writeEntry(this,METHOD_NAME);
		// The URL is built once from the base URL and the zip name and then cached.
		if(url == null)
		{
			String surl = Utility.DISTRIBUTE_BASE_URL + zip;
			try
			{
				url = new URL(surl);
			}
			catch(final MalformedURLException e)
			{
				Tracer.writeTrace(0, 4L, this,
					METHOD_NAME, "BIZ2152E", new Object[]{surl, e.getMessage()});
				throw new DeployFailedException();
			}
		}
		Tracer.writeExit(this,METHOD_NAME,url);
		return url;
    }
	/**
	 * Get a {@link ZipInputStream} object.
	 * @param zipResource a {@link ZipFile} object
	 * @exception IOException if an I/O errors occur
	 * @return a {@link ZipInputStream} object
	 */
	private ZipInputStream getZipElementInputStream(ZipFile zipResource) 
		throws IOException
	{
		final String METHOD_NAME = "getZipElementInputStream(ZipFile)";
		Tracer.writeEntry(this,METHOD_NAME,zipResource);
		ZipInputStream result = new ZipInputStream(getElementInputStream(zipResource));
		Tracer.writeExit(this,METHOD_NAME,result);
		return result;
	}

	/**
	 * Handle the Status returned by the Framework
	 * @param frameworkStatus a Status object to be set
	 * @param action the action to be handled
	 * @exception DeployFailedException if the file fails to be deployed
	 */
	private void handleFrameworkStatus(
		com.ibm.btobi.deploy.Status frameworkStatus, LocalizedString action)
		throws DeployFailedException
	{
		final String METHOD_NAME = "handleFrameworkStatus(com.ibm.btobi.deploy.Status)";
		Tracer.writeEntry(this,METHOD_NAME,frameworkStatus,action);
		//
		// Setup a status and propagate up.
		final Status status = new Status(frameworkStatus);
		final int statusCode = status.getCode();
		solutionPackage.updateFrameworkStatus(status);
		switch (statusCode)
		{
			// Codes 128 to 130 are logged only; 131 fails the step; any other code passes without
			// a trace.
			case 128:
				Tracer.writeTrace(
					0, 1L, this,
					METHOD_NAME, "BIZ2143I", new Object[]{action, name} );
				break;
			case 129:
				Tracer.writeTrace(
					0,2L,this,
					METHOD_NAME,"BIZ2146W",new Object[]{action,name});
				break;
			case 130:
				Tracer.writeTrace(
					0,2L,this,
					METHOD_NAME,"BIZ2145W",new Object[]{action,name});
				break;
			case 131:
				Tracer.writeTrace(0, 4L, this,
					METHOD_NAME, "BIZ2144E", new Object[]{action, name});
				throw new DeployFailedException();
		}
		Tracer.writeExit(this,METHOD_NAME);
	}
	
	/**
	 * Install the solution element by running its install script.
	 * The element must already have been distributed to the target machine
	 * (determined by querying the topology resource).
	 * @exception DeployFailedException if the file fails to be deployed
	 * @exception TmapiException if a Tmapi object is not found
	 */
	void install()
		throws DeployFailedException, TmapiException
	{
		LocalizedString installing = Messages.INSTALLING;
		LocalizedString installed = Messages.INSTALLED;
		final String METHOD_NAME = "install()";
		Tracer.writeEntry(this,METHOD_NAME);
		progressBarListener.progress(new ProgressBarEvent(this,
			new ProgressStatus(new LocalizedString(
				"BIZ2106I",
				new Object[]{installing, name},
				"com.ibm.btobi.trace.AdminMessages"), 0,0)));
		Status status = getStatus();
		switch(status.getCode())
		{
			case 16:
				setStatus(new Status(33));
				Tracer.writeTrace(0,1L,this,
								  	METHOD_NAME, "BIZ2106I", new Object[]{installing, name});
				break;
			case 33:
				Tracer.writeTrace(0,1L,this,
								 	METHOD_NAME, "BIZ2105I", new Object[]{installing, name});
				break;
			case 19:
			case 32:
			case 48:
			case 49:
			case 64:
			case 65:
			case 113:
				Tracer.writeTrace(0,1L,this,
								 	METHOD_NAME, "BIZ2107I", new Object[]{installed, name});
				Tracer.writeExit(this,METHOD_NAME);
				return;
			default:
				Tracer.writeTrace(0, 4L, this,
					METHOD_NAME, "BIZ2135E",
					new Object[]{ Messages.SOLUTION_ELEMENT, installed,
					name, status.getMessage() } );
				throw new DeployFailedException();
		}
		// Installing requires an install script; a missing one fails the step and leaves status
		// 33.
		run("install",true);
		// File handled; return to the normal state:
		setStatus(new Status(32));
		Tracer.writeTrace(0,1L,this,
						  	METHOD_NAME, "BIZ2108I", new Object[]{installed, name});
		Tracer.writeExit(this,METHOD_NAME);
	}
	
	/**
	 * Determine whether or not is string substitutable.
	 * @param file the file name
	 * @return true if string substitutable;false otherwise
	 */
	private boolean isSubstitutable(String file)
	{
		final String METHOD_NAME = "isSubstitutable(String)";
		Tracer.writeEntry(this,METHOD_NAME,file);
		boolean result = false;
		// The script files are always substituted, besides the files named for substitution.
		for(int i = 0; i < substitutionFileVector.size(); ++i)
		{
			String name = (String)substitutionFileVector.elementAt(i);
			if(name.equals(file))
			{
				result = true;
				break;
			}
		}
		if(! result) 
		{
			for(int i = 0; i < scriptVector.size(); ++i) 
			{
				Script s = (Script)scriptVector.elementAt(i);
				if(s.file.equals(file)) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Downloads the element's resource to the target machine again
	 * (determined by querying the topology resource).
	 * @param resource the archive holding the element's zip file
	 * @exception DeployFailedException if the file fails to be deployed
	 * @exception TmapiException if a Tmapi object is not found
	 */
	void redistribute(ZipFile resource)
		throws DeployFailedException, TmapiException
	{
		LocalizedString redistributing = Messages.REDISTRIBUTING;
		LocalizedString distributed = Messages.DISTRIBUTED;
		final String METHOD_NAME = "redistribute()";
		Tracer.writeEntry(this,METHOD_NAME,resource);
		progressBarListener.progress(new ProgressBarEvent(this,
			new ProgressStatus(new LocalizedString(
				"BIZ2106I",
				new Object[]{redistributing, name},
				"com.ibm.btobi.trace.AdminMessages"), 0,0)));
		final Status status = getStatus();
		switch(status.getCode())
		{
			// Redistribution is allowed only from the states reached by cleanup, 64 and 65, and
			// ends in 48, the same code activate sets.
			case 64:
			case 65:
				setStatus(new Status(19));
				Tracer.writeTrace(0,1L,this,
					METHOD_NAME,"BIZ2106I",new Object[]{redistributing,name});
				break;
			case 19:
				Tracer.writeTrace(0,1L,this,
					METHOD_NAME, "BIZ2105I", new Object[]{redistributing,name});
				break;
			case 32:
			case 48:
			case 49:
			case 113:
				Tracer.writeTrace(0,1L,this,
					METHOD_NAME, "BIZ2107I", new Object[]{distributed, name});
				Tracer.writeExit(this,METHOD_NAME);
				return;
			default:
				Tracer.writeTrace(0, 4L, this,
					METHOD_NAME, "BIZ2135E",
					new Object[]{ Messages.SOLUTION_ELEMENT, distributed,
					name, status.getMessage() } );
				throw new DeployFailedException();
		}
		// Now, handle the resource...
		downloadArchiveResource(resource, redistributing);
		// File handled; return to the normal state:
		setStatus(new Status(48));
		Tracer.writeTrace(0, 1L, this, METHOD_NAME,
					  "BIZ2108I", new Object[]{distributed, name} );
		Tracer.writeExit(this,METHOD_NAME);
	}
	
	/**
	 * Removes the element's resources from the target machine
	 * (determined by querying the topology resource).
	 * @exception DeployFailedException if the file fails to be deployed
	 * @exception TmapiException if a Tmapi object is not found
	 */
	void remove()
		throws DeployFailedException, TmapiException
	{
		LocalizedString cleaningUp = Messages.CLEANING_UP;
		LocalizedString cleanedUp = Messages.CLEANED_UP;
		final String METHOD_NAME = "remove()";
		Tracer.writeEntry(this,METHOD_NAME);
		progressBarListener.progress(new ProgressBarEvent(this,
			new ProgressStatus(new LocalizedString(
				"BIZ2106I",
				new Object[]{cleaningUp, name},
				"com.ibm.btobi.trace.AdminMessages"), 0,0)));
		Status status = getStatus();
		switch(status.getCode())
		{
			// Removal applies only to elements that are distributed but not installed; installed
			// elements must be uninstalled first and otherwise fail here.
			case 0:
			case 96:
				Tracer.writeTrace(0, 1L, this,
								  	METHOD_NAME, "BIZ2107I", new Object[]{cleanedUp, name});
				Tracer.writeExit(this,METHOD_NAME);
				return;
			case 97:
				Tracer.writeTrace(0, 1L, this,
								  	METHOD_NAME, "BIZ2105I", new Object[]{cleaningUp, name});
				break;
			case 16:
			case 17:
				setStatus(new Status(97));
				Tracer.writeTrace(0, 1L, this,
								  	METHOD_NAME, "BIZ2106I", new Object[]{cleaningUp, name});
				break;
			default:
				Tracer.writeTrace(0, 4L, this,
					METHOD_NAME, "BIZ2135E",
					new Object[]{ Messages.SOLUTION_ELEMENT, cleanedUp,
					name, status.getMessage() } );
				throw new DeployFailedException();
		}
		removeResourcesFromTarget(cleaningUp);
		// File handled; return to the normal state:
		setStatus(new Status(96));
		Tracer.writeTrace(0, 1L, this,
						  	METHOD_NAME, "BIZ2108I", new Object[]{Messages.REMOVED, name} );
		Tracer.writeExit(this,METHOD_NAME);
	}

	/**
	 * After downloading the file to the target machine, 
	 * we immediately remove if from the local machine.
	 */
	private void removeResourcesFromLocal()
	{
		File file = new File(Utility.DISTRIBUTE_DIR+zip);
		final String METHOD_NAME = "removeResourcesFromLocal()";
		Tracer.writeEntry(this,METHOD_NAME);
		// A local file that is missing when it is to be deleted is only warned about.
		if(file.isFile())
		{
			if(! file.delete()) 
			{
				// A file that cannot be deleted is only reported.
				Tracer.writeTrace(0,2L,this,
								  	METHOD_NAME, "BIZ2150W", 
								  	new Object[]{file.getAbsolutePath(), name});
			}
		}
		else 
		{
			Tracer.writeTrace(0,2L,this,
							  	METHOD_NAME, "BIZ2151W", 
							  	new Object[]{file.getAbsolutePath(), name});
		}
		Tracer.writeExit(this,METHOD_NAME);
	}

	/**
	 * Removes the archive resources from the target machine.
	 * @param action the action to be started
	 * @exception TmapiException if a Tmapi object is not found
	 * @exception DeployFailedException if the file fails to be deployed
	 */
	private void removeResourcesFromTarget(LocalizedString action)
		throws TmapiException, DeployFailedException
	{
		final String METHOD_NAME = "removeResourcesFromTarget()";
		Tracer.writeEntry(this,METHOD_NAME);
		try
		{
			com.ibm.btobi.deploy.Status frameworkStatus = Framework.getFramework().removeArchiveResource(
				getTargetMachine());
			handleFrameworkStatus(frameworkStatus, action);
		}
		catch(FrameworkException e)
		{
			Tracer.writeTrace(0, 4L, this,
				METHOD_NAME, "BIZ2113E", new Object[]{name, getTargetMachine()});
			throw new DeployFailedException();
		}
		catch(EpicTraceException e)
		{
			throw new RuntimeEmbeddedException(e);
		}
		catch(DeployFailedException e)
		{
			Tracer.writeTrace(0, 2L, this,
				METHOD_NAME, "BIZ2114W", new Object[]{name, getTargetMachine()});
		}
		Tracer.writeExit(this,METHOD_NAME);
	}

	/**
		* Runs a script.
		* @param id the script type
		* @param required true if a missing script is an error
		* @exception DeployFailedException if the script fails to run
		* @exception TmapiException if a Tmapi object is not found
		*/
	private void run(String id,boolean required)
		throws DeployFailedException, TmapiException
	{
		final String METHOD_NAME = "run(String, boolean)";
		Tracer.writeEntry(this,METHOD_NAME,id,required);
	Script script = (Script)scriptTable.get(id);
		if(script == null) 
		{
			if (required)
			{
				Tracer.writeTrace(0,4L,this,
					METHOD_NAME, "BIZ2139E", new Object[]{id, name});
				throw new DeployFailedException();
			}
			else
			{
				Tracer.writeExit(this,METHOD_NAME);
				return;
			}
		}
		try 
		{
			// The script is given this element's access type each time, because the field can
			// change after unpacking.
			script.accessType = accessType;
			script.run(getTargetMachine());
		}
		catch(ParseException pe)
		{
			// A parse failure in the script is reported only as a failed deployment, without a
			// trace.
			throw new DeployFailedException();		
		}
		Tracer.writeExit(this,METHOD_NAME);
	}
	
		/**
		* Saves substituted zip file.
		* @param filename the name of the file
		* @param elementZip a {@link ZipFile} object
		* @exception IOException if an I/O errors occur
		* @exception TmapiException if a Tmapi object is not found
		* @exception ParseException if the string is malformed.
		*/
	private void saveSubstitutedZip(String filename,ZipFile elementZip) 
		throws IOException, TmapiException, ParseException
	{
		final String METHOD_NAME = "saveSubstitutedZip(String, ZipFile)";
		Tracer.writeEntry(this,METHOD_NAME,filename,elementZip);
		ZipInputStream zis = getZipElementInputStream(elementZip);
		ZipOutputStream zos = null;
		try {
			zos = new ZipOutputStream(new FileOutputStream(filename));
			// firstZipEntry rejects an empty archive, so the copy always holds at least one entry.
			for(ZipEntry zipEntry = firstZipEntry(zis); zipEntry != null;
				zipEntry = zis.getNextEntry())
			{
				byte[] data = Utility.read(zis);
				if(isSubstitutable(zipEntry.getName()))
				{
					data = expand(data);
				}
				// A fresh entry is built rather than reusing the original, since the expanded data
				// can differ in size and CRC from what the original entry recorded.
				ZipEntry copyEntry = new ZipEntry(zipEntry.getName());
				copyEntry.setComment(zipEntry.getComment());
				copyEntry.setExtra(zipEntry.getExtra());
				copyEntry.setTime(zipEntry.getTime());
				zos.putNextEntry(copyEntry);
				zos.write(data);
				zos.closeEntry();
			}
			// The stream is closed on every failure path before the exception is passed on, so the
			// partly written local file is not left open.
			zos.close();
		}
		catch(IOException ioex)
		{
			if(zos != null) zos.close();
			throw ioex;
		}
		catch(ParseException pe)
		{
			if(zos != null) zos.close();	
			throw pe;
		}
		catch(TmapiException tex)
		{
			if(zos != null) zos.close();
			throw tex;
		}
		catch(RuntimeException rex)
		{			
			if(zos != null) zos.close();
			throw rex;
		}
		finally
		{
			zis.close();
		}
		Tracer.writeExit(this,METHOD_NAME);
	}
	
		/**
		 * Save the substituted entries of the element's zip file,
		 * expanded, below directory/name.
		 * @param directory the directory
		 * @param elementZip a {@link ZipFile} object
		 * @exception IOException if an I/O errors occur
		 * @exception TmapiException if a Tmapi object is not found
		 * @exception ParseException if the string is malformed.
		 */
	void saveSubstitutedZipExpanded(String directory,ZipFile elementZip) 
		throws IOException, TmapiException, ParseException
	{
		final String METHOD_NAME = "saveSubstitutedZipExpanded(String, ZipFile)";
		Tracer.writeEntry(this,METHOD_NAME,directory,elementZip);
		ZipInputStream zis = getZipElementInputStream(elementZip);
		try
		{
			for(ZipEntry zipEntry = firstZipEntry(zis); zipEntry != null;
				zipEntry = zis.getNextEntry())
			{
				// Directory entries carry no data and are skipped; their directories are expected to
				// come into being when the files below them are saved.
				if(! zipEntry.isDirectory())
				{
					byte[] data = Utility.read(zis);
					if(isSubstitutable(zipEntry.getName()))
					{
						data = expand(data);
					}
					// Files land below directory/name, with the zip's "/" separators turned into the
					// platform separator; for example entry "bin/a.sh" under "/tmp" and element "e1"
					// becomes "/tmp/e1/bin/a.sh" on Unix.
					String baseDir = directory + File.separator + name;
					String filename = baseDir
						+ File.separator
						+ zipEntry.getName().replace('/', File.separatorChar);
					// Canonical paths are compared so an entry name holding ".." or an absolute path
					// cannot be written outside directory/name; such an entry stops the save with an
					// IOException naming the entry.
					if(! isWithinDirectory(new File(baseDir), new File(filename)))
					{
						throw new IOException(zipEntry.getName());
					}
					Utility.save(filename, data);
				}
			}
		}
		finally
		{
			zis.close();
		}
		Tracer.writeExit(this,METHOD_NAME);
	}
	
	/**
	 * Determine whether a file lies below a directory.
	 * @param base the directory
	 * @param file the file
	 * @exception IOException if a path cannot be resolved
	 * @return true if the file lies below the directory
	 */
	private static boolean isWithinDirectory(File base, File file) throws IOException
	{
		String basePath = base.getCanonicalPath();
		// The trailing separator keeps a sibling such as "base2" from passing as lying within
		// "base".
		if(! basePath.endsWith(File.separator))
		{
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
	
	/**
	 * Save the file to the local machine
	 * @param elementZip a {@link ZipFile} object
	 * @exception DeployFailedException if the file fails to be deployed
	 * @exception TmapiException if a Tmapi object is not found
	 */
	private void saveToLocal(ZipFile elementZip)
		throws DeployFailedException, TmapiException
	{
		final String METHOD_NAME = "saveToLocal(ZipFile)";
		Tracer.writeEntry(this,METHOD_NAME,elementZip);
		String distributeFile = Utility.DISTRIBUTE_DIR + zip;
		try
		{
			// With no substitution files the inner zip is copied byte for byte; otherwise it is
			// rebuilt entry by entry so that matching entries can be expanded.
			if(substitutionFileVector.size() == 0)
			{
				// getElementInputStream fails when the archive holds no entry named by zip, and
				// that surfaces here as a failed deployment.
				Utility.save(distributeFile, getElementInputStream(elementZip));
			}
			else 
			{
				saveSubstitutedZip(distributeFile, elementZip);
			}
		}
		catch(IOException ioe)
		{
			Tracer.writeTrace(0, 4L, this,
			METHOD_NAME, "BIZ2153E",
			new Object[]{distributeFile, name, ioe.getMessage()});
			throw new DeployFailedException();
		}
		catch(ParseException pe)
		{
			throw new DeployFailedException();
		}
		Tracer.writeExit(this,METHOD_NAME);
	}
	
    protected void setStatus(Status status)
        throws TmapiException
    {
		final String METHOD_NAME = "setStatus()";
		Tracer.writeEntry(this,METHOD_NAME,status);
		ITopologyObject solutionElementObject = TopologyHelper.getTopologyHelper(accessType).getSolutionElement(this);
		// Both the text and the code of the status are stored, and the repository is saved on
		// every change so each step survives a restart.
		solutionElementObject.setProperty("status",status.getMessage().toString());
		solutionElementObject.setProperty("statusCode",Integer.toString(status.getCode()));
		TopologyHelper.getTopologyHelper(accessType).storeRepository();
		Tracer.writeExit(this,METHOD_NAME);
	}
    
		/**
		* Indexes the scripts by their type.
		* @exception IOException never thrown here
		*/
	private void tablifyScripts()
		throws IOException
	{
		final String METHOD_NAME = "tablifyScripts()";
		Tracer.writeEntry(this,METHOD_NAME);
		int i;
		scriptTable = new Hashtable();
		for(i = 0; i < scriptVector.size(); ++i)
		{
			Script s = (Script)scriptVector.elementAt(i);
			// Only the first four script types are indexed; a script of any other type is ignored,
			// and with two scripts of the same type the later one wins.
			for(int j = 0; j < 4; ++j) {
				if(s.type.equals(Script.SCRIPT_TYPE[j]))
				{
					scriptTable.put(s.type,s);
					break;				
				}
			}
		}
		Tracer.writeExit(this,METHOD_NAME);
	}

	/**
		* Returns a pretty print form of this element.
		* @return a pretty print form of this element.
		*/
	public String toString()
	{
		return "[name=" + name + ", " + 
			"zip=" + zip + ", " + 
			"component=" + component + ", " +
			"subcomponent=" + subcomponent + "]";
	}
		
	/**
		* Uninstall the solution element by running its uninstall script.
		* @exception DeployFailedException if the file fails to be deployed
		* @exception TmapiException if a Tmapi object is not found
		*/
	void uninstall()
		throws DeployFailedException, TmapiException
	{
		LocalizedString uninstalling = Messages.UNINSTALLING;
		LocalizedString uninstalled = Messages.UNINSTALLED;
		final String METHOD_NAME = "uninstall()";
		Tracer.writeEntry(this,METHOD_NAME);
		progressBarListener.progress(new ProgressBarEvent(this,
			new ProgressStatus(new LocalizedString(
				"BIZ2106I",
				new Object[]{uninstalling, name},
				"com.ibm.btobi.trace.AdminMessages"), 0,0)));
		Status status = getStatus();
		switch (status.getCode())
		{
			case 32:
			case 33:
				setStatus(new Status(81));
				Tracer.writeTrace(0,1L,this,
								  METHOD_NAME,
								  "BIZ2106I",
								  new Object[]{uninstalling,name});
				break;
			case 81:
				Tracer.writeTrace(0,1L,this,
								  METHOD_NAME,
								  "BIZ2105I",
								  new Object[]{uninstalling,name});
				break;
			// An element that was never installed or is being removed counts as already
			// uninstalled.
			case 0:
			case 16:
			case 17:
			case 97:
				Tracer.writeTrace(0,1L,this,
								  METHOD_NAME,
								  "BIZ2107I",
								  new Object[]{uninstalled, name});
				Tracer.writeExit(this,METHOD_NAME);
				return;
			default:
				Tracer.writeTrace(0,4L,this,METHOD_NAME,
					"BIZ2135E", new Object[]{
						Messages.SOLUTION_ELEMENT, uninstalled, name,
						status.getMessage() } );
				throw new DeployFailedException();
		}
		// A missing uninstall script fails the step and leaves status 81.
		run("uninstall",true);
		setStatus(new Status(16));
		Tracer.writeTrace(0,1L,this,
						  METHOD_NAME,
						  "BIZ2108I",
						  new Object[]{uninstalled, name});
		Tracer.writeExit(this,METHOD_NAME);
	}	

		/**
		* Unpacks a {@link ZipFile} object.	
		* @param resource a {@link ZipFile} object
		* @exception IOException if an I/O errors occur.
		*/
	protected void unpack(ZipFile resource) throws IOException
	{
		final String METHOD_NAME = "unpack(ZipFile)";
		Tracer.writeEntry(this,METHOD_NAME,resource);
		ZipInputStream zis = getZipElementInputStream(resource);
		try
		{
			unpackScripts(zis);
		}
		finally
		{
			zis.close();
		}
		// Unpacking fails if any listed script has no matching entry in any name variant.
		checkAllScriptsFound();
		// The table is built after unpacking, and run, deactivate and getAutomaticity read it, so
		// they need unpack to have run first.
		tablifyScripts();
		Tracer.writeExit(this,METHOD_NAME);
	}

		/**
		* Unpacks an InputStream of a {@link ZipInputStream} object.
		* @param zis an InputStream of a {@link ZipInputStream} object.
		* @exception IOException if an I/O errors occur.
		*/
	private void unpackScripts(ZipInputStream zis) throws IOException
	{
		final String METHOD_NAME = "unpackScripts(ZipInputStream)";
		Tracer.writeEntry(this,METHOD_NAME,zis);
	// Every script is reset before the scan so a repeated unpack starts the variant search again
	// from the first name variant.
	int i;
		for(i = 0; i < scriptVector.size(); ++i)
		{
			Script script = (Script)scriptVector.elementAt(i);
			script.element = this;
			script.accessType = accessType;
			script.variant = -1;
			script.fileNLS = Messages.getResourceFileNames(script.file,"/");			// NLS variants of the script file name
		}
	// An archive with no entries is an error here, not an empty element.
	ZipEntry zipEntry = zis.getNextEntry();
		if(zipEntry == null)
		{
			Tracer.writeTrace(0,4L,this,METHOD_NAME,
				"BIZ2154E", new Object[]{zip});
			throw new IOException( new LocalizedString(
				"BIZ2154E", new Object[]{zip},
				"com.ibm.btobi.trace.AdminMessages").toString() );
		}
		while(zipEntry != null)
		{
			String name = zipEntry.getName();
		byte[] data = null;
			for(i = 0; i < scriptVector.size(); ++i) {
				Script script = (Script)scriptVector.elementAt(i);
				// Each script scans only the name variants after the one it last matched, so a
				// later entry can replace an earlier match only with a variant further along
				// fileNLS; variant starts at -1 so the first pass may match any of them.
				for(int j = script.variant + 1; j < script.fileNLS.length; ++j) {
					if(!script.fileNLS[j].equals(name)) continue;
					// The entry is read from the stream at most once, because a second read would
					// return nothing; every script that matches the same entry shares these bytes.
					if(data == null) data = Utility.read(zis);
					script.setScript(new String(data));
					script.file = script.fileNLS[j];
					script.variant = j;
					break;
				}
			}
			zipEntry = zis.getNextEntry();
		}
		Tracer.writeExit(this,METHOD_NAME);
	}
}
