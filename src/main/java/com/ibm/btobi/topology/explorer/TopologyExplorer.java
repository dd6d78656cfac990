package com.ibm.btobi.topology.explorer;

import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;

import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 *
 * The globals that the topology explorer gives the panels it hosts, such as the
 * platform console's: the tracers, one explorer per application and the texts of
 * the admin messages.
 *
 */

public class TopologyExplorer {

   /**
    * The explorer of each application
    */
   private static Hashtable explorers = new Hashtable();

   /**
    * The admin message texts
    */
   private ResourceBundle messages = ResourceBundle.getBundle("com.ibm.btobi.trace.AdminMessages", Locale.getDefault());

   /**
    * Gives a tracer of the explorer.
    *
    * @param type  0 for the service tracer (EXPLORER_SERVICE), 1 for the admin tracer (EXPLORER_ADMIN).
    */
   public static Tracer getTracer(int type) {
      return TraceFactory.getCachedTracer((type == 1) ? "EXPLORER_ADMIN" : "EXPLORER_SERVICE");
   }

   /**
    * Gives the application of the calling code: the thread group it runs in.
    */
   public static Object getCurrentApplication() {
      return Thread.currentThread().getThreadGroup();
   }

   /**
    * Gives the explorer of an application, made on first use.
    *
    * @param application  The application, as getCurrentApplication gives it.
    */
   public static synchronized Object getExplorerGlobal(Object application) {
      Object explorer = explorers.get(application);
      if (explorer == null) {
         explorer = new TopologyExplorer();
         explorers.put(application, explorer);
      }
      return explorer;
   }

   /**
    * Gives the text of an admin message.
    *
    * @param messageId  The ID of the message.
    */
   public String localize(String messageId) {
      return messages.getString(messageId);
   }
}
