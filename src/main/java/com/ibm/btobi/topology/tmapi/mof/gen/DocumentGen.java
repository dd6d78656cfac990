/*
 * Declares the contents of one topology file: typed lists of its objects by kind, in file order,
 * and add and remove operations for them. Topologies can only be listed. Topology and property
 * types can be listed and added but not removed. Properties and text values can be added and
 * removed, though this interface gives no way to list them. save writes the edited contents back
 * to the file the document was loaded from.
 */
package com.ibm.btobi.topology.tmapi.mof.gen;

import com.ibm.btobi.topology.tmapi.mof.MofComputerSystem;
import com.ibm.btobi.topology.tmapi.mof.MofProperty;
import com.ibm.btobi.topology.tmapi.mof.MofPropertyType;
import com.ibm.btobi.topology.tmapi.mof.MofSoftwareComponent;
import com.ibm.btobi.topology.tmapi.mof.MofTextValue;
import com.ibm.btobi.topology.tmapi.mof.MofTopology;
import com.ibm.btobi.topology.tmapi.mof.MofTopologyType;
import com.ibm.btobi.topology.tmapi.mof.MofZone;

import java.io.IOException;

/**
 * The contents of a topology file: lists of its objects by kind, in file order, and save.
 */
public interface DocumentGen
{
  /**
   * Each list method returns the objects of exactly that kind.
   */
  MofTopology[] listMofTopology();
  MofTopologyType[] listMofTopologyType();
  MofPropertyType[] listMofPropertyType();
  MofZone[] listMofZone();
  MofComputerSystem[] listMofComputerSystem();
  MofSoftwareComponent[] listMofSoftwareComponent();

  /**
   * Objects made by FactoryGen's create methods stay outside any document until they are passed to
   * one of these.
   */
  void addMofTopologyType(MofTopologyType object);
  void addMofPropertyType(MofPropertyType object);
  void addMofZone(MofZone object);
  void addMofComputerSystem(MofComputerSystem object);
  void addMofSoftwareComponent(MofSoftwareComponent object);
  void addMofProperty(MofProperty object);
  void addMofTextValue(MofTextValue object);

  void removeMofZone(MofZone object);
  void removeMofComputerSystem(MofComputerSystem object);
  void removeMofSoftwareComponent(MofSoftwareComponent object);
  void removeMofProperty(MofProperty object);
  void removeMofTextValue(MofTextValue object);

  /**
   * Writes the document back to the file it was loaded from.
   */
  void save() throws IOException;
}
