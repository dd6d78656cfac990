/*
 * Holds the message identifiers that deploy plug-ins hand to their tracers: admin messages use
 * codes made of BIZ, four digits and a letter, while service traces use dotted text keys. A caller
 * such as the MQ plug-in passes one of these constants to writeTrace with a String array whose
 * elements fill the message's inserts, so each identifier's insert order is fixed by how its
 * callers build that array. The class has no methods and keeps no state; every field is a static
 * final String set from a literal.
 */
package com.ibm.btobi.deploy;

/**
 * Each public field is a constant String set from a literal, so the compiler copies its value into
 * every class that reads it; changing a code therefore means recompiling those callers, or they
 * keep the old text.
 */
public class Messages {
   /**
    * Codes are kept in numbered blocks by area: the common block sits in 33xx, WAS in 255x to
    * 257x, MQ in 265x and the framework in 200x.
    */
   public static final String ADMIN_COMMON_FILE_NOT_THERE = "BIZ3300E";
   public static final String ADMIN_COMMON_UNKNOWNPLUGIN_ERROR = "BIZ3301E";
   public static final String ADMIN_COMMON_IOEXCEPTION = "BIZ3302E";
   public static final String ADMIN_COMMON_UNSUPPORTED_FILE_TYPE = "BIZ3305E";
   public static final String ADMIN_COMMON_CLASSNOTFOUNDEXCEPTION = "BIZ3306E";
   public static final String ADMIN_COMMON_NULL_FILENAME_GIVEN = "BIZ3303E";
   public static final String ADMIN_COMMON_UNKNOWN_DEPLOY_STATUS = "BIZ3304W";
   public static final String ADMIN_COMMON_NULL_PARAM = "BIZ3305E";

   public static final String ADMIN_LDAP_ENTRYALREADYEXISTS_OR_NOSUFFIX = "BIZ2500E";

   public static final String ADMIN_WAS_ENTRYNOTDEPLOYED = "BIZ2550E";
   public static final String ADMIN_WAS_ENTRYDEPLOYED = "BIZ2551I";
   public static final String ADMIN_WAS_STARTENTRYISSUED = "BIZ2552W";
   public static final String ADMIN_WAS_NO_CONTAINER_FOUND = "BIZ2564E";
   public static final String ADMIN_WAS_ALREADY_DEPLOYED = "BIZ2565W";

   public static final String ADMIN_WAS_NULL_JMSLSRCONFIGFILE = "BIZ2566E";
   public static final String ADMIN_WAS_APPENDJMSCONFIG_EXCEPTION = "BIZ2567E";

   public static final String ADMIN_WAS_APP_SERVER_INVALID = "BIZ2558E";
   public static final String ADMIN_WAS_FILE_STARTS_WITH_NOT_IN_JAR = "BIZ2556E";
   public static final String ADMIN_WAS_FILE_WITH_EXT_NOT_IN_JAR = "BIZ2555E"	;
   public static final String ADMIN_WAS_NO_SERVLET_ENGINE_FOUND = "BIZ2559E";
   public static final String ADMIN_WAS_NODE_NAME_INVALID = "BIZ2557E"	;
   public static final String ADMIN_WAS_INVLD_DESCRIPTORFILE = "BIZ2569E"	;
   public static final String ADMIN_WAS_NO_DD_FILE = "BIZ2560E"	;
   public static final String ADMIN_WAS_NO_DS_EXIST = "BIZ2561E"	;
   public static final String ADMIN_WAS_NO_WEBAPP_EXIST = "BIZ2562E";
   public static final String ADMIN_WAS_FILE_NOT_IN_JAR = "BIZ2554E"	;
   public static final String ADMIN_WAS_STOPENTRYISSUED = "BIZ2553W"	;
   public static final String ADMIN_WAS_INVLD_PARMS = "BIZ2563E"	;
    public static final String ADMIN_WAS_JETACE_ERROR = "BIZ2570W"	;
    public static final String ADMIN_WAS_INITIALISING = "BIZ2568I"	;
   public static final String ADMIN_WAS_CLASS_NOT_FOUND = "BIZ2577E"	;

   public static final String ADMIN_JMS_SCRIPTDEPLOYED = "BIZ2600W";
   public static final String ADMIN_JMS_SCRIPTFAILED = "BIZ2601E";
   public static final String ADMIN_JMS_BADSCRIPTNAME = "BIZ2602E";
   public static final String ADMIN_JMS_BADJMSADMINCONFIG = "BIZ2603E";
   public static final String ADMIN_JMS_BADINSTALLDIR = "BIZ2604E";
   public static final String ADMIN_JMS_ERRRORLDAPPWFILE = "BIZ2605E";

