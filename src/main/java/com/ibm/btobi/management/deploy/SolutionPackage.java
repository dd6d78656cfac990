/*
 * Reads a solution package from a zip archive, turns its metadata.xml into a list of solution
 * elements, and drives those elements through install, activate, deactivate and uninstall while
 * keeping the package's status code in a topology repository. unpack must run first, because
 * isUnpacked only checks that the element list is non-empty, and listener registration, deploy and
 * createUndeployInstructions all refuse to run until then. deploy reads the stored status code and
 * picks which phase methods to call. Each phase method reads the code again, writes an
 * intermediate code, walks the elements and then writes a final code. Element progress events come
 * back through progress(), which advances one shared counter and forwards the event to the
 * registered listener.
 */
package com.ibm.btobi.management.deploy;

import com.ibm.btobi.topology.tmapi.ITopologyObject;
import com.ibm.btobi.topology.tmapi.TmapiException;
import com.ibm.btobi.topology.tmapi.TmapiNotFoundException;
import com.ibm.btobi.util.LocalizedString;
import com.ibm.btobi.util.XMLEntifier;
import com.ibm.epic.trace.exception.EpicTraceException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.xml.sax.SAXException;

public class SolutionPackage implements SolutionPackageI, ProgressBarListener
{
	public static final String		copyrightNotice = "(C) Copyright Example Vendor 2001";
	public static final String		cmvcID = "@(#) src/java/com/ibm/btobi/management/deploy/SolutionPackage.java, BPIP.SM, M210, M210-L010611 1.26.1.4 01/06/07 18:06:21";

	/**
	 * Nothing in this class assigns name or version; unpack passes this object to the XML parser
	 * and relies on these fields being set by the time it returns.
	 */
	public String					name;
	public String					version;
	public SolutionElement			solutionElement;
	/**
	 * Nothing in this class adds to this list; unpack iterates it right after parsing, its size
	 * decides isUnpacked, and it scales every task total that deploy and undeploy compute.
	 */
	public Vector					solutionElementVector = new Vector(10);		// SolutionElement[]
	/**
	 * Path of the archive, set by the constructor and opened lazily by getZipFile.
	 */
	public String					zip;

	/**
	 * Array cache that getSolutionElements builds on its first call and returns unchanged after
	 * that.
	 */
	private SolutionElementI[]		solutionElements;
	/**
	 * The outside listener; elements report to this package instead, and progress() forwards each
	 * of their events here.
	 */
	private ProgressBarListener		progressBarListener;
	private ManualInstructionListener manualInstructionListener;
	/**
	 * Package-wide counter: deploy and undeploy set its total, and progress() raises its current
	 * task number by one per event.
	 */
	private ProgressStatus			progressStatus = new ProgressStatus(null, -1, 0);
	/**
	 * Raw bytes of metadata.xml, read by unpack before parsing.
	 */
	private byte[]					metadata;
	/**
	 * Passed to TopologyHelper.getTopologyHelper and copied to elements. deploy, undeploy and
	 * setRedeployElements set it true; unpack and createUndeployInstructions set it false.
	 */
	private boolean					accessType;
	/**
	 * Starts at code 128, and updateFrameworkStatus only ever replaces it with a higher code.
	 */
	private Status					frameworkStatus = new Status(128);
	/**
	 * Cached open archive, shared by install, deactivate, unpack and createUndeployInstructions
	 * until closeZipFile clears it.
	 */
	private ZipFile					zipFile;

public
	// constructor
	SolutionPackage(String zip)
	{
		final String methodName = "SolutionPackage()";

		Tracer.writeEntry(this, methodName, zip);
		// Only the path is stored; the archive is neither opened nor read until getZipFile or
		// unpack runs.
		this.zip = zip;
		Tracer.writeExit(this, methodName, this);
	}

/**
 * Codes 32 or 112 write 49 before any work, 49 resumes without writing, 48 returns at once, and
 * any other code throws. Then every element is activated in list order, and only after all of them
 * are activated is each one cleaned up. Last it writes 48 and sends one progress event of its own.
 */
private void
	activate() throws DeployFailedException, TmapiException
	{
		final String methodName = "activate()";

		Tracer.writeEntry(this, methodName);
		LocalizedString	localizedActivating = Messages.ACTIVATING;
		LocalizedString	localizedActivated = Messages.ACTIVATED;
		Status status = getStatus();
		switch (status.getCode())
		{
		case 32 :
		case 112 :
			setStatus(new Status(49));
			Tracer.writeTrace(0, 1L, this, methodName,
				"BIZ2110I", new Object[]{localizedActivating, name});
			break;
		case 49 :
			Tracer.writeTrace(0, 1L, this, methodName,
				"BIZ2109I", new Object[]{localizedActivating, name});
			break;
		case 48 :
			Tracer.writeTrace(0, 1L, this, methodName,
				"BIZ2111I", new Object[]{localizedActivated, name});
			Tracer.writeExit(this, methodName);
			return;
		default :
			// This error should not be possible.
			Tracer.writeTrace(0, 4L, this, methodName,
				"BIZ2135E", new Object[]{Messages.SOLUTION, localizedActivated, name,
				status.getMessage()});
			throw new DeployFailedException();
		}

		// Cleanup waits until every element is activated. If one activation fails, the stored code
		// stays 49, and a later deploy takes its 49 case back into this method.
		for (int i = 0; i < solutionElementVector.size(); i++)
			((SolutionElement) solutionElementVector.elementAt(i)).activate();

		for (int i = 0; i < solutionElementVector.size(); i++)
			((SolutionElement) solutionElementVector.elementAt(i)).cleanup();

		// 48 is written only after the activate and cleanup loops both finish without an
		// exception.
		setStatus(new Status(48));
		Tracer.writeTrace(0, 1L, this, methodName,
			"BIZ2112I", new Object[]{localizedActivated, name});
		// Report our own progress once the whole solution is activated.
		ProgressBarEvent progressBarEvent = new ProgressBarEvent(this,
			new ProgressStatus(new LocalizedString("BIZ2112I",
			new Object[]{Messages.DEPLOYED, name},
			"com.ibm.btobi.trace.AdminMessages"), 0, 0));
		// Going through progress() counts the package itself as one more task on the shared
		// counter.
		progress(progressBarEvent);
		Tracer.writeExit(this, methodName);
	}

