/*
 * Holds the single factory of the topology model. It loads a topology file into a Document and
 * creates new, unattached model objects of five kinds.
 */
package com.ibm.btobi.topology.tmapi.mof.impl;

import com.ibm.btobi.topology.tmapi.mof.Document;
import com.ibm.btobi.topology.tmapi.mof.Factory;
import com.ibm.btobi.topology.tmapi.mof.MofComputerSystem;
import com.ibm.btobi.topology.tmapi.mof.MofPropertyType;
import com.ibm.btobi.topology.tmapi.mof.MofSoftwareComponent;
import com.ibm.btobi.topology.tmapi.mof.MofTopologyType;
import com.ibm.btobi.topology.tmapi.mof.MofZone;
import com.ibm.btobi.topology.tmapi.mof.gen.FactoryGen;

import java.io.FileNotFoundException;

/**
 * The one factory of the topology model.
 */
public class FactoryImpl implements Factory, FactoryGen
{
  /**
   * Created eagerly when the class loads, so every caller of instance shares this one object.
   */
  private static FactoryImpl factory = new FactoryImpl();

  /**
   * The Factory type declares no methods, so callers use the factory's operations through
   * FactoryGen, which this class implements.
   */
  public static Factory instance()
  {
    return factory;
  }

  /**
   * Builds the Document for the path, then loads it; a load failure propagates and no Document is
   * returned.
   */
  public Document loadDocument(String path) throws FileNotFoundException
  {
    Document doc = new Document(path);
    doc.load();
    return doc;
  }

  /**
   * Each create returns a new object with null id and empty lists, not yet added to any document.
   */
  public MofZone createMofZone() { return new MofZone(); }
  public MofComputerSystem createMofComputerSystem() { return new MofComputerSystem(); }
  public MofSoftwareComponent createMofSoftwareComponent() { return new MofSoftwareComponent(); }
  public MofPropertyType createMofPropertyType() { return new MofPropertyType(); }
  public MofTopologyType createMofTopologyType() { return new MofTopologyType(); }
}
