package com.ibm.btobi.deploy.mq;

import com.ibm.btobi.deploy.DeployPlugInMBean;
import com.ibm.btobi.deploy.Status;

/**
 * The management interface of the MQ deploy plug-in.
 */
public interface MQMBean extends DeployPlugInMBean
{
  Status runMQSCScript(String qManagerName, String mqscScript);
}
