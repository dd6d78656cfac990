package com.ibm.btobi.topology.tmapi;

import com.ibm.btobi.topology.tmapi.mof.MofTopologyType;

import java.util.Collection;

/**
 * A topology type over its MofTopologyType, whose own topology type is the category.
 */
public class TopologyType implements ITopologyType
{
  private Topology topology = null;
  private MofTopologyType mofObject = null;

  /**
   * The id of a type that has no MOF object yet.
   */
  private String id = null;

  public TopologyType(Topology topology, MofTopologyType mofObject)
  {
    this.topology = topology;
    this.mofObject = mofObject;
  }

  public TopologyType(Topology topology, String id)
  {
    this.topology = topology;
    this.id = id;
  }

  public String getID()
  {
    return (mofObject != null) ? mofObject.getId() : id;
  }

  public MofTopologyType getMofObject()
  {
    return mofObject;
  }

  public void setMofObject(MofTopologyType mofObject)
  {
    this.mofObject = mofObject;
  }

  public void setCategory(ITopologyType category)
  {
    mofObject.setTopologyType((category != null) ? ((TopologyType)category).getMofObject() : null);
  }

  /**
   * Tells whether this type or one of its categories has the given id, ignoring case.
   */
  public boolean isTopologyType(String topologyTypeId)
  {
    for (MofTopologyType type = mofObject; type != null; type = type.getTopologyType()) {
      if (topologyTypeId.equalsIgnoreCase(type.getId()))
        return true;
    }
    return false;
  }

  public Collection getDefaultManagers(ITopologyType type) throws TmapiException
  {
    return TopologyObjectManager.getManagers(topology, mofObject.listManagedBy(), type);
  }

  public String toString()
  {
    return getClass().getName() + "[" + getID() + "]";
  }
}
