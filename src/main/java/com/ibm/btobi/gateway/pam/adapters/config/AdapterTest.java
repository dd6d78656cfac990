/*
 * Runs a one-off check of the messaging adapter for the local trading partner. The constructor
 * reads logon credentials from ConnectionInitialisation, logs on a Connection, asks its partner
 * service for the local partner and keeps that partner's name and ID. main calls run only if an ID
 * was found. run opens an EpicNativeAdapter, sends the fixed AdapterVerify XML through sendMsg,
 * then polls for a reply and after that for a completion message. run and sendMsg share the field
 * ena, so sendMsg works only after run has created it.
 */
package com.ibm.btobi.gateway.pam.adapters.config;

import com.extricity.partner.api.Partner;
import com.extricity.partner.api.PartnerService;
import com.extricity.partner.api.Server;
import com.ibm.btobi.gateway.pam.ConnectionInitialisation;
import com.ibm.btobi.gateway.pam.InitialisationResult;
import com.ibm.btobi.gateway.pam.api.Connection;
import com.ibm.epic.adapters.eak.common.AdapterException;
import com.ibm.epic.adapters.eak.mcs.EpicMessage;
import com.ibm.epic.adapters.eak.nativeadapter.ENAService;
import com.ibm.epic.adapters.eak.nativeadapter.EpicNativeAdapter;

/****************************************************************************
  * Sends an AdapterVerify message for the local partner and waits
  * for the reply and completion messages.
  *****************************************************************************/
public class AdapterTest {

  public static final String cmvcID         = "@(#) src/java/com/ibm/btobi/gateway/pam/adapters/config/AdapterTest.java, BPIP.gateway, M210 1.1 01/04/23 16:44:15";
  public static final String proprietaryNotice  = "Licensed Materials - Property of IBM\n" +
                                                  "5724-A78\n" +
                                                  "(C) Copyright IBM Corp. 2001 All Rights Reserved.\n" +
                                                  "US Government Users Restricted Rights - Use, duplication or\n" +
                                                  "disclosure restricted by GSA ADP Schedule Contract with\n" +
                                                  "IBM Corp.";



  /**
   * The same body category and type are set on the outgoing message and on the receive service, so
   * both use these defaults.
   */
  private static String bodycategory = "DEFAULT";
  private static String bodytype = "DEFAULT";
  private static String componentName = "APPLICATION";
  /**
   * Created in run and used by sendMsg; it stays null until run reaches its first statement.
   */
  private EpicNativeAdapter ena;
  private static String process = "VerifyAdapter";
  private static String sourceid = "VerifyAdapter";
  private static String applicationId = "VerifyAdapter";
  public static final String aiv_xml =
  "<AdapterVerify>" +
    "<Message>Pam AIV Message</Message>" +
  "</AdapterVerify>";

  /**
   * Stays null if any step of the constructor's logon or partner lookup fails, and main relies on
   * that to skip run.
   */
  private String partnerId;
  private String partnerName;


  public AdapterTest(){
  

    // Any exception in the logon and lookup chain is printed and swallowed, so the object is still
    // built, with partnerName and partnerId left null.
    try {
      // get the partners name:
      ConnectionInitialisation ci = new ConnectionInitialisation();
      InitialisationResult result = ci.getInitialisationResult();

      // get the services and query the Partner server
      // obtain a connection and login

      Connection mConnection = new Connection();
      System.out.println("Connection"+mConnection);
      // set up the logon parameters
      mConnection.setUsername(result.param1);
      mConnection.setPassword(result.param2);

      // Logon must come before getService, since the partner service is requested from the
      // logged-on connection.
      mConnection.logon();
      System.out.println("Connection"+mConnection);

      // we can get a partner service and get the local partner
      PartnerService partnerSrv = (PartnerService)mConnection.getService(Server.PARTNER_SERVICE);

      // now we can get the details of a partner
      Partner localPartner = partnerSrv.getLocalPartner();

     
      partnerName = localPartner.getName();
      partnerId   = localPartner.getID();


    }
    catch (Exception e) {
      e.printStackTrace();
    }
    
    System.out.println("Calling Verify Adapter for Partner "+partnerName+"."+partnerId);
  }