   /**
    * The MQ plug-in logs this at trace level 1 with inserts {script, queue manager} when runmqsc
    * returns 0.
    */
   public static final String ADMIN_MQ_SCRIPTDEPLOYED = "BIZ2650I";
   /**
    * Inserts are {script, queue manager, return code, process message}; the MQ plug-in uses this
    * both when the process utility reports Status.ERROR and when runmqsc returns a code other than
    * 0, 10 or 20.
    */
   public static final String ADMIN_MQ_MQSCUNEXPECTEDERROR = "BIZ2651E";
   /**
    * Its only insert is the script's absolute path, resolved against the resource directory,
    * logged when that path is missing or is not a plain file.
    */
   public static final String ADMIN_MQ_BADSCRIPTNAME = "BIZ2652E";
   /**
    * Inserts are {script, queue manager, exception message}; used when either strmqm or runmqsc
    * throws an IOException on launch.
    */
   public static final String ADMIN_MQ_PROCESSIOEXCEPTION = "BIZ2653E";
   /**
    * Logged with inserts {queue manager, script} when strmqm returns 16, and also before strmqm is
    * run when the name fails the naming check, for example a 49-character name or one containing a
    * space.
    */
   public static final String ADMIN_MQ_QMANAGERNOTEXIST = "BIZ2654E";
   /**
    * Logged when strmqm returns anything but 0, 5, 16 or 119, with the process message as the
    * third insert.
    */
   public static final String ADMIN_MQ_QMANAGERBADSTART = "BIZ2655E";
   /**
    * Logged at trace level 2 rather than 4 for runmqsc return code 10, and in that case the
    * plug-in returns Status.UNKNOWN instead of Status.ERROR.
    */
   public static final String ADMIN_MQ_MQSCSYNTAXORNOTPROCESSEDERROR = "BIZ2656E";
   /**
    * The first insert is the text true or false, telling whether the resource directory is null;
    * the second is the script name, which may itself be null.
    */
   public static final String ADMIN_MQ_RUNMQSCNULLARGUMENTS = "BIZ2657E";
   /**
    * Used for runmqsc return code 20, which the plug-in reports as Status.ERROR.
    */
   public static final String ADMIN_MQ_MQSC_20 = "BIZ2658E";


   public static final String ADMIN_MQAK_FILEDEPLOYED = "BIZ2700I";
   public static final String ADMIN_MQAK_DESTINATIONMUSTEXIST = "BIZ2701E";
   public static final String ADMIN_MQAK_DESTINATIONISNOTDIRECTORY = "BIZ2702E";
   public static final String ADMIN_MQAK_SOURCEFILEMUSTEXIST = "BIZ2703E";
   public static final String ADMIN_MQAK_EXCEPTION = "BIZ2704E";
   public static final String ADMIN_MQAK_INSTANDRESOURCENOTNULL = "BIZ2705E";
   public static final String ADMIN_MQAK_SOURCEMUSTBEFILE = "BIZ2706E";

   public static final String ADMIN_PAM_INVALID_XML_DOCUMENT = "BIZ2750E";
   public static final String ADMIN_PAM_API_ERROR = "BIZ2751E";
   public static final String ADMIN_PAM_INVALID_CONNECTION = "BIZ2752E";
   public static final String ADMIN_PAM_UNABLE_TO_INIT_CONNECTION = "BIZ2753E";
   public static final String ADMIN_PAM_PROCESS_DEPLOYED = "BIZ2754I";
   									// In success end, the PAM plugin succeeded in both the
   									// attempt to deploy and the attempt to set the processes to a valid state
   public static final String ADMIN_PAM_PROCESS_DEPLOYED_FAILED = "BIZ2755E";
   									// In error end, the PAM plugin encountered problems with one/both of
   									// the attempt to deploy and the attempt to set the processes to a valid state


   public static final String ADMIN_MQWF_OKSTATUS = "BIZ2800I";
   public static final String ADMIN_MQWF_UNKNOWNSTATUS = "BIZ2801W";
   public static final String ADMIN_MQWF_WARNINGSTATUS = "BIZ2802W";
   public static final String ADMIN_MQWF_ERRORSTATUS = "BIZ2803E";
   public static final String ADMIN_MQWF_FDLFILENOTFOUND = "BIZ2804E";


   public static final String ADMIN_XML2LDAP_ERRORSTATUS = "BIZ2851E";
   public static final String ADMIN_XML2LDAP_EPICDIREXCEPTION = "BIZ2852E";


   public static final String ADMIN_DI_NONZERO_DICALL = "BIZ2900E";
   public static final String ADMIN_DI_NONZERO_INIT_RETURN_CODE = "BIZ2901E";
   public static final String ADMIN_DI_DLL_NOT_IN_PATH = "BIZ2902E";

