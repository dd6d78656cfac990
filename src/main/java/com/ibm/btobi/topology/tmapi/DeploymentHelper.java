package com.ibm.btobi.topology.tmapi;

import com.ibm.btobi.trace.TraceFactory;
import com.ibm.btobi.trace.Tracer;

import java.util.Collection;
import java.util.Iterator;
import java.util.Vector;

/**
 * Finds and removes the solutions of a topology (the top objects of its solution view, whose
 * elements are below them) and finds its facilities and the property values around its objects.
 */
public class DeploymentHelper implements ISolutionManagementHelper, IDeployHelper
{
  private ITopology topology = null;

  protected Tracer tracer = TraceFactory.getCachedTracer("TOPOLOGY_SERVICE");

  public DeploymentHelper(ITopology topology)
  {
    this.topology = topology;
  }

  /**
   * Returns the solution of the solution view with the given name.
   * @exception TmapiSolutionNotFoundException if no solution has that name.
   * @exception TmapiMultipleSolutionsException if several have.
   */
  public ITopologyObject findSolution(String name) throws TmapiException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "findSolution()", tracer.dump(name));

    ITopologyObject solution = null;
    for (Iterator i = topology.getTreeView(3, true).getChildren().iterator(); i.hasNext();) {
      ITopologyObject object = ((ITreeNode)i.next()).getTopologyObject();
      if (object.getName().equals(name)) {
        if (solution != null)
          throw new TmapiMultipleSolutionsException("More than one solution is named " + name);
        solution = object;
      }
    }
    if (solution == null)
      throw new TmapiSolutionNotFoundException("No solution is named " + name);

    if (tracer.isLogging)
      tracer.writeExit(this, "findSolution()", tracer.dump(solution));
    return solution;
  }

  /**
   * Removes the solution and its elements from the topology.
   * @exception TmapiSolutionRemovalException if the object is not a solution of the topology or
   * cannot be removed.
   */
  public void removeSolution(ITopologyObject solution) throws TmapiException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "removeSolution()", tracer.dump(solution));

    ITreeNode node = null;
    for (Iterator i = topology.getTreeView(3, true).getChildren().iterator(); i.hasNext() && node == null;) {
      ITreeNode child = (ITreeNode)i.next();
      if (child.getTopologyObject() == solution)
        node = child;
    }
    if (node == null)
      throw new TmapiSolutionRemovalException(solution + " is not a solution of the topology");
    Vector objects = new Vector();
    addSubtree(objects, node);
    try {
      for (Iterator i = objects.iterator(); i.hasNext();)
        ((Topology)topology).getTopologyData().remove((ITopologyObject)i.next());
    } catch (Exception e) {
      throw new TmapiSolutionRemovalException(e.toString());
    }

    if (tracer.isLogging)
      tracer.writeExit(this, "removeSolution()", "");
  }

  /**
   * Adds the objects of the node and of the nodes below it.
   */
  private static void addSubtree(Collection objects, ITreeNode node)
  {
    if (!objects.contains(node.getTopologyObject()))
      objects.add(node.getTopologyObject());
    for (Iterator i = node.getChildren().iterator(); i.hasNext();)
      addSubtree(objects, (ITreeNode)i.next());
  }

  public Collection findFacilities(String facilityType) throws TmapiException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "findFacilities()", tracer.dump(facilityType));

    Vector facilities = new Vector();
    for (Iterator i = ((Topology)topology).getTopologyData().getFacilities().iterator(); i.hasNext();) {
      ITopologyObject facility = (ITopologyObject)i.next();
      if (facility.isTopologyType(facilityType))
        facilities.add(facility);
    }

    if (tracer.isLogging)
      tracer.writeExit(this, "findFacilities()", tracer.dump(facilities));
    return facilities;
  }

  public Collection findComponentSubcomponentFacility(String component, String subcomponent) throws TmapiException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "findComponentSubcomponentFacility()", tracer.dump(component) + " " + tracer.dump(subcomponent));

    Vector facilities = new Vector();
    for (Iterator i = ((Topology)topology).getTopologyData().getFacilities().iterator(); i.hasNext();) {
      ITopologyObject facility = (ITopologyObject)i.next();
      if (component.equals(facility.getProperty("component")) && subcomponent.equals(facility.getProperty("subcomponent")))
        facilities.add(facility);
    }

    if (tracer.isLogging)
      tracer.writeExit(this, "findComponentSubcomponentFacility()", tracer.dump(facilities));
    return facilities;
  }

  public String findPropertyValue(ITopologyObject object, int view, String type, String name) throws TmapiException
  {
    return findPropertyValue(object, view, type, name, null);
  }

  public String findPropertyValue(ITopologyObject object, int view, String type, String name, String scopeType)
    throws TmapiException
  {
    if (tracer.isLogging)
      tracer.writeEntry(this, "findPropertyValue()", tracer.dump(object) + " " + tracer.dump(view) + " "
        + tracer.dump(type) + " " + tracer.dump(name) + " " + tracer.dump(scopeType));

    ITreeNode root = topology.getTreeView(view);
    ITreeNode node = (object != null && root != null) ? findNode(root, object) : root;
    if (scopeType != null) {
      node = findAbove(node, scopeType);
      if (node != null)
        node = findBelow(node, type);
    } else {
      node = findAbove(node, type);
    }
    if (node == null)
      throw new TmapiTopologyTypeNotFoundException("No object of type " + type + " for " + object + " in view " + view);
    String value = node.getTopologyObject().getProperty(name);

    if (tracer.isLogging)
      tracer.writeExit(this, "findPropertyValue()", tracer.dump(value));
    return value;
  }

  /**
   * Returns the first node of the object in the tree, or null.
   */
  private static ITreeNode findNode(ITreeNode node, ITopologyObject object)
  {
    if (node.getTopologyObject() == object)
      return node;
    for (Iterator i = node.getChildren().iterator(); i.hasNext();) {
      ITreeNode found = findNode((ITreeNode)i.next(), object);
      if (found != null)
        return found;
    }
    return null;
  }

  /**
   * Returns the node, or the nearest one above it, of the given type; null if none.
   */
  private static ITreeNode findAbove(ITreeNode node, String type)
  {
    while (node != null && !node.getTopologyObject().isTopologyType(type))
      node = node.getParent();
    return node;
  }

  /**
   * Returns the node, or the first one below it, of the given type; null if none.
   */
  private static ITreeNode findBelow(ITreeNode node, String type)
  {
    if (node.getTopologyObject().isTopologyType(type))
      return node;
    for (Iterator i = node.getChildren().iterator(); i.hasNext();) {
      ITreeNode found = findBelow((ITreeNode)i.next(), type);
      if (found != null)
        return found;
    }
    return null;
  }
}
