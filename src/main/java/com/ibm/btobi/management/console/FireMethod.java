package com.ibm.btobi.management.console;

import com.ibm.as400.ui.framework.java.EventHandler;
import com.ibm.as400.ui.framework.java.PanelManager;
import com.ibm.btobi.management.framework.jmx.MasterMBeanServerFactory;
import com.ibm.btobi.management.framework.jmx.RemoteMBeanServer;
import com.ibm.btobi.topology.explorer.TopologyExplorer;
import com.ibm.btobi.trace.Tracer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 *
 * This class calls an MBean method when the user presses the method button
 * on the platform console.
 *
 */

public class FireMethod extends EventHandler implements ActionListener {

   /**
    * The copyright notice
    */
	public static final String copyrightNotice = "(C) Copyright IBM Corp. 2001";


   /**
    * The CMVC ID
    */
	public static final String cmvcID = "@(#) src/java/com/ibm/btobi/management/console/FireMethod.java, BPIP.SM, M210, M210-L010611 1.9.1.2 01/06/08 11:17:21";

   /**
    * The tracers
    */
   private Tracer t = null;
   /**
    * Tracer 1 carries the admin message traces written when an MBean call fails; tracer 0 carries
    * entry, exit and panel errors.
    */
   private Tracer adminTracer = null;

   /**
    * The ObjectName of the MBean for this class
    */
	private static ObjectName MBeanName;

   /**
    * The name of the method to call
    */
	private static String methodName;

	/**
	 * The parameter array to pass to the MBean
	 */
	private static Object parameters[];

	/**
	 * The index of the MBeanOperationInfo object that defines the parameters to pass to the MBean.
	 */
	private static int methodIndex;

   /**
    * The panelManager for the fireMethod
    */
   private PanelManager ownerPanel;


   /**
    * Constructor for the event handler for method buttons
    * on the Platform Console.
    */
   public FireMethod(PanelManager o) {
      // The constructor only records the owning panel; which MBean and operation to call comes
      // from the static setters, shared by every instance.
      super(o);
      t = TopologyExplorer.getTracer(0);
      adminTracer = TopologyExplorer.getTracer(1);
      if (t.isLogging()){
         t.writeEntry(this,"FireMethod",t.dump(o));
      }
      ownerPanel=o;
      if (t.isLogging()){
         t.writeExit(this,"FireMethod",null);
      }
   }

   /**
    * A method and its parameters are fired (an MBean method is invoked), when the user presses a method button
    * on the Platform Console.
    *
    * @param	e The ActionEvent from the method button for this MBean.
    */
   public void actionPerformed(ActionEvent e) {
      if (t.isLogging()){
         t.writeEntry(this,"actionPerformed",t.dump(e));
      }

      // Flow: get the master MBean server, read the operation's signature by methodIndex, invoke,
      // then show a panel chosen by the result type.
      MBeanParameterInfo signature[];
      MBeanOperationInfo operations[];
      boolean continueProcessing=true;   // Controls access to MBeans
      String errorNumber="";
      Object result=null;

      try{

         // Obtain a handle on the master mbeanserver
         RemoteMBeanServer mBeanServer=null;
         try{
            // A failure here is only traced and marks processing as stopped; no panel is shown for
            // it.
            mBeanServer = MasterMBeanServerFactory.getMasterMBeanServer();
         }
         catch(Exception ex){
            // Failed to obtain a handle on the master mbeanserver
            TopologyExplorer topologyExplorer = (TopologyExplorer) TopologyExplorer.getExplorerGlobal(TopologyExplorer.getCurrentApplication());
            if (t.isLogging()){
               t.writeTrace(1L,this,"actionPerformed","BIZ1653E",new String[] {""});
            }
            // The localized text is fetched but not displayed.
            String message = topologyExplorer.localize("BIZ1653E");
            continueProcessing=false;
         }
         // A null server reference is handled the same way as a failure to obtain it.
         if (continueProcessing==true && (mBeanServer==null)){
            // The master mBeanServer's reference is null
            TopologyExplorer topologyExplorer = (TopologyExplorer) TopologyExplorer.getExplorerGlobal(TopologyExplorer.getCurrentApplication());
            if (t.isLogging()){
               t.writeTrace(1L,this,"actionPerformed","BIZ1653E",new String[] {""});
            }
            String message = topologyExplorer.localize("BIZ1653E");
            continueProcessing=false;
         }

         if (continueProcessing){
            operations = mBeanServer.getMBeanInfo(MBeanName).getOperations();
            // methodIndex must index the operations array of the current MBeanInfo, or an
            // ArrayIndexOutOfBoundsException reaches the catch below and the error panel is shown.
            signature = operations[methodIndex].getSignature();
            String signatureType[]=new String[signature.length];
            // Builds the type names the invoke call needs, one per declared parameter, in
            // declaration order.
            for (int i=0;i<=signature.length-1;i++){
               signatureType[i]=signature[i].getType();
            }

            // A single null entry means no arguments, so an empty array is passed; parameters must
            // therefore be set and non-empty before a button is pressed.
            if(parameters[0]==null && parameters.length==1 )
            {
               result = mBeanServer.invoke(MBeanName, methodName, new Object [] {}, signatureType);
            }
            else
            {
               //invoke the MBean's method
               result = mBeanServer.invoke(MBeanName, methodName, parameters, signatureType);
            }
            // A Boolean result picks the generic completed message or the error panel; other
            // non-String results show nothing.
            if (result instanceof Boolean){
               if(((Boolean)(result)).booleanValue()==true){
                  displayOperationCompletedMessage(true,"BIZ1668I");
               }
               else{
                  displayErrorMessage();
               }
            }
            // A String result is shown as the panel label text itself, not looked up as a message
            // ID.
            if (result instanceof java.lang.String){
               displayOperationCompletedMessage(false,result.toString());
            }
         }
      } // end of try
      catch(Throwable ex){
         /*
            Some exception occurred while calling the MBean's method.
            The user presses button to call the method. So display the
            error on a panel.
          */
         if (adminTracer.isLogging){
            // Each exception type is traced with its own admin message ID; whatever the type, the
            // same error panel follows.
            if ((ex instanceof InstanceNotFoundException)==true)
            {
               adminTracer.writeTrace(4L,this,"actionPerformed","BIZ1664E",new String[] { ex.toString() });
            }
            else if ((ex instanceof MBeanException)==true)
            {
               adminTracer.writeTrace(4L,this,"actionPerformed","BIZ1665E",new String[] { ex.toString() });
            }
            else if ((ex instanceof ReflectionException)==true)
            {
               adminTracer.writeTrace(4L,this,"actionPerformed","BIZ1525E",new String[] { ex.toString() });
            }
            else
            {
               adminTracer.writeTrace(4L,this,"actionPerformed","BIZ1669E",new String[] { ex.toString() });
            }
         }
         // Display error
         displayErrorMessage();
      }
      if (t.isLogging()){
         t.writeExit(this,"actionPerformed",null);
      }
   }



