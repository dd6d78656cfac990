package com.ibm.btobi.management.framework.agent;

/**
 * Marks the objects of the system-management framework that run as services of their own,
 * such as the Agent.
 */
public interface BaseSysManagementObject {
}
