package com.ibm.btobi.topology.tmapi;

import com.ibm.btobi.topology.tmapi.mof.MofComputerSystem;
import com.ibm.btobi.topology.tmapi.mof.MofTopologyObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Vector;

/**
 * A topology read from a local topology file. It is itself the topology object of the file's
 * MofTopology; its TopologyData holds the file's objects.
 */
public class Topology extends TopologyObject implements ITopology
{
  private TopologyManager topologyManager = null;
  private TopologyData topologyData = null;

  /**
   * True for a topology of the predefined topologies directory.
   */
  private boolean predefined = false;

  /**
   * Default locale of names; null for the JVM's default.
   */
  private Locale locale = null;

  /**
   * Tree views built so far, by view number.
   */
  private Hashtable treeViews = new Hashtable();

  public Topology(TopologyManager topologyManager, File topologyFile, boolean predefined)
    throws TmapiException
  {
    this(topologyManager, topologyFile, predefined, null);
  }

  public Topology(TopologyManager topologyManager, File topologyFile, boolean predefined, Locale forLocale)
    throws TmapiException
  {
    super(null, null, null);
    topology = this;
    this.topologyManager = topologyManager;
    this.predefined = predefined;
    this.locale = forLocale;
    try {
      topologyData = new TopologyData(this, topologyFile.getPath());
    } catch (FileNotFoundException e) {
      throw new TmapiNotFoundException(e.getMessage());
    }
    if (topologyData.mofTopologies.length == 0)
      throw new TmapiNotFoundException("No topology in " + topologyFile);
    setMofObject(topologyData.getMofTopology());
    topologyType = topologyData.getTopologyType(mofObject.getTopologyType());
  }

  TopologyData getTopologyData()
  {
    return topologyData;
  }

  Locale getLocale()
  {
    return locale;
  }

  /**
   * Returns the topology object of a MOF object of this topology.
   * @param topologyTypeId the type to give the object when its MOF object has none
   */
  public ITopologyObject createTopologyObject(String topologyTypeId, MofTopologyObject mo) throws TmapiException
  {
    TopologyType type = (mo.getTopologyType() != null)
      ? topologyData.getTopologyType(mo.getTopologyType())
      : (TopologyType)getTopologyType(topologyTypeId);
    return new TopologyObject(this, type, mo);
  }

  public ITopologyObjectManager createTopologyObjectManager(String topologyTypeId, String name) throws TmapiException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "createTopologyObjectManager()", tracer.dump(topologyTypeId) + " " + tracer.dump(name));

    TopologyType type = (TopologyType)getTopologyType(topologyTypeId);
    TopologyObjectManager manager = new TopologyObjectManager(this, type, null);
    manager.setID(name);
    MofTopologyObject mo = topologyData.createMofObject(manager);
    mo.setTopologyType(type.getMofObject());
    manager.setMofObject(mo);
    manager.setName(name);

    if (tracer.isLogging)
      tracer.writeExit(this, "createTopologyObjectManager()", tracer.dump(manager));
    return manager;
  }

  /**
   * Creates a software component of the given type, with the given name as id and name, that
   * depends on the given object (on none when it is null): a solution of the solution view, or
   * an element below its solution.
   */
  public ITopologyObject createSoftwareComponent(String topologyTypeId, String name, ITopologyObject dependsOn)
    throws TmapiException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "createSoftwareComponent()", tracer.dump(topologyTypeId) + " " + tracer.dump(name)
        + " " + tracer.dump(dependsOn));

    TopologyType type = (TopologyType)getTopologyType(topologyTypeId);
    TopologyObject object = new TopologyObject(this, type, null);
    object.setID(name);
    MofTopologyObject mo = topologyData.createMofObject(object);
    mo.setTopologyType(type.getMofObject());
    object.setMofObject(mo);
    object.setName(name);
    if (dependsOn != null)
      mo.addDependsOn(((TopologyObject)dependsOn).getMofObject());

    if (tracer.isLogging)
      tracer.writeExit(this, "createSoftwareComponent()", tracer.dump(object));
    return object;
  }

  public ITopologyType getTopologyType(String id) throws TmapiException
  {
    for (Iterator i = topologyData.getTopologyTypes().iterator(); i.hasNext();) {
      ITopologyType type = (ITopologyType)i.next();
      if (id.equalsIgnoreCase(type.getID()))
        return type;
    }
    throw new TmapiTopologyTypeNotFoundException("Topology type " + id + " not found");
  }

  public Object getHelper(int helper) throws TmapiException
  {
    if (helper != 1 && helper != 3)
      throw new TmapiNotFoundException("No helper " + helper);
    return new DeploymentHelper(this);
  }

  public ITreeNode getTreeView(int view) throws TmapiException
  {
    return getTreeView(view, false);
  }

  public ITreeNode getTreeView(int view, boolean refresh) throws TmapiException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "getTreeView()", tracer.dump(view) + " " + tracer.dump(refresh));

    ITreeNode root = (ITreeNode)treeViews.get(Integer.valueOf(view));
    if (root == null || refresh) {
      Vector roots = new Vector();
      Vector members = new Vector();
      if (view == 1) {
        // Logical: the components on the computer systems, then what depends on them
        members.addAll(topologyData.getProducts());
        members.addAll(topologyData.getFacilities());
        for (Iterator i = members.iterator(); i.hasNext();) {
          TopologyObject member = (TopologyObject)i.next();
          MofTopologyObject[] dependsOn = member.getMofObject().listDependsOn();
          for (int j = 0; j < dependsOn.length; j++) {
            if (dependsOn[j] instanceof MofComputerSystem && !roots.contains(member))
              roots.add(member);
          }
        }
      } else if (view == 2) {
        // Physical: the zones, then the computer systems and components that depend on them
        roots.addAll(topologyData.getZones());
        members.addAll(topologyData.getComputerSystems());
        members.addAll(topologyData.getProducts());
        members.addAll(topologyData.getFacilities());
      } else if (view == 3) {
        // Solution: the artifacts that depend on no artifact (the solutions), then their elements
        members.addAll(topologyData.getArtifacts());
        Collection artifacts = Arrays.asList(topologyData.getMofArtifacts());
        for (Iterator i = members.iterator(); i.hasNext();) {
          TopologyObject member = (TopologyObject)i.next();
          if (Collections.disjoint(artifacts, Arrays.asList(member.getMofObject().listDependsOn())))
            roots.add(member);
        }
      } else {
        if (tracer.isLogging)
          tracer.writeExit(this, "getTreeView()", null);
        return null;
      }
      TreeNode top = new TreeNode(null, this);
      for (Iterator i = roots.iterator(); i.hasNext();)
        addSubtree(top, (TopologyObject)i.next(), members);
      root = top;
      treeViews.put(Integer.valueOf(view), root);
    }

    if (tracer.isLogging)
      tracer.writeExit(this, "getTreeView()", tracer.dump(root));
    return root;
  }

  /**
   * Adds a node for the object below the parent, and below it the members that depend on the
   * object.
   */
  private void addSubtree(TreeNode parent, TopologyObject object, Collection members)
  {
    TreeNode node = new TreeNode(parent, object);
    for (Iterator i = members.iterator(); i.hasNext();) {
      TopologyObject member = (TopologyObject)i.next();
      if (Arrays.asList(member.getMofObject().listDependsOn()).contains(object.getMofObject()))
        addSubtree(node, member, members);
    }
  }
}
