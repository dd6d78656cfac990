package com.ibm.btobi.topology.tmapi;

/**
 * A topology: its own names and properties, its topology types and its tree views.
 */
public interface ITopology extends ITopologyObject
{
  /**
   * Returns the tree view built when first asked for.
   * @param view 1 the logical view: the software components on the computer systems and the
   * components that depend on them; 2 the physical view: zones, their computer systems and the
   * software components on them; 3 the solution view: solutions and their elements
   * @return the root node, null for an unknown view.
   */
  ITreeNode getTreeView(int view) throws TmapiException;

  /**
   * Returns the tree view, built again from the topology's objects when refresh is true.
   */
  ITreeNode getTreeView(int view, boolean refresh) throws TmapiException;

  /**
   * @exception TmapiTopologyTypeNotFoundException if no type has that id (ignoring case).
   */
  ITopologyType getTopologyType(String id) throws TmapiException;

  /**
   * Creates a manager of the given type, with the given name as id and name.
   */
  ITopologyObjectManager createTopologyObjectManager(String topologyTypeId, String name) throws TmapiException;

  /**
   * Returns a helper over this topology: 1 the ISolutionManagementHelper, 3 the IDeployHelper.
   * @exception TmapiNotFoundException for any other number.
   */
  Object getHelper(int helper) throws TmapiException;
}
