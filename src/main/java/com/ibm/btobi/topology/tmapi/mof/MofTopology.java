package com.ibm.btobi.topology.tmapi.mof;

/**
 * The topology itself: the object of the topology_category that holds the topology's own names and properties.
 */
public class MofTopology extends MofTopologyObject
{
}
