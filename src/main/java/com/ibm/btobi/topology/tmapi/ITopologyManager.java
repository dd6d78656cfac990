/*
 * Declares what clients call to work with the shared topology; TopologyManagerFactory hands out
 * TopologyManager instances under this type, and the Topology objects it returns are built from
 * local topology files. Every method, setters and lock queries included, declares TmapiException,
 * so callers must handle it or pass it on. The Collection results are raw, so callers cast each
 * element.
 */
package com.ibm.btobi.topology.tmapi;

import java.io.File;
import java.util.Collection;
import java.util.Locale;

/**
 * Access to the topology kept on the central WebDAV server: read-only copies, check out for
 * update, store (save, server backup, check in) and unlock, lock queries, local and predefined
 * topologies, and the connection settings.
 */
public interface ITopologyManager
{
  void backUpTopology(String backupFileName) throws TmapiException;
  /**
   * Returns a File rather than an ITopology; File is the type that getLocalTopology(File) accepts.
   */
  File checkOutTopology() throws TmapiException;
  File extractTopology() throws TmapiException;
  ITopology getLocalTopology() throws TmapiException;
  ITopology getLocalTopology(File localTopology) throws TmapiException;
  ITopology getLocalTopology(File localTopology, Locale forLocale) throws TmapiException;
  ITopology getLocalTopology(Locale forLocale) throws TmapiException;
  Collection getPredefinedTopologies() throws TmapiException;
  Collection getPredefinedTopologies(String directoryName) throws TmapiException;
  Collection getPredefinedTopologyFiles() throws TmapiException;
  Collection getPredefinedTopologyFiles(String directoryName) throws TmapiException;
  String getPredefinedTopologyPath() throws TmapiException;
  ITopology getTopology() throws TmapiException;
  ITopology getTopology(Locale forLocale) throws TmapiException;
  /**
   * The shorter getTopology overloads leave out the locale, the update flag or both; a Topology
   * built with a null locale names its objects in the JVM's default locale.
   */
  ITopology getTopology(Locale forLocale, boolean openForUpdate) throws TmapiException;
  ITopology getTopology(boolean openForUpdate) throws TmapiException;
  String getWebDavPassword() throws TmapiException;
  String getWebDavRepository() throws TmapiException;
  String getWebDavUrl() throws TmapiException;
  String getWebDavUsername() throws TmapiException;
  boolean isTopologyLocked() throws TmapiException;
  boolean isTopologyLockedByClient() throws TmapiException;
  void setPredefinedTopologyPath(String pathName) throws TmapiException;
  void setWebDavPassword(String newPassword) throws TmapiException;
  void setWebDavRepository(String newRepositoryName) throws TmapiException;
  void setWebDavUrl(String newWebDavUrl) throws TmapiException;
  void setWebDavUsername(String newWebDavUserName) throws TmapiException;
  void storeTopology(ITopology aTopology) throws TmapiException;
  void unlockTopology() throws TmapiException;
}
