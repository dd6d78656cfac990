/*
 * Builds, for one topology object, fresh copies of the managers that apply to it for a given
 * manager type. The managers defined as defaults on the object's type and those attached to the
 * object itself are merged into a set. Each one is then cloned as a new topology manager, named
 * after the original plus a timestamp. Every property value is expanded against the object through
 * ParameterMessageFormat before it is copied. Errors are traced rather than thrown, and a null
 * result means failure or no managers. Both tracers are static, so each constructor call resets
 * them for every instance.
 */
package com.ibm.btobi.util;

import com.ibm.btobi.topology.tmapi.ITopology;
import com.ibm.btobi.topology.tmapi.ITopologyObject;
import com.ibm.btobi.topology.tmapi.ITopologyObjectManager;
import com.ibm.btobi.topology.tmapi.ITopologyType;
import com.ibm.btobi.topology.tmapi.TmapiException;
import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/**
 * Util class to provide helper method for accessing the topology managers.
 */
public class ManagerHelper {

  public static final String copyrightNotice = "(C) Copyright Example Corp. 2001";

  public static final String cmvcID = "@(#) src/java/com/ibm/btobi/util/ManagerHelper.java, BPIP.SM, M210, M210-L010611 1.9.1.2 01/06/06 17:11:24";

  /**
   * Assigned by each constructor, so they are non-null in every instance method.
   */
  private static Tracer serviceTracer = null;
  private static Tracer adminTracer = null;    
 
  /**
   * SimpleDateFormat is not thread-safe, and this static instance is shared by every
   * ManagerHelper, so it is used only while holding its lock.
   */
  private static SimpleDateFormat timestampSDF = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss:SSS"); 

  public ManagerHelper()
  {
    serviceTracer = TraceFactory.getCachedTracer("MANAGEMENT_SERVICE");
    adminTracer = TraceFactory.getCachedTracer("MANAGEMENT_ADMIN");
  }

