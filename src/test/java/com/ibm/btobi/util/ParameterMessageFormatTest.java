/*
 * Tests ParameterMessageFormat.expand, which replaces @{source:key=value,...} parameters in text
 * with values from one of two sources: "top" reads topology objects and "ldap" reads directory
 * entries. Before each test, load gives it a fresh temp copy of the sample topology and a new
 * format bound to that copy. The LDAP test starts an in-memory UnboundID server on a free loopback
 * port and points btobi.ldap.url at it for the AdapterDirectory stub to read. A last test calls
 * parseValues directly and checks that each malformed parameter is rejected with
 * IllegalArgumentException.
 */
package com.ibm.btobi.util;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.btobi.topology.tmapi.IDeployHelper;
import com.ibm.btobi.topology.tmapi.ITopology;
import com.ibm.btobi.topology.tmapi.ITopologyObject;
import com.ibm.btobi.topology.tmapi.TopologyManagerFactory;
import com.ibm.epic.adapters.eak.common.AdapterException;
import com.unboundid.ldap.listener.InMemoryDirectoryServer;
import com.unboundid.ldap.listener.InMemoryDirectoryServerConfig;
import com.unboundid.ldap.listener.InMemoryListenerConfig;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Parameters expanded from a copy of the sample topology and from an in-memory LDAP directory.
 */
class ParameterMessageFormatTest
{
  @TempDir
  Path dir;

  ITopology topology;
  ParameterMessageFormat format;

  @BeforeEach
  void load() throws Exception
  {
    Path file = dir.resolve("topology.xmi");
    Files.copy(Path.of("topology/topology.xmi"), file);
    topology = TopologyManagerFactory.getTopologyManager().getLocalTopology(file.toFile());
    format = new ParameterMessageFormat(topology);
  }

  /**
   * Takes the first facility found for comp/subcomp; if none is found, next() throws
   * NoSuchElementException. ManagerHelperTest uses this helper too.
   */
  static ITopologyObject facility(ITopology topology, String comp, String subcomp) throws Exception
  {
    return (ITopologyObject)((IDeployHelper)topology.getHelper(3)).findComponentSubcomponentFacility(comp, subcomp).iterator().next();
  }

  @Test
  void expandsTopologyValues() throws Exception
  {
    ITopologyObject queueManager = facility(topology, "BFM", "MQ");
    // Text around the parameters is kept as is; each of the three parameters is replaced in place.
    assertEquals("QM1 on localhost in /opt/mqm", format.expand(queueManager,
        "@{top:type=_r_mq,name=queueManager} on @{top:type=ComputerSystem,name=hostname} in @{top:scope=cs,type=_p_mq,name=installDir}"));
    // With a null object, comp and subcomp pick the facility, and blanks around keys and values,
    // as in "type = _r_im  ", are ignored.
    assertEquals("IM", format.expand(null, "@{top:comp=BFM,subcomp = WAS,type = _r_im  ,name=component, scope=cs}"));
    // view and comp=GW select another facility than queueManager, and case=upper upper-cases the
    // value read there.
    assertEquals("/OPT/MQM-GATEWAY", format.expand(queueManager, "@{top:view=LogicalView,comp=GW,subcomp=MQ,type=_p_mq,name=installDir,case=upper}"));
    // unknown type, unknown property, property not set, no facility
    assertThrows(IllegalArgumentException.class, () -> format.expand(queueManager, "@{top:type=_p_unknown,name=hello}"));
    assertThrows(IllegalArgumentException.class, () -> format.expand(queueManager, "@{top:type=ComputerSystem,name=invalidName}"));
    assertThrows(IllegalArgumentException.class, () -> format.expand(null, "@{top:comp=BFM,subcomp=WAS,type=_r_was,name=port}"));
    assertThrows(IllegalArgumentException.class, () -> format.expand(null, "@{top:comp=AM,subcomp=SAP,type=_r_im,name=component}"));
  }

