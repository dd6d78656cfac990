package com.ibm.btobi.management.deploy;

import com.ibm.btobi.topology.tmapi.TmapiException;

/**
 * A solution package: its elements, its listeners and its status.
 */
public interface SolutionPackageI
{
	void addManualInstructionListener(ManualInstructionListener l) throws DeployFailedException;

	void addProgressBarListener(ProgressBarListener l) throws DeployFailedException;

	/**
	 * @return the worst status the framework reported so far
	 */
	Status getFrameworkStatus();

	String getName();

	SolutionElementI[] getSolutionElements();

	/**
	 * @return the status of the solution in the topology, the new status when it is not there
	 */
	StatusI getStatusI() throws TmapiException;

	String getVersion();

	boolean isUnpacked();

	/**
	 * Marks the solution and the elements of the given indexes removed, so
	 * that the next deployment deploys those elements again.
	 */
	void setRedeployElements(int[] elements) throws TmapiException;
}
