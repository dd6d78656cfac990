/*
 * Expands "@{source:key=value,...}" parameters embedded in a string by replacing each one with a
 * value read from an LDAP directory or from the topology repository. expand scans the text and
 * cuts out each parameter body, honouring quotes and backslash escapes, then hands the body to
 * processParam. processParam picks the source from the text before the first ':' and dispatches to
 * processLdapParameter or processTopologyParameter. Both of those split the key=value list with
 * parseValues, check the required keys, fetch the value and apply adjustCase. The directory and
 * the two topology helpers are created lazily and kept per instance, while the tracers are static
 * and reassigned by every constructor call.
 */
package com.ibm.btobi.util;

import com.ibm.btobi.topology.tmapi.IDeployHelper;
import com.ibm.btobi.topology.tmapi.ISolutionManagementHelper;
import com.ibm.btobi.topology.tmapi.ITopology;
import com.ibm.btobi.topology.tmapi.ITopologyObject;
import com.ibm.btobi.topology.tmapi.TmapiException;
import com.ibm.btobi.topology.tmapi.TmapiPropertyNotFoundException;
import com.ibm.btobi.topology.tmapi.TmapiTopologyTypeNotFoundException;
import com.ibm.btobi.topology.tmapi.TopologyManagerFactory;
import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;
import com.ibm.epic.adapters.eak.common.AdapterDirectory;
import com.ibm.epic.adapters.eak.common.AdapterException;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ParameterMessageFormat {
	public static final String copyrightNotice = "(C) Copyright Example Corp. 2001";

	public static final String cmvcID =
	    "@(#) src/java/com/ibm/btobi/util/ParameterMessageFormat.java, BPIP.SM, M210, M210-L010611 1.7.1.3 01/06/08 13:43:40";

	/**
	 * Two characters long; expand adds its length to the match position to find where the
	 * parameter body starts.
	 */
	public static final String PARAM_START_DELIMITER = "@{";
	/**
	 * Closes a parameter only when it appears outside quotes; inside quotes it is kept as data.
	 */
	public static final char PARAM_END_DELIMITER = '}';

	/**
	 * The source prefixes are compared exactly, so "LDAP:" or "Top:" is rejected as an unknown
	 * source.
	 */
	public static final String LDAP_SOURCE = "ldap";
	public static final String TOPOLOGY_SOURCE = "top";

	/**
	 * expand treats this entity, in any letter case, exactly like a '"' character when scanning a
	 * parameter body.
	 */
	public static final String XML_QUOTE_STR = "&quot;";


	// Helpers cached as global attributes for performance only
	private ISolutionManagementHelper topologyHelper = null;
	/**
	 * The deploy and topology helpers are fetched from repository on first use and reused for
	 * later parameters.
	 */
	private IDeployHelper deployHelper = null;
	/**
	 * Static and shared by all instances; each constructor call overwrites both tracers with the
	 * cached ones.
	 */
	private static Tracer serviceTracer = null;
	private static Tracer adminTracer = null;
	/**
	 * Must be non-null before any "top:" parameter is processed, since both helper getters call
	 * it.
	 */
	private ITopology repository = null;

	/**
	 * Created on first use by getAdapterDirectory and kept for the life of this instance.
	 */
	private AdapterDirectory aDirectory = null;

	public ParameterMessageFormat(ITopology repository) {
		serviceTracer = TraceFactory.getCachedTracer("MANAGEMENT_SERVICE");
		adminTracer = TraceFactory.getCachedTracer("MANAGEMENT_ADMIN");
		this.repository = repository;
	}

	/**
	 * Applies the optional "case" keyword to a fetched value: "lower", "upper" and "asis" are
	 * matched ignoring case, and an absent keyword leaves the value unchanged. For example,
	 * case=Upper turns "abc" into "ABC", while case=title throws.
	 */
	private String adjustCase(String paramValue, Map values, String param) {
		String caseValue = (String) values.get("case");
		if (caseValue != null) {
			if (caseValue.equalsIgnoreCase("lower")) {
				paramValue = paramValue.toLowerCase();
			} else if (caseValue.equalsIgnoreCase("upper")) {
				paramValue = paramValue.toUpperCase();
			} else if (!caseValue.equalsIgnoreCase("asis")) {
				throw new IllegalArgumentException("Unexpected value (\""+caseValue+"\")"+
				    " for \"case\" keyword in parameter: "+param);
			}
		}
		return paramValue;
	}


	/**
	 * Copies text outside parameters unchanged and replaces each parameter with the result of
	 * processParam. For "uid:@{ldap:dn=x,name=uid}", "uid:" is copied, the body
	 * "ldap:dn=x,name=uid" is resolved, and scanning resumes after the '}'. A string without "@{"
	 * is returned as is. tsobj is only passed through to topology lookups.
	 */
	public String expand(ITopologyObject tsobj, String str) throws TmapiException, AdapterException {
		boolean gotAll = false;
		int sp, pos = 0, ep, i;
		StringBuffer buf = new StringBuffer();
		StringBuffer param = new StringBuffer();
		char ch;
		boolean inQuotes;

		if (serviceTracer.isLogging) {
			serviceTracer.writeEntry(this, "expand()", serviceTracer.dump(tsobj)+", "+
			    serviceTracer.dump(str));
		}

		// Stops either when no further start delimiter exists or when the last parameter closes
		// exactly at the end of the string.
		while (!gotAll && pos < str.length()) {
			if ((sp = str.indexOf(PARAM_START_DELIMITER, pos)) == -1) {
				// done
				buf.append(str.substring(pos));
				gotAll = true;
			} else {
				// found potential parameter delimiter
				buf.append(str.substring(pos, sp));
				// scan to look for non-quoted end delimiter
				inQuotes = false;
				ep = -1;
				param.setLength(0);

				// Collects the body into param, with quote entities already turned into '"', until
				// the first unquoted end delimiter.
				SCAN: for (i = sp+PARAM_START_DELIMITER.length(); i < str.length(); i++) {
					ch = str.charAt(i);
					// Check for XML quotation symbol, which counts as a quote
					if (ch == '&' && str.regionMatches(true, i, XML_QUOTE_STR, 0,
					    XML_QUOTE_STR.length())) {
						// Step over the rest of "&quot;" so the loop increment lands on the
						// character after it; the entity is matched case-insensitively, so
						// "&QUOT;" also counts as a quote and is passed on to parseValues as a
						// plain '"'.
						i += XML_QUOTE_STR.length()-1;  // adjust for for loop increment
						ch = '"';
					}
					// Quote characters toggle inQuotes but still fall through to be appended, so
					// that parseValues can see the quoting.
					switch (ch) {
					case '"' :
						inQuotes = !inQuotes;
						break;
					// Because the escaped character is consumed here, an escaped quote or brace
					// never toggles inQuotes or ends the parameter. A trailing backslash is
					// appended alone, and the scan then ends without a delimiter.
					case '\\' :
						// keep the escape and the escaped character for parseValues
						if (i+1 < str.length()) {
							param.append(ch);
							ch = str.charAt(++i);
						}
						break;
					// Outside quotes, the labelled break skips the append, so the brace itself is
					// left out of param; inside quotes, control falls out of the switch and the
					// brace is appended as text.
					case PARAM_END_DELIMITER :
						if (!inQuotes) {
							ep = i;
							break SCAN;
						}
					}
					param.append(ch);
				}
				// Reached when the string ends before an unquoted '}', for example when a quote is
				// never closed; sp is the index of the '@'.
				if (ep == -1) {
					throw new IllegalArgumentException("Unmatched start delimiter in "
					    +"text at character position "+sp+" (counting from 0)");
				}
				// The replacement is not rescanned, because pos moves past ep in the original
				// string; an "@{" inside a body is passed to processParam as plain text.
				buf.append(processParam(tsobj, param.toString()));
				pos = ep+1;
			}
		}

		if (serviceTracer.isLogging) {
			serviceTracer.writeExit(this, "expand()",
			    serviceTracer.dump(buf.toString()));
		}
		return buf.toString();
	}


	/**
	 * Builds the directory on the first call and returns the same object afterwards.
	 */
	protected AdapterDirectory getAdapterDirectory() {
		if (aDirectory == null) {
			aDirectory = new AdapterDirectory();
		}
		return aDirectory;
	}


	/**
	 * Asks the repository for this helper on the first call and caches it; if the repository
	 * returns null, the next call asks again.
	 */
	protected IDeployHelper getDeployHelper() throws TmapiException {
		if (serviceTracer.isLogging) {
			serviceTracer.writeEntry(this, "getDeployHelper()", null);
		}

		if (deployHelper == null) {
			deployHelper =
			    (IDeployHelper) repository.getHelper(3);
		}

		if (serviceTracer.isLogging) {
			serviceTracer.writeExit(this, "getDeployHelper()",
			    serviceTracer.dump(deployHelper));
		}

		return deployHelper;
	}


	/**
	 * Same lazy caching as getDeployHelper, but a different helper is requested from the
	 * repository.
	 */
	protected ISolutionManagementHelper getTopologyHelper() throws TmapiException {
		if (serviceTracer.isLogging) {
			serviceTracer.writeEntry(this, "getTopologyHelper()", null);
		}

		if (topologyHelper == null) {
			topologyHelper = (ISolutionManagementHelper)
			    repository.getHelper(1);
		}

		if (serviceTracer.isLogging) {
			serviceTracer.writeExit(this, "getTopologyHelper()",
			    serviceTracer.dump(topologyHelper));
		}

		return topologyHelper;
	}


	private static void main(String[] args) {
		unitTest();
	}


	/**
	 * Parses str from pos into a map of trimmed values keyed by allowed keywords. For
	 * "top:type=\"a,b\", name = x" with pos 4, the result is {type="a,b", name="x"}. Quote marks
	 * are dropped, but commas and '=' inside them are kept. A repeated key overwrites the earlier
	 * value, and an empty tail yields an empty map.
	 */
	public Map parseValues(String str, int pos, String[] keywords) {
		Map values = new HashMap(10);

		String key = null;
		StringBuffer buf = new StringBuffer();
		boolean expectKey = true;
		boolean inQuotes = false;
		char ch;

		if (serviceTracer.isLogging) {
			serviceTracer.writeEntry(this, "parseValues()",
			    serviceTracer.dump(str)+", "
			    +serviceTracer.dump(pos)+", "
			    +serviceTracer.dump(keywords));
		}

		for (int i = pos; i < str.length(); i++) {
			ch = str.charAt(i);

			switch (ch) {
			// A backslash as the very last character makes charAt throw
			// StringIndexOutOfBoundsException.
			case '\\' :
				// The backslash escape character "\" must escape
				// the two specials backslash itself "\\" and quote "\"";
				i++;
				ch = str.charAt(i);
				if (ch == '\\' || ch == '"') {
					buf.append(ch);
				} else {
					throw new IllegalArgumentException("Invalid escape sequence '"
					    +"\\"+ch
					    +"' in parameter: "+str);
				}
				break;
			// Quote characters only switch quoting on and off and are never stored, so trim also
			// strips any spaces that were inside quotes at either end of a value.
			case '\"' :
				inQuotes = !inQuotes;
				break;
			// An unquoted comma ends a key=value pair. A comma before any '=' in a pair, such as a
			// leading or doubled comma, throws; a trailing comma after a complete pair is
			// accepted.
			case ',' :
				if (inQuotes) {
					buf.append(ch);
					continue;
				}
				if (expectKey) {
					throw new IllegalArgumentException("unexpected ',' in parameter: "+str);
				}
				expectKey = true;
				values.put(key, buf.toString().trim());
				key = null;
				buf.setLength(0);
				break;
			// An unquoted '=' ends the key, so a second unquoted '=' in the same pair throws. The
			// trimmed key must equal one of keywords exactly, including letter case.
			case '=' :
				if (inQuotes) {
					buf.append(ch);
					continue;
				}
				if (!expectKey) {
					throw new IllegalArgumentException("Uexpected '=' in parameter: "+str);
				}
				expectKey = false;
				key = buf.toString().trim();
				boolean found = false;
				// The assignment inside the loop condition leaves found true and stops at the
				// first matching keyword.
				for (int j = 0; j < keywords.length && !(found = keywords[j].equals(key));
				    j++) {}
				if (!found) {
					throw new IllegalArgumentException("Invalid keyword (\"" +key+ "\")"
					    +" in parameter: " +str);
				}
				buf.setLength(0);
				break;
			default :
				buf.append(ch);
			}

		}
		// Catches trailing text with no '=', such as "view " in "ldap:view ".
		if (expectKey && buf.length() != 0) {
			throw new IllegalArgumentException("Parameter key without value in "
			    +"parameter: "+str);
		}

		// The last pair has no closing comma, so it is stored here; "name=" stores an empty
		// string.
		if (key != null) {
			values.put(key, buf.toString().trim());
		}

		if (serviceTracer.isLogging) {
			serviceTracer.writeExit(this, "parseValues()", serviceTracer.dump(values));
		}
		return values;
	}


	/**
	 * Resolves "ldap:dn=...,name=...[,case=...]" by querying the directory for one attribute of
	 * the given entry. The value comes from the first element of the first result entry, which
	 * matches the single attribute name requested.
	 */
	public String processLdapParameter(String param, int pos) throws AdapterException {
		String value;

		if (serviceTracer.isLogging) {
			serviceTracer.writeEntry(this, "processLdapParameter()",
			    serviceTracer.dump(param)+", "+serviceTracer.dump(pos));
		}

		String[] nameKeys = {"dn", "name", "case"};
		Map values = parseValues(param, pos, nameKeys);

		String dn = (String) values.get("dn");
		if (dn == null) {
			throw new IllegalArgumentException("Distinguished name (\"dn\" keyword)"
			    +" missing in parameter: "+param);
		}

		String name = (String) values.get("name");
		if (name == null) {
			throw new IllegalArgumentException("Attribute name (\"name\" keyword)"
			    +" missing in parameter: "+param);
		}

		// Only one attribute is requested, so the first element of the returned values is the one
		// wanted.
		String[] attrNames = {name};
		Object[] result;
		result = getAdapterDirectory().getQueryResult(dn,
		    attrNames);

		Object[] attrs = (Object[]) result[0];
		// Value can be either a byte[] or another object;
		// only its string value is returned
		Object attr = attrs[0];
		if (attr == null) {
			throw new IllegalArgumentException("Attribute was not found in parameter: "
			    +param);
		}

		value = null;
		// Byte arrays are decoded with the platform default charset; any other value is turned
		// into text with toString.
		if (attr instanceof byte[]) {
			value = new String((byte[])attr);
		} else {
			value = attr.toString();
		}

		value = adjustCase(value, values, param);

		if (serviceTracer.isLogging) {
			serviceTracer.writeExit(this, "processLdapParameter()",
			    serviceTracer.dump(value));
		}
		return value;
	}


	/**
	 * Splits the body at its first ':' into source and position. For "ldap:dn=a:b,name=uid",
	 * source is "ldap" and pos is 5; later colons stay part of the values. A body with no ':'
	 * throws.
	 */
	public String processParam(ITopologyObject tsobj, String param) throws
	    TmapiException, AdapterException {
		String value;
		String source;

		if (serviceTracer.isLogging) {
			serviceTracer.writeEntry(this, "processParam()",
			    serviceTracer.dump(tsobj)+", "+serviceTracer.dump(param));
		}

		int pos = param.indexOf(':');
		if (pos == -1) {
			throw new IllegalArgumentException("Incorrect format in parameter - expecting"
			    +" ':': "+param);
		}

		source = param.substring(0, pos);
		pos = pos+1;

		if (source.equals(LDAP_SOURCE)) {
			// try LDAP directory
			value = processLdapParameter(param, pos);
		} else if (source.equals(TOPOLOGY_SOURCE)) {
			// try topology
			value = processTopologyParameter(tsobj, param, pos);

		} else {
			// Unknown source
			throw new IllegalArgumentException("Unknown data source ("
			    +source+") in parameter: "+param);
		}

		if (serviceTracer.isLogging) {
			serviceTracer.writeExit(this, "processParam()", serviceTracer.dump(value));
		}
		return value;
	}


	/**
	 * Resolves "top:" parameters. It checks view, type and name, optionally swaps tsobj for a
	 * facility found by comp and subcomp, and then asks the topology helper for the named
	 * property. Only the property-not-found and type-not-found failures become
	 * IllegalArgumentException; other TmapiExceptions propagate to the caller.
	 */
	public String processTopologyParameter(
	ITopologyObject tsobj, String param, int pos)
	    throws TmapiException {

		String value = null;

		if (serviceTracer.isLogging) {
			serviceTracer.writeEntry(this, "processTopologyParameter()",
			    serviceTracer.dump(tsobj)+", "
			    +serviceTracer.dump(param)+", "
			    +serviceTracer.dump(pos));
		}

		String[] topologyKeys = {"view", "comp", "subcomp",
		    "type", "name", "scope", "case"};
		Map values = parseValues(param, pos, topologyKeys);

		// physical view is the default
		int view = 2;
		String strVal = (String) values.get("view");
		if (strVal != null) {
			// Not extensible to other views but no need for now.
			if (strVal.equals("PhysicalView")) {
				view = 2;
			} else if (strVal.equals("LogicalView")) {
				view = 1;
			} else if (strVal.equals("SolutionView")) {
				view = 3;
			} else {
				throw new IllegalArgumentException("Unknown topology view "
				    +"(\"" +strVal+ "\") in parameter: "+param);
			}
		}

		strVal = (String) values.get("type");
		String typeArg = strVal;
		if (strVal == null) {
			throw new IllegalArgumentException("Topology type (\"type\" keyword)"
			    +" missing in parameter: "+param);
		}

		strVal = (String) values.get("name");
		String nameArg = strVal;
		if (strVal == null) {
			throw new IllegalArgumentException("Property name (\"name\" keyword)"
			    +" missing in parameter: "+param);
		}

		String comp = (String) values.get("comp");
		String subcomp = (String) values.get("subcomp");
		// The XOR is true when exactly one of the two keywords is present, for example comp=BFM
		// without subcomp.
		if ((comp == null ^ subcomp == null)) {
			throw new IllegalArgumentException("Neither or both of component"
			    +" (\"comp\" keyword) and subcomponent (\"subcomp\" keyword)"
			    +" must be specified in parameter: "+param);
		}

		// When both are given, the first facility returned replaces the caller's tsobj for the
		// lookup, so the tsobj passed in is ignored.
		if (comp != null && subcomp != null) {
			Collection expectFacility = getDeployHelper().findComponentSubcomponentFacility(comp,
			    subcomp);
			Iterator facIter = null;
			// Succeeds only if the collection is non-null, non-empty and its first element is
			// non-null.
			if (expectFacility != null &&
			    (facIter = expectFacility.iterator()) != null &&
			    facIter.hasNext() && (tsobj = (ITopologyObject) facIter.next()) != null) {
				// success
			} else {
				throw new IllegalArgumentException("Facility identified by comp=\""
				    +comp+"\", subcomp=\""+subcomp+"\" was not found in parameter: "+param);
			}
		}

		String typename = null;
		strVal = (String) values.get("scope");
		// The unknown-scope IllegalArgumentException thrown inside this try is not caught here,
		// because only the two Tmapi exceptions are handled.
		try {
			if (strVal != null) {
				if (strVal.equals("cs") || strVal.equals("facility")) {
					// For example, scope=cs gives "cs_category", which selects the lookup variant
					// that takes a type name.
					typename = strVal+"_category";
				} else {
					throw new IllegalArgumentException("Unknown topology scope "
					    +"(\"" +strVal+ "\") in parameter: "+param);
				}

				value = getTopologyHelper().findPropertyValue(
				    tsobj, view, typeArg, nameArg, typename);
			} else {
				value = getTopologyHelper().findPropertyValue(tsobj,
				    view, typeArg, nameArg);
			}
		} catch (TmapiPropertyNotFoundException ex) {
			throw new IllegalArgumentException(
			    "Unknown property for topology type in parameter: "+param);
		} catch (TmapiTopologyTypeNotFoundException ex) {
			throw new IllegalArgumentException("Topology object of requested "
			    +"type not found in parameter: "+param);
		}

		// A null result means the property exists but holds no value, which is reported
		// differently from an unknown property.
		if (value == null) {
			throw new IllegalArgumentException("Property is valid for topology "
			    +"object but has not been set in parameter: "+param);
		}

		value = adjustCase(value, values, param);

		if (serviceTracer.isLogging) {
			serviceTracer.writeExit(this, "processTopologyParameter()",
			    serviceTracer.dump(value));
		}
		return value;
	}


	/**
	 * Runs a fixed series of expand calls against the live topology and directory and prints each
	 * result. Cases that should fail report their exception as expected. Each case catches
	 * Throwable so that later cases still run, and tsobj stays null, so topology cases without
	 * comp and subcomp look up against a null object.
	 */
	protected static void unitTest() {
		com.ibm.btobi.topology.tmapi.ITopologyObject tsobj = null;

		try {
			com.ibm.btobi.topology.tmapi.ITopology topology =
			    TopologyManagerFactory.getTopologyManager().getTopology();

			ParameterMessageFormat format = new ParameterMessageFormat(topology);
			String str;

			try {
				// Both "&quot;" and "&QUOT;" act as quotes, so the commas inside the dn stay in
				// the value instead of splitting the pairs.
				str = "uid:@{ldap:dn=&quot;uid=jsmith,o=ePICUsers,o=epic&QUOT;,name=uid,case=lower}" +
				    " pw:@{ldap:dn=&quot;uid=jsmith,o=ePICUsers,o=epic&QUOT;,name=userPassword,case=upper}";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(null, str);
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("ERROR: unexpected exception thrown: "+ex);
				ex.printStackTrace();
			}

			try {
				// The '}' inside the quoted dn is kept as text, so the parameter ends only at the
				// final brace.
				str = "@{ldap:dn=&quot;cn=WSBIAdmin,o=ePICUsers,o}=epic&QUOT;,name=uid}";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(null, str);
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("ERROR: unexpected exception thrown: "+ex);
				ex.printStackTrace();
			}

			try {
				str = "@{ldap:dn=\"cn=WSBIAdmin,o=ePICUsers,o=epic\",name=userPassword}";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(null, str);
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("ERROR: unexpected exception thrown: "+ex);
				ex.printStackTrace();
			}

			try {
				str = "@{ldap:dn=\"cn=NoUser,o=ePICUsers,o=epic\",name=notHere}";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(null, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: object doesn't exist:\n\t"+ex);
				ex.printStackTrace();
			}

			try {
				str = "@{ldap:dn=\"cn=WSBIAdmin,o=ePICUsers,o=epic\",name=notHere}";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(null, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: attribute doesn't exist on object:\n\t" +
				    ex);
				ex.printStackTrace();
			}

			try {
				// Spaces around keys and values are trimmed, so "type = ComputerSystem  " yields
				// the key "type" with the value "ComputerSystem".
				str = "@{top:comp=BFM,subcomp = WAS,type = ComputerSystem  ,name=hostname}";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(tsobj, str);
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("ERROR: unexpected exception thrown:\n\t"+ex);
				ex.printStackTrace();
			}

			try {
				str = "@{top:comp=BFM,subcomp = WAS,type = ComputerSystem  ,name=invalidName}";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(tsobj, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: property not found:\n\t"+ex);
				ex.printStackTrace();
			}

			try {
				str = "@{top:comp=AM,subcomp = SAP,type = im  ,name=component}";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(tsobj, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: facility not found:\n\t"+ex);
				ex.printStackTrace();
			}

			try {
				// scope=cs makes the lookup use the type name "cs_category".
				str = "@{top:comp=BFM,subcomp = WAS,type = _r_im  ,name=component, scope=cs}";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(tsobj, str);
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("ERROR: unexpected exception thrown:\n\t"+ex);
				ex.printStackTrace();
			}

			try {
				// After escapes, the type value is comma,slash\quote" because "\\" gives a
				// backslash, "\"" gives a quote, and the quoted comma is kept.
				str = "@{top:view=PhysicalView,comp=BFM, subcomp = WAS, type=\"comma,slash\\\\quote\\\"\", name = hello}";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(tsobj, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: rubbish in values:\n\t"+ex);
				ex.printStackTrace();
			}

			try {
				// No comp or subcomp is given, so the null tsobj is passed straight to the
				// topology helper.
				str = "@{top:view=PhysicalView,type=_p_unknown, name = hello}";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(tsobj, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: type not found:\n\t"+ex);
				ex.printStackTrace();
			}

			try {
				// The quoted dn keeps its commas and inner spaces, and the trailing spaces after
				// myAttr are trimmed.
				str = "@{ldap:dn=\"o=Example, c=GB, o=hello\", name = myAttr  }";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(tsobj, str);
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("ERROR: unexpected exception thrown:\n\t"+ex);
				ex.printStackTrace();
			}

			try {
				// "view" has no '=', so parseValues throws for a key without a value.
				str = ">>>@{ldap:view }<<<";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(null, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: key only:\n\t"+ex);
			}

			try {
				// "view" is not among the ldap keywords, so parseValues throws for an invalid
				// keyword.
				str = ">>>@{ldap:view=1 }<<<";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(null, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: no dn or name keywords:\n\t"+ex);
			}

			try {
				str = ">>>@{top:view=1 }<<<";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(tsobj, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: no type or name keywords:\n\t"+ex);
			}

			try {
				// "Strange" matches none of the three view names accepted by
				// processTopologyParameter.
				str = ">>>@{top:view=Strange,type=ComputerSystem,name=hostname}<<<";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(tsobj, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: unknown view:\n\t"+ex);
			}

			try {
				// "fred" is neither "ldap" nor "top", so processParam throws.
				str = ">>>@{fred:view=1 }<<<";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(tsobj, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: unknown source:\n\t"+ex);
			}

			try {
				// expand keeps "\d" as it is, and parseValues then rejects it because only "\\"
				// and "\"" are valid escapes.
				str = ">>>@{top:view=\\d1 }<<<";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(tsobj, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: invalid escaped character:\n\t"+ex);
			}

			try {
				// The quote is never closed, so the '}' counts as quoted text and expand throws
				// for an unmatched start delimiter.
				str = ">>>@{top:type=t1,name=\"my name}<<<";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(tsobj, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: unknown source:\n\t"+ex);
			}

			try {
				str = "The parameter to be parsed is @{top:view=1," +
				    "subcomp = mySub, type=\"comma,slash\\\\quote\\\"\", name = hello}. So how did it do?";
				System.out.println("\nTest string is \""+str+"\"");
				str = format.expand(tsobj, str);
				System.out.println("ERROR: should have thrown an exception");
				System.out.println("Result string is \""+str+"\"");
			} catch (Throwable ex) {
				System.out.println("Expected exception: must have both or neither:\n\t"+ex);
			}

		} catch (Throwable ex) {
			System.out.println("Exception getting format object: "+ex);
			ex.printStackTrace();
		}
	}

}
