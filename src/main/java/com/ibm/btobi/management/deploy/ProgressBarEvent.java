package com.ibm.btobi.management.deploy;

import java.util.EventObject;

/**
 * Tells a {@link ProgressBarListener} of a task started.
 */
public class ProgressBarEvent extends EventObject
{
	private ProgressStatus progressStatus;

	public ProgressBarEvent(Object source, ProgressStatus progressStatus)
	{
		super(source);
		this.progressStatus = progressStatus;
	}

	public ProgressStatus getProgressStatus()
	{
		return progressStatus;
	}
}
