package com.ibm.btobi.management.deploy;

import java.util.EventListener;

/**
 * Told of the manual scripts to be carried out by hand in a deployment.
 */
public interface ManualInstructionListener extends EventListener
{
	void deploy(ManualInstructionEvent event);
}
