package com.ibm.btobi.topology.tmapi.mof;

/**
 * A topology type; its own topology type is its parent category, none for a category. Its properties are the ones its objects may have (with their defaults), the managers it is managed by are the default managers of its objects.
 */
public class MofTopologyType extends MofTopologyObject
{
}