   /**
    * Display a localized error message if the method could not be fired, (if
    * it did not successfully execute on the server for instance.)
    */
   private void displayErrorMessage() {
      if (t.isLogging()){
         t.writeEntry(this,"displayErrorMessage",null);
      }

      try{
         // The panel has no owner, so it is not made modal relative to the console.
         OperationFailedPanel operationFailedPanel= new OperationFailedPanel(null);
         operationFailedPanel.setOperationFailedMessage("BIZ1670E");
         operationFailedPanel.show();
      }
      catch(Throwable p){
         // A failure showing the error panel is only traced, so an error can pass with nothing
         // shown to the user.
         if (t.isLogging){
            t.writeTrace(4L,this,"displayErrorMessage","mgmt.explorer.panelError",new String[] {p.toString(),FireMethod.class.getName()});
         }
      }

      if (t.isLogging()){
         t.writeExit(this,"displayErrorMessage",null);
      }
   }

   /**
    * Display a message indicating the method call was successful.
    */
   private void displayOperationCompletedMessage(boolean findMessage,String anyOperationCompletedMessage) {
      // findMessage true treats the text as a message ID to look up; false sets it directly as the
      // label.
      if (t.isLogging()){
         t.writeEntry(this,"displayOperationCompletedMessage",null);
      }

      try{
         // Also built without an owner panel.
         OperationCompletedPanel operationCompletedPanel= new OperationCompletedPanel(null);
         if(findMessage){
            operationCompletedPanel.setOperationCompletedMessage(anyOperationCompletedMessage);
         }else{
            operationCompletedPanel.setOperationCompletedLabel(anyOperationCompletedMessage);
         }
         operationCompletedPanel.show();
      }
      catch(Throwable p){
         if (t.isLogging){
            t.writeTrace(4L,this,"displayOperationCompletedMessage","mgmt.explorer.panelError",new String[] {p.toString(),FireMethod.class.getName()});
         }
      }

      if (t.isLogging()){
         t.writeExit(this,"displayOperationCompletedMessage",null);
      }
   }

   /**
    * Static method used to specify the MBean on which to call
    * an operation's method (fire that method).
    *
    * @param name		The objectName of the MBean for
    * this class.
    */
    public static void setMBeanName(ObjectName name){
      // Static, so setting it affects every FireMethod instance; it must be set before
      // actionPerformed runs.
      MBeanName=name;
    }

    /**
    * Static method used to specify the index of the operation
    * to fire
    *
    * @param theMethodIndex		The index of the operation.
    */
    public static void setMethodIndex(int theMethodIndex){
      // Indexes the array returned by getOperations, not a count of operations.
      methodIndex=theMethodIndex;
    }

    /**
    * Static method used to specify the name of the operation to
    * fire.
    *
    * @param name  The name of the operation to fire.
    */
    public static void setMethodName(String name){
      methodName=name;
    }

   /**
    * Sets the parameters for the method to fire.
    *
    * @param theParameters  The list of parameters.
    */
    public static void setParameters(Object[] theParameters){
      // Must be non-null with at least one entry, since actionPerformed reads parameters[0].
      parameters=theParameters;
    }
}
