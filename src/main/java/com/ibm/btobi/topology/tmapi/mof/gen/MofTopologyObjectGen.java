package com.ibm.btobi.topology.tmapi.mof.gen;

import com.ibm.btobi.topology.tmapi.mof.MofProperty;
import com.ibm.btobi.topology.tmapi.mof.MofSoftwareComponent;
import com.ibm.btobi.topology.tmapi.mof.MofTextValue;
import com.ibm.btobi.topology.tmapi.mof.MofTopologyObject;
import com.ibm.btobi.topology.tmapi.mof.MofTopologyType;

/**
 * Attributes and references of every object of the topology model: its id, its topology type,
 * its names and descriptions, its properties and the objects it depends on, is managed by and
 * supports.
 */
public interface MofTopologyObjectGen
{
  String getId();
  void setId(String id);
  MofTopologyType getTopologyType();
  void setTopologyType(MofTopologyType topologyType);

  MofTextValue[] listName();
  void addName(MofTextValue name);
  void removeName(MofTextValue name);
  MofTextValue[] listDescription();
  void addDescription(MofTextValue description);
  void removeDescription(MofTextValue description);
  MofProperty[] listHasProperty();
  void addHasProperty(MofProperty property);
  void removeHasProperty(MofProperty property);

  MofTopologyObject[] listDependsOn();
  void addDependsOn(MofTopologyObject object);
  void removeDependsOn(MofTopologyObject object);
  MofSoftwareComponent[] listManagedBy();
  void addManagedBy(MofSoftwareComponent manager);
  void removeManagedBy(MofSoftwareComponent manager);
  MofTopologyObject[] listSupports();
  void addSupports(MofTopologyObject object);
  void removeSupports(MofTopologyObject object);
}
