/*
 * Stand-in for the EJB 1.0 deployment descriptor of a session bean.
 */
package javax.ejb.deployment;

public class SessionDescriptor extends DeploymentDescriptor
{
}
