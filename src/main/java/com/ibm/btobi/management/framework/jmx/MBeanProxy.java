package com.ibm.btobi.management.framework.jmx;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.InstanceNotFoundException;
import javax.management.InvalidAttributeValueException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
  * A local MBean standing for an MBean of a remote MBean server: it has the remote
  * MBean's MBeanInfo and forwards attributes and operations to the remote MBean. A remote
  * MBean that is gone gives an MBeanException wrapping the InstanceNotFoundException.
  */

public class MBeanProxy implements DynamicMBean {

  protected ObjectName          mBeanName         = null;
  protected RemoteMBeanServer   remoteMBeanServer = null;
  protected MBeanInfo           mBeanInfo         = null;

  public MBeanProxy(ObjectName mBeanName, RemoteMBeanServer remoteMBeanServer, MBeanInfo mBeanInfo) {

    this.mBeanName = mBeanName;
    this.remoteMBeanServer = remoteMBeanServer;
    this.mBeanInfo = mBeanInfo;
  }

  public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException {

    try { return remoteMBeanServer.getAttribute(mBeanName, attribute); } catch (InstanceNotFoundException e) { throw new MBeanException(e); }
  }

  public AttributeList getAttributes(String[] attributes) {

    // As for a local MBean, attributes that cannot be read are left out of the list
    try { return remoteMBeanServer.getAttributes(mBeanName, attributes); } catch (Exception e) { return new AttributeList(); }
  }

  public MBeanInfo getMBeanInfo() {

    return mBeanInfo;
  }

  public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException {

    try { return remoteMBeanServer.invoke(mBeanName, actionName, params, signature); } catch (InstanceNotFoundException e) { throw new MBeanException(e); }
  }

  public void setAttribute(Attribute attribute)
      throws AttributeNotFoundException, InvalidAttributeValueException, MBeanException, ReflectionException {

    try { remoteMBeanServer.setAttribute(mBeanName, attribute); } catch (InstanceNotFoundException e) { throw new MBeanException(e); }
  }

  public AttributeList setAttributes(AttributeList attributes) {

    try { return remoteMBeanServer.setAttributes(mBeanName, attributes); } catch (Exception e) { return new AttributeList(); }
  }
}
