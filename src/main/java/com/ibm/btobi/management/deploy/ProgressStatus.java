/*
 * Holds the progress of a deployment as a mutable value: the current task's text, its number and
 * the number of tasks; DeploySolution prints the task text it receives through a ProgressBarEvent.
 */
package com.ibm.btobi.management.deploy;

import com.ibm.btobi.util.LocalizedString;

/**
 * The progress of a deployment: the current task, its number and the number
 * of tasks.
 */
public class ProgressStatus
{
	private LocalizedString currentTask;
	private int currentTaskNumber;
	private int totalNumberOfTasks;

	/**
	 * Stores the values as given, without checking that the number lies within the total.
	 */
	public ProgressStatus(LocalizedString currentTask, int currentTaskNumber, int totalNumberOfTasks)
	{
		this.currentTask = currentTask;
		this.currentTaskNumber = currentTaskNumber;
		this.totalNumberOfTasks = totalNumberOfTasks;
	}

	public LocalizedString getCurrentTask()
	{
		return currentTask;
	}

	public void setCurrentTask(LocalizedString currentTask)
	{
		this.currentTask = currentTask;
	}

	public int getCurrentTaskNumber()
	{
		return currentTaskNumber;
	}

	public void setCurrentTaskNumber(int currentTaskNumber)
	{
		this.currentTaskNumber = currentTaskNumber;
	}

	public int getTotalNumberOfTasks()
	{
		return totalNumberOfTasks;
	}

	public void setTotalNumberOfTasks(int totalNumberOfTasks)
	{
		this.totalNumberOfTasks = totalNumberOfTasks;
	}

	/**
	 * @return "[number/total] task"
	 */
	public String toString()
	{
		// For task 3 of 7 named Installing this gives "[3/7] Installing"; a null task prints as
		// null.
		return "[" + currentTaskNumber + "/" + totalNumberOfTasks + "] " + currentTask;
	}
}
