package com.ibm.btobi.management.deploy;

import com.ibm.btobi.util.LocalizedString;

/**
 * A deployment status (see {@link StatusI#getCode()}).
 */
public class Status implements StatusI
{
	/** The codes that have a text of their own. */
	private static final int[] CODES =
	{
		0, 16, 17, 19, 32, 33, 48, 49, 64, 65, 81, 96, 97, 112, 113, 128, 129, 130, 131
	};

	private int code;

	public Status(int code)
	{
		this.code = code;
	}

	/**
	 * Maps a framework status to its code: OK 128, WARNING 129, UNKNOWN 130, ERROR 131.
	 */
	public Status(com.ibm.btobi.deploy.Status frameworkStatus)
	{
		this(128 + frameworkStatus.getSeverity());
	}

	/**
	 * @return the status of a solution or element not deployed yet
	 */
	public static Status getNewStatus()
	{
		return new Status(0);
	}

	public int getCode()
	{
		return code;
	}

	public LocalizedString getMessage()
	{
		for(int i = 0; i < CODES.length; i++)
		{
			if(CODES[i] == code)
				return Messages.getLocalized("deploy.status." + code);
		}
		return Messages.getLocalized("deploy.status.other", new Object[]{String.valueOf(code)});
	}

	public String toString()
	{
		return getMessage() + " (" + code + ")";
	}
}
