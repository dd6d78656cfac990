package com.ibm.btobi.management.deploy;

import java.util.EventListener;

/**
 * Told of the progress of a solution deployment.
 */
public interface ProgressBarListener extends EventListener
{
	void progress(ProgressBarEvent event);
}
