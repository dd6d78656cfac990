/*
 * Stand-in for the EJB 1.0 deployment descriptor, as serialized into EJB
 * jars: the bean's home name and remote interface.
 */
package javax.ejb.deployment;

import java.io.Serializable;

import javax.naming.Name;

public class DeploymentDescriptor implements Serializable
{
  private Name beanHomeName;
  private String remoteInterfaceClassName;

  public Name getBeanHomeName()
  {
    return beanHomeName;
  }

  public void setBeanHomeName(Name beanHomeName)
  {
    this.beanHomeName = beanHomeName;
  }

  public String getRemoteInterfaceClassName()
  {
    return remoteInterfaceClassName;
  }

  public void setRemoteInterfaceClassName(String remoteInterfaceClassName)
  {
    this.remoteInterfaceClassName = remoteInterfaceClassName;
  }
}
