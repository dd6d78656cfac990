package com.ibm.btobi.topology.tmapi.mof;

/**
 * A software component: a product, facility, artifact or manager, after the category of its type.
 */
public class MofSoftwareComponent extends MofTopologyObject
{
}
