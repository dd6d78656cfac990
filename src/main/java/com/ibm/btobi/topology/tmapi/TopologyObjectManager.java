package com.ibm.btobi.topology.tmapi;

import com.ibm.btobi.topology.tmapi.mof.MofProperty;
import com.ibm.btobi.topology.tmapi.mof.MofSoftwareComponent;
import com.ibm.btobi.topology.tmapi.mof.MofTopologyObject;

import java.util.Collection;
import java.util.Properties;
import java.util.Vector;

/**
 * A manager: a software component that topology objects, or the types of them, are managed by.
 */
public class TopologyObjectManager extends TopologyObject implements ITopologyObjectManager
{
  public TopologyObjectManager(Topology topology, TopologyType topologyType, MofTopologyObject mofObject)
  {
    super(topology, topologyType, mofObject);
  }

  public Properties getProperties()
  {
    Properties properties = new Properties();
    MofProperty[] mofProperties = mofObject.listHasProperty();
    for (int i = 0; i < mofProperties.length; i++) {
      if (mofProperties[i].getValue() != null)
        properties.setProperty(mofProperties[i].getPropertyType().getId(), mofProperties[i].getValue());
    }
    return properties;
  }

  /**
   * Returns the managers, of the given type (all when null), among the given MOF objects; each
   * MOF object has one manager, kept in the topology data's manager cache.
   */
  static Collection getManagers(Topology topology, MofSoftwareComponent[] mofManagers, ITopologyType type)
    throws TmapiException
  {
    TopologyData data = topology.getTopologyData();
    Vector managers = new Vector();
    for (int i = 0; i < mofManagers.length; i++) {
      TopologyObjectManager manager = (TopologyObjectManager)data.toManagers.get(mofManagers[i].getUUID());
      if (manager == null) {
        manager = new TopologyObjectManager(topology, data.getTopologyType(mofManagers[i].getTopologyType()), mofManagers[i]);
        data.toManagers.put(mofManagers[i].getUUID(), manager);
      }
      if (type == null || manager.isTopologyType(type.getID()))
        managers.add(manager);
    }
    return managers;
  }
}
