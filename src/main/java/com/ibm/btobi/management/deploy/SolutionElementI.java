package com.ibm.btobi.management.deploy;

import com.ibm.btobi.topology.tmapi.TmapiException;

import com.ibm.btobi.util.LocalizedString;

/**
 * A solution element of a solution package.
 */
public interface SolutionElementI
{
	void addManualInstructionListener(ManualInstructionListener l);

	void addProgressBarListener(ProgressBarListener l);

	/**
	 * @return whether the element's scripts run automatically, manually or partly manually
	 */
	LocalizedString getAutomaticity();

	String getComponent();

	String getName();

	/**
	 * @return the status of the element in the topology, the new status when it is not there
	 */
	StatusI getStatusI() throws TmapiException;

	String getSubcomponent();
}
