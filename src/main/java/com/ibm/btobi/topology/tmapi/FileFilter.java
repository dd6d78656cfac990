package com.ibm.btobi.topology.tmapi;

import java.io.File;

/**
 * Accepts the files whose names end with a given extension, ignoring case.
 */
public class FileFilter implements java.io.FileFilter
{
  private String extension = null;

  public FileFilter(String extension)
  {
    this.extension = extension.toLowerCase();
  }

  public boolean accept(File file)
  {
    return file.isFile() && file.getName().toLowerCase().endsWith(extension);
  }
}
