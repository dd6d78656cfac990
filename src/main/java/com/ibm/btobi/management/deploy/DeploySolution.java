package com.ibm.btobi.management.deploy;

import com.ibm.btobi.topology.tmapi.ITopologyManager;
import com.ibm.btobi.topology.tmapi.TmapiException;
import com.ibm.btobi.topology.tmapi.TopologyManagerFactory;

import java.io.IOException;

/**
 * Deploys or undeploys a solution package:
 * <pre>
 * DeploySolution deploy package.zip [element index ...]
 * DeploySolution undeploy package.zip
 * DeploySolution instructions package.zip directory
 * </pre>
 * The elements of the given indexes (from 0, in the order of metadata.xml)
 * are deployed again. The instructions step writes the undeployment
 * instructions to directory/solution name and runs the Undeployer on them
 * (UndeployerProcessNT). Prints the progress and the manual instructions of the
 * run, then the status of the solution and of its elements; the messages of
 * the run are in the MANAGEMENT_ADMIN trace. Exits with 0 on success, 1 when
 * the package or the topology cannot be used, 2 when the run fails.
 */
public class DeploySolution implements ProgressBarListener, ManualInstructionListener
{
	public void progress(ProgressBarEvent event)
	{
		System.out.println(event.getProgressStatus().getCurrentTask());
	}

	public void deploy(ManualInstructionEvent event)
	{
		System.out.println(Messages.getLocalized("deploy.command.manual",
			new Object[]{event.getInstructions()}));
	}

	public static void main(String[] args)
	{
		final String methodName = "main(String[])";

		Tracer.writeEntry(DeploySolution.class.getName(), methodName, args);
		boolean deploy = args.length >= 2 && args[0].equals("deploy");
		boolean instructions = args.length == 3 && args[0].equals("instructions");
		if(!deploy && !instructions && !(args.length == 2 && args[0].equals("undeploy")))
		{
			System.out.println(Messages.getLocalized("deploy.command.usage"));
			System.exit(1);
		}
		SolutionPackage solutionPackage = new SolutionPackage(args[1]);
		int exitCode = 0;
		try
		{
			solutionPackage.unpack();
			DeploySolution listener = new DeploySolution();
			solutionPackage.addProgressBarListener(listener);
			solutionPackage.addManualInstructionListener(listener);
			try
			{
				if(deploy)
				{
					int[] elements = new int[args.length - 2];
					for(int i = 0; i < elements.length; i++)
						elements[i] = Integer.parseInt(args[i + 2]);
					solutionPackage.setRedeployElements(elements);
					solutionPackage.deploy();
				}
				else if(instructions)
				{
					try
					{
						solutionPackage.createUndeployInstructions(args[2]);
					}
					catch(IOException e)
					{
						// also UndeployerProcessNT's exit code 1: the Undeployer could not be run
						System.out.println(Messages.getLocalized("BIZ2159E",
							new Object[]{solutionPackage.getName(), e}));
						exitCode = 1;
					}
				}
				else
					solutionPackage.undeploy();
			}
			catch(DeployFailedException e)
			{
				System.out.println(Messages.getLocalized(deploy ? "BIZ2122E" : "BIZ2124E",
					new Object[]{solutionPackage.getName()}));
				exitCode = 2;
			}
			System.out.println(Messages.getLocalized("deploy.command.status", new Object[]{
				Messages.SOLUTION, solutionPackage.getName(), solutionPackage.getStatusI()}));
			SolutionElementI[] solutionElements = solutionPackage.getSolutionElements();
			for(int i = 0; i < solutionElements.length; i++)
				System.out.println(Messages.getLocalized("deploy.command.status", new Object[]{
					Messages.SOLUTION_ELEMENT, solutionElements[i].getName(),
					solutionElements[i].getStatusI()}));
		}
		catch(Exception e)
		{
			System.out.println(Messages.getLocalized("deploy.command.failed", new Object[]{args[1], e}));
			exitCode = 1;
		}
		finally
		{
			solutionPackage.closeZipFile();
			// A failed step can leave the topology checked out by this client.
			try
			{
				ITopologyManager topologyManager = TopologyManagerFactory.getTopologyManager();
				if(topologyManager.isTopologyLockedByClient())
					topologyManager.unlockTopology();
			}
			catch(TmapiException e)
			{
				// the server cannot be reached: the lock, if any, stays
			}
		}
		Tracer.writeExit(DeploySolution.class.getName(), methodName, String.valueOf(exitCode));
		System.exit(exitCode);
	}
}
