package com.ibm.btobi.topology.tmapi.mof;

/**
 * The factory of the topology model; its operations are those of FactoryGen.
 *
 * @see com.ibm.btobi.topology.tmapi.mof.impl.FactoryImpl
 */
public interface Factory
{
}
