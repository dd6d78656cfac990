package com.ibm.btobi.management.console;

import com.ibm.as400.ui.framework.java.DataBean;
import com.ibm.as400.ui.framework.java.DisplayManagerException;
import com.ibm.as400.ui.framework.java.PanelManager;
import com.ibm.btobi.topology.explorer.TopologyExplorer;
import com.ibm.btobi.trace.Tracer;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 *
 *  This class creates and displays an Operation Completed message, when a
 *  business process management operation is successfully invoked on the
 *  MBean via the PlatformConsolePanels.OperationCompleted panel.
 *  Presence of this panel alone indicates the operation was successful.
 *
 */

public class OperationCompletedPanel {


   /**
    * The copyright notice
    */
   public static final String copyrightNotice = "(C) Copyright IBM Corp. 2001";

   /**
    * The CMVC ID
    */
   public static final String cmvcID = "@(#) src/java/com/ibm/btobi/management/console/OperationCompletedPanel.java, BPIP.SM, M210, M210-L010611 1.2 01/06/11 10:12:29";

   /**
    * The panelManager for the OperationCompleted Panel
    */
   PanelManager operationCompletedManager;
   /**
    * The consoleBean
    */
   PlatformConsoleBean consoleBean;

   /**
    * The tracers
    */
   private Tracer t = null;
   /**
    * Tracer 1 records the admin message ID once a completed message has been set.
    */
   private Tracer adminTracer = null;



   /**
    * Constructor for the Operation Completed Panel used to
    * display the Business Process management operation Completed message.
    *
    */
    public OperationCompletedPanel(PanelManager o) {
      // Tracers are taken first because every later step writes trace through t.
      t = TopologyExplorer.getTracer(0);
      adminTracer = TopologyExplorer.getTracer(1);
      if (t.isLogging) {
         t.writeEntry(this,"OperationCompletedPanel",t.dump(o));
      }
      consoleBean=null;
      try {
          // load must run before the panel is built, since it creates the bean's tracers, which
          // its setters use.
          consoleBean = new PlatformConsoleBean();
         consoleBean.load();
         // Failure to build the panel is only traced, leaving operationCompletedManager null, so a
         // later show fails with a NullPointerException.
         operationCompletedManager = new PanelManager("com.ibm.btobi.management.console.PlatformConsolePanels", "OperationCompleted", new DataBean[] {consoleBean});
         if (o!=null)
         {
            // Only an owner panel makes the dialog modal relative to it; FireMethod always passes
            // null.
            operationCompletedManager.setModalRelativeTo(o);
         }
      }
      catch(DisplayManagerException p)
      {
         if (t.isLogging) {
            t.writeTrace(4L,this,"OperationCompletedPanel","mgmt.explorer.panelError",new String[] {p.toString(),OperationCompletedPanel.class.getName()});
         }
      }
      if (t.isLogging) {
         t.writeExit(this,"OperationCompletedPanel",null);
      }
   }

    /**
     * This method sets the label text that displays the Operation Completed message to end users.
     *
     * @param text  The text to assign to the label.
     */
    public void setOperationCompletedLabel(String text) {
       // The text is stored as is, with no lookup.
       if (t.isLogging) {
          t.writeEntry(this,"setOperationCompletedLabel",t.dump(text));
       }
       consoleBean.setoperationCompletedLabel(text);
       if (t.isLogging) {
          t.writeExit(this,"setOperationCompletedLabel",null);
       }
    }

   /**
     * This method sets the label text that displays the Operation Completed message to end users
     * based on the input message ID supplied.
     *
     * @param id  The ID of the admin message to assign to the label.
     */
    public void setOperationCompletedMessage(String id) {
       if (t.isLogging) {
          t.writeEntry(this,"setOperationCompletedMessage",t.dump(id));
       }
       try{
              ResourceBundle allResources =
                            ResourceBundle.getBundle("com.ibm.btobi.trace.AdminMessages", Locale.getDefault());
              // A missing ID throws MissingResourceException, which is caught below so the label
              // keeps its earlier value.
              String message = allResources.getString(id);
              consoleBean.setoperationCompletedLabel(message);
              if (adminTracer.isLogging) {
                 adminTracer.writeTrace(4L,this,"SetOperationCompletedMessage",id,null);
              }
          }
          // trap and do not throw an exception if the message cannot be read.
          catch (Exception x){
            if (t.isLogging) {
                t.writeTrace(4L,this,"setOperationCompletedMessage","mgmt.explorer.unableToSetLabel",new String[] {x.toString(),OperationCompletedPanel.class.getName()});
            }
         // Can't set label from resourcebundle of properties
         }// close catch
         if (t.isLogging) {
            t.writeExit(this,"setOperationCompletedMessage",null);
         }
    }


    /**
     * This method displays the Operation Completed message to the end user.
     */
    public void show() {
       if (t.isLogging) {
          t.writeEntry(this,"show",null);
       }

           // Shows whatever label the bean holds at this point, so a label must be set before this
           // call.
           operationCompletedManager.setVisible(true);

       if (t.isLogging) {
          t.writeExit(this,"show",null);
       }
    }

}
