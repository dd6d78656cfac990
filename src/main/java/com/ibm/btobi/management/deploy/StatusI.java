package com.ibm.btobi.management.deploy;

import com.ibm.btobi.util.LocalizedString;

/**
 * The deployment status of a solution or solution element.
 */
public interface StatusI
{
	/**
	 * @return the status code: 0 new, 16 distributed, 32 installed, 48 activated,
	 * 64 cleaned up, 96 removed, 112 deactivated, the code plus 1 (plus 3 for
	 * redistributing) while the step is in progress, 81 uninstalling, 97 removing;
	 * 128 to 131 the framework statuses OK, WARNING, UNKNOWN and ERROR
	 */
	int getCode();

	/**
	 * @return the text of the status
	 */
	LocalizedString getMessage();
}