  @Test
  void expandsDirectoryValues() throws Exception
  {
    InMemoryDirectoryServerConfig config = new InMemoryDirectoryServerConfig("o=epic");
    // A null schema turns off schema checking in the in-memory server, so the minimal entries
    // below are accepted.
    config.setSchema(null);
    // Port 0 lets the system choose a free port, read back with getListenPort.
    config.setListenerConfigs(InMemoryListenerConfig.createLDAPConfig("ldap", InetAddress.getLoopbackAddress(), 0, null));
    InMemoryDirectoryServer server = new InMemoryDirectoryServer(config);
    // Parents are added before children, since an LDAP entry needs its parent to exist.
    server.add("dn: o=epic", "objectClass: organization", "o: epic");
    server.add("dn: o=ePICUsers,o=epic", "objectClass: organization", "o: ePICUsers");
    server.add("dn: uid=jsmith,o=ePICUsers,o=epic", "objectClass: person", "uid: jsmith", "userPassword: Secret");
    server.startListening();
    System.setProperty("btobi.ldap.url", "ldap://127.0.0.1:" + server.getListenPort());
    try {
      // The dn is quoted with &quot; in either case, so its commas do not split it into keys.
      String dn = "dn=&quot;uid=jsmith,o=ePICUsers,o=epic&QUOT;";
      // case applies per parameter: uid is upper-cased, the password is left unchanged.
      assertEquals("uid:JSMITH pw:Secret", format.expand(null, "uid:@{ldap:" + dn + ",name=uid,case=upper} pw:@{ldap:" + dn + ",name=userPassword}"));
      // The entry exists but lacks the attribute, so the error is IllegalArgumentException and not
      // a directory failure.
      assertThrows(IllegalArgumentException.class, () -> format.expand(null, "@{ldap:" + dn + ",name=notHere}"));
      // A dn with no entry fails in the directory read, which the stub reports as
      // AdapterException.
      assertThrows(AdapterException.class, () -> format.expand(null, "@{ldap:dn=\"uid=nobody,o=epic\",name=uid}"));
    } finally {
      // The server is stopped and the property cleared even when an assertion fails, so no later
      // test sees this URL.
      server.shutDown(true);
      System.clearProperty("btobi.ldap.url");
    }
  }

  @Test
  void rejectsMalformedParameters() throws Exception
  {
    // Start index 2 skips "x:". The quoted value keeps its comma and '=', the repeated key a keeps
    // its last value, and the escapes \\ and \" become \ and ".
    Map values = format.parseValues("x:a = \"x,y=\" ,b=\\\\\\\"q,a=last", 2, new String[] {"a", "b"});
    assertEquals("last", values.get("a"));
    assertEquals("\\\"q", values.get("b"));
    // Start index 0 reads text with no source prefix.
    assertEquals("x,y=", format.parseValues("a=\"x,y=\"", 0, new String[] {"a"}).get("a"));
    // The >>> <<< cases check that a bad parameter is also found inside surrounding text.
    String[] malformed = {
      ">>>@{fred:view=1 }<<<",                                        // unknown source
      "@{top type=t}",                                                // no ':'
      ">>>@{ldap:view }<<<",                                          // key without value
      ">>>@{ldap:view=1 }<<<",                                        // keyword of another source
      "@{ldap:name=uid}",                                             // no dn
      "@{top:name=hostname}",                                         // no type
      ">>>@{top:view=Strange,type=ComputerSystem,name=hostname}<<<",  // unknown view
      "@{top:subcomp = mySub, type=t, name = hello}",                 // subcomp without comp
      "@{top:type=ComputerSystem,name=hostname,scope=zone}",          // unknown scope
      "@{top:comp=BFM,subcomp=MQ,type=ComputerSystem,name=hostname,case=title}", // unknown case
      ">>>@{top:view=\\d1 }<<<",                                      // bad escape
      "@{top:,type=t,name=n}",                                        // ',' without key
      "@{top:type=t=u,name=n}",                                       // second '='
      ">>>@{top:type=t1,name=\"my name}<<<",                          // unmatched delimiter
    };
    // Each text is passed as the assertion message, so a failure names its case.
    for (String text : malformed)
      assertThrows(IllegalArgumentException.class, () -> format.expand(null, text), text);
  }
}
