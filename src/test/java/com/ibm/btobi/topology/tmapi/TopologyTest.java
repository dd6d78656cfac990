/*
 * Works on the sample topology as a local file. Before each test, the sample is copied into a
 * temporary directory and loaded through a manager made with no arguments. The tree helper renders
 * a tree view as nested ids, and find searches a tree for an id. ids, count and component list
 * managers and scan the MOF software components. The tests check the tree views and their caching,
 * property and manager lookups, a save and reload round trip, repeated creation and removal, and
 * the predefined topologies.
 */
package com.ibm.btobi.topology.tmapi;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.btobi.topology.tmapi.mof.MofSoftwareComponent;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The sample topology file as a local topology: save and load, tree views, properties and
 * managers; the predefined topologies.
 */
class TopologyTest
{
  @TempDir
  Path dir;

  ITopologyManager manager;
  File file;
  Topology topology;

  @BeforeEach
  void load() throws Exception
  {
    manager = TopologyManagerFactory.getTopologyManager();
    // Each test edits its own copy, so the sample file itself is never changed.
    file = dir.resolve("topology.xmi").toFile();
    Files.copy(TopologyManagerTest.SAMPLE.toPath(), file.toPath());
    topology = (Topology)manager.getLocalTopology(file);
  }

  /** Gives "id(child id(...) ...)" of a tree. */
  static String tree(ITreeNode node)
  {
    // A leaf gives just its id. Otherwise, Vector.toString appends the children, as in
    // "gateway1[mq_gateway1]".
    String text = node.getTopologyObject().getID();
    Vector children = new Vector();
    for (Iterator i = node.getChildren().iterator(); i.hasNext();)
      children.add(tree((ITreeNode)i.next()));
    return children.isEmpty() ? text : text + children;
  }

  /**
   * Depth-first and parent first. Returns the first object with the id, or null when no node has
   * it.
   */
  static ITopologyObject find(ITreeNode node, String id)
  {
    if (id.equals(node.getTopologyObject().getID()))
      return node.getTopologyObject();
    for (Iterator i = node.getChildren().iterator(); i.hasNext();) {
      ITopologyObject found = find((ITreeNode)i.next(), id);
      if (found != null)
        return found;
    }
    return null;
  }

  @Test
  void treeViews() throws Exception
  {
    assertEquals("SampleTopology[Intranet[server1[mq_server1[bfm_mq], mqak_server1, was_server1[bfm_was], sm_server1, im_server1]], "
        + "DMZ[gateway1[mq_gateway1[gw_mq]]]]", tree(topology.getTreeView(2)));
    assertEquals("SampleTopology[mq_server1[bfm_mq], mqak_server1, was_server1[bfm_was], mq_gateway1[gw_mq], sm_server1, im_server1]",
        tree(topology.getTreeView(1)));
    assertEquals("SampleTopology[SampleSolution[SampleQueues, SampleWeb]]", tree(topology.getTreeView(3)));
    // View 4 gives null.
    assertNull(topology.getTreeView(4));

    ITreeNode physical = topology.getTreeView(2);
    // A second call returns the same node object, so the view is cached.
    assertSame(physical, topology.getTreeView(2));
    topology.getTopologyData().remove(find(physical, "gw_mq"));
    // Passing false keeps the stale cached tree after a removal. Passing true rebuilds it without
    // gw_mq, and index 1 is DMZ, the second child of the root.
    assertSame(physical, topology.getTreeView(2, false));
    assertEquals("DMZ[gateway1[mq_gateway1]]", tree((ITreeNode)new Vector(topology.getTreeView(2, true).getChildren()).get(1)));
  }

  @Test
  void propertiesAndManagers() throws Exception
  {
    ITreeNode physical = topology.getTreeView(2);
    ITopologyObject server1 = find(physical, "server1");
    ITopologyObject bfmMq = find(physical, "bfm_mq");
    assertTrue(server1.isTopologyType("cs_category"));
    assertTrue(bfmMq.isTopologyType("FACILITY_CATEGORY"));
    assertFalse(bfmMq.isTopologyType("_p_mq"));
    assertEquals("localhost", server1.getProperty("hostname"));
    assertEquals("QM1", bfmMq.getProperty("queueManager"));
    assertEquals("/opt/mqm", find(physical, "mq_server1").getProperty("installDir"));
    // An unset port gives null, while the two lookups below throw TmapiPropertyNotFoundException.
    assertNull(find(physical, "bfm_was").getProperty("port"));
    assertThrows(TmapiPropertyNotFoundException.class, () -> server1.getProperty("queueManager"));
    assertThrows(TmapiPropertyNotFoundException.class, () -> find(physical, "sm_server1").getProperty("installDir"));
    assertThrows(TmapiTopologyTypeNotFoundException.class, () -> topology.getTopologyType("_p_none"));

    ITopologyType monitor = topology.getTopologyType("monitormanager");
    ITopologyObjectManager admin = (ITopologyObjectManager)bfmMq.getManagers(monitor).iterator().next();
    assertEquals("bfmMqAdmin", admin.getID());
    // The property value is returned as written, with the @{...} reference unresolved.
    assertEquals("@{top:type=_r_mq,name=queueManager}", admin.getProperties().getProperty("queueManager"));
    assertEquals("[mqMonitor]", ids(bfmMq.getTopologyType().getDefaultManagers(monitor)));
    assertEquals("[]", ids(bfmMq.getManagers(topology.getTopologyType("_r_sm"))));
    // With a null type, server1's type gives an empty list.
    assertEquals("[]", ids(server1.getTopologyType().getDefaultManagers(null)));
  }

