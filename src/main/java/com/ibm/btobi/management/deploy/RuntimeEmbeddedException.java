package com.ibm.btobi.management.deploy;

/**
 * Carries an exception that the caller cannot handle, such as a trace failure.
 */
public class RuntimeEmbeddedException extends RuntimeException
{
	public RuntimeEmbeddedException(Exception embedded)
	{
		super(embedded);
	}
}