  public static void main (String [] args) {
    AdapterTest aivTest = new AdapterTest();
    // Skips the send when the constructor could not find the local partner.
    if (aivTest.partnerId != null)
      aivTest.run();
  }

  public void run() {
    String messageid = null;
    EpicMessage message = null;

    try {

      // Must be assigned before sendMsg is called, because sendMsg sends through ena.
      ena = new EpicNativeAdapter(applicationId, componentName);

      ENAService enaService = new ENAService();
      enaService.setApplicationName (applicationId);
      enaService.setBodyCategory (bodycategory);
      enaService.setBodyType (bodytype);

      // messageid is still null here, so sendMsg sets the placeholder correlation ID, and the
      // transport message ID it returns becomes the correlation ID the receive service filters on.
      messageid = sendMsg (aiv_xml, messageid, partnerId);
      enaService.setLMSCorrelationId(messageid);

      int retries;

      // Wait for the reply message
      retries = 10;
      System.out.println("Waiting for message from PAM...");
      // Polls at most 10 times with no pause of its own; if all 10 calls return null, the loop
      // ends and run still goes on to wait for the completion message.
      while (retries != 0) {
        message = ena.receiveMsg(enaService);
        if (message != null ) {
          System.out.println("Message successfully received:" + message.toString());
          System.out.println("Successful message retrieval.");
          break;
        } else {
          System.out.println("No reply message received\n");
          System.out.println("Retrying...");
        }

        -- retries;
      } // end while

      // now wait for the completion message
      retries = 10;
      System.out.println("Waiting for completion message from PAM...");
      // Uses a fresh count of 10 and the same correlation filter, so whichever message arrives
      // next is reported as the completion.
      while (retries != 0) {
        message = ena.receiveMsg(enaService);
        if (message != null ) {
          System.out.println("Completion message successfully received:" + message.toString());
          System.out.println("Successful message retrieval.");
          break;
        } else {
          System.out.println("No completion message received\n");
          System.out.println("Retrying...");
        }

        -- retries;
      } // end while


    }
    catch (java.lang.NullPointerException e1) {
      e1.printStackTrace();
    }

    catch (AdapterException epicException) {
      //An error has occurred!  Catch the exception
      System.out.println("Caught exception <"+
                         epicException.getClass().getName()+ "> " +
                         "message <" + epicException.getMessage() + ">");

    }
    finally {
      try {
        // Runs whether the exchange succeeded or threw; the null check covers a failure before the
        // adapter was created.
        if (ena!=null)
          ena.close();
      }
      catch (AdapterException epicException1) {
        System.out.println("Caught exception on ena.close <" +
                           epicException1.getClass().getName() + "> " +
                           "message <" + epicException1.getMessage() + ">");
      }
    }
  }

  /**
   * Builds an EpicMessage from the fixed source ID, component, body defaults and processing
   * category, sends it through ena and returns the transport message ID for correlating replies.
   */
  public java.lang.String sendMsg(
                              java.lang.String msg, 
                              java.lang.String correlationid, 
                              java.lang.String externalorig) 
                              throws AdapterException {
    EpicMessage message = null;
    java.lang.String messageid = null;

    message = new EpicMessage (sourceid,componentName);

    message.setBodyCategory(bodycategory);
    message.setBodyType(bodytype);
    message.setBodyData(msg);
    // The external ID is set only when a value is given, and run always passes the partner ID
    // here.
    if (externalorig != null) {
        message.setExternalID(externalorig);
    }
    message.setProcessingCategory(process);
    // A null correlation ID is replaced by a fixed placeholder rather than left unset.
    if (correlationid == null)
      message.setTransportCorrelationID("GWNONE");
    else
      message.setTransportCorrelationID(correlationid);

    ena.sendMsg(message);
    // The ID is read from the message only after ena.sendMsg has returned.
    messageid = message.getTransportMessageID();
    System.out.println("Sent Message to "+process+ " process: " + message.toString());

    return messageid;

  }


}
