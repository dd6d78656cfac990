package com.ibm.btobi.topology.tmapi;

import java.util.Collection;

/**
 * A node of a tree view of a topology; the root node holds the topology itself.
 */
public interface ITreeNode
{
  ITopologyObject getTopologyObject();

  /**
   * Returns the parent node, null for the root.
   */
  ITreeNode getParent();

  /**
   * Returns the child nodes (ITreeNode).
   */
  Collection getChildren();
}
