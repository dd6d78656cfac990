package com.ibm.btobi.management.framework.jmx.connector;

import javax.management.MBeanException;

/**
  * Thrown when a remote MBean server cannot be reached, or a proxy of one of its MBeans
  * cannot be set up; the cause is the exception that was raised
  */

public class MBeanServerConnectionException extends MBeanException {

  public MBeanServerConnectionException(String message, Exception cause) {

    super(cause, message);
  }
}
