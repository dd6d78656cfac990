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
 *  This class creates and displays an Operation Failed message, when a
 *  business process management operation invoked on the MBean fails, via the
 *  PlatformConsolePanels.OperationFailed panel.
 *
 */

public class OperationFailedPanel {

   /**
    * The panelManager for the OperationFailed Panel
    */
   PanelManager operationFailedManager;
   /**
    * The consoleBean
    */
   PlatformConsoleBean consoleBean;

   /**
    * The tracers
    */
   private Tracer t = null;
   private Tracer adminTracer = null;

   /**
    * Constructor for the Operation Failed Panel used to
    * display the Business Process management operation Failed message.
    *
    */
    public OperationFailedPanel(PanelManager o) {
      t = TopologyExplorer.getTracer(0);
      adminTracer = TopologyExplorer.getTracer(1);
      if (t.isLogging) {
         t.writeEntry(this,"OperationFailedPanel",t.dump(o));
      }
      consoleBean=null;
      try {
         consoleBean = new PlatformConsoleBean();
         consoleBean.load();
         operationFailedManager = new PanelManager("com.ibm.btobi.management.console.PlatformConsolePanels", "OperationFailed", new DataBean[] {consoleBean});
         if (o!=null)
         {
            operationFailedManager.setModalRelativeTo(o);
         }
      }
      catch(DisplayManagerException p)
      {
         if (t.isLogging) {
            t.writeTrace(4L,this,"OperationFailedPanel","mgmt.explorer.panelError",new String[] {p.toString(),OperationFailedPanel.class.getName()});
         }
      }
      if (t.isLogging) {
         t.writeExit(this,"OperationFailedPanel",null);
      }
   }

   /**
     * This method sets the label text that displays the Operation Failed message to end users
     * based on the input message ID supplied.
     *
     * @param id  The ID of the admin message to assign to the label.
     */
    public void setOperationFailedMessage(String id) {
       if (t.isLogging) {
          t.writeEntry(this,"setOperationFailedMessage",t.dump(id));
       }
       try{
              ResourceBundle allResources =
                            ResourceBundle.getBundle("com.ibm.btobi.trace.AdminMessages", Locale.getDefault());
              String message = allResources.getString(id);
              consoleBean.setoperationFailedLabel(message);
              if (adminTracer.isLogging) {
                 adminTracer.writeTrace(4L,this,"setOperationFailedMessage",id,null);
              }
          }
          // trap and do not throw an exception if the message cannot be read.
          catch (Exception x){
            if (t.isLogging) {
                t.writeTrace(4L,this,"setOperationFailedMessage","mgmt.explorer.unableToSetLabel",new String[] {x.toString(),OperationFailedPanel.class.getName()});
            }
         }
         if (t.isLogging) {
            t.writeExit(this,"setOperationFailedMessage",null);
         }
    }

    /**
     * This method displays the Operation Failed message to the end user.
     */
    public void show() {
       if (t.isLogging) {
          t.writeEntry(this,"show",null);
       }
       operationFailedManager.setVisible(true);
       if (t.isLogging) {
          t.writeExit(this,"show",null);
       }
    }

}
