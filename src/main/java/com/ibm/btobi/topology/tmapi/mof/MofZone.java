package com.ibm.btobi.topology.tmapi.mof;

/**
 * A zone of the network (zone_category).
 */
public class MofZone extends MofTopologyObject
{
}
