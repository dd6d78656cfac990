package examples;

import com.ibm.btobi.topology.tmapi.ITopology;
import com.ibm.btobi.topology.tmapi.ITopologyManager;
import com.ibm.btobi.topology.tmapi.ITopologyObject;
import com.ibm.btobi.topology.tmapi.ITreeNode;
import com.ibm.btobi.topology.tmapi.TmapiPropertyNotFoundException;
import com.ibm.btobi.topology.tmapi.TopologyManagerFactory;

import java.util.Iterator;

/**
 * Checks out the topology from the WebDAV server that tmapi.properties names, prints its
 * physical view, sets a property of an object of that view, stores the topology and reads the
 * property back from a new read-only copy.
 * Arguments: objectId propertyName value
 */
public class TopologyExample
{
  public static void main(String[] args) throws Exception
  {
    ITopologyManager manager = TopologyManagerFactory.getTopologyManager();
    ITopology topology = manager.getTopology(true);
    try {
      ITopologyObject object = find(topology.getTreeView(2), args[0], "");
      if (object == null)
        throw new IllegalArgumentException(args[0] + " is not in the physical view");
      try {
        System.out.println(args[1] + " was " + object.getProperty(args[1]));
      } catch (TmapiPropertyNotFoundException e) {
        System.out.println(args[1] + " was not defined");
      }
      object.setProperty(args[1], args[2]);
      manager.storeTopology(topology);
    } catch (Exception e) {
      manager.unlockTopology();
      throw e;
    }
    ITopologyObject stored = find(manager.getTopology().getTreeView(2), args[0], null);
    System.out.println(args[1] + " is " + stored.getProperty(args[1]));
  }

  /**
   * Returns the object with the given id in the tree; prints the tree when indent is not null.
   */
  private static ITopologyObject find(ITreeNode node, String id, String indent)
  {
    ITopologyObject object = node.getTopologyObject();
    if (indent != null)
      System.out.println(indent + object.getID() + " (" + object.getTopologyType().getID() + ") " + object.getName());
    ITopologyObject found = id.equals(object.getID()) ? object : null;
    for (Iterator i = node.getChildren().iterator(); i.hasNext();) {
      ITopologyObject inChild = find((ITreeNode)i.next(), id, (indent != null) ? indent + "  " : null);
      if (found == null)
        found = inChild;
    }
    return found;
  }
}
