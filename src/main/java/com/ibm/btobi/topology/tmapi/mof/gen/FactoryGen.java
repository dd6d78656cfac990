package com.ibm.btobi.topology.tmapi.mof.gen;

import com.ibm.btobi.topology.tmapi.mof.Document;
import com.ibm.btobi.topology.tmapi.mof.MofComputerSystem;
import com.ibm.btobi.topology.tmapi.mof.MofPropertyType;
import com.ibm.btobi.topology.tmapi.mof.MofSoftwareComponent;
import com.ibm.btobi.topology.tmapi.mof.MofTopologyType;
import com.ibm.btobi.topology.tmapi.mof.MofZone;

import java.io.FileNotFoundException;

/**
 * Loads topology files and creates the objects of the topology model.
 */
public interface FactoryGen
{
  /**
   * Reads the topology file at the given path.
   * @exception FileNotFoundException if the file is missing or is not a topology file.
   */
  Document loadDocument(String path) throws FileNotFoundException;

  MofZone createMofZone();
  MofComputerSystem createMofComputerSystem();
  MofSoftwareComponent createMofSoftwareComponent();
  MofPropertyType createMofPropertyType();
  MofTopologyType createMofTopologyType();
}
