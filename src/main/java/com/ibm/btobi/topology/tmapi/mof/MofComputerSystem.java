package com.ibm.btobi.topology.tmapi.mof;

/**
 * A computer system (cs_category).
 */
public class MofComputerSystem extends MofTopologyObject
{
}
