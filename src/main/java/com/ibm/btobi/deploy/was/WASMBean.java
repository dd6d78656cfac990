package com.ibm.btobi.deploy.was;

import com.ibm.btobi.deploy.DeployPlugInMBean;
import com.ibm.btobi.deploy.Status;

public interface WASMBean
  extends DeployPlugInMBean
{
  String cmvcID = "@(#) src/java/com/ibm/btobi/deploy/was/WASMBean.java, BPIP.deploy, M210, M210-L010611 1.19.1.2 01/06/08 16:02:07";

  String copyrightNotice = "(C) Copyright Example Vendor 2001";

  /**
   * Creates a container with the given name in the
   * BTO-BI domain.  If a container with the given
   * name exists in the domain, that container is used.  Creates the 
   * container with the recommended settings
   * for the BIP Domain.  Creates the container with a
   * web server for testing.
   *
   * @param containerName Name of the container.
   * @return Status
   */
  Status createContainer(String containerName);

  /**
   * Creates a container with the given name in the
   * BTO-BI domain.  If a container with the given
   * name exists in the <domainName> domain, that
   * container is used.
   *
   * Creates the 
   * container with the recommended settings
   * for the BIP Domain.   Any value passed into one of the optional settings takes precendence over
   * the recommend settings.  The optional settings are ignored if non of the three are set.  If only two are set
   * then the third is ignored as well.

   * @param containerName Name of the container.
   * @param serverName Name of the server.  (Optional)
   * @param nodeName Name of the node. (Optional)
   * @param hostName Name of the host.  (Optional)
   * @return Status
   */
  Status createContainer(String containerName, String serverName, String nodeName, String hostname);
  
  /**
   * Creates a Web application server on the given container.
   * A web application with the Manger and bto bi have
   * already been created and will be updated.  If it does not 
   * exists installs the default BTO-BI servlet.
   * @param containerName Name of the container.
   * @return Status
   */
  Status createWebApplication(String containerName);

  /**
   * Imports a BTO-BI Servlet to the given application server
   *
   * @param servletName  The name of the servlet.
   * @param webAppName The Web applications name.
   * @param classFile The servlet class file.
   * @return Status
   */
  Status importServlet(String servletName,
                       String webAppName,
                       String classFile);

  /**
   * Imports a document into the given web application
   *
   * @param fileToInclude  The name of the file or directory to
   *                       be included in the document root servlets home.
   * @param webAppName The Web applications name.
   * @return Status
   */
  Status importServletDocument(String fileToInclude,
                               String webAppName);

  /**
   * Import a BTO-BI Enterprise Java Bean
   *
   * @param ejbName  The name of the Bean.
   * @param appName The container.
   * @param ejbJarPath The EJB Path.
   * @return Status
   */
  Status importEJB(String ejbName,
                   String appName,
                   String ejbJarPath,
                   String serverName,
                   String nodeName,
                   String hostName);

  /**
   * Creates a DataSource for the running instance.
   *
   * @param jndiName  The name of the WebSphere jndi name to use.
   * @param dbName    The Database to use.
   * @return Status
   */
  Status createDataSource(String jndiName,
                          String dbName);

  /**
   * Deploys a JMS Bean
   *
   * @param appName The application for the Bean.
   * @param beanPath The path to the bean.
   * @return Status
   */
  Status deployJMSBean(String appName,
                       String beanPath);

  /**
   * Import document to an application.
   *
   * @param document The document.
   * @param appName The application.
   * @return Status
   */
  Status importDocument(String document, String appName);

  /**
   *
   * @param appName The application.
   * @return Status
   */
  Status appendConfigFile(String appName);

  /**
   * Restart a web application.
   *
   * @param appName The application.
   * @return Status
   */
  Status restartWebApplication(String appName);
  
}
