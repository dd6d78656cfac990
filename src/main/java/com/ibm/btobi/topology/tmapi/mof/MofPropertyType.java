package com.ibm.btobi.topology.tmapi.mof;

/**
 * The type of a property; its id is the property name.
 */
public class MofPropertyType extends MofTopologyObject
{
}
