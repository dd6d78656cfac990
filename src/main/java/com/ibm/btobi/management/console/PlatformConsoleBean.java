package com.ibm.btobi.management.console;

import com.ibm.as400.ui.framework.java.Capabilities;
import com.ibm.as400.ui.framework.java.DataBean;
import com.ibm.btobi.topology.explorer.TopologyExplorer;
import com.ibm.btobi.trace.Tracer;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 *
 * This is a JavaBean, to be associated with the PlatformConsolePanels file, which holds
 * the Java representations of the field's objects. It is also the Abstract Data Model
 * used by the panels in the OS/400 Wizard.
 *
 */

public class PlatformConsoleBean implements DataBean {

   /**
    * The copyright notice
    */
	public static final String copyrightNotice = "(C) Copyright IBM Corp. 2001";


   /**
    * The CMVC ID
    */
	public static final String cmvcID = "@(#) src/java/com/ibm/btobi/management/console/PlatformConsoleBean.java, BPIP.SM, M210, M210-L010611 1.3.1.2 01/06/08 11:22:29";

   /**
    * Resource bundle for the error messages
    */
	private transient ResourceBundle messagesFile;

   /**
    * Resource bundle for the user interface strings
    */
	private transient ResourceBundle propertiesFile;


   /**
    * The tracers
    */
   private Tracer t = null;
   /**
    * Tracers are created in load, not at construction, so calling any accessor before load fails
    * on a null tracer.
    */
   private Tracer adminTracer = null;

   /**
    * The Label that will display the error description
    * when a business process management operation
    * fails to be completed.
    */
   private String m_soperationFailedLabel;

   /**
    * The Label that will display the message
    * when a business process management operation
    * is completed.
    */
   private String m_soperationCompletedLabel;

    /**
     * This is not currently used; no capabilities are returned.
     */
   public Capabilities getCapabilities() {
       // Returning null declares no capabilities for the panel framework.
       if (t.isLogging) {
          t.writeEntry(this,"getCapabilities",null);
          t.writeExit(this,"getCapabilities",null);
       }
      return null;
   }

   /**
    * This method gets the operation Completed Label associated
    * with this bean.
    *
    * @return String The description associated with this bean
    */
   public String getoperationCompletedLabel() {
      if (t.isLogging) {
         t.writeEntry(this,"getoperationCompletedLabel",null);
         t.writeExit(this,"getoperationCompletedLabel",t.dump(m_soperationCompletedLabel));
      }
      return m_soperationCompletedLabel;
   }

   /**
    * This method gets the operation Failed Label associated
    * with this bean.
    *
    * @return String The description associated with this bean
    */
   public String getoperationFailedLabel() {
      if (t.isLogging) {
         t.writeEntry(this,"getoperationFailedLabel",null);
         t.writeExit(this,"getoperationFailedLabel",t.dump(m_soperationFailedLabel));
      }
      return m_soperationFailedLabel;
   }

    /**
     * This method is called once per bean instance during initialization for the panel.
     * It fetches the user interface strings from the properties file and could do
     * other initialization work not possible prior to this step.
     */
   public void load() {
     t = TopologyExplorer.getTracer(0);
     adminTracer = TopologyExplorer.getTracer(1);
      if (t.isLogging) {
         t.writeEntry(this,"load",null);
      }
      try
      {
         // Cleared before the bundles load so the failed label is never null after load, even if a
         // bundle is missing.
         m_soperationFailedLabel="";
         Locale locale = Locale.getDefault();
         // If this bundle is missing, messagesFile stays null and readAdminMessageFile loads it
         // again on demand.
         messagesFile = ResourceBundle.getBundle("com.ibm.btobi.trace.AdminMessages", locale);
         propertiesFile = ResourceBundle.getBundle("com.ibm.btobi.management.console.PlatformConsole", locale);
       }
      catch(Throwable t)
      {
         this.t.writeTrace(2L,this,"load","mgmt.explorer.wizard.beanLoadError",new String[] {t.toString(),PlatformConsoleBean.class.toString()});
      }
      if (t.isLogging) {
         t.writeExit(this,"load",null);
      }
   }

   // **********SOME USEFUL UTILITIES
    /**
     * This method reads the supplied key in the admin error messages resource bundle
     *
     * @param key  The tag for the property to retrieve
     */
   public String readAdminMessageFile(String key) throws MissingResourceException {
       if (t.isLogging) {
          t.writeEntry(this,"readAdminMessageFile", t.dump(key));
       }

       String value = "";
       try {
         // Load the error resource bundle if it is not loaded yet
         if (messagesFile == null)
         {
           messagesFile = ResourceBundle.getBundle("com.ibm.btobi.trace.AdminMessages", Locale.getDefault());
         }
         // Result stays the empty default only until the lookup succeeds; a missing key never
         // returns that default.
         value = messagesFile.getString(key);
       }
       // an error has occurred
       catch (MissingResourceException x) {
          if (t.isLogging) {
            t.writeTrace(2L,this,"readAdminMessageFile",
                  "mgmt.explorer.missingResource",new String [] {"com.ibm.btobi.trace.AdminMessages",key});
            t.writeTrace(2L,this,"readAdminMessageFile",
                 "mgmt.explorer.panelTextInEnglish",new String [] {""+Locale.getDefault()});
         }
         // The original exception is replaced by one naming the bundle and key, so callers must
         // still handle a missing message.
         throw new MissingResourceException("Unable to read properties file", "com.ibm.btobi.trace.AdminMessages", key);
       }
       // END CATCH

     if (t.isLogging) {
           t.writeExit(this,"readAdminMessagesFile", t.dump(value));
     }
     return value;
   }


    /**
     * This method saves the settings associated with this bean.
     */
    public void save() {
       // Nothing is persisted; the bean only carries label text for display.
       if (t.isLogging) {
          t.writeEntry(this,"save",null);
          t.writeExit(this,"save",null);
       }
    }

   /**
    * This method sets the Operation Completed Label associated with this bean.
    *
    * @param operationCompletedLabel The text of the label
    */
    public void setoperationCompletedLabel(String operationCompletedLabel) {
       if (t.isLogging) {
          t.writeEntry(this,"setoperationCompletedLabel",t.dump(operationCompletedLabel));
       }
       // No null check, so a null label is stored and returned as null.
       this.m_soperationCompletedLabel=operationCompletedLabel;
       if (t.isLogging) {
          t.writeExit(this,"setoperationCompletedLabel",null);
       }
    }

   /**
    * This method sets the Operation Failed Label associated with this bean.
    *
    * @param operationFailedLabel The text of the label
    */
   public void setoperationFailedLabel(String operationFailedLabel) {
      if (t.isLogging) {
         t.writeEntry(this,"setoperationFailedLabel",t.dump(operationFailedLabel));
      }
      this.m_soperationFailedLabel=operationFailedLabel;
      if (t.isLogging) {
         t.writeExit(this,"setoperationFailedLabel",null);
      }
   }

    /**
     * This method validates the data in this bean prior to saving the
     * information. This method is optional.
     */
   public void verifyChanges() {
      // No validation is done; every change is accepted.
      if (t.isLogging) {
         t.writeEntry(this,"verifyChanges",null);
         t.writeExit(this,"verifyChanges",null);
      }
   }
}
