package com.ibm.btobi.management.deploy;

/**
 * Thrown when a step of a solution deployment fails; the reason is in the
 * admin trace.
 */
public class DeployFailedException extends Exception
{
	public DeployFailedException()
	{
	}
}
