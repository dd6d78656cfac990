/*
 * Stand-in for the EJB 1.0 deployment descriptor of an entity bean.
 */
package javax.ejb.deployment;

public class EntityDescriptor extends DeploymentDescriptor
{
}
