package com.ibm.btobi.topology.tmapi;

import java.util.Collection;
import java.util.Vector;

/**
 * A node of a tree view; it adds itself to the children of its parent.
 */
class TreeNode implements ITreeNode
{
  private TreeNode parent = null;
  private ITopologyObject topologyObject = null;
  private Vector children = new Vector();

  TreeNode(TreeNode parent, ITopologyObject topologyObject)
  {
    this.parent = parent;
    this.topologyObject = topologyObject;
    if (parent != null)
      parent.children.add(this);
  }

  public ITopologyObject getTopologyObject()
  {
    return topologyObject;
  }

  public ITreeNode getParent()
  {
    return parent;
  }

  public Collection getChildren()
  {
    return children;
  }

  public String toString()
  {
    return String.valueOf(topologyObject) + children;
  }
}
