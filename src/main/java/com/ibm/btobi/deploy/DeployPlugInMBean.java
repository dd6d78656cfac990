package com.ibm.btobi.deploy;

/**
 * The management interface that every deploy plug-in's own MBean
 * interface extends.
 */
public interface DeployPlugInMBean
{
}
