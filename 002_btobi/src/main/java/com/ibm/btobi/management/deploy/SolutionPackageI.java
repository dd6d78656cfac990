package com.ibm.btobi.management.deploy;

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

	String getVersion();

	boolean isUnpacked();
}