  static String ids(Collection objects)
  {
    // Vector.toString gives "[a, b]", or "[]" when empty.
    Vector ids = new Vector();
    for (Iterator i = objects.iterator(); i.hasNext();)
      ids.add(((ITopologyObject)i.next()).getID());
    return ids.toString();
  }

  @Test
  void saveAndLoadKeepTheTopology() throws Exception
  {
    ITopologyObject server1 = find(topology.getTreeView(2), "server1");
    // Kept to check that the reload restores the same UUID.
    String uuid = ((TopologyObject)server1).getMofObject().getUUID();
    server1.setProperty("wsbiInstallDir", "/opt/saved");
    server1.setProperty("owner", "ops");
    ITopologyObjectManager copy = topology.createTopologyObjectManager("MonitorManager", "copy 1");
    copy.setProperty("pollInterval", "5");
    topology.getTopologyData().remove(find(topology.getTreeView(3), "SampleWeb"));
    // Writes the property edits, the new manager and the removal of SampleWeb to the file.
    topology.getTopologyData().save();

    Topology loaded = (Topology)manager.getLocalTopology(file);
    // Compares against a rebuilt view, because the cached one predates the removal.
    assertEquals(tree(topology.getTreeView(2, true)), tree(loaded.getTreeView(2)));
    assertEquals("SampleTopology[SampleSolution[SampleQueues]]", tree(loaded.getTreeView(3)));
    ITopologyObject reloaded = find(loaded.getTreeView(2), "server1");
    assertEquals(uuid, ((TopologyObject)reloaded).getMofObject().getUUID());
    assertEquals("ComputerSystem", reloaded.getTopologyType().getID());
    assertEquals("Integration server", reloaded.getName());
    assertEquals("Sample topology", loaded.getName());
    assertEquals("/opt/saved", reloaded.getProperty("wsbiInstallDir"));
    assertEquals("ops", reloaded.getProperty("owner"));
    assertEquals("localhost", reloaded.getProperty("hostname"));
    ITopologyObject bfmMq = find(loaded.getTreeView(2), "bfm_mq");
    assertEquals("[bfmMqAdmin]", ids(bfmMq.getManagers(null)));
    assertEquals("[mqMonitor]", ids(bfmMq.getTopologyType().getDefaultManagers(null)));
    assertEquals("SampleQueues", ((TopologyObject)bfmMq).getMofObject().listSupports()[0].getId());
    // bfm_was supports no component.
    assertEquals(0, ((TopologyObject)find(loaded.getTreeView(2), "bfm_was")).getMofObject().listSupports().length);
    ITopologyObject copied = component(loaded, "copy 1");
    assertEquals("copy 1", copied.getName());
    assertEquals("MonitorManager", copied.getTopologyType().getID());
    assertEquals("5", copied.getProperty("pollInterval"));

    // A zone of an unknown topology type makes loading fail with TmapiNotFoundException.
    Files.writeString(file.toPath(), "<XMI><MofZone xmi.id='z' topologyType='none'/></XMI>");
    assertThrows(TmapiNotFoundException.class, () -> manager.getLocalTopology(file));
  }

  @Test
  void objectsStayBoundToTheDocument() throws Exception
  {
    // an edit after a save is in the next save
    ITopologyObject server1 = find(topology.getTreeView(2), "server1");
    server1.setProperty("owner", "ops");
    topology.getTopologyData().save();
    server1.setProperty("owner", "dev");
    // The second save must also carry "dev", so the object is still tied to the saved document.
    topology.getTopologyData().save();
    assertEquals("dev", find(manager.getLocalTopology(file).getTreeView(2), "server1").getProperty("owner"));

    // one id, one component; one removed is made anew
    ITopologyObject solution = topology.createSoftwareComponent("Solution", "Extra", null);
    topology.createSoftwareComponent("Solution", "Extra", null);
    // The second create with the same id adds nothing. After the removal, a new one is made, again
    // giving one.
    assertEquals(1, count(topology, "Extra"));
    topology.getTopologyData().remove(solution);
    topology.createSoftwareComponent("Solution", "Extra", null);
    assertEquals(1, count(topology, "Extra"));
  }

  static int count(Topology t, String id)
  {
    int count = 0;
    // Counts the MOF software components whose id matches, and returns 0 when none does.
    MofSoftwareComponent[] all = t.getTopologyData().getMofSoftwareComponents();
    for (int i = 0; i < all.length; i++) {
      if (id.equals(all[i].getId()))
        count++;
    }
    return count;
  }

  static ITopologyObject component(Topology t, String id) throws Exception
  {
    MofSoftwareComponent[] all = t.getTopologyData().getMofSoftwareComponents();
    for (int i = 0; i < all.length; i++) {
      if (id.equals(all[i].getId()))
        return t.getTopologyData().getTopologyObject(all[i]);
    }
    return null;
  }

  @Test
  void predefinedTopologies() throws Exception
  {
    Collection predefined = manager.getPredefinedTopologies();
    // One topology per predefined file.
    assertEquals(manager.getPredefinedTopologyFiles().size(), predefined.size());
    ITopology single = (ITopology)predefined.iterator().next();
    assertEquals("SingleServer[Zone[Server]]", tree(single.getTreeView(2)));
    assertEquals("localhost", find(single.getTreeView(2), "Server").getProperty("hostname"));
    Files.writeString(dir.resolve("notes.txt"), "not a topology");
    // The directory holds the copied topology.xmi and notes.txt. Only one topology results, so the
    // text file is skipped.
    assertEquals(1, manager.getPredefinedTopologies(dir.toString()).size());
  }
}