  /**
   * Returns one new manager per entry in managers; a manager whose type lookup throws
   * IllegalArgumentException is skipped and only traced, while a TmapiException or
   * AdapterException anywhere makes the whole result null.
   */
  private Collection createCompletedManagers(ITopology topology, ITopologyObject obj, Collection managers)
  {
    Collection newManagers = new Vector();
    ITopologyObjectManager manager = null;
    ITopologyObjectManager newManager = null;
    if( serviceTracer.isLogging )serviceTracer.writeEntry( this, "createCompletedManagers()", serviceTracer.dump(topology) + ", " + serviceTracer.dump(obj) + ", " + serviceTracer.dump(managers) );
    try
    { 
      // Built once per call and reused to expand every property of every manager against the same
      // object.
      ParameterMessageFormat pmf = new ParameterMessageFormat(topology);
      //iterate over existing managers
      for(java.util.Iterator it = managers.iterator(); it.hasNext();) 
      {
        manager = (ITopologyObjectManager)it.next();
        ITopologyType mt = manager.getTopologyType();
        //create a temporary manager
        try
        {
         /*
          get localtime to append to managername
          ensures unique manager names
         */
          String time = null;
          synchronized (timestampSDF)
          {
            time = timestampSDF.format(new Date());
          }


          // The new manager keeps the original's type ID; only the name differs.
          newManager = topology.createTopologyObjectManager(mt.getID(), manager.getName() + time);
          java.util.Properties mprops = manager.getProperties();
        
          // Properties are copied only when the original has any, and keys with null values are
          // left out.
          if(mprops != null)
          {
            //copy properties from existing manager
            for(java.util.Enumeration e = mprops.propertyNames(); e.hasMoreElements();)
            {
              String key = (String) e.nextElement();
              String nextProp = mprops.getProperty(key);
        
              if (nextProp != null) 
              {
                // Each value is expanded against obj before storing, so the copy holds
                // object-specific values rather than the original templates.
                nextProp = pmf.expand( obj,nextProp);
                newManager.setProperty(key,nextProp);
              }
            }
          }
          // Added only after creation and every property copy have finished, so a partly filled
          // manager is never returned.
          newManagers.add(newManager);
        } 
        //type not found : strange .... but we simply print error message NOT to fail
        catch(IllegalArgumentException e)
        {
          //print error and trace
          if( adminTracer.isLogging ) adminTracer.writeTrace( 1L, this, "createCompletedManagers()", "BIZ1569I", new String[] {"" , String.valueOf(manager.getName()), String.valueOf(manager.getID())});
        }        
      }
    } 
    catch(com.ibm.btobi.topology.tmapi.TmapiException e)
    {
      if( adminTracer.isLogging ) 
      {
        java.io.StringWriter sw = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(sw));
        adminTracer.writeTrace( 4L, this, "createCompletedManagers()", "BIZ1506E", new String[]{e.getMessage() + " " + sw.toString()}); 
      }
      // Managers collected before the failure are dropped from the result along with the rest.
      newManagers=null;
    }
    catch (com.ibm.epic.adapters.eak.common.AdapterException e)
    {
      if( adminTracer.isLogging ) 
      {
        java.io.StringWriter sw = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(sw));
        adminTracer.writeTrace( 4L, this, "createCompletedManagers()", "BIZ1506E", new String[]{e.getMessage() + " " + sw.toString()}); 
      }
      newManagers =null;
    }
    if( serviceTracer.isLogging )serviceTracer.writeExit( this, "createCompletedManagers()", serviceTracer.dump(newManagers) );
    return newManagers;        
  }

  /**
   * Returns null when neither level defines a manager for the type, or when a TmapiException
   * occurs; otherwise it returns the completed copies.
   */
  public Collection getManagers(ITopology topology, ITopologyObject obj, ITopologyType type)
  {
    Collection managers = null;
    if( serviceTracer.isLogging )serviceTracer.writeEntry( this, "getManagers()", serviceTracer.dump(topology) + ", " + serviceTracer.dump(obj) + ", " + serviceTracer.dump(type) );
    try
    {
      //get manager ovverridden at top object level
      Collection objManagers = obj.getManagers( type );
        //get manager defined at default type level
      java.util.Collection defaultManagers = obj.getTopologyType().getDefaultManagers( type );
      // The HashSet removes a manager that appears at both levels, so each one is copied once; the
      // set has no order, so neither level comes first.
      java.util.Set managerSet = new java.util.HashSet();
   
        //put type level manager to a Set
      if( defaultManagers != null )
        for(Iterator it = defaultManagers.iterator();it.hasNext();)
        {
          ITopologyObjectManager manager = (ITopologyObjectManager)it.next();
          ITopologyType mt = manager.getTopologyType();
          managerSet.add(manager);
        }
        //put object level manager to a Set
      if( objManagers != null )
        for(Iterator it = objManagers.iterator();it.hasNext();)
        {
          ITopologyObjectManager manager = (ITopologyObjectManager)it.next();
          ITopologyType mt = manager.getTopologyType();
          managerSet.add(manager);
        }
        //collect properties to overridden and used ones
      if( managerSet.isEmpty() == false ) managers = createCompletedManagers( topology, obj, managerSet );
    } 
    catch(TmapiException e)
    {
      if( adminTracer.isLogging ) 
      {
        java.io.StringWriter sw = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(sw));
        adminTracer.writeTrace( 4L, this, "getManagers()", "BIZ1506E", new String[]{sw.toString()}); 
      }
      managers = null;
    }
    if( serviceTracer.isLogging )serviceTracer.writeExit( this, "getManagers()", serviceTracer.dump(managers) );
    return managers;
  }

  /**
   * Resolves the type by name first; a TmapiException from that lookup is traced and yields null,
   * the same as a failure in the typed overload.
   */
  public Collection getManagers(ITopology topology, ITopologyObject obj, String type)
  {
    Collection managers = null;
    if( serviceTracer.isLogging )serviceTracer.writeEntry( this, "getManagers()", serviceTracer.dump(topology) + ", " + serviceTracer.dump(obj) + ", " + serviceTracer.dump(type) );
    try
    {
      managers = this.getManagers(topology, obj, topology.getTopologyType(type));
    } 
    catch(TmapiException e)
    {
      if( adminTracer.isLogging ) 
      {
        java.io.StringWriter sw = new java.io.StringWriter();
        e.printStackTrace(new java.io.PrintWriter(sw));
        adminTracer.writeTrace( 4L, this, "getManagers()", "BIZ1506E", new String[]{sw.toString()}); 
      }
      managers = null;
    }
    if( serviceTracer.isLogging )serviceTracer.writeExit( this, "getManagers()", serviceTracer.dump(managers) );
    return managers;
  }
    
}
