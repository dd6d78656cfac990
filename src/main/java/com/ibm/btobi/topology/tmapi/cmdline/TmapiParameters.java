/*
 * Carries the four WebDAV settings as plain mutable fields, in the same order as the arguments of
 * TopologyManagerFactory.getTopologyManager(url, repository, user, password). Nothing is checked
 * or defaulted, so each field stays null until its setter runs.
 */
package com.ibm.btobi.topology.tmapi.cmdline;

/**
 * The WebDAV settings a command line tool reaches the topology with.
 */
public class TmapiParameters {

  private String webDavUrl = null;
  private String webDavRepository = null;
  private String webDavUsername = null;
  private String webDavPassword = null;

  public String getWebDavUrl() {
    return webDavUrl;
  }

  public void setWebDavUrl(String webDavUrl) {
    this.webDavUrl = webDavUrl;
  }

  public String getWebDavRepository() {
    return webDavRepository;
  }

  public void setWebDavRepository(String webDavRepository) {
    this.webDavRepository = webDavRepository;
  }

  public String getWebDavUsername() {
    return webDavUsername;
  }

  public void setWebDavUsername(String webDavUsername) {
    this.webDavUsername = webDavUsername;
  }

  public String getWebDavPassword() {
    return webDavPassword;
  }

  public void setWebDavPassword(String webDavPassword) {
    this.webDavPassword = webDavPassword;
  }

  /**
   * The settings for a trace record; the password is left out.
   */
  public String toString() {
    // An unset field prints as the word null, as in webDavUrl=null.
    return "webDavUrl=" + webDavUrl + ", webDavRepository=" + webDavRepository + ", webDavUsername=" + webDavUsername;
  }
}
