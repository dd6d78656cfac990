/*
 * Tests ManagerHelper.getManagers on a copy of the sample topology in a JUnit temp dir, so any
 * change the test makes lands in that copy rather than in topology/topology.xmi. It finds the
 * BFM/MQ facility with ParameterMessageFormatTest.facility and asks for its "MonitorManager"
 * managers. The managers helper keys each returned manager by its name without the timestamp, so
 * names and expanded properties can be compared. The test then gives one manager a parameter that
 * cannot be expanded, and checks that manager drops out.
 */
package com.ibm.btobi.util;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.btobi.topology.tmapi.ITopology;
import com.ibm.btobi.topology.tmapi.ITopologyObject;
import com.ibm.btobi.topology.tmapi.ITopologyObjectManager;
import com.ibm.btobi.topology.tmapi.TopologyManagerFactory;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The managers of a facility of the sample topology, copied with their properties expanded.
 */
class ManagerHelperTest
{
  @TempDir
  Path dir;

  @Test
  void copiesManagersWithExpandedProperties() throws Exception
  {
    Path file = dir.resolve("topology.xmi");
    Files.copy(Path.of("topology/topology.xmi"), file);
    ITopology topology = TopologyManagerFactory.getTopologyManager().getLocalTopology(file.toFile());
    ITopologyObject queueManager = ParameterMessageFormatTest.facility(topology, "BFM", "MQ");

    // TreeMap sorts the names, so the expected key list is alphabetical whatever order getManagers
    // returns.
    TreeMap managers = managers(new ManagerHelper().getManagers(topology, queueManager, "MonitorManager"));
    assertEquals("[BFM queue manager administration, Queue manager monitor]", managers.keySet().toString());
    Properties admin = (Properties)managers.get("BFM queue manager administration");
    assertEquals("/opt/mqm", admin.getProperty("installDir"));
    assertEquals("QM1", admin.getProperty("queueManager"));
    Properties monitor = (Properties)managers.get("Queue manager monitor");
    assertEquals("localhost", monitor.getProperty("host"));
    assertEquals("60", monitor.getProperty("pollInterval"));

    // a manager whose properties cannot be expanded is left out
    ITopologyObjectManager original = (ITopologyObjectManager)queueManager.getManagers(null).iterator().next();
    // The first manager of the facility is the administration one, as the next assertion shows;
    // its unknown type makes expansion fail.
    original.setProperty("queueManager", "@{top:type=_p_unknown,name=queueManager}");
    assertEquals("[Queue manager monitor]", managers(new ManagerHelper().getManagers(topology, queueManager, "MonitorManager")).keySet().toString());
    // Asking for the topology itself gives null, not an empty collection.
    assertNull(new ManagerHelper().getManagers(topology, topology, "MonitorManager"));
  }

  /** The managers by name less the timestamp, with their properties. */
  static TreeMap managers(Collection managers)
  {
    TreeMap byName = new TreeMap();
    for (Iterator i = managers.iterator(); i.hasNext();) {
      ITopologyObjectManager manager = (ITopologyObjectManager)i.next();
      // The suffix is 23 characters: 10 for dd.dd.dddd, 1 space and 12 for dd:dd:dd:ddd. The
      // leading \D stops a longer run of digits from passing as the day.
      assertTrue(manager.getName().matches(".*\\D\\d\\d\\.\\d\\d\\.\\d{4} \\d\\d:\\d\\d:\\d\\d:\\d{3}"), manager.getName());
      // Cutting the last 23 characters leaves, say, "Queue manager monitor".
      byName.put(manager.getName().substring(0, manager.getName().length() - 23), manager.getProperties());
    }
    return byName;
  }
}
