package com.ibm.btobi.deploy.was;

import com.ibm.btobi.deploy.DeployPlugInMBean;
import com.ibm.btobi.deploy.Status;

/****************************************************************************
  * The specification of the MBean for the WAS Deploy Plugin.
  *****************************************************************************/

public interface WASMBean 
  extends DeployPlugInMBean {

  public static final String cmvcID
                                           = "@(#) src/java/com/ibm/btobi/deploy/was/WASMBean.java, BPIP.deploy, M210, M210-L010611.1 1.19.1.2 01/06/08 16:02:07";
  public static final String copyrightNotice
                                           = "(C) Copyright IBM Corp. 2001";

  /***************************************************************************
    *   Deploy the named Enterprise Java Bean from the supplied ejb deployment
    *   jar in the supplied container.
    *   Create the supplied container on the default server instance or
    *   modify it if the container already exists.
    *
    ***************************************************************************/

  public Status importEJB(String beanName,
                            String deployjarName,
                            String targetApplicationName,
                            String targetBindingToResourceName,
                            String targetServerName,
                            String targetNodeName);

  /***************************************************************************
    *   Create a web application with the supplied applicationname.
    ***************************************************************************/

  public Status createWebApplication(String applicationName);

  /***************************************************************************
    * Add JSP(s) and/or static HTML document(s) to a web application.  The supplied
    * deploy jar file contains the JSP(s) and/or static HTML document(s).
    ***************************************************************************/

  public Status importDocument(String webApplicationName,
                                   String filesJarName);

  /***************************************************************************
    * Restart the supplied web application.  The original document is replaced with
    * the new version without encountering configuration state problems.
    ***************************************************************************/

  public Status restartWebApplication(String applicationName);

  /***************************************************************************
    *   Create the supplied data source.
    ***************************************************************************/

  public Status createDataSource(String jndiBinding,
                                       String targetDriverClass);

  /***************************************************************************
    *   Create the supplied container on the default server instance
    ***************************************************************************/

  public Status createContainer(String applicationName);

  /***************************************************************************
    *   Create the supplied container on the desinated server instance
    ***************************************************************************/

  public Status createContainer(String applicationName,   
                                  String serverName,
                                  String NodeName,
                                  String HostName);

  /***************************************************************************
    *   import servlet into WAS.
    *
    ***************************************************************************/

   public Status importServlet(String servletName, 
                            String targetWebApplication,
                            String servletMapping);

  /***************************************************************************
    *   Import documents that are to be used by the servlet being deployed.
    *
    ***************************************************************************/

   public Status importServletDocument(String jarFile, String servletName) ;

  /***************************************************************************
    *  add a configuration file being deployed into WAS.
    *
    ***************************************************************************/

  public Status appendConfigFile(String destinationTemp);

  /***************************************************************************
    *   Deploy the supplied class(es) in the jar so that they are accessible
    *   to the UUID that launched the RMI, when started in the environment setup
    *   specified within the supplied "environment" file.
    *   Deploy jar should have the same name as the SIBean.
    *
    ***************************************************************************/

  public Status deployJMSBean(String jarFile,String environmentFile);

}