	//  ************** Methods of SolutionPackageI interface **************

public void
	addManualInstructionListener(ManualInstructionListener manualInstructionListener)
	throws DeployFailedException
	{
		final String methodName = "addManualInstructionListener(ManualInstructionListener)";

		Tracer.writeEntry(this, methodName, manualInstructionListener);
		// The listener is pushed to the existing elements at once, so an empty element list means
		// there is nothing to register with and the call fails.
		if(!isUnpacked())
		{
			Tracer.writeTrace(1, 1L, this, methodName,
				"deploy.application.not.unpacked.before.reg.listeners", new Object[]{name});
			throw new DeployFailedException();
		}

		// Unlike the progress listener, the external manual-instruction listener is handed to each
		// element unchanged.
		this.manualInstructionListener = manualInstructionListener;

		for (int i = 0; i < solutionElementVector.size(); i++)
			((SolutionElement) solutionElementVector.elementAt(i)).
				addManualInstructionListener(this.manualInstructionListener);
		Tracer.writeExit(this, methodName);
	}

public void
	addProgressBarListener(ProgressBarListener progressBarListener)
	throws DeployFailedException
	{
		final String methodName = "addProgressBarListener(ProgressBarListener)";

		Tracer.writeEntry(this, methodName, progressBarListener);
		if(!isUnpacked())
		{
			Tracer.writeTrace(1, 1L, this, methodName,
				"deploy.application.not.unpacked.before.reg.listeners", new Object[]{name});
			throw new DeployFailedException();
		}

		// Elements get this package rather than the outside listener, so each of their events is
		// renumbered by progress() against the package-wide total.
		this.progressBarListener = progressBarListener;
		for (int i = 0; i < solutionElementVector.size(); i++)
			((SolutionElement) solutionElementVector.elementAt(i)).
				addProgressBarListener(this);
		Tracer.writeExit(this, methodName);
	}

protected void
	closeZipFile()
	{
		final String methodName = "closeZipFile()";

		Tracer.writeEntry(this, methodName);
		// A failure while closing is swallowed, and the field is reset either way so the next
		// getZipFile opens the archive again.
		if(zipFile != null)
		{
			try
			{
				zipFile.close();
			}
			catch(IOException ioe)
			{
				// ignore any failure
			}
			zipFile = null;
		}
		Tracer.writeExit(this, methodName);
	}

/**
 * Writes undeploy material into directory/name: first metadata.xml, then each element's
 * substituted zip expanded, in reverse list order, and last the undeploy instructions from
 * UndeployerProcessNT. For example, directory "out" and name "Sol1" give "out/Sol1" where the
 * separator is "/".
 */
void
	createUndeployInstructions(String directory)
	throws DeployFailedException, IOException
	{
		final String methodName = "createUndeployInstructions(String)";

		Tracer.writeEntry(this, methodName, directory);
		// accessType is reset on the package and on every element before the unpack check, so it
		// changes even when the call then fails.
		accessType = false;
		for (int i = 0; i < solutionElementVector.size(); i++)
			((SolutionElement) solutionElementVector.elementAt(i)).accessType = accessType;
		if(!isUnpacked())
		{
			Tracer.writeTrace(1, 4L, this, methodName,
				"deploy.application.not.unpacked.before.deploy", new Object[]{name});
			throw new DeployFailedException();
		}

		String instructionsDir = directory + File.separator + name;

		try
		{
			ZipFile zf = getZipFile();
			saveMetadataFileExpanded(instructionsDir);

			// Elements are expanded from last to first, the same order that deactivate and
			// uninstall use.
			for (int i = solutionElementVector.size() - 1; i >= 0; i--)
			{
				SolutionElement solutionElement =
					(SolutionElement) solutionElementVector.elementAt(i);
				solutionElement.saveSubstitutedZipExpanded(instructionsDir, zf);
			}

			UndeployerProcessNT.getUndeployerProcessNT().
				createUndeploymentInstructions(instructionsDir);
		}
		catch(Exception e)
		{
			Tracer.writeTrace(0, 4L, this, methodName,
				"BIZ2159E", new Object[]{name, e.getMessage()});
			// IOException is rethrown as is, EpicTraceException is wrapped in
			// RuntimeEmbeddedException, and every other failure becomes DeployFailedException,
			// after the BIZ2159E trace has recorded the original message.
			if(e instanceof IOException)
				throw (IOException) e;
			else if(e instanceof EpicTraceException)
				throw new RuntimeEmbeddedException(e);
			else
				throw new DeployFailedException();
		}
		Tracer.writeExit(this, methodName);
	}

/**
 * Codes 48 or 49 write 113 first, 113 resumes, 112 returns at once, and any other code throws. The
 * archive is then opened, and an open failure becomes DeployFailedException. Elements are handled
 * from last to first, then 112 is written. Unlike activate, it sends no progress event of its own.
 */
private void
	deactivate() throws DeployFailedException, TmapiException
	{
		final String	methodName = "deactivate()";

		Tracer.writeEntry(this, methodName);
		LocalizedString	localizedDeactivating = Messages.DEACTIVATING;
		LocalizedString	localizedDeactivated = Messages.DEACTIVATED;
		Status status = getStatus();
		switch (status.getCode())
		{
		case 48 :
		case 49 :
			setStatus(new Status(113));
			Tracer.writeTrace(0, 1L, this, methodName,
				"BIZ2110I", new Object[]{localizedDeactivating, name});
			break;
		case 112 :
			Tracer.writeTrace(0, 1L, this, methodName,
				"BIZ2111I", new Object[]{localizedDeactivated, name});
			Tracer.writeExit(this, methodName);
			return;
		case 113 :
			Tracer.writeTrace(0, 1L, this, methodName,
				"BIZ2109I", new Object[]{localizedDeactivating, name});
			break;
		default :
			// This error should not be possible.
			Tracer.writeTrace(0, 4L, this, methodName,
				"BIZ2135E", new Object[]{Messages.SOLUTION, localizedDeactivated, name,
				status.getMessage()});
			throw new DeployFailedException();
		}
		try
		{
			getZipFile();
		}
		catch(IOException ioe)
		{
			throw new DeployFailedException();
		}
		for (int i = solutionElementVector.size() - 1; i >= 0; i--)
		{
			SolutionElement solutionElement = (SolutionElement) solutionElementVector.elementAt(i);
			// Each element is redistributed from the package before it is deactivated.
			solutionElement.redistribute(zipFile);
			solutionElement.deactivate();
		}
		setStatus(new Status(112));
		Tracer.writeTrace(0, 1L, this, methodName,
			"BIZ2112I", new Object[]{localizedDeactivated, name});
		Tracer.writeExit(this, methodName);
	}

/**
 * Before anything else it sets accessType true on the package and on every element, so all later
 * status reads and writes use that topology helper.
 */
void
	deploy() throws DeployFailedException, TmapiException
	{
		final String	methodName = "deploy()";

		Tracer.writeEntry(this, methodName);
		accessType = true;
		for (int i = 0; i < solutionElementVector.size(); i++)
			((SolutionElement) solutionElementVector.elementAt(i)).accessType = accessType;
		if(!isUnpacked())
		{
			Tracer.writeTrace(1, 4L, this, methodName,
				"deploy.application.not.unpacked.before.deploy", new Object[]{name});
			throw new DeployFailedException();
		}

		// The default total is four tasks per element. For example, 3 elements give 12, and the 32
		// or 49 case below cuts that to 2 per element, which is 6.
		int taskCount = solutionElementVector.size() * 4;
		progressStatus.setTotalNumberOfTasks(taskCount);
		try
		{
			Status status = getStatus();
			switch(status.getCode())
			{
			// Code 0 runs install and then activate. install moves the code 0 to 33 to 32, and
			// activate moves it 32 to 49 to 48.
			case 0 :
				Tracer.writeTrace(0, 1L, this, methodName,
					"BIZ2115I", new Object[]{name});
				install();
				activate();
				Tracer.writeTrace(0, 1L, this, methodName,
					"BIZ2118I", new Object[]{name});
				break;
			case 32 :
			case 49 :
				taskCount = solutionElementVector.size() * 2;
				progressStatus.setTotalNumberOfTasks(taskCount);
				Tracer.writeTrace(0, 1L, this, methodName,
					"BIZ2116I", new Object[]{Messages.ACTIVATE, name});
				activate();
				Tracer.writeTrace(0, 1L, this, methodName,
					"BIZ2118I", new Object[]{name});
				break;
			// 33 resumes an interrupted install, and 96 is the code setRedeployElements writes, so
			// marked elements are installed and activated again.
			case 33 :
			case 96 :
				Tracer.writeTrace(0, 1L, this, methodName,
					"BIZ2116I", new Object[]{Messages.INSTALL, name});
				install();
				activate();
				Tracer.writeTrace(0, 1L, this, methodName,
					"BIZ2118I", new Object[]{name});
				break;
			// 48 makes no change, so deploying an already finished package only writes a trace.
			case 48 :
				Tracer.writeTrace(0, 1L, this, methodName,
					"BIZ2111I", new Object[]{Messages.DEPLOYED, name});
				break;
			// These codes take the undeploy path instead. The total is cleared first, and undeploy
			// then sets its own total.
			case 81 :
			case 112 :
			case 113 :
				Tracer.writeTrace(0, 1L, this, methodName,
					"BIZ2120I", new Object[]{name});
				progressStatus.setTotalNumberOfTasks(0);
				undeploy();
				break;
			default :
				// This error should NOT be possible.
				Tracer.writeTrace(0, 4L, this, methodName,
					"BIZ2135E", new Object[]{Messages.SOLUTION, Messages.DEPLOYED,
					name, status.getMessage()});
				throw new DeployFailedException();
			}
		}
		catch(DeployFailedException dfe)
		{
			// Only DeployFailedException is traced here before being rethrown; TmapiException
			// passes through without this trace.
			Tracer.writeTrace(0, 4L, this, methodName,
				"BIZ2122E", new Object[]{name});
			throw dfe;
		}
		Tracer.writeExit(this, methodName);
	}

public 	Status
	getFrameworkStatus()
	{
		final String	methodName = "getFrameworkStatus()";

		Tracer.writeEntry(this, methodName);
		Tracer.writeExit(this, methodName, frameworkStatus);
		return frameworkStatus;
	}

public String
	getName()
	{
		return name;
	}

public SolutionElementI[]
	getSolutionElements()
	{
		final String methodName = "getSolutionElements()";

		Tracer.writeEntry(this, methodName);
		// The array is built on the first call only, and the same array object is returned every
		// time after that.
		if(solutionElements == null)
		{
			int count = solutionElementVector.size();
			solutionElements = new SolutionElementI[count];
			for(int i = 0; i < count; i++)
			{
				solutionElements[i] = (SolutionElementI) solutionElementVector.elementAt(i);
			}
		}
		Tracer.writeExit(this, methodName, solutionElements);
		return solutionElements;
	}

/**
 * Reads the "statusCode" property of this solution's topology object and parses it as an int.
 * Unlike getStatusI, a lookup failure is not caught and propagates.
 */
private Status
	getStatus() throws TmapiException
	{
		final String methodName = "getStatus()";

		Tracer.writeEntry(this, methodName);
		ITopologyObject solutionObject = TopologyHelper.getTopologyHelper(accessType).
			getSolution(this);
		int code = Integer.parseInt(solutionObject.getProperty("statusCode"));
		Status status = new Status(code);
		Tracer.writeExit(this, methodName, status);
		return status;
	}

/**
 * Same read as getStatus, except that TmapiNotFoundException is caught and Status.getNewStatus()
 * is returned, so callers such as saveMetadataFileExpanded work before the solution is in the
 * repository.
 */
public StatusI
	getStatusI() throws TmapiException
	{
		final String methodName = "getStatus()";

		Tracer.writeEntry(this, methodName);
		StatusI status = null;
		ITopologyObject solutionObject;
		try
		{
			solutionObject = TopologyHelper.getTopologyHelper(accessType).
				getSolution(this);
		}
		catch(TmapiNotFoundException tnfe)
		{
			// The top level solution has not yet been added
			// to the repository.  Return a new status.
			solutionObject = null;
		}
		if(solutionObject == null)
		{
			status = Status.getNewStatus();
		}
		else
		{
			int code = Integer.parseInt(solutionObject.getProperty("statusCode"));
			status = new Status(code);
		}
		Tracer.writeExit(this, methodName, status);
		return status;
	}

public String
	getVersion()
	{
		return version;
	}

protected ZipFile
	getZipFile() throws IOException
	{
		final String methodName = "getZipFile()";

		Tracer.writeEntry(this, methodName);
		// The archive is opened once and cached. FileNotFoundException must be caught before
		// IOException because it is a subclass, and each failure is traced with its own message
		// and then rethrown.
		if(zipFile == null)
		{
			try
			{
				zipFile = new ZipFile(zip);
			}
			catch(FileNotFoundException fnfe)
			{
				Tracer.writeTrace(0, 4L, this, methodName,
					"BIZ2127E", new Object[]{zip, fnfe.getMessage()});
				throw fnfe;
			}
			catch(IOException ioe)
			{
				Tracer.writeTrace(0, 4L, this, methodName,
					"BIZ2136E", new Object[]{zip, ioe.getMessage()});
				throw ioe;
			}
		}
		Tracer.writeExit(this, methodName, zipFile);
		return zipFile;
	}

/**
 * 33 resumes, 0 or 96 write 33 first, codes 32, 48, 49, 112 and 113 return at once, and any other
 * code throws. Once the archive is open, each element in list order is distributed from it and
 * then installed, and 32 is written at the end.
 */
private void
	install() throws DeployFailedException, TmapiException
	{
		final String methodName = "install()";

		Tracer.writeEntry(this, methodName);
		LocalizedString	localizedInstalling = Messages.INSTALLING;
		LocalizedString	localizedInstalled = Messages.INSTALLED;
		Status status = getStatus();
		switch (status.getCode())
		{
		case 33 :
			Tracer.writeTrace(0, 1L, this, methodName,
				"BIZ2109I", new Object[]{localizedInstalling, name});
			break;
		case 0 :
		case 96 :
			setStatus(new Status(33));
			Tracer.writeTrace(0, 1L, this, methodName,
				"BIZ2110I", new Object[]{localizedInstalling, name});
			break;
		case 32 :
		case 48 :
		case 49 :
		case 112 :
		case 113 :
			Tracer.writeTrace(0, 1L, this, methodName,
				"BIZ2111I", new Object[]{localizedInstalled, name});
			Tracer.writeExit(this, methodName);
			return;
		default :
			// This error should not be possible.
			Tracer.writeTrace(0, 4L, this, methodName,
				"BIZ2135E", new Object[]{Messages.SOLUTION, localizedInstalled, name,
				status.getMessage()});
			throw new DeployFailedException();
		}
		try
		{
			getZipFile();
		}
		catch(IOException ioe)
		{
			throw new DeployFailedException();
		}
		for (int i = 0; i < solutionElementVector.size(); i++)
		{
			SolutionElement solutionElement =
				(SolutionElement)solutionElementVector.elementAt(i);
			solutionElement.distribute(zipFile);
			solutionElement.install();
		}
		setStatus(new Status(32));
		Tracer.writeTrace(0, 1L, this, methodName,
			"BIZ2112I", new Object[]{localizedInstalled, name});
		Tracer.writeExit(this, methodName);
	}

public boolean
	isUnpacked()
	{
		// The list is empty until unpack fills it, so a package whose element list is empty never
		// counts as unpacked, and unpack would parse again on a later call.
		return solutionElementVector.size() > 0;
	}