   public static final String ADMIN_SOLUCOPY_FILEDEPLOYED = "BIZ2950I";
   public static final String ADMIN_SOLUCOPY_DESTINATIONMUSTEXIST = "BIZ2951E";
   public static final String ADMIN_SOLUCOPY_DESTINATIONISNOTDIRECTORY = "BIZ2952E";
   public static final String ADMIN_SOLUCOPY_SOURCEFILEMUSTEXIST = "BIZ2953E";
   public static final String ADMIN_SOLUCOPY_EXCEPTION = "BIZ2954E";
   public static final String ADMIN_SOLUCOPY_INSTANDRESOURCENOTNULL = "BIZ2955E";
   public static final String ADMIN_SOLUCOPY_SOURCEMUSTBEFILE = "BIZ2956E";

   public static final String ADMIN_PD_ERROR_STATUS = "BIZ3000E";
   public static final String ADMIN_PD_UNKNOWN_STATUS = "BIZ3001W";
	public static final String ADMIN_PD_MOVEFILE_ERROR = "BIZ3002E";

   public static final String ADMIN_UTIL_XML_PARSE_EXCEPTION = "BIZ3050E";
   public static final String ADMIN_UTIL_IOEXCEPTION_CLOSING_FILE = "BIZ3051E";

   	/**
   	 * Service tracers log this on method entry with inserts {method name, argument text}, where
   	 * the argument text joins each parameter as "String = value".
   	 */
   	public static final String SERVICE_COMMON_ENTRY = "common.entry";
	/**
	 * Logged on method exit with inserts {method name, "Status = " followed by the returned
	 * status}.
	 */
	public static final String SERVICE_COMMON_EXIT = "common.exit";
	public static final String SERVICE_COMMON_EXIT_VOID = "common.exitVoid";

   public static final String ADMIN_FRAMEWORK_INVOCATION_EXCEPTION = "BIZ2007E";
   public static final String ADMIN_FRAMEWORK_PARSE_EXCEPTION = "BIZ2005E";
   public static final String ADMIN_FRAMEWORK_PLUGIN_EXCEPTION = "BIZ2008E";
   public static final String ADMIN_FRAMEWORK_RESOURCE_HANDLER_DELETE_RESOURCE = "BIZ2004E";
   public static final String ADMIN_FRAMEWORK_RESOURCE_HANDLER_DELETE_TEMP = "BIZ2002W";
   public static final String ADMIN_FRAMEWORK_RESOURCE_HANDLER_INVALID_DIR = "BIZ2001E";
   public static final String ADMIN_FRAMEWORK_RESOURCE_HANDLER_UNKNOWN_TYPE = "BIZ2003E";
   public static final String ADMIN_FRAMEWORK_RESOURCE_UTILITY_INVALID_INPUT = "BIZ2006E";
   public static final String ADMIN_FRAMEWORK_RESOURCE_UTILITY_COPY_SELF = "BIZ2009E";
   public static final String ADMIN_FRAMEWORK_RESOURCE_UTILITY_MKDIRS = "BIZ2010E";

   public static final String ADMIN_FRAMEWORK_PARSE_XML_INVALID = "BIZ2011E";

	public static final String ADMIN_UNDEPLOY_EXCEPTION = "BIZ2050E";

	public static final String SERVICE_FRAMEWORK_PLUGIN_STATUS = "deploy.framework.plugin.status";
	public static final String SERVICE_FRAMEWORK_PLUGIN_STATUS_NULL = "deploy.framework.plugin.status.null";
	public static final String SERVICE_DEPLOY_PROCESS_RESULT = "deploy.processResult";
	public static final String SERVICE_FRAMEWORK_PARSE_XML_INVALID = "deploy.framework.parser.invalid.xml";

	private static final String cmvcID = "@(#) src/java/com/ibm/btobi/deploy/Messages.java, BPIP.deploy, M210, M210-L010611.1 1.44.1.3 01/06/11 17:24:49";
   public static final String copyrightNotice = "(C) Copyright IBM Corp. 2001";

   /**
    * Belongs to the common 33xx series even though it is declared apart from that block.
    */
   public static final String ADMIN_COMMON_MALFORMEDURL_EXCEPTION = "BIZ3307E";

	/**
	 * These codes continue the WAS 257x series; the two SERVICE_WAS keys after them are dotted
	 * text keys for service traces rather than BIZ codes.
	 */
	public static final String ADMIN_WAS_AUTHENTICATION_FAILED = "BIZ2574E";
	public static final String ADMIN_WAS_NO_ORB_SECURITYCONTEXT = "BIZ2573E";
	public static final String ADMIN_WAS_NOAUTHENTICATION = "BIZ2571E";
	public static final String ADMIN_WAS_SECURITY_NOT_ENABLED = "BIZ2572I";
	public static final String SERVICE_WAS_ABOUTTOLOGIN = "deploy.framework.WASplugin.about_to_login";
	public static final String SERVICE_WAS_NULL_LOGINHELPER = "deploy.framework.WASplugin.NULL_LoginHelper";

	public static final String ADMIN_WAS_IMPORT_ERRORS = "BIZ2576E";
	public static final String ADMIN_WAS_IMPORT_WARNINGS = "BIZ2575W";
}
