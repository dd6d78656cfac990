package examples;

import com.ibm.btobi.topology.tmapi.IDeployHelper;
import com.ibm.btobi.topology.tmapi.ITopology;
import com.ibm.btobi.topology.tmapi.ITopologyObject;
import com.ibm.btobi.topology.tmapi.ITopologyObjectManager;
import com.ibm.btobi.topology.tmapi.TopologyManagerFactory;
import com.ibm.btobi.util.ManagerHelper;
import com.ibm.btobi.util.ParameterMessageFormat;

import java.util.Collection;
import java.util.Iterator;

/**
 * Reads the topology that tmapi.properties names, expands a text against the facility of a
 * component and subcomponent, and prints that facility's managers of a type, copied with their
 * properties expanded.
 * Arguments: component subcomponent text managerType
 */
public class ParameterExample
{
  public static void main(String[] args) throws Exception
  {
    ITopology topology = TopologyManagerFactory.getTopologyManager().getTopology();
    ITopologyObject facility = (ITopologyObject)((IDeployHelper)topology.getHelper(3))
      .findComponentSubcomponentFacility(args[0], args[1]).iterator().next();
    System.out.println(new ParameterMessageFormat(topology).expand(facility, args[2]));
    Collection managers = new ManagerHelper().getManagers(topology, facility, args[3]);
    for (Iterator i = (managers != null) ? managers.iterator() : null; i != null && i.hasNext();) {
      ITopologyObjectManager manager = (ITopologyObjectManager)i.next();
      System.out.println(manager.getName() + " " + manager.getProperties());
    }
  }
}