	//  ************** Methods of ProgressBarListener interface **************

public void
	progress(ProgressBarEvent event)
	{
		// Only the current task description is taken from the event; its numbers are ignored. The
		// package counter goes up by one, so with a total of 12 and a counter at 4 the listener
		// receives 5 of 12.
		final String methodName = "progress(ProgressBarEvent)";

		Tracer.writeEntry(this, methodName, event);
		// This local variable shadows the field, which is why the field is reached through this.
		// below.
		ProgressStatus progressStatus = event.getProgressStatus();
		this.progressStatus.setCurrentTask(progressStatus.getCurrentTask());
		int count = this.progressStatus.getCurrentTaskNumber();
		this.progressStatus.setCurrentTaskNumber(++count);
		progressBarListener.progress(new ProgressBarEvent(this, this.progressStatus));
		Tracer.writeExit(this, methodName);
	}

/**
 * Writes a text file named after the package in Utility.MANUAL_INSTRUCTIONS_DIR. It starts with a
 * title followed by three line separators. For each element it then adds every script whose auto
 * flag is "N": a subtitle naming the phase, element and package, the script text, and blank lines.
 */
private void
	saveManualInstructions() throws TmapiException
	{
		final String methodName = "saveManualInstructions()";

		Tracer.writeEntry(this, methodName);
		String nl = System.getProperty("line.separator");
		String descriptionInstructions = "";
		String executionInstructions = "";
		String saveFile = Utility.MANUAL_INSTRUCTIONS_DIR + System.getProperty("file.separator")
			+ name + "_man.txt";
		LocalizedString localizedLabel = Messages.getLocalized(
			"deploy.application.manual.instr.title", new Object[]{name, zip});
		String instructions = descriptionInstructions + localizedLabel + nl;
		String prefix = instructions + nl + nl;
		try
		{
			// The title is written with save and every later block with append, so the title must
			// go first.
			Utility.save(saveFile, new ByteArrayInputStream(prefix.getBytes()));
			executionInstructions += prefix;
			for (int i = 0; i < solutionElementVector.size(); i++)
			{
				SolutionElement solutionElement =
					(SolutionElement) solutionElementVector.elementAt(i);

				Enumeration scripts = solutionElement.scriptTable.elements();
				while(scripts.hasMoreElements())
				{
					Script script = (Script) scripts.nextElement();
					if (script.auto.equals("N"))
					{
						String phase = Messages.getPhasing(script.type);
						localizedLabel = Messages.getLocalized(
							"deploy.application.manual.instr.subtitle",
							new Object[]{phase, solutionElement.name, name});
						prefix = localizedLabel + nl;
						instructions = prefix + nl + nl;
						try
						{
							instructions += script.getScript();
						}
						catch (ParseException pe)
						{
							localizedLabel = Messages.getLocalized("deploy.application.manual.instr.parsing.error");
							instructions += localizedLabel;
						}
						instructions += nl + nl;
						Utility.append(saveFile, new ByteArrayInputStream(instructions.getBytes()));
						executionInstructions += instructions;
					}
				}
			}
		}
		catch (IOException e)
		{
			// A write failure is only traced as a warning, so unpack still finishes without the
			// manual instructions file.
			Tracer.writeTrace(0, 2L, this, methodName,
				"BIZ2142W", new Object[]{saveFile});
		}
		Tracer.writeExit(this, methodName);
	}

/**
 * Writes directory/metadata.xml piece by piece: the XML declaration, the doctype, the root with
 * name, version and status, then for each element its attributes, its scripts and its substitution
 * files. The first write passes no flag, and every later one passes true.
 */
void
	saveMetadataFileExpanded(String directory)
	throws TmapiException, IOException, DeployFailedException
	{
		final String methodName = "saveMetadataFileExpanded(String)";

		Tracer.writeEntry(this, methodName, directory);
		String metadataFile = directory + File.separator + "metadata.xml";
		String nl = System.getProperty("line.separator");
		Utility.save(metadataFile, ("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" + nl).getBytes());
		Utility.save(metadataFile, ("<!DOCTYPE SolutionPackageExpanded SYSTEM \"SolutionPackageExpanded.dtd\">" + nl).getBytes(), true);
		Utility.save(metadataFile, ("<SolutionPackage Name=\"" + name + "\" Version=\"" + version + "\"").getBytes(), true);
		// getStatusI is used rather than getStatus, so a solution missing from the repository
		// still gets a status written.
		Utility.save(metadataFile, (" Status=\"" + getStatusI() + "\">" + nl).getBytes(), true);
		for (int i = 0; i < solutionElementVector.size(); i++)
		{
			SolutionElement solutionElement = (SolutionElement) solutionElementVector.elementAt(i);
			Utility.save(metadataFile, ("   <SolutionElement Name=\"" + solutionElement.name + "\"" + nl).getBytes(), true);
			Utility.save(metadataFile, ("        Component=\"" + solutionElement.component + "\"" + nl +
					"        Subcomponent=\"" + solutionElement.subcomponent + "\"" + nl +
					"        Zip=\"" + solutionElement.zip + "\"" + nl +
					"        Status=\"" + solutionElement.getStatusI() + "\"" + nl +
					"        IpAddress=\"" + solutionElement.getTargetMachine() + "\">" + nl).getBytes(), true);
			for (int j = 0; j < solutionElement.scriptVector.size(); j++)
			{
				Script script = (Script) solutionElement.scriptVector.elementAt(j);
				Utility.save(metadataFile, ("      <Script Type=\"" + script.type +
					"\" File=\"" + script.file + "\" Auto=\"" + script.auto +
					"\"/>" + nl).getBytes(), true);
			}
			for (int j = 0; j < solutionElement.substitutionFileVector.size(); j++)
			{
				String substitutionFile = (String) solutionElement.substitutionFileVector.elementAt(j);
				Utility.save(metadataFile, ("      <SubstitutionFile>" + substitutionFile + "</SubstitutionFile>" + nl).getBytes(), true);
			}
			Utility.save(metadataFile, ("   </SolutionElement>" + nl).getBytes(), true);
		}
		Utility.save(metadataFile, ("</SolutionPackage>" + nl).getBytes(), true);
		Tracer.writeExit(this, methodName);
	}

/**
 * An empty array changes nothing. Otherwise the package and each listed element get code 96, and
 * the next deploy installs and activates them again. Entries are positions in
 * solutionElementVector, so {0, 2} marks the first and third elements, and a position outside the
 * list makes Vector.elementAt throw.
 */
public void
	setRedeployElements(int[] elements) throws TmapiException
	{
		final String methodName = "setRedeployElements(int[])";

		Tracer.writeEntry(this, methodName, elements);
		if(elements.length > 0)
		{
			accessType = true;
			setStatus(new Status(96));
			for(int i = 0; i < elements.length; i++)
			{
				SolutionElement element = (SolutionElement)
					solutionElementVector.elementAt(elements[i]);
				element.accessType = accessType;
	 			element.setStatus(new Status(96));
			}
		}
		Tracer.writeExit(this, methodName);
	}

/**
 * Writes both the message text and the numeric code, then stores the repository at once. Each
 * intermediate code is therefore saved, and the phase methods can resume from it after a failure.
 */
private void
	setStatus(Status status) throws TmapiException
	{
		final String methodName = "setStatus()";

		Tracer.writeEntry(this, methodName, status);
		ITopologyObject solutionObject = TopologyHelper.getTopologyHelper(accessType).
			getSolution(this);
		solutionObject.setProperty("status", status.getMessage().toString());
		solutionObject.setProperty("statusCode", Integer.toString(status.getCode()));
		TopologyHelper.getTopologyHelper(accessType).storeRepository();
		Tracer.writeExit(this, methodName);
	}

public String
	toString()
	{
		String value = "";
		if(isUnpacked())
			value += "[unpacked, ";
		else
			value += "[not unpacked, ";
		value += "zip=" + zip + ", name=" + name + ", version=" + version + "]";
		return value;
	}

/**
 * accessType is set on the package and on every element before the first status read, so that read
 * and all later ones use the same topology helper.
 */
void
	undeploy() throws DeployFailedException, TmapiException
	{
		accessType = true;
		for (int i = 0; i < solutionElementVector.size(); i++)
			((SolutionElement) solutionElementVector.elementAt(i)).accessType = accessType;
		Status status = getStatus();
		final String methodName = "undeploy()";

		Tracer.writeEntry(this, methodName);
		try
		{
			switch (status.getCode())
			{
				case 33 :
				case 81 :
				case 112 :
				{
					// For example, with 3 elements and a counter at 2, the total becomes (3*2 + 1)
					// + 1 = 8 and the counter becomes 1. The +1 matches the one event that
					// uninstall sends for the package itself.
					int taskCount = (solutionElementVector.size() * 2) + 1;
					int solutionsRemaining = progressStatus.getCurrentTaskNumber();
					solutionsRemaining--;
					progressStatus.setTotalNumberOfTasks(taskCount + solutionsRemaining);
					progressStatus.setCurrentTaskNumber(solutionsRemaining);
					Tracer.writeTrace(0, 1L, this, methodName,
						"BIZ2125I", new Object[]{Messages.INSTALL, name});
					uninstall();
					Tracer.writeTrace(0, 1L, this, methodName,
						"BIZ2121I", new Object[]{name});
					break;
				}
				case 48 :
				case 49 :
				case 113 :
				{
					// Both deactivate and uninstall run here, so the count is four tasks per
					// element plus one. With 3 elements and a counter at 2, that gives 13 + 1 =
					// 14.
					int taskCount = (solutionElementVector.size() * 4) + 1;
					int solutionsRemaining = progressStatus.getCurrentTaskNumber();
					solutionsRemaining--;
					progressStatus.setTotalNumberOfTasks(taskCount + solutionsRemaining);
					progressStatus.setCurrentTaskNumber(solutionsRemaining);
					Tracer.writeTrace(0, 1L, this, methodName,
						"BIZ2125I", new Object[]{Messages.ACTIVATE, name});
					deactivate();
					uninstall();
					Tracer.writeTrace(0, 1L, this, methodName,
						"BIZ2121I", new Object[]{name});
					break;
				}
				// 96 needs no work. Every other code not listed, including 0 and 32, reaches the
				// default case and does nothing.
				case 96 :
					Tracer.writeTrace(0, 2L, this, methodName,
						"BIZ2111I", new Object[]{Messages.REMOVED, name});
					break;
				default :
					break;
			}
		}
		catch(DeployFailedException dfe)
		{
			Tracer.writeTrace(0, 4L, this, methodName,
				"BIZ2124E", new Object[]{name});
			throw dfe;
		}
		Tracer.writeExit(this, methodName);
	}

/**
 * 33 or 112 write 81 first, 81 resumes, 96 returns at once, and any other code throws. Elements
 * are handled from last to first, each one uninstalled and then removed. Then 96 is written and
 * one progress event is sent for the package. The archive is not opened here.
 */
private void
	uninstall() throws DeployFailedException, TmapiException
	{
		final String methodName = "uninstall()";

		Tracer.writeEntry(this, methodName);
		LocalizedString	localizedUninstalling = Messages.UNINSTALLING;
		LocalizedString	localizedUninstalled = Messages.UNINSTALLED;
		Status status = getStatus();
		switch (status.getCode())
		{
		case 33 :
		case 112 :
			setStatus(new Status(81));
			Tracer.writeTrace(0, 1L, this, methodName,
				"BIZ2110I", new Object[]{localizedUninstalling, name});
			break;
		case 81 :
				Tracer.writeTrace(0, 1L, this, methodName,
					"BIZ2109I", new Object[]{localizedUninstalling, name});
			break;
		case 96 :
			Tracer.writeTrace(0, 1L, this, methodName,
				"BIZ2111I", new Object[]{localizedUninstalled, name});
			Tracer.writeExit(this, methodName);
			return;
		default :
			// This error should not be possible.
			Tracer.writeTrace(0, 4L, this, methodName,
				"BIZ2135E", new Object[]{Messages.SOLUTION, localizedUninstalled, name,
				status.getMessage()});
			throw new DeployFailedException();
		}
		for (int i = solutionElementVector.size() - 1; i >= 0; i--)
		{
			SolutionElement solutionElement = (SolutionElement) solutionElementVector.elementAt(i);
			solutionElement.uninstall();

			solutionElement.remove();
		}
		setStatus(new Status(96));
		Tracer.writeTrace(0, 1L, this, methodName,
			"BIZ2112I", new Object[]{localizedUninstalled, name});
		// Report our own progress once the whole solution is removed.
		ProgressBarEvent progressBarEvent = new ProgressBarEvent(this,
			new ProgressStatus(new LocalizedString("BIZ2112I",
				new Object[]{Messages.REMOVED, name},
				"com.ibm.btobi.trace.AdminMessages"), 0, 0));
		progress(progressBarEvent);
		Tracer.writeExit(this, methodName);
	}

/**
 * Runs only when the element list is still empty. It reads metadata.xml from the archive and
 * parses it into this object, using this class for entity resolution. Then each element gets
 * accessType, a back-reference to this package, and the same open archive to unpack from. Last it
 * writes the manual instructions.
 */
void
	unpack() throws IOException, SAXException, TmapiException
	{
		final String methodName = "unpack()";

		Tracer.writeEntry(this, methodName);
		accessType = false;
		if(!isUnpacked())
		{
			ZipFile zf = getZipFile();

			ZipEntry metadataEntry = zf.getEntry("metadata.xml");
			// An archive without metadata.xml is traced and rejected with a plain IOException
			// before anything is parsed.
			if(metadataEntry == null)
			{
				Tracer.writeTrace(0, 4L, this, methodName,
					"BIZ2137E", new Object[]{"metadata.xml", zip});
				throw new IOException();
			}
			InputStream is = zf.getInputStream(metadataEntry);
			metadata = Utility.read(is);
			XMLEntifier xmlEntifier = new XMLEntifier();
			xmlEntifier.setXmlMessage(metadata);
			xmlEntifier.setEntityResolver(this.getClass());
			xmlEntifier.parseXmlMessage(this);

			for (int i = 0; i < solutionElementVector.size(); i++)
			{
				SolutionElement solutionElement =
					(SolutionElement) solutionElementVector.elementAt(i);
				solutionElement.accessType = accessType;
				solutionElement.solutionPackage = this;
				solutionElement.unpack(zf);
			}
			saveManualInstructions();
		}
		Tracer.writeExit(this, methodName);
	}

	// Keeps the highest framework status reported so far.
void
	updateFrameworkStatus(Status status)
	{
		final String methodName = "updateFrameworkStatus(int)";

		Tracer.writeEntry(this, methodName, status);
		// Only the codes are compared, so a report with a code equal to the current one keeps the
		// existing Status object.
		if(status.getCode() > frameworkStatus.getCode())
			frameworkStatus = status;
		Tracer.writeExit(this, methodName);
	}
}
